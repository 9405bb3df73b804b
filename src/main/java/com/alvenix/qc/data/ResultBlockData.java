/*
 * The serialized result of one block. The row and col counts are kept as strings, the shuffle
 * order is flattened into a single string, and the per-cell results are listed in entry.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 块结果数据
 */
public class ResultBlockData {
	private String title;// 标题
	private String row;// 行数
	private String col;// 列数
	/**
	 * For example, "0-2;1-0" means display position 0 shows original cell 2 and display position 1
	 * shows original cell 0.
	 */
	private String rand_map;// 随机顺序，格式 "显示位置-原位置;..."
	private List<ResultCellData> entry;// 单元格结果

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public String getCol() {
		return col;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public String getRand_map() {
		return rand_map;
	}

	public void setRand_map(String rand_map) {
		this.rand_map = rand_map;
	}

	public List<ResultCellData> getEntry() {
		return entry;
	}

	public void setEntry(List<ResultCellData> entry) {
		this.entry = entry;
	}
}
