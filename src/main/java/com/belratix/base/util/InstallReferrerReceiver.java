/*
 * Stores the referrer string delivered with the install-referrer broadcast in shared preferences
 * named after the app's package. Static helpers read and remove it through the app context held by
 * ConfigManager under "AppBase".
 */
package com.belratix.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belratix.base.ConfigManager;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
	/**
	 * Returns null when no referrer has been stored or after clearReferrer.
	 */
	public static String getReferrer() {
		Context c = (Context)ConfigManager.instance().getValue("AppBase");
		String packageName = c.getApplicationInfo().packageName;
		SharedPreferences prefs = c.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		return prefs.getString("install_referrer", null);
	}
	
	public static void clearReferrer() {
		Context c = (Context)ConfigManager.instance().getValue("AppBase");
		String packageName = c.getApplicationInfo().packageName;
		SharedPreferences prefs = c.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		synchronized (prefs) {
			editor.remove("install_referrer");
			// commit writes to storage synchronously before returning.
			editor.commit();
		}
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = null;
        try {
        	extras = intent.getExtras();
        	// touching the extras forces them to be unparcelled; bail out if that fails
        	if (extras != null) {
        		extras.containsKey(null);
        	}
		}
		catch (Exception e) {
			// If the extras cannot be read, the whole broadcast is ignored.
			return;
		}
		String action = intent.getAction();

		// Any other action is ignored.
		if (action.equals("com.android.vending.INSTALL_REFERRER")) {
			String referrer = intent.getStringExtra("referrer");
			// A missing or empty referrer leaves any previously stored value in place.
			if (referrer != null && referrer.length() > 0) {
				String packageName = context.getApplicationInfo().packageName;
				SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				synchronized (prefs) {
					editor.putString("install_referrer", referrer);
					editor.commit();
				}
			}
		}
	}
}
