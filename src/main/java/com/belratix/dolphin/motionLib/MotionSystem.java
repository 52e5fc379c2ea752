/*
 * Loads compositions by name through downloads. compositionFromFile needs the atlas texture
 * coordinates first, then looks in the shared map keyed by the name plus ".bin", and on a miss
 * with nothing pending marks the name pending and starts a download. downloadComplete hands each
 * ".bin" file to the worker pool, which deserializes it into the map and then clears the pending
 * mark, so callers get null until a later call finds the entry. compositions and parsePending are
 * static and each is locked on itself.
 */
package com.belratix.dolphin.motionLib;

import android.util.Log;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.SerializationHelper;
import com.belratix.base.util.StormUtil;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MotionSystem implements DownloadManager.DownloadDelegate {
    
    private static final int MAX_WORKER_NUMBER = 5;
    
    public static MotionSystem instance;
    private static final String kJsonBinaryExt = ".bin";
    private static final String kMotionLogTag = "MOTION";

    private static ThreadPoolExecutor pool;
    public static StormHashMap compositions;
    private static Set<String> parsePending;
    
    static {
        // The constructor also assigns the static compositions map and pool.
        instance = new MotionSystem();
        parsePending = new HashSet<String>();
    }
    
    private MotionSystem() {
        compositions = new StormHashMap();
        
        pool = new ThreadPoolExecutor(
                1,
                MAX_WORKER_NUMBER,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue());
    }

    /**
     * "domdocument" becomes "domdocument.txt".
     */
    private String getTexCoordFileName(String fileName) {
        return fileName + ".txt";
    }

    // Get Composition for given json file
    public CachedComposition compositionFromFile(String jsonFile, String atlasFileBase) {
        CachedComposition composition = null;
        if (jsonFile != null) {
            // Without an atlas base the JSON name minus its last extension is used: "anim.json"
            // gives "anim".
            if (atlasFileBase == null) {
                atlasFileBase = jsonFile.substring(0, jsonFile.lastIndexOf('.'));
                if (atlasFileBase == null) {
                    return composition;
                }
            }
            
            // texMap is only checked here; the composition loads only once the atlas coordinates
            // are available.
            StormHashMap texMap = TextureManager.instance.texCoordsFromFile(getTexCoordFileName(atlasFileBase));
            if (texMap != null) {
                composition = animationDataFromFile(jsonFile, atlasFileBase);
            }
        }
        return composition;
    }

    private CachedComposition animationDataFromFile(String jsonFile, String atlasFileBase) {
        // The map key, download name and pending entry all use this suffixed name, e.g.
        // "domdocument_parsed.json.bin".
        jsonFile += kJsonBinaryExt;
        CachedComposition composition = null;
        
        synchronized (compositions) {
            composition = (CachedComposition)compositions.get(jsonFile);
        }
        
        // try from binary file
        if (composition == null) {
            // check if parsing on worker
            synchronized(parsePending) {
                // A worker is still parsing this file, so return null rather than start another
                // download.
                if (parsePending.contains(jsonFile)) {
                    return null;
                }
            }
            
            composition = loadAnimationFromBinary(jsonFile, atlasFileBase);
        }
        return composition;
    }

    private CachedComposition loadAnimationFromBinary(String binaryFile, String atlasFileBase) {
        CachedComposition composition = null;
        String url = ImageUtilExtensions.animationUrlWithFileName(binaryFile);
        
        DownloadManager dm = DownloadManager.instance();
        // If a download for the URL has already started, nothing is queued and null is returned.
        if (!dm.isDownloadStarted(url)) {
            // Marked before loadFile, so a request during the download sees it as pending.
            synchronized (parsePending) {
                parsePending.add(binaryFile);
            }
            dm.loadFile(url, this);
            // The map has an entry here only if processing already finished.
            synchronized (compositions) {
                composition = (CachedComposition)compositions.get(binaryFile);
            }
        }
        return composition;
    }

    /**
     * Stores under download.filename, so later lookups find it only where that equals the suffixed
     * name used as the key.
     */
    private void processAnimBinaryDownload(DownloadManager.Download download) {
        String binaryFile = download.filename;
        
        try (InputStream input = DownloadManager.instance().getInputStream(download)) {
            CachedComposition cachedComp = (CachedComposition)SerializationHelper.deserializeObject(input);
            if (cachedComp != null) {
                // add to compositions dict
                synchronized (compositions) {
                    StormUtil.S8Assert(!compositions.containsKey(binaryFile), "MotionSystem.compositions already has file " + binaryFile);
                    compositions.put(binaryFile, cachedComp);
                }
            }
        } catch (Exception e) {
            Log.e("Storm8", "Error in reading binary file:", e);
        }
    }


    @Override
    public void downloadComplete(final DownloadManager.Download download) {
        String filename = download.filename;
        // Takes the text from the last dot: "a.json.bin" gives ".bin".
        String ext = filename.substring(filename.lastIndexOf('.'), filename.length());
        if (ext.equalsIgnoreCase(kJsonBinaryExt)) {
            MotionSystem.pool.execute(new Runnable() {
                @Override
                public void run() {
                    // Pool threads are reused, so each task lowers the same thread's priority by
                    // one until it reaches Thread.MIN_PRIORITY.
                    int i = Thread.currentThread().getPriority();
                    if (i > Thread.MIN_PRIORITY) {
                        Thread.currentThread().setPriority(i - 1);
                    }
                    
                    MotionSystem.this.processAnimBinaryDownload(download);
                    
                    // Cleared only after the map is filled, so a request in between finds the
                    // composition instead of starting a second download.
                    synchronized (MotionSystem.parsePending) {
                        MotionSystem.parsePending.remove(download.filename);
                    }
                }
            });
        }else if (ext.equalsIgnoreCase(".txt")) {
            Log.e("Storm8", "Error: MotionSystem/downloadComplete: txt file should be handled by TextureManager.");
        }
    }
    
    public void clearMotionAndParticleCache() {
    }
}
