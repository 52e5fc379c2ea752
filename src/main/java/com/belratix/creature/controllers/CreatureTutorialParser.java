package com.belratix.creature.controllers;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.model.CreatureTutorialArrowModel;
import com.belratix.creature.view.CreatureGuideOverlayView;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.TutorialArrowModel.AnimationType;

import java.util.List;

/**
 * Runs the tutorial from GameContext.tutorialData: a list of steps, each a map whose "type" names
 * the event that completes it ("tapCell", "tapEmptyLand", "tap", "enqueue", "accept",
 * "placeCitizen", "constructHabitat", "farmReady", "feed"). Optional keys narrow the step: "x" and
 * "z" (the one grid point that may be tapped), "action" (the queued action), "itemId" (the item
 * that may be produced), "category" (the market category allowed) and "experience" (the feeding
 * experience that ends a "feed" step). While a step is open, the gates only let its target through.
 * While it is open, a step's "message" shows in the guide overlay over the game screen, and its "x"
 * and "z" carry a board arrow there: "arrowDirection" 0 (down, the default) or 1 (left), and
 * "flash" true to flash it instead of bouncing it. Both go when the step closes.
 */
public class CreatureTutorialParser {

    protected List<StormHashMap> steps;
    protected int step;
    protected boolean completed;
    protected CreatureGuideOverlayView guide;
    protected CreatureTutorialArrowModel arrow;

    /** Bounces the arrow by distance pixels, on and on. */
    public static void flashArrow(ImageView arrow, float distance) {
        if (arrow == null) {
            return;
        }
        TranslateAnimation a = new TranslateAnimation(0, 0, 0, distance);
        a.setDuration(500);
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.REVERSE);
        arrow.startAnimation(a);
    }

    /** Starts the tutorial over the given steps; null or empty means the user has finished it. */
    public void load(List<StormHashMap> tutorialSteps) {
        steps = tutorialSteps;
        step = 0;
        completed = false;
        openStep();
    }

    /**
     * Takes down the closed step's overlay and arrow, and shows those of the open step. The overlay
     * changes on the UI thread: steps also close in the GL thread's frames.
     */
    protected void openStep() {
        if (arrow != null) {
            arrow.dealloc();
        }
        arrow = null;
        final StormHashMap s = currentStep();
        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                if (guide != null) {
                    guide.dismiss();
                }
                guide = null;
                if (s != null && s.containsKey("message")) {
                    guide = CreatureGuideOverlayView.viewWithGuideImage(CallCenter.getGameActivity(), GameContext.instance().getGameGuide());
                    guide.setMessage(s.getString("message"));
                    guide.show();
                }
            }
        });
        if (s != null && s.containsKey("x") && s.containsKey("z")) {
            arrow = new CreatureTutorialArrowModel(s.getBoolean("flash") ? AnimationType.FLASH_ANIMATION : AnimationType.BOUNCE_ANIMATION, s.getInt("arrowDirection"));
            arrow.position = Vertex.make(s.getInt("x"), 0, s.getInt("z"));
            arrow.refreshView();
        }
    }

    public boolean isUserInTutorial() {
        return !completed && steps != null && step < steps.size();
    }

    /** Ends the tutorial. */
    public void complete() {
        completed = true;
        openStep();
    }

    /** The open step, or null outside the tutorial. */
    public StormHashMap currentStep() {
        return isUserInTutorial() ? steps.get(step) : null;
    }

    protected boolean stepIs(String type) {
        StormHashMap s = currentStep();
        return s != null && type.equals(s.getString("type"));
    }

    /** Closes the open step when it is of this type. */
    protected boolean advanceIf(String type) {
        if (!stepIs(type)) {
            return false;
        }
        step++;
        openStep();
        return true;
    }

    /** True outside the tutorial, or when the step has no target point or the point is it. */
    protected boolean pointAllowed(Vertex point) {
        StormHashMap s = currentStep();
        if (s == null || !s.containsKey("x") || !s.containsKey("z")) {
            return true;
        }
        return point != null && (int) point.x == s.getInt("x") && (int) point.z == s.getInt("z");
    }

    /* GATES
     *********************************************************************************************/
    public boolean selectCellAllowed(Cell cell) {
        return currentStep() == null || cell == null || pointAllowed(cell.getPoint());
    }

    public boolean clickAllowedForPoint(Vertex point) {
        return pointAllowed(point);
    }

    /** Taps on creatures and visitors wait until a step without a target point. */
    public boolean clickAllowedForScreenPoint(CGPoint point) {
        StormHashMap s = currentStep();
        return s == null || !s.containsKey("x");
    }

    public boolean harvestAllowedForCell(Cell cell) {
        return currentStep() == null || pointAllowed(cell.getPoint());
    }

    public boolean canProduceItem(Item item) {
        StormHashMap s = currentStep();
        return s == null || !s.containsKey("itemId") || s.getInt("itemId") == item.id;
    }

    public boolean categoryAllowed(int category) {
        StormHashMap s = currentStep();
        return s == null || !s.containsKey("category") || s.getInt("category") == category;
    }

    public boolean canMinimizeMarket() {
        return !isUserInTutorial();
    }

    /* STEP EVENTS
     *********************************************************************************************/
    public void tapThatDidNotConfirm(Vertex point) {
        if (pointAllowed(point)) {
            advanceIf("tap");
        }
    }

    public void tappedOnCell(Cell cell) {
        if (pointAllowed(cell.getPoint())) {
            advanceIf("tapCell");
        }
    }

    public void tappedOnEmptyLand(Vertex point) {
        if (pointAllowed(point)) {
            advanceIf("tapEmptyLand");
        }
    }

    public void wrapperEnqueued(ActionWrapper wrapper) {
        StormHashMap s = currentStep();
        if (s != null && s.containsKey("action") && s.getInt("action") != wrapper.action) {
            return;
        }
        if (pointAllowed(wrapper.targetPoint)) {
            advanceIf("enqueue");
        }
    }

    public void tappedOnAcceptButton() {
        advanceIf("accept");
    }

    public void tappedOnPlaceCitizen() {
        advanceIf("placeCitizen");
    }

    public void constructHabitat() {
        advanceIf("constructHabitat");
    }

    public void farmReady() {
        advanceIf("farmReady");
    }

    /** True when this feeding ends the "feed" step; the caller then closes its screen. */
    public boolean feedCitizen(int experience) {
        StormHashMap s = currentStep();
        if (!stepIs("feed") || (s.containsKey("experience") && experience < s.getInt("experience"))) {
            return false;
        }
        step++;
        openStep();
        return true;
    }
}
