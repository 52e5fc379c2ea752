package com.belratix.dolphin.drive;

import android.graphics.Point;
import android.opengl.GLU;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Matrix4x4;
import com.belratix.dolphin.drive.geometry.Vertex;

import javax.microedition.khronos.opengles.GL10;

/**
 * An orthographic camera looking at target on the ground from the +x/+z side (azimuth 45 degrees),
 * tilted down by cameraSlope. zoom is half the visible height in server units (120 per cell), so a
 * bigger zoom shows more of the board. Screen points are pixels, origin top left, y down. All the
 * math is plain Java; only applyMatrices() talks to GL.
 */
public class Camera {
	/** The order matters: the config value "CameraView" is compared with the ordinal. */
	public enum CameraType { Camera2d, Camera3d }

	static final float kUnitsPerCell = 120f;
	static final float kDefaultZoom = 480f;
	/** How far the eye (and each pick ray's start) stands back from the view plane, in cells. */
	static final float kEyeDistance = 100f;

	/** Scales zoomMax; the game sets it from the screen density. */
	public static float zoomMaxModifier = 1.0f;

	public CameraType cameraType = CameraType.Camera2d;
	public float zoom = kDefaultZoom;
	public float zoomMin = 120f;
	public float zoomMax = 960f;
	/** The look-at point on the ground. */
	public Vertex target = Vertex.make();
	/** Lets the target leave the bounds. */
	public boolean edgeRestrictionDisabled;
	/** Rise over run of the view direction; 0.577 (30 degrees) gives 2:1 diamonds. */
	public float cameraSlope = 0.57735f;
	/** Screen axes and the view direction in world space; unit length. */
	public Vertex rightVector = Vertex.make(), upVector = Vertex.make(), forwardVector = Vertex.make();
	/** Mirrors about the plane of the up and view vectors, for horizontalFlip. */
	public Matrix4x4 flipAroundUpVecMat = new Matrix4x4();
	public float translateSpeedMultiplier = 1.0f;
	/** The x/z box (cells) the target is kept in, widened by the modifiers and the scroll border. */
	public final Vertex boundsMin = Vertex.make(0, 0, 0), boundsMax = Vertex.make(80, 0, 80);
	public float minBoundsModifier, maxBoundsModifier, scrollBorder;

	private float basisSlope = Float.NaN;

	public Camera() {
		updateBasis();
	}

	/** Recomputes the axes when cameraSlope has changed (it is assigned directly). */
	public void updateBasis() {
		if (cameraSlope == basisSlope) {
			return;
		}
		basisSlope = cameraSlope;
		float a = (float) (1 / Math.sqrt(2));
		float e = (float) Math.atan(Math.max(cameraSlope, 1e-3f));
		float c = (float) Math.cos(e), s = (float) Math.sin(e);
		forwardVector.set(-c * a, -s, -c * a);
		rightVector.set(a, 0, -a);
		rightVector.crossProduct(forwardVector, upVector);
		float[] r = { rightVector.x, rightVector.y, rightVector.z };
		float[] m = flipAroundUpVecMat.data;
		flipAroundUpVecMat.identity();
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				m[col * 4 + row] -= 2 * r[row] * r[col];
			}
		}
	}

	public void setTranslateSpeedMultiplier(float m) {
		translateSpeedMultiplier = m;
	}

	public void setBounds(float minX, float minZ, float maxX, float maxZ) {
		boundsMin.set(minX, 0, minZ);
		boundsMax.set(maxX, 0, maxZ);
		clampTarget();
	}

	/** Keeps the target inside the padded bounds, unless edgeRestrictionDisabled. */
	public void clampTarget() {
		if (edgeRestrictionDisabled) {
			return;
		}
		float lo = minBoundsModifier + scrollBorder, hi = maxBoundsModifier + scrollBorder;
		target.x = Math.max(boundsMin.x - lo, Math.min(boundsMax.x + hi, target.x));
		target.z = Math.max(boundsMin.z - lo, Math.min(boundsMax.z + hi, target.z));
	}

	public float maxZoom() {
		return zoomMax * zoomMaxModifier;
	}

	/** Sets zoom, kept within zoomMin..zoomMax * zoomMaxModifier. */
	public void setZoom(float z) {
		zoom = Math.max(zoomMin, Math.min(maxZoom(), z));
	}

	/** zoom relative to the default zoom: 1 at the default, bigger when zoomed out. */
	public float zoomFactor() {
		return zoom / kDefaultZoom;
	}

	/** The GL view's size in pixels; before it is known, the screen's (landscape 480x320 by default). */
	public static float viewWidth() {
		return GLWrapper.width > 0 ? GLWrapper.width : ScreenMetrics.nativeWidth > 0 ? ScreenMetrics.nativeWidth : ScreenMetrics.largestDimension;
	}

	public static float viewHeight() {
		return GLWrapper.height > 0 ? GLWrapper.height : ScreenMetrics.nativeHeight > 0 ? ScreenMetrics.nativeHeight : ScreenMetrics.smallestDimension;
	}

	/** Half the visible height, in cells. */
	public float halfHeight() {
		return zoom / kUnitsPerCell;
	}

	public float halfWidth() {
		return halfHeight() * viewWidth() / viewHeight();
	}

	/** The pick ray through a screen pixel: from the camera side along the view direction. */
	public Line getRay(Point px) {
		return rayAt(px.x, px.y);
	}

	public Line rayAt(float sx, float sy) {
		updateBasis();
		float nx = 2 * sx / viewWidth() - 1, ny = 1 - 2 * sy / viewHeight();
		float h = nx * halfWidth(), v = ny * halfHeight();
		Vertex f = forwardVector, r = rightVector, u = upVector;
		Vertex start = Vertex.make(target.x + r.x * h + u.x * v - f.x * kEyeDistance,
				target.y + r.y * h + u.y * v - f.y * kEyeDistance,
				target.z + r.z * h + u.z * v - f.z * kEyeDistance);
		return new Line(start, f);
	}

	/** The point on the plane y = planeY under a screen pixel. */
	public Vertex groundPoint(float sx, float sy, float planeY) {
		Line ray = rayAt(sx, sy);
		return ray.pointAt((planeY - ray.start.y) / ray.direction.y);
	}

	/** The screen pixel of a world point; x is [0], y is [1]. */
	public float[] screenPoint(Vertex v) {
		updateBasis();
		float dx = v.x - target.x, dy = v.y - target.y, dz = v.z - target.z;
		float h = dx * rightVector.x + dy * rightVector.y + dz * rightVector.z;
		float w = dx * upVector.x + dy * upVector.y + dz * upVector.z;
		return new float[] { (h / halfWidth() + 1) * viewWidth() / 2, (1 - w / halfHeight()) * viewHeight() / 2 };
	}

	/** Pans so that the ground under the finger follows a drag of (dx, dy) pixels, scaled by the speed multiplier. */
	public void translateByScreenDelta(float dx, float dy) {
		float cx = viewWidth() / 2, cy = viewHeight() / 2;
		Vertex a = groundPoint(cx, cy, 0), b = groundPoint(cx + dx, cy + dy, 0);
		target.x -= (b.x - a.x) * translateSpeedMultiplier;
		target.z -= (b.z - a.z) * translateSpeedMultiplier;
		clampTarget();
	}

	/** Rotation by degrees in the screen plane (counterclockwise on screen). */
	public Matrix4x4 rotationMatrix(float degrees) {
		updateBasis();
		double rad = Math.toRadians(degrees);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
		float[] k = { -forwardVector.x, -forwardVector.y, -forwardVector.z };
		float[][] cross = { { 0, -k[2], k[1] }, { k[2], 0, -k[0] }, { -k[1], k[0], 0 } };
		Matrix4x4 m = new Matrix4x4();
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				m.data[col * 4 + row] = (row == col ? c : 0) + s * cross[row][col] + t * k[row] * k[col];
			}
		}
		return m;
	}

	/** False only when the sphere lies wholly beside the view box. */
	public boolean sphereInFrustum(Vertex center, float radius) {
		updateBasis();
		float dx = center.x - target.x, dy = center.y - target.y, dz = center.z - target.z;
		float h = dx * rightVector.x + dy * rightVector.y + dz * rightVector.z;
		float v = dx * upVector.x + dy * upVector.y + dz * upVector.z;
		return Math.abs(h) <= halfWidth() + radius && Math.abs(v) <= halfHeight() + radius;
	}

	/** GL: loads the projection and the view. */
	public void applyMatrices(GL10 gl) {
		updateBasis();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-halfWidth(), halfWidth(), -halfHeight(), halfHeight(), 0.1f, 2 * kEyeDistance);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		Vertex f = forwardVector;
		GLU.gluLookAt(gl, target.x - f.x * kEyeDistance, target.y - f.y * kEyeDistance, target.z - f.z * kEyeDistance,
				target.x, target.y, target.z, upVector.x, upVector.y, upVector.z);
	}
}
