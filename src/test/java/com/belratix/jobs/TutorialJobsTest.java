package com.belratix.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ContextMenu;
import com.belratix.creature.view.CreatureGuideOverlayView;
import com.belratix.creature.view.CreatureItemMoveView;
import com.belratix.creature.view.CreatureTutorialArrowDriveStar;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.misavik.GameLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameLauncher.Host.class)
public class TutorialJobsTest {

    /** The app logs in to the world with tutorial steps, the player's avatar as guide. */
    @BeforeClass
    public static void tutorialWorld() throws Exception {
        JSONObject gameData = BoardJobsTest.nextLoginGameData();
        // The avatar goes in as a string of JSON rather than a nested object, and its index 5 is
        // what the guide image is later checked against as avatar_5.
        gameData.getJSONObject("userInfo").put("avatar", "{\"gender\":\"female\",\"index\":5}"); // keeper 5, as the game writes it
        // Order matters here: the accept step shows the guide first, and the tapCell step waits
        // for a tap at x 2, z 0. The harvest enqueued after it is the last step, so tapping that
        // cell is what ends the tutorial.
        gameData.put("tutorialData", new JSONArray()
                .put(new JSONObject().put("type", "accept").put("message", "Welcome to your park"))
                .put(new JSONObject().put("type", "tapCell").put("x", 2).put("z", 0).put("arrowDirection", 1))
                .put(new JSONObject().put("type", "enqueue").put("action", GameMode.GameActionHarvest)));
        GameLauncher.Host.server.replyOnce("login", new JSONObject().put("success", true).put("gameData", gameData)
                .put("c2dmSenderId", "").toString());
    }

    /**
     * Builds a new list from the scene's current stars on each call, so callers call it again
     * after a change instead of keeping an old result. It is empty when no tutorial arrow is in
     * the scene.
     */
    static List<CreatureTutorialArrowDriveStar> arrows() {
        List<CreatureTutorialArrowDriveStar> out = new ArrayList<CreatureTutorialArrowDriveStar>();
        for (DriveStar s : DriveScene.instance().stars()) {
            if (s instanceof CreatureTutorialArrowDriveStar) {
                out.add((CreatureTutorialArrowDriveStar) s);
            }
        }
        return out;
    }

    @Test
    public void job71And72TutorialGuideArrowAndGates() throws Exception {
        GameActivity game = GameLauncher.startGame();
        TutorialParser t = TutorialParser.instance();
        CreatureGuideOverlayView guide = SocialJobsTest.find(game, CreatureGuideOverlayView.class).get(0);
        assertEquals("Welcome to your park", ((TextView) guide.findViewById(R.id.message_label2)).getText().toString());
        ImageView image = (ImageView) guide.findViewById(R.id.guide_image_view);
        assertEquals(R.drawable.avatar_5, shadowOf(image.getDrawable()).getCreatedFromResId());
        // While the accept step is showing there is no board arrow yet, and the market cannot be
        // minimized.
        assertTrue(arrows().isEmpty());
        assertFalse(t.canMinimizeMarket());

        guide.findViewById(R.id.continue_button).performClick();
        GameLauncher.idle(100);
        assertTrue(SocialJobsTest.find(game, CreatureGuideOverlayView.class).isEmpty());
        assertEquals("market-menu", ContextMenu.menu().currentMenu);
        assertEquals("tapCell", t.currentStep().getString("type"));
        // the step's board point carries one left arrow, bouncing as the scene's frames refresh it
        assertEquals(1, arrows().size());
        CreatureTutorialArrowDriveStar arrow = arrows().get(0);
        // The arrow stands at the step's cell, x 2 and z 0, and carries the step's arrowDirection
        // 1.
        assertEquals(2f, arrow.position().x, 0.001f);
        assertEquals(0f, arrow.position().z, 0.001f);
        assertEquals(1, arrow.arrow().arrowDirection);
        float x1 = arrow.billboard().getOffset().x;
        // One 0.1 second frame must move the billboard's x offset by more than 0.0001, which is
        // what shows the bounce.
        DriveScene.instance().setupNextFrame(0.1f);
        assertNotEquals(x1, arrow.billboard().getOffset().x, 0.0001f);
        // placing an item in the tutorial: the move bar's arrow bounces
        BoardJobsTest.click(BoardJobsTest.card(game, "Flower Bed"), "item_button");
        GameLauncher.idle(100);
        CreatureItemMoveView move = SocialJobsTest.find(game, CreatureItemMoveView.class).get(0);
        View moveArrow = move.findViewById(R.id.tutorial_arrow);
        assertEquals(View.VISIBLE, moveArrow.getVisibility());
        assertEquals(Animation.INFINITE, moveArrow.getAnimation().getRepeatCount());
        // Cancelling the move bar leaves the board free for the taps that follow.
        move.findViewById(R.id.cancel_button).performClick();

        BoardJobsTest.tap(4, 0); // the farm: not the step's point
        assertEquals("tapCell", t.currentStep().getString("type"));
        // Cash and the habitat's income are read before the tap so the check after it is exact:
        // with 100 coins and an income of 15, cash must end at 115.
        long cash = GameContext.instance().userInfo.cash;
        int income = BoardManager.instance().habitatIncome(BoardJobsTest.cellAt(2, 0));
        BoardJobsTest.tap(2, 0); // the habitat: the tap ends the step, its harvest the last one
        GameLauncher.idle(300);
        assertEquals(cash + income, GameContext.instance().userInfo.cash);
        assertTrue(arrows().isEmpty());
        assertFalse(t.isUserInTutorial());
        assertTrue(t.canMinimizeMarket());
    }
}
