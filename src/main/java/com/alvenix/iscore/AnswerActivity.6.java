package com.alvenix.iscore;

import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.alvenix.adapter.SrcAdapter;
import com.alvenix.data.OperData;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.QcData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.utils.JudgeRules;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.OperUtils;
import com.alvenix.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that shows one question at a time, checks and saves its answers, and runs the question's
 * action script against operMap to choose the next question.
 */
public class AnswerActivity extends BaseActivity {

    CqData cqNowData;
    QcData qcNowData;
    CqViewData cqViewData;
    List<String> upLoadSrcs = new ArrayList<String>();//当前显示的上传图片文件地址
    List<BlockViewData> blockViewDatas;

    Map<String, OperData> operMap = new HashMap<String, OperData>();//问卷变量
    SrcAdapter srcUpLoadAdapter;

    // 读取分页变量数据
    Map<String, BlockViewData> subjectBlockViewDataMap = new HashMap<String, BlockViewData>();//分页变量名map
    ProgressDialog pDialog_wait = null;
    /**
     * Reset to 0 only when a dialog that is still showing gets dismissed.
     */
    int pDialog_wait_flag = 0;
    ResultCqData resultCqData;

    boolean isEndCq = false;//是结束问卷
    boolean isAnswerChange = false;//此问题答案是否改变过


    // defaultQcLocation =1：主观题 ；=2：客观题；
    int defaultQcLocation = 1;

    //设置合并行
    private void setMergeRowValue(BlockData blockData) {
        // When merge is "1", getMergeList() must not be null, because it is trimmed here and again
        // in the log line below.
        if (blockData.getMerge() != null && blockData.getMerge().equals("1")) {
            blockData.setRow("MERGEROW00001");
            int rowVariableValue = 0;
            if (!TextUtils.isEmpty(blockData.getMergeList().trim())) {
                String a = blockData.getMergeList().trim().replace("\\)", "");
                // Piece 0 is the text before the first "(". Each later piece is one
                // "key,variable,columns" entry.
                String mylist[] = a.split("\\(");


                if (mylist.length > 1) {
                    for (int i = 1; i < mylist.length; i++) {
                        String str = mylist[i];
                        String[] subjectKeys = str.split(",");

                        String subjectkey = subjectKeys[0];


                        // 判断长度是否是3
                        if (subjectKeys.length == 3 && subjectBlockViewDataMap.containsKey(subjectkey)) {

                            // Only entries with exactly three fields and a key present in
                            // subjectBlockViewDataMap count. Only the first two fields are read
                            // here, so a leftover ")" on the third field does not matter.
                            if (operMap.containsKey("?" + subjectKeys[1])) {
                                int intValue = operMap.get(
                                        "?" + subjectKeys[1]).getIntValue();
                                // Adds one row for every index 0..31 that checkMask accepts for
                                // the variable's value. The total is summed over all qualifying
                                // entries.
                                for (int j = 0; j < 32; j++) {
                                    if (Utils.checkMask(intValue, j)) {
                                        // 获取行数
                                        rowVariableValue++;
                                    }
                                }
                            }

                        }
                    }

                }
            }

            LogUtils.logI("AnswerActivity", "setMergeRowValue,rowVariableValue:" + rowVariableValue + ",getMergeList:" + blockData.getMergeList().trim().replace("\\)", ""));
            // Written even when the list is empty or nothing qualifies, so the row variable is
            // always present, with value 0 in that case. The key matches the row name set on the
            // block above.
            OperData operData = new OperData();
            operData.setType(0);
            operData.setIntValue(rowVariableValue);
            operMap.put("MERGEROW00001", operData);

        }
    }


    // 替换合并列
    private void replaceMergerCell(BlockData blockData) {
        // Copies answers from the subject blocks into the main block. Entry format is
        // "targetCols(key,variable,sourceCols)...". For example, "13(S1,v,24)" copies source
        // column 2 into target column 1 and source column 4 into target column 3.
        if (blockData.getMerge() != null && blockData.getMerge().equals("1") && !TextUtils.isEmpty(blockData.getMergeList().trim())) {
            String a = blockData.getMergeList().trim().replace(")", "");
            String mylist[] = a.split("\\(");


            if (mylist.length > 1) {

                // Declared outside the entry loop, so rows from later entries go after the rows
                // already filled by earlier ones.
                int rowVariableValue = 0;
                for (int i = 1; i < mylist.length; i++) {
                    String str = mylist[i];
                    String[] subjectKeys = str.split(",");

                    String subjectkey = subjectKeys[0];


                    // 判断长度是否是3
                    if (subjectKeys.length == 3 && subjectBlockViewDataMap.containsKey(subjectkey)) {
                        if (operMap.containsKey("?" + subjectKeys[1])) {
                            // 获取子变量
                            BlockViewData subjectBlockViewData = subjectBlockViewDataMap.get(subjectkey);
                            // 获取原主观变量，这个始终在第一个
                            BlockViewData blockViewData = blockViewDatas.get(0);

                            // 计算主变量的行数
                            int rowVariableNum = blockData.getEntry().size() / Integer.valueOf(blockData.getCol());

                            // 这个是完全复制的方式
                            // 获取行数
                            int intValue = operMap.get("?" + subjectKeys[1]).getIntValue();
                            for (int j = 0; j < 32; j++) {
                                if (Utils.checkMask(intValue, j)) {
                                    // 获取行数
                                    rowVariableValue++;
                                    // 拼接行
                                    int row_from = j;
                                    // blockData.getCol() must be a non-zero integer string, or the
                                    // row count above throws. Example: 12 entries in 3 columns
                                    // gives rowVariableNum 4. The first accepted index writes to
                                    // row 3 and the second to row 4. The source row is the index j
                                    // itself.
                                    int row_to = rowVariableNum + rowVariableValue - 1 - 1;

                                    // 拼接列
                                    String map_col_from = subjectKeys[2];
                                    String map_col_to = mylist[0];
                                    LogUtils.logI("AnswerActivity", "replaceMergerCell,row_from:" + row_from + ",row_to:" + row_to + ",map_col_from:" + map_col_from + ",map_col_to:" + map_col_to);

                                    // 子变量列数需要和主变量列数一致
                                    if (map_col_from.length() == map_col_to.length()) {
                                        for (int k = 0; k < map_col_from.length(); k++) {

                                            // Each character of a column map must be a single
                                            // digit, read as a 1-based column. A non-digit throws
                                            // NumberFormatException.
                                            int col_from = Integer.valueOf(map_col_from.substring(k, k + 1)) - 1;
                                            int col_to = Integer.valueOf(map_col_to.substring(k, k + 1)) - 1;
                                            // Example: with 3 source columns, row_from 2 and
                                            // col_from 1, the position is 3*2+1 = 7 in the flat
                                            // cell list.
                                            int position_from = subjectBlockViewData.getCol() * row_from + col_from;
                                            int position_to = blockViewData.getCol() * row_to + col_to;
                               /*
                             子变量列数==主变量列数判断，防止意外错误发生（Index Array ...）
                             1.子变量总数 >当前要设置值Cell索引
                             2.主变量总数 >当旧子值Cell索引
                                */
                                            if (position_from < subjectBlockViewData.getCellViewData().size() && position_to < blockViewData.getCellViewData().size()) {
                                                CellViewData cellViewData_from = subjectBlockViewData.getCellViewData().get(position_from);
                                                CellViewData cellViewData_to = blockViewData.getCellViewData().get(position_to);

                                                LogUtils.logI("AnswerActivity", "replaceMergerCell,col_from:" + col_from + ",col_to:" + col_to + ",position_from:" + position_from + ",position_to:" + position_to + ",CellAttr:" + cellViewData_to.getCellAttr());
                                                // The cell types must match exactly, before
                                                // trimming. Types not listed below are left
                                                // unchanged.
                                                if (cellViewData_from.getCellAttr().equals(cellViewData_to.getCellAttr())) {
                                                    if (cellViewData_to.getCellAttr().trim().equals("editText")) { // input editText
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("radio")) { // radio选择

                                                        ImageView radio_to = (ImageView) cellViewData_to.getRadioView();
                                                        cellViewData_to.setRadioSelected(cellViewData_from.getRadioSelected());
                                                        // "0" means unselected. Any other value shows the
                                                        // checked icon.
                                                        if (cellViewData_from.getRadioSelected().equals("0")) {//未选
                                                            radio_to.setImageResource(R.drawable.sample_un_check);
                                                        } else {
                                                            radio_to.setImageResource(R.drawable.sample_check);
                                                        }
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("option")) { // option
                                                        Spinner spinner_from = (Spinner) cellViewData_from.getView();
                                                        Spinner spinner_to = (Spinner) cellViewData_to.getView();

                                                        ArrayAdapter myAdapter_from = (ArrayAdapter) spinner_from.getAdapter();
                                                        // The items are collected before the target adapter
                                                        // is cleared, so the copy still works when both
                                                        // spinners share one adapter.
                                                        List<String> tempList = new ArrayList<String>();
                                                        for (int i1 = 0; i1 < myAdapter_from.getCount(); i1++) {
                                                            tempList.add(myAdapter_from.getItem(i1).toString());
                                                        }

                                                        ArrayAdapter myAdapter_to = (ArrayAdapter) spinner_to.getAdapter();
                                                        myAdapter_to.clear();
                                                        myAdapter_to.addAll(tempList);
                                                        myAdapter_to.notifyDataSetChanged();

                                                        // 设置新的spinner默认值--根据旧spinner的值
                                                        Integer myIndex = Integer.valueOf(spinner_from.getSelectedItemPosition());


                                                        // A source position outside the new item range, such
                                                        // as -1 for no selection, falls back to the first
                                                        // item. An empty list leaves the selection
                                                        // untouched.
                                                        if (myAdapter_to.getCount() > 0 && myIndex >= 0 && myIndex < myAdapter_to.getCount()) {
                                                            spinner_to.setSelection(myIndex, false);
                                                        } else if (myAdapter_to.getCount() > 0) {
                                                            spinner_to.setSelection(0, false);
                                                        }
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("check")) { //勾选框
                                                        CheckBox checkBox_from = (CheckBox) cellViewData_from.getView();
                                                        CheckBox checkBox_to = (CheckBox) cellViewData_to.getView();
                                                        if (checkBox_from.isChecked()) {
                                                            checkBox_to.setChecked(true);
                                                        } else {
                                                            checkBox_to.setChecked(false);
                                                        }
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("date")) { // 日期控件
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("time")) { // 时间控件
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("checkBoxSort")) { //勾选框（排序）
                                                        CheckBox checkBox_from = (CheckBox) cellViewData_from.getView();
                                                        CheckBox checkBox_to = (CheckBox) cellViewData_to.getView();
                                                        if (checkBox_from.isChecked()) {
                                                            checkBox_to.setChecked(true);
                                                        } else {
                                                            checkBox_to.setChecked(false);
                                                        }
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("intInput")) { //intInput
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("doubleInput")) { //doubleInput
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("numberInput")) { // numberInput
                                                        EditText editText_from = (EditText) cellViewData_from.getView();
                                                        EditText editText_to = (EditText) cellViewData_to.getView();

                                                        editText_to.setText(editText_from.getText());
                                                    } else if (cellViewData_to.getCellAttr().trim().equals("text")) {
                                                        TextView textView_from = (TextView) cellViewData_from.getView();
                                                        TextView textView_to = (TextView) cellViewData_to.getView();

                                                        textView_to.setText(textView_from.getText());
                                                        // Keeps the stored text content equal to the text
                                                        // now displayed.
                                                        cellViewData_to.setTextContent(textView_from.getText().toString());
                                                        LogUtils.logI("AnswerActivity", "replaceMergerCell,textView_to.setText(" + textView_from.getText() + ")");
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    // 清除当前问题的答案
    private void clearCq() {
        // Clears the answers first, then the sort state of every block, then the uploaded files.
        JudgeRules.clearCq(cqViewData, this);

        // 清空排序，添加刷新通知
        for (int j = 0; j < cqViewData.getBlock().size(); j++) {

            clearSort(j);
        }
        // 清空上传附件内容
        upLoadSrcs.clear();
        // srcUpLoadAdapter must be set before any answer is cleared.
        srcUpLoadAdapter.notifyDataSetChanged();


    }


    /**
     * A copied question (isCopyQ) skips the required-answer check and the save, and runs the
     * action directly. Otherwise a dummy question in objective mode skips only the required-answer
     * check. Nothing moves on if the check or the save fails.
     */
    private void nextQuestion(boolean isCopyQ) {
        LogUtils.logD("AnswerActivity", "nextQuestion");
        if (isCopyQ) {
            JudgeAction(cqNowData.getAction(), isCopyQ, isAnswerChange);
        } else {


            // 如果defaultQcLocation == 2:表示客观题；cqNowData.getIsDummy().equals("1")：表示虚拟问题为：CONDITION ,直接不判断必答题
            if ((defaultQcLocation == 2 && cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")) || JudgeRules.judgeAskMust(cqViewData, this, operMap)) {


                // When the save fails, the wait dialog is closed and the action is not run.
                if (!saveCqData2Json(isCopyQ)) {
                    pDialog_wait_dismiss();
                    return;
                }

                JudgeAction(cqNowData.getAction(), isCopyQ, isAnswerChange);
            } else {
                pDialog_wait_dismiss();
                return;
            }
        }


        LogUtils.logI("AnswerActivity", "defaultQcLocation:" + defaultQcLocation + ",id:" + cqNowData.getId() + ",isDummy:" + cqNowData.getIsDummy());
        // 如果defaultQcLocation == 2:表示客观题；cqNowData.getIsDummy().equals("1")：表示虚拟问题为：CONDITION；isCopyQ:true表示复制过来的问题
        if (!isCopyQ && defaultQcLocation == 2 && cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")) {
            // cqNowData is read after JudgeAction, so this tests the question just moved to. A run
            // of dummy questions is passed one after another. Posting the call returns to the
            // message loop between steps instead of nesting the calls. The Handler needs a Looper
            // on the calling thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextQuestion(false);
                }
            }, 20);
        }
    }


    private void endCq() {
        // Set before the checks, so it stays true even if the check or the save below fails.
        isEndCq = true;

        // 如果defaultQcLocation == 2:表示客观题；cqNowData.getIsDummy().equals("1")：表示虚拟问题为：CONDITION ,直接不判断必答题
        if ((defaultQcLocation == 2 && cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")) || JudgeRules.judgeAskMust(cqViewData, this, operMap)) {

            if (!saveCqData2Json(false)) {
                pDialog_wait_dismiss();
                return;
            }
            // Runs as a copied question with no answer change, after the save made with isCopyQ
            // false.
            JudgeAction(cqNowData.getAction(), true, false);
            // 如果defaultQcLocation == 2:表示客观题；cqNowData.getIsDummy().equals("1")：表示虚拟问题为：CONDITION
            if (defaultQcLocation == 2 && cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1")) {
                // 自动跳问题
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextQuestion(false);
                    }
                }, 20);
            }
        } else {
            pDialog_wait_dismiss();
        }
    }

    /**
     *  * 解析Action
     *  * Action为“”时，为默认下一题
     */
    private void JudgeAction(String Action, boolean isCopyQ, boolean isAnswerChange) {
        LogUtils.logI("AnswerActivity", "JudgeAction : " + Action);
        // Action must not be null. An empty string means "go to the default next question".
        if (Action.equals("")) {
            getDefaultNext(isCopyQ, isAnswerChange);
        } else {

            // Statements run in order. Empty pieces fall through resolveGrammar as no-ops, and
            // split drops trailing empty pieces.
            String[] actions = Action.split(";");

            for (int i = 0; i < actions.length; i++) {
                // 返回true时不再继续执行
                if (resolveGrammar(actions[i].trim(), isCopyQ, isAnswerChange)) {
                    return;
                }
            }
            // Reached only when no statement returned true, so any jump, error or printf stops the
            // default move.
            getDefaultNext(isCopyQ, isAnswerChange);
        }
    }

    private void pDialog_wait_dismiss() {
        // A dialog that exists but is not showing is kept, and the flag is not reset.
        if (pDialog_wait != null && pDialog_wait.isShowing()) {
            pDialog_wait_flag = 0;
            pDialog_wait.dismiss();
            pDialog_wait = null;
        }
    }

    /**
     *  * 解析if语句，执行操作 1、if3=1; 2、if(4=3 and 3=2)goto5; 3、if(3=2) setmask(3
     *  * 4.goto:a;
     */

    private boolean resolveGrammar(String str, boolean isCopyQ, boolean isAnswerChange) {

        // Returns true to stop the rest of the script (a jump, an error toast or a printf) and
        // false to go on to the next statement. The conditional path needs "if(" with no space.
        // Any statement that contains "goto" is handled as a jump first, whatever else it holds.
        if (str.startsWith("if(") || str.indexOf("goto") > -1) {


            LogUtils.logI("isorc_global_tag", "str:" + str);
            if (str.indexOf("goto") > -1) {
                // "goto5" gives an empty part before the keyword, so it jumps unconditionally to
                // "5". "if(4=3 and 3=2)goto5" jumps only when "4=3 and 3=2" holds.
                String temp[] = str.split("goto");
                String sentence = "";

                if (temp[0].length() > 0) {
                    sentence = temp[0].trim();
                } else {
                    getJumpCq(temp[1].trim(), isCopyQ, false, isAnswerChange);
                    return true;
                }

                if (sentence.indexOf("if") > -1) {
                    String condition = sentence.substring(sentence.indexOf("(") + 1, sentence.lastIndexOf(")"));
                    // A false condition returns false, and the script continues.
                    if (OperUtils.isLogic(this, condition, operMap)) {
                        String jumpTo = temp[1].trim();
                        getJumpCq(jumpTo, isCopyQ, false, isAnswerChange);
                        return true;
                    }
                } else {
                    // Text before "goto" that is not an "if" is reported and stops the script.
                    Toast.makeText(
                            this,
                            String.format(getString(R.string.not_judge_sentences),
                                    sentence), Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }

            } else if (str.lastIndexOf("setmask") != -1) {
                // The condition ends at the first ")", so it cannot contain parentheses itself.
                // The text after that ")" must start with the keyword.
                String setmaskStr = str.substring(str.indexOf(")") + 1)
                        .trim();
                if (!setmaskStr.startsWith("setmask")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));

                LogUtils.logI("isorc_global_tag", "str:" + str + ",condition:" + c + ",c:" + condition + ",setmaskStr:" + setmaskStr);
                // A false condition falls through to false, and the next statement runs.
                if (OperUtils.isLogic(this, condition, operMap)) {
                    Boolean isJump = JudgeRules.SetMask(this, operMap, cqViewData,
                            setmaskStr, isCopyQ, resultCqData);
                    if (isJump) {
                        pDialog_wait_dismiss();
                    }
                    return isJump;

                }
            } else if (str.lastIndexOf("clearmask") != -1) {
                String clearmaskStr = str.substring(str.indexOf(")") + 1)
                        .trim();
                if (!clearmaskStr.startsWith("clearmask")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));
                if (OperUtils.isLogic(this, condition, operMap)) {
                    Boolean isJump = JudgeRules.ClearMask(this, operMap, cqViewData,
                            clearmaskStr, isCopyQ, resultCqData);
                    if (isJump) {
                        pDialog_wait_dismiss();
                    }
                    return isJump;
                }
            } else if (str.lastIndexOf("printf") != -1) {
                String printfStr = str.substring(str.indexOf(")") + 1).trim();
                if (!printfStr.startsWith("printf")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));
                if (OperUtils.isLogic(this, condition, operMap)) {
                    if (printfStr.indexOf("(") != -1
                            && printfStr.indexOf(")") != -1) {
                        String value = printfStr.substring(
                                printfStr.lastIndexOf("(") + 1,
                                printfStr.lastIndexOf(")"));
                        String myValue = value.trim();
                        // The variable lookup uses the text between the last "(" and the last ")"
                        // untrimmed. When no variable matches, the trimmed text itself is shown.
                        if (operMap.containsKey(value)) {
                            myValue = OperData.getVariableStr(operMap
                                    .get(value));
                        }
                        // printf always stops the script, even when the condition is met and the
                        // message is only a literal.
                        Toast.makeText(this, myValue, Toast.LENGTH_SHORT)
                                .show();
                        pDialog_wait_dismiss();
                        return true;
                    }
                }
            } else if (str.lastIndexOf("translate") != -1) { // 字典查找替换
                String translateStr = str.substring(str.indexOf(")") + 1)
                        .trim();
                if (!translateStr.startsWith("translate")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));
                if (OperUtils.isLogic(this, condition, operMap)) {
                    // Without parentheses, the translate or enumerate call is skipped, and false
                    // is returned.
                    if (translateStr.indexOf("(") != -1
                            && translateStr.indexOf(")") != -1) {

                        Boolean isJump = JudgeRules.deposeScript_translate(this,
                                operMap, translateStr, qcNowData.getDATA());
                        if (isJump) {
                            pDialog_wait_dismiss();
                        }
                        return isJump;
                    }
                }
            } else if (str.lastIndexOf("enumerate") != -1) { // 字典枚举
                String enumerateStr = str.substring(str.indexOf(")") + 1)
                        .trim();
                if (!enumerateStr.startsWith("enumerate")) {
                    Toast.makeText(this,
                            "表达式(" + str + ")有误",
                            Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
                String c = str.substring(0, str.indexOf(")") + 1);
                String condition = c.substring(c.indexOf("(") + 1,
                        c.lastIndexOf(")"));
                if (OperUtils.isLogic(this, condition, operMap)) {
                    if (enumerateStr.indexOf("(") != -1
                            && enumerateStr.indexOf(")") != -1) {

                        Boolean isJump = JudgeRules.deposeScript_enumerate(this,
                                operMap, enumerateStr, qcNowData.getDATA());
                        if (isJump) {
                            pDialog_wait_dismiss();
                        }
                        return isJump;
                    }
                }
            } else {
                if (str.lastIndexOf(")") != -1) {
                    String sentence = str.substring(str.indexOf(")") + 1)
                            .trim();
                    // An "if(...)" with no "=" after the condition is reported as a statement that
                    // cannot be judged.
                    if (sentence.indexOf("=") > -1) {
                        String c = str.substring(0, str.indexOf(")") + 1);
                        String condition = c.substring(c.indexOf("(") + 1,
                                c.lastIndexOf(")"));
                        if (OperUtils.isLogic(this, condition, operMap)) {
                            Boolean isJump = JudgeRules.Assignment(this, operMap, cqViewData,
                                    sentence, isCopyQ, resultCqData);
                            if (isJump) {
                                pDialog_wait_dismiss();
                            }
                            return isJump;
                        }
                    } else {
                        Toast.makeText(
                                this,
                                String.format(getString(R.string.not_judge_sentences),
                                        str), Toast.LENGTH_SHORT).show();
                        pDialog_wait_dismiss();
                        return true;
                    }
                } else {
                    Toast.makeText(
                            this,
                            String.format(getString(R.string.not_judge_sentences),
                                    str), Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
            }

        } else {
            // "=" is tested before the keywords, so any statement containing "=" is treated as an
            // assignment, even one starting with setmask or printf.
            if (str.indexOf("=") > -1) { // 赋值
                Boolean isJump = JudgeRules.Assignment(this, operMap, cqViewData, str,
                        isCopyQ, resultCqData);
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            } else if (str.startsWith("setmask")) // 设置位变量
            {
                Boolean isJump = JudgeRules.SetMask(this, operMap, cqViewData,
                        str, isCopyQ, resultCqData);
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            } else if (str.startsWith("clearmask")) // 清空位变量
            {
                Boolean isJump = JudgeRules.ClearMask(this, operMap, cqViewData,
                        str, isCopyQ, resultCqData);
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            } else if (str.startsWith("printf")) // 消息提示
            {
                // printf without parentheses returns false and shows nothing.
                if (str.indexOf("(") != -1 && str.indexOf(")") != -1) {
                    String value = str.substring(str.lastIndexOf("(") + 1,
                            str.lastIndexOf(")"));
                    String myValue = value.trim();
                    if (operMap.containsKey(value)) {
                        myValue = OperData.getVariableStr(operMap.get(value));
                    }
                    Toast.makeText(this, myValue, Toast.LENGTH_SHORT).show();
                    pDialog_wait_dismiss();
                    return true;
                }
            } else if (str.startsWith("translate")) { // 字典查找替换
                Boolean isJump = JudgeRules.deposeScript_translate(this, operMap, str,
                        qcNowData.getDATA());
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            } else if (str.startsWith("enumerate")) { // 字典枚举
                Boolean isJump = JudgeRules.deposeScript_enumerate(this, operMap, str,
                        qcNowData.getDATA());
                if (isJump) {
                    pDialog_wait_dismiss();
                }
                return isJump;
            }

        }

        // Statements that match no rule in this branch are ignored without a message, unlike the
        // "if(" branch.
        return false;
    }

}
