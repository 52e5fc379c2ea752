package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A quest definition, from the server.
 */
public class Quest extends ModelObject {
}
