package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows an image by URL or file name through ImageLoader. */
public class S8ImageView extends ImageView {

    private final ViewHolder holder = new ViewHolder(this);

    public S8ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the image asynchronously; null clears it. */
    public void setImageUrl(String url) {
        ImageLoader.instance().load(holder, url);
    }

    /** Gives this view its own drawable around a shared bitmap, so its state is not shared. */
    public void setUsePrivateDrawable(boolean usePrivate) {
        holder.setUsePrivateDrawable(usePrivate);
    }
}
