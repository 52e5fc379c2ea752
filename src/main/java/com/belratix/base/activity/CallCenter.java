package com.belratix.base.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of screens by simple class name. Values set for a screen are kept and written into
 * its public fields each time it is created (and at once into a live instance), until the game
 * screen comes back to the front.
 */
public class CallCenter {

    private static final Map<String, Class<?>> activityClasses = new HashMap<String, Class<?>>();
    private static final Map<String, Map<String, Object>> pendingValues = new HashMap<String, Map<String, Object>>();
    private static final Map<String, S8ActivityBase> liveActivities = new HashMap<String, S8ActivityBase>();
    private static GameActivity gameActivity;
    private static S8ActivityBase backgroundActivity;

    public static void registerActivityClass(Class<?> c) {
        activityClasses.put(c.getSimpleName(), c);
    }

    /** An intent for the registered page; an unknown or null name throws ActivityNotFoundException. */
    public static Intent getActivityIntent(Context ctx, String activitySimpleName) {
        Class<?> c = activitySimpleName == null ? null : activityClasses.get(activitySimpleName);
        if (c == null) {
            throw new ActivityNotFoundException("No page registered as " + activitySimpleName);
        }
        Intent i = new Intent(ctx, c);
        if (backgroundActivity != null && backgroundActivity.getClass() == c) {
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        return i;
    }

    /** Stores a value for the page's public field; a live page gets it at once. */
    public static void set(String activitySimpleName, String fieldName, Object value) {
        synchronized (pendingValues) {
            Map<String, Object> values = pendingValues.get(activitySimpleName);
            if (values == null) {
                values = new HashMap<String, Object>();
                pendingValues.put(activitySimpleName, values);
            }
            values.put(fieldName, value);
        }
        S8ActivityBase live = liveActivities.get(activitySimpleName);
        if (live != null) {
            setField(live, fieldName, value);
        }
    }

    /** The field of the live page, else the stored value, else null. */
    public static Object get(String activitySimpleName, String fieldName) {
        S8ActivityBase live = liveActivities.get(activitySimpleName);
        if (live != null) {
            try {
                return live.getClass().getField(fieldName).get(live);
            } catch (Exception e) {
                return null;
            }
        }
        synchronized (pendingValues) {
            Map<String, Object> values = pendingValues.get(activitySimpleName);
            return values == null ? null : values.get(fieldName);
        }
    }

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    public static void registerGameActivity(GameActivity a) {
        gameActivity = a;
        RootAppBase app = RootAppBase.instance();
        if (app != null) {
            app.postRegisterGameActivity(a);
        }
    }

    public static void registerBackgroundActivity(S8ActivityBase a) {
        backgroundActivity = a;
    }

    /** Called from S8ActivityBase.onCreate: records the page and writes its stored values. */
    static void activityCreated(S8ActivityBase a) {
        String name = a.getClass().getSimpleName();
        liveActivities.put(name, a);
        Map<String, Object> copy = null;
        synchronized (pendingValues) {
            Map<String, Object> values = pendingValues.get(name);
            if (values != null) {
                copy = new HashMap<String, Object>(values);
            }
        }
        if (copy != null) {
            for (Map.Entry<String, Object> e : copy.entrySet()) {
                setField(a, e.getKey(), e.getValue());
            }
        }
    }

    /** Drops every stored value: a flow of pages ends when the game screen is back in front. */
    static void clearValues() {
        synchronized (pendingValues) {
            pendingValues.clear();
        }
    }

    static void activityDestroyed(S8ActivityBase a) {
        String name = a.getClass().getSimpleName();
        if (liveActivities.get(name) == a) {
            liveActivities.remove(name);
        }
    }

    private static void setField(Object target, String fieldName, Object value) {
        try {
            Field f = target.getClass().getField(fieldName);
            if (value == null && f.getType().isPrimitive()) {
                return;
            }
            f.set(target, value);
        } catch (Exception e) {
            android.util.Log.d("Storm8", "CallCenter.set " + fieldName + ": " + e);
        }
    }
}
