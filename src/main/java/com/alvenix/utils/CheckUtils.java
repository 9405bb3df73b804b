/*
 * Looks up server status codes in the application's statusDatas list and reacts to them.
 * checkRetCode shows the matching message; for codes marked as needing login it also opens a
 * screen and returns false. The other helpers only report whether login is needed or return the
 * message. Every lookup stops at the first entry whose code equals the argument.
 */
package com.alvenix.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alvenix.data.ResultStatusData;
import com.alvenix.data.StatusData;
import com.alvenix.iscore.AppApplication;
import com.alvenix.iscore.LoginActivity;
import com.alvenix.iscore.MainActivity;

public class CheckUtils {
	private static String TAG = "CheckUtils";

	/* 根据状态码提示信息；需要重新登录时跳转并返回false */
	public static boolean checkRetCode(AppApplication app,
			Context context, String retCode) {
		// Returns true when the code is unknown, null included, so callers treat only need-login
		// codes as failures. A matching code that needs no login shows a toast only for the ten
		// codes listed below.
		for (StatusData sd : app.statusDatas) {
			if (sd.getStatusCode().equals(retCode)) {
				LogUtils.logD(TAG, sd.toString());
				if (sd.isNeedLogin()) {
					Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					// app.isMainActivity picks the target: MainActivity with extra mark 0,
					// otherwise LoginActivity. FLAG_ACTIVITY_NEW_TASK lets the start work from a
					// context that is not an Activity.
					if (app.isMainActivity) {
						Intent i = new Intent(context, MainActivity.class);
						i.putExtra("mark", 0);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else {
						Intent i = new Intent(context, LoginActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
					return false;
				} else {
					if (retCode.equals("3001")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("3003")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("4001")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("4003")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("4004")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("4005")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("4006")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("5001")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("9001")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					} else if (retCode.equals("9003")) {
						Toast.makeText(context, sd.getStatusInfo(), Toast.LENGTH_LONG).show();
					}
					return true;
				}
			}
		}
		return true;
	}
	
	public static boolean isNeedLoginForCheck(String statusCode) {
		for (StatusData sd : AppApplication.getInstance().statusDatas) {
			if (sd.getStatusCode().equals(statusCode)) {
				return sd.isNeedLogin();
			}
		}
		return false;
	}

	public static String getRetMessage(String statusCode) {
		for (StatusData sd : AppApplication.getInstance().statusDatas) {
			if (sd.getStatusCode().equals(statusCode)) {
				return sd.getStatusInfo();
			}
		}
		// Empty string, not null, when no entry matches.
		return "";
	}
	
	/**
	 * statusData is not read, so the result is the same as the one-argument overload.
	 */
	public static boolean isNeedLoginForCheck(String statusCode,
			ResultStatusData statusData) {
		for (StatusData data : AppApplication.getInstance().statusDatas) {
			if (data.getStatusCode().equals(statusCode)) {
				return data.isNeedLogin();
			}
		}
		return false;
	}

}
