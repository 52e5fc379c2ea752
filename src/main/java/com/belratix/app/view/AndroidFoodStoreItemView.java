/*
 * Shows one food bundle for sale. The view inflates its row layout and labels the food amount and
 * the favor-point price from its Item. A buy tap first asks PurchaseManager whether the user can
 * afford the bundle, and only then buys it through MarketActivity. setItem must run before the
 * button can be tapped, because refresh skips a null item but buttonClicked reads item.favorCost
 * and item.id directly.
 */
package com.belratix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.PurchaseManager;

public class AndroidFoodStoreItemView extends RelativeLayout {
    protected Item item;
    
    protected TextView pointsLabel;
    protected TextView priceLabel;
    protected ImageButton buyButton;
    
    public AndroidFoodStoreItemView(Context context) {
        super(context);
        init();
    }
    
    public AndroidFoodStoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Both constructors call this, so code-built and XML-built views are wired the same way.
     * Inflating with attachToRoot true puts the layout's children under this view, so findViewById
     * on this finds the labels and the button.
     */
    protected void init() {
        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.android_food_store_item_view, this, true);
        
        pointsLabel = (TextView)findViewById(R.id.points_label);
        priceLabel = (TextView)findViewById(R.id.price_label);
        
        buyButton = (ImageButton)findViewById(R.id.buy_button);
        ViewUtil.addTouchFeedback(buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked();
            }
        });
    }
    
    /**
     * Refreshes immediately so the labels never show the previous item.
     */
    public void setItem(Item item) {
        this.item = item;
        refresh();
    }
    
    public void refresh() {
        if (item != null) {
            // The food label scales with the user's food redemption basis at their current level,
            // so refresh has to run again after a level change.
            int foodRedeemed = GameContext.instance().userInfo.foodRedemptionBasisAtCurrentLevel();
            
            // Example: favorCost 3 with a basis of 200 gives 600 formatted by stringWithAmount,
            // then a space and the s_food string, while the price label shows 3.
            StringBuffer foodBuffer = new StringBuffer(StringUtil.stringWithAmount(item.favorCost * foodRedeemed));
            foodBuffer.append(" ");
            foodBuffer.append(getResources().getString(ResourceHelper.getString("s_food")));
            pointsLabel.setText(foodBuffer.toString());
            priceLabel.setText(String.valueOf(item.favorCost));
        }
    }
    
    public void playTapSound() {
        AppBase.instance().playTapSound();
    }
    
    protected void buttonClicked() {
        // Buys only when the check for a BUY_MARKET_ITEM purchase, costing favorCost in
        // FAVORPOINTS for this item id, returns true; otherwise the tap has no effect here.
        if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, item.favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, item.id)) {
            // Buys one unit with the "harvesting_vegetables" success sound.
            MarketActivity.buyItemWithSuccessSound(item.id, 1, "harvesting_vegetables");
            // The market tab is redrawn only while the game activity is in market tab mode.
            if (CallCenter.getGameActivity().isMarketTabMode()) {
                CallCenter.getGameActivity().refreshMarketTabMode();
            }
        }
    }
}
