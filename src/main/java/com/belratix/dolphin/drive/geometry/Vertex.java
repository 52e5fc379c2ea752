package com.belratix.dolphin.drive.geometry;

/**
 * A point or vector in world (grid) units; y is up, the ground is the x/z plane. The
 * two-argument operations write into a result that may alias either operand.
 */
public class Vertex {
	/** Server units per grid cell. */
	static final float SERVER_UNITS_PER_CELL = 120f;

	public float x, y, z;

	public Vertex() {
	}

	public Vertex(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vertex make() {
		return new Vertex();
	}

	public static Vertex make(float x, float y, float z) {
		return new Vertex(x, y, z);
	}

	public static Vertex make(Vertex v) {
		return new Vertex(v.x, v.y, v.z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vertex v) {
		set(v.x, v.y, v.z);
	}

	public Vertex setAndReturn(float x, float y, float z) {
		set(x, y, z);
		return this;
	}

	public void reset() {
		set(0, 0, 0);
	}

	/** Returns a new vertex this+v; this is left unchanged. */
	public Vertex add(Vertex v) {
		return new Vertex(x + v.x, y + v.y, z + v.z);
	}

	public void add(Vertex v, Vertex result) {
		result.set(x + v.x, y + v.y, z + v.z);
	}

	public void subtract(Vertex v, Vertex result) {
		result.set(x - v.x, y - v.y, z - v.z);
	}

	public void multiply(float s, Vertex result) {
		result.set(x * s, y * s, z * s);
	}

	public void crossProduct(Vertex v, Vertex result) {
		result.set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float dotProduct(Vertex v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** Scales to unit length; a zero vector stays as it is. */
	public void normalize() {
		float len = getLength();
		if (len > 0) {
			x /= len;
			y /= len;
			z /= len;
		}
	}

	public float distance(Vertex v) {
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** Snaps x and z down to the corner of the cell they lie in; y is kept. */
	public void snapToGrid() {
		x = (float) Math.floor(x);
		z = (float) Math.floor(z);
	}

	/** Snaps x down to steps of 1/dx and z to steps of 1/dz (denominators below 1 count as 1). */
	public void snapToGrid(int dx, int dz) {
		if (dx < 1) {
			dx = 1;
		}
		if (dz < 1) {
			dz = 1;
		}
		x = (float) Math.floor(x * dx) / dx;
		z = (float) Math.floor(z * dz) / dz;
	}

	/** Sets this from a point in server units, converted to grid units. */
	public void setWithServerPoint(int x, int y, int z) {
		set(x / SERVER_UNITS_PER_CELL, y / SERVER_UNITS_PER_CELL, z / SERVER_UNITS_PER_CELL);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Vertex)) {
			return false;
		}
		Vertex v = (Vertex) o;
		return x == v.x && y == v.y && z == v.z;
	}

	/** Adding 0 turns -0 into 0, so hashCode agrees with equals. */
	@Override
	public int hashCode() {
		return 31 * (31 * Float.floatToIntBits(x + 0f) + Float.floatToIntBits(y + 0f)) + Float.floatToIntBits(z + 0f);
	}
}
