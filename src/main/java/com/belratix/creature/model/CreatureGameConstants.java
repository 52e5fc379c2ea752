/*
 * Holds creature-game tuning values as public fields, such as the feeding, level, breeding,
 * income, animation and avatar settings that CreatureCitizen reads through GameContext. Its two
 * methods derive values at call time. gameGuide() returns the user's avatar unless the game
 * activity disables the guide for images. timeToTakeAPicture() returns the stored delay, or the
 * default when the stored delay is not positive.
 */
package com.belratix.creature.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.model.AppGameConstants;

import java.util.List;

public class CreatureGameConstants extends AppGameConstants {

    /**
     * Used by timeToTakeAPicture() whenever the field is zero or negative; because it is a mutable
     * static, changing it changes the fallback for every instance.
     */
    public static float DEFAULT_TIME_TO_TAKE_A_PICTURE = 1.0f;

    /**
     * Divisor for experience in level(); a zero makes level() throw.
     */
    public int numberOfFeedingPerLevel;
    public int maxCitizenLevel;
    public int breedingCost;
    public int breedingUnlockDefaultFavorCost;
    public int breedingLevel;
    public int minimumCrossBreedLevel;
    public int breedingNotificationTimeout;
    public int buildingOverlayPriority;
    public boolean hideOutsideScene;
    public int supplyFoodExperience;
    public int minCitizenNameLength;
    public int maxCitizenNameLength;
    public int defaultAnimationScale;
    public float ratioAvatarNumberToAttraction;
    public float ratioAvatarNumberToNumberRoadCell;
    public double maximumXOverZPathAngle;
    public double maximumZOverXPathAngle;
    public int maximumSameAnimationsAllowedToBegin;
    public int maximumSameAnimationsAllowedToContinue;
    public double randomAnimationPathChunkSize;
    public float timeToTakeAPicture;
    public int adultMinLevel;

    /**
     * Entries that are Integer mark the levels at which level() holds back until justMorphed is
     * set; other entries are skipped.
     */
    public List<Object> morphingLevels;
    public List<Object> foliageDarkColor;
    public List<Integer> initialBoardNeighborExpansions;
    public int initialExpansionsRequirement;
    public List<Object> limitIncraseTypes;
    public int recoverAnimalCost;
    public StormHashMap foliageSoundTypes;
    public StormHashMap expansionSigns;
    public StormHashMap subcategoryToTypeMap;

    public int maxParticleDuration;
    public int minExpandLevel;
    public int randomAnimationInterval;
    public int numberOfFreeBreedingSlots;
    public float incomeCollectionThreshold;
    public int maximumAnimatingOnSamePath;
    /**
     * Keyed by level as a string, with values read as floats; incomeScheduleId 2 and 3 select the
     * special and additional schedules instead of this one.
     */
    public StormHashMap citizenIncomeLevelMultiplierStandardSchedule;
    public StormHashMap citizenIncomeLevelMultiplierSpecialSchedule;
    public StormHashMap citizenIncomeLevelMultiplierAdditionalSchedule;

    public String habitatImagePath;

    public int numberOfAnimalsToSee;
    public int timeAtAttraction; //seconds
    public int maxDeviationOfNumOfAnimalsToSee;
    public int maxDeviationOfTimeAtAttraction; //seconds
    public int numberOfStoresToVisit;
    public int maxDeviationOfNumOfStoresToVisit;

    public int avatarNumberCap;
    public int baseAvatarFrequency;
    public int timeForAvatarAction;

    public String breedingFormulaScript;

    @Override
    public String gameGuide() {
        // Returns null when the activity's disableGameGuideForImage flag is set, and otherwise the
        // avatar from the user info.
        return !CallCenter.getGameActivity().disableGameGuideForImage ? GameContext.instance().userInfo.avatar : null;
    }

    /**
     * Time in seconds to wait before taking a picture of a full screen
     * animation; falls back to the default when not set.
     */
    public float timeToTakeAPicture() {
        // The float is compared against a double 0.0; an unset field (0) yields the 1.0-second
        // default.
        return timeToTakeAPicture <= 0.0 ? DEFAULT_TIME_TO_TAKE_A_PICTURE : timeToTakeAPicture;
    }

}
