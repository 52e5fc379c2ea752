/*
 * Checks DriveScene, the singleton also reachable through DriveEngine: projection round trips, ray
 * picking of billboards, the ordering of hits by depth and layer, billboard registration, zoom
 * anchoring and bounds modifiers. The nested Star hands the scene a fixed list of billboards, so
 * picking can be tested without drawing anything. setUp gives the singleton a fresh Camera over an
 * 800x480 view at target (10, 0, 10), because the singleton outlives each test.
 */
package com.belratix.dolphin.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DriveSceneTest {
	private DriveScene scene;

	/** A star whose pickable billboards are the ones given. */
	static class Star extends DriveStar {
		/**
		 * The billboards this star reports; billboard() below fills it.
		 */
		final List<BillboardPrimitive> list = new ArrayList<BillboardPrimitive>();

		Star() {
			super(null);
		}

		@Override
		public int billboardList(BillboardPrimitive[] out) {
			// Copies at most out.length billboards and returns the count written, so billboards
			// beyond the array's capacity are dropped.
			int n = 0;
			for (BillboardPrimitive b : list) {
				if (n < out.length) {
					out[n++] = b;
				}
			}
			return n;
		}
	}

	@Before
	public void setUp() {
		GLWrapper.setViewSize(800, 480);
		scene = DriveScene.instance();
		scene.camera = new Camera();
		scene.camera.target.set(10, 0, 10);
	}

	private BillboardPrimitive billboard(Star owner, float x, float z, int layer) {
		// Billboards are built with their owner and added to the star's list, which is what the
		// star's picking reports.
		BillboardPrimitive b = new BillboardPrimitive(owner);
		b.setPosition(x, 0, z);
		b.setWidth(1);
		b.setHeight(1);
		b.layer = layer;
		owner.list.add(b);
		return b;
	}

	private static Point pixel(CGPoint p) {
		// Rounds to the nearest pixel because getCameraRay takes integer screen coordinates.
		return new Point(Math.round(p.x), Math.round(p.y));
	}

	@Test
	public void everyFormOfTheSceneAndRayIsTheSame() {
		// The scene, the static field and the accessor must all be the same object, and the
		// scene's camera ray must match the camera's own ray for the same pixel.
		assertSame(DriveScene.instance(), DriveEngine.currentScene);
		assertSame(DriveScene.instance(), DriveEngine.currentScene());
		Point p = new Point(123, 321);
		Line a = scene.getCameraRay(p), b = scene.camera.getRay(p);
		assertEquals(a.start, b.start);
		assertEquals(a.direction, b.direction);
	}

	@Test
	public void screenPointOfWorldPointMapsBack() {
		Vertex world = Vertex.make(8.5f, 0, 12.25f);
		Vertex back = scene.worldPointFromScreenPoint(scene.screenCoordinatesForVertex(world));
		assertEquals(0f, back.distance(world), 1e-3f);
	}

	@Test
	public void tapOnBillboardPicksIt() {
		Star star = new Star();
		BillboardPrimitive b = billboard(star, 9, 11, 100);
		// Aiming at (9, 0.5, 11), halfway up the billboard at (9, 11), must hit it, and aiming at
		// (12, 0.5, 8) must miss; once the billboard is hidden, the same tap misses too.
		CGPoint onIt = scene.screenCoordinatesForVertex(Vertex.make(9, 0.5f, 11));
		Vertex hit = Vertex.make();
		assertTrue(star.intersectsWithRay(scene.getCameraRay(pixel(onIt)), hit));
		CGPoint beside = scene.screenCoordinatesForVertex(Vertex.make(12, 0.5f, 8));
		assertFalse(star.intersectsWithRay(scene.getCameraRay(pixel(beside)), hit));
		b.setHidden(true);
		assertFalse(star.intersectsWithRay(scene.getCameraRay(pixel(onIt)), hit));
	}

	@Test
	public void topMostHitIsLastAfterSort() {
		Star star = new Star();
		BillboardPrimitive far = billboard(star, 9, 9, 100);
		BillboardPrimitive near = billboard(star, 9.2f, 9.2f, 100);
		// The aimed point lies between the two billboards and is covered by both. After sorting
		// with billBoardComparator the topmost hit comes last: with equal layers that is the one
		// named near, and a higher layer outranks depth, so far comes last once it is at layer
		// 101.
		CGPoint p = scene.screenCoordinatesForVertex(Vertex.make(9.1f, 0.4f, 9.1f));
		List<BillboardPrimitive> hits = new ArrayList<BillboardPrimitive>();
		star.intersectsWithRay(scene.getCameraRay(pixel(p)), hits);
		assertEquals(2, hits.size());
		Collections.sort(hits, DriveScene.billBoardComparator);
		assertSame(near, hits.get(1));
		far.layer = 101;
		Collections.sort(hits, DriveScene.billBoardComparator);
		assertSame(far, hits.get(1));
	}

	@Test
	public void billboardsJoinTheSceneAndLeaveItOnce() {
		Star star = new Star();
		BillboardPrimitive b = billboard(star, 1, 1, 100);
		assertTrue(scene.billboards().contains(b));
		// Release and dealloc run twice; the billboard must be gone from the scene's list, and the
		// second round must not fail.
		b.ownerRelease();
		b.dealloc();
		b.ownerRelease();
		b.dealloc();
		assertFalse(scene.billboards().contains(b));
	}

	@Test
	public void setupNextFrameSortsLiveLayers() {
		Star star = new Star();
		BillboardPrimitive low = billboard(star, 1, 1, 500);
		// high starts at layer 400, below low, and is then raised to 600; setupNextFrame must
		// re-sort by the current layers so that high ends up after low.
		BillboardPrimitive high = billboard(star, 1, 1, 400);
		high.layer = 600;
		scene.setupNextFrame(0.016f);
		List<BillboardPrimitive> order = scene.billboards();
		assertTrue(order.indexOf(low) < order.indexOf(high));
	}

	@Test
	public void zoomToTargetKeepsAnchorGroundPoint() {
		// anchor is an offset of (100, -50) from the screen centre, and screen is the same pixel
		// in absolute coordinates; zooming to 300 around it must keep the same ground point under
		// that pixel.
		CGPoint anchor = new CGPoint(100, -50);
		CGPoint screen = new CGPoint(Camera.viewWidth() / 2 + 100, Camera.viewHeight() / 2 - 50);
		Vertex before = scene.worldPointFromScreenPoint(screen);
		scene.zoomToTarget(300, anchor);
		assertEquals(300f, scene.camera.zoom, 1e-3f);
		assertEquals(0f, scene.worldPointFromScreenPoint(screen).distance(before), 1e-3f);
	}

	@Test
	public void boundsModifiersWidenTheTargetBox() {
		scene.camera.setBounds(0, 0, 20, 20);
		// With minBoundsModifier 2 and no scroll border the target may reach -2; setting the
		// modifier back to 0 re-clamps it to 0 at once, with no further clampTarget call.
		scene.setMinBoundsModifier(2);
		scene.setScrollBorder(0);
		scene.camera.target.set(-10, 0, -10);
		scene.camera.clampTarget();
		assertEquals(-2f, scene.camera.target.x, 1e-5f);
		scene.setMinBoundsModifier(0);
		assertEquals(0f, scene.camera.target.x, 1e-5f);
	}
}
