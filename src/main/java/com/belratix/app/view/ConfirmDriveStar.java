/*
 * App-level confirm drive star whose constructor only forwards the DriveModel to its creature
 * superclass.
 */
package com.belratix.app.view;

import com.belratix.creature.view.CreatureConfirmDriveStar;
import com.belratix.dolphin.drive.DriveModel;

public class ConfirmDriveStar extends CreatureConfirmDriveStar {
    public ConfirmDriveStar(DriveModel model) {
        super(model);
    }
}
