/*
 * Plays a downloaded, cached audio file through the shared player base. When sound is enabled and
 * the audio is not yet prepared, play loads the held download and then calls the base play.
 * setDataSource opens the download's stream and passes the file descriptor of a file stream to the
 * base with isResource false, so the whole file is used. The stream is closed either way, and a
 * load failure is only logged.
 */
package com.belratix.base.controllers;

import android.util.Log;

import com.belratix.base.util.DownloadManager;

import java.io.FileInputStream;
import java.io.InputStream;

class S8CacheMediaPlayer extends S8MediaPlayer
{	
	private DownloadManager.Download download;
	
	public S8CacheMediaPlayer ()
	{
		this (null);
	}
	
	public S8CacheMediaPlayer (DownloadManager.Download download)
	{
		this.download = download;
	}
	
	@Override
	public boolean play ()
	{
		boolean result = false;
		if (MusicController.instance ().soundEnabled ())
		{
			// Once the audio is prepared, later plays reuse the loaded source; the download is
			// loaded again only after release clears the prepared flag.
			if (! audioPrepared () && download != null)
			{
				setDataSource (0, download);
			}
			
			result = super.play ();
		}
		
		return result;
	}
	
	@Override
	public void setDataSource (int id, DownloadManager.Download download)
	{
		// The download is stored even when it is null or yields no file stream, so a later play
		// can try to load it again.
		this.download = download;
		
		// Get the download
		if (download != null)
		{
			InputStream iStream = DownloadManager.instance ().getInputStream (download);
			if (iStream instanceof FileInputStream)
			{
				FileInputStream fiStream = (FileInputStream) iStream;

				try
				{	
					try
					{
						// Set the data source from the cached file
						setDataSource (fiStream.getFD (), 0, 0, false);
					}
					catch (Exception e)
					{
						Log.d ("Storm8", "S8ResourceMediaPlayer.setDataSource: loading resource failed.", e);
					}
				}
				finally
				{
					try
					{
						iStream.close ();
					}
					catch (Exception e)
					{}
				}
			}
			else if (iStream != null)
			{
				// Any other stream is closed unused.
				try
				{
					iStream.close ();
				}
				catch (Exception e)
				{}
			}
		}
	}
}
