/*
 * Holds one shared rewards model whose view is an InteractiveRewardDriveStar.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.InteractiveRewardDriveStar;

/** The collectable rewards lying on the board; its view holds their billboards. */
public class InteractiveReward extends DriveModel {
	public enum RewardType { Cash }

	private static InteractiveReward instance = null;

	/**
	 * Created on the first call, then the same object is returned each time.
	 */
	public static InteractiveReward instance() {
		if (instance == null) {
			instance = new InteractiveReward();
		}
		return instance;
	}

	/**
	 * Casts the associated view to the type that driveStarInstanceForThisModel creates.
	 */
	public InteractiveRewardDriveStar interactiveRewardDriveStar() {
		return (InteractiveRewardDriveStar) associatedView();
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new InteractiveRewardDriveStar(this);
	}
}
