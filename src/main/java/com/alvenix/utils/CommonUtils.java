/*
 * Static helpers for local media files, status text and crash logs. The get*SrcPath methods map a
 * remote material path to a cache file named by the MD5 of the whole path plus its extension,
 * under a directory from SDUtils. showSrc checks that such a local file exists and opens it in an
 * image, video or MP3 viewer chosen by extension. The rest stand alone: file-name extraction, a
 * progress percentage, the device ID, the QC version flag in Const, crash log writing and number
 * trimming.
 */
package com.alvenix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alvenix.iscore.ImagePagerActivity;
import com.alvenix.iscore.PlayVideoActivity;
import com.alvenix.iscore.R;
import com.alvenix.iscore.ZoomImageActivity;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.QcData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

	private static final String TAG = "CommonUtils";

	public static String getSampleSrcPath(Context context, String id, String materialPath) {
		String localPath = "";
		String posfix = "";

		try {
			posfix = materialPath
					.substring(materialPath.lastIndexOf("."),
							materialPath.length());
			String srcName = MD5Utils.md5(materialPath) + posfix;
			localPath = SDUtils.getSAMPLEDiskDir(context, id) + "/" + srcName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return localPath;
	}
	
	public static String getTaskSrcPath(Context context, String id, String materialPath) {
		String localPath = "";
		String posfix = "";

		try {
			posfix = materialPath
					.substring(materialPath.lastIndexOf("."),
							materialPath.length());
			String srcName = MD5Utils.md5(materialPath) + posfix;
			localPath = SDUtils.getTASKDiskDir(context, id) + "/" + srcName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return localPath;
	}

	public static String getQCSrcPath(Context context, String id, String materialPath) {
		String localPath = "";
		String posfix = "";

		try {
			posfix = materialPath
					.substring(materialPath.lastIndexOf("."),
							materialPath.length());
			String srcName = MD5Utils.md5(materialPath) + posfix;
			localPath = SDUtils.getQCDiskDir(context, id) + "/" + srcName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return localPath;
	}
	
	public static String getNoticeSrcPath(Context context, String id, String materialPath) {
		String localPath = "";
		String posfix = "";

		try {
			posfix = materialPath
					.substring(materialPath.lastIndexOf("."),
							materialPath.length());
			String srcName = MD5Utils.md5(materialPath) + posfix;
			localPath = SDUtils.getNOTICEDiskDir(context, id) + "/" + srcName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return localPath;
	}
	
	/**
	 * Same naming without an id, under SDUtils.getDiskDir.
	 */
	public static String getSrcPath(Context context, String materialPath) {
		String localPath = "";
		String posfix = "";

		try {
			posfix = materialPath
					.substring(materialPath.lastIndexOf("."),
							materialPath.length());
			String srcName = MD5Utils.md5(materialPath) + posfix;
			localPath = SDUtils.getDiskDir(context) + "/" + srcName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return localPath;
	}
	
	/**
	 * Returns the text after the last '/'. For "/sdcard/a/b.mp3", posfix is "/b.mp3" (6 chars), so
	 * the start index is 15 - 6 + 1 = 10 and the result is "b.mp3". Empty or null input comes back
	 * unchanged, and so does a path with no '/', where substring(-1) throws.
	 */
	public static String getSrcName(String localFile) {
		String posfix = "";
		String srcName = "";

		try {
			if (!TextUtils.isEmpty(localFile)) {
				posfix = localFile.substring(localFile.lastIndexOf("/"),
						localFile.length());
				srcName = localFile.substring(localFile.length()
						- posfix.length() + 1, localFile.length());

			} else {
				return localFile;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return localFile;
		}

		return srcName;
	}
	
	/**
	 * Returns the part between the last '/' and the last '.', so "/v/clip.mp4" gives "clip". With
	 * no '/' it starts at 0; with no '.' the end index -1 throws and the input is returned
	 * unchanged.
	 */
	public static String getMp4Name(String localFile) {
		String posfix = "";
		String srcName = "";

		try {
			if (!TextUtils.isEmpty(localFile)) {
				posfix = localFile.lastIndexOf(".") + "";
				srcName = localFile.substring(localFile.lastIndexOf("/") + 1, Integer.parseInt(posfix));
			} else {
				return localFile;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return localFile;
		}

		return srcName;
	}

	/**
	 * The extension tests look for the substring anywhere in the path and are case-sensitive here.
	 * Images are checked before video and video before MP3, and any other file is ignored without
	 * a message.
	 */
	public static void showSrc(Context context, View custom, String src) {
		if (TextUtils.isEmpty(src)) {
			Toast.makeText(context, R.string.src_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			File file = new File(src);
			if (!file.exists()) {
				Toast.makeText(context, CommonUtils.getSrcName(src) + " "
						+ context.getString(R.string.lost), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (src.indexOf(".jpg") > -1 || src.indexOf(".png") > -1) {
					Intent intent = new Intent(context, ZoomImageActivity.class);
					intent.putExtra("path", src);
					context.startActivity(intent);
				} else if (src.indexOf(".mp4") > -1 || src.indexOf(".3gp") > -1) {
					try {
						Intent intent = new Intent(context, PlayVideoActivity.class);
						intent.putExtra("path", src);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (src.indexOf(".mp3") > -1) {
					RecordPlay recordPlay = new RecordPlay();
					recordPlay.showPlayPop(context, custom, src);
				}
			}
		}
	}

	/**
	 * Same checks as the three-argument showSrc but case-insensitive; for an image it opens a
	 * pager over every .jpg or .png path in list.
	 */
	public static void showSrc(Context context, View custom, String src, List<String> list) {
		if (TextUtils.isEmpty(src)) {
			Toast.makeText(context, R.string.src_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			File file = new File(src);
			if (!file.exists()) {
				Toast.makeText(context, CommonUtils.getSrcName(src) + " "
						+ context.getString(R.string.lost), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (src.toLowerCase().indexOf(".jpg") > -1 || src.toLowerCase().indexOf(".png") > -1) {
					List<String> urlList = new ArrayList<String>();
					int index = 0;
					for (String path : list) {
						if (path.toLowerCase().indexOf(".jpg") > -1 || path.toLowerCase().indexOf(".png") > -1) {
							urlList.add("file:///" + path);
							if (path.equals(src)) {
								index = urlList.size() - 1;
							}
						}
					}
					// Makes sure urls[0] exists for the log line and the pager when list has no
					// images.
					if (urlList.isEmpty()) {
						urlList.add("file:///" + src);
					}
					String[] urls = new String[urlList.size()];
					urls = urlList.toArray(urls);
					Log.i(TAG, "urls[0]:" + urls[0] + ",position:" + index);
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", index);
					context.startActivity(intent);
				} else if (src.toLowerCase().indexOf(".mp4") > -1 || src.toLowerCase().indexOf(".3gp") > -1) {
					try {
						Intent intent = new Intent(context, PlayVideoActivity.class);
						intent.putExtra("path", src);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (src.toLowerCase().indexOf(".mp3") > -1) {
					RecordPlay recordPlay = new RecordPlay();
					recordPlay.showPlayPop(context, custom, src);
				}
			}
		}
	}
	
	/**
	 * Returns the 1-based position of cqData among curData's items, matched by id, as a whole
	 * percentage. Integer division rounds down, so the first of three gives 100 * 1 / 3 = 33, or
	 * "33%". An empty string means a null argument or no matching id.
	 */
	public static String indexCq(CqData cqData, QcData curData) {
		String indexStr = "";
		if (curData != null && cqData != null) {
			for (int i = 0; i < curData.getCq().size(); i++) {
				if (curData.getCq().get(i).getId().equals(cqData.getId())) {
					indexStr = 100 * (i + 1) / curData.getCq().size() + "%";
					break;
				}
			}
		}
		return indexStr;
	}
	
	//获取IMEI号
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// An empty string stands for no device ID.
		if (deviceId != null) {
			return deviceId;
		}
		return "";
	}
	
	public static void setIsNewQcVersion(String qcVersion) {
		// Only null, empty and exactly "v1.0" count as the old version; any other text, such as
		// "V1.0" or "v2.0", sets the flag true.
		if (qcVersion == null || qcVersion.equals("")
				|| qcVersion.equals("v1.0")) {
			Const.isNewQcVersion = false;
		} else {
			Const.isNewQcVersion = true;
		}
	}

	/**
	 * 将crash的信息保存至log文件
	 * 
	 * @param context
	 * @param e
	 *            throwable异常
	 */
	public static String saveCrashInfo2File(Context context, Throwable e) {
		// Writes the throwable's trace and then each cause's trace in turn, logs it, and appends
		// it to crash-<version name>-<TimeUtils.getMonth()>.log, so crashes with the same version
		// and month value share one file. Returns the text written, or null if writing fails.
		StringBuffer sb = new StringBuffer();
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		Log.e("崩溃>>>", result);
		try {
			String date = TimeUtils.getMonth();
			String fileName = "crash" + "-" + getVersionName(context) + "-"
					+ date + ".log";
			String path = "";
			// External storage is used when it is mounted or built in; otherwise the app's cache
			// directory holds the log folder.
			if ("mounted".equals(Environment.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/shenlue/cache" + File.separator + "ipf_log");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				path = dir.getAbsolutePath();
			} else {
				path = context.getCacheDir().getPath() + File.separator
						+ "shenlue" + File.separator + "ipf_log";
			}
			LogUtils.logI(TAG, "path = " + path);
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(path + "/" + fileName,
					true);
			fos.write(sb.toString().getBytes());
			fos.close();
			return sb.toString();
		} catch (Exception e2) {
			Log.e(TAG, "an error occured while writing file...", e2);
		}
		return null;
	}

	/**
	 * 获取应用的版本名
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Returns "V" plus the versionName of the hard-coded package, or an empty string if the
		// lookup throws.
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.alvenix.iscore", 0);
		} catch (Exception e) {
			return "";
		}
		return "V" + packageInfo.versionName;
	}

	/**
	 * 将crash的信息保存至log文件
	 * 
	 * @param e
	 *            throwable异常
	 */
	public static String saveCrashInfo2File(String crashDir,
			String crashFileName, Throwable e) {
		// Same as the Context overload, but the caller picks the directory and file name; the file
		// is appended to and is created, with its directories, if missing.
		StringBuffer sb = new StringBuffer();
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		Log.e("崩溃>>>", result);
		try {
			File dir = new File(crashDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(crashDir + "/"
					+ crashFileName, true);
			fos.write(sb.toString().getBytes());
			fos.close();
			return sb.toString();
		} catch (Exception e2) {
			Log.e(TAG, "an error occured while writing file...", e2);
		}
		return null;
	}
	
	
	/**
	 * 
	 * @param s
	 * @return 去掉数据中多余的0 
	 */
    public static String subZeroAndDot(String s){  
        // Only strings with a '.' after the first character are changed, so "100" keeps its zeros
        // and ".50" stays as it is.
        if(s.indexOf(".") > 0){  
            // The anchored pattern removes the whole run of trailing zeros: "1.500" becomes "1.5",
            // and "2.000" becomes "2." before the next line drops the dot.
            s = s.replaceAll("0+?$", "");//去掉多余的0  
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉  
        }  
        return s;  
    }  
	
}
