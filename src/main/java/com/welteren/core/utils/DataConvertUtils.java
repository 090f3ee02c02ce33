/*
 * Converts between delimited strings and lists. Two methods split a string into trimmed strings or
 * parsed integers, and three join a list back into one string, one of them quoting each item for
 * SQL text. The separator always comes from SignEnum.getValue, and every failure inside a method
 * surfaces as a RuntimeException.
 */
package com.welteren.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Comments 类型整合公共类(String<-->Integer)
 *
 */
public class DataConvertUtils {

	/**
	 * 
	 * @param sign   分割符(,|;| |)
	 * @param value  源数据(12,23,34,45,56)
	 * @return   目前数据(int[12,23,34,45,56])
	 */
	public static List<Integer> getIntByStr(SignEnum sign,String value){
		
		List<Integer> list = new ArrayList<Integer>();
		
		try {
			// Null or empty input returns an empty list rather than throwing.
			if (value!=null&&value.length()>0) {
				// String.split reads the separator as a regular expression and drops trailing
				// empty pieces. Example: "12, 23" with a comma separator gives "12" and " 23",
				// which are trimmed and parsed to 12 and 23. A piece that is not a number throws,
				// and the partial list is discarded.
				String[] strSplit = value.split(sign.getValue());
				for ( int b=0; b < strSplit.length; b++) {
					int intValue = Integer.valueOf(strSplit[b].trim());
					list.add(intValue);
				}	
			}
		} catch (Exception e) {
			throw new RuntimeException("class:IntByStrUtils->method:getIntByStr String type conversion integer type failure");			
		}
		return list;
	}
	
	
	/**
	 * 功能描述：数据类型<字符串 转换 字符串>
	 * @param sign
	 * @param value
	 * @return
	 */
	public static List<String> getStrByStr(SignEnum sign,String value){
		
		List<String> list = new ArrayList<String>();
		
		try {
			if (value!=null&&value.length()>0) {
				String[] strSplit = value.split(sign.getValue());
				for ( int b=0; b < strSplit.length; b++) {
					list.add(strSplit[b].trim());
				}	
			}
		} catch (Exception e) {
			throw new RuntimeException("class:IntByStrUtils->method:getIntByStr String type conversion integer type failure");			
		}
		return list;
	}	
	
	
	/**
	 * 功能描述：数据类型<int型 转换 字符串>
	 * @param sign
	 * @param list
	 * @return
	 */
	public static String getStrByInt(SignEnum sign,List<Integer> list){
		
		String value = "";
		try {
			if (list!=null && list.size()>0) {
				int index = 0;
				for (Integer key : list) {
					index +=1;
					// Only the last element gets no separator after it: [1, 2, 3] with a comma
					// yields "1,2,3", and a null element is appended as the text null.
					if (list.size()>0&&index!=list.size()) {
						value+=key+sign.getValue();						
					}else{
						value+=key;
					}
				}
				return value;
			}
			
		} catch (Exception e) {
			throw new RuntimeException("class:IntByStrUtils->method:getIntByStr String type conversion integer type failure");
		}		
		// Reached only for a null or empty list, returning the empty string.
		return value;
	}
	
	
	/**
	 * 功能描述：数据类型<字符串 转换 字符串> 各值用分割符拼接
	 * @param sign
	 * @param list
	 * @return
	 */
	public static String getStrByStr(SignEnum sign,List<String> list){
		
		String value = "";
		try {
			if (list!=null && list.size()>0) {
				int index = 0;
				for (String key : list) {
					index +=1;
					if (list.size()>0&&index!=list.size()) {
						value+=key+sign.getValue();						
					}else{
						value+=key.trim();
					}
				}
				return value;
			}
			
		} catch (Exception e) {
			throw new RuntimeException("class:DataConvertUtils->method:getStrByStr String type conversion String type failure");
		}		
		return value;
	}	
	
	
	/**
	 * 功能描述：数据类型<字符串 转换 字符串> 每个值用单引号引起来
	 * @param sign
	 * @param list
	 * @return
	 */
	public static String getSqlStrByStr(SignEnum sign,List<String> list){
		
		String value = "";
		try {
			if (list!=null && list.size()>0) {
				int index = 0;
				for (String key : list) {
					index +=1;
					// 单引号转义,防止SQL注入
					String escaped = String.valueOf(key).replace("'", "''");
					if (list.size()>0&&index!=list.size()) {
						value+="'"+escaped+"'"+sign.getValue();						
					}else{
						value+="'"+escaped+"'";
					}
				}
				return value;
			}
			
		} catch (Exception e) {
			throw new RuntimeException("class:DataConvertUtils->method:getSqlStrByStr String type conversion String type failure");
		}		
		return value;
	}		
	
}
