package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.Deallocable;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.dolphin.AppBase;

/**
 * Base of the game's screens: screen setup goes in onCreate(), and dealloc() releases what a
 * screen holds. List screens use setListLayout: a title, a close button and scrolling rows.
 */
public abstract class S8Activity extends S8ActivityBase implements Deallocable {
    protected LinearLayout listContainer;

    /** Sets the list layout (list_activity); rows go into listContainer. */
    protected void setListLayout(String title) {
        setContentView(R.layout.list_activity);
        ((TextView) findViewById(R.id.title_label)).setText(title);
        listContainer = (LinearLayout) findViewById(R.id.list_container);
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed(v);
            }
        });
    }

    /** Closes the screen and goes back to the game screen. */
    public void dismissed(View sender) {
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }
}
