/*
 * Records one video with the device camera into the path given by the intent, then finishes. The
 * camera is opened for preview when the surface is created, unlocked and handed to MediaRecorder
 * in startRecord, and relocked and released in stopRecord. A one-second Handler tick counts
 * elapsed time and calls stopRecord when the limit is reached. stopRecord is reached from the
 * button, the timer or onPause. It always sets a result and finishes, so each screen produces at
 * most one recording. onDestroy repeats the release steps for any path that skipped them.
 */
package com.alvenix.iscore;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenix.utils.LogUtils;
import com.alvenix.utils.TimeUtils;

import java.io.File;

/**
 * 录像界面：把摄像头录像写到 videoPath，点停止或到了 resDuration 秒(没有时用项目的 VIDEOTIME)自动停止，
 * 录好后以 RESULT_OK 返回，extra "path" 为视频路径；没有录好就返回 RESULT_CANCELED。
 */
public class RecorderVideoActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	private static final String TAG = "RecorderVideoActivity";

	private SurfaceView videoSurfaceView;
	private TextView videoTimeTextView;
	private Button videoRecordButton;

	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private MediaRecorder mediaRecorder;

	private String videoPath;
	// 最长录像秒数，-1 不限制
	private int resDuration = -1;

	private boolean isRecording = false;
	/**
	 * The number of elapsed seconds, shown through TimeUtils.getRecordTime.
	 */
	private int recordTime = 0;

	/**
	 * Created with the activity, so the timer runnable runs on the thread that built it.
	 */
	private Handler handler = new Handler();

	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// With resDuration 10, the tenth tick stops recording and does not post again. With no
			// limit, the tick reposts itself until removed.
			recordTime++;
			videoTimeTextView.setText(TimeUtils.getRecordTime(recordTime));
			if (resDuration > 0 && recordTime >= resDuration) {
				stopRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recorder_video);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		videoSurfaceView = (SurfaceView) findViewById(R.id.videoSurfaceView);
		videoTimeTextView = (TextView) findViewById(R.id.videoTimeTextView);
		videoRecordButton = (Button) findViewById(R.id.videoRecordButton);
		videoRecordButton.setOnClickListener(this);

		surfaceHolder = videoSurfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void initValue() {
		videoPath = getIntent().getStringExtra("videoPath");
		String duration = getIntent().getStringExtra("resDuration");
		// A missing or non-numeric value leaves resDuration at -1, meaning no limit.
		if (!TextUtils.isEmpty(duration)) {
			try {
				resDuration = Integer.parseInt(duration);
			} catch (NumberFormatException e) {
				resDuration = -1;
			}
		}
		// 题目没有给时长时，用项目的录像时长(和录音时长 RECODETIME 一样按秒计)
		if (resDuration <= 0 && app.projectData != null && app.projectData.getVIDEOTIME() > 0) {
			resDuration = app.projectData.getVIDEOTIME();
		}
		LogUtils.logI(TAG, "videoPath:" + videoPath + ",resDuration:" + resDuration);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.videoRecordButton) {
			if (isRecording) {
				stopRecord();
			} else {
				startRecord();
			}
		}
	}

	private void startRecord() {
		File file = new File(videoPath);
		// Creates missing parent folders so MediaRecorder can open the output file.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			mediaRecorder = new MediaRecorder();
			// The preview is stopped and the camera unlocked before setCamera. This order lets
			// MediaRecorder take control of a camera opened by this app.
			if (camera != null) {
				camera.stopPreview();
				camera.unlock();
				mediaRecorder.setCamera(camera);
			}
			// Audio and video sources are set before the profile or output format, as
			// MediaRecorder requires.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 480P 的文件大小适合上传，设备没有这一档时用同样的尺寸自己设置
			if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
				mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
			} else {
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mediaRecorder.setVideoSize(640, 480);
				mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			}
			// 预览是竖屏(旋转 90 度)，录出的视频也标成竖屏
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setOutputFile(videoPath);
			if (surfaceHolder != null && surfaceHolder.getSurface() != null) {
				// Without a surface the recorder is prepared with no preview display.
				mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			}
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			// On any setup failure the half-built recorder is released, and the camera is relocked
			// with preview restarted so the user can press record again.
			e.printStackTrace();
			releaseRecorder();
			if (camera != null) {
				try {
					camera.lock();
					camera.startPreview();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The state changes only after start succeeds, so a failed attempt leaves the button in
		// its "start" role.
		isRecording = true;
		recordTime = 0;
		videoTimeTextView.setText(TimeUtils.getRecordTime(recordTime));
		videoRecordButton.setText("停止录像");
		// The first tick runs one second after start, so the display counts up from 0.
		handler.postDelayed(timeRunnable, 1000);
	}

	private void stopRecord() {
		// The guard turns a second call (for example the timer firing after onPause already
		// stopped) into a no-op.
		if (!isRecording) {
			return;
		}
		isRecording = false;
		handler.removeCallbacks(timeRunnable);
		boolean isOk = true;
		try {
			mediaRecorder.stop();
		} catch (Exception e) {
			// 录像时间太短时 stop 会失败，文件无效
			e.printStackTrace();
			isOk = false;
		}
		// The recorder is released before the camera so the camera can be relocked after
		// MediaRecorder has let go of it.
		releaseRecorder();
		releaseCamera();

		if (isOk) {
			Intent intent = new Intent();
			intent.putExtra("path", videoPath);
			setResult(Activity.RESULT_OK, intent);
		} else {
			// The unusable file is deleted so the caller never gets a path to a broken video.
			new File(videoPath).delete();
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			// reset is called before release, and the field is set to null so repeated calls do
			// nothing.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				// Locks the camera back from MediaRecorder before the final release. Errors here
				// are logged and release still runs.
				camera.lock();
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// Opens the default camera with a 90 degree display rotation, but only when none is open
		// and nothing is recording. If opening or preview fails, any partly opened camera is
		// released.
		if (camera == null && !isRecording) {
			try {
				camera = Camera.open();
				if (camera != null) {
					camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				}
			} catch (Exception e) {
				e.printStackTrace();
				releaseCamera();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// While recording, the camera stays held because the recorder is still using it.
		if (!isRecording) {
			releaseCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开界面时录像结束并返回
		if (isRecording) {
			stopRecord();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is removed and both release methods run again. Each method nulls its field, so
		// this does nothing after a normal stopRecord.
		handler.removeCallbacks(timeRunnable);
		releaseRecorder();
		releaseCamera();
	}
}
