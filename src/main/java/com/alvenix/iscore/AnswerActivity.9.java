package com.alvenix.iscore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.QcData;
import com.alvenix.utils.BitmapUtils;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.ConfigUtils;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.UriTofile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the results of the camera, video, recording and gallery screens. Every kept media file
 * is added to upLoadSrcs, which backs srcUpLoadAdapter.
 */
public class AnswerActivity extends BaseActivity {
	AppApplication app ;
	SrcAdapter srcUpLoadAdapter;
	List<String> upLoadSrcs = new ArrayList<String>();
	SampleSqlData sampleSqlData = null;
	List<String> tempUpLoadSrcs = new ArrayList<String>();
	String photoPath;//相机
	int navStatus_loop = 0;
	long camera_call_endTime = 0;
	boolean is_getPic_more = true;
	boolean isStartrecord = false;
	ProgressDialog pDialog = null;
	QcData qcNowData;
	String isOk_map = "",msg_map ="", msg_address = "";
	CqData cqNowData;
	
	int gpsFailedCount = 0;

	/**
	 * Decodes each picked image, stamps the current time on it and writes it as a JPEG into the
	 * sample's folder. With flag "black" the stamp uses white text on a black background, and each
	 * file is also copied to the backup folder and saved in the answer table. isOk adds the "gps"
	 * prefix to the file name.
	 */
	private  void openFromPhono_muti_CB(ArrayList<String> imgArrayList, String flag,Boolean isOk){
		Bitmap bitmap = null;
		FileOutputStream outStream = null; 
		try {
			
			int picResolution = app.projectData.getPICRESOLUTION();
			int per = 100;
			boolean isMiddle = false;
			// A numeric resolution on the QC question overrides the project value and is stored
			// one lower: "2" gives picResolution 3. "3" gives picResolution 4 with JPEG quality
			// 40, and the image is decoded at full size without sampling.
			if (cqNowData.getPicResolution() != null && !TextUtils.isEmpty(cqNowData.getPicResolution()) && TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {//质控问题里的图片分辨率生效
				int divisor_CQ = Integer.valueOf(cqNowData.getPicResolution());
				if (divisor_CQ == 3) {
					per = 40;
					isMiddle = true;
				}
				picResolution = divisor_CQ +1;
			}
			LogUtils.logI("isorc_global_tag", "app.projectData.getPICRESOLUTION:"+app.projectData.getPICRESOLUTION()+",cqNowData.getPicResolution:"+cqNowData.getPicResolution()+",picResourcetion:"+picResolution);
			//图片
			int picSize = ConfigUtils.getPicSize(picResolution);
			for (String imgPath : imgArrayList) {
				FileInputStream fis = new FileInputStream(new File(imgPath));
				if(!isMiddle){//跟据分辨率,来
					bitmap = BitmapUtils.decodeSampledBitmapFromStream(fis,picSize,picSize);
					if (bitmap == null) {
						Toast.makeText(this, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
						continue;
					}
					bitmap = BitmapUtils.scaleImage(bitmap,ConfigUtils.getPicSize(picResolution));
				}
				else {
					bitmap = BitmapFactory.decodeStream(fis);
				}
				// The defaults match the picResolution 1 row, so values outside 1 to 4 keep them.
				int striveFont_black = 30,striveFont = 18,marginY = 30,marginX = 0;
					//水印字体与相片质量的映射
				if (picResolution == 1) {
					striveFont_black = 30;
					striveFont = 18;
					marginY = 30;
					marginX = 0;
				}else if (picResolution == 2) {
					striveFont_black = 20;
					striveFont = 16;
					marginY = 30;
					marginX = 0;
				}else if (picResolution == 3) {
					striveFont_black = 15;
					striveFont = 13;
					marginY = 30;
					marginX = 0;
				}else if (picResolution == 4) {
					striveFont_black = 30;
					striveFont = 60;
					marginY = 70;
					marginX = 0;
				}
				if (flag != null && flag.equals("black")) {//全黑背景,文字白色
					bitmap = BitmapUtils.createBitmap_1(bitmap, null, TimeUtils.getNowTime(),striveFont_black);
				}else {
					bitmap = BitmapUtils.createBitmap(bitmap, null, TimeUtils.getNowTime(), null,striveFont, marginY,marginX);
				}				
						
					// The name comes from the current time in milliseconds.
					String filepath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this, sampleSqlData.getSAMPLEID())+ File.separator + System.currentTimeMillis()+ ".jpg";
					if (isOk) {//添加GPS字段
						filepath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this,sampleSqlData.getSAMPLEID())
								+ File.separator + "gps" + System.currentTimeMillis() + ".jpg";									
					}
					outStream = new FileOutputStream(filepath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, per, outStream);
				// A file that is missing after compress is reported to the user and left out of
				// every list.
				if (!new File(filepath).exists()) {
					Toast.makeText(this, CommonUtils.getSrcName(filepath) + " "+ getString(R.string.lost), Toast.LENGTH_SHORT).show();
				} else {
					upLoadSrcs.add(filepath);
	                tempUpLoadSrcs.add(filepath);
	                LogUtils.logD("AnswerActivity", "onActivityResult upLoadSrcs.size() = " + upLoadSrcs.size());
	                // 保存到应答表中
	            		if (flag != null && flag.equals("black")) {
	            			String srcName = CommonUtils.getSrcName(filepath);
	            			String postfix_picBK = SDUtils.getSAMPLEDiskDir_bak(sampleSqlData.getSAMPLEID())+ File.separator + srcName;
	            			SDUtils.copyFile(filepath,postfix_picBK );
	            			saveInDB_SampleResSqlData(srcName, postfix_picBK);
						}
             	
				}
				// A new stream is opened on each pass, so each one is closed here. The finally
				// block closes the last one again, and a second close has no effect on
				// FileOutputStream.
				outStream.flush();
				outStream.close();				
			}
			srcUpLoadAdapter.notifyDataSetChanged();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result 0 is RESULT_CANCELED and is accepted as well, so whether photoPath exists decides
		// the outcome.
		if(requestCode == 1 && (resultCode == Activity.RESULT_OK || resultCode == 0)){//相机
			if (photoPath == null) {
				return;
			}
			if (photoPath.equals("") || !new File(photoPath).exists()) {
				if (is_getPic_more) {					
					// The end time is in seconds, one second after now, and the dialog is shown
					// before the multi-photo callback runs.
					camera_call_endTime = System.currentTimeMillis()/1000+1;
					pDialog  = ProgressDialog.show(AnswerActivity.this,
								getString(R.string.note), getString(R.string.wait));
					camera_takePic_callback_more();					
				}else {
					camera_takePic_callback_one();
				}
			}else {
				camera_takePic_callback_one();
			}
		}else if(requestCode == 5 && resultCode == Activity.RESULT_OK){//视频
			String filePath = intent.getStringExtra("path");
			String fileName = CommonUtils.getSrcName(filePath);
            if (!new File(filePath).exists()) {
                Toast.makeText(this, fileName + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
            }else {
            	upLoadSrcs.add(filePath);
            	String postfix_video = SDUtils.getSAMPLEDiskDir_bak(sampleSqlData.getSAMPLEID())+ File.separator + fileName;
    			SDUtils.copyFile(filePath, postfix_video);
    			saveInDB_SampleResSqlData(fileName, postfix_video);
            }
            srcUpLoadAdapter.notifyDataSetChanged();
            // If the current QC item's begin action contains "startrecord", global recording
            // starts for that question once a video is kept.
            if (qcNowData != null && qcNowData.getBegin().getAction()
							.indexOf("startrecord") > -1) {
				isStartrecord = true;
            	startGlobalRecord(qcNowData.getId());
			}
		}else if(requestCode == 6 && resultCode == 9 ){//全局录音完成回调
			String questID = intent.getStringExtra("id");
			navStatus_loop = 1;
			navigationId(questID);
		}else if(requestCode == 0){//异地回来
			return;
		}else if(requestCode == 2 && resultCode == Activity.RESULT_OK){//相册 多选回调
			ArrayList<String> imgArrayList = (ArrayList<String>) intent.getExtras().getSerializable("dataList");
			openFromPhono_muti_CB(imgArrayList, "",false);

		}else if(requestCode == 3 && resultCode == Activity.RESULT_OK){//相册 定位回调
			Bundle map_bd = intent.getExtras();
			isOk_map = map_bd.getString("GPSIsOk");
			msg_map = map_bd.getString("GPSMsg");
			msg_address = map_bd.getString("GPSAddress");
			String jumpFailedWindow = map_bd.getString("jumpFailedWindow");
			// "true" counts one more consecutive location failure; any other value resets the
			// count.
			if (jumpFailedWindow.equals("true")) {
				gpsFailedCount ++;
			}else {
				gpsFailedCount = 0;
			}
			Boolean isOK= false;
			if (isOk_map.equals("true")) {
				isOK = true;
			}
			LogUtils.logI("AnswerActivity", "msg_map："+ msg_map+",GPSAddress:"+msg_address);
			ArrayList<String> imgArrayList = (ArrayList<String>) map_bd.getSerializable("dataList");
			openFromPhono_muti_CB(imgArrayList, "black",isOK);
			String title ="定位提示-从相册选择一张定位图片";
			// The prompt appears on every second consecutive failure, because the count is reset
			// after showing it.
			if (gpsFailedCount >= 2) {
				showPopWindow(title, "很抱歉,定位失败,你需要从相册选择一张包含有定位信息的图片(图片来源:打开地图软件,定位到当前位置，截屏保存为图片),同时尽量向督导报备下你的情况,否则有可能审核视为废样本!!", true,onClickListener_1);
				gpsFailedCount = 0;
			}
			
		}else if(requestCode == 4 && resultCode == Activity.RESULT_OK){//相册单选
			Uri uri = intent.getData();
			if(uri!=null){
				loadPic_callback_one(uri);
			}
		
		}
	}
	//单张相片回调
	private  void loadPic_callback_one(Uri uri){
		Bitmap bitmap = null;
		FileOutputStream outStream = null; 
		try {
			int picresolution = app.projectData.getPICRESOLUTION();
			int per = 100;
			if (cqNowData.getPicResolution() != null && !TextUtils.isEmpty(cqNowData.getPicResolution()) && TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {//质控问题里的图片分辨率生效
				int divisor_CQ = Integer.valueOf(cqNowData.getPicResolution());
				if (divisor_CQ == 3) {
					per = 40;
				}
				picresolution = divisor_CQ +1;
			}
			File file = UriTofile.uriToFile(uri,this);
			LogUtils.logI("isorc_global_tag", "app.projectData.getPICRESOLUTION:"+app.projectData.getPICRESOLUTION()+",cqNowData.getPicResolution:"+cqNowData.getPicResolution()+",picResourcetion:"+picresolution+"file:"+file.getAbsolutePath());
			//图片
			FileInputStream fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
			int degree  = BitmapUtils.readPictureDegree(file.getAbsolutePath());
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// With degree 0 the matrix is identity, so the bitmap keeps its size and orientation.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					int striveFont = 18,marginY = 30,marginX = 0;
					//水印字体与相片质量的映射
					if (picresolution == 1) {
						striveFont = 18;
						marginY = 30;
						marginX = 0;
					}else if (picresolution == 2) {
						striveFont = 16;
						marginY = 30;
						marginX = 0;
					}else if (picresolution == 3) {
						striveFont = 13;
						marginY = 30;
						marginX = 0;
					}else if (picresolution == 4) {
						striveFont = 60;
						marginY = 70;
						// At resolution 4 this path adds a 50px horizontal margin, while the
						// multi-select path uses 0.
						marginX = 50;
					}
				bitmap = BitmapUtils.createBitmap(bitmap, null, TimeUtils.getNowTime(), null, striveFont, marginY,marginX);
				String filepath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this, sampleSqlData.getSAMPLEID())
						+ File.separator + "gps" + System.currentTimeMillis() + ".jpg";

				outStream = new FileOutputStream(filepath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, per, outStream);
				if (!new File(filepath).exists()) {
					Toast.makeText(this, CommonUtils.getSrcName(filepath) + " "+ getString(R.string.lost), Toast.LENGTH_SHORT).show();
				} else {
					upLoadSrcs.add(filepath);
	                tempUpLoadSrcs.add(filepath);
	                LogUtils.logD("AnswerActivity", "onActivityResult upLoadSrcs.size() = " + upLoadSrcs.size());
	                // 保存到应答表中
	                String tempFilePath = file.getAbsolutePath();
	                String srcName = CommonUtils.getSrcName(filepath);
	                saveInDB_SampleResSqlData(srcName, tempFilePath);
					srcUpLoadAdapter.notifyDataSetChanged();
				}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	
	}
}
