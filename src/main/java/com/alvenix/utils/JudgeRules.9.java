package com.alvenix.utils;

import android.content.Context;
import android.widget.Toast;
import com.alvenix.data.OperData;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.RandGroupData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class JudgeRules {

    //校验Url链接单元格
    public static Boolean CheckUrl(CqViewData cq, Context context,Map<String, OperData> oper_datas,String op_request_ret,String op_getinfo_ret)
    {
        //校验Url链接单元格
        if(cq.getBlock().size()==0)
            return true;
        // Returns false with a toast at the first failing url cell. Returns true when there are no
        // blocks or every url cell passes.
        int block_rows=cq.getBlock().get(0).getRow();
        int block_cols=cq.getBlock().get(0).getCol();
        List<CellViewData> block_td_arr_Final=cq.getBlock().get(0).getCellViewData();
        for (int i = 0; i < block_rows; i++) {
            for (int j = 0; j < block_cols; j++) {
                // Cells are stored row-major, so cell (i, j) is at i*block_cols+j. Only the first
                // block is checked.
                CellViewData cell=block_td_arr_Final.get(i*block_cols+j);
                if(cell.getCellAttr().equals("url"))
                {
                    LogUtils.logI("isorc_global_tag","CheckUrl,url:"+cell.getUrl()+",query:"+cell.getQuery()+",search:"+cell.getSearch());
                    String cell_query=cell.getQuery();
                    // Only a trailing '1' in the status strings passes; any other last character
                    // fails the check.
                    if(cell.getSearch().equals("1") && op_getinfo_ret.endsWith("1")==false)
                    {
                        Toast.makeText(context, "请点击【获取信息】按钮,核对相关信息", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if(cell_query.equals("1"))
                    {
                        if (op_getinfo_ret.endsWith("1")==false)
                        {
                            Toast.makeText(context, "请点击【获取信息】按钮,获取相关信息核对", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        if(op_request_ret.endsWith("1")==false)
                        {
                            Toast.makeText(context,"获取信息失败,服务器不存在相关信息记录，请检查输入值是否正确！",Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                  // This break leaves only the column loop, so a url cell in every row is still
                  // checked.
                  break;
                }
            }
        }
        return true;
    }

    //编辑栏目内容，把内容里面包含{}的内容替换成相应的变量值。如driver{branch_code}_{driver_num},其中branch_code,driver_num是之前定义的变量
    public static String subjectContentReplace(Context context, Map<String, OperData> oper_datas,String templateStr){
        //把内容里面包含{}的内容替换成相应的变量值
        String regex = "\\{[?\\w]*\\}";
        // The pattern matches braces that hold only word characters or '?'. Example: with
        // branch_code read as A1 and driver_num as 7, "driver{branch_code}_{driver_num}" becomes
        // "driverA1_7". Unknown names stay in the text and raise a toast.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(templateStr);
        while (matcher.find()) {
            String replaceStr=matcher.group();
            String variable=replaceStr.substring(1,replaceStr.length()-1);
            LogUtils.logI("isorc_global_tag","replace string:"+replaceStr+", variable:"+variable);
            if(oper_datas.containsKey(variable))
                templateStr=templateStr.replace(replaceStr,OperData.getVariableStr(oper_datas.get(variable)));
            else
                Toast.makeText(context, "表达式("+replaceStr+")有误：定义的变量("+variable+")找不到！)", Toast.LENGTH_SHORT).show();
        }
        return templateStr;
    }

    //解析转换表达式: xxx(数据对象.名称,变量,目标变量), 按json数据把变量值转换后存入目标变量
    public static Boolean deposeScript_translate(Context context,Map<String, OperData> oper_datas,String script,String json_script) {
        // Returns true on error. Returns false on success, or when the script has no parentheses,
        // in which case nothing is changed. The JSON must be an array of objects with "name" and
        // "values", and each value must hold "key" and "value". The part after the first '.' of
        // the first parameter selects the name.
        String destVariableValue="";
        Boolean have_error=false;
        try {
            if (json_script == null || json_script.equals("")) {
                Toast.makeText(context, "解析表达式(" + script + ")有误,数据未定义！)", Toast.LENGTH_SHORT).show();
                have_error = true;
            } else {
                int i_left_pos = script.indexOf('(');
                int i_rigth_pos = script.indexOf(')');
                //没有括号时不做处理
                if (i_left_pos != -1 && i_rigth_pos != -1) {
                    // Parameters are taken between the last '(' and the last ')', with all spaces
                    // removed. split drops trailing empty parts, so "a.b,v," counts as two
                    // parameters and is rejected. A ')' placed before '(' makes substring throw,
                    // which the catch below reports.
                    String i_str_arr_part = script.substring(script.lastIndexOf('(') + 1, script.lastIndexOf(')')).trim().replace(" ", "");
                    String[] i_arr_str_param = i_str_arr_part.split(",");
                    if (i_arr_str_param.length != 3) {
                        Toast.makeText(context, "解析表达式(" + script + ")有误,参数有误！)", Toast.LENGTH_SHORT).show();
                        have_error = true;
                    } else {
                        String source_name = i_arr_str_param[0];
                        if (source_name.indexOf('.') == -1) {
                            Toast.makeText(context, "表达式(" + script + ")有误,数据对象(" + source_name + ")定义出错！)", Toast.LENGTH_SHORT).show();
                            //源数据对象有误
                            have_error = true;
                        } else {
                            String variable_name = i_arr_str_param[1];
                            String dest_return_var_name = i_arr_str_param[2];
                            if (oper_datas.containsKey(variable_name) == true) {//变量是否存在
                                //变量存在，取该变量的值
                                OperData odPas_Var = oper_datas.get(variable_name); //变量；
                                variable_name = OperData.getVariableStr(odPas_Var);
                                destVariableValue = variable_name;
                                JSONArray jsonArray = new JSONArray(json_script);

                                String key_name = "";
                                key_name = source_name.substring(source_name.indexOf('.') + 1);

                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(a);
                                    if (jsonobject.getString("name").equals(key_name)) {
                                        JSONArray value_list = jsonobject.getJSONArray("values");
                                        // If no key matches, the target keeps the variable's own
                                        // value. If several keys match, the last one wins, because
                                        // the loop does not stop.
                                        destVariableValue = variable_name;
                                        for (int b = 0; b < value_list.length(); b++) {
                                            JSONObject object_value = value_list.getJSONObject(b);
                                            if (object_value.getString("key").equals(variable_name)) {
                                                destVariableValue = object_value.getString("value");
                                            }
                                        }
                                        // Only the first entry with the matching name is used.
                                        break;
                                    }

                                }
                                // The target is created or overwritten as a type 1 variable
                                // holding the string.
                                OperData.add_Or_Update_OperData(oper_datas, 1, dest_return_var_name, 0, 0.0, destVariableValue);
                            } else {
                                Toast.makeText(context, "解析表达式(" + script + ")有误,变量(" + variable_name + ")不存在！)", Toast.LENGTH_SHORT).show();
                                have_error = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logE("isorc_global_tag","deposeScript_translate",e);
            Toast.makeText(context, "解析表达式(" + script + ")发生异常！)", Toast.LENGTH_SHORT).show();
            have_error = true;
        }
        return have_error;
    }


    //解析枚举表达式: xxx(数据对象.名称,变量,目标变量), 变量值在枚举列表中时目标变量为1,否则为0
    public static Boolean deposeScript_enumerate(Context context,Map<String, OperData> oper_datas,String script,String json_script) {
        // Uses the same script syntax, JSON layout and return convention as
        // deposeScript_translate.
        Boolean have_error=false;
        try {
            if (json_script == null || json_script.equals("")) {
                Toast.makeText(context, "解析表达式(" + script + ")有误,数据未定义！)", Toast.LENGTH_SHORT).show();
                have_error = true;
            } else {
                int i_left_pos = script.indexOf('(');
                int i_rigth_pos = script.indexOf(')');
                //没有括号时不做处理
                if (i_left_pos != -1 && i_rigth_pos != -1) {
                    String i_str_arr_part = script.substring(script.lastIndexOf('(') + 1, script.lastIndexOf(')')).trim().replace(" ", "");
                    String[] i_arr_str_param = i_str_arr_part.split(",");
                    if (i_arr_str_param.length != 3) {
                        Toast.makeText(context, "解析表达式(" + script + ")有误,参数有误！)", Toast.LENGTH_SHORT).show();
                        have_error = true;
                    } else {
                        String source_name = i_arr_str_param[0];
                        if (source_name.indexOf('.') == -1) {
                            Toast.makeText(context, "表达式(" + script + ")有误,数据对象(" + source_name + ")定义出错！)", Toast.LENGTH_SHORT).show();
                            //源数据对象有误
                            have_error = true;
                        } else {
                            String variable_name = i_arr_str_param[1];
                            String dest_return_var_name = i_arr_str_param[2];
                            if (oper_datas.containsKey(variable_name) == true) {//变量是否存在
                                //变量存在，取该变量的值
                                OperData odPas_Var = oper_datas.get(variable_name); //变量；
                                variable_name = OperData.getVariableStr(odPas_Var);
                                JSONArray jsonArray = new JSONArray(json_script);
                                String key_name = "";
                                key_name = source_name.substring(source_name.indexOf('.') + 1);
                                boolean have_exist = false;
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(a);
                                    if (jsonobject.getString("name").equals(key_name)) {
                                        JSONArray value_list = jsonobject.getJSONArray("values");
                                        for (int b = 0; b < value_list.length(); b++) {
                                            JSONObject object_value = value_list.getJSONObject(b);
                                            String search_key=object_value.getString("key");
                                            if(odPas_Var.getType()== 0 || odPas_Var.getType()==2)
                                            {
                                                // For type 0 or 2 variables, a key containing '-' is
                                                // an inclusive integer range, so "4-12" matches 4, 7
                                                // and 12. A key like "-3" splits into an empty first
                                                // part, fails to parse and is skipped, as is any
                                                // range or variable that is not an integer. Only the
                                                // first two parts of "1-3-5" are used.
                                                if(search_key.indexOf('-')!=-1)
                                                {
                                                    //支持 1-3 or 4-12
                                                    String[] int_range={"0","0"};
                                                    int_range=search_key.split("-");
                                                    try
                                                    {
                                                        int int_from=Integer.parseInt(int_range[0]);
                                                        int int_to=Integer.parseInt(int_range[1]);
                                                        int int_search_key=Integer.parseInt(variable_name);
                                                        if(int_search_key>=int_from && int_search_key<=int_to)
                                                            have_exist=true;
                                                    } catch (Exception e11) {

                                                    }

                                                }
                                                else
                                                {
                                                    if (search_key.equals(variable_name)) {
                                                        have_exist = true;
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                if (search_key.equals(variable_name)) {
                                                    have_exist = true;
                                                }
                                            }
                                        }
                                        break;
                                    }

                                }
                                // The target becomes a type 0 variable holding 1 when any key
                                // matched, otherwise 0. If no entry has the name, the result is
                                // also 0.
                                OperData.add_Or_Update_OperData(oper_datas, 0, dest_return_var_name,have_exist==true?1:0, 0.0, "");
                            } else {
                                Toast.makeText(context, "解析表达式(" + script + ")有误,变量(" + variable_name + ")不存在！)", Toast.LENGTH_SHORT).show();
                                have_error = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logE("isorc_global_tag", "deposeScript_enumerate", e);
            Toast.makeText(context, "解析表达式(" + script + ")发生异常！)", Toast.LENGTH_SHORT).show();
            have_error = true;
        }
        return have_error;
    }

    /**
     * 功能.行随机处理
     */
    public static Boolean RandowRow(BlockData pop_block,int rows ,int cols,Map<Integer, Integer> rand_Map) {
        //行处理随机处理
        Boolean hasRand = false;
        // Fills rand_Map with display row -> source row, both 0-based. Big and small item rows in
        // the groups are 1-based. Returns true whenever a non-empty rand type is set, even for a
        // type other than 1 to 4, which leaves the map untouched. Non-numeric row values throw
        // here and are not caught.
        if(pop_block.getRandType() != null && pop_block.getRandType().equals("")==false)
        {
            //随机
            List<RandGroupData> randgroup_list=pop_block.getRandGroup();
            int startRow=-1;
            if(pop_block.getRandStartRow() != null && pop_block.getRandStartRow().trim().equals("")==false)
                startRow=Integer.parseInt(pop_block.getRandStartRow().trim())-1;
            int endRow=100000;
            if(pop_block.getRandEndRow() != null && pop_block.getRandEndRow().trim().equals("")==false)
                endRow=Integer.parseInt(pop_block.getRandEndRow().trim())-1;
            if(pop_block.getRandType().equals("1"))
            {
                //大项随机，小项不随机
                //一次性布局大项 ,一起随机
                List<Integer> lst_r=new ArrayList<Integer>();
                for (RandGroupData r_group : randgroup_list)
                    lst_r.add(Integer.parseInt(r_group.getBigItemRow()));

                Collections.shuffle(lst_r);
                LogUtils.logI("isorc_global_tag","RandowRow,lst_r:"+lst_r);
                for (int r_i=0; r_i<rows;r_i++)
                {
                    // Only rows strictly between startRow and endRow are randomized. Both limits
                    // are 0-based after the -1, so a configured start of 2 and end of 10 give
                    // startRow 1 and endRow 9, and 0-based rows 2..8 (rows 3..9 counting from 1)
                    // are shuffled. Rows outside this range map to themselves.
                    if (r_i>startRow  && r_i<endRow)
                    {
                        // On the first in-range row, all groups are laid out back to back from
                        // r_i, each big item followed by its small items, and r_i advances once
                        // per written row. Example with no start row: groups 1{2,3} and 4{5},
                        // shuffled to [4,1], give 0->3, 1->4, 2->0, 3->1, 4->2.
                        for (int i22 = 0; i22 < lst_r.size(); i22++) {
                            int i_group_big_index=lst_r.get(i22);
                            rand_Map.put(r_i,i_group_big_index-1);
                            r_i++;
                            //大项后面跟着它的小项
                            for (RandGroupData group_i : randgroup_list)
                            {
                                // Groups are matched by big item row number; if two groups share
                                // one, only the first group's small items are laid out.
                                if(Integer.parseInt(group_i.getBigItemRow())==i_group_big_index)
                                {
                                    for (int r_group_i = 0; r_group_i < group_i.getSmallItemRow().size(); r_group_i++) {
                                        //给大项对应的小项排序
                                        int i_small_index=Integer.parseInt(group_i.getSmallItemRow().get(r_group_i));
                                        rand_Map.put(r_i,i_small_index-1);
                                        r_i++;
                                    }
                                    break;
                                }
                            }
                        }
                        // Steps back one row, because the writes above already moved r_i past the
                        // last written row and the for loop adds one again.
                        r_i--;
                    }
                    else
                    {
                        rand_Map.put(r_i,r_i);
                    }
                }
            }
            else if(pop_block.getRandType().equals("2"))
            {
                //大项固定，小项随机
                int index_td=0;
                for (int r_i=0; r_i<rows;r_i++)
                {
                    // Groups stay in configured order; only the small items inside each group are
                    // shuffled.
                    if (r_i>startRow  && r_i<endRow)
                    {
                        for (RandGroupData group_i : randgroup_list)
                        {
                            //大项不需要随机
                            index_td=Integer.parseInt(group_i.getBigItemRow())-1;
                            rand_Map.put(r_i,index_td);
                            r_i++;
                            List<Integer> lst_r=new ArrayList<Integer>();
                            for (int r_group_i = 0; r_group_i < group_i.getSmallItemRow().size(); r_group_i++) {
                                lst_r.add(Integer.parseInt(group_i.getSmallItemRow().get(r_group_i)));
                            }
                            Collections.shuffle(lst_r);
                            LogUtils.logI("isorc_global_tag","RandowRow,lst_r:"+lst_r);
                            for (int r_group_i = 0; r_group_i < lst_r.size(); r_group_i++) {
                                //随机后的小项
                                index_td=lst_r.get(r_group_i)-1;
                                rand_Map.put(r_i,index_td);
                                r_i++;
                            }
                        }
                        r_i--;
                    }
                    else
                    {
                        rand_Map.put(r_i,r_i);
                    }
                }
            }
            else if(pop_block.getRandType().equals("3"))
            {
                //大项随机，小项随机
                List<Integer> lst_r=new ArrayList<Integer>();
                // Big items are shuffled, and then each group's small items are shuffled
                // separately.
                for (RandGroupData r_group : randgroup_list)
                    lst_r.add(Integer.parseInt(r_group.getBigItemRow()));

                Collections.shuffle(lst_r);
                int index_td=0;
                for (int r_i=0; r_i<rows;r_i++)
                {
                    if (r_i>startRow  && r_i<endRow)
                    {
                        for (int i2 = 0; i2 < lst_r.size(); i2++) {
                            int index=lst_r.get(i2);
                            rand_Map.put(r_i,index-1);
                            r_i++;
                            //大项对应的小项也随机
                            for (RandGroupData group_i : randgroup_list)
                            {
                                if(Integer.parseInt(group_i.getBigItemRow())==index)
                                {
                                    List<Integer> lst_r2=new ArrayList<Integer>();
                                    for (int r_group_i = 0; r_group_i < group_i.getSmallItemRow().size(); r_group_i++) {
                                        lst_r2.add(Integer.parseInt(group_i.getSmallItemRow().get(r_group_i)));
                                    }
                                    Collections.shuffle(lst_r2);
                                    for (int r_group_i = 0; r_group_i < lst_r2.size(); r_group_i++) {
                                        //给大项对应的小项排序
                                        index_td=lst_r2.get(r_group_i)-1;
                                        rand_Map.put(r_i,index_td);
                                        r_i++;
                                    }
                                    break;
                                }
                            }
                        }
                        r_i--;
                    }
                    else
                    {
                        rand_Map.put(r_i,r_i);
                    }
                }
            }
            else if(pop_block.getRandType().equals("4"))
            {
                //范围内所有行都随机
                //待排序的行
                List<Integer> lst_r=new ArrayList<Integer>();
                List<Integer> lst_r2=new ArrayList<Integer>();
                // Every in-range row is collected twice. Shuffling the second copy gives a
                // permutation, so each in-range row maps to an in-range row and no source row is
                // used twice.
                for (int r_i=0; r_i<rows;r_i++)
                {
                    if (r_i>startRow  && r_i<endRow)
                    {
                        lst_r.add(r_i);
                        lst_r2.add(r_i);
                    }
                    else
                    {
                        rand_Map.put(r_i,r_i);
                    }
                }
                Collections.shuffle(lst_r2);
                for (int r_i = 0; r_i < lst_r.size(); r_i++) {
                    rand_Map.put(lst_r.get(r_i),lst_r2.get(r_i));
                }

            }

            LogUtils.logI("isorc_global_tag","RandowRow,rand_Map:"+rand_Map+",startRow:"+startRow+",endRow:"+endRow);

            hasRand=true;
        }
        return hasRand;
    }

    //（在有随机的状况下，模板里配置了单元格表达式的，需要转换）. 先暂时行支持. 如C1.url 转换为C5.url,其中5是根据随机数组生成的新的下标。
    //C1 表示 第一行,url 表示属性
    public static String CellStr_Tranfer_CheckHasRand(String cellName,CqViewData cq) {
        // Only the first block's map is consulted; without a random map the name is returned
        // unchanged.
        String cellStr_tranfer=cellName;
        if (cq != null && cq.getBlock() != null && cq.getBlock().size() > 0) {
            //获取第一个表格
            BlockViewData cq_pop_block = cq.getBlock().get(0);
            if (cq_pop_block.getHasRand()) {
                Map<Integer, Integer> rand_Map=cq_pop_block.getRand_map();
                String cols_str_arr_part = cellName.trim();
                String[] arr_params = cols_str_arr_part.split("\\.");
                if(arr_params.length==2) {
                    // The row number is everything after the first character of the part before
                    // the dot, and it is 1-based. A value that is not a number throws here.
                    int row_i_8 = Integer.valueOf(arr_params[0].trim().substring(1, arr_params[0].trim().length())).intValue()-1;
                    // Reverse lookup finds the display row that now shows the source row; with
                    // 4->0 in the map, "C1.url" becomes "C5.url". If nothing matches, or the name
                    // is not of the form X.prop, the name is returned unchanged.
                    for (Map.Entry<Integer, Integer> entry : rand_Map.entrySet()) {
                        if(entry.getValue().intValue()==row_i_8)
                        {
                            cellStr_tranfer="C"+(entry.getKey().intValue()+1)+"."+arr_params[1].trim();
                            break;
                        }
                    }
                }
            }
        }
        LogUtils.logI("isorc_global_tag","CellStr_Tranfer_CheckHasRand,cellStr:"+cellName+",cellStr_tranfer:"+cellStr_tranfer);
        return cellStr_tranfer;
    }

    //（在有随机的状况下，模板里配置了单元格表达式的，需要转换）. 先暂时行支持. 如行1 转换为行5,其中5是根据随机数组生成的新的下标。
    public static int Row_Tranfer_CheckHasRand(int row,CqViewData cq) {
        int row_tranfer=row;
        if (cq != null && cq.getBlock() != null && cq.getBlock().size() > 0) {
            //获取第一个表格
            BlockViewData cq_pop_block = cq.getBlock().get(0);
            if (cq_pop_block.getHasRand()) {
                Map<Integer, Integer> rand_Map=cq_pop_block.getRand_map();
                // row is 0-based here, like the map values. With 4->0 in the map, row 0 becomes 4,
                // and a row that no entry points to is returned as is.
                for (Map.Entry<Integer, Integer> entry : rand_Map.entrySet()) {
                    if(entry.getValue().intValue()==row)
                    {
                        row_tranfer=entry.getKey().intValue();
                        break;
                    }
                }
            }
        }
        LogUtils.logI("isorc_global_tag","Row_Tranfer_CheckHasRand,row:"+row+",row_tranfer:"+row_tranfer);
        return row_tranfer;
    }

}
