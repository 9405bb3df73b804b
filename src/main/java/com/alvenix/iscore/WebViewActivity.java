/*
 * Shows one web page in a WebView under a title bar, with the URL and title read from Intent
 * extras. As in the other web screen, every load, including links the page follows, goes through
 * loadurl, which posts a what = 0 message from a short-lived thread; MessageHandler then calls
 * loadUrl on the thread that created it in initValue. Unlike that screen, it exposes no JavaScript
 * interface and shows no loading dialog, and its back text simply closes the activity.
 */
package com.alvenix.iscore;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.alvenix.utils.LogUtils;

import java.lang.reflect.Method;

public class WebViewActivity extends BaseActivity {

	private final static String TAG = "WebActivity";

	WebView showWebView;

	String jumpUrl, title;

	MessageHandler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview_show);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		Log.e(TAG, "initUI：" + "initUI");
		showWebView = (WebView) findViewById(R.id.showWebView);

		jumpUrl = getIntent().getStringExtra("jumpUrl");
		title = getIntent().getStringExtra("title");
		
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		
		TextView backTextView = (TextView) findViewById(R.id.backTextView);
		backTextView.setVisibility(TextView.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.backTextView) {
				finish();
			}
		}
	};
	@Override
	public void initValue() {
		app = (AppApplication) getApplication();

		// The handler is tied to the Looper of the thread that runs initValue, so each loadUrl
		// call runs there rather than on the posting thread.
		Looper l = Looper.myLooper();
		messageHandler = new MessageHandler(l);

		// 支持缩放
		WebSettings settings = showWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 支持文件操作
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		// On SDK 11 and up, pinch zoom stays on while the on-screen zoom buttons are hidden; older
		// versions only fetch the zoom controller by reflection.
		if (Build.VERSION.SDK_INT >= 11) {
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
		} else {
			getControlls();
		}

		showWebView.setVerticalScrollBarEnabled(false);
		showWebView.setHorizontalScrollBarEnabled(false);
		showWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		showWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from following the link itself; the link is
				// loaded through the handler instead.
				loadurl(view, url);
				return true;
			}
		});
		
		// jumpUrl is loaded as received, with no parameters added.
		loadurl(showWebView, jumpUrl);
	}
	
	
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
	private void getControlls() {
		try {
			Class cls = Class.forName("android.webkit.WebView");
			Method method = cls.getMethod("getZoomButtonsController");
			ZoomButtonsController zbc = (ZoomButtonsController) method
					.invoke(showWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	class MessageHandler extends Handler {

		public MessageHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {

			// loadurl only posts what 0, which reads the URL from the Bundle; the default branch
			// reads the same URL from obj.
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				String url = data.getString("url");
				showWebView.loadUrl(url);
				break;

			default:
				showWebView.loadUrl((String)msg.obj);
				break;
			}
		}
	}

	
	

}
