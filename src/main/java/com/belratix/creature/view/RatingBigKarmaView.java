/*
 * A karma rating view that keeps all heart handling from RatingKarmaView and only swaps in a
 * larger layout.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.app.R;

public class RatingBigKarmaView extends RatingKarmaView {

	public RatingBigKarmaView(Context context) {
		super(context);
	}
	
	public RatingBigKarmaView(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	/**
	 * The layout needs the heart and empty_image ids that init looks up.
	 */
	protected int getLayout() {
		return R.layout.rating_big_karma_view;
	}

}
