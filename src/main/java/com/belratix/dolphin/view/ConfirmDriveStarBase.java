package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

/** The drive star of the confirm marker (ConfirmModel); the game's subclass gives it no texture. */
public class ConfirmDriveStarBase extends DriveStar {

    public ConfirmDriveStarBase(DriveModel model) {
        super(model);
    }
}
