/*
 * Drives frame rendering for a GL surface. A single shared renderer sets up GL state and textures
 * when the surface is created. On each frame it measures the elapsed seconds, keeps a rolling
 * frame rate, and asks the current scene to set up and then draw that frame. It can also capture
 * the screen from the GL framebuffer into a Bitmap.
 */
package com.belratix.dolphin.drive;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class DriveEngine implements GLSurfaceView.Renderer {
	public static DriveEngine instance() {
		return instance;
	}

	public static DriveScene currentScene() {
		return currentScene;
	}

	public void setViewSize(int width, int height) {
		GLWrapper.setViewSize(width, height);
	}

	// the instance of this engine is created when the class is first loaded
	public static DriveEngine instance = new DriveEngine();

	// the currently rendered scene
	public static DriveScene currentScene = DriveScene.instance();

	/**
	 * Holds the thread that ran onSurfaceCreated and stays null until the surface is first
	 * created.
	 */
	public Thread glThread = null;

	private DriveEngine() {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		glThread = Thread.currentThread();
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		GLWrapper.initGLState((GL11) gl);
		TextureManager.instance.init();
		
		if (RootAppBase.FARM_STORY()){
			currentScene.setCustomExteriorBackground("grassloop.s8i");
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
	}

	private long lastRenderTime = System.currentTimeMillis();
	public float currentFrameRate = 0.0f;
	private float instantFpsSum = 0.0f;
	private int fpsDataPointsCount = 0;
	private static final int kNumFpsDataPoints = 5;

	/**
	 * Returns the seconds since the previous call and updates the rolling frame rate. For example,
	 * a 20 ms gap returns 0.02 and adds a sample of 50 fps. After five samples, their mean becomes
	 * currentFrameRate and the sum and count reset.
	 */
	private float getTimePassed() {
		long now = System.currentTimeMillis();
		long timePassedMS = now - lastRenderTime;
		float timePassed = timePassedMS / 1000.0f;

		// A zero-millisecond gap would divide by zero, so it adds no sample, and the returned time
		// is 0.
		if (timePassedMS > 0) {
			instantFpsSum += (1000.0f / timePassedMS);
			fpsDataPointsCount++;

			if (fpsDataPointsCount >= kNumFpsDataPoints) {
				currentFrameRate = instantFpsSum / fpsDataPointsCount;
				instantFpsSum = 0.0f;
				fpsDataPointsCount = 0;
			}
		}

		lastRenderTime = now;
		return timePassed;
	}

	private static int lastExceptionTime = 0;

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			float timePassed = getTimePassed();

			// The per-frame update runs before drawing, and both receive the same elapsed time.
			currentScene.setupNextFrame(timePassed);
			currentScene.drawFrame(timePassed);
		} catch (Exception e) {
			// only print when exceptions follow each other closely
			if (GameContext.instance().now() - lastExceptionTime < 5) {
				e.printStackTrace();
			}
			// A stack trace prints only when this failure comes within 5 units of GameContext time
			// after the previous one. Otherwise the frame is dropped without output.
			lastExceptionTime = GameContext.instance().now();
		}
	}

    public static Bitmap takeScreenShotGivenOrientation(int orientation)
    {
        float uiScale = 1.0f;
        // With uiScale fixed at 1, the capture covers the full native screen size.
        int screenWidth = (int)(ScreenMetrics.nativeWidth * uiScale);
        int screenHeight = (int)(ScreenMetrics.nativeHeight * uiScale);

        int screenSize = screenWidth * screenHeight;
        // A zero width or height yields no bitmap, as does a failure to allocate the two buffers
        // below.
        if (screenSize == 0) return null;

        Bitmap bitmap;

        int pixels[];
        int colors[];

        try
        {
            pixels = new int[screenSize];
            colors = new int[screenSize];
        } catch (OutOfMemoryError e) {
            Log.e("Storm8", "OutOfMemoryError in DriveEngine.takeScreenShotGivenOrientation while creating buffers for screenshot.");
            return null;
        }

        Buffer pixelBuffer = IntBuffer.wrap(pixels);
        GL10 gl = GLWrapper.gl;

        // Reads the framebuffer through GLWrapper.gl. GL returns rows starting from the bottom of
        // the screen.
        gl.glReadPixels(0, 0, screenWidth, screenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);

        int offset2;
        int tempPixel1, tempPixel2, pixel;
        int i = 0, j = 0;
        //Flipping the GL rows vertically and swapping the red and blue channels
        for( ; i < screenHeight; i++, j++)
        {
            for(int k = 0; k < screenWidth; k++)
            {
                pixel = pixels[i * screenWidth + k];
                tempPixel1 = (pixel >> 16) & 0xff;
                tempPixel2 = (pixel << 16) & 0xff0000;
                // Swaps the lowest byte with the third byte and keeps the other two, so 0x11223344
                // becomes 0x11443322.
                pixel = (pixel & ~(0x00ff00ff)) | tempPixel1 | tempPixel2;

                // j always equals i, so source row i lands in row screenHeight-1-i. With a height
                // of 800, row 0 becomes row 799.
                offset2 = (screenHeight-j-1) * screenWidth + k;
                colors[offset2] = pixel;
            }
        }

        bitmap = Bitmap.createBitmap(colors, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

        System.gc();
        return bitmap;
    }
}
