package com.belratix.dolphin.drive;

/**
 * Caches the depth test and depth write switches over GLWrapper, so repeated settings make no GL
 * call. Building the singleton makes no GL call.
 */
public class GLStateManager {
	public enum BlendMode { BlendAlpha, BlendAdditive }

	public static GLStateManager instance = new GLStateManager();

	private Boolean zTest, zWrite;

	/** GL: switches the depth test when the value changes. */
	public void setZTest(boolean on) {
		if (zTest == null || zTest != on) {
			GLWrapper.SetState(GLWrapper.DEPTH_TESTING, on);
			zTest = on;
		}
	}

	/** GL: switches depth writes when the value changes. */
	public void setZWrite(boolean on) {
		if (zWrite == null || zWrite != on) {
			GLWrapper.SetState(GLWrapper.DEPTH_WRITING, on);
			zWrite = on;
		}
	}

	/** GL: picks the blend function of mode. */
	public void setBlendMode(BlendMode mode) {
		GLWrapper.SetState(mode == BlendMode.BlendAdditive ? GLWrapper.ADDITIVE_BLENDING : GLWrapper.ALPHA_BLENDING, true);
	}

	/** Forgets the cached state, e.g. for a new GL context. */
	public void reset() {
		zTest = null;
		zWrite = null;
	}
}
