/*
 * Provides a process-wide monitor that captures frames from ad views or ad pages and queues them
 * for upload, delegating capture to MaterialFramePipeline and upload to MaterialUploadPipeline.
 * init only records the application and config and registers a foreground-activity holder; the
 * live instance is built lazily on the first get. Until then, or after shutdown with no new init,
 * get returns an idle instance whose operations do nothing, most of them after logging a warning.
 * All static state is guarded by the class lock, and a later init pushes its config into an
 * existing live instance.
 */
package com.github.ixlevia.monitor;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.github.ixlevia.monitor.internal.ForegroundActivityHolder;
import com.github.ixlevia.monitor.internal.FrameContract;
import com.github.ixlevia.monitor.internal.FrameReportSink;
import com.github.ixlevia.monitor.internal.LogUtil;
import com.github.ixlevia.monitor.internal.MaterialFramePipeline;
import com.github.ixlevia.monitor.internal.MaterialUploadPipeline;
import com.brilano.sdk.core.api.ATAdInfo;

import java.util.Collections;
import java.util.List;

public final class MaterialMonitor implements FrameContract {

    public static final String VERSION = "1.0";

    /**
     * Arguments from init waiting to be consumed; get uses them once to build the live instance
     * and then clears them.
     */
    private static final class InitParams {
        final Application application;
        final MaterialMonitorConfig config;

        InitParams(Application application, MaterialMonitorConfig config) {
            this.application = application;
            this.config = config;
        }
    }

    /**
     * Read without the lock on get's fast path, so it is volatile to make a fully built instance
     * visible to other threads.
     */
    private static volatile MaterialMonitor sInstance;
    /**
     * Placeholder returned by get when nothing is initialized; created at most once between
     * shutdowns.
     */
    private static MaterialMonitor sIdle;
    private static InitParams sInitParams;
    /**
     * Registered on the application only once across repeated init calls and passed to the frame
     * pipeline; shutdown unregisters it and drops it.
     */
    private static ForegroundActivityHolder sForegroundHolder;

    private final Application application;
    private final boolean idle;
    /**
     * Volatile because applyConfig may replace it on the thread calling init while other threads
     * read it through getConfig.
     */
    private volatile MaterialMonitorConfig config;
    private final MaterialFramePipeline framePipeline;
    private final MaterialUploadPipeline uploadPipeline;

    /**
     * Idle constructor: both pipelines stay null, so every public operation must check idle before
     * touching them.
     */
    private MaterialMonitor() {
        this.idle = true;
        this.application = null;
        this.config = MaterialMonitorConfig.DEFAULT;
        this.framePipeline = null;
        this.uploadPipeline = null;
    }

    private MaterialMonitor(Application application, MaterialMonitorConfig config) {
        this.idle = false;
        this.application = application;
        this.config = config == null ? MaterialMonitorConfig.DEFAULT : config;
        LogUtil.setPerfLoggingEnabled(this.config.isDebugPerfLogging());
        this.uploadPipeline = new MaterialUploadPipeline(application, this.config);
        // Routes reports raised by the frame pipeline into the upload pipeline, the same queue
        // reportFrameRecord uses; uploadPipeline is assigned just above so the sink never sees it
        // null.
        FrameReportSink reportSink = new FrameReportSink() {
            @Override
            public void enqueueReport(FrameRecord record, ATAdInfo adInfo, ReportCallback callback) {
                uploadPipeline.enqueueReport(record, adInfo, callback);
            }
        };
        // sForegroundHolder is read while get holds the class lock, and init sets it before any
        // pending params exist.
        this.framePipeline = new MaterialFramePipeline(
                application,
                this.config,
                sForegroundHolder,
                reportSink);
    }

    public static void init(Application application) {
        init(application, MaterialMonitorConfig.DEFAULT);
    }

    public static void init(Application application, MaterialMonitorConfig config) {
        // Null arguments leave all state unchanged, so an earlier init still applies.
        if (application == null || config == null) {
            LogUtil.e("[monitor]", "init ignored: param is null");
            return;
        }
        synchronized (MaterialMonitor.class) {
            // Overwrites earlier pending params, so when several init calls precede get, the last
            // one wins.
            sInitParams = new InitParams(application, config);
            if (sForegroundHolder == null) {
                sForegroundHolder = new ForegroundActivityHolder();
                sForegroundHolder.register(application);
            }
            // With a live instance the new params also stay pending, but get never consumes them
            // while sInstance is set; the config is applied directly here instead.
            if (sInstance != null) {
                sInstance.applyConfig(config);
            }
        }
    }

    private void applyConfig(MaterialMonitorConfig config) {
        MaterialMonitorConfig nextConfig = config == null ? MaterialMonitorConfig.DEFAULT : config;
        this.config = nextConfig;
        LogUtil.setPerfLoggingEnabled(nextConfig.isDebugPerfLogging());
        framePipeline.applyConfig(nextConfig);
        uploadPipeline.applyConfig(nextConfig);
        LogUtil.perf("[monitor]", "init applyConfig success");
    }

    public static boolean isReady() {
        synchronized (MaterialMonitor.class) {
            // True as soon as init has run, even before get has built the instance.
            return sInstance != null || sInitParams != null;
        }
    }

    public static MaterialMonitor get() {
        MaterialMonitor instance = sInstance;
        if (instance != null) {
            return instance;
        }
        synchronized (MaterialMonitor.class) {
            // Re-read under the lock because another thread may have built the instance after the
            // lock-free check.
            instance = sInstance;
            if (instance != null) {
                return instance;
            }
            InitParams pending = sInitParams;
            if (pending != null) {
                sInstance = new MaterialMonitor(pending.application, pending.config);
                // Cleared so the params are used once; later calls return sInstance from the fast
                // path.
                sInitParams = null;
                return sInstance;
            }
            if (sIdle == null) {
                // A caller that received this idle object keeps it even after a later init, so it
                // must call get again to reach the live instance.
                sIdle = new MaterialMonitor();
            }
            return sIdle;
        }
    }

    public static void shutdown() {
        MaterialMonitor instance;
        ForegroundActivityHolder holder;
        // State is swapped out under the lock and the pipelines are shut down outside it, so their
        // teardown does not hold up callers of get or init.
        synchronized (MaterialMonitor.class) {
            instance = sInstance;
            holder = sForegroundHolder;
            sInstance = null;
            sInitParams = null;
            sForegroundHolder = null;
            sIdle = null;
        }
        if (instance != null) {
            instance.release(holder);
        }
    }

    /**
     * Unregisters the activity holder first, then stops frame capture and then uploads.
     */
    private void release(ForegroundActivityHolder holder) {
        if (holder != null) {
            holder.unregister(application);
        }
        framePipeline.shutdown();
        uploadPipeline.shutdown();
    }

    public MaterialMonitorConfig getConfig() {
        return config;
    }

    @Override
    public void flushPendingFrames() {
        if (idle) {
            LogUtil.warnNotInitialized("flushPendingFrames");
            return;
        }
        uploadPipeline.flushPendingFrames();
    }

    @Override
    public void collectFrameFromAdContainer(
            View container, ATAdInfo adInfo, AdTimingInput timing,
            FrameOptions options, FrameCallback callback) {
        if (idle) {
            LogUtil.warnNotInitialized("collectFrameFromAdContainer");
            return;
        }
        framePipeline.collectFrameFromAdContainer(container, adInfo, timing, options, callback);
    }

    @Override
    public void collectFrameFromNativeAdContainer(
            View container, ATAdInfo adInfo, AdTimingInput timing,
            FrameOptions options, String materialName, FrameCallback callback) {
        if (idle) {
            LogUtil.warnNotInitialized("collectFrameFromNativeAdContainer");
            return;
        }
        framePipeline.collectFrameFromNativeAdContainer(
                container, adInfo, timing, options, materialName, callback);
    }

    @Override
    public void collectFrameFromAdPage(
            Activity activity, ATAdInfo adInfo, AdTimingInput timing,
            FrameOptions options, FrameCallback callback) {
        if (idle) {
            LogUtil.warnNotInitialized("collectFrameFromAdPage");
            return;
        }
        framePipeline.collectFrameFromAdPage(activity, adInfo, timing, options, callback);
    }

    @Override
    public void onAdClosed(ATAdInfo adInfo) {
        // Unlike the other operations, an idle instance ignores this without a warning.
        if (idle) return;
        framePipeline.onAdClosed(adInfo);
    }

    @Override
    public List<FrameRecord> getRecords(MaterialStyle style) {
        if (idle) {
            LogUtil.warnNotInitialized("getRecords");
            return Collections.emptyList();
        }
        return framePipeline.getRecords(style);
    }

    @Override
    public boolean deleteRecord(FrameRecord record) {
        if (idle) {
            LogUtil.warnNotInitialized("deleteRecord");
            return false;
        }
        // Pending uploads for the record are cancelled before it is deleted, so a queued report is
        // not sent for a record that no longer exists.
        uploadPipeline.cancelPending(record);
        return framePipeline.deleteRecord(record);
    }

    @Override
    public void reportFrameRecord(FrameRecord record, ATAdInfo adInfo) {
        reportFrameRecord(record, adInfo, null);
    }

    @Override
    public void reportFrameRecord(
            FrameRecord record, ATAdInfo adInfo, ReportCallback callback) {
        if (idle) {
            LogUtil.warnNotInitialized("reportFrameRecord");
            return;
        }
        uploadPipeline.enqueueReport(record, adInfo, callback);
    }

    @Override
    public void detachCallback(ReportCallback callback) {
        if (idle) {
            LogUtil.warnNotInitialized("detachCallback");
            return;
        }
        uploadPipeline.detachCallback(callback);
    }
}
