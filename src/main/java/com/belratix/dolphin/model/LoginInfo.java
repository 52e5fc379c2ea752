package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * Login-time data: the daily bonus, shown when both amounts are above 0.
 */
public class LoginInfo extends ModelObject {
    public int bonusCash;
    public int baseBonusCash;
}
