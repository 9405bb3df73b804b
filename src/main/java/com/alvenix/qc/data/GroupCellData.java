/*
 * A read-only group definition made of cells and constraints. The min and max selection limits are
 * kept as strings, so callers must parse them and handle null.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 分组数据
 */
public class GroupCellData {
	private List<String> cell;// 组内单元格
	private List<String> constraint;// 约束
	private String minLimit;// 组内最少选中个数
	private String maxLimit;// 组内最多选中个数

	public List<String> getCell() {
		return cell;
	}

	public List<String> getConstraint() {
		return constraint;
	}

	public String getMinLimit() {
		return minLimit;
	}

	public String getMaxLimit() {
		return maxLimit;
	}
}
