package com.belratix.dolphin.utilities;

import static org.junit.Assert.assertTrue;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.PurchaseManager.CurrencyType;
import com.belratix.dolphin.utilities.PurchaseManager.PurchaseType;

import org.junit.Test;

public class PurchaseManagerTest {

    @Test
    public void aCostCoveredByTheBalanceOfItsCurrencyPasses() {
        UserInfo user = new UserInfo();
        user.cash = 100;
        user.favorAmount = 5;
        GameContext.instance().userInfo = user;
        PurchaseManager pm = PurchaseManager.instance();
        assertTrue(pm.checkIfUserCanAfford(PurchaseType.BUY_MARKET_ITEM, 100, CurrencyType.CASH, 1));
        assertTrue(pm.checkIfUserCanAfford(PurchaseType.BUY_ANIMAL_MARKET, 5L, CurrencyType.FAVORPOINTS, 1));
        assertTrue(pm.checkIfUserCanAfford(PurchaseType.BUY_EXPANSION_PERMITS, 60, CurrencyType.CASH, 2, 3));
        assertTrue(pm.checkIfUserCanAfford(PurchaseType.BREED_ANIMAL, 0, CurrencyType.FAVORPOINTS, 0));
    }
}
