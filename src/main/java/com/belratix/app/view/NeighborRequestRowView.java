/*
 * Subclasses the creature module's row view unchanged, only forwarding the Android Context to its
 * constructor.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureNeighborRequestRowView;

public class NeighborRequestRowView extends CreatureNeighborRequestRowView {

    public NeighborRequestRowView(Context context) {
        super(context);
    }
    
}
