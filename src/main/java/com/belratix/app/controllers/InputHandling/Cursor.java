/*
 * Subclasses the engine's cursor base for this app and adds nothing.
 */
package com.belratix.app.controllers.InputHandling;

import com.belratix.dolphin.controllers.InputHandling.CursorBase;

public class Cursor extends CursorBase {
}
