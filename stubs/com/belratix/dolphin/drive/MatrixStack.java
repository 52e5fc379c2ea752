package com.belratix.dolphin.drive;

import android.opengl.Matrix;

/**
 * Stand-in for the outside matrix stack that MatrixTrackingGL keeps (no registry serves it),
 * written from its callers alone: a GL-style stack of column-major 4x4 float matrices.
 */
public class MatrixStack {
	private static final int MAX_DEPTH = 32;
	private final float[] stack = new float[16 * MAX_DEPTH];
	private final float[] tmp = new float[32];
	/** Offset of the top matrix in stack. */
	private int top;

	public MatrixStack() {
		loadIdentity();
	}

	public void loadIdentity() {
		Matrix.setIdentityM(stack, top);
	}

	public void loadMatrix(float[] m, int offset) {
		System.arraycopy(m, offset, stack, top, 16);
	}

	/** top = top * m, as glMultMatrix does. */
	public void multMatrix(float[] m, int offset) {
		System.arraycopy(m, offset, tmp, 16, 16);
		Matrix.multiplyMM(tmp, 0, stack, top, tmp, 16);
		System.arraycopy(tmp, 0, stack, top, 16);
	}

	/** Copies the top matrix into dest at offset. */
	public void getMatrix(float[] dest, int offset) {
		System.arraycopy(stack, top, dest, offset, 16);
	}

	public void push() {
		if (top + 16 >= stack.length) {
			throw new IllegalStateException("matrix stack overflow");
		}
		System.arraycopy(stack, top, stack, top + 16, 16);
		top += 16;
	}

	public void pop() {
		if (top == 0) {
			throw new IllegalStateException("matrix stack underflow");
		}
		top -= 16;
	}

	public void rotate(float angle, float x, float y, float z) {
		Matrix.setRotateM(tmp, 16, angle, x, y, z);
		multMatrix(tmp, 16);
	}

	public void scale(float x, float y, float z) {
		Matrix.scaleM(stack, top, x, y, z);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(stack, top, x, y, z);
	}

	public void frustum(float l, float r, float b, float t, float n, float f) {
		Matrix.frustumM(tmp, 16, l, r, b, t, n, f);
		multMatrix(tmp, 16);
	}

	public void ortho(float l, float r, float b, float t, float n, float f) {
		Matrix.orthoM(tmp, 16, l, r, b, t, n, f);
		multMatrix(tmp, 16);
	}
}
