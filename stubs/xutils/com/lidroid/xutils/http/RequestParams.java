// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: the parameters of one request.
// Only query-string parameters (added to the URL by HttpUtils) are used by the app.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();

	public RequestParams() {
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	/** In the order they were added. */
	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}
}
