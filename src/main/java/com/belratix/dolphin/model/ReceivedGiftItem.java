package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A gift the user received (news "receivedGifts").
 */
public class ReceivedGiftItem extends ModelObject {
    public boolean hasAcceptedGift;
    /** Seconds. */
    public int receivedTime;
}
