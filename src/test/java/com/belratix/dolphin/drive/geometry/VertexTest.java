/*
 * Pins the conventions of Vertex: add returns a new vertex, methods that write into a result
 * vertex may be handed one of their own operands, normalize leaves a zero vector alone, and
 * snapping and server-point conversion work on the x and z axes.
 */
package com.belratix.dolphin.drive.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class VertexTest {
	private static void assertVertex(float x, float y, float z, Vertex v) {
		assertEquals(x, v.x, 1e-5f);
		assertEquals(y, v.y, 1e-5f);
		assertEquals(z, v.z, 1e-5f);
	}

	@Test
	public void addReturnsNewVertexAndLeavesThisUnchanged() {
		Vertex a = Vertex.make(1, 2, 3);
		Vertex sum = a.add(Vertex.make(1, 1, 1));
		assertNotSame(a, sum);
		assertVertex(2, 3, 4, sum);
		assertVertex(1, 2, 3, a);
	}

	@Test
	public void resultMayAliasAnOperand() {
		Vertex a = Vertex.make(1, 0, 0);
		// With a as both operand and result the answer must still be x cross y = z, so the method
		// has to read both inputs before writing any component.
		a.crossProduct(Vertex.make(0, 1, 0), a);
		assertVertex(0, 0, 1, a);
		Vertex b = Vertex.make(5, 5, 5);
		// b minus b written into b gives zero.
		b.subtract(b, b);
		assertVertex(0, 0, 0, b);
	}

	@Test
	public void normalizeKeepsZeroVector() {
		Vertex v = Vertex.make(3, 0, 4);
		v.normalize();
		assertEquals(1f, v.getLength(), 1e-6f);
		Vertex zero = Vertex.make();
		// A zero vector has no direction; normalize must leave it at zero rather than dividing by
		// zero into NaN.
		zero.normalize();
		assertVertex(0, 0, 0, zero);
	}

	@Test
	public void snapToGridFloorsXAndZOnly() {
		// Floors rather than truncates, so -0.5 goes to -1, and y keeps 0.5.
		Vertex v = Vertex.make(3.7f, 0.5f, -0.5f);
		v.snapToGrid();
		assertVertex(3, 0.5f, -1, v);
	}

	@Test
	public void snapToGridWithDenominatorsUsesFractionSteps() {
		Vertex v = Vertex.make(3.7f, 0, 1.3f);
		// snapToGrid(2, 4) floors x to halves and z to quarters, so 3.7 gives 3.5 and 1.3 gives
		// 1.25.
		v.snapToGrid(2, 4);
		assertVertex(3.5f, 0, 1.25f, v);
	}

	@Test
	public void serverPointIsConvertedToCells() {
		Vertex v = Vertex.make();
		// Server coordinates are 120 units per cell, so 240 becomes 2 and 360 becomes 3.
		v.setWithServerPoint(240, 0, 360);
		assertVertex(2, 0, 3, v);
	}
}
