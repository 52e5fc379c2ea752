/*
 * Karma row view that forwards its Context to the creature base unchanged.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureKarmaRowView;

public class KarmaRowView extends CreatureKarmaRowView {
    public KarmaRowView(Context context) {
        super(context);
    }
}
