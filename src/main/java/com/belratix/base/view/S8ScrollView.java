package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The paged scroller of item grids (e.g. the production screen's pages of cards). */
public class S8ScrollView extends HorizontalScrollView {

    /** How a page's grid is filled: a row at a time, or a column at a time. */
    public enum FillingOrder {
        RowFirst, ColumnFirst
    }

    public S8ScrollView(Context context) {
        super(context);
    }

    public S8ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
