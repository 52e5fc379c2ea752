/*
 * Lists stored items as buttons labelled with name and count. Picking one returns to the game
 * screen and starts placing that item in storage mode.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.UserItem;

import java.util.Map;

/**
 * The items in storage (GameContext.storedItems, keyed by item id, with counts). Picking one goes
 * back to the board to place it (GameMode Storage, free of charge).
 */
public class StorageActivityBase extends S8Activity {

	@Override
	protected void onCreate() {
		super.onCreate();
		setListLayout("Storage");
		refresh();
	}

	@Override
	public void refresh() {
		listContainer.removeAllViews();
		if (GameContext.instance().storedItems == null) {
			return;
		}
		for (Map.Entry<String, UserItem> e : GameContext.instance().storedItems.entrySet()) {
			// Keys are item ids written as decimal strings; parseInt throws on a non-numeric key.
			final Item item = Item.loadById(Integer.parseInt(e.getKey()));
			// Items that don't stand on the board, and entries with a count of zero or less, get
			// no button.
			if (!BoardManagerBase.standsOnBoard(item) || e.getValue().count <= 0) {
				continue;
			}
			Button b = new Button(this);
			// For example, an item named "Tree" with count 3 reads "Tree x3".
			b.setText(item.name + " x" + e.getValue().count);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The game screen is opened first, then its activity starts placing the item.
					AppBase.jumpToPage("GameActivity", 0, 0, AppBase.menuFlipOverSound);
					CallCenter.getGameActivity().startPlacingItem(item.id, GameMode.GameModeStorage);
				}
			});
			listContainer.addView(b);
		}
	}
}
