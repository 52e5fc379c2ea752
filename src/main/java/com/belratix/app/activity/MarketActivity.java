/*
 * A market screen that keeps the inherited creature market behaviour unchanged.
 */
package com.belratix.app.activity;

import com.belratix.creature.activity.CreatureMarketActivity;

public class MarketActivity extends CreatureMarketActivity {
}
