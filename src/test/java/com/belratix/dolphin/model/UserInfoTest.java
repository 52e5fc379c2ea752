/*
 * Checks how UserInfo turns experience into a level against a list of thresholds, how a cost
 * adjusts cash and gems, and how a level-keyed schedule picks its value.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.assertEquals;

import com.belratix.base.StormHashMap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** UserInfo's level, balance and schedule rules. */
public class UserInfoTest {
    /**
     * Thresholds in ascending order; the level is 1 plus the number reached, capped at the list's
     * length.
     */
    static final List<Object> SCHEDULE = Arrays.<Object>asList(100, 250, 500);

    @Test
    public void levelCountsTheThresholdsReached() {
        // 0 and 99 reach no threshold and give level 1; 100 reaches one and gives 2; 499 reaches
        // 100 and 250 and gives 3.
        assertEquals(1, UserInfo.levelForExperience(0, SCHEDULE));
        assertEquals(1, UserInfo.levelForExperience(99, SCHEDULE));
        assertEquals(2, UserInfo.levelForExperience(100, SCHEDULE));
        assertEquals(3, UserInfo.levelForExperience(499, SCHEDULE));
    }

    @Test
    public void levelStopsAtTheScheduleLength() {
        // 10000 reaches all three thresholds, yet the level stops at 3; with no schedule the level
        // is 1.
        assertEquals(3, UserInfo.levelForExperience(10000, SCHEDULE));
        assertEquals(1, UserInfo.levelForExperience(10000, null));
    }

    @Test
    public void adjustDeductsACost() {
        UserInfo userInfo = new UserInfo();
        userInfo.cash = 100;
        userInfo.favorAmount = 10;
        // A positive amount is a cost and is subtracted, so 100 becomes 70; the negative favor
        // amount adds 5, so 10 becomes 15.
        userInfo.adjustCashAmount(30);
        userInfo.adjustFavorAmount(-5);
        assertEquals(70, userInfo.cash);
        assertEquals(15, userInfo.favorAmount);
    }

    @Test
    public void scheduleUsesTheHighestLevelNotAbove() {
        StormHashMap schedule = new StormHashMap();
        schedule.put("1", 100);
        schedule.put("5", 200);
        schedule.put("10", 400);
        // Keys are levels as strings; the value is taken from the highest key not above the level:
        // 4 uses "1", 9 uses "5", 30 uses "10".
        assertEquals(100, UserInfo.scheduleValueAtLevel(schedule, 4));
        assertEquals(200, UserInfo.scheduleValueAtLevel(schedule, 9));
        assertEquals(400, UserInfo.scheduleValueAtLevel(schedule, 30));
    }
}
