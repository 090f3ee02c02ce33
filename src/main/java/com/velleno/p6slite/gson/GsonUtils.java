/*
 * Holds one shared Gson instance and wraps its parsing so that empty input, a null type or any
 * parse exception is logged and yields null. Serialization goes straight to the same instance.
 */
package com.velleno.p6slite.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velleno.p6slite.utils.LogUtils;

import java.lang.reflect.Type;

/**
 * Gson 工具：解析失败时返回 null，不抛异常
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json) || classOfT == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, classOfT);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJson " + classOfT.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (TextUtils.isEmpty(json) || typeOfT == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            // The Type overload logs the full type text, such as a parameterized BaseBean type,
            // since a Type has no simple name.
            LogUtils.e(TAG, "fromJson " + typeOfT + " failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
