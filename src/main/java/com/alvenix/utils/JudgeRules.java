package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.alvenix.data.OperData;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellPositionData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqViewData;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 判断规则
 *
 */
public class JudgeRules {
	public static final String TAG = "JudgeRules";

	//是否含有跳到问题结束
	public static boolean judgeGoto(String s){
		// Matches "goto" anywhere in the string, including inside longer words. A null string
		// throws.
		if(s.indexOf("goto")>-1){
			return true;
		}else{
			return false;
		}
	}


	public static boolean isNumeric(String str){
		// "*" lets the empty string match, so isNumeric("") is true. Signs, decimal points and
		// spaces never match. The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	//单选框
	public static void clickRadio(View v, CqViewData cqViewData){
		// The clicked view's tag must be a CellPositionData, or the cast throws. Its block
		// position indexes cqViewData's block list.
		CellPositionData cellPositionData = (CellPositionData) v.getTag();
		BlockViewData blockViewData = cqViewData.getBlock().get(cellPositionData.getBlockPosition());
		//块水平
		if(blockViewData.getChoose().equals("h")){
			//获取当前元素的行
			int currentRow = cellPositionData.getCellPosition()/blockViewData.getCol();
			//当前行有不可修改的单选时不处理
			for(int i = 0;i<blockViewData.getCol();i++){
				int position = currentRow*blockViewData.getCol()+i;//当前行第i个元素的下标
				CellViewData cellViewData = blockViewData.getCellViewData().get(position);
				// One read-only radio anywhere in the row makes the whole click do nothing,
				// including the toggle of the clicked cell.
				if(cellViewData.getIsValueNotChange()!=null && cellViewData.getIsValueNotChange().equals("1") && cellViewData.getCellAttr().trim().equals("radio")){
					return;
				}
			}
			//清除当前行其他元素
			for(int i = 0;i<blockViewData.getCol();i++){
				int position = currentRow*blockViewData.getCol()+i;//当前行第i个元素的下标
				CellViewData cellViewData = blockViewData.getCellViewData().get(position);
				// Only the clicked cell is skipped, matched by the position in each view's tag. A
				// cell whose view has no tag is always cleared.
				if(cellViewData.getView().getTag()!=null){
					CellPositionData cellPositionData1 = (CellPositionData)cellViewData.getView().getTag();
					if(cellPositionData.getCellPosition() ==cellPositionData1.getCellPosition()){
						continue;
					}
				}
				//限制只能选一个的
				if((blockViewData.getMaxQuestion() != 0 || blockViewData.getMinQuestion() < 1) && (blockViewData.getMaxQuestion() == 0 || blockViewData.getMaxQuestion() <= 1) && (blockViewData.getMaxQuestion() != 0 || blockViewData.getMinQuestion() != 0)){
					if(cellViewData.getCellAttr().trim().equals("radio")){
						// Radio cells keep their state in radioSelected ("1"/"0") with an
						// ImageView drawn to match. Both must change together, because the count
						// checks read only the flag.
						ImageView RadView = (ImageView) cellViewData.getRadioView();
						RadView.setImageResource(R.drawable.sample_un_check);
						cellViewData.setRadioSelected("0");
					}else if(cellViewData.getCellAttr().trim().equals("editText") || cellViewData.getCellAttr().trim().equals("intInput")
							|| cellViewData.getCellAttr().trim().equals("doubleInput") || cellViewData.getCellAttr().trim().equals("numberInput")){
						EditText editText = (EditText)cellViewData.getView();
						editText.setText("");
						editText.clearFocus();
					}else if(cellViewData.getCellAttr().trim().equals("date") || cellViewData.getCellAttr().trim().equals("time")){
						TextView textView = (TextView)cellViewData.getView();
						textView.setText("");
					}else if(cellViewData.getCellAttr().trim().equals("option")){
						Spinner spinner = (Spinner) cellViewData.getView();
						ArrayAdapter adapter = (ArrayAdapter)spinner.getAdapter();
						if(adapter.getCount()>0){
							// Position 0 is treated as the unselected entry. Passing false skips
							// the selection animation.
							spinner.setSelection(0,false);
						}
					}else if(cellViewData.getCellAttr().trim().equals("check")){
						CheckBox checkBox = (CheckBox) cellViewData.getView();
						checkBox.setChecked(false);
					}else if(cellViewData.getCellAttr().trim().equals("checkBoxSort")){
						RadioButton radView = (RadioButton) cellViewData.getView();
						radView.setChecked(false);
						cellViewData.setCheckSortSelected("");
					}
				}
			}
			//反选
			CellViewData cellViewData =blockViewData.getCellViewData().get(cellPositionData.getCellPosition());
			ImageView RadView = (ImageView) cellViewData.getRadioView();
			if(cellViewData.getRadioSelected().equals("1")){
				RadView.setImageResource(R.drawable.sample_un_check);
				cellViewData.setRadioSelected("0");
			}else{
				RadView.setImageResource(R.drawable.sample_check);
				cellViewData.setRadioSelected("1");
			}
		}
		//块垂直
		else if(blockViewData.getChoose().equals("v")){
			//获取当前元素的列（从0开始）
			int currentCol = cellPositionData.getCellPosition()%blockViewData.getCol();
			//当前列有不可修改的单选时不处理
			for(int i = 0;i<blockViewData.getRow();i++){
				int position = i*blockViewData.getCol()+currentCol;//当前列第i个元素的下标
				CellViewData cellViewData = blockViewData.getCellViewData().get(position);
				if(cellViewData.getIsValueNotChange()!=null && cellViewData.getIsValueNotChange().equals("1") && cellViewData.getCellAttr().trim().equals("radio")){
					return;
				}
			}
			//清除当前列其他元素
			for(int i = 0;i<blockViewData.getRow();i++){
				int position = i*blockViewData.getCol()+currentCol;//当前列第i个元素的下标
				CellViewData cellViewData = blockViewData.getCellViewData().get(position);
				if(cellViewData.getView().getTag()!=null){
					CellPositionData cellPositionData1 = (CellPositionData)cellViewData.getView().getTag();
					if(cellPositionData.getCellPosition() ==cellPositionData1.getCellPosition()){
						continue;
					}
				}
				//限制只能选一个的题
				if((blockViewData.getMaxQuestion() != 0 || blockViewData.getMinQuestion() < 1) && (blockViewData.getMaxQuestion() == 0 || blockViewData.getMaxQuestion() <= 1) && (blockViewData.getMaxQuestion() != 0 || blockViewData.getMinQuestion() != 0)){
					if(cellViewData.getCellAttr().equals("radio")){
						ImageView RadView = (ImageView) cellViewData.getRadioView();
						RadView.setImageResource(R.drawable.sample_un_check);
						cellViewData.setRadioSelected("0");
					}else if(cellViewData.getCellAttr().trim().equals("editText") || cellViewData.getCellAttr().trim().equals("intInput")
							|| cellViewData.getCellAttr().trim().equals("doubleInput")|| cellViewData.getCellAttr().trim().equals("numberInput")){
						EditText editText = (EditText)cellViewData.getView();
						editText.setText("");
						editText.clearFocus();
					}else if(cellViewData.getCellAttr().trim().equals("date") || cellViewData.getCellAttr().trim().equals("time")){
						TextView textView = (TextView)cellViewData.getView();
						textView.setText("");
					}else if(cellViewData.getCellAttr().trim().equals("option")){
						Spinner spinner = (Spinner) cellViewData.getView();
						ArrayAdapter adapter = (ArrayAdapter)spinner.getAdapter();
						if(adapter.getCount()>0){
							spinner.setSelection(0,false);
						}
					}else if(cellViewData.getCellAttr().trim().equals("check")){
						CheckBox checkBox = (CheckBox) cellViewData.getView();
						checkBox.setChecked(false);
					}else if(cellViewData.getCellAttr().trim().equals("checkBoxSort")){
						RadioButton radView = (RadioButton) cellViewData.getView();
						radView.setChecked(false);
						cellViewData.setCheckSortSelected("");
					}
				}
			}
			//反选
			CellViewData cellViewData =blockViewData.getCellViewData().get(cellPositionData.getCellPosition());
			ImageView RadView = (ImageView) cellViewData.getRadioView();
			if(cellViewData.getRadioSelected().equals("1")){
				RadView.setImageResource(R.drawable.sample_un_check);
				cellViewData.setRadioSelected("0");
			}else{
				RadView.setImageResource(R.drawable.sample_check);
				cellViewData.setRadioSelected("1");
			}
		}
		//块无方向
		else{
			//块中有不可修改的单选时不处理
			for(int i = 0;i<blockViewData.getCellViewData().size();i++){
				CellViewData cellViewData1 =blockViewData.getCellViewData().get(i);
				if(cellViewData1.getIsValueNotChange()!=null && cellViewData1.getIsValueNotChange().equals("1") && cellViewData1.getCellAttr().trim().equals("radio")){
					return;
				}
			}
			for(int i = 0;i<blockViewData.getCellViewData().size();i++){
				CellViewData cellViewData1 =blockViewData.getCellViewData().get(i);
				if(cellViewData1.getView().getTag()!=null){
					CellPositionData cellPositionData1 = (CellPositionData)cellViewData1.getView().getTag();
					if(cellPositionData.getCellPosition() ==cellPositionData1.getCellPosition()){
						continue;
					}
				}

				//限制只能选一个的题
				if(blockViewData.getMaxQuestion() == 0 || blockViewData.getMaxQuestion()<=1){
					if(cellViewData1.getCellAttr().equals("radio")){
						ImageView RadView = (ImageView) cellViewData1.getRadioView();
						RadView.setImageResource(R.drawable.sample_un_check);
						cellViewData1.setRadioSelected("0");
					}
				}
			}
			//反选
			CellViewData cellViewData =blockViewData.getCellViewData().get(cellPositionData.getCellPosition());
			ImageView RadView = (ImageView) cellViewData.getRadioView();
			if(cellViewData.getRadioSelected().equals("1")){
				RadView.setImageResource(R.drawable.sample_un_check);
				cellViewData.setRadioSelected("0");
			}else{
				RadView.setImageResource(R.drawable.sample_check);
				cellViewData.setRadioSelected("1");
			}
		}
	}

	/**
	 * 必答判断。
	 */
	public static boolean judgeAskMust(CqViewData cqViewData, Context context, Map<String, OperData> operMap){
		// Any exception inside the loop, such as a cast that fails on an unexpected view, skips
		// the rest of the checks and leads to return true.
		try {
			for(int b = 0;b<cqViewData.getBlock().size();b++){
			BlockViewData blockViewData = cqViewData.getBlock().get(b);
			if(blockViewData.getChoose().equals("h")){
				// For each row, qutionNum counts answered cells and questionCount counts cells of
				// a known attribute. Other attributes are ignored.
				for(int j=0;j<blockViewData.getRow();j++){
					int qutionNum = 0;
					int questionCount = 0;
					boolean isMostlyHide = false; // 是否有cell全局被隐藏
					for(int i = 0;i<blockViewData.getCol();i++){
						int position = j*blockViewData.getCol()+i;//当前行第i个元素的下标
						CellViewData cellViewData = blockViewData.getCellViewData().get(position);
						// A masked cell stops the scan of this row, and isMostlyHide then skips
						// the row's min/max check entirely.
						if(cellViewData.getIsMaskHide() != null && cellViewData.getIsMaskHide().equals("1")){
							// 当前行有被隐藏的cell，忽略该行数据
							isMostlyHide = true;
							break;
						}
						if(cellViewData.getCellAttr().equals("check")){
							CheckBox checkBox = (CheckBox) cellViewData.getView();
							if(checkBox.isChecked()){
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("editText") || cellViewData.getCellAttr().equals("intInput")
								|| cellViewData.getCellAttr().equals("doubleInput")|| cellViewData.getCellAttr().equals("numberInput")){
							String edStr = ((EditText)cellViewData.getView()).getText().toString().trim();
							if(!TextUtils.isEmpty(edStr)){
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("radio")){
							if(cellViewData.getRadioSelected().equals("1")){
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("option")){
							Spinner spinner = (Spinner)cellViewData.getView();
							if(spinner.getSelectedItem()!=null){
								// A spinner counts as answered unless its selected text is the
								// literal placeholder. A null selection never counts.
								if(spinner.getSelectedItem().toString().equals("请选择")){

								}else{
									qutionNum = qutionNum+1;
								}
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("checkBoxSort")){
							String sort = ((CellViewData)cellViewData).getCheckSortSelected();
							// An empty sort value or "0" means no order was given.
							if(sort.equals("")||sort.equals("0")){

							}else{
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("date") || cellViewData.getCellAttr().equals("time")){
							TextView dt = (TextView)cellViewData.getView();
							if(!TextUtils.isEmpty(dt.getText().toString().trim())){
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}
					}
					if(questionCount != 0 && !isMostlyHide) {
						// 没有可答题的cell、以及有被隐藏的cell时，跳过答题数检查
						// 小于最小答题数
						if ((blockViewData.getMinQuestion() == 0 && blockViewData.getMaxQuestion() != 0 && qutionNum > blockViewData.getMaxQuestion())
								|| blockViewData.getMinQuestion() != 0 && qutionNum < blockViewData.getMinQuestion()) {
							// b + 1 gives the 1-based block number shown to the user. When min is
							// 0, the message shows 1 as the required count.
							Toast.makeText(context, String.format(context.getString(R.string.less_horizontal), b + 1, blockViewData.getMinQuestion() == 0 ? 1 : blockViewData.getMinQuestion()), Toast.LENGTH_SHORT).show();
							return false;
						}
						// 大于最多答题数
						if (blockViewData.getMaxQuestion() != 0 && qutionNum > blockViewData.getMaxQuestion()) {
							Toast.makeText(context, String.format(context.getString(R.string.more_horizontal), b + 1, blockViewData.getMaxQuestion()), Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}
			}else if(blockViewData.getChoose().equals("v")){
				for(int j=0;j<blockViewData.getCol();j++){
					int qutionNum = 0;
					int questionCount = 0;
					boolean isMostlyHide = false; // 是否有cell全局被隐藏
					for(int i = 0;i<blockViewData.getRow();i++){
						int position = i*blockViewData.getCol()+j;//当前列第i个元素的下标
						CellViewData cellViewData = blockViewData.getCellViewData().get(position);
						if(cellViewData.getIsMaskHide() != null && cellViewData.getIsMaskHide().equals("1")){
							// 当前列有被隐藏的cell，忽略该列数据
							isMostlyHide = true;
							break;
						}
						if(cellViewData.getCellAttr().equals("check")){
							CheckBox checkBox = (CheckBox) cellViewData.getView();
							if(checkBox.isChecked()){
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("editText") || cellViewData.getCellAttr().equals("intInput")
								|| cellViewData.getCellAttr().equals("doubleInput")|| cellViewData.getCellAttr().equals("numberInput")){
							String edStr = ((EditText)cellViewData.getView()).getText().toString().trim();
							if(!TextUtils.isEmpty(edStr)){
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("radio")){
							if(cellViewData.getRadioSelected().equals("1")){
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("option")){
							Spinner spinner = (Spinner)cellViewData.getView();
							if(spinner.getSelectedItem()!=null){
								if(spinner.getSelectedItem().toString().equals("请选择")){

								}else{
									qutionNum = qutionNum+1;
								}
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("checkBoxSort")){
							String sort = ((CellViewData)cellViewData).getCheckSortSelected();
							if(sort.equals("")||sort.equals("0")){

							}else{
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("date") || cellViewData.getCellAttr().equals("time")){
							TextView dt = (TextView)cellViewData.getView();
							if(!TextUtils.isEmpty(dt.getText().toString().trim())){
								qutionNum = qutionNum+1;
							}
							questionCount = questionCount+1;
						}
					}
					if(questionCount != 0 && !isMostlyHide) {
						// 没有可答题的cell、以及有被隐藏的cell时，跳过答题数检查
						// 小于最小答题数
						if ((blockViewData.getMinQuestion() == 0 && blockViewData.getMaxQuestion() != 0 && qutionNum > blockViewData.getMaxQuestion())
								|| blockViewData.getMinQuestion() != 0 && qutionNum < blockViewData.getMinQuestion()) {
							Toast.makeText(context, String.format(context.getString(R.string.less_vertical), b + 1, blockViewData.getMinQuestion() == 0 ? 1 : blockViewData.getMinQuestion()), Toast.LENGTH_SHORT).show();
							return false;
						}
						// 大于最多答题数
						if (blockViewData.getMaxQuestion() != 0 && qutionNum > blockViewData.getMaxQuestion()) {
							Toast.makeText(context, String.format(context.getString(R.string.more_vertical), b + 1, blockViewData.getMaxQuestion()), Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}
			}else {
				// A block with no direction is counted as one group. It has no mask check and no
				// questionCount, so masked cells still count and a block with no answerable cells
				// still faces the min check.
				int qutionNum = 0;
				for (int i = 0; i < blockViewData.getCellViewData().size(); i++) {
					CellViewData cellViewData = blockViewData.getCellViewData().get(i);
					if (cellViewData.getCellAttr().equals("check")) {
						CheckBox checkBox = (CheckBox) cellViewData.getView();
						if (checkBox.isChecked()) {
							qutionNum = qutionNum + 1;
						}
					} else if (cellViewData.getCellAttr().equals("editText") || cellViewData.getCellAttr().equals("intInput")
							|| cellViewData.getCellAttr().equals("doubleInput") || cellViewData.getCellAttr().equals("numberInput")) {
						String edStr = ((EditText) cellViewData.getView()).getText().toString().trim();
						if (!TextUtils.isEmpty(edStr)) {
							qutionNum = qutionNum + 1;
						}
					} else if (cellViewData.getCellAttr().equals("radio")) {
						if (cellViewData.getRadioSelected().equals("1")) {
							qutionNum = qutionNum + 1;
						}
					} else if (cellViewData.getCellAttr().equals("option")) {
						Spinner spinner = (Spinner) cellViewData.getView();
						if (spinner.getSelectedItem() != null) {
							if (spinner.getSelectedItem().toString().equals("请选择")) {

							} else {
								qutionNum = qutionNum + 1;
							}
						}
					} else if (cellViewData.getCellAttr().equals("checkBoxSort")) {
						String sort = ((CellViewData) cellViewData).getCheckSortSelected();
						if (sort.equals("") || sort.equals("0")) {

						} else {
							qutionNum = qutionNum + 1;
						}
					} else if (cellViewData.getCellAttr().equals("date") || cellViewData.getCellAttr().equals("time")) {
						TextView dt = (TextView) cellViewData.getView();
						if (!TextUtils.isEmpty(dt.getText().toString().trim())) {
							qutionNum = qutionNum + 1;
						}
					}
				}
				//小于最小答题数
				if (blockViewData.getMinQuestion()!=0 && qutionNum < blockViewData.getMinQuestion()) {
					Toast.makeText(context, String.format(context.getString(R.string.less_block), b+1, blockViewData.getMinQuestion()), Toast.LENGTH_SHORT).show();
					return false;
				}
				//大于最多答题数
				if (blockViewData.getMaxQuestion()!=0 && qutionNum > blockViewData.getMaxQuestion()) {
					Toast.makeText(context, String.format(context.getString(R.string.more_block), b+1, blockViewData.getMaxQuestion()), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			//题目必填



				for (CellViewData cellViewData : blockViewData.getCellViewData()) {
					// Only the exact string "true" marks a cell as required.
					if (!TextUtils.isEmpty(cellViewData.getAskMust()) && cellViewData.getAskMust().equals("true")) {

						//已隐藏的cell 不验证必答
						if (cellViewData.getIsMaskHide() != null && cellViewData.getIsMaskHide().equals("1")) {
							continue;
						}

						// A required editText must be non-empty and then must pass the range or
						// length check.
						if (cellViewData.getCellAttr().equals("editText")) {
							String editStr = ((EditText) cellViewData.getView()).getText().toString().trim();
							if (TextUtils.isEmpty(editStr)) {
								Toast.makeText(context, R.string.answer_not_complete, Toast.LENGTH_SHORT).show();
								return false;
							} else {
								if (!isRangeEditText(context, cellViewData, editStr, operMap)) {
									return false;
								}
							}

						} else if (cellViewData.getCellAttr().equals("date")) {

							TextView textView = (TextView) cellViewData.getView();
							if (TextUtils.isEmpty(textView.getText().toString().trim())) {
								Toast.makeText(context, R.string.answer_not_complete, Toast.LENGTH_SHORT).show();
								return false;
							}

						} else if (cellViewData.getCellAttr().equals("time") || cellViewData.getCellAttr().equals("numberInput") || cellViewData.getCellAttr().equals("intInput") || cellViewData.getCellAttr().equals("doubleInput")) {

							// These attributes only need some text. Their value ranges are left to
							// the format check below.
							TextView textView = (TextView) cellViewData.getView();
							if (TextUtils.isEmpty(textView.getText().toString().trim())) {
								Toast.makeText(context, R.string.answer_not_complete, Toast.LENGTH_SHORT).show();
								return false;
							}

						} else if (cellViewData.getCellAttr().equals("check")) {
							CheckBox ckCheckBox = (CheckBox) cellViewData.getView();
							if (!ckCheckBox.isChecked()) {
								Toast.makeText(context, "信息采集不完整", Toast.LENGTH_SHORT).show();
								return false;
							}
						} else if (cellViewData.getCellAttr().equals("option")) {
							Spinner spinner = (Spinner) cellViewData.getView();
							// Here an unanswered spinner means position 0, not the placeholder
							// text used in the counts above. A spinner whose first entry is a real
							// choice therefore always fails this check.
							if (spinner.getSelectedItemPosition() == 0) {
								Toast.makeText(context, "信息采集不完整", Toast.LENGTH_SHORT).show();
								return false;
							}
						}
					} else {
						// An optional editText is still range-checked once it holds text. Empty
						// optional text passes.
						if(cellViewData.getCellAttr().equals("editText")){
							String editStr = ((EditText) cellViewData.getView()).getText().toString().trim();
							if(!TextUtils.isEmpty(editStr)){
								if(!isRangeEditText(context, cellViewData, editStr, operMap)){
									return false;
								}
							}
						}
					}

					//输入框的值。各格式校验 int number double...
					if (cellViewData.getCellAttr().equals("editText") || cellViewData.getCellAttr().equals("intInput")
							|| cellViewData.getCellAttr().equals("doubleInput") || cellViewData.getCellAttr().equals("numberInput")) {
						EditText edin = (EditText) cellViewData.getView();
						// This runs for every input cell, required or not, and receives the
						// trimmed text even when it is empty.
						if (!isRangeEditText_Mix_Max(context, cellViewData, edin.getText().toString().trim(), operMap)) {
							return false;
						}
					}

				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return true;
	}

	private static boolean isRangeEditText(Context context, CellViewData cellViewData, String editStr, Map<String, OperData> operMap){
		// Only inputType "number" gets numeric min/max checks. Every other type gets the
		// minimum-length check.
		if(cellViewData.getInputType().equals("number")){
				if(!TextUtils.isEmpty(cellViewData.getMin())){
					//输入值小于最小值时提示
					try {
						int editMin;
						try {
							// Text that does not parse as an int fails with the too_big message,
							// whether it is too large ("3000000000") or not an integer at all
							// ("1.5").
							editMin = Integer.parseInt(editStr);
						}catch (Exception e){
							//输入无法转为int
							Toast.makeText(context, R.string.too_big, Toast.LENGTH_SHORT).show();
							return false;
						}
						// The bound is either a literal int or a key into operMap. A value that is
						// neither leaves min at 0.
						int min = 0;
						if (Utils.isInt(cellViewData.getMin())) {
							min = Integer.parseInt(cellViewData.getMin());
						} else if (operMap.containsKey(cellViewData.getMin())) {
							// If the key maps to a null entry, the exception is caught below and
							// the min check is skipped rather than failed.
							min = operMap.get(cellViewData.getMin()).getIntValue();
						}
						if(editMin<min){
							Toast.makeText(context, String.format(context.getString(R.string.number_min), min), Toast.LENGTH_SHORT).show();
							return false;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				if(!TextUtils.isEmpty(cellViewData.getMax())){
					//输入值大于最大值时提示
					try {
						// A max that is neither an int nor an operMap key stays 0. For example,
						// with max "abc" an input of 5 fails with "max 0".
						int max = 0;
						if (Utils.isInt(cellViewData.getMax())) {
							max = Integer.parseInt(cellViewData.getMax());
						}else if (operMap.containsKey(cellViewData.getMax())){
							max = operMap.get(cellViewData.getMax()).getIntValue();
						}
						// Parsing happens after the bound is resolved. If only max is set,
						// unparsable input throws here, is caught, and passes.
						int editMax = Integer.parseInt(editStr);
						if(editMax>max){
							Toast.makeText(context, String.format(context.getString(R.string.number_max), max), Toast.LENGTH_SHORT).show();
							return false;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

		}else{
			//文本样式 限制最少字符长度
			if(!TextUtils.isEmpty(cellViewData.getTextInputLimit())){
				//长度少于设置的，就提示
				try{
					// textInputLimit is a minimum length, counted in chars of the trimmed text. A
					// non-numeric limit is ignored.
					int textEnsure = Integer.parseInt(cellViewData.getTextInputLimit());
					if(editStr.length()<textEnsure){
						Toast.makeText(context,String.format(context.getString(R.string.text_min), textEnsure), Toast.LENGTH_SHORT).show();
						return false;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
