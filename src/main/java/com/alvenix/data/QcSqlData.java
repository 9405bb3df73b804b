/*
 * Stores one question row per user and project in a LitePal table, with its question id, content
 * and a downloaded flag. It extends DataSupport for persistence and only holds values.
 */
package com.alvenix.data;

import org.litepal.crud.DataSupport;

/**
 * 提问回答表
 */
public class QcSqlData extends DataSupport {
	private int id = 0;// 本地存储主键
	private String USER; //用户标识
	private String QUESTIONID;// 问题ID
	/**
	 * The field is capitalised, but its accessors are getContent and setContent.
	 */
	private String Content;
	private String PROJECTID;// 对应项目ID
	/**
	 * Starts false and changes only through setDown.
	 */
	private boolean isDown = false;// 是否已下载
	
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

	public String getQUESTIONID() {
		return QUESTIONID;
	}

	public void setQUESTIONID(String qUESTIONID) {
		QUESTIONID = qUESTIONID;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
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

	@Override
	public String toString() {
		// Prints PROJECTID before QUESTIONID, not in declaration order.
		return "QcSqlData [id=" + id + ", USER=" + USER + ", PROJECTID="
				+ PROJECTID + ", QUESTIONID=" + QUESTIONID + ", Content="
				+ Content + ", isDown=" + isDown + "]";
	}

	
	
}
