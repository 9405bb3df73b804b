/*
 * Builds request addresses for the app's server endpoints by appending an endpoint name, and for
 * most a query string, to the shared base held in url. The base starts empty and nothing here
 * fills it, so callers must set url before building any address. It needs a trailing slash because
 * none is added. Query values are concatenated as given without encoding, so callers pass values
 * already fit for a URL.
 */
package com.alvenix.utils;

public class Urls {
	/**
	 * Two candidate base addresses, each ending in the slash that url requires.
	 */
	public static String[] defaultUrl = { "http://203.0.113.10:8090/", "http://www.scorekit.example:8090/" };
	/**
	 * Mutable base shared by every builder and read at call time, so changing it redirects all
	 * later addresses.
	 */
	public static String url = "";

	public static String GETCHECK() {
		// With url set to "<base>/" this returns "<base>/GETCHECK"; the other no-argument builders
		// work the same way with their own names.
		return url + "GETCHECK";
	}

	// 获取TOKEN
	public static String GETTOKEN() {
		return url + "GETTOKEN";
	}

	// 手动登录
	public static String MANUALLOGIN() {
		return url + "MANUALLOGIN";
	}

	// 自动登录
	public static String AUTOLOGIN() {
		return url + "AUTOLOGIN";
	}

	// 选择进入的项目
	public static String SETPROJECT() {
		return url + "SETPROJECT";
	}

	// 退出系统
	public static String LOGOUT() {
		return url + "LOGOUT";
	}

	// 获取项目公告信息
	public static String GETNOTICELIST() {
		return url + "GETNOTICELIST";
	}

	// GETNOTICETEXT 获取公告内容
	public static String GETNOTICETEXT(String user, String token, String check, String auth, String noticeId, String projectId) {
		// Sends the user, token, check and auth values first, as nearly every parameterised
		// builder does, then the notice and project ids.
		return url + "GETNOTICETEXT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&NOTICEID=" + noticeId + "&PROJECTID=" + projectId;
	}

	// GETSAMPLE 获取问卷清单
	public static String GETSAMPLE(String user, String token, String check, String auth, String sampleId, String projectId) {
		return url + "GETSAMPLE?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&SAMPLEID=" + sampleId + "&PROJECTID=" + projectId;
	}

	// GETQUESTION 获取问卷内容
	public static String GETQUESTION(String user, String token, String check, String auth, String questionId, String projectId) {
		// Adds the questionnaire id as QUESTIONID before the project id.
		return url + "GETQUESTION?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&QUESTIONID=" + questionId + "&PROJECTID=" + projectId;
	}

	// GETTASKTEXT 获取任务单内容
	public static String GETTASKTEXT(String user, String token, String check, String auth, String workId, String projectId) {
		// The work id goes out under the WORKID key.
		return url + "GETTASKTEXT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&WORKID=" + workId + "&PROJECTID=" + projectId;
	}

	// 主动通讯
	// 反馈公告被阅读情况
	public static String NOTICEREPORT() {
		return url + "NOTICEREPORT";
	}

	public static String NOTICEREPORT(String user, String token, String check, String auth, String projectId, String noticeId, String depositStatus) {
		// Adds the read status as DEPOSITSTATUS after the project and notice ids; the no-argument
		// overload above gives the bare endpoint.
		return url + "NOTICEREPORT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&NOTICEID=" + noticeId + "&DEPOSITSTATUS=" + depositStatus;
	}

	// 反馈公告内容回复 SETNOTICEREPLY
	public static String SETNOTICEREPLY(String user, String token, String check, String auth, String projectId, String noticeId) {
		return url + "SETNOTICEREPLY?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&NOTICEID=" + noticeId;
	}

	// NOTICEUPLOADREPORT 公告回复服务
	public static String NOTICEUPLOADREPORT(String user, String token, String check, String auth, String projectId, String noticeId) {
		return url + "NOTICEUPLOADREPORT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&NOTICEID=" + noticeId;
	}

	// NOTICEUPLOADRESOURCE
	public static String NOTICEUPLOADRESOURCE(String user, String token, String check, String auth, String projectId, String rowid, String resourceId) {
		// The rowid argument is sent under the NOTICEID key, alongside the resource id.
		return url + "NOTICEUPLOADRESOURCE?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&NOTICEID=" + rowid + "&RESOURCEID=" + resourceId;
	}

	// 获取文件上传路径
	public static String getSrc(String action, String user, String token, String check, String auth, String rowid, String projectId, String resourceId) {
		// The caller picks the endpoint through action, and rowid is sent as RESOURCEID.
		// resourceId is appended raw after a final "&", so it must already be a whole NAME=value
		// fragment.
		return url + action + "?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&RESOURCEID=" + rowid + "&PROJECTID=" + projectId + "&" + resourceId;
	}

	// QUESTIONREPORT 反馈问卷被阅读情况
	public static String QUESTIONREPORT(String user, String token, String check, String auth, String projectId, String questionId) {
		return url + "QUESTIONREPORT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&QUESTIONID=" + questionId;
	}

	// 反馈样本关联手机 SAMPLEDOWNLOADREPORT
	public static String SAMPLEDOWNLOADREPORT(String user, String token, String check, String auth, String projectId, String sampleId) {
		// The sample argument goes out as SAMPLEID after the project id.
		return url + "SAMPLEDOWNLOADREPORT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&SAMPLEID=" + sampleId;
	}

	// TASKDOWNLOADREPORT

	public static String TASKDOWNLOADREPORT() {
		return url + "TASKDOWNLOADREPORT";
	}

	public static String TASKDOWNLOADREPORT(String user, String token, String check, String auth, String projectId, String sampleId) {
		// Uses the same SAMPLEID key for its sample argument as SAMPLEDOWNLOADREPORT.
		return url + "TASKDOWNLOADREPORT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&SAMPLEID=" + sampleId;
	}

	// SAMPLEUPLOADREPORT
	public static String SAMPLEUPLOADREPORT(String user, String token, String check, String auth, String projectId, String sampleId) {
		return url + "SAMPLEUPLOADREPORT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&SAMPLEID=" + sampleId;
	}

	// 问卷回复服务 SETSAMPLE
	public static String SETSAMPLE(String user, String token, String check, String auth, String projectId, String sampleId) {
		return url + "SETSAMPLE?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&SAMPLEID=" + sampleId;
	}

	// 问卷文件回复服务 SETSAMPLERESOURCE
	public static String SETSAMPLERESOURCE(String user, String token, String check, String auth, String projectId, String sampleId, String resourceId) {
		return url + "SETSAMPLERESOURCE?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&SAMPLEID=" + sampleId + "&RESOURCEID=" + resourceId;
	}

	// 日志服务 PRINTLOG
	public static String PRINTLOG(String user, String token, String check, String auth, String projectId, String fileName, String os) {
		// Builds the SAMPLEUPLOADLOG endpoint, not one named PRINTLOG, with the log file name and
		// an OS value.
		return url + "SAMPLEUPLOADLOG?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PROJECTID=" + projectId + "&FILENAME=" + fileName + "&OS=" + os;
	}

	// 获取新版本号
	// 获取手机最新版本并且是否跟新 GETAPPCHECKPARAMETER
	public static String GETAPPCHECKPARAMETER(String user, String token, String check, String auth, String normal, String type) {
		// NORMAL and TYPE are appended after the credentials; the no-argument overload below
		// returns the bare endpoint.
		return url + "GETAPPCHECKPARAMETER?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&NORMAL=" + normal + "&TYPE=" + type;
	}

	public static String GETAPPCHECKPARAMETER() {
		return url + "GETAPPCHECKPARAMETER";
	}
	
	// 注册
	// EXEAPP_GETMESSAGECODE 获取验证码
	public static String EXEAPP_GETMESSAGECODE(String user, String token, String check, String auth, String PHONENO, String TYPE, String SOURCE) {
		// Sends the phone number followed by the TYPE and SOURCE values.
		return url + "EXEAPP_GETMESSAGECODE?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PHONENO=" + PHONENO + "&TYPE=" + TYPE + "&SOURCE=" + SOURCE;
	}

	// 验证验证码是否正确
	public static String EXEAPP_CHECKMESSAGECODE(String user, String token, String check, String auth, String PHONENO, String MESSAGECODE, String TYPE) {
		// Puts the received code under MESSAGECODE, between the phone number and TYPE.
		return url + "EXEAPP_CHECKMESSAGECODE?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&PHONENO=" + PHONENO + "&MESSAGECODE=" + MESSAGECODE + "&TYPE=" + TYPE;
	}

	// 注册账号
	public static String EXEAPP_REGISTER(String user, String token, String check, String auth, String PHONENO, String PASSWORD) {
		// The phone argument goes out under the TELPHONE key, followed by PASSWORD.
		return url + "EXEAPP_REGISTER?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&TELPHONE=" + PHONENO + "&PASSWORD=" + PASSWORD;
	}

	// 激活
	public static String EXEAPP_ACTIVATION(String user, String token, String check, String auth) {
		// Carries only the four shared credential values.
		return url + "EXEAPP_ACTIVATION?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth;
	}

	// 查询微信号是否验证成功
	public static String EXEAPP_ISBINDINGTELEPHONE(String user, String token, String check, String auth) {
		return url + "EXEAPP_ISBINDINGTELEPHONE?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth;
	}

	// 微信授权登录
	public static String EXEAPP_WECHATLOGINRIGHT(String user, String token, String check, String auth, String code) {
		// The code argument is sent as CODE after the credentials.
		return url + "EXEAPP_WECHATLOGINRIGHT?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth + "&CODE=" + code;
	}

	// 版本一致性检测
	public static String EXEAPP_CHECKCLEAR() {
		return url + "EXEAPP_CHECKCLEAR";
	}
	

	// 上传方侧样本站状态
	public static String EXEAPP_UPLOADFWYSAMPLESTATUS(String user, String token, String check, String auth) {
		return url + "EXEAPP_UPLOADFWYSAMPLESTATUS?USER=" + user + "&TOKEN=" + token + "&CHECK=" + check + "&AUTH=" + auth;
	}
	
	//获取手动输入跳转地址
	public static String EXEAPP_GETJUMPPAGE(){
		// Returns the EXEMEMEBER_MEMBERBIND_GETURL endpoint, whose name differs from the method's.
		return url+"EXEMEMEBER_MEMBERBIND_GETURL";
	}
	
}
