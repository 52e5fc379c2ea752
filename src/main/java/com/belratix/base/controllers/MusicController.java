/*
 * Manages the app's audio through three players: a bundled background track, a secondary sound
 * taken from a raw resource or a download, and a device-music player fed with song collections
 * read from MediaStore. A single lazily created instance holds all of them, and playState chooses
 * which player play(), pause and the fades act on. setPlayState fades the old player out and the
 * new one in. handleFrame hands frame time to each player. soundEnabled combines a stored
 * preference with, in non-exclusive mode, whether other music is active. Static helpers list
 * device playlists, albums and songs as SongCollection objects.
 */
package com.belratix.base.controllers;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.belratix.app.controllers.GameController;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ImageLoader;

import java.util.ArrayList;

/**
 * Implements DownloadDelegate so that a secondary sound which has to be downloaded comes back
 * through downloadComplete.
 */
public class MusicController implements DownloadManager.DownloadDelegate 
{
	/**
	 * Callback that ipodItemHasChanged invokes with the title, artist and album art of the new
	 * song.
	 */
	public interface SongChangeDelegate
	{
		void songHasChanged(String title, String artist, BitmapDrawable albumArt);
	}
	
	private static MusicController instance;
	
	/**
	 * Duration handed to fadeOutIn and fadeInIn in both setPlayState and the secondary crossfade.
	 */
	private static final float kFadeTime = 0.1f;
    /**
     * SharedPreferences key for the shuffle setting; the constructor reads it and setShuffle
     * writes it.
     */
    private static final String kUserDefaultsShuffleKey = "ipod_shuffle";
	
	/**
	 * Resolved once, when the class loads, and used as the default background track.
	 */
	private static final int kDefaultMusicFile = ResourceHelper.getRaw("farm_2r1");	
	/**
	 * Set by instance() just before the first construction, so it only affects the singleton
	 * created then.
	 */
	private static boolean kDefaultExclusiveAudio = false;
	
	/**
	 * None is the state before anything plays; play() moves it to Background, and setPlayState
	 * refuses None.
	 */
	public enum PlayState
	{
		None,
		Background,
		Secondary,
		Ipod
	}

    // Current playing state
    private PlayState playState = PlayState.None;

	/**
	 * Creates the singleton on the first call, choosing exclusive audio from NIGHTCLUB_STORY at
	 * that moment; later calls return the same object unchanged.
	 */
	public static MusicController instance() 
	{
		if (instance == null)
		{
			if (RootAppBase.NIGHTCLUB_STORY()) {
				kDefaultExclusiveAudio = true;
			} else {
				kDefaultExclusiveAudio = false;
			}
			
			instance = new MusicController();
		}
		
		return instance;
	}
	
	/**
	 * Returns true when the device reports active music and this controller is not playing, or has
	 * not been created yet.
	 */
	public static boolean otherAudioPlaying()
	{
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		AudioManager audioManager = (AudioManager) appBase.getSystemService(Context.AUDIO_SERVICE);		
		
		// Music is active while this controller isn't playing
        return (instance == null || !instance.playing) && audioManager.isMusicActive();          
	}
	
	//*******************
	//* MusicController *
	//*******************
	
	@SuppressWarnings("unused")
	protected boolean interruptedWhilePlaying;

	/**
	 * Set by play(); cleared by stop(), releaseResource() and a successful pause in
	 * syncMusicSettings.
	 */
	protected boolean playing;
	
	// Whether or not to stop other audio when BG music is playing
	protected boolean exclusive;
	
	// Current background music being played
	private S8ResourceMediaPlayer bgMusicAudioPlayer;
	
	// Current secondary music being played
	protected int secondaryResourceId;
    /**
     * Starts as an empty resource player; the crossfade in startSecondary replaces it with a fresh
     * player.
     */
    private S8MediaPlayer secondaryAudioPlayer;
	protected String secondaryFilename;		

    // Holder for temporary secondary music player such as when two sfx's are played in a row
    private S8MediaPlayer temporaryAudioPlayer;

    // Player for the user's song collections
    private S8iPodMediaPlayer iPodPlayer;

	//AudioFocus handles Audio focus when exclusive audio mode is turned on
	private AudioFocusHelper audioFocusHelper;
	
	//used for callback when song changes
	public SongChangeDelegate songChangeDelegate;
	
	/**
	 * Last collection given to setSongCollection; equality is by name and secondaryName, and a
	 * match skips rebuilding the queue.
	 */
	public SongCollection lastCollection;
	
	
	protected MusicController() 
	{
		this(kDefaultMusicFile, kDefaultExclusiveAudio);		
	}

	
	/**
	 * exclusive must be assigned before the focus check, because soundEnabled reads it to decide
	 * whether other audio counts.
	 */
	protected MusicController(int resId, boolean exclusiveAudio)
	{
		exclusive = exclusiveAudio;
		
		//only create audioFocusHelper for 2.2 or greater
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
		{
			RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
			audioFocusHelper = new AudioFocusHelper(appBase.getApplicationContext());
		}
		else
		{
			audioFocusHelper = null;
		}
		
		// Focus is requested up front only when audio is exclusive and sound is enabled; otherwise
		// syncMusicSettings requests it later.
		if (exclusive && soundEnabled() && audioFocusHelper != null)  
			audioFocusHelper.requestFocus();

		bgMusicAudioPlayer = new S8ResourceMediaPlayer(resId);

        secondaryAudioPlayer = new S8ResourceMediaPlayer();

        iPodPlayer = new S8iPodMediaPlayer();

        RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        // Restores the saved shuffle choice, defaulting to off.
        iPodPlayer.setShuffle(appBase.getPreferences().getBoolean(kUserDefaultsShuffleKey, false));   
    }
	
	/**
	 * Returns null for PlayState.None, because the switch has no case for it; callers check for
	 * null or set a state first.
	 */
	protected S8MediaPlayer getCurrentPlayer()
	{
        S8MediaPlayer player = null;

		switch(playState)
		{
			case Background:
                player = bgMusicAudioPlayer;
				break;
			case Secondary:
                player = secondaryAudioPlayer;
				break;
			case Ipod:
                player = iPodPlayer;
				break;
		}
		
		return player;
	}
	
	/**
	 * commit writes the preference synchronously, so the choice is saved before this returns.
	 */
	public void setShuffle(boolean shuffle)
	{
        iPodPlayer.setShuffle(shuffle);

        // Save off the current shuffle state
        RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        SharedPreferences.Editor editor = appBase.getPreferences().edit();
        editor.putBoolean(kUserDefaultsShuffleKey, shuffle);
        editor.commit();
	}
	
	public boolean shuffle()
	{
        return iPodPlayer.shuffle();
	}
	
	public final int secondaryResourceId()
	{
		return secondaryResourceId;
	}

	
	/**
	 * Starts from the stored preference, which defaults to true. In non-exclusive mode other music
	 * also disables sound: preference on, exclusive false, another app playing gives false.
	 */
	public boolean soundEnabled() 
	{
        RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        boolean ret = appBase.getPreferences().getBoolean("isMusicSoundEnabled", true);
		if (!exclusive)
		{			
			ret = ret && !otherAudioPlaying();
		}
		return ret;
	}
	
	
	/**
	 * Does nothing while sound is disabled. A None state becomes Background first so that
	 * getCurrentPlayer returns a player.
	 */
	public void play() 
	{
		if (soundEnabled())
		{
            if(playState == PlayState.None)
                playState = PlayState.Background;

            S8MediaPlayer player = getCurrentPlayer();
            player.play();
            playing = true;	
		}
	}
	
	/**
	 * Stops the background, secondary and device players regardless of playState.
	 */
	public void stop() 
	{
		if (bgMusicAudioPlayer != null)
			bgMusicAudioPlayer.stop();

		if (secondaryAudioPlayer != null)
			secondaryAudioPlayer.stop();

		if (iPodPlayer != null)
			iPodPlayer.stop();

		playing = false;
	}
	
	/**
	 * Plays when sound is enabled and either the app has not loaded yet, or it has loaded and the
	 * game is neither stopped nor behind a screen-off. Otherwise it pauses only the current
	 * player. Exceptions from pause are ignored, and playing stays true if the pause throws.
	 */
	public void syncMusicSettings() 
	{		
		boolean soundEnabled = soundEnabled();
		
		// If app hasn't loaded and sound is enabled, play
		if ((!RootAppBase.hasLoaded && soundEnabled) ||
			// If app has loaded, the game is not stopped, the screen isn't off, and the sound is enabled, play
		    (RootAppBase.hasLoaded && !GameController.instance().isGameStopped() && !GameController.instance().isScreenOff() && soundEnabled))
		{
			// Turn on AudioFocus
			if (exclusive && audioFocusHelper != null)
			    audioFocusHelper.requestFocus();						

			play();
		}
		else
		{						
			S8MediaPlayer mediaPlayer = getCurrentPlayer();
			
			if (mediaPlayer != null)
			{
				if (mediaPlayer.playing())
				{
					try 
					{
						mediaPlayer.pause();
					    playing = false;
					} 
					catch (Exception e)
					{
					}
				}				
			}
		}		
	}
	
	
	/**
	 * Strips any directory and everything from the first dot before looking up the raw id. For
	 * example "sounds/intro.mp3" becomes "intro", and "a.b.ogg" becomes "a".
	 */
	private int getResourceIdFromFilename(String filename)
	{
        // Find filename
        int index = filename.lastIndexOf("/");
        if (index >= 0)
        {
        	filename = filename.substring(index + 1);
        }

        // Find extension if any
        index = filename.indexOf(".");
        if (index >= 0)
        {
        	filename = filename.substring(0, index);
        }

        // Find the id
        return ResourceHelper.getRaw(filename);
	}
	
	
	// Plays a secondary sound, from the raw resources or downloaded
	public void setSecondary(String filename) 
	{
		// A null name stops the secondary player without changing playState.
		if (filename == null)
		{
			if (secondaryAudioPlayer != null)
				secondaryAudioPlayer.stop();
			return;
		}
		
		int resourceId = getResourceIdFromFilename(filename);
		// A non-zero id means a bundled raw resource, which starts at once; a zero id falls
		// through to the download path.
		if (resourceId != 0)
		{
			this.secondaryResourceId = resourceId;
			startSecondary(resourceId, null);			
		}
		else
		{
			// assume we need to download/lookup the file
			this.secondaryFilename = DownloadManager.defaultSoundUrlWithFileName(filename);
			DownloadManager.instance().loadFile(secondaryFilename, this);		
		}		
	}
	
    /**
     * A non-zero resource id takes priority; with id 0 the player is built from the download
     * instead.
     */
    public static S8MediaPlayer getS8MediaPlayer(int resourceId, DownloadManager.Download download)
    {
        S8MediaPlayer player;
        if (resourceId != 0)
            player = new S8ResourceMediaPlayer(resourceId);
        else
            player = new S8CacheMediaPlayer(download);

        return player;
    }

	@Override
	public void downloadComplete(DownloadManager.Download download) 
	{
		startSecondary(0, download);				
	}
	
    /**
     * When secondary audio is the audible state, the sound is crossfaded onto a new player.
     * Otherwise the existing player is stopped and reloaded without being started here; it is
     * heard once play() or setPlayState selects Secondary.
     */
    private void startSecondary(int resourceId, DownloadManager.Download download)
    {
	    // If the player is using the secondary music, create a temporary audio player to hold the current audio player and fade it out
	    // while we switch in the new secondary music
	    if (playState == PlayState.Secondary)
	    {
            // Crossfade: the old player is kept so it can finish fading out while the new one
            // fades in. Only the most recent outgoing player is kept here; an older one is released.
            if (temporaryAudioPlayer != null)
                temporaryAudioPlayer.release();
            temporaryAudioPlayer = secondaryAudioPlayer;

            secondaryAudioPlayer = getS8MediaPlayer(resourceId, download);

            // The old player fades out while the new one starts and fades in over the same
            // kFadeTime.
            temporaryAudioPlayer.fadeOutIn(kFadeTime);

            secondaryAudioPlayer.play();

            secondaryAudioPlayer.fadeInIn(kFadeTime);
	    }
	    else
	    {
            // Stops the player before reloading it; any exception from stop is ignored, so
            // setDataSource still runs.
            if (secondaryAudioPlayer.playing())
            {
                try 
	            {
            	    secondaryAudioPlayer.stop();
 	            } 
                catch (Exception e)
                {
            	}
	        }

            secondaryAudioPlayer.setDataSource(resourceId, download);	    
	    }
    }
	
	/**
	 * For a different collection, the queue is replaced; if the device player is audible, it is
	 * stopped, requeued and restarted so the new queue plays at once. lastCollection is updated
	 * even when the collection is equal.
	 */
	public void setSongCollection(SongCollection sc)
	{
        if(lastCollection == null || !lastCollection.equals(sc))         
        {
            if (playState == PlayState.Ipod && playing)              
            {
                iPodPlayer.stop();
                iPodPlayer.setQueue(sc);
                iPodPlayer.play();
            }
            else
                iPodPlayer.setQueue(sc);
        }
        
        lastCollection = sc;
	}

    /**
     * Advances every player each frame; the temporary player is null until the first crossfade.
     */
    public void handleFrame(double timePassed)
    {
        bgMusicAudioPlayer.handleFrame(timePassed);
        secondaryAudioPlayer.handleFrame(timePassed);
        if (temporaryAudioPlayer != null)
        	temporaryAudioPlayer.handleFrame(timePassed);
        iPodPlayer.handleFrame(timePassed);
    }

    public PlayState playState()
    {
    	return playState;
    }
    
    /**
     * Rejects None with a log message and ignores a request for the current state. The old player
     * fades out before the state changes and the new player fades in afterwards. play() only
     * starts the new player when sound is enabled, but fadeInIn is called in either case.
     */
    public void setPlayState(PlayState newPlayState)
    {
        if(newPlayState == PlayState.None)
        {
        	Log.d("Storm8", "PlayState.None is not valid state to be used outside");
            return;
        }
        else if(playState == newPlayState)
            return;

        // Fade out the current state
        S8MediaPlayer player = getCurrentPlayer();
        if(player != null)
            player.fadeOutIn(kFadeTime);

        playState = newPlayState;

        // Fade in the new state
        player = getCurrentPlayer();
        if(player != null)
        {
            play();
            player.fadeInIn(kFadeTime);
        }
    }  
    
    /**
     * Treats other audio as playing when music is active and the current player is absent or
     * silent, then resyncs when that differs from soundEnabled. For example, when other music
     * stops while the preference is on, false differs from true: syncMusicSettings plays, and the
     * game-loop timer selector with this method's name is removed.
     */
    public void checkAudioStatus()
    {
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
    	AudioManager audioManager = (AudioManager) appBase.getSystemService(Context.AUDIO_SERVICE);
    	
		// Other audio is playing if music is active while our current player isn't playing
		S8MediaPlayer currentPlayer = getCurrentPlayer();
		boolean otherAudioPlaying = currentPlayer == null || !currentPlayer.playing();
		otherAudioPlaying = otherAudioPlaying && audioManager.isMusicActive();
    	
    	if (otherAudioPlaying != soundEnabled())
    	{
    		syncMusicSettings();
    		if (otherAudioPlaying == false)
    			GameController.instance().removeGameLoopTimerSelector("MusicController.checkAudioStatus()");    		
    	}    	
    }
    
    /**
     * Stops and releases every non-null player, including the temporary crossfade player, then
     * gives up audio focus in exclusive mode.
     */
    public void releaseResource()
    {
        S8MediaPlayer[] players = new S8MediaPlayer[] { bgMusicAudioPlayer, secondaryAudioPlayer, iPodPlayer, temporaryAudioPlayer };
        for (S8MediaPlayer player : players)
        {
        	if (player != null)
        	{
        		player.stop();
                player.release();
        	}
        }
        playing = false;
        if (exclusive && audioFocusHelper != null)
            audioFocusHelper.abandonFocus();
    }
    
    /**
     * No-op when no delegate is set; otherwise playlistMemberInfo must be non-null.
     */
    public void ipodItemHasChanged(SongInfo playlistMemberInfo)
    {
    	if (songChangeDelegate != null)
    	{
    		//get the title, artist, albumArt from playlistMemberInfo
    		String title = playlistMemberInfo.title;
    		String artist = playlistMemberInfo.artist;
    		BitmapDrawable albumArt = playlistMemberInfo.getAlbumArt();
    		
    		songChangeDelegate.songHasChanged(title, artist, albumArt);
    	}    	
    }
    
    public void savePlaylistToDisk()
    {
    	return;
    }
    
    public boolean loadPlaylistFromDisk()
    { 
        return false;
    }
    
    /**
     * One MediaStore audio row; the natural ordering is by track number.
     */
    public static class SongInfo implements Comparable<SongInfo>
    {
        public long audioId;
        public String artist;
        public String album;
        public long albumId;
        public String title;
        public long trackNumber;

        public SongInfo(long audioId, String artist, String album, long albumId, String title, long trackNumber)
        {
            this.audioId = audioId;

            this.artist = artist;
            this.album = album;
            this.albumId = albumId;

            this.title = title;

            this.trackNumber = trackNumber;
        }
        
        /**
         * Appends albumId to the album-art content URI; albumId 12 gives ".../audio/albumart/12".
         */
        public BitmapDrawable getAlbumArt()
        {
        	final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart"); 
    	  
            Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
    	
            return ImageLoader.createBitmapDrawableFromUri(uri);
        }

        @Override
		public int compareTo(SongInfo another) 
		{
			// Orders by ascending track number; track 3 against track 7 yields -4.
			return (int)(this.trackNumber - another.trackNumber);
		}
    }
    
    /**
     * Named group of songs whose equality uses only name and secondaryName, never the songs
     * themselves.
     */
    public static class SongCollection
    {
        public String name;
        public String secondaryName;

        protected ArrayList<SongInfo> songs;

        SongCollection(String name, String secondaryName, ArrayList<SongInfo> songs)
        {
            this.name = name;
            this.secondaryName = secondaryName;
            this.songs = songs;
        }

        public ArrayList<SongInfo> getSongs()
        {
            return songs;
        }

        /**
         * Calls getSongs, so in subclasses this can trigger the MediaStore query.
         */
        public boolean isValid()
        {
            return (getSongs() != null && !getSongs().isEmpty());
        }
        
        public BitmapDrawable getAlbumArt()
        {
        	// Album art of the first song, if any
        	return getSongs() != null && !getSongs().isEmpty() ? getSongs().get(0).getAlbumArt() : null;        	 
        }
        
        @Override
        public boolean equals(Object aObject) 
        {
        	boolean isEqual = false;
        	
        	if (aObject instanceof SongCollection)
        	{
        		SongCollection other = (SongCollection)aObject;
        		        		
        		// Null-safe comparison of each field: two nulls match, and null against a value
        		// does not.
        		isEqual = ((name == null && other.name == null) || (name != null && name.equals(other.name))) &&
        				  ((secondaryName == null && other.secondaryName == null) || (secondaryName != null && secondaryName.equals(other.secondaryName)));
        	}        	
        	
        	return isEqual;
        }
    }
    
    /**
     * secondaryName holds the artist; the songs are queried lazily by album id on the first
     * getSongs call.
     */
    public static class AlbumInfo extends SongCollection
    {
        public long id;
        public String albumKey;

        public AlbumInfo(long id, String name, String artist, String albumKey)
        {
            super(name, artist, null);

            this.id = id;

            this.albumKey = albumKey;
        }

        @Override
        public ArrayList<SongInfo> getSongs()
        {
            // The list is assigned before the query, so an empty or failed result is cached and
            // never queried again.
            if (songs == null)
            {
                Uri uri =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; // absolute object path            

                songs = new ArrayList<SongInfo>();

                String[] projection = new String[] 
    			{ 
    				MediaStore.Audio.Media._ID, 
    				MediaStore.Audio.Media.ARTIST, 
    				MediaStore.Audio.Media.ALBUM, 
    				MediaStore.Audio.Media.ALBUM_ID,
    				MediaStore.Audio.Media.TITLE,
    				MediaStore.Audio.Media.TRACK
    			};
				// Selects the rows of this album, sorted by ascending track number.
				String selection = MediaStore.Audio.Media.ALBUM_ID + "=" + id;
				String sortOrder = MediaStore.Audio.Media.TRACK + " ASC";
				
				RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");

    	        Cursor cur = appBase.getContentResolver().query(uri, projection, selection, null, sortOrder);

    	        if (cur != null && cur.getCount() > 0) 
    	        {
    	        	cur.moveToFirst();

        	        do
            	    {        			
        	        	// Column indexes follow the projection order: id, artist, album, album id,
        	        	// title, track.
        	        	songs.add(new SongInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getLong(3), cur.getString(4), cur.getLong(5)));
       	        	}
            	    while (cur.moveToNext());
            	}

        	    if (cur != null)
        	    	cur.close();        	
            }

            return songs;
        }
    }

    /**
     * Device playlist whose members are loaded from its members URI on the first getSongs call.
     */
    public static class PlaylistInfo extends SongCollection
    {
        private long id;

        public PlaylistInfo(long id, String name)
        {
            super(name, null, null);

            this.id = id;
        }

        @Override
        public ArrayList<SongInfo> getSongs()
        {
            if (songs == null)
            {
                Uri uri =  MediaStore.Audio.Playlists.Members.getContentUri("external", id); // absolute object path            

                songs = new ArrayList<SongInfo>();
    			
    			String[] projection = new String[] 
    			{ 
    				MediaStore.Audio.Playlists.Members.AUDIO_ID, 
    				MediaStore.Audio.Media.ARTIST, 
    				MediaStore.Audio.Media.ALBUM, 
    				MediaStore.Audio.Media.ALBUM_ID,
    				MediaStore.Audio.Media.TITLE
    			};
    	        
    			// Keeps only rows flagged as music, in the playlist's play order.
    			String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    			String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
    			
				RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
    			Cursor cur = appBase.getContentResolver().query(uri, projection, where, null, sortOrder);

    	        if (cur != null && cur.getCount() > 0) 
    	        {
    	        	cur.moveToFirst();

        	        do
            	    {        			
        	        	// The track number is not projected here, so it is set to 0.
        	        	songs.add(new SongInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getLong(3), cur.getString(4), 0));
            	    }
            	    while (cur.moveToNext());
            	}

        	    if (cur != null)
        	    	cur.close();
            }

            return songs;
        }
    }

    /**
     * Wraps exactly one song, named by its title and artist, so two songs sharing both compare
     * equal.
     */
    public static class SingleSongCollection extends SongCollection
    {
        public SingleSongCollection(SongInfo info)
        {
            super(info.title, info.artist, new ArrayList<SongInfo>(1));
            this.songs.add(info);
            
        }
    }

	/**
	 * Each playlist row becomes a PlaylistInfo whose members load later; the list is sorted by
	 * name and is empty when the cursor is null or empty.
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<SongCollection> playlists() 
	{
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI; // absolute object path            

        ArrayList<SongCollection> playlists = new ArrayList<SongCollection>();

        String[] projection = new String[] 
		{
			MediaStore.Audio.Playlists._ID, 
			MediaStore.Audio.Playlists.NAME
		};
        
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		Cursor cur = appBase.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Playlists.NAME);

        if (cur != null && cur.getCount() > 0) 
        {
        	cur.moveToFirst();

			do
    	    {        			
	        	playlists.add(new PlaylistInfo(cur.getLong(0), cur.getString(1)));
    	    }
    	    while (cur.moveToNext());
    	}

	    if (cur != null)
	    	cur.close();        
        	
		return playlists;
	}

	
	/**
	 * Each album row becomes an AlbumInfo, ordered by ALBUM_KEY; the songs are fetched only when
	 * requested.
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<SongCollection> albums() 
	{		
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI; // absolute object path            

        ArrayList<SongCollection> albums = new ArrayList<SongCollection>();

        String[] projection = new String[] 
		{
			MediaStore.Audio.Albums._ID, 
			MediaStore.Audio.Albums.ALBUM,
			MediaStore.Audio.Albums.ARTIST,
			MediaStore.Audio.Albums.ALBUM_KEY
		};
        
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		Cursor cur = appBase.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Albums.ALBUM_KEY);

        if (cur != null && cur.getCount() > 0) 
        {
        	cur.moveToFirst();

			do
    	    {        			
	        	albums.add(new AlbumInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getString(3)));
    	    }
    	    while (cur.moveToNext());
    	}

	    if (cur != null)
	    	cur.close();

		return albums;
	}

	/**
	 * Every device song is wrapped in its own SingleSongCollection, ordered by TITLE_KEY, with
	 * track number 0.
	 */
	@SuppressWarnings("deprecation")
	public static ArrayList<SongCollection> songs() 
	{
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; // absolute object path            

        ArrayList<SongCollection> songs = new ArrayList<SongCollection>();

        String[] projection = new String[] 
		{
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.TITLE
		};
        
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		Cursor cur = appBase.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Media.TITLE_KEY);

        if (cur != null && cur.getCount() > 0) 
        {
        	cur.moveToFirst();

			do
    	    {        			
	        	SongInfo song = new SongInfo(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getLong(3), cur.getString(4), 0);
	        	
	        	songs.add(new SingleSongCollection(song));
    	    }
    	    while (cur.moveToNext());
    	}

	    if (cur != null)
	    	cur.close();

		return songs;
	}
}
