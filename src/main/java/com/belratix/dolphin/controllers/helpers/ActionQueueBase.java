/*
 * Runs queued ActionWrapper actions one at a time on a timer, as a drive model whose view is a
 * ProgressDriveStar and whose currentProgress reports the head's fraction done. enqueueWrapper
 * keeps at most one wrapper per target point and marks its target cell as queued. When the queue
 * was empty, it also plays the sound and starts the timer. Each handleFrame call checks whether
 * the seconds since startTime have reached timeForWrapper. If so, it performs the head action,
 * unmarks it, prunes wrappers the user can no longer pay for and starts the next one. startTime is
 * shared by enqueueWrapper, handleFrame, removeActions and currentProgress.
 */
package com.belratix.dolphin.controllers.helpers;

import android.util.Log;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ProgressDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActionQueueBase extends DriveModel {
	//Instance variable
	private static ActionQueue instance = null;
	
	// wrappers collected for removal in removeActions
	static private ArrayList<ActionWrapper> wrappersToDelete;
	
	//Private variables
	private Queue <ActionWrapper> queue;
	/**
	 * Milliseconds since the epoch when the head wrapper started; 0 until the first enqueue.
	 */
	private long startTime;
	
	//Constructor
	public ActionQueueBase() {
		initialize();
	}
	
	private void initialize() {
		queue = new ConcurrentLinkedQueue <ActionWrapper> ();
		startTime = 0;
	}
	
	/* Instance Method */
	public static ActionQueue instance() {
		// Lazily created as the ActionQueue subclass, so every caller shares one queue.
		if (instance == null) {
			instance = new ActionQueue();
		}
		return instance;
	}
	
	//Public Methods
	
	//Returns the item id that an action at the target would act on
	public int getQueuedItemId(Vertex target) {	
		// An empty target, or a cell holding item 2 or a factory, yields the activity's current
		// item; other cells yield 2 when canUpdateCell allows item 2, and their own item
		// otherwise.
		int potentialItemId = 2;
		
		Cell cell = Board.currentBoard().getCell(target);
		
		if (cell != null) {
			if (cell.itemId == 2
							|| cell.getItem().isFactory()) {
				
				GameActivity controller = CallCenter.getGameActivity();
				
				potentialItemId = controller.getCurrentItemId();
			}
			else {
				if (BoardManager.instance().canUpdateCell(cell, 2)) {
					potentialItemId = 2;
				}
				else {
					potentialItemId = cell.itemId;
				}
			}
			
		}
		else {
			GameActivity controller = CallCenter.getGameActivity();
			potentialItemId = controller.getCurrentItemId();
		}

		return potentialItemId;
	}
	
	/**
	 * -1 means the action places no item. Clear gives 2 only for an empty target. PutInWorld,
	 * PutInWorldForFree and Storage give the wrapper's item.
	 */
	public int getPotentialItemId(ActionWrapper wrapper) {
		int potentialItemId = -1;
		
		if (wrapper.action == GameMode.GameActionClear) {
			
			Board board = Board.currentBoard();
			Cell cell = board.getCell(wrapper.targetPoint);
			
			if (cell == null) {
				potentialItemId = 2;
			}
		}
		else if (wrapper.action == GameMode.GameActionPutInWorld || 
				 wrapper.action == GameMode.GameActionPutInWorldForFree ||
				 wrapper.action == GameMode.GameActionStorage) {
			potentialItemId = wrapper.itemId;
		}
		
		return potentialItemId;
	}
	
	protected void setQueued(boolean queued, ActionWrapper wrapper) {
		Board board = Board.currentBoard();
		// The board's own cell for this point and item, or null; comparing it with wrapper.cell
		// later tells board cells from temporary ones.
		Cell trueCell = board.targetCellAtPoint(wrapper.targetPoint, wrapper.itemId);
		
		//Setting the queued flag
		if (queued) {
			if (trueCell != null) {
				trueCell.setQueued(true);
				wrapper.cell = trueCell;
			}
			else {
				// With no board cell, a temporary Cell marks the target: its item is the potential
				// item, or 2 when that is -1. Example: PutInWorld of item 57 on empty land gives
				// new Cell(target, 57).
				int potentialItemId = getPotentialItemId(wrapper);				
			
				if (potentialItemId == 2) {
					wrapper.cell = new Cell(wrapper.targetPoint, 2);
				}
				else if (potentialItemId != -1) {
					wrapper.cell = new Cell(wrapper.targetPoint, potentialItemId);
				}
				else {
					wrapper.cell = new Cell(wrapper.targetPoint, 2);
				}
				wrapper.cell.setQueued(true);
			}
		}
		// Removing the queued flag.
		else {
			// Expects wrapper.cell from an earlier setQueued(true); a temporary cell is
			// deallocated and dropped, while a board cell is only unflagged.
			wrapper.cell.setQueued(false);
			
			if (wrapper.cell != null && trueCell != wrapper.cell) {
				wrapper.cell.dealloc();
				wrapper.cell = null;
			}
		}		
	}
	
	public void enqueueWrapper(ActionWrapper wrapper) {
		
		// Only one action is kept per target point, and a duplicate is dropped silently.
		// GameActionNone is never queued.
		if (isQueued(wrapper.targetPoint)) {
			return;
		}
		
		if (wrapper.action == GameMode.GameActionNone) {
			return;
		}
		
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().wrapperEnqueued(wrapper);
		}
		
		setQueued(true, wrapper);
		queue.add(wrapper);
		
		// Only a wrapper that becomes the head at once plays its sound and starts the timer here;
		// later wrappers get both in handleFrame when they reach the head.
		if (queue.size() == 1) {
		
			ActionTransitions.playActionSound(wrapper);
			startTime = System.currentTimeMillis();
		}
	}
	
	public float timeForWrapperCore(ActionWrapper wrapper) {
		// Default duration in seconds; actions with no case below, such as Clear or Water, keep
		// 0.8.
		float time = 0.8f; 
		
		switch (wrapper.action) {
			case GameMode.GameActionSearchTreasure:
			case GameMode.GameActionBuyAnimal:
				time = 1.5f;
				break;
			
			case GameMode.GameActionPutInWorld:
			case GameMode.GameActionPutInWorldForFree:
			{
				// Constructable items take 0 and items with preparation stages keep 0.8. Otherwise
				// the city story gives 2.5 for items that show construction, and every other case
				// gives 0.
				Item item = Item.loadById(wrapper.itemId);
				if (item != null && item.isConstructable()) {
					time = 0.0f;
				}
				else if (item != null && item.preparationStages != null && item.preparationStages.size() > 0) {
				}
				else if (AppBase.FARM_STORY()) {
					time = 0.0f;
				}
				else if (AppBase.CITY_STORY()) {
					time = item != null && item.showsConstruction() ? 2.5f : 0.0f;
				} 
				else {
					time = 0.0f;
				}
				break;
			}
			case GameMode.GameActionStorage:
				time = 0.0f;
				break;
			case GameMode.GameActionHarvest: {
				// Harvest keeps 0.8 s unless the item test under the matching story flag passes,
				// which gives 1.5 s.
				Item item = Item.loadById(wrapper.itemId);
				
				if (AppBase.FARM_STORY()) {
					if (item.isTree() || item.isAnimal()) {
						time = 1.5f; 
					}
				}
				else if (AppBase.CITY_STORY() || AppBase.RESTAURANT_STORY() || AppBase.NIGHTCLUB_STORY() || AppBase.FARM_STORY() || AppBase.RPG_STORY()) {
					if (item.category == 12) {
						time = 1.5f;
					}
				}	
				else if (AppBase.ZOO_STORY() || AppBase.ANIMAL_STORY()) {
					if (item.isCrop()) {
						time = 1.5f;
					}
				}
				else if (AppBase.TREASURE_STORY()) {
				}	

				break;
			}
		}
		return time;
	}
	
	public float timeForWrapper(ActionWrapper wrapper) {
		// A positive wrapper time overrides the table. Example: time 3.0 waits 3 s even for
		// Storage, which the table makes instant.
		if (wrapper.time > 0.0f)
			return wrapper.time;
		return timeForWrapperCore(wrapper);
	}
	
	public void handleFrame() {
		if (queue == null || queue.size() == 0) {
			return;
		}
		
		try {
			ActionWrapper wrapper = queue.peek();
			
			double dnow = System.currentTimeMillis();
			// Elapsed seconds for the head; a start 1200 ms ago gives 1.2, enough for the 0.8
			// default but not for a 1.5 s harvest.
			double dt = (dnow - startTime) / 1000;
			
			if (wrapper != null && dt >= timeForWrapper(wrapper)) {
				ActionTransitions.performAction(wrapper);
				
				//unset the queued flag
				setQueued(false, wrapper);

				// Removed only while it is still the head, so if performAction already changed the
				// queue the next wrapper is not dropped.
				if (queue.peek() == wrapper) {
					queue.remove();
				}		
				
				// Pruning runs before the next head is chosen, so a wrapper the user can no longer
				// afford never starts; the new head's timer starts from now.
				updateQueue();
				wrapper = queue.peek();

				if (wrapper != null) {
					ActionTransitions.playActionSound(wrapper);
					startTime = System.currentTimeMillis();
				}
			}
			// The view refreshes on every call, due or not, so the progress display moves between
			// actions.
			this.associatedView().refresh();
		} catch (Exception ex) {
			// The exception is logged and swallowed; a head that failed before removal stays
			// queued and is tried again on the next call.
			Log.e("GameStudio", "Got an exception in handleFrame: " + ex.toString(), ex);
		}
	}

	public void instantlyCompleteQueue() {
		// Drains with no timer, sounds or updateQueue: valid actions run, invalid ones are skipped
		// and every wrapper is unflagged; startTime is left as it was.
		while (!queue.isEmpty()) {
			ActionWrapper wrapper = queue.poll();

			if (ActionTransitions.isValidAction(wrapper)) {		
				ActionTransitions.performAction(wrapper);
			}
			setQueued(false, wrapper);
		}
	}
	
	public boolean isQueued(Vertex targetPoint) {
		boolean queued = false;
		Vertex point = null;
		for (ActionWrapper wrapper : queue) {
			point = wrapper.targetPoint;
			// point is the wrapper's own Vertex, so each scan snaps the stored targets in place;
			// the targetPoint argument itself is not snapped.
			point.snapToGrid();
			if (point.equals(targetPoint)) {
				queued = true;
				break;
			}		
		}
		return queued;
	}
	
	/**
	 * Water stays only while the foreign profile has water left. Any other wrapper is removed
	 * when none of its item is in storage and the cash or favor cost is no longer covered.
	 */
	protected void updateQueue() {
		UserInfo userInfo = GameContext.instance().userInfo;
		ProfileInfo foreignProfileInfo = GameContext.instance().foreignProfileInfo;
		
		// ConcurrentLinkedQueue iterators support remove, so pruning works on the live queue and
		// can take out the head as well.
		Iterator<ActionWrapper> iter = queue.iterator();
		
		while (iter.hasNext()) {
			ActionWrapper wrapper = iter.next();
			
			// Verify whether this wrapper could still be performed
			if (wrapper.action == GameMode.GameActionWater) {
				if (foreignProfileInfo != null && foreignProfileInfo.water > 0) {
					continue;
				}
				else {
					iter.remove();
					setQueued(false, wrapper);
				}
			}
			else {
				Item item = Item.loadById(wrapper.itemId);
				
				if (item != null) {
					int itemsInStorage = BoardManager.instance().numberOfItemsInStorage(item.id);
					// Example: nothing stored, cash 30 and cash cost 50 removes the wrapper even
					// when favor suffices; a wrapper whose item fails to load is kept.
					if (itemsInStorage <= 0 && 
						((userInfo.cash < item.getCostForAction(wrapper.action)) || 
						(userInfo.favorAmount < item.getFavorCostForAction(wrapper.action)))) {
						
						iter.remove();
						setQueued(false, wrapper);
					}	
				}
			}
		}
	}
	
	public float currentProgress() {
		// -1 means there is nothing to show: the queue is empty or the head takes no time.
		// Example: 1.0 s into a 2.5 s action gives 0.4, and overtime is capped at 1.
		float percentage = -1.f;
		
		ActionWrapper wrapper = queue.peek();
		
		if (wrapper != null) {
			float total = timeForWrapper(wrapper);
			if (total > 0.f) {
				double dnow = System.currentTimeMillis();
				double dt = (dnow - startTime) / 1000;
				percentage = (float) (dt / total);
				percentage = percentage > 1.0 ? 1.0f : percentage;
			}
		}
		return percentage;
	}
	
	public ActionWrapper getCurrentWrapper() {
		return queue.peek();
	}
	
	/* Drive Model Overrides */
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new ProgressDriveStar(this);
	}

	public synchronized void removeActions(int action) {
		// The static scratch list is created on first use and emptied after each call; the method
		// is synchronized on this queue.
		if (wrappersToDelete == null)
			wrappersToDelete = new ArrayList<ActionWrapper>();

		// first marks the head wrapper; when it matches, the timer restarts for whatever becomes
		// the new head.
		boolean first = true;
		for (ActionWrapper wrapper : queue )
		{
			if (wrapper.action == action){
				setQueued(false, wrapper);
				wrappersToDelete.add(wrapper);
				if (first) {
					// the running action is removed, so restart the timer
					startTime = System.currentTimeMillis();
				}
			}
			first = false;
		}
		// Matches are collected during the scan and removed together afterwards.
		queue.removeAll(wrappersToDelete);
		wrappersToDelete.clear();
	}
}
