/*
 * Declares an empty class with no state or behaviour.
 */
package com.belratix.creature.model;

public class CrossBreeding {

}
