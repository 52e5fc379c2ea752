package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.DriveModel;

/**
 * The board cursor: the cell it carries (a selection or an item being moved), or none.
 */
public class CursorBase extends DriveModel {
	private static Cursor instance = null;

	protected Cell attachedCell = null;

	public static Cursor instance() {
		if (instance == null) {
			instance = new Cursor();
		}
		return instance;
	}

	public Cell getAttachedCell() {
		return attachedCell;
	}

	public void setAttachedCell(Cell cell) {
		attachedCell = cell;
		associatedViewDirty = true;
	}
}
