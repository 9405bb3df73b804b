/*
 * The root of a questionnaire result: per-question results in cq, backup recordings, the track of
 * answered question ids, the event journal, a GPS address, and the sample id and version.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 问卷结果数据（样本内容 JSON）
 */
public class ResultQcData {
	private List<ResultCqData> cq;// 题目结果
	private List<QcRecordData> record;// 录音备份
	/**
	 * Holds the answered question ids in the order they are appended, so it follows the path taken
	 * rather than the questionnaire layout.
	 */
	private List<String> track;// 答题轨迹（已答题目编号）
	private List<JournalData> journal;// 日志
	private String GPSAddress;// GPS地址
	private String sampleId;// 样本ID
	private String version;// 版本号

	public List<ResultCqData> getCq() {
		return cq;
	}

	public void setCq(List<ResultCqData> cq) {
		this.cq = cq;
	}

	public List<QcRecordData> getRecord() {
		return record;
	}

	public void setRecord(List<QcRecordData> record) {
		this.record = record;
	}

	public List<String> getTrack() {
		return track;
	}

	public void setTrack(List<String> track) {
		this.track = track;
	}

	public List<JournalData> getJournal() {
		return journal;
	}

	public void setJournal(List<JournalData> journal) {
		this.journal = journal;
	}

	public String getGPSAddress() {
		return GPSAddress;
	}

	public void setGPSAddress(String GPSAddress) {
		this.GPSAddress = GPSAddress;
	}

	/**
	 * sampleId and version have setters but no getters, so this class's own API never reads them
	 * back.
	 */
	public void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
