/*
 * Checks Camera's mapping between world and screen and its limits on zoom and target. setUp fixes
 * an 800x480 view and a target of (10, 0, 10) and resets the static zoomMaxModifier, which one
 * test changes. Several tests go both ways through the projection, screenPoint and then
 * groundPoint or getRay, and must arrive back at the world point, so the two transforms stay
 * inverse to each other.
 */
package com.belratix.dolphin.drive;

import static org.junit.Assert.assertEquals;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Matrix4x4;
import com.belratix.dolphin.drive.geometry.Vertex;

import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraTest {
	private Camera camera;

	@Before
	public void setUp() {
		// The view size is static, and it puts the screen centre at (400, 240), which
		// screenCentreLooksAtTarget and the drag tests rely on.
		GLWrapper.setViewSize(800, 480);
		// Static and shared by every Camera, so it must be reset here after
		// zoomIsKeptWithinItsBounds sets it to 2.
		Camera.zoomMaxModifier = 1;
		camera = new Camera();
		camera.target.set(10, 0, 10);
	}

	private static void assertVertex(Vertex expected, Vertex v) {
		assertEquals(expected.x, v.x, 1e-3f);
		assertEquals(expected.y, v.y, 1e-3f);
		assertEquals(expected.z, v.z, 1e-3f);
	}

	@Test
	public void projectedGroundPointMapsBack() {
		Vertex world = Vertex.make(12.5f, 0, 7.25f);
		float[] screen = camera.screenPoint(world);
		// For a point on the ground, groundPoint at height 0 must undo screenPoint.
		assertVertex(world, camera.groundPoint(screen[0], screen[1], 0));
	}

	@Test
	public void rayThroughProjectionOfRaisedPointPassesThroughIt() {
		Vertex world = Vertex.make(9, 1.5f, 11);
		float[] screen = camera.screenPoint(world);
		// The ray starts from a rounded pixel, so the test projects world minus start onto the
		// direction, which gives the closest point if the direction has unit length, and allows
		// 0.05 for the rounding.
		Line ray = camera.getRay(new Point(Math.round(screen[0]), Math.round(screen[1])));
		Vertex d = Vertex.make();
		world.subtract(ray.start, d);
		Vertex closest = ray.pointAt(d.dotProduct(ray.direction));
		assertEquals(0f, closest.distance(world), 0.05f);
	}

	@Test
	public void screenCentreLooksAtTarget() {
		assertVertex(camera.target, camera.groundPoint(400, 240, 0));
	}

	@Test
	public void zoomIsKeptWithinItsBounds() {
		Camera.zoomMaxModifier = 2;
		// The zoom is expected to clamp to zoomMax times zoomMaxModifier above and to zoomMin
		// below.
		camera.setZoom(1e6f);
		assertEquals(camera.zoomMax * 2, camera.zoom, 1e-3f);
		camera.setZoom(0);
		assertEquals(camera.zoomMin, camera.zoom, 1e-3f);
	}

	@Test
	public void targetIsKeptWithinPaddedBounds() {
		camera.setBounds(0, 0, 20, 20);
		camera.scrollBorder = 1;
		camera.maxBoundsModifier = 2;
		camera.target.set(50, 0, -50);
		camera.clampTarget();
		// The upper side is widened by maxBoundsModifier plus scrollBorder, 20 + 2 + 1 = 23, while
		// the lower side is expected at 0 - 1 = -1, widened by scrollBorder but not by
		// maxBoundsModifier.
		assertVertex(Vertex.make(23, 0, -1), camera.target);
	}

	@Test
	public void disabledEdgeRestrictionLetsTargetLeaveBounds() {
		camera.setBounds(0, 0, 20, 20);
		camera.edgeRestrictionDisabled = true;
		camera.target.set(50, 0, 50);
		camera.clampTarget();
		assertVertex(Vertex.make(50, 0, 50), camera.target);
	}

	@Test
	public void dragKeepsGroundUnderFinger() {
		// A drag of (30, -20) pixels must move the target so that the ground point once under the
		// centre now lies under (430, 220).
		Vertex grabbed = camera.groundPoint(400, 240, 0);
		camera.translateByScreenDelta(30, -20);
		assertVertex(grabbed, camera.groundPoint(430, 220, 0));
	}

	@Test
	public void dragIsScaledBySpeedMultiplier() {
		camera.setTranslateSpeedMultiplier(2);
		Vertex before = Vertex.make(camera.target);
		Vertex moved = camera.groundPoint(400, 240, 0);
		// moved becomes the ground offset of a 30-pixel drag, the centre's ground point minus the
		// one 30 px to the right; with multiplier 2 the target must move by twice that.
		moved.subtract(camera.groundPoint(430, 240, 0), moved);
		camera.translateByScreenDelta(30, 0);
		assertEquals(before.x + 2 * moved.x, camera.target.x, 1e-3f);
		assertEquals(before.z + 2 * moved.z, camera.target.z, 1e-3f);
	}

	@Test
	public void quarterTurnMapsRightOntoUp() {
		// rotationMatrix(90) must carry rightVector onto upVector.
		Matrix4x4 m = camera.rotationMatrix(90);
		assertVertex(camera.upVector, m.rotateVertex4x4(camera.rightVector));
	}

	@Test
	public void flipMatrixMirrorsRightAndKeepsUp() {
		Matrix4x4 m = camera.flipAroundUpVecMat;
		Vertex r = m.rotateVertex4x4(camera.rightVector);
		// flipAroundUpVecMat negates rightVector, so negating the result again must give
		// rightVector back, while upVector passes through unchanged.
		r.multiply(-1, r);
		assertVertex(camera.rightVector, r);
		assertVertex(camera.upVector, m.rotateVertex4x4(camera.upVector));
	}

	@Test
	public void sphereOutsideTheViewIsCulled() {
		// A tiny sphere at the target is in view; one 100 units away in both x and z is culled.
		assertEquals(true, camera.sphereInFrustum(camera.target, 0.1f));
		Vertex far = Vertex.make(camera.target.x + 100, 0, camera.target.z - 100);
		assertEquals(false, camera.sphereInFrustum(far, 1));
	}
}
