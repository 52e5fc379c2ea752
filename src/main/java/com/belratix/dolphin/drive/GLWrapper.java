/*
 * Gives static helpers over the fixed-function GL. initGLState wraps the renderer's GL11 in a
 * MatrixTrackingGL, and every other method calls through that shared gl, so it must run first, on
 * the thread that holds the GL context. SetState maps the class's own integer codes onto enable,
 * client-state and blend calls and records each switch in glState. The draw helpers read vertices
 * of nine interleaved floats, either from a client FloatBuffer or from a bound buffer object.
 */
package com.belratix.dolphin.drive;

import android.app.AlertDialog;

import com.belratix.base.RootAppBase;
import com.belratix.dolphin.drive.images.Color;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLWrapper{	
	/**
	 * Set by setViewSize; largestDimension reads them.
	 */
	static public int width, height;
	
	static public float x = 0, y = 0, z = 0, scale = 1.0f;
	
	/**
	 * Holds the last value SetState applied for each switch; light[i] belongs to GL_LIGHTi.
	 */
	static class GLState
	{
		boolean blending;
		boolean alpha_blending;
		boolean additive_blending;
		boolean alpha_clipping;
		boolean texturing;
		boolean backface_culling;
		boolean lighting;
		boolean depth_testing;
		boolean depth_writing;
		boolean fog;
		boolean environment_mapping;
		
		boolean vertex_array;
		boolean color_array;
		boolean texcoord_array;
		boolean normal_array;
		
		boolean force_state_changes;
		
		boolean[] light = new boolean[8];
	};
	
	static private GLState glState = new GLState();
	
	public static MatrixTrackingGL gl;
	
	public static boolean isOpenGL10 = false;
    /**
     * Kept as 0-255 channels; SetClearColor only replaces it, and ResetClearColor sends it to GL.
     */
    static private Color glClearColor = new Color(0, 0, 0, 255);
	
	public static void setViewSize(int width_, int height_){
		width = width_;
		height = height_;
	}
	
	public static void initGLState(GL11 gl_){
		gl = new MatrixTrackingGL(gl_);
		
		// A version string containing " 1.0" marks the context as OpenGL ES 1.0.
		isOpenGL10 = gl.glGetString(GL11.GL_VERSION).contains(" 1.0");
		
		// Starts from a fixed baseline in which only texturing and the vertex and texcoord arrays
		// are on.
		SetState(BLENDING, false);
		SetState(ALPHA_CLIPPING, false);
		SetState(ENVIRONMENT_MAPPING, false);
		SetState(BACKFACE_CULLING, false);
		SetState(DEPTH_TESTING, false);
		SetState(DEPTH_WRITING, false);
		SetState(FOG, false);
		SetState(TEXTURING, true);
		SetState(LIGHTING, false);
		
		SetState(LIGHT1, false);
		SetState(LIGHT2, false);
		SetState(LIGHT3, false);
		SetState(LIGHT4, false);
		SetState(LIGHT5, false);
		SetState(LIGHT6, false);
		SetState(LIGHT7, false);
		SetState(LIGHT8, false);
		
		SetState(VERTEX_ARRAY, true);
		SetState(TEXCOORD_ARRAY, true);
		
		SetState(COLOR_ARRAY, false);
		SetState(NORMAL_ARRAY, false);
		
		// LEQUAL lets a fragment at equal depth pass, so geometry drawn again at the same depth is
		// not rejected.
		gl.glDepthFunc(GL10.GL_LEQUAL);
	}
	
	/**
	 * These codes share one switch in SetState with the capability codes below, so every value
	 * must stay distinct.
	 */
	public static final int VERTEX_ARRAY = 100;
	public static final int COLOR_ARRAY = 101;
	public static final int TEXCOORD_ARRAY = 102;
	public static final int NORMAL_ARRAY = 103;

	public static final int BLENDING = 0;
	public static final int ALPHA_BLENDING = 1;
	public static final int ADDITIVE_BLENDING = 2;
	public static final int ALPHA_CLIPPING = 3;
	public static final int ENVIRONMENT_MAPPING = 5;
	public static final int BACKFACE_CULLING = 10;
	public static final int FRONT_CULLING = 11;
	public static final int BACK_CULLING = 12;
	
	public static final int DEPTH_TESTING = 20;
	public static final int DEPTH_WRITING = 21;
	
	public static final int LIGHTING = 30;
	/**
	 * LIGHT1 to LIGHT8 map to GL_LIGHT0 to GL_LIGHT7 and to glState.light[0] to [7].
	 */
	public static final int LIGHT1 = 31;
	public static final int LIGHT2 = 32;
	public static final int LIGHT3 = 33;
	public static final int LIGHT4 = 34;
	public static final int LIGHT5 = 35;
	public static final int LIGHT6 = 36;
	public static final int LIGHT7 = 37;
	public static final int LIGHT8 = 38;
	
	
	public static final int FOG = 40;
	public static final int TEXTURING = 50;

	public static void ClearColorBuffer() {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	public static void ClearDepthBuffer() {
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
	}
	
	public static void SetClearColor(int r, int g, int b) {
		GLWrapper.glClearColor = new Color(r, g, b, 255);
	}
	
	public static void ResetClearColor(){
		// Scales each channel from 0-255 to 0-1, so 128 gives about 0.502; alpha is always 255,
		// which gives 1.0.
		gl.glClearColor(glClearColor.r/255.f, glClearColor.g/255.f, glClearColor.b/255.f, glClearColor.a/255.f);
	}
	
	public static void Move(float x, float y, float z){
		gl.glTranslatef(x, y, z);
	}
	
	public static void Scale(float x, float y, float z){
		gl.glScalef(x, y, z);
	}

	public static void RotateX (float angle){
		gl.glRotatef(angle, 1, 0, 0);
	}
	
	public static void RotateY (float angle){
		gl.glRotatef(angle, 0, 1, 0);
	}
	
	public static void RotateZ (float angle){
		gl.glRotatef(angle, 0, 0, 1);
	}
	
	/**
	 * A type code that is not handled below is ignored.
	 */
	public static void SetState(int type, boolean enable){
		switch(type){
		case BLENDING:
			if (enable) gl.glEnable(GL10.GL_BLEND);
			else gl.glDisable(GL10.GL_BLEND);
			glState.blending = enable;
			break;
		case VERTEX_ARRAY:
			if (enable) gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			else gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			glState.vertex_array = enable;
			break;
		case COLOR_ARRAY:
			if (enable) gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			else gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			glState.color_array = enable;
			break;
		case TEXCOORD_ARRAY:
			if (enable) gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			else gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			glState.texcoord_array = enable;
			break;
		case NORMAL_ARRAY:
			if (enable) gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			else gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			glState.normal_array = enable;
			break;
		// Ignores enable and only sets the blend equation, src*alpha + dst*(1-alpha); it has an
		// effect only while BLENDING is on.
		case ALPHA_BLENDING:
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			glState.alpha_blending = true;
			break;
		case ADDITIVE_BLENDING:
			// Adds source to destination, so 0.6 + 0.5 clamps to 1.0.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
			glState.additive_blending = true;
			break;
		case ALPHA_CLIPPING:
			if (enable){
				// Only fragments with alpha above 0.9 are drawn, so alpha exactly 0.9 is
				// discarded.
				gl.glAlphaFunc(GL10.GL_GREATER, 0.9f);
				gl.glEnable(GL10.GL_ALPHA_TEST);
			}
			else gl.glDisable(GL10.GL_ALPHA_TEST);
			glState.alpha_clipping = enable;
			break;
		case BACKFACE_CULLING:
			if (enable) gl.glEnable(GL10.GL_CULL_FACE);
			else gl.glDisable(GL10.GL_CULL_FACE);
			glState.backface_culling = enable;
			break;
		case FRONT_CULLING:
			// Disabling either face choice goes through BACKFACE_CULLING and turns all culling
			// off.
			if (enable) gl.glCullFace(GL10.GL_FRONT);
			else SetState(BACKFACE_CULLING, false);
			break;
		case BACK_CULLING:
			if (enable) gl.glCullFace(GL10.GL_BACK);
			else SetState(BACKFACE_CULLING, false);
			break;
		case DEPTH_TESTING:
			if (enable) gl.glEnable(GL10.GL_DEPTH_TEST);
			else gl.glDisable(GL10.GL_DEPTH_TEST);
			glState.depth_testing = enable;
			break;
		case DEPTH_WRITING:
			// With writes off, depth testing can still run, so surfaces test against depth without
			// changing it.
			if (enable) gl.glDepthMask(true);
			else gl.glDepthMask(false);
			glState.depth_writing = enable;
			break;
		case FOG:
			if (enable) gl.glEnable(GL10.GL_FOG);
			else gl.glDisable(GL10.GL_FOG);
			glState.fog = enable;
			break;
		case TEXTURING:
			if (enable) gl.glEnable(GL10.GL_TEXTURE_2D);
			else gl.glDisable(GL10.GL_TEXTURE_2D);
			glState.texturing = enable;
			break;
		case LIGHTING:
			if (enable) gl.glEnable(GL10.GL_LIGHTING);
			else gl.glDisable(GL10.GL_LIGHTING);
			glState.lighting = enable;
			break;
		case LIGHT1:
			if (enable) gl.glEnable(GL10.GL_LIGHT0);
			else gl.glDisable(GL10.GL_LIGHT0);
			glState.light[0] = enable;
			break;
		case LIGHT2:
			if (enable) gl.glEnable(GL10.GL_LIGHT1);
			else gl.glDisable(GL10.GL_LIGHT1);
			glState.light[1] = enable;
			break;
		case LIGHT3:
			if (enable) gl.glEnable(GL10.GL_LIGHT2);
			else gl.glDisable(GL10.GL_LIGHT2);
			glState.light[2] = enable;
			break;
		case LIGHT4:
			if (enable) gl.glEnable(GL10.GL_LIGHT3);
			else gl.glDisable(GL10.GL_LIGHT3);
			glState.light[3] = enable;
			break;
		case LIGHT5:
			if (enable) gl.glEnable(GL10.GL_LIGHT4);
			else gl.glDisable(GL10.GL_LIGHT4);
			glState.light[4] = enable;
			break;
		case LIGHT6:
			if (enable) gl.glEnable(GL10.GL_LIGHT5);
			else gl.glDisable(GL10.GL_LIGHT5);
			glState.light[5] = enable;
			break;
		case LIGHT7:
			if (enable) gl.glEnable(GL10.GL_LIGHT6);
			else gl.glDisable(GL10.GL_LIGHT6);
			glState.light[6] = enable;
			break;
		case LIGHT8:
			if (enable) gl.glEnable(GL10.GL_LIGHT7);
			else gl.glDisable(GL10.GL_LIGHT7);
			glState.light[7] = enable;
			break;
		case ENVIRONMENT_MAPPING:
			// Only recorded; this code makes no GL call.
			glState.environment_mapping = enable;
			break;
		}
	}

	public static void SetLineWidth(float w) {
		gl.glLineWidth(w);
	}

	public static void Bind2DTexture(int texID) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
	}
	
	public static int largestDimension(){
		// 480x800 gives 800; equal sizes return height.
		return width > height ? width : height;
	}
	
	public static void alert(String message){
		AlertDialog alertDialog;
		// The dialog is attached to the activity that RootAppBase reports as current.
		alertDialog = new AlertDialog.Builder(RootAppBase.instance().currentActivity()).create();
		alertDialog.setTitle("Alert");
		alertDialog.setMessage(message);
		alertDialog.show();
	}
	
	/**
	 * One vertex is 3 position, 2 texcoord and 4 color floats, 9 floats in all, giving a 36-byte
	 * stride; offsets count floats, so texcoords start at byte 12 and color at byte 20.
	 */
	public static final int kFloatSizeBytes = 4; 
	public static final int kVertFloats = 9;
	public static final int kStrideBytes = 36;
	public static final int kPosOffset = 0;
	public static final int kTexCoordOffset = 3;
	public static final int kColorOffset = 5;

	/**
	 * Assumes the buffer carries color.
	 */
	public static void glDrawArraysWithVertexArray(FloatBuffer verts, int type, int first, int count){
		glDrawArraysWithVertexArray(verts, type, first, count, true);
	}
	
	/**
	 * Buffer positions count floats, and each pointer call takes the buffer's current position, so
	 * every position() call must come just before its pointer call; at kTexCoordOffset, 3, the
	 * texcoord pointer starts at byte 12 of the first vertex.
	 */
	public static void glDrawArraysWithVertexArray(FloatBuffer verts, int type, int first, int count, boolean has_color){
		
		((Buffer) verts).position(kPosOffset);
		gl.glVertexPointer(3, GL10.GL_FLOAT, kStrideBytes, verts);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		((Buffer) verts).position(kTexCoordOffset);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStrideBytes, verts);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		if (has_color){
			((Buffer) verts).position(kColorOffset);
			gl.glColorPointer(4, GL10.GL_FLOAT, kStrideBytes, verts);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}

		// first and count are vertex indices, not float or byte positions.
		gl.glDrawArrays(type, first, count);

		// The color array is switched off after every draw, even when has_color was false, while
		// the vertex and texcoord arrays stay on; glState is not changed by any of these calls.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	
	/**
	 * Reads the same layout from a buffer object; while one is bound, the last pointer argument is
	 * a byte offset, so float offsets are multiplied by kFloatSizeBytes (texcoords 3*4 = 12, color
	 * 5*4 = 20).
	 */
	public static void glDrawArraysWithVbo(VertexBufferObj vbo, int type, int first, int count, boolean has_color){
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vbo.mVboId);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, kStrideBytes, kPosOffset * kFloatSizeBytes);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStrideBytes, kTexCoordOffset * kFloatSizeBytes);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		if (has_color){
			gl.glColorPointer(4, GL10.GL_FLOAT, kStrideBytes, kColorOffset * kFloatSizeBytes);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
		
		gl.glDrawArrays(type, first, count);

		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				
		// Unbinding makes later pointer calls, as in glDrawArraysWithVertexArray, refer to client
		// memory again.
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	}

}
