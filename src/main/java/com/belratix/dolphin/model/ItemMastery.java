package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A mastery level of an item, from the server (GameContext.itemMastery).
 */
public class ItemMastery extends ModelObject {
}
