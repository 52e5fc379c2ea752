package com.belratix.base.promotion.model;

/**
 * A full-screen ad dialog (ads.dialog.ads): its background, text and buttons with their places
 * in dp, the text colour as 0..255 channels, and how long the close button waits (seconds).
 */
public class PromotionAdDialog extends ExecutablePromotionAd {
    public int width, height;
    public String backgroundImageUrl, text, closeButtonImageUrl;
    public int textA, textR, textG, textB;
    public int closeX, closeY, closeW, closeH;
    public int buttonX, buttonY, buttonW, buttonH;
    public int textX, textY, textW, textH;
    public float closeDelay;
    /** Shows the button that covers the whole dialog. */
    public boolean isScreenTappable;
}
