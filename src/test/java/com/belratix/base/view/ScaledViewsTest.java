package com.belratix.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scaling layout and the page control, laid out as a window does, on a screen of density 1.5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "hdpi")
public class ScaledViewsTest {

    static void layout(View v, int width, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    /** Sizes in pixels grow by half and text doubles, once, however often the bounds change; wrap_content stays. */
    @Test
    public void scaledLayoutScalesItsChildrenOnce() {
        Context c = RuntimeEnvironment.getApplication();
        S8RelativeLayout root = new S8RelativeLayout(c, null);
        View box = new View(c);
        root.addView(box, new RelativeLayout.LayoutParams(20, 10));
        TextView label = new TextView(c);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        root.addView(label, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout(root, 300, 200);
        layout(root, 200, 300);
        assertEquals(30, box.getLayoutParams().width);
        assertEquals(15, box.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, label.getLayoutParams().width);
        assertEquals(24f, label.getTextSize(), 0.01f);
    }

    /** A wrap-content page control laid out with no pages takes the width of the pages it is given later. */
    @Test
    public void pageControlGrowsWithItsPages() {
        Context c = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(c);
        S8PageControl dots = new S8PageControl(c);
        parent.addView(dots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout(parent, 300, 50);
        assertEquals(0, dots.getWidth());
        dots.setNumberOfPages(5);
        layout(parent, 300, 50);
        assertEquals(142, dots.getWidth());
    }
}
