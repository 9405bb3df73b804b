/*
 * Carries one project's settings as plain fields: id and name, picture and video resolution, video
 * and recording limits, jump count, member search fields, and two string flags for positioning. It
 * implements Serializable, so it can be passed as a whole. Two further fields, resDuration and
 * isChoose, hold local values. There is no logic beyond accessors and toString.
 */
package com.alvenix.data;

import java.io.Serializable;

/**
 * 项目数据
 */
public class ProjectData implements Serializable {
	private String PROJECTID;
	private String PROJECTNAME;
	/**
	 * Int fields that are not given a value default to 0; the two resolutions set 0 explicitly.
	 */
	private int PICRESOLUTION = 0;// 拍照图片分辨率
	/**
	 * Carries the same note as errata in ProjectSQLData; the two classes hold matching settings
	 * under different names, and nothing here copies between them.
	 */
	private int CHECK;// 操作（图位）
	private int VIDEORESOLUTION = 0;// 视频分辨率
	private int VIDEOTIME;// 视频时长（分钟）
	private int RECODETIME;// 录音时长（分钟）
	/**
	 * Stored as Strings rather than booleans, so any text can be set and callers must interpret it
	 * themselves.
	 */
	private String ISMEMBERSEARCH;
	private String MEMBERID;
	private int JUMPCOUNT;
	
	/**
	 * Also Strings; the allowed values are whatever callers store.
	 */
	private String IsManualPosition;
	private String IsPositionWatermark;
	
	/**
	 * Starts at -1 rather than 0, so -1 marks a duration that was never set, distinct from a real
	 * 0.
	 */
	private int resDuration = -1;// 快进快退时间
	/**
	 * Starts false; it is read through isChoose and set through setChoose.
	 */
	private boolean isChoose = false;
	
	

	public int getCHECK() {
		return CHECK;
	}

	public void setCHECK(int cHECK) {
		CHECK = cHECK;
	}

	public String getPROJECTID() {
		return PROJECTID;
	}

	public void setPROJECTID(String pROJECTID) {
		PROJECTID = pROJECTID;
	}

	public String getPROJECTNAME() {
		return PROJECTNAME;
	}

	public void setPROJECTNAME(String pROJECTNAME) {
		PROJECTNAME = pROJECTNAME;
	}

	public int getPICRESOLUTION() {
		return PICRESOLUTION;
	}

	public void setPICRESOLUTION(int pICRESOLUTION) {
		PICRESOLUTION = pICRESOLUTION;
	}

	public int getVIDEORESOLUTION() {
		return VIDEORESOLUTION;
	}

	public void setVIDEORESOLUTION(int vIDEORESOLUTION) {
		VIDEORESOLUTION = vIDEORESOLUTION;
	}

	public int getVIDEOTIME() {
		return VIDEOTIME;
	}

	public void setVIDEOTIME(int vIDEOTIME) {
		VIDEOTIME = vIDEOTIME;
	}

	public int getRECODETIME() {
		return RECODETIME;
	}

	public void setRECODETIME(int rECODETIME) {
		RECODETIME = rECODETIME;
	}

	
	public int getResDuration() {
		return resDuration;
	}

	public void setResDuration(int resDuration) {
		this.resDuration = resDuration;
	}

	
	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	

	public int getJUMPCOUNT() {
		return JUMPCOUNT;
	}

	public void setJUMPCOUNT(int jUMPCOUNT) {
		JUMPCOUNT = jUMPCOUNT;
	}


	public String getMEMBERID() {
		return MEMBERID;
	}

	public void setMEMBERID(String mEMBERID) {
		MEMBERID = mEMBERID;
	}

	
	public String getISMEMBERSEARCH() {
		return ISMEMBERSEARCH;
	}

	public void setISMEMBERSEARCH(String iSMEMBERSEARCH) {
		ISMEMBERSEARCH = iSMEMBERSEARCH;
	}
	

	public String getIsManualPosition() {
		return IsManualPosition;
	}

	public void setIsManualPosition(String isManualPosition) {
		IsManualPosition = isManualPosition;
	}

	public String getIsPositionWatermark() {
		return IsPositionWatermark;
	}

	public void setIsPositionWatermark(String isPositionWatermark) {
		IsPositionWatermark = isPositionWatermark;
	}

	@Override
	public String toString() {
		// Omits ISMEMBERSEARCH, MEMBERID and resDuration from the text.
		return "ProjectData [PROJECTID=" + PROJECTID +  ", PROJECTNAME="
				+ PROJECTNAME + ", PICRESOLUTION="
				+ PICRESOLUTION + ", CHECK=" + CHECK
				+ ", VIDEORESOLUTION=" + VIDEORESOLUTION + ", VIDEOTIME="
				+ VIDEOTIME + ", RECODETIME=" + RECODETIME + ", JUMPCOUNT="
				+ JUMPCOUNT + ", isChoose=" + isChoose+ ", IsManualPosition=" + IsManualPosition+ ", IsPositionWatermark=" + IsPositionWatermark + "]";
	}

	
	
}
