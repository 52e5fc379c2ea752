/*
 * Edit menu for a board cell. Selling opens a confirmation dialog for the cell. Moving hands the
 * cell to the shared move view, shows that view, puts the game activity into moving-item mode and
 * then hides this menu. The context from the constructor is kept so the dialog can be built.
 */
package com.belratix.creature.view;

import android.content.Context;

import com.belratix.app.view.ItemMoveView;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.view.ConfirmSellDialogView;
import com.belratix.dolphin.view.ItemModifyViewBase;

public class CreatureItemModifyView extends ItemModifyViewBase {
    private Context context;

    public CreatureItemModifyView(Context context) {
        super(context);
        
        this.context = context;
    }

    public void sellCell() {
        ConfirmSellDialogView sellDialog = new ConfirmSellDialogView(context, this.cell);
        sellDialog.show();
    }
    
    public void moveCell() {
        ItemMoveView itemMoveView = ItemMoveView.instance();
        itemMoveView.update(this.cell);
        itemMoveView.show();
        
        CallCenter.getGameActivity().setMovingItem(true);
        hide();
    }
    
    public void show() {
        super.show();
    }
}
