/*
 * Builds the progress bar billboard for this star. init creates a 1.2 by 0.3 bar on layer 1000
 * with constant size, and the static setupProgressBar, which can style any bar, sets its margins
 * and stacks background, fill, shine and frame textures in that order.
 */
package com.belratix.app.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.ProgressBarBillboardPrimitive;
import com.belratix.dolphin.view.ProgressDriveStarBase;

public class ProgressDriveStar extends ProgressDriveStarBase {
	static public void setupProgressBar(ProgressBarBillboardPrimitive billboard) {
		billboard.setProgressLayerMargins(0.115F, 0.2F, 0.115F, 0.2F);

		billboard.addLayerWithTexture("progressbar_background_hq.s8i", false, 0, 0);
		billboard.addLayerWithTexture("progressbar_fill_with_lines_hq.s8i", true, 0.3F, 0);
		billboard.addLayerWithTexture("progressbar_shine_hq.s8i", false, 0, 0);
		billboard.addLayerWithTexture("progressbar_frame_hq.s8i", false, 0, 0);
	}

	public ProgressDriveStar(DriveModel owner) {
		super(owner);
	}

	@Override
	public void init() {
		billboard = new ProgressBarBillboardPrimitive(this, 1.2F, 0.3F);
		billboard.setLayer(1000);
		setupProgressBar(billboard);
		billboard.constantSize = true;
	}

}
