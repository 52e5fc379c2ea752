package com.belratix.dolphin.drive.geometry;

/** A ray from start (the camera side) along direction. */
public class Line {
	private static final float EPSILON = 1e-7f;

	public Vertex start;
	/** Unit length. */
	public Vertex direction;

	public Line(Vertex start, Vertex direction) {
		this.start = Vertex.make(start);
		this.direction = Vertex.make(direction);
		this.direction.normalize();
	}

	/** The point start + direction * t. */
	public Vertex pointAt(float t) {
		return Vertex.make(start.x + direction.x * t, start.y + direction.y * t, start.z + direction.z * t);
	}

	/**
	 * Ray-triangle test (both faces; hits behind start do not count). On a hit writes the point into
	 * hitOut (when not null) and returns true.
	 */
	public boolean intersectsTriangle(Triangle t, Vertex hitOut) {
		Vertex v0 = t.vertex[0];
		Vertex e1 = Vertex.make(), e2 = Vertex.make(), p = Vertex.make(), s = Vertex.make(), q = Vertex.make();
		t.vertex[1].subtract(v0, e1);
		t.vertex[2].subtract(v0, e2);
		direction.crossProduct(e2, p);
		float det = e1.dotProduct(p);
		if (det > -EPSILON && det < EPSILON) {
			return false;
		}
		float inv = 1f / det;
		start.subtract(v0, s);
		float u = s.dotProduct(p) * inv;
		if (u < 0f || u > 1f) {
			return false;
		}
		s.crossProduct(e1, q);
		float v = direction.dotProduct(q) * inv;
		if (v < 0f || u + v > 1f) {
			return false;
		}
		float dist = e2.dotProduct(q) * inv;
		if (dist < 0f) {
			return false;
		}
		if (hitOut != null) {
			hitOut.set(pointAt(dist));
		}
		return true;
	}
}
