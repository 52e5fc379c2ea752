package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A visited friend's profile (GameContext.foreignProfileInfo).
 */
public class ProfileInfo extends ModelObject {
    /** Waterings the visitor still may do on this board. */
    public int water;
}
