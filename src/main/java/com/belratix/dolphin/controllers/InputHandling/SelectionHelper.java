/*
 * Routes screen taps on cells, avatars and citizens to the selection handler supplied by
 * managerDelegate, after tutorial checks, and turns placements into queued actions. tappedCell
 * converts the screen point to a world point and stores it as lastExactPoint. It derives a grid
 * point and handles off-board taps: board expansion, billboard ads, reward info, or an optional
 * handler method found by reflection. It then decides whether the tap confirms the cell attached
 * in ConfirmModel. A cell and point cached from outside through cachedCellForMarket and
 * setCachedPointForMarket are replayed once by marketReplayTouch. addToQueueAction checks the
 * target and the user's cash and favor before handing an ActionWrapper to ActionQueue.
 */
package com.belratix.dolphin.controllers.InputHandling;

import android.graphics.Point;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.utilities.DialogManager;

import java.lang.reflect.Method;

public class SelectionHelper {
	/**
	 * Lazily created by instance(); every caller shares this one helper together with its cached
	 * points.
	 */
	private static SelectionHelper instance = null;
	
	// supplies the selection handler that receives the taps
	public SelectionManagerDelegate managerDelegate = null;
	
	// cell tapped while the market is active.  Cached and replayed later by marketReplayTouch
	public Cell cachedCellForMarket = null;
	/**
	 * Set through setCachedPointForMarket; cancelMarketReplay leaves it in place and clears only
	 * the cell.
	 */
	protected Vertex cachedPointForMarket = null;

	/**
	 * World point of the latest tap before any snapping; tappedCell writes it even when the
	 * tutorial point check later rejects the tap.
	 */
	protected Vertex lastExactPoint = null;

	public static SelectionHelper instance() {
		if (instance == null) {
			instance = new SelectionHelper();
		}
		return instance;
	}
	
	public void tappedCell(Cell cell, CGPoint point) {
		// The tutorial can veto the tap before anything, including lastExactPoint, changes.
		if (!TutorialParser.instance().selectCellAllowed(cell))
			return;
		
		// managerDelegate is dereferenced here, so it has to be set before any tap arrives; a null
		// handler simply ignores the tap.
		SelectionHandlerDelegate selectionHandler =  managerDelegate.selectionHandler();
		if (selectionHandler == null)
			return;	

		boolean confirmedTap = false;
		GameActivity gvc = CallCenter.getGameActivity();

		Vertex cachedPointR;
		this.setLastExactPoint(DriveEngine.currentScene.worldPointFromScreenPoint(point));
		// A tapped cell supplies its own grid point; for empty land the exact world point is
		// snapped to the grid instead.
		if (cell != null) {
			cachedPointR = cell.getPoint();
		} else {
			cachedPointR = Vertex.make(lastExactPoint);
			cachedPointR.snapToGrid();
		}
		
		if (!TutorialParser.instance().clickAllowedForPoint(cachedPointR)) {
			return;
		}
		
		if (cell != null) {
			GameController.instance().playTapSoundIfNeeded(cell);
		}
		
		// if we are tapping outside of the board
		// NOTE: if we tap on a wall piece, we have not really tapped off-board
        //
		boolean tappedWall = false;
		Vertex tappedWallPoint = null;
		
		// For an off-board grid point the suggestion is dropped first; the tap then ends here,
		// unless the market tab is open and the point lies next to a wall, where it goes on as a
		// wall tap.
		if (!BoardManager.instance().insideCurrentBoard(cachedPointR)) {
			ConfirmModel.instance().removeSuggestion();
			
			if (!gvc.isMarketTabMode()){
				PromotionAdBillboardModel billboardModel = PromotionAdBillboardModel.instance();
				
				// check if the tap expands the board
				if (!BoardManager.instance().expandIfNeeded(point)) {
					
					// check if tapped on a promotion ad on the billboard
					if (billboardModel.wasTapped(new Point((int)point.x, (int)point.y))) {
						PromotionAdDialogView dialog = billboardModel.popAd(CallCenter.getGameActivity());
						dialog.show(billboardModel);
					}
					// check if tapped at a reward star off board 
					else if (BoardManager.instance().showExpansionRewardInfo(point)) {
						CallCenter.getGameActivity().showInfoMessage("Expand here to claim your reward!", 0, 2);
					}
					else {					
						// make sure the delegate can handle selections in general outside the board
						Class<?> cls = selectionHandler.getClass();
						// getMethod sees only public methods and throws when the handler has none,
						// so handlers without tappedOutsideBoardAtPoint ignore the tap; exceptions
						// from the invoked method are swallowed as well.
						try {
							Method m = cls.getMethod("tappedOutsideBoardAtPoint", Vertex.class);
							if (m != null) {
								m.invoke(selectionHandler, cachedPointR);
							}
						} catch (Exception e) {
						}
					}
				
					// clear the selection if no cell is attached
					if (ConfirmModel.instance().getAttachedCell() == null) {
						clearUserSelection();
					}
					return;
				}
				// expandIfNeeded consumed the tap as a board expansion, so the current selection
				// is left as it is.
				return;
			} else { // if in market tab, still clear the selection point if not on a wall
				
				CGPoint origPoint = new CGPoint(point);
				// An unchanged point means the tap was not next to a wall.
				CGPoint adjustedPoint = WallFeatureManager.instance().pointForGroundNextToWall(origPoint);
				
                if (adjustedPoint.x == origPoint.x && adjustedPoint.y == origPoint.y) {
					if (ConfirmModel.instance().getAttachedCell() == null) {
						clearUserSelection();
					}
					return;
					
                } else {
                    tappedWall = true;
                    tappedWallPoint = DriveEngine.currentScene.worldPointFromScreenPoint(adjustedPoint);
                    // The (int) casts truncate toward zero, e.g. x 4.8 becomes 4 and -0.6 becomes
                    // 0.
                    tappedWallPoint.x = (int)tappedWallPoint.x;
                    tappedWallPoint.z = (int)tappedWallPoint.z;
                }
			}
		}
			
		
		// Without a wall tap this names the same Vertex object as cachedPointR, so an in-place
		// snap below also shows up in cachedPointR.
		Vertex cachedPointAhead = cachedPointR;
		
		if (tappedWall) {
			cachedPointAhead = Vertex.make(tappedWallPoint);
		}
		// if we have selected an empty cell (no cell)
		else if (cell == null) {
			// Empty land is snapped with the current item's x and z denominators; with no current
			// item the point stays as derived above.
			Item itemCurrent = Item.loadById(gvc.getCurrentItemId());
			
			if (itemCurrent != null) {
				int dx = itemCurrent.getXWorldPointDenominator();
				int dz = itemCurrent.getZWorldPointDenominator();
				
				cachedPointAhead.snapToGrid(dx, dz);
			}
		}
		
		// tapping the attached cell again confirms the pending action
		if (cell != null && cell == ConfirmModel.instance().getAttachedCell()) {
			// check if OK to finish the tap (some items may need special on-tap actions)
			if (!selectionHandler.confirmTappedCell(cell, cachedPointR, cachedPointAhead)) {
				return;
			}
			confirmedTap = true;
		}
		// Every tap that reaches this point, confirming or not, drops the pending suggestion.
		ConfirmModel.instance().removeSuggestion();
		
		// tutorial-specific notifications
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().tapThatDidNotConfirm(cachedPointAhead);
			
			// filled land event
			if (cell != null) {
				// Cell taps are not reported to the tutorial while the suggested mode is
				// GameModePrepare.
				if (ConfirmModel.instance().suggestedMode != GameMode.GameModePrepare)
					TutorialParser.instance().tappedOnCell(cell);
			}
			// empty land event
			else {
				TutorialParser.instance().tappedOnEmptyLand(cachedPointAhead);
			}
		}
		
		// confirmedTap is true only when the attached cell was tapped again and confirmTappedCell
		// agreed; cachedPointAhead may be the wall point or the item-snapped point.
		selectionHandler.tappedCell(cell, cachedPointR, cachedPointAhead, confirmedTap);
		
		// Market tabs collapse after a handled tap unless the tutorial forbids it.
		if (CallCenter.getGameActivity().marketTabVisible() && TutorialParser.instance().canMinimizeMarket()) {
			CallCenter.getGameActivity().minimizeMarketTabs();
		}
	}
	
	/**
	 * Shared gate for avatar and citizen taps: false when the tutorial blocks the screen point,
	 * otherwise the world point is recorded as lastExactPoint.
	 */
	protected boolean tappedDriveModelAtPoint(CGPoint point) {
		if (!TutorialParser.instance().clickAllowedForScreenPoint(point)) {
			return false;
		}
		
		Vertex worldPoint = DriveEngine.currentScene().worldPointFromScreenPoint(point);
		this.setLastExactPoint(worldPoint);
		return true;
	}
	
	public void tappedAvatar(AvatarBase avatar, CGPoint point) {
		// The handler is checked before the tutorial gate, so a missing handler also leaves
		// lastExactPoint unchanged.
		SelectionHandlerDelegate selectionHandler =  managerDelegate.selectionHandler();
		if (selectionHandler == null) {
			return;
		}
	
		if (!tappedDriveModelAtPoint(point)) {
			return;
		}
		
		selectionHandler.tappedAvatar(avatar);
	}
	
	public void tappedCitizen(Citizen citizen, CGPoint point) {
		SelectionHandlerDelegate selectionHandler =  managerDelegate.selectionHandler();
		if (selectionHandler == null) {
			return;
		}
	
		if (!tappedDriveModelAtPoint(point)) {
			return;
		}
		
		selectionHandler.tappedCitizen(citizen);
	}
	
	public void cancelMarketReplay() {
		// With the cell gone, marketReplayTouch does nothing until a new cell is cached.
		cachedCellForMarket = null;
	}
	
	public void marketReplayTouch() {
		if (cachedCellForMarket != null) {
			
			/* A phantom cell is replayed as a tap on empty land. */
			Cell cellFromMarket = null;
			if (!cachedCellForMarket.phantom) {
				cellFromMarket = cachedCellForMarket;
			}
			// Cleared before the handler runs, so each cached tap is replayed at most once and a
			// cell the handler caches again is kept for the next replay.
			cachedCellForMarket = null;
			SelectionHandlerDelegate selectionHandler =  managerDelegate.selectionHandler();
			if (selectionHandler != null) {
				// The cached point is passed as both exact and rounded point, and a replay never
				// counts as a confirming tap.
				selectionHandler.tappedCell(cellFromMarket, getCachedPointForMarket(), getCachedPointForMarket(), false);
			}
		}
	}

	public int getSuggestedCursorId() {
		GameActivity gvc = CallCenter.getGameActivity();
				
		// In placing and storage modes the cursor shows the current item; every other mode gets id
		// 2.
		if (gvc.mode == GameMode.GameModePutInWorld || gvc.mode == GameMode.GameModePutInWorldForFree 
		|| gvc.mode == GameMode.GameModeStorage) {
			return gvc.getCurrentItemId();
		}
		
		return 2;
	}
	
	public void addToQueueAction(int action, Vertex point, int itemId, String targetMarketItemType, float time) {
		ActionQueue actionQueue = ActionQueue.instance();
		ActionWrapper wrapper = new ActionWrapper(action, point, itemId, targetMarketItemType, time);
		// Only the rotation lookup below uses the attached cell.
		Cell currentCell = ConfirmModel.instance().getAttachedCell();
        
        try {
            // The view class is found by name; any exception, including a null attached cell or a
            // missing class, leaves wrapper.itemRotation untouched.
            Class<?> groundWallClass = Class.forName("com.belratix.dolphin.view.GroundAndWallDriveStar");
            
            if (groundWallClass.isInstance(currentCell.associatedView())) {
                Method getOrientation = groundWallClass.getMethod("getItemOrientation");
                
                wrapper.itemRotation = (Integer)getOrientation.invoke(currentCell.associatedView()); 
            }
        } catch (Exception e) {
        }
		
		Board board = Board.currentBoard();
		// -1 means the action places nothing, which lets it past the occupancy checks below.
		int potentialItemId = actionQueue.getPotentialItemId(wrapper);
		Item queueItem = Item.loadById(itemId);
		// With walls and ground enabled, a ground tile passes when it fits on the board, and a
		// wall tile or decoration passes when a wall feature exists and accepts the point, even if
		// canOccupyCell refuses.
		WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		
		/*
		 *  enqueue if the action places nothing, or if the target is valid
		 *  either on the ground or on the wall
		 */
		if ( potentialItemId == -1 || 
			 BoardManager.instance().canOccupyCell(wrapper.getTargetPoint(),potentialItemId,null) || 
			   (AppBase.HAS_WALLS_AND_GROUND() && ((queueItem.isGroundTile() && 
			   board.isOnBoard(wrapper.getTargetPoint(), queueItem)) || 
			   (queueItem.isWallTile() || queueItem.isWallDecoration()) && 
			   wallFeature != null && wallFeature.isValidWallPoint(wrapper.getTargetPoint())))) {
			
			UserInfo userInfo = GameContext.instance().userInfo;
			
			// Stock in storage waives both cost checks. Example: cash 40, cost 100 and none stored
			// shows the cash dialog and queues nothing; with one stored the wrapper is queued. An
			// invalid target drops the action with no dialog.
			int itemsInStorage = BoardManager.instance().numberOfItemsInStorage(itemId);
			
			// show a dialog if the user can't afford an item that is not in storage
			if (queueItem != null && (userInfo.cash < queueItem.getCostForAction(action)) && itemsInStorage == 0)
			{
				DialogManager.instance().showDialog(CallCenter.getGameActivity(), 
						"dialogInsufficientCash");
			}
			else if (queueItem != null && (userInfo.favorAmount < queueItem.getFavorCostForAction(action)) && itemsInStorage == 0)
			{				
				DialogManager.instance().showDialog(CallCenter.getGameActivity(), 
						"dialogInsufficientFP");

			}
			else
			{
				actionQueue.enqueueWrapper(wrapper);
			}
		}
	}
	
	public void addToQueueAction(int action, Vertex point, int itemId, String targetMarketItemType) {
		// A time of 0 leaves the duration to ActionQueue's per-action table, since only a positive
		// wrapper time overrides it.
		addToQueueAction(action, point, itemId, targetMarketItemType, 0.0f);
	}
	
	public void addToQueueAction(int action, Vertex point, int itemId) {
		addToQueueAction(action, point, itemId, "");
	}

	public void setCachedPointForMarket(Vertex v) {
		this.cachedPointForMarket = Vertex.make(v);
	}
	public Vertex getCachedPointForMarket() {
		return Vertex.make(cachedPointForMarket);
	}

	public void clearUserSelection() {
		// Clears the suggestion, the cursor's attached cell and the controller's selected cell
		// together; off-board taps call this only when no cell is attached.
		ConfirmModel.instance().removeSuggestion();
		Cursor.instance().setAttachedCell(null);
		GameController.instance().setSelectedCell(null);		
	}
	
	protected void setLastExactPoint(Vertex lastExactPoint) {
		this.lastExactPoint = lastExactPoint;
	}

	/* the last tapped world point, before snapping to the grid */
	public Vertex lastExactPoint() {
		return lastExactPoint;
	}
}
