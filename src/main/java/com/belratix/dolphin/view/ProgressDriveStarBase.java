/*
 * Draws a progress bar for an action queue model above the point that its current action targets.
 * refresh() reads the queue's progress and head action each time and then moves, fills or hides
 * the bar; billboardList() adds the bar to the star's billboards for drawing.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.controllers.helpers.ActionQueueBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Shows the action queue's progress as a bar one unit above the target of the action at its
 * head. A progress of -1 (empty queue) hides the bar.
 */
public class ProgressDriveStarBase extends DriveStar {
    protected ProgressBarBillboardPrimitive billboard;

    public ProgressDriveStarBase(DriveModel owner) {
        super(owner);
        init();
    }

    /** Creates the bar billboard. */
    public void init() {
        // The bar is 1.2 by 0.3 units and starts with no layers and zero progress.
        billboard = new ProgressBarBillboardPrimitive(this, 1.2f, 0.3f);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Models other than an action queue leave the bar as it is.
        if (billboard == null || !(getModel() instanceof ActionQueueBase)) {
            return;
        }
        ActionQueueBase queue = (ActionQueueBase) getModel();
        float progress = queue.currentProgress();
        ActionWrapper head = queue.getCurrentWrapper();
        Vertex target = head != null ? head.getTargetPoint() : null;
        // The bar is hidden when the queue reports a negative progress or its head action has no
        // target point.
        if (progress < 0 || target == null) {
            billboard.setHidden(true);
            return;
        }
        // Raised one unit on the y axis so the bar sits above its target.
        billboard.setPosition(target.x, target.y + 1f, target.z);
        billboard.setProgress(progress);
        billboard.setHidden(false);
    }

    @Override
    public int billboardList(BillboardPrimitive[] billboards) {
        return appendShown(billboards, super.billboardList(billboards), billboard);
    }

    @Override
    public void dealloc() {
        // The bar is released before the parent's dealloc, and the field is cleared so a later
        // refresh() returns early.
        release(billboard);
        billboard = null;
        super.dealloc();
    }
}
