/*
 * Wraps an ImageView and keeps the requested URL, a file name derived from it, and the URL of the
 * image last put on the view. setFullUrl fills the first two and each setImage call fills the
 * third, so comparing getFullUrl with getLoadedImageFullUrl shows whether the shown image matches
 * the request. With the private-drawable option, the view gets a new BitmapDrawable over the same
 * bitmap instead of the passed drawable.
 */
package com.belratix.base.view;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ViewHolder {

	public ViewHolder(ImageView view){
		this.view = view;
	}
	
	public View getView() {
		return this.view;
	}
	
	/**
	 * A null url is ignored and every field keeps its value. Otherwise the file name is the last
	 * path segment cut at its first '?', so "img/cat.png" gives "cat.png". With no path segment,
	 * the whole url is used.
	 */
	public void setFullUrl(String url) {
		if (url == null) {
			return;
		}
		
		fullURL = url;
		
		Uri uri = Uri.parse(fullURL);
	    String segmentString = uri.getLastPathSegment();
	    
	    if (segmentString != null) {
	    	int index = segmentString.indexOf('?');
	    	if (index  >= 0) {
	    		filename = segmentString.substring(0, index);
	    	} else {
		    	filename = segmentString;   
	    	}
	    } else {
	    	filename = url;
	    }
	}
	
	public String getFullUrl() {
		return fullURL;
	}
	
	public void setLoadedImageFullUrl(String url) {
		loadedImageFullUrl = url;
	}
	
	public String getLoadedImageFullUrl() {
		return loadedImageFullUrl;
	}
	
	public void setFileName(String name) {
		filename = name;
	}
	
	public String getFileName() {
		return filename;
	}
	
	public void setShowActivity(boolean value) {
		
	}
	
	public void setImage(BitmapDrawable drawable, String fullUrl) {
		if (usePrivateDrawable && drawable != null) {
			//private drawable
            view.setImageDrawable(new BitmapDrawable(view.getContext().getResources(), drawable.getBitmap()));
            loadedImageFullUrl = fullUrl;
		} else {
			view.setImageDrawable(drawable);
			loadedImageFullUrl = fullUrl;
		}
	}
	
	/**
	 * Works like the two-argument form, but the parameter replaces the stored flag for this call
	 * only.
	 */
	public void setImage(BitmapDrawable drawable, String fullUrl, boolean usePrivateDrawable) {
		if  (usePrivateDrawable && drawable != null) {
			//private drawable
            view.setImageDrawable(new BitmapDrawable(view.getContext().getResources(), drawable.getBitmap()));
            loadedImageFullUrl = fullUrl;
		} else {
			view.setImageDrawable(drawable);
			loadedImageFullUrl = fullUrl;
		}
	}
	
	public void clearImageNow() {
		// The loaded URL becomes an empty string, not null.
		setImage(null, "");
	}
	
	public final void setUsePrivateDrawable(boolean usePrivate) {
		this.usePrivateDrawable = usePrivate;
	}
	
	public final boolean usePrivateDrawable() {
		return usePrivateDrawable;
	}
	
	protected ImageView view;
	protected String fullURL = "";
	protected String filename = "";
	private String loadedImageFullUrl;
	private boolean usePrivateDrawable;
	
	protected View activityIndicatorView   = null;
	protected ProgressBar activityIndicator = null;
}
