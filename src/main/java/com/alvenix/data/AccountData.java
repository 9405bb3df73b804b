/*
 * Holds one account's login record as a LitePal model. Because it extends DataSupport, its private
 * fields become table columns, and the inherited save and query methods store and load it. The
 * class only holds values: callers fill it through the setters and read it back through the
 * getters, and no method checks or derives a value.
 */
package com.alvenix.data;

import org.litepal.crud.DataSupport;

/**
 * 用户数据
 */
public class AccountData extends DataSupport{
	/**
	 * Named id, so LitePal uses it as the table's primary key; it starts at 0.
	 */
	private int id = 0;
	private String USER;
	private String pwd;
	private String code;
	private int TOKEN = 0;
	private String PROJECTID;
	/**
	 * Both times are longs that start at 0, so an unset time reads as 0 rather than null.
	 */
	private long lastLoginTime = 0;
	private long onLineLoginTime = 0;
	/**
	 * Starts false and changes only through setNeedUpLoadNote; its getter is isNeedUpLoadNote.
	 */
	private boolean isNeedUpLoadNote = false;
	private String downNotice;

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUSER() {
		return USER;
	}
	public void setUSER(String uSER) {
		USER = uSER;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public boolean isNeedUpLoadNote() {
		return isNeedUpLoadNote;
	}
	public void setNeedUpLoadNote(boolean isNeedUpLoadNote) {
		this.isNeedUpLoadNote = isNeedUpLoadNote;
	}
	public int getTOKEN() {
		return TOKEN;
	}
	public void setTOKEN(int tOKEN) {
		TOKEN = tOKEN;
	}
	public String getPROJECTID() {
		return PROJECTID;
	}
	public void setPROJECTID(String pROJECTID) {
		PROJECTID = pROJECTID;
	}

	public long getOnLineLoginTime() {
		return onLineLoginTime;
	}
	public void setOnLineLoginTime(long onLineLoginTime) {
		this.onLineLoginTime = onLineLoginTime;
	}
	public String getDownNotice() {
		return downNotice;
	}
	public void setDownNotice(String downNotice) {
		this.downNotice = downNotice;
	}
	
	@Override
	public String toString() {
		// Concatenates every field, including pwd, in declaration order.
		return "AccountData [id=" + id + ", USER=" + USER + ", pwd=" + pwd
				+ ", code=" + code + ", TOKEN=" + TOKEN + ", PROJECTID="
				+ PROJECTID + ", lastLoginTime=" + lastLoginTime
				+ ", onLineLoginTime=" + onLineLoginTime
				+ ", isNeedUpLoadNote=" + isNeedUpLoadNote + ", downNotice="
				+ downNotice + "]";
	}
	
	
}
