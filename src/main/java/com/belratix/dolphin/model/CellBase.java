package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.BuildingDriveStar;

import java.util.List;

/**
 * A placed item on a board: its position (world units, 120 per grid point), item, timer, flags
 * and construction state. The overridable rules here are the generic ones; the game's cell
 * refines them.
 */
public class CellBase extends DriveModel {
    /** flags bit: watered. */
    public static final int FLAG_WATERED = 1;
    /** flags bit: finished early (instant complete). */
    public static final int FLAG_FINISHED = 2;

    /** Construction states (state): done, placed, collecting parts, timed build, timed upgrade. */
    public static final int STATE_DONE = 0;
    public static final int STATE_BEING_ADDED = 1;
    public static final int STATE_UNDER_CONSTRUCTION = 2;
    public static final int STATE_BEING_BUILT = 3;
    public static final int STATE_BEING_UPGRADED = 4;

    public int x, z;
    public int itemId;
    /** Contained item: egg, contract or morph; 0 when none. */
    public int secondaryItemId;
    /**
     * Construction state; for an item with preparation stages, the number of stages done.
     */
    public int state;
    /** Timer start in seconds; 0 means not started. */
    public int startTime;
    public int flags;
    public int roadNeighbors, riverNeighbors;
    public int lastFrameId;
    /** Placeholder cell, not on the board. */
    public boolean phantom;
    public boolean queued;
    public CurrentBoardType cellBoardType;

    /** loadObject, the cell's custom data (may be null), fills public fields of the same name. */
    public CellBase(int x, int z, int itemId, int secondaryItemId, int state, int startTime, int flags,
            CurrentBoardType boardType, StormHashMap loadObject) {
        super(loadObject);
        this.x = x;
        this.z = z;
        this.itemId = itemId;
        this.secondaryItemId = secondaryItemId;
        this.state = state;
        this.startTime = startTime;
        this.flags = flags;
        this.cellBoardType = boardType;
    }

    public String description() {
        return getClass().getSimpleName() + "[x=" + x + ",z=" + z + ",itemId=" + itemId + ",secondaryItemId="
                + secondaryItemId + ",state=" + state + ",startTime=" + startTime + ",flags=" + flags + "]";
    }

    public Item getItem() {
        return Item.loadById(itemId);
    }

    /** Null when there is no contained item. */
    public Item getSecondaryItem() {
        return secondaryItemId > 0 ? Item.loadById(secondaryItemId) : null;
    }

    public int getStartTime() {
        return startTime;
    }

    /** The grid point (x/120, 0, z/120), a new Vertex. */
    public Vertex getPoint() {
        return Vertex.make(x / 120.0f, 0, z / 120.0f);
    }

    /** Same as getPoint(). */
    public Vertex point() {
        return getPoint();
    }

    public void updateToCellPoint(Vertex out) {
        out.set(x / 120.0f, 0, z / 120.0f);
    }

    public boolean isRoad() {
        Item item = getItem();
        return item != null && item.isRoad();
    }

    public boolean isRiver() {
        Item item = getItem();
        return item != null && item.isRiver();
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public boolean flagIsSet(int mask) {
        return (flags & mask) != 0;
    }

    public boolean isWatered() {
        return (flags & FLAG_WATERED) != 0;
    }

    public boolean isFertilized() {
        return (flags & FLAG_FINISHED) != 0;
    }

    protected int now() {
        return GameContext.instance().now();
    }

    /** The running timer's length: the contained item's maturity if it has one, else the item's. */
    protected int maturity() {
        Item secondary = getSecondaryItem();
        if (secondary != null && secondary.maturity > 0) {
            return secondary.maturity;
        }
        Item item = getItem();
        return item == null ? 0 : item.maturity;
    }

    /** 0..1 of maturity elapsed; 1 when finished early or without maturity, 0 before the timer starts. */
    public float percentCompleted() {
        int maturity = maturity();
        if (isFertilized() || maturity <= 0) {
            return 1f;
        }
        if (startTime <= 0) {
            return 0f;
        }
        double pct = (GameContext.instance().nowAsDouble() - startTime) / maturity;
        return (float) Math.max(0, Math.min(1, pct));
    }

    /** Seconds left until the timer matures, never below 0. */
    public double secondsToMaturity() {
        if (isFertilized() || startTime <= 0) {
            return 0;
        }
        return Math.max(0, startTime + maturity() - GameContext.instance().nowAsDouble());
    }

    /** Withered: the item has a lifespan and it ran out after maturity. */
    public boolean isDead() {
        Item item = getItem();
        return item != null && item.lifespan > 0 && startTime > 0 && !isFertilized()
                && now() >= startTime + item.maturity + item.lifespan;
    }

    /** The timer runs and has not matured: it can be finished early. */
    public boolean canFertilize() {
        return startTime > 0 && !isFertilized() && now() < startTime + maturity();
    }

    protected boolean hasPreparationStages() {
        Item item = getItem();
        return item != null && item.preparationStages != null && item.preparationStages.size() > 0;
    }

    /** A staged item whose stages are not all done. */
    public boolean isInPreparation() {
        return hasPreparationStages() && state < getItem().preparationStages.size();
    }

    /** The stage being prepared; -1 when not in preparation. */
    public int currentPreparationStage() {
        return isInPreparation() ? state : -1;
    }

    public boolean isBeingAdded() {
        return !hasPreparationStages() && state == STATE_BEING_ADDED;
    }

    public boolean isUnderConstruction() {
        return !hasPreparationStages() && state == STATE_UNDER_CONSTRUCTION;
    }

    public boolean isBeingBuilt() {
        return !hasPreparationStages() && state == STATE_BEING_BUILT;
    }

    public boolean isBeingUpgraded() {
        return !hasPreparationStages() && state == STATE_BEING_UPGRADED;
    }

    /** The item is of a kind that can be watered, and the cell is not dead. */
    public boolean isWaterable() {
        Item item = getItem();
        return item != null && item.canWater() && !isDead();
    }

    /** Waterable and not watered yet. */
    public boolean canWater() {
        return isWaterable() && !isWatered();
    }

    /** The item's timer has matured (or was finished early) and it is not dead. */
    public boolean canHarvest() {
        Item item = getItem();
        return item != null && item.maturity > 0 && startTime > 0 && !isDead()
                && (isFertilized() || now() >= startTime + item.maturity);
    }

    /** A contained contract whose timer has matured or was finished early. */
    public boolean canHarvestContract() {
        Item contract = getSecondaryItem();
        return contract != null && startTime > 0 && (isFertilized() || now() >= startTime + contract.maturity);
    }

    /** The frame for the elapsed part of maturity. */
    public int frameId() {
        List<?> textures = getItem().itemView == null ? null : getItem().itemView.getArray("textures");
        int total = textures == null ? 0 : textures.size();
        return Math.max(0, (int) ((total - 1) * percentCompleted()));
    }

    public boolean canClean() {
        return false;
    }

    public int cleanedItemId() {
        return 0;
    }

    public boolean canTransitionToItemId(int newItemId) {
        return false;
    }

    public boolean canMove() {
        return true;
    }

    public boolean canShowMarket() {
        return false;
    }

    public boolean canShowActions() {
        return true;
    }

    public int harvestExperience() {
        Item item = getItem();
        return item == null ? 0 : item.harvestExperience;
    }

    /** Extra views drawn with the cell; null when none. */
    public List<DriveStar> additionalAssociatedViewList() {
        return null;
    }

    /** Plays a particle effect at offset on the given layer, if the cell's view has particles. */
    public void showEventParticle(String particleName, Vertex offset, int layer) {
        DriveStar view = associatedView();
        if (view instanceof BuildingDriveStar) {
            ((BuildingDriveStar) view).particleDecorator().showEventParticle(particleName, offset, layer);
        }
    }
}
