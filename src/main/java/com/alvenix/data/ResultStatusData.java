/*
 * A mutable holder for the outcome of one network request. The request code fills it through
 * setters and readers use the getters. Every field starts with a non-null default, so a result
 * that was never filled reads as code -1, empty strings and needLogin false.
 */
package com.alvenix.data;

/**
 * 网络请求返回结果
 * responseCode:HTTP状态码（请求异常时为-1）
 * retCode:返回头RETCODE（没有时为""）
 * retMessage:状态码对应的提示信息
 * data:返回内容
 * needLogin:是否需要重新登陆
 */
public class ResultStatusData {
	private int responseCode = -1;
	private String retCode = "";
	private String retMessage = "";
	private String data = "";
	private boolean needLogin = false;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetMessage() {
		return retMessage;
	}

	public void setRetMessage(String retMessage) {
		this.retMessage = retMessage;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	@Override
	public String toString() {
		// The output includes the whole data string, so its length grows with the returned
		// content.
		return "ResultStatusData [responseCode=" + responseCode + ", retCode="
				+ retCode + ", retMessage=" + retMessage + ", data=" + data
				+ ", needLogin=" + needLogin + "]";
	}
}
