/*
 * Plays a raw app resource through the shared player base. When sound is enabled, a positive id is
 * set and the audio is unprepared, play loads the resource and then calls the base play.
 * setDataSource opens the resource as an asset descriptor and passes its start offset and declared
 * length with isResource true, so only that part of the file is read. The descriptor is closed
 * even if loading fails.
 */
package com.belratix.base.controllers;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.DownloadManager;

class S8ResourceMediaPlayer extends S8MediaPlayer
{	
	private int resourceId;
	
	public S8ResourceMediaPlayer ()
	{
		this (0);
	}
	
	public S8ResourceMediaPlayer (int resourceId)
	{
		this.resourceId = resourceId;
	}
	
	@Override
	public boolean play ()
	{
		boolean result = false;
		if (! MusicController.instance ().soundEnabled ())
		{
			// Do Nothing.
		}
		else
		{
			// With id 0, the default of the no-argument constructor, nothing is loaded here.
			if (! audioPrepared () && resourceId > 0)
			{
				setDataSource (resourceId, null);
			}
			
			result = super.play ();
		}
		
		return result;
	}
	
	@Override
	public void setDataSource (int id, DownloadManager.Download download)
	{
		RootAppBase theAppBase = (RootAppBase) ConfigManager.instance ().getValue ("AppBase");
		
		AssetFileDescriptor descriptor = theAppBase.getResources ().openRawResourceFd (id);
		this.resourceId = id;

		try
		{	
			try
			{
				// Set the data source from the raw resource
				setDataSource (descriptor.getFileDescriptor (), descriptor.getStartOffset (), descriptor.getDeclaredLength (), true);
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
				descriptor.close ();
			}
			catch (Exception e)
			{}
		}
	}
}
