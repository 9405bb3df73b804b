/*
 * Holds one CQ entry of a template: scalar settings kept as strings, plus lists of blocks, group
 * cells and upload paths. Every setter stores its argument as given and every list getter returns
 * the held reference, so a caller that changes a returned list changes this object. getAction
 * alone substitutes a value, writing an empty string into the field when it is null. No method
 * checks that the scalar fields agree with one another or with the lists.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * CQ数据结构类
 */
public class CqData {
	private String id; //CQ编号
	/**
	 * Kept as text and never compared with block here, so nothing in this class keeps the count
	 * and the list size in step.
	 */
	private String blockCount;//配置中Block块数
	private String groupId; //CQ分组编号
	private String title; //标题
	private String note;//备注
	private String noteHint;//备注说明
	/**
	 * The media flags below are plain strings with no check, so any value other than "1" is
	 * accepted and, by the field comments, counts as no.
	 */
	private String getGps;//是否获取GPS，1是，其余不是
	private String getPic;//是否获取图片，1是，其余不是
	private String getVideo;//是否获取视频，1是，其余不是
	private String getRecord;//是否获取录音，1是，其余不是
	private String action;//功能码
	private String videoResolution;//视频分辨率
	private String resDuration;//视频时长
	private String picResolution;//图片分辨率
	private String isDummy;//是否有相似问题
	private String getGpsRelation;//是否获取GPS为关联问题，1是，其余不是
	private String getPicRelation;;//是否获取图片为关联问题，1是，其余不是
	private String getVideoRelation;//是否获取视频为关联问题，1是，其余不是
	private String getRecordRelation;//是否获取录音为关联问题，1是，其余不是
	private String getFromPicRelation;//是否从图片获取内容为关联问题，1是，其余不是
	/**
	 * Held and returned by reference; stays null until setSrcs is called.
	 */
	private List<String> srcs;//上传的相对路径
	private List<BlockData> block;//块数据
	private String maskRow;//行分组 隐题数
	private String maskRowType;//行分组 隐题类型
	private String maskCol;//列分组 隐题数
	/**
	 * Stored and returned unchanged; no method in this class reads it.
	 */
	private String maskColType;
	private String maskGroup;//组分组 隐题数
	private String maskGroupType;//组分组 隐题类型
	/**
	 * Same GroupCellData list type that CqViewData carries, held by reference.
	 */
	private List<GroupCellData> group;//分组数据
	private String getCheck;//是否有拍照并自检选项，1是,其余不是
	private String getFromPic;//拍照内容录入
	private String getPicCondition;//是否获取图片前提条件，1是，其余不是
	private String getVideoCondition;//是否获取视频前提条件，1是，其余不是
	private String getRecordCondition;//是否获取录音前提条件，1是，其余不是
	private String getFromPicCondition;//是否从图片获取内容前提条件，1是，其余不是
	private String getGpsCondition;//是否获取GPS前提条件，1是，其余不是
	/**
	 * Stored and returned unchanged; no method in this class reads it.
	 */
	private String isMain;
	private String save;//是否进行缓存保存

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBlockCount() {
		return blockCount;
	}
	public void setBlockCount(String blockCount) {
		this.blockCount = blockCount;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getNoteHint() {
		return noteHint;
	}
	public void setNoteHint(String noteHint) {
		this.noteHint = noteHint;
	}
	public String getGetGps() {
		return getGps;
	}
	public void setGetGps(String getGps) {
		this.getGps = getGps;
	}
	public String getGetPic() {
		return getPic;
	}
	public void setGetPic(String getPic) {
		this.getPic = getPic;
	}
	public String getGetVideo() {
		return getVideo;
	}
	public void setGetVideo(String getVideo) {
		this.getVideo = getVideo;
	}
	public String getGetRecord() {
		return getRecord;
	}
	public void setGetRecord(String getRecord) {
		this.getRecord = getRecord;
	}
	/**
	 * Changes state inside a getter: a null action is replaced by "" and kept. Once this has run,
	 * toString prints "action=" instead of "action=null", and later calls never see null unless
	 * setAction(null) is called again.
	 */
	public String getAction() {
		if(action == null){
			action = "";
		}
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * Returns the live list or null, since the field has no default.
	 */
	public List<BlockData> getBlock() {
		return block;
	}
	public void setBlock(List<BlockData> block) {
		this.block = block;
	}
	public List<String> getSrcs() {
		return srcs;
	}
	public void setSrcs(List<String> srcs) {
		this.srcs = srcs;
	}
	public String getPicResolution() {
		return picResolution;
	}
	public void setPicResolution(String picResolution) {
		this.picResolution = picResolution;
	}
	public String getVideoResolution() {
		return videoResolution;
	}
	public void setVideoResolution(String videoResolution) {
		this.videoResolution = videoResolution;
	}
	public String getResDuration() {
		return resDuration;
	}
	public void setResDuration(String resDuration) {
		this.resDuration = resDuration;
	}
	public String getIsDummy() {
		return isDummy;
	}
	public void setIsDummy(String isDummy) {
		this.isDummy = isDummy;
	}
	public String getGetGpsRelation() {
		return getGpsRelation;
	}
	public void setGetGpsRelation(String getGpsRelation) {
		this.getGpsRelation = getGpsRelation;
	}
	public String getGetPicRelation() {
		return getPicRelation;
	}
	public void setGetPicRelation(String getPicRelation) {
		this.getPicRelation = getPicRelation;
	}
	public String getGetVideoRelation() {
		return getVideoRelation;
	}
	public void setGetVideoRelation(String getVideoRelation) {
		this.getVideoRelation = getVideoRelation;
	}
	public String getGetRecordRelation() {
		return getRecordRelation;
	}
	public void setGetRecordRelation(String getRecordRelation) {
		this.getRecordRelation = getRecordRelation;
	}
	public String getGetFromPicRelation() {
		return getFromPicRelation;
	}
	public void setGetFromPicRelation(String getFromPicRelation) {
		this.getFromPicRelation = getFromPicRelation;
	}
	public String getMaskRow() {
		return maskRow;
	}
	public void setMaskRow(String maskRow) {
		this.maskRow = maskRow;
	}
	public String getMaskRowType() {
		return maskRowType;
	}
	public void setMaskRowType(String maskRowType) {
		this.maskRowType = maskRowType;
	}
	public String getMaskCol() {
		return maskCol;
	}
	public void setMaskCol(String maskCol) {
		this.maskCol = maskCol;
	}
	public String getMaskColType() {
		return maskColType;
	}
	public void setMaskColType(String maskColType) {
		this.maskColType = maskColType;
	}
	public String getMaskGroup() {
		return maskGroup;
	}
	public void setMaskGroup(String maskGroup) {
		this.maskGroup = maskGroup;
	}
	public String getMaskGroupType() {
		return maskGroupType;
	}
	public void setMaskGroupType(String maskGroupType) {
		this.maskGroupType = maskGroupType;
	}
	public List<GroupCellData> getGroup() {
		return group;
	}
	public void setGroup(List<GroupCellData> group) {
		this.group = group;
	}
	public String getGetCheck() {
		return getCheck;
	}
	public void setGetCheck(String getCheck) {
		this.getCheck = getCheck;
	}
	public String getGetFromPic() {
		return getFromPic;
	}
	public void setGetFromPic(String getFromPic) {
		this.getFromPic = getFromPic;
	}
	public String getGetPicCondition() {
		return getPicCondition;
	}
	public void setGetPicCondition(String getPicCondition) {
		this.getPicCondition = getPicCondition;
	}
	public String getGetVideoCondition() {
		return getVideoCondition;
	}
	public void setGetVideoCondition(String getVideoCondition) {
		this.getVideoCondition = getVideoCondition;
	}
	public String getGetRecordCondition() {
		return getRecordCondition;
	}
	public void setGetRecordCondition(String getRecordCondition) {
		this.getRecordCondition = getRecordCondition;
	}
	public String getGetFromPicCondition() {
		return getFromPicCondition;
	}
	public void setGetFromPicCondition(String getFromPicCondition) {
		this.getFromPicCondition = getFromPicCondition;
	}
	public String getGetGpsCondition() {
		return getGpsCondition;
	}
	public void setGetGpsCondition(String getGpsCondition) {
		this.getGpsCondition = getGpsCondition;
	}
	public String getIsMain() {
		return isMain;
	}
	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}
	public String getSave() {
		return save;
	}
	public void setSave(String save) {
		this.save = save;
	}
	/**
	 * Prints only the first group of fields plus srcs and block; the mask, relation, condition,
	 * group, check and save fields are left out. It reads the action field directly, so action
	 * shows as null until getAction has filled it.
	 */
	@Override
	public String toString() {
		return "CqData [id=" + id + ", blockCount=" + blockCount + ", groupId=" + groupId + ", title=" + title + ", note="
				+ note + ", noteHint=" + noteHint + ", getGps=" + getGps + ", getPic=" + getPic + ", getVideo=" + getVideo
				+ ", getRecord=" + getRecord + ", action=" + action + ", srcs=" + srcs + ", block=" + block + "]";
	}
}
