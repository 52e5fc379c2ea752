package com.belratix.dolphin.drive;

import com.belratix.dolphin.view.FarmBillboardPrimitive;

/**
 * The flat sprite that BillboardFactory builds for the 2D camera (CameraType.Camera2d), a kind of
 * the game's FarmBillboardPrimitive. It draws and picks as the base billboard: a quad along the
 * camera's right and up vectors.
 */
public class Billboard2DPrimitive extends FarmBillboardPrimitive {
	public Billboard2DPrimitive(DriveStar owner) {
		super(owner);
	}

	@Override
	public Primitive deepCopy() {
		Billboard2DPrimitive copy = new Billboard2DPrimitive(owner);
		copyStateTo(copy);
		return copy;
	}
}
