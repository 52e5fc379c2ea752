/*
 * Shows one neighbour with buttons to visit their board or send them a gift. setUp() reads the
 * name, level and ids from a server map and decides whether gifting is possible; the tap handlers
 * then use the stored ids. The gift tap stores the recipient's account id with CallCenter before
 * it starts the gift screen, and the visit tap switches to the game screen before loading the
 * friend's board.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;

/**
 * A row of the neighbour list: name and level, a Visit button that opens the neighbour's board
 * and a Gift button that opens the gift chooser for this neighbour. Lives in an S8Activity.
 */
public class NeighborRowViewBase extends FrameLayout {
    protected TextView nameLabel, levelLabel;
    protected View giftButton, visitButton;
    protected String accountId;
    protected String profileId;
    protected boolean canSendGift;

    public NeighborRowViewBase(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.social_row_view, this, true);
        nameLabel = (TextView) findViewById(ResourceHelper.getId("name_label"));
        levelLabel = (TextView) findViewById(ResourceHelper.getId("level_label"));
        giftButton = findViewById(ResourceHelper.getId("gift_button"));
        visitButton = findViewById(ResourceHelper.getId("visit_button"));
        giftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { giftButtonTapped(); }
        });
        visitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { visitButtonTapped(); }
        });
    }

    public void setUp(StormHashMap neighborItem) {
        nameLabel.setText(neighborItem.getString("name"));
        levelLabel.setText("Level " + neighborItem.getInt("level"));
        profileId = neighborItem.getString("profileId");
        // Without an accountId key the profile id serves as the account id, so a map that holds
        // only profileId still allows gifting.
        accountId = neighborItem.containsKey("accountId") ? neighborItem.getString("accountId") : profileId;
        // Gifting needs an account id and at least one loaded gift item; otherwise the gift button
        // is shown but disabled.
        canSendGift = accountId != null && GameContext.instance().giftItems != null && !GameContext.instance().giftItems.isEmpty();
        giftButton.setVisibility(VISIBLE);
        giftButton.setEnabled(canSendGift);
        // With no profile id there is no board to visit, so the visit button is taken out of the
        // layout.
        visitButton.setVisibility(profileId != null ? VISIBLE : GONE);
    }

    /** Opens the gift chooser with this neighbour as the recipient. */
    protected void giftButtonTapped() {
        // Also ignores taps made before setUp(), while canSendGift is still false.
        if (!canSendGift) {
            return;
        }
        // The recipient is stored before the intent is built, so the gift screen can read it when
        // it starts; the cast below requires this row to live in an S8Activity.
        CallCenter.set("GiftActivity", "accountId", accountId);
        Intent intent = CallCenter.getActivityIntent(getContext(), "GiftActivity");
        ((S8Activity) getContext()).transitToActivity(intent, R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    /** Goes to the neighbour's board. */
    protected void visitButtonTapped() {
        // The game screen is brought up first, then asked to show the friend's board by profile
        // id.
        AppBase.jumpToPage("GameActivity", 0, 0, 0);
        CallCenter.getGameActivity().gotoFriendsBoard(profileId);
    }
}
