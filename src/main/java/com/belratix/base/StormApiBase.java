package com.belratix.base;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * Server calls: an HTTP POST of form parameters to http://BASE_HOST/callName, answered by a JSON
 * object that ModelObjectManager parses. Calls run one at a time, in order, off the UI thread; the
 * result reaches the delegate on the UI thread. A failed connection gives success=false and
 * connectionError=true.
 */
public abstract class StormApiBase {

    private static final int TIMEOUT_MS = 30000;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "StormApi");
            t.setDaemon(true);
            return t;
        }
    });

    /** Uploads the queued change events; a null delegate means nobody waits for the answer. */
    public abstract void applyChanges(StormApiRequestDelegate d);

    /** Fetches the ads again and stores them in the game context's ads. */
    public void getAds(final StormApiRequestDelegate d) {
        callApi("getAds", null, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                RootGameContext context = RootGameContext.instance();
                if (result.getBoolean("success") && context != null && result.get("ads") instanceof StormHashMap) {
                    context.ads = result.getDictionary("ads");
                }
                if (d != null) {
                    d.apiCalledWithResult(result);
                }
            }
        });
    }

    /** Sends the call on the worker thread; d (may be null) gets the result on the UI thread. */
    protected void callApi(final String callName, final Map<String, String> params, final StormApiRequestDelegate d) {
        worker.execute(new Runnable() {
            public void run() {
                final StormHashMap result = request(callName, params);
                if (d != null) {
                    RootAppBase.runOnUiThread(new Runnable() {
                        public void run() {
                            d.apiCalledWithResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on the worker thread with the raw reply and its parsed form, before the delegate
     * sees it. Subclasses may keep the JSON or merge data here.
     */
    protected void didReceiveResponse(String callName, JSONObject json, StormHashMap result) {
    }

    private StormHashMap request(String callName, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            String host = ConfigManager.instance().stringValue(ConfigManager.C_BASE_HOST);
            conn = (HttpURLConnection) new URL("http://" + host + "/" + callName).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = encode(params).getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("Storm8", callName + ": HTTP " + conn.getResponseCode());
                return connectionError();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            StormHashMap result = new ModelObjectManager().parseHashMap(json);
            if (result == null) {
                return connectionError();
            }
            didReceiveResponse(callName, json, result);
            return result;
        } catch (Exception e) {
            Log.d("Storm8", callName + " failed: " + e);
            return connectionError();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                  .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static StormHashMap connectionError() {
        StormHashMap r = new StormHashMap();
        r.put("success", Boolean.FALSE);
        r.put("connectionError", Boolean.TRUE);
        return r;
    }
}
