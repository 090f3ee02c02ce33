/*
 * Converts between objects, JSON and maps using reflection and Gson. The bean-to-JSON, bean-to-map
 * and key-list methods walk the class's own declared fields, skip serialVersionUID, and read
 * values by making each field accessible for a moment. The JSON-to-bean methods hand the parsing
 * to Gson. Most methods log a failure and return an empty result, null or a placeholder rather
 * than throwing.
 */
package com.welteren.core.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.lingdian.common.tools.util.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldUtils {
	private static final String TAG = "FieldUtils";
	
	public static String convertObject(Object bean){
		String jsonStr= null;
		try {
			Gson gson = new Gson();
			// Left null if Gson throws, so callers must handle a null string.
			jsonStr = gson.toJson(bean);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		
		return jsonStr;
		
	}
	
	/**
	 * 动态的将bean对象转换成JSONObject
	 */
	public static JSONObject convertJsonByBean(Object bean) {
		JSONObject json = new JSONObject();
		if (Tools.isEmpty(bean)) {
			return json;
		}
		try {
			//首先取出传进来的bean对象的class字节码文件
			Class<?> beanClass = bean.getClass();
			//取出该class对象内部的所有成员变量field
			Field[] fields = beanClass.getDeclaredFields();
			for (byte b=0; b < fields.length; b++) {
				//取出每个成员变量field
				Field field = fields[b];
				//防止报以下错误，所以需要在取值的时候将Accessible设置为true
				//java.lang.IllegalAccessException: Class Utils can not access a member of class User with modifiers "private"
				//取出成员变量field每个成员变量的Accessible值
				if ("serialVersionUID".equalsIgnoreCase(field.getName())) {
					continue;
				}
				// The earlier accessibility flag is restored after the read, so the Field is left
				// as it was found.
				boolean isAccessible = field.isAccessible();
				field.setAccessible(true);
				//取出各个成员变量的属性名和值
				Object value = field.get(bean);
				field.setAccessible(isAccessible);
				//将取出的属性名和值放到json中
				if (Tools.isEmpty(value)) {
					// Empty values are stored as an empty string, so the key is still present.
					json.accumulate(field.getName(), "");
				}else{
					
					// A non-empty Long, Short, collection or nested bean is left out entirely,
					// because isGenericType returns false for it.
					if (!isGenericType(value)) {
						continue;
					}
					json.accumulate(field.getName(), value);
				}
				
			}
		} catch (Exception e) {
			// Any exception ends the loop, and fields read before it stay in the returned object.
			Log.e(TAG, "object field convert searchBean[] failure");
		}		
		return json;
	}

	
	/**
	 * 动态的将bean对象转换成Map对象返回
	 */
	public static Map<String, Object> convertMapFieldsByBean(Object bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (Tools.isEmpty(bean)) {
			return map;
		}
		//首先取出传进来的bean对象的class字节码文件
		Class<?> beanClass = bean.getClass();
		//取出该calss对象内部的所有成员变量field
		Field[] fields = beanClass.getDeclaredFields();
		for (byte b=0; b < fields.length; b++) {
			//取出每个成员变量field
			Field field = fields[b];
			// 防止报以下错误，所以需要在取值的时候将Accessible设置为true
			// java.lang.IllegalAccessException: Class Utils can not access a member of class User with modifiers "private"
			// 取出成员变量field每个成员变量的Accessible值
            String fieldName= field.getName();
            if ("serialVersionUID".equalsIgnoreCase(fieldName)) {
				continue;
			}
			// The try sits inside the loop, so an unreadable field is skipped and the rest are
			// still collected.
			try {
	            boolean isAccessible = field.isAccessible();
	            field.setAccessible(true);
	            Object value = field.get(bean);
	            field.setAccessible(isAccessible);
            
				//将取出的属性名和值放到map中
				map.put(fieldName,value);				
			} catch (Exception e) {
				Log.e(TAG, "object field convert Map(key/value) failure");
			}
		}
		return map;
	}
	
	/**
	 * 功能描述：打印类各字段的泛型类型,并创建该类的实例
	 * @param clazz
	 * @param json
	 * @return
	 */
	public static Object convertObjectByJson(Class clazz,String json){
		
		try {
			Field field [] = clazz.getDeclaredFields();//获得的是该类中声明的所有字段								
			for (byte b=0; b < field.length; b++) {
				Field field2=field[b];
				boolean isAccessible = field2.isAccessible();
				field2.setAccessible(true);				
		        Type type = field2.getGenericType();
		        // Prints each field's generic type to standard output, for example
		        // java.util.List<java.lang.String> for a List<String> field.
		        System.out.println(type.toString());
		        field2.setAccessible(isAccessible);
		        
			}
			
			// Needs an accessible no-argument constructor; on any failure the stack trace is
			// printed and null is returned.
			Object obj =Class.forName(clazz.getCanonicalName()).newInstance();
			
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	
	
	
	/** json 转换Bean对象*/
    public static Object convertBeanByJson(Class clazz, String json){
    	
    	try {
    		// Returns null for an empty class or empty JSON, and also when Gson fails to parse.
    		if (Tools.isEmpty(clazz)||Tools.isEmpty(json)) {
    			return null;
    		}
    		return new Gson().fromJson(json.toString(), clazz);    		
		} catch (Exception e) {
			Log.e(TAG, "methd:convertMapBean  json convert Bean object failure");
		}
		return null;
	}  
    
    
    /** JsonArray 转换Bean对象链表(JSONArry[{},{},{}])*/
    public static List<?> convertBeanByJsonArr(Class clazz, String json){
    	
    	List list = new ArrayList();
    	try {
    		if (!Tools.isEmpty(json)) {
    			
    			JSONArray jsonArr = new JSONArray(json);
    			
    			for ( int i = 0; i < jsonArr.length(); i++) {
    				//创建Model的实体类接收转换后的数据
    				JSONObject obj = jsonArr.getJSONObject(i);
					list.add(new Gson().fromJson(obj.toString(), clazz));
				}
    		}
		} catch (Exception e) {
			Log.e(TAG, "methd:convertMapBean  json convert Bean object failure");
		}
		return list;
	}    
	
    
	/**
	 * 功能描述：map 转换 java bean对象
	 * @param clazz
	 * @param map
	 * @return
	 */
	public static Object convertBeanByMap(Class clazz,Map <String ,Object> map){
		// When the map is empty or conversion fails, this plain Object is returned, so callers
		// should test the type with instanceof before casting.
		Object object = new Object();
		
		try {
			if (Tools.isEmpty(map)) {
				
				return object;
			}
			
			// The map becomes JSON text first, so Gson can match keys to the class's fields by
			// name.
			JSONObject json = new JSONObject(map);
			
			 object = new Gson().fromJson(json.toString(), clazz);
		} catch (Exception e) {
			Log.e(TAG, "methd:convertMapBean  map convert Bean object failure");
		}
		return object;	
	}
	
	
	/**
	 * 功能描述：返回实体类的键值
	 * @param bean
	 * @return
	 */
	public static List<String> convertBeanKey(Object bean) {
		List<String> list = new ArrayList<String>();
		try {
			if (Tools.isEmpty(bean)) {
				return list;
			}		
			//首先取出传进来的bean对象的class字节码文件
			Class<?> beanClass = bean.getClass();
			//取出该class对象内部的所有成员变量field
			Field[] fields = beanClass.getDeclaredFields();
			for (byte b=0; b < fields.length; b++) {
				//取出每个成员变量field
				Field field = fields[b];
				String fieldName= field.getName();
				if ("serialVersionUID".equalsIgnoreCase(fieldName)) {
					continue;
				}				
				list.add(fieldName);				
			}
		} catch (Exception e) {
			Log.e(TAG, "object field convert Map(key/value) failure");
		}
		return list;
	}
	
	/**
	 * Returns false for boxed Long, Short and Character values, collections and nested beans.
	 */
	private static Boolean isGenericType(Object obj){
	    
	    if(obj instanceof Integer)
	        return true;
	     
	    if(obj instanceof String)
	        return true;
	     
	    if(obj instanceof Double)
	        return true;
	     
	    if(obj instanceof Float)
	        return true;
	     
	    if(obj instanceof Byte)
	        return true;
	     
	    if(obj instanceof Boolean)
	        return true;
	    
	    if(obj instanceof Date)
	    	return true;
	    
	    return false;
	}
}
