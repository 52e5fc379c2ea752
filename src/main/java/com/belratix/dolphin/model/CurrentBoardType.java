package com.belratix.dolphin.model;

/**
 * The kind of board being shown: the user's own, a visited friend's, a rival's, an RPG area or an
 * arena.
 */
public enum CurrentBoardType {
    Home, Foreign, Rival, RpgArea, Arena
}
