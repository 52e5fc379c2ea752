package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.GiftSaleNotice;

/**
 * A time-limited gift sale: the notice text, the gems it gives and a countdown to its end; it
 * closes itself when the offer expires.
 */
public class GiftSaleDialogView extends SaleDialogView {
    private final Runnable ticker = new Runnable() {
        public void run() {
            int left = secondsLeft();
            if (left <= 0) {
                dismiss();
                return;
            }
            timerLabel.setText("Ends in " + timeLeftText(left));
            postDelayed(this, 1000);
        }
    };

    public GiftSaleDialogView(Context context, GiftSaleNotice notice) {
        super(context, notice);
        mainButton.setText("Buy");
        ticker.run();
    }

    private GiftSaleNotice giftNotice() {
        return (GiftSaleNotice) notice;
    }

    protected int secondsLeft() {
        return giftNotice().expiredTime - GameContext.instance().now();
    }

    /** "h:mm:ss" for a number of seconds. */
    public static String timeLeftText(int seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    protected void fill() {
        messageLabel.setText(giftNotice().notice);
        detailLabel.setText(giftNotice().displayPts != null ? giftNotice().displayPts + " gems" : "");
    }

    @Override
    public void dismiss() {
        removeCallbacks(ticker);
        super.dismiss();
    }
}
