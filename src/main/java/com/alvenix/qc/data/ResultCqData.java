/*
 * The answer record for one question inside a questionnaire result. It holds identity, links to
 * the neighbouring questions through lastQcId and nextQcId, timing strings, GPS, comma-joined
 * media lists and block results. Every scalar is a String, including blockCount. clone gives
 * callers a shallow copy to edit without touching this object's own fields.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 题目结果数据
 */
public class ResultCqData implements Cloneable {
	/**
	 * id is the question number and qcId the questionnaire number. qcId and title have setters
	 * only, so outside code reads them only through toString.
	 */
	private String id;// 题目编号
	private String qcId;// 问卷编号
	private String title;// 标题
	private String groupId;// 分组编号
	private String lastQcId;// 上一题编号
	private String nextQcId;// 下一题编号
	private String jumpMark;// 假跳标记
	private String autoJumpEndMark;// 自动跳转结束标记
	private String endCorrection;// 纠错结束时间
	private String openTime;// 打开时间
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	private String gps;// GPS信息
	private String pic;// 图片，逗号分隔
	private String video;// 视频，逗号分隔
	private String record;// 录音，逗号分隔
	/**
	 * Stored separately from block rather than computed from block.size(), so the two agree only
	 * if callers set both.
	 */
	private String blockCount;// 块数
	/**
	 * A raw data string with a getter and no setter. It is also left out of toString.
	 */
	private String data;
	private List<ResultBlockData> block;// 块结果

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setQcId(String qcId) {
		this.qcId = qcId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getLastQcId() {
		return lastQcId;
	}

	public void setLastQcId(String lastQcId) {
		this.lastQcId = lastQcId;
	}

	public String getNextQcId() {
		return nextQcId;
	}

	public void setNextQcId(String nextQcId) {
		this.nextQcId = nextQcId;
	}

	public String getJumpMark() {
		return jumpMark;
	}

	public void setJumpMark(String jumpMark) {
		this.jumpMark = jumpMark;
	}

	public String getAutoJumpEndMark() {
		return autoJumpEndMark;
	}

	public void setAutoJumpEndMark(String autoJumpEndMark) {
		this.autoJumpEndMark = autoJumpEndMark;
	}

	public String getEndCorrection() {
		return endCorrection;
	}

	public void setEndCorrection(String endCorrection) {
		this.endCorrection = endCorrection;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(String blockCount) {
		this.blockCount = blockCount;
	}

	public String getData() {
		return data;
	}

	public List<ResultBlockData> getBlock() {
		return block;
	}

	public void setBlock(List<ResultBlockData> block) {
		this.block = block;
	}

	/**
	 * The copy is shallow. super.clone copies references, so the block list and its
	 * ResultBlockData objects are shared with the original. Give the copy a new list through
	 * setBlock rather than mutating the shared one. Because the class implements Cloneable, the
	 * catch branch is not reached and the result is non-null.
	 */
	@Override
	public Object clone() {
		ResultCqData data = null;
		try {
			data = (ResultCqData) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public String toString() {
		// Lists every field except data, and prints block by way of the list's own toString.
		return "ResultCqData [id=" + id + ", qcId=" + qcId + ", title=" + title + ", groupId=" + groupId
				+ ", lastQcId=" + lastQcId + ", nextQcId=" + nextQcId + ", jumpMark=" + jumpMark
				+ ", autoJumpEndMark=" + autoJumpEndMark + ", endCorrection=" + endCorrection
				+ ", openTime=" + openTime + ", startTime=" + startTime + ", endTime=" + endTime
				+ ", gps=" + gps + ", pic=" + pic + ", video=" + video + ", record=" + record
				+ ", blockCount=" + blockCount + ", block=" + block + "]";
	}
}
