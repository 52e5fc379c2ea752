/*
 * Lists the neighbours from GameContext.groupMembers, one NeighborRowView per member.
 */
package com.belratix.dolphin.activity;

import com.belratix.app.model.GameContext;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.StormHashMap;

/**
 * The neighbours (GameContext.groupMembers), a row each with gift and visit buttons.
 */
public class SocialActivity extends S8Activity {

	@Override
	protected void onCreate() {
		super.onCreate();
		setListLayout("Neighbors");
		refresh();
	}

	@Override
	public void refresh() {
		// Old rows are cleared first so a refresh replaces the list; with no member list the
		// screen stays empty.
		listContainer.removeAllViews();
		if (GameContext.instance().groupMembers == null) {
			return;
		}
		for (StormHashMap member : GameContext.instance().groupMembers) {
			NeighborRowView row = new NeighborRowView(this);
			row.setUp(member);
			listContainer.addView(row);
		}
	}
}
