package com.belratix.base.controllers.helpers;

/**
 * Named work that the game loop runs after a delay, once or repeatedly. Time is counted in the
 * game loop's ticks, so it stands still while the loop is paused.
 */
public class GameLoopTimerSelector {

    public String name;
    /** False stops the selector; the next tick drops it. */
    public boolean isValid;
    private final Runnable action;
    private final double repeatSec;
    private double secondsLeft;

    private GameLoopTimerSelector(String name, Runnable action, double firstDelaySec, double repeatSec, boolean isValid) {
        this.name = name;
        this.action = action;
        this.secondsLeft = firstDelaySec;
        this.repeatSec = repeatSec;
        this.isValid = isValid;
    }

    /**
     * Fires action after firstDelaySec seconds, then every repeatSec seconds; repeatSec 0 fires
     * once. isValid is the starting state (callers pass true).
     */
    public static GameLoopTimerSelector timerSelector(String name, Runnable action, double firstDelaySec, double repeatSec, boolean isValid) {
        return new GameLoopTimerSelector(name, action, firstDelaySec, repeatSec, isValid);
    }

    /** Runs the action now. */
    public void fire() {
        action.run();
    }

    /**
     * Advances by passedTime seconds and returns true when the action is due now; the caller
     * fires it. A selector without repeat turns invalid once it is due.
     */
    public boolean update(double passedTime) {
        if (!isValid) {
            return false;
        }
        secondsLeft -= passedTime;
        if (secondsLeft > 0) {
            return false;
        }
        if (repeatSec <= 0) {
            isValid = false;
        } else {
            secondsLeft += repeatSec;
            if (secondsLeft <= 0) {
                secondsLeft = repeatSec;
            }
        }
        return true;
    }
}
