/*
 * Block-based on-board expansion: the next expansions come from the current board's own list. A
 * tap opens a dialog to buy a new block, or opens the fertilize dialog while the board has an
 * incomplete user expansion. shouldShowArrow and shouldShowConstruction exclude each other through
 * that incomplete expansion. As a result, the base tap handler calls expand only when nothing is
 * under construction.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.OnBoardBlockExpansionDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.belratix.dolphin.view.PermitExpansionConfirmDialogView;

import java.util.List;

public class OnBoardBlockExpansion extends OnBoardExpansion {
	protected int numberOfUserExpansions;
	/**
	 * Looked up in GameContext expansions by its decimal string form, so id 7 is found under "7";
	 * stays 0 after the no-argument constructor.
	 */
	public int expansionId;

	public OnBoardBlockExpansion() {
	}
	
	public OnBoardBlockExpansion(int expansionId) {
		super();
		this.expansionId = expansionId;
	}
	
	@Override
	public int[] nextExpansion() {
		// Collects the ids of every expansion the board lists next, in list order; a null or empty
		// list gives null rather than an empty array, and unlike the base version the array can
		// have any length.
		List<Expansion> expansions = Board.currentBoard().nextExpansions();
		int[] itemIds = null;
		
		if (expansions != null && !expansions.isEmpty()) {
			itemIds = new int[expansions.size()];
			
			int i = 0;
			for (Expansion expansion : expansions) {
				itemIds[i++] = expansion.id;
			}
		}
		
		return itemIds;		
	}
	
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new OnBoardBlockExpansionDriveStar(this);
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
	 * Handled only on the home board with an expansion under construction, by opening its
	 * fertilize dialog; any other case returns false so the tap is left alone.
	 */
	@Override
	public boolean complete() {
		UserExpansion userExpansion = GameContext.instance().currentBoard().incompleteUserExpansion();
		if (userExpansion != null && GameContext.instance().isCurrentBoardHome()) {
			FertilizeBlockExpansionDialogView dialogview = FertilizeBlockExpansionDialogView.getViewWithId(CallCenter.getGameActivity(), userExpansion.expansionId, true);
			dialogview.show();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean expand() {
		Expansion ex = (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
		// An id missing from the expansions map leaves the tap unhandled.
		if (ex == null) {
			return false;
		}
		
        int numPermits = Board.currentBoard().addBlockExpansionCost(expansionId).get("numPermits");
        // Three outcomes, checked in order: a level below minLevel shows a failure message, then a
        // zero permit id or zero permits opens the plain dialog, else the permit confirmation
        // opens; all three return true.
        if( GameContext.instance().userInfo.getLevel() < ex.minLevel )
        {
       		MessageDialogView dialogview = MessageDialogView.getViewWithFailureMessage(CallCenter.getGameActivity(), String.format("You need to be at level %d to unlock next expansion.", ex.minLevel));
			dialogview.show();
        }
        else if (GameContext.instance().appConstants.expansionPermitId == 0 || numPermits == 0) {
        	//show old dialog if permit is disabled or no permits needed
        	BlockExpansionDialogView dialogview = BlockExpansionDialogView.getViewWithBlockExpansion(CallCenter.getGameActivity(), expansionId);
        	dialogview.show();
        } else {
        	PermitExpansionConfirmDialogView dialogview = PermitExpansionConfirmDialogView.getViewWithBlockExpansion(CallCenter.getGameActivity(), expansionId);
        	dialogview.show();
        }
        
        return true;
	}
}
