/*
 * Holds one sample's record waiting to be uploaded: its local key, sample identity, time, result
 * content, two upload flags, the picture, video and recording resources as SrcStateData lists, and
 * the list of resource strings already uploaded. Every accessor stores or returns the reference it
 * is given; nothing is validated, copied or defaulted. The lists stay null until their setters are
 * called, so callers must check for null before iterating.
 */
package com.alvenix.qc.data;

import java.util.List;
import com.alvenix.data.SrcStateData;

/**
 * 待上传样本数据
 */
public class SampleUploadData {
	private int id;// 本地存储主键
	private String SAMPLEID;// 样本ID
	private String SAMPLENAME;// 样本名称
	private String time;// 时间
	private String content;// 样本结果内容
	/**
	 * Both flags default to false. They are independent fields: setting one never changes the
	 * other.
	 */
	private boolean upload;// 是否需要上传
	private boolean nowUpLoad;// 是否本次上传
	/**
	 * The three media lists are separate fields with no shared state, so the same SrcStateData may
	 * appear in more than one of them.
	 */
	private List<SrcStateData> picDatas;// 图片
	private List<SrcStateData> videoDatas;// 视频
	private List<SrcStateData> recordDatas;// 录音
	private List<String> uploadSrcs;// 已上传资源

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSAMPLEID() {
		return SAMPLEID;
	}

	public void setSAMPLEID(String SAMPLEID) {
		this.SAMPLEID = SAMPLEID;
	}

	public String getSAMPLENAME() {
		return SAMPLENAME;
	}

	public void setSAMPLENAME(String SAMPLENAME) {
		this.SAMPLENAME = SAMPLENAME;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public boolean isNowUpLoad() {
		return nowUpLoad;
	}

	public void setNowUpLoad(boolean nowUpLoad) {
		this.nowUpLoad = nowUpLoad;
	}

	public List<SrcStateData> getPicDatas() {
		return picDatas;
	}

	public void setPicDatas(List<SrcStateData> picDatas) {
		this.picDatas = picDatas;
	}

	public List<SrcStateData> getVideoDatas() {
		return videoDatas;
	}

	public void setVideoDatas(List<SrcStateData> videoDatas) {
		this.videoDatas = videoDatas;
	}

	public List<SrcStateData> getRecordDatas() {
		return recordDatas;
	}

	public void setRecordDatas(List<SrcStateData> recordDatas) {
		this.recordDatas = recordDatas;
	}

	public List<String> getUploadSrcs() {
		return uploadSrcs;
	}

	public void setUploadSrcs(List<String> uploadSrcs) {
		this.uploadSrcs = uploadSrcs;
	}
}
