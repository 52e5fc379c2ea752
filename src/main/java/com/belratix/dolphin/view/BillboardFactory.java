/*
 * Picks the billboard implementation from the integer "CameraView" setting: the Camera2d ordinal
 * gets a Billboard2DPrimitive, and any other value gets a FarmBillboardPrimitive.
 */
package com.belratix.dolphin.view;

import com.belratix.base.ConfigManager;
import com.belratix.dolphin.drive.Billboard2DPrimitive;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveStar;

public class BillboardFactory {

	public static BillboardPrimitive newBillboardWithOwner(DriveStar owner)
	{	   
		Integer cameraView = (Integer)ConfigManager.instance().getValue("CameraView");
		if (cameraView.intValue() == Camera.CameraType.Camera2d.ordinal())
		{
		    return new Billboard2DPrimitive(owner);
		}
		else
		{
			return new FarmBillboardPrimitive(owner);
		}
	}	

}
