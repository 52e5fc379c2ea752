package com.belratix.dolphin.activity;

import com.belratix.app.model.GameContext;
import com.belratix.app.view.FriendRequestRowView;
import com.belratix.base.StormHashMap;

/**
 * Invite neighbours: the players the server suggests (GameContext.suggestedGroupInvites), a
 * friend request row each, whose Accept and Ignore answer that suggested group invite.
 */
public class InviteActivity extends S8Activity {

	@Override
	protected void onCreate() {
		super.onCreate();
		setListLayout("Invite Neighbors");
		if (GameContext.instance().suggestedGroupInvites == null) {
			return;
		}
		for (Object invite : GameContext.instance().suggestedGroupInvites) {
			FriendRequestRowView row = new FriendRequestRowView(this);
			row.setup((StormHashMap) invite);
			listContainer.addView(row);
		}
	}
}
