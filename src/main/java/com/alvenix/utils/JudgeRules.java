/*
 * Static helpers for a questionnaire screen laid out as grids of cells. createBlock turns each
 * BlockData template into Android views and a parallel CellViewData list, and most other methods
 * find a cell by the row*col+col index that this list sets up. The validators (judgeAskMust,
 * checkQcGroup, CheckRelation, checkQcResource, CheckUrl) show a Toast and return false at the
 * first rule that fails. Assignment, getViewData, getSampleData, SetMask and the script parsers
 * write into the shared Map<String, OperData>, which MaskCheck, SetDefaultValue and the condition
 * checks read back. The display-to-data row map from RandowRow is stored on the block, and the two
 * Tranfer helpers reverse it.
 */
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
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import com.quarono.exception.NoteException;
import com.alvenix.qc.data.BlockData;
import com.alvenix.qc.data.EntryData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.util.Log;
import com.quarono.exception.NotFindVarException;
import com.alvenix.qc.data.ResultBlockData;
import com.alvenix.qc.data.ResultCellData;
import com.alvenix.qc.data.ResultCqData;
import com.alvenix.qc.data.CqData;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alvenix.qc.data.GroupCellData;
import com.google.gson.Gson;
import com.alvenix.data.SampleData;
import com.alvenix.qc.data.RandGroupData;
import java.util.Collections;
import java.util.regex.Matcher;

/**
 * 判断规则
 *
 */
public 
class JudgeRules {
	public static final String TAG = "JudgeRules";

	//是否含有跳到问题结束
	public static boolean judgeGoto(String s){
		// Matches "goto" anywhere in the text and is case-sensitive, so "gotoEnd" gives true and
		// "GOTO" gives false. A null argument throws NullPointerException.
		if(s.indexOf("goto")>-1){
			return true;
		}else{
			return false;
		}
	}


	/**
	 * Matches the whole string against ASCII digits. Because of the * quantifier the empty string
	 * also counts as numeric, while a sign, space or decimal point does not, so "-1" and "1.0"
	 * return false. createBlock and createMinBlock treat a false result as meaning that a row or
	 * column size is a variable name rather than a number.
	 */
	public static boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	//单选框
	public static void clickRadio(View v, CqViewData cqViewData){
		// The clicked view's tag must be the CellPositionData that createBlock attached. Its block
		// position selects the block, and its cell position is the row*col+col index into that
		// block's cell list.
		CellPositionData cellPositionData = (CellPositionData) v.getTag();
		BlockViewData blockViewData = cqViewData.getBlock().get(cellPositionData.getBlockPosition());
		//块水平
		if(blockViewData.getChoose().equals("h")){
			//获取当前元素的行
			int currentRow = cellPositionData.getCellPosition()/blockViewData.getCol();
			//当前行有不可修改的单选时不处理
			for(int i = 0;i<blockViewData.getCol();i++){
				// Integer division of the clicked index by the column count gives its row. In a
				// 4-column block, cell 6 lies in row 1, so this loop visits indices 4, 5, 6 and 7.
				int position = currentRow*blockViewData.getCol()+i;//当前行第i个元素的下标
				CellViewData cellViewData = blockViewData.getCellViewData().get(position);
				// A radio locked with isValueNotChange "1" (set by SetDefaultValue or MaskCheck)
				// anywhere in this row cancels the whole click, so neither the clearing nor the
				// toggle below runs.
				if(cellViewData.getIsValueNotChange()!=null && cellViewData.getIsValueNotChange().equals("1") && cellViewData.getCellAttr().trim().equals("radio")){
					return;
				}
			}
			//清除当前行其他元素
			for(int i = 0;i<blockViewData.getCol();i++){
				int position = currentRow*blockViewData.getCol()+i;//当前行第i个元素的下标
				CellViewData cellViewData = blockViewData.getCellViewData().get(position);
				// Only the clicked cell is skipped, and it is recognised by the cell position in
				// its view tag. A cell whose view has no tag goes on to the clearing branch below.
				if(cellViewData.getView().getTag()!=null){
					CellPositionData cellPositionData1 = (CellPositionData)cellViewData.getView().getTag();
					if(cellPositionData.getCellPosition() ==cellPositionData1.getCellPosition()){
						continue;
					}
				}
				//限制只能选一个的
				if((blockViewData.getMaxQuestion() != 0 || blockViewData.getMinQuestion() < 1) && (blockViewData.getMaxQuestion() == 0 || blockViewData.getMaxQuestion() <= 1) && (blockViewData.getMaxQuestion() != 0 || blockViewData.getMinQuestion() != 0)){
					// Every other control in the row is reset to its empty state, so choosing a
					// radio also wipes text, dates, spinner choices, check boxes and sort marks in
					// the same row.
					if(cellViewData.getCellAttr().trim().equals("radio")){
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
						// The selection returns to item 0 only when the adapter has items. The
						// false argument turns off the selection animation.
						ArrayAdapter adapter = (ArrayAdapter)spinner.getAdapter();
						if(adapter.getCount()>0){
							spinner.setSelection(0,false);
						}
					}else if(cellViewData.getCellAttr().trim().equals("check")){
						CheckBox checkBox = (CheckBox) cellViewData.getView();
						checkBox.setChecked(false);
					}else if(cellViewData.getCellAttr().trim().equals("checkBoxSort")){
						RadioButton radView = (RadioButton) cellViewData.getView();
						// checkBoxSort cells are handled as RadioButton here. Their stored sort
						// value is emptied, so judgeAskMust stops counting them as answered.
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
				// The modulo gives the clicked column. In a 4-column block, cell 6 is in column 2,
				// and the loop walks indices 2, 6, 10 and so on, one per row.
				int position = i*blockViewData.getCol()+currentCol;//当前列第i个元素的下标
				CellViewData cellViewData = blockViewData.getCellViewData().get(position);
				// As in row mode, a locked radio anywhere in this column cancels the click.
				if(cellViewData.getIsValueNotChange()!=null && cellViewData.getIsValueNotChange().equals("1") && cellViewData.getCellAttr().trim().equals("radio")){
					return;
				}
			}
			//清除当前列其他元素
			for(int i = 0;i<blockViewData.getRow();i++){
				int position = i*blockViewData.getCol()+currentCol;//当前列第i个元素的下标
				CellViewData cellViewData = blockViewData.getCellViewData().get(position);
				// This is the same self-skip as in row mode, now applied down the column, so only
				// the clicked cell keeps its state while the others are cleared.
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
				// Without a row or column direction the whole block acts as one group, and a
				// single locked radio anywhere in it blocks clicks on every cell of the block.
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
			// The toggle runs even when maxQuestion is above 1, in which case several radios in
			// the block can be on at the same time.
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
		// the rest of the checks and leads to return false.
		try {
			// Each block gets two passes. The first checks the answer-count limits: per row for
			// choose "h", per column for "v", and over the whole block otherwise. The second runs
			// the per-cell required and format checks. The first failure shows a Toast and ends
			// the method with false.
			for(int b = 0;b<cqViewData.getBlock().size();b++){
			BlockViewData blockViewData = cqViewData.getBlock().get(b);
			if(blockViewData.getChoose().equals("h")){
				for(int j=0;j<blockViewData.getRow();j++){
					// qutionNum counts cells that hold an answer, and questionCount counts cells
					// that could hold one. Text, pic and url cells add to neither count.
					int qutionNum = 0;
					int questionCount = 0;
					boolean hasMaskedCell = false; // 是否有cell全局被隐藏
					for(int i = 0;i<blockViewData.getCol();i++){
						int position = j*blockViewData.getCol()+i;//当前行第i个元素的下标
						CellViewData cellViewData = blockViewData.getCellViewData().get(position);
						// A masked cell stops the scan of this row, and hasMaskedCell then skips
						// the row's min/max check entirely.
						if(cellViewData.getIsMaskHide() != null && cellViewData.getIsMaskHide().equals("1")){
							// 当前行有被隐藏的cell，忽略该行数据
							hasMaskedCell = true;
							break;
						}
						// A cell counts as answered when it has one of these: a ticked check box,
						// non-blank text in an input, radioSelected "1", a spinner item other than
						// the placeholder, a sort value other than empty or "0", or non-blank date
						// or time text.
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
								// The placeholder item "请选择" and a null selection are not answers.
								// This pass compares the item text, while the required-cell pass
								// below checks for position 0 instead.
								if(spinner.getSelectedItem().toString().equals("请选择")){

								}else{
									qutionNum = qutionNum+1;
								}
							}
							questionCount = questionCount+1;
						}else if(cellViewData.getCellAttr().equals("checkBoxSort")){
							String sort = cellViewData.getCheckSortSelected();
							// A missing or empty sort value, or "0", means no order was given.
							if(TextUtils.isEmpty(sort)||sort.equals("0")){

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
					if(questionCount != 0 && !hasMaskedCell) {
						// 没有可答题的cell、以及有被隐藏的cell时，跳过答题数检查
						// 小于最小答题数
						if (blockViewData.getMinQuestion() != 0 && qutionNum < blockViewData.getMinQuestion()) {
							// b + 1 gives the 1-based block number shown to the user.
							Toast.makeText(context, String.format(context.getString(R.string.less_horizontal), b + 1, blockViewData.getMinQuestion()), Toast.LENGTH_SHORT).show();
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
				// Column mode mirrors row mode with the loops swapped: j is the column, i walks
				// the rows, and the Toasts use the vertical messages.
				for(int j=0;j<blockViewData.getCol();j++){
					int qutionNum = 0;
					int questionCount = 0;
					boolean hasMaskedCell = false; // 是否有cell全局被隐藏
					for(int i = 0;i<blockViewData.getRow();i++){
						int position = i*blockViewData.getCol()+j;//当前列第i个元素的下标
						CellViewData cellViewData = blockViewData.getCellViewData().get(position);
						if(cellViewData.getIsMaskHide() != null && cellViewData.getIsMaskHide().equals("1")){
							// 当前列有被隐藏的cell，忽略该列数据
							hasMaskedCell = true;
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
							String sort = cellViewData.getCheckSortSelected();
							if(TextUtils.isEmpty(sort)||sort.equals("0")){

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
					if(questionCount != 0 && !hasMaskedCell) {
						// 没有可答题的cell、以及有被隐藏的cell时，跳过答题数检查
						// 小于最小答题数
						if (blockViewData.getMinQuestion() != 0 && qutionNum < blockViewData.getMinQuestion()) {
							// The 1-based block number and the configured limit fill the
							// placeholders of the resource string.
							Toast.makeText(context, String.format(context.getString(R.string.less_vertical), b + 1, blockViewData.getMinQuestion()), Toast.LENGTH_SHORT).show();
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
				// Whole-block mode counts every cell in the block with the same answered rules.
				// Unlike row and column mode, it also counts masked cells, and it applies the
				// limits even when the block has no answerable cells.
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
						if (TextUtils.isEmpty(sort) || sort.equals("0")) {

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
					// The second pass runs for every block, whatever its choose value. askMust
					// must equal "true" exactly, and whether a cell is required decides if an
					// empty answer is an error.
					if (!TextUtils.isEmpty(cellViewData.getAskMust()) && cellViewData.getAskMust().equals("true")) {

						//已隐藏的cell 不验证必答
						if (cellViewData.getIsMaskHide() != null && cellViewData.getIsMaskHide().equals("1")) {
							continue;
						}

						// A required editText must be non-blank, and its value must then pass
						// isRangeEditText: numeric bounds for number input, otherwise the minimum
						// text length.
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

							// For time and the three typed inputs, only emptiness is checked here.
							// Their format and bounds are checked after this if/else by
							// isRangeEditText_Mix_Max.
							TextView textView = (TextView) cellViewData.getView();
							if (TextUtils.isEmpty(textView.getText().toString().trim())) {
								Toast.makeText(context, R.string.answer_not_complete, Toast.LENGTH_SHORT).show();
								return false;
							}

						} else if (cellViewData.getCellAttr().equals("check")) {
							// A required check box must be ticked. This message is a literal
							// string rather than the answer_not_complete resource used above.
							CheckBox ckCheckBox = (CheckBox) cellViewData.getView();
							if (!ckCheckBox.isChecked()) {
								Toast.makeText(context, "信息采集不完整", Toast.LENGTH_SHORT).show();
								return false;
							}
						} else if (cellViewData.getCellAttr().equals("option")) {
							Spinner spinner = (Spinner) cellViewData.getView();
							// A required spinner fails while it is still at position 0, the
							// placeholder slot.
							if (spinner.getSelectedItemPosition() == 0) {
								Toast.makeText(context, "信息采集不完整", Toast.LENGTH_SHORT).show();
								return false;
							}
						}
					} else {
						// An optional editText is range-checked only when something was typed, so
						// an empty optional field never fails here.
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
						// All four input kinds go through the format and bounds checker even when
						// empty; it returns true at once for an empty optional field. An editText
						// is therefore checked twice, once above and once here.
						EditText edin = (EditText) cellViewData.getView();
						if (!isRangeEditText_Mix_Max(context, cellViewData, edin.getText().toString().trim(), operMap)) {
							return false;
						}
					}

				}
			}
		} catch (Exception e){
			// No Toast is shown for a failure that ends here.
			e.printStackTrace();
			return false;
		}
		// Reached only after every block has passed both passes.
		return true;
	}

	/**
	 * Applies the per-cell numeric bounds when inputType is "number", and the minimum text length
	 * otherwise. A Toast plus false rejects the value. true is returned both when the value passes
	 * and when a setting fails to parse; such settings are printed and ignored.
	 */
	private static boolean isRangeEditText(Context context, CellViewData cellViewData, String editStr, Map<String, OperData> operMap){
		// getInputType() is compared directly, so a null input type throws here, and
		// judgeAskMust's catch turns that into false.
		if(cellViewData.getInputType().equals("number")){
				if(!TextUtils.isEmpty(cellViewData.getMin())){
					//输入值小于最小值时提示
					try {
						int editValue;
						try {
							// A value that is not a valid int, such as "12a" or a number beyond
							// Integer.MAX_VALUE, is reported with the too_big message and
							// rejected.
							editValue = Integer.parseInt(editStr);
						}catch (Exception e){
							//输入无法转为int
							Toast.makeText(context, R.string.too_big, Toast.LENGTH_SHORT).show();
							return false;
						}
						int min = 0;
						// The bound is either a literal integer or the name of a variable in
						// operMap, whose int value is used. For example, min "?lo" with ?lo
						// holding 5 rejects an input of 3. A bound that is neither keeps the
						// default 0.
						if (Utils.isInt(cellViewData.getMin())) {
							min = Integer.parseInt(cellViewData.getMin());
						} else if (operMap.containsKey(cellViewData.getMin())) {
							min = operMap.get(cellViewData.getMin()).getIntValue();
						}
						if(editValue<min){
							Toast.makeText(context, String.format(context.getString(R.string.number_min), min), Toast.LENGTH_SHORT).show();
							return false;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				// The maximum is resolved the same way. Here the input is parsed inside the try,
				// so when no minimum is set, a non-integer input throws, is printed, and the cell
				// passes.
				if(!TextUtils.isEmpty(cellViewData.getMax())){
					//输入值大于最大值时提示
					try {
						int max = 0;
						if (Utils.isInt(cellViewData.getMax())) {
							max = Integer.parseInt(cellViewData.getMax());
						}else if (operMap.containsKey(cellViewData.getMax())){
							max = operMap.get(cellViewData.getMax()).getIntValue();
						}
						int editValue = Integer.parseInt(editStr);
						if(editValue>max){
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
					// textInputLimit is a minimum count of String characters (UTF-16 units), so a
					// limit of 4 rejects "abc". An unparsable limit is printed and skipped.
					int minLength = Integer.parseInt(cellViewData.getTextInputLimit());
					if(editStr.length()<minLength){
						Toast.makeText(context,String.format(context.getString(R.string.text_min), minLength), Toast.LENGTH_SHORT).show();
						return false;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 判断该编辑框的长度、数值、表达式等约束条件
	 * 
	 * @param context
	 * @param item
	 * @param val
	 * @param opers
	 *            公式集合
	 * @return
	 */
	private static boolean isRangeEditText_Mix_Max(Context context,
			CellViewData item, String val, Map<String, OperData> opers) {
		// Three independent sections, chosen by cellAttr: length limits for non-number editText
		// and numberInput, integer rules for intInput, and decimal rules for doubleInput. Each
		// failure shows a Toast and returns false. A number-type editText matches no section and
		// returns true.
		String cellAttr = item.getCellAttr();
		if ((cellAttr.equals("editText") && !item.getInputType().equals(
				"number"))
				|| cellAttr.equals("numberInput")) {

			// An empty value is accepted at once unless askMust ends with "true". A required empty
			// value goes on to the checks below.
			if ((!item.getAskMust().endsWith("true")) && val.equals(""))
				return true;

			// 判断数字串
			if (cellAttr.equals("numberInput")
					&& !TextUtils.isDigitsOnly(val)) {
				Toast.makeText(context, "请输入数字串", Toast.LENGTH_SHORT).show();
				return false;
			}
			// The length comes from Utils.getLength for editText, but numberInput uses the plain
			// character count, which replaces it on the next line.
			double len = Utils.getLength(val);
			if (cellAttr.equals("numberInput"))
				len = val.length();
			// minLen and maxLen are parsed as doubles, so "3" and "3.0" behave the same. An
			// unparsable setting is printed and skipped rather than failing the input.
			if (!TextUtils.isEmpty(item.getMinLen())) {
				try {
					double minLen = Double.valueOf(item.getMinLen());
					if (len < minLen) {
						Toast.makeText(context, "输入字符长度不对",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(item.getMaxLen())) {
				try {
					double maxLen = Double.valueOf(item.getMaxLen());
					if (len > maxLen) {
						Toast.makeText(context, "输入字符长度不对",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (cellAttr.equals("intInput")) {
			if ((!item.getAskMust().endsWith("true")) && val.equals(""))
				return true;
			// The integer format rejects empty text, any non-digit (which also rules out a minus
			// sign), and a leading zero followed by more digits. So "0" and "120" pass, while
			// "012" and "-5" fail.
			if (TextUtils.isEmpty(val) || !TextUtils.isDigitsOnly(val)
					|| val.matches("^0\\d{1,}$")) {
				Toast.makeText(context, "请输入整数值", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (!TextUtils.isEmpty(item.getMin())) {
				try {
					int iVal = 0;
					int min = 0;
					try {
						iVal = Integer.parseInt(val);
					} catch (Exception e1) {
						// 纯数字却无法解析，说明数太大
						Toast.makeText(context, R.string.too_big,
								Toast.LENGTH_SHORT).show();
						return false;
					}
					// Bounds are resolved as in isRangeEditText: a literal integer, otherwise the
					// int value of a variable, otherwise 0.
					if (Utils.isInt(item.getMin())) {
						min = Integer.parseInt(item.getMin());
					} else if (opers.containsKey(item.getMin())) {
						min = opers.get(item.getMin()).getIntValue();
					}

					if (iVal < min) {
						Toast.makeText(
								context,
								String.format(
										context.getString(R.string.number_min),
										min), Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(item.getMax())) {
				try {
					int max = 0;
					int iVal = Integer.parseInt(val);
					if (Utils.isInt(item.getMax())) {
						max = Integer.parseInt(item.getMax());
					} else if (opers.containsKey(item.getMax())) {
						max = opers.get(item.getMax()).getIntValue();
					}
					if (iVal > max) {
						Toast.makeText(
								context,
								String.format(
										context.getString(R.string.number_max),
										max), Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// cond holds a comparison suffix applied to the input, such as ">=10" or ">=?b". When
			// it contains '?', everything from the '?' to the end is taken as one variable key and
			// replaced by that variable's value as text. With ?b an int 3, ">=?b" becomes ">=3". A
			// missing key rejects the input.
			String cond = item.getCond().trim();
			if (!TextUtils.isEmpty(cond)) {
				if (cond.indexOf('?') != -1) {
					String key = cond.substring(cond.indexOf('?'));
					// 采用公式表达判断
					if (!opers.containsKey(key)) {
						Toast.makeText(context, "非法表达式,cond:" + cond,
								Toast.LENGTH_SHORT).show();
						return false;
					}
					OperData data = opers.get(key);
					String value = "";
					// The variable's type decides which of its value fields is turned into text.
					if (data.getType() == OperData.type_string)
						value = data.getStringValue();
					else if (data.getType() == OperData.type_int)
						value = data.getIntValue() + "";
					else
						value = data.getDoubleValue() + "";
					cond = cond.substring(0, cond.indexOf('?')) + value;
				}
				// A digit string too long for int throws here, and judgeAskMust's catch then
				// returns false.
				int v = Integer.parseInt(val);
				OperData data = new OperData();
				data.setType(OperData.type_int);
				data.setIntValue(v);
				// The input is stored under the fixed key "?300000" in the caller's map, where it
				// stays after this call. The expression is that key followed by cond, for example
				// "?300000>=3", and it is evaluated by OperUtils.isTrue.
				String operC = "?300000";
				opers.put(operC, data);

				String cond_exp = String.format("%s%s", operC, cond);
				boolean r = OperUtils.isTrue(context, cond_exp, opers);
				if (!r) {
					Toast.makeText(context, "输入值不符合限制条件,请检查",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		if (cellAttr.equals("doubleInput")) {
			if ((!item.getAskMust().endsWith("true")) && val.equals(""))
				return true;
			// The decimal format rejects empty text and leading zeros before other digits. Traces:
			// "0.5" passes, "05" and "012" match the third pattern, "01.5" matches the first, and
			// "00.5" matches the second.
			if (TextUtils.isEmpty(val) || val.matches("^0{1,}[1-9]{1,}.{1,}$")
					|| val.matches("^00.{1,}$") || val.matches("^0\\d{1,}$")) {
				Toast.makeText(context, "请输入小数", Toast.LENGTH_SHORT).show();
				return false;
			}
			double dVal = 0;
			try {
				// Anything else that Double.parseDouble accepts passes, so "1e3" becomes 1000.0.
				// Text it rejects, such as "1.2.3", fails with the same message.
				dVal = Double.parseDouble(val);
			} catch (Exception e) {
				Toast.makeText(context, "请输入小数", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (!TextUtils.isEmpty(item.getMin())) {
				try {
					double min = 0;
					// A bound is a literal int or double, or a variable whose value is the larger
					// of its double and int fields. A variable with int 5 and double 0.0 gives 5;
					// one with int 0 and double 2.5 gives 2.5.
					if (Utils.isInt(item.getMin())
							|| Utils.isDouble(item.getMin())) {
						min = Double.parseDouble(item.getMin());
					} else if (opers.containsKey(item.getMin())) {
						OperData data = opers.get(item.getMin());
						if (data.getDoubleValue() > data.getIntValue())
							min = data.getDoubleValue();
						else
							min = data.getIntValue();
					}
					if (dVal < min) {
						Toast.makeText(
								context,
								String.format(
										context.getString(R.string.number_min),
										min), Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(item.getMax())) {
				try {
					double max = 0;
					if (Utils.isInt(item.getMax())
							|| Utils.isDouble(item.getMax())) {
						max = Double.parseDouble(item.getMax());
					} else if (opers.containsKey(item.getMax())) {
						OperData data = opers.get(item.getMax());
						if (data.getDoubleValue() > data.getIntValue())
							max = data.getDoubleValue();
						else
							max = data.getIntValue();
					}
					if (dVal > max) {
						Toast.makeText(
								context,
								String.format(
										context.getString(R.string.number_max),
										max), Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 获取小数位
			int decimalLen = 0;
			// Decimal places are counted after the first '.', so "3.140" gives 3 and "2" gives 0.
			// "3." also gives 0, because split drops the trailing empty piece.
			String[] strs = val.split("\\.");
			if (strs.length > 1) {
				decimalLen = strs[1].length();
			}

			// minfpLen and maxfpLen bound that count, so minfpLen 2 rejects "1.5" and maxfpLen 1
			// rejects "1.25". Unparsable settings are skipped.
			if (!TextUtils.isEmpty(item.getMinfpLen())) {
				// 进行小数位数判断(最小位数)
				try {
					int minLen = Integer.parseInt(item.getMinfpLen());
					if (decimalLen < minLen) {
						Toast.makeText(context, "输入的小数位数非法",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(item.getMaxfpLen())) {
				// 进行小数位数判断(最大位数)
				try {
					int maxLen = Integer.parseInt(item.getMaxfpLen());
					if (decimalLen > maxLen) {
						Toast.makeText(context, "输入的小数位数非法",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The cond handling is the same as for intInput, but the input is stored as a double
			// under the fixed key "?200000", which also stays in the caller's map.
			String cond = item.getCond().trim();
			if (!TextUtils.isEmpty(cond)) {
				if (cond.indexOf('?') != -1) {
					String key = cond.substring(cond.indexOf('?'));
					// 采用公式表达判断
					if (!opers.containsKey(key)) {
						Toast.makeText(context, "非法表达式,cond:" + cond,
								Toast.LENGTH_SHORT).show();
						return false;
					}
					OperData data = opers.get(key);

					String value = "";
					if (data.getType() == OperData.type_string)
						value = data.getStringValue();
					else if (data.getType() == OperData.type_int)
						value = data.getIntValue() + "";
					else
						value = data.getDoubleValue() + "";
					cond = cond.substring(0, cond.indexOf('?')) + value;
				}

				OperData data = new OperData();
				data.setType(OperData.type_double);
				data.setDoubleValue(dVal);
				String operC = "?200000";
				opers.put(operC, data);

				String cond_exp = String.format("%s%s", operC, cond);
				boolean r = OperUtils.isTrue(context, cond_exp, opers);
				if (!r) {
					Toast.makeText(context, "输入值不符合限制条件,请检查",
							Toast.LENGTH_SHORT).show();
					return false;
				}

			}
		}
		return true;
	}

	/**
	 * 清除表单内的值
	 * 
	 * @param item
	 */
	public static void clearCq(CqViewData item, Context context) {
		// Walks every block and every cell. Cells locked with isValueNotChange "1" keep their
		// values.
		for (BlockViewData blockView : item.getBlock()) {
			for (CellViewData item_1 : blockView.getCellViewData()) {
				if (item_1.getIsValueNotChange() != null
						&& item_1.getIsValueNotChange().equals("1"))
					continue;
				// A radio is reset through both its image and its stored flag. checkBoxSort, text,
				// pic and url cells have no branch and stay as they are.
				if (item_1.getCellAttr().equals("radio")) {
					// 单选框
					ImageView imgView = (ImageView) item_1.getRadioView();
					imgView.setImageResource(R.drawable.sample_un_check);
					item_1.setRadioSelected("0");
				} else if (item_1.getCellAttr().equals("check")) {
					// 多选框
					CheckBox checkBox = (CheckBox) item_1.getView();
					checkBox.setChecked(false);
				} else if (item_1.getCellAttr().equals("editText")) {
					EditText edit = (EditText) item_1.getView();
					edit.setText("");
				} else if (item_1.getCellAttr().equals("option")) {
					Spinner s = (Spinner) item_1.getView();
					// A spinner goes back to position 0, the position that judgeAskMust treats as
					// unanswered for required spinners.
					s.setSelection(0);
				} else if (item_1.getCellAttr().equals("date")) {
					TextView tv = (TextView) item_1.getView();
					tv.setText("");
				} else if (item_1.getCellAttr().equals("time")) {
					TextView tv = (TextView) item_1.getView();
					tv.setText("");
				} else if (item_1.getCellAttr().equals("intInput")) {
					TextView tv = (TextView) item_1.getView();
					tv.setText("");
				} else if (item_1.getCellAttr().equals("doubleInput")) {
					TextView tv = (TextView) item_1.getView();
					tv.setText("");
				} else if (item_1.getCellAttr().equals("numberInput")) {
					TextView tv = (TextView) item_1.getView();
					tv.setText("");
				}

			}
		}
	}

    /**
     * Builds one block on screen. It adds the block title and a bordered table to blockLayout,
     * draws one horizontal row layout per display row through DrawView, and records a CellViewData
     * for each drawn cell in a new BlockViewData appended to blockViewDataList. blockIndex goes
     * into every interactive cell's CellPositionData, and clickRadio uses that value as an index
     * into cqViewData's block list. Throws NoteException when a referenced entry is missing.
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
        // The block is appended before anything is drawn, so a NoteException thrown later leaves a
        // partly filled entry in the caller's list. The cell list is attached now and filled in
        // place below.
        blockViewDataList.add(newBlockViewData);

        List<CellViewData> cellViewDataList = new ArrayList<>();
        newBlockViewData.setCellViewData(cellViewDataList);

        //创建模块标题
        TextView textViewTitle = new TextView(context);
        textViewTitle.setTextSize(18);
        // sequence -1 keeps the title as written. Otherwise "%d" becomes sequence+1, so sequence 0
        // is shown as 1.
        if (sequence == -1) {
            textViewTitle.setText(blockData.getTitle());
        } else {
            textViewTitle.setText(blockData.getTitle().replace("%d", "" + (sequence + 1)));
        }

        // Empty or unparsable limits become 0, which judgeAskMust treats as no limit.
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

        // The stored title is the trimmed text after the %d replacement, which is the form
        // isAnswerChange compares with the saved block title.
        newBlockViewData.setTitle(textViewTitle.getText().toString().trim());
        textViewTitle
                .setTextColor(context.getResources().getColor(R.color.black));
        DrawView.setMargin(textViewTitle, 0, 18, 0, 18);
        // An empty title adds no view, so an untitled block starts directly with its table.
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
        // An empty weight list gets a single weight of 1, so the last-weight fallback below always
        // finds an element.
        if (colArray.size() == 0) {
            colArray.add(1);
        }

        String orientation = "";

        //row、col为显示的行列数，Inrow、Incol为表格数据的行列数
        int row;
        int col;
        int Inrow;
        int Incol;
        // A non-numeric row value is a variable name holding a repeat count, and the block grows
        // downwards ("h"). Worked case: 12 entries with col 4 give Inrow 3. With the variable at
        // 5, row is 5 + 3 - 1 = 7, and display rows 3 to 6 all reuse data row 2.
        if (!isNumeric(blockData.getRow())) {
            orientation = "h";
            //取得表格数据的行数
            Inrow = blockData.getEntry().size() / Integer.valueOf(blockData.getCol()).intValue();

            //行数是引用的题目
            if (operDataMap.get(blockData.getRow()) == null) {
                // A missing variable shows a Toast and sets the sizes to 0, so no rows are drawn,
                // but the empty table frame is still added.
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
                row = operDataMap.get(blockData.getRow()).getIntValue() + Inrow
                        - 1;
                col = Integer.valueOf(blockData.getCol());
                Incol = col;
            }

        } else {
            // A non-numeric col value makes the block grow sideways ("v"). Worked case: 6 entries
            // with row 2 give Incol 3. With the variable at 4, col is 4 + 3 - 1 = 6, and columns 3
            // to 5 reuse the last entry of each data row.
            if (!isNumeric(blockData.getCol())) {
                orientation = "v";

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

        HashMap<Integer, Integer> rand_map = new HashMap<Integer, Integer>();
        boolean hasCheckSort = false;
        Boolean hasRand;
        // An empty randSql lets RandowRow build the row map from the block's random settings, and
        // hasRand stays false when none are set. A non-empty randSql restores a saved order:
        // "0-2;1-0;2-1" shows data row 2 on display row 0, data row 0 on display row 1 and data
        // row 1 on display row 2, all 0-based.
        if (randSql.equals("")) {
            hasRand = RandowRow(blockData, row, col, rand_map);
        } else {
            //randSql格式：显示行-数据行;显示行-数据行
            String[] row_rand = randSql.split(";");
            for (String rr : row_rand) {
                String[] ll = rr.split("-");
                // Every display row below row needs an entry, because the drawing loop unboxes
                // rand_map.get(rowIndex) and a missing key throws NullPointerException. A
                // malformed pair throws NumberFormatException or ArrayIndexOutOfBoundsException.
                rand_map.put(Integer.parseInt(ll[0]), Integer.parseInt(ll[1]));
            }
            hasRand = true;
        }
        // The flag and the map are kept on the block so that CellStr_Tranfer_CheckHasRand and
        // Row_Tranfer_CheckHasRand can translate addresses later.
        newBlockViewData.setHasRand(hasRand);
        newBlockViewData.setRand_map(rand_map);

        //循环画表格，一个linearLayout代表一行
        if (hasRand) {
            for (int rowIndex = 0; rowIndex < row; rowIndex++) {
                // Display row rowIndex takes its template data from data row randRowIndex, while
                // cell positions and list indices below still use rowIndex.
                int randRowIndex = rand_map.get(rowIndex);
                //循环每一行
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                tableLinearLayout.addView(rowLayout);
                // Horizontal separators go between rows, and none is added after the last row.
                if (rowIndex != row - 1) {
                    DrawView.drawHorizontalLine(context, tableLinearLayout);
                }

                //计算表格可用宽度和列宽权重之和
                int tableWidth = ResolutionUtil.getScreen(context) - DisplayUtil.dip2px(context, 50.0F);
                int totalWeight = 0;
                for (int colIndex = 0; colIndex < col; colIndex++) {
                    // Columns beyond the configured weights reuse the last weight. Weights [3,1]
                    // over 4 columns give 3, 1, 1, 1 and a total of 6.
                    if (colIndex < colArray.size()) {
                        totalWeight += colArray.get(colIndex);
                    } else {
                        totalWeight += colArray.get(colArray.size() - 1);
                    }
                }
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
                    if (orientation.equals("h")) {
                        // In "h" mode, display rows beyond the data rows reuse the last data row;
                        // this is the repeat area created by a variable row count.
                        if (randRowIndex < Inrow) {
                            entryPos = randRowIndex * Incol + colIndex;
                        } else {
                            entryPos = (Inrow - 1) * Incol + colIndex;
                        }
                    } else {
                        if (colIndex < Incol) {
                            entryPos = randRowIndex * Incol + colIndex;
                        } else {
                            // Columns past the data columns reuse the last cell of that data row:
                            // with Incol 3, randRowIndex 1 reads entry (1 + 1) * 3 - 1 = 5. When
                            // both sizes are numbers, orientation is empty and col equals Incol, so
                            // only the first branch is taken.
                            entryPos = (randRowIndex + 1) * Incol - 1;
                        }
                    }

                    //避免引用的题目中没有的题
                    if (entryPos >= blockData.getEntry().size()) {
                        // The Toast is shown before the exception, which stops the drawing of the
                        // rest of this block.
                        Toast.makeText(context, R.string.create_table, Toast.LENGTH_SHORT).show();
                        throw new NoteException("表格创建失败，请检查问卷");
                    }

                    EntryData entryData = blockData.getEntry().get(entryPos);

                    // cellSpan widens this cell over the cells that follow it. First it counts how
                    // many directly following entries are hidden (cellHide "1"), stopping at the
                    // first visible one or at the end of either the display or the data table. If
                    // none is hidden, the full span is used. Worked case: weights [2,1,1], span 2,
                    // both following entries hidden, gives weight 2 + 1 + 1 = 4.
                    if (entryData.getCellSpan() != null && !TextUtils.isEmpty(entryData.getCellSpan()) && TextUtils.isDigitsOnly(entryData.getCellSpan())) {
                        int span = Integer.valueOf(entryData.getCellSpan());
                        int realSpan = 0;

                        //统计后面被隐藏的格子数
                        for (int i = 0; i < span; i++) {
                            // entryPos is advanced only for this look-ahead. entryData was already
                            // read, and entryPos is not used again for this cell.
                            entryPos++;
                            if (entryPos >= row * col || entryPos >= Inrow * Incol) {
                                break;
                            }

                            EntryData nextEntryData = blockData.getEntry().get(entryPos);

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
                            if (colIndex + 1 + i < colArray.size()) {
                                currentWeight += colArray.get(colIndex + 1 + i);
                            } else {
                                currentWeight += colArray.get(colArray.size() - 1);
                            }
                        }

                        LogUtils.logI("isorc_global_tag", "entryData.getCellSpan():" + entryData.getCellSpan() + ",weight:" + currentWeight);
                    }

                    //显示隐藏
                    Boolean isHide = false;
                    // A hidden cell gets weight 0, so it takes no width, and the separator after
                    // it is skipped below. Together with a span on the previous cell, this forms a
                    // merged cell.
                    if (entryData.getCellHide() != null && !TextUtils.isEmpty(entryData.getCellHide()) && TextUtils.isDigitsOnly(entryData.getCellHide()) && entryData.getCellHide().equals("1")) {
                        isHide = true;
                        currentWeight = 0;
                    }

                    //判断画控件（text：显示文字；editText输入框；radio单选框）
                    CellViewData newCellViewData = null;
                    // Each branch draws one kind of control through DrawView and adds a
                    // CellViewData. A cellAttr that matches no branch adds nothing, which shifts
                    // the index of every later cell in this block away from row*col+col.
                    if (entryData.getCellAttr().trim().equals("text")) {
                        //显示题目（画文字）
                        String entryText;
                        // Here "%d" becomes the 0-based row index in "h" mode and the 0-based
                        // column index otherwise, unlike the 1-based number used in the title.
                        if (orientation.equals("h")) {
                            entryText = entryData.getTextContent().replace(
                                    "%d", "" + rowIndex);
                        } else {
                            entryText = entryData.getTextContent().replace(
                                    "%d", "" + colIndex);
                        }

                        //判断该题目是不是引用
                        entryText = subjectContentReplace(context, operDataMap, entryText);

                        // Placeholders such as {?a} have already been replaced by variable values
                        // before drawing.
                        View newTextView = DrawView.drawTextView(context, rowLayout, entryText, currentWeight, entryData);

                        //把控件绑定到cellViewData
                        newCellViewData = new CellViewData(newTextView, entryData, "", entryText, "");
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("editText")) {
                        //画输入框
                        CellPositionData cellPositionData = new CellPositionData();
                        // The position uses the display row, which matches the index of this
                        // CellViewData in the block's list as long as every earlier cell was
                        // recognised.
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        // All four text-input kinds share DrawEditText and the long constructor,
                        // which copies the bounds, input type, length and decimal limits used by
                        // the validators.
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

                        // For radio cells DrawView returns a ready CellViewData, while the other
                        // kinds wrap a View that DrawView returns.
                        newCellViewData = DrawView.drawRadioButton(context, rowLayout, currentWeight, listener, cellPositionData, radioStartId, entryData, operDataMap);
                        cellViewDataList.add(newCellViewData);
                    } else if (entryData.getCellAttr().equals("option")) {
                        //画下拉框
                        CellPositionData cellPositionData = new CellPositionData();
                        cellPositionData.setBlockPosition(blockIndex);
                        //把行列坐标转成单元格序号
                        cellPositionData.setCellPosition((rowIndex * col)
                                + colIndex);

                        // A spinner also gets its option list, data relation and font settings in
                        // addition to the common fields below; optionDef is passed through to
                        // DrawView.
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

                        // Date and time cells share drawDateView and differ only in the id base
                        // passed to it: startDateId or startTimeId.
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
                        // The picture width in pixels is unitWidth times the cell weight. The
                        // cell's text content is passed along with path as the image reference.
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

                        // Once this is set, the block gets a clear button after the table.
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

                        // Like radio cells, url cells get their CellViewData directly from
                        // DrawView.
                        newCellViewData = DrawView.drawURLView(context, rowLayout, currentWeight, listener, cellPositionData, urlStartId, entryData);
                        cellViewDataList.add(newCellViewData);
                    }

                    // Fields shared by all kinds are copied after the branches. isPercent is
                    // copied only when it is "1".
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
                        // Only the shuffled branch records this index, and it is built from the
                        // data row randRowIndex rather than the display row.
                        newCellViewData.setCellPosition_random(randRowIndex * col + colIndex);
                    }

                    //每一列结束时添加垂直分界线
                    if (colIndex != col - 1 && !isHide) {
                        // Vertical separators go between columns, but not after the last column
                        // and not after a hidden cell.
                        DrawView.drawVerticalLine(context, rowLayout);
                    }
                }
            }
        } else {
            // Same drawing as above without shuffling: display row rowIndex reads data row
            // rowIndex, and cellPosition_random is not set.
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
                    // Same weight lookup as in the shuffled branch, written as one conditional
                    // expression.
                    float currentWeight = colIndex < colArray.size() ? (float) colArray.get(colIndex)
                            : colArray.get(colArray.size() - 1);
                    //判断是取行数据还是列数据
                    int entryPos;
                    if (orientation.equals("h")) {
                        if (rowIndex < Inrow) {
                            entryPos = rowIndex * Incol + colIndex;
                        } else {
                            entryPos = (Inrow - 1) * Incol + colIndex;
                        }
                    } else {
                        if (colIndex < Incol) {
                            entryPos = rowIndex * Incol + colIndex;
                        } else {
                            // Same repeat rules as in the shuffled branch, with rowIndex in place
                            // of randRowIndex.
                            entryPos = (rowIndex + 1) * Incol - 1;
                        }
                    }

                    //避免引用的题目中没有的题
                    if (entryPos >= blockData.getEntry().size()) {
                        Toast.makeText(context, R.string.create_table, Toast.LENGTH_SHORT).show();
                        throw new NoteException("表格创建失败，请检查问卷");
                    }

                    EntryData entryData = blockData.getEntry().get(entryPos);

                    if (entryData.getCellSpan() != null && !TextUtils.isEmpty(entryData.getCellSpan()) && TextUtils.isDigitsOnly(entryData.getCellSpan())) {
                        int span = Integer.valueOf(entryData.getCellSpan());
                        int realSpan = 0;

                        //统计后面被隐藏的格子数
                        for (int i = 0; i < span; i++) {
                            entryPos++;
                            if (entryPos >= row * col || entryPos >= Inrow * Incol) {
                                break;
                            }

                            EntryData nextEntryData = blockData.getEntry().get(entryPos);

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
                            if (colIndex + 1 + i < colArray.size()) {
                                currentWeight += colArray.get(colIndex + 1 + i);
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
                        if (orientation.equals("h")) {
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

        // The clear button appears only for writable blocks that contain a checkBoxSort cell. It
        // shares the click listener and carries clearId as its id and the block index as an
        // Integer tag.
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
	/**
	 * 判断答案是否和Preload时候的一致
	 * @return 答案改变或出现异常时返回true
	 */
	public static boolean isAnswerChange(List<String> prevUploadAnswer,ResultCqData preUploadData,CqViewData cqViewData)
	{
		try
		{
			// Compares the current form with the data saved at upload time: media file names
			// first, then the block layout, then each cell's value. The first difference returns
			// true.
			StringBuffer picNames = new StringBuffer();
			StringBuffer videoNames=new StringBuffer();
			StringBuffer recordNames=new StringBuffer();
			for(String s:prevUploadAnswer)
			{
				// Names are sorted by substring, case-sensitively, into pictures (.jpg), videos
				// (.mp4) and recordings (.mp3), keeping list order; other names are ignored.
				// Worked case: ["a.jpg", "b.mp4", "c.jpg"] gives pictures "a.jpg,c.jpg" and videos
				// "b.mp4".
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
			// The trailing comma is dropped so the strings match the comma-joined form saved in
			// the result. The comparison is exact, so the same files in a different order count as
			// a change.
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
			// Next the block count is compared as a string, together with the number of blocks.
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
				// For each block, the title, the row and column counts (ints turned into text) and
				// the number of cells must all match.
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
				for(int c=0;c<tempBlockViewData.getCellViewData().size();c++)
				{
					tempCell=tempBlockViewData.getCellViewData().get(c);
					tempResultCellData=tempResultBlock.getEntry().get(c);
					// Only value-bearing kinds are compared; text, pic, url and checkBoxSort cells
					// are not. Typed inputs, dates and times compare the trimmed view text with
					// the saved textInputContent.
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
						// The spinner position, written as text, is compared with the saved
						// optionSelected, so "2" matches position 2.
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
						// A check box is compared as "1" when ticked and "0" when not.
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
			// Any exception, such as a null saved field or a view of an unexpected type, also
			// counts as a change.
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
		// Handles one assignment statement and returns true on error, after showing a Toast.
		// Accepted forms are a quoted literal, a cell read such as C2.3 or B1,C2.3, a plain
		// variable substitution, and an arithmetic expression.
		String[] parts = null;
		try
		{
			// All spaces are removed, including inside quotes, so a='a b' stores "ab". Splitting
			// on '=' breaks values that contain '=': a='x=y' gives three parts and ends in the
			// grammar error below.
			parts = exp.replace(" ", "").split("=");
			//a='haha'
			if(((parts[1].length()>1&&parts[1].startsWith("'")&&parts[1].endsWith("'"))||(parts[1].length()>1&&parts[1].startsWith("\"")&&parts[1].endsWith("\"")))){
	    		// The quotes are stripped and {name} placeholders are filled from operData before
	    		// the text is stored as a string variable.
	    		String newExp=parts[1].substring(1,parts[1].length()-1);
	    		newExp=subjectContentReplace(context,operData, newExp);
	    		OperData.add_Or_Update_OperData(operData, OperData.type_string, parts[0].trim(), 0, 0, newExp);
	    		LogUtils.logI("isorc_global_tag", "srcipt:"+parts[1]+") value:"+newExp);
	    		return false;
    		}
			//a=C2.3
			if(parts[1].startsWith("C")&&parts[1].length()>1){
				// A cell address in the first block is rewritten into the B form: "x=C2.3" becomes
				// "x=B1,C2.3", and "x=C2.3.text" becomes "x=B1,C2.3|text". The row is translated
				// first for shuffled blocks, so with a map that shows data row 1 on display row 0,
				// C2.3 becomes C1.3.
				String[] cells=parts[1].substring(1).split("\\.");
				if(cells.length>=2&&TextUtils.isDigitsOnly(cells[0])&&TextUtils.isDigitsOnly(cells[1])){
					//如果是获取单元格数值并且当前是取样培养段获取到某个sample的实验数据，需要按照B来处理，不能直接获取view的值
					String check_cellCode=CellStr_Tranfer_CheckHasRand(String.format("C%s.%s",cells[0],cells[1]),cqViewData);
					// CellStr_Tranfer_CheckHasRand receives only the two-part address, so the
					// optional third part never reaches it.
					String[] checkCells=check_cellCode.substring(1).split("\\.");
					String b_cellCode=String.format("%s=B1,C%s.%s",parts[0],checkCells[0],checkCells[1]);
					if(cells.length>=3){
						b_cellCode=String.format("%s=B1,C%s.%s|%s",parts[0],checkCells[0],checkCells[1],cells[2]);
					}
					Log.i("isorc_global_tag", String.format("Assignment,替换表达式,old:%s,new:%s,CellStr_Tranfer_CheckHasRand:%s", exp,b_cellCode,check_cellCode));
					exp=b_cellCode;
					parts = exp.replace(" ", "").split("=");//{a ,(a+3)*4/b }
				}
			}
			// When the cell rewrite ran, these checks see the rewritten expression.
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
				// Sources of the form B1,C2.1 are read from the saved result data when isSample is
				// set, and from the live views otherwise.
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
					// A NotFindVarException from this test is reported with its own message. When
					// isRightVar accepts the expression, OperUtils.isReplace applies it; otherwise
					// LogicUtils evaluates the right-hand side.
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
					// The result is stored with type_double even when it is a whole number.
					OperData.add_Or_Update_OperData(operData, OperData.type_double, parts[0].trim(), 0, result,"");
				}
			}

		} catch (NotFindVarException e)
		{
			// A NotFindVarException from anywhere in the method shows its own message. Other
			// exceptions show the generic grammar error with the expression.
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
		// parts[1] has the form B<block>,<letter><row>.<col>[|attr], all 1-based. In a 4-column
		// block, "B1,C2.3" selects index (2-1)*4 + 3-1 = 6. The letter before the row is skipped
		// without being checked. Unparsable numbers throw NumberFormatException, which Assignment
		// turns into a grammar error.
		String blockStr=parts[1].split(",")[0].trim();
		int block=Integer.valueOf(blockStr.substring(1, blockStr.length()));
		String cellStr=parts[1].split(",")[1];
		CellViewData cellviewdata;
		String attrStr="value";
		// The text after '|' chooses which value a spinner gives. The default "value" means its
		// position.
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
		// An out-of-range block, row or column each gets its own message and returns true.
		if(block<=cqViewData.getBlock().size()&&block>=1)
		{
			if(row<=cqViewData.getBlock().get(block-1).getRow()&&row>=1)
			{
				if(col<=cqViewData.getBlock().get(block-1).getCol()&&col>=1)
				{
					//取得具体的块
					BlockViewData blockViewData=cqViewData.getBlock().get(block-1);
					// This is the index in the block's cell list, so the list must hold one entry
					// per grid position.
					int cellIndex=((row-1)*blockViewData.getCol())+col-1;
					cellviewdata=blockViewData.getCellViewData().get(cellIndex);
					if(cellviewdata.getCellAttr().equals("editText"))
					{
						// For a number editText, blank text counts as 0, and non-integer text is
						// an error.
						if(cellviewdata.getInputType().equals("number")){
							// /a=B2,C2.1
							String val=((EditText)cellviewdata.getView()).getText().toString().trim();
							if(val.equals("")){
								val="0";
							}
							try
							{
								OperData operDataTemp = new OperData();
								operDataTemp.setType(OperData.type_int);
								operDataTemp.setIntValue(Integer.valueOf(val));
								operData.put(parts[0].trim(), operDataTemp);
								OperData.add_Or_Update_OperData(operData, OperData.type_int, parts[0].trim(), Integer.valueOf(val),0,"");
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
							OperData.add_Or_Update_OperData(operData, OperData.type_string, parts[0].trim(), 0,0,val);
							return false;
						}


					}
					else if(cellviewdata.getCellAttr().equals("radio"))
					{
						String temp=cellviewdata.getRadioSelected();
						try
						{
							OperData.add_Or_Update_OperData(operData, OperData.type_int, parts[0].trim(), Integer.valueOf(temp),0,"");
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
						// A check box gives 1 when ticked and 2 when not, the same coding as
						// getViewData_getCell.
						int val=selected?1:2;
						try
						{
							OperData.add_Or_Update_OperData(operData, OperData.type_int, parts[0].trim(), Integer.valueOf(val),0,"");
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
							// With "|text", the selected item's text is stored as a string;
							// otherwise its position is stored as an int. With nothing selected,
							// these are "" and 0.
							if(attrStr.equals("text")){
								String val="";
								if(spinner.getSelectedItem()!=null){
									val=spinner.getSelectedItem().toString();
								}
								OperData.add_Or_Update_OperData(operData, OperData.type_string, parts[0].trim(), 0,0,val);
							}else{
								int val=0;
								if(spinner.getSelectedItem()!=null){
									val=spinner.getSelectedItemPosition();
								}
								OperData.add_Or_Update_OperData(operData, OperData.type_int, parts[0].trim(), val,0,"");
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
						// The sort value must parse as an int, so an unselected sort cell with an
						// empty value is reported as not a number.
						String temp=cellviewdata.getCheckSortSelected();
						try
						{
							OperData.add_Or_Update_OperData(operData, OperData.type_int, parts[0].trim(), Integer.valueOf(temp),0,"");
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
						// A blank intInput counts as 0, and a blank doubleInput below counts as
						// 0.0.
						String val=((EditText)cellviewdata.getView()).getText().toString().trim();
						if(val.equals("")){
							val="0";
						}
						try
						{
							OperData.add_Or_Update_OperData(operData, OperData.type_int, parts[0].trim(), Integer.valueOf(val),0,"");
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
						// Dates, times and numberInput are stored as text, so a numberInput keeps
						// its leading zeros.
						String val=((TextView)cellviewdata.getView()).getText().toString().trim();
						try
						{
							OperData.add_Or_Update_OperData(operData, OperData.type_string, parts[0].trim(), 0,0,val);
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
						String val=((EditText)cellviewdata.getView()).getText().toString().trim();
						if(val.equals("")){
							val="0.0";
						}
						try
						{
							OperData.add_Or_Update_OperData(operData, OperData.type_double, parts[0].trim(), 0,Double.valueOf(val),"");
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
							OperData.add_Or_Update_OperData(operData, OperData.type_string, parts[0].trim(), 0,0,val);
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

						// pic and url cells cannot be read and end here with an error.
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

    /**
     * Uses the same addressing as getViewData, but reads values from the saved ResultCqData
     * instead of the views. Returns true on error; an out-of-range address returns true without a
     * Toast.
     */
    public static boolean getSampleData(Context context, Map<String, OperData> mapVar, ResultCqData resultCq, String[] vName) {
        // Assignment source: B<block>, <x><row>.<col>[|text]

        String qname = vName[1];
        String[] qnames = qname.split(",");

        // get block
        String block = qnames[0].trim();
        // The block letter is skipped, so only the digits after it count: "B2" gives block 2.
        int nBlock = Integer.valueOf(block.substring(1, block.length()));

        String qstr = qnames[1];
        String optionFlag = "value";

        if (qstr.indexOf('|') != -1) {
            optionFlag = qstr.substring(qstr.indexOf('|') + 1);
            qstr = qstr.substring(0, qstr.indexOf('|'));
        }
        qname = qstr.trim();


        String[] q = qname.split("\\.");
        String qrow = q[0].trim();
        int nrow = Integer.valueOf(qrow.substring(1, qrow.length()));
        int ncol = Integer.valueOf(q[1].trim());

        if (nBlock > resultCq.getBlock().size() || nBlock < 1) {
            return true;
        }
        // Saved row and column counts are strings and are parsed for each check.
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
        int cellIndex = ((nrow - 1) * nCol + ncol - 1);

        ResultCellData cellData = blockData.getEntry().get(cellIndex);

        // get data
        if (cellData.getCellAttr().equals("editText")) {
            if (cellData.getInputType().equals("number")) {
                String value1 = cellData.getTextInputContent().trim();
                if (value1.equals("")) {
                    value1 = "0";
                }

                try {
                    OperData.add_Or_Update_OperData(mapVar, OperData.type_int, vName[0].trim(), Integer.valueOf(value1), 0, "");
                } catch (Exception stre) {
                    Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                String value2 = cellData.getTextInputContent().trim();
                OperData.add_Or_Update_OperData(mapVar, OperData.type_string, vName[0].trim(), 0, 0, value2);

            }
        } else if (cellData.getCellAttr().equals("radio")) {
            String value3 = cellData.getRadioSelected();
            try {
                OperData.add_Or_Update_OperData(mapVar, OperData.type_int, vName[0].trim(), Integer.valueOf(value3), 0, "");
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("check")) {
            // A check box uses the saved checkSelected string parsed as an int, not the 1/2 coding
            // of the view reader.
            String value4 = cellData.getCheckSelected();
            try {
                OperData.add_Or_Update_OperData(mapVar, OperData.type_int, vName[0].trim(), Integer.valueOf(value4), 0, "");
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("option")) {
            try {
                if (optionFlag.equals("text")) {
                    // The text form of an option comes from the saved textInputContent; the
                    // default form parses optionSelected.
                    OperData.add_Or_Update_OperData(mapVar, OperData.type_string, vName[0].trim(), 0, 0, cellData.getTextInputContent());
                } else {
                    OperData.add_Or_Update_OperData(mapVar, OperData.type_int, vName[0].trim(), Integer.valueOf(cellData.getOptionSelected()), 0, "");
                }
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("checkBoxSort")) {
            String value6 = cellData.getCheckSortSelected();
            try {
                OperData.add_Or_Update_OperData(mapVar, OperData.type_int, vName[0].trim(), Integer.valueOf(value6), 0, "");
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
                OperData.add_Or_Update_OperData(mapVar, OperData.type_int, vName[0].trim(), Integer.valueOf(value1), 0, "");
            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("doubleInput")) {
            String value1 = cellData.getTextInputContent().trim();
            if (value1.equals("")) {
                value1 = "0.0";
            }

            try {
                OperData.add_Or_Update_OperData(mapVar, OperData.type_double, vName[0].trim(), 0, Double.valueOf(value1), "");

            } catch (Exception stre) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (cellData.getCellAttr().equals("date")
                || cellData.getCellAttr().equals("time")
                || cellData.getCellAttr().equals("numberInput")
                || cellData.getCellAttr().equals("text")) {
            // Unlike in getViewData, text cells are grouped with dates here and read as strings
            // from textInputContent.
            String value1 = cellData.getTextInputContent().trim();
            try {
                OperData.add_Or_Update_OperData(mapVar, OperData.type_string, vName[0].trim(), 0, 0.0, value1);
            } catch (Exception e) {
                Toast.makeText(context, String.format(context.getString(R.string.assignment_not_number), vName[0].trim()), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else {
            Toast.makeText(context, String.format(context.getString(R.string.assignment_not_type), vName[0].trim(), cellData.getCellAttr()), Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Returns true, after a Toast, when the block-count variable is missing or holds a string.
     * false means its int value can be used.
     */
    public static boolean isBlockCountCheck(Context context, String blockCount, Map<String, OperData> variable) {
        if (!variable.containsKey(blockCount)) {
            // Var isn't found in variable: bcount
            Toast.makeText(context, String.format(context.getString(R.string.var_not_find), blockCount), Toast.LENGTH_SHORT).show();
            return true;
        }

        if (variable.get(blockCount).getType() == OperData.type_string) {
            // Var is String type: bcount
            Toast.makeText(context, String.format(context.getString(R.string.var_is_string), blockCount), Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Validates a template block that is repeated by a variable block count; true means an error.
     * Row and column must be literal numbers, neither may be 0, and their product must equal the
     * entry count, so 3 rows by 4 columns need 12 entries.
     */
    public static boolean isVariableBlock(Context context, BlockData blockData) {
        // error
        if (!isNumeric(blockData.getRow()) || !isNumeric(blockData.getCol())) {
            Toast.makeText(context, R.string.var_block_var_row, Toast.LENGTH_SHORT).show();
            return true;
        }

        // An empty string passes isNumeric above and throws NumberFormatException here, which this
        // method does not catch.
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
     * Fills cq with view-less block data rebuilt from cqData and compares it with resultCqData;
     * cq's block list is replaced in the process.
     */
    public static boolean isIntegrity(CqViewData cq,
                                Context ctx,
                                CqData cqData,
                                ResultCqData resultCqData,
                                Map<String, OperData> variable) {
        return createCq(cq, ctx, cqData, resultCqData, variable);
    }


    /**
     * Copies the header fields from the template, rebuilds each block with createMinBlock, and
     * returns false as soon as a step fails. The final answer comes from isCompareCqAndSample.
     */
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
        cq.setBlock(blocks);
        cq.setGetGps(cqData.getGetGps());
        cq.setGetPic(cqData.getGetPic());
        cq.setGetVideo(cqData.getGetVideo());
        cq.setGetRecord(cqData.getGetRecord());

        String blockCount = cqData.getBlockCount();
        // A block count other than empty or "1" names a variable, whose int value repeats the
        // whole list of template blocks. With 3 and two template blocks, the list becomes B1, B2,
        // B1, B2, B1, B2, and blockCount is stored as "3" for comparison.
        if(!TextUtils.isEmpty(blockCount) && !blockCount.equals("1")) {
            // Problem have variable block, Like: bcount
            if (isBlockCountCheck(ctx, blockCount, variable))
                return false;

            int nBlockCount = variable.get(blockCount).getIntValue();
            cq.setBlockCount("" + nBlockCount);

            for (int n = 0; n < nBlockCount; ++n) {
                for(int i=0; i<cqData.getBlock().size(); i++){
                    BlockData blockData = cqData.getBlock().get(i);
                    // Every repeated block must have literal sizes that match its entry count, and
                    // the check is repeated for each copy.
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
            // The fixed case records "1", which isCompareCqAndSample compares with the result's
            // block count.
            cq.setBlockCount("1");
        }

        return isCompareCqAndSample(cq, cqResult);
    }

    /**
     * Checks that the saved result is complete for this form. Requested media must be listed and
     * present on disk, requested GPS must be non-empty, and block and cell counts must match.
     * Media is requested by "true" or a non-empty digit string, and a picture list is also needed
     * when GPS is requested.
     */
    public static boolean isCompareCqAndSample(CqViewData cqView, ResultCqData cqResultData) {
        // 比较样本和题的参照

        if (cqView.getGetPic().equals("true")
                || (!cqView.getGetPic().equals("") && TextUtils.isDigitsOnly(cqView.getGetPic()))
                || cqView.getGetGps().equals("true") || cqView.getGetGps().equals("1")) {
            if (TextUtils.isEmpty(cqResultData.getPic())) {
                return false;
            }

            // The media field is a comma-separated list of paths. Empty pieces are skipped, and
            // every listed file must exist.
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

        // GPS needs only a non-empty saved value.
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
            // Blocks are paired by position and must hold the same number of cells.
            BlockViewData blockViewData = cqView.getBlock().get(nBlock);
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


    /**
     * Builds a view-less BlockViewData from a template, using the same sizing and entry-mapping
     * rules as createBlock but without shuffling, spans or hiding. Returns false when a size
     * variable is missing or a literal size is blank. Cells are created with a null view, so
     * methods that read views cannot be used on this data.
     */
    public static boolean createMinBlock(List<BlockViewData> viewBlocks, BlockData blockData, Map<String, OperData> variable) {
        BlockViewData blockViewData = new BlockViewData();
        viewBlocks.add(blockViewData);

        List<CellViewData> cellViewDatas = new ArrayList<CellViewData>();
        blockViewData.setCellViewData(cellViewDatas);

        // 将 minQuestion 与 maxQuestion 的变量类型转换并赋值
        {
            // Empty or unparsable limits become 0, as in createBlock.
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
            colWidths.add(1);
        }

        // NOTE: 计算不同的竖向排列或横向排列, 并检查输入的数据
        int nrRow; int nrCol; String orientation = ""; int nrRealRow; int nrRealCol;
        if (!isNumeric(blockData.getRow())) {
            // 竖向排列
            orientation = "h";
            // Variable row count: with 12 entries and col 4, nrRealRow is 3, and a variable value
            // of 5 gives nrRow 3 + 5 - 1 = 7.
            nrRealRow = blockData.getEntry().size()
                    / Integer.valueOf(blockData.getCol());

            if (variable.get(blockData.getRow()) == null)
                return false;

            nrRow = nrRealRow
                    + variable.get(blockData.getRow()).getIntValue() - 1;
            nrCol = Integer.valueOf(blockData.getCol());
            nrRealCol = nrCol;

        } else if (!isNumeric(blockData.getCol())) {
            // 横向排列
            orientation = "v";
            // Variable column count, using the same arithmetic applied to columns.
            nrRealCol = blockData.getEntry().size()
                    / Integer.valueOf(blockData.getRow());

            if (variable.get(blockData.getCol()) == null)
                return false;

            nrCol = nrRealCol
                    + variable.get(blockData.getCol()).getIntValue() - 1;
            nrRow = Integer.valueOf(blockData.getRow());
            nrRealRow = nrRow;

        } else {
            // 一般排列
            if (blockData.getRow() == null || blockData.getRow().equals(""))
                return false;

            // Blank literal sizes would pass isNumeric, so both row and column are rejected
            // explicitly here.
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
                // The index rules match createBlock: in "h" mode, rows beyond the data reuse the
                // last data row; in "v" mode, columns beyond the data reuse the last entry of the
                // row.
                if (orientation.equals("h")){
                    if (y < nrRealRow) {
                        idx = y * nrRealCol + x;
                    } else {
                        idx = (nrRealRow - 1) * nrRealCol + x;
                    }
                } else {
                    if (x < nrRealCol) {
                        idx = y * nrRealCol + x;
                    } else {
                        idx = (y + 1) * nrRealCol - 1;
                    }
                }

                EntryData cellData = blockData.getEntry().get(idx);

                // Each known kind gets a CellViewData carrying its required flag and, for inputs,
                // its limits. Unknown kinds add nothing.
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
     * Splits a reference of the form table.filters.attribute into a list: the part before the
     * first '.', then each filter prefixed with '?', then the part after the last '.'. Worked
     * case: "t.?a.?b.name" gives ["t", "?a", "?b", "name"], "t.name" gives ["t", "name"], and text
     * without a '.' gives an empty list.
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
                // The split pattern is any single character followed by '?', so "a.?b" splits into
                // "a" and "b", and each gets its '?' back below.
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
     * Returns a cell of the first block as text, addressed as <letter><row>.<col> with an optional
     * |text suffix. Failures show a Toast and return an empty string.
     */
    public static String getViewData_OptionCell(Context context, CqViewData cq, String vName) {
        // The block is fixed: the digit after 'B' in "B1" gives 1.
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
        int cellIndex = (nrow - 1) * nCol + ncol - 1;

        CellViewData cellViewData = blockViewData.getCellViewData().get(cellIndex);

        // get data
        if (cellViewData.getCellAttr().equals("editText")) {
            EditText ed = (EditText) cellViewData.getView();
            return ed.getText().toString().trim();
        } else if (cellViewData.getCellAttr().equals("radio")) {
            return cellViewData.getRadioSelected();
        } else if (cellViewData.getCellAttr().equals("check")) {
            // A check box reads as "1" when ticked and "2" when not.
            CheckBox ck = (CheckBox) cellViewData.getView();
            boolean checked = ck.isChecked();
            if (checked) {
                return "1";
            } else {
                return "2";
            }
        } else if (cellViewData.getCellAttr().equals("option")) {
            Spinner sp = (Spinner) cellViewData.getView();
            String _val = "";
            // With |text, the spinner's item text is returned; otherwise its position is formatted
            // as a decimal number.
            if (optionFlag.equals("text")) {
                if (sp.getSelectedItem() != null) {
                    _val = sp.getSelectedItem().toString();
                }
            } else {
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
            // pic, url and text cells are not supported and return an empty string.
            Toast.makeText(context, "不支持" + cellViewData.getCellAttr() + "控件类型取值", Toast.LENGTH_SHORT).show();
            return "";
        }
    }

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
        // Malformed addresses are not caught here: "C1" without a column throws
        // ArrayIndexOutOfBoundsException, and a non-numeric row throws NumberFormatException.
        int Bindex = Integer.valueOf("B1".substring(1,2)); //表示第几个答题块（从1开始）
        String attrIndex = "value"; //"text"表示取条目选择框选中项的文本，其它表示取索引
        int rowindex;
        int colindex;
        if(cellstr.indexOf('|') != -1){ //"|"后面的部分为取值方式
            attrIndex = cellstr.substring(cellstr.indexOf('|') + 1);
            cellstr = cellstr.substring(0, cellstr.indexOf('|'));  //去除"|"及其后面的部分
        }

        //切割字符串
        String[] strarr=cellstr.trim().split("\\.");

        String rowstr = strarr[0].trim();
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
        int l = (rowindex - 1) * viewData.getBlock().get(Bindex - 1).getCol() + (colindex - 1); //直接根据行列号在Celldata中得到某个cell数据
        CellViewData cd = viewData.getBlock().get(Bindex - 1).getCellViewData().get(l); //选中的Cell数据

        OperData resOper = new OperData();

        // Each kind becomes a typed OperData. A number editText and intInput become int, and a
        // blank box fails to parse and returns null. Other editText, dates, times and numberInput
        // become strings. doubleInput becomes a double and also keeps its text.
        if(cd.getCellAttr().equals("editText")){
            String text = ((EditText)(cd.getView())).getText().toString().trim();
            if((cd.getInputType() != null) && cd.getInputType().equals("number")){
                try {
                    resOper.setType(OperData.type_int);  //设定该脚本变量的值类型
                    resOper.setIntValue(Integer.valueOf(text));
                }catch (Exception ex){
                    Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为整数", Toast.LENGTH_SHORT).show(); //文本框的值无法转化为数字
                    return null;
                }
            }
            else {
                resOper.setType(OperData.type_string);
                resOper.setStringValue(text);
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("radio")){
            String text = cd.getRadioSelected();    //1表示选中
            try {
                resOper.setType(OperData.type_int);  //设定该脚本变量的值类型
                resOper.setIntValue(Integer.valueOf(text));
            }catch (Exception ex){
                Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为整数", Toast.LENGTH_SHORT).show(); //选中值无法转化为数字
                return null;
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("check")){
            int num = 2;
            if(((CheckBox)(cd.getView())).isChecked()){ //选中为1，未选中为2
                num = 1;
            }

            resOper.setType(OperData.type_int);  //设定该脚本变量的值类型
            resOper.setIntValue(num);
            return resOper;
        }
        else if(cd.getCellAttr().equals("option")){
            Spinner spinner = (Spinner) cd.getView();

            if(attrIndex.equals("text")){ //取选中项的文本
                if(spinner.getSelectedItem() == null){
                    return null;
                }
                String text = spinner.getSelectedItem().toString();
                resOper.setType(OperData.type_string);
                resOper.setStringValue(text);
            }
            else {  //默认为取索引
                resOper.setType(OperData.type_int);
                resOper.setIntValue(spinner.getSelectedItemPosition());
            }
            return resOper;
        }

        else if(cd.getCellAttr().equals("checkBoxSort")){
            String text = cd.getCheckSortSelected();    //未选中的单元格为空字符串
            try {
                resOper.setType(OperData.type_int);  //设定该脚本变量的值类型
                resOper.setIntValue(Integer.valueOf(text));
            }catch (Exception ex){
                Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为整数", Toast.LENGTH_SHORT).show(); //选中值无法转化为数字
                return null;
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("date")){
            String text = ((TextView)(cd.getView())).getText().toString().trim();
            resOper.setType(OperData.type_string);
            resOper.setStringValue(text);
            return resOper;
        }
        else if(cd.getCellAttr().equals("time")){
            String text = ((TextView)(cd.getView())).getText().toString().trim();
            resOper.setType(OperData.type_string);
            resOper.setStringValue(text);
            return resOper;
        }
        else if(cd.getCellAttr().equals("intInput")){
            String text = ((EditText)(cd.getView())).getText().toString().trim();
            try {
                resOper.setType(OperData.type_int);  //设定该脚本变量的值类型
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
                resOper.setType(OperData.type_double);  //设定该脚本变量的值类型
                resOper.setDoubleValue(Double.valueOf(text));
                // The original text is kept next to the parsed double.
                resOper.setStringValue(text);
            }catch (Exception ex){
                Toast.makeText(context, "表达式(" + cellstr + ")取值(" + text + ")失败,无法转化为小数", Toast.LENGTH_SHORT).show(); //文本框的值无法转化为数字
                return null;
            }
            return resOper;
        }
        else if(cd.getCellAttr().equals("numberInput")){
            String text = ((EditText)(cd.getView())).getText().toString().trim();
            resOper.setType(OperData.type_string);
            resOper.setStringValue(text);
            return resOper;
        }
        else {  //还未处理的其它控件类型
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
        // Indices here are 0-based list positions, unlike the 1-based C addresses. Any failure,
        // including an index out of range, gives an empty string.
        try {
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
        if(levelName.size() == qc_root.size() - 2){
            try {
                blocks = new JSONArray(quickDaily);
                Boolean isfind = false;
                JSONObject entryCodeJson = null;

                int i;
                // Every top-level node must have "level" and "name"; otherwise a JSONException
                // ends the search with false.
                for(i = 0; i < blocks.length(); i++ ){ //在顶层查找名称与qc_root第一项相同的节点
                    entryCodeJson = blocks.getJSONObject(i);
                    int level = entryCodeJson.getInt("level");
                    String name = entryCodeJson.getString("name");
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
                        // The node's "level" value is used as the number of children to read from
                        // its "entry" array, so a level larger than the array throws JSONException
                        // and the method returns false.
                        int level_entry = entryCodeJson.getInt("level");
                        JSONArray entry = entryCodeJson.getJSONArray("entry");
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
                    // With a qc_root of size 2, limit is 0 and the top node's own children are
                    // collected. Worked case: qc_root ["A", "x", "y"] with levelName ["B"] finds
                    // top node A, then its child B, and lists B's child names after the
                    // placeholder.
                    if((j == limit) || (limit == 0)){  //所有层级都找到，收集最后一级节点的子项名称
                        JSONArray entry = entryCodeJson.getJSONArray("entry");
                        int level_entry = entryCodeJson.getInt("level");
                        // A JSONException during this loop leaves the names read so far in
                        // entries, although false is returned.
                        for(i = 0; i < level_entry; i++){
                            JSONObject  object = entry.getJSONObject(i);
                            entries.add(object.getString("name"));
                        }
                        if(entries.size() > 0){
                            entries.add(0, "请选择");
                        }
                        return true;
                    }
                }
            } catch (JSONException e) {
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
        // The required count comes from the getPic setting: "true" means 1, empty or non-digit
        // text means 0 (no check), and a digit string gives that count. Video, recordings and
        // extra pictures below use the same rule.
        int Cfg_GetPic;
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
                // Image paths are recognised by ".jpg" or ".png" anywhere in the lower-cased path.
                // A listed file missing on disk fails the whole check at once, even if enough
                // other files exist.
                if((src_Psth.get(y).toLowerCase().indexOf(".jpg") > -1) || (src_Psth.get(y).toLowerCase().indexOf(".png") > -1)){  //图片文件(.jpg或.png)
                    File fil = new File(src_Psth.get(y));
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

            // With a relation, the requirement is conditional. A cell address such as C2.1 is
            // translated for shuffled rows, its value is stored in locOper under the fixed name
            // "ZZZZ100000", and the condition is appended, as in "ZZZZ100000==1". If that radio is
            // selected (int 1), the expression is true and the count is enforced. A relation that
            // is not an address is used directly as the variable name.
            if(!(cqViewData.getGetPicRelation() == null) && !cqViewData.getGetPicRelation().equals("")){  //含有图片采集的关联表达式
                String getPicRelationStr = CellStr_Tranfer_CheckHasRand(cqViewData.getGetPicRelation(), cqViewData);

                if((cqViewData.getGetPicCondition() != null) && !cqViewData.getGetPicCondition().equals("")){  //有关联条件则按条件判断
                    Boolean isTrue = true;
                    String getPicRelation_now = "";  //当前关联单元格的值
                    String getValueOppName = "";
                    if(getPicRelationStr.startsWith("C")){  //单元格地址，如C1.1
                        // This text value is used only in the log line below.
                        getPicRelation_now = JudgeRules.getViewData_OptionCell(context, cqViewData, getPicRelationStr);

                        //取到的单元格值以固定名称存入locOper，供表达式使用
                        OperData getVale = getViewData_getCell(context, cqViewData, getPicRelationStr);

                        // When the cell value cannot be read, for example from an empty intInput
                        // that fails to parse, the condition is skipped and the count is not
                        // enforced.
                        if(getVale == null){
                            isTrue = false;
                        }
                        else {
                            // The fixed key overwrites whatever locOper held under it and stays
                            // there after the method returns.
                            getValueOppName = "ZZZZ100000";
                            locOper.put("ZZZZ100000", getVale);
                        }
                    }
                    else{ //不是单元格地址则直接作为变量名
                        getValueOppName = getPicRelationStr;
                    }

                    String relationCondition = cqViewData.getGetPicCondition();
                    if(isTrue){
                        // The condition text is appended directly to the name, so it has to begin
                        // with an operator, such as "==1".
                        String expression = String.format("%s%s", getValueOppName, relationCondition);  //变量名在前，条件在后

                        LogUtils.logI("isorc_global_tag", "getGetPicRelation:" + getPicRelationStr + ",getGetPicRelation_now:" + getPicRelation_now + ",relationCondition:" + relationCondition);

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
        // Video requirements follow the same rules, counting paths that contain ".mp4".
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
        // Recording requirements count paths that contain ".mp3", under the same relation and
        // condition rules.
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
        // The extra-picture setting may be null, which counts as 0.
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
        // The counter is reset and the same .jpg and .png paths are counted again, so one set of
        // images can meet both the picture requirement and the extra-picture requirement.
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

        // A null address counts as not answered. Out-of-range addresses also return false, without
        // a Toast, while malformed ones throw.
        if(cellstr == null){
            return false;
        }
        int Bindex = Integer.valueOf("B1".substring(1 , 2)); //表示第几个答题块（从1开始）
        int rowindex;
        int colindex;
        if(cellstr.indexOf('|') != -1){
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

        // Answered means one of these: non-blank text for the text-like kinds, radioSelected "1",
        // a ticked box, a spinner beyond position 0, or a non-empty sort value. pic, text and url
        // cells always return false.
        if(cd.getCellAttr().equals("editText")){
            if(!((EditText)(cd.getView())).getText().toString().trim().equals("")){
                return true;
            }
        }
        else if(cd.getCellAttr().equals("radio")){
            String text = cd.getRadioSelected();    //1表示选中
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
        return false;
    }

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
		// The arguments are taken between the first '(' and the last ')'. Without parentheses, the
		// substring call throws StringIndexOutOfBoundsException, which is not caught here.
		judge=rule.substring(rule.indexOf("(")+1,rule.lastIndexOf(")"));
		String[] ss=judge.split(",");
		if(ss.length<2){
			Toast.makeText(context, "脚本语句("+rule+")不正确", Toast.LENGTH_SHORT).show();
			return true;
		}
		param1=ss[0].trim();
		try{
			param2=ss[1].trim();
			// n is parsed here only to validate it; it is parsed again below.
			var_tmp=Integer.valueOf(param2);
		}catch(Exception ee){
			Toast.makeText(context, "脚本语句("+rule+")不正确", Toast.LENGTH_SHORT).show();
			return true;
		}
		// A missing variable starts from 0. Utils.setMask computes the new value from the current
		// value and n.
		var_tmp=map.containsKey(param1)?map.get(param1).getIntValue():0;
		var_tmp=Utils.setMask(var_tmp, Integer.valueOf(param2));

        // An existing variable keeps its type and only its int value changes; a missing one is
        // created as an int.
        if(map.containsKey(param1)){
            map.get(param1).setIntValue(var_tmp);
        }else{
            OperData sj=new OperData();
            sj.setType(OperData.type_int);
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
		// The argument is taken verbatim between the parentheses and must start with '?', so "(
		// ?a)" with a space is rejected. An existing variable's int value goes through
		// Utils.clearMask, and a missing one is created as int 0.
		judge=rule.substring(rule.indexOf("(")+1,rule.lastIndexOf(")"));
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
			OperData sj=new OperData();
			sj.setType(OperData.type_int);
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
		// Applies three independent masks to the first block only: rows, then columns, then cell
		// groups. Each reads bit flags from variables through Utils.checkMask. Every hidden cell
		// is disabled, removed from the layout and flagged isValueNotChange and isMaskHide "1", so
		// clearCq skips it and judgeAskMust leaves it out of its required checks.
		String maskRow="";
		int maskRow_value=0;
		String maskRowType="";
		Boolean isRwoHide = false;
		String[] maskRow_list={};

		if (cqData.getMaskRow()!=null&&!cqData.getMaskRow().equals("")) {
			maskRow = cqData.getMaskRow();
			// Only the first character is tested; the value may list several variables separated
			// by ';'.
			if(maskRow.startsWith("?")) isMaskRow = true;
			maskRowType=cqData.getMaskRowType();
			if(maskRowType!=null && !maskRowType.equals("")) {
				// Types other than "1" and "0" turn off the row mask.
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
						// Bits are numbered by data row. Row_Tranfer_CheckHasRand finds where that
						// row is displayed when rows were shuffled, and the cells of that display
						// row are the ones hidden.
						int rowIndexByRand = Row_Tranfer_CheckHasRand(i,data);
						int maskRow_value_idx=i/31;//每个掩码变量存31行
						// Row i uses variable i/31 and bit i%31, so row 40 reads bit 9 of the
						// second variable. Rows beyond the listed variables stay visible.
						int maskRow_value_i=i%31;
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
									// These simple kinds hide the cell's own view. For the other
									// kinds, the parent view is cast to LinearLayout and hidden.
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
									
									cvdInfo.setIsValueNotChange("1");
									cvdInfo.setIsMaskHide("1");
								}
							}
						}
					}
				}else if(maskRowType.equals("0")){
					//掩码位对应的行保留，其余行隐藏
					List<Integer> lst_mark = new ArrayList<Integer>();
					// Type 0 first collects the display rows whose bit is set, then hides every
					// other row.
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
			if(maskCol.startsWith("?") && map.containsKey(maskCol)) {
				// The column mask uses a single variable, which must exist. Bit i controls column
				// i, and no shuffling applies to columns.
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
									// Hidden text cells are also left-aligned.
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
			// For the group mask, bit i controls group i of the questionnaire's group list. Each
			// group names its cells by C addresses, which are translated for shuffled rows.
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
					for (int i = 0; i < list_group.size(); i++) {
						if(Utils.checkMask(maskGroup_value, i))
						{
							List<String> list_cell = list_group.get(i).getCell();
							for (int j = 0; j < list_cell.size(); j++) {
								String cellNum = CellStr_Tranfer_CheckHasRand(list_cell.get(j),data);
								if(cellNum.startsWith("C") && cellNum.indexOf(".")!=-1){
									int cell_row = Integer.valueOf(cellNum.substring(1,cellNum.indexOf(".")));
									int cell_col = Integer.valueOf(cellNum.substring(cellNum.indexOf(".")+1));
									// Addresses are 1-based: C3.2 in a 4-column block is index 2*4
									// + 1 = 9.
									int itemIndex = (cell_row-1)*colSize+cell_col-1;
									if(itemIndex < bvdInfo.getCellViewData().size()) {
										LogUtils.logI("isorc_global_tag", "cell_row:" + cell_row + ",cell_col:" + cell_col + ",list_group.size():" + list_group.size());
										CellViewData cvdInfo = bvdInfo.getCellViewData().get(itemIndex);
										cvdInfo.getView().setEnabled(false);
										cvdInfo.getView().setClickable(false);
										// Group hiding disables and hides cells but, unlike the
										// row and column masks, sets no gray background.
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
										// The minimum height is set to the tallest measured cell
										// in the same row.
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
					// Type 0 keeps the cells of groups whose bit is set and hides every other cell
					// of the block.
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
											lst_mark.add(itemIndex);
									}
								}
							}
						}
					}

					// Cells outside every kept group, including cells that no group names, are
					// hidden.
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
		// Only the first block is inspected, and a missing or empty block list counts as valid.
		if(data.getBlock()==null) return true;
		if(data.getBlock().size()==0) return true;
		BlockViewData bvdInfo = data.getBlock().get(0);
		int colSize = bvdInfo.getCol();

		List<GroupCellData> list_group = data.getGroup();
		if(list_group==null) return true;

		Map<Integer,Integer> maps_group=new HashMap<Integer,Integer>();
        for (int i = 0; i < list_group.size(); i++) {
            GroupCellData gcd = list_group.get(i);
			List<String> list_cell = gcd.getCell();
            if(list_cell==null) continue;
            Boolean hasCellHide = false;
            int selectedCount = 0;//组内已选中的格子个数
			
			for (int j = 0; j < list_cell.size(); j++) {
				// Addresses are translated for shuffled rows and counted with
				// getViewData_Cell_isSelect, which reads block 1.
				String cellNumTmp = CellStr_Tranfer_CheckHasRand(list_cell.get(j),data);
				if(cellNumTmp.startsWith("C") && cellNumTmp.indexOf(".")!=-1){
                    int cell_row = Integer.valueOf(cellNumTmp.substring(1,cellNumTmp.indexOf(".")))-1;
                    int cell_col = Integer.valueOf(cellNumTmp.substring(cellNumTmp.indexOf(".")+1))-1;
					int itemIndex = cell_row * colSize + cell_col;
					if(itemIndex < bvdInfo.getCellViewData().size()) {
						CellViewData cvdInfo = bvdInfo.getCellViewData().get(itemIndex);
						// A single masked cell turns off both limits for the whole group, but the
						// group still takes part in the exclusion check below.
						if (cvdInfo.getIsMaskHide() != null && cvdInfo.getIsMaskHide().equals("1")) hasCellHide = true;

						if (getViewData_Cell_isSelect(context,data, cellNumTmp))
							selectedCount++;
					}
				}
			}
			LogUtils.logI("isorc_global_tag", "gcd.getMinLimit():"+gcd.getMinLimit()+",gcd.getMaxLimit():"+gcd.getMaxLimit() +",hasCellHide:"+hasCellHide);
			if(gcd.getMinLimit()!=null && !gcd.getMinLimit().equals("") && hasCellHide==false) {
				try {
					int CellCnt = Integer.valueOf(gcd.getMinLimit());//组内最少选中个数
					if (selectedCount < CellCnt) {
						Toast.makeText(context, "组约束：组" + (i + 1) + "不满足最少操作个数:" + CellCnt, Toast.LENGTH_SHORT).show();
						return false;
					}
				} catch (Exception e) {
					// An unparsable limit is reported as a definition error and fails the check.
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
                // Constraint entries are 1-based group numbers, and non-digit entries are ignored.
                // Worked case: group 1 with constraint ["3"] fails when both group 1 and group 3
                // have at least one answered cell.
                if(TextUtils.isDigitsOnly(lstr_c.get(j))){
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

	/**
	 * 设置初始值
	 */
	public static void SetDefaultValue(CqViewData cqViewData,
			final Context mContext, Map<String, OperData> map, String sampleData)
	{
		if (cqViewData.getBlock().size() == 0)
		{
			return;
		}
		BlockViewData blockViewData = cqViewData.getBlock().get(0);
		int rowCount = blockViewData.getRow();
		int colCount = blockViewData.getCol();

		for (int i = 0; i < rowCount; i++)
		{
			for (int j = 0; j < colCount; j++)
			{
				// Cells are read by row*col+col, so the list must hold one entry per grid
				// position.
				CellViewData cellViewData = blockViewData.getCellViewData()
						.get(i * colCount + j);
				LogUtils.logI("isorc_global_tag",
						"cellViewData.getDefaultVal():"
								+ cellViewData.getDefaultValue());

				// 设置初始值
				if (cellViewData.getDefaultValue() != null
						&& !TextUtils.isEmpty(cellViewData.getDefaultValue()))
				{
					String defaultVal = cellViewData.getDefaultValue();
					// getDefaultValue resolves "sample.<name>" from the sample's remark text, and
					// anything else by variable substitution. An empty result leaves the cell
					// untouched.
					String defaultVal_now = getDefaultValue(mContext, map,
							defaultVal, sampleData);

					LogUtils.logI("isorc_global_tag", "defaultVal:"
							+ defaultVal + ",defaultVal_now:" + defaultVal_now);
					if (!TextUtils.isEmpty(defaultVal_now))
					{
						boolean isNotChange = false;
						// defaultChange "1" locks the cell whatever the value. "2" locks it only
						// inside the matching branch below, and only once the value is applied
						// where a branch can refuse it: radio and check need "1", sort needs
						// digits, and int and decimal inputs need a valid number.
						if (cellViewData.getDefaultChange() != null
								&& cellViewData.getDefaultChange().equals("1"))
						{
							cellViewData.setIsValueNotChange("1");
							isNotChange = true;
						}

						if (cellViewData.getCellAttr().equals("radio"))
						{
							ImageView view = (ImageView) cellViewData
									.getRadioView();
							// A radio is selected only by "1"; any other default deselects it. A
							// locked radio is flagged but its view stays enabled; clickRadio reads
							// the flag.
							if (defaultVal_now.equals("1"))
							{
								view.setImageResource(R.drawable.sample_check);
								cellViewData.setRadioSelected("1");

								// 选不可变
								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("2"))
								{
									cellViewData.setIsValueNotChange("1");
								}
							}
							else
							{
								view.setImageResource(R.drawable.sample_un_check);
								cellViewData.setRadioSelected("0");
							}

						}
						else if (cellViewData.getCellAttr().equals("check"))
						{
							CheckBox view = (CheckBox) cellViewData.getView();
							// Only "1" ticks the box; other defaults leave it as it was. A locked
							// box is then also disabled.
							if (defaultVal_now.equals("1"))
							{
								view.setChecked(true);

								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("2"))
								{
									cellViewData.setIsValueNotChange("1");
									isNotChange = true;
								}
							}
							if (isNotChange)
							{
								view.setEnabled(false);
								view.setClickable(false);
							}
						}
						else if (cellViewData.getCellAttr().equals("editText"))
						{
							EditText view = (EditText) cellViewData.getView();
							view.setText(defaultVal_now);
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange()
											.equals("2"))
							{
								cellViewData.setIsValueNotChange("1");
								isNotChange = true;
							}

							if (isNotChange)
							{
								view.setEnabled(false);
								view.setClickable(false);
							}
						}
						else if (cellViewData.getCellAttr().equals("option"))
						{
							Spinner view = (Spinner) cellViewData.getView();

							ArrayAdapter arrayAdapter = (ArrayAdapter) view
									.getAdapter();
							// The default must be an integer index; other text throws
							// NumberFormatException, which is not caught here. Out-of-range
							// indices are ignored.
							int index = Integer.valueOf(defaultVal_now);
							if (arrayAdapter.getCount() > 0 && index >= 0
									&& index < arrayAdapter.getCount())
							{
								view.setSelection(index);
							}

							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange()
											.equals("2"))
							{
								cellViewData.setIsValueNotChange("1");
								isNotChange = true;
							}
							if (isNotChange)
							{
								view.setEnabled(false);
								view.setClickable(false);
							}
						}
						else if (cellViewData.getCellAttr().equals("date"))
						{
							TextView view = (TextView) cellViewData.getView();
							view.setText(defaultVal_now);

							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange()
											.equals("2"))
							{
								cellViewData.setIsValueNotChange("1");
								isNotChange = true;
							}
							
							if (isNotChange)
							{
								view.setEnabled(false);
								view.setClickable(false);
							}
						}
						else if (cellViewData.getCellAttr().equals("time"))
						{
							TextView view = (TextView) cellViewData.getView();
							view.setText(defaultVal_now);
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange()
											.equals("2"))
							{
								cellViewData.setIsValueNotChange("1");
								isNotChange = true;
							}
							if (isNotChange)
							{
								view.setEnabled(false);
								view.setClickable(false);
							}
						}
						else if (cellViewData.getCellAttr().equals("intInput"))
						{
							// A non-integer default shows a Toast naming the 1-based cell, such as
							// C2.3, and leaves the box empty.
							if (!Utils.isInt(defaultVal_now))
							{
								Toast.makeText(
										mContext,
										String.format(
												"单元格(C%d.%d)赋值失败,无法将表达式(%s)值(%s)转化为整数输入",
												i + 1, j + 1, defaultVal,
												defaultVal_now),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								EditText view = (EditText) cellViewData
										.getView();
								view.setText(defaultVal_now);

								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("2"))
								{
									cellViewData.setIsValueNotChange("1");
									isNotChange = true;
								}
								if (isNotChange)
								{
									view.setEnabled(false);
									view.setClickable(false);
								}
							}
						}
						else if (cellViewData.getCellAttr().equals("doubleInput"))
						{
							// Decimal cells accept either integer or decimal defaults.
							if (!Utils.isInt(defaultVal_now)
									&& !Utils.isDouble(defaultVal_now))
							{
								Toast.makeText(
										mContext,
										String.format(
												"单元格(C%d.%d)赋值失败,无法将表达式(%s)值(%s)转化为小数输入",
												i + 1, j + 1, defaultVal,
												defaultVal_now),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								EditText view = (EditText) cellViewData
										.getView();
								view.setText(defaultVal_now);

								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("2"))
								{
									cellViewData.setIsValueNotChange("1");
									isNotChange = true;
								}
								if (isNotChange)
								{
									view.setEnabled(false);
									view.setClickable(false);
								}
							}
						}
						else if (cellViewData.getCellAttr().equals(
								"numberInput"))
						{
							TextView view = (TextView) cellViewData.getView();
							view.setText(defaultVal_now);
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange()
											.equals("2"))
							{
								cellViewData.setIsValueNotChange("1");
								isNotChange = true;
							}
							if (isNotChange)
							{
								view.setEnabled(false);
								view.setClickable(false);
							}
						}
						else if (cellViewData.getCellAttr().equals("text"))
						{
							TextView view = (TextView) cellViewData.getView();

							// Text cells also store the new text in the cell data.
							view.setText(defaultVal_now);
							cellViewData.setTextContent(defaultVal_now);
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange()
											.equals("2"))
							{
								cellViewData.setIsValueNotChange("1");
								isNotChange = true;
							}
							if (isNotChange)
							{
								view.setEnabled(false);
								view.setClickable(false);
							}
						}
						else if (cellViewData.getCellAttr()
								.equals("checkBoxSort"))
						{
							CheckBox view = (CheckBox) cellViewData.getView();

							// A digit default checks the sort control and becomes its sort value.
							if (TextUtils.isDigitsOnly(defaultVal_now)) // 是数字
							{
								view.setChecked(true);
								cellViewData.setCheckSortSelected(defaultVal_now);

								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("2"))
								{
									cellViewData.setIsValueNotChange("1");
									isNotChange = true;
								}
							}

							if (isNotChange)
							{
								view.setEnabled(false);
								view.setClickable(false);
							}
						}

					}
				}

			}
		}
	}

	/**
	 * 取默认值：以 sample. 开头时从样本备注中按名称查找，否则替换表达式中的变量
	 */
	private static String getDefaultValue(final Context mContext,
			Map<String, OperData> map, String defaultVal, String sampleData)
	{
		String defaultVal_now = "";
		if (defaultVal == null)
		{
			return defaultVal_now;
		}
		defaultVal = defaultVal.trim();
		// Worked case: with REMARK "age:12\r\ncolor:red", "sample.age" gives "12". Lines are split
		// at CRLF and need exactly one ':', so a line such as "time:10:30" is never matched.
		if (defaultVal.startsWith("sample."))
		{
			String subString = "sample.";
			if (sampleData != null)
			{
				Gson gson = new Gson();
				// Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here. A
				// null sampleData gives an empty string.
				SampleData sample = gson.fromJson(sampleData, SampleData.class);
				if (sample != null && sample.getREMARK() != null)
				{
					String[] split = sample.getREMARK().split("\\r\\n"); 
													
					String var_name = defaultVal.substring(subString.length());

					for (String sp : split)
					{
						String[] kv = sp.split(":");
						if (kv.length == 2 && kv[0].equals(var_name))
						{
							defaultVal_now = kv[1];
							break;
						}
					}
				}
			}
		}
		else
		{
			defaultVal_now = JudgeRules.RepaceVarible(mContext, map, defaultVal);
		}
		return defaultVal_now;
	}

	/**
	 * 设置初始值：按 DefaultChange 为 1 或 2 分别赋值
	 */
	public static void SetDefaultValue_defaultValueFirst(
			CqViewData cqViewData, final Context mContext,
			Map<String, OperData> map, String sampleData)
	{
		// A variant of SetDefaultValue that never locks or disables a cell. With "1" it overwrites
		// the value, deselecting radios and unticking boxes for defaults other than "1". With "2"
		// it only sets positive values. Cells with any other defaultChange are untouched.
		if (cqViewData.getBlock().size() == 0)
		{
			return;
		}
		BlockViewData blockViewData = cqViewData.getBlock().get(0);
		int rowCount = blockViewData.getRow();
		int colCount = blockViewData.getCol();

		for (int i = 0; i < rowCount; i++)
		{
			for (int j = 0; j < colCount; j++)
			{
				CellViewData cellViewData = blockViewData.getCellViewData()
						.get(i * colCount + j);
				LogUtils.logI("isorc_global_tag",
						"cellViewData.getDefaultVal():"
								+ cellViewData.getDefaultValue());

				// 设置初始值
				if (cellViewData.getDefaultValue() != null
						&& !TextUtils.isEmpty(cellViewData.getDefaultValue()))
				{
					String defaultVal = cellViewData.getDefaultValue();
					String defaultVal_now = getDefaultValue(mContext, map,
							defaultVal, sampleData);
					LogUtils.logI("isorc_global_tag", "defaultVal:"
							+ defaultVal + ",defaultVal_now:" + defaultVal_now
							+ ",sampleInfo:" + sampleData);
					// Empty resolved defaults are skipped, so cells with no usable default keep
					// whatever they show.
					if (!TextUtils.isEmpty(defaultVal_now))
					{

						if (cellViewData.getCellAttr().equals("radio"))
						{
							ImageView view = (ImageView) cellViewData
									.getRadioView();
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"1"))
							{
								if (defaultVal_now.equals("1"))
								{
									view.setImageResource(R.drawable.sample_check);
									cellViewData.setRadioSelected("1");
								}
								else
								{
									view.setImageResource(R.drawable.sample_un_check);
									cellViewData.setRadioSelected("0");
								}
							}
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"2"))
							{
								if (defaultVal_now.equals("1"))
								{

									view.setImageResource(R.drawable.sample_check);
									cellViewData.setRadioSelected("1");
								}

							}

						}
						else if (cellViewData.getCellAttr().equals("check"))
						{
							CheckBox view = (CheckBox) cellViewData.getView();
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"1"))
							{
								if (defaultVal_now.equals("1"))
								{

									view.setChecked(true);
								}
								else
								{

									view.setChecked(false);

								}
							}
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"2"))
							{
								if (defaultVal_now.equals("1"))
								{

									view.setChecked(true);
								}
							}
						}
						else if (cellViewData.getCellAttr().equals("editText"))
						{
							EditText view = (EditText) cellViewData.getView();
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"1"))
							{
								if (defaultVal_now != null
										&& defaultVal_now.length() > 0)
								{
									view.setText(defaultVal_now);
								}
								else
								{
									view.setText("");
								}
							}
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"2"))
							{
								if (defaultVal_now != null
										&& defaultVal_now.length() > 0)
								{
									view.setText(defaultVal_now);
								}

							}
						}
						else if (cellViewData.getCellAttr().equals("option"))
						{
							Spinner view = (Spinner) cellViewData.getView();
							if (cellViewData.getDefaultChange() != null

							&& cellViewData.getDefaultChange().equals("1"))
							{
								ArrayAdapter arrayAdapter = (ArrayAdapter) view
										.getAdapter();
								// The index must parse as an int, or NumberFormatException
								// escapes. With "1", an out-of-range index falls back to position
								// 0; with "2", the current selection is kept.
								int index = Integer.valueOf(defaultVal_now);
								if (arrayAdapter.getCount() > 0 && index >= 0
										&& index < arrayAdapter.getCount())
								{
									view.setSelection(index);
								}
								else if (arrayAdapter.getCount() > 0)
								{
									view.setSelection(0);
								}
							}
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"2"))
							{
								ArrayAdapter arrayAdapter = (ArrayAdapter) view
										.getAdapter();
								int index = Integer.valueOf(defaultVal_now);
								if (arrayAdapter.getCount() > 0 && index >= 0
										&& index < arrayAdapter.getCount())
								{
									view.setSelection(index);
								}
							}
						}
						else if (cellViewData.getCellAttr().equals("date"))
						{
							TextView view = (TextView) cellViewData.getView();
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"1"))
							{
								if (defaultVal_now != null
										&& defaultVal_now.length() > 0)
								{
									view.setText(defaultVal_now);
								} else
								{
									view.setText("");
								}
							}
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"2"))
							{
								if (defaultVal_now != null
										&& defaultVal_now.length() > 0)
								{
									view.setText(defaultVal_now);
								}
								
							}
						}
						else if (cellViewData.getCellAttr().equals("time"))
						{
							TextView view = (TextView) cellViewData.getView();
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"1"))
							{
								if (defaultVal_now != null
										&& defaultVal_now.length() > 0)
								{
									view.setText(defaultVal_now);
								}
								else
								{
									view.setText("");
								}
							}
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"2"))
							{
								if (defaultVal_now != null
										&& defaultVal_now.length() > 0)
								{
									view.setText(defaultVal_now);
								}
							}
						}
						else if (cellViewData.getCellAttr().equals("intInput"))
						{
							if (!Utils.isInt(defaultVal_now))
							{
								Toast.makeText(
										mContext,
										String.format(
												"单元格(C%d.%d)赋值失败,无法将表达式(%s)值(%s)转化为整数输入",
												i + 1, j + 1, defaultVal,
												defaultVal_now),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								EditText view = (EditText) cellViewData
										.getView();
								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("1"))
								{
									if (defaultVal_now != null
											&& defaultVal_now.length() > 0)
									{
										view.setText(defaultVal_now);
									}
									else
									{
										view.setText("");
									}
								}
								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("2"))
								{
									if (defaultVal_now != null
											&& defaultVal_now.length() > 0)
									{
										view.setText(defaultVal_now);
									}
								}
							}
						}
						else if (cellViewData.getCellAttr()
								.equals("doubleInput"))
						{
							if (!Utils.isInt(defaultVal_now)
									&& !Utils.isDouble(defaultVal_now))
							{
								Toast.makeText(
										mContext,
										String.format(
												"单元格(C%d.%d)赋值失败,无法将表达式(%s)值(%s)转化为小数输入",
												i + 1, j + 1, defaultVal,
												defaultVal_now),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								EditText view = (EditText) cellViewData
										.getView();
								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("1"))
								{
									if (defaultVal_now != null
											&& defaultVal_now.length() > 0)
									{
										view.setText(defaultVal_now);
									}
									else
									{
										view.setText("");
									}
								}
								if (cellViewData.getDefaultChange() != null
										&& cellViewData.getDefaultChange()
												.equals("2"))
								{
									if (defaultVal_now != null
											&& defaultVal_now.length() > 0)
									{
										view.setText(defaultVal_now);
									}
								}
							}
						}
						else if (cellViewData.getCellAttr().equals(
								"numberInput"))
						{
							TextView view = (TextView) cellViewData.getView();
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"1"))
							{
								if (defaultVal_now != null
										&& defaultVal_now.length() > 0)
								{
									view.setText(defaultVal_now);
								}
								else
								{
									view.setText("");
								}
							}
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"2"))
							{
								if (defaultVal_now != null
										&& defaultVal_now.length() > 0)
								{
									view.setText(defaultVal_now);
								}
							}
						}
						else if (cellViewData.getCellAttr().equals("text"))
						{
							if (cellViewData.getDefaultChange() != null
									&& (cellViewData.getDefaultChange()
											.equals("2") || cellViewData
											.getDefaultChange().equals("1")))
							{
								// Text cells only update their stored text content; the visible
								// text is not changed here.
								cellViewData.setTextContent(defaultVal_now);
							}
						}
						else if (cellViewData.getCellAttr().equals(
								"checkBoxSort"))
						{
							CheckBox view = (CheckBox) cellViewData.getView();

							if (TextUtils.isDigitsOnly(defaultVal_now)) // 是数字
							{
								if (cellViewData.getDefaultChange() != null
										&& (cellViewData.getDefaultChange()
												.equals("2") || cellViewData
												.getDefaultChange().equals("1")))
								{
									view.setChecked(true);
									cellViewData
											.setCheckSortSelected(defaultVal_now);
								}

							}
						}

					}
				}

			}
		}
	}

	/**
	 * Replaces variable names in an expression with OperData.getVariableStr of their variables,
	 * scanning character by character. A run of characters that are neither digits nor '.' starts
	 * a name, digits continue a name that has started, and '.' ends it. "?a.?b" becomes the two
	 * values joined by '.'. Because only '.' separates names, "?a+1" is read as the single name
	 * "?a+1". Unknown names stay unchanged.
	 */
	public static String RepaceVarible(final Context mContext,
			Map<String, OperData> map, String operExpress)
	{
		String letters = "";
		String operdata = operExpress;
		String seperat[] = { ".", };
		Boolean is_letters = false;

		for (int i = 0; i < operExpress.length(); i++)
		{

			if (Character.isDigit(operExpress.charAt(i))) // 数字
			{
				if (is_letters)
				{
					letters += "" + operExpress.charAt(i);
				}
				else
				{
					// Digits before any name, as in "12", are dropped from the name buffer, so
					// plain numbers are left as written.
					letters = "";
				}
			}
			else
			{
				boolean isSpe = false;
				for (int j = 0; j < seperat.length; j++)
				{

					if (seperat[j].equals("" + operExpress.charAt(i)))
					{
						isSpe = true;
						break;
					}
				}

				if (isSpe) // 特殊字符
				{
					if (!TextUtils.isEmpty(letters))
					{
						if (map.containsKey(letters))
						{
							String oper_str = letters;
							// replaceFirst takes a regular expression, so a leading '?' is
							// escaped. Only the first occurrence of the name is replaced.
							if (oper_str.startsWith("?"))
							{
								oper_str = "\\" + oper_str;
							}

							OperData od = map.get(letters);
							String ds = OperData.getVariableStr(od);

							operdata = operdata.replaceFirst(oper_str, ""
									+ ds);
						}
						else
						{
							String.format(
									mContext.getString(R.string.var_not_find),
									letters);
						}
						letters = ""; // 重置清零
						is_letters = false;
					}

				}
				else
				// 非数字，也非特殊字符
				{
					is_letters = true;
					letters += operExpress.charAt(i);
				}
			}
		}

		// A name that runs to the end of the text is handled here, because no '.' closed it.
		if (!TextUtils.isEmpty(letters))
		{

			if (map.containsKey(letters))
			{
				String oper_str = letters;
				if (oper_str.startsWith("?"))
				{
					oper_str = "\\" + oper_str;
				}

				OperData od = map.get(letters);
				String ds = OperData.getVariableStr(od);

				operdata = operdata.replaceFirst(oper_str, "" + ds);
			}
			else
			{
				String.format(
						mContext.getString(R.string.var_not_find), letters);
			}
		}

		return operdata;
	}

	public static Boolean CheckRelation(CqViewData cqViewData,
			final Context mContext, Map<String, OperData> map)
	{
		// Checks the relation rules of the first block's cells and returns false with a Toast at
		// the first broken rule. A cell with a relation and a condition is tested only when the
		// condition holds for the related value.
		if (cqViewData.getBlock().size() == 0)
		{
			return true;
		}
		BlockViewData blockViewData = cqViewData.getBlock().get(0);
		int rowCount = blockViewData.getRow();
		int colCount = blockViewData.getCol();

		for (int i = 0; i < rowCount; i++)
		{
			for (int j = 0; j < colCount; j++)
			{
				CellViewData cellViewData = blockViewData.getCellViewData()
						.get(i * colCount + j);
				LogUtils.logI("isorc_global_tag",
						"CheckRelation, cellViewData.getRelation():"
								+ cellViewData.getRelation());

				// 开始校验
				if (cellViewData.getRelation() != null
						&& !TextUtils.isEmpty(cellViewData.getRelation()))
				{
					// 变量互斥有效性判断
					if (cellViewData.getRelationCondition() != null
							&& !TextUtils.isEmpty(cellViewData
									.getRelationCondition()))
					{
						String variable = cellViewData.getRelation();
						String relation_now = "";
						// The related value is either a cell address, translated for shuffled rows
						// and copied into the map under the fixed key "?100000", or a variable
						// name used directly.
						variable = CellStr_Tranfer_CheckHasRand(variable,
								cqViewData);

						String new_variable = variable;

						if (variable.startsWith("C"))
						{
							relation_now = getViewData_OptionCell(mContext,
									cqViewData, variable);
							OperData od = getViewData_getCell(mContext,
									cqViewData, variable);
							if (od == null)
							{
								// If the related cell cannot be read, this cell's rule is skipped.
								continue;
							}
							new_variable = "?100000";
							map.put(new_variable, od);
						}
						String relationCondition = cellViewData
								.getRelationCondition();

						LogUtils.logI("isorc_global_tag", "relation:"
								+ variable + ",relation_now:" + relation_now
								+ ",relationCondition:" + relationCondition);
						// Worked case: cell C3.1 with relation "C1.1" and condition "==1". When
						// C1.1 is a selected radio, "?100000==1" holds, so C3.1 must be answered,
						// or must stay empty when relationType is "1".
						if (OperUtils.isTrue(mContext, String.format("%s%s",
								new_variable, relationCondition), map))
						{
							// The checked cell is named by its 1-based display position.
							String name = String.format("C%d.%d",
									(i + 1),
									(j + 1));
							getViewData_Cell_isSelect(mContext, cqViewData,
									name).booleanValue();
							if (cellViewData.getRelationType() != null
									&& cellViewData.getRelationType().equals(
											"1"))
							{ // 互斥项

								Boolean isSelect = getViewData_Cell_isSelect(
										mContext, cqViewData, name);

								if (isSelect)
								{
									Toast.makeText(
											mContext,
											String.format(
													"选项(%s),信息采集不满足互斥条件",
													name), Toast.LENGTH_SHORT)
											.show();
									return false;
								}
							}
							else
							// 非互斥项，必选
							{
								Boolean isSelect = getViewData_Cell_isSelect(
										mContext, cqViewData, name);

								if (!isSelect)
								{
									Toast.makeText(mContext,
											String.format("选项(%s),信息采集不完整",
													name), Toast.LENGTH_SHORT)
											.show();
									return false;
								}
							}

						}

					}
				}
			}
		}
		return true;
	}

    //校验Url链接单元格
    public static Boolean CheckUrl(CqViewData cq, Context context,Map<String, OperData> oper_datas,String op_request_ret,String op_getinfo_ret)
    {
        //校验Url链接单元格
        if(cq.getBlock().size()==0)
            return true;
        // Checks the url cells of the first block against two status strings, each of which counts
        // as success when it ends with "1". search "1" needs a successful info fetch, and query
        // "1" needs both the info fetch and the request to have succeeded.
        int block_rows=cq.getBlock().get(0).getRow();
        int block_cols=cq.getBlock().get(0).getCol();
        List<CellViewData> block_td_arr_Final=cq.getBlock().get(0).getCellViewData();
        for (int i = 0; i < block_rows; i++) {
            for (int j = 0; j < block_cols; j++) {
                CellViewData cell=block_td_arr_Final.get(i*block_cols+j);
                if(cell.getCellAttr().equals("url"))
                {
                    LogUtils.logI("isorc_global_tag","CheckUrl,url:"+cell.getUrl()+",query:"+cell.getQuery()+",search:"+cell.getSearch());
                    String cell_query=cell.getQuery();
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
                  // Leaves the column loop after the first url cell of a row, so later url cells
                  // in that row are not checked.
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
        // The pattern finds {name}, where name uses letters, digits, '_' or '?'. Each placeholder
        // is replaced by the variable's text form from OperData.getVariableStr, so
        // "driver{?b}_{n}" with text forms "7" and "3" becomes "driver7_3". createBlock uses this
        // for text cells, and Assignment uses it for quoted literals.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(templateStr);
        // The matcher scans the original text, so replacing into templateStr does not disturb the
        // search. String.replace swaps every occurrence of a placeholder at once. Unknown names
        // show a Toast and stay in the text.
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
        // Returns true on error. The parameters between the last '(' and the last ')' are a data
        // reference such as data.color, a source variable and a destination variable. json_script
        // must be an array of {name, values:[{key, value}]} objects.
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
                    // Text without parentheses is ignored without a message and returns false.
                    // Spaces inside the parameters are removed.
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
                            // The source variable must exist in oper_datas. Its value, not its
                            // name, is looked up in the list.
                            if (oper_datas.containsKey(variable_name) == true) {//变量是否存在
                                //变量存在，取该变量的值
                                OperData odPas_Var = oper_datas.get(variable_name); //变量；
                                variable_name = OperData.getVariableStr(odPas_Var);
                                destVariableValue = variable_name;
                                JSONArray jsonArray = new JSONArray(json_script);

                                // The list name is everything after the first '.', so "data.color"
                                // looks for the name "color".
                                String key_name = source_name.substring(source_name.indexOf('.') + 1);

                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(a);
                                    if (jsonobject.getString("name").equals(key_name)) {
                                        JSONArray value_list = jsonobject.getJSONArray("values");
                                        destVariableValue = variable_name;
                                        // Worked case: a color list with key "1" mapped to value
                                        // "red", and a source whose text form is "1", stores
                                        // "red". Without a match, the source text itself is
                                        // stored. With repeated keys, the last match wins. The
                                        // result is stored as a string variable.
                                        for (int b = 0; b < value_list.length(); b++) {
                                            JSONObject object_value = value_list.getJSONObject(b);
                                            if (object_value.getString("key").equals(variable_name)) {
                                                destVariableValue = object_value.getString("value");
                                            }
                                        }
                                        break;
                                    }

                                }
                                OperData.add_Or_Update_OperData(oper_datas, OperData.type_string, dest_return_var_name, 0, 0.0, destVariableValue);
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
        // Uses the same parameter format and error reporting as deposeScript_translate. It stores
        // int 1 in the destination when the source's text form matches a key of the named list and
        // 0 otherwise; the list's values are ignored.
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
                                String key_name = source_name.substring(source_name.indexOf('.') + 1);
                                boolean have_exist = false;
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject jsonobject = jsonArray.getJSONObject(a);
                                    if (jsonobject.getString("name").equals(key_name)) {
                                        JSONArray value_list = jsonobject.getJSONArray("values");
                                        for (int b = 0; b < value_list.length(); b++) {
                                            JSONObject object_value = value_list.getJSONObject(b);
                                            String search_key=object_value.getString("key");
                                            if(odPas_Var.getType()== OperData.type_int || odPas_Var.getType()==OperData.type_double)
                                            {
                                                // For int or double sources, a key such as "4-12" is
                                                // an inclusive range, so a source of 5 matches. If
                                                // the source text does not parse as an int, ranges
                                                // never match, and malformed ranges are ignored.
                                                if(search_key.indexOf('-')!=-1)
                                                {
                                                    //支持 1-3 or 4-12
                                                    String[] int_range=search_key.split("-");
                                                    try
                                                    {
                                                        int int_from=Integer.parseInt(int_range[0]);
                                                        int int_to=Integer.parseInt(int_range[1]);
                                                        int int_value=Integer.parseInt(variable_name);
                                                        if(int_value>=int_from && int_value<=int_to)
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
                                OperData.add_Or_Update_OperData(oper_datas, OperData.type_int, dest_return_var_name,have_exist==true?1:0, 0.0, "");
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
        // Fills rand_Map with display row to data row pairs, both 0-based, and returns true
        // whenever randType is non-empty, even for a type it does not handle. A row takes part
        // when its index is greater than startRow and less than endRow: randStartRow "2" and
        // randEndRow "6" make indices 2 to 4 eligible. Rows outside the range keep their own
        // index.
        if(pop_block.getRandType() != null && pop_block.getRandType().equals("")==false)
        {
            //随机
            List<RandGroupData> randgroup_list=pop_block.getRandGroup();
            int startRow=-1;
            // Configured rows are 1-based and turned into 0-based indices; non-numeric values
            // throw NumberFormatException.
            if(pop_block.getRandStartRow() != null && pop_block.getRandStartRow().trim().equals("")==false)
                startRow=Integer.parseInt(pop_block.getRandStartRow().trim())-1;
            int endRow=100000;
            if(pop_block.getRandEndRow() != null && pop_block.getRandEndRow().trim().equals("")==false)
                endRow=Integer.parseInt(pop_block.getRandEndRow().trim())-1;
            // Type 1 shuffles the groups' big-item rows and lists each one with its small items in
            // their configured order. Worked case: groups 1:[2,3] and 4:[5] shuffled to [4,1] map
            // display rows 0 to 4 onto data rows 3, 4, 0, 1, 2.
            if(pop_block.getRandType().equals("1"))
            {
                //大项随机，小项不随机
                //一次性布局大项 ,一起随机
                List<Integer> lst_r=new ArrayList<Integer>();
                for (RandGroupData r_group : randgroup_list)
                    lst_r.add(Integer.parseInt(r_group.getBigItemRow()));

                // Collections.shuffle uses its default random source, so the order cannot be
                // reproduced from the template alone; createBlock's randSql path is how a saved
                // order is replayed.
                Collections.shuffle(lst_r);
                LogUtils.logI("isorc_global_tag","RandowRow,lst_r:"+lst_r);
                for (int r_i=0; r_i<rows;r_i++)
                {
                    if (r_i>startRow  && r_i<endRow)
                    {
                        for (int i22 = 0; i22 < lst_r.size(); i22++) {
                            int i_group_big_index=lst_r.get(i22);
                            rand_Map.put(r_i,i_group_big_index-1);
                            // r_i is advanced inside the group loop, and the r_i-- after it
                            // cancels the outer loop's increment.
                            r_i++;
                            //大项后面跟着它的小项
                            for (RandGroupData group_i : randgroup_list)
                            {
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
                // Type 3 shuffles both the groups and the small items within each group.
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
                // Type 4 permutes all eligible rows among themselves: eligible rows 2, 3, 4
                // shuffled to [4, 2, 3] map 2→4, 3→2 and 4→3.
                List<Integer> lst_r2=new ArrayList<Integer>();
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
        // Turns a template address C<row>.<x> into the address where that data row is displayed in
        // the first block, when the rows were shuffled. Worked case: with the rand map {0:2, 1:0,
        // 2:1}, "C1.url" names data row 0, which is shown on display row 1, so it becomes
        // "C2.url".
        String cellStr_tranfer=cellName;
        if (cq != null && cq.getBlock() != null && cq.getBlock().size() > 0) {
            //获取第一个表格
            BlockViewData cq_pop_block = cq.getBlock().get(0);
            if (cq_pop_block.getHasRand()) {
                Map<Integer, Integer> rand_Map=cq_pop_block.getRand_map();
                String cols_str_arr_part = cellName.trim();
                String[] arr_params = cols_str_arr_part.split("\\.");
                // Only addresses with exactly one '.' are translated, and the part after it is
                // kept verbatim, so "C1.2|text" keeps "|text". Unshuffled blocks, and rows not
                // found in the map, return the input unchanged.
                if(arr_params.length==2) {
                    int row_i_8 = Integer.valueOf(arr_params[0].trim().substring(1, arr_params[0].trim().length())).intValue()-1;
                    // Linear search over the display rows; the first row showing the data row
                    // wins.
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
        // The 0-based form of the same lookup: a data row goes in and a display row comes out.
        // With the rand map {0:2, 1:0, 2:1}, row 2 gives 0; without shuffling, the row is returned
        // as given.
        int row_tranfer=row;
        if (cq != null && cq.getBlock() != null && cq.getBlock().size() > 0) {
            //获取第一个表格
            BlockViewData cq_pop_block = cq.getBlock().get(0);
            if (cq_pop_block.getHasRand()) {
                Map<Integer, Integer> rand_Map=cq_pop_block.getRand_map();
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
