/*
 * Carries one notice as plain fields: the server notice id, its type, title, content and time,
 * plus lists of target ids and resource names. It implements Serializable, so it can be written
 * out with Java serialization. The id and isDown fields keep local state next to those values. No
 * method validates or converts a value.
 */
package com.alvenix.data;

import java.io.Serializable;
import java.util.List;

/**
 * 单个项目通知
 */
public class NoticeData implements Serializable {
	private int id = 0;// 本地存储主键
	/**
	 * Starts false; its accessors are isDown and setDown.
	 */
	private boolean isDown = false;// 是否已下载
	private String NOTICEID;// ID	String	服务器备注信息ID
	private String TYPE;// Type	String	ADD添加/DELETE删除/UPDATE更新
	private String TITLE;// Title	String	通知标题
	private String CONTENT;// Content	String	通知内容
	private String time;
	/**
	 * Both lists stay null until their setters are called, so callers must check them before
	 * iterating.
	 */
	private List<String> ID;// 添加/更新/删除对象的ID
	private List<String> RESOURCE;// 多媒体资源名称集合

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public List<String> getID() {
		return ID;
	}

	public void setID(List<String> iD) {
		ID = iD;
	}

	public List<String> getRESOURCE() {
		return RESOURCE;
	}

	public void setRESOURCE(List<String> rESOURCE) {
		RESOURCE = rESOURCE;
	}

	public String getNOTICEID() {
		return NOTICEID;
	}

	public void setNOTICEID(String nOTICEID) {
		NOTICEID = nOTICEID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Leaves out time, so two notices that differ only in time print the same text.
		return "NoticeData [id=" + id + ", isDown=" + isDown + ", NOTICEID="
				+ NOTICEID + ", TYPE=" + TYPE + ", TITLE=" + TITLE
				+ ", CONTENT=" + CONTENT + ", ID=" + ID + ", RESOURCE="
				+ RESOURCE + "]";
	}

}
