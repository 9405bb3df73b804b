/*
 * Keeps one LitePal row per user, project and sample. The row pairs a resource name with the file
 * name it was backed up under, plus a SubjectId that tells sample groups apart. It extends
 * DataSupport, so rows are saved and queried through inherited methods. The class holds values
 * only.
 */
package com.alvenix.data;

import org.litepal.crud.DataSupport;

/**
 * 样片资源表（用于备份原有样片资源文件名）
 */
public class SampleResSqlData extends DataSupport {
	private int id = 0;// 本地存储主键
	private String USER; //用户标识
	private String PROJECTID;// 对应项目ID
	private String SAMPLEID;// 对应样片ID
	/**
	 * ResName and BakResPath are stored together as a pair; nothing here checks that both are set.
	 */
	private String ResName;// 原有样片资源名
	private String BakResPath;// 备份后文件名
	/**
	 * Gives another column to filter on when several rows share a SAMPLEID.
	 */
	private String SubjectId;// 区分样品组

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

	public String getPROJECTID() {
		return PROJECTID;
	}

	public void setPROJECTID(String pROJECTID) {
		PROJECTID = pROJECTID;
	}

	public String getSAMPLEID() {
		return SAMPLEID;
	}

	public void setSAMPLEID(String sAMPLEID) {
		SAMPLEID = sAMPLEID;
	}

	public String getResName() {
		return ResName;
	}

	public void setResName(String resName) {
		ResName = resName;
	}

	public String getBakResPath() {
		return BakResPath;
	}

	public void setBakResPath(String bakResPath) {
		BakResPath = bakResPath;
	}

	public String getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(String subjectId) {
		SubjectId = subjectId;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order.
		return "SampleResSqlData [id=" + id + ", USER=" + USER + ", PROJECTID="
				+ PROJECTID + ", SAMPLEID=" + SAMPLEID+ ", ResName=" + ResName + ", BakResPath=" + BakResPath+", SubjectId=" + SubjectId+ "]";
	}
	
	
}
