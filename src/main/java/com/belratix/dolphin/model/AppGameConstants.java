package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.base.util.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's server-driven constants (public fields named as the server's keys); the game's
 * constants extend it.
 */
public class AppGameConstants extends ModelObject {
    public float cameraSlope;
    public boolean isCollectionEnabled;
    /** Players at or below this level count as newbies. */
    public int newbieLevel;
    /** Milliseconds. */
    public int newbieHelpTextDelayMultiplier;
    public float zoomMinRatio;
    public String googleAnalyticsAccountId = "";
    /** Seconds between uploads of queued change events. */
    public int changeEventSyncInterval;
    /** Item id of the expansion permit; 0 means none. */
    public int expansionPermitId;
    public boolean isProratedFertilizeCost;
    /** Seconds the prorated remaining time is rounded up to. */
    public int proratedTimeInterval;
    /** Happiness ratio used when the population is 0. */
    public float happinessNeutral;
    public int minimumLevelForBuyFood;
    public int homeFavorButtonMinLevel;

    public float cameraSlope() {
        return cameraSlope;
    }

    /** The dialogs' guide text or image key; none by default. */
    public String gameGuide() {
        return null;
    }

    /**
     * Resource id of the guide image, asked for when gameGuide() is set: the drawable the keeper
     * buttons show for the avatar's "index" (avatar_N); 0 for none.
     */
    public int guideImageId() {
        try {
            return ResourceHelper.getDrawable("avatar_" + new JSONObject(gameGuide()).optInt("index"));
        } catch (JSONException e) {
            return 0;
        }
    }

    /** Frames per second for particles: the game loop's rate by default. */
    public int getParticleTargetFPS() {
        return 30;
    }
}
