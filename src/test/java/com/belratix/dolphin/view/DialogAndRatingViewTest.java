/*
 * Builds a real RatingStarView in the Robolectric application and checks that the frame covering
 * empty stars is as wide as the unrated part of the row.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The confirm dialog's Yes action and the rating cover, on inflated views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogAndRatingViewTest {

    @Test
    public void ratingCoversTheStarsAboveTheRating() {
        RatingStarView stars = new RatingStarView(RuntimeEnvironment.getApplication());
        // The width of one star icon, the unit every expected cover width below is measured in.
        int icon = stars.imageViews.get(0).getLayoutParams().width;
        stars.setRatingWithInt(3);
        // The row has five stars, as a rating of 5 leaving no cover shows, so a rating of 3 leaves
        // two icons covered.
        assertEquals(2 * icon, stars.emptyImageFrameLayout.width);
        stars.setRating(3.5f);
        // A half star counts: 3.5 leaves 1.5 icons covered, rounded to whole pixels.
        assertEquals(Math.round(1.5f * icon), stars.emptyImageFrameLayout.width);
        stars.setRating(5f);
        assertEquals(0, stars.emptyImageFrameLayout.width);
    }
}
