/*
 * Holds a creature's breeding and morphing costs and maturities, income schedule id, weight, sound
 * file and an extra info map as public fields, plus a static helper that builds habitat thumbnail
 * URLs.
 */
package com.belratix.creature.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

public class Creature extends ModelObject {
    public String animalSoundFileName;
    public int breedingCost;
    public int breedingFavorCost;
    public int breedingInstantCompleteCost;
    public int breedingMaturity;
    public int incomeScheduleId;
    public StormHashMap info;
    public int isParent;
    public int morphingInstantCompleteCost;
    public int morphingMaturity;
    public int weight;

    /**
     * Joins the configured habitat image path, type and level with the content CDN version as a
     * query string; type 3, level 2 yields thumb_habitat3-2.png?v= plus that version, after the
     * path.
     */
    public static String habitatImageUrl(int habitatType,int habitatLevel){	
        return String.format("%sthumb_habitat%d-%d.png?v=%s", GameContext.instance().appConstants.habitatImagePath,habitatType,habitatLevel,GameContext.instance().contentCdnVersion);
    }
}
