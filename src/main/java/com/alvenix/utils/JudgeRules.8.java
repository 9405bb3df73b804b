package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvenix.data.OperData;
import com.alvenix.data.SampleData;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqViewData;
import java.util.Map;

/**
 * Static helpers that fill default values into the cells of the first block of a CqViewData and
 * check relations across those cells.
 */
public class JudgeRules
{

	/**
	 * 设置初始值
	 */
	public static void SetDefaultValue(CqViewData cqViewData,
			final Context mContext, Map<String, OperData> map, String sampleData)
	{
		// Only the first block is filled; with no blocks nothing happens.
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
				// Cells are stored row-major, so in a 4-column block row 2, column 3 is index
				// 2*4+3 = 11. The list must hold at least row*col entries.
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
							+ defaultVal + ",defaultVal_now:" + defaultVal_now);
					if (!TextUtils.isEmpty(defaultVal_now))
					{
						// Records whether this cell ends up locked. DefaultChange "1" locks any
						// cell once a non-empty default applies. "2" locks radio, check and
						// checkBoxSort only when the default selects them, and the other types
						// whenever the value is written.
						boolean isNotChange = false;
						if (cellViewData.getDefaultChange() != null
								&& cellViewData.getDefaultChange().equals("1"))
						{
							// For radio the lock is only this flag; the radio view itself is never
							// disabled here.
							cellViewData.setIsValueNotChange("1");
							isNotChange = true;
						}

						// getCellAttr() is read without a null check, so every cell with a default
						// needs a type. Unknown types are skipped.
						if (cellViewData.getCellAttr().equals("radio"))
						{
							ImageView view = (ImageView) cellViewData
									.getRadioView();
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
							// Unlike radio, a value other than "1" leaves the checkbox as it was
							// instead of unchecking it.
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
							// The value must parse as an int, or Integer.valueOf throws
							// NumberFormatException. An index outside the adapter keeps the
							// current selection.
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
							// A value that is not an int only raises a toast with the 1-based cell
							// label. The view is neither written nor disabled, although
							// DefaultChange "1" has already set the flag above.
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
							// Integer strings are accepted here as well as decimals.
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

							view.setText(defaultVal_now);
							// Text cells also keep the value as their content, which the other
							// types do not.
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

							// Any all-digit value both checks the box and becomes its sort
							// selection. An empty value never reaches this point because of the
							// emptiness check above.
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
		// Returns "" for a null expression, a missing sampleData or REMARK, or a name that is not
		// found. Callers treat "" as no default.
		String defaultVal_now = "";
		if (defaultVal == null)
		{
			return defaultVal_now;
		}
		// Trimming first lets " sample.x" still take the sample path.
		defaultVal = defaultVal.trim();
		if (defaultVal.startsWith("sample."))
		{
			String subString = "sample.";
			if (sampleData != null)
			{
				Gson gson = new Gson();
				SampleData sample = gson.fromJson(sampleData, SampleData.class);
				if (sample != null && sample.getREMARK() != null)
				{
					// REMARK holds one "name:value" entry per CRLF-separated line, so "batch:A1"
					// gives "A1" for "sample.batch". A line with more than one ':' splits into
					// more than two parts and is skipped. The first matching line wins.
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
			// Anything without the "sample." prefix is treated as an expression over the variables
			// in map.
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
		// Fills defaults without locking anything. DefaultChange "1" writes the value in both
		// directions, unselecting when it is not "1" and falling back when out of range. "2" only
		// applies values that select or fill a cell. Any other DefaultChange, null included,
		// leaves the cell alone.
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
								int index = Integer.valueOf(defaultVal_now);
								if (arrayAdapter.getCount() > 0 && index >= 0
										&& index < arrayAdapter.getCount())
								{
									view.setSelection(index);
								}
								else if (arrayAdapter.getCount() > 0)
								{
									// Under "1" an out-of-range index falls back to the first item
									// instead of keeping the current one.
									view.setSelection(0);
								}
							}
							if (cellViewData.getDefaultChange() != null
									&& cellViewData.getDefaultChange().equals(
											"2"))
							{
								ArrayAdapter arrayAdapter = (ArrayAdapter) view
										.getAdapter();
								// The value must parse as an int here too.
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
							// For text cells only the stored content is updated; the view's text
							// is not set here.
							if (cellViewData.getDefaultChange() != null
									&& (cellViewData.getDefaultChange()
											.equals("2") || cellViewData
											.getDefaultChange().equals("1")))
							{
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
	 * Replaces variable names in an expression with their values from map. A name starts at a
	 * non-digit character and then takes digits and any other character except '.'. Only '.' ends
	 * a name, so "?12.5" looks up "?12" and drops the "5", while "?12>5" is looked up whole.
	 * Digits seen before a name starts are ignored. Names not in map stay as written. Each found
	 * name replaces its first occurrence in the text built so far.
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
							// replaceFirst treats the name as a regular expression, and a leading
							// '?' would be a dangling quantifier, so it gets a backslash. No other
							// regex characters in a name are escaped.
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

		// The last name has no '.' after it, so it is looked up here once the scan ends.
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

	/**
	 * Returns false at the first failing cell, after a toast naming it. Returns true when there is
	 * no block or every cell passes. A cell is checked only if it has both a relation and a
	 * condition.
	 */
	public static Boolean CheckRelation(CqViewData cqViewData,
			final Context mContext, Map<String, OperData> map)
	{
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
						String defaultVal_now = "";
						variable = CellStr_Tranfer_CheckHasRand(variable,
								cqViewData);

						String new_variable = variable;

						if (variable.startsWith("C"))
						{
							// This value is only logged.
							defaultVal_now = getViewData_OptionCell(mContext,
									cqViewData, variable);
							OperData od = getViewData_getCell(mContext,
									cqViewData, variable);
							if (od == null)
							{
								// If the referenced cell yields no OperData, this cell's check is
								// skipped, so it counts as passing.
								continue;
							}
							// A relation that points at a cell is evaluated through the fixed key
							// "?100000". The cell's OperData goes into the caller's map under that
							// key, is overwritten by each such cell, and stays there after return.
							new_variable = "?100000";
							map.put(new_variable, od);
						}
						String defaultValue = cellViewData
								.getRelationCondition();

						LogUtils.logI("isorc_global_tag", "relation:"
								+ variable + ",relation_now:" + defaultVal_now
								+ ",relationCondition:" + defaultValue);
						// The condition is appended directly to the variable, so "?100000" and
						// "==1" become "?100000==1". The condition therefore has to begin with an
						// operator.
						if (OperUtils.isTrue(mContext, String.format("%s%s",
								new_variable, defaultValue), map))
						{
							// Cell labels are 1-based row.col, so i = 1, j = 2 gives "C2.3".
							String name = String.format("C%d.%d",
									(i + 1),
									(j + 1));
							getViewData_Cell_isSelect(mContext, cqViewData,
									name).booleanValue();
							// RelationType "1" means mutual exclusion: when the condition holds,
							// this cell must not be selected. Any other value, null included,
							// means it must be selected.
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

}
