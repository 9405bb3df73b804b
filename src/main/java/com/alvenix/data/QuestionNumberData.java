/*
 * Holds one question's id and its answer status for the question-number navigator. The id is fixed
 * at construction and only the status can be changed afterwards.
 */
package com.alvenix.data;

/**
 * 题号导航数据
 * status:0 已答，1 未答，2 跳过
 */
public class QuestionNumberData {
	private String id;// 题目编号
	private int status;// 答题状态

	public QuestionNumberData(String id, int status) {
		super();
		this.id = id;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
