/*
 * Holds a basic result: a status code string, a success or failure message, and a flag saying
 * whether the user must log in again. The constructor sets all three at once. Setters can change
 * each one later, and toString prints all three on one line.
 */
package com.alvenix.data;

/**
 * @Package com.alvenix.data
 * @ClassName: StatusData
 * @Description: 基本返回值
 *               statusCode:状态
 *               statusInfo:成功或失败消息
 *               isNeedLogin:是否需要重新登陆
 */
public class StatusData {
	private String statusCode;
	private String statusInfo;
	private boolean isNeedLogin;
	
	/**
	 * This is the only constructor, so every StatusData is built with all three values given
	 * explicitly.
	 */
	public StatusData(String statusCode, String statusInfo, boolean isNeedLogin) {
		super();
		this.statusCode = statusCode;
		this.statusInfo = statusInfo;
		this.isNeedLogin = isNeedLogin;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	public boolean isNeedLogin() {
		return isNeedLogin;
	}

	public void setNeedLogin(boolean isNeedLogin) {
		this.isNeedLogin = isNeedLogin;
	}

	@Override
	public String toString() {
		return "StatusData [statusCode=" + statusCode + ", statusInfo="
				+ statusInfo + ", isNeedLogin=" + isNeedLogin + "]";
	}

	
	
}
