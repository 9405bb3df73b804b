/*
 * Evaluates small condition and assignment expressions against a map from variable names to
 * OperData values. isLogic splits a condition on & and | with getStringList, passes each operand
 * to isTrue, and combines the results left to right with no precedence. isTrue picks a comparison
 * method from the operator the operand contains. Each comparison method splits on its operator and
 * requires a known variable on the left. It compares that variable with a bracketed or quoted
 * string, a number literal, or a right side evaluated by LogicUtils.resolveOperation with the same
 * map. isRightVar and isReplace handle "name=name" assignments, and isReplace writes the copied
 * data back into the map passed in.
 */
package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quarono.exception.NotFindVarException;
import com.alvenix.data.OperData;
import com.alvenix.iscore.R;

import java.util.ArrayList;
import java.util.Map;

public class OperUtils {
	private static final String tag = "OperUtils";

	// An unused value slot holds 0, so the other slot carries the value; when both are set the larger is used.
	private static double numValue(double v1, double v2) {
		if (v1 == 0) {
			return v2;
		}
		if (v2 == 0) {
			return v1;
		}
		// With both slots set, int 2 and double 2.5 give 2.5, and int -3 and double -1.5 give
		// -1.5, because the larger value is taken, not the one closer to zero.
		return v2 > v1 ? v2 : v1;
	}

	/**
	 * 判断是否有正确的变量赋值语句
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 * @throws NotFindVarException 
	 */
	public static boolean isRightVar(Context context, String expression, Map<String, OperData> var) throws NotFindVarException {
		// The expression must contain '='. All spaces are removed first, so "a = b" reads as
		// "a=b". Without '=', as with "x=" (split drops trailing empty strings) and "x==y", the
		// value is empty.
		String[] expressionArray = expression.replace(" ", "").split("=");
		String var_value_key = expressionArray.length > 1 ? expressionArray[1] : "";
		if (TextUtils.isEmpty(var_value_key)) {
			String msg = String.format(context.getString(R.string.expression_value_not_find), expression, var_value_key);
			throw new NotFindVarException(msg);
		}
		// Only the right-hand name is looked up: an unknown right side returns false instead of
		// throwing, and the left name is never checked, so "unknown=known" returns true.
		if (var.containsKey(var_value_key)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @description 赋值操作 
	 * @param context
	 * @param expression
	 * @param var
	 * @return 
	 * @throws Exception
	 */
	public static boolean isReplace(Context context, String expression,  Map<String, OperData> var) throws Exception {
		// Spaces are stripped as in isRightVar, so "total = count" targets total with the data of
		// count.
		String[] expressionArray = expression.replace(" ", "").split("=");
		String var_key = expressionArray[0];
		String var_value_key = expressionArray.length > 1 ? expressionArray[1] : "";
		if (TextUtils.isEmpty(var_value_key)) {
			String msg = String.format(context.getString(R.string.expression_value_not_find), expression, var_value_key);
			throw new NotFindVarException(msg);
		}
		// Only variable names are accepted on the right, so "x=5" throws unless "5" is itself a
		// key in the map.
		if (var.containsKey(var_value_key)) {
			OperData operData = var.get(var_value_key);
			// The source's type and all three values are passed with the left name as key into the
			// same map, so a later numeric test on the target makes the same numValue choice as on
			// the source.
			OperData.add_Or_Update_OperData(var, operData.getType(), var_key,
					operData.getIntValue(), operData.getDoubleValue(), operData.getStringValue());
			return true;
		} else {
			String msg = String.format(context.getString(R.string.expression_var_not_find), expression, var_value_key);
			throw new NotFindVarException(msg);
		}
	}

	/**
	 * 逻辑运算,逻辑表达式
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 */
	public static boolean isLogic(Context context, String expression,
			Map<String, OperData> var) {
		System.out.println(expression);
		boolean isTrue = false;
		try {
			// Operands keep their inner spaces, so "a>1 && b<2" becomes ["a>1 ", "&", " b<2"]; the
			// comparison methods trim each side after splitting.
			ArrayList<String> expressionList = OperUtils.getStringList(expression.trim());
			// A single operand with no & or | is one relational test; an empty expression yields
			// no tokens and falls through to return false.
			if (expressionList.size() == 1) {
				return OperUtils.isTrue(context, expressionList.get(0), var);
			}
			// Exactly two tokens, as from "&a>1", skip this block and return the initial false.
			if (expressionList.size() > 2) {
				isTrue = false;
				// With three operands, "a>1 & b<2 | c==3" gives (a>1 && b<2) || c==3: j 0 combines
				// tokens 0 and 2 with the operator at 1, and j 1 combines that with token 4 using
				// the operator at 3.
				for (int j = 0; j < expressionList.size(); j++) {
					if (j == 0) {
						String string1 = expressionList.get(j);
						int k = j + 2;
						String string2 = expressionList.get(k);
						String a = expressionList.get(j + 1);// 操作符
						boolean b1 = OperUtils.isTrue(context, string1, var);
						boolean b2 = OperUtils.isTrue(context, string2, var);
						// Both operands are always evaluated before combining; if the operator
						// slot holds neither & nor |, isTrue keeps its previous value.
						if (a.equals("&")) {
							if (b1 && b2) {
								isTrue = true;
							} else {
								isTrue = false;
							}
						} else if (a.equals("|")) {
							if (b1 || b2) {
								isTrue = true;
							} else {
								isTrue = false;
							}
						}
						// k is the index of the right operand just used; once it reaches the last
						// token, the combined result is returned.
						if (k >= expressionList.size() - 1) {
							return isTrue;
						}
					} else {
						int k = j + 3;
						String string2 = expressionList.get(k);
						String a = expressionList.get(j + 2);// 操作符
						boolean b2 = OperUtils.isTrue(context, string2, var);
						if (a.equals("&")) {
							if (isTrue && b2) {
								isTrue = true;
							} else {
								isTrue = false;
							}
						} else if (a.equals("|")) {
							if (isTrue || b2) {
								isTrue = true;
							} else {
								isTrue = false;
							}
						}
						if (k >= expressionList.size() - 1) {
							return isTrue;
						}
					}

				}

			}
			return isTrue;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public static ArrayList<String> getStringList(String expression) {

		// Doubled operators are folded first, so "&&" and "&" mean the same, as do "||" and "|".
		String str = expression.trim().replace("&&", "&").replace("||", "|");
		ArrayList<String> operList = new ArrayList<String>();
		String acc = "";
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '&' || str.charAt(i) == '|') {
				// acc is reset only to the literal "", and each append makes a non-empty string,
				// so this tells whether operand text was collected since the last operator; "&a"
				// gives ["&", "a"] with no empty operand.
				if (acc != "") {
					operList.add(acc);// 操作数
				}
				operList.add(str.charAt(i) + "");// 操作符
				acc = "";
			} else {
				acc = acc + str.charAt(i);
			}
		}
		// The text after the last operator, or the whole input when there is none, becomes the
		// final operand.
		if (acc != "") {
			operList.add(acc);
		}
		return operList;
	}

	/**
	 * 关系运算.true
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 */
	public static boolean isTrue(Context context, String expression,
			Map<String, OperData> var) {
		// 判断运算符号并拆分
		if (expression.indexOf("==") > -1) {
			// The checks run in this order so two-character operators win: "a>=3" also contains
			// ">", and "a<=3" contains "<", so testing those first would split on the wrong
			// operator.
			try {
				if (isEqual(context,expression, var)) {
					return true;
				}
			} catch (NotFindVarException e) {
				// A NotFindVarException from any comparison is printed and becomes false; other
				// exceptions pass to the caller, which isLogic also catches.
				e.printStackTrace();
				return false;
			}
		} else if (expression.indexOf("!=") > -1) {
			try {
				if (isNotEqual(context,expression, var)) {
					return true;
				}
			} catch (NotFindVarException e) {
				e.printStackTrace();
				return false;
			}
		} else if (expression.indexOf(">=") > -1) {
			try {
				if (isGreaterEqual(context,expression, var)) {
					return true;
				}
			} catch (NotFindVarException e) {
				e.printStackTrace();
				return false;
			}
		} else if (expression.indexOf(">") > -1) {
			try {
				if (isGreater(context,expression, var)) {
					return true;
				}
			} catch (NotFindVarException e) {
				e.printStackTrace();
				return false;
			}
		} else if (expression.indexOf("<=") > -1) {
			try {
				if (isLessEqual(context,expression, var)) {
					return true;
				}
			} catch (NotFindVarException e) {
				e.printStackTrace();
				return false;
			}
		} else if (expression.indexOf("<") > -1) {
			try {
				if (isLess(context,expression, var)) {
					return true;
				}
			} catch (NotFindVarException e) {
				e.printStackTrace();
				return false;
			}
		}
		// Reached when the comparison was false or no relational operator is present, as with a
		// bare name like "flag".
		return false;

	}

	/**
	 * 相等运算=
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 * @throws NotFindVarException 
	 */
	public static boolean isEqual(Context context,String expression,
			Map<String, OperData> var) throws NotFindVarException {
		LogicUtils sci = new LogicUtils();
		String[] ss =  expression.split("==");
		// split drops trailing empty parts, so "a==" gives one part and "a==b==c" three, both
		// failing here; " a == " gives two parts but fails the empty test below.
		if( ss.length != 2 ){
			String msg = String.format(context.getString(R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if( TextUtils.isEmpty(ss[0].trim()) ||  TextUtils.isEmpty(ss[1].trim())){
			String msg = String.format(context.getString(R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		// The left side must name a variable, so a literal there, as in "5==a", is reported as a
		// missing variable.
		if (!var.containsKey(ss[0].trim())) {
			String msg = String.format(context.getString(R.string.expression_var_not_find), expression,ss[0].trim());
			throw new NotFindVarException(msg);
		}
		OperData operDataKey = var.get(ss[0].trim());
		if (ss[1].trim().indexOf("[") > -1  || ss[1].trim().indexOf("]") > -1) 
		{// 判断value是否包含[]
			// Brackets force a string comparison whatever the variable's type, and every bracket
			// character is removed, so "mode==[auto]" compares the string value with "auto".
			if (operDataKey.getStringValue().equals(
					ss[1].trim().replace("[", "").replace("]", ""))) 
			{// 满足条件执行
				return true;
			}else{
				return false;
			}
		} else {
			// Types 0 and 2 compare numerically. A slot holding 0 is taken as unused and the other
			// value is compared; when both are set, the larger is used. Int 3 with double 0.0
			// compares as 3.0, int 0 with double 2.5 as 2.5, and int 0 with double -1.5 as -1.5.
			if (operDataKey.getType() == OperData.type_int ||
					operDataKey.getType() == OperData.type_double) {
				double v1 = operDataKey.getIntValue();
				double v2 = operDataKey.getDoubleValue();
				double v = numValue(v1, v2);
				LogUtils.logD("isorc_global_tag",
						"isEqual,"+ss[0].trim()+",getIntValue: "
								+ operDataKey.getIntValue()+",getDoubleValue:"
								+operDataKey.getDoubleValue()+",cmpValue:"+v);
				// A right side accepted by Utils.isDouble is parsed directly; anything else goes
				// to LogicUtils.resolveOperation with the same map, and its double result is
				// compared.
				if(Utils.isDouble(ss[1].trim())){
					double s = Double.valueOf(ss[1].trim());
					LogUtils.logD("isorc_global_tag", "isEqual,"+ss[1].trim() +" = " + s);
					// Equality is exact on doubles, so "x==0.3" holds only when the selected value
					// equals the double parsed from 0.3.
					if (v == s) {
						return true;
					} else {
						return false;
					}
				}else{
					double s = sci.resolveOperation(context, ss[1].trim(), var);
					LogUtils.logD("isorc_global_tag", "isEqual,"+ss[1].trim() +" = " + s);
					if (v == s) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				// At most one quote is removed from each end, and the two need not match, so 'abc"
				// compares as abc, and a lone quote becomes an empty string.
				String s = ss[1].trim();

				if (s.length() > 0) {
					if (s.substring(0, 1).equals("\"") || s.substring(0, 1).equals("'")){
						s = s.substring(1);
					}
					if (s.length() > 0) {
						if (s.substring(s.length() - 1).equals("\"")
								|| s.substring(s.length() - 1).equals("'")) {
							s = s.substring(0, s.length() - 1);
						}
					}
				}
				LogUtils.logI("isorc_global_tag", "isEqual表达式:"+expression+",old:"+ss[1].trim()+",now:"+s+",operDataKey.getStringValue():"+operDataKey.getStringValue());
				// String.equals is case-sensitive, so a stored "ON" does not match "on".
				if (operDataKey.getStringValue().equals(s))
				{
					return true;
				}else{
					return false;
				}
			}

		}
	}

	/**
	 * 不相等运算!=
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 * @throws NotFindVarException 
	 */
	public static boolean isNotEqual(Context context,String expression,
			Map<String, OperData> var) throws NotFindVarException {
		// This mirrors isEqual with the result negated: the same split rule, bracket form,
		// value-selection rule and quote stripping. Keep parsing changes in both methods in step.
		LogicUtils sci = new LogicUtils();
		String[] ss =  expression.split("!=");
		if( ss.length != 2 ){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if( TextUtils.isEmpty(ss[0].trim()) ||  TextUtils.isEmpty(ss[1].trim())){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		// A missing variable throws instead of counting as unequal, so through isTrue "ghost!=1"
		// is false.
		if (!var.containsKey(ss[0].trim())) {
			String msg = String.format(context.getString(R.string.expression_var_not_find), expression,ss[0].trim());
			throw new NotFindVarException(msg);
		}
		OperData operDataKey = var.get(ss[0].trim());
		// 判断value是否为字符串
		if (ss[1].trim().indexOf("[") > -1  || ss[1].trim().indexOf("]") > -1) 
		{// 判断value是否包含[]
			if (!operDataKey.getStringValue().equals(
					ss[1].trim().replace("[", "").replace("]", ""))) 
			{// 满足条件执行
				return true;
			}
			else
			{
				return false;
			}
		} else 
		{
			if (operDataKey.getType() == OperData.type_int ||
					operDataKey.getType() == OperData.type_double) 
			{
				double v1 = operDataKey.getIntValue();
				double v2 = operDataKey.getDoubleValue();
				double v = numValue(v1, v2);
				LogUtils.logD("isorc_global_tag",
						"isNotEqual,"+ss[0].trim()+",getIntValue: "
								+ operDataKey.getIntValue()+",getDoubleValue:"
								+operDataKey.getDoubleValue()+",cmpValue:"+v);
				
				if(Utils.isDouble(ss[1].trim())){
					double s = Double.valueOf(ss[1].trim());
					LogUtils.logD("isorc_global_tag", "isNotEqual,"+ss[1].trim() +" = " + s);
					if (v != s) {
						return true;
					} else {
						return false;
					}
				}else{
					double s =  sci.resolveOperation(context, ss[1].trim(), var);
					LogUtils.logD("isorc_global_tag", "isNotEqual,"+ss[1].trim() +" = " + s);
					if (v != s) {
						return true;
					} else {
						return false;
					}
				}
			} else 
			{
				String s = ss[1].trim();
				if (s.length() > 0) {
					if (s.substring(0, 1).equals("\"") || s.substring(0, 1).equals("'")){
						s = s.substring(1);
					}
					if (s.length() > 0) {
						if (s.substring(s.length() - 1).equals("\"")|| s.substring(s.length() - 1).equals("'")) {
							s = s.substring(0, s.length() - 1);
						}
					}
				}
				if (!operDataKey.getStringValue().equals(s)) 
				{
					return true;
				} else 
				{
					return false;
				}
			}
		}
	}

	/**
	 * 大于等于运算≥
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 * @throws NotFindVarException 
	 */
	public static boolean isGreaterEqual(Context context,String expression, Map<String, OperData> var) throws NotFindVarException {
		LogicUtils sci = new LogicUtils();
		String[] ss =  expression.split(">=");
		if( ss.length != 2 ){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if( TextUtils.isEmpty(ss[0].trim()) ||  TextUtils.isEmpty(ss[1].trim())){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if (!var.containsKey(ss[0].trim())) {
			String msg = String.format(context.getString(R.string.expression_var_not_find), expression,ss[0].trim());
			throw new NotFindVarException(msg);
		}
		OperData operDataKey = var.get(ss[0].trim());
		// Unlike isEqual, there is no bracket or quote handling here; only int and double
		// variables can be ordered.
		if (operDataKey.getType() == OperData.type_int ||
				operDataKey.getType() == OperData.type_double) 
		{
			double v1 = operDataKey.getIntValue();
			double v2 = operDataKey.getDoubleValue();
			// This selects the compared value as in isEqual. For example,
			// int 5 with double 0.0 compares as 5.0.
			double v = numValue(v1, v2);
			LogUtils.logD("isorc_global_tag",
					"isGreaterEqual,"+ss[0].trim()+",getIntValue: "
							+ operDataKey.getIntValue()+",getDoubleValue:"
							+operDataKey.getDoubleValue()+",cmpValue:"+v);
			if(Utils.isDouble(ss[1].trim())){
				double s = Double.valueOf(ss[1].trim());
				LogUtils.logD("isorc_global_tag", "isGreaterEqual,"+ss[1].trim() +" = " + s);
				// For example, int 0 with double 4.5 against "4.5" holds, and against "5" it does
				// not.
				if (v >= s) {
					return true;
				}else{
					return false;
				}
			}else{
				double s =  sci.resolveOperation(context, ss[1].trim(), var);
				LogUtils.logD("isorc_global_tag", "isGreaterEqual,"+ss[1].trim() +" = " + s);
				if (v >= s) {
					return true;
				}else{
					return false;
				}
			}
		} else {
			// A string or any other type throws the grammatical-error message, which isTrue turns
			// into false.
			String msg = String.format(context.getString(R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}

	}

	/**
	 * 大于运算>
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 * @throws NotFindVarException 
	 */
	public static boolean isGreater(Context context,String expression,
			Map<String, OperData> var) throws NotFindVarException {
		LogicUtils sci = new LogicUtils();
		String[] ss =  expression.split(">");
		// isTrue reaches this method only when "==", "!=" and ">=" are absent, so a single ">"
		// gives two parts; "a>b>c" gives three and fails here.
		if( ss.length != 2 ){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if( TextUtils.isEmpty(ss[0].trim()) ||  TextUtils.isEmpty(ss[1].trim())){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if (!var.containsKey(ss[0].trim())) {
			String msg = String.format(context.getString(R.string.expression_var_not_find), expression,ss[0].trim());
			throw new NotFindVarException(msg);
		}
		OperData operDataKey = var.get(ss[0].trim());
		if (operDataKey.getType() == OperData.type_int ||
				operDataKey.getType() == OperData.type_double) 
		{
			double v1 = operDataKey.getIntValue();
			double v2 = operDataKey.getDoubleValue();
			double v = numValue(v1, v2);
			LogUtils.logD("isorc_global_tag",
					"isGreater,"+ss[0].trim()+",getIntValue: "
							+ operDataKey.getIntValue()+",getDoubleValue:"
							+operDataKey.getDoubleValue()+",cmpValue:"+v);
			if(Utils.isDouble(ss[1].trim())){
				double s = Double.valueOf(ss[1].trim());
				LogUtils.logD("isorc_global_tag", "isGreater,"+ss[1].trim() +" = " + s);
				// The comparison is strict: the selected value 3.0 against "3" gives false.
				if (v > s) {
					return true;
				}else{
					return false;
				}
			}else{
				double s =  sci.resolveOperation(context, ss[1].trim(), var);
				LogUtils.logD("isorc_global_tag", "isGreater,"+ss[1].trim() +" = " + s);
				if (v > s) {
					return true;
				}else{
					return false;
				}
			}
		} else {
			String msg = String.format(context.getString(R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
	}

	/**
	 * 小于等于运算
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 * @throws NotFindVarException 
	 */
	public static boolean isLessEqual(Context context,String expression,
			Map<String, OperData> var) throws NotFindVarException {
		LogicUtils sci = new LogicUtils();
		// This uses the same numeric-only rule and value selection as isGreaterEqual.
		String[] ss =  expression.split("<=");
		// Chained forms like "a<=b<=c" split into three parts and throw.
		if( ss.length != 2 ){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if( TextUtils.isEmpty(ss[0].trim()) ||  TextUtils.isEmpty(ss[1].trim())){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if (!var.containsKey(ss[0].trim())) {
			String msg = String.format(context.getString(R.string.expression_var_not_find), expression,ss[0].trim());
			throw new NotFindVarException(msg);
		}
		OperData operDataKey = var.get(ss[0].trim());
		if (operDataKey.getType() == OperData.type_int ||
				operDataKey.getType() == OperData.type_double) 
		{
			double v1 = operDataKey.getIntValue();
			double v2 = operDataKey.getDoubleValue();
			double v = numValue(v1, v2);
			LogUtils.logD("isorc_global_tag",
					"isLessEqual,"+ss[0].trim()+",getIntValue: "
							+ operDataKey.getIntValue()+",getDoubleValue:"
							+operDataKey.getDoubleValue()+",cmpValue:"+v);
			if(Utils.isDouble(ss[1].trim())){
				double s = Double.valueOf(ss[1].trim());
				LogUtils.logD("isorc_global_tag", "isLessEqual,"+ss[1].trim() +" = " + s);
				if (v <= s) {
					return true;
				}else{
					return false;
				}
			}else{
				double s =  sci.resolveOperation(context, ss[1].trim(), var);
				LogUtils.logD("isorc_global_tag", "isLessEqual,"+ss[1].trim() +" = " + s);
				if (v <= s) {
					return true;
				}else{
					return false;
				}
			}
		} else {
			String msg = String.format(context.getString(R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}

	}

	/**
	 * 小于运算
	 * 
	 * @param context
	 * @param expression
	 * @param var
	 * @return
	 * @throws NotFindVarException 
	 */
	public static boolean isLess(Context context,String expression,
			Map<String, OperData> var) throws NotFindVarException {
		LogicUtils sci = new LogicUtils();
		String[] ss =  expression.split("<");
		// isTrue sends an expression here only after "<=" and all earlier operators are ruled out;
		// "a<b<c" still fails the two-part check.
		if( ss.length != 2 ){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if( TextUtils.isEmpty(ss[0].trim()) ||  TextUtils.isEmpty(ss[1].trim())){
			String msg = String.format(context.getString(
					R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}
		if (!var.containsKey(ss[0].trim())) {
			String msg = String.format(context.getString(R.string.expression_var_not_find), expression,ss[0].trim());
			throw new NotFindVarException(msg);
		}
		OperData operDataKey = var.get(ss[0].trim());
		if (operDataKey.getType() == OperData.type_int ||
				operDataKey.getType() == OperData.type_double) 
		{
			double v1 = operDataKey.getIntValue();
			double v2 = operDataKey.getDoubleValue();
			LogUtils.logD("isorc_global_tag",
					"isLess,"+ss[0].trim()+",getIntValue: "+ operDataKey.getIntValue()+",getDoubleValue:"
							+operDataKey.getDoubleValue()+",cmpValue:"+v1);
			// The comparison below uses this selected value v, not the v1 shown in the log line
			// above.
			double v = numValue(v1, v2);
			if(Utils.isDouble(ss[1].trim())){
				double s = Double.valueOf(ss[1].trim());
				LogUtils.logD("isorc_global_tag", "isLess,"+ss[1].trim() +" = " + s);
				if (v < s) {
					return true;
				}else{
					return false;
				}
			}else{
				double s =  sci.resolveOperation(context, ss[1].trim(), var);
				LogUtils.logD("isorc_global_tag", "isLess,"+ss[1].trim() +" = " + s);
				if (v < s) {
					return true;
				}else{
					return false;
				}
			}
		} else {
			// As in isGreaterEqual, a non-numeric variable throws the grammatical-error message.
			String msg = String.format(context.getString(R.string.grammatical_errors), expression);
			throw new NotFindVarException(msg);
		}

	}
	
	
	
}
