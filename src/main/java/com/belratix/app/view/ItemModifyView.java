/*
 * Item modify view that reuses the creature base class as is and forwards its Context.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureItemModifyView;

public class ItemModifyView extends CreatureItemModifyView {
    public ItemModifyView(Context context) {
        super(context);
    }
}
