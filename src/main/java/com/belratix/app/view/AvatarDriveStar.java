/*
 * Binds the app's Avatar model to the creature avatar drive star, adding nothing.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.creature.view.CreatureAvatarDriveStar;

public class AvatarDriveStar extends CreatureAvatarDriveStar {
    public AvatarDriveStar(Avatar avatar) {
        super(avatar);
    }
}
