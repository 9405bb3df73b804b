/*
 * Holds one task's title, content text and a list of resource link strings. The RESOURCE getter
 * and setter hand the list over by reference, so a change made on either side shows on the other.
 */
package com.alvenix.data;

import java.util.List;

/**
 * @Package com.alvenix.data
 * @ClassName: TaskData
 * @Description: 任务实体类
 * 
 */
public class TaskData {
	private String TITLE;//任务标题
	private String CONTENT;//任务内容
	private List<String> RESOURCE;//资源链接
	
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public List<String> getRESOURCE() {
		return RESOURCE;
	}
	public void setRESOURCE(List<String> rESOURCE) {
		RESOURCE = rESOURCE;
	}
	
	
	
}
