package com.belratix.dolphin.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;

/**
 * The gift chooser: one button per gift item (GameContext.giftItems, keyed by item id); the
 * chosen gift goes on to GiftRecipientActivity for the neighbour accountId.
 */
public class GiftActivityBase extends S8Activity {
	/** The neighbour who gets the gift, set by the opener. */
	public String accountId;

	@Override
	protected void onCreate() {
		super.onCreate();
		setListLayout("Send a gift");
		if (GameContext.instance().giftItems == null) {
			return;
		}
		for (String key : GameContext.instance().giftItems.keySet()) {
			final Item item = Item.loadById(Integer.parseInt(key));
			if (item == null) {
				continue;
			}
			Button b = new Button(this);
			b.setText(item.name);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chooseGift(item.id);
				}
			});
			listContainer.addView(b);
		}
	}

	protected void chooseGift(int itemId) {
		CallCenter.set("GiftRecipientActivity", "itemId", itemId);
		CallCenter.set("GiftRecipientActivity", "accountId", accountId);
		CallCenter.set("GiftRecipientActivity", "onClosePageName", "GameActivity");
		CallCenter.set("GiftRecipientActivity", "onBackPageName", getClass().getSimpleName());
		CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", 0);
		CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_left);
		Intent intent = CallCenter.getActivityIntent(this, "GiftRecipientActivity");
		transitToActivity(intent, R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
	}
}
