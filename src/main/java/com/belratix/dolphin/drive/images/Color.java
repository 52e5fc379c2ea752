/*
 * Holds a mutable RGBA colour; every constructor and reset writes all four channels through set.
 */
package com.belratix.dolphin.drive.images;

/** An RGBA colour, channels 0..255. */
public class Color {
	public short r, g, b, a;

	public Color(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public Color(int r, int g, int b, int a) {
		set(r, g, b, a);
	}

	/**
	 * Narrows each int to short without clamping, so 300 stays 300.
	 */
	public void set(int r, int g, int b, int a) {
		this.r = (short) r;
		this.g = (short) g;
		this.b = (short) b;
		this.a = (short) a;
	}

	/** Back to opaque white. */
	public void reset() {
		set(255, 255, 255, 255);
	}
}
