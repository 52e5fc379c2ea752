/*
 * Exercises the game's promotion ads end to end in a Robolectric host started by GameLauncher: a
 * login ad dialog, a billboard sign on the board, the HUD cross-promotion button with its menu,
 * and ads carried by a visiting avatar and then by a creature. Each test starts the game, reads or
 * edits the ad lists that GameContext keeps per kind ("billboard", "dialog", "menu", "avatar"),
 * drives the UI or the input helpers, then checks views and the GET requests logged by the host's
 * server. getsAfter takes the log size from just before an action, so each check sees only the
 * requests that action caused. Helpers from SocialJobsTest, StartupJobsTest and BoardJobsTest find
 * views, touch the screen and read private fields.
 */
package com.belratix.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.promotion.view.PromotionButtonView;
import com.belratix.base.promotion.view.PromotionMenuView;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.motionLib.MotionBillboardPrimitive;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.CitizenDriveStarBase;
import com.misavik.GameLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameLauncher.Host.class)
public class PromotionJobsTest {

    /**
     * Returns the list stored under "ads" in that kind's dictionary; the tests add to it and clear
     * it in place, which changes what the game itself shows.
     */
    static List<Object> adList(String kind) {
        return GameContext.instance().ads.getDictionary(kind).getArray("ads");
    }

    /** The world's ad (billboard list), with its install/engagement URLs at the stand-in. */
    static PromotionAdDialog worldAd() {
        // Reads the first billboard ad; this throws if the login brought no billboard ads, and the
        // cast throws if that entry is not a PromotionAdDialog.
        return (PromotionAdDialog) adList("billboard").get(0);
    }

    /** Makes the ad's app "installed": a launcher activity in its package. */
    static void install(String pkg) {
        // The package manager shadow resolves a MAIN/LAUNCHER intent limited to pkg to this
        // ResolveInfo, so game code that asks whether the package can be launched finds it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, ri);
    }

    /**
     * Polls in 50 ms idle steps until the log holds more than n entries or ms pass, then returns
     * the entries from index n on. For example, with n = 4 and one new request, the log has 5
     * entries and one is returned. If nothing arrives in time, the list is empty and the callers'
     * get(0) throws.
     */
    static List<String> getsAfter(int n, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (GameLauncher.Host.server.gets().size() <= n && System.currentTimeMillis() < end) GameLauncher.idle(50);
        List<String> g = GameLauncher.Host.server.gets();
        return g.subList(n, g.size());
    }

    /**
     * Taps the GL view on the creature, once frames have loaded its motion: on the lower half of its
     * sprite (centred on its place), below the habitat's status icon that stands on the same spot.
     */
    static void tapCreature(Citizen c) throws InterruptedException {
        MotionBillboardPrimitive motion = ((CitizenDriveStarBase) c.associatedView()).motionBillboard();
        // Draws at most 60 frames, stopping as soon as the motion billboard reports it is drawn;
        // the tap goes ahead even if it never is.
        for (int i = 0; i < 60 && !motion.isDrawn(); i++) GameLauncher.drawFrame();
        Vertex at = c.worldPosition();
        // The scene projects the offset point at ground height y = 0 into scene coordinates, which
        // the touches multiply by ScreenMetrics.scale() to get view pixels.
        CGPoint p = DriveEngine.currentScene().screenCoordinatesForVertex(Vertex.make(at.x + 0.25f, 0, at.z + 0.25f));
        // A DOWN followed by an UP at the same pixel forms the tap; the 100 ms idle lets the game
        // handle it before the caller looks for a dialog.
        StartupJobsTest.touch(MotionEvent.ACTION_DOWN, p.x * ScreenMetrics.scale(), p.y * ScreenMetrics.scale());
        StartupJobsTest.touch(MotionEvent.ACTION_UP, p.x * ScreenMetrics.scale(), p.y * ScreenMetrics.scale());
        GameLauncher.idle(100);
    }

    static DialogView topDialog() {
        return SocialJobsTest.topDialog();
    }

    @Test
    public void job67LoginAdDialogAndItsClick() throws Exception {
        GameLauncher.startGame();
        PromotionAdDialog ad = worldAd();
        // Putting the world's billboard ad into the dialog list makes it the login dialog's ad;
        // the same object is used again below for its billboard action.
        adList("dialog").add(ad);
        // the login dialogs' timer shows it once the player has closed the notices on screen
        long end = System.currentTimeMillis() + 10000;
        // Dismisses whatever dialog is on top until the ad dialog shows or 10 s pass; if time runs
        // out, topDialog is another dialog or null and the lines below throw.
        while (!(topDialog() instanceof PromotionAdDialogView) && System.currentTimeMillis() < end) {
            if (topDialog() != null) {
                topDialog().dismiss();
            }
            GameLauncher.idle(200);
        }
        PromotionAdDialogView dialog = (PromotionAdDialogView) topDialog();
        // Showing the ad takes it out of the dialog list.
        assertTrue(adList("dialog").isEmpty());
        TextView label = (TextView) dialog.findViewById(R.id.label_view);
        assertEquals("Try our other park!", label.getText().toString());
        assertEquals(0xFF000000, label.getCurrentTextColor());
        assertEquals(1000, dialog.findViewById(R.id.close_button).getAnimation().getStartOffset());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.full_dialog_button).getVisibility());
        // The log size is taken just before the click, so getsAfter returns only the click's
        // requests.
        int n = GameLauncher.Host.server.gets().size();
        dialog.findViewById(R.id.main_button).performClick();
        assertEquals("/content/ads/install", getsAfter(n, 3000).get(0));
        // The main button both closes the dialog and starts a market intent for the ad's package,
        // since that package is not installed yet.
        assertNull(dialog.getParent());
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.otherpark", market.getDataString());

        // Once the package resolves as launchable, the same ad's billboard action sends an open
        // request with its location instead of an install request.
        install("com.example.otherpark");
        n = GameLauncher.Host.server.gets().size();
        ad.executeTouchActionFromLocation("billboard");
        assertEquals("/content/ads/open?location=billboard", getsAfter(n, 3000).get(0));
    }

    @Test
    public void job68BillboardAdTap() throws Exception {
        GameLauncher.startGame();
        PromotionAdBillboardModel billboard = PromotionAdBillboardModel.instance();
        // This world offers expansion 1002 under the sign, and a tap goes to the plot first.
        ((java.util.Map<?, ?>) SocialJobsTest.field(GameContext.instance().board, "onBoardExpansions")).clear();
        Object sign = SocialJobsTest.field(billboard.associatedView(), "sign");
        Vertex at = ((com.belratix.dolphin.drive.Primitive) sign).getPosition();
        assertFalse(((BillboardPrimitive) sign).isHidden());
        // Projects the sign's position to the screen, finds the cell there and hands it to the
        // selection helper as a user tap would.
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(at);
        SelectionHelper.instance().tappedCell(BoardBase.selectAtScreenPoint(p), p);
        DialogView dialog = topDialog();
        assertTrue(dialog instanceof PromotionAdDialogView);
        // Showing the billboard's dialog empties the billboard list.
        assertTrue(adList("billboard").isEmpty());
        dialog.dismiss();
        // After the dialog closes, the sign is hidden and the same point no longer counts as a tap
        // on the billboard.
        assertTrue(((BillboardPrimitive) SocialJobsTest.field(billboard.associatedView(), "sign")).isHidden());
        assertFalse(billboard.wasTapped(new android.graphics.Point((int) p.x, (int) p.y)));
    }

    @Test
    public void job69CrossPromotionButtonAndMenu() throws Exception {
        GameActivity game = GameLauncher.startGame();
        // the game's HUD holds the button, shown as the login brought menu ads
        List<PromotionButtonView> onHud = SocialJobsTest.find(game, PromotionButtonView.class);
        assertEquals(1, onHud.size());
        PromotionButtonView button = onHud.get(0);
        assertEquals(View.VISIBLE, button.getVisibility());
        View badge = button.findViewById(R.id.promotion_notification_button);
        // The badge stays hidden until the installed state is known and the ads are refreshed.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        install("com.example.otherpark");
        // A new ad request plus one second of idle brings fresh menu ads; refresh then shows a
        // badge count of 2.
        GameController.instance().performTimedOutAdRequest();
        GameLauncher.idle(1000);
        button.refresh();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge).getText().toString());
        button.findViewById(R.id.promotion_button).performClick();
        GameLauncher.idle(200);
        List<PromotionMenuView> menus = SocialJobsTest.find(game, PromotionMenuView.class);
        assertEquals(1, menus.size());
        String shown = SocialJobsTest.texts(menus.get(0));
        // The menu's texts joined by '|' must hold the ad's name, a 2 and a Play button in that
        // order.
        assertTrue(shown, shown.contains("Other Park|2|Play|"));
        button.findViewById(R.id.promotion_button).performClick();
        // A second click on the button leaves one menu open, not two.
        assertEquals(1, SocialJobsTest.find(game, PromotionMenuView.class).size());
        int n = GameLauncher.Host.server.gets().size();
        BoardJobsTest.find(menus.get(0), android.widget.Button.class, new ArrayList<android.widget.Button>()).get(0).performClick();
        assertEquals("/content/ads/open", getsAfter(n, 3000).get(0));
        // With the menu list emptied, asking to show the button hides it instead.
        adList("menu").clear();
        button.showPromotionButton(true);
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void job70AdCarryingAvatarAndCreature() throws Exception {
        GameLauncher.startGame();
        Citizen other = GameContext.instance().board.citizens.values().iterator().next();
        // No avatar ads exist yet, so tapping a creature shows no ad dialog.
        tapCreature(other); // no ad: no creature carries one
        assertFalse(topDialog() instanceof PromotionAdDialogView);
        // Queues two avatar ads that both wrap the world's ad dialog; tapping the avatar below
        // consumes only the first.
        for (int i = 0; i < 2; i++) {
            PromotionAdAvatar carried = new PromotionAdAvatar();
            carried.dialog = worldAd();
            adList("avatar").add(carried);
        }
        PromoterAvatar avatar = new PromoterAvatar((PromotionAdAvatar) adList("avatar").get(0));
        SelectionHelper.instance().tappedAvatar(avatar, new CGPoint(0, 0));
        DialogView dialog = topDialog();
        assertTrue(dialog instanceof PromotionAdDialogView);
        assertEquals(1, adList("avatar").size());
        dialog.dismiss();
        // Dismissing sends the avatar to Leaving and clears its ad.
        assertEquals(AvatarBase.AvatarState.Leaving, avatar.state);
        assertNull(avatar.ad);

        GameController gc = GameController.instance();
        // Waits at most 60 × 250 ms = 15 s for the game loop to give the remaining ad to a
        // creature; -1 means no creature has it yet.
        for (int i = 0; i < 60 && gc.adShowingCitizenId == -1; i++) GameLauncher.idle(250); // the game loop hands the ad to a creature
        // Citizens are keyed by their id as a string.
        Citizen creature = GameContext.instance().board.citizens.get(String.valueOf(gc.adShowingCitizenId));
        int seen = gc.promotionAdsSeen;
        tapCreature(creature);
        assertTrue(topDialog() instanceof PromotionAdDialogView);
        // Tapping the ad-carrying creature shows the ad, counts one more seen ad, resets the id to
        // -1 and uses up the last avatar ad.
        assertEquals(seen + 1, gc.promotionAdsSeen);
        assertEquals(-1, gc.adShowingCitizenId);
        assertTrue(adList("avatar").isEmpty());
    }
}
