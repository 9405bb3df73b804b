package com.alvenix.iscore;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.SampleResSqlData;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.CqData;
import com.alvenix.utils.BitmapUtils;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.ConfigUtils;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.litepal.crud.DataSupport;

/**
 * Screen that turns camera pictures into answer files for the current sample: each picture is
 * rotated, watermarked with time (and optionally position), saved under the sample directory,
 * added to both answer lists and recorded in the database.
 */
public class AnswerActivity extends BaseActivity {

    AppApplication app;

    //作答资料集合
    List<String> upLoadSrcs = new ArrayList<>();
    //作答资料适配器
    SrcAdapter srcUpLoadAdapter;
    SampleSqlData sampleSqlData = null;
    //存储答案集合
    List<String> tempUpLoadSrcs = new ArrayList<>();

    String photoPath;

    //拍照开始时间，用于筛选图库中新拍的图片
    long camera_call_startTime = 0;
    /**
     * Set to false whenever a burst-mode picture cannot be read or processed.
     */
    boolean is_getPic_more = true;

    ProgressDialog pDialog = null;

    CqData cqNowData;
    /**
     * Written into the watermark only when the project's position-watermark flag is "1"; otherwise
     * it is ignored.
     */
    String msg_address = "";

    /**
     * 拍照回调 - 单张模式
     * 流程：从相机返回拿到 photoPath → 读取图片角度 → 缩放裁切 → 加水印(时间/位置) → 保存到样本目录 → 更新答案列表
     */
    private void camera_takePic_callback_one() {

        Boolean is_Compress = false;
        FileOutputStream out = null;
        // 初始化Btimap
        Bitmap bm = null;
        try {
            // 初始化压缩比例
            int picresolution = app.projectData.getPICRESOLUTION();
            String pic_quality = cqNowData.getPicResolution();
            int compressSize = 100;
            // A numeric resolution on cqNowData overrides the project value and is shifted up by
            // one before use, while the project value is used as is. For example, "1" gives
            // picresolution 2; "3" gives 4 and also turns on compression at JPEG quality 40. An
            // empty or non-numeric value leaves the project value unchanged.
            if (pic_quality != null && !TextUtils.isEmpty(cqNowData.getPicResolution()) && TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {
                picresolution = Integer.valueOf(cqNowData.getPicResolution());
                if (picresolution == 3) {
                    is_Compress = true;
                    compressSize = 40;
                }
                picresolution = picresolution + 1;
            }

            LogUtils.logI("isorc_global_tag", "app.projectData.getPICRESOLUTION:" + app.projectData.getPICRESOLUTION() + ",cqNowData.getPicResolution:"+cqNowData.getPicResolution() + ",picResourcetion:" + picresolution);

            // 取图
            int w = ConfigUtils.getPicSize(picresolution);
            String filePath;
            // Without compression the picture is downsampled to the configured size. With
            // compression it is decoded at full size, and only the JPEG quality lowers the file
            // size.
            if (!is_Compress) {
                bm = BitmapUtils.decodeSampledBitmapFromPath(photoPath, w, w);
                if (bm == null) {
                    Toast.makeText(this, R.string.get_pic_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                bm = BitmapUtils.scaleImage(bm, ConfigUtils.getPicSize(picresolution));
            }else{
                bm = BitmapFactory.decodeStream(new FileInputStream(new File(photoPath)));
            }

            //图片翻转
            int picDegree = BitmapUtils.readPictureDegree(photoPath);
            Matrix m1 = new Matrix();
            m1.postRotate(picDegree);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m1, true);


            //水印功能
            int textSize = 18;
            int startWidth = 30;
            int startHeight = 0;

            // These sizes are keyed on the shifted value. Value 4 (reached from a cqNowData value
            // of 3, the full-size decode) uses larger text and offsets. Any value outside 1 to 4
            // falls back to the settings for 1.
            if (picresolution == 1) {
                textSize = 18;
                startWidth = 30;
                startHeight = 0;
            } else if(picresolution == 2) {
                textSize = 16;
                startWidth = 30;
                startHeight = 0;
            } else if(picresolution == 3) {
                textSize = 13;
                startWidth = 30;
                startHeight = 0;
            } else if(picresolution == 4) {
                textSize = 60;
                startWidth = 70;
                startHeight = 50;
            } else {
                textSize = 18;
                startWidth = 30;
                startHeight = 0;
            }
            // The position text is added only when the flag is exactly "1"; null or any other
            // value means time only.
            if (app.projectData.getIsPositionWatermark() != null && app.projectData.getIsPositionWatermark().equals("1")) {
                bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime(), msg_address, textSize, startWidth, startHeight);
            } else {
                bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime(), null, textSize, startWidth, startHeight);
            }

            //图片保存位置
            filePath = SDUtils.getSAMPLEDiskDir(this,sampleSqlData.getSAMPLEID()) + File.separator + System.currentTimeMillis() + ".jpg";

            out = new FileOutputStream(filePath);
            bm.compress(Bitmap.CompressFormat.JPEG, compressSize, out);

            File file_pic = new File(filePath);
            // The existence check runs after compress(). A missing file only shows a toast, and
            // nothing is added to the lists or the database.
            if(!file_pic.exists()) {
                String str = CommonUtils.getSrcName(filePath) + " " + getString(R.string.lost);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
            } else {
                //选取文件路径
                upLoadSrcs.add(filePath);
                tempUpLoadSrcs.add(filePath);
                LogUtils.logD("AnswerActivity", "onActivityResult upLoadSrcs.size() = " + upLoadSrcs.size());
                // The database record links the saved file name to the original camera file.
                saveInDB_SampleResSqlData(CommonUtils.getSrcName(filePath), photoPath);
                srcUpLoadAdapter.notifyDataSetChanged();
            }
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Cleared so a later callback cannot process the same picture again. The early return on a
        // failed decode skips this, so photoPath keeps its value in that case.
        photoPath = "";

        if (bm != null) {
            bm.recycle();
        }

    }

    /**
     * 查询图库中拍照开始后修改的图片，路径按修改时间升序存入 list
     */
    private boolean getPicArr(List<String> list) {
        // Every call waits 500 ms before querying. Ten polls in the burst loop therefore take at
        // least five seconds.
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] projection = {"_id", "_display_name", "_data"};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // MediaStore stores date_modified in seconds, so camera_call_startTime must hold seconds
        // for this filter to match.
        String[] selectionArgs = {"image/jpeg", "image/png", "" + camera_call_startTime};
        Cursor cursor = getContentResolver().query(uri, projection,
                "(mime_type=? or mime_type=? ) and date_modified>=? ", selectionArgs,
                "date_modified desc limit 30");
        if (cursor != null) {
            int index = 0;
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                // Each row is inserted at the front. The descending query therefore ends up oldest
                // first in the list.
                list.add(0, path);
                LogUtils.logI("AnswerActivity", "index:" + index + ",camera_takePic_callback_more, MediaStore.Images.Media.DATA:_data,value: " + path);
                index++;
            }
            cursor.close();
            // Returns true even when nothing matched; false only when the query itself returned
            // null.
            return true;
        }
        return false;
    }

    /**
     * 拍照回调 - 连拍模式
     * 流程：轮询图库获取图片列表，再对每张图片做缩放、水印处理后保存到样本目录
     */
    private void camera_takePic_callback_more() {
        LogUtils.logI("AnswerActivity", "camera_takePic_callback_more,>>>>>>>>start depose...");


        // The polling and bitmap work run on a worker thread. Only the adapter refresh and dialog
        // dismissal are posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {


                //重试轮询获取图片列表
                List<String> lst_pic = new ArrayList<>();
                ArrayList<String> set = new ArrayList<String>();
                boolean isOK = true;
                int same_count = 0;
                // Polls up to ten times. Checking stops at the first missing file, so lst_pic is
                // shorter than set whenever a listed file is not yet on disk.
                for (int for_cur_idx = 0; for_cur_idx < 10; for_cur_idx++) {
                    set.clear();
                    lst_pic.clear();
                    isOK = getPicArr(set);
                    for(String item_path : set) {
                        File file = new File(item_path);
                        if(file.exists()) {
                            lst_pic.add(item_path);
                        } else {
                            LogUtils.logI("AnswerActivity", "文件不存在，Path:" +  item_path);
                            break;
                        }
                    }

                    LogUtils.logI("AnswerActivity", "for_cur_idx:" + for_cur_idx +",call getPicArr, set.size():" + set.size() + ",lst_pic.size(): " +  lst_pic.size());
                    if(!isOK) {
                        break;
                    }
                    //第二次取到的图片全部存在时结束轮询
                    if(set.size() == lst_pic.size()) {
                        if(same_count > 0) {
                            break;
                        }
                        same_count++;
                    }
                }

                // An error is reported only when the query returned null. A successful but empty
                // query falls through, processes nothing and just dismisses the dialog.
                if(!isOK && (set.size()==0 || lst_pic.size()==0)) {
                    showToast("相机调用出错,请重试！");
                    is_getPic_more = false;
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                    pDialog = null;
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("AnswerActivity", "getPicArr", e);
                    }
                    return;
                }

                LogUtils.logI("AnswerActivity", "camera_takePic_callback_more,lst_pic, count: " + lst_pic.size());
                if (lst_pic.size() > 0) {

                    // 初始化Btimap
                    Bitmap bm = null;

                    // 初始化压缩比例
                    Boolean is_Compress = false;
                    int compressSize = 100;
                    // Same resolution rules as the single-picture callback.
                    int picresolution = app.projectData.getPICRESOLUTION();
                    // 取图
                    String pic_quality = cqNowData.getPicResolution();
                    if (pic_quality != null && !TextUtils.isEmpty(cqNowData.getPicResolution()) && TextUtils.isDigitsOnly(cqNowData.getPicResolution())) {
                        picresolution = Integer.valueOf(cqNowData.getPicResolution());
                        if (picresolution == 3) {
                            is_Compress = true;
                            compressSize = 40;
                        }
                        picresolution = picresolution + 1;
                    }

                    LogUtils.logI("AnswerActivity", "app.projectData.getPICRESOLUTION:" + app.projectData.getPICRESOLUTION() + ",cqNowData.getPicResolution:"+cqNowData.getPicResolution()
                            +", picResourcetion:" + picresolution + ",isNoPress:" + is_Compress);


                    //图片保存路径
                    String filePath;
                    // 取图
                    int w = ConfigUtils.getPicSize(picresolution);
                    // A continue inside the try still runs finally, but it skips the recycle and
                    // error check below for that picture.
                    for (String path : lst_pic) {
                        bm = null;
                        FileOutputStream out = null;
                        try {
                            LogUtils.logI("AnswerActivity", "Path:" + path);
                            if(!is_Compress) {
                                File pic_desc = new File(path);
                                if(pic_desc.exists()) {
                                    bm = BitmapUtils.decodeSampledBitmapFromPath(path, w, w);
                                    if (bm == null) {
                                        showToast(getString(R.string.get_pic_fail));
                                        is_getPic_more = false;
                                        continue;
                                    }
                                    bm = BitmapUtils.scaleImage(bm, ConfigUtils.getPicSize(picresolution));

                                } else {
                                    LogUtils.logI("AnswerActivity", "文件不存在，Path:" +  path);
                                    showToast(getString(R.string.get_pic_fail) + ",文件不存在，Path:" +  path);
                                    continue;
                                }
                            } else{
                                bm = BitmapFactory.decodeStream(new FileInputStream(new File(path)));
                            }

                            //水印功能
                            int textSize;
                            int startWidth;
                            int startHeight;
                            if (picresolution == 1) {
                                textSize = 18;
                                startWidth = 30;
                                startHeight = 0;
                            } else if(picresolution == 2) {
                                textSize = 16;
                                startWidth = 30;
                                startHeight = 0;
                            } else if(picresolution == 3) {
                                textSize = 13;
                                startWidth = 30;
                                startHeight = 0;
                            } else if(picresolution == 4) {
                                textSize = 60;
                                startWidth = 70;
                                startHeight = 50;
                            } else {
                                textSize = 18;
                                startWidth = 30;
                                startHeight = 0;
                            }

                            //图片翻转
                            int picDegree = BitmapUtils.readPictureDegree(path);
                            Matrix m1 = new Matrix();
                            m1.postRotate(picDegree);
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m1, true);

                            if (app.projectData.getIsPositionWatermark() != null && app.projectData.getIsPositionWatermark().equals("1")) {
                                bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime(), msg_address, textSize, startWidth, startHeight);
                            }else {
                                bm = BitmapUtils.createBitmap(bm, null, TimeUtils.getNowTime(), null, textSize, startWidth, startHeight);
                            }


                            // 保存文件
                            filePath = SDUtils.getSAMPLEDiskDir(AnswerActivity.this,sampleSqlData.getSAMPLEID()) + File.separator + System.currentTimeMillis() + ".jpg";
                            out = new FileOutputStream(filePath);
                            bm.compress(Bitmap.CompressFormat.JPEG, compressSize, out);

                            File file_desc = new File(filePath);
                            if(!file_desc.exists()) {
                                String str = CommonUtils.getSrcName(filePath) + " " + getString(R.string.lost);
                                showToast(str);
                            } else {
                                upLoadSrcs.add(filePath);
                                tempUpLoadSrcs.add(filePath);
                                LogUtils.logD("AnswerActivity", "onActivityResult upLoadSrcs.size() = " + upLoadSrcs.size());


                                String descFile_name = CommonUtils.getSrcName(filePath);
                                saveInDB_SampleResSqlData(descFile_name, path);

                                // Reads back the record just saved (same project, user and name).
                                // Its backup path and subject id are only logged.
                                List<SampleResSqlData> albums_desc = DataSupport.where("PROJECTID = ? and USER = ? and ResName = ?",  app.projectData.getPROJECTID(), app.USER,  descFile_name).find(SampleResSqlData.class);
                                String descFile_bak = "";
                                String subjectid = "";
                                Boolean isFineInDB = false;
                                Boolean isFineInAblum = false;
                                if(albums_desc.size() > 0) {
                                    SampleResSqlData record_desc = albums_desc.get(0);
                                    descFile_bak = record_desc.getBakResPath();
                                    subjectid = record_desc.getSubjectId();
                                    isFineInDB = true;
                                }
                                // With no record, descFile_bak stays "", and a File for "" does
                                // not exist, so isFineInAblum stays false.
                                if(new File(descFile_bak).exists()) {
                                    isFineInAblum = true;
                                }
                                LogUtils.logI("AnswerActivity","descFile_bak:" + descFile_bak + " , isFineInDB: " + isFineInDB + " ,isFineInAblum:" +isFineInAblum + " ,subjectId:"+subjectid);
                            }


                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.flush();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // bm is still null here when opening the source file threw
                        // FileNotFoundException, so that picture is reported as failed.
                        if (bm != null) {
                            bm.recycle();
                        } else {
                            is_getPic_more = false;
                            showToast("获取拍照图片出错，请重新拍照！");
                        }
                    }
                }
                photoPath = "";
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            srcUpLoadAdapter.notifyDataSetChanged();
                            //延迟1秒关闭进度框
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                        pDialog = null;
                                    }
                                }
                            }, 1000);

                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }
                LogUtils.logI("AnswerActivity", "camera_takePic_callback_more,>>>>>>>>>>>end depose");
            }
        }).start();
    }



}
