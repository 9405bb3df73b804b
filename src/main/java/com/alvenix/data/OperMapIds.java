/*
 * Bundles a map of named OperData values with cqId, uuid and an answer flag. The setters store
 * references, so the map held here is the same object the caller passed in.
 */
package com.alvenix.data;

import java.util.Map;

/**
 * 操作的id地图
 *
 */
public class OperMapIds {
	private Map<String, OperData> operMap;
	private String cqId;
	private String uuid;
	/**
	 * A boxed Boolean stays null until set, and unboxing it while null throws
	 * NullPointerException.
	 */
	private Boolean isAnswer;
	
	
	public Map<String, OperData> getOperMap() {
		return operMap;
	}
	public void setOperMap(Map<String, OperData> operMap) {
		this.operMap = operMap;
	}
	public String getCqId() {
		return cqId;
	}
	public void setCqId(String cqId) {
		this.cqId = cqId;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public Boolean getIsAnswer() {
		return isAnswer;
	}
	public void setIsAnswer(Boolean isAnswer) {
		this.isAnswer = isAnswer;
	}
	
	
	
}
