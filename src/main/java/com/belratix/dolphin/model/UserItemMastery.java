package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

/**
 * The user's mastery of an item (GameContext.userItemMastery, keyed by item id).
 */
public class UserItemMastery extends ModelObject {
    public int itemId;
    /** Factor on the item's income and food earned by mastery. */
    public int multiplier;

    /** The mastery factor on the item's income; 1 without mastery. */
    public static int incomeMultiplier(int itemId) {
        UserItemMastery mastery = GameContext.instance().userItemMastery().get(String.valueOf(itemId));
        return mastery != null && mastery.multiplier > 0 ? mastery.multiplier : 1;
    }
}
