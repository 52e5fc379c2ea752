package com.belratix.base.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belratix.base.RootAppBase;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ProcessingView;

import java.util.ArrayList;

/**
 * Full-screen overlays (dialogs) over the screens they were made for, kept as a stack, plus small view helpers.
 */
public class ViewUtil {

    /** Automatic dialogs wait until this time (ms); 0 lifts the gate. */
    public static long dontShowDialogsUntil;

    private static final ArrayList<View> overlays = new ArrayList<View>();
    private static ProcessingView processingView;

    private static ViewGroup contentOfCurrentActivity() {
        Activity a = RootAppBase.instance().currentActivity();
        return a == null ? null : (ViewGroup) a.findViewById(android.R.id.content);
    }

    /** Adds v full-screen on top of the screen it was made for, or of the current screen when that one is closing. */
    public static void showOverlay(View v) {
        ViewGroup root = contentOfCurrentActivity();
        if (v != null && v.getContext() instanceof Activity && !((Activity) v.getContext()).isFinishing()) {
            root = (ViewGroup) ((Activity) v.getContext()).findViewById(android.R.id.content);
        }
        if (v == null || root == null || overlays.contains(v)) {
            return;
        }
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        root.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlays.add(v);
        if (processingView != null && processingView.getParent() == root) {
            processingView.bringToFront();
        }
    }

    public static void hideOverlay(View v) {
        if (v == null) {
            return;
        }
        overlays.remove(v);
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    public static boolean showingOverlay() {
        prune();
        return !overlays.isEmpty();
    }

    /** Removes every overlay without closing callbacks. */
    public static void popAllOverlays() {
        while (!overlays.isEmpty()) {
            hideOverlay(overlays.get(overlays.size() - 1));
        }
    }

    /** The top overlay takes Back: a dialog is dismissed, another view removed. */
    public static boolean handleBackPressed() {
        prune();
        if (overlays.isEmpty()) {
            return false;
        }
        View top = overlays.get(overlays.size() - 1);
        if (top instanceof DialogView) {
            ((DialogView) top).dismiss();
        }
        hideOverlay(top);
        return true;
    }

    /** Forgets overlays left on a screen that has closed. */
    private static void prune() {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            View v = overlays.get(i);
            if (v.getContext() instanceof Activity && ((Activity) v.getContext()).isFinishing()) {
                hideOverlay(v);
            }
        }
    }

    /** Shows or hides the busy overlay that swallows touches. */
    public static void setProcessing(boolean on) {
        if (on) {
            ViewGroup root = contentOfCurrentActivity();
            if (root == null) {
                return;
            }
            if (processingView == null || processingView.getContext() != root.getContext()) {
                if (processingView != null && processingView.getParent() != null) {
                    ((ViewGroup) processingView.getParent()).removeView(processingView);
                }
                processingView = new ProcessingView(root.getContext());
            }
            if (processingView.getParent() == null) {
                root.addView(processingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (processingView != null && processingView.getParent() != null) {
            ((ViewGroup) processingView.getParent()).removeView(processingView);
        }
    }

    public static boolean isConnectionErrorShowing() {
        prune();
        for (View v : overlays) {
            if (v instanceof ConnectionErrorDialogView) {
                return true;
            }
        }
        return false;
    }

    /** Dims a view while it is pressed; the click still goes through. */
    public static void addTouchFeedback(View v) {
        if (v == null) {
            return;
        }
        v.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setAlpha(1f);
                }
                return false;
            }
        });
    }

    /** Alpha 0..255 for any view, including view groups. */
    public static void setAlpha(View v, int alpha) {
        v.setAlpha(alpha / 255f);
    }
}
