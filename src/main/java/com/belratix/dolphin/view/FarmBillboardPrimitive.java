package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The camera-facing billboard used with the 3D camera (Billboard2DPrimitive is the 2D one).
 */
public class FarmBillboardPrimitive extends BillboardPrimitive {
    /** Number of base lines (sort rows) the sprite spans; 0 means its own footprint. */
    public int baseLines;

    public FarmBillboardPrimitive(DriveStar owner) {
        super(owner);
    }
}
