/*
 * Shows one system notice, lets the user write a reply with photo, video and audio attachments,
 * and sends that reply to the server. The notice's own resources are downloaded in the background
 * and listed in one grid; the reply's attachments are listed in another. The reply text and
 * attachment paths are kept as a local draft row keyed by notice ID, rewritten after every change,
 * so the draft can be restored when the notice is reopened. Sending runs on a worker thread: it
 * posts the text, uploads each attachment not yet accepted, then sends a report. Audio is recorded
 * in a bottom popup as a series of segments timed by a one-second Timer, and the segments are
 * combined when the popup closes. The lists `files`, `uploadSrcs` and `records` and the `content`
 * string are shared by the UI thread, the upload thread and the draft code.
 */
package com.alvenix.iscore;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.NoticeData;
import com.alvenix.data.NoticeSqlData;
import com.alvenix.data.ResultStatusData;
import com.alvenix.data.SectionData;
import com.alvenix.data.SystemSQLData;
import com.alvenix.utils.Audio;
import com.alvenix.utils.BitmapUtils;
import com.alvenix.utils.CheckUtils;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.ConfigUtils;
import com.alvenix.utils.DisplayUtil;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.MD5Utils;
import com.alvenix.utils.NetThread;
import com.alvenix.utils.ResolutionUtil;
import com.alvenix.utils.SDUtils;
import com.alvenix.utils.TimeUtils;
import com.alvenix.utils.Urls;
import com.alvenix.view.LoadDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.litepal.crud.DataSupport;

/**
 * `initValue` uses views that `initUI` looks up (`contentEditText`, both grids, the text views),
 * so `initUI` has to run first.
 */
public class SystemNoticeActivity extends BaseActivity
{
    private static final String TAG = "SystemNoticeActivity";
    /**
     * 没有录音
     */
    private final static int NotRecord = 0;

    /**
     * 正在录制
     */
    private final static int CqRecord = 2;

    //文字和相册图片  文件上传组件
    TextView noteTextView,contentTextView;
    /**
     * Its trimmed text is copied into `content` before each `saveDataInSql` call, because the
     * draft is built from `content` and not from the view.
     */
    EditText contentEditText;
    /**
     * 源文件区域的布局
     */
    LinearLayout srcLayout;
    /**
     * 内容布局  触摸时隐藏源文件区域
     */
    LinearLayout contentLayout;
    //发送键
    TextView sendTextView;
    LinearLayout replyLayout;
    /**
     * 文件列表源
     */
    List<String> files = new ArrayList<String>();
    /**
     * Local paths of the notice's own resources, rebuilt by `ShowSrc` and shown through
     * `srcAdapter`.
     */
    List<String> srcs = new ArrayList<String>();
    /**
     * 图片宽高
     */
    int  imageWidth = 200;
    Gson gson=new Gson();
    /**
     * Holds the user, check value, password, token and current project that every request URL is
     * built from.
     */
    AppApplication app;
    //修改项文件
    NoticeData noticeData;
    //保存已上传资源的变量
    List<String> uploadSrcs = new ArrayList<String>();
    /**
     * Shown while a reply is sent. It is dismissed before each result toast or navigation that the
     * upload thread triggers.
     */
    ProgressDialog pd;
    SystemSQLData systemSQLData;
    List<SectionData> sectionDatas;

    /**
     * Shown while recorded segments are being combined, and set back to null once that finishes.
     */
    Dialog mLoading;
    //录音时间
    TextView recordTimeTextView;
    /**
     * Moves from `NotRecord` to `CqRecord` when a segment starts successfully; nothing shown sets
     * it back.
     */
    int recordStatus = NotRecord;
    /**
     * The pause/resume button in the recording popup; `cqRecord` swaps its icon to match the new
     * state.
     */
    ImageView pauseImageView;
    //录制标志
    boolean isNowRecord = false;
    /**
     * The timer that drives the seconds counter; `stopTimer` cancels it and clears it to null.
     */
    Timer timer;
    MyTask task;

    /**
     * Set by `onPause` only when it paused an active recording, so that `onResume` resumes only
     * that case and not a pause the user chose.
     */
    boolean isPauseInterrupt = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before anything looks up views by ID, since `initUI` relies on these
        // IDs.
        setContentView(R.layout.activity_system_notice);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initUI() {
        System.out.println("initUI");
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.system_notice);
        TextView backTextView  = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);

        ImageView addImageView  = (ImageView) findViewById(R.id.addImageView);
        addImageView.setOnClickListener(onClickListener);

        srcLayout = (LinearLayout) findViewById(R.id.srcLayout);

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // Touching the content area hides the attachment-type row. Returning false leaves the
        // touch unconsumed, so it still reaches the views below.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                srcLayout.setVisibility(View.GONE);
                return false;
            }
        });
        noteTextView = (TextView) findViewById(R.id.noteTextView);
        contentTextView = (TextView) findViewById(R.id.contentTextView);

        sendTextView = (TextView) findViewById(R.id.sendTextView);
        sendTextView.setOnClickListener(onClickListener);

        Button replyButton = (Button) findViewById(R.id.replyButton);
        replyButton.setOnClickListener(onClickListener);

        replyLayout = (LinearLayout) findViewById(R.id.replyLayout);
        contentEditText = (EditText) findViewById(R.id.contentEditText);
        contentEditText.setOnClickListener(onClickListener);

        actGridView = (GridView) findViewById(R.id.actGridView);
        srcGridView = (GridView) findViewById(R.id.srcGridView);

        TextView addPicTextView = (TextView) findViewById(R.id.addPicTextView);
        addPicTextView.setOnClickListener(onClickListener);
        TextView addVideoTextView = (TextView) findViewById(R.id.addVideoTextView);
        addVideoTextView.setOnClickListener(onClickListener);
        TextView addRecordTextView = (TextView) findViewById(R.id.addRecordTextView);
        addRecordTextView.setOnClickListener(onClickListener);
    }

    @Override
    public void initValue()
    {
        System.out.println("initValue");
        app = (AppApplication) getApplication();
        //获取传递的数据
        noticeData = (NoticeData) getIntent().getSerializableExtra("data");
        if(noticeData == null)
        {
            System.out.println("noticeData null");
        }
        else
        {
            System.out.println(noticeData.toString());
        }

        // `imageWidth` must be computed before the adapters are built, because each adapter
        // receives it when it is created.
        getImageSize();
        actAdapter = new SrcAdapter(SystemNoticeActivity.this,files,imageWidth,true);
        // Deleting an attachment removes it from `files` by position, refreshes the grid and
        // rewrites the draft with the current text. The path stays in `uploadSrcs` if it was
        // uploaded already.
        actAdapter.setOnDeleteListener(new SrcAdapter.OnDeleteListener() {
            @Override
            public void delete(int position)
            {
               files.remove(position);
               actAdapter.notifyDataSetChanged();
               content = contentEditText.getText().toString().trim();
               saveDataInSql();
            }
        });
        actGridView.setAdapter(actAdapter);
        actGridView.setOnItemClickListener(onItemClickListener);
        // The notice-resource grid gets its own adapter over `srcs`, built with false where the
        // reply grid uses true, and no delete listener.
        srcAdapter = new SrcAdapter(SystemNoticeActivity.this,srcs,imageWidth,false);
        srcGridView.setAdapter(srcAdapter);
        srcGridView.setOnItemClickListener(srcOnItemClickListener);
        // Fills the notice title and body from the intent extra `data`.
        noteTextView.setText(noticeData.getTITLE());
        contentTextView.setText(noticeData.getCONTENT());
        try
        {
            //看是否有sql数据
            getSQLData();
            if(systemSQLData != null)
            {
                String json = systemSQLData.getContent();
                System.out.println(json);
                ReplayRes replayRes = gson.fromJson(json,ReplayRes.class);
                contentEditText.setText(replayRes.getREPLYCONTENT());
                files.addAll(replayRes.getRESOURCE());
                actAdapter.notifyDataSetChanged();
                String updateSrc = systemSQLData.getUpdateSrc();
                // `split` drops trailing empty strings, so "a.jpg,b.wav," becomes two entries. An
                // empty string gives a single empty entry, which never equals a real path in the
                // upload loop.
                String[] uploadedPaths = updateSrc.split(",");
                for (int i = 0; i < uploadedPaths.length; i++)
                {
                    uploadSrcs.add(uploadedPaths[i]);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Lists resources whose local paths can already be derived. `downNoticeRsc` then fetches
        // missing files in the background and calls `ShowSrc` again after each successful
        // download.
        ShowSrc();

        downNoticeRsc();
    }



    /**
     * One listener serves the buttons in the main layout and in the recording popup, dispatching
     * on view ID.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.backTextView://返回键
                {
                    finish();
                }
                break;
                case R.id.replyButton://回复键
                {
                    replyLayout.setVisibility(View.GONE);
                }
                break;
                // Toggles the row of attachment types between visible and gone.
                case R.id.addImageView://选择按钮或取消按钮
                {
                    if(srcLayout.getVisibility() == View.VISIBLE)
                    {
                        srcLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        srcLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case R.id.addPicTextView: //图片
                {
                    // The photo path is kept in a field, and saved in `onSaveInstanceState`,
                    // because the camera writes the full image to this file and the request-code-9
                    // branch of `onActivityResult` reads it back.
                    photoPath = SDUtils.getCamera();
                    Intent startCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(photoPath)));
                    // Request code 9 selects the photo branch in `onActivityResult`.
                    startActivityForResult(startCameraIntent, 9);
                }
                break;
                case R.id.addVideoTextView: //视频
                {
                    //视频文件路径
                    String path =  SDUtils.getDiskDir(SystemNoticeActivity.this) + "/" + System.currentTimeMillis() + ".mp4";
                    //进入录像界面
                    Intent intent = new Intent(SystemNoticeActivity.this, RecorderVideoActivity.class);
                    intent.putExtra("videoPath",path);
                    // Request code 5 selects the video branch in `onActivityResult`.
                    startActivityForResult(intent, 5);
                    srcLayout.setVisibility(View.GONE);
                }
                break;
                case R.id.addRecordTextView://录音
                {
                    //录音处理
                    srcLayout.setVisibility(View.GONE);
                    showRecordLayout();
                    // Hides the soft keyboard so it does not cover the recording popup shown at
                    // the bottom.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
                }
                break;
                case R.id.contentEditText:
                {
                    srcLayout.setVisibility(View.GONE);
                }
                break;
                case R.id.sendTextView:
                {
                    upload();
                }
                break;
                //录音界面
                case R.id.pauseImageView:
                {
                    cqRecord();
                }
                break;
                // Both close and confirm only dismiss the popup; the popup's dismiss listener then
                // calls `stopCqRecord`, which stops recording and adds the audio to the reply.
                case R.id.closeImageView:
                {
                    if(popupWindow != null)
                    {
                        popupWindow.dismiss();
                    }
                }
                break;
                case R.id.okRecordImageView:
                {
                    if(popupWindow != null)
                    {
                        popupWindow.dismiss();
                    }
                }
                break;
                // Discards the current segments and starts a new recording from zero.
                case R.id.resetRecordImageView:
                {
                    resetCqRecord();
                }
                break;
            }
        }
    };

    private String Camera = "camera.png";
    private void getImageSize()
    {
        // For example, if `ResolutionUtil.getScreen` returns 1080 and 50dp converts to 150px, each
        // image is (1080 - 150) / 2 = 465 pixels.
        imageWidth = (ResolutionUtil.getScreen(this) - DisplayUtil.dip2px(this, 50)) / 2;
    }

    //上传内容
    /**
     * 上传
     */
    String content = "";
    String REPLYRESOURCE = "";
    /**
     * Refuses an empty reply, saves the draft first so the text survives a failed send, shows the
     * progress dialog and does all network work on a new thread.
     */
    private void upload()
    {
        content = contentEditText.getText().toString().trim();
        if(TextUtils.isEmpty(content))
        {
            Toast.makeText(this,R.string.content_null, Toast.LENGTH_SHORT).show();
            return;
        }
        //先保存
        saveDataInSql();
        pd = ProgressDialog.show(this,getString(R.string.note),getString(R.string.reply_upload));
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // 0 means the text was not accepted, 1 means it was accepted, and 2 means an
                // attachment upload failed, which overrides either of the others.
                int result = 0;
                LogUtils.logI(TAG,"\u4e0a\u4f20\u6587\u672c");
                //上传内容
                ReplayRes replayRes = new ReplayRes();
                replayRes.setREPLYCONTENT(content);
                replayRes.setRESOURCE(files);

                String json = gson.toJson(replayRes);

                // The token is read just before each URL is built; the auth value is derived from
                // the check value, user, token and password by `MD5Utils.getAUTH`.
                int TOKEN = app.getTOKEN();

                // The body is the Gson form of `ReplayRes`: the reply text plus the local
                // attachment paths, keyed `REPLYCONTENT` and `RESOURCE`.
                ResultStatusData resultData  = NetThread.submitPostData(Urls.SETNOTICEREPLY(app.USER, ""+TOKEN, app.CHECK,MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), app.projectData.getPROJECTID(), noticeData.getNOTICEID()),json);
                // A null result or a non-200 status leaves `result` at 0. The attachment loop
                // below still runs in that case.
                if(resultData == null)
                {
                    result = 0;
                }
                else
                {
                    if(resultData.getResponseCode()==200)
                    {
                        // When the server asks for a new login, the dialog is closed,
                        // `MainActivity` is opened with `mark` 0, and the return skips the
                        // attachments and the report.
                        if(resultData.isNeedLogin())
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(pd != null)
                                    {
                                        pd.dismiss();
                                    }
                                    //需要重新登陆
                                    Intent intent = new Intent(SystemNoticeActivity.this,MainActivity.class);
                                    intent.putExtra("mark",0);
                                    startActivity(intent);
                                }
                            });
                            return;
                        }
                        // Only the retcode "4000" counts as the text being accepted.
                        if(resultData.getRetCode().equals("4000"))
                        {
                            result = 1;
                        }
                        else
                        {
                            result = 0;
                        }
                    }
                }
                //上传资源
                LogUtils.logI(TAG,"\u4e0a\u4f20\u8d44\u6e90");
                // Files whose paths are already in uploadSrcs are skipped, so a retry after a
                // partial failure sends only the missing ones. A path with no local file is logged
                // and skipped without failing the send. The first failed upload ends the loop
                // with result 2, so later files and the report are not sent.
                for (String src : files)
                {
                    boolean isExist = false;
                    Iterator<String> iterator = uploadSrcs.iterator();
                    while (iterator.hasNext())
                    {
                        String upload = iterator.next();
                        if(upload.equals(src))
                        {
                            isExist = true;
                            LogUtils.logI(TAG,"\u8d44\u6e90\u5df2\u4e0a\u4f20\uff1a"+src);
                            break;
                        }
                    }
                    if(!isExist)
                    {
                        File srcFile = new File(src);
                        if(srcFile.exists())
                        {
                            LogUtils.logD(TAG,src);
                            if(!uploadOneFile(src))
                            {
                                result = 2;
                                break;
                            }
                        }
                        else
                        {
                            Log.w(TAG,"\u672a\u627e\u5230\u9700\u8981\u4e0a\u4f20\u7684\u8d44\u6e90\uff1a"+src);
                        }
                    }
                }
                //上传报告
                if(result == 1)
                {
                    int TOKEN2 = app.getTOKEN();
                    ResultStatusData resultReport =  NetThread.GetData(Urls.NOTICEUPLOADREPORT(app.USER, ""+TOKEN2, app.CHECK,MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN2, app.pwd), app.projectData.getPROJECTID(), noticeData.getNOTICEID()));
                    // A null report result shows the failure toast and keeps the draft, so a later
                    // send can retry.
                    if(null == resultReport)
                    {
                        if(pd != null)
                        {
                            pd.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SystemNoticeActivity.this, R.string.system_notice_upload_fail,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else
                    {
                        if(pd != null)
                        {
                            pd.dismiss();
                        }
                        if(resultReport.getResponseCode()==200)
                        {
                            // A login request at the report step opens `LoginActivity`, whereas
                            // the earlier steps open `MainActivity`.
                            if(resultReport.isNeedLogin())
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(SystemNoticeActivity.this, LoginActivity.class));
                                    }
                                });
                                return;
                            }
                            //表示通知文件全部上传的结果
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //删除sql数据
                                    int resultDel = DataSupport.delete(NoticeSqlData.class,noticeData.getId());
                                    LogUtils.logD(TAG,"\u5220\u9664\u7cfb\u7edf\u901a\u77e5id="+noticeData.getId()+",\u7ed3\u679c\u4e3a\uff1a"+resultDel);
                                    Toast.makeText(SystemNoticeActivity.this, R.string.system_notice_upload_sucess,Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SystemNoticeActivity.this, R.string.system_notice_upload_fail,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                else
                {
                    // Result 0 here means the text failed and every attachment either uploaded or
                    // was skipped; result 2 means an attachment failed, whatever happened to the
                    // text.
                    if(result == 0)
                    {
                        Log.w(TAG,"\u6587\u672c\u4e0a\u4f20\u5931\u8d25");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(pd != null)
                                {
                                    pd.dismiss();
                                }
                                Toast.makeText(SystemNoticeActivity.this, R.string.system_text_upload_fail,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else
                    {
                        Log.w(TAG,"\u8d44\u6e90\u5931\u8d25");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                if(pd != null)
                                {
                                    pd.dismiss();
                                }
                                Toast.makeText(SystemNoticeActivity.this, R.string.system_src_upload_fail,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }



    /**
     * Sends one multipart/form-data POST with a text part for each entry in `parames`, then a
     * single file part named `BODY` holding the first `fileSize` bytes of `fileBytes`. Returns 0
     * when the `RETCODE` header calls for a login according to `CheckUtils`, 1 for any other 200
     * response, and 2 for any other status. Connection and I/O errors are thrown to the caller.
     */
    public static int postFile(String url, Map<String, String> parames, byte[] fileBytes, int fileSize) throws IOException
    {
        String twoHyphens = "--";
        // A random UUID is used as the boundary, so the delimiter is very unlikely to appear
        // inside the payload.
        String boundary = UUID.randomUUID().toString();
        String end = "\r\n";
        String charset = "UTF-8";
        // 创建URL
        URL uri = new URL(url);
        // 建立连接
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        // 设置读取超时为30秒
        conn.setReadTimeout(30000);
        // 允许输入
        conn.setDoInput(true);
        // 允许输出
        conn.setDoOutput(true);
        // 不使用缓存
        conn.setUseCaches(false);
        // 设定请求方法POST
        conn.setRequestMethod("POST");
        // Reuses the application's session cookie when one has been stored, so the upload runs in
        // the same server session as the other requests.
        if(AppApplication.getInstance().JSESSIONID != null)
        {
            conn.setRequestProperty("Cookie", "JSESSIONID=" + AppApplication.getInstance().JSESSIONID );
        }

        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
        StringBuilder sb = new StringBuilder();
        // 上传的表单参数部分
        for (Map.Entry<String, String> entry : parames.entrySet())
        {
            sb.append(twoHyphens);
            sb.append(boundary);
            sb.append(end);
            sb.append("Content-Disposition: form-data; " + "name=\"" +
                    entry.getKey() + "\"" + end);
            sb.append("Content-Type: text/plain; charset=" + charset + end);
            sb.append("Content-Transfer-Encoding: 8bit" + end);
            sb.append(end);
            sb.append(entry.getValue());
            sb.append(end);
        }
        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        try
        {
        // `getBytes()` with no argument uses the platform default charset, which is UTF-8 on
        // Android.
        outStream.write(sb.toString().getBytes());
        //filename
        StringBuilder sb2 = new StringBuilder();
        sb2.append(twoHyphens);
        sb2.append(boundary);
        sb2.append(end);
        // The file part's filename is fixed whatever the data is.
        sb2.append("Content-Disposition: form-data; " + "name=\"BODY\"; filename=\"a.mp4\"" + end);
        sb2.append("Content-Type: application/octet-stream; charset=" + charset + end);
        sb2.append(end);
        outStream.write(sb2.toString().getBytes());
        //写数据
        outStream.write(fileBytes,0,fileSize);
        //end
        outStream.write(end.getBytes());
        // The closing delimiter is the boundary with two hyphens before and after it, which ends
        // the multipart body.
        byte[] end_data = (twoHyphens + boundary + twoHyphens + end).getBytes();
        outStream.write(end_data);
        outStream.flush();
        // `getResponseCode` completes the request and reads the status line; the header check
        // below only runs for status 200.
        int responseCode = conn.getResponseCode();
        if(responseCode==200)
        {
            String retcode = conn.getHeaderField("RETCODE");
            if(CheckUtils.isNeedLoginForCheck(retcode))
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        else
        {
            outStream.close();
            conn.disconnect();
            return 2;
        }
        }
        finally
        {
            // The stream is closed and the connection released on every return and on every
            // exception.
            outStream.close();
            conn.disconnect();
        }
    }

    /**
     * Runs on the upload thread. It posts one local file under the field `BODY` to a URL carrying
     * the name from `CommonUtils.getSrcName`, and returns true only for status 200 with retcode
     * "4002". On success the path is added to `uploadSrcs` and the draft is rewritten at once, so
     * an interrupted send keeps the progress made so far.
     */
    private boolean uploadOneFile(String path)
    {
        LogUtils.logD(TAG,"path = "+path);
        int TOKEN = app.getTOKEN();
        String url = Urls.NOTICEUPLOADRESOURCE(app.USER, "" + TOKEN, app.CHECK, MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd),app.projectData.getPROJECTID(),noticeData.getNOTICEID(),CommonUtils.getSrcName(path));
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            // The file map is keyed by the file's own path.
            Map<String,File> fileMap = new HashMap<String,File>();
            fileMap.put(path, new File(path));
            ResultStatusData resultData  = NetThread.postFile(url, params, fileMap, "BODY");
            if(resultData == null)
            {
                return false;
            }
            else
            {
                if(resultData.getResponseCode()==200)
                {
                    // After starting the login screen this returns false, so the caller also
                    // counts the file as failed and shows the attachment-failure toast.
                    if(resultData.isNeedLogin())
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(pd != null)
                                {
                                    pd.dismiss();
                                }
                                //需要重新登陆
                                Intent intent = new Intent(SystemNoticeActivity.this,MainActivity.class);
                                intent.putExtra("mark",0);
                                startActivity(intent);
                            }
                        });
                        return false;
                    }
                    if(resultData.getRetCode().equals("4002"))
                    {
                        uploadSrcs.add(path);
                        saveDataInSql();
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including a failed connection, is printed and reported as a failed
            // upload through the final `return false`.
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 文件适配器
     */
    SrcAdapter actAdapter;
    //筛选资源适配器
    SrcAdapter srcAdapter;
    /**
     * 行为区资源
     */
    GridView actGridView;

    /**
     * 媒体筛选区资源
     */
    GridView srcGridView;

    /**
     * Opens the tapped reply attachment through `CommonUtils.showSrc`, using the path at the same
     * position in `files`.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            String src = files.get(position);
            CommonUtils.showSrc(SystemNoticeActivity.this,view,src);
        }
    };

    /**
     * Opens the tapped notice resource, looked up by position in `srcs`.
     */
    AdapterView.OnItemClickListener srcOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            String src = srcs.get(position);
            LogUtils.logD(TAG,src);
            CommonUtils.showSrc(SystemNoticeActivity.this,view,src);
        }
    };
    /**
     * 照相地址
     */
    String photoPath;
    /**
     * 处理拍照回来的内容
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult");
        //视频文件
        if( requestCode==5 && resultCode==android.app.Activity.RESULT_OK)
        {
            // The recorder screen returns the final video path in the `path` extra; it is appended
            // and the draft saved with the current text.
            String path = data.getStringExtra("path");
            files.add(path);
            actAdapter.notifyDataSetChanged();
            content = contentEditText.getText().toString().trim();
            saveDataInSql();
        }
        else if(requestCode==9 && resultCode== android.app.Activity.RESULT_OK)//jpg文件
        {
            if(photoPath == null)
            {
               System.out.println("photoPath = null");
            }
            else
            {
                System.out.println("photoPath = "+photoPath);
            }
            // The camera image is decoded with 900×900 requested bounds, then scaled to the size
            // that `ConfigUtils.getPicSize` gives for the project's `PICRESOLUTION` setting.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(photoPath, 900, 900);
            Bitmap bitmap2 = BitmapUtils.scaleImage(bitmap, ConfigUtils.getPicSize(app.projectData.getPICRESOLUTION()));
            FileOutputStream outStream = null;
            try
            {
                // The processed image goes to a new timestamped JPEG in the app's disk directory;
                // the camera's file at `photoPath` is not removed.
                String jpgPath = SDUtils.getDiskDir(this) + File.separator + System.currentTimeMillis() + ".jpg";
                outStream = new FileOutputStream(jpgPath);
                bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                // The path is added only after `compress` has been called. If the output file
                // cannot be opened, nothing is added and the draft is not changed.
                files.add(jpgPath);
                actAdapter.notifyDataSetChanged();
                content = contentEditText.getText().toString().trim();
                saveDataInSql();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Flushes and closes the JPEG stream whether or not writing succeeded.
                try
                {
                    if(outStream != null)
                    {
                        outStream.flush();
                        outStream.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 数据
     */
    private void saveDataInSql()
    {
        ReplayRes replayRes = new ReplayRes();
        replayRes.setREPLYCONTENT(content);
        replayRes.setRESOURCE(files);

        String json = gson.toJson(replayRes);
        System.out.println(json);
        StringBuffer stringBuffer = new StringBuffer();
        // Each path is followed by a comma, so ["x.jpg", "y.wav"] is stored as "x.jpg,y.wav,";
        // `initValue` splits it back into two entries.
        for (int i = 0; i < uploadSrcs.size(); i++)
        {
            stringBuffer.append(uploadSrcs.get(i));
            stringBuffer.append(",");
        }

        List<SystemSQLData> infos = DataSupport.where("NOTICEID = ?",noticeData.getNOTICEID()).find(SystemSQLData.class);
        if(infos.size() > 0)
        {
            ContentValues values = new ContentValues();
            values.put("content", json);
            values.put("updateSrc",stringBuffer.toString());
            DataSupport.update(SystemSQLData.class, values, infos.get(0).getId());
        }
        else
        {
            // A new row is created with `jsonUpdate` set to false and the notice ID as its key.
            SystemSQLData data = new SystemSQLData();
            data.setContent(json);
            data.setJsonUpdate(false);
            data.setNOTICEID(noticeData.getNOTICEID());
            data.setUpdateSrc(stringBuffer.toString());
            data.save();
        }
    }

    /**
     * Loads the first draft row for this notice into `systemSQLData`; when there is none the field
     * keeps its previous value, which is null on first use.
     */
    private void getSQLData()
    {
        List<SystemSQLData> infos = DataSupport.where("NOTICEID = ?",noticeData.getNOTICEID()).find(SystemSQLData.class);
        if(infos.size() > 0)
        {
            systemSQLData = infos.get(0);
        }
    }

    /**
     * Gson maps these two field names straight to JSON keys, both for the server request and for
     * the stored draft, so renaming a field changes both formats and stops older drafts from
     * restoring.
     */
    class ReplayRes
    {
        private String REPLYCONTENT;
        private List<String> RESOURCE;

        public String getREPLYCONTENT() {
            return REPLYCONTENT;
        }

        public void setREPLYCONTENT(String REPLYCONTENT) {
            this.REPLYCONTENT = REPLYCONTENT;
        }

        public List<String> getRESOURCE() {
            return RESOURCE;
        }

        public void setRESOURCE(List<String> RESOURCE) {
            this.RESOURCE = RESOURCE;
        }
    }

    PopupWindow popupWindow;
    /**
     * Shows the recording popup across the bottom of the window, connects its buttons to the
     * shared click listener and starts recording at once. Any dismissal runs `stopCqRecord`, which
     * turns the recorded segments into an attachment.
     */
    private void showRecordLayout()
    {
        View view  = LayoutInflater.from(this).inflate(R.layout.pop_cq_record,null);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(sendTextView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                stopCqRecord();
            }
        });

        // The counter starts at zero seconds; `MyTask` advances it once per second.
        recordTimeTextView = (TextView) view.findViewById(R.id.recordTimeTextView);
        recordTimeTextView.setText(TimeUtils.getRecordTime(0));
        ImageView okRecordImageView = (ImageView) view.findViewById(R.id.okRecordImageView);
        okRecordImageView.setOnClickListener(onClickListener);

        ImageView resetRecordImageView = (ImageView) view.findViewById(R.id.resetRecordImageView);
        resetRecordImageView.setOnClickListener(onClickListener);
        pauseImageView = (ImageView) view.findViewById(R.id.pauseImageView);
        pauseImageView.setOnClickListener(onClickListener);

        ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(onClickListener);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The popup's progress bar is hidden and nothing shown makes it visible again.
        progressBar.setVisibility(View.GONE);
        //开始录制
        resetCqRecord();
    }
    /**
     * Starts a fresh session: `stopTimer` ends any running timer and segment, the list of segments
     * is cleared, and a new timestamped WAV segment is started. On success the counter is reset
     * and ticks every second after a one-second delay. On failure the popup is dismissed, and
     * `stopCqRecord` returns early because `records` is now empty.
     */
    private void resetCqRecord()
    {
        try
        {
            isNowRecord = true;
            stopTimer();
            records.clear();
            String path =  SDUtils.getDiskDir(this) + "/" + System.currentTimeMillis() + ".wav";
            if(audio.startAudio(path))
            {
                recordStatus = CqRecord;
                Toast.makeText(this, R.string.start_record, Toast.LENGTH_SHORT).show();
                records.add(path);
                progress = 0;
                recordTimeTextView.setText(TimeUtils.getRecordTime(progress));
                timer = new Timer();
                task = new MyTask();
                timer.schedule(task, 1000, 1000);
            }
            else
            {
                if(popupWindow != null)
                {
                    popupWindow.dismiss();
                }
                Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * `stopTimer` also stops the recorder, so a pause ends the current segment file; the counter
     * keeps its value.
     */
    private void pauseCqRecord()
    {
        //录制时间停止
        stopTimer();
        Toast.makeText(this, R.string.pause_record, Toast.LENGTH_SHORT).show();
    }


    /**
     * Starts a new WAV segment and appends it to `records`. `progress` is not reset, so the
     * displayed time continues from where the pause left it.
     */
    private void resumeCqRecord()
    {
        stopTimer();
        String path = SDUtils.getDiskDir(this) + "/" + System.currentTimeMillis()+".wav";
        if(audio.startAudio(path))
        {
            recordStatus = CqRecord;
            records.add(path);

            timer = new Timer();
            task = new MyTask();
            timer.schedule(task, 1000, 1000);
        }
        else
        {
            if(popupWindow != null)
            {
                popupWindow.dismiss();
            }
            Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the timer and its task, then stops the recorder. Every caller relies on this to end
     * the current segment. Cancelling an already-cancelled `TimerTask` has no effect.
     */
    private void stopTimer()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }

        if(task != null)
        {
            task.cancel();
        }
        stopRecorder();
    }
    //停止录制
    private void stopRecorder()
    {
        // Guarded by `audio.isRecording`, so it is safe to call when no segment is running.
        if(audio.isRecording)
        {
            audio.stopAudio();
        }
    }

    Audio audio = new Audio();

    /**
     * Stops capture. If any segments exist, it shows a loading dialog and passes the segments and
     * output directory to `Audio.getInputCollection`. Its listener may fire off the UI thread, so
     * the result is applied via `runOnUiThread`.
     */
    private void stopCqRecord()
    {
        //录制音频停止
        isNowRecord = false;
        stopTimer();

        if(records.size()==0)
        {
            return;
        }

        mLoading = LoadDialog.createLoadingNoTextDialog(this, "", "");
        mLoading.show();
        audio.getInputCollection(this, records, SDUtils.getDiskDir(this), new Audio.OnRaw2mp3Listener() {
            @Override
            public void onFinsh(final String path)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }

                        // With a null result each raw segment path is added as its own attachment;
                        // otherwise the single returned path is added.
                        if(path == null)
                        {
                            SystemNoticeActivity.this.files.addAll(records);
                        }
                        else
                        {
                            SystemNoticeActivity.this.files.add(path);
                        }
                        actAdapter.notifyDataSetChanged();
                        content = contentEditText.getText().toString().trim();
                        saveDataInSql();
                    }
                });
            }
        });
    }




    /**
     * Seconds recorded so far in this session, increased only on the UI thread by `MyTask` and
     * reset by `resetCqRecord`.
     */
    int progress = 0;
    /**
     * Runs on the Timer's thread and posts each tick to the UI thread, so `progress` and the time
     * label are only changed there.
     */
    class MyTask extends TimerTask
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    try
                    {
                        progress++;
                        recordTimeTextView.setText(TimeUtils.getRecordTime(progress));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Paths of the WAV segments of the current session, in recording order; `resetCqRecord` clears
     * them and each resume adds one.
     */
    List<String> records = new ArrayList<String>();

    /**
     * Downloads the notice's resources one at a time on a worker thread, stopping at the first
     * result of 0 (login required). Results 1 and 2 move on to the next resource.
     */
    private void downNoticeRsc()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<String> rscs = noticeData.getRESOURCE();
                for (int i = 0; i < rscs.size(); i++)
                {
                    String rsc = rscs.get(i);
                    int flag = getSrc("GETNOTICERESOURC", rsc, "NOTICEID",noticeData.getNOTICEID());
                    if(flag == 0)
                    {
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Returns 2 when no local path can be derived or the download fails, 1 when the file already
     * exists or was downloaded, and 0 when the server asks for a login. The download goes to the
     * local path plus ".i" and is renamed only on retcode "3002". The final name therefore exists
     * only for complete files, which the `exists` check relies on to skip them next time.
     */
    private int getSrc(final String METHOD,String SRC,String KEY,String VALUE)
    {
        String filePath = CommonUtils.getNoticeSrcPath(this,noticeData.getNOTICEID(),SRC);
        if(TextUtils.isEmpty(filePath))
        {
            return 2;
        }

        File file = new File(filePath);
        if(file.exists())
        {
            return 1;
        }

        int TOKEN = app.getTOKEN();
        String url = Urls.getSrc(METHOD, app.USER, "" + TOKEN, app.CHECK, MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd), SRC, app.projectData.getPROJECTID(), KEY + "=" + VALUE);

        filePath +=".i";
        ResultStatusData resultStatusData = NetThread.downFile(url, filePath);

        if(resultStatusData != null)
        {
            if(resultStatusData.getResponseCode()==200)
            {
                if(resultStatusData.isNeedLogin())
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //需要重新登陆
                            Intent intent = new Intent(SystemNoticeActivity.this,MainActivity.class);
                            intent.putExtra("mark",0);
                            startActivity(intent);
                        }
                    });
                    return 0;
                }
                if(resultStatusData.getRetCode().equals("3002"))
                {
                    //去掉i文件

                    File iFile = new File(filePath);
                    // Strips the two-character ".i" suffix; for example "/d/12/a.jpg.i" becomes
                    // "/d/12/a.jpg".
                    String toFile = filePath.substring(0,filePath.length()-2);
                    iFile.renameTo(new File(toFile));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //更新资源显示
                            ShowSrc();
                        }
                    });
                    //成功请求资源
                    return 1;
                }
                else
                {
                    // An empty retcode gets the save-failure message; any other retcode shows the
                    // server's message next to the resource name.
                    if(resultStatusData.getRetCode().equals(""))
                    {
                        showToast(String.format(getString(R.string.down_src_save_fail), SRC));
                    }
                    else
                    {
                        showToast(String.format(getString(R.string.down_src_fail_cause), SRC, resultStatusData.getRetMessage()));
                    }
                    return 2;
                }
            }
        }
        // Reached when the download returned null or a non-200 status.
        showToast(String.format(getString(R.string.down_src_fail), SRC));
        return 2;
    }

    /**
     * Lets worker threads show a toast by posting it to the UI thread.
     */
    private void showToast(final String str)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SystemNoticeActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }
    //显示图片
    private void ShowSrc()
    {
        srcs.clear();
        List<String> rscs = noticeData.getRESOURCE();
        for (int i = 0; i < rscs.size(); i++)
        {
            String rsc = rscs.get(i);
            if(TextUtils.isEmpty(rsc))
            {
                continue;
            }
            String src = CommonUtils.getNoticeSrcPath(this, noticeData.getNOTICEID(), rsc);
            if(!TextUtils.isEmpty(src))
            {
                LogUtils.logD(TAG,src);
                srcs.add(src);
            }
        }
        srcAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        // Resumes recording only when `onPause` had interrupted an active segment; the flag is
        // cleared first so a later resume does not toggle again.
        super.onResume();
        //需要恢复录制
        if(isPauseInterrupt)
        {
            isPauseInterrupt = false;
            cqRecord();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        //需要暂停录制
        if(recordStatus == CqRecord)
        {
            if(isNowRecord)
            {
                isPauseInterrupt = true;
                cqRecord();
            }
        }
    }

    /**
     * 恢复或暂停录音
     */
    private void cqRecord()
    {
       if(isNowRecord)
       {
           pauseCqRecord();
           pauseImageView.setImageResource(R.drawable.record_start);
       }
       else
       {
           resumeCqRecord();
           pauseImageView.setImageResource(R.drawable.record_pause);
       }
       isNowRecord = ! isNowRecord;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("SystemNoticeActivity onDestroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        System.out.println("onSaveInstanceState");
        outState.putString("photoPath",photoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("onRestoreInstanceState");
        // The saved path is used only when `photoPath` is still empty, so a value already set is
        // kept.
        if(TextUtils.isEmpty(photoPath))
        {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }
}
