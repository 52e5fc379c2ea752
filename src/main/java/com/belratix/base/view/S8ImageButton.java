package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An ImageButton that shows an image by URL or file name through ImageLoader. */
public class S8ImageButton extends ImageButton {

    private final ViewHolder holder = new ViewHolder(this);

    public S8ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the image asynchronously; null clears it. */
    public void setImageUrl(String url) {
        ImageLoader.instance().load(holder, url);
    }
}
