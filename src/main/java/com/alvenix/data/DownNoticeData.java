/*
 * Groups one notice with the media resources it needs and two counters for download progress. It
 * is a plain holder: it is not persisted, and no logic ties the counters to the resource lists.
 */
package com.alvenix.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要下载的列表信息
 */
public class DownNoticeData {
	private NoticeData noticeData;// 具体的通知信息
	/**
	 * Starts as an empty list, so getSrcDatas returns null only after setSrcDatas(null); each
	 * inner list is one group of SrcData entries.
	 */
	private List<List<SrcData>> srcDatas = new ArrayList<List<SrcData>>();// 相关多媒体资源
	private int totalRec = 0;// 总记录
	private int downRec = 0;// 已下载记录

	public NoticeData getNoticeData() {
		return noticeData;
	}

	public void setNoticeData(NoticeData noticeData) {
		this.noticeData = noticeData;
	}

	public int getTotalRec() {
		return totalRec;
	}

	public void setTotalRec(int totalRec) {
		this.totalRec = totalRec;
	}

	public int getDownRec() {
		return downRec;
	}

	public void setDownRec(int downRec) {
		this.downRec = downRec;
	}

	public List<List<SrcData>> getSrcDatas() {
		return srcDatas;
	}

	public void setSrcDatas(List<List<SrcData>> srcDatas) {
		this.srcDatas = srcDatas;
	}

}
