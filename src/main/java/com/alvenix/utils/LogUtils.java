/*
 * Wraps android.util.Log so every call passes through one compile-time switch; with isDebug true,
 * each method forwards its arguments unchanged to Log.i, Log.d, Log.w or Log.e.
 */
package com.alvenix.utils;

import android.util.Log;

public class LogUtils {
	
	private static final boolean isDebug = true;
	
	public static void logI(String TAG, String msg){
		if(isDebug)Log.i(TAG, msg);
	}
	
	public static void logD(String TAG, String msg){
		if(isDebug) Log.d(TAG, msg);
	}
	
	public static void logW(String TAG, String msg){
		if(isDebug)Log.w(TAG, msg);
	}
	
	public static void logE(String TAG, String msg){
		if(isDebug)Log.e(TAG, msg);		
	}
	
	public static void logE(String TAG, String msg, Throwable e){
		if(isDebug)Log.e(TAG, msg, e);		
	}
}
