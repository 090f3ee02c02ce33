/*
 * Captures an ad's on-screen view as a bitmap, saves it to disk, hands the resulting frame record
 * to a caller callback, and queues it with the report sink. A native ad can also take a URL-only
 * path that skips capture. Public collect calls check their inputs, resolve the material style and
 * post a delayed step on the main handler. That step captures the view through the bitmap engine,
 * compresses and saves the bitmap on the IO pool, then returns to the main thread to call the
 * callback and queue the report. A map of pending collects keyed by show id is shared between the
 * collect steps and onAdClosed, so a closed ad can cancel a capture that has not started yet. Once
 * shutdown is called, new work is refused and queued main-thread work is dropped.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.ixlevia.monitor.AdTimingInput;
import com.github.ixlevia.monitor.FrameCallback;
import com.github.ixlevia.monitor.FrameOptions;
import com.github.ixlevia.monitor.FrameRecord;
import com.github.ixlevia.monitor.MaterialMonitorConfig;
import com.github.ixlevia.monitor.MaterialStyle;
import com.brilano.sdk.core.api.ATAdInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>责任：落盘 → 路径回调 → 上报入队（委托 {@link FrameReportSink}）。</p>
 * <p>线程：UI 调度 / 后台线程池。</p>
 */
public final class MaterialFramePipeline {

    /**
     * Upper bound, in seconds, that shutdown blocks its caller while waiting for in-flight disk
     * writes before it interrupts them.
     */
    private static final long EXECUTOR_SHUTDOWN_TIMEOUT_SEC = 2L;

    /**
     * Runs every delayed capture step and every success or failure callback, so callers are always
     * notified on the main thread; shutdown removes everything still queued here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Supplies the current foreground Activity, both to the bitmap engine and as the first
     * candidate when resolving the ad page.
     */
    private final ForegroundActivityHolder activityHolder;
    private final FrameStorage frameStorage;
    private final FrameReportSink reportSink;
    /**
     * Replaced as a whole by applyConfig; volatile so that a write on one thread is seen by reads
     * on others.
     */
    @NonNull
    private volatile MaterialMonitorConfig config;

    private final BitmapFrameEngine bitmapFrameEngine;
    /**
     * Runs bitmap compression and file writes off the main thread.
     */
    private final ExecutorService ioExecutor;

    /**
     * Set once by shutdown and never reset; read on the caller, main and IO threads, hence
     * volatile.
     */
    private volatile boolean shutdown;

    /** 以 showId 为 key；广告关闭后标记失效 */
    private final ConcurrentHashMap<String, PendingCollect> pendingCollects = new ConcurrentHashMap<>();

    /**
     * Per-show state for a collect that has not run its delayed step yet. Weak references keep
     * this map from holding the callback or the host Activity alive while the delay passes.
     */
    private static final class PendingCollect {
        @Nullable
        final WeakReference<FrameCallback> callbackRef;
        @Nullable
        final WeakReference<Activity> hostActivityRef;
        /**
         * Written by onAdClosed and read by the delayed step on the main thread; once true, the
         * delayed step fails with code 6009 instead of capturing.
         */
        volatile boolean adClosed;

        PendingCollect(@Nullable FrameCallback callback, @Nullable Activity hostActivity) {
            this.callbackRef = callback != null ? new WeakReference<>(callback) : null;
            this.hostActivityRef = hostActivity != null ? new WeakReference<>(hostActivity) : null;
        }
    }

    /**
     * A null config falls back to the default even though the parameter is marked non-null.
     */
    public MaterialFramePipeline(@NonNull Application application,
                                 @NonNull MaterialMonitorConfig config,
                                 @NonNull ForegroundActivityHolder activityHolder,
                                 @NonNull FrameReportSink reportSink) {
        this.config = config != null ? config : MaterialMonitorConfig.DEFAULT;
        this.activityHolder = activityHolder;
        this.frameStorage = new FrameStorage(application);
        this.reportSink = reportSink;

        // The core size is 0 and the queue is unbounded, so tasks are queued instead of starting
        // extra threads, and in practice saves run on one worker created on demand.
        // allowCoreThreadTimeOut lets that worker end after 60 idle seconds.
        this.ioExecutor = new ThreadPoolExecutor(
                0,
                2,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
        ((ThreadPoolExecutor) ioExecutor).allowCoreThreadTimeOut(true);

        // The page provider is asked at capture time, so the engine sees whichever Activity is in
        // the foreground at that moment, not the one current when the pipeline was built.
        this.bitmapFrameEngine = new BitmapFrameEngine(
                mainHandler,
                new BitmapFrameEngine.AdPageProvider() {
                    @Override
                    @Nullable
                    public Activity getAdPage() {
                        return activityHolder.getForegroundActivity();
                    }
                },
                ioExecutor
        );

        LogUtil.perf("[frame]", "MaterialFramePipeline v1.0");
    }

    /** 应用配置；null 时回退默认配置 */
    public void applyConfig(@Nullable MaterialMonitorConfig config) {
        this.config = config != null ? config : MaterialMonitorConfig.DEFAULT;
    }

    /** 生命周期：拒绝新任务；清空待采集与主线程回调；最多等待 IO 线程池 2 秒 */
    public void shutdown() {
        // Idempotent: a second call returns at once, so the executor is never awaited twice.
        if (shutdown) {
            return;
        }
        shutdown = true;
        try {
            // Pending entries are dropped first, then all queued main-thread runnables are
            // removed. This cancels delayed captures that have not run, and also drops success or
            // failure callbacks already posted, so those callers are never notified.
            pendingCollects.clear();
            mainHandler.removeCallbacksAndMessages(null);
            ioExecutor.shutdown();
            // Blocks the calling thread for up to 2 seconds. If saves are still running after
            // that, shutdownNow interrupts them, and a save cut short this way may never report
            // back.
            if (!ioExecutor.awaitTermination(EXECUTOR_SHUTDOWN_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                ioExecutor.shutdownNow();
            }
        } catch (InterruptedException ignore) {
            // 不作为错误上报
        }
    }

    /**
     * Screenshot path for an ad container view. Bad input fails with code 6005 before anything is
     * registered. The shutdown check happens later, in runFrameFromViewInternal, which also clears
     * the pending entry registered here.
     */
    public void collectFrameFromAdContainer(@Nullable View targetView,
                                            @Nullable ATAdInfo adInfo,
                                            @Nullable AdTimingInput timing,
                                            @Nullable FrameOptions options,
                                            @Nullable FrameCallback callback) {
        if (adInfo == null) {
            deliverFrameFailure(callback, 6005, "adInfo is null", null);
            return;
        }
        if (timing == null) {
            deliverFrameFailure(callback, 6005, "timing is null", null);
            return;
        }
        final MaterialStyle resolvedStyle;
        try {
            resolvedStyle = AdInfoResolver.resolveStyle(adInfo);
        } catch (Throwable t) {
            deliverFrameFailure(callback, 6005, "resolveStyle failed", t);
            return;
        }
        dbgPerfCollectApi("collectFrameFromAdContainer", adInfo, timing, options, resolvedStyle, "");
        final String showIdKey = adInfo.getShowId();
        // Registered with no host Activity, so the entry only serves cancellation by onAdClosed. A
        // null or empty show id registers nothing, and such a collect cannot be cancelled.
        registerPendingCollect(showIdKey, callback, null);
        runFrameFromViewInternal(
                targetView,
                resolvedStyle,
                adInfo,
                timing,
                options,
                "",
                callback,
                showIdKey
        );
    }

    /**
     * Same checks as the container variant, but a valid http(s) creative URL switches to the
     * URL-only path, which records the URL and takes no screenshot.
     */
    public void collectFrameFromNativeAdContainer(@Nullable View targetView,
                                                   @Nullable ATAdInfo adInfo,
                                                   @Nullable AdTimingInput timing,
                                                   @Nullable FrameOptions options,
                                                   @Nullable String creativeAssetUrl,
                                                   @Nullable FrameCallback callback) {
        if (adInfo == null) {
            deliverFrameFailure(callback, 6005, "adInfo is null", null);
            return;
        }
        if (timing == null) {
            deliverFrameFailure(callback, 6005, "timing is null", null);
            return;
        }
        final String imageUrlForMeta = normalizeCreativeAssetUrl(creativeAssetUrl);
        final MaterialStyle resolvedStyle;
        try {
            resolvedStyle = AdInfoResolver.resolveStyle(adInfo);
        } catch (Throwable t) {
            deliverFrameFailure(callback, 6005, "resolveStyle failed", t);
            return;
        }
        dbgPerfCollectApi("collectFrameFromNativeAdContainer", adInfo, timing, options, resolvedStyle, imageUrlForMeta);
        // The show id key is null here, so no pending entry exists and onAdClosed cannot cancel
        // this collect.
        runFrameFromViewInternal(
                targetView,
                resolvedStyle,
                adInfo,
                timing,
                options,
                imageUrlForMeta,
                callback,
                null
        );
    }

    /**
     * Captures the ad page itself rather than a given view: the host Activity is pinned, and after
     * the delay the view to capture is looked up in the foreground or pinned Activity.
     */
    public void collectFrameFromAdPage(@Nullable final Activity hostActivity,
                                        @Nullable final ATAdInfo adInfo,
                                        @Nullable final AdTimingInput timing,
                                        @Nullable final FrameOptions options,
                                        @Nullable final FrameCallback callback) {
        if (rejectIfShutdown(callback)) {
            return;
        }
        // A host that is finishing or destroyed is rejected up front, because its decor view is
        // what later lookups try to exclude.
        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
            deliverFrameFailure(callback, 6005, "hostActivity is invalid", null);
            return;
        }
        if (adInfo == null) {
            deliverFrameFailure(callback, 6005, "adInfo is null", null);
            return;
        }
        if (timing == null) {
            deliverFrameFailure(callback, 6005, "timing is null", null);
            return;
        }

        final MaterialStyle resolvedStyle;
        try {
            resolvedStyle = AdInfoResolver.resolveStyle(adInfo);
        } catch (Throwable t) {
            deliverFrameFailure(callback, 6005, "resolveStyle failed", t);
            return;
        }

        // The Banner delay adjustment is applied here so that the outer post honours it. For a
        // BANNER, the inner call gets delay 0, which effectiveFrameOptions raises to 500 again, so
        // the capture runs about 500 ms after this step.
        final FrameOptions effectiveOptions = effectiveFrameOptions(resolvedStyle, options);
        dbgPerfCollectApi("collectFrameFromAdPage", adInfo, timing, effectiveOptions, resolvedStyle, "");

        final String showIdKey = adInfo.getShowId();
        // Pins hostActivity under the show id. getPinnedHostActivity and excludedPinnedHostDecor
        // read it during the delayed step, until the finally block below removes it.
        registerPendingCollect(showIdKey, callback, hostActivity);

        final WeakReference<FrameCallback> callbackRef = new WeakReference<>(callback);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because shutdown may have been called during the delay.
                    if (rejectIfShutdown(callback)) {
                        return;
                    }
                    if (skipIfAdClosedBeforeCapture(showIdKey, callbackRef)) {
                        return;
                    }
                    // Tries the foreground Activity first, then the pinned host. A null result
                    // means neither has a usable capture view, and the call fails with code 6002.
                    AdPageCapture capture = resolveAdPageCapture(showIdKey);
                    if (capture == null) {
                        deliverFrameFailure(callbackRef, 6002, "Ad page is no longer available.", null);
                        return;
                    }
                    final Activity captureActivity = capture.activity;
                    final View captureView = capture.view;
                    Activity pinned = getPinnedHostActivity(showIdKey);
                    LogUtil.perf(
                            "[frame]",
                            "collectFrameFromAdPage capture activity="
                                    + captureActivity.getClass().getName()
                                    + " target=" + captureView.getClass().getSimpleName()
                                    + " targetSize=" + captureView.getWidth() + "x" + captureView.getHeight()
                                    + " rootSameAsHostDecor=" + HostOverlayViewLocator.isHostDecor(captureActivity, captureView)
                                    + " pinnedHost=" + (pinned != null ? pinned.getClass().getSimpleName() : "null")
                                    + " placementId=" + nz(adInfo.getPlacementId())
                    );
                    // The delay has already been spent here, so the inner pipeline step is asked
                    // to run without another wait (see the Banner note above).
                    final FrameOptions immediateOptions =
                            new FrameOptions.Builder(effectiveOptions).delayMs(0L).build();
                    // Passes a null show id key: the inner step neither checks nor clears the
                    // pending entry, and the finally block below handles that instead.
                    runFrameFromViewInternal(
                            captureView,
                            resolvedStyle,
                            adInfo,
                            timing,
                            immediateOptions,
                            "",
                            callback,
                            null
                    );
                } catch (Throwable t) {
                    LogUtil.w("[frame]", "frame delayed step failed", t);
                    deliverFrameFailure(callbackRef, 6003, "collectFrameFromAdPage err.", t);
                } finally {
                    // Always removes the pending entry once this step ends, whether it succeeded,
                    // failed or returned early. onAdClosed after this point has no effect on the
                    // capture still in flight.
                    clearPendingCollect(showIdKey);
                }
            }
        }, effectiveOptions.delayMs);
    }

    /** 广告关闭时标记待采集失效 */
    public void onAdClosed(@Nullable ATAdInfo adInfo) {
        // Only marks the entry; the delayed step sees the mark and performs the cancellation and
        // the failure callback. A show id with no pending entry is ignored.
        if (shutdown || adInfo == null) {
            return;
        }
        String showId = adInfo.getShowId();
        if (TextUtils.isEmpty(showId)) {
            return;
        }
        PendingCollect pc = pendingCollects.get(showId);
        if (pc != null) {
            pc.adClosed = true;
            LogUtil.perf("[frame]", "onAdClosed showId=" + showId);
        }
    }

    /** 只读：委托存储层 */
    @NonNull
    public List<FrameRecord> getRecords(@Nullable MaterialStyle style) {
        // Storage errors are logged and turned into an empty list, so callers never see an
        // exception.
        try {
            return frameStorage.getRecords(style);
        } catch (Throwable t) {
            LogUtil.w("[frame]", "getRecords failed", t);
            return new ArrayList<>();
        }
    }

    /** 删除记录：委托存储层 */
    public boolean deleteRecord(@Nullable FrameRecord record) {
        // Any storage error is reported as false, the same as an unsuccessful delete.
        try {
            return frameStorage.deleteRecord(record);
        } catch (Throwable t) {
            LogUtil.w("[frame]", "deleteRecord failed", t);
            return false;
        }
    }


    /**
     * Returns true after posting a 6008 failure when the pipeline is shut down; callers must stop
     * on true.
     */
    private boolean rejectIfShutdown(@Nullable FrameCallback callback) {
        if (!shutdown) {
            return false;
        }
        deliverFrameFailure(callback, 6008, "MaterialMonitor shut down", null);
        return true;
    }

    /**
     * Shared delayed step for all collect paths. After options.delayMs, it either builds a
     * URL-only record or captures targetView and saves the bitmap on the IO pool. Success and
     * failure are both delivered on the main thread.
     */
    private void runFrameFromViewInternal(@Nullable final View targetView,
                                          @NonNull final MaterialStyle resolvedStyle,
                                          @NonNull final ATAdInfo adInfo,
                                          @NonNull final AdTimingInput timing,
                                          @Nullable final FrameOptions options,
                                          @NonNull final String imageUrlForMeta,
                                          @Nullable final FrameCallback callback,
                                          @Nullable final String showIdKey) {
        // The entry is cleared here because no delayed step will run to clear it in its finally
        // block.
        if (rejectIfShutdown(callback)) {
            clearPendingCollect(showIdKey);
            return;
        }
        // A non-empty URL is only possible from the native path, since the other callers pass "".
        final boolean urlOnly = !TextUtils.isEmpty(imageUrlForMeta);
        if (!urlOnly && targetView == null) {
            clearPendingCollect(showIdKey);
            deliverFrameFailure(callback, 6005, "targetView is null", null);
            return;
        }
        final FrameOptions effectiveOptions = effectiveFrameOptions(resolvedStyle, options);
        final MaterialStyle style = resolvedStyle;
        final String placementId = nz(adInfo.getPlacementId());
        // A missing show id gets a random UUID, so each record and its file still have a distinct
        // show id.
        final String adShowId = !TextUtils.isEmpty(adInfo.getShowId())
                ? adInfo.getShowId()
                : UUID.randomUUID().toString();
        // New for every call; it ties the perf log lines of one capture together and is passed to
        // storage and the record.
        final String uploadTaskId = UUID.randomUUID().toString();

        LogUtil.perf("[frame]",
                "adInfo=" + adInfo.toString() + " timing=" + timing.toString());
        LogUtil.perf(
                "[frame]",
                "frame schedule postDelayedMs=" + effectiveOptions.delayMs
                        + " uploadTaskId=" + uploadTaskId
                        + " placementId=" + placementId
                        + " adShowId=" + adShowId
                        + " style=" + style.getFolderName()
                        + " maxLongEdge=" + effectiveOptions.maxLongEdge
                        + " maxSizeKb=" + effectiveOptions.maxSizeKb
                        + " imageUrlForMetaLen=" + (imageUrlForMeta != null ? imageUrlForMeta.length() : 0));

        // Weak references let the callback and view be collected during the delay. A collected
        // view fails with code 6001, and a collected callback simply receives nothing.
        final WeakReference<FrameCallback> callbackRef = new WeakReference<>(callback);
        final WeakReference<View> targetRef = urlOnly ? null : new WeakReference<>(targetView);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only takes effect when showIdKey is non-empty and onAdClosed marked the
                    // entry during the delay.
                    if (skipIfAdClosedBeforeCapture(showIdKey, callbackRef)) {
                        return;
                    }
                    // URL-only: no bitmap or file, so the record carries the creative URL and a
                    // null file.
                    if (urlOnly) {
                        final long now = System.currentTimeMillis();
                        final FrameRecord record = new FrameRecord(
                                adShowId,
                                uploadTaskId,
                                style,
                                placementId,
                                now,
                                timing.requestTimeMs,
                                timing.fillTimeMs,
                                timing.showTimeMs,
                                imageUrlForMeta,
                                null
                        );
                        // Posted rather than run inline, so the record goes out after this
                        // runnable's finally block has cleared the pending entry. The callback is
                        // held strongly here, unlike on the failure paths.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    try {
                                        callback.onCollectSuccess(record);
                                    } catch (Throwable t) {
                                        LogUtil.w("[frame]", "FrameCallback.onCollectSuccess", t);
                                    }
                                }
                                // Reporting runs even when the callback is null or throws.
                                // Exceptions from enqueueReport itself are not caught in this
                                // runnable.
                                reportSink.enqueueReport(record, adInfo, callback);
                            }
                        });
                        return;
                    }
                    final View v = targetRef.get();
                    if (v == null) {
                        deliverFrameFailure(callbackRef, 6001, "targetView is no longer available.", null);
                        return;
                    }
                    // A view detached from its window, for example after its page was removed,
                    // fails with code 6001 instead of producing a blank capture.
                    if (!v.isAttachedToWindow()) {
                        deliverFrameFailure(callbackRef, 6001, "targetView is not attached.", null);
                        return;
                    }
                    // Monotonic clock, so the getBitmap_ms logged later is not affected by
                    // wall-clock changes.
                    final long tCaptureStart = SystemClock.elapsedRealtime();
                    LogUtil.FramePerf.frameCaptureStart(
                            uploadTaskId, v.getWidth(), v.getHeight(), effectiveOptions.maxLongEdge);
                    bitmapFrameEngine.createBitmapFromView(
                            v,
                            effectiveOptions.maxLongEdge,
                            new BitmapFrameEngine.Callback() {
                                @Override
                                public void onDone(final Bitmap bitmap) {
                                    final long tBeforeIo = SystemClock.elapsedRealtime();
                                    LogUtil.FramePerf.frameBitmapReady(
                                            uploadTaskId, tBeforeIo - tCaptureStart, bitmap, effectiveOptions.maxLongEdge);
                                    // Checked after the perf log so that a null result is still
                                    // timed.
                                    if (bitmap == null) {
                                        deliverFrameFailure(callbackRef, 6003, "Frame bitmap is null.", null);
                                        return;
                                    }
                                    // The bitmap is handed to the IO pool, which owns it and must
                                    // recycle it on every path.
                                    ioExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            final long tIoStart = SystemClock.elapsedRealtime();
                                            try {
                                                final long now = System.currentTimeMillis();
                                                final File saved = frameStorage.saveBitmap(
                                                        bitmap,
                                                        style,
                                                        placementId,
                                                        adShowId,
                                                        uploadTaskId,
                                                        effectiveOptions.maxSizeKb,
                                                        now,
                                                        effectiveOptions.keepQualityFirst
                                                );
                                                // Recycled right after saving, whether or not the
                                                // save succeeded; the bitmap must not be used after
                                                // this line.
                                                bitmap.recycle();
                                                if (saved == null) {
                                                    deliverFrameFailure(callbackRef, 6004, "Save bitmap failed.", null);
                                                    return;
                                                }
                                                LogUtil.perf("[frame]",
                                                        "frame collect ok uploadTaskId=" + uploadTaskId
                                                                + " getBitmap_ms=" + (tBeforeIo - tCaptureStart)
                                                                + " save_io_ms=" + (SystemClock.elapsedRealtime() - tIoStart)
                                                                + " style=" + style.getFolderName()
                                                                + " path=" + saved.getAbsolutePath()
                                                                + " bytes=" + saved.length());
                                                // Uses the same wall-clock "now" that was passed to
                                                // saveBitmap, so the record's time matches what
                                                // storage used.
                                                final FrameRecord record = new FrameRecord(
                                                        adShowId,
                                                        uploadTaskId,
                                                        style,
                                                        placementId,
                                                        now,
                                                        timing.requestTimeMs,
                                                        timing.fillTimeMs,
                                                        timing.showTimeMs,
                                                        imageUrlForMeta,
                                                        saved
                                                );
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (callback != null) {
                                                            try {
                                                                callback.onCollectSuccess(record);
                                                            } catch (Throwable t) {
                                                                LogUtil.w("[frame]", "FrameCallback.onCollectSuccess", t);
                                                            }
                                                        }
                                                        reportSink.enqueueReport(record, adInfo, callback);
                                                    }
                                                });
                                            } catch (Throwable t) {
                                                // Recycling is wrapped in its own try because the
                                                // failure may have happened after the earlier
                                                // recycle, or inside it.
                                                try {
                                                    bitmap.recycle();
                                                } catch (Throwable ignore) {
                                                }
                                                String msg = t.getMessage();
                                                deliverFrameFailure(callbackRef, 6004, msg != null ? msg : "compress failed", t);
                                            }
                                        }
                                    });
                                }
                            }
                    );
                } catch (Throwable t) {
                    // Catches errors thrown while scheduling the capture, before the asynchronous
                    // part begins. Errors inside onDone or on the IO pool are reported by their
                    // own handlers.
                    LogUtil.w("[frame]", "frame delayed step failed", t);
                    String msg = t.getMessage();
                    deliverFrameFailure(callbackRef, 6003, msg != null ? msg : "frame failed", t);
                } finally {
                    // Runs as soon as capture has been started, not when it ends, because
                    // createBitmapFromView completes later through its callback.
                    clearPendingCollect(showIdKey);
                }
            }
        }, effectiveOptions.delayMs);
    }

    /**
     * Prefers the live pinned host for this show id and falls back to the current foreground
     * Activity.
     */
    @Nullable
    private Activity resolveHostActivity(@Nullable String showId) {
        Activity pinned = getPinnedHostActivity(showId);
        if (pinned != null) {
            return pinned;
        }
        return activityHolder.getForegroundActivity();
    }

    /** 登记采集时固定的宿主 Activity；已结束或销毁时返回 null */
    @Nullable
    private Activity getPinnedHostActivity(@Nullable String showId) {
        if (TextUtils.isEmpty(showId)) {
            return null;
        }
        // With no pending entry or no pinned host (container collects pin null), this returns
        // null.
        PendingCollect pc = pendingCollects.get(showId);
        if (pc == null || pc.hostActivityRef == null) {
            return null;
        }
        Activity a = pc.hostActivityRef.get();
        if (a != null && !a.isFinishing() && !a.isDestroyed()) {
            return a;
        }
        return null;
    }

    /**
     * For example, with no pinned host, resolveHostActivity returns the foreground Activity, which
     * has already failed, so the identity check returns null without trying it twice.
     */
    @Nullable
    private AdPageCapture resolveAdPageCapture(@Nullable String showId) {
        Activity fg = activityHolder.getForegroundActivity();
        AdPageCapture fromFg = tryAdPageCaptureOnActivity(fg, showId);
        if (fromFg != null) {
            return fromFg;
        }
        Activity pinned = resolveHostActivity(showId);
        if (isSameActivityInstance(fg, pinned)) {
            return null;
        }
        return tryAdPageCaptureOnActivity(pinned, showId);
    }

    /**
     * Returns null for a finishing or destroyed Activity, or when the locator finds no view to
     * capture.
     */
    @Nullable
    private AdPageCapture tryAdPageCaptureOnActivity(@Nullable Activity activity, @Nullable String showId) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        // The pinned host's decor view is passed as an exclusion so that the host's own root is
        // not picked as the ad.
        View excludeHost = excludedPinnedHostDecor(showId);
        View target = HostOverlayViewLocator.resolveCaptureView(activity, excludeHost);
        if (target == null) {
            return null;
        }
        // When the only candidate is the Activity's own decor view, an overlay window root, if one
        // exists, is preferred because it sits above the host content.
        if (HostOverlayViewLocator.isHostDecor(activity, target)) {
            View overlay = HostOverlayWindowRoots.resolveOverlayRoot(activity, excludeHost);
            if (overlay != null) {
                LogUtil.perf("[frame]", "collectFrameFromAdPage prefer overlay root over host decor");
                target = overlay;
            }
        }
        return new AdPageCapture(activity, target);
    }

    /** 与 pinned 宿主 Activity 绑定的 DecorView，跳过避免抓到宿主根 */
    @Nullable
    private View excludedPinnedHostDecor(@Nullable String showId) {
        Activity pinned = getPinnedHostActivity(showId);
        if (pinned == null || pinned.isFinishing() || pinned.isDestroyed()) {
            return null;
        }
        // getWindow can be null for an Activity without a window; this avoids calling getDecorView
        // on null.
        if (pinned.getWindow() == null) {
            return null;
        }
        return pinned.getWindow().getDecorView();
    }

    /**
     * Empty or null show ids are not tracked.
     */
    private void registerPendingCollect(@Nullable String showId,
                                        @Nullable FrameCallback callback,
                                        @Nullable Activity hostActivity) {
        if (TextUtils.isEmpty(showId)) {
            return;
        }
        // put replaces any earlier entry for the same show id, so the newer collect's callback and
        // host win.
        pendingCollects.put(showId, new PendingCollect(callback, hostActivity));
    }

    private void clearPendingCollect(@Nullable String showId) {
        if (!TextUtils.isEmpty(showId)) {
            pendingCollects.remove(showId);
        }
    }

    /**
     * Cancels the collect if onAdClosed marked it. It removes the entry and fails with code 6009,
     * returning true so that the caller stops.
     */
    private boolean skipIfAdClosedBeforeCapture(@Nullable String showId,
                                                @Nullable WeakReference<FrameCallback> changeRef) {
        if (TextUtils.isEmpty(showId)) {
            return false;
        }
        PendingCollect pc = pendingCollects.get(showId);
        if (pc != null && pc.adClosed) {
            pendingCollects.remove(showId);
            // Prefers the caller's reference and falls back to the one stored in the entry, so the
            // failure still goes to the registered callback when none is passed.
            WeakReference<FrameCallback> ref = changeRef != null ? changeRef : pc.callbackRef;
            deliverFrameFailure(ref, 6009, "Ad closed before delayed collect.", null);
            LogUtil.perf("[frame]", "collect skipped (ad closed) showId=" + showId);
            return true;
        }
        return false;
    }

    /**
     * Pairs the Activity a capture view was found in with that view, so the log and overlay checks
     * use the matching window.
     */
    private static final class AdPageCapture {
        @NonNull
        final Activity activity;
        @NonNull
        final View view;

        AdPageCapture(@NonNull Activity activity, @NonNull View view) {
            this.activity = activity;
            this.view = view;
        }
    }

    /** 采集失败：记日志 + 主线程回调，不走上报 */
    private void deliverFrameFailure(@Nullable FrameCallback callback,
                                     int code,
                                     @Nullable String message,
                                     @Nullable Throwable cause) {
        // A null callback still gets the failure logged, but nothing is posted.
        deliverFrameFailure(callback == null ? null : new WeakReference<>(callback), code, message, cause);
    }

    /**
     * Logs on the calling thread, then posts the callback to the main thread. The reference is
     * only resolved on the main thread, so a callback collected meanwhile is skipped without
     * notice.
     */
    private void deliverFrameFailure(@Nullable final WeakReference<FrameCallback> callbackRef,
                                     final int code,
                                     @Nullable String message,
                                     @Nullable final Throwable cause) {
        LogUtil.perf("[frame]", "frame collect failure code=" + code + " msg=" + (message != null ? message : ""));
        if (callbackRef == null) {
            return;
        }
        final String msg = message != null ? message : "";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameCallback cb = callbackRef.get();
                if (cb == null) {
                    return;
                }
                // Exceptions from caller code are logged and swallowed, so the main-thread
                // runnable never throws.
                try {
                    cb.onCollectFailure(code, msg, cause);
                } catch (Throwable t) {
                    LogUtil.w("[frame]", "FrameCallback.onCollectFailure", t);
                }
            }
        });
    }

    @NonNull
    private static String normalizeCreativeAssetUrl(@Nullable String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) {
            return "";
        }
        if (s.startsWith("http://") || s.startsWith("https://")) {
            return s;
        }
        LogUtil.w("[frame]", "creativeAssetUrl invalid, fallback to screenshot: " + s);
        return "";
    }

    /**
     * Turns null into "" so that log strings and records never contain the word "null".
     */
    @NonNull
    private static String nz(@Nullable String s) {
        return s == null ? "" : s;
    }

    /** Banner 且 delayMs 为 0 时，延迟提到 500ms */
    @NonNull
    private static FrameOptions effectiveFrameOptions(@NonNull MaterialStyle style, @Nullable FrameOptions options) {
        // For example, BANNER with delayMs 0 becomes 500, BANNER with 200 stays 200, and any other
        // style with 0 stays 0. Null options mean the defaults, then the same rule.
        FrameOptions o = options == null ? FrameOptions.defaults() : options;
        if (style == MaterialStyle.BANNER && o.delayMs == 0) {
            LogUtil.perf("[frame]", "banner delayMs=0 -> 500");
            return new FrameOptions.Builder(o).delayMs(500L).build();
        }
        return o;
    }

    /**
     * Logs the inputs of one public collect call. Null options are logged as the defaults,
     * matching what effectiveFrameOptions would use.
     */
    private void dbgPerfCollectApi(@NonNull String api,
                                   @NonNull ATAdInfo adInfo,
                                   @NonNull AdTimingInput timing,
                                   @Nullable FrameOptions options,
                                   @NonNull MaterialStyle style,
                                   @Nullable String imageUrlForMeta) {
        FrameOptions o = options == null ? FrameOptions.defaults() : options;
        LogUtil.perf(
                "[frame]",
                "api=" + api
                        + " placementId=" + nz(adInfo.getPlacementId())
                        + " showId=" + nz(adInfo.getShowId())
                        + " style=" + style.getFolderName()
                        + " timingMs(req,fill,show)=" + timing.requestTimeMs + "," + timing.fillTimeMs + "," + timing.showTimeMs
                        + " options(delay,maxLong,maxKb,keepQ)=" + o.delayMs + "," + o.maxLongEdge + "," + o.maxSizeKb + "," + o.keepQualityFirst
                        + " imageUrlLen=" + (imageUrlForMeta != null ? imageUrlForMeta.length() : 0)
        );
    }

    /**
     * Identity comparison, so two null Activities count as different; resolveAdPageCapture then
     * tries the null one, which returns null.
     */
    private static boolean isSameActivityInstance(@Nullable Activity a, @Nullable Activity b) {
        return a != null && a == b;
    }

}
