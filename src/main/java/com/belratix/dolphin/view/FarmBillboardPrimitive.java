package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The game's camera-facing billboard; BillboardFactory builds its 2D-camera kind, Billboard2DPrimitive.
 */
public class FarmBillboardPrimitive extends BillboardPrimitive {
    /** Number of base lines (sort rows) the sprite spans; 0 means its own footprint. */
    public int baseLines;

    public FarmBillboardPrimitive(DriveStar owner) {
        super(owner);
    }
}
