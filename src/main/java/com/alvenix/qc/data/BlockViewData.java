/*
 * A mutable view model for one block of a question. It holds a row by col grid of cell views,
 * selection bounds between minQuestion and maxQuestion, and an optional shuffle described by
 * hasRand and rand_map.
 */
package com.alvenix.qc.data;

import java.util.HashMap;
import java.util.List;

/**
 * 块视图数据
 */
public class BlockViewData {
	private int minQuestion;// 最少选择数
	private int maxQuestion;// 最多选择数
	private int row;// 行数
	private int col;// 列数
	private String choose;// 选择方向 h/v
	private String title;// 标题
	/**
	 * This is a boxed Boolean, so it can be null. Unboxing getHasRand() in a condition throws if
	 * the value was never set.
	 */
	private Boolean hasRand;// 是否随机
	/**
	 * Maps Integer to Integer. It is only meaningful when hasRand is true.
	 */
	private HashMap<Integer, Integer> rand_map;// 随机顺序
	/**
	 * The cell views for this block, which callers lay out against the row and col counts.
	 */
	private List<CellViewData> cellViewData;// 单元格视图

	public int getMinQuestion() {
		return minQuestion;
	}

	public void setMinQuestion(int minQuestion) {
		this.minQuestion = minQuestion;
	}

	public int getMaxQuestion() {
		return maxQuestion;
	}

	public void setMaxQuestion(int maxQuestion) {
		this.maxQuestion = maxQuestion;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public String getChoose() {
		return choose;
	}

	public void setChoose(String choose) {
		this.choose = choose;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Boolean getHasRand() {
		return hasRand;
	}

	public void setHasRand(Boolean hasRand) {
		this.hasRand = hasRand;
	}

	public HashMap<Integer, Integer> getRand_map() {
		return rand_map;
	}

	public void setRand_map(HashMap<Integer, Integer> rand_map) {
		this.rand_map = rand_map;
	}

	public List<CellViewData> getCellViewData() {
		return cellViewData;
	}

	public void setCellViewData(List<CellViewData> cellViewData) {
		this.cellViewData = cellViewData;
	}
}
