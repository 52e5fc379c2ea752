/*
 * Builds a profile panel and, for the player's own profile only, fills it with name, level,
 * neighbour count and experience. The constructor wires three optional buttons to hook methods
 * that do nothing here, so a subclass supplies their behaviour. refresh() must be called to show
 * data, and dealloc() drops the label references.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.model.UserInfo;

/**
 * The profile panel of a player; "me" is the player's own profile, whose name, level,
 * experience and neighbour count refresh() shows. Its buttons call the info, avatar and rating
 * hooks.
 */
public class ProfileDetailsViewBase extends FrameLayout {
    protected String profileId;
    protected TextView nameLabel, levelLabel, neighborLabel, experienceLabel;
    protected View scrollView;

    public ProfileDetailsViewBase(Context context, String accountId) {
        super(context);
        // The account id passed in is kept as the profile id that refresh() compares with "me".
        profileId = accountId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.profile_details_view, this, true);
        nameLabel = (TextView) findViewById(ResourceHelper.getId("name_label"));
        levelLabel = (TextView) findViewById(ResourceHelper.getId("level_label"));
        neighborLabel = (TextView) findViewById(ResourceHelper.getId("neighbor_label"));
        experienceLabel = (TextView) findViewById(ResourceHelper.getId("experience_label"));
        onClick("animal_attractions_info_button", new Runnable() { public void run() { animalAttractionsInfoButtonPressed(); } });
        onClick("choose_avatar_button", new Runnable() { public void run() { chooseAvatarButtonPressed(); } });
        onClick("zoo_rating_button", new Runnable() { public void run() { showZooRatings(); } });
    }

    /**
     * Wires a button by resource name only when the layout has it, so a layout may leave out any
     * of the three buttons.
     */
    private void onClick(String id, final Runnable action) {
        View button = findViewById(ResourceHelper.getId(id));
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) { action.run(); }
            });
        }
    }

    public void refresh() {
        // Other players' profiles are not filled here, so their labels keep the layout's text.
        if (!"me".equals(profileId)) {
            return;
        }
        UserInfo userInfo = GameContext.instance().userInfo;
        // The name and level labels are optional; the neighbour and experience labels are used
        // without a check and must be present in the layout.
        if (nameLabel != null) {
            nameLabel.setText(userInfo.name);
        }
        if (levelLabel != null) {
            levelLabel.setText("Level " + userInfo.getLevel());
        }
        // Shows the group size minus one, never below zero: a group of 4 shows 3, and a group of 0
        // shows 0.
        neighborLabel.setText(String.valueOf(Math.max(0, userInfo.groupSize - 1)));
        experienceLabel.setText(userInfo.experience + " XP");
    }

    public void animalAttractionsInfoButtonPressed() {
    }

    public void chooseAvatarButtonPressed() {
    }

    public void showZooRatings() {
    }

    /**
     * Drops the view references; refresh() is meant to be called only before this.
     */
    public void dealloc() {
        nameLabel = levelLabel = neighborLabel = experienceLabel = null;
        scrollView = null;
    }
}
