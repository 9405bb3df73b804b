/*
 * Pairs a recording file path with its questionnaire id. qcId can be written but is read back only
 * through toString.
 */
package com.alvenix.qc.data;

/**
 * 问卷录音备份
 */
public class QcRecordData {
	private String path;// 录音路径
	private String qcId;// 问卷编号

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setQcId(String qcId) {
		this.qcId = qcId;
	}

	@Override
	public String toString() {
		return "QcRecordData [path=" + path + ", qcId=" + qcId + "]";
	}
}
