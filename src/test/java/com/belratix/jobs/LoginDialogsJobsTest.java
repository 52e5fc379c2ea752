/*
 * Drives the running game and checks the dialogs shown after login (the daily bonus, the world's
 * notices, sales and gift sales) and the actions behind dialog buttons. Each test starts the game
 * and may feed server data through BoardJobsTest.serverData. It then steps the clock with
 * nextLoginDialog, which idles past one 2 s tick and requires exactly one dialog on screen.
 * Closing or pressing that dialog's button frees the timer, so the next queued dialog shows on a
 * later tick. Overlays are popped before every test so none left over are counted by dialogs().
 */
package com.belratix.jobs;

import static com.belratix.jobs.BoardJobsTest.click;
import static com.belratix.jobs.BoardJobsTest.dialogs;
import static com.belratix.jobs.BoardJobsTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.SaleDialogView;
import com.misavik.GameLauncher;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The dialogs shown at login by AppBase.showDialogOnLogin and the dialog button actions. */
@RunWith(GameLauncher.Host.class)
public class LoginDialogsJobsTest {

    @Before
    public void clearOverlays() {
        // dialogs() counts every overlay, so one left over from an earlier test would break the
        // size check in nextLoginDialog.
        ViewUtil.popAllOverlays();
    }

    /** The one dialog shown over the game screen after the next 2 s tick. */
    static DialogView nextLoginDialog() throws Exception {
        // 2300 ms is one 2 s tick plus a 300 ms margin, so the tick has surely run before the
        // overlays are read.
        GameLauncher.idle(2300);
        List<DialogView> d = dialogs();
        // Zero dialogs means the tick showed nothing, and two or more means the one-at-a-time rule
        // failed; either way the test stops here.
        assertEquals(1, d.size());
        return d.get(0);
    }

    @Test
    public void job12DailyBonusFirstThenNotices() throws Exception {
        GameActivity game = GameLauncher.startGame();
        // The bonus of 1500 with a base of 100 comes back as "1,500" and "100" in the bonus text
        // checked below.
        BoardJobsTest.serverData(new JSONObject("{'loginInfo':{'_class':'LoginInfo','bonusCash':1500,'baseBonusCash':100}}"));
        LoginInfo login = GameContext.instance().loginInfo;
        DialogView bonus = nextLoginDialog();
        // The first notice and the bonus can reach the screen in either order, so a
        // MessageDialogView here is closed first and the bonus must come on the next tick.
        if (bonus instanceof MessageDialogView) { // the first notice came before the bonus: it waits for the close
            click(bonus, "close_button");
            bonus = nextLoginDialog();
        }
        assertTrue(bonus instanceof DailyBonusView);
        // bonusCash is already 0 while the dialog is still open, before Collect is pressed, so the
        // bonus is taken when it is shown.
        assertEquals(0, login.bonusCash);
        assertTrue(texts(bonus), texts(bonus).contains("You get 1,500 coins for playing today.|Daily base bonus: 100 coins|Collect"));
        GameLauncher.idle(2300);
        assertSame(bonus, dialogs().get(0)); // the timer waits while a dialog shows
        click(bonus, "main_button");
        // Item 601 is held in the put-in-world mode; mode none is restored before the next step,
        // or no dialog could appear.
        game.setMode(GameMode.GameModePutInWorld, 601); // nothing shows while an item is placed
        GameLauncher.idle(2300);
        assertTrue(dialogs().isEmpty());
        game.setMode(GameMode.GameModeNone, 0);
        assertFalse(nextLoginDialog() instanceof DailyBonusView); // the notices follow, the bonus shows once
    }

    @Test
    public void job13And14NoticesAndSalesOneAtATime() throws Exception {
        // The world's notices (one with a button, a sale), then one without a button, a gift sale and a
        // sale that finds no product infos.
        GameLauncher.startGame();
        // The gift sale ends 3600 s after the game's now(), so its countdown reads 1:00:00, or
        // 0:59:ss if a second has passed by the time it shows.
        BoardJobsTest.serverData(new JSONObject().put("mandatoryNotices", new JSONArray()
                .put(new JSONObject("{'_class':'MandatoryNotice','text':'Maintenance tonight'}"))
                .put(new JSONObject("{'_class':'GiftSaleNotice','notice':'Gift sale!','displayPts':'30','itemId':991}")
                        .put("expiredTime", GameContext.instance().now() + 3600))
                .put(new JSONObject("{'_class':'SaleNotice'}"))));
        // The world's own invite notice and then its gem sale come before the three notices the
        // server sent.
        DialogView notice = nextLoginDialog();
        assertTrue(texts(notice), texts(notice).contains("Welcome to your park! Invite your friends to be your neighbors.|Invite"));
        click(notice, "close_button");
        DialogView sale = nextLoginDialog();
        assertTrue(sale instanceof SaleDialogView);
        assertTrue(texts(sale), texts(sale).contains("Gem Sale!|8 -> 10 gems (-25%)"));
        click(sale, "close_button");
        DialogView shown = nextLoginDialog(); // RootAppBase.showMandatoryDialog: no action, no close button
        assertTrue(texts(shown), texts(shown).contains("Maintenance tonight"));
        // With the close button invisible, the mandatory notice can only be dismissed through
        // main_button.
        assertEquals(android.view.View.INVISIBLE, ((MessageDialogView) shown).closeButton.getVisibility());
        click(shown, "main_button");
        DialogView giftView = nextLoginDialog();
        assertTrue(giftView instanceof GiftSaleDialogView);
        assertTrue(texts(giftView), texts(giftView).matches(".*Gift sale!\\|30 gems\\|Ends in (1:00:00|0:59:\\d\\d)\\|Buy.*"));
        // With no product infos, the last SaleNotice has nothing to show, so no dialog follows and
        // the dialog timer is released.
        GameContext.instance().androidMarketProductInfos = null;
        click(giftView, "close_button");
        GameLauncher.idle(2300);
        assertTrue(dialogs().isEmpty());
        assertNull(AppBase.instance().dialogTimer); // nothing left: the timer stopped
    }

    @Test
    public void job15DialogButtonActions() throws Exception {
        GameActivity game = GameLauncher.startGame();
        DialogView notice = nextLoginDialog();
        click(notice, "main_button"); // "inviteNeighbor"
        // getNextStartedActivity also removes the intent from the queue, so each later check reads
        // only the screen started by its own action.
        assertEquals(InviteActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialogs().isEmpty());

        // Dialogs built by hand with an action string run the same action path as login notices;
        // "showMarket:3,7" leaves category 3 and subcategory 7 in CallCenter under the
        // "MarketActivity" keys.
        MessageDialogView.getView(game, "header_success.png", "x", "Go", null, "showMarket:3,7,i,302").mainButtonClicked();
        assertEquals(MarketActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, CallCenter.get("MarketActivity", "currentCategory"));
        assertEquals(7, CallCenter.get("MarketActivity", "currentSubcategory"));

        MessageDialogView.getView(game, "header_success.png", "x", "Go", null, "showTabMarket:1,i,101").mainButtonClicked();
        assertTrue(game.marketTabVisible());

        // The direct buy leaves the game in mode 6 holding item 601.
        MessageDialogView.getView(game, "header_success.png", "x", "Go", null, "buyItemDirect:601").mainButtonClicked();
        assertEquals(6, game.mode);
        assertEquals(601, game.getCurrentItemId());

        // This action opens another dialog rather than a screen; that dialog's main button leads
        // on to StoreActivity.
        MessageDialogView.getView(game, "header_success.png", "x", "Go", null, "dialogInsufficientFP").mainButtonClicked();
        DialogView fp = dialogs().get(0);
        assertTrue(texts(fp).contains("You don't have enough gems. Get more gems?|Get Gems"));
        click(fp, "main_button"); // "showStore:gems"
        assertEquals("com.belratix.app.activity.StoreActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
