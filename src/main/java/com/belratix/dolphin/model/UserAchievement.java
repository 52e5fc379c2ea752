package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

/**
 * The user's achievement ranks (userInfo.achievementRanks, keyed by achievement id).
 */
public class UserAchievement {
    public final StormHashMap achievementRanks;

    public UserAchievement(StormHashMap achievementRanks) {
        this.achievementRanks = achievementRanks != null ? achievementRanks : new StormHashMap();
    }
}
