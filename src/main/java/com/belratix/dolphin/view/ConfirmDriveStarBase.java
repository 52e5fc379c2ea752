package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirm marker over the cell that holds a pending suggestion: tapping that cell again
 * confirms it. The marker texture depends on the suggested mode; no texture, no marker.
 */
public class ConfirmDriveStarBase extends DriveStar {
    protected BillboardPrimitive billboard;

    public ConfirmDriveStarBase(DriveModel model) {
        super(model);
    }

    private static StormHashMap confirmTextures() {
        StormHashMap data = GameContext.instance_2().driveStarData;
        return data != null ? data.getDictionary("confirmTextures") : null;
    }

    /** The marker texture for a suggested game mode, from driveStarData "confirmTextures"; null = none. */
    public String textureForMode(int mode) {
        StormHashMap textures = confirmTextures();
        return textures != null ? textures.getString(String.valueOf(mode)) : null;
    }

    /** Every marker texture, for preloading. */
    protected static List<Object> listOfConfirmTextures() {
        StormHashMap textures = confirmTextures();
        return textures != null ? new ArrayList<Object>(textures.values()) : new ArrayList<Object>();
    }

    @Override
    public void refresh() {
        super.refresh();
        DriveModel model = getModel();
        Cell cell = model instanceof ConfirmModel ? ((ConfirmModel) model).getAttachedCell() : null;
        String texture = cell != null ? textureForMode(((ConfirmModel) model).suggestedMode) : null;
        if (texture == null) {
            if (billboard != null) {
                billboard.setHidden(true);
            }
            return;
        }
        if (billboard == null) {
            billboard = BillboardFactory.newBillboardWithOwner(this);
            billboard.setLayer(150);
        }
        setPosition(cell.getPoint());
        billboard.setPosition(position().x, position().y, position().z);
        billboard.setTextureFile(texture);
        billboard.setHidden(false);
    }

    @Override
    public int billboardList(BillboardPrimitive[] billboards) {
        return appendShown(billboards, super.billboardList(billboards), billboard);
    }

    @Override
    public void dealloc() {
        release(billboard);
        billboard = null;
        super.dealloc();
    }
}
