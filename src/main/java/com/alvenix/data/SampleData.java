/*
 * Holds one sample's id, name, remark and the names of its media resources as plain fields, with
 * no persistence and no checks.
 */
package com.alvenix.data;

import java.util.List;

/**
 * 单个样片信息
 */
public class SampleData {
	private String SAMPLEID;// ID	String	样片ID
	private String SAMPLENAME;// Title	String	样品名称
	private String REMARK;// String	备注信息
	/**
	 * Stays null until setRESOURCE is called, so callers must check it before iterating.
	 */
	private List<String> RESOURCE;// 多媒体资源名称集合

	public String getSAMPLEID() {
		return SAMPLEID;
	}

	public void setSAMPLEID(String sAMPLEID) {
		SAMPLEID = sAMPLEID;
	}

	public String getSAMPLENAME() {
		return SAMPLENAME;
	}

	public void setSAMPLENAME(String sAMPLENAME) {
		SAMPLENAME = sAMPLENAME;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}

	public List<String> getRESOURCE() {
		return RESOURCE;
	}

	public void setRESOURCE(List<String> rESOURCE) {
		RESOURCE = rESOURCE;
	}

}
