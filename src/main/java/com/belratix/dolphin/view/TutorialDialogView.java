/*
 * Dialog that can reveal and flash a tutorial arrow image when shown. show reads tutorialDelay: a
 * positive delay starts a Timer whose task hops to the UI thread and calls doTimer, zero calls
 * doTimer at once, and a negative value, the default, shows no arrow. doTimer and dealloc both
 * cancel any pending timer first.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.Deallocable;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.AppBase;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialDialogView extends DialogView implements Deallocable
{
	protected ImageView tutorialArrowImageView;
	private Timer timer;
	/**
	 * In seconds; the default of -1 means show() reveals no arrow.
	 */
	public float tutorialDelay = -1.0f;
	
	public TutorialDialogView(Context context)
	{
		super(context);
	}

	@Override
	public void dealloc()
	{
		ImageUtil.deallocImageView(tutorialArrowImageView);
		tutorialArrowImageView = null;
		clearTimer();
	}
	
	private void doTimer(Timer timer)
	{
		// Cancels the timer that fired, so it no longer holds its thread.
		clearTimer();
		if(tutorialArrowImageView != null)
		{
			tutorialArrowImageView.setVisibility(View.VISIBLE);
			TutorialParser.flashArrow(tutorialArrowImageView, 20.5f);
		}
	}	
	public void flashTutorialArrow()
	{
		if(tutorialArrowImageView != null)
		{
			tutorialArrowImageView.setVisibility(View.VISIBLE);
			TutorialParser.instance().flashArrow(tutorialArrowImageView, 20.5f);
		}		
	}
	
	private void clearTimer()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	public void setupWithDictionary(StormHashMap dict)
	{
		
	}
	
	@Override
	public void show(Delegate delegate)
	{
        // Show the tutorial arrow after the delay, or right away when the delay is zero.
        if(tutorialDelay > 0) 
        {
        	// Cancels any timer from an earlier show so only one pending reveal exists.
        	clearTimer();
        	timer = new Timer("TutorialDialog - " + this.hashCode());
        	final TimerTask task1 = new TimerTask() {
        		@Override
        		public void run()
        		{
        			// Timer tasks run on the timer's own thread, so the view changes are posted to
        			// the UI thread.
        			AppBase.runOnUiThread(new Runnable() {
        				@Override
        				public void run()
        				{
        					doTimer(null);
        				}
        			});
        		}
        	};
        	
        	// Converts seconds to milliseconds: a delay of 1.5 fires after 1500 ms.
        	timer.schedule(task1, (long) (tutorialDelay * 1000));
        }
        else if(tutorialDelay == 0)
        {
        	doTimer(null);
        }
		
		super.show(delegate);
	}

	public void tick()
	{
		
	}

}
