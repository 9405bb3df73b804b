package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.quarono.exception.NotFindVarException;
import com.alvenix.data.OperData;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqViewData;
import com.alvenix.qc.data.ResultBlockData;
import com.alvenix.qc.data.ResultCellData;
import com.alvenix.qc.data.ResultCqData;
import java.util.List;
import java.util.Map;

public class JudgeRules
{
	/**
	 * 判断答案是否和Preload时候的一致
	 * @return 答案改变或出现异常时返回true
	 */
	public static boolean isAnswerChange(List<String> prevUploadAnswer,ResultCqData preUploadData,CqViewData cqViewData)
	{
		// Any exception in the comparison, such as a null stored field or a view of an unexpected
		// class, is reported as a change.
		try
		{
			StringBuffer picNames = new StringBuffer();
			StringBuffer videoNames=new StringBuffer();
			StringBuffer recordNames=new StringBuffer();
			// Names are sorted by substring in the order .jpg, .mp4, .mp3. A name containing
			// ".jpg" anywhere counts as a picture, and names matching none of the three are
			// dropped. List order is kept, so the comparison below is order-sensitive.
			for(String s:prevUploadAnswer)
			{
				if(s.indexOf(".jpg")>-1)
				{
					picNames.append(s);
					picNames.append(",");
				}
				else
				{
					if(s.indexOf(".mp4")>-1)
					{
						videoNames.append(s);
						videoNames.append(",");
					}
					else
					{
						if(s.indexOf(".mp3")>-1)
						{
							recordNames.append(s);
							recordNames.append(",");
						}
					}
				}
			}
			String tempPics=picNames.toString();
			String tempVideoNames=videoNames.toString();
			String tempRecordNames=recordNames.toString();
			// Drops the trailing comma: ["a.jpg","b.jpg"] gives "a.jpg,b.jpg". An empty group
			// stays "".
			if(tempPics.length()>0)
			{
				tempPics=tempPics.substring(0,tempPics.length()-1);
			}
			if(tempVideoNames.length()>0)
			{
				tempVideoNames=tempVideoNames.substring(0,tempVideoNames.length()-1);
			}
			if(tempRecordNames.length()>0)
			{
				tempRecordNames=tempRecordNames.substring(0,tempRecordNames.length()-1);
			}
			//检查资源数据
			LogUtils.logD("JudgeRules",preUploadData.getPic());
			LogUtils.logD("JudgeRules",tempPics);
			if(preUploadData.getPic().equals(tempPics)&&preUploadData.getVideo().equals(tempVideoNames)&&
					preUploadData.getRecord().equals(tempRecordNames))
			{
	
			}
			else
			{
				LogUtils.logD("JudgeRules","资源数据不对");
				return true;
			}
			BlockViewData tempBlockViewData;
			ResultBlockData tempResultBlock;
			//检查答题区域
			if(preUploadData.getBlockCount().equals(cqViewData.getBlockCount())
					&&preUploadData.getBlock().size()==cqViewData.getBlock().size())
			{
	
			}
			else
			{
				LogUtils.logD("JudgeRules","答题块数据不对");
				return true;
			}
			//检查每个块的数据
			for(int l=0;l<cqViewData.getBlock().size();l++)
			{
				tempBlockViewData=cqViewData.getBlock().get(l);
				tempResultBlock=preUploadData.getBlock().get(l);
				// Row and column are stored as strings, so a row of 3 must match "3" exactly.
				if(tempResultBlock.getTitle().equals(tempBlockViewData.getTitle())
						&&tempResultBlock.getRow().equals(""+tempBlockViewData.getRow())
						&&tempResultBlock.getCol().equals(""+tempBlockViewData.getCol())
						&&tempBlockViewData.getCellViewData().size()==tempResultBlock.getEntry().size())
				{
	
				}
				else
				{
					return true;
				}
				ResultCellData tempResultCellData;
				CellViewData tempCell;
				// Cells are compared by position. The size check above keeps get(c) in range.
				for(int c=0;c<tempBlockViewData.getCellViewData().size();c++)
				{
					tempCell=tempBlockViewData.getCellViewData().get(c);
					tempResultCellData=tempResultBlock.getEntry().get(c);
					// Cell types not listed below, such as "text" or "checkBoxSort", are never
					// compared, so edits in them do not count as a change.
					if(tempCell.getCellAttr().equals("editText"))
					{
						String val=((EditText)tempCell.getView()).getText().toString().trim();
						if(tempResultCellData.getTextInputContent().equals(val))
						{
	
						}
						else
						{
							return true;
						}
					}
					else if(tempCell.getCellAttr().equals("radio"))
					{
						System.out.println("resultCellData.getRadioSelected() = "+tempResultCellData.getRadioSelected());
						System.out.println("cellViewData.getRadioSelected() = "+tempCell.getRadioSelected());
						if(tempResultCellData.getRadioSelected().equals(tempCell.getRadioSelected()))
						{
	
						}
						else
						{
							return true;
						}
					}
					else if(tempCell.getCellAttr().equals("option"))
					{
						Spinner spinner=(Spinner)tempCell.getView();
						// Spinner choice is stored as its position string. With nothing selected,
						// getSelectedItemPosition returns -1.
						if(tempResultCellData.getOptionSelected().equals(""+spinner.getSelectedItemPosition()))
						{
	
						}
						else
						{
							return true;
						}
					}
					else if(tempCell.getCellAttr().equals("check"))
					{
						// Stored check state is "1" for checked and "0" for unchecked.
						boolean checked=((CheckBox)tempCell.getView()).isChecked();
						String checkValue="";
						if(checked)
						{
							checkValue="1";
						}
						else
						{
							checkValue="0";
						}
						if(tempResultCellData.getCheckSelected().equals(checkValue))
						{
	
						}
						else
						{
							return true;
						}
					}
					else if(tempCell.getCellAttr().equals("date"))
					{
						TextView textView=(TextView)tempCell.getView();
						if(tempResultCellData.getTextInputContent().equals(textView.getText().toString().trim()))
						{
	
						}
						else
						{
							return true;
						}
					}
					else if(tempCell.getCellAttr().equals("time"))
					{
						TextView textView=(TextView)tempCell.getView();
						if(tempResultCellData.getTextInputContent().equals(textView.getText().toString().trim()))
						{
	
						}
						else
						{
							return true;
						}
					}
					else if(tempCell.getCellAttr().equals("intInput"))
					{
						TextView textView=(TextView)tempCell.getView();
						if(tempResultCellData.getTextInputContent().equals(textView.getText().toString().trim()))
						{
	
						}
						else
						{
							return true;
						}
					}
					else if(tempCell.getCellAttr().equals("doubleInput"))
					{
						TextView textView=(TextView)tempCell.getView();
						if(tempResultCellData.getTextInputContent().equals(textView.getText().toString().trim()))
						{
	
						}
						else
						{
							return true;
						}
					}
					else if(tempCell.getCellAttr().equals("numberInput"))
					{
						TextView textView=(TextView)tempCell.getView();
						if(tempResultCellData.getTextInputContent().equals(textView.getText().toString().trim()))
						{
	
						}
						else
						{
							return true;
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			LogUtils.logD("JudgeRules","异常");
			ex.printStackTrace();
			return true;
		}


		return false;
}
	
	/**
	 * 执行赋值表达式，例如 a=b+1
	 * @return 出错时返回true
	 */
	public static boolean Assignment(Context context, Map<String, OperData> operData, CqViewData cqViewData,String exp,boolean isSample,ResultCqData preUploadData)
	{
		String[] parts = null;
		try
		{
			// All spaces are stripped before splitting, so a quoted literal loses its inner spaces
			// too ("a='x y'" stores "xy"). If there is no "=", reading parts[1] throws, and the
			// outer catch reports a grammatical error.
			parts = exp.replace(" ", "").split("=");
			//a='haha'
			if(((parts[1].length()>1&&parts[1].startsWith("'")&&parts[1].endsWith("'"))||(parts[1].length()>1&&parts[1].startsWith("\"")&&parts[1].endsWith("\"")))){
	    		String newExp=parts[1].substring(1,parts[1].length()-1);
	    		newExp=subjectContentReplace(context,operData, newExp);
	    		OperData.add_Or_Update_OperData(operData, 1, parts[0].trim(), 0, 0, newExp);
	    		LogUtils.logI("isorc_global_tag", "srcipt:"+parts[1]+") value:"+newExp);
	    		return false;
    		}
			//a=C2.3
			if(parts[1].startsWith("C")&&parts[1].length()>1){
				String[] cells=parts[1].substring(1).split("\\.");
				if(cells.length>=2&&TextUtils.isDigitsOnly(cells[0])&&TextUtils.isDigitsOnly(cells[1])){
					//如果是获取单元格数值并且当前是取样培养段获取到某个sample的实验数据，需要按照B来处理，不能直接获取view的值
					String check_cellCode=CellStr_Tranfer_CheckHasRand(String.format("C%s.%s",cells[0],cells[1]),cqViewData);
					String[] checkCells=check_cellCode.substring(1).split("\\.");
					String b_cellCode=String.format("%s=B1,C%s.%s",parts[0],checkCells[0],checkCells[1]);
					if(cells.length>=3){
						b_cellCode=String.format("%s=B1,C%s.%s|%s",parts[0],checkCells[0],checkCells[1],cells[2]);
					}
					Log.i("isorc_global_tag", String.format("Assignment,替换表达式,old:%s,new:%s,CellStr_Tranfer_CheckHasRand:%s", exp,b_cellCode,check_cellCode));
					exp=b_cellCode;
					// Re-split so the length checks and the B-form branch below see the rewritten
					// expression, not the original.
					parts = exp.replace(" ", "").split("=");//{a ,(a+3)*4/b }
				}
			}
			// Checked after any C-form rewrite, so "a=b=c" fails here.
			if (parts.length != 2)
			{
				Toast.makeText(context, String.format(context.getString(R.string.grammatical_errors), exp),Toast.LENGTH_SHORT).show();
				return true;
			}
			else if (TextUtils.isEmpty(parts[0].trim()))
			{
				Toast.makeText(context, String.format(context.getString(R.string.var_null),exp), Toast.LENGTH_SHORT).show();
				return true;
			}
			else if (TextUtils.isEmpty(parts[1].trim()))
			{
				Toast.makeText(context,  String.format(context.getString(R.string.value_null),exp), Toast.LENGTH_SHORT).show();
				return true;
			}
			else if(parts[1].trim().indexOf(".")>-1&&parts[1].trim().startsWith("B")&&parts[1].trim().indexOf(",")>-1)
			{
				if(isSample)
				{
					return getSampleData(context, operData, preUploadData, parts);
				}
				else
				{
					return getViewData(context,operData,cqViewData,parts);
				}
			}
			else
			{
				//substitution
				boolean isright;
				try
				{
					LogUtils.logD("JudgeRules","替换");
					// If isRightVar accepts the expression it is applied by substitution.
					// Otherwise the right side is evaluated numerically below.
					isright=OperUtils.isRightVar(context, exp, operData);
				}
				catch (NotFindVarException e)
				{
					Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show();
					return true;
				}
				if (isright)
				{
					LogUtils.logD("JudgeRules","isRightVar true");
					OperUtils.isReplace(context, exp, operData);
					return false;
				}
				else
				{
					LogUtils.logD("JudgeRules","计算复制");
					//calculation assignment
					LogicUtils logic = new LogicUtils();
					String perfect_Exp = parts[1].trim();

					double result = logic.resolveOperation(context,perfect_Exp,operData);
					// Computed results are always stored as type 2 with the value in the double
					// slot.
					OperData.add_Or_Update_OperData(operData, 2, parts[0].trim(), 0, result,"");
				}
			}

		} catch (NotFindVarException e)
		{
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show();
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(context, String.format(context.getString(R.string.grammatical_errors), exp),Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	/**
	 * 获取视图数据
	 * @param context
	 * @param operData
	 * @param cqViewData
	 * @param parts
	 * @return
	 */
	private static boolean getViewData(Context context,Map<String, OperData> operData,CqViewData cqViewData,String[] parts){
		// Expects parts[1] like "B2,C3.1" or "B2,C3.1|text". Non-numeric block, row or column
		// text, or a missing ".", throws here and is caught by Assignment as a grammatical error.
		String blockStr=parts[1].split(",")[0].trim();
		int block=Integer.valueOf(blockStr.substring(1, blockStr.length()));
		String cellStr=parts[1].split(",")[1];
		CellViewData cellviewdata;
		String attrStr="value";
		if(cellStr.indexOf('|')!=-1){
			attrStr=cellStr.substring(cellStr.indexOf('|')+1);
			cellStr=cellStr.substring(0,cellStr.indexOf('|'));
		}

		String[] cellArr=cellStr.trim().split("\\.");
		String rowStr=cellArr[0].trim();
		//行
		int row=Integer.valueOf(rowStr.substring(1, rowStr.length()));
		//列
		int col=Integer.valueOf(cellArr[1].trim());
		// Block, row and column are 1-based and bounds-checked before indexing. Each failure shows
		// its own toast and returns true.
		if(block<=cqViewData.getBlock().size()&&block>=1)
		{
			if(row<=cqViewData.getBlock().get(block-1).getRow()&&row>=1)
			{
				if(col<=cqViewData.getBlock().get(block-1).getCol()&&col>=1)
				{
					//取得具体的块
					BlockViewData blockViewData=cqViewData.getBlock().get(block-1);
					// Cells are stored row-major within a block. With 4 columns, C3.2 gives
					// (3-1)*4+2-1 = 9.
					int cellIndex=((row-1)*blockViewData.getCol())+col-1;
					cellviewdata=blockViewData.getCellViewData().get(cellIndex);
					if(cellviewdata.getCellAttr().equals("editText"))
					{
						// An empty number field counts as 0. Text that is not an integer, such as
						// "1.5", shows the not-a-number toast.
						if(cellviewdata.getInputType().equals("number")){
							// /a=B2,C2.1
							String val=((EditText)cellviewdata.getView()).getText().toString().trim();
							if(val.equals("")){
								val="0";
							}
							try
							{
								OperData operDataTemp = new OperData();
								operDataTemp.setType(0);
								operDataTemp.setIntValue(Integer.valueOf(val));
								operData.put(parts[0].trim(), operDataTemp);
								OperData.add_Or_Update_OperData(operData, 0, parts[0].trim(), Integer.valueOf(val),0,"");
								return false;
							}
							catch (Exception e)
							{

								Toast.makeText(context,String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
								return true;
							}
						}else{
							// /a=B2,C2.1
							String val=((EditText)cellviewdata.getView()).getText().toString().trim();
							OperData.add_Or_Update_OperData(operData, 1, parts[0].trim(), 0,0,val);
							return false;
						}


					}
					else if(cellviewdata.getCellAttr().equals("radio"))
					{
						String temp=cellviewdata.getRadioSelected();
						try
						{
							OperData.add_Or_Update_OperData(operData, 0, parts[0].trim(), Integer.valueOf(temp),0,"");
							return false;
						}
						catch (Exception e)
						{

							Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else if(cellviewdata.getCellAttr().equals("check"))
					{
						boolean selected=((CheckBox)cellviewdata.getView()).isChecked();
						// An unchecked box yields 2 here, while isAnswerChange compares check
						// cells against "0"/"1".
						int val=selected?1:2;
						try
						{
							OperData.add_Or_Update_OperData(operData, 0, parts[0].trim(), Integer.valueOf(val),0,"");
							return false;
						}
						catch (Exception e)
						{

							Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else if(cellviewdata.getCellAttr().equals("option"))
					{
						Spinner spinner=(Spinner)cellviewdata.getView();
						try
						{
							OperData operDataTemp = new OperData();
							// "|text" stores the selected item's string. Otherwise it stores the
							// position, which is 0 when nothing is selected.
							if(attrStr.equals("text")){
								String val="";
								if(spinner.getSelectedItem()!=null){
									val=spinner.getSelectedItem().toString();
								}
								OperData.add_Or_Update_OperData(operData, 1, parts[0].trim(), 0,0,val);
							}else{
								int val=0;
								if(spinner.getSelectedItem()!=null){
									val=spinner.getSelectedItemPosition();
								}
								OperData.add_Or_Update_OperData(operData, 0, parts[0].trim(), val,0,"");
							}

							return false;
						}
						catch (Exception e)
						{
							Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else if(cellviewdata.getCellAttr().equals("checkBoxSort"))
					{
						// The checkBoxSort selection must parse as an integer.
						String temp=cellviewdata.getCheckSortSelected();
						try
						{
							OperData.add_Or_Update_OperData(operData, 0, parts[0].trim(), Integer.valueOf(temp),0,"");
							return false;
						}
						catch (Exception e)
						{

							Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else if(cellviewdata.getCellAttr().equals("intInput"))
					{
						String val=((EditText)cellviewdata.getView()).getText().toString().trim();
						if(val.equals("")){
							val="0";
						}
						try
						{
							OperData.add_Or_Update_OperData(operData, 0, parts[0].trim(), Integer.valueOf(val),0,"");
							return false;
						}
						catch (Exception e)
						{

							Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else if(cellviewdata.getCellAttr().equals("date")||cellviewdata.getCellAttr().equals("time")||cellviewdata.getCellAttr().equals("numberInput"))
					{
						// Date, time and numberInput values are stored as text without parsing.
						String val=((TextView)cellviewdata.getView()).getText().toString().trim();
						try
						{
							OperData.add_Or_Update_OperData(operData, 1, parts[0].trim(), 0,0,val);
							return false;
						}
						catch (Exception e)
						{

							Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else if(cellviewdata.getCellAttr().equals("doubleInput"))
					{
						// An empty double field counts as 0.0. Unparseable text shows the
						// not-a-number toast.
						String val=((EditText)cellviewdata.getView()).getText().toString().trim();
						if(val.equals("")){
							val="0.0";
						}
						try
						{
							OperData.add_Or_Update_OperData(operData, 2, parts[0].trim(), 0,Double.valueOf(val),"");
							return false;
						}
						catch (Exception e)
						{

							Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else if(cellviewdata.getCellAttr().equals("text"))
					{
						String val=((TextView)cellviewdata.getView()).getText().toString().trim();
						try
						{
							OperData.add_Or_Update_OperData(operData, 1, parts[0].trim(), 0,0,val);
							return false;
						}
						catch (Exception e)
						{

							Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), parts[0].trim()),Toast.LENGTH_SHORT).show();
							return true;
						}
					}
					else
					{

						// Any cell type not handled above cannot be assigned.
						Toast.makeText(context, String.format(context.getString(R.string.assignment_not_type), parts[0].trim(),cellviewdata.getCellAttr()),Toast.LENGTH_SHORT).show();
						return true;
					}
				}
				else
				{

					Toast.makeText(context,String.format(context.getString(R.string.assignment_not_find_col), parts[0].trim(),block,col), Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			else
			{

				Toast.makeText(context,String.format(context.getString(R.string.assignment_not_find_row), parts[0].trim(),block,row), Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		else
		{

			Toast.makeText(context,String.format(context.getString(R.string.assignment_not_find_block), parts[0].trim(),block), Toast.LENGTH_SHORT).show();
			return true;
		}
	}
}
