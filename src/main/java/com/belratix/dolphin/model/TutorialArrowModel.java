package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.TutorialArrowDriveStar;

/**
 * A tutorial pointer on the board: where it points (grid units), whether it shows, and how it
 * animates.
 */
public class TutorialArrowModel extends DriveModel {
    public enum AnimationType { FLASH_ANIMATION, BOUNCE_ANIMATION }

    public AnimationType animation;
    public Vertex position = Vertex.make();
    public boolean hidden;

    public TutorialArrowModel(AnimationType animation) {
        this.animation = animation;
    }

    public boolean hidden() {
        return hidden;
    }

    public Vertex position() {
        return position;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new TutorialArrowDriveStar(this);
    }
}
