package com.belratix.base.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.controllers.RootGameController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen: applies CallCenter values and the registered on-create callbacks, tracks
 * the current screen in RootAppBase, and marks transitions between the game's own screens.
 */
public abstract class S8ActivityBase extends Activity {

    private static volatile boolean internalTransition;
    private static final Map<String, List<Object[]>> onCreateCallbacks = new HashMap<String, List<Object[]>>();
    private boolean active;

    public static boolean isInternalActivityTransition() {
        return internalTransition;
    }

    /** Memory the system still has available, in bytes. */
    public static long getAvailableMemory() {
        ActivityManager am = (ActivityManager) RootAppBase.instance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** Drops drawables and listeners below root so their bitmaps can be freed. */
    public static void unbindDrawables(View root) {
        if (root == null) {
            return;
        }
        if (root.getBackground() != null) {
            root.getBackground().setCallback(null);
            root.setBackgroundDrawable(null);
        }
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                unbindDrawables(g.getChildAt(i));
            }
            if (!(root instanceof AdapterView)) {
                g.removeAllViews();
            }
        }
    }

    /** After the named page's next onCreate, its public no-argument method is invoked. */
    public static void registerOnCreateCallBack(String activitySimpleName, String methodName) {
        registerOnCreateCallBack(activitySimpleName, methodName, new Class<?>[0], new Object[0]);
    }

    /** After the named page's next onCreate, its public method taking paramType is invoked with arg. */
    public static void registerOnCreateCallBack(String activitySimpleName, String methodName, Class<?> paramType, Object arg) {
        registerOnCreateCallBack(activitySimpleName, methodName, new Class<?>[] { paramType }, new Object[] { arg });
    }

    /** After the named page's next onCreate, its public method taking paramTypes is invoked with args. */
    public static void registerOnCreateCallBack(String name, String methodName, Class<?>[] paramTypes, Object[] args) {
        Object[] cb = { methodName, paramTypes, args };
        synchronized (onCreateCallbacks) {
            List<Object[]> list = onCreateCallbacks.get(name);
            if (list == null) {
                list = new ArrayList<Object[]>();
                onCreateCallbacks.put(name, list);
            }
            list.add(cb);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallCenter.activityCreated(this);
        onCreate();
        List<Object[]> list;
        synchronized (onCreateCallbacks) {
            list = onCreateCallbacks.remove(getClass().getSimpleName());
        }
        if (list != null) {
            for (Object[] cb : list) {
                try {
                    getClass().getMethod((String) cb[0], (Class<?>[]) cb[1]).invoke(this, (Object[]) cb[2]);
                } catch (Exception e) {
                    android.util.Log.e("Storm8", "on-create callback " + cb[0] + " failed", e);
                }
            }
        }
    }

    /** Screen setup, run after the CallCenter values are in place. */
    protected void onCreate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        internalTransition = false;
        RootAppBase.instance().setCurrentActivity(this);
        if (RootAppBase.instance().isBackgroundActivity(this)) {
            CallCenter.clearValues();
        }
        RootGameController gc = (RootGameController) ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTROLLER);
        if (RootAppBase.hasLoaded && gc != null) {
            gc.gameResumed();
        }
    }

    @Override
    protected void onPause() {
        active = false;
        if (!internalTransition) {
            // Leaving the game, not moving to another of its screens.
            RootGameController gc = (RootGameController) ConfigManager.instance().getValue(ConfigManager.C_GAME_CONTROLLER);
            if (gc != null) {
                gc.gameStopped();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CallCenter.activityDestroyed(this);
        RootAppBase app = RootAppBase.instance();
        if (app.currentActivity() == this) {
            app.setCurrentActivity(null);
        }
        super.onDestroy();
    }

    /** Closing a page other than the game screen returns to the game, so it counts as internal. */
    @Override
    public void finish() {
        if (!RootAppBase.instance().isBackgroundActivity(this)) {
            internalTransition = true;
        }
        super.finish();
    }

    /** True between onResume and onPause. */
    public boolean isActive() {
        return active;
    }

    /** Releases what the screen holds. */
    public void dealloc() {
    }

    /** Redraws the screen's content. */
    public void refresh() {
    }

    public Context getContext() {
        return this;
    }

    /**
     * Starts the next screen with the given animations and sound. A screen other than the
     * background (game) screen finishes, so the game screen stays underneath.
     */
    public void transitToActivity(Intent i, int enterAnim, int exitAnim, int soundId) {
        internalTransition = true;
        try {
            startActivity(i);
        } catch (RuntimeException e) {
            internalTransition = false;
            throw e;
        }
        overridePendingTransition(enterAnim, exitAnim);
        RootAppBase app = RootAppBase.instance();
        app.playSound(soundId);
        if (!app.isBackgroundActivity(this)) {
            finish();
        }
    }
}
