/*
 * Supplies confirm textures for creature views: textureForMode returns null for every mode, and
 * listOfConfirmTextures returns null, so nothing is added to ConfirmDriveStarBase.
 */
package com.belratix.creature.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.ConfirmDriveStarBase;

import java.util.List;

public class CreatureConfirmDriveStar extends ConfirmDriveStarBase 
{
	public CreatureConfirmDriveStar(DriveModel newObject) 
	{
		super(newObject);
	}
	
	public String textureForMode(int mode)
	{
		return null;
	}

	protected static List<Object> listOfConfirmTextures()
	{
		return null;
	}
}
