/*
 * Shows images on ViewHolders by URL or file name. It tries, in order, the LRU cache, a bundled
 * drawable named after the file, then a DownloadManager fetch decoded on one background thread.
 * The pending map, guarded by its own lock, records the one URL each holder awaits, and every
 * later stage checks it so that a superseded or cleared request is dropped. A decoded image enters
 * the cache before it is shown on the UI thread.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.LRUCache;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Puts images on views by URL or file name: a drawable of that name, else the file from the
 * app's assets or fetched through DownloadManager, decoded off the UI thread and kept in an LRU
 * cache. A view that has since been given another URL keeps its new one.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * 8L * 1024 * 1024 = 8,388,608 is the budget handed to LRUCache.
     */
    private final LRUCache cache = new LRUCache(8L * 1024 * 1024);
    /** The URL each holder waits for. */
    private final Map<ViewHolder, String> pending = new HashMap<ViewHolder, String>();
    /**
     * With one core thread, one max thread and an unbounded queue, decodes run one at a time in
     * queue order. The 30-second keep-alive never applies, because no thread ever exceeds the core
     * size.
     */
    private final ThreadPoolExecutor decoder = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static synchronized ImageLoader instance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Shows url (a URL or an image file name) on the holder's view; null or "" clears it. Any thread. */
    public void load(final ViewHolder holder, final String url) {
        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                loadNow(holder, url);
            }
        });
    }

    private void loadNow(final ViewHolder holder, final String url) {
        // An empty URL cancels any wait for this holder, so a download that finishes later is
        // ignored.
        if (url == null || url.length() == 0) {
            synchronized (pending) {
                pending.remove(holder);
            }
            holder.clearImageNow();
            return;
        }
        holder.setFullUrl(url);
        BitmapDrawable cached = cache.get(url);
        if (cached != null) {
            synchronized (pending) {
                pending.remove(holder);
            }
            holder.setImage(cached, url);
            return;
        }
        ImageView view = (ImageView) holder.getView();
        // A drawable named after the file's base name (gem_small for gem_small.png) wins over
        // downloading, and such hits are never cached.
        int res = ImageUtil.getResourceIdByName(view.getContext(), holder.getFileName());
        if (res != 0) {
            synchronized (pending) {
                pending.remove(holder);
            }
            view.setImageResource(res);
            holder.setLoadedImageFullUrl(url);
            return;
        }
        // Putting the URL replaces any earlier one for this holder, so only its newest request can
        // finish.
        holder.clearImageNow();
        synchronized (pending) {
            pending.put(holder, url);
        }
        DownloadManager.instance().loadFile(url, new DownloadManager.DownloadDelegate() {
            public void downloadComplete(final DownloadManager.Download d) {
                // This check, made on the callback's thread, avoids queuing stale decodes. decode
                // checks again because the holder may be reused while its job is queued.
                if (!isWaiting(holder, url)) {
                    return;
                }
                decoder.execute(new Runnable() {
                    public void run() {
                        decode(holder, url, d);
                    }
                });
            }
        });
    }

    private boolean isWaiting(ViewHolder holder, String url) {
        synchronized (pending) {
            return url.equals(pending.get(holder));
        }
    }

    private void decode(final ViewHolder holder, final String url, DownloadManager.Download d) {
        if (!isWaiting(holder, url)) {
            return;
        }
        InputStream in = DownloadManager.instance().getInputStream(d);
        final BitmapDrawable drawable = in == null ? null : decodeStream(holder.getView().getContext(), in);
        if (drawable == null) {
            synchronized (pending) {
                // Removes only this URL's entry; a newer URL put meanwhile stays pending.
                if (url.equals(pending.get(holder))) {
                    pending.remove(holder);
                }
            }
            return;
        }
        // Cached even if the holder has moved on, so the next request for this URL hits the cache.
        cache.set(url, drawable);
        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                synchronized (pending) {
                    // Checked a third time because the holder may be reassigned between decoding
                    // and this runnable.
                    if (!url.equals(pending.get(holder))) {
                        return;
                    }
                    pending.remove(holder);
                }
                holder.setImage(drawable, url);
            }
        });
    }

    private static BitmapDrawable decodeStream(Context c, InputStream in) {
        try {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b == null ? null : new BitmapDrawable(c.getResources(), b);
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    /** Forgets every queued load; images already shown stay. */
    public void clearTasks() {
        synchronized (pending) {
            pending.clear();
        }
        // Drops decodes that have not started. A running decode then finds pending empty and
        // discards its result.
        decoder.getQueue().clear();
    }

    /** Decodes a content:// image (e.g. album art); null when there is none. */
    public static BitmapDrawable createBitmapDrawableFromUri(Uri uri) {
        Context c = RootAppBase.instance();
        try {
            InputStream in = c.getContentResolver().openInputStream(uri);
            // decodeStream closes the stream. A failure to open it yields null.
            return in == null ? null : decodeStream(c, in);
        } catch (Exception e) {
            return null;
        }
    }
}
