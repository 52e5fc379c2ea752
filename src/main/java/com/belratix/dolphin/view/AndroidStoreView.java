package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        List<ProductInfo> products = GameContext.instance_2().androidMarketProductInfos;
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

    /** Only the billing service can sell a package; unless it is there, the player is told so. */
    protected void buy(ProductInfo product) {
        if (!StoreManager.instance().isIAPSupported()) {
            MessageDialogView.getViewWithFailureMessage(getContext(), "In-app purchases are not available.").show();
            refresh();
        }
    }
}
