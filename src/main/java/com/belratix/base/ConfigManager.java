/*
 * Holds application-wide settings in one lazily created, process-wide instance backed by a
 * StormHashMap. The string constants are the keys: flag keys are set with turnOn or turnOff and
 * read with boolValue, while other keys hold arbitrary objects through setValue and getValue, such
 * as the app base object that DisplayNotice reads back under C_APP_BASE. All reads and writes go
 * through the single map, so a later write to a key replaces whatever an earlier call stored
 * there. Callers must get the object through instance(), the only place the map is created.
 */
package com.belratix.base;

import com.belratix.app.model.Cell;

public class ConfigManager {

	// General client status configuration
	public static final String C_BAKERY_STORY           = "BAKERY_STORY";
	public static final String C_RESTAURANT_STORY       = "RESTAURANT_STORY";
	public static final String C_FARM_STORY             = "FARM_STORY";
	public static final String C_FASHION_STORY          = "FASHION_STORY";
	public static final String C_NIGHTCLUB_STORY        = "NIGHTCLUB_STORY";
	public static final String C_CITY_STORY             = "CITY_STORY";
	public static final String C_KNIGHT_WARS            = "KNIGHT_WARS";
	
	public static final String C_PREMIUM                = "PREMIUM";
	public static final String C_POINTS                 = "POINTS";
	public static final String C_SOUNDS_LOADED          = "SOUNDS_LOADED";

	public static final String C_USE_BLOCK_EXPANSION      = "USE_BLOCK_EXPANSION";
	public static final String C_USE_FLEX_BLOCK_EXPANSION = "USE_FLEX_BLOCK_EXPANSION";
	public static final String C_USE_BOARD_RATING         = "USE_BOARD_RATING";
	public static final String C_USE_TIMING_EXPANSION     = "USE_TIMING_EXPANSION";

	// Build configuration
	public static final String C_ENV_CASUAL           = "ENV_CASUAL";
	public static final String C_ENV_QA               = "ENV_QA";
	public static final String C_ENV_PROD             = "ENV_PROD";
	public static final String C_ENV_DOLPHIN          = "ENV_DOLPHIN";
	public static final String C_ENV_PROD_TEST        = "ENV_PROD_TEST";
	public static final String C_ENV_LOCAL            = "C_ENV_LOCAL";

	public static final String C_PLIST                = "USE_PLIST";
	public static final String C_SCALING_FACTOR       = "SCALING_FACTOR";
	public static final String C_OFFLINE_CACHE        = "OFFLINE_CACHE";
	public static final String C_ITEM_MOVE_VIEW       = "ItemMoveView";
	public static final String C_CAMERA_VIEW          = "CameraView";
	public static final String C_ARTIST_BUILD         = "ARTIST_BUILD";
	public static final String C_FAKE_DELAY           = "FAKE_DELAY";
	public static final String C_API_USE_MAIN_THREAD  = "API_USE_MAIN_THREAD";
	public static final String C_API_LOGGING          = "API_LOGGING";
	public static final String C_DOWNLOAD_MANAGER_LOGGING  = "DOWNLOAD_MANAGER_LOGGING";
	public static final String C_QUEST_LOGGING        = "QUEST_LOGGING";
	public static final String C_MODE_LOGGING         = "MODE_LOGGING";
	public static final String C_STARTUP_LOGGING      = "STARTUP_LOGGING";
	public static final String C_OPENGL_GC     		  = "OPENGL_GC";
	public static final String C_OPENGL_GC_LOGGING    = "OPENGL_GC_LOGGING";
	public static final String C_TEXTURE_LOGGING      = "TEXTURE_LOGGING";
	public static final String C_INPUT_LOGGING        = "INPUT_LOGGING";
	public static final String C_IMAGE_CACHE_LOGGING  = "IMAGE_CACHE_LOGGING";
	public static final String C_LOCAL_PARTICLE_SCHEMES  = "LOCAL_PARTICLE_SCHEMES";
	
	public static final String C_TUTORIAL_LOGGING     = "TUTORIAL_LOGGING";

	public static final String C_PACKAGES_ENABLED     = "PACKAGES_ENABLED";

	public static final String C_BASE_HOST            = "BASE_HOST";

	public static final String C_CUSTOM_FONTS         = "CUSTOM_FONTS";

	public static final String C_SHOW_EXTRA_SETTINGS  = "SHOW_EXTRA_SETTINGS";
	public static final String C_SHOW_FPS             = "SHOW_FPS";

	public static final String C_CLIENT_VERSION       = "CLIENT_VERSION";
	public static final String C_CLIENT_CONTENT_CDN_VERSION = "CLIENT_CONTENT_CDN_VERSION";

	public static final String C_SECURE_S8CACHE       = "SECURE_S8CACHE";
	public static final String C_SECURE_S8CACHE_SALT  = "SECURE_S8CACHE_SALT";

	public static final String IS_HIGH_END_DEVICE     = "IS_HIGH_END_DEVICE";

	public static final String C_DISABLE_AVATAR_STATUS  = "DISABLE_AVATAR_STATUS";

	// classes
	public static final String C_APP_BASE            = "AppBase";
	public static final String C_CUSTOM_FONT_HELPER  = "CustomFontHelper";
	public static final String C_ON_BOARD_BLOCK_EXPANSION  = "OnBoardBlockExpansion";
	public static final String C_DIALOG_MANAGER      = "DialogManager";
	public static final String C_STORM_API      	 = "StormApi";
	public static final String C_GAME_CONTEXT        = "GameContext";
	public static final String C_GAME_CONTROLLER     = "GameController";
	public static final String C_CASUAL_LOGIN_REQUIRED     = "CASUAL_LOGIN_REQUIRED";
	
	public static final String C_NEW_ITEM_MOVE_MODE   = "NEW_ITEM_MOVE_MODE";
	
	public static final String C_CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH = "CASUAL_SKIP_SYNC_MUSIC_AFTER_SPLASH";
	public static final String C_CASUAL_NO_DEFAULT_BACKGROUND_MUSIC = "CASUAL_NO_DEFAULT_BACKGROUND_MUSIC";
	
	public static final String C_MARKET_TAB_SWITCH = "MARKET_TAB_SWITCH";
	
	public static final String C_CASH_REDEMPTION_SCHEDULE = "CASH_REDEMPTION_SCHEDULE";
	
	/**
	 * Stays null until the first instance() call creates the manager.
	 */
	private static ConfigManager configManager                 = null;
	/**
	 * Assigned only inside instance(); a ConfigManager built with the default constructor keeps
	 * this null, and every accessor would then throw NullPointerException.
	 */
	private                   StormHashMap configByKey;
	
	/**
	 * The first call creates the manager and its map together; later calls return that same
	 * object, so all callers share one set of values.
	 */
	public static ConfigManager instance() {
		if (configManager == null) {
			configManager = new ConfigManager();
			configManager.configByKey = new StormHashMap();
		}
		return configManager;
	}
	
	/**
	 * Reads the entry written by turnOn or turnOff, which store Boolean objects under the key.
	 */
	public boolean boolValue(String key) {
		return configByKey.getBoolean(key);
	}
	
	public void turnOn(String key) {
		configByKey.put(key, new Boolean(true));
	}
	
	/**
	 * Stores false rather than removing the key, so the entry stays present; calling turnOn and
	 * then turnOff on one key leaves it false.
	 */
	public void turnOff(String key) {
		configByKey.put(key, new Boolean(false));
	}
	
	public String stringValue(String key) {
		return configByKey.getString(key);
	}
	
	/**
	 * Overwrites any earlier value for the key, including a Boolean set by turnOn, because flags
	 * and objects share one map.
	 */
	public void setValue(String key, Object obj) {
		configByKey.put(key, obj);
	}
	
	public Object getValue(String key) {
		return configByKey.get(key);
	}

	/**
	 * Contract for an item move view: show and hide toggle its visibility, cell reports its
	 * current cell, and update passes in a new cell and item type.
	 */
	public interface ItemMoveViewProtocol {
		public void hide();
		public void show();
		public Cell cell();
		public void update(Cell cell, String itemType);
	}

}
