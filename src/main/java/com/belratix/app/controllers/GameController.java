/*
 * A lazily created, shared game controller. Its constructor sets up the current DriveScene's
 * bounds, scroll border, background gradient and camera speed. DriveEngine.currentScene() must
 * return a scene when instance() is first called, or the constructor fails. The subclass also
 * scales the maximum zoom by screen density and, on low-end devices, clears the motion and
 * particle caches when a board is removed.
 */
package com.belratix.app.controllers;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.controllers.CreatureGameController;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.motionLib.MotionSystem;

public class GameController extends CreatureGameController {
	
	protected static GameController instance = null;
	
	/**
	 * Creates the controller on the first call and returns the same instance on every later call.
	 */
	public static GameController instance(){
		if (instance == null){
			instance = new GameController();
		}
		return instance;
	}
	
	public GameController()
	{
		DriveScene ds = DriveEngine.currentScene();
	    
	    ds.setMinBoundsModifier(0);
	    ds.setMaxBoundsModifier(0);
	    ds.setScrollBorder(0);
	    ds.setTopGradientColor(0xa2, 0xff, 0xf2, 0xff);
	    ds.setBottomGradientColor(0x1e, 0xa3, 0xd3, 0xff);
	    // The camera speed is read once, at construction, so appConstants loaded later does not
	    // change it.
	    ds.camera.setTranslateSpeedMultiplier(getTranslateSpeedMultiplier());
		
	}

    public void resetCurrentZoomMaxModifier() {
        super.resetCurrentZoomMaxModifier();
        Activity mainActivity = CallCenter.getGameActivity();
        DisplayMetrics metrics = mainActivity.getResources().getDisplayMetrics();
        // For example, a base modifier of 1.0 becomes 2.0 at density 2 or above, and 1.5 at a
        // density of 1.5.
        if(metrics.density >= 2f) {
            //if this is a high resolution device, multiply the max zoom factor
            currentZoomMaxModifier *= 2f;
        } else {
            //if this is a normal or medium resolution device, multiply 1.5 to max zoom factor
            currentZoomMaxModifier *= 1.5f;
        }
    }

    public float getTranslateSpeedMultiplier() {
        GameContext game = GameContext.instance();
        AppConstants appConstants = game.appConstants;
        // Before appConstants is loaded the speed falls back to 1.0; after that the configured
        // value is doubled, so 0.75 gives 1.5.
        if(appConstants == null){
        	return 1.0f;
        }
        else {
        	return appConstants.translateSpeedMultiplier * 2;
        }
    }

    public void removeBoardFromWorld(Board board) {
        super.removeBoardFromWorld(board);
        board.getLand().clearAssociatedView();
        board.getProceduralLand().clearAssociatedView();
        // on low-end devices, clear motion and particle caches
        int isHighEnd = GameContext.instance().isHighEndDevice();
        // Only a return value of 0 counts as low-end; any other value keeps the caches.
        if(isHighEnd == 0) {
        	MotionSystem.instance.clearMotionAndParticleCache();
        }
    }
}
