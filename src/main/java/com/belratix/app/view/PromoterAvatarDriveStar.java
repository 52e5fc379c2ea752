package com.belratix.app.view;

import com.belratix.dolphin.model.PromoterAvatar;

/**
 * Draws a promoter avatar like any other avatar.
 */
public class PromoterAvatarDriveStar extends AvatarDriveStar {
    public PromoterAvatarDriveStar(PromoterAvatar avatar) {
        super(avatar);
    }
}
