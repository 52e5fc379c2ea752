/*
 * A drive star that builds its motion billboard during construction and loads a fixed motion file
 * and atlas base into it; animated and selfRefresh do nothing.
 */
package com.belratix.dolphin.motionLib;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.SelfRefreshDriveStar;

public class MotionDriveStar extends SelfRefreshDriveStar {
    
    private static final String kDefaultMotionFile = "domdocument_parsed.json";
    private static final String kDefaultTexAtlasBaseFile = "domdocument";
    
    protected MotionBillboardPrimitive motionBillboard;
    
    public MotionDriveStar(DriveModel model) {
        super(model);
        
        motionBillboard().loadMotionFile(kDefaultMotionFile, kDefaultTexAtlasBaseFile);
    }
    
    /**
     * Creates the billboard on first call with width and height 4, priority 50, layer 100 and
     * visible, then returns that same instance on later calls.
     */
    public MotionBillboardPrimitive motionBillboard() {
        if (motionBillboard == null) {
            motionBillboard = new MotionBillboardPrimitive(this);
            float citizenScale = 4.0f;
            int citizenPriority = 50;
            motionBillboard.setWidth(citizenScale);
            motionBillboard.setHeight(citizenScale);
            motionBillboard.priority = citizenPriority;
            motionBillboard.layer = 100;
            motionBillboard.setHidden(false);
        }
        
        return motionBillboard;
    }

    public void animated(float cycle) {}

    @Override
    public void selfRefresh() {}

}
