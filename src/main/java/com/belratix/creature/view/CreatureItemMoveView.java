/*
 * Confirm/cancel bar for moving, placing or upgrading a cell. show flashes a tutorial arrow while
 * the user is in the tutorial. refresh disables confirm when a cell being placed cannot occupy its
 * current point. confirmAction hands the cell to the game activity; unless a stamp is being
 * placed, it then leaves edit mode and reselects the cell, polling the board until a cell appears
 * at the saved point.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ItemMoveViewBase;

public class CreatureItemMoveView extends ItemMoveViewBase implements ConfigManager.ItemMoveViewProtocol {
	private ImageView tutorialArrow;
    /**
     * Set by update and passed unchanged to the game activity's confirmMove.
     */
    public String info;
    /**
     * Captured when confirm is pressed; trySelectCellAtCurrentPoint looks the cell up at this
     * point on every attempt.
     */
    public Vertex lastCellPoint;
    /**
     * This counter is static, so all instances share it. It goes back to 0 whenever a lookup
     * finishes.
     */
    private static int retries = 0;

	public CreatureItemMoveView(Context context) {
		super(context);

		initOutlets();
	}

	protected void initOutlets() {
		this.tutorialArrow = (ImageView) findViewById(R.id.tutorial_arrow);
	}

	@Override
	public void show() {
		super.show();

		if (TutorialParser.instance().isUserInTutorial()) {
			this.tutorialArrow.setVisibility(View.VISIBLE);
			TutorialParser.flashArrow(this.tutorialArrow, 100.0f);
		} else {
			this.tutorialArrow.setVisibility(View.INVISIBLE);
			// Clearing the animation stops any arrow flashing left over from an earlier show
			// during the tutorial.
			this.tutorialArrow.clearAnimation();
		}
	}
	
	public void update(Cell cell, String info) {
		super.update(cell);
		this.info = info;
		
	}

    @Override
    public void refresh() {
        super.refresh();
        
        // While an item is put in the world, confirm is disabled and drawn at alpha 127 of 255 when
        // the cell cannot occupy its current point.
        if (GameMode.GameModePutInWorld == CallCenter.getGameActivity().mode && !BoardManager.instance().canOccupyCell(this.cell.point(), this.cell.itemId, this.cell)) {
            this.confirmButton.setEnabled(false);
            this.confirmButton.getBackground().setAlpha(127);
        }
    }

    @Override
	public void confirmAction() {
		TutorialParser.instance().tappedOnAcceptButton();

		GameActivity gvc = CallCenter.getGameActivity();
		// The point is saved before the activity acts on the cell, so later reselection attempts
		// look at the place where the move was confirmed.
		this.lastCellPoint = this.cell.point();

		// The upgrade mode completes an upgrade instead of confirming a move.
		if (gvc.mode == GameMode.GameModeUpgradeItem) {
			gvc.completeUpgradeCell(this.cell);
		} else {
			gvc.confirmMove(this.cell, this.info);
		}

        // Edit mode stays active only for a stamp item being put in the world. Otherwise it exits
        // and reselects the moved cell.
        if (GameMode.GameModePutInWorld != gvc.mode || !this.cell.getItem().isStamp()) {
            gvc.exitEditMode(null);
            this.trySelectCellAtCurrentPoint();
        }
	}

    /**
     * If no cell is at the saved point yet, this method schedules itself again as a game loop
     * timer selector, up to 20 times. It stops when a cell is found or when the limit is reached.
     * Either way it resets the counter and selects whatever was found, which is null after 20
     * misses.
     */
    public void trySelectCellAtCurrentPoint() {
        Cell cellOnBoard = Board.currentBoard().getCell(this.lastCellPoint);
        if (cellOnBoard == null && retries < 20) {
            GameController controller = GameController.instance();

            GameLoopTimerSelector selector = GameLoopTimerSelector.timerSelector("CreatureItemMoveView.trySelectCellAtCurrentPoint()", new Runnable() {
                @Override
                public void run() {
                    trySelectCellAtCurrentPoint();
                }
            },
            0.1f, 0, true
            );

            controller.addGameLoopTimerSelector(selector);
            retries += 1;
        } else {
            retries = 0;
            GameController controller = GameController.instance();
            controller.setSelectedCell(cellOnBoard);
        }
    }

	@Override
	public void cancelAction() {
		GameActivity gvc = CallCenter.getGameActivity();
		// The move is cancelled before edit mode is exited, and no cell is reselected on this
		// path.
		gvc.cancelMove();
		gvc.exitEditMode(null);
	}

    @Override
    public Cell cell() {
        return this.cell;
    }
}
