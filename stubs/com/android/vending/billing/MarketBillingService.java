package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's in-app billing service (Android Market billing), which no registry
 * serves. It reports billing as supported and answers every purchase request as not paid: it never
 * completes a purchase. It records the products asked for.
 */
public final class MarketBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_PAID = 1;

    /** The product ids of the purchase requests so far, in order. */
    public static final List<String> requests = new ArrayList<String>();

    private MarketBillingService() {
    }

    /** Always RESULT_OK. */
    public static int checkBillingSupported(Context context) {
        return RESULT_OK;
    }

    /** Asks to buy the product; always RESULT_NOT_PAID. */
    public static int requestPurchase(Context context, String productId) {
        requests.add(productId);
        return RESULT_NOT_PAID;
    }
}
