package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A market category slot, from the server (GameContext.categorySlots).
 */
public class CategorySlot extends ModelObject {
}
