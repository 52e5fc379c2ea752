/*
 * Declares an empty class with no fields or methods.
 */
package com.belratix.creature.view;

public class MessageSuccessDialogView {

}
