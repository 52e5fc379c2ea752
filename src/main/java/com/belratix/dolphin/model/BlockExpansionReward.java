package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;

/**
 * The reward marker shown on an unbought expansion that has a reward.
 */
public class BlockExpansionReward extends DriveModel {
    public int expansionId;

    public BlockExpansionReward(int expansionId) {
        this.expansionId = expansionId;
    }
}
