/*
 * Keeps one rendered cell's View together with its display and validation settings, all as text,
 * for the code that builds and later checks the form. Each of the four constructors fills a
 * different subset of fields; everything else stays null, or 0 for cellPosition_random, until a
 * setter runs. The url, cond, query and search getters turn null into "" without storing it.
 * getFontColor and getFontBold write "" back into the field the first time they see null.
 */
package com.alvenix.qc.data;

import android.view.View;

import java.util.List;

public class CellViewData {

	private View view;

	private String cellAttr;

	private String askMust;

	private String textContent;

	private String textInputLimit;

	private String radioSelected;

	private String checkSortSelected;

	private String min;

	private String max;

	private String inputType;

	private View radioView;

	private String radioContent;

	private String checkContent;

	/**
	 * Package-private, so classes in this package can read or replace the list directly as well as
	 * through getOption and setOption.
	 */
	List<String> option;

	private String optionName;

	private String defaultValue;

	private String cellSpan;

	private String cellHide;

	private String relation;

	private String relationCondition;

	private String minLen;

	private String maxLen;

	private String minfpLen;

	private String maxfpLen;

	private String isPercent;

	private String dataRelation;

	private String defaultChange;

	private String relationType;

	private String isValueNotChange;

	private String isMaskHide;

	private String url;

	private String cond;

	private String query;

	private String search;

	private int cellPosition_random; // 随机抽题题位置

	private String fontColor;

	private String fontBold;

	// 问题单选
	public CellViewData(View view, EntryData data, String askMust,
			String textContent, String radioSelected) {
		super();
		this.view = view;
		this.cellAttr = data.getCellAttr();
		this.askMust = askMust;
		this.textContent = textContent;
		this.radioSelected = radioSelected;
		this.checkContent = data.getCheckContent();
	}

	// 单元格单选
	public CellViewData(View view, EntryData data, String askMust,
			String textContent, String radioSelected, View radioView) {
		super();
		this.view = view;
		this.cellAttr = data.getCellAttr();
		this.askMust = askMust;
		this.textContent = textContent;
		this.radioSelected = radioSelected;
		this.radioView = radioView;
		this.radioContent = data.getRadioContent();
	}

	// 问题下拉
	public CellViewData(View view, EntryData data, String askMust,
			String textContent, String radioSelected, List<String> option) {
		super();
		this.view = view;
		this.cellAttr = data.getCellAttr();
		this.askMust = askMust;
		this.textContent = textContent;
		this.radioSelected = radioSelected;
		this.option = option;
		this.optionName = data.getOptionName();
	}

	// 单元格录入
	public CellViewData(View view, String cellAttr, String askMust,
			String textContent, String radioSelected, String min, String max,
			String inputType, String textInputLimit, String minLen,
			String maxLen, String minfpLen, String maxfpLen) {
		super();
		this.view = view;
		this.cellAttr = cellAttr;
		this.askMust = askMust;
		this.textContent = textContent;
		this.radioSelected = radioSelected;
		this.min = min;
		this.max = max;
		this.inputType = inputType;
		this.textInputLimit = textInputLimit;
		this.minLen = minLen;
		this.maxLen = maxLen;
		this.minfpLen = minfpLen;
		this.maxfpLen = maxfpLen;
	}

	public List<String> getOption() {
		return option;
	}

	public void setOption(List<String> option) {
		this.option = option;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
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

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getRadioSelected() {
		return radioSelected;
	}

	public void setRadioSelected(String radioSelected) {
		this.radioSelected = radioSelected;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getCheckSortSelected() {
		return checkSortSelected;
	}

	public void setCheckSortSelected(String checkSortSelected) {
		this.checkSortSelected = checkSortSelected;
	}

	public View getRadioView() {
		return radioView;
	}

	public void setRadioView(View radioView) {
		this.radioView = radioView;
	}

	public String getTextInputLimit() {
		return textInputLimit;
	}

	public void setTextInputLimit(String textInputLimit) {
		this.textInputLimit = textInputLimit;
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

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getCellSpan() {
		return cellSpan;
	}

	public void setCellSpan(String cellSpan) {
		this.cellSpan = cellSpan;
	}

	public String getCellHide() {
		return cellHide;
	}

	public void setCellHide(String cellHide) {
		this.cellHide = cellHide;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getRelationCondition() {
		return relationCondition;
	}

	public void setRelationCondition(String relationCondition) {
		this.relationCondition = relationCondition;
	}

	public String getMinLen() {
		return minLen;
	}

	public void setMinLen(String minLen) {
		this.minLen = minLen;
	}

	public String getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(String maxLen) {
		this.maxLen = maxLen;
	}

	public String getMinfpLen() {
		return minfpLen;
	}

	public void setMinfpLen(String minfpLen) {
		this.minfpLen = minfpLen;
	}

	public String getMaxfpLen() {
		return maxfpLen;
	}

	public void setMaxfpLen(String maxfpLen) {
		this.maxfpLen = maxfpLen;
	}

	public String getIsPercent() {
		return isPercent;
	}

	public void setIsPercent(String isPercent) {
		this.isPercent = isPercent;
	}

	public String getDataRelation() {
		return dataRelation;
	}

	public void setDataRelation(String dataRelation) {
		this.dataRelation = dataRelation;
	}

	public String getDefaultChange() {
		return defaultChange;
	}

	public void setDefaultChange(String defaultChange) {
		this.defaultChange = defaultChange;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getIsValueNotChange() {
		return isValueNotChange;
	}

	public void setIsValueNotChange(String isValueNotChange) {
		this.isValueNotChange = isValueNotChange;
	}

	public String getIsMaskHide() {
		return isMaskHide;
	}

	public void setIsMaskHide(String isMaskHide) {
		this.isMaskHide = isMaskHide;
	}

	/**
	 * Returning "" for null lets callers concatenate or compare without a null check, but the
	 * field itself stays null.
	 */
	public String getUrl() {
		if (url == null) {
			return "";
		} else {
			return url;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCond() {
		if (cond == null) {
			return "";
		} else {
			return cond;
		}
	}

	public void setCond(String cond) {
		this.cond = cond;
	}

	public String getQuery() {
		if (query == null) {
			return "";
		} else {
			return query;
		}
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getSearch() {
		if (search == null) {
			return "";
		} else {
			return search;
		}
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public int getCellPosition_random() {
		return cellPosition_random;
	}

	public void setCellPosition_random(int cellPosition_random) {
		this.cellPosition_random = cellPosition_random;
	}

	/**
	 * Unlike getUrl, this stores "" back into the field, so later toString-style reads of
	 * fontColor also see "".
	 */
	public String getFontColor() {
		if (fontColor == null) {
			fontColor = "";
		}
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * Same write-back as getFontColor: the first call on a null value makes the field "".
	 */
	public String getFontBold() {
		if (fontBold == null) {
			fontBold = "";
		}
		return fontBold;
	}

	public void setFontBold(String fontBold) {
		this.fontBold = fontBold;
	}

	/**
	 * The view and radioView fields are printed through their own toString, so the output includes
	 * each View's class and identity text.
	 */
	@Override
	public String toString() {
		return "CellViewData [view=" + view + ", cellAttr=" + cellAttr
				+ ", askMust=" + askMust + ", textContent=" + textContent
				+ ", radioSelected=" + radioSelected + ", checkSortSelected="
				+ checkSortSelected + ", min=" + min + ", max=" + max
				+ ", inputType=" + inputType + ", radioView=" + radioView
				+ ", option=" + option + ", defaultValue=" + defaultValue
				+ ", cellSpan=" + cellSpan + ", cellHide=" + cellHide
				+ ", relation=" + relation + ", relationCondition="
				+ relationCondition + ", minLen=" + minLen + ", maxLen="
				+ maxLen + ", minfpLen=" + minfpLen + ", isPercent=" + isPercent
				+ ", dataRelation=" + dataRelation + "]";
	}

}
