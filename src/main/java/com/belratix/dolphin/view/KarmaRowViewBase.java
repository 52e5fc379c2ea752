/*
 * Inflates a social row layout and fills its name and karma labels from a map with "name" and
 * "karma" entries.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;

/**
 * A row of the karma list: a player's name and karma points.
 */
public class KarmaRowViewBase extends FrameLayout {
    protected TextView nameLabel;
    protected TextView karmaLabel;

    public KarmaRowViewBase(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.social_row_view, this, true);
        init();
    }

    protected void init() {
        nameLabel = (TextView) findViewById(ResourceHelper.getId("name_label"));
        karmaLabel = (TextView) findViewById(ResourceHelper.getId("karma_label"));
    }

    public void setWithKarmaItem(StormHashMap karmaItem) {
        // The layout must provide the name label, while the karma label may be missing; a karma of
        // 30 shows as "30 karma".
        nameLabel.setText(karmaItem.getString("name"));
        if (karmaLabel != null) {
            karmaLabel.setText(karmaItem.getInt("karma") + " karma");
        }
    }
}
