package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * One queued board action: a GameMode.GameAction* code, its target point (a copy, since the queue
 * snaps it in place) and item, and the cell the queue ties to it. A time of 0 or less means the
 * queue's default delay.
 */
public class ActionWrapper {
	public int action;
	public Vertex targetPoint;
	public int itemId;
	public int itemRotation;
	public String targetMarketItemType;
	public float time;
	public Cell cell;

	public ActionWrapper(int action, Vertex targetPoint, int itemId, String targetMarketItemType, float time) {
		this.action = action;
		this.targetPoint = Vertex.make(targetPoint);
		this.itemId = itemId;
		this.targetMarketItemType = targetMarketItemType;
		this.time = time;
	}

	public static ActionWrapper wrapperWithAction(int action, Vertex point, int itemId) {
		return new ActionWrapper(action, point, itemId, "", 0.0f);
	}

	public Vertex getTargetPoint() {
		return targetPoint;
	}
}
