/*
 * Checks the pure helpers behind star fading, which move an alpha towards its target in steps, and
 * progress bars, which keep a value within 0 to 1.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fade steps of self-refreshing stars and the clamping of progress bars. */
public class DriveStarRulesTest {
    @Test
    public void fadeStepsTowardsTheTargetWithoutOvershoot() {
        // Each step moves by 0.2: from 1 towards 0 gives 0.8; from 0.1 it stops at 0 rather than
        // -0.1, and from 0.9 it stops at 1.
        assertEquals(0.8f, SelfRefreshDriveStar.stepTowards(1f, 0f), 1e-6);
        assertEquals(0f, SelfRefreshDriveStar.stepTowards(0.1f, 0f), 1e-6);
        assertEquals(1f, SelfRefreshDriveStar.stepTowards(0.9f, 1f), 1e-6);
        assertEquals(1f, SelfRefreshDriveStar.stepTowards(1f, 1f), 1e-6);
    }

    @Test
    public void progressIsClampedToZeroToOne() {
        assertEquals(0f, ProgressBarBillboardPrimitive.clamp(-0.5f), 0);
        assertEquals(0.4f, ProgressBarBillboardPrimitive.clamp(0.4f), 0);
        assertEquals(1f, ProgressBarBillboardPrimitive.clamp(1.7f), 0);
        // NaN is treated as no progress and becomes 0.
        assertEquals(0f, ProgressBarBillboardPrimitive.clamp(Float.NaN), 0);
    }
}
