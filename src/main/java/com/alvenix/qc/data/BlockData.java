/*
 * Holds one block's settings as plain fields with getters and setters and no logic of its own.
 * Values that look numeric, such as the question bounds, row, col and the rand start and end rows,
 * are kept as String, so callers parse them and must handle null or non-numeric text. The list
 * getters return the stored list itself, not a copy, so changes through them show up in this
 * object.
 */
package com.alvenix.qc.data;

import java.util.List;

/**
 * 块实体
 *
 */
public class BlockData {

    private String title;

    /**
     * Null until set; the setter stores any text without checking that it parses or that it is not
     * above maxQuestion.
     */
    private String minQuestion;

    private String maxQuestion;

    /**
     * Row and column counts are held as text like the other numeric-looking fields, so a caller
     * must parse them before use.
     */
    private String row;

    private String col;

    /**
     * Null until setEntry is called; the same list object is shared with whoever passed it in.
     */
    private List<EntryData> entry;

    /**
     * Integer values, unlike most fields here; nothing checks that the list length matches col.
     */
    private List<Integer> colWidth;

    /** 单选值;0表示横,1表示竖 */
    private String radioOrientation;

    private String choose; //1:被选取入卷; 0:未被选取入卷

    private String merge; // 1:乱序 ;0:顺序模(默认为0)

    private String mergeList; // 顺序模式下问题出现顺序按内容

    private String randType; // 随机区块类型('2'-随机顺位)

    /**
     * Shared by reference like entry; null until set.
     */
    private List<RandGroupData> randGroup; // 选题范围list

    private String randStartRow; // 按行抽题开始题

    private String randEndRow; // 按行抽题结束题

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMinQuestion() {
        return minQuestion;
    }

    public void setMinQuestion(String minQuestion) {
        this.minQuestion = minQuestion;
    }

    public String getMaxQuestion() {
        return maxQuestion;
    }

    public void setMaxQuestion(String maxQuestion) {
        this.maxQuestion = maxQuestion;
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

    public List<EntryData> getEntry() {
        return entry;
    }

    public void setEntry(List<EntryData> entry) {
        this.entry = entry;
    }

    public List<Integer> getColWidth() {
        return colWidth;
    }

    public void setColWidth(List<Integer> colWidth) {
        this.colWidth = colWidth;
    }

    public String getRadioOrientation() {
        return radioOrientation;
    }

    public void setRadioOrientation(String radioOrientation) {
        this.radioOrientation = radioOrientation;
    }

    public String getChoose() {
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }

    public String getMerge() {
        return merge;
    }

    public void setMerge(String merge) {
        this.merge = merge;
    }

    public String getMergeList() {
        return mergeList;
    }

    public void setMergeList(String mergeList) {
        this.mergeList = mergeList;
    }

    public String getRandType() {
        return randType;
    }

    public void setRandType(String randType) {
        this.randType = randType;
    }

    public List<RandGroupData> getRandGroup() {
        return randGroup;
    }

    public void setRandGroup(List<RandGroupData> randGroup) {
        this.randGroup = randGroup;
    }

    public String getRandStartRow() {
        return randStartRow;
    }

    public void setRandStartRow(String randStartRow) {
        this.randStartRow = randStartRow;
    }

    public String getRandEndRow() {
        return randEndRow;
    }

    public void setRandEndRow(String randEndRow) {
        this.randEndRow = randEndRow;
    }
}
