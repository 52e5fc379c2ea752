package com.belratix.base.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;

/**
 * Base of every dialog: a full-screen overlay on the current screen that swallows the touches
 * meant for the screen below. Subclasses inflate their layout into it; dismiss() removes it and
 * tells the delegate once per close.
 */
public class DialogView extends FrameLayout implements Refreshable {

    /** Told when a dialog closes. */
    public interface Delegate {
        void dialogDidClose(View sender);
    }

    protected Delegate delegate;

    public DialogView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
    }

    public void setDelegate(Delegate d) {
        delegate = d;
    }

    /** Adds this dialog on top of the current screen. */
    public void show() {
        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                ViewUtil.showOverlay(DialogView.this);
            }
        });
    }

    public void show(Delegate d) {
        setDelegate(d);
        show();
    }

    /** Removes the dialog; the delegate hears of it only if it was showing, so a second call does nothing. */
    public void dismiss() {
        boolean wasShowing = getParent() != null;
        ViewUtil.hideOverlay(this);
        if (wasShowing && delegate != null) {
            delegate.dialogDidClose(this);
        }
    }

    public void refresh() {
    }

    /** Fills the dialog from a server dictionary; subclasses read the keys they know. */
    public void init(StormHashMap dict) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
