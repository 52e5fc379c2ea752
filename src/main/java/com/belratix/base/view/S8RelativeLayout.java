package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This is the same as parent class.  The only difference is that the onLayout
 * method is overridden so that certain elements can be "rescaled"
 * @see android.widget.RelativeLayout 
 */
public class S8RelativeLayout extends RelativeLayout {

    private boolean scaled;

    public S8RelativeLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * (quick and dirty)  
     * recursively go into child views and scale them w/ what is shown in the xml
     */
    void scaleChildViews(ViewGroup vg) {
        // Walks the whole subtree and replaces each child's layout params with copies scaled by
        // 1.5.
        int count = vg.getChildCount();
        for (int i=0; i<count; i++) {
            View child = vg.getChildAt(i);
            Log.i(">>>", child.toString());

            android.view.ViewGroup.LayoutParams lp = null;
            // Only width and height carry over here, and only sizes in pixels are scaled, not
            // wrap_content or match_parent. Margins, weight and gravity of the old params are not
            // copied.
            if (child.getParent() instanceof LinearLayout) {
                lp = (LinearLayout.LayoutParams)child.getLayoutParams();
                float scale = 1.5f;
                LinearLayout.LayoutParams lpn = new LinearLayout.LayoutParams(lp.width > 0 ? (int)(lp.width * scale) : lp.width, lp.height > 0 ? (int) (lp.height * scale) : lp.height);
                child.setLayoutParams(lpn);
            } else if (child.getParent() instanceof RelativeLayout) {
                lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
                float scale = 1.5f;
                RelativeLayout.LayoutParams lpn = new RelativeLayout.LayoutParams(lp.width > 0 ? (int)(lp.width*scale) : lp.width, lp.height > 0 ? (int)(lp.height*scale) : lp.height);
                // Only the left and top margins are scaled. Right and bottom become 0.
                lpn.setMargins((int)(((RelativeLayout.LayoutParams)lp).leftMargin*scale), (int)(((RelativeLayout.LayoutParams)lp).topMargin*scale), 0, 0);
                /* copy the relative layout rules */
                int[] rules = ((RelativeLayout.LayoutParams)lp).getRules(); 
                // The index in getRules() is the rule verb, so re-adding each slot with its value
                // rebuilds the same relative rules.
                for (int i2 = 0; i2<rules.length; i2++) {
                    lpn.addRule(i2, rules[i2]);
                }
                child.setLayoutParams(lpn);
            }
            
            // Groups recurse. Leaf TextViews get their text size doubled, not multiplied by 1.5.
            if (child instanceof ViewGroup) {
                scaleChildViews((ViewGroup)child); 
            } else if (child instanceof TextView) {
            	TextView textView = (TextView)child;
            	float textSize = textView.getTextSize();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*2);
            }
        }
    }

    
    /**
     * Scales the child views once, at the first layout
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The new params set here request another layout pass, and a later change of bounds
        // (rotation, resize) must not scale them again.
        if (changed && !scaled) {
            scaled = true;
            scaleChildViews(this);
        }
    }

}
