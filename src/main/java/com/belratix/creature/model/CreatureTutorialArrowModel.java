/*
 * Tutorial arrow model that adds a pointing direction to the base animation model and supplies, as
 * its view, a CreatureTutorialArrowDriveStar built from this model.
 */
package com.belratix.creature.model;

import com.belratix.creature.view.CreatureTutorialArrowDriveStar;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.TutorialArrowModel;

@SuppressWarnings("serial")
public class CreatureTutorialArrowModel extends TutorialArrowModel {
	
	/**
	 * Direction codes for arrowDirection; the constructor stores the given value without checking
	 * it against these.
	 */
	public static final int ArrowDirectionDown = 0;
	public static final int ArrowDirectionLeft = 1;
	
	public int arrowDirection;
		
	/* INITIALIZER
	 *********************************************************************************************************************************/
	public CreatureTutorialArrowModel(AnimationType animation_, int arrowDirection_)
	{
		super(animation_);
		arrowDirection = arrowDirection_;
	}
	
	/* DRIVE MODEL INTERFACE
	 *********************************************************************************************************************************/
	public DriveStar driveStarInstanceForThisModel()
	{
		// Each call builds a new view instance.
		return new CreatureTutorialArrowDriveStar(this);
	}



}
