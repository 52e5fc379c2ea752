package com.belratix.dolphin.model;

import android.content.SharedPreferences;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;

import java.util.List;

/**
 * The player's own data as the server sends it (public fields named as its keys), plus the
 * level, balance and setting rules built on them.
 */
public class UserInfo extends ModelObject {
    static final String EFFECTS_SOUND_KEY = "isEffectsSoundEnabled";

    public int id;
    public String name;
    /** JSON such as {"gender":"female","index":2}; empty until chosen. */
    public String avatar;
    public int cash;
    public int favorAmount;
    public int experience;
    /** The experience the XP bar shows; it catches up with experience. */
    public int displayExperience;
    /** Neighbours, the user included. */
    public int groupSize;
    public int food;
    public int happiness;
    public int karmaAmount;
    /** Server seconds at the last sync. */
    public int serverTime;
    /** Local seconds at the last sync. */
    public long clientTime;
    /** Version of the last change event queued. */
    public int changeEventVersion;
    public StormHashMap achievementRanks;
    /** Effects sound setting; null until read from the saved preferences. */
    public Boolean effectsSoundEnabled;

    public boolean isAvatarSet() {
        return avatar != null && avatar.length() > 0;
    }

    public void setDisplayExperience(int displayExperience) {
        this.displayExperience = displayExperience;
    }

    /** The level for experience against GameContext.levelSchedule. */
    public int getLevel() {
        return levelForExperience(experience, GameContext.instance().levelSchedule);
    }

    /**
     * schedule holds the XP at which each level ends (entry L-1 for level L), so level L runs
     * from entry L-2 up to entry L-1. The level is 1 plus the entries reached, at most the
     * schedule's length (the top level). An empty or missing schedule gives 1.
     */
    public static int levelForExperience(int experience, List<?> schedule) {
        int level = 1;
        if (schedule != null) {
            for (Object threshold : schedule) {
                if (level >= schedule.size() || experience < ((Number) threshold).intValue()) {
                    break;
                }
                level++;
            }
        }
        return level;
    }

    /** Deducts a favor (gem) cost from the balance; a negative amount adds. */
    public void adjustFavorAmount(int cost) {
        favorAmount -= cost;
    }

    /** Deducts a cash cost from the balance; a negative amount adds. */
    public void adjustCashAmount(int cost) {
        cash -= cost;
    }

    /** Cash per favor point at the current level (GameContext.cashRedemptionSchedule). */
    public int cashRedemptionBasisAtCurrentLevel() {
        return scheduleValueAtLevel(GameContext.instance().cashRedemptionSchedule, getLevel());
    }

    /** Food per favor point at the current level (GameContext.foodRedemptionSchedule). */
    public int foodRedemptionBasisAtCurrentLevel() {
        return scheduleValueAtLevel(GameContext.instance().foodRedemptionSchedule, getLevel());
    }

    /**
     * A level-keyed schedule's value at level: the entry of the highest level key not above
     * it; 0 when there is none.
     */
    public static int scheduleValueAtLevel(StormHashMap schedule, int level) {
        int best = 0;
        int value = 0;
        if (schedule != null) {
            for (String key : schedule.keySet()) {
                int keyLevel = Integer.parseInt(key);
                if (keyLevel <= level && keyLevel >= best) {
                    best = keyLevel;
                    value = schedule.getInt(key);
                }
            }
        }
        return value;
    }

    public boolean isEffectsSoundEnabled() {
        if (effectsSoundEnabled == null) {
            effectsSoundEnabled = AppBase.preferences().getBoolean(EFFECTS_SOUND_KEY, true);
        }
        return effectsSoundEnabled;
    }

    /** Saves the user's settings in the app's preferences. */
    public void cacheSettings() {
        SharedPreferences.Editor editor = AppBase.preferences().edit();
        editor.putBoolean(EFFECTS_SOUND_KEY, isEffectsSoundEnabled());
        editor.commit();
    }

    /** Image name for a happiness / population ratio: sad below 1/3, neutral below 2/3, else happy. */
    public static String happinessIconForRatio(float ratio) {
        if (ratio < 1 / 3f) {
            return "happiness_sad.png";
        }
        return ratio < 2 / 3f ? "happiness_neutral.png" : "happiness_happy.png";
    }
}
