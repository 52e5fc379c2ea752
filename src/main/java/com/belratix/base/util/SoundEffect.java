/*
 * Static helpers that send play and stop requests to the app object. loadFile starts a download of
 * a sound by name, and its completion callback registers the file under that same name.
 */
package com.belratix.base.util;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

public class SoundEffect {
	final static private String androidPrefix = "android/"; 
	final static private String defaultSuffix = ".mp3"; 

	/**
	 * A new delegate per download. Only files not already in the bundle are loaded from the cache,
	 * under the name recovered from the info map given in loadFile.
	 */
	private static DownloadManager.DownloadDelegate delegate() { 
		return new DownloadManager.DownloadDelegate() {
			@Override
			public void downloadComplete(DownloadManager.Download download) { 
				if (!download.inBundle) { 
					RootAppBase appBase = RootAppBase.instance();
					StormHashMap data = download.data(this);
					String name = data.getString("name");
					appBase.loadSoundFromCache(download.targetFile, name);
				}
			}
		};
	}

	public static void play(String name) {
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		appBase.playSound(name);
	}

	public static void play(String name, boolean loop) {
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		appBase.playSound(name, loop);
	}

	public static void stopLooping(String fileName) {
		RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		appBase.stopSound(fileName);
	}

	public static void loadFile(String fileName) {
		// For "click", the file name passed on is "android/click.mp3".
		String url = DownloadManager.defaultSoundUrlWithFileName(androidPrefix + fileName + defaultSuffix);

		StormHashMap info = new StormHashMap();
		// Stored so the completion callback can register the sound under its short name.
		info.put("name", fileName);
		DownloadManager.instance().loadFile(url, delegate(), info);
	}

}
