package com.belratix.base.controllers;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Plays a queue of songs from the device media library on one reused player. setQueue takes a
 * collection's songs, shuffles them if shuffle is on, and starts at index 0. prepareDataSource
 * resets the player and loads the current song from the media store. play prepares on demand,
 * starts through the base class and reports the current song to MusicController. When a song
 * completes, the index advances, wrapping and reshuffling at the end.
 */
class S8iPodMediaPlayer extends S8MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	private List<MusicController.SongInfo> songs;
	private int currentSongIndex;
	
	private long lastRandomSeedUsed;
	private long nextRandomSeedToUse;
	
	private boolean	shuffle;
	
	public S8iPodMediaPlayer ()
	{
		super ();
	}
	
	@Override
	protected MediaPlayer prepareMediaPlayer ()
	{
		// Unlike the base version, the new player is not set to loop; this object listens for
		// completion and preparation, so a finished song moves the queue on.
		MediaPlayer result = mediaPlayer ();
		if (result == null)
		{
			result = new MediaPlayer ();
			result.setOnCompletionListener (this);
			result.setOnPreparedListener (this);
			
			// Assign the new media player.
			setMediaPlayer (result);
		}
		
		return result;
	}
	
	@Override
	public boolean play ()
	{
		boolean result = false;
		prepareMediaPlayer ();
		
		// Make sure data source is prepared.
		if (! audioPrepared ())
		{
			Log.d ("Storm8", "S8iPodMediaPlayer.play: prepare data source");
			if (! prepareDataSource ())
			{
				return result;
			}
		}
		
		Log.d ("Storm8", "S8iPodMediaPlayer.play: play");
		result = super.play ();
		if (result && songs != null && songs.size () > 0)
		{
			// The index is wrapped to the list size so the reported song is in range; for example,
			// index 5 in a 3-song list becomes 2.
			currentSongIndex = currentSongIndex % songs.size ();
			
			MusicController.instance ().ipodItemHasChanged (songs.get (currentSongIndex));
		}
		
		return result;
	}
	
	public void setQueue (MusicController.SongCollection songCollection)
	{
		List<MusicController.SongInfo> newPlaylistMembers = songCollection.getSongs ();
		if (newPlaylistMembers != null && newPlaylistMembers.size () > 0)
		{
			if (shuffle ())
			{
				Collections.shuffle (newPlaylistMembers);
			}

			setQueueWithSongs (newPlaylistMembers, 0);
		}
	}
	
	private void setQueueWithSongs (List<MusicController.SongInfo> queue, int startingIndex)
	{
		// Start the new queue from the beginning of the song
		setResumePosition (0);
		
		if (queue != null && queue.size () != 0)
		{
			songs = queue;
			currentSongIndex = startingIndex;
			
			// A song that is already playing is not interrupted; the new list is read when
			// playback moves on.
			if (! playing ())
			{
				// Prepare source
				prepareDataSource ();
			}
		}
		else
		{
			songs = null;
			currentSongIndex = 0;
		}
	}
	
	private boolean prepareDataSource ()
	{
		boolean result = false;
		// Exit if no playlist.
		if (songs == null || songs.size () <= 0)
		{
			return result;
		}
		
		// Build the content URI of the current song
		MusicController.SongInfo si = songs.get (currentSongIndex);
		// The song's audio id is appended to the external audio content URI, giving that item's
		// content URI.
		Uri uri = ContentUris.withAppendedId (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, si.audioId);
		
		// Prepare the media player
		MediaPlayer mediaPlayer = prepareMediaPlayer ();
		
		try
		{
			// A used player must be reset before it can take a new data source, and is unprepared
			// until the new one is prepared.
			mediaPlayer.reset ();
			setAudioPrepared (false);
			
			RootAppBase theAppBase = (RootAppBase) ConfigManager.instance ().getValue ("AppBase");
			mediaPlayer.setDataSource (theAppBase.getApplicationContext (), uri);
			
			mediaPlayer.prepare ();
			setAudioPrepared (true);
			
			// Successfully prepared.
			result = true;
		}
		catch (Exception e)
		{
			Log.d ("Storm8", getClass ().getSimpleName () + ".onCompletion: failed to play next music in playlist", e);
		}
		
		return result;
	}
	
	@Override
	public void onCompletion (MediaPlayer mediaPlayer)
	{
		// With no queue, the player is reset and marked unprepared, so a later play finds nothing
		// to prepare and returns false.
		if (songs == null || songs.size () <= 0)
		{
			mediaPlayer.reset ();
			setAudioPrepared (false);
		}
		else
		{
			// For example, at index 2 of 3 songs, (2 + 1) % 3 = 0, so playback wraps to the first
			// song.
			currentSongIndex = (currentSongIndex + 1) % songs.size ();
			
			// Wrapped to first song, reshuffle the playlist.
			if (currentSongIndex == 0 && shuffle ())
			{
				Collections.shuffle (songs);
			}
			
			prepareDataSource ();
		}		
	}
	
	@Override
	public void onPrepared (MediaPlayer mediaPlayer)
	{
		play ();
	}
	
	public boolean shuffle ()
	{
		return shuffle;
	}
	
	public void setShuffle (boolean shuffle)
	{
		this.shuffle = shuffle;
	}
	
	public void shufflePlaylistIfNeeded ()
	{
		if (shuffle ())
		{
			// A pending seed is used once and then cleared; otherwise the current time is the
			// seed. Either way, the seed is kept in lastRandomSeedUsed.
			if (nextRandomSeedToUse > 0)
			{
				lastRandomSeedUsed = nextRandomSeedToUse;
				nextRandomSeedToUse = 0;
			}
			else
			{
				lastRandomSeedUsed = System.currentTimeMillis ();
			}
			
			// Shuffle
			Collections.shuffle (songs, new Random (lastRandomSeedUsed));
		}
	}
	
}
