/*
 * Wraps a list of QcRecordData entries, stored and returned by reference.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 录入数据数据类
 */
public class QcRecord {
	List<QcRecordData> record;

	public List<QcRecordData> getRecord() {
		return record;
	}

	public void setRecord(List<QcRecordData> record) {
		this.record = record;
	}

}
