/*
 * Holds shared constants: debug switches, status codes, action strings, handler message codes,
 * timeouts, questionnaire journal labels, cell attribute keys, orientation and input types, result
 * and command codes, and picture sizes. isNewQcVersion is the only member that is not final, so it
 * is the one value that can change at run time.
 */
package com.alvenix.utils;

public class Const {
	//调试开关  qc逻辑
	public static final Boolean isQCDebug = false;
	//调试开关  sample逻辑
	public static final Boolean isSampleDebug = false;

    //调试开关  是否存在新的qc版本
    public static Boolean isNewQcVersion = false;

	public static final String Tag = "isorc_global_tag";
	
	//// 根据不同的状态界面需要跳转到不同的list界面，若success，则跳转到用户的主界面
	public static final int status_success = 1;
	// 查看调研中的调研项目
	public static final int status_process = 1;
	// 查看提交的调研项目
	public static final int status_submit = 3;
	// 查看待下载的调研项目
	public static final int status_upload = 4;
	// 查看出错的调研项目
	public static final int status_error = 2;

	/**
	 * Status values repeat across these constants. Here 2 matches status_error, and
	 * status_json_error's 3 matches status_submit, so a bare number does not tell which constant
	 * was meant.
	 */
	public static final int status_errata = 2;

	public static final int status_json_error = 3;

	public static final int status_connect_fail = 4;

	/**
	 * status_login and status_begin both equal 0.
	 */
	public static final int status_login = 0;
	
	public static final int status_begin = 0;

    public static final char dot = '.';
    public static final char questionMark = '?';
    public static final String assign = "=";


	//开发证书appid
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";


    /**
     * The checked state is held as a string: "0" for unchecked and "1" for checked.
     */
    public static final String unCheck = "0";
	public static final String check = "1";

	public static final String RETCODE = "RETCODE";
	/**
	 * A_RECORD uses a different prefix from the other action strings, so it must be matched by its
	 * full string.
	 */
	public static final String A_RECORD = "imatrix.android.surveys.action.record";
	public static final String A_NOTICE_DOWN = "com.alvenix.iscore.action.notice.down";
	public static final String A_DOWN_INTERRUPT = "com.alvenix.iscore.action.down.interrupt";
	public static final String A_UPLOAD_INTERRUPT = "com.alvenix.iscore.action.upload.interrupt";
	public static final String A_UPLOAD = "com.alvenix.iscore.action.upload";
	public static final String A_LOGIN = "com.alvenix.iscore.action.login";


	public static final String group = "group";
	//自增专用链接属性
	public static final String go = "goto";
	public static final String judge = "if";
	public static final String returnMark = "return";

	/**
	 * The recording and drawing message codes run from 100 to 106 without gaps. They do not
	 * overlap the 800, 900, 997 to 1000, 1020 or 9000 blocks below.
	 */
	public static final int MSG_RECORDING_START = 100;

	public static final int MSG_RECORDING_STOP = 101;

	public static final int MSG_RECORDING_STATE_ERROR = 102;

	public static final int MSG_RECORDING_EXCEPTION = 103;

	public static final int MSG_RECORDING_RELEASE = 104;

	public static final int MSG_DRAW_ENDING = 105;

	public static final int MSG_FILE_EXCEPTION = 106;

	/**
	 * 1000*60*60*24 = 86400000 ms fits in an int. The same formula for 25 days (2160000000) would
	 * exceed the int maximum of 2147483647 and overflow.
	 */
	public static final int time_out = 1000 * 60 * 60 * 24;// 1天

	/**
	 * 600000 ms = 10 * 60 * 1000.
	 */
	public static final int error_time_out = 600000;// 10分钟

	public static final int scroll_time =  20;//每隔多少毫秒滚动一次

    //录音开始记录
	public static final String startrecord = "startrecord";
    //录音结束记录
	public static final String endrecord = "endrecord";


    /**
     * The labels mean questionnaire start, questionnaire expanded, questionnaire end, global
     * recording start and end, recording interrupted, and interrupted.
     */
    public static final String journalBeginQc = "问卷开始";
    public static final String journalOpenQc = "问卷展开";
    public static final String journalCloseQc = "问卷结束";
    public static final String journalGlobalRecordBegin = "全局录音开始";
    public static final String journalGlobalRecordEnd = "全局录音结束";
    public static final String journalRecordInterrupt = "录音中断";
    public static final String journalInterrupt = "中断";
    /**
     * The interrupt reasons read: urgent business, another time; a privacy concern (136); other
     * (138); and too tedious, no patience (140). 139 means question jump.
     */
    public static final String journalInterruptNext = "有急事，下次再说";


    public static final String journalInterruptNo = "问题涉及隐私，不愿回答";

    public static final String journalInterruptOther = "其他";
	public static final String journalOpenCq = "题目跳转";
	public static final String journalInterruptMore = "问题太繁琐，没有耐心";

	public static final String journalTaskFromSample = "修改记录";

    /**
     * AppExit (1000) sits just above the exception and error codes 997 to 999. 1020 and 1021 start
     * and stop whole recording.
     */
    public static final int AppExit = 1000;

    public static final int JsException = 997;
	public static final int sysException = 998;
	public static final int msgError = 999;

    public static final int mod_resource_star_WholeRecord = 1020;
    public static final int mod_resource_stop_WholeRecord = 1021;


    /**
	 * cell属性 文本
	 */
	public static final String cellAttrText = "text";

	
	/**
	 * cell属性 输入框
	 */
	public static final String cellAttrEditText = "editText";

	public static final String cellAttrUrl = "url";

	/**
	 * cellValueType_text holds the same string as cellAttrText, so the two can only be told apart
	 * by where they are used.
	 */
	public static final String cellValueType_text = "text";
	public static final String cellValueType_value = "value";
	
	
	/**
	 * cell属性 单选
	 */
	public static final String cellAttrRadio = "radio";
	
	
	/**
	 * cell属性 多选
	 */
	public static final String cellAttrCheck = "check";
	
	
	/**
	 * cell属性 选择，有该种属性，选项数目，选中几个等特殊：根据具体业务需求来定;需继承于上述三种中之一
	 */
	public static final String cellAttrOption = "option";
	
	
	/**
	 * cell属性 日期
	 */
	public static final String cellAttrDate = "date";
	
	/**
	 * cell属性 时间
	 */
	public static final String cellAttrTime = "time";
	

	/**
	 * cell属性 整型数字
	 */
	public static final String cellAttrIntInput = "intInput";
	
	/**
	 * cell属性 小数
	 */
	public static final String cellAttrDoubleInput = "doubleInput";
	
	/**
	 * cell属性 数字输入
	 */
	public static final String cellAttrNumberInput = "numberInput";
	
	/**
	 * cell属性 图片
	 */
	public static final String cellAttrPic = "pic";
	
	/**
	 * cell属性  滑块排序
	 */
	public static final String cellAttrCheckBoxSort = "checkBoxSort";
	

	/**
	 * 输入框类型定义文本|1 数字|number
	 */
	public static final String inputTypeText = "1";
	/**
	 * The text type is the digit string "1", while the number type is the word "number".
	 */
	public static final String inputTypeNumber = "number";
	
	
	/**
	 * 横屏，竖屏，双屏
	 */
	public static final String OrientationH = "h";
	public static final String OrientationV = "v";
	public static final String OrientationB = "b";

	
	/**
	 * 提交 成功，失败
	 */
	public static final int OptSuc = 9000;
	/**
	 * OptSuc and OptFail are 9000 and 9001, but OptWait is 902.
	 */
	public static final int OptFail = 9001;
	public static final int OptWait = 902;
	
	public static final int CMD_return = 800;
	public static final int CMD_jumpUrl = 801;
	public static final int CMD_getPwd = 802;
	

	public static final String securityPic = "securityPic.jpg";

	/**
	 * ConfigUtils.getPicSize picks these sizes: 480 for level 3, 600 for level 2, and 900 for
	 * level 1 and any other level.
	 */
	public static final int PICRESOLUTION_L = 480;

	public static final int PICRESOLUTION_M = 600;

	public static final int PICRESOLUTION_H = 900;
	
}
