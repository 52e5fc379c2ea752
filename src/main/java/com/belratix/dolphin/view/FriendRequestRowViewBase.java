/*
 * Fills a neighbour-request row from a request map and adds the sender's karma when the layout has
 * a karma label.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;

/**
 * A friend request row: the neighbour request row with the sender's karma.
 */
public class FriendRequestRowViewBase extends NeighborRequestRowViewBase {
    protected TextView karmaLabel;

    public FriendRequestRowViewBase(Context context) {
        super(context);
        init();
    }

    protected void init() {
        karmaLabel = (TextView) findViewById(ResourceHelper.getId("karma_label"));
    }

    public void setup(StormHashMap requestItem) {
        // The base row is filled first; the karma label then shows the map's karmaAmount, e.g. 12
        // as "12 karma".
        setWithRequestItem(requestItem);
        if (karmaLabel != null) {
            karmaLabel.setText(requestItem.getInt("karmaAmount") + " karma");
        }
    }
}
