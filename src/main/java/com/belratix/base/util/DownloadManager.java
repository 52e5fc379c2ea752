package com.belratix.base.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.belratix.app.AppConfig;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches content files by URL from the content host and keeps them in the app's cache dir
 * (s8cache/<file name>). Bundled assets are used without a request. Delegates are told on the UI
 * thread, also when the fetch failed (Download.failed, no target file).
 */
public class DownloadManager {

    /** Told when a file is ready or has failed. */
    public interface DownloadDelegate {
        void downloadComplete(Download download);
    }

    /** One file: its name, where it lives, and what each delegate passed with it. */
    public static class Download {
        public String url;
        /** File name with extension, from the URL's last path segment. */
        public String filename;
        /** True when the file comes from the app's assets. */
        public boolean inBundle;
        /** Local path of the fetched file; null for a bundled or failed one. */
        public String targetFile;
        /** True when the file could not be fetched (e.g. HTTP 404). */
        public boolean failed;
        boolean done;
        final Map<DownloadDelegate, StormHashMap> delegates = new LinkedHashMap<DownloadDelegate, StormHashMap>();

        /** The info that this delegate passed to loadFile, or null. */
        public StormHashMap data(DownloadDelegate d) {
            synchronized (delegates) {
                return delegates.get(d);
            }
        }
    }

    private static DownloadManager instance;
    private final Map<String, Download> downloads = new HashMap<String, Download>();
    private final ExecutorService pool = Executors.newFixedThreadPool(2, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DownloadManager");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized DownloadManager instance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** http://BASE_HOST/content/CDN_VERSION/ */
    private static String contentBaseUrl() {
        return "http://" + ConfigManager.instance().stringValue(ConfigManager.C_BASE_HOST)
                + "/content/" + AppConfig.CLIENT_CONTENT_CDN_VERSION + "/";
    }

    /** URL of a sound file on the content host. */
    public static String defaultSoundUrlWithFileName(String file) {
        return contentBaseUrl() + "sounds/" + file;
    }

    public void loadFile(String url, DownloadDelegate d) {
        loadFile(url, d, null);
    }

    /** Starts (or joins) the fetch of url; d is told when it ends, and data(d) returns info. */
    public void loadFile(String url, DownloadDelegate d, StormHashMap info) {
        final Download dl;
        boolean start = false;
        synchronized (downloads) {
            Download existing = downloads.get(url);
            if (existing == null) {
                existing = new Download();
                existing.url = url;
                existing.filename = fileNameOf(url);
                downloads.put(url, existing);
                start = true;
            }
            dl = existing;
        }
        boolean done;
        synchronized (dl.delegates) {
            if (d != null) {
                dl.delegates.put(d, info);
            }
            done = dl.done;
        }
        if (done && d != null) {
            notify(dl, d);
        } else if (start) {
            pool.execute(new Runnable() {
                public void run() {
                    fetch(dl);
                }
            });
        }
    }

    public boolean isDownloadStarted(String url) {
        synchronized (downloads) {
            return downloads.containsKey(url);
        }
    }

    /** A stream of the file: the cached file, the bundled asset (parts joined), or null. */
    public InputStream getInputStream(Download d) {
        try {
            if (d.inBundle) {
                List<String> parts = getBundleFilesWithPrefix(d.filename);
                AssetManager assets = RootAppBase.instance().getAssets();
                if (parts.size() == 1) {
                    return assets.open(parts.get(0));
                }
                Vector<InputStream> streams = new Vector<InputStream>();
                for (String p : parts) {
                    streams.add(assets.open(p));
                }
                return new SequenceInputStream(streams.elements());
            }
            if (d.targetFile != null) {
                return new FileInputStream(d.targetFile);
            }
        } catch (Exception e) {
            Log.d("Storm8", "DownloadManager: cannot open " + d.filename + ": " + e);
        }
        return null;
    }

    /** Asset paths of the file, or of its split parts (name.0, name.1, ...) in order. */
    public List<String> getBundleFilesWithPrefix(String fileName) {
        List<String> result = new ArrayList<String>();
        try {
            String[] names = RootAppBase.instance().getAssets().list("");
            if (names != null) {
                for (String n : names) {
                    if (n.equals(fileName) || (n.startsWith(fileName + ".") && n.substring(fileName.length() + 1).matches("\\d+"))) {
                        result.add(n);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Storm8", "DownloadManager: cannot list assets: " + e);
        }
        Collections.sort(result, new Comparator<String>() {
            public int compare(String a, String b) {
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });
        return result;
    }

    private static String fileNameOf(String url) {
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        return s.substring(s.lastIndexOf('/') + 1);
    }

    private void fetch(Download dl) {
        if (!getBundleFilesWithPrefix(dl.filename).isEmpty()) {
            dl.inBundle = true;
        } else {
            File dir = new File(RootAppBase.instance().getCacheDir(), "s8cache");
            File target = new File(dir, dl.filename);
            if (target.exists() || download(dl.url, dir, target)) {
                dl.targetFile = target.getAbsolutePath();
            } else {
                dl.failed = true;
            }
        }
        List<DownloadDelegate> toTell;
        synchronized (dl.delegates) {
            dl.done = true;
            toTell = new ArrayList<DownloadDelegate>(dl.delegates.keySet());
        }
        for (DownloadDelegate d : toTell) {
            notify(dl, d);
        }
    }

    /** HTTP GET into a temporary file, renamed on success. */
    private static boolean download(String url, File dir, File target) {
        HttpURLConnection conn = null;
        File tmp = new File(dir, target.getName() + ".part");
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("Storm8", "DownloadManager: HTTP " + conn.getResponseCode() + " for " + url);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return tmp.renameTo(target);
        } catch (Exception e) {
            Log.d("Storm8", "DownloadManager: " + url + " failed: " + e);
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void notify(final Download dl, final DownloadDelegate d) {
        RootAppBase.runOnUiThread(new Runnable() {
            public void run() {
                d.downloadComplete(dl);
            }
        });
    }
}
