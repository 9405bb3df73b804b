/*
 * A log entry whose three strings are set once by the constructor and have no getters.
 */
package com.alvenix.qc.data;

/**
 * 问卷日志
 */
public class JournalData {
	private String event;// 事件
	private String id;// 题目编号或说明
	private String time;// 时间

	public JournalData(String event, String id, String time) {
		super();
		this.event = event;
		this.id = id;
		this.time = time;
	}
}
