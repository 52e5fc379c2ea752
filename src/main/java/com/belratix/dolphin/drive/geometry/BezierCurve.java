/*
 * Turns two, three or four control points into a straight line, a quadratic Bezier or a cubic
 * Bezier, and draws the result as a GL line strip. curveVertices fills an array the caller
 * supplies and returns the number of segments. drawCurve allocates its own array of slices + 1
 * points, fills it and draws it. The constructor keeps at most the first four points. With fewer
 * than two, curveVertices returns slices without writing any point, and drawCurve draws nothing.
 */
package com.belratix.dolphin.drive.geometry;

import android.opengl.GLES11;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BezierCurve {
	private CGPoint [] control = new CGPoint[4];
	private int count;
	
	public BezierCurve(CGPoint [] points, int cnt) {
		count = cnt;
		// Extra points beyond four are ignored.
		if (count > 4)
			count = 4;
		for(int i=0; i<count; i++)
			control[i] = points[i];		
	}
	
	private void cubicVertices(CGPoint [] vertices, int slices) {
		// Point i sits at t = i * step; with slices = 4 that is t = 0, 0.25, 0.5, 0.75, and index
		// 4 is then set to the end point, so the array must hold slices + 1 entries.
		float step = 1.0f / slices;
		float t = 0.0f; // Param ranging from 0.0 to 1.0;
		for(int i=0; i<slices; i++) {
			float x = (float)(Math.pow((1.0f-t),3) * control[0].x +
					  3.0 * Math.pow(1.0f-t,2.0) * t * control[1].x +
					  3.0 * (1.0f-t) * t*t * control[2].x +
					  t*t*t * control[3].x);
			float y = (float)(Math.pow((1.0f-t),3) * control[0].y +
					  3.0 * Math.pow(1.0f-t,2.0) * t * control[1].y +
					  3.0 * (1.0f-t) * t*t * control[2].y +
					  t*t*t * control[3].y);				
			vertices[i] = new CGPoint(x,y);
			t+= step;
		}
		// The end point is copied exactly rather than evaluated at the summed t, which float
		// rounding can leave short of 1.
		vertices[slices] = control[3];
	}

	private void quadraticVertices(CGPoint [] vertices, int slices) {
		float step = 1.0f / slices;
		float t = 0.0f; // Param ranging from 0.0 to 1.0;
		for(int i=0; i<slices; i++) {
			float x = (float)(Math.pow((1.0f-t),2) * control[0].x + 
             		  2.0 * (1.0f-t) * t * control[1].x + 
             		  t*t * control[2].x);
			float y = (float)(Math.pow((1.0f-t),2) * control[0].y + 
	         		  2.0 * (1.0f-t) * t * control[1].y + 
	         		  t*t * control[2].y);			
			vertices[i] = new CGPoint(x,y);
			t+= step;
		}
		vertices[slices] = control[2];
	}
	
	/**
	 * A line writes only its two end points.
	 */
	private void lineVertices(CGPoint[] vertices) {
		vertices[0] = control[0];
		vertices[1] = control[1];
	}	
	
	// Returns number of curve vertices; array of points passed in is populated with vertices of curve
	public int curveVertices(CGPoint[] vertices, int slices) {
		if (count == 4) {
			cubicVertices(vertices, slices);
		} else if (count == 3) {
			quadraticVertices(vertices, slices);
		} else if (count == 2) {
 			lineVertices(vertices);
 			// The line case reports one segment, so callers draw exactly two points.
 			slices = 1;
		}
		return slices;
	}
	
	// Draws slices + 1 vertices as a line strip
	public void draw(CGPoint[] vertices, int slices) {
		// Sized as (slices + 1) points times two floats times four bytes; slices = 4 needs 40
		// bytes.
		ByteBuffer vertBuff = ByteBuffer.allocateDirect( (slices + 1) * 2 * 4 );
		vertBuff.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = vertBuff.asFloatBuffer();					
		float vertexBufferContainer[] = new float[(slices + 1)*2];
		
		int vpos = 0;
		for(int i=0; i<= slices; i++) {
			vertexBufferContainer[vpos++] = vertices[i].x;
			vertexBufferContainer[vpos++] = vertices[i].y;
		}
		
		vertexBuffer.position( 0 );
		vertexBuffer.put(vertexBufferContainer);
		vertexBuffer.position( 0 );
		
		GLWrapper.gl.glEnableClientState( GLES11.GL_VERTEX_ARRAY );
		GLWrapper.gl.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexBuffer);
		GLWrapper.gl.glDrawArrays(GLES11.GL_LINE_STRIP, 0, slices+1);
	}
	
	public void drawCurve(int slices) {		
		CGPoint[] vertices = new CGPoint[slices+1];		 
		for (int i=0; i<slices+1; i++) {
			// These fresh points get overwritten by the cubic and quadratic paths.
			vertices[i] = new CGPoint();
		}		
		
		if (count == 4) {
			cubicVertices(vertices, slices);
			draw(vertices, slices);
		} else
		if (count == 3) {
			quadraticVertices(vertices, slices);
			draw(vertices, slices);
		} else
		if (count == 2) {
			lineVertices(vertices);
			draw(vertices, 1);
		}
	}
}
