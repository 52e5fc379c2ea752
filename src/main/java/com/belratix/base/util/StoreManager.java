package com.belratix.base.util;

import com.android.vending.billing.MarketBillingService;
import com.belratix.app.AppConfig;
import com.belratix.base.RootAppBase;

/** Whether in-app purchase is available, asked of the billing service and cached until reset. */
public class StoreManager {

    private static StoreManager instance;
    private Boolean iapSupported;

    public static synchronized StoreManager instance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    /** Drops the cached answer so the next isIAPSupported asks again. */
    public synchronized void resetIAPSupported() {
        iapSupported = null;
    }

    /** True when IAP is enabled in AppConfig and the billing service supports it. */
    public synchronized boolean isIAPSupported() {
        if (iapSupported == null) {
            iapSupported = AppConfig.ENABLE_IAP
                    && MarketBillingService.checkBillingSupported(RootAppBase.instance()) == MarketBillingService.RESULT_OK;
        }
        return iapSupported;
    }
}
