/*
 * Extends the creature citizen with a display scale for each stage, a facing direction taken from
 * the path, a morph check, a HUD image name and four comparators for sorting lists. update reads
 * the item's creature info for the current stage and sets scale and priority. orientation compares
 * the next path vertex with the last position. The comparators sort through item(), level(),
 * canMorph and typeForComparison.
 */
package com.belratix.app.model;

import com.belratix.app.view.CitizenDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.creature.model.CreatureCitizen;
import com.belratix.creature.model.CreatureItem;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.Comparator;
import java.util.HashMap;

public class Citizen extends CreatureCitizen
{
    public String name;
    
    public Citizen() 
    {
    }

    public Citizen(StormHashMap dict) 
    {
        super(dict);
    }
    
    /**
     * Static factory that forwards the dictionary to the dictionary constructor.
     */
    public static Citizen citizenWithDictionary(StormHashMap dictionary) 
    {
        Citizen citizen = new Citizen(dictionary);
        return citizen;
    }

    // We want a different drivestar class for this model (CitizenDriveStar)
    @Override
    public DriveStar driveStarInstanceForThisModel() 
    {
        return new CitizenDriveStar(this);
    }
    
    @Override
    public void update()
    {
        // The stage key is "stage" followed by the current stage number, for example "stage2".
        CreatureItem item = Item.loadById(itemId);
        StringBuffer sb = new StringBuffer("stage");
        sb.append(currentStage());
        StormHashMap stageInfo = item.creature.info.getDictionary(sb.toString());
        if (stageInfo == null)
        {
            scale = GameContext.instance().appConstants.defaultAnimationScale;
        }
        else
        {
            scale = stageInfo.getFloat("scale");
            float scaleIncreRate = stageInfo.getFloat("scaleIncreRate");
            // The growth repeats every three levels, because (level - 1) % 3 is taken first. With
            // a base of 1.0 and a rate of 0.1, level 5 gives 1.0 * (1 + 1 * 0.1) = 1.1, and level
            // 4 gives 3 % 3 = 0, so 1.0. A rate of zero keeps the base scale.
            if (scaleIncreRate != 0.0)
                scale = (float) (scale * (1.0+(level()-1)%3 * scaleIncreRate));
        }
        
        // Priority is set to 20 on every update, whatever the stage.
        priority = 20;
    }
    
    /**
     * Override the CreatureCitizen orientation
     */
    @Override
    public int orientation()
    {
        int newOrientation;
        // An index before the start or past the end of the path returns the stored orientation. A
        // computed value is never written back to that field.
        if (currentPathIndex < 0)
        {
            return orientation;
        }
        if (currentPathIndex >= path.size())
        {
            return orientation;
        }
        
        Vertex destination = path.get(currentPathIndex);
        //this is not based on path size. there are gaps between paths.
        float dx = destination.x - lastPosition.x;
        float dz = destination.z - lastPosition.z;
        
        // The larger of dx and dz picks the direction. dx = 5, dz = 0 gives 1. dz = -5, dx = 0
        // gives 2. dx = -5, dz = 0 gives 3. dz = 5, dx = 0 gives 0. No movement gives 0.
        if (dz < dx) // up
        { 
            if (dz >= -dx) // right
                newOrientation = 1;
            else
                newOrientation = 2;
        }
        else // down
        { 
            if (dz >= -dx) // right
                newOrientation = 0;
            else
                newOrientation = 3;
        }
        
        return newOrientation;
    }

    /**
     * Integer division sets the level the experience has earned. With 3 feedings per level,
     * experience 7 gives 2, so a citizen at level 2 cannot morph and one at level 1 can.
     */
    public boolean canMorph()
    {
        return (this.experience/GameContext.instance().appConstants.numberOfFeedingPerLevel) != this.level();
    }
    
    public String hudImageName()
    {
        int curLevel = this.level();
        // Each phase covers three levels: levels 1 to 3 give phase 1 and levels 4 to 6 give phase
        // 2. Item 12 at level 5 gives "hud_button_creature_12_2.png".
        int phase = (int)Math.ceil(curLevel/3.0f);
        StringBuffer name = new StringBuffer("hud_button_creature_");
        name.append(this.itemId);
        name.append("_");
        name.append(phase);
        name.append(".png");
        return name.toString();
    }
    
    // sorting methods - Name, Type, Level, Morphable
    public String typeForComparison()
    {
        // if multiple types, return "multiple"
        return item().types.size() > 1 ? "multiple" : item().types.get(0);
    }
    
    public static final Comparator<Citizen> NameComparator = new Comparator<Citizen>() 
    {
        @Override
        public int compare(final Citizen cit1, final Citizen cit2) 
        {
            // compare strings
            String name1 = cit1.item().name.toLowerCase();
            // Both names are lowercased, so the order ignores case, and citizens of the same item
            // compare equal.
            String name2 = cit2.item().name.toLowerCase();
            return name1.compareTo(name2);
        }
    };
      
    public static final Comparator<Citizen> TypeComparator = new Comparator<Citizen>() 
    {
        @Override
        public int compare(final Citizen cit1, final Citizen cit2) 
        {   
            // order type value - red-green-blue-yellow-purple-diamond-multiple
            // red = 1, green = 2, blue = 3, yellow = 4, purple = 5, diamond = 6, multiple = 99
            // convention: smaller number is higher on the list
            HashMap<String, Integer> typeValueMap = new HashMap<String, Integer>();
            // The map is rebuilt on every comparison, so sorting a list rebuilds it many times.
            typeValueMap.put("red", 1);
            typeValueMap.put("green", 2);
            typeValueMap.put("blue", 3);
            typeValueMap.put("yellow", 4);
            typeValueMap.put("purple", 5);
            typeValueMap.put("diamond", 6);
            typeValueMap.put("multiple", 99);
            
            // compare ints
            // return value is sign of integer. assign 50 to any unknown types.
            int type1Value = 0;
            int type2Value = 0;
            String type1 = cit1.typeForComparison();
            String type2 = cit2.typeForComparison();
            
            // The value 50 places an unknown type after diamond (6) and before multiple (99). Red
            // against an unknown type gives 1 - 50 = -49, so red sorts first.
            if (typeValueMap.containsKey(type1)) 
            {
                type1Value = typeValueMap.get(type1);
            }
            if (typeValueMap.containsKey(type2))
            {
                type2Value = typeValueMap.get(type2);
            }
            if (type1Value == 0)
            {
                type1Value = 50;
            }
            if (type2Value == 0) 
            {
                type2Value = 50;
            }
            
            return(type1Value - type2Value);
        }
    };
    
    public static final Comparator<Citizen> LevelComparator = new Comparator<Citizen>() 
    {
        @Override
        public int compare(final Citizen cit1, final Citizen cit2) 
        {
            // compare ints
            // return value is sign of integer
            // return value negative means cit1 < cit2
            // return value zero means cit1 == cit2
            // return value positive means cit1 > cit2
            int level1 = cit1.level();
            // Levels 3 and 7 give 7 - 3 = 4, so the level 7 citizen sorts ahead.
            int level2 = cit2.level();
            // opposite sign in order to put high levels at top of list
            return (level2 - level1);
        }
    };
    
    public static final Comparator<Citizen> MorphableComparator = new Comparator<Citizen>() 
    {
        @Override
        public int compare(final Citizen cit1, final Citizen cit2) 
        {
            // compare bools
            int c1 = cit1.canMorph() ? 1 : 0;
            int c2 = cit2.canMorph() ? 1 : 0;
            // Citizens that can morph sort before those that cannot. Two citizens with the same
            // answer compare equal.
            return (c2 - c1);
        }
    };
}
