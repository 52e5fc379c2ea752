package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * Items of one kind the user holds in storage (GameContext.storedItems, keyed by item id).
 */
public class UserItem extends ModelObject {
    public int count;
}
