/*
 * Declares a class with no fields or methods and no base class other than Object.
 */
package com.belratix.creature.view;

public class CreatureConfirmTradeDialogView {
}
