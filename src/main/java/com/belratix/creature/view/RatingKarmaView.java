/*
 * A rating view drawn with four heart images. init collects them first to fourth into the
 * inherited imageViews list, then sets an initial rating of 1. Subclasses reuse this and change
 * only the layout.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.dolphin.view.RatingView;

import java.util.ArrayList;

public class RatingKarmaView extends RatingView {
	protected ImageView firstHeart;
	protected ImageView secondHeart;
	protected ImageView thirdHeart;
	protected ImageView fourthHeart;

	public RatingKarmaView(Context context) {
		super(context);
	}

	public RatingKarmaView(Context context, AttributeSet attribute) {
		super(context, attribute);
	}

	@Override
	protected void init() {
		// Parent setup runs before the heart lookups.
		super.init();
		firstHeart = (ImageView)findViewById(R.id.first_heart);
		secondHeart = (ImageView)findViewById(R.id.second_heart);
		thirdHeart = (ImageView)findViewById(R.id.third_heart);
		fourthHeart = (ImageView)findViewById(R.id.fourth_heart);		
		// The cast requires the parent of empty_image in the layout to be a RelativeLayout,
		// otherwise it throws ClassCastException.
		emptyImageFrameLayout = (RelativeLayout.LayoutParams) ((ImageView)findViewById(R.id.empty_image)).getLayoutParams();
		// A new list replaces any earlier one, and the order of the adds fixes which heart comes
		// first.
		imageViews = new ArrayList<ImageView>();
		imageViews.add(firstHeart);
		imageViews.add(secondHeart);
		imageViews.add(thirdHeart);
		imageViews.add(fourthHeart);
		// Runs only after imageViews is filled.
		setRating(1f);
	}

	@Override
	protected int getLayout() {
		return R.layout.rating_karma_view;
	}
	

}
