package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.creature.view.CreatureRatingStarView;

/**
 * The five-star view of CreatureRatingStarView, also fed with integer happiness values.
 */
public class RatingStarView extends CreatureRatingStarView {
    public RatingStarView(Context context) {
        super(context);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a whole number of stars (a happiness rating of 0..5). */
    public void setRatingWithInt(int value) {
        setRating(value);
    }
}
