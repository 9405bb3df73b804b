package com.alvenix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri转文件（相册选图返回的Uri）
 */
public class UriTofile {

	/**
	 * file:// 直接取路径；content:// 先查媒体库的文件路径，查不到时把内容复制到缓存目录
	 */
	public static File uriToFile(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A URI without a scheme is treated as a plain file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return new File(uri.getPath());
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String path = null;
			Cursor cursor = null;
			try {
				// Providers that lack the DATA column, or throw, leave path null, and the copy
				// fallback runs.
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The path is used only if the file is really there, since a reported path may be
			// stale or unreachable.
			if (path != null && new File(path).exists()) {
				return new File(path);
			}
			// 没有文件路径时复制到缓存目录
			File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
			InputStream is = null;
			OutputStream os = null;
			try {
				is = context.getContentResolver().openInputStream(uri);
				os = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				// Returning inside try still runs finally, so both streams are closed before the
				// caller gets the file. Any failure falls through to return null and may leave a
				// partial file.
				return file;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
