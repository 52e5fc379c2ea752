package com.belratix.dolphin.drive;

import android.view.MotionEvent;

/** Receives the GL view's touches (GLView.onTouchEvent); the base ignores them all. */
public class InputHandlerBase {
	public void touchesBegan(MotionEvent event) {
	}

	/** A further finger went down (pinch). */
	public void multiTouchBegan(MotionEvent event) {
	}

	public void touchesMoved(MotionEvent event) {
	}

	public void touchesEnded(MotionEvent event) {
	}

	public void touchesCancelled(MotionEvent event) {
	}
}
