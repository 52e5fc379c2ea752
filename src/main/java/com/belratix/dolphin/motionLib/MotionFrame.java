/*
 * A keyframe with a start, a duration and elements, of which draw uses only the first, cast to
 * MotionSymbolInstance and blended toward the next keyframe's first element when tweened and not
 * static.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

public class MotionFrame extends ModelObject {

  public ArrayList<MotionInstanceBase> elements;
  public int start;
  public int duration;
  public boolean tweened;
  
  public MotionFrame() {
    elements = new ArrayList<MotionInstanceBase>();
  }
  
  public void dealloc() {
    if (elements != null) {
      for (MotionInstanceBase m : elements) {
        m.dealloc();
      }
      elements.clear();    
      elements = null;
    }
  }

  public Quad draw(float curFrame, MotionFrame nextKeyFrame, float ratio, boolean bStatic, Vertex position, Size scale, float rotation, StormHashMap texCoordsMap, boolean isEffectLayer) {
    Quad renderInfo = null;
    // Returns null when there are no elements.
    if (elements == null || elements.size() == 0) {
      return renderInfo;
    }
    
    MotionInstanceBase mInst = elements.get(0);
    MotionInstanceBase mInstNextKF = null;
    // nextKeyFrame is read only here, so it may be anything when bStatic is true or tweened is
    // false; otherwise its element list must not be empty.
    if (!bStatic && tweened) {
      mInstNextKF = nextKeyFrame.elements.get(0);
    }
    renderInfo = mInst == null ? null : (((MotionSymbolInstance) mInst).draw(position, scale, rotation, texCoordsMap, mInstNextKF, ratio, isEffectLayer));

    return renderInfo;
  }
}
