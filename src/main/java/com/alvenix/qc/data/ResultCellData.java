/*
 * Holds the result for one CQ cell in a view: radio, check, sorted-check and option selections and
 * typed text, beside copies of the cell settings (attribute, required flag, input type, contents,
 * option name, option list and percent flag). Every field is a string apart from the option list.
 * No defaults are filled and no check ties a selection to the available options.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 视图CQ单元格结果数据类
 */
public class ResultCellData{
	private String cellAttr;
	private String askMust;
	/**
	 * Kept separate from checkSortSelected below; the two are set and read on their own, and
	 * nothing here derives one from the other.
	 */
	private String checkSortValue;
	private String radioSelected;
	private String checkSelected;
	private String checkSortSelected;
	private String optionSelected;
	private String textInputContent;
	private String inputType;
	private String radioContent;
	private String checkContent;
	private String optionName;
	private String isPercent;
	/**
	 * Package-private, so code in this package can replace it without calling setOption.
	 */
	List<String> option;
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
	public List<String> getOption() {
		return option;
	}
	public void setOption(List<String> option) {
		this.option = option;
	}
	public String getCellAttr() {
		return cellAttr;
	}
	public void setCellAttr(String cellAttr) {
		this.cellAttr = cellAttr;
	}
	public String getAskMust() {
		return askMust;
	}
	public void setAskMust(String askMust) {
		this.askMust = askMust;
	}
	public String getCheckSortValue() {
		return checkSortValue;
	}
	public void setCheckSortValue(String checkSortValue) {
		this.checkSortValue = checkSortValue;
	}
	public String getRadioSelected() {
		return radioSelected;
	}
	public void setRadioSelected(String radioSelected) {
		this.radioSelected = radioSelected;
	}
	public String getCheckSelected() {
		return checkSelected;
	}
	public void setCheckSelected(String checkSelected) {
		this.checkSelected = checkSelected;
	}
	public String getCheckSortSelected() {
		return checkSortSelected;
	}
	public void setCheckSortSelected(String checkSortSelected) {
		this.checkSortSelected = checkSortSelected;
	}
	public String getOptionSelected() {
		return optionSelected;
	}
	public void setOptionSelected(String optionSelected) {
		this.optionSelected = optionSelected;
	}
	public String getTextInputContent() {
		return textInputContent;
	}
	public void setTextInputContent(String textInputContent) {
		this.textInputContent = textInputContent;
	}
	public String getRadioContent() {
		return radioContent;
	}
	public void setRadioContent(String radioContent) {
		this.radioContent = radioContent;
	}
	public String getCheckContent() {
		return checkContent;
	}
	public void setCheckContent(String checkContent) {
		this.checkContent = checkContent;
	}
	public String getOptionName() {
		return optionName;
	}
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}
	
	public String getIsPercent() {
		return isPercent;
	}
	public void setIsPercent(String isPercent) {
		this.isPercent = isPercent;
	}
	/**
	 * Leaves out inputType, radioContent, checkContent, optionName and option. The percent flag
	 * follows its label with no "=" sign, so an isPercent of "1" prints as ",isPercent1".
	 */
	@Override
	public String toString() {
		return "ResultCellData [cellAttr=" + cellAttr + ", askMust=" + askMust + ", checkSortValue=" + checkSortValue
				+ ", radioSelected=" + radioSelected + ", checkSelected=" + checkSelected + ", checkSortSelected="
				+ checkSortSelected + ", optionSelected=" + optionSelected + ", textInputContent=" + textInputContent
				+ ",isPercent" + isPercent
				+ "]";
	}
	
}
