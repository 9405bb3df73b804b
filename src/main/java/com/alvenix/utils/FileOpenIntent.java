/*
 * Builds an ACTION_VIEW intent that hands an APK file to the system installer. NEW_TASK allows
 * starting it from a non-activity context. The read-URI grant lets the installer open the content
 * URI. On API 24 and above, the manifest must declare a FileProvider with authority packageName +
 * ".fileprovider", or getUriForFile throws IllegalArgumentException.
 */
package com.alvenix.utils;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

/**
 * 打开文件的Intent
 */
public class FileOpenIntent {

	/**
	 * 安装APK的Intent
	 * @param param APK文件路径
	 */
	public static Intent getApkFileIntent(String param, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// 7.0起不能把file://交给别的应用，改由FileProvider给出content://
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(param))
				: Uri.fromFile(new File(param));
		// The APK MIME type is what routes this view intent to the package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}
}
