// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo<T>: a successful response as
// handed to RequestCallBack.onSuccess: the result (the body as a String for send, the written
// File for download) and the response headers.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class ResponseInfo<T> {

	private final HttpResponse response;

	public T result;

	public ResponseInfo(HttpResponse response, T result) {
		this.response = response;
		this.result = result;
	}

	/** The first response header with this name (any case), or null. */
	public Header getFirstHeader(String name) {
		return response == null ? null : response.getFirstHeader(name);
	}
}
