/*
 * Stores one sample per user and project as a LitePal row. Each row has download and upload flags,
 * a state code, a jump count and the resources to upload. It extends DataSupport and also
 * implements Serializable, so the same object can be saved to the table and passed as a whole. The
 * class holds values only, and no method changes one field based on another.
 */
package com.alvenix.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 样品数据库表
 */
public class SampleSqlData extends DataSupport implements  Serializable{
	private int id = 0;// 本地存储主键
	private String SAMPLEID;// 样片ID
	private String USER; //用户标识
	private String SAMPLENAME;// SAMPLENAME String 样品名称
	/**
	 * Both flags start false; their accessors are isDown/setDown and isUpload/setUpload.
	 */
	private boolean isDown = false;// 是否已下载
	private boolean isUpload = false;// 是否需要上传
	private String persion;
	private String content;// 上传到服务器的资源名
	/**
	 * Starts at 0; the values it may take are set by callers, not checked here.
	 */
	private int state = 0;// 样片类型
	private String upLoadSrc;// 上传资源
	/**
	 * Keeps the Java default 0 until set.
	 */
	private int JUMPCOUNT;// 跳转次数
	private String PROJECTID;// 对应项目ID
	/**
	 * Kept as a String, so any sorting or comparison on it works on text, not on dates.
	 */
	private String time;

	public String getUSER() {
		return USER;
	}

	public void setUSER(String uSER) {
		USER = uSER;
	}

	public int getJUMPCOUNT() {
		return JUMPCOUNT;
	}

	public void setJUMPCOUNT(int jUMPCOUNT) {
		JUMPCOUNT = jUMPCOUNT;
	}

	public String getSAMPLEID() {
		return SAMPLEID;
	}

	public void setSAMPLEID(String sAMPLEID) {
		SAMPLEID = sAMPLEID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSAMPLENAME() {
		return SAMPLENAME;
	}

	public void setSAMPLENAME(String sAMPLENAME) {
		SAMPLENAME = sAMPLENAME;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public String getPersion() {
		return persion;
	}

	public void setPersion(String persion) {
		this.persion = persion;
	}

	public String getUpLoadSrc() {
		return upLoadSrc;
	}

	public void setUpLoadSrc(String upLoadSrc) {
		this.upLoadSrc = upLoadSrc;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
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

	@Override
	public String toString() {
		// Leaves out USER, JUMPCOUNT, PROJECTID and time.
		return "SampleSqlData [id=" + id + ", SAMPLEID=" + SAMPLEID
				+ ", SAMPLENAME=" + SAMPLENAME
				+ ", persion=" + persion + ", content=" + content + ", isDown="
				+ isDown +  ", upLoadSrc=" + upLoadSrc
				+ ", isUpload=" + isUpload + ", state=" + state+"]";
	}

	
}
