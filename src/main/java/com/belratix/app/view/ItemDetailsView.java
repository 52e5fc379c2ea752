/*
 * Item details view that uses the creature base class unchanged, built from a Context.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureItemDetailsView;

public class ItemDetailsView extends CreatureItemDetailsView {
    public ItemDetailsView(Context context) {
        super(context);
    }
}
