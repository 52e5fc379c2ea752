/*
 * Promotion avatar that walks the board, opens its ad dialog when tapped and then leaves. On
 * boards with a wall feature it enters through a random door, closes that door after its first
 * arrival, and walks back to it when leaving. On boards without walls, the Zoo2 and RPG variants
 * enter through reflective calls instead. act drives the states: a Fresh avatar that has reached
 * its destination picks a random new one, the leaving state triggers walkOut, and every other
 * state defers to Avatar. Closing the dialog switches the avatar to the leaving state.
 */
package com.belratix.dolphin.model;

import android.view.View;

import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.PromoterAvatarDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PromoterAvatar extends Avatar implements DialogView.Delegate {

	/**
	 * Set while the ad dialog is up, so dealloc can dismiss it.
	 */
	private PromotionAdDialogView currentlyShowingDialog;
	public PromotionAdAvatar ad;
	/**
	 * Tracks whether this avatar left a wall door open, so hiding and act know to close it.
	 */
	private boolean doorIsOpen;
	/**
	 * Door chosen on entry; walkOut returns here, and closeDoor uses it rather than the current
	 * position.
	 */
	private Vertex doorLocation;
	/**
	 * Set on entry so the first arrival closes the entry door once.
	 */
	private boolean justEntered;
	/**
	 * Cached state looked up by name; if the lookup fails it stays null and is retried on the next
	 * call.
	 */
	private static AvatarBase.AvatarState kLeavingState_;
	
	/**
	 * Starts hidden and already at its destination.
	 */
	public PromoterAvatar() {
		super();
		
		setHide(true);
		reachedDestination = true;
	}
	
	/**
	 * Unlike the no-argument constructor, this one leaves hiding and reachedDestination as Avatar
	 * sets them.
	 */
	public PromoterAvatar(PromotionAdAvatar ad) {
		this.ad = ad;
		this.currentlyShowingDialog = null;
	}
	
	public static AvatarBase.AvatarState kLeavingState() {
		if (kLeavingState_ == null) {
			String typeStr = "Leaving";
			// RPG boards use the Dead state as the leaving state.
			if (AppBase.RPG_STORY()) {
				typeStr = "Dead";
			}
			
			try {
				Field field = AvatarBase.AvatarState.class.getField(typeStr);
				Object obj = field.get(null);
				kLeavingState_ = (AvatarBase.AvatarState)obj;
			} catch (Exception e) {
			}
		}
		return kLeavingState_;
	}
	
	@Override
	public void randomizeType() {
		if (AppBase.RPG_STORY()) {
			if (ad != null) {
				itemId = ad.avatarId;
			}
		} else {
			super.randomizeType();
		}
	}
	
	@Override
	public void dealloc() {
		ad = null;
		if (currentlyShowingDialog != null) {
			currentlyShowingDialog.dismiss();
			currentlyShowingDialog = null;
		}
	}
	
	@Override
	public boolean walking() {
		return true;
	}
	
	public boolean active() {
		return true;
	}
	
	@Override
	public boolean isTappable() {
		return true;
    }
	
	@Override
	public void tapped() {
		// If the fashion order handler has both a harvest cell and an order slot view, the tap is
		// ignored entirely, and no ad is popped; any reflection failure falls through to normal
		// handling.
		if (AppBase.FASHION_STORY()) {
			try {
				Class fashionOrderSelectionHandlerClass = Class.forName("com.belratix.app.controllers.helpers.FashionOrderSelectionHandler");
				
				Method instanceMethod = fashionOrderSelectionHandlerClass.getMethod("instance");
				Object fashionOrderSelectionHandlerObj = instanceMethod.invoke(null);

				if (fashionOrderSelectionHandlerClass.getField("harvestCell").get(fashionOrderSelectionHandlerObj) != null && fashionOrderSelectionHandlerClass.getField("currentOrderSlotView").get(fashionOrderSelectionHandlerObj) != null) {
					return;
				}
			} catch (Exception e) {
			}
		}
		
		// Passing this as delegate means dialogDidClose later puts the avatar into the leaving
		// state; clearing ad keeps a second tap from reopening the dialog.
		if (ad != null && ad.dialog != null) {
			ViewUtil.dontShowDialogsUntil = 0;
			currentlyShowingDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), ad.dialog);
			currentlyShowingDialog.show(this);
			ad = null;
		}
		
		//pop the first ad
		List avatarAds = GameContext.instance().ads.getDictionary("avatar").getArray("ads");
		// This runs on every handled tap, whether or not a dialog was shown.
		if (avatarAds.size() > 0) {
			avatarAds.remove(0);
		}
	}
	
	/**
	 * Resets the avatar, hides it and drops its view.
	 */
	public void goAway() {
		this.reset();
		
		setHide(true);
		refreshView();
		clearAssociatedView();
	}
	
	@Override
	public boolean act() {
		boolean result = false;
		
        // Only Fresh and the leaving state are handled here; result stays false on every path
        // except the one that calls Avatar.
        if((state != AvatarBase.AvatarState.Fresh) && (state != kLeavingState())) {
        	result = super.act();
		} else if (state == kLeavingState()) {
			walkOut();
		} else if(state == AvatarBase.AvatarState.Out) {
			if(doorIsOpen) {
				closeDoor();
			}
		} else if (reachedDestination) {
			if (justEntered) {
				justEntered = false;
				closeDoor();
			}
			
			// A new destination is picked each time a Fresh avatar arrives, so it keeps wandering
			// until it leaves.
			reachedDestination = true;
			stepProgress = 0;
			
			pickNewPromotionDestination();
		}
		
		return result;
	}
	
	@Override
	public void setHide(boolean hide) {
		// A visible open door is closed before hiding, so a hidden avatar never leaves one open.
		if (hide && doorIsOpen) {
			closeDoor();
		}
		super.setHide(hide);
	}
	
	/**
	 * Returns true only on the wall path, when a Fresh avatar found a usable door; the Zoo2 and
	 * RPG paths always return false.
	 */
	public boolean enter() {
		boolean result = false;
		
		if (Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null) {
			if (state == AvatarBase.AvatarState.Fresh) {
				Board board = associatedBoard();
				WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
				
				// Pick a random door and compute the door's location.
				
				Wall.RestaurantDoor theDoor = wallFeature.findARandomUsableDoor();
				if (theDoor != null) {
					doorLocation = wallFeature.locationForDoor(theDoor);
					x = doorLocation.x;
					z = doorLocation.z;
					
					// Opened with entry orientation before the avatar is shown; justEntered makes
					// act close it on arrival.
					openDoorToEnter(true);
					
					randomizeType();
					setHide(false);
					justEntered = true;
					
					refreshView();
					
					result = true;
				} else {
					setHide(true);
				}
			}
		} else {
			if (AppBase.ZOO2_STORY()) {
				Board board = GameContext.instance().currentBoard();
				
				boolean hasBoardRoads = true;
				if (board.pathFinder() == null) {
					hasBoardRoads = false;
				}
				
				// Roads count only when the board's allRoads field exists, is non-null and has a
				// positive size; any reflection failure counts as no roads.
				try {
					Field f = board.getClass().getField("allRoads");
					Object obj = f.get(board);
					if (obj == null) {
						hasBoardRoads = false;
					} else {
						Method m = obj.getClass().getMethod("size");
						Object ret = m.invoke(obj);
						if (((Integer)ret).intValue() <= 0) {
							hasBoardRoads = false;
						}
					}
				} catch (Exception e) {
					hasBoardRoads = false;
				}
				
				// Without roads the avatar goes straight to Out and is hidden.
				if (!hasBoardRoads) {
					setHide(true);
					state = AvatarBase.AvatarState.Out;
					
					refreshView();
					clearAssociatedView();
				} else {
					try {
						Method m = this.getClass().getMethod("enterZoo");
						m.invoke(this);
					} catch (Exception e) {
					}
					
					setHide(false);
					refreshView();
				}
			} else if (AppBase.RPG_STORY()) {
		    	randomizeType();
				
				try {
					Method m = this.getClass().getMethod("randomizePosition");
					m.invoke(this);
				} catch (Exception e) {
				}

				action = "Walk";
				setHide(false);

				refreshView();
			}
		}
		
		return result;
	}
	
	/**
	 * Acts only in the leaving state and returns true then.
	 */
	public boolean walkOut() {
		boolean result = false;
		
		if (state == kLeavingState()) {
			result = true;

			// With walls and a known door, the avatar walks a path back to that door; without them
			// it is hidden and set Out at once.
			if (Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null && doorLocation != null) {
				setHide(false);
				
				reachedDestination = false;
				
				Vertex	from = Vertex.make(x, 0, z);
				Vertex	to = doorLocation;
				
				stepProgress = 0;
				boolean didFindPath = setPath(from, to, associatedBoard().pathFinder());
				
				// Already standing at the door, it opens the door for leaving; when no path is
				// found it is marked as arrived so it does not wait for one.
				if (doorLocation.x == x && doorLocation.z == z) {
					reachedDestination = true;
					openDoorToEnter(false);
				} else if (!didFindPath) {
					reachedDestination = true;
				}
				
				state = AvatarBase.AvatarState.WalkingOut;
			} else {
				setHide(true);
				state = AvatarBase.AvatarState.Out;
				
				refreshView();
				clearAssociatedView();
			}
		}
		
		return result;
	}
	
	@Override
	public void openDoorToEnter(boolean toEnter) {
		WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if (wallFeature != null) {
			Wall wallx = wallFeature.wallx();
			Wall wallz = wallFeature.wallz();

			Item item = null;
			
			if (wallx != null) {
				item = Item.loadById(wallx.getDecorationItemId((int)x));
			}

			if (z == 0 && item != null && item.isDoor()) {
				avatarOrientation = toEnter ? 0 : 2;
				wallx.getWallTile((int)x).setOpenDoor(true);
				wallx.refreshView();
			} else {
				avatarOrientation = toEnter ? 1 : 3;
				wallz.getWallTile((int)z).setOpenDoor(true);
				wallz.refreshView();
			}
			doorIsOpen = true;
		}
	}
	
	@Override
	public String texturesActionKeyForCurrentState() {
		return "walk";
	}
	
	public void closeDoor() {
		WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if (wallFeature != null) {
			Wall wallx = wallFeature.wallx();
			Wall wallz = wallFeature.wallz();
			
			// Checks the x wall at the stored door position, not the avatar's current one, to
			// decide which wall's tile to close.
			Item item = Item.loadById(wallx.getDecorationItemId((int)doorLocation.x));
			if (item != null && item.isDoor()) {
				wallx.getWallTile((int)doorLocation.x).setOpenDoor(false);
				wallx.refreshView();
			} else {
				wallz.getWallTile((int)doorLocation.z).setOpenDoor(false);
				wallz.refreshView();
			}
			doorIsOpen = false;
		}
	}
	
	@Override
	public void dialogDidClose(View view) {
		state = kLeavingState();
		currentlyShowingDialog = null;
	}

	private PathFinder pathFinder() {
		return GameContext.instance().currentBoard().pathFinder();	
	}
	
	/**
	 * Grid size is board size divided by 120, so a 1200 by 960 board gives random targets in 10 by
	 * 8; at most 99 tries are made.
	 */
	private void pickNewPromotionDestination() {
		Board board = GameContext.instance().currentBoard();
		int gridWidth = board.width / 120;
		int gridHeight = board.height / 120;
		
		int loopControl = 100;
		
		while ((--loopControl != 0)) {
			float newDestinationX = (float)(Math.random() * gridWidth);
			float newDestinationZ = (float)(Math.random() * gridHeight);
			boolean setPathOK = setPath(Vertex.make(x, 0, z), Vertex.make(newDestinationX, 0, newDestinationZ), pathFinder());		
			if (setPathOK) {
				break;
			}
		}
		
		// This cancels the Road at the destination.
		// It's needed because the next Vertex along the path is the center of the Road tile at the destination.
		// By removing that last point we get true freewalking to the destination.
		if (path.points != null && path.points.size() >= 1) {
			path.points.remove(path.points.size() - 1);
		}
		// Cleared so act stops picking until the avatar arrives again.
		reachedDestination = false;
	}
	
	@Override
	public boolean isPromoter() {
		return true;
	}
	
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new PromoterAvatarDriveStar(this);
	}	
}
