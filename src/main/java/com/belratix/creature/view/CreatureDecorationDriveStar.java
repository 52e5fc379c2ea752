/*
 * A decoration drive star that only passes its model to CreatureBuildingDriveStar, so it draws and
 * behaves exactly like a building.
 */
package com.belratix.creature.view;

import com.belratix.dolphin.drive.DriveModel;

public class CreatureDecorationDriveStar extends CreatureBuildingDriveStar
{
	// -------------------------------------------------------------------------------------
	// Instance Creations
	// -------------------------------------------------------------------------------------
	public CreatureDecorationDriveStar(DriveModel newObject)
	{
		super(newObject);
	}
}
