/*
 * Plays a cached motion composition as a billboard, stepping through frames over time and drawing
 * blended vertex data with fixed-function OpenGL ES. loadMotionFile only records names; the first
 * draw loads the composition, sets timing and texture, and sizes a vertex array and direct buffer
 * from frame 0. Each later draw advances curFrame from wall-clock time, blends the two
 * neighbouring cached frames, records scaled bounds, culls by a bounding sphere and issues the
 * draw. The bounds also drive ray picking under the 2D camera, and an owner that is a
 * MotionDelegate receives play progress.
 */
package com.belratix.dolphin.motionLib;

import android.opengl.GLES10;

import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quaternion;
import com.belratix.dolphin.drive.geometry.Triangle;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class MotionBillboardPrimitive extends FarmBillboardPrimitive {
	
	public static final float kParticleSpeedScale = 45;
	
	
    public float duration;
    public float fps;
    public float speedScale;
    /**
     * Fractional frame position: the integer part picks a cached frame and the fraction is the
     * tween toward the next.
     */
    public float curFrame;
    /**
     * Zero or less means play forever.
     */
    public int numberOfPlays;
    public int curPlay;
    public boolean looping;
    
    private MotionDelegate delegate;
    private CachedComposition composition;
    public boolean isPaused;
    
    /**
     * Frames in one play: numFrames when looping, numFrames - 1 otherwise, so a non-looping play
     * ends on the last index.
     */
    private int numPlayFrames;
    private FloatBuffer vertexBuffer;
    private float[] curFrameData;
    private int curFrameNumVertices;

    private String motionFileName;
    private String motionBaseName;
    
    /**
     * -1 means there is no reference time yet, so the next advance counts zero elapsed time.
     */
    private long lastDrawTime;
    private boolean firstFrame;
    
    public float redMultiplier, greenMultiplier, blueMultiplier;
    
    /**
     * Bounds of the last blended frame, multiplied by compositionScale, relative to pos.
     */
    private float minX, maxX, minY, maxY, minZ, maxZ;
    private final Vertex pos = Vertex.make();
    private final Vertex center = Vertex.make();
    private float compositionScale;
    private Quaternion quat = new Quaternion();
    private Triangle t1 = new Triangle();
    private Triangle t2 = new Triangle();
    
	public MotionBillboardPrimitive(DriveStar owner_) {
		super(owner_);
		// The delegate is set only when the owner implements MotionDelegate; otherwise no progress
		// is reported.
		if( owner instanceof MotionDelegate ) {
			delegate = (MotionDelegate)owner;
		}
		redMultiplier = 1.0f;
		greenMultiplier = 1.0f;
		blueMultiplier = 1.0f;
		// Uniform scale for the composition: the mean of width and height, e.g. 40 and 60 give 50.
		compositionScale = (width+height)*0.5f;
		composition = null;
		numPlayFrames = 0;
		vertexBuffer = null;
		curFrameData = null;
		curFrameNumVertices = 0;
		reset();
	}
	
	@Override
	public void dealloc() {
		reset();
		delegate = null;
		motionFileName = null;
		motionBaseName = null;
		curFrameData = null;
		vertexBuffer = null;
		quat = null;
		t2 = null;
		t1 = null;
		
		super.dealloc();
	}
	
	@Override
	public void setColor(Color color_) {
		super.setColor(color_);
		// Each channel is divided by 255, so 255 maps to 1.0.
		redMultiplier = color_.r / 255f;
		greenMultiplier = color_.g / 255f;
		blueMultiplier = color_.b / 255f;
		alphaMultiplier = color_.a / 255f; 
	}
	
	@Override
	public void setWidth( float width_ ) {
		super.setWidth(width_);
		compositionScale = (width() + height())*0.5f;
	}

	@Override
	public void setHeight(float height_) {
		super.setHeight(height_);
		compositionScale = (width() + height())*0.5f;
	}

	/**
	 * Clearing composition makes the next draw load it again; the vertex array and buffer are kept
	 * until then.
	 */
	private void reset() {
		composition = null;
		duration = 0;
		fps = 0;
		speedScale = 1.0f;
		curFrame = 0;
		numberOfPlays = 0;
		curPlay = 0;
		isPaused = false;
		lastDrawTime = -1;
		looping = false;
	}
	
	/** The atlas is the file name without its extension, as MotionSystem takes it. */
	public void loadMotionFile(String motionFilename) {
		// The name must contain a '.', or substring gets an end index of -1 and throws.
		loadMotionFile(motionFilename, motionFilename.substring(0, motionFilename.lastIndexOf('.')));
	}
	
	public void loadMotionFile(String motionFilename, String textureFilename) {
		// Nothing is loaded here; draw loads the composition on its next call.
		reset();
		motionFileName = motionFilename;
		motionBaseName = textureFilename;
	}
	
	public void stop() {
	    // Makes the current play the last one and needs a loaded composition. Before halfway it
	    // jumps to the last frame: with 30 frames, curFrame 10 becomes 29, while 20 plays on to
	    // the end.
	    if (numberOfPlays <= 0 || (curPlay < numberOfPlays)) {
	        numberOfPlays = curPlay+1;
	        if (curFrame < (composition.numFrames / 2)) {
	            curFrame = composition.numFrames - 1;
	        }
	    }
	}
	
	public void setSpeedScale(float sc) {
		speedScale = sc;
		updateTimingInfo();
	}
	
    private void updateTimingInfo() {
        if (composition != null) {
            // Example: frameRate 30 and speedScale 2 give fps 60; with 30 looping frames the
            // duration is 0.5 seconds.
            fps = composition.frameRate * speedScale;
        } else {
            fps = 0;
        }

        // numPlayFrames follows looping as it is when this runs, i.e. at load or on a speed
        // change.
        setNumPlayFrames();
        duration = (fps <= 0) ? 0 : (numPlayFrames / fps);
    }
    
    private void allocateBuffers(int numVertices) {
        // Each vertex takes 20 bytes; native byte order is needed for GL to read the floats.
        ByteBuffer vbb = ByteBuffer.allocateDirect(numVertices * CachedMotionFrame.kStrideBytes);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
    }
    
    private boolean loadComposition() {
        composition = MotionSystem.instance.compositionFromFile(motionFileName, motionBaseName);
        return (composition != null);
    }
    
    private void setNumPlayFrames() {
        if (composition != null) {
            numPlayFrames = looping ? composition.numFrames : (composition.numFrames - 1);
        }
    }
    
    public void setIsPaused(boolean isPaused_) {
		isPaused = isPaused_;
		if (isPaused) {
			lastDrawTime = -1;
		}
	}

	private void setupCurFrame() {
	    if ( composition == null ) {
	        curFrame = 0;
	    } else if (!isPaused) {
	        // While paused curFrame holds still. Example: fps 30 and 50 ms since the last draw
	        // advance it by 1.5 frames.
	        long curTick = System.currentTimeMillis();
			if (lastDrawTime < 0) {
				lastDrawTime = curTick;
			}
			// fps * secondsPassed is frames advanced. A clock that moved backward is clamped to
			// zero.
			float secondsPassed = (curTick - lastDrawTime) / 1000f;
			if (secondsPassed < 0) {
				secondsPassed = 0;
			}
			lastDrawTime = curTick;
			curFrame += (fps * secondsPassed);
			// numberOfPlays <= 0 plays forever. The final non-looping play holds at numPlayFrames.
			// Otherwise curFrame wraps, e.g. 31.4 of 30 frames becomes 1.4; a single frame stays at 0.
			if (curFrame >= numPlayFrames) {
				curPlay += 1;
				if (numberOfPlays > 0 && curPlay >= numberOfPlays) {
					if (looping) {
						curFrame = 0;
					} else {
						curFrame = numPlayFrames;
						// Undoing the increment keeps curPlay at numberOfPlays - 1, so progress
						// reports the final play at fraction 1.
						curPlay -= 1;
					}
				} else {
 	                int integerPart = (int)Math.floor(curFrame);
 	                float fractionPart = curFrame - integerPart;
 	                curFrame = numPlayFrames > 0 ? (integerPart % numPlayFrames) + fractionPart : 0;
				}
			}
		}
	}
    
	private void generateCurrentFrame(CachedMotionFrame cmf0, CachedMotionFrame cmf1,
			float tween) {
		float[] verts0 = cmf0.vertices;
		float[] verts1 = cmf1.vertices;
		float minXval = Float.MAX_VALUE;
		float minYval = Float.MAX_VALUE;
		float minZval = Float.MAX_VALUE;
		float maxXval = -Float.MAX_VALUE;
		float maxYval = -Float.MAX_VALUE;
		float maxZval = -Float.MAX_VALUE;
		for (int i = 0; i < cmf0.count; i++) {
			// vtTweened 0 turns tweening off for the whole six-vertex group. Example: tween 0.25,
			// x0 1 and x1 3 give 1.5, or 1 when the flag is 0. Texture coordinates always come
			// from the first frame.
			float calcTween = tween * cmf0.vtTweened[i / 6];
			int k = i * CachedMotionFrame.kVertFloats;
			curFrameData[k] = verts0[k] + (calcTween * (verts1[k] - verts0[k]));
			curFrameData[k + 1] = verts0[k + 1] + (calcTween * (verts1[k + 1] - verts0[k + 1]));
			curFrameData[k + 2] = verts0[k + 2] + (calcTween * (verts1[k + 2] - verts0[k + 2]));
			curFrameData[k + 3] = verts0[k + 3];
			curFrameData[k + 4] = verts0[k + 4];
			if( curFrameData[k] < minXval ) {
				minXval = curFrameData[k];
			}
			if( curFrameData[k] > maxXval ) {
				maxXval = curFrameData[k];
			}
			if( curFrameData[k+1] < minYval ) {
				minYval = curFrameData[k+1];
			}
			if( curFrameData[k+1] > maxYval ) {
				maxYval = curFrameData[k+1];
			}
			if( curFrameData[k+2] < minZval ) {
				minZval = curFrameData[k+2];
			}
			if( curFrameData[k+2] > maxZval ) {
				maxZval = curFrameData[k+2];
			}
		}
		// Bounds are taken before discarded groups are zeroed, so those groups still widen them.
		minX = minXval * compositionScale;
		maxX = maxXval * compositionScale;
		minY = minYval * compositionScale;
		maxY = maxYval * compositionScale;
		minZ = minZval * compositionScale;
		maxZ = maxZval * compositionScale;
		// Zeroing a group collapses its triangles to the origin, so they draw nothing.
		int count = cmf0.discardPile.size();
		for( int i = 0; i < count; i++ ) {
			DiscardSegment discardSegment = cmf0.discardPile.get(i);
			int start = discardSegment.start * CachedMotionFrame.kVertFloats;
			int len = discardSegment.size * CachedMotionFrame.kVertFloats;
			Arrays.fill(curFrameData, start, start+len, 0f);
		}
		((Buffer) vertexBuffer.put(curFrameData)).position(0);
	}

	private void updateVertices() {
		if (composition == null || composition.cachedFrames == null) {
			return;
		}

		ArrayList<CachedMotionFrame> cmfArray = composition.cachedFrames;
		// Truncation picks the frame below. Past the end, the next frame wraps to 0 when looping
		// and otherwise clamps to the last, e.g. 29.5 of 30 gives 29 and 0, or 29 and 29.
		int intFrame = (int)curFrame;
		int nextFrame = intFrame + 1;
		if (nextFrame >= cmfArray.size()) {
			nextFrame = (looping) ? 0 : (cmfArray.size() - 1);
		}
		CachedMotionFrame cmf1 = cmfArray.get(intFrame);
		CachedMotionFrame cmf2 = cmfArray.get(nextFrame);

		generateCurrentFrame(cmf1, cmf2, curFrame - (int)curFrame);
	}
	
	private void drawOneInstance(Vertex position) {
		// Nothing is drawn if the texture can't be bound.
		if (!TextureManager.instance.use(texKey, false))
			return;
		GLES10.glPushMatrix();
		GLES10.glTranslatef(position.x, position.y, position.z);
		// Translate then scale, so the cached frame's unit-sized coordinates are scaled about pos.
		GLES10.glScalef(compositionScale, compositionScale, compositionScale);
		if (horizontalFlip) {
			final Camera camera = DriveEngine.currentScene.camera;
			GLES10.glMultMatrixf(camera.flipAroundUpVecMat.data, 0);
		}
		((Buffer) vertexBuffer).position(CachedMotionFrame.kPosOffset);
		// Buffer positions count floats while the stride counts bytes, so positions start at float
		// 0 and texture coordinates at float 3 of each 20-byte vertex.
		GLWrapper.gl.glVertexPointer(3, GLES10.GL_FLOAT, CachedMotionFrame.kStrideBytes, vertexBuffer);
		GLWrapper.gl.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		((Buffer) vertexBuffer).position(CachedMotionFrame.kTexCoordOffset);
		GLWrapper.gl.glTexCoordPointer(2, GLES10.GL_FLOAT, CachedMotionFrame.kStrideBytes, vertexBuffer);
		GLWrapper.gl.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLWrapper.gl.glDrawArrays(GLES10.GL_TRIANGLES, 0, curFrameNumVertices);
		((Buffer) vertexBuffer).position(0);
		GLES10.glPopMatrix();
	}
	
	@Override
	public void draw() {
		// firstFrame is true only on the draw that loads the composition.
		firstFrame = false;
		if (composition == null) {
			if (!loadComposition()) {
				return;
			}
			updateTimingInfo();
			// The texture name is the base name plus ".s8i".
			setTextureFile(motionBaseName+".s8i");
			curFrameNumVertices = composition.cachedFrames == null || composition.cachedFrames.isEmpty() ? 0 : composition.cachedFrames.get(0).count;
			if( composition == null || composition.cachedFrames == null || curFrameNumVertices == 0 ) {
				// Without frames nothing is drawn; the next draw looks again.
				composition = null;
				return;
			}
			curFrameData = new float[curFrameNumVertices * CachedMotionFrame.kVertFloats];
			allocateBuffers(curFrameNumVertices);
			// firstFrame forces updateVertices on the first draw even when zoomed out or off screen,
			// so the buffer and bounds are filled at least once.
			firstFrame = true;
		}
		setupCurFrame();
		if (firstFrame) {
			updateVertices();
		}
		
		// Test for on-screen and separation from camera
		// Bounds come from updateVertices();
		Vertex bbPos = getPosition();
		pos.set( bbPos.x + getOffsetX(), bbPos.y + getOffsetY(), bbPos.z + getOffsetZ() );
		// Bounds are those of the last updateVertices call.
		center.set( pos.x + (minX + maxX)/2, pos.y + (minY + maxY)/2, pos.z + (minZ + maxZ)/2 );
		float dx = (maxX - minX)/2;
		float dy = (maxY - minY)/2;
		float dz = (maxZ - minZ)/2;
		// Radius is half the box diagonal plus 0.1, enclosing the whole box.
		float radius = (float)(Math.sqrt(dx*dx + dy*dy + dz*dz) + 0.1);
		
        final DriveScene scene = DriveEngine.currentScene;
        boolean inFrustum = scene.camera.sphereInFrustum(center, radius);
        if( inFrustum ) {
			float zoomMax = scene.camera.zoomMax * Camera.zoomMaxModifier;
			// Past twice the scaled zoomMax the vertices are not refreshed, so the last blended
			// shape is redrawn while curFrame keeps advancing.
			if (scene.camera.zoom < (zoomMax*2)) {
				updateVertices();
			}
			drawOneInstance(pos);
		}
        if (delegate != null && !isPaused) {
            float frameFraction = 1f;
            if( numPlayFrames > 0 ) {
            	frameFraction = Math.min(curFrame / numPlayFrames, 1.0f);
            }
            // Example: play 2 at frame 15 of 30 reports 2.5.
            delegate.animated(curPlay + frameFraction);
        }
	}
	
	public boolean isDrawn() {
		// Stays true after the composition is cleared if vertices were ever set up.
		return (composition != null) || (curFrameNumVertices > 0);
	}
	
	@Override
	public boolean intersectsWithRay( Line ray, Vertex intersectionPoint ) {
		if( curFrameNumVertices == 0 ) {
			return false;
		}
		final DriveScene scene = DriveEngine.currentScene;
		// Picking works only under the 2D camera; other camera types return false.
		if( scene.camera.cameraType == Camera.CameraType.Camera2d ) {
            float tempx1 = minX;
            float tempx2 = maxX;
            if (horizontalFlip) {
                tempx1 = -maxX;
                tempx2 = -minX;
            }
    		float w = maxX-minX;
    		float h = maxZ-minZ;
			float cx = (tempx1 + tempx2)/2;
    		float cz = (minZ + maxZ)/2;
    		// The rectangle spans X and Z at mid-height and is 10% wider than the bounds, 0.55 of
    		// the size on each side of the centre, and it uses pos from the last draw.
    		float x1 = cx - w*0.55f, x2 = cx + w*0.55f;
    		float z1 = cz - h*0.55f, z2 = cz + h*0.55f;
    		float y = (minY + maxY) / 2;
    		t1.vertex[0].x = pos.x + x1;
    		t1.vertex[0].y = pos.y + y;
    		t1.vertex[0].z = pos.z + z1;
    		t1.vertex[1].x = pos.x + x2;
    		t1.vertex[1].y = pos.y + y;
    		t1.vertex[1].z = pos.z + z1;
    		t1.vertex[2].x = pos.x + x1;
    		t1.vertex[2].y = pos.y + y;
    		t1.vertex[2].z = pos.z + z2;
    		if( ray.intersectsTriangle(t1, intersectionPoint) ) {
    			return true;
    		}
    		// The second triangle completes the rectangle along the diagonal from (x1, z2) to (x2,
    		// z1).
    		t2.vertex[0].x = pos.x + x1;
    		t2.vertex[0].y = pos.y + y;
    		t2.vertex[0].z = pos.z + z2;
    		t2.vertex[1].x = pos.x + x2;
    		t2.vertex[1].y = pos.y + y;
    		t2.vertex[1].z = pos.z + z1;
    		t2.vertex[2].x = pos.x + x2;
    		t2.vertex[2].y = pos.y + y;
    		t2.vertex[2].z = pos.z + z2;
    		if( ray.intersectsTriangle(t2, intersectionPoint) ) {
    			return true;
    		}
    	}
		return false;
	}

}
