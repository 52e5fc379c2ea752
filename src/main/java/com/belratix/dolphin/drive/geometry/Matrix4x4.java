/*
 * Holds a 4x4 float matrix in the column-major layout OpenGL uses: entry (row r, column c) is
 * data[4c + r], so translation sits in data[12..14]. It can be set to identity or to a rotation
 * from a unit quaternion, and it can apply that matrix to a Vertex. rotateVertex4x4 uses only the
 * upper 3x3 block and ignores translation. transformVertex4x4 applies the full matrix and divides
 * by the computed w. loadFrom copies the current GL modelview or projection matrix in.
 */
package com.belratix.dolphin.drive.geometry;

import android.opengl.GLES11;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//4x4 matrix; a shared 64 byte direct buffer is used to read matrices back from GL
public class Matrix4x4 {
	/**
	 * Every instance shares this buffer, so two loadFrom calls must not overlap.
	 */
	private static final ByteBuffer bb = ByteBuffer.allocateDirect(64);
	private static final FloatBuffer fb;
	static {
		bb.order(ByteOrder.nativeOrder());
		fb = bb.asFloatBuffer();
	}
	public float [] data = new float [16];
	
	public Matrix4x4() {
		identity();
	}
	
	public void identity() {
		zero();
		data[0] = 1.0f;
		data[5] = 1.0f;
		data[10] = 1.0f;
		data[15] = 1.0f;		
	}
	
	public void zero() {
		for(int i=0; i<16; i++) {
			data[i] = 0;
		}
	}
	
	/**
	 * Writes the rotation into the upper 3x3 block and resets the rest to identity; it assumes a
	 * unit quaternion, and (0, 0, 0, 1) yields the identity.
	 */
	public void set(Quaternion q) {
		final float xx = q.x * q.x;
		final float xy = q.x * q.y;
		final float xz = q.x * q.z;
		final float xw = q.x * q.w;
		
		final float yy = q.y * q.y;
		final float yz = q.y * q.z;
		final float yw = q.y * q.w;
		
		final float zz = q.z * q.z;
		final float zw = q.z * q.w;
		
		data[0]  = 1 - 2 * ( yy + zz );
		data[1]  =	   2 * ( xy - zw );
		data[2]  =	   2 * ( xz + yw );
		
		data[4]  =	   2 * ( xy + zw );
		data[5]  = 1 - 2 * ( xx + zz );
		data[6]  =	   2 * ( yz - xw );
		
		data[8]  =	   2 * ( xz - yw );
		data[9]  =	   2 * ( yz + xw );
		data[10] = 1 - 2 * ( xx + yy );
		
		data[3]  = 0;
		data[7]  = 0;
		data[11] = 0;
		data[12] = 0;
		data[13] = 0;
		data[14] = 0;
		data[15] = 1;
	}
	
	public Vertex rotateVertex4x4(Vertex v) {
		Vertex r = Vertex.make();
		r.x = v.x * data[0] + v.y * data[4] + v.z * data[8];
		r.y = v.x * data[1] + v.y * data[5] + v.z * data[9];
		r.z = v.x * data[2] + v.y * data[6] + v.z * data[10];
		return r;
	}
	
	public void rotateVertex4x4(Vertex v, Vertex result) {
		// Inputs are copied before writing, so result may be the same object as v.
		float x = v.x;
		float y = v.y;
		float z = v.z;
		result.x = data[0] * x + data[4] * y + data[8] * z;
		result.y = data[1] * x + data[5] * y + data[9] * z;
		result.z = data[2] * x + data[6] * y + data[10] * z;
	}
	
	public Vertex transformVertex4x4(Vertex v) {
		float w = v.x * data[3] + v.y * data[7] + v.z * data[11] + data[15];
		// A zero w returns the origin instead of dividing by zero; affine matrices such as the
		// identity give w = 1.
		if (w == 0.0f) {
			return Vertex.make(0, 0, 0);
		} else {
		float rx = (v.x * data[0] + v.y * data[4] + v.z * data[8] + data[12]) / w;
		float ry = (v.x * data[1] + v.y * data[5] + v.z * data[9] + data[13]) / w;
		float rz = (v.x * data[2] + v.y * data[6] + v.z * data[10] + data[14]) / w;
		return Vertex.make(rx, ry, rz);
		}
	}
	
	public void transformVertex4x4(Vertex v, Vertex result) {
		float x = v.x;
		float y = v.y;
		float z = v.z;
		
		float w = data[3] * x + data[7] * y + data[11] * z + data[15];
		if (w == 0.0f) {
			result.set(0.0f, 0.0f, 0.0f);
			return;
		}
		
		// Same as above; result is set to the origin on zero w.
		float rx = (data[0] * x + data[4] * y + data[8] * z + data[12]) / w;		
		float ry = (data[1] * x + data[5] * y + data[9] * z + data[13]) / w;		
		float rz = (data[2] * x + data[6] * y + data[10] * z + data[14]) / w;
		result.set(rx, ry, rz);
	}
	
	public void loadFrom(int matrix) {
		if( !GLWrapper.isOpenGL10 ){
			GLWrapper.gl.glGetFloatv(matrix, fb);
			
			for( int i = 0; i < 16; ++i)
				data[i] = fb.get(i);
			// Clearing resets the shared buffer's position for its next use.
			fb.clear();
		} else {
			// Any id other than the modelview matrix reads the wrapper's projection matrix.
			if( matrix == GLES11.GL_MODELVIEW_MATRIX )
				GLWrapper.gl.mModelView.getMatrix(data, 0);
			else
				GLWrapper.gl.mProjection.getMatrix(data, 0);
		}
	}
}
