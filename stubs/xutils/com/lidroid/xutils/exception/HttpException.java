// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException: the error handed to
// RequestCallBack.onFailure. exceptionCode is the HTTP status of a refused request (>= 300), or 0
// when no response came (connection failure, timeout, read error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
