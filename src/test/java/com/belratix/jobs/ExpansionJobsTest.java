/*
 * Drives land expansion through touches on the GL view and through the expansion dialogs. tap()
 * projects a billboard's position, moved slightly along the camera's up vector, to screen pixels
 * and sends a down/up pair, so the game's own hit-testing picks the target. Expansion mode is
 * entered through the land's last expansion sign; after that, plot arrows open the plot's dialog.
 * Results are checked in the Board model, the user's currencies and the change events from
 * MarketJobsTest.sent(). buyFirstPlot chains entering the mode with buying plot 1001, and the
 * permit test builds on that purchase.
 */
package com.belratix.jobs;

import static com.belratix.jobs.MarketJobsTest.find;
import static com.belratix.jobs.MarketJobsTest.has;
import static com.belratix.jobs.MarketJobsTest.message;
import static com.belratix.jobs.MarketJobsTest.sent;
import static com.belratix.jobs.MarketJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.OnBoardBlockExpansionDriveStar;
import com.belratix.app.view.ProceduralLandDriveStar;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BlockExpansionReward;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.ExpansionRewardDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.belratix.dolphin.view.PermitExpansionConfirmDialogView;
import com.misavik.GameLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Expansion markers, tapping plots, permits, construction and rewards (flex block expansion). */
@RunWith(GameLauncher.Host.class)
public class ExpansionJobsTest {

    /** Taps the billboard a little above its foot, through the GL view's touch input. */
    static void tap(BillboardPrimitive b) throws InterruptedException {
        // A hidden billboard could not be hit, so the test stops here with a clear message.
        assertFalse("tapped billboard is hidden", b.isHidden());
        Camera cam = DriveScene.instance().camera;
        Vertex p = b.getPosition(), u = cam.upVector;
        // The point adds the billboard's offset and 0.15 along the camera's up vector to its
        // position, then projects it to screen pixels.
        float[] px = cam.screenPoint(Vertex.make(p.x + b.getOffsetX() + u.x * 0.15f,
                p.y + b.getOffsetY() + u.y * 0.15f, p.z + b.getOffsetZ() + u.z * 0.15f));
        View gl = AppBase.instance().eaglView;
        // Down at time 0 and up at time 20 on the same pixel, so no movement is reported between
        // them.
        gl.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px[0], px[1], 0));
        gl.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, px[0], px[1], 0));
        GameLauncher.idle(100);
    }

    static OnBoardBlockExpansionDriveStar star(String expansionId) {
        // Null when the board has no on-board expansion with that id.
        OnBoardExpansion e = (OnBoardExpansion) Board.currentBoard().onBoardExpansions.get(expansionId);
        return e == null ? null : (OnBoardBlockExpansionDriveStar) e.associatedView();
    }

    /** The land's expansion sign on the plot 1001 enters expansion mode. */
    static void enterExpansionMode(GameActivity game) throws InterruptedException {
        List<BillboardPrimitive> signs = ((ProceduralLandDriveStar) Board.currentBoard().getProceduralLand().associatedView()).expansionArrowPrimitives;
        // The last arrow in the land's list is the sign used to enter expansion mode.
        tap(signs.get(signs.size() - 1));
        assertEquals(GameMode.GameModeBlockExpansion, game.mode);
        assertTrue(game.selectExpansionMode);
    }

    /** Back closes the start's notices that came up before the plot selection; none comes during it. */
    static void closeLoginNotices(GameActivity game) {
        // Each back press closes one overlay, repeated until none is left.
        while (ViewUtil.showingOverlay()) {
            game.onBackPressed();
        }
    }

    static <T extends DialogView> T dialog(Activity a, Class<T> c) {
        // The last match is taken as the top dialog.
        List<T> d = find(a.getWindow().getDecorView(), c);
        return d.isEmpty() ? null : d.get(d.size() - 1);
    }

    /** Buys the plot 1001 (no permits at the first level) through its arrow and dialog. */
    static void buyFirstPlot(GameActivity game) throws InterruptedException {
        enterExpansionMode(game);
        tap(star("1001").arrowBillboard());
        BlockExpansionDialogView d = dialog(game, BlockExpansionDialogView.class);
        assertNotNull("expansion dialog without permits", d);
        // Buy-all is hidden, since this plot needs no permits.
        assertEquals(View.GONE, d.findViewById(R.id.buy_all_button).getVisibility());
        // The cost is shown with a thousands separator.
        assertEquals("2,000", text(d, R.id.currency_cost_label));
        d.findViewById(R.id.expand_button).performClick();
    }

    @Test
    public void job48_markersInTheScene() throws Exception {
        GameActivity game = GameLauncher.startGame();
        Board board = Board.currentBoard();
        // Three plots are on the board, and plot 1002 carries a block reward.
        assertEquals(3, board.onBoardExpansions.size());
        assertTrue(board.expansionRewards.get("1002") instanceof BlockExpansionReward);
        // Outside expansion mode the plot arrows are hidden.
        assertTrue(star("1001").arrowBillboard().isHidden());
        enterExpansionMode(game);
        for (String id : new String[] { "1001", "1002", "1003" }) {
            // In expansion mode each plot's arrow is in the scene and shown with its border.
            assertTrue(DriveScene.instance().billboards().contains(star(id).arrowBillboard()));
            assertFalse(id, star(id).arrowBillboard().isHidden());
            assertFalse(id, star(id).borderBillboard().isHidden());
        }
        // Back leaves the plot selection without buying: the arrows go, the game stays in front, the sign enters it again.
        closeLoginNotices(game);
        // Back after the notices leaves plot selection, so the arrows hide again.
        game.onBackPressed();
        assertFalse(game.selectExpansionMode);
        assertEquals(GameMode.GameModeNone, game.mode);
        assertTrue(star("1001").arrowBillboard().isHidden());
        // The game handles back itself, so the app is not sent to the background.
        assertFalse(shadowOf(game).isTaskMovedToBack());
        enterExpansionMode(game);
    }

    @Test
    public void job49_tapPlotLevelTooLowThenExpandWithoutPermits() throws Exception {
        GameActivity game = GameLauncher.startGame();
        UserInfo user = GameContext.instance().userInfo;
        enterExpansionMode(game);
        tap(star("1003").arrowBillboard());
        // Tapping plot 1003 shows a message naming level 9.
        MessageDialogView low = message(game, "You need to be at level 9 to unlock next expansion.");
        assertNotNull("level too low", low);
        low.dismiss();
        // The refused plot creates no user expansion.
        assertNull(Board.currentBoard().userExpansion(1003));
        // Alpha 127 fades a plot above the player's level; 255 is fully drawn.
        assertEquals(127, star("1003").arrowBillboard().color.a); // below the plot's level: faded
        assertEquals(255, star("1001").arrowBillboard().color.a);

        tap(star("1001").arrowBillboard());
        BlockExpansionDialogView d = dialog(game, BlockExpansionDialogView.class);
        d.findViewById(R.id.expand_button).performClick();
        // 2,000 coins are paid, leaving 3000.
        assertEquals(3000, user.cash);
        assertTrue(Board.currentBoard().userExpansion(1001).isComplete());
        // The board's bounding box widens by one plot, 1440 + 480.
        assertEquals(1440 + 480, (int) Board.currentBoard().boundingBox().width);
        assertEquals(GameMode.GameModeNone, game.mode);
        assertFalse(game.selectExpansionMode);
        assertTrue(has(sent(), "AddExpansion", "1001,0"));
        ((Expansion) GameContext.instance().expansions.get("1003")).minLevel = 3;
        user.experience = 300; // level 3 reached: the plot is drawn in full again
        enterExpansionMode(game);
        assertEquals(255, star("1003").arrowBillboard().color.a);
        assertEquals(255, star("1003").borderBillboard().color.a);
    }

    @Test
    public void job50_53_permitsConstructionAndReward() throws Exception {
        GameActivity game = GameLauncher.startGame();
        // The level's cost for a second expansion differs from plot 1002's own record (60 s, 4 gems).
        JSONObject data = BoardJobsTest.nextLoginGameData();
        // Sets maturity 90 and fertilizeCost 10 for a second expansion; the dialogs below use
        // these and not the plot's 60 s and 4 gems.
        data.getJSONObject("expansionCosts").getJSONObject("2").put("maturity", 90).put("fertilizeCost", 10);
        BoardJobsTest.relogin(data);
        UserInfo user = GameContext.instance().userInfo;
        // One stored item 601 is given, to show that storage lists it but not the permits.
        BoardJobsTest.serverData(new JSONObject("{\"storedItems\":{\"601\":{\"_class\":\"UserItem\",\"count\":1}}}"));
        buyFirstPlot(game);
        enterExpansionMode(game);
        tap(star("1002").arrowBillboard());
        PermitExpansionConfirmDialogView d = dialog(game, PermitExpansionConfirmDialogView.class);
        assertEquals(PermitExpansionConfirmDialogView.class, d.getClass());
        // Two permits are needed and none are held, so expand stays disabled.
        assertEquals("0/2", text(d, R.id.number_of_permit_label));
        assertFalse(d.findViewById(R.id.expand_button).isEnabled());
        // Buy-all shows the gem price for the two missing permits.
        assertEquals("2", text(d, R.id.buy_all_button));

        // The two missing permits for one gem each; one gem is too few.
        user.favorAmount = 1;
        d.findViewById(R.id.buy_all_button).performClick();
        message(game, "You don't have enough gems. Get more gems?").dismiss();
        assertEquals("0/2", text(d, R.id.number_of_permit_label));
        user.favorAmount = 20;
        d.findViewById(R.id.buy_all_button).performClick();
        // 20 - 2 = 18 gems; both permits are now held and expand is enabled.
        assertEquals(18, user.favorAmount);
        assertEquals("2/2", text(d, R.id.number_of_permit_label));
        assertTrue(d.findViewById(R.id.expand_button).isEnabled());
        StartupJobsTest.click(game, "Storage"); // the permits are not offered for the board: they stay for the expansion
        StorageActivity storage = MarketJobsTest.follow(game, StorageActivity.class);
        assertEquals("Flower Bed x1|", BoardJobsTest.texts(storage.findViewById(R.id.list_container)));
        storage.findViewById(R.id.close_button).performClick();
        // Closes storage and returns to the game screen, where the permit dialog is still open.
        CreatureJobsTest.back(storage, game);

        // Too few neighbours, then the purchase.
        user.groupSize = 1;
        d.findViewById(R.id.expand_button).performClick();
        message(game, "You need more neighbors to do this. Invite your friends!").dismiss();
        assertNull(Board.currentBoard().userExpansion(1002));
        user.groupSize = 2;
        d.findViewById(R.id.expand_button).performClick();
        // The purchase spends all remaining cash.
        assertEquals(0, user.cash);
        // The item bought by buy-all (901, as the BuyPart event shows) is used up.
        assertEquals(0, com.belratix.app.model.BoardManager.instance().numberOfItemsInStorage(901));
        // The plot is bought but still under construction.
        assertFalse(Board.currentBoard().userExpansion(1002).isComplete());

        // The reward, then the offer to finish at once.
        ExpansionRewardDialogView reward = dialog(game, ExpansionRewardDialogView.class);
        assertEquals("A chest of 500 coins", text(reward, R.id.detail_label));
        // The reward is removed from the board once shown.
        assertNull(Board.currentBoard().expansionRewards.get("1002"));
        reward.findViewById(R.id.main_button).performClick();
        FertilizeBlockExpansionDialogView offer = dialog(game, FertilizeBlockExpansionDialogView.class);
        assertEquals("Your land is being cleared!", text(offer, R.id.message_label));
        // The gem price comes from fertilizeCost 10 set above.
        assertEquals("Finish now for 10 gems", text(offer, R.id.detail_label));
        offer.findViewById(R.id.close_button).performClick();

        // Construction on the plot; half-way through, a tap on it offers to finish for half the gems.
        user.serverTime += 45;
        OnBoardBlockExpansionDriveStar site = star("1002");
        // A site under construction has its ground and progress bar in the scene.
        assertNotNull(site.construction3DGround);
        assertTrue(DriveScene.instance().billboards().contains(site.progressBillboard()));
        assertFalse(site.constructionBorderBillboard().isHidden());
        enterExpansionMode(game); // while a plot is picked, the site's border stays away when its bar draws
        GameLauncher.drawFrame();
        assertTrue(site.constructionBorderBillboard().isHidden());
        closeLoginNotices(game);
        // Back after the notices leaves expansion mode, so the progress bar can be tapped.
        game.onBackPressed();
        tap(site.progressBillboard());
        FertilizeBlockExpansionDialogView finish = dialog(game, FertilizeBlockExpansionDialogView.class);
        assertNotNull("finish construction dialog", finish);
        assertEquals("Under construction", text(finish, R.id.message_label));
        // Half the time remains, so finishing costs half of 10 gems.
        assertEquals("Finish now for 5 gems", text(finish, R.id.detail_label));
        finish.findViewById(R.id.main_button).performClick();
        // 18 - 5 = 13 gems.
        assertEquals(13, user.favorAmount);
        assertTrue(Board.currentBoard().userExpansion(1002).isComplete());
        List<String> events = sent();
        // Buy-all bought the two permits, and finishing early sent FertilizeExpansion.
        assertTrue(has(events, "BuyPart", "901,2"));
        assertTrue(has(events, "AddExpansion", "1002,0"));
        assertTrue(has(events, "FertilizeExpansion", "1002"));
    }
}
