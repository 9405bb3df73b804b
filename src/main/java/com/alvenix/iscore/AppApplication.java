/*
 * The process-wide Application, reachable through getInstance once onCreate has run. It holds the
 * login session (user, password, check code, token, cookies, project) in public fields and the
 * shared lists and flags that pages read and write directly. setAccount refills the credentials
 * from the most recent row of the LitePal account table, so LitePal must already be initialized.
 */
package com.alvenix.iscore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import android.app.Activity;
import android.app.Application;

import com.alvenix.data.AccountData;
import com.alvenix.data.DownNoticeData;
import com.alvenix.data.ProjectData;
import com.alvenix.data.StatusData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.SampleUploadData;

/**
 * 全局Application，保存登录会话信息（账号、令牌、项目）及各页面共享的数据
 */
public class AppApplication extends Application {

	/**
	 * Stays null until the system calls onCreate.
	 */
	private static AppApplication instance;

	public String USER;// 用户名
	public String pwd;// 密码
	public String CHECK;// 验证码
	public String time;// 登录时间
	public String JSESSIONID;// 会话ID
	public ProjectData projectData;// 当前项目
	/**
	 * Each call to getTOKEN raises the token before returning it, and setToken overwrites it with
	 * a value from the server.
	 */
	public int token = 0;// 令牌，每次请求前加1
	public CookieStore cookieStore;// 会话Cookie
	public int defaultToken = 0;// 未登录时使用的令牌
	public int defaultCheck = 0;// 未登录时使用的验证码
	public List<SampleUploadData> sampleUploadDatas = new ArrayList<SampleUploadData>();// 上传列表
	public List<DownNoticeData> downNoticeDatas = new ArrayList<DownNoticeData>();// 下载列表
	public List<StatusData> statusDatas = new ArrayList<StatusData>();// 状态码列表
	public List<QcData> qcDatas = new ArrayList<QcData>();// 当前问卷
	public int isUpLoad = 0;// 1 正在上传，0 空闲
	public int net_status = 0;// 0 无网络，1 WiFi，2 其他网络
	public boolean isExit = false;// 是否已退出主页面
	public boolean isMainActivity = false;// 主页面是否打开
	public boolean isQcBeginUpdate = false;// 问卷已更新
	public boolean isSampleBeginUpdate = false;// 样本已更新
	public Activity loginAct;// 登录页面

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// DataSupport queries such as the one in setAccount depend on this call having run first.
		LitePal.initialize(this);
	}

	/**
	 * 获取令牌，每次取用前加1
	 */
	public int getTOKEN() {
		// Pre-increment: with token at 5, the call stores and returns 6, so no two calls get the
		// same value unless setToken resets it.
		return ++token;
	}

	/**
	 * 设置服务器返回的最新令牌
	 */
	public void setToken(int token) {
		this.token = token;
	}

	/**
	 * 从账号表读取最后一次登录的账号，设置用户名、密码、验证码。
	 * 令牌不从账号表读取，仍使用当前值。
	 */
	public void setAccount() {
		// Sorted by lastLoginTime descending, so the first row is the latest login. An empty table
		// returns early and leaves USER, pwd and CHECK as they were.
		List<AccountData> accountDatas = DataSupport.order("lastLoginTime desc").find(AccountData.class);
		if (accountDatas.size() == 0) {
			return;
		}
		AccountData accountData = accountDatas.get(0);
		USER = accountData.getUSER();
		pwd = accountData.getPwd();
		// 系统登录（code为-1）时验证码为空
		if (accountData.getCode() != null && accountData.getCode().equals("-1")) {
			CHECK = "";
		} else {
			CHECK = accountData.getCode();
		}
	}
}
