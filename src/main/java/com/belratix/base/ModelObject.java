/*
 * Empty StormModel subclass that DisplayNotice and its subclasses extend.
 */
package com.belratix.base;

import com.belratix.base.models.StormModel;

public class ModelObject extends StormModel {

}
