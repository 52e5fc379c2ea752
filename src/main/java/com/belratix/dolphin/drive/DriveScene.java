package com.belratix.dolphin.drive;

import android.graphics.Point;

import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.view.SelfRefreshDriveStar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The one scene: its camera and the lists of stars and billboards. DriveEngine.currentScene is
 * this same instance. Everything but drawFrame() and releaseResource() is GL-free; screen points
 * (CGPoint) are in points, scaled by ScreenMetrics.scale() to pixels.
 */
public class DriveScene {
	private static final DriveScene instance = new DriveScene();

	public static DriveScene instance() {
		return instance;
	}

	/**
	 * Draw order: ascending sort layer, then priority, then nearness to the camera. The last
	 * element is the top-most billboard.
	 */
	public static Comparator<BillboardPrimitive> billBoardComparator = new Comparator<BillboardPrimitive>() {
		@Override
		public int compare(BillboardPrimitive a, BillboardPrimitive b) {
			int c = Integer.compare(a.sortLayer(), b.sortLayer());
			if (c == 0) {
				c = Integer.compare(a.priority, b.priority);
			}
			if (c == 0) {
				c = Float.compare(nearness(a), nearness(b));
			}
			return c;
		}
	};

	/** Distance toward the camera along the view direction. */
	static float nearness(BillboardPrimitive b) {
		Vertex f = instance.camera.forwardVector, p = b.getPosition(), o = b.getOffset();
		return -((p.x + o.x) * f.x + (p.y + o.y) * f.y + (p.z + o.z) * f.z);
	}

	/** Half the side of the exterior ground quad, in cells. */
	static final float kExteriorHalfSize = 200f;

	public Camera camera = new Camera();
	public boolean drawBorder = true;

	private final List<DriveStar> stars = new ArrayList<DriveStar>();
	private final List<BillboardPrimitive> billboards = new ArrayList<BillboardPrimitive>();
	private boolean sortDirty;
	private String exteriorBackground;
	private final Color topGradientColor = new Color(0, 0, 0, 255);
	private final Color bottomGradientColor = new Color(0, 0, 0, 255);
	private FloatBuffer gradientBuffer;

	private DriveScene() {
	}

	public Camera getCamera() {
		return camera;
	}

	public void addStar(DriveStar star) {
		synchronized (stars) {
			if (!stars.contains(star)) {
				stars.add(star);
			}
		}
	}

	public void removeStar(DriveStar star) {
		synchronized (stars) {
			stars.remove(star);
		}
	}

	public List<DriveStar> stars() {
		synchronized (stars) {
			return new ArrayList<DriveStar>(stars);
		}
	}

	public void addBillboard(BillboardPrimitive b) {
		synchronized (billboards) {
			if (!billboards.contains(b)) {
				billboards.add(b);
			}
		}
		dirtyBillboardSort();
	}

	public void removeBillboard(BillboardPrimitive b) {
		synchronized (billboards) {
			billboards.remove(b);
		}
	}

	/** The registered billboards in draw order as of the last sort. */
	public List<BillboardPrimitive> billboards() {
		synchronized (billboards) {
			return new ArrayList<BillboardPrimitive>(billboards);
		}
	}

	/** Asks the app's GL view (it renders only when asked) for a frame. */
	public void dirtyScene() {
		AppBase app = AppBase.instance();
		if (app != null && app.eaglView != null) {
			app.eaglView.requestRender();
		}
	}

	public void dirtyBillboardSort() {
		sortDirty = true;
	}

	/** Sorts by billBoardComparator, which reads the live layer and position. */
	public void sortBillboards() {
		synchronized (billboards) {
			Collections.sort(billboards, billBoardComparator);
			sortDirty = false;
		}
	}

	/** Per-frame update before drawing: self-refreshing stars, billboard updates, the sort. */
	public void setupNextFrame(float dt) {
		camera.updateBasis();
		SelfRefreshDriveStar.selfRefreshAll(dt);
		for (BillboardPrimitive b : billboards()) {
			b.update(dt);
		}
		// Layers and positions are also written directly, so the order is rebuilt every frame.
		sortBillboards();
	}

	/** GL: the gradient, the texture groups, then the visible billboards in order. */
	public void drawFrame(float dt) {
		if (sortDirty) {
			sortBillboards();
		}
		GL10 gl = GLWrapper.gl;
		GLWrapper.ResetClearColor();
		GLWrapper.ClearColorBuffer();
		GLWrapper.ClearDepthBuffer();
		drawGradient(gl);
		camera.applyMatrices(gl);
		GLWrapper.SetState(GLWrapper.BLENDING, true);
		GLWrapper.SetState(GLWrapper.ALPHA_BLENDING, true);
		drawExterior();
		TextureModelGroupManager.instance().draw();
		GLStateManager.instance.setZTest(false);
		GLStateManager.instance.setZWrite(false);
		for (BillboardPrimitive b : billboards()) {
			if (!b.isHidden()) {
				b.draw();
			}
		}
		// Motions, particles and self-refreshing stars advance only with frames, so ask for the next.
		dirtyScene();
	}

	private void drawGradient(GL10 gl) {
		if (gradientBuffer == null) {
			gradientBuffer = ByteBuffer.allocateDirect(4 * GLWrapper.kStrideBytes).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gradientBuffer.clear();
		float[] ys = { -1, -1, 1, 1 }, xs = { -1, 1, -1, 1 };
		for (int i = 0; i < 4; i++) {
			Color c = ys[i] > 0 ? topGradientColor : bottomGradientColor;
			gradientBuffer.put(xs[i]).put(ys[i]).put(0).put(0).put(0)
					.put(c.r / 255f).put(c.g / 255f).put(c.b / 255f).put(c.a / 255f);
		}
		GLWrapper.SetState(GLWrapper.TEXTURING, false);
		GLWrapper.glDrawArraysWithVertexArray(gradientBuffer, GL10.GL_TRIANGLE_STRIP, 0, 4);
		GLWrapper.SetState(GLWrapper.TEXTURING, true);
	}

	/** GL: the exterior texture on a wide ground quad around the target, one repeat per 4 cells. */
	private void drawExterior() {
		int key = TextureManager.instance.keyForFile(exteriorBackground);
		if (key == 0 || !TextureManager.instance.use(key)) {
			return;
		}
		float r = kExteriorHalfSize, cx = camera.target.x, cz = camera.target.z;
		float[] xs = { -r, r, -r, r }, zs = { -r, -r, r, r };
		gradientBuffer.clear();
		for (int i = 0; i < 4; i++) {
			float x = cx + xs[i], z = cz + zs[i];
			gradientBuffer.put(x).put(-0.05f).put(z).put(x / 4).put(z / 4).put(1).put(1).put(1).put(1);
		}
		GLWrapper.glDrawArraysWithVertexArray(gradientBuffer, GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** The texture tiled outside the board; stored now, used at draw time. */
	public void setCustomExteriorBackground(String texFile) {
		exteriorBackground = texFile;
	}

	/** GL surface lost: tells each billboard's owner that its GL state is gone. */
	public void releaseResource() {
		for (BillboardPrimitive b : billboards()) {
			if (b.owner != null) {
				b.owner.billboardClearedByGLRefresh(b);
			}
		}
	}

	public CGPoint screenCoordinatesForVertex(Vertex v) {
		float[] p = camera.screenPoint(v);
		float scale = ScreenMetrics.scale();
		return new CGPoint(p[0] / scale, p[1] / scale);
	}

	/** The point on the ground (y = 0) under a screen point. */
	public Vertex worldPointFromScreenPoint(CGPoint p) {
		float scale = ScreenMetrics.scale();
		return camera.groundPoint(p.x * scale, p.y * scale, 0);
	}

	/** The point under a screen point on the camera-facing plane through (x, y, z). */
	public Vertex worldPointFromScreenPoint(CGPoint p, float x, float y, float z) {
		float scale = ScreenMetrics.scale();
		Line ray = camera.rayAt(p.x * scale, p.y * scale);
		Vertex d = ray.direction;
		return ray.pointAt((x - ray.start.x) * d.x + (y - ray.start.y) * d.y + (z - ray.start.z) * d.z);
	}

	/** The same ray as camera.getRay. */
	public Line getCameraRay(Point px) {
		return camera.getRay(px);
	}

	/**
	 * Sets the zoom (within the camera's zoom bounds), keeping the ground point at anchor, an
	 * offset in points from the screen centre, in place.
	 */
	public void zoomToTarget(float zoom, CGPoint anchor) {
		float scale = ScreenMetrics.scale();
		float sx = Camera.viewWidth() / 2 + anchor.x * scale, sy = Camera.viewHeight() / 2 + anchor.y * scale;
		Vertex before = camera.groundPoint(sx, sy, 0);
		camera.setZoom(zoom);
		Vertex after = camera.groundPoint(sx, sy, 0);
		camera.target.x += before.x - after.x;
		camera.target.z += before.z - after.z;
		camera.clampTarget();
		dirtyScene();
	}

	/** Widens the camera bounds on the low x/z side, in cells. */
	public void setMinBoundsModifier(float m) {
		camera.minBoundsModifier = m;
		camera.clampTarget();
	}

	/** Widens the camera bounds on the high x/z side, in cells. */
	public void setMaxBoundsModifier(float m) {
		camera.maxBoundsModifier = m;
		camera.clampTarget();
	}

	/** Widens the camera bounds on every side, in cells. */
	public void setScrollBorder(float border) {
		camera.scrollBorder = border;
		camera.clampTarget();
	}

	public void setTopGradientColor(int r, int g, int b, int a) {
		topGradientColor.set(r, g, b, a);
	}

	public void setBottomGradientColor(int r, int g, int b, int a) {
		bottomGradientColor.set(r, g, b, a);
	}
}
