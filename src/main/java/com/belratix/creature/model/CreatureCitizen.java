/*
 * Models a board creature whose level comes from its feeding experience, and whose stage comes
 * from its level in steps of three levels. The stage picks which stage-keyed animation timing
 * table of the citizen's item is used. That table drives the walk and swim checks, the cached set
 * of next animations filtered by the current path, and the thumbnail path. Keys of up to two
 * characters are primary animations. Longer keys are transitions, judged by the text after their
 * first two characters; a first character of 'a', 'b' or 'c' marks land, swimming or flying.
 * Tapping the citizen that GameController marks as showing an ad opens the first avatar ad, then
 * clears the status billboard and removes that ad.
 */
package com.belratix.creature.model;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.creature.view.CreatureCitizenDriveStar;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CitizenBase;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.view.ParticleDecorator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreatureCitizen extends CitizenBase {
    /**
     * Feedings received so far; level() divides this by numberOfFeedingPerLevel.
     */
    public int experience;
    /**
     * When false, level() holds the creature one level back at a morphing boundary.
     */
    public boolean justMorphed;
    /**
     * Index into the "paths" list of the cell's item; the -1 set by init() makes the lookup in
     * loadAvailableNextAnimationTimings fail, so the creature counts as on land.
     */
    public int graphicsPathIndex;
    public boolean swimming;
    /**
     * Stage for which the availableNextAnimationTimings cache was built; the initial 0 differs
     * from the stage of any level of zero or more, so the first access builds the cache.
     */
    protected int stage;

    /**
     * Filtered copy of the current stage's timing table, rebuilt only when the stage changes.
     */
    protected StormHashMap availableNextAnimationTimings;

    /**
     * Only the no-argument constructor calls this.
     */
    protected void init() {
        experience = 0;
        justMorphed = false;
        graphicsPathIndex = -1;
        swimming = false;

        stage = 0;
        availableNextAnimationTimings = null;
    }

    @Override
    public void dealloc() {
        // The cache is emptied before the superclass releases its own state.
        if (availableNextAnimationTimings != null) {
            availableNextAnimationTimings.clear();
        }

        super.dealloc();
    }

    public CreatureCitizen() {
        init();
    }

    public CreatureCitizen(StormHashMap dictionary) {
        super(dictionary);
    }

    /**
     * Call this to show particle effects centered at the citizen's position
     */
    public void showEventParticle(String fx) {
        /*
         * Does nothing when the view has no particle decorator.
         */
        DriveStar driveStar= associatedView();
        // Only a CreatureCitizenDriveStar view exposes a particle decorator, so any other kind of
        // view makes this a no-op.
        if (driveStar != null && driveStar instanceof CreatureCitizenDriveStar) {
            CreatureCitizenDriveStar citizenDriveStar = (CreatureCitizenDriveStar) driveStar;

            ParticleDecorator particleDecorator = citizenDriveStar.particleDecorator();

            if (particleDecorator != null) {
                particleDecorator.showEventParticle(fx);
            }

        }
    }

    /**
     * Call this to show particle effects centered at pos
     */
    public void showEventParticle(String fx, Vertex pos) {
        /*
         * Does nothing when the view has no particle decorator.
         */
        DriveStar driveStar= associatedView();
        if (driveStar != null && driveStar instanceof CreatureCitizenDriveStar) {
            CreatureCitizenDriveStar citizenDriveStar = (CreatureCitizenDriveStar) driveStar;

            ParticleDecorator particleDecorator = citizenDriveStar.particleDecorator();

            if (particleDecorator != null) {
                // Same lookup as the centered overload, but the effect is placed at pos.
                particleDecorator.showEventParticle(fx,pos);
            }

        }
    }

    /**
     * Call this to show particle effects centered at pos on the given layer
     */
    public void showEventParticle(String fx, Vertex pos, int layer) {
        /*
         * Does nothing when the view has no particle decorator.
         */
        DriveStar driveStar= associatedView();
        if (driveStar != null && driveStar instanceof CreatureCitizenDriveStar) {
            CreatureCitizenDriveStar citizenDriveStar = (CreatureCitizenDriveStar) driveStar;

            ParticleDecorator particleDecorator = citizenDriveStar.particleDecorator();

            if (particleDecorator != null) {
                particleDecorator.showEventParticle(fx, pos, layer);
            }

        }
    }

    //Computed from experience
    @Override
    public int level() {
        // The same constant divides here and in foodNeededAtCurrentLevel; a zero here makes the
        // integer division throw ArithmeticException.
        int numberOfFeedingPerLevel = GameContext.instance().appConstants.numberOfFeedingPerLevel;
        int ret = experience/numberOfFeedingPerLevel;

        // With 5 feedings per level, a morphing level of 3, experience 20 and justMorphed false,
        // ret is 4, which equals 3+1, so 3 is returned; with justMorphed true, or with experience
        // 21, the result is 4.
        if (experience%numberOfFeedingPerLevel == 0) {
            List<Object> morphingLevels = GameContext.instance().appConstants.morphingLevels;
            for (Object obj : morphingLevels) {
                // Entries that aren't Integer are skipped.
                if (obj != null && obj instanceof Integer) {
                    Integer levelInt = (Integer) obj;
                    int level = levelInt.intValue();
                    if (ret == level+1 && justMorphed == false) {
                        --ret;
                        return ret;
                    }
                }
            }
        }

        return ret;
    }

    public int currentStage() {
        // Levels 1-3 give stage 1, 4-6 give stage 2 and 7-9 give stage 3; level 0 also gives stage
        // 1, because Java integer division truncates -1/3 to 0.
        return ((level()-1)/3+1);
    }

    public void update() {

    }

    //How much food this citizen needs to feed at current level.
    public int foodNeededAtCurrentLevel() {
        // The item's own foodSchedule is preferred, and the GameContext schedule is the fallback;
        // the result is 0 when no schedule exists or when numberOfFeedingPerLevel is 0.
        int result = 0;
        StormHashMap foodSchedule= null;
        Item item = item();

        if (item != null) {
            StormHashMap info = item.info;
            if (info != null) {
                foodSchedule = info.getDictionary("foodSchedule");
            }
        }
        if (foodSchedule == null) {
            StormHashMap schedules = GameContext.instance().schedules;
            if (schedules == null) {
                return result;
            }
            foodSchedule = schedules.getDictionary("foodSchedule");
        }

        if (foodSchedule != null) {
            int numberOfFeedingPerLevel = GameContext.instance().appConstants.numberOfFeedingPerLevel;
            int amount = 0;
            if (numberOfFeedingPerLevel != 0) {
                String key = String.valueOf( level() );

                amount = foodSchedule.getInt(key);
                // Example: a schedule entry "4" of 20 with 5 feedings per level gives 4 food per
                // feeding at level 4.
                result =  amount / numberOfFeedingPerLevel;
            }
        }

        return result;
    }

    public boolean canBreed() {

        CreatureBoardManager creatureBoardManager = BoardManager.instance();

        // Both conditions must hold; the home check runs first and short-circuits the level test.
        return creatureBoardManager.isCitizenHome(citizenId) && level() >= GameContext.instance().appConstants.breedingLevel;
    }

    @Override
    public String animationBaseName() {
        // Any missing item or itemView, or any exception, leaves the empty string; a base name of
        // "bird" at stage 2 gives "bird_2".
        String result = "";

        try {
            Item item = item();
            String animationBaseName = item.itemView.getString("animationBaseName");
            int stage = currentStage();
            StringBuffer sb = new StringBuffer(animationBaseName);
            sb.append('_');
            sb.append(stage);
            result = sb.toString();
        }

        catch(Exception e) {}

        return result;
    }

    @Override
    public StormHashMap animationTiming() {
        // Looks up the citizen's current animation (the inherited animation field) under the
        // "stageN" table of the item; it is null on any failure.
        StormHashMap result = null;

        try {
            Item item = item();
            StormHashMap animationTimingsMap = (StormHashMap)item.animationTimings;
            StringBuffer sb1 = new StringBuffer("stage");
            int stage = currentStage();

            sb1.append(stage);

        result = animationTimingsMap.getDictionary(sb1.toString()).getDictionary(animation);
    }

    catch (Exception e){}

    return result;
}

    @Override
    public StormHashMap animationTiming(String animation_) {
        // Same lookup as the no-argument overload, but for the animation named by the argument.
        StormHashMap result = null;

        try {
            Item item = item();
            StormHashMap animationTimingsMap  = (StormHashMap)item.animationTimings;
            StringBuffer sb1 = new StringBuffer("stage");
            int stage = currentStage();

            sb1.append(stage);

             result = animationTimingsMap.getDictionary(sb1.toString()).getDictionary(animation_);
        }

        catch(Exception e) {}

    return result;
}

    /**
     * Returns the whole table for the current stage, e.g. the "stage2" entry at levels 4-6, or
     * null if the item or entry is missing.
     */
    public StormHashMap animationTimings() {
        StormHashMap result = null;

        try {
           Item item = item();
           StormHashMap animationTimingsMap = (StormHashMap)item.animationTimings;
        	StringBuffer sb1 = new StringBuffer("stage");
            int stage = currentStage();

            sb1.append(stage);
            result = animationTimingsMap.getDictionary(sb1.toString());
        }

        catch(Exception e) {}

        return result;
    }

    public boolean canWalk() {
        StormHashMap animationTimings = animationTimings();
        // True only when the current stage's table has a non-null "a3" entry; canSwim applies the
        // same test to "b3".
        return (animationTimings != null && animationTimings.containsKey("a3") && animationTimings.get("a3") != null);
    }

    public boolean canSwim() {
        StormHashMap animationTimings = animationTimings();
        return (animationTimings != null && animationTimings.containsKey("b3") && animationTimings.get("b3") != null);
    }

    public StormHashMap availableNextAnimationTimings() {
        // The cache is rebuilt only on a stage change, so a change of graphicsPathIndex alone does
        // not refresh it; stage is recorded after loading.
        if(stage != currentStage()) {
            availableNextAnimationTimings = null;
            loadAvailableNextAnimationTimings();
            stage = currentStage();
        }

        return availableNextAnimationTimings;
    }

    protected void loadAvailableNextAnimationTimings() {
        // A new map is created first, so even the early return below leaves an empty map rather
        // than null.
        availableNextAnimationTimings = new StormHashMap();

        StormHashMap animationTimings = animationTimings();
        // Without timings for this stage the map stays empty.
        if (animationTimings == null) {
            return;
        }
        // The entries are copied so that the removals below don't alter the item's shared timing
        // table.
        Iterator<String> iter = animationTimings.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            Object obj = animationTimings.get(key);
            availableNextAnimationTimings.put(key, obj);
        }

        /*
         * Remove animations from the availableNextAnimationTimings based
         * on the type of the current graphics path (water or land).
         */

        if (AppBase.DRAGON_STORY()) {
            GameContext.instance().isHighEndDevice();
        }

        /*
         * graphicsPath might be null, so we wrap the following code in a try/catch block.
         */
        boolean onWaterPath = false;

        try {
            // A missing cell, item or paths list, an out-of-range index such as -1, or a missing
            // "water" value all land in the catch, and the path is then treated as land.
            ArrayList<StormHashMap> paths = (ArrayList<StormHashMap>) cell.getItem().info.get("paths");
            StormHashMap path = paths.get(graphicsPathIndex);
            int water = path.getInt("water");

            onWaterPath = water > 0;

        } catch (Exception exception) {
            onWaterPath = false;
        }

        // The keys are copied into a list so that entries can be removed from the map while
        // iterating.
        ArrayList<String> availableNextAnimationKeys = new ArrayList<String>(availableNextAnimationTimings.keySet());

        if (onWaterPath) {

            for (String key : availableNextAnimationKeys) {

                /*
                 * End game condition: We should have at least one available animation after filtering.
                 */

                if (availableNextAnimationTimings.size() < 2) {
                    return;
                }

                // The size check above runs before every key, so filtering stops once one entry is
                // left; with three land keys on water, two are removed and the third is kept.
                if (isLandAnimation(key)) {
                    availableNextAnimationTimings.remove(key);
                }
            }

        } else {
            for (String key : availableNextAnimationKeys) {

                /*
                 * End game condition: We should have at least one available animation after filtering.
                 */

                if (availableNextAnimationTimings.size() < 2) {
                    return;
                }
                // Transitions count by their follower: "a1b2" follows into "b2", so it is removed
                // on a land path.
                if (isSwimmingAnimation(key)) {
                    availableNextAnimationTimings.remove(key);
                }

            }
        }

    }

    public boolean isPrimaryAnimation(String animation) {
        // "a3" is primary and "a3b1" is a transition; null and "" also count as primary.
        return (animation == null || animation.length() <= 2);
    }

    public boolean inPrimaryAnimation() {
        return isPrimaryAnimation(this.animation);
    }

    public boolean isLandAnimation(String animation) {
        boolean primary =  isPrimaryAnimation(animation);

        if (primary) {
            if (animation == null) {
                return false;
            } else if (animation.length() < 1) {
                return false;
            }

            // Primary animations are classified by their own first character; empty or null names
            // belong to no category.
            return animation.charAt(0) == 'a';
        }

        // A transition is classified by the animation it leads into: "b1a2" yields "a2", which is
        // land.
        String animationFollowingTransitionAnimation = animationFollowingTransitionAnimation(animation);

        if(animationFollowingTransitionAnimation == null ) {
            return false;

        } else if (animationFollowingTransitionAnimation.length() < 1) {
            return false;
        }

        char c = animationFollowingTransitionAnimation.charAt(0);
        return c == 'a';
    }

    public boolean isSwimmingAnimation(String animation) {
        if (isPrimaryAnimation(animation)) {
            if (animation == null) {
                return false;

            } else if (animation.length() < 1) {
                return false;
            }

            return animation.charAt(0) == 'b';
        }

        String animationFollowingTransitionAnimation = animationFollowingTransitionAnimation(animation);

        if(animationFollowingTransitionAnimation == null ) {
            return false;
        }

        else if (animationFollowingTransitionAnimation.length() < 1) {
            return false;
        }

        char c = animationFollowingTransitionAnimation.charAt(0);
        return c == 'b';
    }

    public boolean isFlyingAnimation(String animation) {

        if (isPrimaryAnimation(animation)) {
            if (animation == null) {
                return false;

            } else if(animation.length() < 1) {
                return false;
            }

            // 'c' marks flying; tapped() uses this to ignore taps while the creature is in a
            // flying animation.
            return animation.charAt(0) == 'c';
        }

        String animationFollowingTransitionAnimation = animationFollowingTransitionAnimation(animation);

        if(animationFollowingTransitionAnimation == null ) {
            return false;
        }
        else if (animationFollowingTransitionAnimation.length() < 1) {
            return false;
        }

        char c = animationFollowingTransitionAnimation.charAt(0);

        return c == 'c';
    }

    public boolean isInLandAnimation() {
        return isLandAnimation(animation);
    }

    public boolean isInSwimmingAnimation() {
        return isSwimmingAnimation(animation);
    }

    public boolean isInFlyingAnimation() {
        return isFlyingAnimation(animation);
    }

    public int probabilityWeightForAnimation(String animation) {
        String primaryAnimation;

        // Transitions take the weight of the primary animation they lead into.
        if (isPrimaryAnimation(animation)) {
            primaryAnimation = animation;
        }
        else {
            primaryAnimation = animationFollowingTransitionAnimation(animation);
        }

        int weight = 0;

        // A missing stage table, missing entry or failed read gives weight 0.
        try {
            StormHashMap animationTimingsMap = animationTimings();
            StormHashMap animationMap = animationTimingsMap.getDictionary(primaryAnimation);
            if (animationMap != null) {
                weight = animationMap.getInt("probabilityWeight");
            }
        }

        catch(Exception e) {
            weight = 0;
        }

        return weight;
    }

    public String animationFollowingTransitionAnimation(String animation) {
        String follower;
        // Returns "" for primary names; for "a1b3" it returns "b3".
        if (animation == null || animation.length() <= 2) {
            return "";
        } else  {
            follower = animation.substring(2);
            return follower;
        }
    }

    /*
     * The rate is based on the level, using a multiplier schedule
     * selected by the creature's income schedule id.
     */
    public double hourlyIncomeRate() {
        double rate = 0.0;

        // The item is loaded by itemId here, not through item(); without an item or creature the
        // rate stays 0.0.
        Item citizenItem = Item.loadById(itemId);

        if (citizenItem != null && citizenItem.creature != null) {
            double incomeRate = citizenItem.income;
            StormHashMap schedule;

            Creature creature = citizenItem.creature;

            // incomeScheduleId 2 selects the special schedule, 3 selects the additional one, and
            // any other value selects the standard one.
            if (creature.incomeScheduleId == 2)
                schedule = GameContext.instance().appConstants.citizenIncomeLevelMultiplierSpecialSchedule;
            else if (creature.incomeScheduleId == 3)
                schedule = GameContext.instance().appConstants.citizenIncomeLevelMultiplierAdditionalSchedule;
            else
                schedule = GameContext.instance().appConstants.citizenIncomeLevelMultiplierStandardSchedule;

            double multiplier;
            int levelInt = level();
            String levelKey = String.valueOf(levelInt);

            if (schedule == null || schedule.containsKey(levelKey) ==  false) {
                // Without a schedule entry, the multiplier is level/4.0, so level 6 gives 1.5.
                multiplier = levelInt/4.0;
            }
            else {
                multiplier = schedule.getFloat(levelKey);
            }

            // Example: an income of 100 with a multiplier of 1.5 gives 150 per hour.
            rate = incomeRate * multiplier;
        }

        return rate;
    }

    public String generateName() {
        String resultName = null;

        /*
         * Load the names per type dictionary.
         */
        StormHashMap names = GameContext.instance().appConstants.names;

        Item item = item();

        if (item == null) {
            // Each failure case returns the same fixed fallback name.
            return "Julian";
        }

        /*
         * If the names or citizen types arrays are nil we can't generate a name.
         */
        List<String> citizenTypes = item.types;
        if (names == null || citizenTypes == null) {
            return "Julian";
        }

        /*
         * The names dictionary is keyed by type.
         */
        ArrayList<String> candidates = new ArrayList<String>();
        // Names from all the citizen's types are pooled; a type with no entry is skipped, and so
        // is one whose names can't be read as a list. A name listed under several types is added
        // more than once, which raises its odds.
        Iterator<String> iter = citizenTypes.iterator();
        while (iter.hasNext()) {
            final String type = iter.next();
            if (names.containsKey(type)) {
                try {
                    List<String> namesArray = (List<String>) names.getArray(type);
                    candidates.addAll(namesArray);
                } catch (Exception ex) {
                    continue;
                }
            }
        }

        if (candidates.isEmpty()) {
            return "Julian";
        }

        /*
         * Return a random name.
         */
        int randomNumber = (int) (Math.random() * candidates.size());
        resultName = candidates.get(randomNumber);
        return resultName;

    }

    public String getThumbNailImagePath() {
        Item item = Item.loadById(itemId);

        if (item == null) {
            return null;
        }

        String imagePath = (item.imagePath == null) ?  "" : item.imagePath ;

        // Stage 1 uses the item's image path unchanged, or "" if it has none.
        if (currentStage() == 1) {
            return new String(imagePath);
        }

        StringBuffer sb = new StringBuffer();

        // Later stages keep at most the first nine characters and append "-" plus the stage and
        // ".png": "abcdefghi.png" at stage 2 becomes "abcdefghi-2.png".
        if (imagePath.length() >= 9) {
            sb.append(imagePath.substring(0, 9));
        } else {
            sb.append(imagePath);
        }

        sb.append('-');
        sb.append(currentStage());
        sb.append(".png");

        return sb.toString();
    }

    /**
     * Once tapped() resets adShowingCitizenId to -1, every citizen with a different id stops being
     * tappable.
     */
    @Override
    public boolean isTappable() {
        // We only tap the citizen that the ad is showing for
        return GameController.instance().adShowingCitizenId == citizenId;
    }

    public void tapped() {
        // Only the citizen that the ad is showing for reacts, and only when it isn't flying.
        if (GameController.instance().adShowingCitizenId == citizenId && !isFlyingAnimation(animation)) {
            // Each missing level (ads, avatar, the ads list), an empty list, or a first entry that
            // isn't a PromotionAdAvatar returns before any state changes, so the citizen stays
            // marked as showing an ad.
            StormHashMap ads = GameContext.instance().ads;

            if (ads == null) {
                return;
            }

            StormHashMap avatarAds = ads.getDictionary("avatar");

            if (avatarAds == null) {
                return;
            }

            List<?> adList = avatarAds.getArray("ads");

            if (adList == null) {
                return;
            }

            if (adList.size() < 1) {
                return;
            }

            Object obj = adList.get(0);

            if (obj == null || obj instanceof PromotionAdAvatar == false) {
                return;
            }

            // Show the first avatar ad immediately...
            PromotionAdAvatar ad = (PromotionAdAvatar)obj;

            // The dialog is built on the game activity's context from the ad's dialog data.
            PromotionAdDialogView alert = new PromotionAdDialogView(CallCenter.getGameActivity().getContext(), ad.dialog);
            alert.show();

            /*
             * increment promotion ad counter.
             */
            GameController.instance().sawPromotionAd();

            /*
             * Clear the status text.
             */
            DriveStar driveStar = associatedView();

            if (driveStar != null && driveStar instanceof CreatureCitizenDriveStar) {
                CreatureCitizenDriveStar citizenDriveStar = (CreatureCitizenDriveStar) driveStar;
                BillboardPrimitive statusBillboard = citizenDriveStar.statusBillboard();
                if (statusBillboard != null) {
                    // The billboard texture is set to "empty" and the billboard is hidden, so the
                    // status indicator disappears.
                    statusBillboard.setTextureFile("empty");
                    statusBillboard.setHidden(true);
                }
            }

            // Get rid of the ad so that we don't show it again.
            GameController.instance().adShowingCitizenId = -1;

            // Removing the entry from the shared avatar list makes the next ad, if any, first in
            // line for the next tap.
            if (!adList.isEmpty()) {
                adList.remove(0);
            }
        }
    }
}
