package com.belratix.dolphin.drive.geometry;

/** Three vertices, allocated up front and written in place. */
public class Triangle {
	public Vertex[] vertex = { Vertex.make(), Vertex.make(), Vertex.make() };
}
