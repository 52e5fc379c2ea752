package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * An achievement definition from the server (GameContext.achievements).
 */
public class Achievement extends ModelObject {
}
