package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/**
 * Supplies SelectionHelper with the handler for the current board and carries out queued actions
 * for the action queue.
 */
public interface SelectionManagerDelegate {
	/** The handler for the current board and mode, or null to ignore taps. */
	public SelectionHandlerDelegate selectionHandler();

	/** Plays the sound of a queued action as it starts. */
	public void playActionSound(ActionWrapper wrapper);

	/** Applies a queued action to the board once its delay has passed. */
	public void performAction(ActionWrapper wrapper);
}
