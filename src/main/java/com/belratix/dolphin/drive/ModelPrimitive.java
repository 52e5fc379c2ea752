package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

/**
 * A static mesh on the ground. It draws through the TextureModelGroup of its texture: whenever the
 * transform or the texture changes it stores its transformed vertices there again (scale, then
 * offset, then position; UVs times the texture scale). It makes no GL call itself.
 */
public class ModelPrimitive extends Primitive {
	protected Model3D model;
	protected String name;
	protected float scale = 1.0f;
	protected float textureScale = 1.0f;
	/** Where the vertices are stored now; groupTexKey 0 means nowhere. */
	private int groupTexKey, vertexKey;
	private boolean deallocated;

	/** Loads the OBJ file; a missing file gives an empty model. */
	public ModelPrimitive(String objFile) {
		this(new Model3D());
		name = objFile;
		model.loadWithFileName(objFile);
	}

	/** A model of the first count vertices (whole triangles), named name. */
	public ModelPrimitive(InterleavedVertex[] verts, int count, String name) {
		this(new Model3D());
		this.name = name;
		for (int i = 0; i < count; i++) {
			model.vertices.add(verts[i].lerp(verts[i], 0));
		}
	}

	public ModelPrimitive(Model3D model) {
		this.model = model;
	}

	public void setOwner(DriveStar owner) {
		this.owner = owner;
	}

	public Model3D model3D() {
		return model;
	}

	public int getTexKey() {
		return texKey;
	}

	@Override
	public void setPosition(float x, float y, float z) {
		super.setPosition(x, y, z);
		rebuild();
	}

	@Override
	public void setOffset(float x, float y, float z) {
		super.setOffset(x, y, z);
		rebuild();
	}

	public void setScale(float s) {
		scale = s;
		rebuild();
	}

	public void setTextureScale(float s) {
		textureScale = s;
		rebuild();
	}

	/** The key changes at once, then the vertices move to that texture's group. */
	@Override
	public void setTextureFile(String file) {
		super.setTextureFile(file);
		rebuild();
	}

	private void unregister() {
		if (groupTexKey != 0) {
			TextureModelGroupManager.instance().modelGroupForTexKey(groupTexKey).deleteVertexKey(vertexKey);
			groupTexKey = 0;
		}
	}

	/** Stores the transformed vertices in the group of texKey (none without a texture). */
	protected void rebuild() {
		unregister();
		if (deallocated || texKey == 0 || model == null || model.vertices.isEmpty()) {
			return;
		}
		ArrayList<InterleavedVertex> list = new ArrayList<InterleavedVertex>(model.vertices.size());
		for (InterleavedVertex v : model.vertices) {
			InterleavedVertex c = v.lerp(v, 0);
			c.scalePosition(scale, scale, scale);
			c.x += offset.x + position.x;
			c.y += offset.y + position.y;
			c.z += offset.z + position.z;
			c.scaleTexcoords(textureScale, textureScale);
			list.add(c);
		}
		TextureModelGroup group = TextureModelGroupManager.instance().modelGroupForTexKey(texKey);
		vertexKey = group.getVertexKey();
		group.setVertexArrayForKey(vertexKey, list);
		groupTexKey = texKey;
		// The manager draws only the groups of its last sort, which a new group is not in yet.
		TextureModelGroupManager.instance().isSortDirty = true;
	}

	/** Removes the vertices from their group; safe to call twice. */
	@Override
	public void dealloc() {
		unregister();
		deallocated = true;
		super.dealloc();
	}

	@Override
	public Primitive deepCopy() {
		ModelPrimitive copy = new ModelPrimitive(model);
		copyStateTo(copy);
		copy.name = name;
		copy.scale = scale;
		copy.textureScale = textureScale;
		copy.rebuild();
		return copy;
	}
}
