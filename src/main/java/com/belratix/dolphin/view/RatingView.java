package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;

import java.util.ArrayList;

/**
 * A row of rating icons (stars, hearts). The "empty" image covers the icons from the right, so a
 * rating of 3.5 of 5 shows three and a half icons.
 */
public class RatingView extends RelativeLayout {
    /** Layout params of the covering "empty" image; subclasses set them in init(). */
    protected RelativeLayout.LayoutParams emptyImageFrameLayout;
    /** The icons, first to last; subclasses fill it in init(). */
    protected ArrayList<ImageView> imageViews;

    public RatingView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayout(), this, true);
        init();
    }

    protected void init() {
    }

    protected int getLayout() {
        return R.layout.rating_star_view;
    }

    /** Width that covers the part of count icons of iconWidth above rating (clamped to 0..count). */
    public static int coverWidth(float rating, int count, int iconWidth) {
        float shown = Math.max(0f, Math.min(rating, count));
        return Math.round((count - shown) * iconWidth);
    }

    public void setRating(float rating) {
        if (imageViews == null || imageViews.isEmpty() || emptyImageFrameLayout == null) {
            return;
        }
        ViewGroup.LayoutParams icon = imageViews.get(0).getLayoutParams();
        int iconWidth = icon != null && icon.width > 0 ? icon.width : imageViews.get(0).getWidth();
        emptyImageFrameLayout.width = coverWidth(rating, imageViews.size(), iconWidth);
        requestLayout();
    }
}
