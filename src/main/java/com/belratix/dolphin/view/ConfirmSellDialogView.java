package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.SoundEffect;
import com.belratix.creature.controllers.CreatureGameController;

/**
 * Asks whether to sell a placed item for its selling price. Yes takes the item off the board,
 * pays the price and records the sale for the server.
 */
public class ConfirmSellDialogView extends ConfirmDialogView {
    protected final Cell cell;

    public ConfirmSellDialogView(Context context, Cell cell) {
        super(context, "Sell " + nameOf(cell) + "?", "You will get " + priceOf(cell) + " coins.", null, "sell", null, null);
        this.cell = cell;
        this.target = this;
    }

    private static String nameOf(Cell cell) {
        Item item = cell.getItem();
        return item != null && item.name != null ? item.name : "this item";
    }

    /** The coins a sale of the cell's item gives. */
    public static int priceOf(Cell cell) {
        Item item = cell.getItem();
        return item != null ? item.sellingPrice : 0;
    }

    /** Sells the cell's item. */
    public void sell() {
        Board board = Board.currentBoard();
        if (board == null || !GameContext.instance().isCurrentBoardHome()) {
            return;
        }
        if (GameController.instance().selectedCell == cell) {
            GameController.instance().setSelectedCell(null);
        }
        board.removeCell(cell);
        cell.clearAssociatedView();
        GameContext.instance().userInfo.adjustCashAmount(-priceOf(cell));
        CreatureGameController.addChange("Sell", cell.x, cell.z, cell.itemId);
        SoundEffect.play("coins_dropping");
    }
}
