/*
 * Background land model whose view is a BackgroundSceneDriveStar. refreshView marks the view dirty
 * before the base refresh runs. The two showEventParticle overloads forward a named effect at a
 * scene position, one with a z value and one without, to that view's particle decorator.
 */
package com.belratix.creature.model;

import com.belratix.app.view.BackgroundSceneDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class Land extends DriveModel {

	// DRIVE MODEL INTERFACE
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public DriveStar driveStarInstanceForThisModel() {
		return new BackgroundSceneDriveStar(this);
	}
	
	public void refreshView() {
		// Set before the base refresh runs, so the flag is already in place during it.
		associatedViewDirty = true;
		super.refreshView();
	}

	public void showEventParticle(String fx, Vertex scenePos) {
		DriveStar driveStar = associatedView();
		// Any other view, or no view yet, fails the instanceof test and the effect is silently
		// skipped.
		if (driveStar instanceof BackgroundSceneDriveStar) {
			BackgroundSceneDriveStar backgroundSceneDriveStar = ((BackgroundSceneDriveStar) driveStar);
			backgroundSceneDriveStar.particleDecorator().showEventParticle(fx, scenePos);
		}
	}
	
	public void showEventParticle(String fx, Vertex scenePos, int z) {
		DriveStar driveStar = associatedView();
		if (driveStar instanceof BackgroundSceneDriveStar) {
			BackgroundSceneDriveStar backgroundSceneDriveStar = ((BackgroundSceneDriveStar) driveStar);
			backgroundSceneDriveStar.particleDecorator().showEventParticle(fx, scenePos, z);
		}
	}
}
