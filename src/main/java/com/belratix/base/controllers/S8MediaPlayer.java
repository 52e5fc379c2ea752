package com.belratix.base.controllers;

import android.media.MediaPlayer;
import android.util.Log;

import com.belratix.base.util.DownloadManager;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wraps one MediaPlayer and adds volume fades and a saved resume position for subclasses that
 * supply the data source.
 */
abstract class S8MediaPlayer
{
	private MediaPlayer mediaPlayer;
	private boolean audioPrepared;
	
	private float startingVolume;
	private float currentVolume;
	
	private double fadeTimeLeft;
	private double fadeDuration;
	private boolean fadeOut;

	private int resumePosition;
	
	/**
	 * Returns true even when start throws. It returns false only when there is no player or sound
	 * is off.
	 */
	public boolean play ()
	{
		boolean result = false;
		
		if (mediaPlayer != null)
		{
			if (MusicController.instance ().soundEnabled ())
			{
				try
				{
					mediaPlayer.start ();
					
					// Resume from last position.
					if (resumePosition > 0)
					{
						if (resumePosition < mediaPlayer.getDuration ())
						{
							mediaPlayer.seekTo (resumePosition);
						}
						
						resumePosition = 0;
					}
				}
				catch (Exception e)
				{
					Log.d ("Storm8", "S8AudioPlayer.start: starting failed", e);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	public void stop ()
	{
		if (mediaPlayer != null)
		{
			try
			{
				// Store the position so playback can resume from it.
				resumePosition = mediaPlayer.getCurrentPosition ();
				
				mediaPlayer.stop ();
			}
			catch (Exception e)
			{}

			// A stopped player cannot start again, so the next play prepares a new one.
			release ();
		}
	}
	
	public void pause ()
	{
		if (mediaPlayer != null)
		{
			try
			{
				mediaPlayer.pause ();
			}
			catch (Exception e)
			{}
		}
	}
	
	public void release ()
	{
		// Clearing audioPrepared makes the next play prepare the source again.
		if (mediaPlayer != null)
		{
			mediaPlayer.release ();
			mediaPlayer = null;
			audioPrepared = false;
		}
	}
	
	
	public boolean playing ()
	{
		boolean result = false;
		
		if (mediaPlayer != null)
		{
			result = mediaPlayer.isPlaying ();
		}
		
		return result;
	}

	public int currentPosition ()
	{
		int result = 0;
		
		if (mediaPlayer != null)
		{
			result = mediaPlayer.getCurrentPosition ();
		}
		
		return result;
	}
	
	/**
	 * Handles the frame update to process any fade
	 * @param seconds time passed since the last frame
	 */
	public void handleFrame (double seconds)
	{
		// If we don't have a media player, there is no fade to process.
		if (mediaPlayer == null)
		{
			fadeTimeLeft = 0.0;
		}
		else if (fadeTimeLeft > 0.0)
		{
			// Figure out the remaining time.
			fadeTimeLeft -= seconds;
			// percent runs from 1 down to 0 over the fade. A fade-in from 0 over 2 s has 1.5 s
			// left after 0.5 s, so percent is 0.75 and the volume 0.25.
			if (fadeTimeLeft < 0.0)
			{
				fadeTimeLeft = 0.0;
			}
			
			// Calculate the volume to set
			boolean isComplete = fadeTimeLeft <= 0;
			double percent = fadeTimeLeft / fadeDuration;
			
			// When a fade-out finishes, the player is stopped and released, so play needs a new
			// data source.
			if (fadeOut)
			{
				currentVolume = (float) (startingVolume * percent);
				mediaPlayer.setVolume (currentVolume, currentVolume);
				
				if (isComplete)
				{
					stop ();
					release ();
				}
			}
			else
			{	
				currentVolume = startingVolume + ((1.0f - startingVolume) * (1.0f - (float) percent));
				mediaPlayer.setVolume (currentVolume, currentVolume);
			}
		}
	}
	
	/**
	 * Always fades from full volume, whatever the current volume is.
	 */
	public void fadeOutIn (double duration)
	{
		startingVolume = 1.0f;
		fadeDuration = duration;
		fadeTimeLeft = duration;
		fadeOut = true;
	}
	
	public void fadeInIn (double duration)
	{
		// A fade already running continues from its current volume instead of jumping to silence.
		// Otherwise the volume drops to 0 at once.
		if (fadeTimeLeft > 0.0)
		{
			startingVolume = currentVolume;
		}
		else
		{
			currentVolume = 0.0f;
			startingVolume = 0.0f;
			
			if (mediaPlayer != null)
			{
				mediaPlayer.setVolume (currentVolume, currentVolume);
			}
		}
		
		fadeDuration = duration;
		fadeTimeLeft = duration;
		fadeOut = false;
	}
	
	// Everything after this point applies to subclasses
	protected MediaPlayer mediaPlayer ()
	{
		return mediaPlayer;
	}
	
	protected void setMediaPlayer (MediaPlayer mediaPlayer)
	{
		this.mediaPlayer = mediaPlayer;
	}
	
	protected final boolean audioPrepared ()
	{
		return audioPrepared;
	}
	
	protected final void setAudioPrepared (boolean audioPrepared)
	{
		this.audioPrepared = audioPrepared;
	}
	
	public void setResumePosition (int position)
	{
		resumePosition = position;
	}
	
	/**
	 * Subclasses to implement usings the setDataSource to set the Android audio stream.
	 * @param id
	 * @param download
	 */
	public void setDataSource (int id, DownloadManager.Download download)
	{
		
	}
	
	/**
	 * Prepares the media player.
	 * @return the existing media player or a newly created looping one
	 */
	protected MediaPlayer prepareMediaPlayer ()
	{
		MediaPlayer result = mediaPlayer ();
		// Created on first use and set to loop.
		if (result == null)
		{
			result = new MediaPlayer ();	
			result.setLooping (true);
			
			// Assign the media player.
			setMediaPlayer (result);
		}
		
		return result;
	}
	
	public void setDataSource (FileDescriptor fileDescriptor, long offset, long length, boolean isResource) 
		throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Reuse the media player or create one if none exists.
		MediaPlayer mediaPlayer = prepareMediaPlayer ();
		
		// A resource descriptor covers only a region of a larger file, so the offset and length
		// are required. Other files are read whole. Exceptions reach the caller with audioPrepared
		// unchanged.
		if (isResource)
		{
			mediaPlayer.setDataSource (fileDescriptor, offset, length);
		}
		else 
		{
			mediaPlayer.setDataSource (fileDescriptor);
		}
		
		mediaPlayer.prepare ();

		// Audio is ready to play
		setAudioPrepared (true);
	}
	
}
