package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;

/**
 * Asks whether to sell a placed item for its selling price; Yes queues the sell action on it.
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

    /** Queues the sell action on the cell. */
    public void sell() {
        SelectionHelper.instance().addToQueueAction(GameMode.GameActionSell, cell.point(), cell.itemId);
    }
}
