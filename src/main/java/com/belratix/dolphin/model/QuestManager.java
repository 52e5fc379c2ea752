package com.belratix.dolphin.model;

import com.belratix.app.model.Item;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the player's deeds that quests track: items gained, cash spent and daily bonuses
 * collected. Quest notifications stay blocked until login unblocks them.
 */
public class QuestManager {
    private static QuestManager instance;

    protected boolean blockNotifications = true;
    /** Item id to quantity gained. */
    public final Map<Integer, Integer> itemsGained = new HashMap<Integer, Integer>();
    public int cashSpent;
    public int dailyBonusCount;

    public static QuestManager instance() {
        if (instance == null) {
            instance = new QuestManager();
        }
        return instance;
    }

    public void setBlockNotifications(boolean block) {
        blockNotifications = block;
    }

    public void updateDailyBonusCount() {
        dailyBonusCount++;
    }

    public void gainItem(Item item, int quantity) {
        Integer held = itemsGained.get(item.id);
        itemsGained.put(item.id, (held == null ? 0 : held) + quantity);
    }

    /** Cash spent, on item (may be null). */
    public void spendCash(int amount, Item item) {
        cashSpent += amount;
    }
}
