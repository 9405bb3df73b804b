/*
 * Carries the view-side form of a CQ entry: id, block count, group id, title, a list of
 * BlockViewData blocks, group cells, the same media, relation and condition flags as CqData, and a
 * qcId. Unlike CqData it has no note, mask, action, check or save fields. No method here builds
 * one from a CqData or fills any default. Each getter returns the stored value, which may be null,
 * and lists are held by reference.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * CQ视图数据类
 */
public class CqViewData {
	private String id; //CQ编号
	private String blockCount;//配置中Block块数
	private String groupId; //CQ分组编号
	private String title; //标题
	/**
	 * Holds BlockViewData rather than the BlockData used by CqData, so the two block lists cannot
	 * be swapped directly.
	 */
	private List<BlockViewData> block;//块数据
	private List<GroupCellData> group;//分组数据
	/**
	 * As in CqData, any flag value other than "1" counts as no, and nothing here restricts what a
	 * setter accepts.
	 */
	private String getGps;//是否获取GPS，1是，其余不是
	private String getPic;//是否获取图片，1是，其余不是
	private String getVideo;//是否获取视频，1是，其余不是
	private String getRecord;//是否获取录音，1是，其余不是
	private String getGpsRelation;//是否获取GPS为关联问题，1是，其余不是
	private String getPicRelation;;//是否获取图片为关联问题，1是，其余不是
	private String getVideoRelation;//是否获取视频为关联问题，1是，其余不是
	private String getRecordRelation;//是否获取录音为关联问题，1是，其余不是
	private String getFromPicRelation;//是否从图片获取内容为关联问题，1是，其余不是
	private String getPicCondition;//是否获取图片前提条件，1是，其余不是
	private String getVideoCondition;//是否获取视频前提条件，1是，其余不是
	private String getRecordCondition;//是否获取录音前提条件，1是，其余不是
	private String getFromPicCondition;//是否从图片获取内容前提条件，1是，其余不是
	private String getGpsCondition;//是否获取GPS前提条件，1是，其余不是
	private String getFromPic;//拍照内容录入
	/**
	 * The only field here that CqData does not have; it is set only through setQcId.
	 */
	private String qcId;
	public String getQcId() {
		return qcId;
	}
	public void setQcId(String qcId) {
		this.qcId = qcId;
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
	/**
	 * Returns the live list or null, since no default is set.
	 */
	public List<BlockViewData> getBlock() {
		return block;
	}
	public void setBlock(List<BlockViewData> block) {
		this.block = block;
	}
	public String getGetFromPic() {
		return getFromPic;
	}
	public void setGetFromPic(String getFromPic) {
		this.getFromPic = getFromPic;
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
	public List<GroupCellData> getGroup() {
		return group;
	}
	public void setGroup(List<GroupCellData> group) {
		this.group = group;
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
	/**
	 * Reports only id, blockCount, groupId, title and block; qcId, group and every flag are left
	 * out.
	 */
	@Override
	public String toString() {
		return "CqViewData [id=" + id + ", blockCount=" + blockCount + ", groupId=" + groupId + ", title=" + title
				+ ", block=" + block + "]";
	}
	
	
}
