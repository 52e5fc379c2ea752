/*
 * Checks that a wall reports a door change exactly once: doorsToggled answers true after a tile's
 * door opens or closes, then false until the next change.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A wall reports door changes once. */
public class WallTest {

    @Test
    public void doorsToggledOncePerChange() {
        Wall wall = new Wall(Wall.WALL_TYPE_X, 3);
        assertFalse(wall.doorsToggled());
        wall.getWallTile(1).setOpenDoor(true);
        assertTrue(wall.doorsToggled());
        // The first read consumes the change, so asking again without a new toggle gives false.
        assertFalse(wall.doorsToggled());
        wall.getWallTile(1).setOpenDoor(false);
        assertTrue(wall.doorsToggled());
    }
}
