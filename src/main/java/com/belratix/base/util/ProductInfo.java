/*
 * Data holder for a purchasable product, with points, prices in a base and a local currency, and a
 * discount percentage. It formats a debug line and localized price strings.
 */
package com.belratix.base.util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ProductInfo {
    public String id;
    public String code;
    public int points;
    public int oldPoints;
    public float price;
    public float normalPrice;
    public float localPrice;
    public float localNormalPrice;
    public int discount;
    
    @Override
    public String toString() {
        String symbol = "$";
        if(code != null) {
            // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
            // 4217 code.
            Currency currency = Currency.getInstance(code);
            if(currency != null) {
                symbol = currency.getSymbol();
            }
            if(symbol == null) {
                symbol = "$";
            }
        }
        // For id "p1", 100 points, USD, normalPrice 4.99, discount 20 and price 3.99 in a US
        // locale this gives "p1 (100 for $4.990000 -20% = $3.990000)", since %f prints six
        // decimals.
        return String.format("%s (%d for %s%f -%d%% = %s%f)", id, points, symbol, normalPrice, discount, symbol, price);
    }
    
    /**
     * Formats localNormalPrice in the device locale with the product's currency; code must be
     * non-null. A trailing ".00" is cut, so 5.00 in a US locale gives "$5", while "5,00 €" is left
     * as it is.
     */
    public String getRegularPrice(){
    	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
    	Currency currency = Currency.getInstance(code); 
    	nf.setCurrency(currency);
    	String numStr = nf.format(localNormalPrice);
    	if(numStr.endsWith(".00"))
    		numStr = numStr.substring(0,numStr.length()-3); 
    	return numStr;
    }
    
    /**
     * Same steps as getRegularPrice, applied to localPrice.
     */
    public String getSalePrice(){
    	NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
    	Currency currency = Currency.getInstance(code); 
    	nf.setCurrency(currency);
    	String numStr = nf.format(localPrice);
    	if(numStr.endsWith(".00"))
    		numStr = numStr.substring(0,numStr.length()-3); 
    	return numStr;
    }    
}
