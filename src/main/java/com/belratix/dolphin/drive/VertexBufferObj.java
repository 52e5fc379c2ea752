/*
 * Wraps one GL buffer object: the constructor generates it, uploads the data and unbinds, and
 * dealloc deletes it. mSize counts elements, so 900 bytes of 4-byte floats gives 225.
 */
package com.belratix.dolphin.drive;

import android.opengl.GLES11;

import java.nio.Buffer;

public class VertexBufferObj { 

	public int mVboId;
	public int mSize;
	
	public VertexBufferObj(int target, int dataSizeInByte, Buffer data, long mode, int elemSizeInByte) {
		int[] vbo = new int[1];
		GLES11.glGenBuffers(1, vbo, 0);
		GLES11.glBindBuffer(target, vbo[0]);
		
		GLES11.glBufferData(target, dataSizeInByte, data, GLES11.GL_STATIC_DRAW);   // This is the call that flings the data out to the hardware.
		// Unbinding keeps later client-array draws from reading this buffer.
		GLES11.glBindBuffer(target, 0);
		
		mVboId = vbo[0];
	    mSize = dataSizeInByte / elemSizeInByte;
	}
	
	public void dealloc() {
		// A zero id marks the buffer as deleted, so a second dealloc does nothing.
		if(mVboId != 0)
		{
		  int[] vbo = new int[1];
		  vbo[0] = mVboId;
		  GLES11.glDeleteBuffers(1, vbo, 0);
		  mVboId = 0;
		  mSize = 0;
		}
	}
}
