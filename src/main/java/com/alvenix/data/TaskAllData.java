/*
 * Pairs a sample number (SAMPLEID) with the list of TaskData tasks that belong to it. The setter
 * stores the caller's list itself rather than a copy.
 */
package com.alvenix.data;

import java.util.List;

/**
 * @Package com.alvenix.data
 * @ClassName: TaskAllData
 * @Description: 任务实体类
 * 
 */
public class TaskAllData {
	private String SAMPLEID;//样板编号
	private List<TaskData> TASK;//对应任务
	
	public String getSAMPLEID() {
		return SAMPLEID;
	}
	public void setSAMPLEID(String sAMPLEID) {
		SAMPLEID = sAMPLEID;
	}
	
	public List<TaskData> getTASK() {
		return TASK;
	}
	public void setTASK(List<TaskData> tASK) {
		TASK = tASK;
	}
	
	
	
}
