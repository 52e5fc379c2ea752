package com.belratix.base;

import com.belratix.app.model.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Root of the game state: the ad tree, the server constants and the time each server key was last
 * merged.
 */
public abstract class RootGameContext {

    /** Ads by place: "dialog", "menu", "avatar", each with an "ads" list. */
    public StormHashMap ads;
    public AppConstants appConstants;

    /** Local time (ms) at which each key was last merged from the server. */
    protected final Map<String, Long> timestamps = new HashMap<String, Long>();

    /** The shared context, as registered in ConfigManager under "GameContext". */
    public static RootGameContext instance() {
        return (RootGameContext) ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTEXT);
    }

    public abstract boolean hasChangeEvents();
    public abstract void mergeChanges(StormHashMap changes);
    public abstract void cacheUserInfo();
    public abstract float getNewbieHelpTextDelayMultiplierInSeconds();
    public abstract float getZoomMinRatio();
    public abstract String getGameGuide();
    public abstract int getGuideImageId();

    protected void removeTimestampForKey(String key) {
        synchronized (timestamps) {
            timestamps.remove(key);
        }
    }

    protected void updateTimestampForKey(String key) {
        synchronized (timestamps) {
            timestamps.put(key, System.currentTimeMillis());
        }
    }
}
