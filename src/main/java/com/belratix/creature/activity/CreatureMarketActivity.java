package com.belratix.creature.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.creature.controllers.CreatureGameController;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.creature.model.CreatureItem;
import com.belratix.creature.view.CreatureCitizenMarketItemView;
import com.belratix.creature.view.CreatureLockedItemView;
import com.belratix.creature.view.CreatureMarketItemView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProductionActivityBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The market: a tab per category of the items on sale and the cards of the current one. Creature
 * cards buy eggs, other cards buy an item to place on the board, locked cards show what unlocks
 * them.
 */
public class CreatureMarketActivity extends ProductionActivityBase {
    /** The categories the market sells: creatures, buildings, habitats, decorations. */
    protected static final int[] MARKET_CATEGORIES = { CreatureItem.ITEM_CATEGORY_ANIMAL, CreatureItem.ITEM_CATEGORY_BUILDING,
            CreatureItem.ITEM_CATEGORY_HABITAT, CreatureItem.ITEM_CATEGORY_DECORATION };

    /** The page to go to once a creature is bought. */
    public String onClosePageName = "GameActivity";

    @Override
    protected void onCreate() {
        super.onCreate();
        List<Integer> tabs = tabs();
        for (int i = 0; i < tabs.size(); i++) {
            final int key = tabs.get(i);
            Button tab = new Button(this);
            tab.setText(String.valueOf(i + 1));
            tab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SoundEffect.play("market_category_change");
                    showCategory(key / 100, key % 100);
                }
            });
            categoryTabs.addView(tab);
        }
        if (currentCategory == 0 && !tabs.isEmpty()) {
            currentCategory = tabs.get(0) / 100;
            currentSubcategory = tabs.get(0) % 100;
        }
    }

    /** category * 100 + subcategory of every group of items on sale, ascending. */
    protected static List<Integer> tabs() {
        TreeSet<Integer> keys = new TreeSet<Integer>();
        if (GameContext.instance().items != null) {
            for (Item item : GameContext.instance().items.values()) {
                if (staticIsItemVisible(item)) {
                    keys.add(item.category * 100 + item.subcategory);
                }
            }
        }
        return new ArrayList<Integer>(keys);
    }

    public void showCategory(int category, int subcategory) {
        currentCategory = category;
        currentSubcategory = subcategory;
        refresh();
    }

    /** Whether the market sells the item. */
    public static boolean staticIsItemVisible(Item item) {
        if (item == null || item.isLoot()) {
            return false;
        }
        for (int c : MARKET_CATEGORIES) {
            if (item.category == c) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isItemVisible(Item item) {
        return staticIsItemVisible(item);
    }

    @Override
    protected Class<? extends View> getDefaultItemViewClass() {
        return CreatureMarketItemView.class;
    }

    @Override
    protected Class<? extends View> itemViewClassFor(Item item) {
        if ((item.minLevel > GameContext.instance().userInfo.getLevel() && !item.isUnlocked()) || limitReached(item)) {
            return CreatureLockedItemView.class;
        }
        return item.isAnimal() ? CreatureCitizenMarketItemView.class : getDefaultItemViewClass();
    }

    /** Whether the player owns as many of the item's kind as its limit (0: none) allows at this level. */
    protected boolean limitReached(Item item) {
        String[] kind = item.isFactory() ? new String[] { "isFactory", getString(R.string.farm_limit) }
                : item.isHabitat() ? new String[] { "isHabitat", getString(R.string.habitat_limit) }
                : item.isRoost() ? new String[] { "isRoost", getString(R.string.roost_limit) }
                : item.isBreedingCave() ? new String[] { "isBreedingCave", getString(R.string.breeding_cave_limit) }
                : item.isMetamorphosisCave() ? new String[] { "isMetamorphosisCave", getString(R.string.metamorphosis_cave_limit) } : null;
        return kind != null && CreatureBoardManager.instance().limitAtCurrentLevel(kind[1]) > 0
                && CreatureBoardManager.instance().userHasMaximumItems(kind[0], kind[1]);
    }

    /** Shows the page holding the first item of this reward type. */
    public void goToPageForItemRewardType(int rewardType) {
        for (Item item : GameContext.instance().items.values()) {
            if (item.rewardType == rewardType && staticIsItemVisible(item)) {
                goToPageForItemId(item.id);
                return;
            }
        }
    }

    /** Shows the category of the item and scrolls to its page. */
    public void goToPageForItemId(int itemId) {
        Item item = Item.loadById(itemId);
        if (item == null) {
            return;
        }
        showCategory(item.category, item.subcategory);
        int index = visibleItems().indexOf(item);
        if (index > 0 && pages.getChildCount() > 0) {
            final int page = index / (rowsPerPage() * itemsPerRow());
            pages.post(new Runnable() {
                public void run() {
                    View p = pages.getChildAt(Math.min(page, pages.getChildCount() - 1));
                    ((View) pages.getParent()).scrollTo(p.getLeft(), 0);
                }
            });
        }
    }

    /* BUYING
     *********************************************************************************************/
    /**
     * True when the player has the level (or the item is unlocked) and both prices for qty items;
     * otherwise false, after the insufficient-funds dialog when showDialog is set.
     */
    public static boolean checkIfUserCanBuyItem(Item item, int qty, boolean showDialog, Context context) {
        UserInfo user = GameContext.instance().userInfo;
        if (item.minLevel > user.getLevel() && !item.isUnlocked()) {
            return false;
        }
        if (item.cost * qty > user.cash) {
            if (showDialog) {
                DialogManager.instance().showInsufficientCashDialog(context, item.id);
            }
            return false;
        }
        if ((long) item.favorCost * qty > user.favorAmount) {
            if (showDialog) {
                DialogManager.instance().showDialog(context, "dialogInsufficientFP");
            }
            return false;
        }
        return true;
    }

    /**
     * Buys an item. A board expansion is added at once; an item for the board goes back to the game
     * screen to be placed (it is paid when placed); anything else is paid and given now.
     */
    public static void buyItem(int itemId) {
        Item item = Item.loadById(itemId);
        if (item == null) {
            return;
        }
        if (item.rewardType == 1) {
            ViewUtil.setProcessing(false);
            if (BoardManager.instance().addExpansion(itemId, item.favorCost > 0) != null) {
                SoundEffect.play("construction");
            }
        } else if (item.rewardType == 0 && item.width > 0) {
            AppBase.jumpToPage("GameActivity", 0, 0, AppBase.menuFlipOverSound);
            CallCenter.getGameActivity().startPlacingItem(itemId, GameMode.GameModePutInWorld);
        } else {
            buyItemWithSuccessSound(itemId, 1, null);
        }
    }

    /**
     * Pays for qty items and gives what they hold (2: cash, 15: food; as the store shows it, gems
     * times the redemption basis of the level), then plays sound if any.
     */
    public static void buyItemWithSuccessSound(int itemId, int qty, String sound) {
        Item item = Item.loadById(itemId);
        if (item == null || !checkIfUserCanBuyItem(item, qty, true, AppBase.instance().currentActivity())) {
            return;
        }
        UserInfo user = GameContext.instance().userInfo;
        user.adjustCashAmount((int) (item.cost * qty));
        user.adjustFavorAmount(item.favorCost * qty);
        if (item.rewardType == 2) {
            user.cash += item.favorCost * user.cashRedemptionBasisAtCurrentLevel() * qty;
        } else if (item.rewardType == 15) {
            user.food += item.favorCost * user.foodRedemptionBasisAtCurrentLevel() * qty;
        }
        CreatureGameController.addChange("BuyItem", itemId, qty);
        if (sound != null) {
            SoundEffect.play(sound);
        }
    }
}
