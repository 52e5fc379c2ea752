/*
 * Holds one animated element's transform, size, alpha and library item name, with setters that
 * take Vertex and Size values and ordinal parsing for the element type.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

public class MotionInstanceBase extends ModelObject {
  public String libraryItemName;
  public float sizex, sizey;
  public float scalex, scaley, scalez;
  public float translatex, translatey, translatez;
  public float rotate, skew;
  public float alphaMultiplier;
  
  public MotionElementType  motionElemType;
  
  static public enum MotionElementType {
    kBitmapInstance,
    kSymbolInstance,
  }

  /**
   * Default translation depends on aspectRatio: aspect 2 gives translatex -1 and translatey 0.5;
   * scales and alpha start at 1, size at 1 by 1.
   */
  public MotionInstanceBase(float aspectRatio) {
    motionElemType = MotionElementType.kSymbolInstance;
    translatex = -0.5f * aspectRatio;
    translatey = 0.5f;
    translatez = 0.0f;
    scalez = scaley = scalex = alphaMultiplier = 1.0f;
    libraryItemName = null;
    sizey = sizex = 1;
    rotate = skew = 0;
  }
  
  public void dealloc() {
    libraryItemName = null;
  }

  /**
   * Ordinal from the node's text: 0 is kBitmapInstance, 1 kSymbolInstance; out-of-range numbers
   * throw.
   */
  public void setMotionElemType(Object node) {
    this.motionElemType = MotionElementType.values()[Integer.parseInt(node.toString())];
  }
  
  /**
   * Takes x, y and z into the fields; the Vertex itself is not kept.
   */
  public void setTranslate(Vertex translate) {
    translatex = translate.x;
    translatey = translate.y;
    translatez = translate.z;
  }

  public void setScale(Vertex scale) {   
    scalex = scale.x;
    scaley = scale.y;
    scalez = scale.z;
  }
  
  public void setSize(Size size) {   
    sizex = size.width;
    sizey = size.height;
  }
  
  public Vertex translate() {
    return Vertex.make(translatex, translatey, translatez);
  }

  public Vertex scale() {
    return Vertex.make(scalex, scaley, scalez);
  }
}
