package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.StringUtil;
import com.belratix.creature.model.CreatureItem;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * An item definition as the server sends it (public fields named as its keys), with the engine's
 * predicates and prices. Sizes are in world units, 120 per grid point.
 */
public class ItemBase extends ModelObject {
    /** Bits of flags. */
    public static final int FLAG_LOOT = 1, FLAG_ROAD = 2, FLAG_RIVER = 4, FLAG_CONSTRUCTABLE = 8, FLAG_FENCE = 16,
            FLAG_VIRTUAL = 32, FLAG_GROUND_LAYER = 64, FLAG_SHOWS_CONSTRUCTION = 128, FLAG_TREE = 256;

    public int id;
    public int category;
    public int subcategory;
    /** Kind bits, see FLAG_*. */
    public int flags;
    /** The id of this item's unrotated variant; 0 when this item is it. */
    public int unrotatedItemId;
    public String name;
    public String imagePath;
    public int minLevel;
    public int displayOrder;
    public int width, height;
    /** Cash price. */
    public long cost;
    /** Favor (gem) price. */
    public int favorCost;
    /** Favor price of buying it before minLevel; 0 when that is not offered. */
    public int unlockFavorCost;
    /** Set once the user has bought the early unlock. */
    public boolean unlocked;
    public int sellingPrice;
    public int experience;
    public int harvestExperience;
    /** Seconds. */
    public int maturity;
    /** Seconds it lasts after maturity before withering; 0 means never. */
    public int lifespan;
    /** Instant-complete prices. */
    public int completeFp, buildFertilizeCost;
    public int income, food, population, minGroupSize;
    /** Prerequisite: the item this one upgrades from. */
    public int requirementItemId;
    /** rewardType 1: a board expansion of rewardValue by rewardValue2. */
    public int rewardType, rewardValue, rewardValue2;
    public List<Object> preparationStages;
    public StormHashMap itemView;
    public StormHashMap info;
    public Object animationTimings;

    public boolean isLoot() { return (flags & FLAG_LOOT) != 0; }
    public boolean isRoad() { return (flags & FLAG_ROAD) != 0; }
    public boolean isRiver() { return (flags & FLAG_RIVER) != 0; }
    public boolean isConstructable() { return (flags & FLAG_CONSTRUCTABLE) != 0; }
    public boolean isFence() { return (flags & FLAG_FENCE) != 0; }
    /** Never selectable on the board. */
    public boolean isVirtual() { return (flags & FLAG_VIRTUAL) != 0; }
    /** Drawn as a ground tile. */
    public boolean isGroundLayerItem() { return (flags & FLAG_GROUND_LAYER) != 0; }
    public boolean showsConstruction() { return (flags & FLAG_SHOWS_CONSTRUCTION) != 0; }
    public boolean isTree() { return (flags & FLAG_TREE) != 0; }

    @SuppressWarnings("deprecation")
    public boolean isGroundTile() { return category == CreatureItem.ITEM_CATEGORY_GROUND_TILE; }
    @SuppressWarnings("deprecation")
    public boolean isWallTile() { return category == CreatureItem.ITEM_CATEGORY_WALL_TILE; }
    @SuppressWarnings("deprecation")
    public boolean isWallDecoration() { return category == CreatureItem.ITEM_CATEGORY_WALL_DECORATION; }

    /** Whether cells of this item can be watered; the game's items say which. */
    public boolean canWater() {
        return false;
    }

    public int getUnrotatedItemId() {
        return unrotatedItemId > 0 ? unrotatedItemId : id;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public int unlockFp() {
        return unlockFavorCost;
    }

    public List<String> maturityStrings() {
        return StringUtil.maturityStrings(maturity);
    }

    /** The item before its upgrade; itself when it upgrades nothing. */
    public Item baseItem() {
        Item base = requirementItemId > 0 ? Item.loadById(requirementItemId) : null;
        return base != null ? base : (Item) this;
    }

    /** Whether the action buys this item: placing it, buying an animal or starting a contract. */
    protected boolean actionBuys(int action) {
        return action == GameMode.GameActionPutInWorld || action == GameMode.GameActionBuyAnimal
                || action == GameMode.GameActionStartContract;
    }

    /** Cash the action costs with this item; 0 unless it buys it. */
    public long getCostForAction(int action) {
        return actionBuys(action) ? cost : 0;
    }

    /** Favor the action costs with this item; 0 unless it buys it. */
    public int getFavorCostForAction(int action) {
        return actionBuys(action) ? favorCost : 0;
    }

    /** Placement steps per grid point along x: items narrower than a grid point snap to fractions. */
    public int getXWorldPointDenominator() {
        return width > 0 && width < 120 ? 120 / width : 1;
    }

    public int getZWorldPointDenominator() {
        return height > 0 && height < 120 ? 120 / height : 1;
    }

    /** The details panel's distance back from the item (itemView "offsetDetail", grid units). */
    public float getOffsetDetail() {
        return itemView == null ? 0 : itemView.getFloat("offsetDetail");
    }

    /** The centre of the footprint from its corner, in grid units. */
    public Vertex getOffset() {
        return Vertex.make(width / 240f, 0, height / 240f);
    }
}
