/*
 * Task record stored in SQLite through LitePal. Extending DataSupport lets the ORM map these
 * fields to a table and query them, and implementing Serializable lets an instance be put into an
 * Intent or Bundle. It carries the user, project, notice and task identifiers, the task content,
 * an extraction id and two boolean flags.
 */
package com.alvenix.data;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * @Package com.alvenix.data
 * @ClassName: TaskSqlData
 * @Description: 任务实体类，用于存储在sqlite
 */
public class TaskSqlData extends DataSupport implements Serializable{

	/**
	 * An int field defaults to 0, so a newly built object holds 0 here until the row is stored and
	 * gets its id.
	 */
	private int id;//自动递增的id号，存入sqlite
	private String USER;//用户姓名
	private String PROJECTID;//工程编号
	private String NOTICEID;//通知单号
	private String TASKID;//任务编号
	private String content;
	private String cqId; //抽取id
	private boolean isDown;//true 要求下载
	private boolean isDeal;///false 未返回
	
	
	
	/**
	 * The boolean getters and setters below drop the field's "is" prefix, so isDown maps to
	 * isDown()/setDown() and isDeal maps to isDeal()/setDeal().
	 */
	public String getCqId() {
		return cqId;
	}

	public void setCqId(String cqId) {
		this.cqId = cqId;
	}

	public String getNOTICEID() {
		return NOTICEID;
	}

	public void setNOTICEID(String nOTICEID) {
		NOTICEID = nOTICEID;
	}

	public String getUSER() {
		return USER;
	}

	public void setUSER(String uSER) {
		USER = uSER;
	}

	public boolean isDeal() {
		return isDeal;
	}

	public void setDeal(boolean isDeal) {
		this.isDeal = isDeal;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTASKID() {
		return TASKID;
	}

	public void setTASKID(String tASKID) {
		TASKID = tASKID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean isDown) {
		this.isDown = isDown;
	}

	public String getPROJECTID() {
		return PROJECTID;
	}

	public void setPROJECTID(String pROJECTID) {
		PROJECTID = pROJECTID;
	}

	/**
	 * Prints every field, including both flags, so one log line shows the whole stored row.
	 */
	@Override
	public String toString() {
		return "TaskSqlData [id=" + id + ", USER=" + USER + ", PROJECTID="
				+ PROJECTID + ", NOTICEID=" + NOTICEID + ", TASKID=" + TASKID
				+ ", content=" + content + ", cqId=" + cqId + ", isDown=" + isDown
				+ ", isDeal=" + isDeal + "]";
	}


   
	
	
}
