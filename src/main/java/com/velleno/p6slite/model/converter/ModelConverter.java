/*
 * Thin helpers that move data between XML, JSON and Java objects by chaining the xmltojson library
 * with GsonUtils. XML is first turned into JSON, optionally lowercasing TRUE and FALSE and
 * stripping the root element's wrapper, and Gson then maps that JSON onto a class. The reverse
 * path serializes an object to JSON and converts that JSON to XML. Each method returns null for
 * null or empty input.
 */
package com.velleno.p6slite.model.converter;

import android.text.TextUtils;

import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.utils.LogUtils;

import fr.arnaudguyon.xmltojsonlib.JsonToXml;
import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONObject;

public class ModelConverter {

    /**
     * 将 XML 字符串转为完整的 JSONObject
     */
    public static JSONObject xmlToJsonObject(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlToJson.Builder builder = new XmlToJson.Builder(xml);
        XmlToJson xmlToJson = builder.build();
        return xmlToJson.toJson();
    }

    /**
     * 将 XML 字符串转为格式化后的 JSON 字符串
     */
    public static String xmlToJson(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlToJson.Builder builder = new XmlToJson.Builder(xml);
        XmlToJson xmlToJson = builder.build();

        // replaceAll swaps every occurrence of these letters in keys and values alike, so a value
        // such as TRUEVIEW also becomes trueVIEW.
        String json = xmlToJson.toFormattedString()
                .replaceAll("TRUE", "true")
                .replaceAll("FALSE", "false");

        // 截取类似 {"TagName": {...}} 中的 {...} 部分，去除最外层多余的 JSON root
        int startIndex = json.indexOf("{");
        int endIndex = json.lastIndexOf("}");
        String content = json.substring(startIndex + 1, endIndex);

        // Example: {"Cfg": {"A": "1"}} gives content "Cfg": {"A": "1"}, whose first { starts the
        // returned {"A": "1"}. If the root holds plain text, content has no {, indexOf returns -1
        // and substring throws.
        int contentStartIndex = content.indexOf("{");
        return content.substring(contentStartIndex);
    }

    public static String xmlToJsonOnlyLowercase(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        LogUtils.i("rzk","xml: "+xml);
        XmlToJson.Builder builder = new XmlToJson.Builder(xml);
        XmlToJson xmlToJson = builder.build();

        String json = xmlToJson.toFormattedString()
                .replaceAll("TRUE", "true")
                .replaceAll("FALSE", "false");
        LogUtils.i("rzk","json: "+json);
        return json;
    }


    /**
     * 将 XML 解析为指定对象
     * 基于 xmlToJson + GsonUtils
     */
    public static <T> T convertXml(String xml, Class<T> classType) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }

        // Gson receives the root-stripped JSON, so classType must describe the root element's
        // children, not the root itself.
        String jsonText = xmlToJson(xml);
        LogUtils.e("TAG", "json: " + jsonText);
        return GsonUtils.fromJson(jsonText, classType);
    }

    /**
     * 将 JSON 字符串转为 XML String
     */
    public static String jsonToXml(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JsonToXml jsonToXml = new JsonToXml.Builder(json).build();
        return jsonToXml.toString();
    }

    /**
     * 将对象转为 XML String
     * 内部流程：Object -> Json String -> XML String
     */
    public static String toXml(Object object) {
        if (object == null) {
            return null;
        }
        // 1. 使用 Gson 将对象转为 JSON 字符串
        String json = GsonUtils.toJson(object);
        // 2. 将 JSON 字符串转为 XML
        return jsonToXml(json);
    }
}
