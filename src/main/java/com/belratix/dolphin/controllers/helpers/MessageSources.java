package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageSources implements PostGameDataUpdateDelegate
{
	public List<?> groupInvites;
	public List<?> partRequests;
	public List<?> receivedGifts;
	public List<?> attacks;
	public List<?> protectionEvents;
	public List<?> hitlistNews;
	public List<?> waterEvents;

	private int unreadNewsCount = -1;
	private int unreadGiftNewsCount = 0;

	private HashSet<String> readGroupInvites = new HashSet<String>();
	private int lastReadPartRequestTime = 0;
	private int lastReadReceivedGiftTime = 0;
	private int lastReadReceivedAttackTime = 0;
	private int lastReadProtectionTime = 0;
	private int lastReadHitlistTime = 0;
	private int lastReadWaterTime = 0;

	public MessageSources()
	{
		GameController gc = GameController.instance();
		gc.registerPostGameDataUpdateDelegate("groupInvites", this);
		gc.registerPostGameDataUpdateDelegate("news", this);
	}

	public boolean hasNewMessages()
	{
		// check that any source has values
		if (groupInvites == null)
			fetchAll(); // first time

		return newMessagesCount() > 0;
	}
	
	public int unreadNewsCount()
	{
		if (unreadNewsCount < 0)
		{
			unreadNewsCount = 0;
			unreadGiftNewsCount = 0;
			
			// group invites
			for (Object requestItemObj : groupInvites)
			{
				StormHashMap requestItem = (StormHashMap) requestItemObj;
				String profileId = requestItem.getString("profileId");
				if (profileId != null && !readGroupInvites.contains(profileId))
					unreadNewsCount++;
			}

			// part requests
			for (Object partRequestObj : partRequests)
			{
				StormHashMap partRequest = (StormHashMap) partRequestObj;
				int createdTime = partRequest.getInt("createdTime");
				if (createdTime > lastReadPartRequestTime)
					unreadNewsCount++;
			}

			// received gifts
			for (Object receivedGiftObj : receivedGifts)
			{
				ReceivedGiftItem receivedGift = (ReceivedGiftItem) receivedGiftObj;

				if (receivedGift.hasAcceptedGift)
					continue;
				
				int receivedTime = receivedGift.receivedTime;

				if (receivedTime > lastReadReceivedGiftTime)
				{
					unreadGiftNewsCount++;
				}
			}
			unreadNewsCount += unreadGiftNewsCount;

			// received attacks
			for (Object attackObj : attacks)
			{
				StormHashMap attack = (StormHashMap) attackObj;
				int createdTime = attack.getInt("createdTime");
				if (createdTime > lastReadReceivedAttackTime)
					unreadNewsCount++;
			}

			// protection events
			for (Object protectionEventObj : protectionEvents)
			{
				StormHashMap protectionEvent = (StormHashMap) protectionEventObj;
				int createdTime = protectionEvent.getInt("createdTime");
				if (createdTime > lastReadProtectionTime)
					unreadNewsCount++;
			}

			// hit list news
			for (Object hitNewsEventObj : hitlistNews)
			{
				StormHashMap hitNews = (StormHashMap) hitNewsEventObj;
				int createdTime = hitNews.getInt("createdTime");
				if (createdTime > lastReadHitlistTime)
					unreadNewsCount++;
			}

			// water events
			for (Object waterEventObj : waterEvents)
			{
				StormHashMap waters = (StormHashMap) waterEventObj;
				int createdTime = waters.getInt("createdTime");
				if (createdTime > lastReadWaterTime)
					unreadNewsCount++;
			}
		}

		return unreadNewsCount;
	}

	public int unreadGiftNewsCount() {
	    unreadNewsCount();
	    
	    return unreadGiftNewsCount;
	}
	
	public void fetchAll()
	{
		// fetch all data
		fetchGroupData();
		fetchGiftData();
		fetchPartRequests();
		fetchAttacks();
		fetchProtectionEvents();
		fetchHitListNews();
		fetchWaterEvents();
	}

	private List<?> clearOldArrayIfNewArrayIsNull(List<?> newArray, List<?> oldArray)
	{
		List<?> retArray = newArray;

		if (retArray == null)
		{
			if (oldArray != null)
			{
				// clear old array instead of creating new
				oldArray.clear();
				retArray = oldArray;
			}
			else
			{
				retArray = new ArrayList<Object>(1);
			}

		}
		return retArray;
	}

	private void fetchGroupData()
	{
		GameContext gcontext = GameContext.instance();
		groupInvites = clearOldArrayIfNewArrayIsNull(gcontext.groupInvites, groupInvites);
	}

	private void fetchGiftData()
	{
		GameContext gcontext = GameContext.instance();
		StormHashMap news = gcontext.news;
		List<?> newGifts = (news != null) ? news.getArray("receivedGifts") : null;
		
		receivedGifts = clearOldArrayIfNewArrayIsNull(newGifts, receivedGifts);
	}

	private void fetchPartRequests()
	{
		GameContext gcontext = GameContext.instance();
		StormHashMap news = gcontext.news;
		List<?> newPartRequests = (news != null) ? news.getArray("partRequests") : null;

		partRequests = clearOldArrayIfNewArrayIsNull(newPartRequests, partRequests);
	}

	private void fetchAttacks()
	{
		GameContext gcontext = GameContext.instance();
		StormHashMap news = gcontext.news;
		List<?> newAttacks = (news != null) ? news.getArray("receivedAttacks") : null;

		attacks = clearOldArrayIfNewArrayIsNull(newAttacks, attacks);
	}

	private void fetchProtectionEvents()
	{
		GameContext gcontext = GameContext.instance();
		StormHashMap news = gcontext.news;
		List<?> newProtectionEvents = (news != null) ? news.getArray("protectionEvents") : null;

		protectionEvents = clearOldArrayIfNewArrayIsNull(newProtectionEvents, protectionEvents);
	}

	private void fetchHitListNews()
	{
		GameContext gcontext = GameContext.instance();
		StormHashMap news = gcontext.news;
		List<?> newHitListNews = (news != null) ? news.getArray("hitlistNews") : null;

		hitlistNews = clearOldArrayIfNewArrayIsNull(newHitListNews, hitlistNews);
	}

	private void fetchWaterEvents()
	{
		GameContext gcontext = GameContext.instance();
		StormHashMap news = gcontext.news;
		List<?> newWaters = (news != null) ? news.getArray("waterEvents") : null;
		
		waterEvents = clearOldArrayIfNewArrayIsNull(newWaters, waterEvents);
	}

	public int newMessagesCount()
	{
		return groupInvites.size() + receivedGifts.size() + partRequests.size() + attacks.size() + protectionEvents.size()
				+ hitlistNews.size() + waterEvents.size();

	}

	public void resetUnreadNewsCount()
	{
		// group invites
		for (Object requestItemObj : groupInvites)
		{
			StormHashMap requestItem = (StormHashMap) requestItemObj;
			String profileId = requestItem.getString("profileId");
			if (profileId != null)
				readGroupInvites.add(profileId);
		}

		// part requests
		for (Object partRequestObj : partRequests)
		{
			StormHashMap partRequest = (StormHashMap) partRequestObj;
			int createdTime = partRequest.getInt("createdTime");
			if (createdTime > lastReadPartRequestTime)
				lastReadPartRequestTime = createdTime;
		}

		// received gifts
		for (Object receivedGiftObj : receivedGifts)
		{
			ReceivedGiftItem receivedGift = (ReceivedGiftItem) receivedGiftObj;

			if (receivedGift.hasAcceptedGift)
				continue;
			
			int receivedTime = receivedGift.receivedTime;
			if (receivedTime > lastReadReceivedGiftTime)
				lastReadReceivedGiftTime = receivedTime;
		}

		// received attacks
		for (Object attackObj : attacks)
		{
			StormHashMap attack = (StormHashMap) attackObj;
			int createdTime = attack.getInt("createdTime");
			if (createdTime > lastReadReceivedAttackTime)
				lastReadReceivedAttackTime = createdTime;
		}

		// protection events
		for (Object protectionEventObj : protectionEvents)
		{
			StormHashMap protectionEvent = (StormHashMap) protectionEventObj;
			int createdTime = protectionEvent.getInt("createdTime");
			if (createdTime > lastReadProtectionTime)
				lastReadProtectionTime = createdTime;
		}

		// hit list news
		for (Object hitListEventObj : hitlistNews)
		{
			StormHashMap hitListEvent = (StormHashMap) hitListEventObj;
			int createdTime = hitListEvent.getInt("createdTime");
			if (createdTime > lastReadHitlistTime)
				lastReadHitlistTime = createdTime;
		}

		// water events
		for (Object waterEventObj : waterEvents)
		{
			StormHashMap waterEvent = (StormHashMap) waterEventObj;
			int createdTime = waterEvent.getInt("createdTime");
			if (createdTime > lastReadWaterTime)
				lastReadWaterTime = createdTime;
		}

		unreadNewsCount = 0;
		unreadGiftNewsCount = 0;
	}

	@Override
	public void gameDataDidUpdate(String updatedDataName)
	{
		unreadNewsCount = -1;

		// fetch all data if we are not showing the message center activity right now
		S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
		if (activity instanceof MessageCenterActivity)
			activity.refresh();
		else
			fetchAll();
	}
}
