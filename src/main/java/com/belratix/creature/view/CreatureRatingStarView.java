/*
 * A five-star rating widget that, in init, collects its five star images into the inherited
 * imageViews list, in display order. It also records the layout parameters of the empty image,
 * then sets a starting rating of 1.0.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.dolphin.view.RatingView;

import java.util.ArrayList;

public class CreatureRatingStarView extends RatingView {
	
	protected ImageView firstStar;
	protected ImageView secondStar;
	protected ImageView thirdStar;
	protected ImageView fourthStar;
	protected ImageView fifthStar;
	
	public CreatureRatingStarView(Context context){
		super(context);
	}
	
	public CreatureRatingStarView(Context context, AttributeSet attribute){
		super(context, attribute);
		
	}
	
	protected void init(){
		super.init();
		
		this.firstStar = (ImageView) findViewById(R.id.first_star);
		this.secondStar = (ImageView) findViewById(R.id.second_star);
		this.thirdStar = (ImageView) findViewById(R.id.third_star);
		this.fourthStar = (ImageView) findViewById(R.id.fourth_star);
		this.fifthStar = (ImageView) findViewById(R.id.fifth_star);
		
		// The empty image's layout parameters are cast to RelativeLayout params, so that view must
		// sit inside a RelativeLayout.
		this.emptyImageFrameLayout = (RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.empty_image)).getLayoutParams();
		
		// The list order from first to fifth star is the order the rating is applied in.
		this.imageViews = new ArrayList<ImageView>();
		this.imageViews.add(this.firstStar);
		this.imageViews.add(this.secondStar);
		this.imageViews.add(this.thirdStar);
		this.imageViews.add(this.fourthStar);
		this.imageViews.add(this.fifthStar);
		
		// Called after the list is filled, so the starting rating has all five stars to work with.
		setRating(1.0f);
	}
	
	protected int getLayout(){
		return R.layout.rating_star_view;
	}
}
