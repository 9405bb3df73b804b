/*
 * A LitePal-backed row that stores, for one resource path, the index of the next chunk to upload.
 * This lets a chunked upload pick up where an earlier run stopped.
 */
package com.alvenix.data;

import org.litepal.crud.DataSupport;

/**
 * 分块上传的断点记录表
 */
public class SectionData extends DataSupport {
	private int id = 0;// 本地存储主键
	private String name;// 资源路径
	private int positon = 0;// 下一个要上传的分块

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPositon() {
		return positon;
	}

	public void setPositon(int positon) {
		this.positon = positon;
	}
}
