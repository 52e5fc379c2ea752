package com.belratix.dolphin.drive;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Triangle;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A camera-facing textured quad standing on position + offset: width along the camera's right
 * vector (centred), height along its up vector. It joins the scene's draw list when created and
 * leaves it on ownerRelease() or dealloc(). The scene sorts by layer, then priority, then depth.
 */
public class BillboardPrimitive extends Primitive {
	public int layer;
	/** Tie-break within a layer: higher draws later, on top. */
	public int priority;
	/** Read at draw time. */
	public Color color = new Color(255, 255, 255, 255);
	public float alphaMultiplier = 1.0f;
	public boolean horizontalFlip;
	protected float width = 1.0f, height = 1.0f;
	protected boolean hidden;
	/** The owner's footprint in cells. */
	protected float cachedBaseWidth, cachedBaseHeight;
	protected final Vertex scale = Vertex.make(1, 1, 1);

	/** One quad, 4 vertices of GLWrapper.kVertFloats; used on the GL thread only. */
	private static FloatBuffer quadBuffer;

	public BillboardPrimitive(DriveStar owner) {
		this.owner = owner;
		DriveScene.instance().addBillboard(this);
	}

	@Override
	public void ownerRelease() {
		super.ownerRelease();
		DriveScene.instance().removeBillboard(this);
	}

	@Override
	public void dealloc() {
		DriveScene.instance().removeBillboard(this);
		super.dealloc();
	}

	@Override
	public Primitive deepCopy() {
		BillboardPrimitive copy = new BillboardPrimitive(owner);
		copyStateTo(copy);
		return copy;
	}

	@Override
	protected void copyStateTo(Primitive p) {
		super.copyStateTo(p);
		BillboardPrimitive b = (BillboardPrimitive) p;
		b.layer = layer;
		b.priority = priority;
		b.setColor(color);
		b.alphaMultiplier = alphaMultiplier;
		b.horizontalFlip = horizontalFlip;
		b.width = width;
		b.height = height;
		b.hidden = hidden;
		b.cachedBaseWidth = cachedBaseWidth;
		b.cachedBaseHeight = cachedBaseHeight;
		b.scale.set(scale);
	}

	/** The layer the scene sorts by. */
	public int sortLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
		DriveScene.instance().dirtyBillboardSort();
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float width() {
		return width;
	}

	public float height() {
		return height;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public float getOffsetX() {
		return offset.x;
	}

	public float getOffsetY() {
		return offset.y;
	}

	public float getOffsetZ() {
		return offset.z;
	}

	/** Copies the colour. */
	public void setColor(Color c) {
		color.set(c.r, c.g, c.b, c.a);
	}

	/** Keeps the alpha. */
	public void setColor(int r, int g, int b) {
		color.set(r, g, b, color.a);
	}

	public void setAlpha(short a) {
		color.a = a;
	}

	public void setCachedBaseSize(float w, float h) {
		cachedBaseWidth = w;
		cachedBaseHeight = h;
	}

	public void setScale(float s) {
		scale.set(s, s, s);
	}

	public void setScale(Vertex s) {
		scale.set(s);
	}

	/** Applies the "texture", "width", "height", "offsetX", "offsetY" and "offsetZ" keys present in view. */
	public void setupWithView(StormHashMap view) {
		if (view == null) {
			return;
		}
		if (view.containsKey("texture")) {
			setTextureFile(view.getString("texture"));
		}
		if (view.containsKey("width")) {
			setWidth(view.getFloat("width"));
		}
		if (view.containsKey("height")) {
			setHeight(view.getFloat("height"));
		}
		float ox = view.containsKey("offsetX") ? view.getFloat("offsetX") : offset.x;
		float oy = view.containsKey("offsetY") ? view.getFloat("offsetY") : offset.y;
		float oz = view.containsKey("offsetZ") ? view.getFloat("offsetZ") : offset.z;
		setOffset(ox, oy, oz);
	}

	/** Called by the scene once per frame before drawing; dt in seconds. */
	protected void update(float dt) {
	}

	/**
	 * The quad's corners for the current camera: bottom-left, bottom-right, top-left, top-right.
	 * A horizontal flip mirrors the image only, the quad is symmetric.
	 */
	protected void corners(Vertex[] out) {
		Camera cam = DriveScene.instance().camera;
		float hw = width * scale.x * 0.5f, h = height * scale.y;
		Vertex r = cam.rightVector, u = cam.upVector;
		float px = position.x + offset.x, py = position.y + offset.y, pz = position.z + offset.z;
		out[0].set(px - r.x * hw, py - r.y * hw, pz - r.z * hw);
		out[1].set(px + r.x * hw, py + r.y * hw, pz + r.z * hw);
		out[2].set(out[0].x + u.x * h, out[0].y + u.y * h, out[0].z + u.z * h);
		out[3].set(out[1].x + u.x * h, out[1].y + u.y * h, out[1].z + u.z * h);
	}

	/** Tests the ray against the quad's two triangles and writes the hit point. */
	public boolean intersectsWithRay(Line ray, Vertex hitOut) {
		Triangle t = new Triangle();
		Vertex[] c = { Vertex.make(), Vertex.make(), Vertex.make(), Vertex.make() };
		corners(c);
		t.vertex[0].set(c[0]);
		t.vertex[1].set(c[1]);
		t.vertex[2].set(c[2]);
		if (ray.intersectsTriangle(t, hitOut)) {
			return true;
		}
		t.vertex[0].set(c[1]);
		t.vertex[1].set(c[3]);
		t.vertex[2].set(c[2]);
		return ray.intersectsTriangle(t, hitOut);
	}

	/** GL: draws the textured quad tinted by color and alphaMultiplier. */
	@Override
	public void draw() {
		if (hidden || texKey == 0 || !TextureManager.instance.use(texKey)) {
			return;
		}
		if (quadBuffer == null) {
			quadBuffer = ByteBuffer.allocateDirect(4 * GLWrapper.kStrideBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		Vertex[] c = { Vertex.make(), Vertex.make(), Vertex.make(), Vertex.make() };
		corners(c);
		float u0 = horizontalFlip ? 1 : 0, u1 = 1 - u0;
		float[] uv = { u0, 1, u1, 1, u0, 0, u1, 0 };
		float a = color.a / 255f * alphaMultiplier;
		quadBuffer.clear();
		for (int i = 0; i < 4; i++) {
			quadBuffer.put(c[i].x).put(c[i].y).put(c[i].z).put(uv[2 * i]).put(uv[2 * i + 1])
					.put(color.r / 255f).put(color.g / 255f).put(color.b / 255f).put(a);
		}
		GLWrapper.glDrawArraysWithVertexArray(quadBuffer, GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
