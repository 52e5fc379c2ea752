package com.belratix.app.model;

import com.belratix.base.ModelObject;

/**
 * A user attraction as the server sends it (registered by name in AppConfig for parsing).
 */
public class Attraction extends ModelObject {
}
