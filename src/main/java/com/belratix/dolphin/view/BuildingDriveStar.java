/*
 * Keeps a set of billboards for a placed item's cell in step with that cell. The main sprite picks
 * its frame from the item view's textures, while the status icon, watered sprite, construction
 * overlay, progress bar and halo are shown or hidden by the cell's state. Each billboard is
 * created on first use by its accessor, most of them through newBillboard at the star's current
 * position, sized from the item footprint. selfRefresh runs the updates in turn, tick places the
 * billboards again after each refresh, billboardList adds the visible ones, and dealloc releases
 * them all and clears the fields.
 */
package com.belratix.dolphin.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * The view of a placed item: its main billboard (the frame of itemView "textures" the cell asks
 * for), a status icon, the watered sprite, a construction overlay, a progress bar and the
 * selection halo. selfRefresh keeps them in step with the cell.
 */
public class BuildingDriveStar extends SelfRefreshDriveStar {
    protected BillboardPrimitive billboard;
    protected BillboardPrimitive statusBillboard;
    protected BillboardPrimitive waterBillboard;
    protected BillboardPrimitive constructableStageBillboard;
    protected BillboardPrimitive halo;
    protected ProgressBarBillboardPrimitive progressBillboard;
    protected ParticleDecorator particleDecorator;
    /** Index into itemView "textures" of the frame shown; negative before the first one. */
    protected int showingFrameId = -1;
    /**
     * Construction state seen by the last updateConstructableState; only a change from it makes
     * that method swap the overlay in or restore the item view.
     */
    protected boolean underConstruction;
    /**
     * Ready state from the previous updateStatus, so the ready icon's view is set up only when the
     * cell turns ready.
     */
    protected boolean canHarvest;

    /**
     * Places the star at its cell's point at once, so billboards made later by newBillboard start
     * there; a model that is not a Cell keeps the default position.
     */
    public BuildingDriveStar(DriveModel model) {
        super(model);
        Cell cell = cell();
        if (cell != null) {
            setPosition(cell.getPoint());
        }
    }

    /**
     * Null whenever the model is not a Cell, which is why every update method checks it first.
     */
    public Cell cell() {
        DriveModel model = getModel();
        return model instanceof Cell ? (Cell) model : null;
    }

    protected Item item() {
        Cell cell = cell();
        return cell != null ? cell.getItem() : null;
    }

    /** The cell item's view dict, never null. */
    public StormHashMap itemView() {
        Item item = item();
        return item != null && item.itemView != null ? item.itemView : StormHashMap.EMPTY_MAP;
    }

    private BillboardPrimitive newBillboard(int layer, boolean hidden) {
        BillboardPrimitive b = BillboardFactory.newBillboardWithOwner(this);
        b.setLayer(layer);
        b.setHidden(hidden);
        b.setPosition(position().x, position().y, position().z);
        Item item = item();
        if (item != null) {
            // Base size is the item footprint in cells at 120 units per cell, e.g. an item 240
            // wide and 120 high gives 2 by 1.
            b.setCachedBaseSize(item.width / 120.0f, item.height / 120.0f);
        }
        return b;
    }

    public BillboardPrimitive billboard() {
        if (billboard == null) {
            // Layer 100 for the item sprite; the halo sits below it at 90, and the status icon and
            // progress bar sit above it at 150.
            billboard = newBillboard(100, false);
            billboard.setupWithView(itemView());
            // Picks the cell's current frame at once rather than waiting for the next refresh.
            updateBillboardTexture();
        }
        return billboard;
    }

    public BillboardPrimitive statusBillboard() {
        if (statusBillboard == null) {
            // Starts hidden; updateStatus shows it only while the cell can be harvested.
            statusBillboard = newBillboard(150, true);
        }
        return statusBillboard;
    }

    public BillboardPrimitive waterBillboard() {
        if (waterBillboard == null) {
            waterBillboard = newBillboard(100, true);
            Item item = item();
            if (item != null) {
                waterBillboard.setWidth(item.width / 120.0f);
                waterBillboard.setHeight(item.width / 120.0f);
            }
            // The watered sprite has this single fixed texture; selfRefresh only toggles it with
            // cell.isWatered().
            waterBillboard.setTextureFile("visited_1.s8i");
        }
        return waterBillboard;
    }

    public BillboardPrimitive constructableStageBillboard() {
        if (constructableStageBillboard == null) {
            constructableStageBillboard = newBillboard(100, true);
        }
        return constructableStageBillboard;
    }

    /** The selection halo under the building; shown while its cell is the selected one. */
    public BillboardPrimitive halo() {
        if (halo == null) {
            halo = newBillboard(90, true);
            halo.setupWithView(itemView());
        }
        return halo;
    }

    public ProgressBarBillboardPrimitive progressBillboard() {
        if (progressBillboard == null) {
            // Built directly rather than through newBillboard, so it gets a fixed size and no item
            // base size; it stays hidden until updateProgressBar sees the cell being built.
            progressBillboard = new ProgressBarBillboardPrimitive(this, 1.38f, 0.345f);
            progressBillboard.setLayer(150);
            progressBillboard.setPosition(position().x, position().y, position().z);
            progressBillboard.setHidden(true);
            progressBillboard.selfUpdating = true;
        }
        return progressBillboard;
    }

    public ParticleDecorator particleDecorator() {
        if (particleDecorator == null) {
            particleDecorator = new ParticleDecorator(this);
            particleDecorator.layer = 100;
        }
        return particleDecorator;
    }

    /** Whether an item texture animation plays instead of the frame; nothing starts one here. */
    public boolean isInAnimation() {
        return false;
    }

    /** The halo while an item animation plays: none. */
    public String animationHaloTexture() {
        return "empty";
    }

    /** The halo texture of the shown frame ("haloTextures"), or "empty". */
    public String haloTexture() {
        if (isInAnimation()) {
            return animationHaloTexture();
        }
        List<?> textures = itemView().getArray("haloTextures");
        if (textures == null || textures.isEmpty()) {
            return "empty";
        }
        // Clamps the frame into the halo list, e.g. a showingFrameId of -1 picks entry 0, and
        // frame 5 with three halo textures picks entry 2.
        int frame = Math.max(0, Math.min(showingFrameId, textures.size() - 1));
        return (String) textures.get(frame);
    }

    /** The view dict that holds the construction views. */
    public StormHashMap buildStageView() {
        // Read from the shared drive star data, so every building gets the same construction stage
        // views.
        StormHashMap data = GameContext.instance().driveStarData;
        StormHashMap view = data != null ? data.getDictionary("buildStage") : null;
        return view != null ? view : StormHashMap.EMPTY_MAP;
    }

    /** The overlay drawn over an item under construction, or StormHashMap.EMPTY_MAP. */
    public StormHashMap constructableOverlayView() {
        StormHashMap view = itemView().getDictionary("constructionOverlay");
        return view != null ? view : StormHashMap.EMPTY_MAP;
    }

    /** The stage view that replaces the item while it is built, or StormHashMap.EMPTY_MAP. */
    public StormHashMap constructableStageView() {
        StormHashMap stages = buildStageView();
        StormHashMap view = stages != null ? stages.getDictionary("constructionStage") : null;
        return view != null ? view : StormHashMap.EMPTY_MAP;
    }

    public boolean shouldUpdateBillboard() {
        return !isInAnimation();
    }

    /** Shows the frame of the item textures that the cell asks for. */
    protected void updateBillboardTexture() {
        Cell cell = cell();
        if (cell == null || billboard == null) {
            return;
        }
        int frame = cell.frameId();
        if (!shouldUpdateBillboard()) {
            return;
        }
        // While the cell is in preparation, its preparation textures are used when present;
        // otherwise the normal textures are used.
        List<?> textures = cell.isInPreparation() ? itemView().getArray("preparationTextures") : null;
        if (textures == null || textures.isEmpty()) {
            textures = itemView().getArray("textures");
        }
        if (textures == null || textures.isEmpty()) {
            return;
        }
        // Stored unclamped, so haloTexture clamps it again against its own list.
        showingFrameId = frame;
        // Negative frames show the first texture and frames past the end show the last, e.g. frame
        // 7 with 4 textures shows index 3.
        int index = frame < 0 ? 0 : Math.min(frame, textures.size() - 1);
        billboard.setTextureFile((String) textures.get(index));
    }

    /** Whether the status icon may show now: not while items are moved or edited. */
    public boolean showStatus() {
        GameActivity activity = CallCenter.getGameActivity();
        return activity == null || !activity.inMovingEditingMode();
    }

    public void updateStatus() {
        Cell cell = cell();
        if (cell == null) {
            return;
        }
        boolean ready = cell.canHarvest();
        // Sets up the ready icon only on the change from not ready to ready, so it is not set up
        // again on every refresh.
        if (ready && !canHarvest) {
            StormHashMap data = GameContext.instance().driveStarData;
            StormHashMap view = data != null ? data.getDictionary("statusReady") : null;
            if (view != null) {
                statusBillboard().setupWithView(view);
            }
        }
        canHarvest = ready;
        // The icon stays set up but is hidden while the cell is not ready or while items are moved
        // or edited.
        statusBillboard().setHidden(!(ready && showStatus()));
    }

    protected void updateConstructableState() {
        Cell cell = cell();
        // Acts only when isBeingBuilt differs from the last state seen, so repeated refreshes
        // during one state do nothing.
        if (cell == null || cell.isBeingBuilt() == underConstruction) {
            return;
        }
        underConstruction = cell.isBeingBuilt();
        if (underConstruction) {
            StormHashMap overlay = constructableOverlayView();
            StormHashMap stage = constructableStageView();
            // Comparing with == works because the view getters return the EMPTY_MAP constant when
            // nothing is found. An item's own overlay wins over the shared stage view, which
            // instead replaces the main sprite's view.
            if (overlay != StormHashMap.EMPTY_MAP) {
                constructableStageBillboard().setupWithView(overlay);
                constructableStageBillboard().setHidden(false);
            } else if (stage != StormHashMap.EMPTY_MAP) {
                billboard().setupWithView(stage);
            }
        } else {
            // When construction is done, the overlay is dropped entirely, and the item view and
            // its frame are set again, which also undoes a stage view put on the main billboard.
            if (constructableStageBillboard != null) {
                constructableStageBillboard.ownerRelease();
                constructableStageBillboard.dealloc();
                constructableStageBillboard = null;
            }
            if (billboard != null) {
                billboard.setupWithView(itemView());
                updateBillboardTexture();
            }
        }
    }

    /** Construction progress 0..1 while the cell is being built, else 0. */
    public float progress() {
        Cell cell = cell();
        return cell != null && cell.isBeingBuilt() ? cell.percentCompleted() : 0f;
    }

    protected void updateProgressBar() {
        Cell cell = cell();
        // Hidden when there is no cell or the cell is not being built.
        progressBillboard().setHidden(cell == null || !cell.isBeingBuilt());
    }

    protected void updateHalo() {
        Cell cell = cell();
        boolean selected = cell != null && GameController.instance().selectedCell == cell;
        // The halo is created only when its cell is first selected; after that it is just hidden,
        // and a star that was never selected keeps halo null.
        if (selected) {
            halo().setTextureFile(haloTexture());
        }
        if (halo != null) {
            halo.setHidden(!selected);
        }
    }

    /** Puts this star's billboards on its position. */
    protected void placeBillboards() {
        Vertex p = position();
        // Moves every billboard that exists, shown or not, so a hidden one is already in place
        // when it is shown; the position then goes on to placeShownBillboards.
        BillboardPrimitive[] own = {billboard, statusBillboard, waterBillboard, constructableStageBillboard, halo, progressBillboard};
        for (BillboardPrimitive b : own) {
            if (b != null) {
                b.setPosition(p.x, p.y, p.z);
            }
        }
        placeShownBillboards(p);
    }

    @Override
    public void refresh() {
        // Re-reads the cell point and makes sure the main billboard exists before placing the
        // billboards and choosing the frame; super.refresh runs last.
        Cell cell = cell();
        if (cell != null) {
            setPosition(cell.getPoint());
            billboard();
        }
        placeBillboards();
        updateBillboardTexture();
        super.refresh();
    }

    @Override
    protected void selfRefresh() {
        Cell cell = cell();
        if (cell == null) {
            return;
        }
        // The frame is chosen before updateConstructableState, which sets the view and frame again
        // itself when construction ends; the halo goes last so it reads the frame just chosen.
        billboard();
        updateBillboardTexture();
        updateStatus();
        updateProgressBar();
        updateConstructableState();
        waterBillboard().setHidden(!cell.isWatered());
        updateHalo();
    }

    /** After each self refresh (a subclass's too), puts the billboards shown now in place. */
    @Override
    boolean tick(float dt) {
        boolean refreshed = super.tick(dt);
        if (refreshed) {
            placeBillboards();
        }
        return refreshed;
    }

    @Override
    public int billboardList(BillboardPrimitive[] billboards) {
        int count = super.billboardList(billboards);
        // Only the main, overlay and status billboards are added here; the water, halo and
        // progress billboards are not.
        BillboardPrimitive[] own = {billboard, constructableStageBillboard, statusBillboard};
        for (BillboardPrimitive b : own) {
            count = appendShown(billboards, count, b);
        }
        return count;
    }

    @Override
    public void dealloc() {
        BillboardPrimitive[] own = {billboard, statusBillboard, waterBillboard, constructableStageBillboard, halo, progressBillboard};
        for (BillboardPrimitive b : own) {
            release(b);
        }
        // Clearing the fields makes the accessors build new billboards rather than hand out
        // released ones.
        billboard = statusBillboard = waterBillboard = constructableStageBillboard = halo = null;
        progressBillboard = null;
        if (particleDecorator != null) {
            particleDecorator.ownerRelease();
            particleDecorator.dealloc();
            particleDecorator = null;
        }
        super.dealloc();
    }
}
