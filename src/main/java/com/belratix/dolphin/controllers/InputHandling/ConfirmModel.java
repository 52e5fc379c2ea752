package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.app.view.ConfirmDriveStar;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The pending confirm suggestion: a cell and the game mode a second tap on it would carry out.
 * Its view is the confirm marker.
 */
public class ConfirmModel extends DriveModel {
	private static ConfirmModel instance = null;

	public int suggestedMode = GameMode.GameModeNone;
	protected Cell attachedCell = null;

	public static ConfirmModel instance() {
		if (instance == null) {
			instance = new ConfirmModel();
		}
		return instance;
	}

	public Cell getAttachedCell() {
		return attachedCell;
	}

	public void removeSuggestion() {
		attachedCell = null;
		suggestedMode = GameMode.GameModeNone;
		associatedViewDirty = true;
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new ConfirmDriveStar(this);
	}
}
