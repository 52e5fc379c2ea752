/*
 * Procedural land model that answers whether a screen tap hits a visible expansion sign. The tap
 * is scaled to pixels, turned into a ray by the current scene camera, and tested against each sign
 * billboard held by the land's view.
 */
package com.belratix.creature.model;

import android.graphics.Point;

import com.belratix.app.view.ProceduralLandDriveStar;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ProceduralLandBase;

public class ProceduralLand extends ProceduralLandBase {
	
	public boolean tappedOnExpansionOverlay(CGPoint tappedScreenPoint) {
		
		float density = ScreenMetrics.scale();
		// Scales the point by screen density and truncates to int; a tap at (100.4, 50) with scale
		// 2 becomes (200, 100).
		Point retinaTappedPoint = new Point((int)(tappedScreenPoint.x * density), (int)(tappedScreenPoint.y * density));
		
		Line touchRay = DriveEngine.currentScene.camera.getRay(retinaTappedPoint);
		// Scratch output for the intersection test; the hit point is not used after the loop.
		Vertex intersectionVertex = Vertex.make();
		
		// The associated view must already be a ProceduralLandDriveStar, or the cast throws.
		ProceduralLandDriveStar proceduralLandDriveStar = ((ProceduralLandDriveStar) associatedView());
		for (BillboardPrimitive foliageOverlayWithExpansionSign : proceduralLandDriveStar.foliageOverlayWithExpansionSigns) {
			// Hidden signs are skipped, and the first hit returns true.
			if (!foliageOverlayWithExpansionSign.isHidden() && foliageOverlayWithExpansionSign.intersectsWithRay(touchRay, intersectionVertex)) {
				return true;
			}
		}
		
		return false;
	}

}
