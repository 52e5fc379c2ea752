package com.belratix.dolphin;

import com.belratix.app.AppConfig;
import com.belratix.base.ConfigManager;
import com.belratix.dolphin.drive.Camera;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's default configuration, which AppConfig.init overrides, and the registry of model
 * classes by server name.
 */
public class AppConfigBase {

	/** Model classes with special behaviour, by the name the server data gives them. */
	public static Map<String, Class<?>> nameClassMap = new HashMap<String, Class<?>>();

	/**
	 * Writes the defaults into ConfigManager. BASE_HOST is AppConfig.BASE_HOST unless the JVM
	 * system property BASE_HOST names another host (a local server).
	 */
	public static void init() {
		ConfigManager cm = ConfigManager.instance();
		cm.setValue(ConfigManager.C_BASE_HOST, System.getProperty(ConfigManager.C_BASE_HOST, AppConfig.BASE_HOST));
		cm.setValue(ConfigManager.C_CLIENT_VERSION, AppConfig.CLIENT_VERSION);
		cm.setValue(ConfigManager.C_CLIENT_CONTENT_CDN_VERSION, AppConfig.CLIENT_CONTENT_CDN_VERSION);
		cm.setValue(ConfigManager.C_CAMERA_VIEW, Camera.CameraType.Camera2d.ordinal());
	}
}
