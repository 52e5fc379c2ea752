package com.belratix.dolphin.drive.geometry;

/** An axis-aligned rectangle: origin x, y and size width, height. */
public class Rect {
	public float x, y, width, height;

	public Rect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Half-open test: the near edges are inside, the far edges outside. */
	public boolean contains(CGPoint p) {
		return p.x >= x && p.x < x + width && p.y >= y && p.y < y + height;
	}
}
