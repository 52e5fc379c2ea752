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

    /** Stars for a happiness value of 0..100: 20 per star. */
    public static float starsForValue(int value) {
        return Math.max(0, Math.min(100, value)) / 20f;
    }

    public void setRatingWithInt(int value) {
        setRating(starsForValue(value));
    }
}
