/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.belratix.creature.activity;

public class StorageActivity{
}
