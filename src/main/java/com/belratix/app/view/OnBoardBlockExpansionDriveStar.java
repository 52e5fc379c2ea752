/*
 * Adds two billboards to an on-board expansion block: a yellow marker that outlines an expansion
 * still being built on the home board, and a progress bar for that build. Both are created lazily
 * by their getters, shown or hidden by refresh() and by each progress() call, added to
 * billboardList() only while visible, and released in dealloc(). The expansion is looked up by the
 * model's expansionId, both among the current board's user expansions and in the GameContext
 * expansion table. Expansion coordinates are in units of 120 per tile.
 */
package com.belratix.app.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.Billboard3DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.ExpansionCost;
import com.belratix.dolphin.model.OnBoardBlockExpansion;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.view.OnBoardBlockExpansionDriveStarBase;
import com.belratix.dolphin.view.ProgressBarBillboardPrimitive;

public class OnBoardBlockExpansionDriveStar extends OnBoardBlockExpansionDriveStarBase {

	protected Billboard3DPrimitive constructionBorderBillboard;
	protected ProgressBarBillboardPrimitive progressBillboard;
	
	public OnBoardBlockExpansionDriveStar(DriveModel model) {
		super(model);
	}
		
	@Override
	public void dealloc() {
		// Each owned billboard is released from its owner, freed and nulled before the base class
		// frees the rest.
		if ( constructionBorderBillboard != null ) {
			constructionBorderBillboard.ownerRelease();
			constructionBorderBillboard.dealloc();
			constructionBorderBillboard = null;
		}
		
		if ( progressBillboard != null ) {
			progressBillboard.ownerRelease();
			progressBillboard.dealloc();
			progressBillboard = null;
		}
		
		super.dealloc();
	}
	
	// This function determines if arrow and border around It should be drawn.
	@Override
	public boolean canUpdateArrowAndBorderBillboards(Expansion expansion) {
		OnBoardBlockExpansion onBoardExpansion = (OnBoardBlockExpansion)(model);
		// True only when the model asks for an arrow, the expansion exists, the game activity is
		// in expansion-selection mode and the expansion is adjacent on the current board.
		return (onBoardExpansion.shouldShowArrow() && (expansion != null) && CallCenter.getGameActivity().selectExpansionMode && Board.currentBoard().isAdjacentExpansion(expansion));
	}	
	
	protected UserExpansion getUserExpansion() {
		OnBoardBlockExpansion onBoardExpansion = (OnBoardBlockExpansion)(model);	
		int expansionId = onBoardExpansion.expansionId;
		// Null when the board has no user expansion with this id; progress() treats that as
		// finished and canShowConstructionBorderBillboard() as not shown.
		UserExpansion userExpansion = Board.currentBoard().userExpansion(expansionId);
		
		return userExpansion;
	}
	
	protected Expansion getExpansion() {
		OnBoardBlockExpansion onBoardExpansion = (OnBoardBlockExpansion)(model);
		int expansionId = onBoardExpansion.expansionId;
		// The expansion table is keyed by the id as a decimal string.
		Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
		
		return expansion;
	}

	@Override
	public Billboard3DPrimitive borderBillboard() {
		if (borderBillboard == null) {
			// Create expansion square border highlight
			borderBillboard = super.borderBillboard();
			borderBillboard.setLayer(150);
			// Drawn on layer 150 with depth testing and depth writing turned off for this
			// billboard.
			borderBillboard.ztest = false;
			borderBillboard.zwrite = false;
		}
		
		return borderBillboard;
	}
	
	@Override
	public void updateConstructionBillboards() {
		Expansion expansion = getExpansion();
		if (expansion!=null) {
			updateConstructionBillboardsRaw(expansion);
		}
	}
	
	public Billboard3DPrimitive constructionBorderBillboard() {
		if (constructionBorderBillboard == null) {
			// Create expansion square border highlight
			constructionBorderBillboard = new Billboard3DPrimitive(this);
			constructionBorderBillboard.setHidden(true);
			// Created hidden on layer 99; the yellow texture is set only if the marker model
			// loads, so a failed load leaves a billboard with no model or texture.
			constructionBorderBillboard.setLayer(99);
			Model3D model = new Model3D();
			if (model.loadWithFileName("expansionMarker.obj")) {
				constructionBorderBillboard.addModel(model);
				constructionBorderBillboard.setTextureFile("yellow.s8i");
			}
		}
		
		return constructionBorderBillboard;
	}
	
	protected boolean canShowConstructionBorderBillboard(Expansion expansion) {
		UserExpansion userExpansion = getUserExpansion();
		return (expansion != null && GameContext.instance().isCurrentBoardHome() && !CallCenter.getGameActivity().selectExpansionMode && Board.currentBoard().isAdjacentExpansion(expansion) && userExpansion != null && !userExpansion.isComplete());
	}
	
	protected void updateConstructionBorderBillboards() {
		// Hide construction dashes by default.
		if (constructionBorderBillboard!=null) {
			// Hidden first, so the marker stays hidden whenever the checks below fail.
			constructionBorderBillboard.setHidden(true);
		}
		
		// Place the construction border around the expansion.
		Expansion expansion = getExpansion();
		if (canShowConstructionBorderBillboard(expansion)) {
			// Example: x=240, z=480, width=360, height=240 gives tiles 2, 4, 3 and 2, so the
			// marker centres at (3.5, 0.01, 5) and scales to 1.6 by 1.1.
			float x = expansion.x / 120.0f;
			float z = expansion.z / 120.0f;
			float width = expansion.width / 120.0f;
			float height = expansion.height / 120.0f;
			constructionBorderBillboard().setPosition(width / 2.0f + x, 0.01f, height / 2.0f + z);
			constructionBorderBillboard().setScale(width / 2.0f + 0.1f, 1.0f, height / 2.0f + 0.1f);
			constructionBorderBillboard().setHidden(false);
		}
	}
	
	protected void refreshExpansionBillboards() {
		// The border is created here if missing; outside the details screen it follows its show
		// conditions. The progress bar, while it exists, is hidden through alpha, not setHidden,
		// so it stays in the billboard list.
		boolean hide = AppBase.instance().currentActivity() instanceof CitizenDetailsActivity;
		if(hide) {
			constructionBorderBillboard().setHidden(true);
			if (progressBillboard != null) progressBillboard.alphaMultiplier = 0.0f;
		} else {
			updateConstructionBorderBillboards();
			if (progressBillboard != null) progressBillboard.alphaMultiplier = 1.0f;
		}
	}

	@Override
	public float progress() {
		UserExpansion userExpansion = getUserExpansion();
		Expansion expansion = getExpansion();
		// The cost entry is chosen by the count of enabled user expansions, not by this
		// expansion's id.
		int expansionCostId = Board.currentBoard().countOfEnabledUserExpansions();
		ExpansionCost expansionCost = (ExpansionCost)GameContext.instance().expansionCosts.get(String.valueOf(expansionCostId));
		float maturity = expansionCost.maturity;
		float progress;
		// A missing or complete user expansion, or a disabled expansion, reports full progress.
		if (userExpansion == null || userExpansion.isComplete() || expansion.isDisabled()) {
			progress = 1.0f;
		} else {
			if (maturity > 0) {
				// Fraction elapsed: maturity 3600 with 900 seconds left gives (3600-900)/3600 =
				// 0.75; a maturity of zero or less reports 1 instead of dividing by it.
				progress = (maturity - userExpansion.secondsToMaturity()) / maturity;
			} else {
				progress = 1.0f;
			}
		}
		// Runs on each progress query, so the border and the bar's alpha follow the current
		// activity between refreshes.
		refreshExpansionBillboards();
		
		return progress;
	}
	
	public ProgressBarBillboardPrimitive progressBillboard() {
		if (progressBillboard == null) {
			int expansionX, expansionY, expansionWidth;
			float floatWidth, floatHeight;
			Expansion expansion = getExpansion();
			progressBillboard=new ProgressBarBillboardPrimitive(this, 0, 0);
			if (expansion!= null) {
				expansionX=expansion.x / 120;
				expansionY=expansion.z / 120;
				expansionWidth=expansion.width / 120;
				// Width is 60% of the expansion's whole-tile width and height a fifth of that:
				// width 360 gives 3 tiles, so 1.8 by 0.36; the bar sits at the expansion's corner
				// tile, raised by the offset, and without an expansion it is created hidden.
				floatWidth = expansionWidth * 0.6f;
				floatHeight = floatWidth * 0.2f;
				
				progressBillboard.setWidth(floatWidth);
				progressBillboard.setHeight(floatHeight);
				progressBillboard.setLayer(1001);
				progressBillboard.priority = 15;
				progressBillboard.setPosition(expansionX, 0.01f, expansionY);
				progressBillboard.setOffset(0.0f, 0.25f, 0.0f);
				ProgressDriveStar.setupProgressBar(progressBillboard);
				progressBillboard.selfUpdating=true;
			} else {
				progressBillboard.setHidden(true);
			}
		}
		return progressBillboard;
	}
	
	protected void updateProgressBar() {
		// The progress bar is only shown on the home board.
		
		if (!GameContext.instance().isCurrentBoardHome()) {
			if (progressBillboard!=null) {
				progressBillboard.setHidden(true);
			}
			return;
		}
		
		// With no incomplete user expansion on the board, the bar is left unchanged.
		UserExpansion incompleteUserExpansion = Board.currentBoard().incompleteUserExpansion();
		if (incompleteUserExpansion!= null) {
			Expansion expansion = getExpansion();
			if (!incompleteUserExpansion.isComplete() && (expansion==null||!expansion.isDisabled())) {
				// Still building - show the progress bar
				progressBillboard().setHidden(false);
			} else {
				// Otherwise release the progress bar.
				if (progressBillboard!=null) {
					// Nulling the field makes the next progressBillboard() call build a fresh bar.
					progressBillboard.ownerRelease();
					progressBillboard.dealloc();
					progressBillboard = null;
				}
			}
		}
	}
	
	@Override
	public void refresh() {
		updateProgressBar();
		updateConstructionBorderBillboards();
		super.refresh();
	}

	@Override
	public int billboardList(BillboardPrimitive[] buffer) {
		int count = super.billboardList(buffer);
		
		// Appends after the base class's entries, only visible billboards and only while the
		// buffer has room; the returned count includes every entry written.
		if ( constructionBorderBillboard != null && !constructionBorderBillboard.isHidden() && count < buffer.length ) {
			buffer[count++] = constructionBorderBillboard;
		}
		
		if (progressBillboard != null && !progressBillboard.isHidden() && count < buffer.length) {
			buffer[count++] = progressBillboard;
		}
		
		return count;
	}
	
	@Override
	public void setupConstructionGround(int expansionX, int expansionY, int expansionWidth, int expansionHeight) {
		// Offsets the ground by -0.5 on x and z and places it at the given tile coordinates, just
		// above y=0.
		construction3DGround.setOffset(-0.5f,0.0f,-0.5f);
		construction3DGround.setPosition(expansionX,0.01f,expansionY);
	}

}
