/*
 * Wraps a creature avatar in the shared drive-star base class, adding no behaviour of its own.
 */
package com.belratix.creature.view;

import com.belratix.creature.model.CreatureAvatar;
import com.belratix.dolphin.view.AvatarDriveStarBase;

public class CreatureAvatarDriveStar extends AvatarDriveStarBase {

	public CreatureAvatarDriveStar(CreatureAvatar avatar) {
		super(avatar);
	}
	
}
