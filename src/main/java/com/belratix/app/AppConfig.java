/*
 * Holds the app's fixed build constants and a few switches that can be changed at run time. init
 * layers this app's settings on top of the shared ones. It first runs AppConfigBase.init, then
 * turns on several ConfigManager features and stores the CDN version. Because these calls come
 * after the base setup, they are applied after whatever the base code sets. Finally it registers
 * two model classes by name so they get their special behaviour.
 */
package com.belratix.app;

import android.os.Build;

import com.belratix.app.model.Attraction;
import com.belratix.base.ConfigManager;
import com.belratix.creature.model.Creature;
import com.belratix.dolphin.AppConfigBase;

public class AppConfig extends AppConfigBase {
    public static final String LOG_TAG = "Storm8";

    // Define your external configuration here
    public static boolean ENABLE_IAP = true;
    /**
     * Not final, like ENABLE_IAP above, so code can reassign it at run time; the static final
     * fields around it are fixed when the app is built.
     */
    public static String MARKET_SOURCE = "androidmarket";
	public static final String CLIENT_VERSION = "1.0.5.3";
    public static final String CLIENT_CONTENT_CDN_VERSION = "1020";
    public static final String BASE_HOST = "api.game.example";

    // Non game identifying information
    public static final String EMULATOR_UDID = "200142d4efd4c87b";
    public static final String OS_NAME = "Android";
    /**
     * The SDK level is zero-padded to two digits and joined to the release string with an
     * underscore, so level 7 gives "07_" followed by the release text.
     */
    public static final String OS_VERSION = String.format("%02d_%s", Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
    public static final String MEMORY = "Memory";

    public static final boolean ARTIST_BUILD = false;

    // QA build
    public static final boolean IS_QA = false;

    // Debugging flags
    public static final boolean ENABLE_TOAST = false;
    public static final boolean ENABLE_STRICT_MODE = false;
    public static final boolean MEM_USAGE_LOGGING = false;
    public static final boolean GL_LOGGING = false;
    
    // Enable debug logging for api request and responses
    public static final boolean API_LOGGING = false;
    /**
     * These switches are static final, so turning one on means rebuilding the app rather than
     * changing it while the game runs.
     */
    public static final boolean ACTION_LOGGING = false;
    public static final boolean IAP_LOGGING = false;
    public static final boolean INFO_LOGGING = false;
    public static final boolean MUSIC_LOGGING = false;
    public static final boolean INPUT_LOGGING = false;
    public static final boolean C2DM_LOGGING = false;

    // feature switch
    public static final boolean DISABLE_OFFLINE_CACHE = false;
    
    public static void init() {
        // Default configuration
        AppConfigBase.init();
        
        // Override default configuration here
        ConfigManager cm = ConfigManager.instance();
        cm.turnOn(ConfigManager.C_USE_BLOCK_EXPANSION);
        cm.turnOn(ConfigManager.C_NEW_ITEM_MOVE_MODE);
        cm.turnOn(ConfigManager.C_MARKET_TAB_SWITCH);
        cm.turnOn(ConfigManager.C_USE_BOARD_RATING);
        cm.turnOn(ConfigManager.C_USE_FLEX_BLOCK_EXPANSION);
        // The CDN version goes into ConfigManager as a string, so code that reads configuration by
        // key picks it up from there rather than from this class.
        cm.setValue(ConfigManager.C_CLIENT_CONTENT_CDN_VERSION, CLIENT_CONTENT_CDN_VERSION);

        // Classes with special behavior, registered by name
        nameClassMap.put("Attraction", Attraction.class);
        // Each entry maps a type name string to its model class, so a lookup by that name resolves
        // to the app-specific class.
        nameClassMap.put("Creature", Creature.class);
    }
}
