package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alvenix.data.OperData;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.GroupCellData;
import com.alvenix.qc.data.ResultCqData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JudgeRules {

	/**
	 * 脚本语句 SetMask(?a,n)：按 n 设置变量 ?a 的掩码位<br>
	 *
	 * @param context
	 * @param map 脚本变量表
	 * @param data 题目上下文
	 * @param rule script标签中的条目规则
	 * @param isWriteBlock 传入是否为作答状态
	 * @param resultCqData 结果数据集
	 * @return true 表示脚本语句有误
	 */
	public static Boolean SetMask(Context context, Map<String,OperData> map, CqViewData data, String rule
			, boolean isWriteBlock, ResultCqData resultCqData){
		String judge;//(?a,0)
		String param1;//?a
		String param2;//0
		int var_tmp;
		// The argument text runs from the first "(" to the last ")". Only the first two
		// comma-separated items are used, and any further items are ignored.
		judge=rule.substring(rule.indexOf("(")+1,rule.lastIndexOf(")"));
		String[] ss=judge.split(",");
		if(ss.length<2){
			Toast.makeText(context, "脚本语句("+rule+")不正确", Toast.LENGTH_SHORT).show();
			return true;
		}
		param1=ss[0].trim();
		try{
			param2=ss[1].trim();
			var_tmp=Integer.valueOf(param2);
		}catch(Exception ee){
			Toast.makeText(context, "脚本语句("+rule+")不正确", Toast.LENGTH_SHORT).show();
			return true;
		}
		// The parse above only validates param2. What gets masked is the variable's current value,
		// or 0 when the variable is absent.
		var_tmp=map.containsKey(param1)?map.get(param1).getIntValue():0;
		var_tmp=Utils.setMask(var_tmp, Integer.valueOf(param2));

        if(map.containsKey(param1)){
            map.get(param1).setIntValue(var_tmp);
        }else{
            // A variable missing from the table is created with type 0 and holds the new mask.
            OperData sj=new OperData();
            sj.setType(0);
            sj.setIntValue(var_tmp);
            map.put(param1, sj);
        }

		LogUtils.logI("isorc_global_tag", "SetMask,>>>"+rule+",var_tmp:"+var_tmp);
		return  false;
	}

	/**
	 * 脚本语句 ClearMask(?a)：清除变量 ?a 的掩码，变量不存在时新建为0
	 * @return true 表示脚本语句有误
	 */
	public static Boolean ClearMask(Context context, Map<String,OperData> map, CqViewData data, String rule, boolean isWriteBlock, ResultCqData resultCqData){
		String judge;
		String param1;
		int var_tmp;
		judge=rule.substring(rule.indexOf("(")+1,rule.lastIndexOf(")"));
		// The whole untrimmed text between the brackets is the variable name, and it must begin
		// with "?".
		if(!judge.startsWith("?")){
			Toast.makeText(context, "脚本语句("+rule+")不正确", Toast.LENGTH_SHORT).show();
			return true;
		}
		param1=judge;

		if(map.containsKey(param1)){
			OperData sj=map.get(param1);
			var_tmp=Utils.clearMask(sj.getIntValue());
			sj.setIntValue(var_tmp);
		}else{
			// A missing variable is added with type 0 and value 0 instead of being reported as an
			// error.
			OperData sj=new OperData();
			sj.setType(0);
			sj.setIntValue(0);
			map.put(param1, sj);
		}

		return  false;
	}
	/**
	 * <pre>
	 * 掩码的显示或隐藏
	 * maskRow=?a;?b（多个变量用;分隔，每个变量对应31行）
	 * maskCol=?b
	 * maskGroup=?c
	 * 类型 1：隐藏掩码位对应的行/列/组
	 * 类型 0：只保留掩码位对应的行/列/组，其余隐藏
	 * </pre>
	 * 
	 */
	public static void MaskCheck(CqViewData data,Context context, CqData cqData, Map<String, OperData> map)
    {
		//行掩码
		Boolean isMaskRow=false;
		// Row, column and group masks run in that order, and each one only hides cells and never
		// restores them. So a cell hidden by any mask stays hidden.
		String maskRow="";
		int maskRow_value=0;
		String maskRowType="";
		Boolean isRwoHide = false;
		String[] maskRow_list={};

		if (cqData.getMaskRow()!=null&&!cqData.getMaskRow().equals("")) {
			maskRow = cqData.getMaskRow();
			// Only the whole string is tested for a leading "?". A type other than "0" or "1"
			// leaves all rows untouched.
			if(maskRow.startsWith("?")) isMaskRow = true;
			maskRowType=cqData.getMaskRowType();
			if(maskRowType!=null && !maskRowType.equals("")) {
				if (maskRowType.equals("1")||maskRowType.equals("0")) {
					isRwoHide = true;
				}
			}
		}

		LogUtils.logI("isorc_global_tag", "maskRow:"+maskRow+",maskRowType:"+maskRowType+",isMaskRow:"+isMaskRow+",isRowHide:"+isRwoHide);

		if(isMaskRow) {
			if(isRwoHide){
				maskRow_list = maskRow.split(";");
				List<Integer> list_key = new ArrayList<Integer>();
				for(int i=0;i<maskRow_list.length;i++){
					// Names are matched exactly as written between the semicolons, with no
					// trimming. A name's position in the list decides which 31-row band it covers.
					if(map.containsKey(maskRow_list[i])) {
						list_key.add(map.get(maskRow_list[i])
								.getIntValue());
					}else{
						list_key.add(0);//掩码变量不存在时按0处理
					}
				}
				BlockViewData bvdInfo = data.getBlock().get(0);
				int rowSize = bvdInfo.getRow();
				int colSize = bvdInfo.getCol();
				if(maskRowType.equals("1")) {
					for (int i = 0; i < rowSize; i++) {
						int rowIndexByRand = Row_Tranfer_CheckHasRand(i,data);
						// Row i reads variable i/31 at bit i%31. With maskRow=?a;?b, row 40 uses
						// ?b at bit 9.
						int maskRow_value_idx=i/31;//每个掩码变量存31行
						int maskRow_value_i=i%31;
						// Rows past the band of the last listed variable are left untouched in
						// this branch.
						if(maskRow_value_idx<list_key.size())
						{
							maskRow_value = list_key.get(maskRow_value_idx);
	
							LogUtils.logI("isorc_global_tag", "maskRow_value:"+maskRow_value+",maskRow_value_idx:"+maskRow_value_idx);
							if (Utils.checkMask(maskRow_value, maskRow_value_i))// 隐藏本行
							{
								int leftViewHeigth=0;
								for(int j=0;j<colSize;j++){
									int itemIndex = rowIndexByRand * colSize + j;
									if(itemIndex < bvdInfo.getCellViewData().size()) {
										CellViewData cvdInfo2 = bvdInfo.getCellViewData().get(itemIndex);
										int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
										int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
										cvdInfo2.getView().measure(w, h);
										int msrdHeight= cvdInfo2.getView().getMeasuredHeight();
										if(leftViewHeigth<msrdHeight) leftViewHeigth=msrdHeight;
									}
								}
								
								for(int j=0;j<colSize;j++){
									int itemIndex = rowIndexByRand * colSize + j;
									CellViewData cvdInfo=bvdInfo.getCellViewData().get(itemIndex);
									cvdInfo.getView().setEnabled(false);
									cvdInfo.getView().setClickable(false);
									cvdInfo.getView().setBackgroundColor(context.getResources().getColor(R.color.mask_gray));
									// Cells of these five kinds hide their own view. Any other
									// kind hides its parent, which must be a LinearLayout or the
									// cast throws.
									if(cvdInfo.getCellAttr().equals("text")
											||cvdInfo.getCellAttr().equals("radio")
											||cvdInfo.getCellAttr().equals("date")
											||cvdInfo.getCellAttr().equals("time")
											||cvdInfo.getCellAttr().equals("url")){
										cvdInfo.getView().setVisibility(View.GONE);
									}else{
										LinearLayout leftViewBody = (LinearLayout) cvdInfo.getView().getParent();
										leftViewBody.setVisibility(View.GONE);
									}
									
									// checkQcGroup reads IsMaskHide "1" to skip the limits of any
									// group that holds this cell.
									cvdInfo.setIsValueNotChange("1");
									cvdInfo.setIsMaskHide("1");
								}
							}
						}
					}
				}else if(maskRowType.equals("0")){
					//掩码位对应的行保留，其余行隐藏
					List<Integer> lst_mark = new ArrayList<Integer>();
					for (int i = 0; i < rowSize; i++) {
						int rowIndexByRand = Row_Tranfer_CheckHasRand(i,data);
						int maskRow_value_idx=i/31;//每个掩码变量存31行
						int maskRow_value_i=i%31;
						if(maskRow_value_idx<list_key.size()){
							if(Utils.checkMask(list_key.get(maskRow_value_idx), maskRow_value_i)){
								lst_mark.add(rowIndexByRand);
							}
						}
					}
									
					// The marked set holds rows returned by Row_Tranfer_CheckHasRand, and this
					// pass compares it against plain cell rows. Rows past the band of the last
					// listed variable are never marked, so they are hidden.
					for (int i = 0; i < rowSize; i++) {
						if(lst_mark.contains(i)) continue;
						for(int j=0;j<colSize;j++){
							int itemIndex = i * colSize + j;
							if(itemIndex < bvdInfo.getCellViewData().size()) {
								CellViewData cvdInfo = bvdInfo.getCellViewData().get(itemIndex);
								cvdInfo.getView().setEnabled(false);
								cvdInfo.getView().setClickable(false);
								cvdInfo.getView().setBackgroundColor(context.getResources().getColor(R.color.mask_gray));
								if (cvdInfo.getCellAttr().equals("text") || cvdInfo.getCellAttr().equals("radio") || cvdInfo.getCellAttr().equals("date") || cvdInfo.getCellAttr().equals("time") || cvdInfo.getCellAttr().equals("url")) {
									cvdInfo.getView().setVisibility(View.GONE);
								} else {
									LinearLayout leftViewBody = (LinearLayout) cvdInfo.getView().getParent();
									leftViewBody.setVisibility(View.GONE);
								}
								cvdInfo.setIsValueNotChange("1");
								cvdInfo.setIsMaskHide("1");
							}
						}
					}
				}
			}
		}
		
		//列掩码
		Boolean isMaskCol=false;
		String maskCol="";
		int maskCol_value=0;
		String maskColType="";
		Boolean isColHide = false;
		if(cqData.getMaskCol()!=null && !cqData.getMaskCol().equals("")) {
			maskCol = cqData.getMaskCol();
			// Unlike the row mask, a column variable missing from the table turns column masking
			// off entirely. Only a single variable is read, and bit i stands for column i.
			if(maskCol.startsWith("?") && map.containsKey(maskCol)) {
				maskCol_value = map.get(maskCol).getIntValue();
				isMaskCol = true;
			}
			maskColType=cqData.getMaskColType();
			if(maskColType!=null && !maskColType.equals("")){
				if (maskColType.equals("1")||maskColType.equals("0")) {
					isColHide = true;
				}
			}
		}
		
		LogUtils.logI("isorc_global_tag", "maskCol:"+maskCol+",maskColType:"+maskColType+",isMask:"+isMaskCol+",isHide:"+isColHide+",maskCol_value:"+maskCol_value);
		if (isMaskCol) {
			if(isColHide){
				BlockViewData bvdInfo = data.getBlock().get(0);
				int rowSize = bvdInfo.getRow();
				int colSize = bvdInfo.getCol();
				if(maskColType.equals("1")){
					for (int i = 0; i < colSize; i++) {
						
						if(Utils.checkMask(maskCol_value, i))
						{
							for(int j=0;j<rowSize;j++)
							{
								int itemIndex = j*colSize + i;
								if(itemIndex < bvdInfo.getCellViewData().size()) {
									CellViewData cvdInfo = bvdInfo.getCellViewData().get(itemIndex);
									cvdInfo.getView().setEnabled(false);
									cvdInfo.getView().setClickable(false);
									cvdInfo.getView().setBackgroundColor(context.getResources().getColor(R.color.mask_gray));
									if(cvdInfo.getCellAttr().equals("text")||cvdInfo.getCellAttr().equals("radio")
											||cvdInfo.getCellAttr().equals("date")||cvdInfo.getCellAttr().equals("time")
											||cvdInfo.getCellAttr().equals("url")){
										
										cvdInfo.getView().setVisibility(View.GONE);
									}else{
										LinearLayout leftViewBody = (LinearLayout) cvdInfo.getView().getParent();
										leftViewBody.setVisibility(View.GONE);
									}
									int leftViewHeigth=0;
									for(int k=0;k<colSize;k++){
										int itemIndex2 = j*colSize + k;
										CellViewData cvdInfo2=bvdInfo.getCellViewData().get(itemIndex2);
										int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
										int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
										cvdInfo2.getView().measure(w, h);
										int msrdHeight= cvdInfo2.getView().getMeasuredHeight();
										if(leftViewHeigth<msrdHeight) leftViewHeigth=msrdHeight;
										
									}
									cvdInfo.setIsValueNotChange("1");
									cvdInfo.setIsMaskHide("1");
									if(cvdInfo.getCellAttr().equals("text"))
										((TextView) cvdInfo.getView()).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
								}
								
							}
							LogUtils.logI("isorc_global_tag", "Utils.checkMask(maskCol_value, i)>>>>maskCol_value:"+maskCol_value+",i:"+i);
						}
					}
				}else if (maskColType.equals("0")){
					//掩码位对应的列保留，其余列隐藏
					List<Integer> lst_mark = new ArrayList<Integer>();
					for (int i = 0; i < colSize; i++) {
						if(Utils.checkMask(maskCol_value, i))
						{
							lst_mark.add(i);
						}
					}
					// Every column whose bit is not set is hidden.
					for (int i = 0; i < colSize; i++) {
						if(lst_mark.contains(i))continue;
						
						for(int j=0;j<rowSize;j++) {
							int itemIndex = j*colSize + i;
							if(itemIndex < bvdInfo.getCellViewData().size()) {
								CellViewData cvdInfo = bvdInfo.getCellViewData().get(itemIndex);
								cvdInfo.getView().setEnabled(false);
								cvdInfo.getView().setClickable(false);
								cvdInfo.getView().setBackgroundColor(context.getResources().getColor(R.color.mask_gray));
								if (cvdInfo.getCellAttr().equals("text") || cvdInfo.getCellAttr().equals("radio") || cvdInfo.getCellAttr().equals("date") || cvdInfo.getCellAttr().equals("time") || cvdInfo.getCellAttr().equals("url")) {
									cvdInfo.getView().setVisibility(View.GONE);
								} else {
									LinearLayout leftViewBody = (LinearLayout) cvdInfo.getView().getParent();
									leftViewBody.setVisibility(View.GONE);
								}
								cvdInfo.setIsValueNotChange("1");
								cvdInfo.setIsMaskHide("1");
							}
						}
						
						LogUtils.logI("isorc_global_tag", "Utils.checkMask(maskCol_value, i)>>>>maskCol_value:"+maskCol_value+",i:"+i);
					}
				}
			}
		}
		
		
		//格子掩码
		Boolean isMaskGroup=false;
		String maskGroup="";
		int maskGroup_value=0;
		String maskGroupType="";
		Boolean isGroupHide = false;

		if(cqData.getMaskGroup()!=null && !cqData.getMaskGroup().equals("")) {
			maskGroup = cqData.getMaskGroup();
			// As with columns, a group variable missing from the table turns group masking off.
			if(maskGroup.startsWith("?") && map.containsKey(maskGroup)) {
				maskGroup_value = map.get(maskGroup).getIntValue();
				isMaskGroup = true;
			}
			maskGroupType=cqData.getMaskGroupType();
			if(maskGroupType!=null && !maskGroupType.equals("")){
				if (maskGroupType.equals("1")||maskGroupType.equals("0")) {
					isGroupHide = true;
				}
			}
		}
		
		//更新GROUP对应的CELL
		if (isMaskGroup) {
			if(isGroupHide){
				BlockViewData bvdInfo = data.getBlock().get(0);
				int rowSize = bvdInfo.getRow();
				int colSize = bvdInfo.getCol();
				List<GroupCellData> list_group = data.getGroup();
				if(maskGroupType.equals("1")){
					// Bit i selects the i-th entry of data.getGroup(), counting from 0.
					for (int i = 0; i < list_group.size(); i++) {
						if(Utils.checkMask(maskGroup_value, i))
						{
							List<String> list_cell = list_group.get(i).getCell();
							for (int j = 0; j < list_cell.size(); j++) {
								String cellNum = CellStr_Tranfer_CheckHasRand(list_cell.get(j),data);
								if(cellNum.startsWith("C") && cellNum.indexOf(".")!=-1){
									int cell_row = Integer.valueOf(cellNum.substring(1,cellNum.indexOf(".")));
									int cell_col = Integer.valueOf(cellNum.substring(cellNum.indexOf(".")+1));
									// Cell names are 1-based "C<row>.<col>". With colSize 4, C2.3
									// gives (2-1)*4+3-1 = 6. Names without a leading "C" or a "."
									// are skipped.
									int itemIndex = (cell_row-1)*colSize+cell_col-1;
									if(itemIndex < bvdInfo.getCellViewData().size()) {
										LogUtils.logI("isorc_global_tag", "cell_row:" + cell_row + ",cell_col:" + cell_col + ",list_group.size():" + list_group.size());
										CellViewData cvdInfo = bvdInfo.getCellViewData().get(itemIndex);
										cvdInfo.getView().setEnabled(false);
										cvdInfo.getView().setClickable(false);
										// Group masks leave the background colour as it is, unlike
										// row and column masks.
										if (cvdInfo.getCellAttr().equals("text") || cvdInfo.getCellAttr().equals("radio") || cvdInfo.getCellAttr().equals("date") || cvdInfo.getCellAttr().equals("time") || cvdInfo.getCellAttr().equals("url")) {
											cvdInfo.getView().setVisibility(View.GONE);
										} else {
											LinearLayout leftViewBody = (LinearLayout) cvdInfo.getView().getParent();
											leftViewBody.setVisibility(View.GONE);
										}

										//取本行各格子的最大高度
										int leftViewHeigth = 0;
										for (int k = 0; k < colSize; k++) {
											int itemIndex2 = (cell_row-1)*colSize + k;
											CellViewData cvdInfo2 = bvdInfo.getCellViewData().get(itemIndex2);
											int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
											int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
											cvdInfo2.getView().measure(w, h);
											int msrdHeight = cvdInfo2.getView().getMeasuredHeight();
											if (leftViewHeigth < msrdHeight) leftViewHeigth = msrdHeight;

										}
										// Only the group mask applies this: the hidden cell takes
										// the tallest measured height among the cells of its row.
										cvdInfo.getView().setMinimumHeight(leftViewHeigth);

										cvdInfo.setIsValueNotChange("1");
										cvdInfo.setIsMaskHide("1");
										if (cvdInfo.getCellAttr().equals("text"))
											((TextView) cvdInfo.getView()).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
									}
								}
							}
						}
					}
				}else if(maskGroupType.equals("0")){//掩码位对应组的格子存入数组，其余格子隐藏
					List<Integer> lst_mark = new ArrayList<Integer>();
					for (int i = 0; i < list_group.size(); i++) {
						if(Utils.checkMask(maskGroup_value, i))
						{
							List<String> list_cell = list_group.get(i).getCell();
							for (int j = 0; j < list_cell.size(); j++) {
								String cellNum = CellStr_Tranfer_CheckHasRand(list_cell.get(j),data);
								if(cellNum.startsWith("C") && cellNum.indexOf(".")!=-1) {
									int cell_row = Integer.valueOf(cellNum.substring(1, cellNum.indexOf(".")));
									int cell_col = Integer.valueOf(cellNum.substring(cellNum.indexOf(".") + 1));
									int itemIndex = (cell_row - 1) * colSize + cell_col - 1;
									if (itemIndex < bvdInfo.getCellViewData().size()) {
											LogUtils.logI("isorc_global_tag", "cell_row:" + cell_row + ",cell_col:" + cell_col + ",list_group.size():" + list_group.size());
											// A cell listed by several groups stays visible if any
											// one of those groups has its bit set.
											lst_mark.add(itemIndex);
									}
								}
							}
						}
					}

					for (int i = 0; i < rowSize; i++) {
						for(int j=0;j<colSize;j++){
							int itemIndex = i * colSize + j;

							if(itemIndex < bvdInfo.getCellViewData().size()) {
								if(lst_mark.contains(itemIndex)) continue;//be displayed so skip
								CellViewData cvdInfo = bvdInfo.getCellViewData().get(itemIndex);
								cvdInfo.getView().setEnabled(false);
								cvdInfo.getView().setClickable(false);
								if (cvdInfo.getCellAttr().equals("text") || cvdInfo.getCellAttr().equals("radio") || cvdInfo.getCellAttr().equals("date") || cvdInfo.getCellAttr().equals("time") || cvdInfo.getCellAttr().equals("url")) {
									cvdInfo.getView().setVisibility(View.GONE);
								} else {
									LinearLayout leftViewBody = (LinearLayout) cvdInfo.getView().getParent();
									leftViewBody.setVisibility(View.GONE);
								}
								cvdInfo.setIsValueNotChange("1");
								cvdInfo.setIsMaskHide("1");
							}
						}
					}
				}
			}
		}
    }
	
	/**
	 * 组逻辑，检验答案是否合理：
	 * 逻辑1：组内选中的格子个数须满足最小、最大限制（组内有被掩码隐藏的格子时不检查）
	 * 逻辑2：组与constraint中列出的组互斥，两组都有选中时做提示
	 * 检验的结果如果都满足，就返回true
	 * @param data
	 * @param context
	 * @return
	 */

	public static Boolean checkQcGroup(CqViewData data,Context context)
	{
		// A question with no block, or with no group list, passes.
		if(data.getBlock()==null) return true;
		if(data.getBlock().size()==0) return true;
		BlockViewData bvdInfo = data.getBlock().get(0);
		bvdInfo.getRow();
		int colSize = bvdInfo.getCol();

		List<GroupCellData> list_group = data.getGroup();
		if(list_group==null) return true;

		// Maps a group's position to its selected count. Groups without a cell list are never
		// recorded.
		Map<Integer,Integer> maps_group=new HashMap<Integer,Integer>();
        for (int i = 0; i < list_group.size(); i++) {
            GroupCellData gcd = list_group.get(i);
			List<String> list_cell = gcd.getCell();
            if(list_cell==null) continue;
            Boolean hasCellHide = false;
            int selectedCount = 0;//组内已选中的格子个数
			
			for (int j = 0; j < list_cell.size(); j++) {
				String cellNumTmp = CellStr_Tranfer_CheckHasRand(list_cell.get(j),data);
				if(cellNumTmp.startsWith("C") && cellNumTmp.indexOf(".")!=-1){
                    // Converts the 1-based name to a 0-based row and column. Cells past the end of
                    // the cell list are neither counted nor checked for masking.
                    int cell_row = Integer.valueOf(cellNumTmp.substring(1,cellNumTmp.indexOf(".")))-1;
                    int cell_col = Integer.valueOf(cellNumTmp.substring(cellNumTmp.indexOf(".")+1))-1;
					int itemIndex = cell_row * colSize + cell_col;
					if(itemIndex < bvdInfo.getCellViewData().size()) {
						CellViewData cvdInfo = bvdInfo.getCellViewData().get(itemIndex);
						if (cvdInfo.getIsMaskHide() != null && cvdInfo.getIsMaskHide().equals("1")) hasCellHide = true;

						if (getViewData_Cell_isSelect(context,data, cellNumTmp))
							selectedCount++;
					}
				}
			}
			LogUtils.logI("isorc_global_tag", "gcd.getMinLimit():"+gcd.getMinLimit()+",gcd.getMaxLimit():"+gcd.getMaxLimit() +",hasCellHide:"+hasCellHide);
			// A group with any mask-hidden cell skips both limits. An empty limit means no limit.
			// A limit that is not a number fails the whole check.
			if(gcd.getMinLimit()!=null && !gcd.getMinLimit().equals("") && hasCellHide==false) {
				try {
					int CellCnt = Integer.valueOf(gcd.getMinLimit());//组内最少选中个数
					if (selectedCount < CellCnt) {
						Toast.makeText(context, "组约束：组" + (i + 1) + "不满足最少操作个数:" + CellCnt, Toast.LENGTH_SHORT).show();
						// The first failing group ends the check, so later groups are neither
						// validated nor recorded.
						return false;
					}
				} catch (Exception e) {
					Toast.makeText(context, "组" + (i + 1) + "，最少操作个数定义有误", Toast.LENGTH_SHORT).show();
					return false;
				}
			}

			if(gcd.getMaxLimit()!=null && !gcd.getMaxLimit().equals("") && hasCellHide==false){
				try{
					int CellCnt = Integer.valueOf(gcd.getMaxLimit());//没指定最大个数，那不限制

					if(CellCnt<selectedCount)
					{
						Toast.makeText(context, "组约束：组"+(i+1)+"不满足最大操作个数:"+CellCnt, Toast.LENGTH_SHORT).show();
						return false;
					}				
				}catch(Exception e){
					Toast.makeText(context, "组"+(i+1)+"，最大操作个数定义有误", Toast.LENGTH_SHORT).show();
					return false;
				}

			}

			//记录各组已选个数
            maps_group.put(i, selectedCount);
        }
        //组间互斥检查
        for (int i = 0; i < list_group.size(); i++) {
            GroupCellData gcd = list_group.get(i);
            if(gcd.getCell()==null) continue;
            if(!maps_group.containsKey(i)) continue;

            List<String> lstr_c = gcd.getConstraint();
            if(lstr_c==null) continue;
            for (int j = 0; j < lstr_c.size(); j++) {
                if(lstr_c.get(j)==null||lstr_c.get(j).equals("")) continue;
                // Constraint entries are 1-based group numbers. Entries with non-digit characters,
                // or that name an unrecorded group, are skipped.
                if(TextUtils.isDigitsOnly(lstr_c.get(j))){
                    // A pair listed in both groups' constraints is reported from whichever group
                    // comes first.
                    Integer g_idx=Integer.valueOf(lstr_c.get(j))-1;
					if(maps_group.containsKey(g_idx)) {
						if(maps_group.get(i)>0 && maps_group.get(g_idx)>0){//两个组都有答题时才不满足互斥
                            Toast.makeText(context, "组" + (i+1) + "与组" + (g_idx+1) + "不满足组间互斥条件", Toast.LENGTH_SHORT).show();
                            return false;
						}
                    }
                }
            }
        }

        return true;
	}

}
