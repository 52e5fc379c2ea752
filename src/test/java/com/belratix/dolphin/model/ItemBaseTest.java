/*
 * Checks that an item's coin and gem prices apply only to buying actions, and how the item's size
 * picks the step that positions snap to on each axis.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.assertEquals;

import com.belratix.dolphin.controllers.helpers.GameMode;

import org.junit.Test;

/** ItemBase's prices, rotation and placement grid. */
public class ItemBaseTest {

    @Test
    public void onlyBuyingActionsCost() {
        ItemBase item = new ItemBase();
        item.cost = 300;
        item.favorCost = 4;
        assertEquals(300, item.getCostForAction(GameMode.GameActionPutInWorld));
        assertEquals(4, item.getFavorCostForAction(GameMode.GameActionPutInWorld));
        // Placing for free and harvesting both report zero even though this item has both prices
        // set.
        assertEquals(0, item.getCostForAction(GameMode.GameActionPutInWorldForFree));
        assertEquals(0, item.getFavorCostForAction(GameMode.GameActionHarvest));
    }

    @Test
    public void smallItemsSnapToFractions() {
        ItemBase item = new ItemBase();
        item.width = 60;
        item.height = 240;
        // A width of 60 gives a denominator of 2, so x positions may fall on halves, while the
        // height of 240 keeps z on whole values.
        assertEquals(2, item.getXWorldPointDenominator());
        assertEquals(1, item.getZWorldPointDenominator());
    }
}
