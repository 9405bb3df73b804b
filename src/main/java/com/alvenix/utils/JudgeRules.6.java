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
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.ResultCellData;
import com.alvenix.qc.data.ResultCqData;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that read answers from the form views and check capture requirements. Most of
 * them show Toasts, so call them on the main thread.
 */
public class JudgeRules {

    /**
     * 根据单元格地址取第一个答题块中相应单元格的数据值。
     * cellstr的格式为"C3.2"或"C3.2|text"，首字符之后的数字为行号，"."之后的数字为列号。
     * 条目选择框在"|text"时取选中项的文本，否则取选中项的索引。
     * @param context 初始化对象
     * @param viewData 调查样表结构
     * @param cellstr 单元格地址，如"C3.2"或"C3.2|text"
     * @return 成功则返回单元格中的数据值，失败则返回null
     */
    public static OperData getViewData_getCell(Context context, CqViewData viewData, String cellstr){
        // "B1".substring(1,2) is "1", so Bindex is always 1 and only the first answer block is
        // read. The range check below then only rejects a form with no blocks.
        int Bindex = Integer.valueOf("B1".substring(1,2)); //表示第几个答题块（从1开始）
        String attrIndex = "value"; //"text"表示取条目选择框选中项的文本，其它表示取索引
        int rowindex;
        int colindex;
        // Only the first '|' splits the string. "C3.2|text" gives attrIndex "text" and cellstr
        // "C3.2".
        if(cellstr.indexOf('|') != -1){ //"|"后面的部分为取值方式
            attrIndex = cellstr.substring(cellstr.indexOf('|') + 1);
            cellstr = cellstr.substring(0, cellstr.indexOf('|'));  //去除"|"及其后面的部分
        }

        //切割字符串
        String[] strarr=cellstr.trim().split("\\.");

        String rowstr = strarr[0].trim();
        // The first character is skipped whatever it is. "C3" gives 3. A non-numeric rest, or a
        // cellstr without '.', throws out of this method instead of returning null.
        rowindex = Integer.valueOf(rowstr.substring(1, rowstr.length()));   //行号
        colindex = Integer.valueOf(strarr[1].trim()); //列号
        if((Bindex > viewData.getBlock().size()) || (Bindex < 1)){
            Toast.makeText(context, "找不到第" + (Bindex) + "个答题块。", Toast.LENGTH_SHORT).show();
            return null;
        }
        if((rowindex > viewData.getBlock().get(Bindex - 1).getRow()) || (rowindex < 1)){
            Toast.makeText(context, "找不到第" + (Bindex) + "个答题块的第" + (rowindex) + "行", Toast.LENGTH_SHORT).show();
            return null;
        }
        if((colindex > viewData.getBlock().get(Bindex -1).getCol()) || (colindex < 1)){
            Toast.makeText(context, "找不到第" + (Bindex) + "个答题块的第" + (colindex) + "列", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Cells are stored row by row in one flat list, so the index is (row-1)*columns + (col-1).
        // For example, "C3.2" in a block with 4 columns gives (3-1)*4 + (2-1) = 9.
        int l = (rowindex - 1) * viewData.getBlock().get(Bindex - 1).getCol() + (colindex - 1); //直接根据行列号在Celldata中得到某个cell数据
        CellViewData cd = viewData.getBlock().get(Bindex - 1).getCellViewData().get(l); //选中的Cell数据

        OperData resOper = new OperData();

        if(cd.getCellAttr().equals("editText")){
            String text = ((EditText)(cd.getView())).getText().toString().trim();
            // A null inputType is treated like plain text and the value is returned as a string.
            if((cd.getInputType() != null) && cd.getInputType().equals("number")){
                try {
                    // Type codes used here: 0 is an integer, 1 a string and 2 a double.
                    resOper.setType(0);  //设定该脚本变量的值类型
                    resOper.setIntValue(Integer.valueOf(text));
                }catch (Exception ex){
                    Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为整数", Toast.LENGTH_SHORT).show(); //文本框的值无法转化为数字
                    return null;
                }
            }
            else {
                resOper.setType(1);
                resOper.setStringValue(text);
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("radio")){
            // An empty or non-numeric selection ends in the toast below and null.
            String text = cd.getRadioSelected();    //1表示选中
            try {
                resOper.setType(0);  //设定该脚本变量的值类型
                resOper.setIntValue(Integer.valueOf(text));
            }catch (Exception ex){
                Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为整数", Toast.LENGTH_SHORT).show(); //选中值无法转化为数字
                return null;
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("check")){
            // Unchecked is 2, not 0, so expressions must compare against 1 and 2.
            int num = 2;
            if(((CheckBox)(cd.getView())).isChecked()){ //选中为1，未选中为2
                num = 1;
            }

            resOper.setType(0);  //设定该脚本变量的值类型
            resOper.setIntValue(num);
            return resOper;
        }
        else if(cd.getCellAttr().equals("option")){
            Spinner spinner = (Spinner) cd.getView();

            if(attrIndex.equals("text")){ //取选中项的文本
                // No selected item returns null without a toast, unlike the other failures.
                if(spinner.getSelectedItem() == null){
                    return null;
                }
                String text = spinner.getSelectedItem().toString();
                resOper.setType(1);
                resOper.setStringValue(text);
            }
            else {  //默认为取索引
                String text = String.format("%d", spinner.getSelectedItemPosition());
                resOper.setType(0);
                // This is the raw position. Android reports -1 when nothing is selected, and
                // getViewData_Cell_isSelect treats position 0 as not chosen.
                resOper.setIntValue(spinner.getSelectedItemPosition());
            }
            return resOper;
        }

        else if(cd.getCellAttr().equals("checkBoxSort")){
            String text = cd.getCheckSortSelected();    //未选中的单元格为空字符串
            try {
                resOper.setType(0);  //设定该脚本变量的值类型
                resOper.setIntValue(Integer.valueOf(text));
            }catch (Exception ex){
                Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为整数", Toast.LENGTH_SHORT).show(); //选中值无法转化为数字
                return null;
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("date")){
            String text = ((TextView)(cd.getView())).getText().toString().trim();
            resOper.setType(1);
            resOper.setStringValue(text);
            return resOper;
        }
        else if(cd.getCellAttr().equals("time")){
            String text = ((TextView)(cd.getView())).getText().toString().trim();
            resOper.setType(1);
            resOper.setStringValue(text);
            return resOper;
        }
        else if(cd.getCellAttr().equals("intInput")){
            String text = ((EditText)(cd.getView())).getText().toString().trim();
            try {
                resOper.setType(0);  //设定该脚本变量的值类型
                resOper.setIntValue(Integer.valueOf(text));
            }catch (Exception ex){
                Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为整数", Toast.LENGTH_SHORT).show(); //文本框的值无法转化为数字
                return null;
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("doubleInput")){
            String text = ((EditText)(cd.getView())).getText().toString().trim();
            try {
                resOper.setType(2);  //设定该脚本变量的值类型
                resOper.setDoubleValue(Double.valueOf(text));
                // The original text is kept alongside the double value.
                resOper.setStringValue(text);
            }catch (Exception ex){
                Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为小数", Toast.LENGTH_SHORT).show(); //文本框的值无法转化为数字
                return null;
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("numberInput")){
            String text = ((EditText)(cd.getView())).getText().toString().trim();
            // numberInput is not parsed and comes back as a string, unlike intInput and
            // doubleInput.
            resOper.setType(1);
            resOper.setStringValue(text);
            return resOper;
        }
        else {  //还未处理的其它控件类型
            // Any other control type yields null after a toast naming it.
            Toast.makeText(context, "不支持" + cd.getCellAttr() + "控件类型取值", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * 取调查结果中第index个答题块第optionIndex项条目选择框的选中值
     * @param cqResultData 反馈的调查结果
     * @param index 第几个答题块
     * @param optionIndex 答题块中的第几项
     * @return 该项为条目选择框则返回选中值，否则返回空字符串
     */
    public static String getSampleData_OptionCell(ResultCqData cqResultData, int index, int optionIndex){
        try {
            // Both indexes are used directly as zero-based list positions.
            ResultCellData icd = cqResultData.getBlock().get(index).getEntry().get(optionIndex);
            if(icd.getCellAttr().equals("option")){
                return icd.getOptionSelected();
            }
        }catch (Exception ex){
        }
        return "";
    }

    /**
     * 在quickDaily的层次结构中按路径查找节点，并把该节点下各子项的名称放入entries。
     * @param quickDaily JSON数组文本，各节点含有name、level和entry
     * @param qc_root 路径，第一项为顶层节点的名称
     * @param levelName 顶层之下逐级要匹配的节点名称，个数须比qc_root少2
     * @param entries 输出找到的子项名称，有子项时首项为"请选择"
     * @return 获取成功则返回true，否则返回false
     */
    public static Boolean getQC_RootData(String quickDaily, List<String> qc_root,
                                         List<String> levelName, List<String> entries){
        JSONArray blocks;
        JSONObject question_q;
        // levelName must hold exactly qc_root.size()-2 names, or the method returns false without
        // parsing. Only qc_root's first element and its size are read. For example, qc_root of 3
        // items means one levelName step.
        if(levelName.size() == qc_root.size() - 2){
            try {
                blocks = new JSONArray(quickDaily);
                Boolean isfind = false;
                JSONObject entryCodeJson = null;

                int i;
                for(i = 0; i < blocks.length(); i++ ){ //在顶层查找名称与qc_root第一项相同的节点
                    entryCodeJson = blocks.getJSONObject(i);
                    int level = entryCodeJson.getInt("level");
                    String name = entryCodeJson.getString("name");
                    // The first top-level node with a matching name wins. Later nodes with the
                    // same name are never looked at.
                    if(name.equals(qc_root.get(0))){
                        isfind = true;
                        break;
                    }
                }
                if(isfind){
                    int j;
                    int limit = qc_root.size() - 2;  //需要逐级查找的层数
                    for(j = 0; j < limit; j++ ){ //按levelName逐级向下查找
                        isfind = false;
                        int level_entry = entryCodeJson.getInt("level");
                        JSONArray entry = entryCodeJson.getJSONArray("entry");
                        // "level" is used as the number of children to read, not entry.length().
                        // If "level" is larger than the array, getJSONObject throws and the method
                        // returns false.
                        for(i = 0; i < level_entry; i++){
                            question_q = entry.getJSONObject(i);
                            String name = question_q.getString("name");
                            if(name.equals(levelName.get(j))){
                                isfind = true;
                                entryCodeJson = question_q;
                                break;
                            }
                        }
                        if(!isfind){  //某一级找不到则停止查找
                            break;
                        }
                    }
                    // When limit is 0 the loop never runs and j is already 0. Either way,
                    // entryCodeJson is the last node that was matched.
                    if((j == limit) || (limit == 0)){  //所有层级都找到，收集最后一级节点的子项名称
                        JSONArray entry = entryCodeJson.getJSONArray("entry");
                        int level_entry = entryCodeJson.getInt("level");
                        for(i = 0; i < level_entry; i++){
                            JSONObject  object = entry.getJSONObject(i);
                            entries.add(object.getString("name"));
                        }
                        // The "请选择" placeholder goes in only when at least one child was found.
                        // With no children the method returns true and adds nothing.
                        if(entries.size() > 0){
                            entries.add(0, "请选择");
                        }
                        return true;
                    }
                }
            } catch (JSONException e) {
                // A JSON error can leave entries partly filled while the method returns false.
                // Entries is only appended to and never cleared.
                e.printStackTrace();
            }

        }

        return false;
    }

    /**
     * 检查采集的图片、视频、语音及扩展项图片文件是否存在、数量是否达到要求。
     * @param cqViewData 调查样表结构
     * @param src_Psth 已采集的文件路径
     * @param context 初始化对象
     * @param locOper 计算关联条件时使用的变量
     * @return 达到要求则返回true，否则提示并返回false
     */
    public static Boolean checkQcResource(CqViewData cqViewData, List<String> src_Psth, Context context,
                                          Map<String, OperData> locOper){
        int Cfg_GetPic;
        // "true" means 1 file, an empty or non-numeric value means 0 and disables the check, and
        // digits give the count. For example, "3" requires 3 files.
        if(cqViewData.getGetPic().equals("true")){ //默认采集图片数量为1
            Cfg_GetPic = 1;
        }
        else if(cqViewData.getGetPic().equals("") || (!TextUtils.isDigitsOnly(cqViewData.getGetPic())) ){
            Cfg_GetPic = 0;
        }
        else {
            Cfg_GetPic = Integer.valueOf(cqViewData.getGetPic());    //获取某采集项的图片要求数量
        }
        int tempPic = 0;
        if(Cfg_GetPic > 0){
            int y;
            for(y = 0; y < src_Psth.size(); y++){
                // The extension is matched anywhere in the lower-cased path. "A.JPG" counts, and
                // so does any path merely containing ".png".
                if((src_Psth.get(y).toLowerCase().indexOf(".jpg") > -1) || (src_Psth.get(y).toLowerCase().indexOf(".png") > -1)){  //图片文件(.jpg或.png)
                    File fil = new File(src_Psth.get(y));
                    // One missing listed file fails the whole check at once, even if enough other
                    // files exist.
                    if(fil.exists()){
                        tempPic += 1;
                    }
                    else {
                        Toast.makeText(context, CommonUtils.getSrcName(src_Psth.get(y)) + " " + context.getString(R.string.lost),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            if(!(cqViewData.getGetPicRelation() == null) && !cqViewData.getGetPicRelation().equals("")){  //含有图片采集的关联表达式
                String getPicRelationStr = CellStr_Tranfer_CheckHasRand(cqViewData.getGetPicRelation(), cqViewData);

                if((cqViewData.getGetPicCondition() != null) && !cqViewData.getGetPicCondition().equals("")){  //有关联条件则按条件判断
                    Boolean isTrue = true;
                    String getPicRelation_now = "";  //当前关联单元格的值
                    String getValueOppName = "";
                    if(getPicRelationStr.startsWith("C")){  //单元格地址，如C1.1
                        // This value is only written to the log below.
                        getPicRelation_now = JudgeRules.getViewData_OptionCell(context, cqViewData, getPicRelationStr);

                        //取到的单元格值以固定名称存入locOper，供表达式使用
                        OperData getVale = getViewData_getCell(context, cqViewData, getPicRelationStr);

                        // getViewData_getCell has already shown its own toast. With isTrue false
                        // the count is not checked at all for this section.
                        if(getVale == null){
                            isTrue = false;
                        }
                        else {
                            // Every section stores the cell value under this same key. It replaces
                            // any earlier entry in locOper and stays in the map after the method
                            // returns.
                            getValueOppName = "ZZZZ100000";
                            locOper.put("ZZZZ100000", getVale);
                        }
                    }
                    else{ //不是单元格地址则直接作为变量名
                        getValueOppName = getPicRelationStr;
                    }

                    String relationCondition = cqViewData.getGetPicCondition();
                    if(isTrue){
                        // The name and the condition are joined with nothing between them. For
                        // example, "ZZZZ100000" and "==1" give "ZZZZ100000==1", so the condition
                        // text has to start where the name ends.
                        String expression = String.format("%s%s", getValueOppName, relationCondition);  //变量名在前，条件在后

                        LogUtils.logI("isorc_global_tag", "getGetPicRelation:" + getPicRelationStr + ",getGetPicRelation_now:" + getPicRelation_now + ",relationCondition:" + relationCondition);

                        // The expression is evaluated first and the count is compared only when it
                        // is true. When the condition is false, any number of files passes.
                        if(OperUtils.isTrue(context, expression, locOper)
                                && (tempPic < Cfg_GetPic)){
                            Toast.makeText(context, "图片采集数量不够", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                else if(getViewData_Cell_isSelect(context, cqViewData, getPicRelationStr)
                        && (tempPic < Cfg_GetPic)){  //没有关联条件则看关联单元格是否已填写
                    Toast.makeText(context, "图片采集数量不够", Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

            else{	//没有关联表达式,直接检查文件数量
                if(tempPic < Cfg_GetPic){
                    Toast.makeText(context, R.string.not_pic, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

        }

        //检查视频采集数量
        int Cfg_GetVideo;
        if(cqViewData.getGetVideo().equals("true")){
            Cfg_GetVideo = 1;
        }
        else if(cqViewData.getGetVideo().equals("") || (!TextUtils.isDigitsOnly(cqViewData.getGetVideo())) ){
            Cfg_GetVideo = 0;
        }
        else {
            Cfg_GetVideo = Integer.valueOf(cqViewData.getGetVideo());	//获取某采集项的视频要求数量
        }

        int tempVideo = 0;
        File fil;
        if(Cfg_GetVideo > 0){
            int y;
            for(y = 0; y < src_Psth.size(); y++){
                if((src_Psth.get(y).toLowerCase().indexOf(".mp4") > -1)){  //视频文件(.mp4)
                    fil = new File(src_Psth.get(y));
                    if(fil.exists()){
                        tempVideo += 1;
                    }
                    else {
                        Toast.makeText(context, CommonUtils.getSrcName(src_Psth.get(y)) + " " + context.getString(R.string.lost),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            if(!(cqViewData.getGetVideoRelation() == null) && !cqViewData.getGetVideoRelation().equals("")){  //含有视频采集的关联表达式
                String getVideoRelationStr = CellStr_Tranfer_CheckHasRand(cqViewData.getGetVideoRelation(), cqViewData);

                if((cqViewData.getGetVideoCondition() != null) && !cqViewData.getGetVideoCondition().equals("")){  //有关联条件则按条件判断
                    Boolean isTrue = true;
                    String getVideoRelation_now = "";  //当前关联单元格的值
                    String getValueOppName = "";
                    if(getVideoRelationStr.startsWith("C")){  //单元格地址，如C1.1
                        getVideoRelation_now = JudgeRules.getViewData_OptionCell(context, cqViewData, getVideoRelationStr);

                        //取到的单元格值以固定名称存入locOper，供表达式使用
                        OperData getVale = getViewData_getCell(context, cqViewData, getVideoRelationStr);

                        if(getVale == null){
                            isTrue = false;
                        }
                        else {
                            getValueOppName = "ZZZZ100000";
                            locOper.put("ZZZZ100000", getVale);
                        }
                    }
                    else{ //不是单元格地址则直接作为变量名
                        getValueOppName = getVideoRelationStr;
                    }

                    String relationCondition = cqViewData.getGetVideoCondition();
                    if(isTrue){
                        String expression = String.format("%s%s", getValueOppName, relationCondition);  //变量名在前，条件在后

                        LogUtils.logI("isorc_global_tag", "getGetVideoCondition:" + getVideoRelationStr + ",getGetVideoCondition_now:" + getVideoRelation_now + ",relationCondition:" + relationCondition);

                        if(OperUtils.isTrue(context, expression, locOper)
                                && (tempVideo < Cfg_GetVideo)){
                            Toast.makeText(context, "视频采集数量不够", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                else if(getViewData_Cell_isSelect(context, cqViewData, getVideoRelationStr)
                        && (tempVideo < Cfg_GetVideo)){  //没有关联条件则看关联单元格是否已填写
                    Toast.makeText(context, "视频采集数量不够", Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

            else{	//没有关联表达式,直接检查文件数量
                if(tempVideo < Cfg_GetVideo){
                    Toast.makeText(context, "请采集视频", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        //检查语音采集数量
        int Cfg_GetRecord;
        if(cqViewData.getGetRecord().equals("true")){
            Cfg_GetRecord = 1;
        }
        else if(cqViewData.getGetRecord().equals("") || (!TextUtils.isDigitsOnly(cqViewData.getGetRecord())) ){
            Cfg_GetRecord = 0;
        }
        else {
            Cfg_GetRecord = Integer.valueOf(cqViewData.getGetRecord());	//获取某采集项的语音要求数量
        }

        int tempRecord = 0;
        if(Cfg_GetRecord > 0){
            int y;
            for(y = 0; y < src_Psth.size(); y++){
                if((src_Psth.get(y).toLowerCase().indexOf(".mp3") > -1)){  //语音文件(.mp3)
                    fil = new File(src_Psth.get(y));
                    if(fil.exists()){
                        tempRecord += 1;
                    }
                    else {
                        Toast.makeText(context, CommonUtils.getSrcName(src_Psth.get(y)) + " " + context.getString(R.string.lost),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            if(!(cqViewData.getGetRecordRelation() == null) && !cqViewData.getGetRecordRelation().equals("")){  //含有语音采集的关联表达式
                String getRecordRelationStr = CellStr_Tranfer_CheckHasRand(cqViewData.getGetRecordRelation(), cqViewData);

                if((cqViewData.getGetRecordCondition() != null) && !cqViewData.getGetRecordCondition().equals("")){  //有关联条件则按条件判断
                    Boolean isTrue = true;
                    String getRecordRelation_now = "";  //当前关联单元格的值
                    String getValueOppName = "";
                    if(getRecordRelationStr.startsWith("C")){  //单元格地址，如C1.1
                        getRecordRelation_now = JudgeRules.getViewData_OptionCell(context, cqViewData, getRecordRelationStr);

                        //取到的单元格值以固定名称存入locOper，供表达式使用
                        OperData getVale = getViewData_getCell(context, cqViewData, getRecordRelationStr);

                        if(getVale == null){
                            isTrue = false;
                        }
                        else {
                            getValueOppName = "ZZZZ100000";
                            locOper.put("ZZZZ100000", getVale);
                        }
                    }
                    else{ //不是单元格地址则直接作为变量名
                        getValueOppName = getRecordRelationStr;
                    }

                    String relationCondition = cqViewData.getGetRecordCondition();
                    if(isTrue){
                        String expression = String.format("%s%s", getValueOppName, relationCondition);  //变量名在前，条件在后

                        LogUtils.logI("isorc_global_tag", "getGetRecordCondition:" + getRecordRelationStr + ",getGetRecordCondition_now:" + getRecordRelation_now + ",relationCondition:" + relationCondition);

                        if(OperUtils.isTrue(context, expression, locOper)
                                && (tempRecord < Cfg_GetRecord)){
                            Toast.makeText(context, "语音采集数量不够", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                else if(getViewData_Cell_isSelect(context, cqViewData, getRecordRelationStr)
                        && (tempRecord < Cfg_GetRecord)){  //没有关联条件则看关联单元格是否已填写
                    Toast.makeText(context, "语音采集数量不够", Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

            else{	//没有关联表达式,直接检查文件数量
                if(tempRecord < Cfg_GetRecord){
                    Toast.makeText(context, "请采集语音", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        //检查扩展项的图片数量
        int Cfg_GetFromPic;
        // Only this setting is checked for null; a null value counts as 0.
        if((cqViewData.getGetFromPic() != null) && cqViewData.getGetFromPic().equals("true")){ //默认采集图片数量为1
            Cfg_GetFromPic = 1;
        }
        else if(((cqViewData.getGetFromPic() == null)) || cqViewData.getGetFromPic().equals("")
                || (!TextUtils.isDigitsOnly(cqViewData.getGetFromPic())) ){
            Cfg_GetFromPic = 0;
        }
        else {
            Cfg_GetFromPic = Integer.valueOf(cqViewData.getGetFromPic());    //获取某采集项的图片要求数量
        }
        // This section counts the same .jpg/.png paths as the main picture section, so the same
        // files satisfy both requirements.
        tempPic = 0;
        if(Cfg_GetFromPic > 0){
            for(int i = 0; i < src_Psth.size(); i++){
                if((src_Psth.get(i).toLowerCase().indexOf(".jpg") > -1) || (src_Psth.get(i).toLowerCase().indexOf(".png") > -1)){  //图片文件(.jpg或.png)
                    fil = new File(src_Psth.get(i));
                    if(fil.exists()){
                        tempPic += 1;
                    }
                    else {
                        Toast.makeText(context, CommonUtils.getSrcName(src_Psth.get(i)) + " " + context.getString(R.string.lost),
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            if(!(cqViewData.getGetFromPicRelation() == null) && !cqViewData.getGetFromPicRelation().equals("")){  //含有扩展项图片采集的关联表达式
                String getFromPicRelationStr = CellStr_Tranfer_CheckHasRand(cqViewData.getGetFromPicRelation(), cqViewData);

                if((cqViewData.getGetFromPicCondition() != null) && !cqViewData.getGetFromPicCondition().equals("")){  //有关联条件则按条件判断
                    Boolean isTrue = true;
                    String getFromPicRelation_now = "";  //当前关联单元格的值
                    String getValueOppName = "";
                    if(getFromPicRelationStr.startsWith("C")){  //单元格地址，如C1.1
                        getFromPicRelation_now = JudgeRules.getViewData_OptionCell(context, cqViewData, getFromPicRelationStr);

                        //取到的单元格值以固定名称存入locOper，供表达式使用
                        OperData getVale = getViewData_getCell(context, cqViewData, getFromPicRelationStr);

                        if(getVale == null){
                            isTrue = false;
                        }
                        else {
                            getValueOppName = "ZZZZ100000";
                            locOper.put("ZZZZ100000", getVale);
                        }
                    }
                    else{ //不是单元格地址则直接作为变量名
                        getValueOppName = getFromPicRelationStr;
                    }

                    String relationCondition = cqViewData.getGetFromPicCondition();
                    if(isTrue){
                        String expression = String.format("%s%s", getValueOppName, relationCondition);  //变量名在前，条件在后

                        LogUtils.logI("isorc_global_tag", "getGetFromPicRelation:" + getFromPicRelationStr + ",getGetFromPicCondition_now:" + getFromPicRelation_now + ",relationCondition:" + relationCondition);

                        if(OperUtils.isTrue(context, expression, locOper)
                                && (tempPic < Cfg_GetFromPic)){
                            Toast.makeText(context, "图片采集数量不够", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                else if(getViewData_Cell_isSelect(context, cqViewData, getFromPicRelationStr)
                        && (tempPic < Cfg_GetFromPic)){  //没有关联条件则看关联单元格是否已填写
                    Toast.makeText(context, "图片采集数量不够", Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

            else{	//没有关联表达式,直接检查文件数量
                if(tempPic < Cfg_GetFromPic){
                    Toast.makeText(context, R.string.not_pic, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

        }

        // Reached only when each of the four sections was met or required 0 files. The sections
        // run in a fixed order and the first failure returns.
        return true;
    }

    /**
     * 根据单元格地址判断第一个答题块中相应单元格是否已选中或已填写。
     * cellstr的格式为"C3.2"，首字符之后的数字为行号，"."之后的数字为列号，"|"及其后面的部分不起作用。
     * @param context 初始化对象
     * @param cqViewData 调查样表结构
     * @param cellstr 单元格地址，如"C3.2"
     * @return 单元格已选中或已填写则返回true，否则返回false
     */
    public static Boolean getViewData_Cell_isSelect(Context context, CqViewData cqViewData, String cellstr){
        LogUtils.logI("isorc_global_tag", "getViewData_Cell_isSelect,cellStr:" + cellstr);

        // Unlike getViewData_getCell, an out-of-range address returns false here without a toast.
        if(cellstr == null){
            return false;
        }
        int Bindex = Integer.valueOf("B1".substring(1 , 2)); //表示第几个答题块（从1开始）
        String attrIndex = "value"; //"|"后面的部分，本函数不使用
        int rowindex;
        int colindex;
        if(cellstr.indexOf('|') != -1){
            attrIndex = cellstr.substring(cellstr.indexOf('|') + 1);
            cellstr = cellstr.substring(0, cellstr.indexOf('|'));  //去除"|"及其后面的部分
        }

        //切割字符串
        String[] strarr=cellstr.trim().split("\\.");

        String rowstr = strarr[0].trim();
        rowindex = Integer.valueOf(rowstr.substring(1, rowstr.length()));   //行号
        colindex = Integer.valueOf(strarr[1].trim()); //列号
        LogUtils.logI("isorc_global_tag", "getViewData_Cell_isSelect,Bindex:" + Bindex +
                ",rowindex:" + rowindex + ",colindex:" + colindex);

        if((Bindex > cqViewData.getBlock().size()) || (Bindex < 1)){
            return false;
        }
        if((rowindex > cqViewData.getBlock().get(Bindex - 1).getRow()) || (rowindex < 1)){
            return false;
        }
        if((colindex > cqViewData.getBlock().get(Bindex -1).getCol()) || (colindex < 1)){
            return false;
        }
        int l = (rowindex - 1) * cqViewData.getBlock().get(Bindex - 1).getCol() + (colindex - 1); //直接根据行列号在Celldata中得到某个cell数据
        CellViewData cd = cqViewData.getBlock().get(Bindex - 1).getCellViewData().get(l); //选中的Cell数据

        if(cd.getCellAttr().equals("editText")){
            if(!((EditText)(cd.getView())).getText().toString().trim().equals("")){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("radio")){
            String text = cd.getRadioSelected();    //1表示选中
            // Only the exact text "1" counts as selected.
            if(text.equals("1")){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("check")){
            if(((CheckBox)(cd.getView())).isChecked()){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("option")){
            Spinner spinner = (Spinner) cd.getView();
            // Position 0 is taken as the unselected entry. An empty spinner reports -1 and is also
            // false.
            if(spinner.getSelectedItemPosition() >= 1){ //索引0表示未选择
                return true;
            }
        }

        else if(cd.getCellAttr().equals("checkBoxSort")){
            String text = cd.getCheckSortSelected();    //未选中的单元格为空字符串
            if(!text.equals("")){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("date")){
            if(!((TextView)(cd.getView())).getText().toString().trim().equals("")){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("time")){
            if(!((TextView)(cd.getView())).getText().toString().trim().equals("")){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("intInput")){
            if(!((EditText)(cd.getView())).getText().toString().trim().equals("")){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("doubleInput")){
            String text = ((EditText)(cd.getView())).getText().toString().trim();
            LogUtils.logI("isorc_global_tag", "getViewData_Cell_isSelect,value:" + text);
            if(!text.equals("")){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("numberInput")){
            if(!((EditText)(cd.getView())).getText().toString().trim().equals("")){
                return true;
            }
        }
        // Empty fields and control types not listed here count as not selected.
        return false;
    }

}
