/*
 * Fills a friend-request row with the requester's population and a happiness icon, on top of what
 * the base row sets up. init looks up the extra views by resource name, and setup reads
 * "population" and "happiness" from the request map. Either view may be missing from the layout,
 * so each is filled only when it was found.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FriendRequestRowViewBase;

public class CreatureFriendRequestRowView extends FriendRequestRowViewBase {
    protected TextView populationLabel;
    protected ImageView happinessImageView;

    public CreatureFriendRequestRowView(Context context) {
        super(context);
    }

    protected void init() {
        super.init();
        this.populationLabel = (TextView) findViewById(ResourceHelper.getId("population_label"));
        this.happinessImageView = (ImageView) findViewById(ResourceHelper.getId("happiness_image_view"));
        // karmaLabel is inherited from the base row; only its lookup by name happens here.
        this.karmaLabel = (TextView) findViewById(ResourceHelper.getId("karma_label"));
    }

    public void setup(StormHashMap requestItem) {
        super.setup(requestItem);
        int population = requestItem.getInt("population");
        int happiness = requestItem.getInt("happiness");
        if (this.populationLabel != null) {
            this.populationLabel.setText(StringUtil.stringWithAmount(population));
        }
        if (this.happinessImageView != null) {
            float happinessRatio;
            // Happiness is scaled by population: for example 30 happiness over 60 population gives
            // 0.5, and that ratio picks the icon name. With a population of zero or below, the
            // division is skipped and the app's neutral happiness constant is used instead.
            if (population > 0) {
                happinessRatio = ((float) happiness) / ((float) population);
            } else {
                happinessRatio = GameContext.instance().appConstants.happinessNeutral;
            }
            this.happinessImageView.setImageResource(ImageUtilExtensions.getResourceIdByName(UserInfo.happinessIconForRatio(happinessRatio)));
        }
    }
}
