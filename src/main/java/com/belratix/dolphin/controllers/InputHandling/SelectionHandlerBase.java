package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.model.AvatarBase;

/**
 * Base of the selection handlers. Avatar taps need no handler of their own: the avatar handles
 * its tap itself.
 */
public abstract class SelectionHandlerBase implements SelectionHandlerDelegate {

	public void tappedAvatar(AvatarBase avatar) {
		if (avatar != null && avatar.isTappable()) {
			avatar.tapped();
		}
	}
}
