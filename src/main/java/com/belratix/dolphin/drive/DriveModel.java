/*
 * Base model that lazily builds and caches its DriveStar view. It rebuilds the view when it is
 * missing or flagged dirty, and it deallocates any view it replaces or clears.
 */
package com.belratix.dolphin.drive;

import com.belratix.base.StormHashMap;
import com.belratix.base.models.StormModel;

import java.util.Map;

public class DriveModel extends StormModel {
	public boolean associatedViewDirty = true;
	protected DriveStar associatedView = null;

	public DriveModel() {
		super();
	}

	public DriveModel(StormHashMap data) {
		super(data);
	}

	public DriveModel(StormHashMap data, Map<String, String> overrideProperty) {
		super(data, overrideProperty);
	}

	public void dealloc() {
		clearAssociatedView();
	}

	// subclasses should override this to make sure they always create the view
	// matching the model
	public DriveStar driveStarInstanceForThisModel() {
		return new DriveStar(this);
	}

	/**
	 * Rebuilds when the view is null or dirty. The old view is deallocated first, the dirty flag
	 * is cleared, and a new non-null view is refreshed once before it is returned.
	 */
	public DriveStar associatedView() {
		if ((associatedView == null) || associatedViewDirty) {
			if (associatedView != null) {
				associatedView.dealloc();
			}

			associatedView = driveStarInstanceForThisModel();
			associatedViewDirty = false;
			if (associatedView != null) {
				associatedView.refresh();
			}
		}
		return associatedView;
	}

	/**
	 * A view newly built by associatedView() is refreshed there and again here. A null result
	 * triggers one more build attempt.
	 */
	public void refreshView() {
		if (associatedView() != null) {
			associatedView.refresh();
		} else {
			associatedView();
		}
	}

	// can be overridden to clear stuff out
	public void clearAssociatedView() {
		if (associatedView != null) {
			associatedView.dealloc();
		}

		associatedView = null;
	}

}
