/*
 * Shows one ask button per neighbour that has an accountId, plus an "Ask all" button that carries
 * every such id joined by commas. A tap calls "requestPart" for itemId and leaves the page at
 * once. The reply is shown later as a dialog on whatever activity is current.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks neighbours (GameContext.groupMembers) for part itemId, one or all of them. Server call
 * "requestPart" (itemId, accountIds comma-separated).
 */
public class PartRequestActivity extends S8Activity {
	public int itemId;
	public String onClosePageName;
	public int onCloseEnterAnimation, onCloseExitAnimation;

	@Override
	protected void onCreate() {
		super.onCreate();
		Item item = Item.loadById(itemId);
		setListLayout("Ask your neighbors for " + (item == null ? "a part" : item.name));
		if (GameContext.instance().groupMembers == null) {
			return;
		}
		StringBuilder all = new StringBuilder();
		for (StormHashMap member : GameContext.instance().groupMembers) {
			String id = member.getString("accountId");
			if (id == null) {
				continue;
			}
			// The comma goes in only before the second and later ids, so ids 7, 9 and 12 give
			// "7,9,12".
			all.append(all.length() > 0 ? "," : "").append(id);
			addAskButton("Ask " + member.getString("name"), id);
		}
		// The "Ask all" button is left out when no neighbour had an id.
		if (all.length() > 0) {
			addAskButton("Ask all", all.toString());
		}
	}

	protected void addAskButton(String title, final String accountIds) {
		Button b = new Button(this);
		b.setText(title);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each button holds its own id string: a single id, or the joined list for "Ask
				// all".
				requestPart(accountIds);
			}
		});
		listContainer.addView(b);
	}

	public void requestPart(String accountIds) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("itemId", String.valueOf(itemId));
		p.put("accountIds", accountIds);
		StormApi.instance().call("requestPart", p, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				DialogManager.instance().showDialog(AppBase.instance().currentActivity(), result);
			}
		});
		// This returns right after sending, without waiting for the reply.
		dismissed(null);
	}

	@Override
	public void dismissed(View sender) {
		// If no close page was set, this falls back to GameActivity.
		AppBase.jumpToPage(onClosePageName == null ? "GameActivity" : onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideOutSound);
	}
}
