package com.belratix.dolphin.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;

/**
 * Checks a price against the user's balance before a purchase; when the user is short it shows
 * the insufficient-funds dialog of that currency.
 */
public class PurchaseManager {

	public enum PurchaseType { BUY_EXPANSION, BUY_EXPANSION_PERMITS, BREED_ANIMAL, BUY_MARKET_ITEM, BUY_ANIMAL_MARKET, BUY_CASH }

	public enum CurrencyType { FAVORPOINTS, CASH }

	private static PurchaseManager instance = null;

	public static PurchaseManager instance() {
		if (instance == null) {
			instance = new PurchaseManager();
		}
		return instance;
	}

	public boolean checkIfUserCanAfford(PurchaseType type, long cost, CurrencyType currency, int itemId) {
		return checkIfUserCanAfford(type, cost, currency, itemId, 1);
	}

	/** cost is the total for the quantity. True when the balance of that currency covers it. */
	public boolean checkIfUserCanAfford(PurchaseType type, long cost, CurrencyType currency, int itemId, int quantity) {
		UserInfo userInfo = GameContext.instance().userInfo;
		long balance = currency == CurrencyType.CASH ? userInfo.cash : userInfo.favorAmount;
		if (cost <= balance) {
			return true;
		}
		DialogManager.instance().showDialog(AppBase.instance().currentActivity(),
				currency == CurrencyType.CASH ? "dialogInsufficientCash" : "dialogInsufficientFP");
		return false;
	}
}
