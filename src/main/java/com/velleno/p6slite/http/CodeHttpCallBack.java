/*
 * Base for HTTP callbacks that sends non-200 responses to onFail with the status code and message,
 * plus static helpers that test JSON text and build key strings.
 */
package com.velleno.p6slite.http;

import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class CodeHttpCallBack extends HttpCallBack{
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.code() != 200) {
            onFail(response.code(), response.message());
            return;
        }
        if(response != null && response.body()!= null){
            String data = response.body().string();
            if(isJson(data)){

            }
        }
    }

    public abstract void onJson(String json);

    /**
     * Null or blank text gives false; otherwise the result is true when Gson can parse the trimmed
     * text.
     */
    public static boolean isJson(String data) {
        boolean result = false;
        if (data ==null || data.trim().isEmpty()){
            return result;
        }
        try {
            JsonParser jsonParser = new JsonParser();
            jsonParser.parse(data.trim());
            result = true;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Joins sn characters 15 to 19, appKey characters 7 to 16 and the last nine of timestamp, 24
     * characters in all; shorter inputs make substring throw.
     */
    public static String getCTEnKey(String sn, String appKey, String timestamp) {
        return sn.substring(15,20) + appKey.substring(7,17) + timestamp.substring(timestamp.length() - 9, timestamp.length());
    }
    /**
     * Same shape using sn characters 10 to 14 and appKey characters 2 to 11.
     */
    public static String getCTDESKey(String sn, String appKey, String timestamp) {
        return sn.substring(10,15) + appKey.substring(2,12) + timestamp.substring(timestamp.length() - 9, timestamp.length());
    }

}
