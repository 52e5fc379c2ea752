package com.belratix.base.util;

/**
 * Execution always continues past a false S8Assert condition.
 */
public class StormUtil {	
	// Assertions are disabled; this does nothing.
	public static void S8Assert(boolean b, String message) {
	}
}
