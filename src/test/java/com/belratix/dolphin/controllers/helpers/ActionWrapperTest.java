/*
 * Checks that ActionWrapper keeps its own copy of the target point, so snapping that copy to the
 * grid leaves the caller's Vertex untouched.
 */
package com.belratix.dolphin.controllers.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.belratix.dolphin.drive.geometry.Vertex;

import org.junit.Test;

public class ActionWrapperTest {

    @Test
    public void theQueueSnapsItsOwnCopyOfThePoint() {
        Vertex point = Vertex.make(3.5f, 0, 4.5f);
        ActionWrapper w = new ActionWrapper(GameMode.GameActionClear, point, 7, "", 1.5f);
        assertNotSame(point, w.targetPoint);
        w.targetPoint.snapToGrid();
        // The caller's point still holds 3.5 and 4.5, whereas snapToGrid floored the copy to 3 and
        // 4.
        assertEquals(Vertex.make(3.5f, 0, 4.5f), point);
    }
}
