/*
 * Tap-driven board expansion: instance and the factory methods pick a subclass from config flags.
 * shouldShowArrow gates the expansion arrow on tutorial, home board, activity and game mode.
 * expandIfNeeded casts a ray from a tapped point against the model's view and routes a hit to
 * expand or complete. In this base form the next expansion is the smallest board-size item larger
 * than the allowed board, offered as a cash and a gem choice. complete does nothing, and
 * construction is never shown.
 */
package com.belratix.dolphin.model;

import android.graphics.Point;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.OnBoardExpansionDialogView;
import com.belratix.dolphin.view.OnBoardExpansionDriveStar;

import java.util.Collection;

public class OnBoardExpansion extends DriveModel {
	private static OnBoardExpansion instance;
	
	/**
	 * Lazy shared object; the block flag is read on the first call only, and the timing subclass
	 * is never chosen here, unlike onBoardExpansionWithExpansionId.
	 */
	static public OnBoardExpansion instance(){
		if (instance == null) {
			if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) { 
			instance = new OnBoardBlockExpansion();
		       } else {
			       instance = new OnBoardExpansion();
		       }
		}
		
		return instance;
	}
	
	static public OnBoardExpansion onBoardExpansion() {
		return onBoardExpansionWithExpansionId(0);
	}
	
	/**
	 * Builds a new object on each call; the block flag wins over the timing flag, and expansionId
	 * reaches only the block subclass.
	 */
	static public OnBoardExpansion onBoardExpansionWithExpansionId(int expansionId) {
        OnBoardExpansion exp;
        if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) { 
            exp = new OnBoardBlockExpansion(expansionId);
        } else if (ConfigManager.instance().boolValue("USE_TIMING_EXPANSION")) { 
            exp = new OnBoardTimingExpansion();
        } else {
            exp = new OnBoardExpansion();
        }
        return exp;
	}
	
	public int [] nextExpansion(){
		int [] itemIds = null;
		
		//find out the right item id to expand. 
		Collection<Item> items = GameContext.instance().items.values();
		int minWidth = Integer.MAX_VALUE;
		int minLength = Integer.MAX_VALUE;
		int minWithGemItemId = 0;
		int minWithCashItemId = 0;
		
		// Example with an allowed board of 20x20: a 24x24 item costing 100 becomes the cash choice
		// and a free 24x24 item the gem choice. A later 28x28 item is skipped as larger. A later
		// 22x22 item would reset both ids and take their place.
		for (Item item : items) {
			// Only reward type 1 items count as board sizes, with rewardValue as width and
			// rewardValue2 as length.
			if (item.rewardType == 1) {
				int width = item.rewardValue;
				int length = item.rewardValue2;
				
				//filter out existing expansion
				if ((width <= BoardManager.instance().allowedWidth() && length <= BoardManager.instance().allowedHeight()) ||
					width > minWidth || length > minLength) {
					//already allowed, or larger than the smallest board found so far
					continue;
				}
				
				//find the smallest board for expansion; a smaller one drops the ids of the larger
				if (width < minWidth || length < minLength) {
					// Id 0 doubles as "not found", which the final check relies on.
					minWithCashItemId = 0;
					minWithGemItemId = 0;
				}
				minWidth = width;
				minLength = length;
				
				//items with a cost are cash expansions, the others gem expansions
				if (item.cost > 0) {
					minWithCashItemId = item.id;
				} else {
					minWithGemItemId = item.id;
				}
			}
		}
				
		// This yields [cashId, gemId] only when a cash and a gem item were found and the user's
		// level reaches the gem item's minLevel. Otherwise it returns null.
		if ((0 != minWithCashItemId) && (0 != minWithGemItemId) && (Item.loadById(minWithGemItemId).minLevel <= GameContext.instance().userInfo.getLevel())) {
			itemIds = new int[2];
			itemIds[0] = minWithCashItemId;
			itemIds[1] = minWithGemItemId;			
		}
		
		return itemIds;
	}
	
	/**
	 * Calls nextExpansion on every check, so each call scans all items; the arrow stays hidden in
	 * market tab mode, on the screenshot activity and in the five listed game modes.
	 */
	public boolean shouldShowArrow() {
		GameActivity activity = CallCenter.getGameActivity();	
		return !TutorialParser.instance().isUserInTutorial() && 
		       AppBase.HAS_ON_BOARD_EXPANSION() && 
		       GameContext.instance().isCurrentBoardHome() && 
		       (nextExpansion() != null) && 
		       (activity.isMarketTabMode() == false) && 
		       !(AppBase.instance().currentActivity() instanceof ScreenShotActivity) &&
		       activity.mode != GameMode.GameModeMove &&
		       activity.mode != GameMode.GameModeSell &&
		       activity.mode != GameMode.GameModePutInWorld &&
		       activity.mode != GameMode.GameModePutInWorldForFree &&
		       activity.mode != GameMode.GameModeStorage;	}
	
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new OnBoardExpansionDriveStar(this);
	}
	
	public boolean shouldShowConstruction() {
		return false;
	}
	
	/**
	 * Returns true only when the tap hits this model's view and the chosen handler reports the tap
	 * handled.
	 */
	public boolean expandIfNeeded(CGPoint tappedPoint) {
		// Reset at the start of every tap, even when the tap ends up ignored.
		ViewUtil.dontShowDialogsUntil = 0;
		if (shouldShowArrow() || shouldShowConstruction())	{
			float scale = ScreenMetrics.scale();
			// Scaled to pixels with truncation: a tap at (100.6, 50) with scale 2 becomes (201,
			// 100).
			Point point = new Point((int) (tappedPoint.x * scale), (int) (tappedPoint.y * scale));
			Line ray = DriveEngine.currentScene.getCameraRay(point);
			
			Vertex vi = Vertex.make();
			boolean intersects = associatedView().intersectsWithRay(ray, vi);
			
			boolean done = false;
			if (intersects){
				// The arrow wins: complete runs only when construction shows and the arrow does
				// not.
				if (shouldShowArrow()) {
					done = expand();
				} else {
					done = complete();
				}
			}
			
			return done;
		} else {
			return false;
		}
		
	}
	
	public boolean complete() {
		return false;
	}
	
	public boolean expand() {
		int [] itemIds = nextExpansion();
		// Needs both ids from nextExpansion, cash first and gem second, to fill the choice dialog.
		if (itemIds != null && itemIds.length >= 2) {
 		   OnBoardExpansionDialogView dialogview = OnBoardExpansionDialogView.viewWithExpansion(CallCenter.getGameActivity(), itemIds[0], itemIds[1]);
		   dialogview.show();
		   return true;
		}
		return false;
	}
}
