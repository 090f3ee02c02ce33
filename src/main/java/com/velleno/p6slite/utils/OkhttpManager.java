/*
 * Provides one shared OkHttpClient with 30-second connect, read and write timeouts and an
 * in-memory cookie jar keyed by host name. Cookies set by a response replace everything stored for
 * that host, and every request to that host sends a copy of the stored list.
 */
package com.velleno.p6slite.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * 公共的 OkHttpClient（不带 token 拦截），按域名保存服务器下发的 Cookie（如验证码会话）
 */
public class OkhttpManager {

    /**
     * 域名 → Cookie 列表
     */
    public static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    synchronized (cookieStore) {
                        // The host's list is replaced, not merged, so a response carrying one
                        // cookie drops that host's earlier cookies. The copy keeps the stored list
                        // independent of the list OkHttp passed in.
                        cookieStore.put(url.host(), new ArrayList<>(cookies));
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    // Both jar methods lock on the map itself, so other code touching cookieStore
                    // should lock the same object. The list returned is a copy, and an unknown
                    // host gets an empty list.
                    synchronized (cookieStore) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? new ArrayList<>(cookies) : new ArrayList<Cookie>();
                    }
                }
            })
            .build();
}
