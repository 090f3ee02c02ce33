package com.velleno.p6slite.utils;

import java.lang.reflect.Field;

/**
 * 反射工具
 */
public class ReflectUtil {

    /**
     * 通过反射修改某个类的静态 boolean 字段
     *
     * @param className 类的全名
     * @param fieldName 字段名
     * @param value     新的值
     * @return 修改成功返回 true（类或字段不存在时返回 false）
     */
    public static boolean modifyBooleanByReflect(String className, String fieldName, boolean value) {
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.setBoolean(null, value);
            return true;
        } catch (Throwable e) {
            LogUtils.e("ReflectUtil", "modify " + className + "." + fieldName + " failed: " + e);
            return false;
        }
    }
}
