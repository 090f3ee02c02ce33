/*
 * Fetches the Google advertising ID on a background thread and keeps a successful result in memory
 * for later calls, also writing it to SharedPreferences. The Play services client is reached only
 * through reflection, so the app needs no compile-time dependency on it and a missing class simply
 * yields an empty result. The volatile cachedGAID and loading fields are shared between the
 * caller's thread and the worker thread.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Google 广告 ID（GAID）获取与缓存。
 * 通过 Google Play 服务的 AdvertisingIdClient 在子线程获取；设备上没有 Play 服务（或用户限制了广告跟踪）时没有 GAID。
 * 获取到的值缓存在内存和 SharedPreferences 的 "gaid" 中。
 */
public class GAIDManager {
    private static final String TAG = "GAIDManager";
    private static final String SP_GAID = "gaid";
    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * volatile together with the synchronized double check in getInstance means only one instance
     * is created and other threads see it fully built.
     */
    private static volatile GAIDManager instance;
    private volatile String cachedGAID;
    private volatile boolean loading;

    private GAIDManager() {
    }

    public static GAIDManager getInstance() {
        if (instance == null) {
            synchronized (GAIDManager.class) {
                if (instance == null) {
                    instance = new GAIDManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until a fetch in this process succeeds.
     */
    public String getCachedGAID() {
        return cachedGAID;
    }

    /**
     * 异步获取 GAID，结果通过 listener 回调（listener 可为 null）；获取不到时回调空字符串
     */
    public void getGAID(Context context, final OnGAIDListener listener) {
        // With a cached ID the listener is called at once on the caller's thread; otherwise it is
        // called later on the "gaid" worker thread.
        if (!TextUtils.isEmpty(cachedGAID)) {
            if (listener != null) listener.onResult(cachedGAID);
            return;
        }
        // While a fetch is running, further calls return immediately and their listeners are never
        // called.
        if (loading) return;
        loading = true;
        // Using the application context keeps the worker thread from holding on to an Activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gaid = "";
                try {
                    Class<?> clientClass = Class.forName(CLIENT_CLASS);
                    Method getInfo = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
                    Object info = getInfo.invoke(null, app);
                    if (info != null) {
                        Method isLimit = info.getClass().getMethod("isLimitAdTrackingEnabled");
                        Method getId = info.getClass().getMethod("getId");
                        boolean limit = (Boolean) isLimit.invoke(info);
                        String id = (String) getId.invoke(info);
                        // A user who limits ad tracking, or a null ID, leaves gaid empty; an empty
                        // result is not cached, so the next call tries again.
                        if (!limit && id != null) {
                            gaid = id;
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.e(TAG, "GAID unavailable: " + e);
                }
                if (!TextUtils.isEmpty(gaid)) {
                    cachedGAID = gaid;
                    SharedPreferenceUtil.putString(app, SP_GAID, gaid);
                }
                // Clearing loading before the callback lets a call made from inside the listener
                // start another fetch.
                loading = false;
                if (listener != null) listener.onResult(gaid);
            }
        }, "gaid").start();
    }

    public interface OnGAIDListener {
        void onResult(String gaid);
    }
}
