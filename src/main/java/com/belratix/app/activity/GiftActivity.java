/*
 * A gift screen that keeps the inherited creature gift behaviour unchanged.
 */
package com.belratix.app.activity;

import com.belratix.creature.activity.CreatureGiftActivity;

public class GiftActivity extends CreatureGiftActivity {
}
