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
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.creature.view.CollectDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.Map;

/**
 * Handles taps on the player's own board. A tap collects what a cell has ready (the cells that
 * show a status billboard) or clears foliage through the action queue, opens the hatch dialog of a
 * ready roost, offers a speed-up for foliage being cleared, and otherwise selects the cell (which
 * places the creature being placed, if any). An idle breeding cave also opens the breeding popup
 * over the board's creatures, an idle metamorphosis cave the list to pick a creature to morph.
 */
public class CreatureHomeSelectionHandler extends SelectionHandlerBase {

	private static CreatureHomeSelectionHandler instance = null;

	public static CreatureHomeSelectionHandler instance() {
		if (instance == null) {
			instance = new CreatureHomeSelectionHandler();
		}
		return instance;
	}

	/**
	 * The queued action a tap on the cell carries out: GameActionHarvest for habitat income and a
	 * ready crop, GameActionCollectAnimal for a finished breeding or metamorphosis,
	 * GameActionClear to start or complete foliage removal, else GameActionNone.
	 */
	protected int actionForCell(Cell cell) {
		Item item = cell.getItem();
		if ((item.isHabitat() && BoardManager.instance().canOneClickCollectIncomeFromHabitat(cell))
				|| (item.isFactory() && cell.canHarvestContract())) {
			return GameMode.GameActionHarvest;
		}
		if ((item.isBreedingCave() && cell.canCollectBreeding())
				|| (item.isMetamorphosisCave() && cell.canCollectMetamorphosis())) {
			return GameMode.GameActionCollectAnimal;
		}
		if (cell.canStartFoliageRemoval() || cell.canCompleteFoliageRemoval(GameContext.instance().now())) {
			return GameMode.GameActionClear;
		}
		return GameMode.GameActionNone;
	}

	@Override
	public boolean confirmTappedCell(Cell cell, Vertex point, Vertex gridPoint) {
		return true;
	}

	/** Only a citizen carrying an ad reacts to a tap. */
	@Override
	public void tappedCitizen(Citizen citizen) {
		if (citizen.isTappable()) {
			citizen.tapped();
		}
	}

	@Override
	public void tappedCell(Cell cell, Vertex point, Vertex gridPoint, boolean confirmingTap) {
		if (cell == null) {
			SelectionHelper.instance().clearUserSelection();
			return;
		}
		GameActivity gvc = CallCenter.getGameActivity();
		int action = actionForCell(cell);
		if (gvc.placingCitizen) {
			// While a creature is being placed, selecting the target places it.
			GameController.instance().setSelectedCell(cell);
		} else if (action != GameMode.GameActionNone) {
			SelectionHelper.instance().addToQueueAction(action, point, cell.itemId);
		} else if (cell.getItem().isRoost() && cell.canHatchEgg()) {
			CollectDialogView.dialogWithCell(gvc, cell).show();
		} else if (cell.canFertilizeFoliageRemoval(GameContext.instance().now())) {
			gvc.selectAndSpeedUpBuilding(cell);
		} else if (cell.canBreed()) {
			GameController.instance().setSelectedCell(cell);
			S8ActivityBase.registerOnCreateCallBack("CreatureBreedingActivity", "setupWithCitizens",
					new Class<?>[] { Map.class, Cell.class }, new Object[] { Board.currentBoard().citizens, cell });
			AppBase.jumpToPage("CreatureBreedingActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
		} else if (cell.canAddToMetamorphosisCave()) {
			GameController.instance().setSelectedCell(cell);
			CallCenter.set("CreatureSelectActivity", "caveCell", cell);
			AppBase.jumpToPage("CreatureSelectActivity", R.anim.slide_up, 0, AppBase.menuSlideInSound);
		} else {
			GameController.instance().setSelectedCell(cell);
		}
	}

	@Override
	public boolean isActionValidOnCell(int action, Cell cell) {
		return action != GameMode.GameActionNone && action == actionForCell(cell);
	}

	@Override
	public int suggestedModeAtPoint(Vertex point, int currentMode) {
		Cell cell = Board.currentBoard().getCell(point);
		return cell == null ? GameMode.GameModeNone : ActionTransitions.getModeForAction(actionForCell(cell));
	}
}
