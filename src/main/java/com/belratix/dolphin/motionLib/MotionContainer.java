/*
 * Holds the layers, timing and scene size shared by compositions and symbol items, and releases
 * the layers in dealloc.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;

import java.util.ArrayList;

public class MotionContainer extends ModelObject {
    
  static public enum MotionContainerType {
    kComposition,
    kSymbolItem,
  }

  static public final int DEFAULT_SCENE_SIZEX = 550;
  static public final int DEFAULT_SCENE_SIZEY = 400;
  
  public MotionContainerType containerType;
  public ArrayList<MotionLayer> layers;
  public float frameRate;
  public int numFrames;
  /**
   * MotionComposition subtracts this from layers.size() to count image layers.
   */
  public int numEffectLayers;
  public float width, height;
  
  public MotionContainer() {
    containerType = MotionContainerType.kComposition;
    layers = new ArrayList<MotionLayer>();
    frameRate = 24.0f;
    numFrames = 0;
    numEffectLayers = 0;
    width = DEFAULT_SCENE_SIZEX;
    height = DEFAULT_SCENE_SIZEY;
  }
  
  public void dealloc() {
    if (layers != null) {
      for (MotionLayer layer : layers) {
	layer.dealloc();
      }
      layers.clear();
    }
    layers = null;
  }

  /**
   * Reads the ordinal from the node's text: 0 is kComposition, 1 kSymbolItem; other numbers throw
   * ArrayIndexOutOfBoundsException, non-numbers NumberFormatException.
   */
  public void setContainerType(Object node) {
    containerType = MotionContainerType.values()[Integer.parseInt(node.toString())];
  }
}
