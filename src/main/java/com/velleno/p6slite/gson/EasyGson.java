/*
 * Thin static front over GsonUtils and ModelConverter. The parsing methods return null for empty
 * input, a null target class or a parse failure instead of throwing, so callers check results for
 * null.
 */
package com.velleno.p6slite.gson;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.network.bean.BaseBean;
import com.velleno.p6slite.utils.LogUtils;

/**
 * 服务器 JSON 与设备 XML 的解析入口：
 * fromJson 解析普通 JSON；fromJsonObject 解析 {"code","data","error"} 结构，data 为指定类型；
 * fromXml 把设备返回的 XML（去掉根节点）转换为指定类型。解析失败返回 null。
 */
public class EasyGson {
    private static final String TAG = "EasyGson";

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GsonUtils.fromJson(json, classOfT);
    }

    public static <T> BaseBean<T> fromJsonObject(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json) || classOfT == null) {
            return null;
        }
        // A raw BaseBean.class would leave data as Gson's generic maps; the parameterized type
        // BaseBean<classOfT> makes Gson build data as classOfT.
        return GsonUtils.fromJson(json, TypeToken.getParameterized(BaseBean.class, classOfT).getType());
    }

    /**
     * 设备 XML → 对象。对象描述的是根节点下的内容，如 &lt;TIME&gt;&lt;SystemTime&gt;..&lt;/SystemTime&gt;&lt;/TIME&gt; 对应 TIME 类
     */
    public static <T> T fromXml(String xml, Class<T> classOfT) {
        if (TextUtils.isEmpty(xml) || classOfT == null) {
            return null;
        }
        try {
            return ModelConverter.convertXml(xml, classOfT);
        } catch (Exception e) {
            // Any converter exception is logged with the target class name, e.g. "fromXml TIME
            // failed: ...", and reported as null.
            LogUtils.e(TAG, "fromXml " + classOfT.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GsonUtils.toJson(object);
    }

    /**
     * 通过 JSON 把一个对象转换为另一个同结构的类型
     */
    public static <T> T initBean(Object source, Class<T> classOfT) {
        if (source == null) {
            return null;
        }
        // Round trip through JSON: fields are matched by their JSON names, and source fields that
        // classOfT lacks are dropped.
        return GsonUtils.fromJson(GsonUtils.toJson(source), classOfT);
    }
}
