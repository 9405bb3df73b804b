/*
 * Pairs one bigItemRow string with a list of smallItemRow strings. Nothing is validated, and unset
 * fields come back null.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 随机分组数据类
 */
public class RandGroupData {
	private String bigItemRow;
	private List<String> smallItemRow;
	public String getBigItemRow() {
		return bigItemRow;
	}
	public void setBigItemRow(String bigItemRow) {
		this.bigItemRow = bigItemRow;
	}
	public List<String> getSmallItemRow() {
		return smallItemRow;
	}
	public void setSmallItemRow(List<String> smallItemRow) {
		this.smallItemRow = smallItemRow;
	}
	
	@Override
	public String toString() {
		return "RandGroupData [bigItemRow=" + bigItemRow + ", smallItemRow=" + smallItemRow + "]";
	}
	
	
	
	

}
