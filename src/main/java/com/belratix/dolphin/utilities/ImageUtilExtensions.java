package com.belratix.dolphin.utilities;

import com.belratix.base.ConfigManager;
import com.belratix.base.view.ImageUtil;

/**
 * URLs of content files (item thumbnails, animations) on the content host:
 * http://BASE_HOST/content/CLIENT_CONTENT_CDN_VERSION/...
 */
public class ImageUtilExtensions extends ImageUtil {

	private static String contentUrl(String path) {
		ConfigManager cm = ConfigManager.instance();
		return "http://" + cm.stringValue(ConfigManager.C_BASE_HOST) + "/content/"
				+ cm.stringValue(ConfigManager.C_CLIENT_CONTENT_CDN_VERSION) + "/" + path;
	}

	public static String itemThumbnailImageUrlWithFileName(String fileName) {
		return contentUrl("images/" + fileName);
	}

	/** The URL's last path segment is the file name itself, which MotionSystem keys on. */
	public static String animationUrlWithFileName(String binFile) {
		return contentUrl("animations/" + binFile);
	}
}
