// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: asynchronous HTTP over Apache HttpClient
// (httpclient 4.5's DefaultHttpClient, so getHttpClient() can be cast to DefaultHttpClient to read
// its cookie store). Each request runs on a background thread; the RequestCallBack is called on the
// main thread. Query parameters are URL-encoded (UTF-8) onto the URL. A status >= 300 or an I/O
// failure goes to onFailure (HttpException code = the status, or 0 without a response).
// No response cache: every request goes to the network.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final int DEFAULT_CONN_TIMEOUT = 1000 * 15; // 15 秒

	/** The requests of all HttpUtils run on these threads. */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static Handler mainHandler;

	private final DefaultHttpClient httpClient;
	private final HttpContext httpContext = new BasicHttpContext();

	public HttpUtils() {
		this(DEFAULT_CONN_TIMEOUT);
	}

	/**
	 * @param connTimeout connect and read timeout, in milliseconds
	 */
	public HttpUtils(int connTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, connTimeout);
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Requests of this HttpUtils send and keep cookies in this store instead of the client's own.
	 * null goes back to the client's own store.
	 */
	public HttpUtils configCookieStore(CookieStore cookieStore) {
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		return this;
	}

	/**
	 * Kept for the callers; this stand-in caches no response, whatever the expiry.
	 */
	public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
		return this;
	}

	/**
	 * Runs the request; callBack gets the body as a UTF-8 String in ResponseInfo.result.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(newRequest(method, url, params), httpContext);
					HttpEntity entity = response.getEntity();
					String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
					int status = response.getStatusLine().getStatusCode();
					if (status >= 300) {
						postFailure(callBack, new HttpException(status, response.getStatusLine().getReasonPhrase()));
						return;
					}
					@SuppressWarnings("unchecked")
					T result = (T) body;
					postSuccess(callBack, new ResponseInfo<T>(response, result));
				} catch (Exception e) {
					postFailure(callBack, new HttpException(e));
				}
			}
		});
	}

	/**
	 * GET of url with params; the body is written to the file target (created or overwritten),
	 * and callBack gets that File in ResponseInfo.result.
	 */
	public void download(final String url, final String target, final RequestParams params,
			final RequestCallBack<File> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(newRequest(HttpRequest.HttpMethod.GET, url, params),
							httpContext);
					HttpEntity entity = response.getEntity();
					int status = response.getStatusLine().getStatusCode();
					if (status >= 300) {
						EntityUtils.consume(entity);
						postFailure(callBack, new HttpException(status, response.getStatusLine().getReasonPhrase()));
						return;
					}
					File file = new File(target);
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					try {
						if (entity != null) {
							InputStream in = entity.getContent();
							try {
								byte[] buffer = new byte[8192];
								int n;
								while ((n = in.read(buffer)) != -1) {
									out.write(buffer, 0, n);
								}
							} finally {
								in.close();
							}
						}
					} finally {
						out.close();
					}
					postSuccess(callBack, new ResponseInfo<File>(response, file));
				} catch (Exception e) {
					postFailure(callBack, new HttpException(e));
				}
			}
		});
	}

	private static HttpUriRequest newRequest(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws UnsupportedEncodingException {
		String fullUrl = url;
		if (params != null && !params.getQueryStringParams().isEmpty()) {
			StringBuilder query = new StringBuilder();
			List<NameValuePair> pairs = params.getQueryStringParams();
			for (int i = 0; i < pairs.size(); i++) {
				NameValuePair pair = pairs.get(i);
				if (i > 0) {
					query.append('&');
				}
				query.append(encode(pair.getName())).append('=');
				if (pair.getValue() != null) {
					query.append(encode(pair.getValue()));
				}
			}
			fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		if (method == HttpRequest.HttpMethod.POST) {
			return new HttpPost(fullUrl);
		}
		return new HttpGet(fullUrl);
	}

	/** UTF-8 percent-encoding; a space is written as %20. */
	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private static <T> void postSuccess(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		if (callBack == null) {
			return;
		}
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void postFailure(final RequestCallBack<?> callBack, final HttpException error) {
		if (callBack == null) {
			return;
		}
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	private static synchronized Handler mainHandler() {
		if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
