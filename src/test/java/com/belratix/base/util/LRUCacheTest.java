/*
 * Checks that LRUCache, sized in bytes, evicts the least recently used BitmapDrawable when a new
 * one would exceed its capacity, and that a get counts as a use.
 */
package com.belratix.base.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LRUCacheTest {

    /**
     * Each call makes a fresh bitmap, so two fit in the 800-byte cache used below and a third
     * forces one out.
     */
    private static BitmapDrawable image() {
        // 10x10 ARGB_8888: 400 bytes
        return new BitmapDrawable((Resources) null, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void evictsTheLeastRecentlyUsedImageWhenFull() {
        LRUCache cache = new LRUCache(800);
        cache.set("a", image());
        cache.set("b", image());
        cache.get("a");            // "b" is now the least recently used
        // Adding "c" would make 1200 bytes against a capacity of 800, so one 400-byte entry must
        // go; "a" was just read, so "b" is the one evicted.
        cache.set("c", image());
        assertNotNull(cache.get("a"));
        assertNull(cache.get("b"));
        assertNotNull(cache.get("c"));
    }
}
