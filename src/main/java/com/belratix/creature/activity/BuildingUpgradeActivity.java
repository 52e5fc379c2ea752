/*
 * Declares an empty activity class with no fields or methods.
 */
package com.belratix.creature.activity;

public class BuildingUpgradeActivity {

}
