package com.belratix.dolphin.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The prorated instant-complete prices. */
public class BoardManagerBaseTest {

    @Test
    public void costScalesWithTheTimeLeft() {
        // maturity 100 started at 1000: at 1050 half is left, at 1099 one second (rounded up).
        assertEquals(50, BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(100, 100, 1000, 1050));
        assertEquals(1, BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(100, 100, 1000, 1099));
        assertEquals(100, BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(100, 100, 1000, 1000));
    }

    @Test
    public void maturedCostsNothing() {
        assertEquals(0, BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(100, 100, 1000, 1100));
        assertEquals(0, BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(0, 100, 1000, 1000));
    }

    @Test
    public void intervalRoundsTheTimeLeftUp() {
        // 41 s left of 100 rounds up to 60 s with 30 s intervals: 60% of 200.
        assertEquals(120, BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNowInterval(100, 200, 1000, 1059, 30));
        // never more than the full price
        assertEquals(200, BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNowInterval(100, 200, 1000, 1000, 30));
    }
}
