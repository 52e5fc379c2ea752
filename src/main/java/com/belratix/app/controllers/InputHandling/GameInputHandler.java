/*
 * Subclasses the engine's game input handler base for this app and adds nothing.
 */
package com.belratix.app.controllers.InputHandling;

import com.belratix.dolphin.controllers.InputHandling.GameInputHandlerBase;

public class GameInputHandler extends GameInputHandlerBase {
}
