/*
 * Declares an empty public class with no fields or methods.
 */
package com.belratix.creature.view;

public class CollectionFoundDialogView {

}
