/*
 * Evaluates arithmetic and logical expressions. resolveOperation replaces each variable name with
 * its value from a map of OperData and then hands the text to operation. operation splits the text
 * into tokens with getStringList, reorders them into postfix with getPostOrder (using compare for
 * precedence) and reduces them with calculate. Logical operators treat zero as false and any other
 * value as true, and yield 0 or 1. A '!' directly before a number stays inside that number's
 * token, while a '!' before anything else becomes its own prefix operator.
 */
package com.alvenix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarono.exception.NotFindVarException;
import com.alvenix.data.OperData;
import com.alvenix.iscore.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class LogicUtils {
	
	private static final String TAG = "LogicUtils";
	//定义数学符号
    String[] cates = { "(", ")", "+", "-", "*", "/", "&", "|", "!" };
    
    /**
     * Scans the original text one character at a time while substituting into a copy. Any
     * character that is not a digit, '.' or one of cates opens a variable name, digits after it
     * extend the name, and the next symbol or the end of the text closes it. Example with a=3 and
     * b1=4, if getVariableStr gives 3 and 4: "a + b1 && 2" becomes "a+b1&2", then "3+4&2", which
     * operation turns into 3 4 + 2 & and evaluates to 1.0.
     */
    public double resolveOperation(Context context, String var, Map<String, OperData> map) throws NotFindVarException{
    	Log.i("isorc_global_tag", "resolveOperation, 表达式，替换前："+var);
    	var = var.replace(" ", "");
    	// Collapses the doubled logical operators to the single-character forms that getStringList
    	// and calculate recognize.
    	var = var.replace("&&", "&");
    	var = var.replace("||", "|");
    	Boolean isContinue = false;
    	// 变量替换后的表达式，遍历仍在原表达式上进行
    	String var_result = var;
    	String var_add = "";
    	for(int i=0; i<var.length(); i++){
    		if (!Character.isDigit(var.charAt(i)) && var.charAt(i) != '.'){
    			boolean match = false;
			    for (int j = 0; j < cates.length; j++)
				    //意味着是数学符号
				    if (cates[j].equals(var.charAt(i) + ""))
				    {
					    match = true;
					    break;
				    }
			    if(match){
			    	// 判断匹配到符号前 var_add 是否有内容，有内容需要将值获取到将值替换到表达式中
			    	if (!TextUtils.isEmpty(var_add))
	                {//处理这个变量，取值
	                    //先看map中没有该变量，如果没有，说明该变量不存在
	                    if (!map.containsKey(var_add))
	                    {
	                        // Every name must be a key in map; the message is the var_not_find
	                        // string resource formatted with the name.
	                        throw new NotFindVarException(String.format(context.getString(R.string.var_not_find), var_add));
	                    }
	                    
		    			String var_rep = var_add;
		                // replaceFirst reads its first argument as a regex, where a leading '?' is
		                // a dangling quantifier, so it is escaped to match literally.
		                if(var_add.startsWith("?")){
	                    	var_rep = "\\"+var_add;
	                    }
		                Log.i("isorc_global_tag", String.format("resolveOperation, "+"replaceFirst，var_rep：%s, value：%d, var:%s,value_d：%f, getValue:%s", var_rep, map.get(var_add).getIntValue(), var_add, map.get(var_add).getDoubleValue(), OperData.getVariableStr(map.get(var_add))));
		                // Only the first occurrence is replaced, so for "a+a" two passes give
		                // "3+a" and then "3+3", in step with the left-to-right scan.
		                var_result = var_result.replaceFirst(var_rep, OperData.getVariableStr(map.get(var_add)));
		                // Leaving variable mode keeps a following number from being appended to a
		                // name.
		                isContinue = false;
		                var_add = "";
	                }
			    }else{//非数学符号，属于变量名，进入变量模式
				    var_add += var.charAt(i)+"";
				    isContinue = true;
			    } 
    		}else{
    			//1、如果在变量模式，需要将每个数字拼接起来组成变量
    			if(isContinue){
    				var_add += var.charAt(i)+"";
    			}else{  //2、遇到非变量，将变量置空
    				// A digit outside a name, as in 12, is a literal and stays in the text as it
    				// is.
    				var_add = "";
    			}
    		}
    	}
    	
        // A name at the very end, such as b in "a+b", is never followed by a symbol, so it is
        // resolved here.
        if (!TextUtils.isEmpty(var_add))
        {//还有数据没有处理
            //处理这个变量，取值
            //先看map中没有该变量，如果没有，说明该变量不存在
            if (!map.containsKey(var_add))
            {
            	throw new NotFindVarException(String.format(context.getString(R.string.var_not_find), var_add));
            }
            
            String var_rep = var_add;
            if(var_add.startsWith("?")){
            	var_rep = "\\"+var_add;
            }
            Log.i("isorc_global_tag", String.format("resolveOperation, "+"replaceFirst，var_rep：%s, value：%d, var:%s,value_d：%f, getValue:%s", var_rep, map.get(var_add).getIntValue(), var_add, map.get(var_add).getDoubleValue(), OperData.getVariableStr(map.get(var_add))));
            var_result = var_result.replaceFirst(var_rep, OperData.getVariableStr(map.get(var_add)));
        }
        
        double result = operation(var_result);
        Log.i("isorc_global_tag", String.format("resolveOperation, "+"算术表达式，替换后：%s, 返回值：%f", var_result, result));
        
        return result;
    }
    
    /**
     * 四则运算的 整体思路 ：
     * 将中缀表达式转换成后缀表达式，然后计算后缀表达式的值，就得到了结果
     * 
     * 
     * @param str 操作字符串
     * @return double  返回操作结果
     * 
     * 1.将字符串拆分到list中
     * 2.将中缀表达式转换为后缀表达式
     * 3.逆波兰表达式求值
     */
    public double operation(String str){
    	// operation is public and can be called without resolveOperation, so it strips spaces
    	// itself.
    	str = str.replaceAll(" ", "");
    	// 字符串转list
        ArrayList<String> list = getStringList(str);
        Log.i("isorc_global_tag", "operation, before list:"+list.toString());
        
        //转成逆波兰表达式
        list = getPostOrder(list);
        Log.i("isorc_global_tag", "operation, after getPostOrder list:"+list.toString());
        //获得字符串操作结果
        double result = calculate(list);
        return result;
    }
    
    
	/**
     * 2 、
     * 将表达式 1+（2-3）*4+10/5&1|1存到list中 
     */
    public  ArrayList<String> getStringList(String str) { 
     	ArrayList<String> list = new ArrayList<String>();
     	String var = "";
		 for (int i = 0; i < str.length(); i++) {
		     // Digits, '.' and '!' build up one token, so "!0&10.5" gives [!0, &, 10.5]; every
		     // other character, letters included, becomes a one-character token.
		     if (!Character.isDigit(str.charAt(i)) && str.charAt(i)!='!' && str.charAt(i) != '.') { // 如果不是数字
		         if (var != "") { // 比如 100
		             list.add(var);
		         }
		         list.add("" + str.charAt(i));
		         var = "";
	        } else { 
	            var += str.charAt(i);
	        } 
		 }
	     if (var != "") {
	         list.add(var);
	     } 
	     return list;
    }

 
    /**
     * 3 、 
     * 将【中缀表达式】 转成 【逆波兰表达式】 
     * 比如 ： 1+（2-3）*4+10/5&1|1 转成 1 2 3 - 4 * + 10 5 / + 1 & 1 | 并存到list中 
     */
    public ArrayList<String> getPostOrder(ArrayList<String> list){ 
    	ArrayList<String> postlist = new ArrayList<String>(); // 返回值
    	Stack<String> s = new Stack<String>();  // 符号栈 里面放运算符
    	
    	for (int i = 0; i < list.size(); i++) { 
	        //数字直接放入结果列表
    		if (Character.isDigit(list.get(i).charAt(0)) || list.get(i).charAt(0) == '.' || (list.get(i).charAt(0) == '!' && list.get(i).length() > 1)) {
				postlist.add(list.get(i)); 
			} 
			else { // 如果非数字 例如 ( + &
				switch (list.get(i).charAt(0)) {
	    	         case '(': // 左括号直接进栈
	    	             s.push(list.get(i)); 
	    	             break;
	    	         case ')': // 遇到右括号，将运算符弹出，直到遇到左括号
	    	             // Needs a matching '(' earlier in the list; otherwise peek on the empty
	    	             // Stack throws EmptyStackException.
	    	             while (!s.peek().equals("(")) {
	    	                 postlist.add(s.pop());
	    	             }
	    	             s.pop(); // 最后删除栈中的（ , 注意上面的循环没有将其删除
	    	             break;
	    	         default: // 遇到 + - * / &  和 |
	    	        	 //判断符号栈是否为空，若不为空，则判断当前计算符的优先级是否比栈顶符号高，若优先级比栈顶元素高
	    	        	 //则此元素直接进栈，否则，将栈顶元素弹出并放到队列中，然后依次再判断，直到栈顶符号低于此元素的优先级才将此元素进栈
	    	             while (!s.isEmpty() && compare(s.peek(), list.get(i))) {
	    	                 postlist.add(s.pop());
	    	             }
	    	             s.push(list.get(i));
	    	             break;
				}
			}
		} 
    	 
    	//将栈中剩余符号放到队列中
         while (!s.isEmpty()){
             // Operators left on the stack come out innermost first, so 1+2*3 ends as 1 2 3 * +.
             postlist.add(s.pop());
         }
         return postlist; 
    } 

    /**
     * 4、 
     * 逆波兰表达式计算计算
     * 比如 ： 1 2 3 - 4 * + 10 5 / + 1 & 1 | 计算结果为 1
     */
    public double calculate(ArrayList<String> postOrder) { 
	    Stack<Double> s = new Stack<Double>(); 
	    for (int i = 0; i < postOrder.size(); i++) { 
	    	//数字直接入栈
	    	if(Character.isDigit(postOrder.get(i).charAt(0)) || postOrder.get(i).charAt(0)=='.'){
	    		// Double.valueOf accepts tokens such as "10.5" or ".5".
	    		s.push(Double.valueOf(postOrder.get(i)));
	    	}else if(postOrder.get(i).charAt(0)=='!'){
	    		// A bare "!" negates the value on top of the stack; a joined "!x" pushes 1 only
	    		// when the text after '!' is exactly "0".
	    		if(postOrder.get(i).length() == 1){
	    			s.push(s.pop()!=0? 0.00 : 1.00);
	    		}else{
		    		if(postOrder.get(i).substring(1, postOrder.get(i).length()).equals("0")){
		    			s.push(1.00);
		    		}else{
		    			s.push(0.00);
		    		}
	    		}
	    	}else if (s.size()==1){
	    		//如果栈中只有一个元素则会将其本身取反
	    		s.push(s.pop()!=0? 0.00 : 1.00);
	    	}else{ 
				//其他情况 弹出前两个栈顶数字操作
				//注意第二个数字先弹出来
				double b = s.pop();     
				// a is the left operand because it was pushed first; this matters for '-' and '/'.
				double a = s.pop();    
				double res = 0.00;
				switch (postOrder.get(i).charAt(0)) {
		         case '+':
		             res = a + b;
		             break;
		         case '-':
		             res = a - b;
		             break;
		         case '*':
		             res = a * b;
		             break;
		         case '/':
		             // Double division, so a zero divisor gives Infinity or NaN instead of an
		             // exception.
		             res = a / b;
		             break;
		         case '&':
		             // Nonzero counts as true, so 7 & 2 gives 1 and 7 & 0 gives 0.
		             res = (a==0 || b==0)? 0 : 1;
		             break;
		         case '|':
		             res = (a==0 && b==0)? 0 : 1;
		             break;
		         default :
		             // Any other character, such as a letter left in the text, consumes two values
		             // and gives 0.
		             res = 0;
		             break;
		     }
		     //将计算得出的结果进栈 
		     s.push(res);
	    	}
	     } 
         //最后栈中一定只有一个元素
         return s.pop();  
    }

    /**
     * 运算符优先级比较
     * @param top 符号站栈顶元素
     * @param current 当前符号
     * @return 是否需要先将栈顶符号弹出
     */
    public static boolean compare(String top, String current) {
    	// True means top is output before current is pushed. * and / come before all others, + and
    	// - before + - & |, ! before + - & |, and & before |. A '!' being pushed is a prefix, so it
    	// outputs nothing first.
    	if (("*").equals(top) && (("/").equals(current)|| ("*").equals(current)|| ("+").equals(current)|| ("-").equals(current)|| ("&").equals(current)|| ("|").equals(current))){
    		return true;
    	}else if (("/").equals(top) && (("/").equals(current)|| ("*").equals(current)|| ("+").equals(current)|| ("-").equals(current)|| ("&").equals(current)|| ("|").equals(current))) {
             return true;
        }else if (("!").equals(top) && (("+").equals(current)|| ("-").equals(current)|| ("&").equals(current)|| ("|").equals(current))) {
             return true;
        }else if (("+").equals(top) && (("+").equals(current)|| ("-").equals(current)|| ("&").equals(current)|| ("|").equals(current))) {
             return true;
        }else if (("-").equals(top) && (("+").equals(current)|| ("-").equals(current)|| ("&").equals(current)|| ("|").equals(current))) {
             return true;
        }else if (("&").equals(top) && (("|").equals(current))) {
             return true;
        }
        // Pairs not listed keep the top on the stack. For example, with '!' on top and '*'
        // arriving, !(2)*3 becomes 2 3 * ! and negates the product to 0.
        return false;
    }
}
