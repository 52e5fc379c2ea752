/*
 * Checks Line.intersectsTriangle against a right triangle on the ground plane with legs of 2 along
 * x and z: a downward ray over the triangle must hit it and write the hit point, while rays
 * outside it or pointing away must miss.
 */
package com.belratix.dolphin.drive.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LineTest {
	private static Triangle groundTriangle() {
		Triangle t = new Triangle();
		t.vertex[0].set(0, 0, 0);
		t.vertex[1].set(2, 0, 0);
		t.vertex[2].set(0, 0, 2);
		return t;
	}

	@Test
	public void rayHitsTriangleAndWritesThePoint() {
		// The direction (0, -2, 0) is not unit length, yet the hit point is expected on the ground
		// directly below the start, at (0.5, 0, 0.5).
		Line down = new Line(Vertex.make(0.5f, 5, 0.5f), Vertex.make(0, -2, 0));
		Vertex hit = Vertex.make();
		assertTrue(down.intersectsTriangle(groundTriangle(), hit));
		assertEquals(0.5f, hit.x, 1e-5f);
		assertEquals(0f, hit.y, 1e-5f);
		assertEquals(0.5f, hit.z, 1e-5f);
	}

	@Test
	public void rayMissesOutsideAndBehindItsStart() {
		Vertex hit = Vertex.make();
		// (1.5, 1.5) lies outside the triangle since x + z = 3 exceeds 2; the second ray starts
		// above the triangle but points upward, so the triangle lies behind its start.
		assertFalse(new Line(Vertex.make(1.5f, 5, 1.5f), Vertex.make(0, -1, 0)).intersectsTriangle(groundTriangle(), hit));
		assertFalse(new Line(Vertex.make(0.5f, 5, 0.5f), Vertex.make(0, 1, 0)).intersectsTriangle(groundTriangle(), hit));
	}
}
