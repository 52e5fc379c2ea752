/*
 * Drive model for procedural land whose view is a ProceduralLandDriveStar. It reports whether a
 * screen tap hits one of that view's visible expansion arrows.
 */
package com.belratix.dolphin.model;

import android.graphics.Point;

import com.belratix.app.view.ProceduralLandDriveStar;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ProceduralLandBase extends DriveModel {

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new ProceduralLandDriveStar(this);
	}

	public boolean tappedOnExpansionArrows(CGPoint tappedPoint) {
		float scale = ScreenMetrics.scale();
		// The tap is scaled to pixels with truncation before the camera ray is built.
		Point point = new Point((int) (tappedPoint.x * scale), (int) (tappedPoint.y * scale));
		Line ray = DriveEngine.currentScene.camera.getRay(point);
		
		Vertex vi = Vertex.make();
		ProceduralLandDriveStar driveStar = (ProceduralLandDriveStar) associatedView();
		
		// Hidden arrows are skipped; the first hit plays the click sound and returns true without
		// saying which arrow it was.
		for (BillboardPrimitive bp : driveStar.expansionArrowPrimitives) {
			if (!bp.isHidden() && bp.intersectsWithRay(ray, vi)) {
				SoundEffect.play("main_menu_clicked");
				return true;
			}
		}
		return false;
	}
	

}
