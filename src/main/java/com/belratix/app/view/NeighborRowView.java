/*
 * Extends the creature module's row view, only passing the Android Context to it.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureNeighborRowView;

public class NeighborRowView extends CreatureNeighborRowView {

    public NeighborRowView(Context context) {
        super(context);
    }
        
}
