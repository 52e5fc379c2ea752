/*
 * Subclasses the creature cell with five constructors, each passing its arguments unchanged to the
 * matching superclass constructor. A cell can be built from grid x and z plus an item id and
 * fields that vary by overload, or from a vertex and an item id.
 */
package com.belratix.app.model;

import com.belratix.base.StormHashMap;
import com.belratix.creature.model.CreatureCell;
import com.belratix.dolphin.drive.geometry.Vertex;

public class Cell extends CreatureCell {

    public Cell(int x, int z, int itemId,
            int secondaryItemId, int state, int startTime, int flags, StormHashMap data) {
        super(x, z, itemId, secondaryItemId, state, startTime, flags, data);
    }

    public Cell(int x, int z, int itemId,
            int secondaryItemId, int state, int startTime, int flags) {
        super(x, z, itemId, secondaryItemId, state, startTime, flags);
    }
    
    public Cell(int x, int z, int itemId, int startTime, int flags) {
        super(x, z, itemId, startTime, flags);
    }    
    
    public Cell(int x, int z, int itemId, int startTime) {
        super(x, z, itemId, startTime);
    }    
    
    /**
     * Takes the coordinates from a geometry point instead of from separate x and z values.
     */
    public Cell(Vertex point, int itemId) {
        super(point, itemId);
    }
}
