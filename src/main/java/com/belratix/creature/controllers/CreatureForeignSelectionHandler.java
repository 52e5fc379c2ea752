/*
 * Handles taps on a board paired with foreignProfileInfo, where watering is the only action this
 * handler treats as valid or suggests. A tap first asks ActionTransitions for an action and queues
 * any concrete action through SelectionHelper. Otherwise, a water suggestion queues watering only
 * when several conditions hold: the cell can be watered, the profile has water left, and
 * GameController lists the cell as waterable. Users below level 10 get an info message when
 * watering does not apply. Citizen taps are ignored. The single instance is created on first use,
 * with no locking.
 */
package com.belratix.creature.controllers;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;

public class CreatureForeignSelectionHandler extends SelectionHandlerBase {
	
private static CreatureForeignSelectionHandler instance = null;
	
	public static CreatureForeignSelectionHandler instance() {
		if (instance == null) {
			instance = new CreatureForeignSelectionHandler();
		}
		return instance;
	}
	
	@Override
	public boolean confirmTappedCell(Cell cell, Vertex point, Vertex gridPoint) {
		// Only clears the pending suggestion. Returning false leaves the tap unconfirmed.
		ConfirmModel.instance().removeSuggestion();
		return false;
	}

	@Override
	public void tappedCitizen(Citizen c) {
	}
	
	@Override
	public void tappedCell(Cell cell, Vertex point, Vertex gridPoint, boolean call) {
		GameActivity gvc = CallCenter.getGameActivity();
		GameContext gcontext = GameContext.instance();
		
		// GameActionNone means there was no direct action, so the suggested mode is used instead.
		int action = ActionTransitions.actionAtPoint(point, gvc.mode);
		if (action == GameMode.GameActionNone) {
			int suggest = ActionTransitions.suggestedModeAtPoint(point, gvc.mode);
			
			if (suggest == GameMode.GameModeWater) {
				// All conditions must hold. A null foreignProfileInfo, zero water, or a cell
				// missing from waterableCells queues nothing.
				if (cell != null && (cell.canWater()) && gcontext.foreignProfileInfo != null 
						&& gcontext.foreignProfileInfo.water > 0 && GameController.instance().waterableCells.contains(cell))
				{
					SelectionHelper.instance().addToQueueAction(GameMode.GameActionWater,  point, gvc.getCurrentItemId());
				}
			} else if(gcontext.userInfo.getLevel() < 10 && gcontext.foreignProfileInfo != null 
					&& gcontext.foreignProfileInfo.water > 0 && cell != null) {
				
				if (cell.isWaterable()) {
					gvc.showInfoMessage(AppBase.instance().getResources().getString(R.string.s_water_cleaned_already, cell.getItem().name), 1, 2);
				} else if (cell.isDead()) {
					gvc.showInfoMessage(AppBase.instance().getResources().getString(R.string.s_error_withered_item_cannot_be_watered, cell.getItem().name), 1, 2);
				}
			}
		} else {
			// The current item id is queued along with the action.
			SelectionHelper.instance().addToQueueAction(action,  point, gvc.getCurrentItemId());
		}
	}

	@Override
	public boolean isActionValidOnCell(int action, Cell cell) {
		boolean valid = false;
		
		// Only watering can be valid here; every other action returns false.
		switch (action) {
			case GameMode.GameActionWater:
				// BoardManager decides whether the cell can be watered.
				valid = BoardManager.instance().canWaterCell(cell);
				break;
		}
		
		return valid;
	}
	
	@Override
	public int suggestedModeAtPoint(Vertex point, int currentMode) {
		Cell cell = Board.currentBoard().getCell(point);
		
		// Suggests watering for any cell that can be watered, else no mode.
		if (cell != null && cell.canWater()) {
			return GameMode.GameModeWater;
		}
		
		return GameMode.GameModeNone;
	}
}
