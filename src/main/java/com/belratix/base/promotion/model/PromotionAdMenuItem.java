package com.belratix.base.promotion.model;

/** One game in the cross-promotion menu (ads.menu.ads). */
public class PromotionAdMenuItem extends ExecutablePromotionAd {
    public String name;
    public String iconImageUrl;
    /** News count the installed game shows on the promotion button. */
    public int notificationBubble;
}
