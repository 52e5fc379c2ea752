package com.belratix.dolphin.controllers.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.belratix.dolphin.drive.geometry.Vertex;

import org.junit.Test;

public class ActionWrapperTest {

    @Test
    public void wrapperWithActionKeepsTheActionCodeWithDefaultTypeAndTime() {
        Vertex point = Vertex.make(3, 0, 4);
        ActionWrapper w = ActionWrapper.wrapperWithAction(GameMode.GameActionHarvest, point, 101);
        assertEquals(GameMode.GameActionHarvest, w.action);
        assertEquals(101, w.itemId);
        assertEquals("", w.targetMarketItemType);
        assertEquals(0f, w.time, 0f);
        assertEquals(point, w.getTargetPoint());
    }

    @Test
    public void theQueueSnapsItsOwnCopyOfThePoint() {
        Vertex point = Vertex.make(3.5f, 0, 4.5f);
        ActionWrapper w = new ActionWrapper(GameMode.GameActionClear, point, 7, "", 1.5f);
        assertNotSame(point, w.targetPoint);
        w.targetPoint.snapToGrid();
        assertEquals(Vertex.make(3.5f, 0, 4.5f), point);
        assertEquals(1.5f, w.time, 0f);
    }
}
