/*
 * Shows one button per neighbour, with the preselected accountId moved to the top. A tap sends
 * "sendGift" for itemId to that neighbour and leaves at once, without waiting for the reply. The
 * opener fills the public fields before onCreate; GiftActivityBase does this through CallCenter.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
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
 * Sends gift itemId to a neighbour: the preselected accountId first, then the other neighbours
 * (GameContext.groupMembers). Server call "sendGift" (itemId, accountId).
 */
public class GiftRecipientActivity extends S8Activity {
	public int itemId;
	public String accountId;
	public String onClosePageName, onBackPageName;
	public int onCloseEnterAnimation, onCloseExitAnimation;

	@Override
	protected void onCreate() {
		super.onCreate();
		Item item = Item.loadById(itemId);
		setListLayout("Send " + (item == null ? "a gift" : item.name) + " to:");
		// With no neighbours, the page shows only its title.
		if (GameContext.instance().groupMembers == null) {
			return;
		}
		for (StormHashMap member : GameContext.instance().groupMembers) {
			final String id = member.getString("accountId");
			// A member without an accountId gets no button.
			if (id == null) {
				continue;
			}
			Button b = new Button(this);
			b.setText(member.getString("name"));
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendGift(id);
				}
			});
			// Index 0 puts the preselected neighbour first, and the others keep their order. For
			// example, members B, A, C with accountId A end up as A, B, C.
			listContainer.addView(b, id.equals(accountId) ? 0 : listContainer.getChildCount());
		}
	}

	public void sendGift(String recipient) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("itemId", String.valueOf(itemId));
		p.put("accountId", recipient);
		StormApi.instance().call("sendGift", p, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				// The page has already been left by the time the reply arrives, so the dialog goes
				// on whatever activity is current.
				DialogManager.instance().showDialog(AppBase.instance().currentActivity(), result);
			}
		});
		dismissed(null);
	}

	@Override
	public void dismissed(View sender) {
		// If no close page was set, this falls back to GameActivity; animations left unset are 0.
		AppBase.jumpToPage(onClosePageName == null ? "GameActivity" : onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
	}

	@Override
	public void onBackPressed() {
		// Without a back page, back behaves like close.
		if (onBackPageName == null) {
			dismissed(null);
		} else {
			AppBase.jumpToPage(onBackPageName, R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
		}
	}
}
