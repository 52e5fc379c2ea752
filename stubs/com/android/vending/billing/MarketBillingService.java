package com.android.vending.billing;

import android.content.Context;

/**
 * Stand-in for the device's in-app billing service (Android Market billing), which no registry
 * serves. It never completes a purchase: billing is always reported as unavailable, so the game
 * sees every purchase as unpaid.
 */
public final class MarketBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private MarketBillingService() {
    }

    /** Always RESULT_BILLING_UNAVAILABLE. */
    public static int checkBillingSupported(Context context) {
        return RESULT_BILLING_UNAVAILABLE;
    }
}
