package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * The view of one DriveModel in the scene. It joins the scene's star list when created and
 * leaves it on dealloc(). Subclasses own primitives and report their pickable billboards through
 * billboardList().
 */
public class DriveStar {
	/** The most billboards one star reports for picking. */
	protected static final int kMaxPickBillboards = 64;

	public DriveModel model;
	protected Vertex position = Vertex.make();
	private BillboardPrimitive[] placeList;

	public DriveStar(DriveModel model) {
		this.model = model;
		DriveScene.instance().addStar(this);
	}

	public DriveModel getModel() {
		return model;
	}

	public Vertex position() {
		return position;
	}

	/** Copies v. */
	public void setPosition(Vertex v) {
		setPosition(v.x, v.y, v.z);
	}

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	/** Re-reads the model; the base has nothing to read. */
	public void refresh() {
	}

	public void dealloc() {
		DriveScene.instance().removeStar(this);
	}

	/**
	 * Writes this star's pickable billboards into out, never past its end, and returns how many;
	 * the base has none.
	 */
	public int billboardList(BillboardPrimitive[] out) {
		return 0;
	}

	/** Writes b into out at count when it is shown and out has room; returns the new count. */
	protected static int appendShown(BillboardPrimitive[] out, int count, BillboardPrimitive b) {
		if (out != null && out.length > count && b != null && !b.isHidden()) {
			out[count++] = b;
		}
		return count;
	}

	/** Takes b, if any, out of the scene and frees it. */
	protected static void release(BillboardPrimitive b) {
		if (b != null) {
			b.ownerRelease();
			b.dealloc();
		}
	}

	/** Called after the scene dropped the GL state of one of this star's billboards. */
	public void billboardClearedByGLRefresh(BillboardPrimitive billboard) {
	}

	/** The 0..1 progress shown by a self-updating progress bar; the base has none. */
	public float progress() {
		return 0;
	}

	/** Stands every shown billboard of billboardList() on p. */
	protected void placeShownBillboards(Vertex p) {
		if (placeList == null) {
			placeList = new BillboardPrimitive[kMaxPickBillboards];
		}
		int n = billboardList(placeList);
		for (int i = 0; i < n; i++) {
			placeList[i].setPosition(p.x, p.y, p.z);
			placeList[i] = null;
		}
	}

	private BillboardPrimitive[] pickable() {
		BillboardPrimitive[] list = new BillboardPrimitive[kMaxPickBillboards];
		int n = billboardList(list);
		BillboardPrimitive[] result = new BillboardPrimitive[n];
		System.arraycopy(list, 0, result, 0, n);
		return result;
	}

	/** True if the ray hits a visible billboard of billboardList(); writes the nearest hit point. */
	public boolean intersectsWithRay(Line ray, Vertex hitOut) {
		boolean hit = false;
		float best = Float.MAX_VALUE;
		Vertex p = Vertex.make();
		for (BillboardPrimitive b : pickable()) {
			if (b != null && !b.isHidden() && b.intersectsWithRay(ray, p)) {
				float d = p.distance(ray.start);
				if (d < best) {
					best = d;
					hit = true;
					if (hitOut != null) {
						hitOut.set(p);
					}
				}
			}
		}
		return hit;
	}

	/** Appends every visible billboard of billboardList() that the ray hits to hits. */
	public void intersectsWithRay(Line ray, List<BillboardPrimitive> hits) {
		Vertex p = Vertex.make();
		for (BillboardPrimitive b : pickable()) {
			if (b != null && !b.isHidden() && b.intersectsWithRay(ray, p)) {
				hits.add(b);
			}
		}
	}
}
