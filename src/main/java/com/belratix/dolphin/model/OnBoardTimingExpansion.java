/*
 * Timed expansion variant: the arrow offers the next expansion picked by the base class. While the
 * board has an incomplete expansion, a tap finishes it through the API once it is complete, or
 * opens its fertilize dialog until then. As in the block variant, the arrow and the construction
 * never show together.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.belratix.dolphin.view.OnBoardExpansionDialogView;

public class OnBoardTimingExpansion extends OnBoardExpansion {

	public OnBoardTimingExpansion() {
	}
	
	@Override
	public boolean shouldShowConstruction() {
		UserExpansion userExpansion = Board.currentBoard().incompleteUserExpansion();
		return userExpansion != null;
	}
	
	@Override
	public boolean shouldShowArrow() {
		return super.shouldShowArrow() && (Board.currentBoard().incompleteUserExpansion() == null);
	}
	
	/**
	 * Home board only; returns true whether it sends the request or shows the dialog.
	 */
	@Override
	public boolean complete() {
		UserExpansion userExpansion = GameContext.instance().board.incompleteUserExpansion();
		if (userExpansion != null && GameContext.instance().isCurrentBoardHome()) {
			if (userExpansion.isComplete()) {
				//call api to expand
		        ViewUtil.setProcessing(true);
		        // Processing is set before the request goes out; the result map is passed on
		        // unchanged to BoardManager.
		        StormApi.instance().expandTimingExpansion(userExpansion.expansionId, new StormApiRequestDelegate(){
					@Override
					public void apiCalledWithResult(StormHashMap result) {
                                                BoardManager.instance().receiveExpandBoardResponse(result);
					}});
			} else {
                FertilizeBlockExpansionDialogView dialogview = FertilizeBlockExpansionDialogView.getViewWithId(CallCenter.getGameActivity(), userExpansion.expansionId, true);
                dialogview.show();
			}
			
			return true;
		}
		return false;
	}
	
	@Override
	public boolean expand() {
		boolean done = false;
		int [] itemIds = nextExpansion();
		// The inherited nextExpansion returns either null or exactly two ids, so indexes 0 and 1
		// are in range; the dialog opens on the current activity, not the game activity.
		if (itemIds != null) {
		   OnBoardExpansionDialogView dialogview = OnBoardExpansionDialogView.viewWithExpansion(AppBase.instance().currentActivity(), itemIds[0], itemIds[1]);
		   dialogview.show();
		   done = true;
		}
		return done;
	}
}
