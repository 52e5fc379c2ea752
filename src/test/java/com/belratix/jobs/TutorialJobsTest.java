package com.belratix.jobs;

import static org.junit.Assert.*;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ContextMenu;
import com.belratix.creature.view.CreatureGuideOverlayView;
import com.belratix.creature.view.CreatureItemMoveView;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.model.TutorialArrowModel;
import com.belratix.dolphin.view.TutorialDialogView;
import com.misavik.GameLauncher;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameLauncher.Host.class)
public class TutorialJobsTest {

    static StormHashMap step(Object... kv) {
        StormHashMap s = new StormHashMap();
        for (int i = 0; i < kv.length; i += 2) s.put((String) kv[i], kv[i + 1]);
        return s;
    }

    static Cell cellAt(int x, int z) {
        for (Cell c : GameContext.instance_2().board.getCells()) {
            if ((int) c.getPoint().x == x && (int) c.getPoint().z == z) return c;
        }
        return null;
    }

    @Test
    public void job71And72TutorialGatesStepsAndContinue() throws Exception {
        GameActivity game = GameLauncher.startGame();
        TutorialParser t = TutorialParser.instance();
        ArrayList<StormHashMap> steps = new ArrayList<StormHashMap>();
        steps.add(step("type", "tapCell", "x", 2, "z", 0));
        steps.add(step("type", "enqueue", "action", GameMode.GameActionHarvest, "x", 2, "z", 0));
        steps.add(step("type", "accept"));
        t.load(steps);
        Cell habitat = cellAt(2, 0), farm = cellAt(4, 0);
        assertFalse(farm.canHarvest());
        assertFalse(t.canMinimizeMarket());
        SelectionHelper.instance().tappedCell(farm, new CGPoint(0, 0));
        assertNull(ActionQueue.instance().getCurrentWrapper());
        assertSame(steps.get(0), t.currentStep());
        SelectionHelper.instance().tappedCell(habitat, new CGPoint(0, 0));
        assertEquals(GameMode.GameActionHarvest, ActionQueue.instance().getCurrentWrapper().action);
        assertSame(steps.get(2), t.currentStep());

        CreatureGuideOverlayView guide = CreatureGuideOverlayView.viewWithGuideImage_2(game, "avatar_2");
        guide.setMessage("Tap Continue");
        guide.show();
        assertEquals("Tap Continue", ((android.widget.TextView) guide.findViewById(R.id.message_label2)).getText().toString());
        guide.findViewById(R.id.continue_button).performClick();
        assertNull(guide.getParent());
        assertFalse(t.isUserInTutorial());
        assertTrue(t.canMinimizeMarket());
        assertEquals("market-menu", ContextMenu.menu().currentMenu);
    }

    @Test
    public void job72TutorialArrows() throws Exception {
        GameActivity game = GameLauncher.startGame();
        ArrayList<StormHashMap> steps = new ArrayList<StormHashMap>();
        steps.add(step("type", "accept"));
        TutorialParser.instance().load(steps);
        game.startPlacingItem(601, GameMode.GameModePutInWorld);
        GameLauncher.idle(100);
        CreatureItemMoveView move = SocialJobsTest.find(game, CreatureItemMoveView.class).get(0);
        View arrow = move.findViewById(R.id.tutorial_arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(Animation.INFINITE, arrow.getAnimation().getRepeatCount());

        // a dialog's arrow shows after its delay
        TutorialDialogView dialog = new TutorialDialogView(game);
        ImageView dialogArrow = new ImageView(game);
        dialogArrow.setVisibility(View.INVISIBLE);
        java.lang.reflect.Field f = TutorialDialogView.class.getDeclaredField("tutorialArrowImageView");
        f.setAccessible(true);
        f.set(dialog, dialogArrow); // as a subclass would
        dialog.tutorialDelay = 0.3f;
        dialog.show(null);
        assertEquals(View.INVISIBLE, dialogArrow.getVisibility());
        GameLauncher.idle(600);
        assertEquals(View.VISIBLE, dialogArrow.getVisibility());
        assertNotNull(dialogArrow.getAnimation());

        // a board arrow bounces, or flashes, as the scene's frames refresh it
        TutorialArrowModel bouncing = new com.belratix.creature.model.CreatureTutorialArrowModel(
                TutorialArrowModel.AnimationType.BOUNCE_ANIMATION, 0);
        TutorialArrowModel flashing = new TutorialArrowModel(TutorialArrowModel.AnimationType.FLASH_ANIMATION);
        bouncing.position = com.belratix.dolphin.drive.geometry.Vertex.make(2, 0, 3);
        bouncing.refreshView();
        flashing.refreshView();
        assertEquals(3f, bouncing.associatedView().position().z, 0.001f);
        BillboardPrimitive sign = ((com.belratix.dolphin.view.TutorialArrowDriveStar) bouncing.associatedView()).billboard();
        BillboardPrimitive light = ((com.belratix.dolphin.view.TutorialArrowDriveStar) flashing.associatedView()).billboard();
        assertTrue(sign instanceof com.belratix.dolphin.drive.Billboard2DPrimitive); // the game's camera setting
        assertFalse(sign.isHidden());
        float y1 = sign.getOffset().y;
        short a1 = light.color.a;
        Thread.sleep(300);
        DriveScene.instance().setupNextFrame(0.1f);
        assertNotEquals(y1, sign.getOffset().y, 0.0001f);
        assertNotEquals(a1, light.color.a);
    }
}
