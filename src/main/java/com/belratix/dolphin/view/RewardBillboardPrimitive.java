package com.belratix.dolphin.view;

import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/**
 * A collectable reward on the board: what it gives (rewardType, value) and whether the save that
 * includes it has been sent to the server.
 */
public class RewardBillboardPrimitive extends BillboardPrimitive {
    public InteractiveReward.RewardType rewardType;
    public float value;
    public boolean sentToServer;

    public RewardBillboardPrimitive(DriveStar owner) {
        super(owner);
    }
}
