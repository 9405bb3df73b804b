/*
 * Reads and writes strings, booleans and ints in one private SharedPreferences file named by
 * SP_NAME, so every method sees the same stored values. Each setter commits before returning, and
 * each getter supplies a fixed default when the key is absent.
 */
package com.alvenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 内部数据存储
 * 
 */
public class SpUtils {
	/**
	 * Public key names for values that callers store through these helpers.
	 */
	public static final String SP_REMARK = "sp_remark";

	public static final String SP_SERVICE = "sp_service_1";

	private static final String SP_NAME = "sp_i_score";
	
	public static final String SP_AUTO_LOGIN = "autoLogin";
	public static final String SP_WEBCHATCHECK = "sp_webChatCheck";
	public static final String SP_WEBCHATUSER = "sp_webChatUser";
	
	public static void setStringSp(Context context, String key, String value) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		// commit writes on the calling thread; its success result is not passed back.
		editor.commit();
	}

	public static String getStringSp(Context context, String key, String Default) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return mySharedPreferences.getString(key, Default);
	}
	
	public static String getStringSp(Context context, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// A missing key reads as the empty string.
		return mySharedPreferences.getString(key, "");
	}
	
	public static void setBooleanSp(Context context,String key,boolean bl){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(key, bl);
		editor.commit();
	}
	public static boolean getBooleanSp(Context context,String key){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// A missing key reads as false.
		return mySharedPreferences.getBoolean(key, false);
	}
	public static void setIntSp(Context context,String key,int value){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public static int getIntSp(Context context,String key){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// A missing key reads as 0, so a stored 0 and an absent key look the same.
		return mySharedPreferences.getInt(key, 0);
	}

}
