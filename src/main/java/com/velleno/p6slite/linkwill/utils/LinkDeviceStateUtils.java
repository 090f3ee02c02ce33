/*
 * A single process-wide instance relays online-query results, from whatever thread reports them,
 * to at most one registered listener on the main thread.
 */
package com.velleno.p6slite.linkwill.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Link 设备在线状态查询结果的分发。页面用 setmOnLinkQueryState 登记（离开时传 null），
 * 查询结果经 onQueryResult 在主线程交给当前登记的页面。
 */
public class LinkDeviceStateUtils {

    public interface OnLinkQueryState {
        /**
         * @param uid          设备 uid
         * @param result       0 查询成功，负数失败
         * @param lastLoginSec 设备最近一次登录距今秒数
         */
        void onQueryResult(String uid, int result, int lastLoginSec);
    }

    /**
     * volatile together with the second null check inside the lock stops concurrent first calls
     * from building two instances.
     */
    private static volatile LinkDeviceStateUtils instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnLinkQueryState mOnLinkQueryState;

    public static LinkDeviceStateUtils getInstance() {
        if (instance == null) {
            synchronized (LinkDeviceStateUtils.class) {
                if (instance == null) {
                    instance = new LinkDeviceStateUtils();
                }
            }
        }
        return instance;
    }

    public void setmOnLinkQueryState(OnLinkQueryState onLinkQueryState) {
        this.mOnLinkQueryState = onLinkQueryState;
    }

    /**
     * SDK 的在线查询结果入口
     */
    public void onQueryResult(final String uid, final int result, final int lastLoginSec) {
        // The listener is read when the posted task runs, not when the result arrives. A page that
        // unregistered in between gets nothing, and a newly registered one gets the pending
        // result.
        mainHandler.post(() -> {
            OnLinkQueryState listener = mOnLinkQueryState;
            if (listener != null) {
                listener.onQueryResult(uid, result, lastLoginSec);
            }
        });
    }
}
