/*
 * A star rating view that inherits all behaviour from RatingStarView and only overrides getLayout
 * to supply the larger star layout.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.app.R;
import com.belratix.dolphin.view.RatingStarView;

public class RatingBigStarView extends RatingStarView {

	public RatingBigStarView(Context context) {
		super(context);
	}
	
	public RatingBigStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected int getLayout() {
		return R.layout.rating_big_star_view;
	}
	
}
