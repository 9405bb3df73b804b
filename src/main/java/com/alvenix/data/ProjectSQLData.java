/*
 * Stores one project's settings as a LitePal row per user. It holds the same settings as
 * ProjectData, but in camelCase names and with errata in place of CHECK. Extending DataSupport
 * gives it the save and query methods. The class only holds values, and nothing here converts to
 * or from ProjectData. Unset fields keep Java defaults: 0 for ints and null for Strings.
 */
package com.alvenix.data;

import org.litepal.crud.DataSupport;

/**
 * 项目数据库表
 */
public class ProjectSQLData extends DataSupport {
	/**
	 * Named id, so LitePal uses it as the primary key; it starts at 0.
	 */
	private int id = 0;// 本地存储主键
	private String USER;
	private String projectId;
	private String projectName;
	private int picResolution = 0;// 拍照图片分辨率
	private int errata;// 操作（图位）
	private int videoResolution = 0;// 视频分辨率
	private int videoTime;// 视频时长（分钟）
	private int recodeTime;// 录音时长
	/**
	 * Explicitly 0, the same as the Java default; unlike ProjectData, this row has no resDuration,
	 * isChoose or member search columns.
	 */
	private int jumpCount = 0;

	/**
	 * Kept as Strings, as in ProjectData, so their values are whatever text callers store.
	 */
	private String isManualPosition;
	private String isPositionWatermark;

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

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public int getPicResolution() {
		return picResolution;
	}

	public void setPicResolution(int picResolution) {
		this.picResolution = picResolution;
	}

	public int getErrata() {
		return errata;
	}

	public void setErrata(int errata) {
		this.errata = errata;
	}

	public int getVideoResolution() {
		return videoResolution;
	}

	public void setVideoResolution(int videoResolution) {
		this.videoResolution = videoResolution;
	}

	public int getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}

	public int getRecodeTime() {
		return recodeTime;
	}

	public void setRecodeTime(int recodeTime) {
		this.recodeTime = recodeTime;
	}

	

	public int getJumpCount() {
		return jumpCount;
	}

	public void setJumpCount(int jumpCount) {
		this.jumpCount = jumpCount;
	}
	
	public String getIsManualPosition() {
		return isManualPosition;
	}

	public void setIsManualPosition(String isManualPosition) {
		this.isManualPosition = isManualPosition;
	}

	
	public String getIsPositionWatermark() {
		return isPositionWatermark;
	}

	public void setIsPositionWatermark(String isPositionWatermark) {
		this.isPositionWatermark = isPositionWatermark;
	}

	
	@Override
	public String toString() {
		// Prints every field in declaration order.
		return "ProjectSQLData [id=" + id + ", USER=" + USER + ", projectId=" + projectId
				+ ", projectName=" + projectName + ", picResolution="
				+ picResolution + ", errata=" + errata + ", videoResolution="
				+ videoResolution + ", videoTime=" + videoTime
				+ ", recodeTime=" + recodeTime + ", jumpCount="
				+ jumpCount + ", isManualPosition=" + isManualPosition + ", isPositionWatermark=" + isPositionWatermark+"]";
	}
}
