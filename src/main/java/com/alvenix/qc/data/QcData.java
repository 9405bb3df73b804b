/*
 * Top-level template object: an id, a version, a question id, begin and end sections, a list of
 * CqData entries and two raw string fields, ROOTDATA and DATA. Most fields are package-private, so
 * code in this package can set them without going through the setters.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 模板实体类
 */
public class QcData {
	
	/**
	 * Reports only id, begin, cq and end; version, QUESTIONID, ROOTDATA and DATA are left out.
	 */
	@Override
	public String toString() {
		return "QcData [id=" + id + ", begin=" + begin + ", cq=" + cq + ", end=" + end + "]";
	}
	private String QUESTIONID;//问卷编号
	String id;
	String version;

	public String getQUESTIONID() {
		return QUESTIONID;
	}
	public void setQUESTIONID(String qUESTIONID) {
		QUESTIONID = qUESTIONID;
	}
	BeginData begin;
	/**
	 * Held and returned by reference, so edits to the returned list change the template.
	 */
	List<CqData> cq;
	EndData end;
	public BeginData getBegin() {
		return begin;
	}
	public void setBegin(BeginData begin) {
		this.begin = begin;
	}
	public List<CqData> getCq() {
		return cq;
	}
	public void setCq(List<CqData> cq) {
		this.cq = cq;
	}
	public EndData getEnd() {
		return end;
	}
	public void setEnd(EndData end) {
		this.end = end;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	String ROOTDATA;
	public String getROOTDATA() {
		return ROOTDATA;
	}
	public void setROOTDATA(String rOOTDATA) {
		this.ROOTDATA = rOOTDATA;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	String DATA;
	public String getDATA() {
		return DATA;
	}
	public void setDATA(String dATA) {
		DATA = dATA;
	}
	
}
