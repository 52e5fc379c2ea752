package com.belratix.dolphin.drive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.DownloadManager;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture keys, texture files and atlas maps. Keys are handed out per file name without GL; the
 * files come through DownloadManager (bundled or fetched) and are uploaded when first used on the
 * GL thread. Building the singleton makes no GL call.
 */
public class TextureManager implements DownloadManager.DownloadDelegate {
	public static TextureManager instance = new TextureManager();

	private final Map<String, Integer> keys = new HashMap<String, Integer>();
	private final Map<Integer, String> files = new HashMap<Integer, String>();
	/** Decoded images waiting for upload, by key. */
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	/** GL texture names, by key; valid for the current context only. */
	private final Map<Integer, Integer> glIds = new HashMap<Integer, Integer>();
	/** Keys whose file has been asked for since the last init(). */
	private final Set<Integer> requested = new HashSet<Integer>();
	private final Map<String, StormHashMap> atlases = new HashMap<String, StormHashMap>();

	/** The key of a texture file; 0 for none (null, "" or "empty"). No GL call. */
	public synchronized int keyForFile(String file) {
		if (file == null || file.length() == 0 || file.equals("empty")) {
			return 0;
		}
		Integer key = keys.get(file);
		if (key == null) {
			key = keys.size() + 1;
			keys.put(file, key);
			files.put(key, file);
		}
		return key;
	}

	/** GL: a new context; the old texture names are gone. */
	public synchronized void init() {
		glIds.clear();
		requested.clear();
		GLStateManager.instance.reset();
	}

	/** GL: deletes the uploaded textures before the surface goes away. */
	public synchronized void releaseResource() {
		if (GLWrapper.gl != null && !glIds.isEmpty()) {
			int[] ids = new int[glIds.size()];
			int i = 0;
			for (int id : glIds.values()) ids[i++] = id;
			GLWrapper.gl.glDeleteTextures(ids.length, ids, 0);
		}
		glIds.clear();
	}

	public boolean use(int texKey) {
		return use(texKey, true);
	}

	/**
	 * GL: binds the texture of texKey, uploading it when its file is ready, and with setBlend also
	 * switches alpha blending on. False while the texture is unavailable (always without GL).
	 */
	public synchronized boolean use(int texKey, boolean setBlend) {
		GL10 gl = GLWrapper.gl;
		String file = files.get(texKey);
		if (gl == null || file == null) {
			return false;
		}
		Integer id = glIds.get(texKey);
		if (id == null) {
			Bitmap bmp = bitmaps.remove(texKey);
			if (bmp == null) {
				if (requested.add(texKey))
					DownloadManager.instance().loadFile(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(file), this);
				return false;
			}
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			id = ids[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			bmp.recycle();
			glIds.put(texKey, id);
		}
		GLWrapper.Bind2DTexture(id);
		if (setBlend) {
			GLWrapper.SetState(GLWrapper.BLENDING, true);
			GLWrapper.SetState(GLWrapper.ALPHA_BLENDING, true);
		}
		return true;
	}

	/**
	 * The atlas map (item name to its UV Rect) of a .txt file, or null until the file has been
	 * fetched and parsed. Each line reads "name x y width height", the numbers as fractions of the
	 * texture, separated by blanks, commas or semicolons.
	 */
	public StormHashMap texCoordsFromFile(String txtFile) {
		synchronized (this) {
			StormHashMap map = atlases.get(txtFile);
			if (map != null) {
				return map;
			}
		}
		DownloadManager dm = DownloadManager.instance();
		String url = ImageUtilExtensions.animationUrlWithFileName(txtFile);
		if (!dm.isDownloadStarted(url)) {
			dm.loadFile(url, this);
		}
		return null;
	}

	static StormHashMap parseAtlas(InputStream in) throws java.io.IOException {
		StormHashMap map = new StormHashMap();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line; (line = r.readLine()) != null; ) {
			String[] t = line.trim().split("[\\s,;]+");
			if (t.length < 5) {
				continue;
			}
			try {
				int n = t.length;
				map.put(t[0], new Rect(Float.parseFloat(t[n - 4]), Float.parseFloat(t[n - 3]),
						Float.parseFloat(t[n - 2]), Float.parseFloat(t[n - 1])));
			} catch (NumberFormatException e) {
				// not an entry line
			}
		}
		return map;
	}

	@Override
	public void downloadComplete(DownloadManager.Download download) {
		InputStream in = DownloadManager.instance().getInputStream(download);
		if (in == null) {
			return;
		}
		try {
			if (download.filename.endsWith(".txt")) {
				StormHashMap map = parseAtlas(in);
				synchronized (this) {
					atlases.put(download.filename, map);
				}
			} else {
				Bitmap bmp = BitmapFactory.decodeStream(in);
				Integer key;
				synchronized (this) {
					key = keys.get(download.filename);
					if (bmp != null && key != null) {
						bitmaps.put(key, bmp);
					}
				}
			}
			in.close();
		} catch (Exception e) {
			Log.e("Storm8", "TextureManager: cannot read " + download.filename, e);
		}
	}
}
