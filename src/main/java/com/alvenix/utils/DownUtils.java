/*
 * Holds only a private log tag; the class has no methods.
 */
package com.alvenix.utils;

public class DownUtils {
	
	private static final String TAG = "DownUtils";

}
