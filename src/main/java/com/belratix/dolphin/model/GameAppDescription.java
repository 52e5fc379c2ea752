package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * Another game offered to the player, from the server (GameContext.availableGameApps).
 */
public class GameAppDescription extends ModelObject {
}
