/*
 * Caches, per device id, an integer flag read from a server order lookup, and uses it to choose
 * how the offline message web page is opened. refreshHistoryOpenAi checks the device through FList
 * and several gates, drops the cached entry, then requestHistoryOpenAi sends an asynchronous GET.
 * Its success handler stores the first entry's value and passes it to the callback, while parse or
 * request failures report 1 without caching anything. getHistoryOpenAi and startActivity read only
 * the cache, so a device that has no successful refresh is treated as a non-zero value.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.MsgHttp;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.model.AutomaticInfo;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 历史Ai订阅管理器
 * 负责缓存和管理设备的historyOpenAi属性
 */
public class HistoryOpenAiManager {
    private static final String TAG = "HistoryOpenAiManager";
    private static HistoryOpenAiManager instance;

    // 缓存历史订阅值：did -> historyOpenAi
    private final ConcurrentHashMap<String, Integer> historyOpenAiCache = new ConcurrentHashMap<>();

    // 单例模式
    private HistoryOpenAiManager() {}

    /**
     * Lazily creates the single instance under a class lock; the outer check skips locking once
     * the instance exists, and the inner check stops two racing threads from both constructing it.
     */
    public static HistoryOpenAiManager getInstance() {
        if (instance == null) {
            synchronized (HistoryOpenAiManager.class) {
                if (instance == null) {
                    instance = new HistoryOpenAiManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取历史订阅值
     * @param did 设备DID
     * @return 缓存值为0时返回true，否则返回false
     */
    public boolean getHistoryOpenAi(String did) {
        if (TextUtils.isEmpty(did)) {
            return false;
        }

        // Only a stored 0 yields true; a missing entry (never refreshed, cleared, or a refresh
        // that failed) yields false. For example, with cache {A=0, B=1}, A gives true, and both B
        // and an unknown C give false.
        Integer cachedValue = historyOpenAiCache.get(did);
        if (cachedValue != null) {
            return cachedValue == 0;
        }
        return false;
    }

    /***
     * 启动Obs历史消息
     * @param activity 上下文
     * @param did 设备DID
     * @param requestCode 请求码
     */
    public void startActivity(Activity activity, String did, int requestCode) {
        Intent intent = new Intent(activity, ObsOfflineWebviewActivity.class);
        intent.putExtra("did", did);
        // OBS_TYPE starts at 0 and is overwritten with 4 under the same key when the cached value
        // is 0.
        intent.putExtra("OBS_TYPE", 0);
        intent.putExtra("isObsPush", true);
        if (getHistoryOpenAi(did)) {
            intent.putExtra("OBS_TYPE", 4);
        }
        // A requestCode of -1 means the caller wants no result, so the plain startActivity is
        // used.
        if(requestCode != -1){
            activity.startActivityForResult(intent, requestCode);
        }else {
            activity.startActivity(intent);
        }
    }

    /**
     * 刷新historyOpenAi值
     * @param context 上下文
     * @param did 设备DID
     * @param callback 回调
     */
    public void refreshHistoryOpenAi(Context context, String did, HistoryOpenAiCallback callback) {
        if (TextUtils.isEmpty(did)) {
            return;
        }

        // 检查设备是否支持Obs消息推送
        DeviceInfo deviceInfo = FList.getInstance().getDevice(did);
        // Any failed gate returns without calling the callback and leaves the existing cache entry
        // in place. The entry is removed only after all gates pass, so while the request is in
        // flight getHistoryOpenAi returns false for this device.
        if (deviceInfo == null || isNVR(deviceInfo) || ObsServerApi.messageAi != 1 || !DeviceUtils.isObsMessageDev(deviceInfo)) {
            return;
        }

        // 清除缓存，重新请求
        historyOpenAiCache.remove(did);

        // 请求历史订阅信息
        requestHistoryOpenAi(context, did, callback);
    }

    /**
     * 检查是否为NVR通道
     */
    public boolean isNVR(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }

        // With fewer than 2 channels the device is never an NVR, whatever its type strings say.
        if (deviceInfo.channelSize < 2) {
            return false;
        }

        // dtype is checked first, then the attr5 type, each case-insensitively. A type that
        // contains "IPC" anywhere is excluded even if it also contains "NVR": "NVR8" gives true,
        // "NVR-IPC" does not.
        if (deviceInfo.dtype != null && !deviceInfo.dtype.toUpperCase().contains("IPC") && (deviceInfo.dtype.toUpperCase().contains("NVR") || deviceInfo.dtype.toUpperCase().contains("NBD"))){
            return true;
        }
        String attr5 = deviceInfo.getAttr5DevType();
        if (attr5 != null && !attr5.toUpperCase().contains("IPC") && (attr5.toUpperCase().contains("NVR") || attr5.toUpperCase().contains("NBD"))){
            return true;
        }

        return false;
    }

    /**
     * 清除指定设备的缓存
     * @param did 设备DID
     */
    public void clearCache(String did) {
        if (!TextUtils.isEmpty(did)) {
            historyOpenAiCache.remove(did);
        }
    }

    /**
     * 清除所有缓存
     */
    public void clearAllCache() {
        historyOpenAiCache.clear();
    }

    /**
     * 请求历史订阅信息
     */
    private void requestHistoryOpenAi(Context context, String did, HistoryOpenAiCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // Only one did is sent, under the key "dids".
        map.put("dids", did);
        EasyCallBack easyCallBack = new EasyCallBack() {
            @Override
            public void onSuccess(String content) {
                try {
                    // The raw response is unwrapped by LoginDataUtils.getData before Gson parsing;
                    // any exception here or in parsing goes to the catch block.
                    content = LoginDataUtils.getData(content);
                    AutomaticInfo automaticInfo = GsonUtils.fromJson(content, AutomaticInfo.class);

                    // Defaults to 1 when the response has no entries or its first entry is null.
                    // Unlike the failure paths, this default is cached.
                    int historyOpenAi = 1;
                    if (automaticInfo != null && automaticInfo.getEntries() != null && automaticInfo.getEntries().size() > 0) {
                        // Only the first entry is read, because the request names a single device.
                        AutomaticInfo.Entries entries = automaticInfo.getEntries().get(0);
                        if (entries != null) {
                            historyOpenAi = entries.historyOpenAi;
                        }
                    }

                    // 缓存结果
                    historyOpenAiCache.put(did, historyOpenAi);

                    if (callback != null) {
                        callback.onResult(historyOpenAi, automaticInfo);
                    }

                    Log.d(TAG, "获取historyOpenAi成功: did=" + did + ", value=" + historyOpenAi);
                } catch (Exception e) {
                    // A parse failure reports 1 and stores nothing, so the device stays uncached
                    // until the next refresh.
                    Log.e(TAG, "解析historyOpenAi失败: " + e.getMessage());
                    // 解析失败时使用默认值
                    if (callback != null) {
                        callback.onResult(1, null);
                    }
                }
            }

            @Override
            public boolean onFail(int ret, String msg) {
                // 请求失败时使用默认值
                if (callback != null) {
                    // A failed request also reports 1 without caching.
                    callback.onResult(1, null);
                }
                return true;
            }
        };
        // The endpoint path is joined to the sale base URL from ObsHttp.
        String url = ObsHttp.getObsPushSaleUrl("/api/v2/order/automatic-by-did");
        MsgHttp.getInstance().get(context, url, map, easyCallBack);
    }

    /**
     * 检查是否应该显示AI广告
     * @param historyOpenAi historyOpenAi值
     * @param isNVR 是否为NVR通道
     * @return 是否应该显示AI广告
     */
    public static boolean shouldShowAiAd(int historyOpenAi, boolean isNVR) {
        // 必须满足以下所有条件才显示AI广告：
        // 1. 不是NVR通道
        // 2. messageAi == 1
        // 3. historyOpenAi == 0
        return !isNVR && ObsServerApi.messageAi == 1 && historyOpenAi == 0;
    }

    /**
     * 检查是否应该显示AI广告（仅判断historyOpenAi）
     * @param historyOpenAi historyOpenAi值
     * @return 是否应该显示AI广告
     */
    public static boolean shouldShowAiAd(int historyOpenAi) {
        // Checks only the flag. Unlike the two-argument overload, it ignores the NVR state and
        // messageAi.
        return historyOpenAi == 0;
    }

    /**
     * 历史订阅回调接口
     */
    public interface HistoryOpenAiCallback {
        /**
         * 结果回调
         * @param historyOpenAi 历史订阅值，失败时为1
         * @param automaticInfo 完整的订阅信息对象（可为null）
         */
        void onResult(int historyOpenAi, AutomaticInfo automaticInfo);
    }
}
