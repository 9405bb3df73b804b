/*
 * Holds one typed value, an int, a double or a String, and type tells which field is live.
 * getVariableStr turns a value into text according to its type. cloneCopy makes a separate object
 * with the same four fields. add_Or_Update_OperData writes a value into a map by key: it changes
 * an existing object in place or adds a new one, so every holder of that object sees the change.
 */
package com.alvenix.data;

import com.alvenix.utils.CommonUtils;
import com.alvenix.utils.LogUtils;

import java.util.Map;

/**
 * 操作的数据 
 *
 */
public class OperData {
	/**
	 * Type codes stored in type; with any other code getVariableStr returns an empty string, and
	 * add_Or_Update_OperData changes nothing.
	 */
	public static final int type_int = 0;
	public static final int type_string  = 1;
	public static final int type_double  = 2;
	private int type ;
	private int intValue;
	private String stringValue;
	private double doubleValue;
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIntValue() {
		return intValue;
	}
	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}
	public String getStringValue() {
		return stringValue;
	}
	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
	
	public double getDoubleValue() {
		return doubleValue;
	}
	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}
	@Override
	public String toString() {
		// Omits doubleValue, so the number of a double entry does not appear in the text.
		return "OperData [type=" + type + ", intValue=" + intValue
				+ ", stringValue=" + stringValue + "]";
	}
	
	/**
	 * 获得可变量对应的字符串内容
	 */
	public static String getVariableStr(OperData operData){
		// Reads operData.type directly, so a null argument throws NullPointerException.
		String variable = "";
		if(operData.type == type_int)
			variable = String.format("%d", operData.getIntValue());
		else if(operData.type == type_double){
			// For a double entry, a non-empty stringValue wins over doubleValue. Otherwise %f
			// formats the double with six decimals (2.5 gives 2.500000), and the result goes
			// through CommonUtils.subZeroAndDot.
			if((operData.getStringValue() != null) && (!operData.getStringValue().equals("")))
				variable = operData.getStringValue();
			else
				variable = CommonUtils.subZeroAndDot(String.format("%f", operData.getDoubleValue()));
		}
		else if(operData.type == type_string)
			variable = operData.getStringValue();
		// For a string entry this returns stringValue unchanged, so it can be null.
		return variable;
	}
	
	/**
	 * Strings are immutable, so copying the reference is enough; later setter calls on the copy
	 * leave this object untouched.
	 */
	public OperData cloneCopy(){
		OperData operData = new OperData();
		operData.setType(type);
		operData.setIntValue(intValue);
		operData.setStringValue(stringValue);
		operData.setDoubleValue(doubleValue);
		return operData;
	}
	
	/**
	 * 根据输入变量添加或更新OperData
	 */
	public static void add_Or_Update_OperData(Map<String, OperData>  operMap, int type,String key, int intValue,double doubleValue, String stringValue){
		// Every call is logged first; after that, an unknown type matches no branch and leaves the
		// map unchanged.
		LogUtils.logI("isorc_global_tag", "OperData.add_Or_Update_OperData,type:"+type+",key:"+key+",intValue:"+intValue
				+",doubleValue:"+doubleValue+",stringValue:"+stringValue);
		// The int and double branches zero the other number and set stringValue to empty. This
		// matters because getVariableStr prefers non-empty text for double entries, and leftover
		// text would hide the new double.
		if(type == OperData.type_int){
			// An existing object is changed in place rather than replaced, so references to it
			// held elsewhere see the new value.
			if(operMap.containsKey(key)){
				OperData operData = operMap.get(key);
				operData.setType(type);
				operData.setIntValue(intValue);
				operData.setDoubleValue(0);
				operData.setStringValue("");
			}else{
				OperData operData = new OperData();
				operData.setType(type);
				operData.setIntValue(intValue);
				operData.setDoubleValue(0);
				operData.setStringValue("");
				operMap.put(key, operData);
			}
		}else if(type == OperData.type_double){
			if(operMap.containsKey(key)){
				OperData operData = operMap.get(key);
				operData.setType(type);
				operData.setDoubleValue(doubleValue);
				operData.setIntValue(0);
				operData.setStringValue("");
			}else{
				OperData operData = new OperData();
				operData.setType(type);
				operData.setDoubleValue(doubleValue);
				operData.setIntValue(0);
				operData.setStringValue("");
				operMap.put(key, operData);
			}
		}else if(type == OperData.type_string){
			// This branch sets only type and stringValue and keeps any earlier numbers; for
			// example, an int entry of 5 rewritten as a string still has intValue 5.
			if(operMap.containsKey(key)){
				OperData operData = operMap.get(key);
				operData.setType(type);
				operData.setStringValue(stringValue);
			}else{
				OperData operData = new OperData();
				operData.setType(type);
				operData.setStringValue(stringValue);
				operMap.put(key, operData);
			}
		}
	}
}
