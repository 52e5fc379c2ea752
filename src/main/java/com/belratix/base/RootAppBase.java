package com.belratix.base;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.belratix.app.AppConfig;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.ProcessingView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Application base: registers the shared objects, runs the configuration, loads sounds, reads
 * the offline cache and logs in. Keeps the current screen and the game-variant flags.
 */
public abstract class RootAppBase extends Application {

    private static RootAppBase rootInstance;
    private static Handler mainHandler;

    // Game-variant flags, set by the subclass from the package name.
    public static boolean FARM_STORY, CITY_STORY, RESTAURANT_STORY, BAKERY_STORY, TREASURE_STORY, FASHION_STORY,
            ZOO_STORY, ZOO_STORY2, ANIMAL_STORY, PETSHOP_STORY, NEW_ITEM_MOVE_MODE, USE_BLOCK_EXPANSION,
            NIGHTCLUB_STORY, EMPIRE_STORY, CRIME_STORY, RPG_STORY, DRAGON_STORY, CREATURE_STORY, MONSTER_STORY;

    /** True after the first successful login. */
    public static boolean hasLoaded;
    /** True while the server answers; a connection error clears it. */
    public static boolean isNetworkAlive;

    public SharedPreferences preferences;
    protected SoundPool soundPool;
    protected Map<String, Integer> loadedSounds;
    private final Map<String, Integer> loopingStreams = new HashMap<String, Integer>();
    protected volatile boolean offlineCachePopulated, apiCallCompleted;
    protected StormHashMap loginCallResult;
    protected long syncTime;
    protected ProcessingView processingView;
    private S8ActivityBase currentActivity;

    public static RootAppBase instance() {
        return rootInstance;
    }

    public static boolean FARM_STORY() { return FARM_STORY; }
    public static boolean CITY_STORY() { return CITY_STORY; }
    public static boolean RESTAURANT_STORY() { return RESTAURANT_STORY; }
    public static boolean TREASURE_STORY() { return TREASURE_STORY; }
    public static boolean FASHION_STORY() { return FASHION_STORY; }
    public static boolean ZOO_STORY() { return ZOO_STORY; }
    /** The flag field is named ZOO_STORY2. */
    public static boolean ZOO2_STORY() { return ZOO_STORY2; }
    public static boolean ANIMAL_STORY() { return ANIMAL_STORY; }
    public static boolean NIGHTCLUB_STORY() { return NIGHTCLUB_STORY; }
    public static boolean RPG_STORY() { return RPG_STORY; }
    public static boolean DRAGON_STORY() { return DRAGON_STORY; }
    public static boolean MONSTER_STORY() { return MONSTER_STORY; }

    /** Block expansions placed on the board: the variant flag or the configuration switch. */
    public static boolean HAS_ON_BOARD_EXPANSION() {
        return USE_BLOCK_EXPANSION || ConfigManager.instance().boolValue(ConfigManager.C_USE_BLOCK_EXPANSION);
    }

    /** Wall and ground tiles exist only in the ZOO2 variant. */
    public static boolean HAS_WALLS_AND_GROUND() {
        return ZOO_STORY2;
    }

    /** Runs r on the main thread: at once when already there, else posted. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        synchronized (RootAppBase.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    /** Moves from the current screen to the registered page. soundId 0 plays nothing. */
    public static void jumpToPage(String pageSimpleName, int enterAnim, int exitAnim, int soundId) {
        S8ActivityBase cur = rootInstance == null ? null : rootInstance.currentActivity();
        if (cur != null) {
            cur.transitToActivity(CallCenter.getActivityIntent(cur, pageSimpleName), enterAnim, exitAnim, soundId);
        }
    }

    /** Native heap in use, in bytes. */
    public static long getMem() {
        return Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        rootInstance = this;
        ConfigManager cm = ConfigManager.instance();
        cm.setValue(ConfigManager.C_APP_BASE, this);
        AppConfig.init();
        preferences = getSharedPreferences(getApplicationInfo().packageName, MODE_PRIVATE);
        GameContext.instance();
        cm.setValue(ConfigManager.C_STORM_API, StormApi.instance());
        cm.setValue(ConfigManager.C_DIALOG_MANAGER, DialogManager.instance());

        registerActivities();
        loadSound();

        offlineCachePopulated = false;
        apiCallCompleted = false;
        new Thread("OfflineCache") {
            public void run() {
                populateCachedData(AppConfig.DISABLE_OFFLINE_CACHE ? null : GameContextOfflineCacheManager.instance().readFromDisk());
            }
        }.start();
        login();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /** Registers the pages the base layer owns; subclasses add theirs after calling super. */
    protected void registerActivities() {
    }

    public abstract boolean isBackgroundActivity(S8ActivityBase activity);

    /** Applies the offline cache (null when there is none); runs off the UI thread. */
    protected abstract void populateCachedData(JSONObject cache);

    public abstract void login();
    public abstract boolean canPlaySound();
    public abstract void postRegisterGameActivity(S8ActivityBase gameActivity);
    public abstract Class<?> getBackgroundActivityClass();
    public abstract void completed(Object data);
    public abstract void saveFarmStateToServer();
    public abstract void showDialogOnLogin();

    /** Creates a fresh sound pool; subclasses load their sounds after calling super. */
    public void loadSound() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        loadedSounds = new HashMap<String, Integer>();
    }

    /** Loads raw resource <name> once; an unknown or already loaded name is skipped. */
    public void loadSound(String rawName) {
        if (loadedSounds.containsKey(rawName)) {
            return;
        }
        int resId = ResourceHelper.getRaw(rawName);
        if (resId != 0) {
            loadedSounds.put(rawName, soundPool.load(this, resId, 1));
        }
    }

    /** Loads a downloaded sound file under the given name. */
    public void loadSoundFromCache(String file, String name) {
        if (file != null && name != null && soundPool != null) {
            loadedSounds.put(name, soundPool.load(file, 1));
        }
    }

    public void playSound(String name) {
        playSound(name, false);
    }

    /** Plays a loaded sound when sound is on; a looping one runs until stopSound. */
    public void playSound(String name, boolean loop) {
        Integer id = loadedSounds == null ? null : loadedSounds.get(name);
        if (id == null || !canPlaySound()) {
            return;
        }
        int stream = soundPool.play(id, 1f, 1f, 1, loop ? -1 : 0, 1f);
        if (loop) {
            synchronized (loopingStreams) {
                loopingStreams.put(name, stream);
            }
        }
    }

    /** Plays a sound by its SoundPool id; 0 plays nothing. */
    public void playSound(int soundId) {
        if (soundId != 0 && soundPool != null && canPlaySound()) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public void stopSound(String name) {
        Integer stream;
        synchronized (loopingStreams) {
            stream = loopingStreams.remove(name);
        }
        if (stream != null && soundPool != null) {
            soundPool.stop(stream);
        }
    }

    public void playTapSound() {
        playSound("main_menu_clicked");
    }

    public S8ActivityBase currentActivity() {
        return currentActivity;
    }

    /** Called by S8ActivityBase when a screen comes to the front or goes away (null). */
    public void setCurrentActivity(S8ActivityBase activity) {
        currentActivity = activity;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Marks the network as down and shows the connection-error dialog once. */
    public void showConnectionError(String msg) {
        isNetworkAlive = false;
        if (currentActivity != null && !ViewUtil.isConnectionErrorShowing()) {
            ConnectionErrorDialogView.getView(currentActivity, msg).show();
        }
    }

    /** Shows a notice that has no text or no button: its text, else its html as plain text. */
    public void showMandatoryDialog(MandatoryNotice n) {
        if (currentActivity == null) {
            return;
        }
        String text = n.text;
        if ((text == null || text.length() == 0) && n.html != null) {
            text = Html.fromHtml(n.html).toString();
        }
        MessageDialogView.getView(currentActivity, "header_success.png", text, n.buttonText, n.buttonImage, n.action).show();
    }

    /** Launches the installed app, or opens its store page. */
    public void startGameApp(String packageName) {
        if (packageName == null) {
            return;
        }
        Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (Exception e) {
            // no app can open it
        }
    }
}
