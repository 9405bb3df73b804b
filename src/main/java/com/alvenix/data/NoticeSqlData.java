/*
 * Stores one notice as a row in a LitePal table, keyed locally by id and tied to a user and a
 * project. Because it extends DataSupport, its fields become columns and it inherits saving and
 * querying. The class itself only holds values.
 */
package com.alvenix.data;

import org.litepal.crud.DataSupport;

/**
 * 文档更新通知表
 */
public class NoticeSqlData  extends DataSupport {
	private int id = 0;// 本地存储主键
	/**
	 * Together with PROJECTID, this ties a row to one user and one project.
	 */
	private String USER; //用户标识
	private String NOTICEID;// ID	String	服务器备注信息ID
	private String TYPE;// Type
	private String content;
	private String time;// 发布时间
	/**
	 * Starts false on a new object and changes only through setDown.
	 */
	private boolean isDown = false;// 单个文档资源是否已下载
	private String PROJECTID;// 对应项目ID
	
	public String getUSER() {
		return USER;
	}

	public void setUSER(String uSER) {
		USER = uSER;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNOTICEID() {
		return NOTICEID;
	}

	public void setNOTICEID(String nOTICEID) {
		NOTICEID = nOTICEID;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public String getPROJECTID() {
		return PROJECTID;
	}

	public void setPROJECTID(String pROJECTID) {
		PROJECTID = pROJECTID;
	}
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	
}
