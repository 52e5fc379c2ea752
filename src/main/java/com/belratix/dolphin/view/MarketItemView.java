/*
 * Inflates the card layout returned by getLayout, finds its widgets by name and binds them to an
 * Item in setup. setup fills the name, picture, level and price, then calls the overridable hooks
 * for growing time, experience, income, group size and button state. A tap on the item button goes
 * to itemButtonPressed. Every widget is null-checked before use, so a layout can leave any of them
 * out.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.List;

/**
 * A market card: the item's picture, name, required level, price, income, growing time and
 * experience. Tapping the picture buys the item when the player can afford it and has reached
 * its level (or unlocked it).
 */
public class MarketItemView extends FrameLayout {
    protected Item item;
    protected View itemButton;
    protected TextView itemNameLabel, levelLabel, costLabel, experienceLabel, incomeLabel, harvestTime, extraInfoLabel;
    protected ImageView costImage, incomeImage;
    protected View experienceImage, harvestTimeLabel, harvestTimeClock;

    public MarketItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayout runs inside the super constructor chain, before a subclass's own fields are
        // set, so overrides must not depend on those fields.
        inflater.inflate(getLayout(), this, true);
        itemButton = findViewById(ResourceHelper.getId("item_button"));
        itemNameLabel = (TextView) findViewById(ResourceHelper.getId("item_name_label"));
        levelLabel = (TextView) findViewById(ResourceHelper.getId("level_label"));
        costImage = (ImageView) findViewById(ResourceHelper.getId("cost_image"));
        costLabel = (TextView) findViewById(ResourceHelper.getId("cost_label"));
        experienceImage = findViewById(ResourceHelper.getId("experience_image"));
        experienceLabel = (TextView) findViewById(ResourceHelper.getId("experience_label"));
        incomeImage = (ImageView) findViewById(ResourceHelper.getId("income_image"));
        incomeLabel = (TextView) findViewById(ResourceHelper.getId("income_label"));
        harvestTimeLabel = findViewById(ResourceHelper.getId("harvest_time_label"));
        harvestTimeClock = findViewById(ResourceHelper.getId("harvest_time_clock"));
        harvestTime = (TextView) findViewById(ResourceHelper.getId("harvest_time"));
        extraInfoLabel = (TextView) findViewById(ResourceHelper.getId("extra_info_label"));
        if (itemButton != null) {
            itemButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { itemButtonPressed(v); }
            });
        }
    }

    protected int getLayout() {
        return R.layout.market_item_view;
    }

    /** Binds the card to an Item. */
    public void setup(Object object) {
        // Anything that is not an Item clears the binding and leaves the labels as they were; a
        // later tap then does nothing.
        item = object instanceof Item ? (Item) object : null;
        if (item == null) {
            return;
        }
        if (itemNameLabel != null) {
            itemNameLabel.setText(item.name);
        }
        if (itemButton instanceof S8ImageView) {
            ((S8ImageView) itemButton).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
        // When no resource matches the name, the id is 0 and the button keeps the background from
        // its layout.
        int background = ImageUtil.getResourceIdByName(getContext(), getDefaultBackgroundName());
        if (itemButton != null && background != 0) {
            itemButton.setBackgroundResource(background);
        }
        if (levelLabel != null) {
            levelLabel.setText("Level " + item.minLevel);
            // The level tag shows only while the item is locked for the player, meaning their
            // level is below minLevel and the item is not unlocked.
            levelLabel.setVisibility(isLevelReached() ? INVISIBLE : VISIBLE);
        }
        if (costLabel != null) {
            // The gem price wins over the coin price: favorCost 5 with cost 300 shows the amount 5
            // with the gem icon, and favorCost 0 shows 300 with coins.
            costLabel.setText(StringUtil.stringWithAmount(item.favorCost > 0 ? item.favorCost : item.cost));
        }
        if (costImage != null) {
            costImage.setImageResource(item.favorCost > 0 ? R.drawable.gem_xsmall : R.drawable.coins_xsmall);
        }
        updateHarvestTime();
        updateExperienceInfo();
        updateIncomeInfo();
        updateGroupInfo();
        adaptButtonEnabledState();
    }

    /** The growing time, as "number unit", hidden for items that do not grow. */
    protected void updateHarvestTime() {
        // The time, its label and its clock are hidden together when the item has no maturity.
        int visibility = item.maturity > 0 ? VISIBLE : INVISIBLE;
        View[] views = {harvestTime, harvestTimeLabel, harvestTimeClock};
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
        if (harvestTime != null && item.maturity > 0) {
            List<String> parts = StringUtil.maturityStrings(item.maturity);
            // maturityStrings supplies a number part and a unit part; if it returns fewer than
            // two, the list's own string form is shown instead.
            harvestTime.setText(parts.size() >= 2 ? parts.get(0) + " " + parts.get(1) : String.valueOf(parts));
        }
    }

    protected void updateExperienceInfo() {
        if (experienceLabel == null) {
            return;
        }
        int visibility = item.experience > 0 ? VISIBLE : INVISIBLE;
        experienceLabel.setVisibility(visibility);
        experienceLabel.setText("+" + item.experience + " XP");
        if (experienceImage != null) {
            experienceImage.setVisibility(visibility);
        }
    }

    protected void updateIncomeInfo() {
        if (incomeLabel == null) {
            return;
        }
        int visibility = item.income > 0 ? VISIBLE : INVISIBLE;
        incomeLabel.setVisibility(visibility);
        incomeLabel.setText("+" + item.income);
        if (incomeImage != null) {
            incomeImage.setVisibility(visibility);
        }
    }

    protected void updateGroupInfo() {
        if (extraInfoLabel == null) {
            return;
        }
        // The player counts toward minGroupSize, so a size of 3 reads "2 neighbors required"; at 1
        // or less the label is hidden, but its text is still set.
        extraInfoLabel.setVisibility(item.minGroupSize > 1 ? VISIBLE : INVISIBLE);
        extraInfoLabel.setText((item.minGroupSize - 1) + " neighbors required");
    }

    protected String getDefaultBackgroundName() {
        return "thumbnail_backgr.png";
    }

    protected boolean isLevelReached() {
        // Either the level or an unlock is enough: a level-4 player with minLevel 6 passes only
        // when the item is unlocked.
        return item.minLevel <= GameContext.instance().userInfo.getLevel() || item.isUnlocked();
    }

    /** Whether the player can pay both prices and has reached the item's level or unlocked it. */
    public boolean canAffordItem() {
        PurchaseManager pm = PurchaseManager.instance();
        // The gem check runs first, and the coin check is skipped when it fails; the level is
        // tested only after both prices pass.
        if (!pm.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, item.favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, item.id)
                || !pm.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_ITEM, item.cost, PurchaseManager.CurrencyType.CASH, item.id)) {
            return false;
        }
        return isLevelReached();
    }

    public void playTapSound() {
        AppBase.instance().playTapSound();
    }

    /** Enables the card's button; subclasses narrow it (e.g. in the tutorial). */
    public void adaptButtonEnabledState() {
        if (itemButton != null) {
            itemButton.setEnabled(true);
        }
    }

    /** Buys the item and starts placing it. */
    protected void itemButtonPressed(View sender) {
        if (item == null) {
            return;
        }
        playTapSound();
        // The tap sound plays even when the purchase is refused; MarketActivity receives only the
        // item id.
        if (canAffordItem()) {
            MarketActivity.buyItem(item.id);
        }
    }
}
