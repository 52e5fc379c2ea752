package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.StoreManager;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;

import java.util.List;

/**
 * The gems tab of the store: one row per in-app gem package (gems, local price, Buy). Packages
 * can only be bought through the billing service; while it is unavailable the rows say so.
 */
public class AndroidStoreView extends DialogView {
    private final LinearLayout rows;

    public AndroidStoreView(Context context) {
        super(context);
        setBackgroundColor(0);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        refresh();
    }

    /** The package's price in its currency, or in dollars when it names none. */
    public static String priceText(ProductInfo product) {
        return product.code != null ? product.getSalePrice() : String.format("$%.2f", product.localPrice);
    }

    @Override
    public void refresh() {
        rows.removeAllViews();
        List<ProductInfo> products = GameContext.instance().androidMarketProductInfos;
        boolean available = StoreManager.instance().isIAPSupported();
        if (!available || products == null || products.isEmpty()) {
            TextView note = new TextView(getContext());
            note.setText("Gem packages are not available right now.");
            rows.addView(note);
            return;
        }
        for (final ProductInfo product : products) {
            LinearLayout row = new LinearLayout(getContext());
            TextView gems = new TextView(getContext());
            gems.setText(product.points + " gems  ");
            TextView price = new TextView(getContext());
            price.setText(priceText(product) + "  ");
            Button buy = new Button(getContext());
            buy.setText("Buy");
            buy.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { buy(product); }
            });
            row.addView(gems);
            row.addView(price);
            row.addView(buy);
            rows.addView(row);
        }
    }

    /**
     * Only the billing service can sell a package: Buy asks it for the package's product. Unless it
     * is there, or when it answers that the purchase was not paid, the player is told so and gets
     * nothing.
     */
    protected void buy(ProductInfo product) {
        if (!StoreManager.instance().isIAPSupported()) {
            MessageDialogView.getViewWithFailureMessage(getContext(), "In-app purchases are not available.").show();
            refresh();
        } else if (MarketBillingService.requestPurchase(getContext(), product.id) != MarketBillingService.RESULT_OK) {
            MessageDialogView.getViewWithFailureMessage(getContext(), "The purchase did not go through.").show();
        }
    }
}
