/*
 * Hosts a WebView showing a bundled location page, trades JSON commands with that page, and hands
 * the gathered location back to the calling activity. The page calls Survey.WebCallJava, which
 * parses the command on a worker thread, writes the static result fields and posts a Message to
 * MessageHandler. Page alerts carrying command 2002 also update cur_status. The back and proceed
 * buttons read cur_status: "2" or "3" makes GPSGetInfo request the data, and a 2001 reply leads to
 * GPSDepose, which saves a snapshot and the result fields into the result Intent and finishes.
 * Every page load passes through loadurl and the handler, which shows the spinner, and the page
 * reaching 100% hides it.
 */
package com.alvenix.iscore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.alvenix.utils.LogUtils;
import com.alvenix.utils.SDUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GPSWebActivity extends BaseActivity {

	private static final String TAG = "WebActivity";

	WebView graghWebView;

	ProgressDialog pd;

	AppApplication app;

	/**
	 * The four static result fields are written by the JavascriptCall worker thread and read by
	 * GPSDepose on the handler thread. Being static, they keep their last values in a later
	 * instance of this activity until another 2001 reply overwrites them.
	 */
	static String isOk = "";

	static String gpsMsg = "";

	static String gpsAddress = "";

	static String jumpFailedWindow = "";

	PopupWindow popupWindow;

	MessageHandler messageHandler;

	final int CMD_GetInfo_from_android = 2000; // 网页获取经纬度信息
	final int CMD_GetInfo_in_android = 2001; // 返回经纬度信息
	final int GetStatus_In_android = 2002; // 返回是否正在获取经纬度信息

	long startTime = 0;

	/**
	 * "-1" until the page reports a status through a 2002 alert or a 2002 WebCallJava call.
	 * backBtn treats "-1" and "1" as still locating and "2" and "3" as ready for GPSGetInfo.
	 */
	String cur_status = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI's findViewById lookups need this layout to be set.
		setContentView(R.layout.activity_gpswebview);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		Log.i(TAG, "initUI：GPSWebActivity");

		graghWebView = (WebView) findViewById(R.id.graghWebView);

		// 标题栏
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("GPS定位");

		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);

		TextView menuTextView = (TextView) findViewById(R.id.menuTextView);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setText(R.string.proceed);
		menuTextView.setOnClickListener(onClickListener);

	}

	/**
	 * 点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backTextView:
				// The spinner is dismissed and nulled here, so the handler's pd != null checks
				// skip it from then on.
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				backBtn();
				break;
			case R.id.menuTextView:
				// Proceed is ignored unless the page has reported a ready status.
				if (cur_status.equals("2") || cur_status.equals("3")) {
					GPSGetInfo();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initValue() {

		app = (AppApplication) getApplication();

		// 创建handle
		Looper looper = Looper.myLooper();
		// The handler is bound to the looper of the thread running initValue. The worker threads
		// in loadurl and JavascriptCall post here so that every WebView call in handleMessage runs
		// on that thread.
		messageHandler = new MessageHandler(looper);

		// From API 11, built-in zoom is enabled but its on-screen buttons are hidden, leaving
		// pinch zoom. Older versions go through getControlls instead.
		WebSettings webSettings = graghWebView.getSettings();

		// 开启javascript设置
		webSettings.setJavaScriptEnabled(true);

		/* 设置出现缩放工具 */
		if (Build.VERSION.SDK_INT >= 11) {
			// 显示JS控件开启缩放并且开启手势缩放
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
		} else {
			// 机器版本不相匹配 显示底部导航条进行缩放
			getControlls();
		}
		webSettings.setGeolocationEnabled(true);

		// 启用DOM存储
		webSettings.setDomStorageEnabled(true);

		// 隐藏滚动条
		graghWebView.setVerticalScrollBarEnabled(false);
		graghWebView.setHorizontalScrollBarEnabled(false);
		graghWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 向js注册回调接口
		graghWebView.addJavascriptInterface(new JavascriptCall(), "Survey");

		graghWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link the page follows is routed back through loadurl, so it shows the
				// spinner and loads in this WebView. Returning true stops the default handling.
				loadurl(view, url);
				return true;
			}
		});

		graghWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A finished load posts message 1, which hides the spinner.
				if (newProgress == 100) {
					messageHandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}

			// Geolocation is granted for any origin that asks, and the grant is retained.
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// 设置地理定位权限
				callback.invoke(origin, true, true);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Log.i("isorc_global_tag", "onJsAlert url=" + url + ";message="
						+ message);
				// Only alerts whose JSON command "C" is 2002 are consumed: the status is stored
				// and the alert is confirmed without a dialog. Any other alert, including text
				// that is not JSON, returns false and gets the WebView's default dialog.
				try {
					JSONObject jo = new JSONObject(message);
					int CMD = jo.getInt("C");
					if (CMD == GetStatus_In_android) {
						cur_status = jo.getString("cur_status");
						result.confirm();
						return true;
					}
				} catch (Exception e) {
				}
				return false;
			}
		});

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("loading...");

		// The page receives the project's manual-position flag as a query parameter.
		loadurl(
				graghWebView,
				"file:///android_asset/location.htm?IsManualPosition="
						+ app.projectData.getIsManualPosition());

		// backBtn measures its 60000 ms timeout from here.
		startTime = System.currentTimeMillis();
	}

	// 获取缩放控件
	private void getControlls() {
		// For pre-11 devices, fetches the WebView's zoom controller through reflection. Any
		// failure is printed and ignored.
		try {
			ZoomButtonsController mZoomButtonsController;
			@SuppressWarnings("rawtypes")
			Class webview = Class.forName("android.webkit.WebView");
			Method method = webview.getMethod("getZoomButtonsController");
			mZoomButtonsController = (ZoomButtonsController) method.invoke(graghWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the load to the handler through a short-lived thread as message 0. The URL travels in
	 * both obj and the bundle, and handleMessage reads the bundle copy.
	 */
	public void loadurl(final WebView view, final String url) {
		LogUtils.logI(TAG, "url：" + url);
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = url;

				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				msg.setData(bundle);

				messageHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Codes 0 and 1 come from this activity. 2001 and 2002 are the page's commands forwarded by
	 * JavascriptCall. Anything else, such as the -1 error, loads msg.obj, so invalid JSON from the
	 * page ends with the 998 callback being run in the page.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage：" + msg);
			switch (msg.what) {
			case 0:
				if (pd != null)
					pd.show();
				Bundle bundle = msg.getData();
				graghWebView.loadUrl(bundle.getString("url"));
				break;
			case 1:
				if (pd != null)
					pd.hide();
				break;
			// A 2001 message carries an empty obj; GPSDepose reads the static fields instead.
			case CMD_GetInfo_in_android:
				GPSDepose();
				break;
			case GetStatus_In_android:
				cur_status = (String) msg.obj;
				break;
			default:
				graghWebView.loadUrl((String) msg.obj);
				break;
			}
		}
	}

	private final class JavascriptCall {
		/**
		 * The JSON is parsed off the UI thread. A missing key or bad JSON throws, and the catch
		 * turns that into error code -1.
		 */
		@JavascriptInterface
		public void WebCallJava(final String jsonStr) {
			Log.i(TAG, "recv jsonStr：" + jsonStr);
			new Thread() {
				public void run() {
					String msg = "";
					int CMD = 0;

					try {
						JSONObject jo = new JSONObject(jsonStr);
						jo.put("direction", getDirection());
						CMD = jo.getInt("C");
						// Success means either auto_isOK or hand_isOK is the string "true".
						if (CMD == CMD_GetInfo_in_android) {
							// 点击完成
							if (jo.getString("auto_isOK").equals("true")
									|| jo.getString("hand_isOK").equals("true")) {
								// 点击定位成功
								isOk = "true";
								// For example, auto 30.1,120.2, hand 30.3,120.4, hand_input "1"
								// and addresses "A" and "B" give "30.1,120.2;30.3,120.4;1;A;B".
								gpsMsg = String
										.format("%s,%s;%s,%s;%s;%s;%s", jo
												.getString("auto_lat"), jo
												.getString("auto_lon"), jo
												.getString("hand_lat"), jo
												.getString("hand_lon"), jo
												.getString("hand_input"), jo
												.getString("hand_address"), jo
												.getString("auto_address"));

								// hand_address wins over auto_address. If both are empty,
								// gpsAddress keeps its previous value.
								if (!jo.getString("hand_address").equals("")) {
									gpsAddress = jo.getString("hand_address");
								} else if (!jo.getString("auto_address")
										.equals("")) {
									gpsAddress = jo.getString("auto_address");
								}

								jumpFailedWindow = "false";
							} else {
								// 定位失败
								isOk = "";
								// On failure, isOk and gpsMsg are cleared, and jumpFailedWindow
								// copies the page's has_jumpFailedWindow flag.
								gpsMsg = "";
								if (jo.getString("has_jumpFailedWindow").equals(
										"true")) {
									jumpFailedWindow = "true";

								} else {
									jumpFailedWindow = "false";

								}

							}
						} else if (CMD == GetStatus_In_android) {
							msg = jo.getString("cur_status");
						} else {
							// Any other command is dropped without posting a message.
							return;
						}
					} catch (Exception e) {
						CMD = -1;
						msg = "javascript:global.WebCall_CB({'C':998,'desc':'系统处理异常，请重试！'})";
						Log.e(TAG, "JavascriptCall", e);
					}

					// Only 2001, 2002 or -1 reach this point. For example,
					// {"C":2002,"cur_status":"2"} posts what=2002 and obj="2", which sets
					// cur_status to "2".
					Message message = Message.obtain();
					message.what = CMD;
					message.obj = msg;
					messageHandler.sendMessage(message);
				};
			}.start();
		}
	}

	/**
	 * 获取设备方向
	 * 
	 * @return
	 */
	private int getDirection() {
		// 0：横屏 1：竖屏
		int direction = -1;

		// A fixed requested orientation decides directly. Otherwise the display size decides, and
		// a square screen counts as landscape. For example, 1080x1920 gives 1.
		int dir = this.getRequestedOrientation();

		if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| dir == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (dir == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				direction = 0;
			} else if (dir == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				direction = 1;
			}
		} else {
			// 系统方向
			WindowManager windowManager = getWindowManager();
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();
			if (screenWidth < screenHeight) {
				direction = 1;
			} else {
				direction = 0;
			}
		}

		return direction;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 物理按钮监听事件,WebView缩放
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// zoomOut returns false once the minimum zoom is reached, so this loop fully unzooms.
			// After that, page history is tried before the default back handling.
			while (graghWebView.zoomOut()) {

			}

			if (graghWebView.canGoBack()) {
				graghWebView.goBack();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求经纬度信息 CMD_GetInfo_from_android = 2000
	 */
	void GPSGetInfo() {
		// Runs the page's callback with command 2000. Any reply comes back through WebCallJava.
		graghWebView
				.loadUrl("javascript:global.WebCall_CB({'C':2000,'desc':''})");
	}

	/**
	 * The bitmap is created and drawn before the activity finishes.
	 */
	private void GPSDepose() {
		Bitmap graghWebViewBitmap = getWebViewtBitmap();

		List<String> dataList = new ArrayList<String>();
		FileOutputStream foStream = null;
		try {
			// The file name is the current time in milliseconds, so each capture gets its own JPEG
			// at quality 100.
			String filePath = SDUtils.getSAMPLEDiskDir(this, "mapcutecache123")
					+ File.separator + System.currentTimeMillis() + ".jpg";
			foStream = new FileOutputStream(filePath);
			graghWebViewBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					foStream);
			// The path is added only after the stream opens. If opening fails, the result carries
			// an empty dataList.
			dataList.add(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (foStream != null) {
					foStream.flush();
					foStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The pixels are released once written, since this bitmap is not used again.
		if (graghWebViewBitmap != null) {
			graghWebViewBitmap.recycle();
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("dataList", (ArrayList<String>) dataList);
		bundle.putString("GPSIsOk", isOk);
		bundle.putString("GPSMsg", gpsMsg);
		bundle.putString("GPSAddress", gpsAddress);
		bundle.putString("jumpFailedWindow", jumpFailedWindow);
		intent.putExtras(bundle);
		// The caller gets RESULT_OK on every run of GPSDepose, whether the page reported success
		// or failure; it must read GPSIsOk to tell the two apart.
		setResult(RESULT_OK, intent);

		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		// 结束Activity
		finish();
	}

	/**
	 * The height is the sum of the child heights; for example, children 100 and 50 tall give a
	 * 150-pixel bitmap. Bitmap.createBitmap throws if the width or the sum is zero.
	 */
	public Bitmap getLinearLayoutBitmap(LinearLayout layout) {
		int h = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			h += layout.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layout.draw(canvas);
		return bitmap;
	}

	/**
	 * Captures what the WebView draws at its current width and height.
	 */
	public Bitmap getWebViewtBitmap() {
		int h = graghWebView.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(graghWebView.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		graghWebView.draw(canvas);
		return bitmap;
	}

	/**
	 * Back pressed 75 s after the load was queued with status "1" gives 75000 > 60000, which shows
	 * the timeout dialog. Inside the minute, the exit confirmation is shown instead. Statuses
	 * other than the four listed do nothing.
	 */
	public void backBtn() {
		long e_time = System.currentTimeMillis();
		if (cur_status.equals("-1") || cur_status.equals("1")) {
			if (e_time - startTime > 60000) {
				showPopWindow("定位提示",
						"GPS定位已失去响应,请确定是否重新定位？",
						false, onClickListener_2);
			} else {
				showPopWindow("退出定位提示",
						"GPS定位信息正在获取中,你当前退出,将会中途此操作,请确定是否继续退出？",
						false, onClickListener_1);
			}
		} else if (cur_status.equals("2") || cur_status.equals("3")) {
			GPSGetInfo();
		}
	}

	/**
	 * Confirming exit finishes without calling setResult.
	 */
	View.OnClickListener onClickListener_1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelButton:
				// 关闭弹出框
				popupWindow.dismiss();
				break;
			case R.id.sureButton:
				GPSWebActivity.this.finish();
				// 关闭弹出框
				popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cancel here closes the activity. Confirm rebuilds the spinner, which the back button may
	 * have nulled, and reloads the page.
	 */
	View.OnClickListener onClickListener_2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancelButton:
				// 关闭弹出框
				popupWindow.dismiss();
				GPSWebActivity.this.finish();
				break;
			case R.id.sureButton:
				// 关闭弹出框
				popupWindow.dismiss();
				pd = new ProgressDialog(GPSWebActivity.this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("loading...");
				loadurl(
						graghWebView,
						"file:///android_asset/location.htm?IsManualPosition="
								+ app.projectData.getIsManualPosition());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 弹出窗口
	 * 
	 * @param title
	 * @param content
	 * @param isHint
	 * @param onClickListener
	 */
	private void showPopWindow(String title, String content,
			Boolean isHint, View.OnClickListener onClickListener) {
		// popupWindow always holds the latest popup, and it is the one the listeners dismiss.
		LayoutInflater lay = LayoutInflater.from(this);
		View v = lay.inflate(R.layout.pop_alert_confirm, null);

		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// The empty background drawable lets the outside-touch setting take effect on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(graghWebView, Gravity.CENTER, 0, 0);

		TextView noteTitleTextView = (TextView) v
				.findViewById(R.id.noteTitleTextView);
		noteTitleTextView.setText(title);

		TextView noteTextView = (TextView) v.findViewById(R.id.noteTextView);
		noteTextView.setText(content);

		Button sureButton = (Button) v.findViewById(R.id.sureButton);
		// Both buttons share one listener, which tells them apart by view id. isHint hides the
		// cancel button.
		sureButton.setOnClickListener(onClickListener);

		Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(onClickListener);

		if (isHint)
			cancelButton.setVisibility(View.GONE);
	}
}
