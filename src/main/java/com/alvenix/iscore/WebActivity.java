/*
 * Hosts a web page in a WebView and passes commands between that page and the app. Every URL load,
 * including links the page follows, goes to a short-lived thread that posts a message to
 * MessageHandler; the handler loads the URL and shows or hides a loading dialog. The page calls
 * Survey.WebCallJava with JSON; that call is handled on a worker thread and its answer comes back
 * through the same handler, either as a finish with a result or as a javascript: URL. File inputs
 * in the page start a system chooser, and the picked content is returned through onActivityResult.
 */
package com.alvenix.iscore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.alvenix.utils.Const;
import com.alvenix.utils.LogUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class WebActivity extends BaseActivity {

	private final static String TAG = "WebActivity";

	WebView graghWebView;

	/**
	 * Both come from the Intent extras in initUI; jumpUrl is the starting page and also sets the
	 * only origin allowed to receive the password.
	 */
	String jumpUrl, projectId;

	MessageHandler messageHandler;

	ProgressDialog pd;
	
	/**
	 * Filled from a CMD_return command on a worker thread, then put into the result Intent by the
	 * handler.
	 */
	String success="";

	// 当前页面地址，密码只交给与jumpUrl同源的页面
	volatile String pageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		Log.e(TAG, "initUI：" + "initUI");
		graghWebView = (WebView) findViewById(R.id.graghWebView);

		jumpUrl = getIntent().getStringExtra("jumpUrl");
		projectId = getIntent().getStringExtra("projectId");
	}

	@Override
	public void initValue() {
		app = (AppApplication) getApplication();

		// Taken on the thread that runs initValue, so the handler, and every loadUrl it makes, run
		// on that thread.
		Looper l = Looper.myLooper();
		messageHandler = new MessageHandler(l);

		// 支持缩放
		WebSettings settings = graghWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 支持文件操作
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		// On SDK 11 and up the zoom buttons are turned off while pinch zoom stays on; older
		// versions only fetch the zoom controller by reflection.
		if (Build.VERSION.SDK_INT >= 11) {
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
		} else {
			getControlls();
		}

		graghWebView.setVerticalScrollBarEnabled(false);
		graghWebView.setHorizontalScrollBarEnabled(false);
		graghWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Exposes JavascriptCall to page scripts under the name Survey.
		graghWebView.addJavascriptInterface(new JavascriptCall(), "Survey");

		graghWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels the WebView's own navigation and sends the URL through
				// loadurl, so each link also shows the loading dialog.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Records the page now loading, for the origin check in JavascriptCall; the field
				// is volatile because it is read from a worker thread.
				pageUrl = url;
			}
		});

		graghWebView.setWebChromeClient(new WebChromeClient() {
			
			// The three openFileChooser overloads narrow down to the last one, which stores the
			// single-Uri callback and always asks the chooser for any type, whatever acceptType is
			// given.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
                openFileChooser( uploadMsg, "*/*");  
            }  
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
                openFileChooser( uploadMsg, acceptType, null);  
            }  
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
                mUploadMessage = uploadMsg;  
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
                i.addCategory(Intent.CATEGORY_OPENABLE);  
                i.setType("*/*");  
                WebActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);  
            }   
			// For Android 5.0+
			@Override
			@TargetApi(21)
			public boolean onShowFileChooser(
					WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// A callback still waiting is answered with null first, so the page is not left
				// waiting when a new chooser replaces it.
				if (mUploadMessage5 != null) {
					mUploadMessage5.onReceiveValue(null);
					mUploadMessage5 = null;
				}
				mUploadMessage5 = filePathCallback;
				Intent intent = fileChooserParams.createIntent();
				try {
					WebActivity.this.startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
				} catch (ActivityNotFoundException e) {
					// With no app able to handle the chooser intent, the callback is dropped and
					// false tells the WebView the chooser was not shown.
					mUploadMessage5 = null;
					return false;
				}
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A page at 100 percent hides the dialog that loadurl's message showed.
				if(newProgress==100){
					messageHandler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("loading...");

		
		// Passes the session values as query parameters; the time value gives each call a
		// different URL.
		String url = jumpUrl + "?USER=" + app.USER + "&TOKEN=" + app.token
				+ "&CHECK=" + app.CHECK + "&APPCALL=1&projectId=" + projectId
				+ "&time=" + System.currentTimeMillis();
		loadurl(graghWebView, url);
	}

	private void getControlls() {
		try {
			Class cls = Class.forName("android.webkit.WebView");
			Method method = cls.getMethod("getZoomButtonsController");
			ZoomButtonsController zbc = (ZoomButtonsController) method
					.invoke(graghWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The thread only posts a what = 0 message carrying the URL both in obj and in a Bundle; the
	 * load itself happens in the handler's thread.
	 */
	public void loadurl(final WebView view, final String url) {
		LogUtils.logI(TAG, "url：" + url);

		new Thread() {

			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 0;
				message.obj = url;
				Bundle data = new Bundle();
				data.putString("url", url);
				message.setData(data);
				messageHandler.sendMessage(message);
			}
		}.start();

	}

	/**
	 * Returns 0 for landscape and 1 for portrait; when no fixed orientation is requested it
	 * compares the display size, for example 1080 wide and 1920 high gives 1, and equal sides give
	 * 0.
	 */
	private int getDirection() {
		int result = 0;
		int orientation = getRequestedOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				result = 0;
			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				result = 1;
			}

		} else {
			WindowManager windowManager = this.getWindowManager();
			int width = windowManager.getDefaultDisplay().getWidth();
			int height = windowManager.getDefaultDisplay().getHeight();
			if (width < height) {
				result = 1;
			}
		}

		return result;
	}

	/**
	 * True only when scheme and authority both match jumpUrl, so the path and query may differ but
	 * a different port or http against https fails; a null url parses with a null scheme and so
	 * never matches.
	 */
	private boolean isJumpOrigin(String url) {
		Uri page = Uri.parse(url == null ? "" : url);
		Uri jump = Uri.parse(jumpUrl);
		return TextUtils.equals(page.getScheme(), jump.getScheme()) && TextUtils.equals(page.getAuthority(), jump.getAuthority());
	}

	public static final int FILECHOOSER_RESULTCODE = 5173;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessage5;
	
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Each callback is answered exactly once and then cleared; a cancelled pick, or no result
		// Intent, sends null for the single-Uri callback.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}
			Uri uri = null;
			if (intent != null && resultCode == RESULT_OK) {
				uri = intent.getData();
			}
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
			if (null == mUploadMessage5) {
				return;
			}
			mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			mUploadMessage5 = null;
		}
	}
	
	
	
	

	/**
	 * Each call returns at once and does its work on a new thread, so parsing and the page reply
	 * never run on the thread that called it.
	 */
	private final class JavascriptCall {
		@JavascriptInterface
		public void WebCallJava(final String jsonStr) {
			Log.e(TAG, "recv jsonStr：" + jsonStr);

			new Thread() {
				@Override
				public void run() {

					int what = 0;
					String message = "";

					try {

						JSONObject object = new JSONObject(jsonStr);

						object.put("direction", getDirection());

						// A missing or non-integer "C" throws, which leads to the error reply
						// below.
						int C = object.getInt("C");
						what = C;

						// CMD_return stores the new token and the success text and then lets the
						// handler finish the activity.
						if (C == Const.CMD_return) {
							
							app.token = object.getInt("TOKEN");
							success = object.getString("success");
						} else if (C == Const.CMD_getPwd && isJumpOrigin(pageUrl)) {
							String callback = object.getString("callback");
							message = "javascript:" + callback + "({'C':802,'pwd':"
									+ JSONObject.quote(app.pwd) + "})";
							Log.e(TAG, "send jsonStr：" + callback);
						} else {
							// Any other command, or a password request from a page of another
							// origin, returns here and sends no message, so the page gets no
							// reply.
							return;
						}

					} catch (Exception e) {
						Log.e(TAG, "JavascriptCall", e);
						what = Const.sysException;

						// Any failure is answered through the page's global.WebCall_CB with code
						// 998, and what becomes Const.sysException.
						message = "javascript:global.WebCall_CB({'C':998,'desc':'系统处理异常，请重试！'})";
					}

					Message m = Message.obtain();
					m.what = what;
					m.obj = message;
					messageHandler.sendMessage(m);

				}
			}.start();
		}
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {

			// what 0 loads a URL from loadurl, 1 hides the dialog, CMD_return ends the screen; a
			// what matched by no case loads msg.obj, which is how a javascript: string built by
			// JavascriptCall runs in the page.
			switch (msg.what) {
			case 0:
				pd.show();
				Bundle data = msg.getData();
				String url = data.getString("url");
				graghWebView.loadUrl(url);
				break;

			case Const.CMD_jumpUrl:
				Bundle data2 = msg.getData();
				String url2 = data2.getString("url");
				graghWebView.loadUrl(url2);
				break;

			// 返回
			case Const.CMD_return:
				Intent intent=new Intent();
				intent.putExtra("success", success);
				// Hands the success text back to the calling activity under result code 0.
				WebActivity.this.setResult(0, intent);
				Log.e(TAG, "CMD_return, success:" + success);
				finish();
				break;
				
			case 1:
				pd.hide();
				break;
			default:
				graghWebView.loadUrl((String)msg.obj);
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// zoomOut returns false once it cannot zoom further, so this loop resets the zoom
			// fully before going back.
			while (graghWebView.zoomOut()) {

			}

			// Back moves through the WebView history first; with no history left, the key goes to
			// the default handling.
			if (graghWebView.canGoBack()) {
				graghWebView.goBack();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
