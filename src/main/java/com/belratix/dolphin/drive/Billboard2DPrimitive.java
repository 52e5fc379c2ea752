package com.belratix.dolphin.drive;

/**
 * The flat sprite that BillboardFactory builds for the 2D camera (CameraType.Camera2d). It
 * draws and picks as the base billboard: a quad along the camera's right and up vectors.
 */
public class Billboard2DPrimitive extends BillboardPrimitive {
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
