/*
 * Both checks ask ConnectivityManager for the active network and return false when the manager or
 * the active network is missing. isWifi also requires that network's type to be Wi-Fi.
 */
package com.alvenix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtils {

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// "Available" means connectivity is possible, which does not by itself mean a connection
		// is already established.
		return info != null && info.isAvailable();
	}

	/**
	 * 当前可用网络是否为WIFI
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isAvailable()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
