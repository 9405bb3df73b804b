/*
 * Blocking HTTP calls returning ResultStatusData, so they must run off the main thread; on
 * Android's main thread they throw NetworkOnMainThreadException. Each public call opens its
 * connection through openConnection, which sets timeouts and the session cookie. GET and JSON POST
 * share request. Multipart uploads share postMultipart. Both finish in readResponse, which calls
 * setRetCode to fill the RETCODE-derived fields. downFile and DownLoad write the body to disk
 * through writeFile. Any IOException sets responseCode to -1 (DownLoad returns false instead). The
 * connection is always disconnected in finally, and each call except DownLoad is logged with its
 * URL and result.
 */
package com.alvenix.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import android.text.TextUtils;

import com.alvenix.data.ResultStatusData;
import com.alvenix.iscore.AppApplication;

/**
 * 同步网络请求（在子线程中调用）。
 * 返回的ResultStatusData：responseCode为HTTP状态码（请求异常时为-1），retCode为返回头RETCODE（没有时为""），
 * data为返回内容，retMessage、needLogin按retCode从状态码列表中取得。
 */
public class NetThread {
	private static String TAG = "NetThread";

	/**
	 * Timeouts are in milliseconds: 10 s to connect, 30 s to read, and 5 s for both in the test
	 * request.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final int TEST_TIMEOUT = 5 * 1000;

	/**
	 * Multipart syntax: every part starts with "--" plus the boundary, lines end with CRLF, and
	 * the body ends with "--" boundary "--".
	 */
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final String CHARSET = "UTF-8";

	/**
	 * GET请求
	 */
	public static ResultStatusData GetData(String url) {
		return request(url, CONNECT_TIMEOUT, READ_TIMEOUT, null);
	}

	/**
	 * GET请求（测试网络用，连接和读取超时5秒）
	 */
	public static ResultStatusData GetData_Test(String url) {
		return request(url, TEST_TIMEOUT, TEST_TIMEOUT, null);
	}

	/**
	 * POST提交JSON内容
	 */
	public static ResultStatusData submitPostData(String url, String body) {
		// A null body is turned into "" so the call is still a POST, because request treats null
		// as GET.
		return request(url, CONNECT_TIMEOUT, READ_TIMEOUT, body == null ? "" : body);
	}

	/**
	 * 上传单个文件（multipart/form-data，文件字段名BODY）
	 */
	public static ResultStatusData postFile(String url, File file) {
		return postMultipart(url, null, new File[] { file }, "BODY");
	}

	/**
	 * 上传文件（multipart/form-data），params为表单字段，files中每个文件的字段名为field
	 */
	public static ResultStatusData postFile(String url, Map<String, String> params,
			Map<String, File> files, String field) {
		// Map keys are ignored. Every file is sent under the same field name, in the map's
		// iteration order, and a null map sends no file parts.
		File[] fileArray = files == null ? new File[0] : files.values().toArray(new File[files.size()]);
		return postMultipart(url, params, fileArray, field);
	}

	/**
	 * 下载文件，HTTP 200时把返回内容写入path；写入失败时retCode为""
	 */
	public static ResultStatusData downFile(String url, String path) {
		ResultStatusData statusData = new ResultStatusData();
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, CONNECT_TIMEOUT, READ_TIMEOUT);
			conn.setRequestMethod("GET");
			// The request is sent here. RETCODE and the derived fields are set for every status,
			// not only 200.
			int code = conn.getResponseCode();
			statusData.setResponseCode(code);
			setRetCode(conn, statusData);
			// A download never carries body text, so data is always "".
			statusData.setData("");
			// On any other status nothing is written, and the caller sees only the response code.
			if (code == 200) {
				InputStream is = conn.getInputStream();
				try {
					writeFile(is, path);
				} catch (IOException e) {
					// 保存文件失败
					e.printStackTrace();
					// A write failure keeps responseCode 200 but clears retCode, retMessage and
					// needLogin, so callers must check retCode to detect it. Bytes already written
					// stay at path.
					statusData.setRetCode("");
					statusData.setRetMessage("");
					statusData.setNeedLogin(false);
				} finally {
					// If closing the response stream fails, the outer catch sets responseCode to
					// -1.
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			statusData.setResponseCode(-1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		LogUtils.logD(TAG, "downFile," + url + "," + statusData.toString());
		return statusData;
	}

	/**
	 * 下载文件到path，HTTP 200且写入成功时返回true
	 */
	public static Boolean DownLoad(String url, String path) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, CONNECT_TIMEOUT, READ_TIMEOUT);
			conn.setRequestMethod("GET");
			// Write errors from writeFile are not caught here, so they reach the outer catch and
			// the method returns false, as it does for non-200 codes and connection errors.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				try {
					writeFile(is, path);
				} finally {
					is.close();
				}
				return Boolean.TRUE;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * body为null时发GET请求，否则POST提交JSON内容
	 */
	private static ResultStatusData request(String url, int connectTimeout, int readTimeout, String body) {
		ResultStatusData statusData = new ResultStatusData();
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, connectTimeout, readTimeout);
			if (body == null) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				// Output must be enabled before getOutputStream. The body is fully written and
				// closed before readResponse, because reading the response code completes the
				// request.
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes(CHARSET));
				os.flush();
				os.close();
			}
			readResponse(conn, statusData);
		} catch (IOException e) {
			e.printStackTrace();
			statusData.setResponseCode(-1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The log label depends only on whether a body was given, so both GET variants log as
		// GetData.
		LogUtils.logD(TAG, (body == null ? "GetData," : "submitPostData,") + url + "," + statusData.toString());
		return statusData;
	}

	private static ResultStatusData postMultipart(String url, Map<String, String> params,
			File[] files, String field) {
		ResultStatusData statusData = new ResultStatusData();
		// A random UUID makes it unlikely that the boundary appears inside any field value or file
		// content.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, CONNECT_TIMEOUT, READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			// 文本类型的参数
			if (params != null) {
				// Text fields are written before any file. Each part is a boundary line, headers,
				// a blank line, then the value and CRLF. A null value is sent as an empty part.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue() == null ? "" : entry.getValue());
					sb.append(LINE_END);
					outStream.write(sb.toString().getBytes(CHARSET));
				}
			}
			// 文件
			for (File file : files) {
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
				// The filename comes from File.getName(), without the directory. The same field
				// name is repeated for every file.
				sb.append("Content-Disposition: form-data; name=\"" + field + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream" + LINE_END);
				sb.append(LINE_END);
				outStream.write(sb.toString().getBytes(CHARSET));
				// A missing file throws FileNotFoundException, which aborts the whole upload with
				// responseCode -1.
				InputStream is = new FileInputStream(file);
				try {
					copy(is, outStream);
				} finally {
					is.close();
				}
				// The CRLF closes the file's data before the next boundary line.
				outStream.write(LINE_END.getBytes(CHARSET));
			}
			// The closing delimiter ends the body. The stream must be closed before readResponse,
			// or the request is not complete.
			outStream.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(CHARSET));
			outStream.flush();
			outStream.close();
			readResponse(conn, statusData);
		} catch (IOException e) {
			e.printStackTrace();
			statusData.setResponseCode(-1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		LogUtils.logD(TAG, "postFile," + url + "," + statusData.toString());
		return statusData;
	}

	private static HttpURLConnection openConnection(String url, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoInput(true);
		// 带上会话Cookie
		AppApplication app = AppApplication.getInstance();
		// The cookie is sent only when the application instance exists and holds a non-empty
		// JSESSIONID.
		if (app != null && !TextUtils.isEmpty(app.JSESSIONID)) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + app.JSESSIONID);
		}
		return conn;
	}

	/**
	 * 读取状态码、RETCODE和返回内容
	 */
	private static void readResponse(HttpURLConnection conn, ResultStatusData statusData)
			throws IOException {
		int code = conn.getResponseCode();
		statusData.setResponseCode(code);
		setRetCode(conn, statusData);
		// For 400 and above, getInputStream throws, so the error stream is read. It can be null,
		// which leaves data as "".
		InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (is == null) {
			statusData.setData("");
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			// The body is always decoded as UTF-8, whatever charset the server declares.
			statusData.setData(new String(bos.toByteArray(), CHARSET));
		} finally {
			is.close();
		}
	}

	private static void setRetCode(HttpURLConnection conn, ResultStatusData statusData) {
		// A missing header becomes "" before the lookups, so CheckUtils never receives null.
		// statusData already holds the response code and the new retCode when needLogin is
		// computed.
		String retCode = conn.getHeaderField("RETCODE");
		if (retCode == null) {
			retCode = "";
		}
		statusData.setRetCode(retCode);
		statusData.setRetMessage(CheckUtils.getRetMessage(retCode));
		statusData.setNeedLogin(CheckUtils.isNeedLoginForCheck(retCode, statusData));
	}

	private static void writeFile(InputStream is, String path) throws IOException {
		// Creates or overwrites the file at path. The parent directory must already exist.
		OutputStream os = new FileOutputStream(path);
		try {
			copy(is, os);
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * Copies in 8 KB chunks until end of stream. Neither stream is closed here; callers own both.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
	}
}
