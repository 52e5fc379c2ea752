package com.belratix.dolphin.controllers.InputHandling;

import android.view.MotionEvent;

import com.belratix.app.model.Citizen;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.InputHandlerBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.ProceduralLandBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns the GL view's touches into camera moves and taps: one finger drags the board, two fingers
 * pinch the zoom, and a touch that ends without moving further than kTapSlop is a tap. A tap goes
 * to SelectionHelper as an avatar, a citizen (when one of their billboards is the top-most hit) or
 * a cell (null for empty land); a tap on the land's expansion sign enters expansion mode.
 */
public class GameInputHandlerBase extends InputHandlerBase {
	/** Pixels a finger may move and still make a tap. */
	protected static final float kTapSlop = 10f;

	protected float downX, downY, lastX, lastY;
	protected boolean isTap, isPinch;
	protected float pinchStartDistance, pinchStartZoom;

	@Override
	public void touchesBegan(MotionEvent event) {
		downX = lastX = event.getX();
		downY = lastY = event.getY();
		isTap = true;
		isPinch = false;
	}

	@Override
	public void multiTouchBegan(MotionEvent event) {
		isTap = false;
		if (event.getPointerCount() >= 2) {
			isPinch = true;
			pinchStartDistance = spacing(event);
			pinchStartZoom = DriveEngine.currentScene.camera.zoom;
		}
	}

	@Override
	public void touchesMoved(MotionEvent event) {
		DriveScene scene = DriveEngine.currentScene;
		float x = event.getX(), y = event.getY();
		if (isPinch) {
			// Once a finger of the pinch lifts, the rest of the gesture neither pans nor zooms.
			if (event.getPointerCount() >= 2 && spacing(event) > 0 && pinchStartDistance > 0) {
				float scale = ScreenMetrics.scale();
				CGPoint anchor = new CGPoint(((event.getX(0) + event.getX(1)) / 2 - Camera.viewWidth() / 2) / scale,
						((event.getY(0) + event.getY(1)) / 2 - Camera.viewHeight() / 2) / scale);
				// Spreading the fingers shows less of the board, i.e. a smaller zoom.
				scene.zoomToTarget(pinchStartZoom * pinchStartDistance / spacing(event), anchor);
			}
		} else {
			if (Math.abs(x - downX) > kTapSlop || Math.abs(y - downY) > kTapSlop) {
				isTap = false;
			}
			if (!isTap) {
				scene.camera.translateByScreenDelta(x - lastX, y - lastY);
				scene.dirtyScene();
			}
		}
		lastX = x;
		lastY = y;
	}

	@Override
	public void touchesEnded(MotionEvent event) {
		if (isTap) {
			tappedAt(event.getX(), event.getY());
		}
		touchesCancelled(event);
	}

	@Override
	public void touchesCancelled(MotionEvent event) {
		isTap = false;
		isPinch = false;
	}

	/** Sends a tap at pixel (x, y) to SelectionHelper. */
	protected void tappedAt(float x, float y) {
		float scale = ScreenMetrics.scale();
		CGPoint point = new CGPoint(x / scale, y / scale);
		DriveModel model = topModelAt(x, y);
		SelectionHelper helper = SelectionHelper.instance();
		if (model instanceof AvatarBase) {
			helper.tappedAvatar((AvatarBase) model, point);
		} else if (model instanceof Citizen) {
			helper.tappedCitizen((Citizen) model, point);
		} else if (model instanceof ProceduralLandBase && !CallCenter.getGameActivity().selectExpansionMode
				&& ((ProceduralLandBase) model).tappedOnExpansionArrows(point)) {
			CallCenter.getGameActivity().enterSelectExpansionMode();
		} else {
			helper.tappedCell(BoardBase.selectAtScreenPoint(point), point);
		}
	}

	/** The model of the top-most visible billboard under pixel (x, y), or null. */
	protected DriveModel topModelAt(float x, float y) {
		Line ray = DriveEngine.currentScene.camera.rayAt(x, y);
		Vertex hit = Vertex.make();
		List<BillboardPrimitive> hits = new ArrayList<BillboardPrimitive>();
		for (BillboardPrimitive b : DriveEngine.currentScene.billboards()) {
			if (b.owner != null && !b.isHidden() && b.intersectsWithRay(ray, hit)) {
				hits.add(b);
			}
		}
		if (hits.isEmpty()) {
			return null;
		}
		Collections.sort(hits, DriveScene.billBoardComparator);
		return hits.get(hits.size() - 1).owner.model;
	}

	private static float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
