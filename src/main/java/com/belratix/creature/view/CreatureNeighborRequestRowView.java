/*
 * A neighbor request row that adds a star rating from the request's "happiness" value and a karma
 * rating from its "karmaAmount" value, both set after the base row is filled.
 */
package com.belratix.creature.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.view.NeighborRequestRowViewBase;
import com.belratix.dolphin.view.RatingStarView;

public class CreatureNeighborRequestRowView extends NeighborRequestRowViewBase {
	
	/**
	 * Either view is null when the row layout lacks that id, and the setters below skip it then.
	 */
	protected RatingStarView starRatingView = (RatingStarView) findViewById(R.id.star_rating_view);
	protected RatingKarmaView karmaRatingView = (RatingKarmaView) findViewById(R.id.karma_rating_view);
	
	public CreatureNeighborRequestRowView(Context context) {
		super(context);
	}
	
	public void setWithRequestItem(StormHashMap requestItem) {
		super.setWithRequestItem(requestItem);
		
		if(this.starRatingView != null) {
			this.starRatingView.setRatingWithInt(requestItem.getInt("happiness"));
		}
		
		// The raw karma points are converted to a level by KarmaHelper before display.
		int karmaPoint = requestItem.getInt("karmaAmount");
		if(this.karmaRatingView != null) {
			this.karmaRatingView.setRating(KarmaHelper.getKarmaLevel(karmaPoint));
		}
	}

}
