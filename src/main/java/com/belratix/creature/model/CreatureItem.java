/*
 * Extends the base item with the game's category and subcategory codes, the predicates built on
 * them, experience splits for items with preparation stages, and market ordering. Two static
 * helpers scan the shared item map in GameContext. One finds a single unrotated item by its
 * category pair, and the other gathers the items unlocked at a level for display.
 * compareDisplayOrder ranks two items first by the level at which each becomes buyable, which
 * availableLevel works out from CreatureBoardManager's per-kind limits. It then ranks by how many
 * of that kind are on the board, via numItems, and finally by displayOrder.
 */
package com.belratix.creature.model;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreatureItem extends ItemBase {

    public static final int ITEM_CATEGORY_ANIMAL = 1;
    public static final int ITEM_CATEGORY_BUILDING = 3;
    public static final int ITEM_CATEGORY_HABITAT = 4;
    public static final int ITEM_CATEGORY_DECORATION = 5;
    public static final int ITEM_CATEGORY_FOLIAGE = 8;
    public static final int ITEM_CATEGORY_CONTRACT = 12;
    public static final int ITEM_CATEGORY_COLLECTION = 70;
    public static final int ITEM_CATEGORY_FEATURED = 97;
    public static final int ITEM_CATEGORY_CONSTRUCTABLE_PART = 22;
    public static final int ITEM_CATEGORY_EXPANSION = 96; // item id that represent expansion to market board for levels
    /**
     * Subcategory numbers repeat across categories (crop and shop are both 1, path and breeding
     * building are both 5), so every subcategory test below pairs the number with a category
     * check.
     */
    public final static int ITEM_SUBCATEGORY_FACTORY = 2;
    public final static int ITEM_SUBCATEGORY_CROP = 1;
    public final static int ITEM_SUBCATEGORY_DOOR = 3;
    public final static int ITEM_SUBCATEGORY_FARM = 4;
    public final static int ITEM_SUBCATEGORY_XBREEDING_BUILDING = 5;
    public final static int ITEM_SUBCATEGORY_ROOST = 6;
    public final static int ITEM_SUBCATEGORY_METAMORPHOSIS_CAVE = 7;
    public final static int ITEM_SUBCATEGORY_ARENA = 8;
    public final static int ITEM_SUBCATEGORY_PATH = 5;
    public final static int ITEM_SUBCATEGORY_SHOP = 1;
    @Deprecated
    public static final int ITEM_CATEGORY_FACTORY = -1;
    @Deprecated
    public static final int ITEM_CATEGORY_RESIDENTIAL = -4;
    @Deprecated
    public static final int ITEM_CATEGORY_COMMERCIAL = -3;
    @Deprecated
    public static final int ITEM_CATEGORY_GROUND_TILE = -5;
    @Deprecated
    public static final int ITEM_CATEGORY_STOVE = -6;
    @Deprecated
    public static final int ITEM_CATEGORY_WALL_DECORATION = -7;
    @Deprecated
    public static final int ITEM_CATEGORY_WALL_TILE = -8;

    public Creature creature;
    /**
     * Type names, each mapped by typeImages to a resource named type_icon_<type>.png; null means
     * the item has no type icons.
     */
    public List<String> types;

    /**
     * Returns the first item in the map's iteration order whose category and subcategory both
     * match and whose unrotated id is its own id, which skips rotated variants. Returns null when
     * no item qualifies. HashMap order is unspecified, so when several items qualify, which one
     * comes back is not fixed.
     */
    public static Item itemByCategory(int category, int subcategory) {
        HashMap<Integer, Item> items = GameContext.instance().items;
        Item item = null;
        for (Integer key : items.keySet()) {
            item = items.get(key);
            if (item != null && item.category == category && item.subcategory == subcategory) {
                if (item.getUnrotatedItemId() == item.id) {
                    break;
                }
            }
            // Reached only when the current entry does not qualify; clearing it here makes a loop
            // with no match end with null rather than the last entry scanned.
            item = null;
        }
        return item;
    }

    /**
     * Collects items whose minLevel equals the given level and that the market reports as visible,
     * grouping them into animals, buildings, habitats and decorations; items of any other category
     * are dropped.
     */
    public static ArrayList<Item> loadItemsAtLevel(int level) {
        ArrayList<Item> itemsAtLevel = new ArrayList<Item>();
        ArrayList<Item> dragonsAtLevel = new ArrayList<Item>();
        ArrayList<Item> buildingsAtLevel = new ArrayList<Item>();
        ArrayList<Item> newHabitatsAtLevel = new ArrayList<Item>();
        ArrayList<Item> limitIncreaseAtLevel = new ArrayList<Item>();
        ArrayList<Item> decorationsAtLevel = new ArrayList<Item>();

        HashMap<Integer, Item> items = GameContext.instance().items;
        Iterator<Integer> iter = items.keySet().iterator();
        while (iter.hasNext()) {
            Item item = items.get(iter.next());
            if (item != null && item.minLevel == level && MarketActivity.staticIsItemVisible(item)) {
                if (item.isAnimal()) {
                    dragonsAtLevel.add(item);
                } else if (item.isBuilding()) {
                    buildingsAtLevel.add(item);
                } else if (item.isHabitat()) {
                    newHabitatsAtLevel.add(item);
                } else if (item.isDecoration()) {
                    decorationsAtLevel.add(item);
                }
            }
        }
        // Limit-increase types come from app constants rather than the level filter above: each
        // listed id is loaded and kept when the board manager reports a positive limit increase
        // for it. Every entry must be numeric, since each is cast to Number.
        if (GameContext.instance().appConstants.limitIncraseTypes != null) {
            for (Object itemType : GameContext.instance().appConstants.limitIncraseTypes) {

                Item item = Item.loadById(((Number) itemType).intValue());
                if (BoardManager.instance().limitIncrease(item) > 0) {
                    limitIncreaseAtLevel.add(item);
                }
            }
        }

        // add in the order by itemCategory
        itemsAtLevel.addAll(dragonsAtLevel);
        itemsAtLevel.addAll(buildingsAtLevel);
        itemsAtLevel.addAll(newHabitatsAtLevel);
        // Limit increases sit between habitats and decorations, so the result runs animals,
        // buildings, habitats, limit increases, decorations.
        itemsAtLevel.addAll(limitIncreaseAtLevel);
        itemsAtLevel.addAll(decorationsAtLevel);

        return itemsAtLevel;
    }

    public boolean isAnimal() {
        return category == ITEM_CATEGORY_ANIMAL;
    }

    public boolean isRoost() {
        return isBuilding() && subcategory == ITEM_SUBCATEGORY_ROOST;
    }

    /**
     * Farms share the factory test, so any factory counts as a farm.
     */
    public boolean isFarm() {
        return isFactory();
    }

    public boolean isMetamorphosisCave() {
        return isBuilding() && subcategory == ITEM_SUBCATEGORY_METAMORPHOSIS_CAVE;
    }

    public boolean isArena() {
        return isBuilding() && subcategory == ITEM_SUBCATEGORY_ARENA;
    }

    public boolean isBreedingCave() {
        return isBuilding() && subcategory == ITEM_SUBCATEGORY_XBREEDING_BUILDING;
    }

    public boolean isCollection() {
        return category == ITEM_CATEGORY_COLLECTION;
    }

    public boolean canWater() {
        return this.isHabitat();
    }

    public boolean isDecoration() {
        return (category == ITEM_CATEGORY_DECORATION);
    }

    public boolean isBuilding() {
        return category == ITEM_CATEGORY_BUILDING;
    }

    public boolean isFactory() {
        return isBuilding() && subcategory == ITEM_SUBCATEGORY_FACTORY;
    }

    public boolean isContract() {
        return category == ITEM_CATEGORY_CONTRACT;
    }

    public boolean isCrop() {
        return isContract() && subcategory == ITEM_SUBCATEGORY_CROP;
    }

    public boolean isHabitat() {
        return category == ITEM_CATEGORY_HABITAT;
    }

    public boolean isFoliage() {
        return category == ITEM_CATEGORY_FOLIAGE;
    }

    public boolean isDoor() {
        return isBuilding() && subcategory == ITEM_SUBCATEGORY_DOOR;
    }

    public boolean isShop() {
        return isBuilding() && subcategory == ITEM_SUBCATEGORY_SHOP;
    }

    public boolean isStamp() {
        return isDecoration();
    }

    /**
     * Always false here, so isRewardAnimal reduces to an animal that is also loot.
     */
    public boolean isCrossBreedAnimal() {
        return false;
    }

    public boolean isRewardAnimal() {
        return isAnimal() && isLoot() && !isCrossBreedAnimal();
    }

    /**
     * True for the four placeable categories and for roads and rivers, whose tests come from the
     * base item.
     */
    public boolean updatesFrame() {
        return category == ITEM_CATEGORY_BUILDING || category == ITEM_CATEGORY_ANIMAL || category == ITEM_CATEGORY_HABITAT || category == ITEM_CATEGORY_DECORATION || isRoad() || isRiver();
    }

    /**
     * Items with preparation stages, and constructable ones, add no experience when placed; others
     * add their full experience.
     */
    public int addToWorldExperience() {
        return ((preparationStages != null && preparationStages.size() > 0) || isConstructable()) ? 0 : experience;
    }

    /**
     * Splits experience into (stages + 2) shares with integer division: experience 100 with 3
     * stages gives 100 / 5 = 20 per share. Returns zero when there are no stages.
     */
    public int preparationExperience() {
        return (preparationStages == null || preparationStages.size() == 0) ? 0 : experience / (preparationStages.size() + 2);
    }

    /**
     * With stages, returns three entries: two preparation shares, then a final amount that takes
     * the remainder after (stages + 1) shares. Experience 103 with 3 stages gives a share of 20
     * and the list 20, 20, 103 - 4 * 20 = 23. Without stages, the list holds only the full
     * experience.
     */
    public List<Integer> netFinishExperience() {
        List<Integer> exps = new ArrayList<Integer>();
        if (preparationStages != null && preparationStages.size() != 0) {
            int prepExp = preparationExperience();
            exps.add(prepExp);
            exps.add(prepExp);
            exps.add(this.experience - (preparationStages.size() + 1) * prepExp);
        } else {
            exps.add(this.experience);
        }
        return exps;
    }

    /**
     * Compares an item id, not a category, against the expansion constant.
     */
    public static boolean isExpansionItem(int itemId) {
        return itemId == ITEM_CATEGORY_EXPANSION;
    }

    /**
     * Builds one resource id per type name, in order; a null types list yields an empty list.
     * Whatever id the lookup returns is added without checking.
     */
    public List<Integer> typeImages() {
        List<Integer> typeImages = new ArrayList<Integer>();
        if (types != null) {
            for (String type : types) {
                String typeImageName = "type_icon_" + type + ".png";
                int typeImageResId = ImageUtil.getResourceIdByName(typeImageName);
                typeImages.add(typeImageResId);
            }
        } else {
            return typeImages;
        }
        return typeImages;
    }

    /**
     * Counts board items of this item's limited kind, naming the kind by its predicate string.
     * Kinds without a limit get 100, which ranks them after limited kinds that have fewer than 100
     * items on the board when compareDisplayOrder compares counts.
     */
    protected int numItems() {
        int numItems = 100;
        if (isFactory()) {
            numItems = CreatureBoardManager.instance().numItems("isFactory");
        } else if (isHabitat()) {
            numItems = CreatureBoardManager.instance().numItems("isHabitat");
        } else if (isRoost()) {
            numItems = CreatureBoardManager.instance().numItems("isRoost");
        } else if (isBreedingCave()) {
            numItems = CreatureBoardManager.instance().numItems("isBreedingCave");
        } else if (isMetamorphosisCave()) {
            numItems = CreatureBoardManager.instance().numItems("isMetamorphosisCave");
        }
        return numItems;
    }

    /**
     * Returns the level at which the user could next buy this item. While the item is still
     * locked, that is its minLevel. For the five limited kinds, once the user holds the maximum,
     * it is the next level that raises the limit. Otherwise it is the user's current level. Each
     * limit key is read from a string resource and passed to both the maximum check and the
     * next-level lookup, so the two calls always name the same limit.
     */
    protected int availableLevel() {
        int availableLevel = 1;
        if (minLevel > GameContext.instance().userInfo.getLevel()) {
            availableLevel = minLevel;
        } else {
            if (isFactory()) {
                // Farm
                if (CreatureBoardManager.instance().userHasMaximumItems("isFactory", AppBase.instance().getResources().getString(R.string.farm_limit))) {
                    availableLevel = CreatureBoardManager.instance().nextLevelIncrease((AppBase.instance().getResources().getString(R.string.farm_limit)));
                } else {
                    availableLevel = GameContext.instance().userInfo.getLevel();
                }
            } else if (isHabitat()) {
                // Habitat
                if (CreatureBoardManager.instance().userHasMaximumItems("isHabitat", AppBase.instance().getResources().getString(R.string.habitat_limit))) {
                    availableLevel = CreatureBoardManager.instance().nextLevelIncrease((AppBase.instance().getResources().getString(R.string.habitat_limit)));
                } else {
                    availableLevel = GameContext.instance().userInfo.getLevel();
                }
            } else if (isRoost()) {
                // Roosts
                if (CreatureBoardManager.instance().userHasMaximumItems("isRoost", AppBase.instance().getResources().getString(R.string.roost_limit))) {
                    availableLevel = CreatureBoardManager.instance().nextLevelIncrease((AppBase.instance().getResources().getString(R.string.roost_limit)));
                } else {
                    availableLevel = GameContext.instance().userInfo.getLevel();
                }
            } else if (isBreedingCave()) {
                // BreedingCaves
                if (CreatureBoardManager.instance().userHasMaximumItems("isBreedingCave", AppBase.instance().getResources().getString(R.string.breeding_cave_limit))) {
                    availableLevel = CreatureBoardManager.instance().nextLevelIncrease((AppBase.instance().getResources().getString(R.string.breeding_cave_limit)));
                } else {
                    availableLevel = GameContext.instance().userInfo.getLevel();
                }
            } else if (isMetamorphosisCave()) {
                // Metamorphosis caves
                if (CreatureBoardManager.instance().userHasMaximumItems("isMetamorphosisCave", AppBase.instance().getResources().getString(R.string.metamorphosis_cave_limit))) {
                    availableLevel = CreatureBoardManager.instance().nextLevelIncrease((AppBase.instance().getResources().getString(R.string.metamorphosis_cave_limit)));
                } else {
                    availableLevel = GameContext.instance().userInfo.getLevel();
                }
            } else {
                availableLevel = GameContext.instance().userInfo.getLevel();
            }
        }
        return availableLevel;
    }

    /**
     * Plain three-way comparison of displayOrder, returning -1, 0 or 1.
     */
    public int compareByItemDisplayOrder(Item item) {
        int returnResult = 0;
        if (this.displayOrder == item.displayOrder) {
            returnResult = 0;
        } else if (this.displayOrder < item.displayOrder) {
            returnResult = -1;
        } else {
            returnResult = 1;
        }
        return returnResult;
    }

    /**
     * Three-way comparison for market ordering. An item whose available level is zero or less
     * sorts after any item with a positive level, and two such items fall back to displayOrder.
     */
    public int compareDisplayOrder(Item item) {
        int numItems = 0;
        int itemNumItems = 0;
        // The default of -1 covers the cases no branch sets: this item positive while the other is
        // not, and this item at or below the user level while the other is above it.
        int returnResult = -1;
        int selfAvailableLevel = this.availableLevel();
        int itemAvailableLevel = item.availableLevel();
        if (selfAvailableLevel <= 0) {
            returnResult = itemAvailableLevel <= 0 ? this.compareByItemDisplayOrder(item) : 1;
        } else if (itemAvailableLevel > 0) {
            // If for a specific level, the avaliable level is greater than
            // user's level, show them at the end
            // But keep them in increasing order for levels.
            if (selfAvailableLevel > GameContext.instance().userInfo.getLevel() && itemAvailableLevel <= GameContext.instance().userInfo.getLevel()) {
                // With user level 10, this item available at 12 and the other at 10 gives 1, so
                // this item goes after.
                returnResult = 1;
            } else if (selfAvailableLevel > GameContext.instance().userInfo.getLevel() && itemAvailableLevel > GameContext.instance().userInfo.getLevel()) {
                if (selfAvailableLevel == itemAvailableLevel) {
                    returnResult = this.compareByItemDisplayOrder(item);
                } else if (selfAvailableLevel < itemAvailableLevel) {
                    returnResult = -1;
                } else {
                    returnResult = 1;
                }
            } else if (selfAvailableLevel > GameContext.instance().userInfo.getLevel() || itemAvailableLevel <= GameContext.instance().userInfo.getLevel()) {

                // Fewer copies on the board sort first; for example, 2 farms against 5 habitats
                // gives -1.
                numItems = this.numItems();
                itemNumItems = item.numItems();
                // Sort them according to the number of items presently on the
                // boards
                if (numItems == itemNumItems) {
                    returnResult = this.compareByItemDisplayOrder(item);
                } else if (numItems < itemNumItems) {
                    returnResult = -1;
                } else {
                    returnResult = 1;
                }
            }
        }
        return returnResult;
    }
}
