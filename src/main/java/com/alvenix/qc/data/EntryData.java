/*
 * Configures one cell of a CQ template entry: its attribute, required flag, text, radio and check
 * content, option list, input limits and bounds, default value, span and hide settings, relation
 * and query settings, and display styling, all as strings apart from the option list. The getters
 * for url, cond, query, search, bgcolor, fontColor, fontBold and align return "" for a null field
 * without storing it. Every other getter may return null. Numeric settings are kept as text and
 * never parsed here.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * CQ模板录入数据配置数据类
 */
public class EntryData {
	private String cellAttr;
	private String askMust;
	private String textContent;
	private String radioContent;
	private String checkContent;
	private String optionName;
	private String optionNum;
	private String textInputLimit;
	private String inputType;
	/**
	 * length, min and max are stored as text and never parsed or checked against each other here,
	 * so min can exceed max.
	 */
	private String length;
	private String min;
	private String max;
	private String defaultValue;
	private String cellSpan;
	private String cellHide;
	private String relation;
	private String relationCondition;
	/**
	 * The four length bounds below are also unparsed strings with no ordering check.
	 */
	private String minLen;
	private String maxLen;
	private String minfpLen;
	private String maxfpLen;
	/**
	 * Held and returned by reference; stays null until setOption is called.
	 */
	private List<String> option;
	private String isPercent;
	private String cond;
	private String query;
	private String search;
	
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
	public String getOptionNum() {
		return optionNum;
	}
	public void setOptionNum(String optionNum) {
		this.optionNum = optionNum;
	}
	public String getTextInputLimit() {
		return textInputLimit;
	}
	public void setTextInputLimit(String textInputLimit) {
		this.textInputLimit = textInputLimit;
	}
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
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
	public List<String> getOption() {
		return option;
	}
	public void setOption(List<String> option) {
		this.option = option;
	}
	/**
	 * Plain getter; unlike the styling getters it can return null.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	/**
	 * Named setDefaultVal rather than setDefaultValue, so under JavaBeans naming the writable
	 * property is defaultVal while the readable one is defaultValue.
	 */
	public void setDefaultVal(String defaultValue) {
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
	/**
	 * These fields are declared after the accessors that use them; Java allows this for fields, so
	 * the order has no effect.
	 */
	private String dataRelation;
	private String defaultChange;
	private String relationType;
	private String url;
	private String bgcolor;
	private String fontColor;
	private String fontBold;
	private String align;
	
	/**
	 * Returns "" for null but leaves the field null, unlike CqData.getAction, which writes the
	 * default back. The other styling and query getters below work the same way.
	 */
	public String getUrl() {
		return url==null?"":url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCond() {
		return cond==null?"":cond;
	}
	public void setCond(String cond) {
		this.cond = cond;
	}
	public String getQuery() {
		return query==null?"":query;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public String getSearch() {
		return search==null?"":search;
	}
	public void setSearch(String search) {
		this.search = search;
	}
	public String getBgcolor() {
		return bgcolor==null?"":bgcolor;
	}
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}
	public String getFontColor() {
		return fontColor==null?"":fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public String getFontBold() {
		return fontBold==null?"":fontBold;
	}
	public void setFontBold(String fontBold) {
		this.fontBold = fontBold;
	}
	public String getAlign() {
		return align==null?"":align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	/**
	 * Reads fields directly, so a null url or style would print as null, but none of those appear
	 * here. maxfpLen, defaultChange, relationType, cond, query, search, url and the styling fields
	 * are left out.
	 */
	@Override
	public String toString() {
		return "EntryData [cellAttr=" + cellAttr + ", askMust=" + askMust + ", textContent=" + textContent
				+ ", radioContent=" + radioContent + ", checkContent=" + checkContent + ", optionName=" + optionName
				+ ", optionNum=" + optionNum + ", option=" + option + ", textInputLimit=" + textInputLimit
				+ ", inputType=" + inputType + ", length=" + length + ", min=" + min + ", max=" + max + ", defaultValue="
				+ defaultValue + ", cellSpan=" + cellSpan + ", cellHide=" + cellHide + ", relation=" + relation
				+ ", relationCondition=" + relationCondition + ", minLen=" + minLen + ", maxLen=" + maxLen
				+ ", minfpLen=" + minfpLen + ", isPercent=" + isPercent + ", dataRelation=" + dataRelation + "]";
	}
}
