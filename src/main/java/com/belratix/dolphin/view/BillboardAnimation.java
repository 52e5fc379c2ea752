/*
 * Interpolates a billboard's position, offset, alpha, width and height from values captured in
 * startWith toward public target values; a negative target (y for vertices, x or y for the screen
 * point) means keep the billboard's own value. update must run each frame to recompute interpolate
 * from the clock, delay and duration, and the getters then read that fraction. startWith records
 * the start values and the clock, while start and stop only set or clear startTime.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class BillboardAnimation {
    
    protected BillboardPrimitive billboard;
    
    protected final Vertex startWorldPoint = Vertex.make();
    protected final Vertex startOffset = Vertex.make();
    protected CGPoint startScreenPoint;
    protected short startAlpha;
    protected float startWidth;
    protected float startHeight;
    
    public final Vertex targetWorldPoint = Vertex.make();
    public final Vertex targetOffset = Vertex.make();
    public CGPoint targetScreenPoint;
    public int targetAlpha;
    public float targetWidth;
    public float targetHeight;
    
    public double delay; // in seconds
    public double duration; // in milliseconds
    protected long startTime; // in milliseconds
    
    public boolean repeat;
    
    /**
     * Fraction from 0 to 1 set by update; hasStarted, hasEnded and every getter read it.
     */
    protected double interpolate;
    
    public BillboardAnimation() {
        
        // The -1 values mark each target as unset, so the getters fall back to the billboard's own
        // values.
        targetWorldPoint.set(0.0f, -1.0f, 0.0f);
        targetOffset.set(0.0f, -1.0f, 0.0f);
        targetScreenPoint = new CGPoint(-1.0f, -1.0f);
        targetAlpha = -1;
        targetWidth = -1.0f;
        targetHeight = -1.0f;
        
        delay = 0.0;
        duration = 0.0;
        startTime = BillboardAnimation.INVALID_START_TIME;
        
        repeat = false;
    }
    
    public void startWith(BillboardPrimitive newBillboard) {
        
        // The clock starts even when newBillboard is null, in which case the earlier start values
        // stay.
        startTime = System.currentTimeMillis();
        
        billboard = newBillboard;
        if (billboard != null) {
            startWorldPoint.set(billboard.getPosition());
            startOffset.set(billboard.getOffset());
            startAlpha = billboard.color.a;
            startWidth = billboard.width();
            startHeight = billboard.height();
            interpolate = 0.0;
        }
    }
    
    public void start() {
        // Restarts the clock only when stopped, without recapturing start values.
        if (startTime == INVALID_START_TIME) {
            startTime = System.currentTimeMillis();
        }
    }
    
    public void stop() {
        if (startTime != INVALID_START_TIME) {
            startTime = INVALID_START_TIME;
        }
    }
    
    public boolean hasStarted() {
        return interpolate > 0.0f;
    }
    
    public boolean hasEnded() {
        return interpolate >= 1.0f;
    }
    
    /**
     * Captures the screen point of the start position; update calls this once, when interpolate
     * first turns positive, and the screen path in position depends on it.
     */
    protected void initAnimation() {
        startScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(startWorldPoint);
    }
    
    public boolean shouldHaveRandomDelay() {
        return false;
    }
    
    
    public void update() {
        double previousInterpolate = interpolate;
        // Resetting first means every early return leaves the fraction at 0.
        interpolate = 0.0;
        if (delay < 0.0 || startTime == INVALID_START_TIME || duration <= 0.0) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        // Example: delay 0.5 and duration 2000, checked 1500 ms after start, give timeDiff 1000
        // and interpolate 0.5.
        long timeDiff = currentTime - (startTime + (long)(delay * 1000.0));
        if (timeDiff >= duration) {
            if (repeat) {
                // A repeating animation restarts from now, optionally 1 to 10 whole seconds later,
                // and drops the delay so it applies only to the first pass; this frame reports 0.
                interpolate = 0.0;
                startTime = currentTime;
                if (this.shouldHaveRandomDelay()) {
                    final int delay_sec = (int)(1 + Math.random() * 10);
                    startTime = startTime + delay_sec * 1000;
                }
                delay = 0.0;
            } else {
                interpolate = 1.0;
            }
        } else if (timeDiff < 0.0) {
            interpolate = 0.0;
        } else {
            interpolate = timeDiff / duration;
        }
        
        // Initialize the start values once the animation has begun.
        if (previousInterpolate <= 0.0 && interpolate > 0) {
            this.initAnimation();
        }
        
    }
    
    /**
     * position returns this shared vertex, so a later call overwrites an earlier result.
     */
    final Vertex cachedPosition = Vertex.make();
    public Vertex position() {
        Vertex position;
        // Screen targets take precedence once running: the screen point is interpolated and mapped
        // back to world space; otherwise a non-negative targetWorldPoint.y selects a straight
        // world-space interpolation.
        if (interpolate > 0 && targetScreenPoint.x >= 0 && targetScreenPoint.y >= 0) {
            CGPoint currentScreenPoint = new CGPoint();
            currentScreenPoint.x = (float)(startScreenPoint.x + (targetScreenPoint.x - startScreenPoint.x) * interpolate);
            currentScreenPoint.y = (float)(startScreenPoint.y + (targetScreenPoint.y - startScreenPoint.y) * interpolate);
            cachedPosition.set(DriveEngine.currentScene.worldPointFromScreenPoint(currentScreenPoint, 0, 0, 0));
            
            position = cachedPosition;
        } else if (targetWorldPoint.y >= 0) {
            // cachedResult is scratch here and is also the vertex offset returns, so calling
            // position after offset changes that offset's value.
            targetWorldPoint.subtract(startWorldPoint, cachedResult);
            cachedResult.multiply((float)interpolate, cachedResult);
            startWorldPoint.add(cachedResult, cachedPosition);
            position = cachedPosition;
        } else {
            position = (billboard != null ? billboard.getPosition() : null);
        }
        return position;
    }
    
    private Vertex cachedResult = Vertex.make();
    public Vertex offset() {
        Vertex offset;
        if (targetOffset.y >= 0) {
            targetOffset.subtract(startOffset, cachedResult);
            cachedResult.multiply((float)interpolate, cachedResult);
            startOffset.add(cachedResult, cachedResult);
            offset = cachedResult;
        } else {
            offset = (billboard != null ? billboard.getOffset() : null);
        }
        return offset;
    }
    public short alpha() {
        // With targetAlpha negative this reads the billboard directly, so a billboard must be set;
        // e.g. start 255 and target 0 at interpolate 0.4 give 153.
        return (short) (targetAlpha < 0 ? billboard.color.a : (startAlpha + (targetAlpha - startAlpha) * interpolate));
    }
    public float width() {
        return (float)(targetWidth < 0.0 ? (billboard != null ? billboard.width() : 0.0) : 
            startWidth + (targetWidth - startWidth) * interpolate);
    }
    public float height() {
        return (float)(targetHeight < 0.0 ? (billboard != null ? billboard.height() : 0.0) : 
            startHeight + (targetHeight - startHeight) * interpolate);
    }
    public String texture() {
        return null;
    }
    
    public final static long INVALID_START_TIME = Long.MAX_VALUE; 
}
