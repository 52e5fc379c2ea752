/*
 * A layer's timeline of keyframes. draw finds the keyframe whose half-open range [start, start +
 * duration) holds the time, starting from the keyframe found last time so steady playback usually
 * matches on the first test. It then passes the progress ratio and the following keyframe to that
 * keyframe's draw.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

public class MotionLayer extends ModelObject {

  static public enum MotionLayerType {
    kImageLayer,
    kParticleEffectLayer,
  }

  public ArrayList<MotionFrame> frames;
  public MotionLayerType layerType;
  public String layerName;
  /**
   * Index of the last keyframe that matched; the next search starts there.
   */
  private int prevKeyFrameIdCache;
  
  public MotionLayer() {
    frames = new ArrayList<MotionFrame>();
    layerType = MotionLayerType.kImageLayer;
    layerName = null;
    prevKeyFrameIdCache = 0;
  }

  public void dealloc() {
    if (frames != null) {
      for (MotionFrame frame : frames) {
        frame.dealloc();
      }
      frames.clear();
      frames = null;
    }
    layerName = null;
  }

  public void setLayerType(Object node) {
    this.layerType = MotionLayerType.values()[Integer.parseInt(node.toString())];
  }

  /**
   * Static means no tweening: a single-frame layer, or two keyframes whose element counts differ.
   */
  private boolean isStatic(MotionFrame prevKeyFrame, MotionFrame nextKeyFrame) {
    boolean bStatic;
    if (frames.size() == 1) {
      bStatic = true;
    } else {
      bStatic = false;
      if (prevKeyFrame.elements.size() != nextKeyFrame.elements.size())
        bStatic = true;
    }
    return bStatic;
  }

  public Quad draw(float curTime, Vertex position, Size scale, float rotation, StormHashMap texCoordsMap, boolean isEffectLayer) {
    Quad renderInfo = null;
    int numFrames = frames.size();
    // The modulo keeps the cached index in range if frames shrank; an empty frames list divides by
    // zero and throws ArithmeticException.
    prevKeyFrameIdCache %= numFrames;
    int i = prevKeyFrameIdCache;
    int cnt = 0;

    // Tests each keyframe at most once, wrapping round; a time outside every range returns null
    // and leaves the cache as it was.
    while (cnt < numFrames) {
      MotionFrame prevKeyFrame = frames.get(i);
      
      if ((curTime >= prevKeyFrame.start) && (curTime < prevKeyFrame.start + prevKeyFrame.duration)) {
        // Start 10, duration 4 and time 12 give ratio 0.5; a zero duration never gets here because
        // its range is empty.
        float ratio = (curTime - prevKeyFrame.start) / prevKeyFrame.duration;
        int nextkeyFrameIdx = i + 1 < numFrames ? i+1 : i;  // the last frame pairs with itself
        MotionFrame nextKeyFrame = frames.get(nextkeyFrameIdx);
        boolean bStatic = isStatic(prevKeyFrame, nextKeyFrame);
        
        renderInfo = prevKeyFrame.draw(curTime, nextKeyFrame, ratio, bStatic, position, scale, rotation, texCoordsMap, isEffectLayer);
        prevKeyFrameIdCache = i;
        break;
      }
      i = (i+1) % numFrames;
      cnt++;
    }
    return renderInfo;
  }

  /**
   * Draws at the origin with unit scale and no rotation.
   */
  public Quad draw(float curTime, StormHashMap texCoordsMap, boolean isEffectLayer) {
    return draw(curTime, Vertex.make(0, 0, 0), new Size(1, 1), 0, texCoordsMap, isEffectLayer);
  }
}
