/*
 * Builds the quad of one symbol element for a frame. draw blends this element's transform with the
 * next keyframe's element by ratio and takes right and up from the scene camera axes, scaled by
 * billboard size and rotation. It moves the center by the element translation, scales right and up
 * to half the element size and rotates them by the element rotation. It then hands them to a
 * bitmap of symbolItem; vertex 3 of the result carries rotation and alpha for effects or skew
 * otherwise.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.Matrix4x4;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.Iterator;

public class MotionSymbolInstance extends MotionInstanceBase {
    
    public MotionSymbolItem symbolItem;
    /**
     * Scratch vertices kept as fields and overwritten by every draw call.
     */
    private Vertex center, right, up, curScale, curTranslate, cachedResultX, cachedResultY;
    
    public MotionSymbolInstance() {
        super(1.0f);
        init();
    }
    
    public MotionSymbolInstance(float aspectRatio) {
        super(aspectRatio);
        init();
    }
    
    /**
     * Both constructors call this; it replaces symbolItem with a new empty item.
     */
    public void init() {
        motionElemType = MotionElementType.kSymbolInstance;
        symbolItem = new MotionSymbolItem();
        
        curScale = Vertex.make();
        curTranslate = Vertex.make();
        center = Vertex.make();
        right = Vertex.make();
        up = Vertex.make();
        cachedResultX = Vertex.make();
        cachedResultY = Vertex.make();
    }

    @Override
    public void dealloc() {
        curTranslate = null;
        curScale = null;
        up = null;
        right = null;
        center = null;
        symbolItem = null;
        super.dealloc();
    }

    public Quad draw(Vertex billboardPos, Size billboardScale, float billboardRotate, StormHashMap texCoordsMap, MotionInstanceBase nextElem, float ratio, boolean isEffect) {
        
        float curRotate, curAlphaMultiplier, curSkew;
        curRotate = rotate;
        curAlphaMultiplier = alphaMultiplier;
        curSkew = skew;
        // Linear blend: ratio 0 yields this keyframe, 1 the next; without a next element rotation,
        // alpha and skew keep the values set above.
        if (nextElem != null) {
            float invRatio = 1.0f - ratio;
            curScale.set((scalex * invRatio + nextElem.scalex * ratio),
                         (scaley * invRatio + nextElem.scaley * ratio),
                         (scalez * invRatio + nextElem.scalez * ratio));
            curTranslate.set((translatex * invRatio + nextElem.translatex*ratio),
                             (translatey * invRatio + nextElem.translatey * ratio),
                             (translatez * invRatio + nextElem.translatez * ratio));
            // Blends the short way round: 10 to 350 becomes 370 to 350, midpoint 360; 350 to 10
            // becomes -10 to 10, midpoint 0.
            if (Math.abs(rotate - nextElem.rotate) < 180) {
                curRotate = rotate * invRatio + nextElem.rotate * ratio;
            } else if (Math.abs(rotate + 360 - nextElem.rotate) < 180) {
                curRotate = (rotate+360) * invRatio + nextElem.rotate * ratio;
            } else {
                curRotate = (rotate-360) * invRatio + nextElem.rotate * ratio;
            }
            curAlphaMultiplier = alphaMultiplier * invRatio + nextElem.alphaMultiplier * ratio;
            curSkew = skew * invRatio + nextElem.skew * ratio;
        } else {
            curScale.set(scalex, scaley, scalez);
            curTranslate.set(translatex, translatey, translatez);
        }
        
        Quad renderInfo = null;
        Camera camera = DriveScene.instance().camera;
        // calculate final position, size and rotate
        center.set(billboardPos);
        // Right and up start as the camera axes scaled by the billboard width and height, so the
        // quad faces the camera.
        camera.rightVector.multiply(billboardScale.width, right);
        camera.upVector.multiply(billboardScale.height, up);
        
        if (billboardRotate != 0.0f) {
            Matrix4x4 matRot = camera.rotationMatrix(billboardRotate);
            matRot.rotateVertex4x4(right, right);
            matRot.rotateVertex4x4(up, up);
        }
        
        // Translation is in billboard units, applied before element scaling: translatex 0.5 with
        // billboard width 4 moves the center by 2 times camera.rightVector.
        right.multiply(curTranslate.x, cachedResultX);
        up.multiply(curTranslate.y, cachedResultY);
        center.add(cachedResultX, center);
        center.add(cachedResultY, center);
        // Right and up become half-extents: sizex 2, scale 1 and billboard width 4 give 4 times
        // camera.rightVector.
        right.multiply(sizex * 0.5f * curScale.x, right);
        up.multiply(sizey * 0.5f * curScale.y, up);
        if (curRotate != 0.0f) {
            Matrix4x4 matRot = camera.rotationMatrix(curRotate);
            matRot.rotateVertex4x4(right, right);
            matRot.rotateVertex4x4(up, up);
        }
        
        // get first Bitmap and draw
        
        renderInfo = new Quad();
        // Only the first value the iterator yields is drawn; with no images the new empty Quad is
        // returned unchanged.
        Iterator<Object> it = this.symbolItem.images.values().iterator();
        if (it.hasNext()) {
            Object obj = it.next();
            MotionBitmapInstance mb = (MotionBitmapInstance)obj;
            renderInfo = mb.draw(sizey/sizex, center, right, up, texCoordsMap, isEffect);
            // MotionComposition reads vertex 3's x as skew for image layers.
            if (isEffect) {
                renderInfo.vertex[3].set(curRotate, 0.0f, curAlphaMultiplier);
            }else{
                renderInfo.vertex[3].set(curSkew, 0.0f, 0.0f);
            }
        }
        
        return renderInfo;
    }
}
