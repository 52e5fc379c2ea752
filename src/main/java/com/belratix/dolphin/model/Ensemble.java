package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * An ensemble (set of items) definition, from the server (GameContext.ensembles).
 */
public class Ensemble extends ModelObject {
}
