/*
 * Puts a full-screen bar with move, sell and close buttons over the game activity's content, with
 * each button wired to a method. update sets the cell the actions apply to. sellCell and moveCell
 * do nothing here, so what those buttons do comes from overrides.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;

/**
 * The action bar of a placed item on the game screen: move it, sell it, or close the bar.
 */
public class ItemModifyViewBase extends FrameLayout {
    protected Cell cell;

    public ItemModifyViewBase(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_modify_view, this, true);
        // The layout must contain all three buttons, because the findViewById results are used
        // without a null check.
        findViewById(ResourceHelper.getId("move_button")).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { moveCell(); }
        });
        findViewById(ResourceHelper.getId("sell_button")).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { sellCell(); }
        });
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { hide(); }
        });
    }

    /** Sets the placed cell the bar acts on. */
    public void update(Cell cell) {
        this.cell = cell;
    }

    public void sellCell() {
    }

    public void moveCell() {
    }

    public void show() {
        // The view is added only while it is detached, so repeated show calls do not add it twice;
        // Android rejects adding a view that already has a parent.
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) CallCenter.getGameActivity().findViewById(android.R.id.content);
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
