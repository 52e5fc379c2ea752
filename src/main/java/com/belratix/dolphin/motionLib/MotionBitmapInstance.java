/*
 * Places one bitmap element as a quad in its parent's space. draw moves pos along right and up by
 * the element's translation, then either returns a zero-sized quad for effects or scales right and
 * up, rotates them if needed, and takes texture coordinates from the atlas rect keyed by
 * libraryItemName. pos, right and up are all changed in place, so the caller's vertices hold the
 * results afterwards.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.Matrix4x4;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

public class MotionBitmapInstance extends MotionInstanceBase {
    private static final Vertex kVecZero = Vertex.make(0, 0, 0);
    /**
     * Scratch vertices that every draw call overwrites.
     */
    private Vertex cachedResultX = Vertex.make();
    private Vertex cachedResultY = Vertex.make();
    
    public MotionBitmapInstance() {
        super(1.0f);
		motionElemType = MotionElementType.kBitmapInstance;
    }

    public MotionBitmapInstance(float aspectRatio) {
        super(aspectRatio);
		motionElemType = MotionElementType.kBitmapInstance;
    }

    public Quad draw(float parentScaleFactor, Vertex pos, Vertex right, Vertex up, StormHashMap textureMap, boolean isEffect) {
		// Only the horizontal offset is multiplied by parentScaleFactor. Example: translatex 0.5
		// and factor 2 move pos by 2 times right.
		right.multiply(this.translatex * 2 * parentScaleFactor, cachedResultX);
		up.multiply(this.translatey * 2, cachedResultY);
		pos.add(cachedResultX, pos);
		pos.add(cachedResultY, pos);
		Quad quad;
		if( isEffect ) {
			quad = new Quad(pos, kVecZero, kVecZero, kVecZero);
		} else {
			right.multiply( this.scalex, right );
			up.multiply( this.scaley, up );
			// The rotation comes from the camera's rotationMatrix for this angle.
			if( this.rotate != 0 ) {
				DriveScene scene = DriveScene.instance();
				Camera camera = scene.camera;
				Matrix4x4 rotation = camera.rotationMatrix(rotate);
				rotation.rotateVertex4x4(right, right);
				rotation.rotateVertex4x4(up, up);
			}
			quad = new Quad( pos, right, up, kVecZero );
    		if (textureMap != null) {
    			Rect rect = (Rect)textureMap.get(this.libraryItemName);
    			// Corners run (x,y), (x+w,y), (x+w,y+h), (x,y+h); without a rect the quad's own u
    			// and v are kept.
    			if( rect != null ) {
    				float x = rect.x;
    				float y = rect.y;
    				float w = rect.width;
    				float h = rect.height;
    				quad.u[0] = x;
    				quad.v[0] = y;
    				quad.u[1] = x + w;
    				quad.v[1] = y;
    				quad.u[2] = x + w;
    				quad.v[2] = y + h;
    				quad.u[3] = x;
    				quad.v[3] = y + h;
    			}
    		}
		}
		return quad;
    }
}
