/*
 * Reads bundled JSON assets, or a per-audit text file on disk, parses them with Gson into QC data
 * objects and logs their entries. Only getYB runs on its own, from onCreate. The three
 * String-returning methods take a Context rather than using the activity, so they can be called
 * with any Context, and each returns the raw file text. Every method catches all exceptions,
 * prints the stack trace and carries on; the String methods return "" on failure.
 */
package com.alvenix.iscore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.alvenix.data.OperData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.LogicUtils;
import com.alvenix.utils.SDUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TestActivity extends Activity{
	private static final String TAG = "TestActivity";
	Map<String, OperData> valuesMap = new HashMap<String, OperData>();
	LogicUtils logicUtils = new LogicUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		getYB();
	}
	
	/**
	 * Reads the YB2.txt asset line by line, parses the whole text as a ResultQcData and logs the
	 * data of each cq entry; a read or parse failure only prints a stack trace.
	 */
	private void getYB() {
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(getResources().getAssets().open("YB2.txt"));
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			// readLine strips line breaks and the loop adds none back, so the lines are joined
			// directly; JSON still parses, but a string value that spans lines loses its break.
			String allYB="";
			while ((line = reader.readLine()) != null) {
				allYB += line;
			}
			Gson gson = new Gson();
			ResultQcData resultQcData = gson.fromJson(allYB, ResultQcData.class);
			for (ResultCqData queCqData : resultQcData.getCq()) {
				LogUtils.logI(TAG, queCqData.getData());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the qc.txt asset through a 1 KB buffer into memory, parses it as QcData, logs each
	 * entry and returns the text decoded with the platform default charset, or "" if anything
	 * throws.
	 */
	public String getCQ(Context context) {

		try {
			InputStream inputStream = context.getResources().getAssets()
					.open("qc.txt");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}

			Gson gson = new Gson();
			QcData qcData = gson.fromJson(outStream.toString(), QcData.class);
			for (CqData queCqData : qcData.getCq()) {
				Log.e("isorc_global_tag", "qid: " + queCqData.getId()+" / action:" + queCqData.getAction());
				// Entries whose action contains "K" anywhere are logged at error level, all others
				// at info level; a null action throws and makes the method return "".
				if(queCqData.getAction().indexOf("K") >= 0) {
					Log.e(TAG, queCqData.getId() + " / " + queCqData.getAction());
				} else {
					LogUtils.logI(TAG, queCqData.getId() + " / " + queCqData.getAction());
				}
			}
			LogUtils.logI(TAG, outStream.toString());
			return outStream.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}
	/**
	 * Returns the raw text of the QCTestRes.txt asset without parsing it, or "" if it cannot be
	 * opened or read.
	 */
	public String getResourceCQ(Context context) {

		try {
			InputStream inputStream = context.getResources().getAssets()
					.open("QCTestRes.txt");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}

			return outStream.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}
	/**
	 * Builds the file path from the audit code: for code "A1" the path is the SDUtils QC directory
	 * plus "/A1.txt".
	 */
	public String getCQ(Context context, String auditcode) {

		try {
			String fileDir = SDUtils.getQCDiskDir(context, auditcode);
			fileDir = fileDir + "/" + auditcode + ".txt";
			File file = new File(fileDir);
			InputStream inputStream = new FileInputStream(file);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}

			Gson gson = new Gson();
			// The text is parsed before it is returned, so malformed JSON makes the method return
			// "" even though the file was read; an empty file also gives "", since Gson then
			// returns null and getCq throws.
			QcData qcData = gson.fromJson(outStream.toString(), QcData.class);
			for (CqData cqData : qcData.getCq()) {
				cqData.getAction().indexOf("K");
			}
			
			return outStream.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}
}
