/*
 * Reads the "data" and "code" fields of a JSON text as strings, and converts loosely typed text to
 * int or boolean. Bad JSON or a missing field gives "" instead of an exception.
 */
package com.velleno.p6slite.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

    public static String getData(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getCode(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            // Only text that does not parse as an int reaches here. "true" maps to 1, and anything
            // else, including null, falls through to 0.
            if("true".equals(value)) {
                return 1;
            }
        }
        return 0;
    }

    public static boolean getBooleanValue(String value) {
        try {
            // The result follows Boolean.parseBoolean: true only for "true" in any letter case,
            // false for anything else, including null.
            return Boolean.parseBoolean(value);
        } catch (Exception e) {
            if("1".equals(value)) {
                return true;
            }
        }
        return false;
    }
}
