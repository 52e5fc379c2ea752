package com.belratix.base.controllers;

import android.content.Context;
import android.os.PowerManager;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormApiBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Base class for all game controllers
 */

public class RootGameController {

	// Game loop updates per second
	public static final float NORMAL_UPDATE_RATE      = 30.0f;    
	public static final float BACKGROUND_UPDATE_RATE  = 6.0f;
	
	protected ArrayList<GameLoopTimerSelector> timedSelectors = new ArrayList<GameLoopTimerSelector>();
	
	public static boolean firstPre = true;
	public static boolean firstPost = true;

	// Timer
	protected GameControllerTimer timer;
	
	// Game is all stopped
	protected boolean isGameStopped;
	private boolean gameStoppedBefore;
	protected boolean isScreenOff;

	/**
	 * Runs setupGameLoopTimer before the timer exists, so overrides must not touch the timer. The
	 * controller starts stopped, and the screen state is read from the system so the first
	 * screenOn or screenOff call is a real change.
	 */
	protected RootGameController ()
	{
		super ();

		setupGameLoopTimer ();
		
		timer = null;
		isGameStopped = true;
        PowerManager pm = (PowerManager) ((RootAppBase)ConfigManager.instance ().getValue("AppBase")).getSystemService (Context.POWER_SERVICE);
		isScreenOff = ! pm.isScreenOn ();
		
	    // Update timer
	    timer = new GameControllerTimer ();
	    timer.setUpdateRate(NORMAL_UPDATE_RATE);
	}

    /**
     * A null selector is ignored. With unique false, a selector of the same name is replaced in
     * place and keeps its position. With unique true it is always appended, so names can repeat.
     */
    public void addGameLoopTimerSelector(GameLoopTimerSelector timer, boolean unique) {
        if (timer != null)
        {
            synchronized (timedSelectors) {
                if (!unique) {
                    // Replace an existing selector with the same name instead of adding a duplicate
                    ListIterator<GameLoopTimerSelector> iter = timedSelectors.listIterator ();
                    while (iter.hasNext()) {
                        GameLoopTimerSelector existing = iter.next();
                        if (existing.name.equals(timer.name)) {
                            iter.set(timer);
                            return;
                        }
                    }
                }

                timedSelectors.add(timer);
            }
        }
    }

    public void addGameLoopTimerSelector(GameLoopTimerSelector timer) {
        addGameLoopTimerSelector(timer, false);
    }

    /**
     * Only marks every same-named selector invalid and leaves it in the list. Lookups still find
     * it, but fireGameLoopTimedSelector skips it.
     */
    public void removeGameLoopTimerSelector(String name) {
        synchronized (timedSelectors) {
            Iterator<GameLoopTimerSelector> iter = timedSelectors.iterator ();
            while (iter.hasNext()) {
                GameLoopTimerSelector existing = iter.next();
                if (existing.name.equals(name)) {
                    existing.isValid = false;
                }
            }
        }
    }

    /**
     * Returns the first match by name, or null, whether or not it is still valid.
     */
    protected GameLoopTimerSelector getGameLoopTimedSelector(String name) {
        GameLoopTimerSelector result = null;
        synchronized (timedSelectors) {
            Iterator<GameLoopTimerSelector> iter = timedSelectors.iterator ();
            while (iter.hasNext()) {
                GameLoopTimerSelector existing = iter.next();
                if (existing.name.equals(name)) {
                    result = existing;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Also true for a selector that removeGameLoopTimerSelector has invalidated.
     */
    public boolean isInGameLoopTimedSelector(String name) {

        return getGameLoopTimedSelector(name) != null;
    }

    public void fireGameLoopTimedSelector(String name) {
        GameLoopTimerSelector existing = getGameLoopTimedSelector(name);
        if (existing != null && existing.isValid) {
            existing.fire();
        }
    }

	
	/**
	 * Initiates music on startup
	 */
	public static void initiateMusic () 
	{
		// Load playlist from a file
		MusicController.instance().loadPlaylistFromDisk();
	}
	
	
	private float previousUpdateRate;
	
	/**
	 * Only one earlier rate is kept, so two calls in a row lose the first one. Restoring also
	 * calls this, so two restores toggle. At 30 per second, setUpdateRate(6) then a restore gives
	 * 30, with 6 stored as the previous rate.
	 */
	public void setUpdateRate  (float updateRate)
	{
		// Set the update rate
        previousUpdateRate = timer.getUpdateRate();
		timer.setUpdateRate(updateRate);
	}
    
    public void setUpdateRateToPreviousRate ()
    {
        // The value is zero only before any rate change.
        if (previousUpdateRate == 0)
            previousUpdateRate = NORMAL_UPDATE_RATE;
        
        this.setUpdateRate (previousUpdateRate);
    }
	
	public boolean checkFeature (String feature)
	{
		return checkFeature (feature, false);
	}
	
	/**
	 * In this class every feature is reported as available and showPrompt is ignored.
	 */
	public boolean checkFeature (String feature, boolean showPrompt)
	{
		return true;
	}
	
	public void updateGameState (double passedTime)
	{
	}
	
	public void setupGameLoopTimer ()
	{
	}
	
	public void flushPendingStateChanges ()
	{
		return;
	}
	
	public boolean isGameStopped ()
	{
		return isGameStopped;
	}
	
	public boolean isScreenOff ()
	{
		return isScreenOff;
	}
	
	public void screenOff ()
	{
        if (isScreenOff) return;

        isScreenOff = true;
        screenIsOff ();
	}
	
	protected void screenIsOff ()
	{
		gameStopped ();
	}
	
	public void screenOn ()
	{
        if (! isScreenOff) return;

        isScreenOff = false;
        screenIsOn ();
	}
	
	/**
	 * Resumes only if the game was not stopped or the activity is active. If gameResumed ran while
	 * the screen was off, it cleared isGameStopped and left the resume work to this point.
	 */
	protected void screenIsOn ()
	{
		// gameStopped -> screenOff -> screenOn -> gameResume
		if(!isGameStopped || CallCenter.getGameActivity ().isActive ()){
		    
		    isGameStopped = false;
	        gameDidResume ();
		}
		
	}

    public void performTimedOutAdRequest ()
    {
        StormApiBase stormApi = (StormApiBase) ConfigManager.instance ().getValue ("StormApi");
        stormApi.getAds (null);
    }

	
	/** 
	 * Catch the application stop event for later 
	 */
	
	public void gameStopped	()  
	{
        // The guard makes gameDidStop run once per stop, however often a stop is reported.
        if (isGameStopped == false) {
            isGameStopped = true;
		
            // Set variable for stopped game
            gameStoppedBefore = true;
		
            // Do any additional work here
            gameDidStop();
        }
	}
	
	
	public void gameResumed	()
    {
        if (isGameStopped == true) {
            isGameStopped = false;
		
            // Do any additional work here
            if(!isScreenOff()){
                gameDidResume();
            } 
        }
    }
	
	
	/**
	 * Do work here which is common for starting and returning to the app
	 */
	protected void gameDidResume	()
    {
        // The playlist is reloaded only after a stop has saved it.
        if (gameStoppedBefore)
            MusicController.instance().loadPlaylistFromDisk();

        // Added with unique false, so each resume replaces the same-named selector and they don't
        // pile up.
        this.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("MusicController.checkAudioStatus()", new Runnable() {
            @Override
            public void run() {
                MusicController.instance().checkAudioStatus();
            }
        }, 0.0, 1.0, true));

        RootAppBase theAppBase =  ((RootAppBase)ConfigManager.instance ().getValue ("AppBase"));

        C2DMBaseReceiver.gameStarted (theAppBase.getApplicationContext ());
        
        // A second connection error dialog is not stacked on one already showing.
        if (RootAppBase.isNetworkAlive == false && ViewUtil.isConnectionErrorShowing() == false) {

            ConnectionErrorDialogView connectionErrorDialog = ConnectionErrorDialogView.getView(theAppBase.currentActivity (), "");
            connectionErrorDialog.show();
        }
        
        // Start up the update timer
        timer.resumeUpdate();
 
        // Re-check IAP support
        StoreManager.instance().resetIAPSupported();
        // The reset forces this query to check support again.
        StoreManager.instance().isIAPSupported();
    }

	
	protected void openGLDidResume ()
	{
		return;
	}
	
	
	public static void gLViewGoingAway ()
	{
	}
	
	/**
	 * Do work here which is common for stopping the app
	 */
	protected void gameDidStop ()
	{
		// Paused first so no more updates are posted during teardown. The pause takes effect at
		// the timer's next loop, so one update may still arrive.
		timer.pauseUpdate ();
		
		// Make sure we're not playing music
		MusicController.instance().savePlaylistToDisk ();
		MusicController.instance().releaseResource ();
		
		// Flush pending data changes before we stop
		flushPendingStateChanges ();
		
        // Clear any images in queue
        ImageLoader.instance().clearTasks ();
		
        // Clear All Overlays incase they re-enter the program
        ViewUtil.popAllOverlays ();

        Context theContext =  ((RootAppBase)ConfigManager.instance ().getValue ("AppBase")).getApplicationContext ();

        C2DMBaseReceiver.gameStopped(theContext);

        GameController.instance().flushPendingStateChanges ();

        RootGameContext gameContext =  (RootGameContext)ConfigManager.instance ().getValue ("GameContext");
        
        // The server is called only when there are change events waiting.
        if (gameContext.hasChangeEvents())
        {
            // Send pending changes to the server
            StormApiBase api = (StormApiBase) ConfigManager.instance ().getValue ("StormApi");
            api.applyChanges (null);
        }

	}


	public void mainDialogButtonClicked ()
	{
	}
	
	public static class GameControllerTimer extends Thread
	{
		long updateCycle = 0;
		long lastUpdateTime = 0;
		
		private boolean isPaused = false;
		private boolean isStopped = false;
		
		@Override
		public void run ()
		{
		    	
			// GameContext must hold a user before the thread starts, because the thread name is
			// built from the user's id.
			setName ("GCT-" + GameContext.instance ().userInfo.id);
			while (!isStopped)
			{
				// If we should pause, we wait on our current object until a resume clears the flag
				if (isPaused)
				{
					synchronized (this)
					{
						try
						{
							while (isPaused)
								wait ();
						}
						catch (InterruptedException e)
						{
						}
					}
				}
				
				// On the first pass lastUpdateTime is 0, so the sleep time is negative and the
				// first update runs at once.
				long nextUpdateTime = lastUpdateTime + updateCycle;
				
				// Sleep to our next update time
				long sleepTime = nextUpdateTime - System.currentTimeMillis ();
								
				if (sleepTime > 0)
				{

					try
					{
						Thread.sleep (sleepTime);
					}
					catch (InterruptedException e)
					{
					}
				}
				
				final long curTime = System.currentTimeMillis ();
				final long prevTime = lastUpdateTime;
				
				// The update runs on the UI thread. This loop does not wait for it to finish.
				RootAppBase.runOnUiThread (new Runnable ()
				{

					@Override
					public void run ()
					{
						
						// If we have fallen behind don't catch up as we could be caught in a death spiral at this point.
						long tickTime = 0;
						if (prevTime != 0)
						{
							// Calculate the time difference between the last update time and the current update time
							tickTime = curTime - prevTime;
						}

						// A zero or very long gap counts as one cycle, so the game never gets a
						// huge step. At 30 per second the cycle is 33 ms, any gap over 3300 ms
						// becomes 33 ms, and 0.033 seconds is passed.
						if (tickTime == 0)
						{
							tickTime = updateCycle;
						}
						else if (tickTime > (100 * updateCycle))
						{
							// Skip more than 100 ticks
							tickTime = updateCycle;
						}

				        GameController.instance().updateGameState(tickTime / 1000.0);
					}
				});

				// Record this update time
				lastUpdateTime = curTime;
			}
		}
				
		/**
		 * Rounded down to whole milliseconds: 30 per second gives 33 ms and 6 per second gives 166
		 * ms.
		 */
		void setUpdateRate (float updateRate)
		{
			// Set the milliseconds until next update
			updateCycle = (long)(1000 / updateRate);
		}
		
		/**
		 * The result is not exact because of that rounding: 33 ms reads back as about 30.3, which
		 * converts back to 33 ms.
		 */
		float getUpdateRate ()
		{
			return 1000 / (float)updateCycle;
		}
		
		void pauseUpdate ()
		{
			this.isPaused = true;
		}
		
		void resumeUpdate ()
		{
			// Notify wakes a thread that is waiting on this object in run.
			if (isPaused)
			{
				isPaused = false;
				
				synchronized (this)
				{
					notify (); 
				}
			}		
		}		
	}
	
}
