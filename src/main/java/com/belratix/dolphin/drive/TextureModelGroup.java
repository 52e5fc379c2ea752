/*
 * Collects vertex lists under integer keys for one texture, packs them all into one GL vertex
 * buffer and draws it as triangles. Callers take a key from getVertexKey, store a list with
 * setVertexArrayForKey and drop it with deleteVertexKey. Each of these changes, and an alpha
 * change, marks the buffer dirty, so the next draw rebuilds it. Layer sets the drawing order among
 * groups; TextureModelGroupManager sorts on it, so setLayer flags that manager for a re-sort.
 */
package com.belratix.dolphin.drive;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextureModelGroup {
	/**
	 * Keys are handed out above this start, so the first getVertexKey returns 101.
	 */
	protected int nextVertexKey = 100;
	/**
	 * Must equal the summed sizes of all lists in interleavedVertexArray; the add, delete and dealloc
	 * paths keep it in step, and draw sizes buffers from it.
	 */
	protected int pointCount = 0;
	protected boolean vboIsDirty = true;
	protected int layer;
	protected boolean ztest;
	protected boolean zwrite;

	@Override
	public String toString() {
		return "TextureModelGroup[pointCount="+pointCount+",nextVertexKey="+nextVertexKey+",nextStartIndex="+pointCount+"]";
	}
	
	/**
	 * HashMap iteration order decides where each list lands in the buffer, so triangles from
	 * different keys are not in key order; each list should hold a multiple of three vertices,
	 * since all lists are drawn as one triangle list and a stray vertex would regroup every vertex
	 * after it.
	 */
	protected HashMap<Integer, ArrayList<InterleavedVertex>> interleavedVertexArray = new HashMap<Integer, ArrayList<InterleavedVertex>>();
	
	private VertexBufferObj vertexVbo;
	private GLStateManager.BlendMode blendMode = GLStateManager.BlendMode.BlendAlpha;
	
	private int texKey = 0;
	private float alphaMultiplier = 1.0f;
	
	public void setAlphaMultiplier(float alpha) 
	{
		// Alpha is baked into every packed vertex, so only a real change forces a rebuild.
		if(alphaMultiplier!=alpha) {
			alphaMultiplier = alpha;
			vboIsDirty=true;
		}
	}

	public void setLayer(int newLayer)
	{
		layer = newLayer;
		// The manager re-sorts its draw list on its next draw.
		TextureModelGroupManager.instance().isSortDirty = true;
	}

	public void setTexKey(int aTexKey) {
		texKey = aTexKey;
	}
	
	public boolean isZtest() {
		return ztest;
	}

	public void setZtest(boolean ztest) {
		this.ztest = ztest;
	}

	public boolean isZwrite() {
		return zwrite;
	}

	public void setZwrite(boolean zwrite) {
		this.zwrite = zwrite;
	}


	
	public void setBlendMode(GLStateManager.BlendMode aBlendMode) {
		blendMode = aBlendMode;
	}

	public void dealloc()
	{
		// Drops every list and zeroes the count; the manager skips groups with no points when
		// drawing.
		interleavedVertexArray.clear();
		pointCount = 0;
		vboIsDirty = true;
	}

	public int getVertexKey()
	{
		nextVertexKey++;
		return nextVertexKey;
	}
	
	
	public void setVertexArrayForKey(int vertexKey, ArrayList<InterleavedVertex> vertexVector)
	{
		// The old list's size is subtracted before the new one is added, so replacing a 6-vertex
		// list with a 3-vertex one under a group's only key moves pointCount from 6 to 3.
		List<InterleavedVertex> vptr = interleavedVertexArray.get(vertexKey);
		if(vptr != null)
		{
			pointCount -= vptr.size();
		}
		interleavedVertexArray.put(vertexKey, vertexVector);
		pointCount += vertexVector.size();
		vboIsDirty = true;
	}

	public void deleteVertexKey(int vertexKey)
	{
		List<InterleavedVertex> vptr = interleavedVertexArray.get(vertexKey);
		if(vptr != null)
		{		
			pointCount -= vptr.size();
			interleavedVertexArray.remove(vertexKey);
		}
		vboIsDirty = true;
	}

	public void draw()
	{
		if(vboIsDirty)
		{
			// Rebuild the VBO
			int vpos = 0;	

			// Sized from pointCount, so the count must match the lists; each vertex below writes
			// nine floats: position, texture coordinates, color and alpha.
			float [] vertices = new float[pointCount*GLWrapper.kVertFloats];
			
			for(ArrayList<InterleavedVertex> vlist : interleavedVertexArray.values()) {
				for(InterleavedVertex v : vlist) {
					vertices[vpos++] = v.x;
					vertices[vpos++] = v.y;
					vertices[vpos++] = v.z;
					vertices[vpos++] = v.u;
					vertices[vpos++] = v.v;
					// Color channels stored as 0 to 255 become 0 to 1 for GL; 128 becomes about
					// 0.502.
					vertices[vpos++] = v.r / 255.0f;
					vertices[vpos++] = v.g / 255.0f;
					vertices[vpos++] = v.b / 255.0f;
					// vertex alpha is the group's alpha multiplier
					vertices[vpos++] = alphaMultiplier;
				}
			}
						

			// GL reads vertex data from a direct buffer in native byte order.
			ByteBuffer vertBuff = ByteBuffer.allocateDirect(pointCount*GLWrapper.kStrideBytes);
			vertBuff.order(ByteOrder.nativeOrder());
			FloatBuffer vertexBuffer = vertBuff.asFloatBuffer();		
			vertexBuffer.position( 0 );
			vertexBuffer.put( vertices );
			vertexBuffer.position( 0 );
			//Release existing VBO
			if(vertexVbo != null) {
				vertexVbo.dealloc();
				vertexVbo = null;
			}
			//Alloc new
			int dataSizeInByte = pointCount * GLWrapper.kStrideBytes;
			vertexVbo = new VertexBufferObj(GLES11.GL_ARRAY_BUFFER, dataSizeInByte, vertexBuffer, GLES11.GL_STATIC_DRAW, GLWrapper.kFloatSizeBytes);
			vertexBuffer.clear();
			

			vboIsDirty = false;
		}

		// If TextureManager.use reports false, nothing is drawn this frame, though the buffer has
		// already been rebuilt.
		if(TextureManager.instance.use(texKey))
		{
			GLStateManager.instance.setZTest(ztest);
			GLStateManager.instance.setZWrite(zwrite);

			GLWrapper.glDrawArraysWithVbo(vertexVbo, GLES11.GL_TRIANGLES, 0, pointCount, true);	
		}
	}
}
