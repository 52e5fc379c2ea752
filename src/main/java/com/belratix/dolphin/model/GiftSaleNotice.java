package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/**
 * Carries the text, displayed points, expiry time and item id of a gift-sale notice.
 */
public class GiftSaleNotice extends DisplayNotice {
    public String notice;
    public String displayPts;
    public int expiredTime;
    public int itemId;

}
