/*
 * Builds and creates storage directories for the app's media and cached files, and deletes or
 * copies files and folder trees on disk. Most path getters start from getBaseDiskDir and nest
 * AppApplication's USER value under it. The category getters also add the PROJECTID of its
 * projectData and a category folder. Each passes the result to createFile, so the returned path is
 * created as a directory. When a needed value is empty they fall back to the bare base directory.
 * delFolder and delAllFile call each other to clear nested trees, and copyFolder recurses on
 * subfolders.
 */
package com.alvenix.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alvenix.data.ProjectData;
import com.alvenix.iscore.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 拼装文件存取
 * 
 */
public class SDUtils {
	private static final String TAG = "SDUtils";
	// 缓存文件夹
	public static final String Dir = "multimedia";

	/**
	 * Category folder names that the matching getters place between the project id and the
	 * caller's filename.
	 */
	public static final String sample = "sample";
	public static final String task = "task";
	public static final String cq = "cq";
	public static final String notice = "notice";

	/**
	 * Returns a fixed pic.jpg path under an iScore folder on external storage, creating only the
	 * folder, so every caller gets the same file path.
	 */
	public static String getCamera() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/iScore");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String path = dir + "/pic.jpg";
		return path;
	}

	/**
	 * Nests only the user and the filename, with no project id: for USER "u1" and filename "logs"
	 * the result is <base>/u1/logs. If either value is empty, the base directory itself is
	 * returned.
	 */
	public static String getPROJECTDiskDir(Context context, String filename) {
		String USER = AppApplication.getInstance().USER;
		String path = null;
		if (TextUtils.isEmpty(USER) || TextUtils.isEmpty(filename)) {
			path = getBaseDiskDir(context);
		} else {
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + filename;
		}

		createFile(path);
		return path;
	}
	public static String getQCDiskDir(Context context, String filename) {
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = null;
		// A null projectData counts as an empty project id, so the filename is dropped and callers
		// get the shared base directory.
		if (TextUtils.isEmpty(USER) || TextUtils.isEmpty(PROJECTID)) {
			path = getBaseDiskDir(context);
		} else {
			// For user "u1", project "p9" and filename "a", this gives <base>/u1/p9/cq/a.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID + File.separator + cq + File.separator + filename;
		}

		createFile(path);
		return path;
	}

	public static String getSAMPLEDiskDir(Context context, String filename) {
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = null;
		if (TextUtils.isEmpty(USER) || TextUtils.isEmpty(PROJECTID)) {
			path = getBaseDiskDir(context);
		} else {
			// Same layout as getQCDiskDir with the sample folder in place of cq.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID + File.separator + sample + File.separator + filename;
		}

		createFile(path);
		return path;
	}
	public static String getTASKDiskDir(Context context, String filename) {
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = null;
		if (TextUtils.isEmpty(USER) || TextUtils.isEmpty(PROJECTID)) {
			path = getBaseDiskDir(context);
		} else {
			// Same layout with the task folder.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID + File.separator + task + File.separator + filename;
		}

		createFile(path);
		return path;
	}
	public static String getNOTICEDiskDir(Context context, String filename) {
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = null;
		if (TextUtils.isEmpty(USER) || TextUtils.isEmpty(PROJECTID)) {
			path = getBaseDiskDir(context);
		} else {
			// Same layout with the notice folder.
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID + File.separator + notice + File.separator + filename;
		}
		
		createFile(path);
		return path;
	}

	/**
	 * Uses shenlue/cache on external storage when that storage is mounted or not removable,
	 * creating it here. Otherwise it uses the app's private cache dir plus the multimedia folder,
	 * which this method does not create, so callers rely on createFile for that branch.
	 */
	public static String getBaseDiskDir(Context context) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			File sd = new File(Environment.getExternalStorageDirectory() + "/shenlue/cache");  
		    if(!sd.exists()){  
		        sd.mkdirs();  
		    }  
		    cachePath = sd.getAbsolutePath();
		} else {
			System.out.println("存在里面");
			cachePath = context.getCacheDir().getPath() + File.separator + Dir;
		}
		return cachePath;
	}

	/**
	 * Builds <base>/USER/PROJECTID, the project root above the category folders.
	 */
	private static String getDiskDir(Context context, String filename) {
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String path = null;
		if (TextUtils.isEmpty(USER) || TextUtils.isEmpty(PROJECTID)) {
			path = getBaseDiskDir(context);
		} else {
			path = getBaseDiskDir(context) + File.separator + USER + File.separator + PROJECTID;
		}

		createFile(path);
		return path;
	}

	/**
	 * Public entry to the project root directory.
	 */
	public static String getDiskDir(Context context) {
		return getDiskDir(context, Dir);
	}

	/**
	 * Calls mkdirs on the full path, so every segment, including a trailing filename, becomes a
	 * directory; an existing path is left alone.
	 */
	public static void createFile(String path) {
		File path_logs = new File(path);
		if(!path_logs.exists()){
	       path_logs.mkdirs();
	    }
	}

	/**
	 * 删除文件夹
	 * 
	 * @param folderPath
	 *            文件夹的绝对路径
	 */
	public static void delFolder(String folderPath) {
		// The folder is first moved aside under its old path plus the current millisecond time, so
		// its original name is free at once while the contents are deleted from the renamed copy.
		// Any exception is printed and swallowed.
		try {
			File myFilePath = new File(folderPath);
			// 吧要删除的文件夹重命名
			String newPath = myFilePath.getAbsolutePath() + System.currentTimeMillis();
			myFilePath.renameTo(new File(newPath));
			// 再删除重命名的文件夹
			delAllFile(newPath);
			myFilePath = new File(newPath);
			// delete removes the directory only once delAllFile has emptied it.
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 */
	public static boolean delAllFile(String path) {
		// Returns true only when at least one subdirectory was found; deleting plain files alone
		// leaves it false. A missing path or a plain file returns false and is left untouched.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the caller's path already ends with one.
			if (path.endsWith(File.separator)) { 
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Clears the subfolder's contents first; delFolder then renames it and runs
				// delAllFile again on the renamed copy, which is already empty.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 */
	public static void copyFile(String oldPath, String newPath) {
		// Streams the file in 1444-byte chunks, printing the running byte total after each chunk.
		// A missing source does nothing, and FileOutputStream creates or overwrites the target.
		// Errors are printed and swallowed.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				try {
				FileOutputStream fs = new FileOutputStream(newPath);
				try {
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				fs.flush();
				} finally {
				// Nested finally blocks close the output before the input, even when a read or
				// write fails.
				fs.close();
				}
				} finally {
				inStream.close();
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * 复制整个文件夹内容
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf/ff
	 */
	public static void copyFolder(String oldPath, String newPath) {

		// Creates the target tree, then copies plain files with 5 KB buffers and recurses into
		// each subfolder with the matching target subpath. If the source is not a directory, list
		// returns null and the resulting exception ends the copy after printing.
		try {
			(new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
			File oldDir = new File(oldPath);
			String[] file = oldDir.list();
			File temp = null;
			for (int i = 0; i < file.length; i++) {
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}

				if (temp.isFile()) {
					FileInputStream input = new FileInputStream(temp);
					try {
					FileOutputStream output = new FileOutputStream(newPath + "/" + temp.getName());
					try {
					byte[] b = new byte[1024 * 5];
					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);
					}
					output.flush();
					} finally {
					output.close();
					}
					} finally {
					input.close();
					}
				}
				if (temp.isDirectory()) {// 如果是子文件夹
					copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 获取页面显示路径
	 * @return
	 */
	public static String getBaseDiskDir_bak() {
		// Returns DCIM/scorekit on shared storage, creating it, or an empty string if any
		// exception occurs.
		String cachePath="";
		try{
			String dcimPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).toString();
		    File sd = new File(dcimPath + "/scorekit");  
		    if(!sd.exists()){  
		        sd.mkdirs();  
		    } 
		    cachePath = sd.getAbsolutePath();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return cachePath;
	}
	
	/**
	 * 获取页面本地显示路径
	 * @return
	 */
	public static String getSAMPLEDiskDir_bak(String filename) {
		String result="";
		String USER = AppApplication.getInstance().USER;
		ProjectData projectData = AppApplication.getInstance().projectData;
		String PROJECTID = null;
		if (projectData != null) {
			PROJECTID = projectData.getPROJECTID();
		}
		String base = getBaseDiskDir_bak();
		// An empty result tells callers that no user, project or display base is available;
		// nothing is created in that case.
		if (TextUtils.isEmpty(USER) || TextUtils.isEmpty(PROJECTID) || TextUtils.isEmpty(base)) {
			
		} else {
			result = base + File.separator + USER + File.separator + PROJECTID + File.separator + sample + File.separator + filename;
			createFile(result);
		}
		return result;
	}
	
	/**
	 * 获取APKSETUP路径
	 * @param context
	 * @return
	 */
	public static String getAPKSetupDiskDir(Context context) {
		// Places an apk folder under the base directory and creates it, along with the base if
		// that is missing.
		String base=getBaseDiskDir(context);
		String path = base + File.separator + "apk";
		createFile(path);
		return path;
	}

}
