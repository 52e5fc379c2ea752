package com.belratix.base.promotion.model;

/** A promoted game shown as a row of a social list. */
public class PromotionAdSocialRow extends ExecutablePromotionAd {
    public String description;
    public String iconImageUrl;

    /** "Play" when the game is installed, else "Install". */
    public String actionButtonText() {
        return launchable() ? "Play" : "Install";
    }
}
