/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.belratix.creature.view;

public class CreatureStorageItemView {

}
