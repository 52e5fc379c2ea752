/*
 * Holds the app's tunable settings for the camera, the citizen status billboard, billboard names,
 * tutorial animation, tutorial offsets and tutorial positions, and animations for lower-end
 * devices, on top of the inherited creature game constants. The fields are public and are set from
 * outside this class. The particle frame rate is the only value fixed in code.
 */
package com.belratix.app.model;

import com.belratix.base.StormHashMap;
import com.belratix.creature.model.CreatureGameConstants;

import java.util.ArrayList;

public class AppConstants extends CreatureGameConstants
{  
    // camera
    public float defaultCameraX;
    public float defaultCameraZ;
    public float defaultCameraY;
    public float defaultZoom;
    public float translateSpeedMultiplier;

    // citizen status bubble
    public float citizenStatusBillboardWidth;
    public float citizenStatusBillboardHeight; 

    //billboard
    public StormHashMap names;
    
    //tutorial
    public float tutorialArrowDownBounceAnimationSpeed;
    public float tutorialArrowLeftBounceAnimationSpeed;
    public int tutorialCameraOffsetX;
    public int tutorialCameraOffsetZ;
    public float tutorialTranslateSpeedMultiplierDifference;
    public int tutorialHabitatPositionX;
    public int tutorialHabitat2PositionX;
    public int tutorialHabitatPositionZ;
    public int tutorialHabitat2PositionZ;    
    public int tutorialCollectionIncrease;    
    
    // other
    public ArrayList<String> lowerEndDeviceAnimations;

    /**
     * Always returns 8 and ignores every field, so the particle target frame rate cannot be
     * changed through these constants.
     */
    @Override
    public int getParticleTargetFPS()
    {
        return 8;
    }    
}
