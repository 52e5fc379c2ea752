/*
 * Each matrix call goes first to the wrapped GL11 context and then to the MatrixStack of the
 * current mode, so the copy changes in the same order as the context. The copy is skipped when a
 * mode other than model-view or projection is selected, such as the texture mode. glMatrixMode is
 * what picks that stack. The fixed-point variants scale each value by 1/65536 before the stack
 * sees it, so 65536 arrives as 1.0. A push past the stack's depth or a pop from the bottom throws
 * only after the wrapped call has already run.
 */
package com.belratix.dolphin.drive;

import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the outside GL wrapper that the engine names MatrixTrackingGL (no registry serves
 * it), written from its callers alone. It passes every GL10 call and the few GL11 calls that
 * GLWrapper makes to the wrapped context, and mirrors the model-view and projection matrix calls
 * in mModelView and mProjection, so that matrices can be read back on GL ES 1.0 (Matrix4x4.loadFrom).
 */
public class MatrixTrackingGL implements GL10 {
	private final GL11 gl;
	public MatrixStack mModelView = new MatrixStack();
	public MatrixStack mProjection = new MatrixStack();
	/** The stack the matrix calls go to; null while GL_TEXTURE is the matrix mode. */
	private MatrixStack current = mModelView;

	public MatrixTrackingGL(GL11 gl) {
		this.gl = gl;
	}

	public void glMatrixMode(int mode) {
		gl.glMatrixMode(mode);
		current = mode == GLES10.GL_MODELVIEW ? mModelView : mode == GLES10.GL_PROJECTION ? mProjection : null;
	}

	public void glLoadIdentity() {
		gl.glLoadIdentity();
		if (current != null) {
			current.loadIdentity();
		}
	}

	public void glLoadMatrixf(float[] m, int offset) {
		gl.glLoadMatrixf(m, offset);
		if (current != null) {
			current.loadMatrix(m, offset);
		}
	}

	public void glLoadMatrixf(FloatBuffer m) {
		gl.glLoadMatrixf(m);
		if (current != null) {
			current.loadMatrix(read(m), 0);
		}
	}

	public void glLoadMatrixx(int[] m, int offset) {
		gl.glLoadMatrixx(m, offset);
		if (current != null) {
			current.loadMatrix(fixed(m, offset), 0);
		}
	}

	public void glLoadMatrixx(IntBuffer m) {
		gl.glLoadMatrixx(m);
		if (current != null) {
			current.loadMatrix(fixed(read(m), 0), 0);
		}
	}

	public void glMultMatrixf(float[] m, int offset) {
		gl.glMultMatrixf(m, offset);
		if (current != null) {
			current.multMatrix(m, offset);
		}
	}

	public void glMultMatrixf(FloatBuffer m) {
		gl.glMultMatrixf(m);
		if (current != null) {
			current.multMatrix(read(m), 0);
		}
	}

	public void glMultMatrixx(int[] m, int offset) {
		gl.glMultMatrixx(m, offset);
		if (current != null) {
			current.multMatrix(fixed(m, offset), 0);
		}
	}

	public void glMultMatrixx(IntBuffer m) {
		gl.glMultMatrixx(m);
		if (current != null) {
			current.multMatrix(fixed(read(m), 0), 0);
		}
	}

	public void glPushMatrix() {
		gl.glPushMatrix();
		if (current != null) {
			current.push();
		}
	}

	public void glPopMatrix() {
		gl.glPopMatrix();
		if (current != null) {
			current.pop();
		}
	}

	public void glRotatef(float angle, float x, float y, float z) {
		gl.glRotatef(angle, x, y, z);
		if (current != null) {
			current.rotate(angle, x, y, z);
		}
	}

	public void glRotatex(int angle, int x, int y, int z) {
		gl.glRotatex(angle, x, y, z);
		if (current != null) {
			current.rotate(f(angle), f(x), f(y), f(z));
		}
	}

	public void glScalef(float x, float y, float z) {
		gl.glScalef(x, y, z);
		if (current != null) {
			current.scale(x, y, z);
		}
	}

	public void glScalex(int x, int y, int z) {
		gl.glScalex(x, y, z);
		if (current != null) {
			current.scale(f(x), f(y), f(z));
		}
	}

	public void glTranslatef(float x, float y, float z) {
		gl.glTranslatef(x, y, z);
		if (current != null) {
			current.translate(x, y, z);
		}
	}

	public void glTranslatex(int x, int y, int z) {
		gl.glTranslatex(x, y, z);
		if (current != null) {
			current.translate(f(x), f(y), f(z));
		}
	}

	public void glFrustumf(float l, float r, float b, float t, float n, float fa) {
		gl.glFrustumf(l, r, b, t, n, fa);
		if (current != null) {
			current.frustum(l, r, b, t, n, fa);
		}
	}

	public void glFrustumx(int l, int r, int b, int t, int n, int fa) {
		gl.glFrustumx(l, r, b, t, n, fa);
		if (current != null) {
			current.frustum(f(l), f(r), f(b), f(t), f(n), f(fa));
		}
	}

	public void glOrthof(float l, float r, float b, float t, float n, float fa) {
		gl.glOrthof(l, r, b, t, n, fa);
		if (current != null) {
			current.ortho(l, r, b, t, n, fa);
		}
	}

	public void glOrthox(int l, int r, int b, int t, int n, int fa) {
		gl.glOrthox(l, r, b, t, n, fa);
		if (current != null) {
			current.ortho(f(l), f(r), f(b), f(t), f(n), f(fa));
		}
	}

	/** 16.16 fixed point to float. */
	private static float f(int x) {
		return x / 65536f;
	}

	private static float[] fixed(int[] m, int offset) {
		float[] r = new float[16];
		for (int i = 0; i < 16; i++) r[i] = f(m[offset + i]);
		return r;
	}

	/** The 16 values at the buffer's position; the position is left as it was. */
	private static float[] read(FloatBuffer b) {
		float[] r = new float[16];
		b.duplicate().get(r);
		return r;
	}

	private static int[] read(IntBuffer b) {
		int[] r = new int[16];
		b.duplicate().get(r);
		return r;
	}

	// Plain pass-through.
	public void glActiveTexture(int a0) { gl.glActiveTexture(a0); }
	public void glAlphaFunc(int a0, float a1) { gl.glAlphaFunc(a0, a1); }
	public void glAlphaFuncx(int a0, int a1) { gl.glAlphaFuncx(a0, a1); }
	public void glBindTexture(int a0, int a1) { gl.glBindTexture(a0, a1); }
	public void glBlendFunc(int a0, int a1) { gl.glBlendFunc(a0, a1); }
	public void glClear(int a0) { gl.glClear(a0); }
	public void glClearColor(float a0, float a1, float a2, float a3) { gl.glClearColor(a0, a1, a2, a3); }
	public void glClearColorx(int a0, int a1, int a2, int a3) { gl.glClearColorx(a0, a1, a2, a3); }
	public void glClearDepthf(float a0) { gl.glClearDepthf(a0); }
	public void glClearDepthx(int a0) { gl.glClearDepthx(a0); }
	public void glClearStencil(int a0) { gl.glClearStencil(a0); }
	public void glClientActiveTexture(int a0) { gl.glClientActiveTexture(a0); }
	public void glColor4f(float a0, float a1, float a2, float a3) { gl.glColor4f(a0, a1, a2, a3); }
	public void glColor4x(int a0, int a1, int a2, int a3) { gl.glColor4x(a0, a1, a2, a3); }
	public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) { gl.glColorMask(a0, a1, a2, a3); }
	public void glColorPointer(int a0, int a1, int a2, Buffer a3) { gl.glColorPointer(a0, a1, a2, a3); }
	public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) { gl.glCompressedTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7); }
	public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { gl.glCompressedTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8); }
	public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { gl.glCopyTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7); }
	public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { gl.glCopyTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7); }
	public void glCullFace(int a0) { gl.glCullFace(a0); }
	public void glDeleteTextures(int a0, int[] a1, int a2) { gl.glDeleteTextures(a0, a1, a2); }
	public void glDeleteTextures(int a0, IntBuffer a1) { gl.glDeleteTextures(a0, a1); }
	public void glDepthFunc(int a0) { gl.glDepthFunc(a0); }
	public void glDepthMask(boolean a0) { gl.glDepthMask(a0); }
	public void glDepthRangef(float a0, float a1) { gl.glDepthRangef(a0, a1); }
	public void glDepthRangex(int a0, int a1) { gl.glDepthRangex(a0, a1); }
	public void glDisable(int a0) { gl.glDisable(a0); }
	public void glDisableClientState(int a0) { gl.glDisableClientState(a0); }
	public void glDrawArrays(int a0, int a1, int a2) { gl.glDrawArrays(a0, a1, a2); }
	public void glDrawElements(int a0, int a1, int a2, Buffer a3) { gl.glDrawElements(a0, a1, a2, a3); }
	public void glEnable(int a0) { gl.glEnable(a0); }
	public void glEnableClientState(int a0) { gl.glEnableClientState(a0); }
	public void glFinish() { gl.glFinish(); }
	public void glFlush() { gl.glFlush(); }
	public void glFogf(int a0, float a1) { gl.glFogf(a0, a1); }
	public void glFogfv(int a0, float[] a1, int a2) { gl.glFogfv(a0, a1, a2); }
	public void glFogfv(int a0, FloatBuffer a1) { gl.glFogfv(a0, a1); }
	public void glFogx(int a0, int a1) { gl.glFogx(a0, a1); }
	public void glFogxv(int a0, int[] a1, int a2) { gl.glFogxv(a0, a1, a2); }
	public void glFogxv(int a0, IntBuffer a1) { gl.glFogxv(a0, a1); }
	public void glFrontFace(int a0) { gl.glFrontFace(a0); }
	public void glGenTextures(int a0, int[] a1, int a2) { gl.glGenTextures(a0, a1, a2); }
	public void glGenTextures(int a0, IntBuffer a1) { gl.glGenTextures(a0, a1); }
	public int glGetError() { return gl.glGetError(); }
	public void glGetIntegerv(int a0, int[] a1, int a2) { gl.glGetIntegerv(a0, a1, a2); }
	public void glGetIntegerv(int a0, IntBuffer a1) { gl.glGetIntegerv(a0, a1); }
	public String glGetString(int a0) { return gl.glGetString(a0); }
	public void glHint(int a0, int a1) { gl.glHint(a0, a1); }
	public void glLightModelf(int a0, float a1) { gl.glLightModelf(a0, a1); }
	public void glLightModelfv(int a0, float[] a1, int a2) { gl.glLightModelfv(a0, a1, a2); }
	public void glLightModelfv(int a0, FloatBuffer a1) { gl.glLightModelfv(a0, a1); }
	public void glLightModelx(int a0, int a1) { gl.glLightModelx(a0, a1); }
	public void glLightModelxv(int a0, int[] a1, int a2) { gl.glLightModelxv(a0, a1, a2); }
	public void glLightModelxv(int a0, IntBuffer a1) { gl.glLightModelxv(a0, a1); }
	public void glLightf(int a0, int a1, float a2) { gl.glLightf(a0, a1, a2); }
	public void glLightfv(int a0, int a1, float[] a2, int a3) { gl.glLightfv(a0, a1, a2, a3); }
	public void glLightfv(int a0, int a1, FloatBuffer a2) { gl.glLightfv(a0, a1, a2); }
	public void glLightx(int a0, int a1, int a2) { gl.glLightx(a0, a1, a2); }
	public void glLightxv(int a0, int a1, int[] a2, int a3) { gl.glLightxv(a0, a1, a2, a3); }
	public void glLightxv(int a0, int a1, IntBuffer a2) { gl.glLightxv(a0, a1, a2); }
	public void glLineWidth(float a0) { gl.glLineWidth(a0); }
	public void glLineWidthx(int a0) { gl.glLineWidthx(a0); }
	public void glLogicOp(int a0) { gl.glLogicOp(a0); }
	public void glMaterialf(int a0, int a1, float a2) { gl.glMaterialf(a0, a1, a2); }
	public void glMaterialfv(int a0, int a1, float[] a2, int a3) { gl.glMaterialfv(a0, a1, a2, a3); }
	public void glMaterialfv(int a0, int a1, FloatBuffer a2) { gl.glMaterialfv(a0, a1, a2); }
	public void glMaterialx(int a0, int a1, int a2) { gl.glMaterialx(a0, a1, a2); }
	public void glMaterialxv(int a0, int a1, int[] a2, int a3) { gl.glMaterialxv(a0, a1, a2, a3); }
	public void glMaterialxv(int a0, int a1, IntBuffer a2) { gl.glMaterialxv(a0, a1, a2); }
	public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4) { gl.glMultiTexCoord4f(a0, a1, a2, a3, a4); }
	public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4) { gl.glMultiTexCoord4x(a0, a1, a2, a3, a4); }
	public void glNormal3f(float a0, float a1, float a2) { gl.glNormal3f(a0, a1, a2); }
	public void glNormal3x(int a0, int a1, int a2) { gl.glNormal3x(a0, a1, a2); }
	public void glNormalPointer(int a0, int a1, Buffer a2) { gl.glNormalPointer(a0, a1, a2); }
	public void glPixelStorei(int a0, int a1) { gl.glPixelStorei(a0, a1); }
	public void glPointSize(float a0) { gl.glPointSize(a0); }
	public void glPointSizex(int a0) { gl.glPointSizex(a0); }
	public void glPolygonOffset(float a0, float a1) { gl.glPolygonOffset(a0, a1); }
	public void glPolygonOffsetx(int a0, int a1) { gl.glPolygonOffsetx(a0, a1); }
	public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, Buffer a6) { gl.glReadPixels(a0, a1, a2, a3, a4, a5, a6); }
	public void glSampleCoverage(float a0, boolean a1) { gl.glSampleCoverage(a0, a1); }
	public void glSampleCoveragex(int a0, boolean a1) { gl.glSampleCoveragex(a0, a1); }
	public void glScissor(int a0, int a1, int a2, int a3) { gl.glScissor(a0, a1, a2, a3); }
	public void glShadeModel(int a0) { gl.glShadeModel(a0); }
	public void glStencilFunc(int a0, int a1, int a2) { gl.glStencilFunc(a0, a1, a2); }
	public void glStencilMask(int a0) { gl.glStencilMask(a0); }
	public void glStencilOp(int a0, int a1, int a2) { gl.glStencilOp(a0, a1, a2); }
	public void glTexCoordPointer(int a0, int a1, int a2, Buffer a3) { gl.glTexCoordPointer(a0, a1, a2, a3); }
	public void glTexEnvf(int a0, int a1, float a2) { gl.glTexEnvf(a0, a1, a2); }
	public void glTexEnvfv(int a0, int a1, float[] a2, int a3) { gl.glTexEnvfv(a0, a1, a2, a3); }
	public void glTexEnvfv(int a0, int a1, FloatBuffer a2) { gl.glTexEnvfv(a0, a1, a2); }
	public void glTexEnvx(int a0, int a1, int a2) { gl.glTexEnvx(a0, a1, a2); }
	public void glTexEnvxv(int a0, int a1, int[] a2, int a3) { gl.glTexEnvxv(a0, a1, a2, a3); }
	public void glTexEnvxv(int a0, int a1, IntBuffer a2) { gl.glTexEnvxv(a0, a1, a2); }
	public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { gl.glTexImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8); }
	public void glTexParameterf(int a0, int a1, float a2) { gl.glTexParameterf(a0, a1, a2); }
	public void glTexParameterx(int a0, int a1, int a2) { gl.glTexParameterx(a0, a1, a2); }
	public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { gl.glTexSubImage2D(a0, a1, a2, a3, a4, a5, a6, a7, a8); }
	public void glVertexPointer(int a0, int a1, int a2, Buffer a3) { gl.glVertexPointer(a0, a1, a2, a3); }
	public void glViewport(int a0, int a1, int a2, int a3) { gl.glViewport(a0, a1, a2, a3); }
	public void glBindBuffer(int a0, int a1) { gl.glBindBuffer(a0, a1); }
	public void glColorPointer(int a0, int a1, int a2, int a3) { gl.glColorPointer(a0, a1, a2, a3); }
	public void glGetFloatv(int a0, FloatBuffer a1) { gl.glGetFloatv(a0, a1); }
	public void glTexCoordPointer(int a0, int a1, int a2, int a3) { gl.glTexCoordPointer(a0, a1, a2, a3); }
	public void glVertexPointer(int a0, int a1, int a2, int a3) { gl.glVertexPointer(a0, a1, a2, a3); }
}
