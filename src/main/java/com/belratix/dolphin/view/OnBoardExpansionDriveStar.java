/*
 * Keeps six arrows just outside the board's far edges: three beyond the far z edge and three
 * beyond the far x edge. The arrows are built from the onBoardExpansion data and moved when the
 * allowed board size changes. They are shown only while the model says so, and the first two are
 * also hidden while the promotion ad shows. arrowsVisible and the cached tile size carry state
 * between refresh calls.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

import java.util.Vector;

public class OnBoardExpansionDriveStar extends DriveStar {
	protected Vector<BillboardPrimitive> arrows = new Vector<BillboardPrimitive>(6);
	protected boolean arrowsVisible = false;
	
	protected int currentWidth = -1;
	protected int currentHeight = -1;
	
	public OnBoardExpansionDriveStar(DriveModel model) {
		super(model);
	}

	public void dealloc() {
		for (BillboardPrimitive arrow : arrows) {
			if (arrow != null) {
				arrow.dealloc();
			}
		}
		
		arrows.clear();
		
		super.dealloc();
	}
	
	/**
	 * Returns with no arrows when the drive star data is missing, so refresh retries on its next
	 * call.
	 */
	protected void setupArrows() {
		for (BillboardPrimitive arrow : arrows) {
			arrow.dealloc();
		}
		arrows.clear();
		if (GameContext.instance().driveStarData == null) {
			return;
		}
		StormHashMap itemView = GameContext.instance().driveStarData.getDictionary("onBoardExpansion");
		
		// Indices 0 to 2 use the south texture and 3 to 5 the east texture, matching the edges
		// chosen in updatePosition.
		for (int i = 0; i < 6; ++i) {
			BillboardPrimitive billboard = new BillboardPrimitive(this);
			billboard.setTextureFile(itemView.getString((i < 3) ? "southTexture" : "eastTexture"));
			billboard.setWidth(itemView.getFloat("width"));
			billboard.setHeight(itemView.getFloat("height"));
			billboard.setHidden(true);
			billboard.setLayer(150);
			
			arrows.add(billboard);
		}
		arrowsVisible = false;
		// New arrows are placed by the next size check.
		currentWidth = -1;
	}
	
	protected void updatePosition() {
		currentWidth = BoardManager.instance().allowedWidth() / 120;
		currentHeight = BoardManager.instance().allowedHeight() / 120;
		for (int i = 0; i < arrows.size(); ++i) {
			BillboardPrimitive arrow = arrows.get(i);
			
			if (i < (arrows.size() / 2)) {
				// With a width of 10 tiles, arrows 0 to 2 sit at x 0, 5 and 10, 1.2 tiles beyond
				// the far z edge. Arrows 3 to 5 sit the same way along z, beyond the far x edge.
				arrow.setPosition((i % 3) * currentWidth / 2.0f, 0, currentHeight + 1.2f);
			} else {
				arrow.setPosition(currentWidth + 1.2f, 0, (i % 3) * currentHeight / 2.0f);
			}
		}
		
		if (arrowsVisible) {
			for (BillboardPrimitive primitive : arrows) {
				primitive.setHidden(false);
			}
		}
	}
	
	@Override
	public void refresh() {
		// Sanity check
		if (arrows == null || arrows.isEmpty()) {
			setupArrows();
		}
		
		boolean shouldShow = ((OnBoardExpansion)getModel()).shouldShowArrow();
		
		// Only touch the arrows if the state changed
		if (shouldShow != arrowsVisible) {	
			arrowsVisible = shouldShow;
		}
		
		// Check if we need to re-position the arrows; the visibility comes after, as it also
		// keeps the first two hidden behind the promotion ad.
		if (BoardManager.instance().allowedWidth() / 120 != currentWidth || BoardManager.instance().allowedHeight() / 120 != currentHeight) {
			updatePosition();
		}
		
		updateArrowsVisibility();
	}
	
	protected void updateArrowsVisibility() {
		for (int i = 0; i < arrows.size(); ++i) {
			BillboardPrimitive arrow = arrows.get(i);
			// Visibility follows the model on every call, regardless of arrowsVisible.
			arrow.setHidden(!((OnBoardExpansion)model).shouldShowArrow());
			if (i < 2) {
				arrow.setHidden(arrow.isHidden() || PromotionAdBillboardModel.instance().shouldShow());
			}
		}
	}
	
	@Override
	public int billboardList(BillboardPrimitive[] billboards) {
		int count = super.billboardList(billboards);
		
		if (arrows != null) {
			for (BillboardPrimitive bp : arrows) {
				if (bp != null && !bp.isHidden() && count < billboards.length) {
					billboards[count++] = bp;
				}
			}
		}
		
		return count;
	}
	
	@Override
	public void billboardClearedByGLRefresh(BillboardPrimitive billboard) {
		// The flag only matters to updatePosition, and the next refresh sets it again from the
		// model.
		arrowsVisible = false;
	}
}
