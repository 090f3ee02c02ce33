/*
 * Classifies reflected types: whether a type is a List, and whether it is a non-primitive class
 * other than String or Object whose class loader is exactly a PathClassLoader.
 */
package com.velleno.p6slite.utils;

import dalvik.system.PathClassLoader;

import java.util.List;

public class ReflectiveUtils {

    public static boolean isTypeList(Class type) {
        return List.class.isAssignableFrom(type);
    }

    public static boolean isTypeObject(Class type) {
        if (type.isPrimitive()) {
            return false;
        }
        if (type == String.class || type == Object.class) {
            return false;
        }
        return type.getClassLoader().getClass() == PathClassLoader.class;
    }
}
