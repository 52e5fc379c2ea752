/*
 * Callback that receives an animation progress ratio.
 */
package com.belratix.dolphin.motionLib;

public interface MotionDelegate {
  public void animated(float ratio);
}
