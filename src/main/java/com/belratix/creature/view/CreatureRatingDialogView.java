/*
 * A dialog whose ratings initializer accepts a list of star values but ignores it.
 */
package com.belratix.creature.view;

import android.content.Context;

import com.belratix.base.view.DialogView;

import java.util.List;

public class CreatureRatingDialogView extends DialogView {

	
	public CreatureRatingDialogView(Context context) {
		super(context);
	}
	
	public void initWithRatings(List<Float> ratingStars){
		//do nothing
	}

}
