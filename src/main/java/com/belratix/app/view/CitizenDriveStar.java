/*
 * App-level citizen drive star that passes its DriveModel to the creature base unchanged.
 */
package com.belratix.app.view;

import com.belratix.creature.view.CreatureCitizenDriveStar;
import com.belratix.dolphin.drive.DriveModel;

public class CitizenDriveStar extends CreatureCitizenDriveStar {
    public CitizenDriveStar(DriveModel model) {
        super(model);
    }
}
