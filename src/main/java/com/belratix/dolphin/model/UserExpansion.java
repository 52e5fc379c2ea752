package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;

/**
 * An expansion the user has bought: its id and when its construction matures (server seconds).
 */
public class UserExpansion {
    public int expansionId;
    public int matureTimestamp;

    /** (-1, 0) is the "none" placeholder. */
    public static UserExpansion userExpansion(int expansionId, int matureTimestamp) {
        UserExpansion userExpansion = new UserExpansion();
        userExpansion.expansionId = expansionId;
        userExpansion.matureTimestamp = matureTimestamp;
        return userExpansion;
    }

    /** False for the placeholder. */
    public boolean isValid() {
        return expansionId >= 0;
    }

    public boolean isComplete() {
        return GameContext.instance().now() >= matureTimestamp;
    }

    /** Seconds until complete, never below 0. */
    public int secondsToMaturity() {
        return Math.max(0, matureTimestamp - GameContext.instance().now());
    }

    /** The expansion's definition, null if GameContext.expansions lacks it. */
    public Expansion expansion() {
        return (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
    }
}
