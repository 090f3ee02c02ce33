/*
 * Turns URLs, parameter maps, JSON strings and bytes into OkHttp Request objects. GET and DELETE
 * parameters go through HttpUrl, while getUrl encodes them by hand for plain strings. Bodies are
 * either form-encoded, JSON with the shared JSON media type, or multipart zip uploads. Null keys
 * are dropped everywhere, null values everywhere except getUrl, and null JSON or bytes become
 * empty bodies.
 */
package com.velleno.p6slite.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 构建 OkHttp 请求
 */
public class EasyRequest {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_ZIP = MediaType.parse("application/zip");

    /**
     * 把参数拼接到 url 后面（值做 URL 编码）。url 中已有 "?" 时用 "&amp;" 继续拼接；
     * H5 地址的参数拼在 "#/路由" 之后，供前端路由读取。
     */
    public static String getUrl(String url, Map<String, ?> params) {
        // The url is returned untouched, even if it is null, when there is nothing to add.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        // first picks the separator. Example: a/b with {x=1,y=2} gives a/b?x=1&y=2, and a/b?k=v
        // gives a/b?k=v&x=1&y=2.
        boolean first = sb.indexOf("?") < 0;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null) continue;
            sb.append(first ? '?' : '&');
            first = false;
            sb.append(encode(entry.getKey())).append('=');
            // A null value still writes key= with nothing after it, unlike the builder methods,
            // which drop the whole pair.
            if (entry.getValue() != null) {
                sb.append(encode(String.valueOf(entry.getValue())));
            }
        }
        return sb.toString();
    }

    public static Request buildGetRequest(String url, Map<String, Object> params) {
        return new Request.Builder().url(buildHttpUrl(url, params)).get().build();
    }

    /**
     * 表单提交
     */
    public static Request buildPostRequest(String url, Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are sent as their String.valueOf text, so numbers and booleans need no
                // conversion by the caller.
                if (entry.getKey() == null || entry.getValue() == null) continue;
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    public static Request buildPostJsonRequest(String url, String json) {
        // The charset in MEDIA_TYPE_JSON makes OkHttp encode the string as UTF-8.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json);
        return new Request.Builder().url(url).post(body).build();
    }

    /**
     * 提交 json，并带上指定的 token 请求头
     */
    public static Request buildPostJsonRequest(String url, String json, String token) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json);
        Request.Builder builder = new Request.Builder().url(url).post(body);
        // A null or empty token adds no header at all, rather than sending a blank token.
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return builder.build();
    }

    /**
     * delete 请求，参数放在 url 上
     */
    public static Request buildDeleteRequest(String url, Map<String, Object> params) {
        return new Request.Builder().url(buildHttpUrl(url, params)).delete().build();
    }

    /**
     * delete 请求，参数以 json 放在请求体中
     */
    public static Request buildDeleteFormRequest(String url, String json) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json == null ? "" : json);
        return new Request.Builder().url(url).delete(body).build();
    }

    /**
     * 上传调试日志压缩包（multipart，字段名 file）
     */
    public static Request buildPostDebugZipRequest(String url, byte[] bytes, String filename) {
        // Null bytes upload an empty file part instead of failing.
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_ZIP, bytes == null ? new byte[0] : bytes);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileBody)
                .build();
        return new Request.Builder().url(url).post(body).build();
    }

    private static HttpUrl buildHttpUrl(String url, Map<String, Object> params) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, so callers must
        // pass an absolute http or https URL.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) continue;
                // addQueryParameter percent-encodes keys and values itself, so encode is not used
                // on this path.
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
