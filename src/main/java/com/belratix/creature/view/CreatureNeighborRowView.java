/*
 * A neighbor row that shows star and karma ratings from the neighbor map. It also shortcuts
 * gifting when the game has exactly one gift item. In that case it skips the superclass flow and
 * opens the gift recipient screen directly, passing the item, the neighbor's account, and
 * navigation targets through CallCenter.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.content.Intent;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.view.NeighborRowViewBase;
import com.belratix.dolphin.view.RatingStarView;

import java.util.HashMap;
import java.util.Iterator;

public class CreatureNeighborRowView extends NeighborRowViewBase {
	
	protected RatingStarView starRatingView = (RatingStarView) findViewById(R.id.star_rating_view);
	protected RatingKarmaView karmaRatingView = (RatingKarmaView) findViewById(R.id.karma_rating_view);
	
	public CreatureNeighborRowView(Context context) {
		super(context);
	}
	
	public void setUp(StormHashMap neighborItem) {
		super.setUp(neighborItem);
		
		// Each rating is only set when the row layout contains that view.
		if(this.starRatingView != null) {
			this.starRatingView.setRatingWithInt(neighborItem.getInt("happiness"));
		}
		
		int karmaPoint = neighborItem.getInt("karmaAmount");
		if(this.karmaRatingView != null) {
			this.karmaRatingView.setRating(KarmaHelper.getKarmaLevel(karmaPoint));
		}
	}
	
	protected void giftButtonTapped() {
		GameContext gameContext = GameContext.instance();
		HashMap<String, GiftItem> giftItems = gameContext.giftItems;
		// The shortcut needs both gifting allowed and exactly one gift item, so the single key can
		// be taken without a choice. With zero or several items, the superclass handles the tap.
		if(this.canSendGift && giftItems.size() == 1) {
			String giftItemId = "";
			Iterator<String> keys = giftItems.keySet().iterator();
			if(keys.hasNext()) {
				giftItemId = (String)keys.next();
			}
			
			// Gift keys are strings, but the item table is keyed by Integer. Integer.valueOf
			// throws NumberFormatException if the key is not a decimal integer.
			Item giftItem = (Item) gameContext.items.get(Integer.valueOf(giftItemId));
			// An unknown item id does nothing at all, not even the superclass flow.
			if(giftItem != null) {
				// All parameters are stored under the "GiftRecipientActivity" name before the
				// intent is built and the transition starts. They tell the screen where to return
				// on close or back and which animations to use.
				CallCenter.set("GiftRecipientActivity", "itemId", giftItem.id);
				CallCenter.set("GiftRecipientActivity", "accountId", this.accountId);
				CallCenter.set("GiftRecipientActivity", "onClosePageName", "GameActivity");
				CallCenter.set("GiftRecipientActivity", "onBackPageName", "SocialActivity");
				CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", R.anim.slide_left);
				CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_out_from_right);
				
				Intent intent = CallCenter.getActivityIntent(getContext(), "GiftRecipientActivity");
				((S8Activity) getContext()).transitToActivity(intent, R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
			}
		} else {
			super.giftButtonTapped();
		}
	}

}
