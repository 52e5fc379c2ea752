package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

/**
 * The view of a river cell: a building billboard whose frame follows the river neighbours.
 */
public class DecorationDriveStar extends BuildingDriveStar {
    public DecorationDriveStar(DriveModel model) {
        super(model);
    }
}
