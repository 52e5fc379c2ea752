package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A market tab, from the server (GameContext.marketTabs).
 */
public class MarketTab extends ModelObject {
}
