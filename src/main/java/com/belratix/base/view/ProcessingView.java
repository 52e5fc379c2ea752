/*
 * A busy indicator view that plays a frame animation from its layout and consumes the touch events
 * it receives, so those events do not reach views behind it.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;

public class ProcessingView extends FrameLayout {
    
    private ImageView animationImageView;
    
	public ProcessingView(Context context) {
		super(context);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(ResourceHelper.getLayout("processing_view"), this, true);
        
        animationImageView = (ImageView)findViewById(ResourceHelper.getId("animation_image_view"));
        if (animationImageView != null)
	        RootAppBase.runOnUiThread(new Runnable() {
	      		public void run() {
	          		((AnimationDrawable) animationImageView.getBackground()).start();
	      		}
	    	} 
	        );
        
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true; // block touch event propagation
	}

}
