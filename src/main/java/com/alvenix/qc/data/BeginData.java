/*
 * A read-only model of a questionnaire's opening page. It has a title, a note, an action code and
 * relative resource paths, and no setters.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 问卷开始页数据
 */
public class BeginData {
	private String title;// 标题
	private String note;// 备注
	private String action;// 功能码
	private List<String> srcs;// 资源相对路径

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getAction() {
		// 为空时返回""，调用处可直接比较
		if (action == null) {
			action = "";
		}
		return action;
	}

	public List<String> getSrcs() {
		return srcs;
	}
}
