package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.dolphin.activity.ProductionActivityBase;

/**
 * A card of the production screen: a crop the factory can grow, with its price, food yield and
 * growing time. Tapping it plants the crop in the factory.
 */
public class FactoryItemView extends MarketItemView {
    public FactoryItemView(Context context) {
        super(context);
    }

    protected int getLayout() {
        return R.layout.creature_factory_item_view;
    }

    /** Crops yield food, not coins. */
    @Override
    protected void updateIncomeInfo() {
        if (incomeLabel != null) {
            incomeLabel.setVisibility(item.food > 0 ? VISIBLE : INVISIBLE);
            incomeLabel.setText("+" + item.food);
        }
    }

    /** Plants the crop in the production screen's factory. */
    @Override
    protected void itemButtonPressed(View sender) {
        if (item != null && getContext() instanceof ProductionActivityBase) {
            playTapSound();
            ((ProductionActivityBase) getContext()).updateViewsForSelectedItemId(item.id);
        }
    }
}
