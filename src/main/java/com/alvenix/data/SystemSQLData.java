/*
 * A LitePal table row that holds the reply draft for one system notice. It keeps the reply JSON, a
 * comma-joined list of resources already uploaded, and a flag for whether the JSON itself was
 * submitted. The resource uploads and the JSON submission can therefore be tracked as two separate
 * steps.
 */
package com.alvenix.data;

import org.litepal.crud.DataSupport;

/**
 * 系统通知回复草稿表
 */
public class SystemSQLData extends DataSupport {
	private int id = 0;// 本地存储主键
	private String NOTICEID;// 通知ID
	private String content;// 回复内容(JSON)
	private String updateSrc;// 已上传资源，逗号分隔
	private boolean jsonUpdate = false;// 回复内容是否已提交

	public int getId() {
		return id;
	}

	public void setNOTICEID(String nOTICEID) {
		NOTICEID = nOTICEID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpdateSrc() {
		return updateSrc;
	}

	public void setUpdateSrc(String updateSrc) {
		this.updateSrc = updateSrc;
	}

	public void setJsonUpdate(boolean jsonUpdate) {
		this.jsonUpdate = jsonUpdate;
	}
}
