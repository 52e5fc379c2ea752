/*
 * Karma list row that adds a star rating from the item's "happiness" value and a karma rating from
 * its karma level. Each rating view is filled only if the layout contains it.
 */
package com.belratix.creature.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.view.KarmaRowViewBase;
import com.belratix.dolphin.view.RatingStarView;

public class CreatureKarmaRowView extends KarmaRowViewBase {
    protected RatingStarView starRatingView;
    protected RatingKarmaView karmaRatingView;

    public CreatureKarmaRowView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        this.starRatingView = (RatingStarView) findViewById(R.id.star_rating_view);
        this.karmaRatingView = (RatingKarmaView) findViewById(R.id.karma_rating_view);
    }

    @Override
    public void setWithKarmaItem(StormHashMap karmaItem) {
        super.setWithKarmaItem(karmaItem);

        if (this.starRatingView != null) {
            this.starRatingView.setRatingWithInt(karmaItem.getInt("happiness"));
        }

        int karma = karmaItem.getInt("karma");
        if (this.karmaRatingView != null) {
            // The raw karma number is turned into a level by KarmaHelper before it reaches the
            // rating view.
            this.karmaRatingView.setRating(KarmaHelper.getKarmaLevel(karma));
        }
    }
}
