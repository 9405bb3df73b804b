// Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest, here only as the holder of
// the HttpMethod enum that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
