/*
 * Friend request row that adds nothing to the creature base; the constructor just forwards its
 * Context.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.creature.view.CreatureFriendRequestRowView;

public class FriendRequestRowView extends CreatureFriendRequestRowView {
    public FriendRequestRowView(Context context) {
        super(context);
    }
}
