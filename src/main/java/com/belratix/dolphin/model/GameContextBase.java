/*
 * Holds shared game state: user info, boards, schedules, catalogs and a list of pending change
 * events, with helpers over them. Server-relative time comes from userInfo's serverTime and
 * clientTime. addChangeEvent numbers each event from userInfo.changeEventVersion under a lock on
 * the list, and getChangeEvents drains the list into one string. mergeChanges copies a dictionary
 * of updates onto public fields by name through reflection. Tasks passed to enqueueTask before
 * processTaskQueue runs are posted to a Handler once.
 */
package com.belratix.dolphin.model;

import android.os.Handler;
import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameContextBase extends RootGameContext {
	/**
	 * now, addChangeEvent, userAchievements and several other methods read it without a null
	 * check, so it must be set before they are called.
	 */
	public volatile UserInfo userInfo;
	public Object currentIsland;
	public Object currentUserIsland;
	public int isHighEndDevice;
    public String serverReferenceTime;
    public int lastSimulationTime;
    public ArrayList<ChangeEvent> changeEvents = new ArrayList<ChangeEvent>();
    public StormHashMap driveStarData;
    public String initialFoliages;
    public Board board;
    public Board foreignBoard;
    public ProfileInfo foreignProfileInfo;
    public LoginInfo loginInfo;
    public ArrayList<StormHashMap> tutorialData;
	public HashMap<String, UserItem> storedItems;
	public HashMap<String, Object> userAttractions;
	public ArrayList<Integer> saleItems;
	public ArrayList<Object> karmaList;
	public StormHashMap selectSpriteGroupTypeIds;
	public ArrayList<StormHashMap> groupMembers;
	public StormHashMap zooRatings;
	public StormHashMap foreignUserAnimals;
	public StormHashMap userAnimals;
    public StormHashMap boardRatings;
    /**
     * Decides what currentBoard returns. Change it through setBoardType so the board's cells
     * follow the new type.
     */
    protected CurrentBoardType boardType;
    public StormHashMap spriteGroupTypes; 
    public StormHashMap userPens;
	public StormHashMap expansions;
	public StormHashMap userSlots;
	public StormHashMap foodRedemptionSchedule;
	public StormHashMap energySchedule;
	public StormHashMap breedingSlotsSchedule;
	public StormHashMap cashRedemptionSchedule;
    public StormHashMap factorySchedule;
    public StormHashMap roostCostArray;
    public StormHashMap breedingUnlockCostArray;
    public ArrayList<Object> levelSchedule;
    public ArrayList<Ensemble> ensembles;
    public ArrayList<Object> bankSchedule;
    public StormHashMap ensemblePartFrequencies;
    public StormHashMap healthSchedule;
    public StormHashMap schedules;
    public StormHashMap breedingCaveCostArray;
    public StormHashMap metaMorphosisCaveCostArray;
    public StormHashMap cachedQuests;
    public StormHashMap quests;
    public Quest tutorialQuest;
    public StormHashMap islandOverviews;
    public StormHashMap visitedIslandOverviews;
    public HashMap<String, CategorySlot> cachedCategorySlots;
    public HashMap<String, CategorySlot> categorySlots;
    public HashMap<String, Achievement> achievements;
    public HashMap<String, UserItemMastery> userItemMastery;
    public HashMap<String, UserEnsembleMastery> userEnsembleMastery;
    public HashMap<String, Object> catalogs;
    public String cachedSystemDataVersion;
    public HashMap<String, GiftItem> giftItems;
    
    public StormHashMap hotTip;
    public HashMap<String, ArrayList<ItemMastery>> itemMastery;
    public ArrayList<AvatarMarketTab> avatarMarketTabs;
    public HashMap<Integer, Item> items;

	public StormHashMap appResources;

	public ArrayList<Object> contractCategories;

	protected StormHashMap crossBreedingParents;

	public StormHashMap crossBreedingInfos;

	public HashMap<String, Object> djSets;

	public StormHashMap offerItems;

	public ArrayList<Object> giftCategories;

	public ArrayList<Object> groupInvites;

	public ArrayList<Object> suggestedGroupInvites;

	public StormHashMap crossBreedingUnlockCostArray;

	public ArrayList<Object> receivedGifts;

	public ArrayList<DisplayNotice> optionalNotices;

	public ArrayList<Object> mandatoryNotices;

	public ArrayList<Object> microTappableRewardInfo;

	public ArrayList<GameAppDescription> availableGameApps;

	public ArrayList<MarketTab> marketTabs;

	public HashMap<Integer, Item> cachedItems;

	public String systemDataVersion;

	public UserAchievement userAchievements;

    public String groupMarker;

    public StormHashMap expansionCosts;

    public ArrayList<Object> appleStoreProductIds;

	public Board currentBoard() {
        // Home gives board, Foreign and Rival both give foreignBoard, and RpgArea, Arena or an
        // unset type give null.
        Board board = null;
        if (boardType == CurrentBoardType.Home) {
            board = this.board;
        }
        else if (boardType == CurrentBoardType.RpgArea || boardType == CurrentBoardType.Arena) {
            // these board types have no board here
        }
        else if (boardType == CurrentBoardType.Foreign) {
            board = foreignBoard;
        }
        else if (boardType == CurrentBoardType.Rival) {
            board = foreignBoard;
        }
        return board;
    }

    public CurrentBoardType boardType() {
        return this.boardType;
    }

    public void setBoardType(CurrentBoardType boardType) {
        // The type is stored first so that currentBoard picks the board for the new type before
        // its cells are updated.
        this.boardType = boardType;
        Board curBoard = this.currentBoard();
    	if (curBoard != null) {
    		curBoard.setCellsToBoardType(boardType);
    	}
    }

    public boolean isCurrentBoardForeign() {
        return boardType == CurrentBoardType.Foreign;
    }

    public boolean isCurrentBoardHome() {
        return boardType == CurrentBoardType.Home;
    }

    public boolean isCurrentBoardRpgArea() {
        return boardType == CurrentBoardType.RpgArea;
    }

    public boolean isCurrentBoardRival() {
        return boardType == CurrentBoardType.Rival;
    }

    public boolean isCurrentBoardArena() {
        return boardType == CurrentBoardType.Arena;
    }

    public int now() {
        // Server time plus the seconds elapsed on the client since clientTime was recorded.
        // Example: clientTime 1000, serverTime 5000 and a client clock at 1010 s give 5010.
        return (int)((System.currentTimeMillis() / 1000) - userInfo.clientTime) + userInfo.serverTime;
    }

    public double nowAsDouble() {
        return (System.currentTimeMillis() / 1000.0) - userInfo.clientTime + userInfo.serverTime;
    }

    public long nowInMilliseconds() {
        return (long) Math.floor(nowAsDouble() * 1000);
    }

    @Override
    public boolean hasChangeEvents() {
    	return !changeEvents.isEmpty(); 
    }
 
    public int getNumberOfChangeEvents() {
    	return changeEvents.size();
    }

    public void addChangeEvent(ChangeEvent ce) {
        synchronized (changeEvents) {
	        // The version counter is bumped and stored back inside the lock, so concurrent adds
	        // get distinct, increasing versions. Example: counter 7 gives this event 8 and leaves
	        // the counter at 8.
	        int eventVersion = userInfo.changeEventVersion + 1;
	        ce.version = eventVersion;
	        userInfo.changeEventVersion = eventVersion;
	        changeEvents.add(ce);
        }
        // The collectible pick runs outside the lock, and only when collection is enabled and the
        // user is at level 4 or higher.
        if (appConstants.isCollectionEnabled && userInfo.getLevel() >= 4) {
            CollectionManager.instance().selectCollectibleItem(ce);
        }
    }
 
    public String getChangeEvents() {
    	// Each event is written as its csv text, a comma and its collectionItemId, with events
    	// joined by ";". The list is emptied afterwards, so a second call without new events
    	// returns "".
    	StringBuilder changes = new StringBuilder(1000);
        synchronized (changeEvents){
        	if (changeEvents.size() > 0) {
		        for(ChangeEvent ce : changeEvents) {
		            if (changes.length() > 0) {
		                changes.append(";");
		            }
		            changes.append(ce.csv());
		            changes.append("," + ce.collectionItemId);
		        }
		        changeEvents.clear();
        	}
        }
        return changes.toString();
    }

    public void resetChangeEvents() {
    	synchronized (changeEvents) {
			changeEvents.clear();
		}
    }

    /**
     * Keeps only events with version 0 or above userInfo.changeEventVersion, in the same list, so
     * an event added meanwhile is kept. Does nothing when userInfo is null.
     */
    public void validateChangeEvents() {
        if (userInfo != null) {
            synchronized (changeEvents) {
            	int version = userInfo.changeEventVersion;
                ArrayList<ChangeEvent> oldChangeEvents = new ArrayList<ChangeEvent>(changeEvents);
                changeEvents.clear();
                for (ChangeEvent ce : oldChangeEvents ) {
                	// Example: with a counter of 5 and events at versions 0, 4 and 6, only 0 and 6
                	// stay.
                	if (ce.version == 0 || ce.version > version) {
                		changeEvents.add(ce);
                	}
				}
			}
		}
	}
    
	public HashMap<String, UserItem> storedItems() {
		// The lazy getters from here on create an empty collection on first use and store it, so
		// every later call returns the same instance.
		if (storedItems == null) {
			storedItems = new HashMap<String, UserItem>();
		}
		return storedItems;
	}
	
	public void setStoredItems(HashMap<String, UserItem> storedItems){
		this.storedItems = storedItems;
	}
	
	public HashMap<String, UserItemMastery> userItemMastery() {
		if (userItemMastery == null) {
			userItemMastery = new HashMap<String, UserItemMastery>();
		}
		return userItemMastery;
	}
	
	public HashMap<String, Object> userAttractions() {
		if (userAttractions == null) {
			userAttractions = new HashMap<String, Object>();
		}
		return userAttractions;
	}

	public ArrayList<Integer> saleItems() {
		if (saleItems == null) {
			saleItems = new ArrayList<Integer>();
		}
		return saleItems;
	}
	
	@Override
	public void mergeChanges(StormHashMap dic) {
		Class<? extends GameContextBase> myClass = this.getClass();
		for (String key : dic.keySet()) {
			Object obj = dic.get(key);
			// "items" is handled apart from the other keys. "[empty]" clears the map, a
			// StormHashMap is converted by setItems, and any other value is skipped.
			if (key.equals("items")) {
				if ("[empty]".equals(obj)) {
					items = null;
				}else if (obj.getClass() == StormHashMap.class) {
					setItems((StormHashMap)obj);
				}
				continue;
			}
			Field field = null;
		    try {
		        // getField finds only public fields, including inherited ones. A key with no such
		        // field is logged and skipped.
		        field = myClass.getField(key);
		        Class<?> fieldType = field.getType();
		        if (field != null) {
		        	// "[empty]" clears the field and drops its timestamp, while JSONObject.NULL
		        	// clears it but still refreshes the timestamp.
		        	if ("[empty]".equals(obj)) {
		        		field.set(this, null);
		                removeTimestampForKey(key);
		        		continue;
		        	}
		        	if (obj == JSONObject.NULL) {
		        		field.set(this, null);
		        	}
		        	else if (fieldType == String.class) {
		        		// A String field takes the value's text form whatever its type. Other
		        		// fields take the value as is, and a type mismatch is logged rather than
		        		// thrown.
		        		field.set(this, obj.toString());
		        	}
		        	else {
		        		field.set(this, obj);
		        	}
		            
		            updateTimestampForKey(key);
		        }
		    } catch (SecurityException e) {
		    	Log.e("AppLog", "", e);
		    } catch (NoSuchFieldException e) {
		    	Log.d("AppLog", "need to add " + key + " into GameContext : " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e("AppLog", "wrong value type for " + key + "[" + field.getType().toString() + "]: " + obj.getClass());
			} catch (IllegalAccessException e) {
				Log.e("AppLog", "", e);
			} 
		}
	}
	
	private List<Runnable> taskQueue = new ArrayList<Runnable>();
	private boolean hasLoaded = false;
	/**
	 * Tasks are kept only until processTaskQueue has run. After that, tasks passed here are
	 * neither queued nor run.
	 */
	public void enqueueTask(Runnable task) {
		if (!hasLoaded) {
			if (taskQueue == null) {
				taskQueue = new ArrayList<Runnable>();
			}
			taskQueue.add(task);
		}
	}
	
	public void processTaskQueue() {
		if (!hasLoaded) {
			if (taskQueue != null) {
				// The Handler attaches to the calling thread's Looper, so the tasks later run on
				// that thread in the order they were queued.
				Handler handler = new Handler();
				for (Runnable runnable : taskQueue) {
					handler.post(runnable);
				}
			}
			hasLoaded = true;
		}
	}
	
	public void setItems(StormHashMap items) {
		HashMap<Integer, Item> hashData = new HashMap<Integer, Item>(items.size());
		for (Map.Entry<String, Object> item : items.entrySet()) {
			// Each key must be a decimal integer string, for example "42" becomes 42, and each
			// value must be an Item, or the conversion throws.
			hashData.put(Integer.valueOf(item.getKey()), (Item) item.getValue());
		}
		this.items = hashData;
	}


	public UserAchievement userAchievements() {
        if (userAchievements == null) {
            // Built once from userInfo.achievementRanks. Later changes to the ranks do not rebuild
            // it.
            userAchievements = new UserAchievement(userInfo.achievementRanks);
        }
        return userAchievements;
    }

    public StormHashMap crossBreedingParents()
    {
        // Built once and cached, so changes to crossBreedingInfos after the first call are not
        // reflected.
        if (crossBreedingParents == null)
        {
        	crossBreedingParents = new StormHashMap();

            if (crossBreedingInfos != null)
            {
                for (Object first : crossBreedingInfos.keySet())
                {
                    String firstKey = first.toString(); 
                    // Every key at both levels is collected with a null value and duplicates
                    // collapse. Example: {"a": {"b": .., "c": ..}} yields the keys a, b and c.
                    crossBreedingParents.put(firstKey, null);
                    StormHashMap dic = (StormHashMap)crossBreedingInfos.get(firstKey);
                    if (dic != null)
                    {
                    	for (Object second : dic.keySet())
                        {
                            String secondKey = second.toString();
                            crossBreedingParents.put(secondKey, null);
                        }
                    }
                }
            }
        }
        return crossBreedingParents;
    }


	public void setCashRedemptionSchedule(StormHashMap schedule) {
		cashRedemptionSchedule = schedule;
	}

	@Override
	public void cacheUserInfo() {
		userInfo.cacheSettings();
	}

	@Override
	public float getNewbieHelpTextDelayMultiplierInSeconds() {
		if (userInfo.getLevel() <= appConstants.newbieLevel) {
			// The constant is divided by 1000, so 2500 gives 2.5 for users at or below
			// newbieLevel. Everyone else gets 1.
			return appConstants.newbieHelpTextDelayMultiplier / 1000.0f;
		}
		return 1.0f;
	}

	@Override
	public float getZoomMinRatio() {
		return appConstants.zoomMinRatio;
	}

	@Override
	public String getGameGuide() {
		return appConstants == null ? null : appConstants.gameGuide();
	}

	@Override
	public int getGuideImageId() {
		return appConstants.guideImageId();
	}

	public int isHighEndDevice() {
		return isHighEndDevice;
	}
    
	
}
