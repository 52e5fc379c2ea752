/*
 * Checks the market screen, unlocking locked items with gems, the store with its three tabs, and
 * the check that refuses a buy the player cannot afford. The helpers read the live view tree: find
 * collects views of a class depth-first, card picks an item card by its name label, and message
 * picks a message dialog by its description. follow takes the intent the current screen started,
 * checks its target class and builds that activity, so each test walks the screens one step at a
 * time. sent flushes queued change events to the host's server and returns what it holds, and has
 * matches an event by name and trailing arguments.
 */
package com.belratix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.StoreActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.AndroidCashStoreView;
import com.belratix.app.view.AndroidFoodStoreView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.creature.view.CreatureLockedItemView;
import com.belratix.creature.view.CreatureMarketItemView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.AndroidStoreView;
import com.misavik.GameLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The market, unlocking with gems, the store and its tabs, and the price check. */
@RunWith(GameLauncher.Host.class)
public class MarketJobsTest {

    /** Views of type c under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> c) {
        // A new list on each call; the results of each level are appended to the caller's list.
        List<T> out = new ArrayList<T>();
        // root itself is tested first, so results come in pre-order: a parent before its children,
        // and children in index order.
        if (c.isInstance(root)) {
            out.add(c.cast(root));
        }
        if (root instanceof ViewGroup) {
            // Walks every child recursively, so views nested in any depth of groups are found.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), c));
        }
        return out;
    }

    static String text(View v, int id) {
        // A missing id gives null and so a NullPointerException, and a view that is not a TextView
        // gives a ClassCastException; callers must pass ids that exist on v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The card of the item named name on the screen. */
    static <T extends View> T card(Activity a, Class<T> c, String name) {
        // The decor view spans the whole window, including dialogs added over the screen. Every
        // view of class c found must carry item_name_label, or text throws.
        for (T v : find(a.getWindow().getDecorView(), c)) {
            // Only an exact name matches, and the first card in layout order wins.
            if (text(v, R.id.item_name_label).equals(name)) {
                return v;
            }
        }
        // Returning null rather than throwing lets tests assert either that a card is present or
        // that it is absent.
        return null;
    }

    /** The message dialog showing text, null when none does (login notices may show as well). */
    static MessageDialogView message(Activity a, String text) {
        for (MessageDialogView d : find(a.getWindow().getDecorView(), MessageDialogView.class)) {
            // The description must match exactly, so other dialogs, such as login notices, are
            // passed over.
            if (text(d, R.id.description_label).equals(text)) {
                return d;
            }
        }
        return null;
    }

    /** Sends the queued change events as the app does when it ends, and returns what the server holds. */
    static List<String> sent() throws InterruptedException {
        // Passing null flushes the queue with no callback; the 1500 ms idle gives the upload time
        // to reach the server before it is read.
        StormApi.instance().applyChanges(null);
        GameLauncher.idle(1500);
        return GameLauncher.Host.server.changeEvents();
    }

    static boolean has(List<String> events, String name, String args) {
        for (String e : events) {
            String[] f = e.split(",");
            // Each event is "name,args...,last": the final field is cut off and the rest must end
            // in the args. For example, with args "991,1" the event "BuyItem,991,1,x" gives
            // "BuyItem,991,1", which ends in ",991,1", so it matches.
            if (f[0].equals(name) && e.substring(0, e.lastIndexOf(',')).endsWith("," + args)) {
                return true;
            }
        }
        return false;
    }

    static <T extends Activity> T follow(Activity from, Class<T> c) {
        // Takes and removes the next intent from the starting activity's queue, so each screen
        // start can be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, next);
        assertEquals(c.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views exist when the
        // test reads them.
        return Robolectric.buildActivity(c, next).setup().get();
    }

    @Test
    public void job41_marketShowsCardsPricesAndLockedCards() throws Exception {
        GameActivity game = GameLauncher.startGame();
        // Openers set the category through CallCenter, as the "showMarket:" dialog action does.
        DialogManager.instance().handleAction(game, "showMarket:4,1");
        MarketActivity market = follow(game, MarketActivity.class);
        assertEquals(4, market.currentCategory);
        CreatureMarketItemView fire = card(market, CreatureMarketItemView.class, "Fire Habitat");
        // The cost label uses a thousands separator, so 1000 reads "1,000".
        assertEquals("1,000", text(fire, R.id.cost_label));
        // The back of the card shows how many are owned against how many are allowed, and the info
        // text.
        fire.goToBackView();
        assertEquals("1 / 3", text(fire, R.id.quantity_over_allowed_label));
        assertTrue(text(fire, R.id.info_text).contains(": 2"));
        // A locked card shows the level that unlocks it, the gem cost of unlocking now, and the
        // coin price.
        CreatureLockedItemView ice = card(market, CreatureLockedItemView.class, "Ice Habitat");
        assertEquals("Level 5", text(ice, R.id.unlock_level_label));
        assertEquals("3", text(ice, R.id.unlock_cost));
        assertEquals("1,500", text(ice, R.id.cost_label));

        market.showCategory(3, 6);
        CreatureMarketItemView roost = card(market, CreatureMarketItemView.class, "Roost");
        // The expected price is read from CreatureBoardManager, so the check holds whatever the
        // roost costs.
        assertEquals(String.valueOf(CreatureBoardManager.instance().roostCoinCost()), text(roost, R.id.cost_label));
        // One breeding cave is the limit at every level: its card is locked as "limit reached".
        market.showCategory(3, 5);
        CreatureLockedItemView cave = card(market, CreatureLockedItemView.class, "Breeding Cave");
        assertNotNull("breeding cave at its limit shows a locked card", cave);
        assertEquals("Limit reached", text(cave, R.id.unlock_level_label));
        // The hidden lock icon is what tells a card locked at its limit apart from one locked by
        // level.
        assertEquals(View.INVISIBLE, cave.findViewById(R.id.locked_overlay_image_view_lock).getVisibility());
    }

    @Test
    public void job42_unlockLockedItemWithGems() throws Exception {
        GameActivity game = GameLauncher.startGame();
        game.menuClickMarket();
        MarketActivity market = follow(game, MarketActivity.class);
        market.showCategory(4, 1);
        UserInfo user = GameContext.instance().userInfo;
        card(market, CreatureLockedItemView.class, "Ice Habitat").findViewById(R.id.item_button).performClick();
        // Gems fall from 20 (the starting amount seen in the store test) by the unlock cost of 3
        // shown on the card, giving 17.
        assertEquals(17, user.favorAmount);
        assertTrue(Item.loadById(403).isUnlocked());
        // The market redraws in place: the same activity now shows Ice Habitat as a buyable card.
        assertNotNull("unlocked item shows a buyable card", card(market, CreatureMarketItemView.class, "Ice Habitat"));
        assertTrue(has(sent(), "UnlockItem", "403"));
    }

    @Test
    public void job43_46_storeTabsBackCloseAndUnpaidGems() throws Exception {
        GameActivity game = GameLauncher.startGame();
        game.menuClickStore();
        StoreActivity store = follow(game, StoreActivity.class);
        ViewGroup container = store.findViewById(R.id.xib_container);
        // The gold tab opens first and lists the world's gem packages with their prices.
        assertTrue(container.getChildAt(0) instanceof AndroidStoreView);
        // The first two TextViews on the gold tab are the package's gem amount and its price, each
        // ending in two spaces.
        assertEquals("10 gems  ", find(container, TextView.class).get(0).getText().toString());
        assertEquals("$0.99  ", find(container, TextView.class).get(1).getText().toString());
        // Buy asks billing for the package's product; it answers unpaid, so nothing is granted.
        List<String> events = sent();
        List<String> calls = GameLauncher.Host.server.calls();
        find(container, Button.class).get(0).performClick();
        GameLauncher.idle(300);
        // The billing service records each product id it is asked for; exactly one request, for
        // gems_10, was made.
        assertEquals("[gems_10]", MarketBillingService.requests.toString());
        assertNotNull("not paid", message(store, "The purchase did not go through."));
        assertEquals(20, GameContext.instance().userInfo.favorAmount);
        assertEquals(calls, GameLauncher.Host.server.calls());
        assertEquals(events, sent());
        store.findViewById(R.id.android_cash_store_button).performClick();
        assertTrue(container.getChildAt(0) instanceof AndroidCashStoreView);
        store.findViewById(R.id.android_food_store_button).performClick();
        assertTrue(container.getChildAt(0) instanceof AndroidFoodStoreView);
        // Opened from the game, the store hides its back button; once onBackPageName names
        // MarketActivity, back shows and leads there.
        assertEquals(View.INVISIBLE, store.findViewById(R.id.back_button).getVisibility());
        store.findViewById(R.id.close_button).performClick();
        // Close returns to the game screen.
        follow(store, GameActivity.class);

        com.belratix.base.activity.CallCenter.set("StoreActivity", "onBackPageName", "MarketActivity");
        game.menuClickStore();
        store = follow(game, StoreActivity.class);
        assertEquals(View.VISIBLE, store.findViewById(R.id.back_button).getVisibility());
        store.findViewById(R.id.back_button).performClick();
        follow(store, MarketActivity.class);
    }

    @Test
    public void job44_45_buyCoinsAndFoodWithGems() throws Exception {
        GameActivity game = GameLauncher.startGame();
        game.menuClickStore();
        StoreActivity store = follow(game, StoreActivity.class);
        UserInfo user = GameContext.instance().userInfo;
        store.findViewById(R.id.android_cash_store_button).performClick();
        View coins = store.findViewById(R.id.item_view_1);
        assertEquals("1,000 Coins", text(coins, R.id.points_label));
        assertEquals("5", text(coins, R.id.price_label));
        // There is only one coin package, so the second slot is hidden.
        assertEquals(View.INVISIBLE, store.findViewById(R.id.item_view_2).getVisibility());
        coins.findViewById(R.id.buy_button).performClick();
        // 1,000 coins cost 5 gems: gems go from 20 to 15 and cash from 5000 to 6000.
        assertEquals(15, user.favorAmount);
        assertEquals(6000, user.cash);

        store.findViewById(R.id.android_food_store_button).performClick();
        View food = store.findViewById(R.id.item_view_1);
        assertEquals("20 Food", text(food, R.id.points_label));
        food.findViewById(R.id.buy_button).performClick();
        // Food costs 2 gems here: gems go from 15 to 13, and food rises by 20 to 70.
        assertEquals(13, user.favorAmount);
        assertEquals(70, user.food);
        List<String> events = sent();
        // Both buys are queued as BuyItem events, for item 991 and item 992, each ending in 1.
        assertTrue(has(events, "BuyItem", "991,1"));
        assertTrue(has(events, "BuyItem", "992,1"));
    }

    @Test
    public void job47_priceCheckShowsInsufficientGemsAndLeadsToGems() throws Exception {
        GameActivity game = GameLauncher.startGame();
        game.menuClickStore();
        StoreActivity store = follow(game, StoreActivity.class);
        UserInfo user = GameContext.instance().userInfo;
        // 4 gems is one short of the 5-gem coin package, so the price check must refuse it.
        user.favorAmount = 4;
        store.findViewById(R.id.android_cash_store_button).performClick();
        store.findViewById(R.id.item_view_1).findViewById(R.id.buy_button).performClick();
        // The short idle lets the refusal dialog be added before it is looked up.
        GameLauncher.idle(100);
        assertEquals(4, user.favorAmount);
        // Neither gems nor cash change after the refused buy.
        assertEquals(5000, user.cash);
        MessageDialogView d = message(store, "You don't have enough gems. Get more gems?");
        assertNotNull("insufficient gems dialog", d);
        d.findViewById(R.id.main_button).performClick();
        // The dialog's action opens a new StoreActivity, which starts on the gem tab.
        StoreActivity gems = follow(store, StoreActivity.class);
        assertTrue(((ViewGroup) gems.findViewById(R.id.xib_container)).getChildAt(0) instanceof AndroidStoreView);
    }
}
