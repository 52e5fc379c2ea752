/*
 * Holds a mutable width and height pair as public floats.
 */
package com.belratix.dolphin.drive.geometry;

public class Size {
	public float width, height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
