package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Something a drive star shows: a world position plus an offset and a texture. Setters copy their
 * Vertex; getters return the live one. ownerRelease() and dealloc() may be called more than once.
 */
public class Primitive {
	public DriveStar owner;
	protected final Vertex position = Vertex.make();
	protected final Vertex offset = Vertex.make();
	/** The TextureManager key of textureFile; 0 means no texture. */
	protected int texKey;
	protected String textureFile;

	public Primitive() {
	}

	/** Detaches from the owner. */
	public void ownerRelease() {
		owner = null;
	}

	public void ownerClear() {
		owner = null;
	}

	public void dealloc() {
	}

	/** A copy with the same owner and state; the base has nothing to copy and returns null. */
	public Primitive deepCopy() {
		return null;
	}

	/** Copies this primitive's state into a fresh copy. */
	protected void copyStateTo(Primitive p) {
		p.owner = owner;
		p.position.set(position);
		p.offset.set(offset);
		p.texKey = texKey;
		p.textureFile = textureFile;
	}

	public Vertex getPosition() {
		return position;
	}

	public void setPosition(Vertex v) {
		setPosition(v.x, v.y, v.z);
	}

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	public Vertex getOffset() {
		return offset;
	}

	public void setOffset(Vertex v) {
		setOffset(v.x, v.y, v.z);
	}

	public void setOffset(float x, float y, float z) {
		offset.set(x, y, z);
	}

	/** Records the file and its texture key; no GL call. Null or "empty" means no texture. */
	public void setTextureFile(String file) {
		textureFile = file;
		texKey = TextureManager.instance.keyForFile(file);
	}

	/** Drawn by the scene on the GL thread; the base draws nothing. */
	public void draw() {
	}
}
