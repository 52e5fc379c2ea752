/*
 * Declares an empty class with no fields or methods in this package.
 */
package com.belratix.creature.view;

public class CreatureGameViewControllerView {
}
