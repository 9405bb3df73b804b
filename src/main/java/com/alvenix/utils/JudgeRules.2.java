package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.alvenix.data.OperData;
import com.alvenix.iscore.R;
import com.alvenix.qc.data.BlockViewData;
import com.alvenix.qc.data.CellViewData;
import com.alvenix.qc.data.CqViewData;
import java.util.Map;

public class JudgeRules {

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
		// Checks run in order: empty optional field, format, length or range, then the cond
		// expression. The first failure shows a toast and returns false. An unparsable limit is
		// only logged and that check is skipped.
		String cellAttr = item.getCellAttr();
		// An editText whose input type is "number" gets no length check here.
		if ((cellAttr.equals("editText") && !item.getInputType().equals(
				"number"))
				|| cellAttr.equals("numberInput")) {

			// A field that is not required and left empty passes every check below.
			if ((!item.getAskMust().endsWith("true")) && val.equals(""))
				return true;

			// 判断数字串
			if (cellAttr.equals("numberInput")
					&& !TextUtils.isDigitsOnly(val)) {
				Toast.makeText(context, "请输入数字串", Toast.LENGTH_SHORT).show();
				return false;
			}
			double len = Utils.getLength(val);
			// numberInput measures length as the plain character count. Other text cells use
			// Utils.getLength.
			if (cellAttr.equals("numberInput"))
				len = val.length();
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
						// The value is digits only, so a parse failure here means it is outside
						// int range, for example "3000000000".
						iVal = Integer.parseInt(val);
					} catch (Exception e1) {
						// 纯数字却无法解析，说明数太大
						Toast.makeText(context, R.string.too_big,
								Toast.LENGTH_SHORT).show();
						return false;
					}
					// A limit is either a literal int or a key into opers. If it is neither, it
					// stays 0.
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

			String cond = item.getCond().trim();
			if (!TextUtils.isEmpty(cond)) {
				if (cond.indexOf('?') != -1) {
					// The key keeps the '?' and runs to the end of cond. For example, in ">=?12"
					// the key is "?12".
					String key = cond.substring(cond.indexOf('?'));
					// 采用公式表达判断
					if (!opers.containsKey(key)) {
						Toast.makeText(context, "非法表达式,cond:" + cond,
								Toast.LENGTH_SHORT).show();
						return false;
					}
					OperData data = opers.get(key);
					String value = "";
					// The type codes follow their use here: 1 is a string, 0 is an int, and
					// anything else is a double.
					if (data.getType() == 1)
						value = data.getStringValue();
					else if (data.getType() == 0)
						value = data.getIntValue() + "";
					else
						value = data.getDoubleValue() + "";
					// The reference is replaced by its value, so with "?12" as int 5, ">=?12"
					// becomes ">=5".
					cond = cond.substring(0, cond.indexOf('?')) + value;
				}
				int v = Integer.parseInt(val);
				OperData data = new OperData();
				data.setType(0);
				data.setIntValue(v);
				// The input value is stored in the shared opers map under this key, replacing any
				// earlier entry, so the expression can refer to it.
				String operC = "?300000";
				opers.put(operC, data);

				// The input key is placed on the left of cond, giving for example "?300000>=5".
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
			// A number with extra leading zeros is rejected: "00.5", "01.5" and "012" fail, while
			// "0.5" passes.
			if (TextUtils.isEmpty(val) || val.matches("^0{1,}[1-9]{1,}.{1,}$")
					|| val.matches("^00.{1,}$") || val.matches("^0\\d{1,}$")) {
				Toast.makeText(context, "请输入小数", Toast.LENGTH_SHORT).show();
				return false;
			}
			double dVal = 0;
			try {
				dVal = Double.parseDouble(val);
			} catch (Exception e) {
				Toast.makeText(context, "请输入小数", Toast.LENGTH_SHORT).show();
				return false;
			}

			if (!TextUtils.isEmpty(item.getMin())) {
				try {
					double min = 0;
					if (Utils.isInt(item.getMin())
							|| Utils.isDouble(item.getMin())) {
						min = Double.parseDouble(item.getMin());
					} else if (opers.containsKey(item.getMin())) {
						OperData data = opers.get(item.getMin());
						// The limit may be held as a double or as an int, so the larger of the two
						// is used.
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
			// Decimal places are the characters after the first dot: "3.140" has 3, and "5" has 0.
			String[] strs = val.split("\\.");
			if (strs.length > 1) {
				decimalLen = strs[1].length();
			}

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

			// This works the same way as the intInput cond, except the value is stored as type 2
			// under its own key.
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
					if (data.getType() == 1)
						value = data.getStringValue();
					else if (data.getType() == 0)
						value = data.getIntValue() + "";
					else
						value = data.getDoubleValue() + "";
					cond = cond.substring(0, cond.indexOf('?')) + value;
				}

				OperData data = new OperData();
				data.setType(2);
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
		// This resets the view of every cell except those marked isValueNotChange "1". A cell with
		// an attr not listed here is left as it is.
		for (BlockViewData blockView : item.getBlock()) {
			for (CellViewData item_1 : blockView.getCellViewData()) {
				if (item_1.getIsValueNotChange() != null
						&& item_1.getIsValueNotChange().equals("1"))
					continue;
				if (item_1.getCellAttr().equals("radio")) {
					// 单选框
					ImageView imgView = (ImageView) item_1.getRadioView();
					imgView.setImageResource(R.drawable.sample_un_check);
					// A radio cell keeps its selected flag apart from the image, so both must be
					// reset.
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
					// A spinner has no empty state, so it goes back to its first entry.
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

}
