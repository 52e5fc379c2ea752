package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

/**
 * The view of an item with preparation stages: while the cell is in preparation the billboard
 * shows the "preparationTextures" frame of the current stage (see BuildingDriveStar).
 */
public class MultiPhaseItemDriveStar extends BuildingDriveStar {
    public MultiPhaseItemDriveStar(DriveModel model) {
        super(model);
    }
}
