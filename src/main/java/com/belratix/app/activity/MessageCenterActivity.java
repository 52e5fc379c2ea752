/*
 * Builds the message screen as one scrolling list. onCreate sets the list layout and calls
 * refresh, which calls fetchAll on the shared MessageSources and clears listContainer. It then
 * appends rows in a fixed order: neighbour invites, part requests, received gifts, and then the
 * attack, protection, hit-list and watering news through addNews and addNewsRow. Last, it resets
 * the unread news count.
 */
package com.belratix.app.activity;

import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.view.NewsFeedRowView;
import com.belratix.dolphin.view.PartRequestRowView;

import java.util.List;

/**
 * The message center: neighbour invites, part requests, received gifts and the news (attacks,
 * protection, hit list, watering) from MessageSources. Opening it marks them read.
 */
public class MessageCenterActivity extends S8Activity {
	/**
	 * Static, so every instance of this screen and every caller of messageSources() share one
	 * object.
	 */
	private static MessageSources sources;

	/** The one MessageSources of the game, made on first use. */
	public static MessageSources messageSources() {
		if (sources == null) {
			sources = new MessageSources();
		}
		return sources;
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		setListLayout("Messages");
		refresh();
	}

	@Override
	public void refresh() {
		MessageSources ms = messageSources();
		ms.fetchAll();
		// Clearing first keeps a repeated refresh from showing each row twice.
		listContainer.removeAllViews();
		for (Object o : ms.groupInvites) {
			NeighborRequestRowView row = new NeighborRequestRowView(this);
			row.setWithRequestItem((StormHashMap) o);
			listContainer.addView(row);
		}
		for (Object o : ms.partRequests) {
			PartRequestRowView row = new PartRequestRowView(this);
			row.setWithRequestItem((StormHashMap) o);
			listContainer.addView(row);
		}
		for (Object o : ms.receivedGifts) {
			ReceivedGiftItem gift = (ReceivedGiftItem) o;
			// A gift row has no sender, so its profile id, name and sender id are all empty
			// strings.
			addNewsRow("", "", "", gift.hasAcceptedGift ? "You accepted a gift." : "You received a gift!", gift.receivedTime);
		}
		addNews(ms.attacks);
		addNews(ms.protectionEvents);
		addNews(ms.hitlistNews);
		addNews(ms.waterEvents);
		ms.resetUnreadNewsCount();
	}

	/** News items: "fromProfileId", "fromName", "message", "createdTime". */
	protected void addNews(List<?> news) {
		for (Object o : news) {
			StormHashMap n = (StormHashMap) o;
			String from = n.getString("fromProfileId");
			// A missing fromProfileId becomes "" for the profile id but stays null as the sender
			// id. A missing createdTime reads as 0 through getInt.
			addNewsRow(from == null ? "" : from, n.getString("fromName"), from, n.getString("message"), n.getInt("createdTime"));
		}
	}

	protected void addNewsRow(String profileId, String name, String fromId, String message, int time) {
		NewsFeedRowView row = new NewsFeedRowView(this);
		row.setUp(profileId, name, fromId, message, "-1", time);
		listContainer.addView(row);
	}
}
