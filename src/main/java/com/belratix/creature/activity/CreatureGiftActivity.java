/*
 * Declares a gift activity that adds nothing to GiftActivityBase.
 */
package com.belratix.creature.activity;

import com.belratix.dolphin.activity.GiftActivityBase;

public class CreatureGiftActivity extends GiftActivityBase {
}
