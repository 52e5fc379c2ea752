/*
 * A container whose images map holds a symbol's bitmap instances; dealloc releases each one,
 * empties the map, then lets the base release the layers.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.base.StormHashMap;

public class MotionSymbolItem extends MotionContainer {
    public StormHashMap images;
    
    public MotionSymbolItem() {
        this.containerType = MotionContainerType.kSymbolItem;
        images = new StormHashMap();
    }
    
    @Override
    public void dealloc() {
        
        if (images != null) {
            for (Object val : images.values()) {
                MotionBitmapInstance b = (MotionBitmapInstance) val;
                b.dealloc();
            }
                
            images.clear();
            images = null;
        }
        super.dealloc();
    }
}
