package com.belratix.dolphin.drive.geometry;

/** A 2D point: screen pixels or board units, as the caller uses it. */
public class CGPoint {
	public float x, y;

	public CGPoint() {
	}

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public CGPoint(CGPoint p) {
		this(p.x, p.y);
	}
}
