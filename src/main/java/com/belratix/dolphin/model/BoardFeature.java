package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;

/**
 * A board-wide feature with its own views (e.g. walls), kept by the board under its type.
 */
public abstract class BoardFeature extends DriveModel {
    public enum FeatureType { WALL_FEATURE_TYPE }
}
