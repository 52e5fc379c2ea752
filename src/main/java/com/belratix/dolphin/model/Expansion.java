/*
 * Describes one map expansion: its grid rectangle, costs, requirements, reward text and a bit-flag
 * word. Only bit 1 is read, as the disabled flag.
 */
package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.dolphin.drive.geometry.Rect;

import java.util.List;

public class Expansion extends ModelObject {
    public int id;
    public int x;
    public int z;
    public int width;
    public int height;
    public int direction;
    public int cost;
    public int favorCost;
    public int fertilizeCost;
    public int flags;
    public List<Object> neighborExpansions;
    public int numPermits;
    public int minLevel;
    public int groupSize;
    public String reward;
    public int maturity;

    public Rect rect() {
        // x and z give the rectangle's origin, and width and height its size.
        return new Rect(x, z, width, height);
    }

    public boolean hasReward()
        {
            // Both null and "" count as no reward.
            return reward != null && reward.length() > 0;
        }
    
    public boolean isDisabled() {
        // Tests bit 1 alone. Flags 3 means disabled, and flags 2 does not.
        return (flags & EXPANSION_FLAG_DISABLED) == EXPANSION_FLAG_DISABLED;
    }

    public final int EXPANSION_FLAG_DISABLED = 1;
}
