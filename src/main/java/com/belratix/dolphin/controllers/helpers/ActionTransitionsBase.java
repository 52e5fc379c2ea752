package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;

public class ActionTransitionsBase
{
	public static int getActionForMode(int mode)
	{
		int action = GameMode.GameActionNone;

		switch (mode)
		{
			case GameMode.GameModeShowMarket:
				action = GameMode.GameActionShowMarket;
				break;
			case GameMode.GameModeMarket:
				action = GameMode.GameActionMarket;
				break;
			case GameMode.GameModeHarvest:
				action = GameMode.GameActionHarvest;
				break;
			case GameMode.GameModePrepare:
				action = GameMode.GameActionPrepare;
				break;
			case GameMode.GameModePutInWorld:
				action = GameMode.GameActionPutInWorld;
				break;
			case GameMode.GameModeClear:
				action = GameMode.GameActionClear;
				break;
			case GameMode.GameModeSell:
				action = GameMode.GameActionSell;
				break;
			case GameMode.GameModeStorage:
				action = GameMode.GameActionStorage;
				break;
			case GameMode.GameModeFertilize:
				action = GameMode.GameActionFertilize;
				break;
			case GameMode.GameModeWater:
				action = GameMode.GameActionWater;
				break;
			case GameMode.GameModeStartContract:
				action = GameMode.GameActionStartContract;
				break;
			case GameMode.GameModeFeed:
				action = GameMode.GameActionFeed;
				break;
			case GameMode.GameModeDoMission:
				action = GameMode.GameActionDoMission;
				break;
			case GameMode.GameModeFight:
				action = GameMode.GameActionFight;
				break;
			case GameMode.GameModeUseService:
				action = GameMode.GameActionUseService;
				break;
			case GameMode.GameModePutInWorldForFree:
			    action = GameMode.GameActionPutInWorldForFree;
			    break;
		}

		return action;
	}

	public static int getModeForAction(int action)
	{
		int mode = GameMode.GameModeNone;

		switch (action)
		{
			case GameMode.GameActionShowMarket:
				mode = GameMode.GameModeShowMarket;
				break;
			case GameMode.GameActionMarket:
				mode = GameMode.GameModeMarket;
				break;
			case GameMode.GameActionHarvest:
				mode = GameMode.GameModeHarvest;
				break;
			case GameMode.GameActionStartContract:
				mode = GameMode.GameModeStartContract;
				break;
			case GameMode.GameActionPutInWorld:
				mode = GameMode.GameModePutInWorld;
				break;
			case GameMode.GameActionClear:
				mode = GameMode.GameModeClear;
				break;
			case GameMode.GameActionStorage:
				mode = GameMode.GameModeStorage;
				break;
			case GameMode.GameActionFertilize:
				mode = GameMode.GameModeFertilize;
				break;
			case GameMode.GameActionWater:
				mode = GameMode.GameModeWater;
				break;
			case GameMode.GameActionFeed:
				mode = GameMode.GameModeFeed;
				break;
			case GameMode.GameActionDoMission:
				mode = GameMode.GameModeDoMission;
				break;
			case GameMode.GameActionFight:
				mode = GameMode.GameModeFight;
				break;
			case GameMode.GameActionUseService:
				mode = GameMode.GameModeUseService;
				break;
			case GameMode.GameActionPutInWorldForFree:
				mode = GameMode.GameModePutInWorldForFree;
				break;
		}

		return mode;
	}

	public static boolean isActionValidOnCell(int action, Cell cell)
	{
		SelectionHandlerDelegate handler = SelectionHelper.instance().managerDelegate.selectionHandler();
		if (handler != null)
			return handler.isActionValidOnCell(action, cell);
		else
			return false;
	}

	public static int suggestedModeAtPoint(Vertex point, int mode)
	{
		int suggestedMode = GameMode.GameModeNone;

		ActionQueueBase actionQueue = ActionQueue.instance();
		if (!actionQueue.isQueued(point) || 
		      actionQueue.getCurrentWrapper().action == GameMode.GameActionPrepare)
		{
		    SelectionHandlerDelegate handler = SelectionHelper.instance().managerDelegate.selectionHandler();
			if (handler != null)
			{
				suggestedMode = handler.suggestedModeAtPoint(point, mode);
			}
		}
		return suggestedMode;
	}

	public static int actionAtPoint(Vertex point, int mode)
	{
		int action = getActionForMode(mode);
		ActionWrapper actionWrapper = ActionWrapper.wrapperWithAction(action, point, CallCenter.getGameActivity().getCurrentItemId());
		if (!ActionTransitions.isValidAction(actionWrapper) && (!AppBase.ZOO_STORY() && !AppBase.ANIMAL_STORY() && !AppBase.DRAGON_STORY()))
			action = GameMode.GameActionNone;

		return action;
	}

	public static Cell getTargetCellForWrapper(ActionWrapper actionWrapper)
	{
		Board board = Board.currentBoard();
		Vertex point = actionWrapper.targetPoint;
		int itemId = actionWrapper.itemId;
		Cell targetCell = board.targetCellAtPoint(point, itemId);
		return targetCell;
	}

	public static boolean isValidAction(ActionWrapper actionWrapper)
	{
		boolean isValid = false;

		int action = actionWrapper.action;

		Cell targetCell = getTargetCellForWrapper(actionWrapper);

		if (action == GameMode.GameActionPutInWorld || action == GameMode.GameActionClear)
		{
			Item item = Item.loadById(actionWrapper.itemId);
			if (item != null && (targetCell == null || item.isGroundTile() || item.isWallTile() || item.isWallDecoration()))
			{
				Board board = Board.currentBoard();
				Vertex point = actionWrapper.targetPoint;
				
				if(item.isGroundTile()) {
					isValid = board.isOnBoard(point, item);
				} else if(item.isWallTile() || item.isWallDecoration()) {
					int wallType = BoardManager.instance().wallTypeForItemRotation(actionWrapper.itemRotation);
					WallFeature wallFeature = (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
					if(wallFeature != null && wallFeature.isValidWallPoint(point) && WallFeatureManager.instance().canPlaceOnWall(point, actionWrapper.itemId, wallType)) {
							isValid = true;
					}
				} else {
					BoardManager boardManager = BoardManager.instance();
					isValid = boardManager.canAddCell(actionWrapper.targetPoint, actionWrapper.itemId);
				}
				return isValid;
			}
		}
		else if (action == GameMode.GameActionPutInWorldForFree)
		{
			if (targetCell == null)
			{
				if (BoardManager.instance().canOccupyCell(actionWrapper.targetPoint, actionWrapper.itemId, null))
				{
					return true;
				}
			}
		}
		else if (action == GameMode.GameActionStorage)
		{
			if (targetCell == null)
			{
				isValid = BoardManager.instance().canUnstore(actionWrapper.targetPoint, actionWrapper.itemId);
				return isValid;
			}
		}

		if (targetCell != null)
		{
			isValid = isActionValidOnCell(actionWrapper.action, targetCell);
		}

		return isValid;
	}

	public static void playActionSound(ActionWrapper actionWrapper)
	{
		SelectionHelper.instance().managerDelegate.playActionSound(actionWrapper);
	}

	public static void performAction(ActionWrapper wrapper)
	{
		    SelectionHelper.instance().managerDelegate.performAction(wrapper);
	}
}
