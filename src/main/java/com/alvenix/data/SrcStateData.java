/*
 * An in-memory record of one resource's upload state, not a LitePal table. progress counts the
 * uploaded chunks out of size, and upload is set separately rather than computed from those two
 * numbers.
 */
package com.alvenix.data;

/**
 * 上传资源的状态
 */
public class SrcStateData {
	private String name;// 资源路径
	private boolean upload = false;// 是否已上传
	private int size = 0;// 分块总数
	private int progress = 0;// 已上传分块数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
