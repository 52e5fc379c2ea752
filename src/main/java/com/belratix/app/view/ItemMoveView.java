/*
 * Item move view that only forwards its Context to the creature base.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureItemMoveView;

public class ItemMoveView extends CreatureItemMoveView {
    public ItemMoveView(Context context) {
        super(context);
    }
}
