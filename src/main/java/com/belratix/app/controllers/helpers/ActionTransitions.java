package com.belratix.app.controllers.helpers;

import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;

/**
 * This game's action transitions; the engine rules of ActionTransitionsBase apply unchanged.
 */
public class ActionTransitions extends ActionTransitionsBase {
}
