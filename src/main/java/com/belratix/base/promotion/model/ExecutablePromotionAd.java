/*
 * Represents a promoted app, identified by its package name in appHandler, with an engagement URL
 * and an install URL. A touch first checks whether that package has a launcher activity. If it
 * does, engagementUrl is requested, with an optional location query parameter; otherwise
 * installUrl is requested. The request is sent as a background GET, and the app base is then asked
 * to start the app in either case.
 */
package com.belratix.base.promotion.model;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.belratix.base.RootAppBase;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExecutablePromotionAd 
{
	public String appHandler;
	public String engagementUrl;
	public String installUrl;
	
	// Interface
	public boolean launchable()
	{
		// A MAIN/LAUNCHER intent limited to the package resolves only when that package is
		// installed with a launchable activity.
		Intent baseIntent = new Intent(Intent.ACTION_MAIN);
		baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		baseIntent.setPackage(appHandler);

		PackageManager manager = RootAppBase.instance().getPackageManager();
		List<ResolveInfo> ris = manager.queryIntentActivities(baseIntent, 0);
		return (ris != null && ris.size() > 0);
	}
	
	public void executeTouchAction()
	{
		// An empty location means no location parameter is appended.
		executeTouchActionFromLocation("");
	}
	
	/**
	 * Fire-and-forget GET on its own thread. The response and any error are discarded, the client
	 * is shut down after it, and a null URL sends nothing.
	 */
	public void accessUrl(final String finalUrl)
	{
	    final HttpClient httpClient = new DefaultHttpClient();
	    
        if (finalUrl != null)
        {
            final HttpUriRequest request = new HttpGet(finalUrl);
            
            final Thread t = new Thread() {
                public void run() {
                    try {
                        httpClient.execute(request);
                    }
                    catch (Exception e)
                    {
                    }
                    finally
                    {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            };
            
            t.start();
        }	    
	}
	
	public void executeTouchActionFromLocation(String location)
	{
		String finalUrl = null;
	
		if (launchable())
		{
		    // When the app is launchable but engagementUrl is empty, finalUrl stays null and
		    // accessUrl sends nothing.
		    if (engagementUrl != null && engagementUrl.length() != 0)
		    {
		        finalUrl = engagementUrl;
		        if (location != null && location.length() != 0)
		        {
		            if (engagementUrl.indexOf('?') > 0)
		            {
		                finalUrl = String.format("%s&location=%s", finalUrl, location);
		            }
		            else
		            {
                        finalUrl = String.format("%s?location=%s", finalUrl, location);
		            }
		        }
		    }
		}
		else
		{
			finalUrl = installUrl;
		}
		
		accessUrl(finalUrl);
		// Runs in both branches right after the request thread starts, so the GET may still be in
		// flight.
		RootAppBase.instance().startGameApp(appHandler);
	}		
}
