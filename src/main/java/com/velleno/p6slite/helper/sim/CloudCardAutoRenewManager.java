/*
 * Keeps one process-wide cache of auto-renew on/off results, keyed by device id and filled by
 * batch server lookups. Public entry points move their work onto the main thread, and getStatus is
 * synchronized for reads. Ids are queued in pendingDids by requestDeviceListInternal or
 * invalidateAndRefreshInternal. startRequestIfNeeded then sends one comma-joined batch at a time,
 * and the reply reaches handleRequestResult and finishCurrentRequest through requestHandler; these
 * store results, notify listeners and start the next batch. A scope built from the account and two
 * server addresses gives each batch a generation number, so replies from an older scope are
 * dropped.
 */
package com.velleno.p6slite.helper.sim;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.AutomaticInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 云卡自动续费状态缓存管理器。
 * <p>
 * 同一时间只允许一个批量请求在途，列表中多个 IMEI 设备共用同一份自动续费结果缓存。
 */
public final class CloudCardAutoRenewManager {
    private static final String TAG = "CloudCardAutoRenew";
    /**
     * Received results stay fresh for ten minutes (600000 ms) before shouldRequest queues them
     * again.
     */
    private static final long CACHE_VALID_TIME_MS = 10 * 60 * 1000L;
    /**
     * Minimum gap between attempts for an id whose status is still UNKNOWN.
     */
    private static final long FAILED_RETRY_INTERVAL_MS = 60 * 1000L;
    private static final CloudCardAutoRenewManager INSTANCE = new CloudCardAutoRenewManager();

    /**
     * LOADING is never stored in a CacheEntry; getStatus and getVisibleStatus derive it from an
     * UNKNOWN entry whose loading flag is set.
     */
    public enum Status {
        UNKNOWN,
        LOADING,
        ENABLED,
        DISABLED
    }

    /**
     * Per-id cache slot: updateTime marks the last received result, lastAttemptTime the last time
     * a batch included the id, and loading that the id is in the batch in flight.
     */
    private static final class CacheEntry {
        private Status status = Status.UNKNOWN;
        private long updateTime;
        private long lastAttemptTime;
        private boolean loading;
    }

    /**
     * Snapshot of one in-flight batch; the copied id list lets finishCurrentRequest match reply
     * entries, and the generation lets it discard replies from an earlier scope.
     */
    private static final class RequestTask {
        private final long generation;
        private final List<String> dids;

        private RequestTask(long generation, List<String> dids) {
            this.generation = generation;
            this.dids = new ArrayList<>(dids);
        }
    }

    /**
     * Called on the main thread with a copy of the ids whose visible status changed.
     */
    public interface OnStatusChangedListener {
        void onStatusChanged(Set<String> changedDids);
    }

    private final Map<String, CacheEntry> cacheMap = new HashMap<>();
    /**
     * IMEI ids from the latest list; cache entries outside this set are pruned, and late results
     * for them are thrown away.
     */
    private final Set<String> activeDids = new HashSet<>();
    /**
     * Insertion-ordered, so a batch keeps list order and an id queued twice is sent once.
     */
    private final LinkedHashSet<String> pendingDids = new LinkedHashSet<>();
    private final Set<OnStatusChangedListener> listeners = new HashSet<>();
    private Context applicationContext;
    private String currentScope = "";
    /**
     * Incremented on each scope change; an in-flight batch whose generation no longer matches is
     * ignored.
     */
    private long scopeGeneration;
    /**
     * Non-null while a batch is in flight; startRequestIfNeeded sends nothing more until it is
     * cleared.
     */
    private RequestTask currentRequest;

    /**
     * Bound to the main looper: it receives server replies and also runs work posted by
     * runOnMainThread, so both paths touch state on one thread.
     */
    private final Handler requestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleRequestResult(msg);
        }
    };

    private CloudCardAutoRenewManager() {
    }

    public static CloudCardAutoRenewManager getInstance() {
        return INSTANCE;
    }

    /**
     * 列表数据更新后调用，补齐当前可见云卡设备的自动续费状态。
     */
    public void requestDeviceList(Context context, List<DeviceInfo> deviceList) {
        // Only the application context is passed on, and the list is copied before switching
        // threads, so later changes by the caller do not affect this pass.
        Context appContext = context == null ? null : context.getApplicationContext();
        List<DeviceInfo> safeDeviceList = deviceList == null
                ? new ArrayList<DeviceInfo>()
                : new ArrayList<>(deviceList);
        runOnMainThread(() -> requestDeviceListInternal(appContext, safeDeviceList));
    }

    /**
     * 强制丢弃旧结果并重新拉取。
     */
    public void invalidateAndRefresh(Context context, DeviceInfo deviceInfo) {
        // Only IMEI-type devices with a non-empty id take part.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDid()) || !DeviceUtils.isImeiDevice(deviceInfo)) {
            return;
        }
        Context appContext = context == null ? null : context.getApplicationContext();
        String did = deviceInfo.getDid();
        runOnMainThread(() -> invalidateAndRefreshInternal(appContext, did));
    }

    /**
     * Returns UNKNOWN for an empty or uncached id, LOADING for an UNKNOWN entry that is in flight,
     * and otherwise the stored result; a known result stays visible during a refresh.
     */
    public synchronized Status getStatus(String did) {
        if (TextUtils.isEmpty(did)) {
            return Status.UNKNOWN;
        }
        CacheEntry entry = cacheMap.get(did);
        if (entry == null) {
            return Status.UNKNOWN;
        }
        if (entry.loading && entry.status == Status.UNKNOWN) {
            return Status.LOADING;
        }
        return entry.status;
    }

    public void addListener(OnStatusChangedListener listener) {
        if (listener == null) {
            return;
        }
        // The listener set is only changed on the main thread, where notifyListeners iterates over
        // it.
        runOnMainThread(() -> listeners.add(listener));
    }

    public void removeListener(OnStatusChangedListener listener) {
        if (listener == null) {
            return;
        }
        runOnMainThread(() -> listeners.remove(listener));
    }

    private void requestDeviceListInternal(Context context, List<DeviceInfo> deviceList) {
        // Runs first, so a changed account or server clears all id state before this list is
        // applied.
        updateScopeIfNeeded(context);
        applicationContext = context;
        Set<String> liveImeiDids = new LinkedHashSet<>();
        for (DeviceInfo deviceInfo : deviceList) {
            if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDid())) {
                continue;
            }
            // A device whose IMEI check throws is logged and skipped, and the rest of the list is
            // still processed.
            try {
                if (DeviceUtils.isImeiDevice(deviceInfo)) {
                    liveImeiDids.add(deviceInfo.getDid());
                }
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "check cloud card failed, did=" + deviceInfo.getDid());
            }
        }

        // The new list replaces the active set outright; cache and queue entries for ids no longer
        // listed are dropped.
        activeDids.clear();
        activeDids.addAll(liveImeiDids);
        cacheMap.keySet().retainAll(activeDids);
        pendingDids.retainAll(activeDids);

        long now = System.currentTimeMillis();
        // Example: an ENABLED entry last updated 11 minutes ago is queued, while one updated 5
        // minutes ago is not; an id that is already loading is not queued again.
        for (String did : liveImeiDids) {
            CacheEntry entry = cacheMap.get(did);
            if (shouldRequest(entry, now)) {
                pendingDids.add(did);
            }
        }
        startRequestIfNeeded();
    }

    private void invalidateAndRefreshInternal(Context context, String did) {
        updateScopeIfNeeded(context);
        applicationContext = context;
        // Added to the active set so startRequestIfNeeded does not filter the id out, even if it
        // was absent from the last list.
        activeDids.add(did);

        if (currentRequest != null
                && currentRequest.dids.contains(did)
                && currentRequest.generation == scopeGeneration) {
            // 该设备已在当前在途请求中，不再重复发起。
            return;
        }

        CacheEntry entry = cacheMap.get(did);
        if (entry == null) {
            entry = new CacheEntry();
            cacheMap.put(did, entry);
        }
        // Zeroing both times makes the entry look stale, while its current status stays visible
        // until the new result arrives.
        entry.updateTime = 0L;
        entry.lastAttemptTime = 0L;
        pendingDids.add(did);
        startRequestIfNeeded();
    }

    /**
     * A missing entry always needs a lookup and an in-flight one never does; ENABLED or DISABLED
     * entries need one after ten minutes, and UNKNOWN entries one minute after the last attempt.
     */
    private boolean shouldRequest(CacheEntry entry, long now) {
        if (entry == null) {
            return true;
        }
        if (entry.loading) {
            return false;
        }
        if (entry.status == Status.ENABLED || entry.status == Status.DISABLED) {
            return now - entry.updateTime >= CACHE_VALID_TIME_MS;
        }
        // UNKNOWN 经常是接口失败或响应缺字段，不用 10 分钟长缓存挡住重试。
        return entry.status != Status.UNKNOWN || now - entry.lastAttemptTime >= FAILED_RETRY_INTERVAL_MS;
    }

    private void startRequestIfNeeded() {
        // Nothing is sent while a batch is in flight or before any context has been supplied;
        // queued ids stay queued for the next call.
        if (currentRequest != null || pendingDids.isEmpty() || applicationContext == null) {
            return;
        }

        List<String> requestList = new ArrayList<>(pendingDids.size());
        for (String did : pendingDids) {
            // 排队期间设备如果被刷新失效，就不要再把它放进请求 generation 里。
            if (!TextUtils.isEmpty(did) && activeDids.contains(did)) {
                requestList.add(did);
            }
        }
        // The queue is emptied even of skipped ids; ids queued later go out in a new batch once
        // this one finishes.
        pendingDids.clear();
        if (requestList.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        Set<String> loadingStateChanged = new HashSet<>();
        for (String did : requestList) {
            CacheEntry entry = cacheMap.get(did);
            if (entry == null) {
                entry = new CacheEntry();
                cacheMap.put(did, entry);
            }
            // Only ids moving from UNKNOWN to LOADING are reported, because an id with a known
            // result shows no visible change while it loads.
            if (!entry.loading && entry.status == Status.UNKNOWN) {
                loadingStateChanged.add(did);
            }
            entry.loading = true;
            // Set at send time, so the one-minute retry gap is counted from the attempt.
            entry.lastAttemptTime = now;
        }

        // Set before listeners run and before the server call, so any re-entry sees a batch in
        // flight.
        currentRequest = new RequestTask(scopeGeneration, requestList);
        notifyListeners(loadingStateChanged);

        try {
            // Ids are sent as one comma-separated string, e.g. "a,b,c"; the reply arrives on
            // requestHandler.
            ObsServerApi.automaticByDid(applicationContext, TextUtils.join(",", requestList), requestHandler);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "request automatic renewal failed: " + e.getMessage());
            // A send that throws is closed like an empty reply: loading is cleared for every id in
            // the batch without changing its status, and the queue moves on.
            finishCurrentRequest(null);
        }
    }

    private void handleRequestResult(Message msg) {
        // A reply that arrives with no batch in flight is ignored.
        if (currentRequest == null) {
            return;
        }
        AutomaticInfo automaticInfo = null;
        // Only message code 635 is parsed; any other code, or missing or unparsable data, ends the
        // batch with no results.
        if (msg != null && msg.what == 635) {
            String jsonData = "";
            Bundle data = msg.getData();
            if (data != null) {
                jsonData = data.getString("data", "");
            }
            Log.d(TAG,"handleRequestResult: " +jsonData);
            if (!TextUtils.isEmpty(jsonData)) {
                try {
                    automaticInfo = GsonUtils.fromJson(jsonData, AutomaticInfo.class);
                } catch (RuntimeException e) {
                    LogUtils.e(TAG, "parse automatic renewal failed: " + e.getMessage());
                }
            }
        }
        finishCurrentRequest(automaticInfo);
    }

    private void finishCurrentRequest(AutomaticInfo automaticInfo) {
        // Clearing currentRequest first lets the trailing startRequestIfNeeded send the next batch
        // on every exit path.
        RequestTask requestTask = currentRequest;
        currentRequest = null;
        if (requestTask == null) {
            startRequestIfNeeded();
            return;
        }
        if (requestTask.generation != scopeGeneration) {
            // 旧账号或旧环境的结果已经失效，只继续消费新 generation 的排队请求。
            startRequestIfNeeded();
            return;
        }

        Map<String, Boolean> resultMap = new HashMap<>();
        // Reply entries with empty ids, or with ids outside this batch, are ignored; for a
        // duplicated id the last entry's value wins.
        if (automaticInfo != null && automaticInfo.getEntries() != null) {
            for (AutomaticInfo.Entries entry : automaticInfo.getEntries()) {
                if (entry == null || TextUtils.isEmpty(entry.getDid())) {
                    continue;
                }
                if (requestTask.dids.contains(entry.getDid())) {
                    resultMap.put(entry.getDid(), entry.isOpen());
                }
            }
        }

        long now = System.currentTimeMillis();
        Set<String> changedDids = new HashSet<>();
        for (String did : requestTask.dids) {
            if (!activeDids.contains(did)) {
                // 设备已不在当前列表中，旧结果不能重新写进缓存。
                cacheMap.remove(did);
                continue;
            }
            CacheEntry entry = cacheMap.get(did);
            if (entry == null) {
                entry = new CacheEntry();
                cacheMap.put(did, entry);
            }
            // Example: a LOADING entry that gets true becomes ENABLED, and one that gets no result
            // becomes UNKNOWN; both are reported.
            Status oldVisibleStatus = getVisibleStatus(entry);
            entry.loading = false;
            entry.lastAttemptTime = now;
            Boolean isOpen = resultMap.get(did);
            // A missing result keeps the old status and updateTime, so a known value survives a
            // failed refresh, and an UNKNOWN entry is retried after a minute.
            if (isOpen != null) {
                entry.status = isOpen ? Status.ENABLED : Status.DISABLED;
                entry.updateTime = now;
            }
            // Reported when the visible status differs, e.g. DISABLED to ENABLED or LOADING to
            // UNKNOWN; an unchanged known result is not reported.
            if (oldVisibleStatus != getVisibleStatus(entry) || oldVisibleStatus == Status.LOADING) {
                changedDids.add(did);
            }
        }
        notifyListeners(changedDids);
        startRequestIfNeeded();
    }

    /**
     * Same rule as getStatus but without the lock; used to compare an entry before and after an
     * update.
     */
    private Status getVisibleStatus(CacheEntry entry) {
        if (entry == null) {
            return Status.UNKNOWN;
        }
        if (entry.loading && entry.status == Status.UNKNOWN) {
            return Status.LOADING;
        }
        return entry.status;
    }

    private void updateScopeIfNeeded(Context context) {
        // The scope joins the account and two server values with '|'; for example, account "u1"
        // with both values null gives "u1||". Any change starts a new generation and empties all
        // id state.
        String scope = buildScope(context);
        if (TextUtils.equals(currentScope, scope)) {
            return;
        }
        currentScope = scope;
        scopeGeneration++;
        // An in-flight batch is not cancelled here; because its generation no longer matches,
        // finishCurrentRequest drops its result.
        cacheMap.clear();
        activeDids.clear();
        pendingDids.clear();
    }

    private String buildScope(Context context) {
        String account = "";
        if (context != null) {
            try {
                // If the account lookup throws, the account is treated as empty.
                account = UserUtil.getAccount(context);
            } catch (RuntimeException ignored) {
            }
        }
        return account
                + "|" + (ErpCustom.ERP_ROOT == null ? "" : ErpCustom.ERP_ROOT)
                + "|" + (ObsServerApi.messageSaleUrl == null ? "" : ObsServerApi.messageSaleUrl);
    }

    private void notifyListeners(Set<String> changedDids) {
        if (changedDids == null || changedDids.isEmpty() || listeners.isEmpty()) {
            return;
        }
        // Listeners receive a copy of the ids, and the loop runs over a copy of the listener set,
        // so a listener can add or remove listeners during the call; one that throws is logged and
        // the others still run.
        Set<String> safeChangedDids = new HashSet<>(changedDids);
        List<OnStatusChangedListener> listenerList = new ArrayList<>(listeners);
        for (OnStatusChangedListener listener : listenerList) {
            if (listener == null) {
                continue;
            }
            try {
                listener.onStatusChanged(safeChangedDids);
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "notify listener failed: " + e.getMessage());
            }
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Runs inline when already on the main thread, so the state is updated before the call
        // returns; otherwise the work is queued on requestHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            requestHandler.post(runnable);
        }
    }
}
