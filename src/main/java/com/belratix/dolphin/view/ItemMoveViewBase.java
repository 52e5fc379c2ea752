package com.belratix.dolphin.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;

/**
 * The confirm/cancel bar shown on the game screen while an item is placed or moved. It does not
 * take the board's touches, so the item can be dragged meanwhile.
 */
public class ItemMoveViewBase extends FrameLayout {
    private static ItemMoveView instance;

    protected Cell cell;
    protected View confirmButton;
    protected View cancelButton;

    public ItemMoveViewBase(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_move_view, this, true);
        confirmButton = findViewById(ResourceHelper.getId("confirm_button"));
        cancelButton = findViewById(ResourceHelper.getId("cancel_button"));
        confirmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { confirmAction(); }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { cancelAction(); }
        });
    }

    /** The move view of the current game screen, made on first use. */
    public static ItemMoveView instance() {
        Activity game = CallCenter.getGameActivity();
        if (instance == null || (game != null && instance.getContext() != game)) {
            instance = new ItemMoveView(game != null ? game : RootAppBase.instance());
        }
        return instance;
    }

    /** Attaches the cell being moved and refreshes. */
    public void update(Cell cell) {
        this.cell = cell;
        refresh();
    }

    /** Re-enables confirm; subclasses disable it while the spot is blocked. */
    public void refresh() {
        confirmButton.setEnabled(true);
        if (confirmButton.getBackground() != null) {
            confirmButton.getBackground().setAlpha(255);
        }
    }

    public void show() {
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) CallCenter.getGameActivity().findViewById(android.R.id.content);
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
        refresh();
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void confirmAction() {
        hide();
    }

    public void cancelAction() {
        hide();
    }
}
