package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.alvenix.data.OperData;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.EntryData;
import com.alvenix.qc.data.ResultBlockData;
import com.alvenix.qc.data.ResultCellData;
import com.alvenix.qc.data.ResultCqData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JudgeRules {

    /**
     * vName[0] is the variable to set and vName[1] the source. Example: "B2, x3.4|text" means
     * block 2, row 3, column 4. Returns true when the assignment is not made and false when it is.
     */
    public static boolean getSampleData(Context context, Map<String, OperData> mapVar, ResultCqData resultCq, String[] vName) {
        // Assignment source: B<block>, <x><row>.<col>[|text]

        String qname = vName[1];
        String[] qnames = qname.split(",");

        // get block
        String block = qnames[0].trim();
        // Only the first character is dropped, so "B12" gives 12. A non-digit rest throws
        // NumberFormatException, which is not caught here.
        int nBlock = Integer.valueOf(block.substring(1, block.length()));

        String qstr = qnames[1];
        String optionFlag = "value";

        // Text after '|' matters only for option cells, where "text" stores the option's text
        // instead of its number.
        if (qstr.indexOf('|') != -1) {
            optionFlag = qstr.substring(qstr.indexOf('|') + 1);
            qstr = qstr.substring(0, qstr.indexOf('|'));
        }
        qname = qstr.trim();


        String[] q = qname.split("\\.");
        String qrow = q[0].trim();
        int nrow = Integer.valueOf(qrow.substring(1, qrow.length()));
        int ncol = Integer.valueOf(q[1].trim());

        // An out-of-range block, row or column returns true silently, with no toast.
        if (nBlock > resultCq.getBlock().size() || nBlock < 1) {
            return true;
        }
        if (nrow > Integer.valueOf(resultCq.getBlock().get(nBlock - 1).getRow())
                || nrow < 1) {
            return true;
        }
        if (ncol > Integer.valueOf(resultCq.getBlock().get(nBlock - 1).getCol())
                || ncol < 1) {
            return true;
        }

        ResultBlockData blockData = resultCq.getBlock().get(nBlock - 1);
        int nCol = Integer.valueOf(blockData.getCol());
        // Entries are stored row by row. Example: row 3, column 4 in a 5-column block is index
        // (3-1)*5 + 4-1 = 13.
        int cell_y = ((nrow - 1) * nCol + ncol - 1);

        ResultCellData cellData = blockData.getEntry().get(cell_y);

        // get data
        if (cellData.getCellAttr().equals("editText")) {
            if (cellData.getInputType().equals("number")) {
                String value1 = cellData.getTextInputContent().trim();
                // An empty number field is stored as 0 rather than failing.
                if (value1.equals("")) {
                    value1 = "0";
                }

                try {
                    // Type 0 goes with the int argument here, 1 with the string and 2 with the
                    // double. isBlockCountCheck treats type 1 as a string.
                    OperData.add_Or_Update_OperData(mapVar, 0, vName[0].trim(), Integer.valueOf(value1), 0, "");
                } catch (Exception stre) {
                    // Integer.valueOf throws for text such as "3.5" or "abc". The user is told the
                    // variable is not a number, and the assignment stops.
                    Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                String value2 = cellData.getTextInputContent().trim();
                OperData.add_Or_Update_OperData(mapVar, 1, vName[0].trim(), 0, 0, value2);

            }
        } else if (cellData.getCellAttr().equals("radio")) {
            // Radio, check and checkBoxSort selections must parse as integers, or the same message
            // is shown.
            String value3 = cellData.getRadioSelected();
            try {
                OperData.add_Or_Update_OperData(mapVar, 0, vName[0].trim(), Integer.valueOf(value3), 0, "");
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("check")) {
            String value4 = cellData.getCheckSelected();
            try {
                OperData.add_Or_Update_OperData(mapVar, 0, vName[0].trim(), Integer.valueOf(value4), 0, "");
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("option")) {
            try {
                OperData operData = new OperData();
                if (optionFlag.equals("text")) {
                    OperData.add_Or_Update_OperData(mapVar, 1, vName[0].trim(), 0, 0, cellData.getTextInputContent());
                } else {
                    OperData.add_Or_Update_OperData(mapVar, 0, vName[0].trim(), Integer.valueOf(cellData.getOptionSelected()), 0, "");
                }
                mapVar.put(vName[0].trim(),operData);
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("checkBoxSort")) {
            String value6 = cellData.getCheckSortSelected();
            try {
                OperData.add_Or_Update_OperData(mapVar, 0, vName[0].trim(), Integer.valueOf(value6), 0, "");
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("intInput")) {
            String value1 = cellData.getTextInputContent().trim();
            if (value1.equals("")) {
                value1 = "0";
            }

            try {
                OperData.add_Or_Update_OperData(mapVar, 0, vName[0].trim(), Integer.valueOf(value1), 0, "");
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("doubleInput")) {
            String value1 = cellData.getTextInputContent().trim();
            if (value1.equals("")) {
                // An empty decimal field is stored as 0.0.
                value1 = "0.0";
            }

            try {
                OperData.add_Or_Update_OperData(mapVar, 2, vName[0].trim(), 0, Double.valueOf(value1), "");

            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("date")
                || cellData.getCellAttr().equals("time")
                || cellData.getCellAttr().equals("numberInput")
                || cellData.getCellAttr().equals("text")) {
            // These types are always stored as strings, numberInput included. An empty field stays
            // "".
            String value1 = cellData.getTextInputContent().trim();
            try {
                OperData.add_Or_Update_OperData(mapVar, 1, vName[0].trim(), 0, 0.0, value1);
            } catch (Exception e) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else {
            // Any other type, such as pic or url, cannot be assigned.
            Toast.makeText(context, String.format(context.getString(R.string.assignment_not_type), vName[0].trim(), cellData.getCellAttr()), Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Returns true when the named count variable is unusable, that is when it is absent from the
     * map or of string type (1).
     */
    public static boolean isBlockCountCheck(Context context, String blockCount, Map<String, OperData> variable) {
        if (!variable.containsKey(blockCount)) {
            // Var isn't found in variable: bcount
            Toast.makeText(context, String.format(context.getString(R.string.var_not_find), blockCount), Toast.LENGTH_SHORT).show();
            return true;
        }

        if (variable.get(blockCount).getType() == 1) {
            // Var is String type: bcount
            Toast.makeText(context, String.format(context.getString(R.string.var_is_string), blockCount), Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Returns true on error. Example: 3 rows and 4 columns need exactly 12 entries.
     */
    public static boolean isVariableBlock(Context context, BlockData blockData) {
        // error
        if (!isNumeric(blockData.getRow()) || !isNumeric(blockData.getCol())) {
            Toast.makeText(context, R.string.var_block_var_row, Toast.LENGTH_SHORT).show();
            return true;
        }

        int nrRow = Integer.valueOf(blockData.getRow());
        int nrCol = Integer.valueOf(blockData.getCol());

        if (nrRow == 0) {
            // row is zero
            Toast.makeText(context, R.string.row_is_zero, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (nrCol == 0) {
            // col is zero
            Toast.makeText(context, R.string.col_is_zero, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (nrCol * nrRow != blockData.getEntry().size()) {
            // Row and Col data error
            Toast.makeText(context, R.string.row_col_error, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * True only when the view is built and the sample passes isCompareCqAndSample.
     */
    public static boolean isIntegrity(CqViewData cq,
                                Context ctx,
                                CqData cqData,
                                ResultCqData resultCqData,
                                Map<String, OperData> variable) {
        boolean iOk = createCq(cq, ctx, cqData, resultCqData, variable);


        return iOk;
    }


    private static boolean createCq(CqViewData cq,
                                Context ctx,
                                CqData cqData,
                                ResultCqData cqResult,
                                Map<String, OperData> variable) {
        cq.setId(cqData.getId());
        cq.setTitle(cqData.getTitle());
        cq.setGroupId(cqData.getGroupId());

        // create block view data
        List<BlockViewData> blocks = new ArrayList<BlockViewData>();
        // The list is attached before it is filled. createMinBlock adds to this same list.
        cq.setBlock(blocks);
        cq.setGetGps(cqData.getGetGps());
        cq.setGetPic(cqData.getGetPic());
        cq.setGetVideo(cqData.getGetVideo());
        cq.setGetRecord(cqData.getGetRecord());

        String blockCount = cqData.getBlockCount();
        // An empty count or "1" means a single pass over the template. Any other value is the name
        // of a variable holding the repeat count, not a number.
        if(!TextUtils.isEmpty(blockCount) && !blockCount.equals("1")) {
            // Problem have variable block, Like: bcount
            if (isBlockCountCheck(ctx, blockCount, variable))
                return false;

            int nBlockCount = variable.get(blockCount).getIntValue();
            // Kept as a string because isCompareCqAndSample compares it with the sample's block
            // count by string equality.
            cq.setBlockCount("" + nBlockCount);

            // Each repetition appends every template block again, in order. Example: a count of 3
            // with 2 template blocks gives 6 view blocks, B1 B2 B1 B2 B1 B2. A count of 0 or less
            // leaves the list empty.
            for (int n = 0; n < nBlockCount; ++n) {
                for(int i=0; i<cqData.getBlock().size(); i++){
                    BlockData blockData = cqData.getBlock().get(i);
                    // Repeated blocks must have a numeric, non-zero row and col that match their
                    // entry count, so variable-size blocks stop the build here.
                    if (isVariableBlock(ctx, blockData))
                        return false;

                    boolean iOk = createMinBlock( blocks, blockData, variable);
                    if (!iOk)
                        return iOk;

                }
            }
        }
        else {
            // Problem not have variable block
            for(int i=0; i<cqData.getBlock().size(); i++){
                boolean iOk = createMinBlock( blocks, cqData.getBlock().get(i), variable);
                if (!iOk)
                    return iOk;
            }
            cq.setBlockCount("1");
        }

        return isCompareCqAndSample(cq, cqResult);
    }

    /**
     * Returns false when a requested picture, recording, video or GPS value is missing, when a
     * listed file is absent, or when the block count or cell counts differ from the view.
     * Otherwise returns true.
     */
    public static boolean isCompareCqAndSample(CqViewData cqView, ResultCqData cqResultData) {
        // 比较样本和题的参照

        if (cqView.getGetPic().equals("true")
                || (!cqView.getGetPic().equals("") && TextUtils.isDigitsOnly(cqView.getGetPic()))
                || cqView.getGetGps().equals("true") || cqView.getGetGps().equals("1")) {
            if (TextUtils.isEmpty(cqResultData.getPic())) {
                return false;
            }

            // Paths are comma-separated and empty pieces are skipped, so "a.jpg,,b.jpg" checks two
            // files. Every listed file must exist.
            String strs[] = cqResultData.getPic().split(",");
            for (int n = 0; n < strs.length; ++n) {
                if (!TextUtils.isEmpty(strs[n])) {
                    File file = new File(strs[n]);
                    if (!file.exists()) {
                        return false;
                    }
                }
            }
        }

        if (cqView.getGetRecord().equals("true")
                || (!cqView.getGetRecord().equals("") && TextUtils.isDigitsOnly(cqView.getGetRecord()))) {
            if (TextUtils.isEmpty(cqResultData.getRecord())) {
                return false;
            }

            String strs[] = cqResultData.getRecord().split(",");
            for (int n = 0; n < strs.length; ++n) {
                if (!TextUtils.isEmpty(strs[n])) {
                    File file = new File(strs[n]);
                    if (!file.exists()) {
                        return false;
                    }
                }
            }
        }

        if (cqView.getGetVideo().equals("true")
                || (!cqView.getGetVideo().equals("") && TextUtils.isDigitsOnly(cqView.getGetVideo()))) {
            if (TextUtils.isEmpty(cqResultData.getVideo())) {
                return false;
            }

            String strs[] = cqResultData.getVideo().split(",");
            for (int n = 0; n < strs.length; ++n) {
                if (!TextUtils.isEmpty(strs[n])) {
                    File file = new File(strs[n]);
                    if (!file.exists()) {
                        return false;
                    }
                }
            }
        }

        if (cqView.getGetGps().equals("true") || cqView.getGetGps().equals("1")) {
            if (TextUtils.isEmpty(cqResultData.getGps())) {
                return false;
            }
        }


        // 计算块数是否相等
        if (!cqView.getBlockCount().equals(cqResultData.getBlockCount()))
            return false;

        // 计算块内控件个数是否相等
        for (int nBlock = 0; nBlock < cqView.getBlock().size(); ++nBlock) {
            BlockViewData blockViewData = cqView.getBlock().get(nBlock);
            // The sample must hold at least as many blocks as the view, or get() throws.
            ResultBlockData blockResultData = cqResultData.getBlock().get(nBlock);

            // 计算控件个数
            if (blockViewData.getCellViewData().size() != blockResultData.getEntry().size())
                return false;

            // 计算控件中的内容
            int nCells = blockViewData.getCellViewData().size();
            for (int nCell = 0; nCell < nCells; ++nCell) {
                CellViewData cellViewData = blockViewData.getCellViewData().get(nCell);
                ResultCellData cellResultData = blockResultData.getEntry().get(nCell);

                if (!TextUtils.isEmpty(cellViewData.getAskMust())
                        && cellViewData.getAskMust().equals("true")) {
                    if (TextUtils.isEmpty(cellResultData.getTextInputContent()))
                        ;
                }
            }
        }

        return true;
    }


    public static boolean createMinBlock(List<BlockViewData> viewBlocks, BlockData blockData, Map<String, OperData> variable) {
        BlockViewData blockViewData = new BlockViewData();
        // The new block is appended before any check. When this method returns false, the list
        // still holds an empty block with no cells.
        viewBlocks.add(blockViewData);

        List<CellViewData> cellViewDatas = new ArrayList<CellViewData>();
        blockViewData.setCellViewData(cellViewDatas);

        // 将 minQuestion 与 maxQuestion 的变量类型转换并赋值
        {
            // Empty or unparsable limits become 0.
            if (TextUtils.isEmpty(blockData.getMinQuestion())){
                blockViewData.setMinQuestion(0);
            } else {
                try {
                    blockViewData.setMinQuestion(Integer.valueOf(blockData.getMinQuestion()));
                } catch (Exception ex) {
                    blockViewData.setMinQuestion(0);
                    ex.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(blockData.getMaxQuestion())){
                blockViewData.setMaxQuestion(0);
            } else {
                try {
                    blockViewData.setMaxQuestion(Integer.valueOf(blockData.getMaxQuestion()));
                } catch (Exception ex) {
                    blockViewData.setMaxQuestion(0);
                    ex.printStackTrace();
                }
            }

            blockViewData.setChoose(blockData.getChoose());
        }

        List<Integer> colWidths = blockData.getColWidth();
        if (colWidths.size() == 0) {
            // A block with no column widths gets a single width of 1.
            colWidths.add(1);
        }

        // NOTE: 计算不同的竖向排列或横向排列, 并检查输入的数据
        int nrRow; int nrCol; String orientation = ""; int nrRealRow; int nrRealCol;
        // A non-numeric row names a variable that gives extra rows. The column count must then be
        // numeric, because it is used as the divisor.
        if (!isNumeric(blockData.getRow())) {
            // 竖向排列
            orientation = "h";
            nrRealRow = blockData.getEntry().size()
                    / Integer.valueOf(blockData.getCol());

            // A missing row variable fails the block, and the empty block stays appended.
            if (variable.get(blockData.getRow()) == null)
                return false;

            // Rows are the real rows plus the variable's value, less one. A value of 1 keeps the
            // template size, and a value of 0 drops one row.
            nrRow = nrRealRow
                    + variable.get(blockData.getRow()).getIntValue() - 1;
            nrCol = Integer.valueOf(blockData.getCol());
            nrRealCol = nrCol;

        } else if (!isNumeric(blockData.getCol())) {
            // 横向排列
            orientation = "v";
            nrRealCol = blockData.getEntry().size()
                    / Integer.valueOf(blockData.getRow());

            if (variable.get(blockData.getCol()) == null)
                return false;

            // Columns are the real columns plus the variable's value, less one. A value of 1 keeps
            // the template size.
            nrCol = nrRealCol
                    + variable.get(blockData.getCol()).getIntValue() - 1;
            nrRow = Integer.valueOf(blockData.getRow());
            nrRealRow = nrRow;

        } else {
            // 一般排列
            if (blockData.getRow() == null || blockData.getRow().equals(""))
                return false;

            if (blockData.getCol() == null || blockData.getCol().equals(""))
                return false;

            nrRow = Integer.valueOf(blockData.getRow());
            nrCol = Integer.valueOf(blockData.getCol());
            nrRealRow = nrRow;
            nrRealCol = nrCol;
        }
        blockViewData.setRow(nrRow);
        blockViewData.setCol(nrCol);

        // NOTE: 根据块的值, 构造显示块
        for (int y = 0; y < nrRow; ++y) {
            for (int x = 0; x < nrCol; ++x) {
                int idx;
                // For fixed blocks (orientation "") the else branch below always takes its first
                // case, because x never reaches nrRealCol, so the index is plain row-major.
                if (orientation.equals("h")){
                    if (y < nrRealRow) {
                        idx = y * nrRealCol + x;
                    } else {
                        // Rows past the template's real rows reuse its last real row. Example: 6
                        // entries with col 3 give 2 real rows. A row variable of 4 makes 5 rows,
                        // and rows y = 2..4 all read entries 3..5.
                        idx = (nrRealRow - 1) * nrRealCol + x;
                    }
                } else {
                    if (x < nrRealCol) {
                        idx = y * nrRealCol + x;
                    } else {
                        // Columns past the real ones repeat the last real entry of the same row.
                        // Example: row 2 with 4 entries gives 2 real columns. A column variable of
                        // 3 makes 4 columns, and in row y = 1 both x = 2 and x = 3 read entry 3.
                        idx = (y + 1) * nrRealCol - 1;
                    }
                }

                EntryData cellData = blockData.getEntry().get(idx);

                // Cell types not listed here add nothing, so the block can end up with fewer cells
                // than row × col. The count check in isCompareCqAndSample then compares this
                // shorter list with the sample.
                if (cellData.getCellAttr().equals("text")) {
                    cellViewDatas.add(new CellViewData(null, cellData, "", "", ""));
                } else if (cellData.getCellAttr().equals("editText")) {
                    cellViewDatas.add(new CellViewData(null, cellData.getCellAttr(), cellData.getAskMust(), "", "",
                            cellData.getMin(), cellData.getMax(), cellData.getInputType(), cellData.getTextInputLimit(),
                            cellData.getMinLen(), cellData.getMaxLen(),
                            cellData.getMinfpLen(), cellData.getMaxfpLen()));
                } else if (cellData.getCellAttr().equals("radio")) {
                    cellViewDatas.add(new CellViewData(null, cellData, cellData.getAskMust(), "", ""));
                } else if (cellData.getCellAttr().equals("option")) {
                    cellViewDatas.add(new CellViewData(null, cellData, cellData.getAskMust(), "", "", cellData.getOption()));
                } else if (cellData.getCellAttr().equals("check")) {
                    cellViewDatas.add(new CellViewData(null, cellData, cellData.getAskMust(), "", ""));
                } else if (cellData.getCellAttr().equals("date")) {
                    cellViewDatas.add(new CellViewData(null, cellData, cellData.getAskMust(), "", ""));
                } else if (cellData.getCellAttr().equals("time")) {
                    cellViewDatas.add(new CellViewData(null, cellData, cellData.getAskMust(), "", ""));
                } else if (cellData.getCellAttr().equals("pic")) {
                    cellViewDatas.add(new CellViewData(null, cellData, cellData.getAskMust(), "", ""));
                } else if (cellData.getCellAttr().equals("checkBoxSort")) {
                    cellViewDatas.add(new CellViewData(null, cellData, cellData.getAskMust(), "", ""));
                } else if (cellData.getCellAttr().equals("intInput")) {
                    cellViewDatas.add(new CellViewData(null, cellData.getCellAttr(), cellData.getAskMust(), "", "",
                            cellData.getMin(), cellData.getMax(), cellData.getInputType(), cellData.getTextInputLimit(),
                            cellData.getMinLen(), cellData.getMaxLen(),
                            cellData.getMinfpLen(), cellData.getMaxfpLen()));
                } else if (cellData.getCellAttr().equals("doubleInput")) {
                    cellViewDatas.add(new CellViewData(null, cellData.getCellAttr(), cellData.getAskMust(), "", "",
                            cellData.getMin(), cellData.getMax(), cellData.getInputType(), cellData.getTextInputLimit(),
                            cellData.getMinLen(), cellData.getMaxLen(),
                            cellData.getMinfpLen(), cellData.getMaxfpLen()));
                } else if (cellData.getCellAttr().equals("numberInput")) {
                    cellViewDatas.add(new CellViewData(null, cellData.getCellAttr(), cellData.getAskMust(), "", "",
                            cellData.getMin(), cellData.getMax(), cellData.getInputType(), cellData.getTextInputLimit(),
                            cellData.getMinLen(), cellData.getMaxLen(),
                            cellData.getMinfpLen(), cellData.getMaxfpLen()));
                } else if (cellData.getCellAttr().equals("url")) {
                    cellViewDatas.add(new CellViewData(null, cellData, "", "", ""));
                }
            }
        }

        return true;
    }

    /**
     * Splits "table.?f1.?f2.attr" into ["table", "?f1", "?f2", "attr"]. "table.attr" gives
     * ["table", "attr"], and a string without '.' gives an empty list.
     */
    public static List<String> judgeOptionVariable(String s){
        List<String> judgeRes = new ArrayList<String>();

        if(s.indexOf('.') != -1){
            String tables = s.substring(0, s.indexOf('.'));
            String queues = s.substring(s.indexOf('.') + 1);
            String attrs;
            String filter = "";
            judgeRes.add(tables);

            if(queues.lastIndexOf('.') != -1){
                attrs = queues.substring(queues.lastIndexOf('.') + 1);
                filter = queues.substring(0, queues.lastIndexOf('.'));
            } else {
                attrs = queues;
            }

            if(filter.length() > 0){
                if(filter.startsWith("?")){
                    filter = filter.substring(1);
                }
                // The pattern's '.' matches any character before '?', not only a dot, and that
                // character is dropped.
                String line[] = filter.split(".\\?");
                int nCount = line.length;
                for(int n=0; n<nCount; ++n){
                    judgeRes.add("?" + line[n]);
                }
            }

            judgeRes.add(attrs);
        }

        return judgeRes;
    }

    /**
     * Always reads block 1. vName is "<x><row>.<col>[|text]", and the value comes from the live
     * views, not from saved data. Returns "" after a toast when the cell is out of range or its
     * type is unsupported.
     */
    public static String getViewData_OptionCell(Context context, CqViewData cq, String vName) {
        String cell = "B1";
        String blockName = cell.substring(1,2);
        int nBlock = Integer.valueOf(blockName);

        String qstr = vName;
        String optionFlag = "value";

        if (qstr.indexOf('|') != -1) {
            optionFlag = qstr.substring(qstr.indexOf('|') + 1);
            qstr = qstr.substring(0, qstr.indexOf('|'));
        }
        String qname = qstr.trim();


        String[] q = qname.split("\\.");
        String qrow = q[0].trim();
        int nrow = Integer.valueOf(qrow.substring(1, qrow.length()));
        int ncol = Integer.valueOf(q[1].trim());

        if (nBlock > cq.getBlock().size() || nBlock < 1) {
            Toast.makeText(context, "找不到第" + nBlock + "个答题块。", Toast.LENGTH_SHORT).show();
            return "";
        }
        // Unlike getSampleData, out-of-range positions here show a toast.
        if (nrow > cq.getBlock().get(nBlock - 1).getRow() || nrow < 1) {
            Toast.makeText(context, "找不到第" + nBlock + "个答题块的第" + nrow + "行", Toast.LENGTH_SHORT).show();
            return "";
        }
        if (ncol > cq.getBlock().get(nBlock - 1).getCol() || ncol < 1) {
            Toast.makeText(context, "找不到第" + nBlock + "个答题块的第" + ncol + "列", Toast.LENGTH_SHORT).show();
            return "";
        }

        BlockViewData blockViewData = cq.getBlock().get(nBlock - 1);
        int nCol = blockViewData.getCol();
        int cell_y = (nrow - 1) * nCol + ncol - 1;

        CellViewData cellViewData = blockViewData.getCellViewData().get(cell_y);

        // get data
        if (cellViewData.getCellAttr().equals("editText")) {
            EditText ed = (EditText) cellViewData.getView();
            return ed.getText().toString().trim();
        } else if (cellViewData.getCellAttr().equals("radio")) {
            return cellViewData.getRadioSelected();
        } else if (cellViewData.getCellAttr().equals("check")) {
            CheckBox ck = (CheckBox) cellViewData.getView();
            boolean checked = ck.isChecked();
            // A checkbox reads "1" when checked and "2" when not.
            if (checked) {
                return "1";
            } else {
                return "2";
            }
        } else if (cellViewData.getCellAttr().equals("option")) {
            Spinner sp = (Spinner) cellViewData.getView();
            String _val = "";
            // With "|text" the selected item's text is returned, or "" when nothing is selected.
            if (optionFlag.equals("text")) {
                if (sp.getSelectedItem() != null) {
                    _val = sp.getSelectedItem().toString();
                }
            } else {
                // Without "|text" the spinner's position is returned, which is -1 when nothing is
                // selected.
                _val = String.format("%d", sp.getSelectedItemPosition());
            }
            return _val;
        } else if (cellViewData.getCellAttr().equals("checkBoxSort")) {
            return cellViewData.getCheckSortSelected();
        } else if (cellViewData.getCellAttr().equals("date")) {
            TextView text = (TextView) cellViewData.getView();
            return text.getText().toString().trim();
        } else if (cellViewData.getCellAttr().equals("time")) {
            TextView text = (TextView) cellViewData.getView();
            return text.getText().toString().trim();
        } else if (cellViewData.getCellAttr().equals("intInput")) {
            EditText ed = (EditText) cellViewData.getView();
            return ed.getText().toString().trim();
        } else if (cellViewData.getCellAttr().equals("doubleInput")) {
            EditText ed = (EditText) cellViewData.getView();
            return ed.getText().toString().trim();
        } else if (cellViewData.getCellAttr().equals("numberInput")) {
            EditText ed = (EditText) cellViewData.getView();
            return ed.getText().toString().trim();
        } else {
            Toast.makeText(context, "不支持" + cellViewData.getCellAttr() + "控件类型取值", Toast.LENGTH_SHORT).show();
            return "";
        }
    }


}
