/*
 * Draws a ground-layer item as one flat tile model, made lazily on first request, placed on the
 * cell and textured by the cell's frame. refresh moves and retextures an existing model or creates
 * it, and dealloc releases and drops it.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.ModelPrimitive;

import java.util.List;

/**
 * The view of a ground-layer item: a flat tile model on the ground under the cell's footprint,
 * batched with the other tiles of its texture.
 */
public class GroundTileDriveStar extends SelfRefreshDriveStar {
    protected ModelPrimitive modelPrimitive;
    /**
     * Remembers the last frame applied so that the texture file is set again only when the frame
     * id changes.
     */
    private int shownFrame = Integer.MIN_VALUE;

    public GroundTileDriveStar(DriveModel model) {
        super(model);
    }

    public Cell cell() {
        return getModel() instanceof Cell ? (Cell) getModel() : null;
    }

    public StormHashMap itemView() {
        Cell cell = cell();
        Item item = cell != null ? cell.getItem() : null;
        return item != null && item.itemView != null ? item.itemView : StormHashMap.EMPTY_MAP;
    }

    public ModelPrimitive modelPrimitive() {
        if (modelPrimitive == null) {
            modelPrimitive = new ModelPrimitive("ground.obj");
            // The field is assigned before place and updateTexture run, because place returns
            // early while it is null, and updateTexture gets the model back through this method.
            modelPrimitive.setOwner(this);
            place();
            updateTexture();
        }
        return modelPrimitive;
    }

    /** Centres the unit tile, scaled to the item's width, on the cell's footprint. */
    private void place() {
        Cell cell = cell();
        if (cell == null || modelPrimitive == null) {
            return;
        }
        Item item = cell.getItem();
        // Item sizes count 120 per tile, and an unset size counts as 1: a 240-wide, 120-high item
        // gives w 2 and h 1.
        float w = item != null && item.width > 0 ? item.width / 120f : 1f;
        float h = item != null && item.height > 0 ? item.height / 120f : 1f;
        setPosition(cell.getPoint());
        modelPrimitive.setScale(w);
        // The tile is scaled by w alone and shifted by half its extra size, so w 2 moves x by 0.5;
        // the 0.01 height keeps it just above y 0.
        modelPrimitive.setPosition(position().x + (w - 1) / 2, 0.01f, position().z + (h - 1) / 2);
    }

    private void updateTexture() {
        Cell cell = cell();
        List<?> textures = itemView().getArray("textures");
        if (cell == null || textures == null || textures.isEmpty()) {
            return;
        }
        int frame = cell.frameId();
        if (frame != shownFrame) {
            shownFrame = frame;
            // The frame is clamped to the list: frame 5 with three textures uses the last one, and
            // a negative frame uses the first.
            modelPrimitive().setTextureFile((String) textures.get(Math.max(0, Math.min(frame, textures.size() - 1))));
        }
    }

    @Override
    public void refresh() {
        if (modelPrimitive != null) {
            place();
            updateTexture();
        } else {
            modelPrimitive();
        }
        super.refresh();
    }

    @Override
    protected void selfRefresh() {
        modelPrimitive();
    }

    @Override
    public void dealloc() {
        if (modelPrimitive != null) {
            modelPrimitive.ownerRelease();
            modelPrimitive.dealloc();
            modelPrimitive = null;
        }
        super.dealloc();
    }
}
