package com.alvenix.iscore;
import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.data.OperData;
import com.alvenix.data.OperMapIds;
import com.alvenix.data.SampleSqlData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.JournalData;
import com.alvenix.qc.data.QcRecordData;
import com.alvenix.qc.data.ResultBlockData;
import com.alvenix.qc.data.ResultCellData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.ResultQcData;
import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.Const;
import com.alvenix.utils.JudgeRules;
import com.alvenix.utils.LogUtils;
import com.alvenix.utils.OperUtils;
import com.alvenix.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.litepal.crud.DataSupport;

public class AnswerActivity extends BaseActivity {

    AppApplication app;

    /**
     * share vars
     **/
    CqData cqNowData;
    CqViewData cqViewData;
    Gson gson = new Gson();

    /**
     * Local file paths, classified by extension when validating and saving.
     */
    List<String> upLoadSrcs = new ArrayList<String>();
    ResultCqData resultCqData;
    List<ResultCqData> resultCqDatas;
    ResultQcData resultQcData = new ResultQcData();
    SampleSqlData sampleSqlData = null;

    List<QcRecordData> qcRecordDatas = new ArrayList<QcRecordData>();
    List<JournalData> journalDatas = new ArrayList<JournalData>();
    ArrayList<OperMapIds> cqIds = new ArrayList<OperMapIds>();
    /**
     * Shared with the rule checks and the condition evaluation, and it keeps entries between
     * calls.
     */
    Map<String, OperData> operMap = new HashMap<String, OperData>();
    /**
     * Cleared after the first save, which decides whether a record goes to the front of the list.
     */
    boolean isFristCq = true;


    String urlQuery = "", urlSearch = "";

    String openTime = "", startTime = "", endTime = "";



    boolean isAnswerChange = false;

    /**
     * 获取GPS相关
     */
    String msg_map = "", msg_address = "";

    /**
     * @param jumpFlag - 是否修改  跳转标志
     */
    private boolean saveCqData2Json(boolean jumpFlag) {
        // Checks the attached files, the GPS requirement and the answer rules, then builds this
        // question's record, merges it into resultCqDatas and writes the full result to the
        // database. Returns false, with nothing written, as soon as a check fails. isAnswerChange
        // is reset first, so an early return leaves it false.
        isAnswerChange = false;
        Boolean isDummy = false;
        if (cqNowData == null) {
            Toast.makeText(this, "检测到答题异常,请退出当前答题，重新答题", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only "1" marks a dummy question. Dummy questions skip the GPS and rule checks.
        if (cqNowData.getIsDummy() != null && cqNowData.getIsDummy().equals("1"))
            isDummy = true;

        Boolean hasGpsPic = false;
        // Extensions are matched as case-insensitive substrings, so "x.JPG.tmp" also counts as a
        // picture. A GPS picture is one whose file name starts with "gps" in any case.
        for (String upLoadStr : upLoadSrcs) {
            if (upLoadStr.toLowerCase().indexOf(".jpg") > -1 || upLoadStr.toLowerCase().indexOf(".png") > -1) {
                String name = CommonUtils.getSrcName(upLoadStr);

                File file = new File(upLoadStr);
                if (!file.exists()) {
                    Toast.makeText(this, name + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (name.toLowerCase().startsWith("gps"))
                    hasGpsPic = true;
                LogUtils.logI("AnswerActivity", "name:" + name + ",hasGPSPic:" + hasGpsPic + ",qViewData.getGetGpsRelation():" + cqViewData.getGetGpsRelation());
            }
        }
        // A missing picture is reported before a missing video, and a missing video before a
        // missing audio file. Only the first missing file is shown.
        for (String upLoadStr : upLoadSrcs) {
            if (upLoadStr.toLowerCase().indexOf(".mp4") > -1) {
                File file = new File(upLoadStr);
                if (!file.exists()) {
                    Toast.makeText(this, CommonUtils.getSrcName(upLoadStr) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        for (String upLoadStr : upLoadSrcs) {
            if (upLoadStr.toLowerCase().indexOf(".mp3") > -1) {
                File file = new File(upLoadStr);
                if (!file.exists()) {
                    Toast.makeText(this, CommonUtils.getSrcName(upLoadStr) + " " + getString(R.string.lost), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        String msg = "";
        //判断定位要求
        if (cqViewData.getGetGpsRelation() != null && !cqViewData.getGetGpsRelation().equals("")) {
            if (!isDummy) {  //假流程不判断gps
                // getGetGps() must be non-null here. Only "true" or "1" turn on the GPS
                // requirement.
                if (cqNowData.getGetGps().equals("true") || cqNowData.getGetGps().equals("1")) {  //如果标题设置了定位
                    // With no condition set, a GPS picture is always required.
                    if (cqViewData.getGetGpsCondition() == null || cqViewData.getGetGpsCondition().equals("")) {
                        //直接判断是否有gps信息
                        if (!hasGpsPic) {
                            msg = "请在【右下角：\"+\"】点击【定位】，采集GPS信息";
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        String getGetGpsRelation_now = JudgeRules.CellStr_Tranfer_CheckHasRand(cqViewData.getGetGpsRelation(), cqViewData);
                        String getGetGpsCondition_now = "";
                        String relation = ""; //检测关系
                        Boolean canCheck = true;
                        // A relation starting with "C" is treated as a cell reference. If no cell
                        // is found, the GPS requirement is skipped rather than enforced.
                        if (getGetGpsRelation_now.startsWith("C")) {
                            getGetGpsCondition_now = JudgeRules.getViewData_OptionCell(this, cqViewData, getGetGpsRelation_now);
                            OperData od = JudgeRules.getViewData_getCell(this, cqViewData, getGetGpsRelation_now);
                            if (od == null) {
                                //未找到对应单元格，不检测
                                canCheck = false;
                            } else {
                                // The resolved cell is put into the shared operMap under this
                                // fixed key so the condition expression can refer to it by name.
                                // The entry is never removed and stays in operMap for later rule
                                // checks.
                                relation = "ZZZZ100000";
                                operMap.put("ZZZZ100000", od);
                            }
                        } else
                            relation = getGetGpsRelation_now;
                        String relationCondition = cqViewData.getGetGpsCondition();
                        if (canCheck) {
                            //生成条件表达式
                            String conditionString = String.format("%s%s", relation, relationCondition);
                            LogUtils.logI("isorc_global_tag", "getGetFromPicRelation:" + getGetGpsRelation_now
                                    + ",getGetFromPicCondition_now:" + getGetGpsCondition_now
                                    + ",relationCondition:" + relationCondition);
                            if (OperUtils.isTrue(this, conditionString, operMap)) {
                                if (!hasGpsPic) {
                                    msg = "请在【右下角：\"+\"】点击【定位】，采集GPS信息";
                                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // With no relation set, a GPS picture is required whenever the question turns GPS on,
            // unless it is a dummy question.
            if (cqNowData.getGetGps().equals("true") || cqNowData.getGetGps().equals("1")) {  //如果标题设置了定位
                if (!isDummy)  //假流程不判断gps
                {
                    if (!hasGpsPic) {
                        msg = "请在【右下角：\"+\"】点击【定位】，采集GPS信息";
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        //判断其他答题要求
        if (!isDummy) {
            //判断资源约束规则
            try {
                if (!JudgeRules.checkQcResource(cqViewData, upLoadSrcs, this, operMap))
                    return false;
            } catch (Exception e) {
                LogUtils.logI("AnswerActivity", "判断资源约束,出错>>>>>:" + e.toString());
            }
            //判断分组约束规则
            try {
                if (!JudgeRules.checkQcGroup(cqViewData, this))
                    return false;
            } catch (Exception e) {
                LogUtils.logI("AnswerActivity", "判断分组约束,出错>>>>>:" + e.toString());
            }
            //判断关联关系约束规则
            try {
                if (!JudgeRules.CheckRelation(cqViewData, this, operMap))
                    return false;
            } catch (Exception e) {
                LogUtils.logI("AnswerActivity", "判断关联关系约束,出错>>>>>:" + e.toString());
            }
            //判断url参数化
            try {
                if (!JudgeRules.CheckUrl(cqViewData, this, operMap, urlQuery, urlSearch))
                    return false;
            } catch (Exception e) {
                LogUtils.logI("AnswerActivity", "判断关联关系约束,出错>>>>>:" + e.toString());
            }
        }

        //判断是否修改内容
        if (resultCqData != null) {
            // Change detection runs only when an earlier record exists. On a first save
            // isAnswerChange stays false from the reset at the top.
            isAnswerChange = JudgeRules.isAnswerChange(upLoadSrcs, resultCqData, cqViewData);
            LogUtils.logI("AnswerActivity", "isAnswerChange = " + isAnswerChange);
            if (isAnswerChange) {
                if (sampleSqlData != null) {
                    //更新sql值
                    if (sampleSqlData.getJUMPCOUNT() >= app.projectData.getJUMPCOUNT()) {
                        msg = String.format(getString(R.string.jump_count), app.projectData.getJUMPCOUNT());
                        if (!Const.isQCDebug)
                            Const.isSampleDebug.booleanValue();
                    } else {
                        sampleSqlData.setJUMPCOUNT(sampleSqlData.getJUMPCOUNT() + 1);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("JUMPCOUNT", sampleSqlData.getJUMPCOUNT());
                        DataSupport.update(SampleSqlData.class, contentValues, sampleSqlData.getId());
                    }
                }
            }
        }
        endTime = TimeUtils.getNowTime();
        //答题完成，直接保存
        StringBuffer sb_pic = new StringBuffer(), sb_video = new StringBuffer(), sb_audio = new StringBuffer();
        // The else-if order matters: a path matching both ".jpg" and ".mp4" is filed only as a
        // picture. Paths with none of the four extensions are left out of the record.
        for (String upLoadStr : upLoadSrcs) {
            if (upLoadStr.toLowerCase().indexOf(".jpg") > -1 || upLoadStr.toLowerCase().indexOf(".png") > -1) {
                sb_pic.append(upLoadStr);
                sb_pic.append(",");
            } else if (upLoadStr.toLowerCase().indexOf(".mp4") > -1) {
                sb_video.append(upLoadStr);
                sb_video.append(",");
            } else if (upLoadStr.toLowerCase().indexOf(".mp3") > -1) {
                sb_audio.append(upLoadStr);
                sb_audio.append(",");
            }
        }
        String pic = sb_pic.toString(), video = sb_video.toString(), audio = sb_audio.toString();
        // Drops the trailing comma, so "a.jpg,b.png," becomes "a.jpg,b.png". An empty list stays
        // "".
        if (pic.length() > 0)
            pic = pic.substring(0, pic.length() - 1);
        if (video.length() > 0)
            video = video.substring(0, video.length() - 1);
        if (audio.length() > 0)
            audio = audio.substring(0, audio.length() - 1);
        ResultCqData tempResultCqData = new ResultCqData();
        if (cqNowData.getGetGps().equals("true") || cqNowData.getGetGps().equals("1")) {
            LogUtils.logI("AnswerActivity", "tempResultCqData,msg_map：" + msg_map);
            // When GPS is required the record always gets a non-empty gps value, two spaces if
            // nothing was captured.
            if (msg_map.equals(""))
                msg_map = "  ";
            tempResultCqData.setGps(msg_map);
        }
        boolean canBreak = false;
        // This is the same list object as resultCqDatas, not a copy, so the field list is edited
        // in place. It must be non-null.
        List<ResultCqData> resultCqDatas2 = resultCqDatas;
        // On a re-save, the open, start and end times of the earlier record are kept. The current
        // time is used only when that record has no end time.
        if (resultCqData != null) {
            if (!TextUtils.isEmpty(resultCqData.getOpenTime()))
                tempResultCqData.setOpenTime(resultCqData.getOpenTime());
            else
                tempResultCqData.setOpenTime(openTime);
            if (!TextUtils.isEmpty(resultCqData.getStartTime()))
                tempResultCqData.setStartTime(resultCqData.getStartTime());
            else
                tempResultCqData.setStartTime(startTime);
            if (!TextUtils.isEmpty(resultCqData.getEndTime()))
                tempResultCqData.setEndTime(resultCqData.getEndTime());
            else
                tempResultCqData.setEndTime(TimeUtils.getNowTime());
        } else {
            tempResultCqData.setOpenTime(openTime);
            tempResultCqData.setStartTime(startTime);
            tempResultCqData.setEndTime(TimeUtils.getNowTime());
        }

        String lastCqId = "";
        // The previous question is the second-to-last id in cqIds, because the last one is the
        // current question. With fewer than two ids it stays empty.
        if (cqIds.size() >= 2)
            lastCqId = cqIds.get(cqIds.size() - 2).getCqId();

        //假跳被点击时处理
        if (!jumpFlag) {
            tempResultCqData.setJumpMark("1");
        }
        //填写题目信息
        tempResultCqData.setQcId(cqViewData.getQcId());
        tempResultCqData.setId(cqViewData.getId());
        tempResultCqData.setLastQcId(lastCqId);
        tempResultCqData.setBlockCount(cqViewData.getBlockCount());
        tempResultCqData.setGroupId(cqViewData.getGroupId());

        tempResultCqData.setTitle(cqViewData.getTitle());
        tempResultCqData.setPic(pic);
        tempResultCqData.setVideo(video);
        tempResultCqData.setRecord(audio);

        List<ResultBlockData> resultBlockDataList = new ArrayList<ResultBlockData>();
        tempResultCqData.setBlock(resultBlockDataList);

        List<ResultCellData> resultCellDatas;
        for (BlockViewData blockViewData : cqViewData.getBlock()) {
            ResultBlockData resultBlockData = new ResultBlockData();
            resultBlockDataList.add(resultBlockData);
            resultBlockData.setTitle(blockViewData.getTitle());
            resultBlockData.setRow(blockViewData.getRow() + "");
            resultBlockData.setCol(blockViewData.getCol() + "");

            resultCellDatas = new ArrayList<ResultCellData>();
            resultBlockData.setEntry(resultCellDatas);
            // In a randomized block each cell is stored under its getCellPosition_random() and
            // read back by index 0 to size-1. The positions must cover that range exactly once: a
            // duplicate position overwrites an earlier cell, and a missing one stores null in the
            // result.
            if (blockViewData.getHasRand() != null && blockViewData.getHasRand()) {
                Map<Integer, ResultCellData> map_cd = new HashMap<Integer, ResultCellData>();
                for (CellViewData cellViewData : blockViewData.getCellViewData()) {
                    ResultCellData rcd = new ResultCellData();
                    rcd.setAskMust(cellViewData.getAskMust());
                    rcd.setCellAttr(cellViewData.getCellAttr());
                    rcd.setInputType(cellViewData.getInputType());
                    rcd.setOptionName(cellViewData.getOptionName());
                    rcd.setRadioContent(cellViewData.getRadioContent());
                    rcd.setCheckContent(cellViewData.getCheckContent());
                    if (cellViewData.getCellAttr().equals("text")) {
                        rcd.setTextInputContent(cellViewData.getTextContent());
                    } else if (cellViewData.getCellAttr().equals("editText")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("radio")) {
                        rcd.setRadioSelected(cellViewData.getRadioSelected());
                    } else if (cellViewData.getCellAttr().equals("option")) {
                        Spinner spinner = (Spinner) (cellViewData.getView());
                        // This stores the position as text, which is "-1" when nothing is
                        // selected. In that case the text content is left unset.
                        rcd.setOptionSelected(spinner.getSelectedItemPosition() + "");
                        if (null != spinner.getSelectedItem()) {
                            rcd.setTextInputContent(spinner.getSelectedItem().toString());
                        }

                        List optionStr = new ArrayList();
                        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            optionStr.add(adapter.getItem(i));
                        }
                        rcd.setOption(optionStr);
                    } else if (cellViewData.getCellAttr().equals("check")) {
                        CheckBox checkBox = (CheckBox) (cellViewData.getView());
                        if (checkBox.isChecked())
                            rcd.setCheckSelected("1");
                        else
                            rcd.setCheckSelected("0");
                    } else if (cellViewData.getCellAttr().equals("date")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("time")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("checkBoxSort")) {
                        rcd.setCheckSortSelected(cellViewData.getCheckSortSelected());
                    } else if (cellViewData.getCellAttr().equals("intInput")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("doubleInput")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("numberInput")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("url")) {
                        // URL cells read their text from getRadioView(), not getView().
                        TextView editText = (TextView) (cellViewData.getRadioView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    }
                    //判断是否是百分比
                    if (cellViewData.getIsPercent() != null)
                        rcd.setIsPercent(cellViewData.getIsPercent());

                    map_cd.put(cellViewData.getCellPosition_random(), rcd);
                }
                //自动排序
                for (int i = 0; i < blockViewData.getCellViewData().size(); i++) {
                    resultCellDatas.add(map_cd.get(i));
                }
                //写入真实顺序
                String rand_map = "";
                for (Map.Entry<Integer, Integer> entry : blockViewData.getRand_map().entrySet()) {
                    // The real order is written as "key-value" pairs joined by ";". For example,
                    // {0=2, 1=0} gives "0-2;1-0", in the map's own iteration order.
                    rand_map += (rand_map.length() > 0 ? ";" : "") + entry.getKey() + "-" + entry.getValue();
                }
                resultBlockData.setRand_map(rand_map);
                LogUtils.logI("isorc_global_tag", "resultBlockData.setRand_map>>>>>:" + rand_map
                        + ",position total:" + blockViewData.getCellViewData().size()
                        + ",resultCellDatas.size():" + resultCellDatas.size());
            } else {
                // A block that is not randomized keeps the display order of its cells.
                for (CellViewData cellViewData : blockViewData.getCellViewData()) {
                    ResultCellData rcd = new ResultCellData();
                    rcd.setAskMust(cellViewData.getAskMust());
                    rcd.setCellAttr(cellViewData.getCellAttr());
                    rcd.setInputType(cellViewData.getInputType());
                    rcd.setOptionName(cellViewData.getOptionName());
                    rcd.setRadioContent(cellViewData.getRadioContent());
                    rcd.setCheckContent(cellViewData.getCheckContent());
                    if (cellViewData.getCellAttr().equals("text")) {
                        rcd.setTextInputContent(cellViewData.getTextContent());
                    } else if (cellViewData.getCellAttr().equals("editText")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("radio")) {
                        rcd.setRadioSelected(cellViewData.getRadioSelected());
                    } else if (cellViewData.getCellAttr().equals("option")) {
                        Spinner spinner = (Spinner) (cellViewData.getView());
                        rcd.setOptionSelected(spinner.getSelectedItemPosition() + "");
                        if (null != spinner.getSelectedItem()) {
                            rcd.setTextInputContent(spinner.getSelectedItem().toString());
                        }

                        List optionStr = new ArrayList();
                        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            optionStr.add(adapter.getItem(i));
                        }
                        rcd.setOption(optionStr);
                    } else if (cellViewData.getCellAttr().equals("check")) {
                        CheckBox checkBox = (CheckBox) (cellViewData.getView());
                        if (checkBox.isChecked())
                            rcd.setCheckSelected("1");
                        else
                            rcd.setCheckSelected("0");
                    } else if (cellViewData.getCellAttr().equals("date")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("time")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("checkBoxSort")) {
                        rcd.setCheckSortSelected(cellViewData.getCheckSortSelected());
                    } else if (cellViewData.getCellAttr().equals("intInput")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("doubleInput")) {
                        EditText editText = (EditText) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("numberInput")) {
                        TextView editText = (TextView) (cellViewData.getView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    } else if (cellViewData.getCellAttr().equals("url")) {
                        TextView editText = (TextView) (cellViewData.getRadioView());
                        rcd.setTextInputContent(editText.getText().toString().trim());
                    }
                    //判断是否是百分比
                    if (cellViewData.getIsPercent() != null)
                        rcd.setIsPercent(cellViewData.getIsPercent());

                    resultCellDatas.add(rcd);
                }
            }
        }
        // An earlier record for the same question id is replaced in the same slot and keeps its
        // non-empty nextQcId. On the first save in this activity it moves to the front instead.
        // Removing and inserting inside the loop is fine only because the loop breaks right after.
        for (int k = 0; k < resultCqDatas2.size(); k++) {
            ResultCqData temp_rcd = resultCqDatas2.get(k);
            if (temp_rcd.getId().equals(cqViewData.getId())) {  //包含同一题
                String npId = temp_rcd.getNextQcId();

                resultCqDatas2.remove(k);
                //判断next
                if (!TextUtils.isEmpty(npId))
                    tempResultCqData.setNextQcId(npId);
                //处理第一条
                if (isFristCq)
                    resultCqDatas2.add(0, tempResultCqData);
                else
                    resultCqDatas2.add(k, tempResultCqData);
                isFristCq = false;
                canBreak = true;
                break;
            }
        }
        // A question saved for the first time is appended, or put at the front if it is the first
        // save in this activity.
        if (!canBreak) {
            if (isFristCq)
                resultCqDatas2.add(0, tempResultCqData);
            else
                resultCqDatas2.add(tempResultCqData);
            isFristCq = false;
        }
        // From here on, the next call treats this question as already saved: it checks for changes
        // and keeps the times.
        resultCqData = tempResultCqData;

        resultQcData.setRecord(qcRecordDatas);
        resultQcData.setJournal(journalDatas);
        // Runs before the track is collected from the isAnswer flags in cqIds.
        setAnswerFromIds();
        List<String> trackList = new ArrayList<String>();
        // The track lists answered question ids in cqIds order.
        for (OperMapIds om : cqIds) {
            if (om.getIsAnswer() != null && om.getIsAnswer()) {
                trackList.add(om.getCqId());
            }
        }
        resultQcData.setTrack(trackList);
        resultQcData.setGPSAddress(msg_address);
        //写数据到数据库
        String temp_str = gson.toJson(resultQcData);
        ContentValues values = new ContentValues();
        values.put("content", temp_str);
        if (sampleSqlData != null)
            DataSupport.update(SampleSqlData.class, values, sampleSqlData.getId());
        List<String> tempList = resultQcData.getTrack();
        // The track string is only used for logging and starts with a comma, for example ",Q1,Q2".
        String track_str = "";
        for (String s : tempList)
            track_str += "," + s;
        LogUtils.logD("AnswerActivity", "saveJSON_track_str>>>>>:" + track_str);
        return true;
    }
}
