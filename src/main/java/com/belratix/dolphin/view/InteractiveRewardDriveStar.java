package com.belratix.dolphin.view;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.List;

/** The view of InteractiveReward: its reward billboards, in lists under a key. */
public class InteractiveRewardDriveStar extends DriveStar {
	/** Key to a List of RewardBillboardPrimitive. */
	public StormHashMap rewardBillboards = new StormHashMap();

	public InteractiveRewardDriveStar(DriveModel model) {
		super(model);
	}

	/** Marks every current reward as included in the save being sent. */
	@SuppressWarnings("unchecked")
	public void markAsSentToServer() {
		for (Object billboards : rewardBillboards.values()) {
			for (RewardBillboardPrimitive billboard : (List<RewardBillboardPrimitive>) billboards) {
				billboard.sentToServer = true;
			}
		}
	}
}
