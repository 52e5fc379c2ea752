/*
 * Shows one pending group invite and sends the player's answer to the server. setWithRequestItem()
 * stores the asker's profile id and makes both buttons visible again, which matters when a row is
 * reused; each button calls answer() with its choice. The row is its own API delegate: answer()
 * turns the processing indicator on, and apiCalledWithResult() turns it off, hides the buttons on
 * success and passes the result to DialogManager.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A row of a neighbour request (group invite): who asks, with Accept and Ignore buttons that send
 * the answer to the server. After an answer the buttons go away.
 */
public class NeighborRequestRowViewBase extends FrameLayout implements StormApiRequestDelegate {
    protected TextView nameLabel, levelLabel;
    protected View acceptButton, ignoreButton;
    protected String profileId;

    public NeighborRequestRowViewBase(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.social_row_view, this, true);
        nameLabel = (TextView) findViewById(ResourceHelper.getId("name_label"));
        levelLabel = (TextView) findViewById(ResourceHelper.getId("level_label"));
        acceptButton = findViewById(ResourceHelper.getId("accept_button"));
        ignoreButton = findViewById(ResourceHelper.getId("ignore_button"));
        acceptButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { answer(true); }
        });
        ignoreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { answer(false); }
        });
    }

    public void setWithRequestItem(StormHashMap requestItem) {
        profileId = requestItem.getString("profileId");
        nameLabel.setText(requestItem.getString("name"));
        int level = requestItem.getInt("level");
        // A level of zero or less leaves the level label blank.
        levelLabel.setText(level > 0 ? "Level " + level : "");
        acceptButton.setVisibility(VISIBLE);
        ignoreButton.setVisibility(VISIBLE);
    }

    /** Sends the answer; the result shows in apiCalledWithResult. */
    protected void answer(boolean accept) {
        // Without a profile id from setWithRequestItem() no call is made and the processing
        // indicator stays off.
        if (profileId == null) {
            return;
        }
        ViewUtil.setProcessing(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("profileId", profileId);
        StormApi.instance().call(accept ? "acceptGroupInvite" : "ignoreGroupInvite", params, this);
    }

    public void apiCalledWithResult(StormHashMap callResult) {
        ViewUtil.setProcessing(false);
        // The buttons go away only when the call succeeded and the reply also carries success
        // true; otherwise they stay, so the player can answer again.
        if (StormApi.callSucceeded(callResult) && callResult.getBoolean("success")) {
            acceptButton.setVisibility(GONE);
            ignoreButton.setVisibility(GONE);
        }
        // The result goes to DialogManager whether or not the answer was accepted.
        DialogManager.instance().showDialog(getContext(), callResult);
    }
}
