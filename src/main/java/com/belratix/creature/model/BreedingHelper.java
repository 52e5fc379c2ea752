/*
 * Declares an empty class with no fields or methods.
 */
package com.belratix.creature.model;

public class BreedingHelper {
}
