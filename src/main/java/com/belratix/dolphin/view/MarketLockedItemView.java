/*
 * Builds a market card for a locked item and lets the player unlock it early with the FAVORPOINTS
 * currency. The constructor inflates the layout chosen by getLayout() and sends taps on the item
 * image and on the optional unlock panel to unlockButtonPressed(). setup() must run first to give
 * the card its item; until then, or after a non-Item is passed, taps do nothing. A successful
 * unlock adjusts the player's balance, sets the item's flag, queues an "UnlockItem" change for the
 * server and refreshes the current screen.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageView;
import com.belratix.creature.controllers.CreatureGameController;
import com.belratix.dolphin.utilities.PurchaseManager;

/**
 * A market card for an item the player cannot buy yet. When the item offers an early unlock
 * (unlockFp > 0), tapping the card unlocks it for that many gems, a change the server hears of.
 */
public class MarketLockedItemView extends FrameLayout {
    protected Item item;
    protected TextView itemNameLabel, unlockLevelLabel, unlockCost, maturityValueLabel, maturityPeriodLabel, costLabel;
    protected View unlockView, costView, maturityView;
    protected ImageView costImage;
    protected S8ImageView itemButton;

    public MarketLockedItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayout() is called from this constructor, so a subclass override runs before the
        // subclass's own fields are set and must return a fixed layout id.
        inflater.inflate(getLayout(), this, true);
        itemNameLabel = (TextView) findViewById(ResourceHelper.getId("item_name_label"));
        itemButton = (S8ImageView) findViewById(ResourceHelper.getId("item_button"));
        unlockView = findViewById(ResourceHelper.getId("unlock_view"));
        unlockLevelLabel = (TextView) findViewById(ResourceHelper.getId("unlock_level_label"));
        unlockCost = (TextView) findViewById(ResourceHelper.getId("unlock_cost"));
        costView = findViewById(ResourceHelper.getId("cost_view"));
        costImage = (ImageView) findViewById(ResourceHelper.getId("cost_image"));
        costLabel = (TextView) findViewById(ResourceHelper.getId("cost_label"));
        maturityView = findViewById(ResourceHelper.getId("maturity_view"));
        maturityValueLabel = (TextView) findViewById(ResourceHelper.getId("maturity_value_label"));
        maturityPeriodLabel = (TextView) findViewById(ResourceHelper.getId("maturity_period_label"));
        // One listener serves both tap targets, so the image and the unlock panel behave the same.
        OnClickListener unlock = new OnClickListener() {
            public void onClick(View v) { unlockButtonPressed(); }
        };
        itemButton.setOnClickListener(unlock);
        // The unlock panel may be absent from the layout; the item button may not, since it is
        // used without a null check.
        if (unlockView != null) {
            unlockView.setOnClickListener(unlock);
        }
    }

    protected int getLayout() {
        return R.layout.creature_locked_item_view;
    }

    public void setup(Object object) {
        // A non-Item argument clears the item, which disables unlocking, but leaves the name label
        // showing its old text.
        item = object instanceof Item ? (Item) object : null;
        if (item != null) {
            itemNameLabel.setText(item.name);
        }
    }

    /** Unlocks the item for its unlock price in gems, then refreshes the screen. */
    protected void unlockButtonPressed() {
        // Nothing happens with no item, an item already unlocked, or an unlock price of zero or
        // less, so a tap after a successful unlock does nothing.
        if (item == null || item.isUnlocked() || item.unlockFp() <= 0) {
            return;
        }
        // When this check fails the method returns before any state changes, and the item stays
        // locked.
        if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, item.unlockFp(), PurchaseManager.CurrencyType.FAVORPOINTS, item.id)) {
            return;
        }
        // The balance change, the unlocked flag and the queued server change all happen only after
        // the affordability check passes.
        GameContext.instance().userInfo.adjustFavorAmount(item.unlockFp());
        item.unlocked = true;
        CreatureGameController.addChange("UnlockItem", item.id);
        // Only an S8ActivityBase screen is refreshed; any other current activity is left as it is.
        if (RootAppBase.instance().currentActivity() instanceof S8ActivityBase) {
            RootAppBase.instance().currentActivity().refresh();
        }
    }
}
