/*
 * Holds four corner vertices with a texture coordinate pair and a color per corner, plus one
 * shared instance for reuse. The default constructor makes white corners; the vertex constructor
 * copies the four given vertices.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.images.Color;

public class Quad {
	public Vertex vertex[] = new Vertex[4];
	public float u[] = new float[4];
	public float v[] = new float[4];
	public Color color[] = new Color[4];
	public static final Quad sharedQuad = new Quad();
	
	public Quad() {
		for(int i=0; i<4; i++)
			vertex[i] = Vertex.make();
		for(int i=0; i<4; i++)
			color[i] = new Color(255, 255, 255);
	}
	
	public Quad(Vertex v0, Vertex v1, Vertex v2, Vertex v3) {
		vertex[0] = Vertex.make(v0);
		vertex[1] = Vertex.make(v1);
		vertex[2] = Vertex.make(v2);
		vertex[3] = Vertex.make(v3);
	}	
	
	/**
	 * Resets each corner's vertex and color in place and zeroes its texture coordinates.
	 */
	public void reset() {
		for (int i=0; i<4; i++) {
			vertex[i].reset();
			color[i].reset();
			u[i] = 0.0f;
			v[i] = 0.0f;
		}
	}
}
