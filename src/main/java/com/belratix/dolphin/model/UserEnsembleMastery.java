package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * The user's mastery of an ensemble (GameContext.userEnsembleMastery).
 */
public class UserEnsembleMastery extends ModelObject {
}
