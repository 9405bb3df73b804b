package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.quarono.exception.NoteException;
import com.alvenix.data.OperData;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellPositionData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.EntryData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns block definitions into table views and their matching view data.
 */
public class JudgeRules {

    /**
     * Builds one block into blockLayout: an optional title, a bordered table of cells drawn from
     * blockData, and a clear button for writable blocks with sort cells. It appends a
     * BlockViewData with the drawn cells to blockViewDataList and throws NoteException when a cell
     * maps past the block's entries.
     */
    public static void createBlock(String path, Context context, LinearLayout blockLayout,
                              List<BlockViewData> blockViewDataList, BlockData blockData,
                              Map<String, OperData> operDataMap, int blockIndex, int sequence,
                              View.OnClickListener listener, int radioStartId, int startDateId,
                              int startTimeId, int clearId, boolean isWrite,
                              CompoundButton.OnCheckedChangeListener checkedListener,
                              AdapterView.OnItemSelectedListener selectedListener, String optionDef,
                              int urlStartId, View.OnTouchListener touchListener, String randSql, TextWatcher tw) throws NoteException {
        //创建一个模块
        BlockViewData newBlockViewData = new BlockViewData();
        // The block is registered before any cell is drawn, and cellViewDataList is filled in
        // place afterwards. The entry stays in the list even if drawing later throws.
        blockViewDataList.add(newBlockViewData);

        List<CellViewData> cellViewDataList = new ArrayList<>();
        newBlockViewData.setCellViewData(cellViewDataList);

        //创建模块标题
        TextView textViewTitle = new TextView(context);
        textViewTitle.setTextSize(18);
        // A sequence of -1 leaves the title as it is. Otherwise "%d" becomes the 1-based sequence,
        // so sequence 0 shows "1".
        if (sequence == -1) {
            textViewTitle.setText(blockData.getTitle());
        } else {
            textViewTitle.setText(blockData.getTitle().replace("%d", "" + (sequence + 1)));
        }

        // A missing or non-integer bound falls back to 0, and the same applies to the maximum
        // below.
        if (TextUtils.isEmpty(blockData.getMinQuestion())) {
            newBlockViewData.setMinQuestion(0);
        } else {
            try {
                newBlockViewData.setMinQuestion(Integer.valueOf(blockData.getMinQuestion()));
            } catch (Exception e) {
                newBlockViewData.setMinQuestion(0);
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(blockData.getMaxQuestion())) {
            newBlockViewData.setMaxQuestion(0);
        } else {
            try {
                newBlockViewData.setMaxQuestion(Integer.valueOf(blockData.getMaxQuestion()));
            } catch (Exception e) {
                newBlockViewData.setMaxQuestion(0);
                e.printStackTrace();
            }
        }

        newBlockViewData.setChoose(blockData.getChoose());

        // The stored title is the substituted, trimmed text, even when it is blank and no view is
        // added.
        newBlockViewData.setTitle(textViewTitle.getText().toString().trim());
        textViewTitle
                .setTextColor(context.getResources().getColor(R.color.black));
        DrawView.setMargin(textViewTitle, 0, 18, 0, 18);
        // A blank title adds no view, so the table follows the previous content directly.
        if (!textViewTitle.getText().toString().trim().equals("")) {
            blockLayout.addView(textViewTitle);
        }

        //添加模块内的表格
        LinearLayout tableLinearLayout = new LinearLayout(
                context);
        tableLinearLayout.setBackgroundResource(R.drawable.broad_gray);
        tableLinearLayout.setOrientation(LinearLayout.VERTICAL);
        blockLayout.addView(tableLinearLayout);

        List<Integer> colArray = blockData.getColWidth();
        // An empty width list gets a single weight of 1, which the last-weight fallback then
        // applies to every column.
        if (colArray.size() == 0) {
            colArray.add(1);
        }

        String num = "";

        //row、col为显示的行列数，Inrow、Incol为表格数据的行列数
        int row;
        int col;
        int Inrow;
        int Incol;
        // A size that is not a number names a referenced question in operDataMap. "h" means the
        // row count comes from it, "v" the column count. Only one size can be a reference, because
        // the other one must parse as an integer.
        if (!isNumeric(blockData.getRow())) {
            num = "h";
            //取得表格数据的行数
            Inrow = blockData.getEntry().size() / Integer.valueOf(blockData.getCol()).intValue();

            //行数是引用的题目
            if (operDataMap.get(blockData.getRow()) == null) {
                // A missing reference shows a toast and zeroes the sizes. No rows are drawn, and
                // the block keeps only its title and an empty table frame.
                Toast.makeText(
                        context,
                        String.format(
                                context.getString(R.string.create_row),
                                blockData.getRow()), Toast.LENGTH_SHORT)
                        .show();
                Incol = 0;
                col = 0;
                row = 0;
            } else {
                // Displayed rows are the referenced answer plus the data rows minus one. For
                // example, 12 entries with col 3 give Inrow 4, and an answer of 5 gives row 5 + 4
                // - 1 = 8.
                row = operDataMap.get(blockData.getRow()).getIntValue() + Inrow
                        - 1;
                col = Integer.valueOf(blockData.getCol());
                Incol = col;
            }

        } else {
            if (!isNumeric(blockData.getCol())) {
                num = "v";

                //取得表格数据的列数
                Incol = blockData.getEntry().size()
                        / Integer.valueOf(blockData.getRow()).intValue();
                //列数是引用的题目
                if (operDataMap.get(blockData.getCol()) == null) {
                    Toast.makeText(
                            context,
                            String.format(
                                    context.getString(R.string.create_col),
                                    blockData.getCol()), Toast.LENGTH_SHORT)
                            .show();
                    Inrow = 0;
                    col = 0;
                    row = 0;
                } else {
                    // Same rule for columns. For example, 10 entries over row 2 give Incol 5, and
                    // a referenced answer of 3 gives col 3 + 5 - 1 = 7.
                    col = operDataMap.get(blockData.getCol()).getIntValue() + Incol
                            - 1;
                    row = Integer.valueOf(blockData.getRow());
                    Inrow = row;
                }
            } else {
                //row、col都是数字
                row = Integer.valueOf(blockData.getRow());
                col = Integer.valueOf(blockData.getCol());
                Incol = col;
                Inrow = row;
            }
        }

        newBlockViewData.setRow(row);
        newBlockViewData.setCol(col);

        // Maps display row to data row. It is stored on the block even when no remapping happens.
        HashMap<Integer, Integer> rand_map = new HashMap<Integer, Integer>();
        boolean hasCheckSort = false;
        Boolean hasRand;
        // randSql must not be null. When it is empty, RandowRow fills rand_map and its result
        // picks which drawing loop runs.
        if (randSql.equals("")) {
            hasRand = RandowRow(blockData, row, col, rand_map);
        } else {
            //randSql格式：显示行-数据行;显示行-数据行
            String[] row_rand = randSql.split(";");
            for (String rr : row_rand) {
                String[] ll = rr.split("-");
                rand_map.put(Integer.parseInt(ll[0]), Integer.parseInt(ll[1]));
            }
            hasRand = true;
        }
        newBlockViewData.setHasRand(hasRand);
        newBlockViewData.setRand_map(rand_map);

        //循环画表格，一个linearLayout代表一行
        if (hasRand) {
            for (int rowIndex = 0; rowIndex < row; rowIndex++) {
                // Every display row from 0 to row - 1 must have a key in rand_map, because the
                // value is unboxed to int and a missing key throws NullPointerException. The entry
                // is read from the mapped data row, but the layout position and the cell position
                // stay on rowIndex.
                int randRowIndex = rand_map.get(rowIndex);
                //循环每一行
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                tableLinearLayout.addView(rowLayout);
                // Dividers go between rows only.
                if (rowIndex != row - 1) {
                    DrawView.drawHorizontalLine(context, tableLinearLayout);
                }

                //计算表格可用宽度和列宽权重之和
                int tableWidth = ResolutionUtil.getScreen(context) - DisplayUtil.dip2px(context, 50.0F);
                int totalWeight = 0;
                for (int colIndex = 0; colIndex < col; colIndex++) {
                    if (colIndex < colArray.size()) {
                        totalWeight += colArray.get(colIndex);
                    } else {
                        totalWeight += colArray.get(colArray.size() - 1);
                    }
                }
                // Integer division truncates before widening to float; for example, 1030 px over
                // weights 1 + 2 + 2 gives 206. Only "pic" cells use it.
                float unitWidth = tableWidth / totalWeight;

                //循环每一列
                for (int colIndex = 0; colIndex < col; colIndex++) {
                    float currentWeight;
                    if (colIndex < colArray.size()) {
                        currentWeight = colArray.get(colIndex);
                    } else {
                        currentWeight = colArray.get(colArray.size() - 1);
                    }
                    //判断是取行数据还是列数据
                    int entryPos;
                    if (num.equals("h")) {
                        if (randRowIndex < Inrow) {
                            entryPos = randRowIndex * Incol + colIndex;
                        } else {
                            // Display rows past the data rows reuse the last data row. With Inrow
                            // 4 and Incol 3, colIndex 1 reads entry 3 * 3 + 1 = 10 for every extra
                            // row.
                            entryPos = (Inrow - 1) * Incol + colIndex;
                        }
                    } else {
                        if (colIndex < Incol) {
                            entryPos = randRowIndex * Incol + colIndex;
                        } else {
                            // Columns past the data columns reuse the last cell of that data row:
                            // with Incol 3, randRowIndex 1 reads entry (1 + 1) * 3 - 1 = 5. When
                            // both sizes are numbers, num is empty and col equals Incol, so only
                            // the first branch is taken.
                            entryPos = (randRowIndex + 1) * Incol - 1;
                        }
                    }

                    //避免引用的题目中没有的题
                    if (entryPos >= blockData.getEntry().size()) {
                        Toast.makeText(context, R.string.create_table, Toast.LENGTH_SHORT).show();
                        throw new NoteException("表格创建失败，请检查问卷");
                    }

                    EntryData entryData = (EntryData) blockData.getEntry().get(entryPos);

                    if (entryData.getCellSpan() != null && !TextUtils.isEmpty(entryData.getCellSpan()) && TextUtils.isDigitsOnly(entryData.getCellSpan())) {
                        int span = Integer.valueOf(entryData.getCellSpan());
                        int realSpan = 0;

                        //统计后面被隐藏的格子数
                        for (int i = 0; i < span; i++) {
                            // Walks forward through the following entries and counts those marked
                            // hidden with "1". It stops at the first visible entry, or at the end
                            // of the smaller of the displayed grid and the data grid.
                            entryPos++;
                            if (entryPos >= row * col || entryPos >= Inrow * Incol) {
                                break;
                            }

                            EntryData nextEntryData = (EntryData) blockData.getEntry().get(entryPos);

                            if (nextEntryData.getCellHide() != null && !TextUtils.isEmpty(nextEntryData.getCellHide())
                                    && TextUtils.isDigitsOnly(nextEntryData.getCellHide()) && nextEntryData.getCellHide().equals("1")) {
                                realSpan++;
                            } else {
                                break;
                            }
                        }

                        // If no hidden neighbour follows, the declared span is used, so a span
                        // also widens a cell whose neighbours are visible.
                        if (realSpan == 0) {
                            realSpan = span;
                        }

                        // Adds one column weight per merged cell, with the same fallback to the
                        // last listed weight.
                        for (int i = 0; i < realSpan; i++) {
                            //加上被合并的列宽
                            if (colIndex + 1 < colArray.size()) {
                                currentWeight += colArray.get(colIndex + 1);
                            } else {
                                currentWeight += colArray.get(colArray.size() - 1);
                            }
                        }

                        LogUtils.logI("isorc_global_tag", "entryData.getCellSpan():" + entryData.getCellSpan() + ",weight:" + currentWeight);
                    }

                    //显示隐藏
                    Boolean isHide = false;
                    // A hidden cell keeps its view and its entry in cellViewDataList, but its
                    // weight is set to 0 so it takes no width. This also overrides any span weight
                    // added above, and the divider after it is skipped.
                    if (entryData.getCellHide() != null && !TextUtils.isEmpty(entryData.getCellHide()) && TextUtils.isDigitsOnly(entryData.getCellHide()) && entryData.getCellHide().equals("1")) {
                        isHide = true;
                        currentWeight = 0;
                    }

                    //判断画控件（text：显示文字；editText输入框；radio单选框）
                    CellViewData newCellViewData = null;
                    // Only "text" is matched after trimming, so every other cell type must match
                    // exactly. An unknown type draws nothing and adds no entry, so indices in
                    // cellViewDataList follow the drawn cells, not the cell positions.
                    if (entryData.getCellAttr().trim().equals("text")) {
                        //显示题目（画文字）
                        String entryText;
                        if (num.equals("h")) {
                            // "%d" becomes the 0-based display index, unlike the 1-based block
                            // title. It is the row index in "h" mode and the column index
                            // otherwise; in this loop it is still the display row, not the mapped
                            // one.
                            entryText = entryData.getTextContent().replace(
                                    "%d", "" + rowIndex);
                        } else {
                            entryText = entryData.getTextContent().replace(
                                    "%d", "" + colIndex);
                        }

                        //判断该题目是不是引用
                        entryText = subjectContentReplace(context, operDataMap, entryText);

                        View newTextView = DrawView.drawTextView(context, rowLayout, entryText, currentWeight, entryData);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(newTextView, entryData, "", entryText, "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("editText")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        // editText, intInput, doubleInput and numberInput are drawn the same way.
                        // They differ only in the type string stored on the cell.
                        View view = DrawView.DrawEditText(
                                context, rowLayout, currentWeight,
                                entryData, isWrite, entryData.getIsPercent(), touchListener, cellPositionData, tw);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(view,
                                entryData.getCellAttr(),
                                entryData.getAskMust(), "", "",
                                entryData.getMin(), entryData.getMax(),
                                entryData.getInputType(), entryData.getTextInputLimit(),
                                entryData.getMinLen(), entryData.getMaxLen(),
                                entryData.getMinfpLen(), entryData.getMaxfpLen());
                        cellViewDataList.add(newCellViewData);

                    } else if (entryData.getCellAttr().equals("radio")) {
                        //画单选框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        // Radio and url cells get their CellViewData from DrawView instead of
                        // building it here.
                        newCellViewData = DrawView.drawRadioButton(context, rowLayout, currentWeight, listener, cellPositionData, radioStartId, entryData, operDataMap);
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("option")) {
                        //画下拉框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        View optionView = DrawView.drawSpinner(context, rowLayout, currentWeight, entryData, isWrite, selectedListener, operDataMap, optionDef, cellPositionData, touchListener);
                        // Data relation and font settings are copied only for option cells.
                        newCellViewData = new CellViewData(optionView, entryData, entryData.getAskMust(), "", "", entryData.getOption());
                        newCellViewData.setDataRelation(entryData.getDataRelation());
                        newCellViewData.setFontColor(entryData.getFontColor());
                        newCellViewData.setFontBold(entryData.getFontBold());
                        cellViewDataList.add(newCellViewData);

                    } else if (entryData.getCellAttr().equals("check")) {
                        //多选框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        View checkBoxView = DrawView.drawCheckBox(context, rowLayout, currentWeight, entryData, isWrite, touchListener, cellPositionData, operDataMap);

                        newCellViewData = new CellViewData(checkBoxView, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("date")) {
                        //日期
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        View dateView = DrawView.drawDateView(context, rowLayout, "", currentWeight, listener, cellPositionData, startDateId, touchListener, entryData);

                        newCellViewData = new CellViewData(dateView, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("time")) {
                        //时间
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View dateView = DrawView.drawDateView(context, rowLayout, "", currentWeight, listener, cellPositionData, startTimeId, touchListener, entryData);

                        newCellViewData = new CellViewData(dateView, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("pic")) {
                        // Image width in pixels is the truncated unit width times the cell weight,
                        // for example 206 * 2 = 412.
                        View v = DrawView.drawImageView(((int) (unitWidth * currentWeight)), path, context, rowLayout, currentWeight, entryData.getTextContent());

                        newCellViewData = new CellViewData(v, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("checkBoxSort")) {
                        //画排序控件
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        View sortView = DrawView.drawCheckBoxSort(context, rowLayout, currentWeight, cellPositionData, isWrite, checkedListener, touchListener);

                        newCellViewData = new CellViewData(sortView, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);

                        // One sort cell anywhere in the block is enough to add the clear button
                        // below.
                        hasCheckSort = true;
                    } else if (entryData.getCellAttr().equals("intInput")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        View view = DrawView.DrawEditText(context, rowLayout, currentWeight, entryData, isWrite, entryData.getIsPercent(), touchListener, cellPositionData, tw);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(view,
                                entryData.getCellAttr(),
                                entryData.getAskMust(), "", "",
                                entryData.getMin(), entryData.getMax(),
                                entryData.getInputType(), entryData.getTextInputLimit(),
                                entryData.getMinLen(), entryData.getMaxLen(),
                                entryData.getMinfpLen(), entryData.getMaxfpLen());
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("doubleInput")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View view = DrawView.DrawEditText(context, rowLayout, currentWeight, entryData, isWrite, entryData.getIsPercent(), touchListener, cellPositionData, tw);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(view,
                                entryData.getCellAttr(),
                                entryData.getAskMust(), "", "",
                                entryData.getMin(), entryData.getMax(),
                                entryData.getInputType(), entryData.getTextInputLimit(),
                                entryData.getMinLen(), entryData.getMaxLen(),
                                entryData.getMinfpLen(), entryData.getMaxfpLen());
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("numberInput")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        View view = DrawView.DrawEditText(context, rowLayout, currentWeight, entryData, isWrite, entryData.getIsPercent(), touchListener, cellPositionData, tw);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(view,
                                entryData.getCellAttr(),
                                entryData.getAskMust(), "", "",
                                entryData.getMin(), entryData.getMax(),
                                entryData.getInputType(), entryData.getTextInputLimit(),
                                entryData.getMinLen(), entryData.getMaxLen(),
                                entryData.getMinfpLen(), entryData.getMaxfpLen());
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("url")) {
                        //画URL
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        newCellViewData = DrawView.drawURLView(context, rowLayout, currentWeight, listener, cellPositionData, urlStartId, entryData);
                        cellViewDataList.add(newCellViewData);
                    }

                    // Every drawn cell gets the entry's default, relation, url and query settings.
                    if (newCellViewData != null) {
                        newCellViewData.setDefaultValue(entryData.getDefaultValue());
                        newCellViewData.setRelation(entryData.getRelation());
                        newCellViewData.setRelationCondition(entryData.getRelationCondition());
                        newCellViewData.setRelationType(entryData.getRelationType());
                        newCellViewData.setDefaultChange(entryData.getDefaultChange());
                        newCellViewData.setUrl(entryData.getUrl());
                        newCellViewData.setCond(entryData.getCond());
                        newCellViewData.setQuery(entryData.getQuery());
                        newCellViewData.setSearch(entryData.getSearch());
                        // isPercent is copied only when it is "1"; any other value leaves the cell
                        // unchanged.
                        if (entryData.getIsPercent() != null && entryData.getIsPercent().equals("1")) {
                            newCellViewData.setIsPercent(entryData.getIsPercent());
                        }
                        // Records the cell's place in data-row order, row-major with the displayed
                        // column count, alongside the display position kept in cellPositionData.
                        // For example, randRowIndex 2, col 4 and colIndex 1 give 9. Only the
                        // remapped loop sets this.
                        newCellViewData.setCellPosition_random(randRowIndex * col + colIndex);
                    }

                    //每一列结束时添加垂直分界线
                    if (colIndex != col - 1 && !isHide) {
                        DrawView.drawVerticalLine(context, rowLayout);
                    }
                }
            }
        } else {
            // Rows are read in display order here, and no random cell position is recorded.
            for (int rowIndex = 0; rowIndex < row; rowIndex++) {
                //循环每一行
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                tableLinearLayout.addView(rowLayout);
                if (rowIndex != row - 1) {
                    DrawView.drawHorizontalLine(context, tableLinearLayout);
                }

                //计算表格可用宽度和列宽权重之和
                int tableWidth = ResolutionUtil.getScreen(context) - DisplayUtil.dip2px(context, 50.0F);
                int totalWeight = 0;
                for (int colIndex = 0; colIndex < col; colIndex++) {
                    if (colIndex < colArray.size()) {
                        totalWeight += colArray.get(colIndex);
                    } else {
                        totalWeight += colArray.get(colArray.size() - 1);
                    }
                }
                float unitWidth = tableWidth / totalWeight;

                //循环每一列
                for (int colIndex = 0; colIndex < col; colIndex++) {
                    float currentWeight = colIndex < colArray.size() ? (float) colArray.get(colIndex)
                            : colArray.get(colArray.size() - 1);
                    //判断是取行数据还是列数据
                    int entryPos;
                    if (num.equals("h")) {
                        if (rowIndex < Inrow) {
                            entryPos = rowIndex * Incol + colIndex;
                        } else {
                            // Display rows past the data rows reuse the last data row, as in the
                            // remapped loop.
                            entryPos = (Inrow - 1) * Incol + colIndex;
                        }
                    } else {
                        if (colIndex < Incol) {
                            entryPos = rowIndex * Incol + colIndex;
                        } else {
                            // Extra columns repeat the last cell of the data row: (rowIndex + 1) *
                            // Incol - 1.
                            entryPos = (rowIndex + 1) * Incol - 1;
                        }
                    }

                    //避免引用的题目中没有的题
                    if (entryPos >= blockData.getEntry().size()) {
                        Toast.makeText(context, R.string.create_table, Toast.LENGTH_SHORT).show();
                        throw new NoteException("表格创建失败，请检查问卷");
                    }

                    EntryData entryData = (EntryData) blockData.getEntry().get(entryPos);

                    if (entryData.getCellSpan() != null && !TextUtils.isEmpty(entryData.getCellSpan()) && TextUtils.isDigitsOnly(entryData.getCellSpan())) {
                        int span = Integer.valueOf(entryData.getCellSpan());
                        int realSpan = 0;

                        //统计后面被隐藏的格子数
                        for (int i = 0; i < span; i++) {
                            entryPos++;
                            if (entryPos >= row * col || entryPos >= Inrow * Incol) {
                                break;
                            }

                            EntryData nextEntryData = (EntryData) blockData.getEntry().get(entryPos);

                            if (nextEntryData.getCellHide() != null && !TextUtils.isEmpty(nextEntryData.getCellHide())
                                    && TextUtils.isDigitsOnly(nextEntryData.getCellHide()) && nextEntryData.getCellHide().equals("1")) {
                                realSpan++;
                            } else {
                                break;
                            }
                        }

                        if (realSpan == 0) {
                            realSpan = span;
                        }

                        for (int i = 0; i < realSpan; i++) {
                            //加上被合并的列宽
                            if (colIndex + 1 < colArray.size()) {
                                currentWeight += colArray.get(colIndex + 1);
                            } else {
                                currentWeight += colArray.get(colArray.size() - 1);
                            }
                        }

                        LogUtils.logI("isorc_global_tag", "entryData.getCellSpan():" + entryData.getCellSpan() + ",weight:" + currentWeight);
                    }

                    //显示隐藏
                    Boolean isHide = false;
                    if (entryData.getCellHide() != null && !TextUtils.isEmpty(entryData.getCellHide()) && TextUtils.isDigitsOnly(entryData.getCellHide()) && entryData.getCellHide().equals("1")) {
                        isHide = true;
                        currentWeight = 0;
                    }

                    //判断画控件（text：显示文字；editText输入框；radio单选框）
                    CellViewData newCellViewData = null;
                    if (entryData.getCellAttr().trim().equals("text")) {
                        //显示题目（画文字）
                        String entryText;
                        if (num.equals("h")) {
                            entryText = entryData.getTextContent().replace("%d", "" + rowIndex);
                        } else {
                            entryText = entryData.getTextContent().replace("%d", "" + colIndex);
                        }

                        //判断该题目是不是引用
                        entryText = subjectContentReplace(context, operDataMap, entryText);

                        View newTextView = DrawView.drawTextView(context, rowLayout, entryText, currentWeight, entryData);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(newTextView, entryData, "", entryText, "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("editText")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View view = DrawView.DrawEditText(context, rowLayout, currentWeight, entryData, isWrite, entryData.getIsPercent(), touchListener, cellPositionData, tw);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(view,
                                entryData.getCellAttr(),
                                entryData.getAskMust(), "", "",
                                entryData.getMin(), entryData.getMax(),
                                entryData.getInputType(), entryData.getTextInputLimit(),
                                entryData.getMinLen(), entryData.getMaxLen(),
                                entryData.getMinfpLen(), entryData.getMaxfpLen());
                        cellViewDataList.add(newCellViewData);

                    } else if (entryData.getCellAttr().equals("radio")) {
                        //画单选框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        newCellViewData = DrawView.drawRadioButton(context, rowLayout, currentWeight, listener, cellPositionData, radioStartId, entryData, operDataMap);
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("option")) {
                        //画下拉框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View optionView = DrawView.drawSpinner(context, rowLayout, currentWeight, entryData, isWrite, selectedListener, operDataMap, optionDef, cellPositionData, touchListener);
                        newCellViewData = new CellViewData(optionView, entryData, entryData.getAskMust(), "", "", entryData.getOption());
                        newCellViewData.setDataRelation(entryData.getDataRelation());
                        newCellViewData.setFontColor(entryData.getFontColor());
                        newCellViewData.setFontBold(entryData.getFontBold());
                        cellViewDataList.add(newCellViewData);

                    } else if (entryData.getCellAttr().equals("check")) {
                        //多选框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View checkBoxView = DrawView.drawCheckBox(context, rowLayout, currentWeight, entryData, isWrite, touchListener, cellPositionData, operDataMap);

                        newCellViewData = new CellViewData(checkBoxView, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("date")) {
                        //日期
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View dateView = DrawView.drawDateView(context, rowLayout, "", currentWeight, listener, cellPositionData, startDateId, touchListener, entryData);

                        newCellViewData = new CellViewData(dateView, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("time")) {
                        //时间
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View dateView = DrawView.drawDateView(context, rowLayout, "", currentWeight, listener, cellPositionData, startTimeId, touchListener, entryData);

                        newCellViewData = new CellViewData(dateView, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("pic")) {
                        View v = DrawView.drawImageView(((int) (unitWidth * currentWeight)), path, context, rowLayout, currentWeight, entryData.getTextContent());

                        newCellViewData = new CellViewData(v, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("checkBoxSort")) {
                        //画排序控件
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View sortView = DrawView.drawCheckBoxSort(context, rowLayout, currentWeight, cellPositionData, isWrite, checkedListener, touchListener);

                        newCellViewData = new CellViewData(sortView, entryData, entryData.getAskMust(), "", "");
                        cellViewDataList.add(newCellViewData);

                        hasCheckSort = true;
                    } else if (entryData.getCellAttr().equals("intInput")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        View view = DrawView.DrawEditText(context, rowLayout, currentWeight, entryData, isWrite, entryData.getIsPercent(), touchListener, cellPositionData, tw);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(view,
                                entryData.getCellAttr(),
                                entryData.getAskMust(), "", "",
                                entryData.getMin(), entryData.getMax(),
                                entryData.getInputType(), entryData.getTextInputLimit(),
                                entryData.getMinLen(), entryData.getMaxLen(),
                                entryData.getMinfpLen(), entryData.getMaxfpLen());
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("doubleInput")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col) + colIndex);

                        View view = DrawView.DrawEditText(context, rowLayout, currentWeight, entryData, isWrite, entryData.getIsPercent(), touchListener, cellPositionData, tw);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(view,
                                entryData.getCellAttr(),
                                entryData.getAskMust(), "", "",
                                entryData.getMin(), entryData.getMax(),
                                entryData.getInputType(), entryData.getTextInputLimit(),
                                entryData.getMinLen(), entryData.getMaxLen(),
                                entryData.getMinfpLen(), entryData.getMaxfpLen());
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("numberInput")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        View view = DrawView.DrawEditText(context, rowLayout, currentWeight, entryData, isWrite, entryData.getIsPercent(), touchListener, cellPositionData, tw);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(view,
                                entryData.getCellAttr(),
                                entryData.getAskMust(), "", "",
                                entryData.getMin(), entryData.getMax(),
                                entryData.getInputType(), entryData.getTextInputLimit(),
                                entryData.getMinLen(), entryData.getMaxLen(),
                                entryData.getMinfpLen(), entryData.getMaxfpLen());
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("url")) {
                        //画URL
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        newCellViewData = DrawView.drawURLView(context, rowLayout, currentWeight, listener, cellPositionData, urlStartId, entryData);
                        cellViewDataList.add(newCellViewData);
                    }

                    if (newCellViewData != null) {
                        newCellViewData.setDefaultValue(entryData.getDefaultValue());
                        newCellViewData.setRelation(entryData.getRelation());
                        newCellViewData.setRelationCondition(entryData.getRelationCondition());
                        newCellViewData.setRelationType(entryData.getRelationType());
                        newCellViewData.setDefaultChange(entryData.getDefaultChange());
                        newCellViewData.setUrl(entryData.getUrl());
                        newCellViewData.setCond(entryData.getCond());
                        newCellViewData.setQuery(entryData.getQuery());
                        newCellViewData.setSearch(entryData.getSearch());
                        if (entryData.getIsPercent() != null && entryData.getIsPercent().equals("1")) {
                            newCellViewData.setIsPercent(entryData.getIsPercent());
                        }
                    }

                    //每一列结束时添加垂直分界线
                    if (colIndex != col - 1 && !isHide) {
                        DrawView.drawVerticalLine(context, rowLayout);
                    }
                }
            }
        }

        // The clear button appears only for writable blocks that hold a sort cell. Its tag carries
        // blockIndex and its id is clearId, and its clicks go to the same listener the cells use.
        if (hasCheckSort && isWrite) {
            Button resetButton = new Button(context);
            resetButton.setText(R.string.clear);
            resetButton.setOnClickListener(listener);
            resetButton.setTag(blockIndex);
            resetButton.setId(clearId);
            resetButton.setBackgroundResource(R.drawable.xml_bt_yellow);
            resetButton.setTextColor(context.getResources().getColor(R.color.green));
            LinearLayout resetLayout = new LinearLayout(context);
            resetLayout.setOrientation(LinearLayout.HORIZONTAL);
            resetLayout.setGravity(Gravity.RIGHT);
            resetLayout.setPadding(5, 10, 5, 10);
            resetLayout.addView(resetButton);
            blockLayout.addView(resetLayout);
        }
    }
}
