/*
 * A read-only model of a questionnaire's closing page. continues is stored as a string, and
 * continueAction is the action code that goes with continuing. Callers interpret both.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 问卷结束页数据
 */
public class EndData {
	private String title;// 标题
	private String note;// 备注
	private List<String> srcs;// 资源相对路径
	private String continues;// 是否继续
	private String continueAction;// 继续时的功能码

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public List<String> getSrcs() {
		return srcs;
	}

	public String getContinues() {
		return continues;
	}

	public String getContinueAction() {
		return continueAction;
	}
}
