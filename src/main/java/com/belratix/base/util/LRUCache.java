package com.belratix.base.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Bitmap cache bounded by approximate byte size. Images are held through soft references, so the
 * GC may drop them. keyList runs from least to most recently used.
 */
public class LRUCache {
	private long maxCacheSize;
	private long cacheSize;
	private HashMap<String, SoftReference<BitmapDrawable>> imageHash;
	private LinkedList<String> keyList;
	private HashMap<String, Long> imageSizeCache;
	
	public LRUCache(long size) {
		maxCacheSize = size;
		keyList = new LinkedList<String>();
		imageHash = new HashMap<String, SoftReference<BitmapDrawable>>();
		imageSizeCache = new HashMap<String, Long>();
		cacheSize = 0;
	}
	
	/**
	 * Recomputes the cache size from the images still held and drops the entries
	 * whose images have been garbage collected.
	 */
	protected void filterCache() {
		SoftReference<BitmapDrawable> sr;
		String key;
		cacheSize = 0;
        ListIterator<String> iterator = keyList.listIterator();
        
        while(iterator.hasNext()) {
	        key = iterator.next();
	        sr = imageHash.get(key);
	        if( (sr != null) && (sr.get() != null) )
	            cacheSize += getBitmapDrawableSize(sr.get());
	        else {
	        	imageHash.remove(key);
	        	imageSizeCache.remove(key);
	        	iterator.remove();
	        }
        }	
  	}
	
	/**
	 * Bytes are rowBytes times height. For example, a 100x50 ARGB_8888 bitmap has 400 row bytes,
	 * giving 20000.
	 */
	protected long getBitmapDrawableSize(BitmapDrawable bitmapDrawable){
		Bitmap bitmap;
		
		if(bitmapDrawable == null)
			return 0;
		
		bitmap = bitmapDrawable.getBitmap();
		
		if(bitmap != null)
			return bitmap.getRowBytes() * bitmap.getHeight();
		
		return 0;
	}
	
	public void set(String key, BitmapDrawable image) {
		String removedKey;
		BitmapDrawable removedImage;
		long removedImageSize;
		
		// An existing live key is not replaced; get only moves it to most recent.
		if(get(key) != null) return;
		long newImageSize = getBitmapDrawableSize(image);
		
		// Images with no bitmap have size 0 and are never stored.
		if( 0 != newImageSize) {
			imageSizeCache.put(key, newImageSize);
			// One oversized image permanently raises the limit to its own size.
			if(newImageSize > maxCacheSize) {
				Log.e("Storm8", String.format("ERROR: Added image %s that is %d bytes, which is bigger than the maximum cacheSize of %d. Make that image smaller.", key, newImageSize, maxCacheSize));
				maxCacheSize = newImageSize;
			}
			synchronized (this) {
				// Dropping collected entries first recomputes cacheSize, so live images are not
				// evicted for space already freed.
				if(imageHash.size() > 0 && maxCacheSize < (cacheSize + newImageSize)) {
					//Just in case.
					filterCache();
				}
				// evict the least recently used entries until the new image fits
				while (imageHash.size() > 0 && maxCacheSize < (cacheSize + newImageSize)) {
					
					// The head of keyList is the least recently used key.
					removedKey = keyList.poll();
					removedImage = imageHash.remove(removedKey).get();
					if(removedImage != null) {
						removedImageSize = getBitmapDrawableSize(removedImage);
						cacheSize -= removedImageSize;
					}
				}    
				keyList.add(key);
				imageHash.put(key, new SoftReference<BitmapDrawable>(image));
				cacheSize += newImageSize;
			}
		}
 	}
	
	public BitmapDrawable get(String key) {
	    SoftReference<BitmapDrawable> sr = imageHash.get(key);
	    if (sr != null) {
	        BitmapDrawable image = sr.get();
	
	        //find the key in the list of keys
	        //the key in the key list will be a reference to the same string as the argument's key, but
	        //we use a loop to find it to be safe.
	        String targetKey = null;
	        for (String iterKey : keyList) {
	            if (iterKey.equals(key)) {
	                targetKey = iterKey;
	            }
	        }
	        
	        if (image == null) {
	            //our value was garbage collected, clean up old key objects
	            synchronized (this) {
	            	keyList.remove(targetKey);
	            	imageHash.remove(targetKey);
	            	// Unboxing needs an imageSizeCache entry for every key that set stored.
	            	long imageSize = imageSizeCache.remove(targetKey);
	            	cacheSize -= imageSize;
	            }
	        } else {
	            //move the key to the top of the keyList
		        synchronized (this) {
			        // Moving the key to the tail marks it as most recently used.
			        keyList.remove(targetKey);
			        keyList.add(targetKey);
		        }
	            return image;
	        }
	    }
	    //else we never captured this key, or garbage collection occurred
	    return null;
	}
	
	public synchronized void clear() {
		cacheSize = 0;
		keyList.clear();
		imageHash.clear();
		imageSizeCache.clear();
	}
}
