/*
 * Simple holder pairing a block index with a cell index plus free remark text, with toString
 * giving a readable dump of all three.
 */
package com.alvenix.qc.data;

/**
 * 单元格位置（块内按顺序）
 *
 */
public class CellPositionData {

	/**
	 * Both ints default to 0, so a new instance points at the first cell of the first block until
	 * set.
	 */
	private int blockPosition;
	private int cellPosition;
	private String remark;

	public int getBlockPosition() {
		return blockPosition;
	}

	public void setBlockPosition(int blockPosition) {
		this.blockPosition = blockPosition;
	}

	public int getCellPosition() {
		return cellPosition;
	}

	public void setCellPosition(int cellPosition) {
		this.cellPosition = cellPosition;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		return "CellPositionData [blockPosition=" + blockPosition
				+ ", cellPosition=" + cellPosition + ", remark=" + remark + "]";
	}

}
