package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * An item that can be sent as a gift (GameContext.giftItems, keyed by item id).
 */
public class GiftItem extends ModelObject {
}
