/*
 * Queues ad creative frames, each either a local JPEG file or an image URL plus an ad info
 * snapshot, into a SQLite task table, uploads them one at a time, and reports each outcome to a
 * caller-supplied ReportCallback on the main thread. enqueueReport validates input on the caller
 * thread. It then moves to the single upload executor, where it checks the daily quota gate,
 * inserts the row and registers the callback by task id before scheduling a drain. Each drain run
 * handles one pending row: it builds and signs the metadata and uploads it, then deletes the row
 * on success, defers it on a transport failure, counts a retry, or drops it as terminal. Every
 * outcome schedules the next drain except an empty queue or an unconfigured upload. All database
 * and upload work runs on uploadExecutor, while delayed drains are timed on the main looper and
 * then handed back to the executor; pendingReportCallbacks and deferredNetworkNotifySent are the
 * state shared by the enqueue, cancel, detach and drain paths.
 */
package com.github.ixlevia.monitor.internal;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.github.ixlevia.monitor.FrameRecord;
import com.github.ixlevia.monitor.MaterialMonitorConfig;
import com.github.ixlevia.monitor.MaterialStyle;
import com.github.ixlevia.monitor.ReportCallback;
import com.brilano.sdk.core.api.ATAdInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 入库、调度上传、排空与创意上传。
 * <p>核心开关：{@link #mainHandler} 用于向调用方 callback 终回；{@link #retryHandler} 用于安排下一次排空（delayMs 由失败类型决定）；
 * {@link #uploadExecutor} 单线程串行执行 {@link #processNextUploadTask}；{@link #pendingReportCallbacks} 保证同一 task_id 只通知一条终态。</p>
 */
public final class MaterialUploadPipeline {

    private static final String LOG_UPLOAD = "[upload]";

    /**
     * 无网络/传输层失败时延后排空的间隔。
     */
    private static final long DEFERRED_NETWORK_DRAIN_MS = 30_000L;

    /** shutdown 时最多等待 uploadExecutor 结束的秒数。 */
    private static final long EXECUTOR_SHUTDOWN_TIMEOUT_SEC = 2L;

    private final Application application;
    /**
     * Volatile because applyConfig writes it from the caller thread while the executor reads it on
     * every drain; a null argument is replaced by MaterialMonitorConfig.DEFAULT, so reads never
     * see null.
     */
    private volatile MaterialMonitorConfig config;
    private final SQLiteTaskHelper sqLiteTaskHelper;

    /**
     * Every ReportCallback call is posted through this handler, so app callbacks always run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only used to time delayedDrainRunnable; the delay elapses on the main looper while the drain
     * itself still runs on uploadExecutor.
     */
    private final android.os.Handler retryHandler = new android.os.Handler(Looper.getMainLooper());
    /** 单线程串行执行入库与上传。 */
    private final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * One shared instance is submitted for every immediate drain; each run handles at most one row
     * and reschedules the next itself.
     */
    private final Runnable processUploadRunnable = new Runnable() {
        @Override
        public void run() {
            processNextUploadTask();
        }
    };
    /**
     * Posted with a delay on retryHandler, and when it fires it only submits
     * processUploadRunnable; being one fixed instance lets removeCallbacks in scheduleUploadDrain
     * cancel the outstanding delayed drain.
     */
    private final Runnable delayedDrainRunnable = new Runnable() {
        @Override
        public void run() {
            uploadExecutor.execute(processUploadRunnable);
        }
    };

    /** task_id -> 调用方回调，在真正发起上传前注册，由 processNextUploadTask 最终取出调用。 */
    private final ConcurrentHashMap<String, ReportCallback> pendingReportCallbacks = new ConcurrentHashMap<>();

    /**
     * Set once by shutdown and never cleared; the public entry points and scheduleUploadDrain
     * check it and return early instead of submitting work.
     */
    private volatile boolean shutdown;

    /**
     * 仅无网/传输层失败时 true；无 HTTP 应答且已延后排空，避免同一 task_id 重复 onReportFailure。
     */
    private final ConcurrentHashMap<String, Boolean> deferredNetworkNotifySent = new ConcurrentHashMap<>();

    /**
     * Creating the pipeline also resumes rows already in the table: the check runs on
     * uploadExecutor so database access stays off the calling thread, and the drain it schedules
     * queues behind it on the same executor.
     */
    public MaterialUploadPipeline(Application app, MaterialMonitorConfig config) {
        this.application = app;
        this.config = config != null ? config : MaterialMonitorConfig.DEFAULT;
        this.sqLiteTaskHelper = new SQLiteTaskHelper(app);
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rows found here have no registered callback, so their uploads and cleanups
                    // happen without notifying anyone.
                    if (sqLiteTaskHelper.hasPending() && MaterialUploadPipeline.this.config.isUploadConfigured()) {
                        scheduleUploadDrain(0L);
                    }
                } catch (Throwable t) {
                    LogUtil.w(LOG_UPLOAD, "init upload drain failed", t);
                }
            }
        });
    }

    /**
     * Null or empty ids and null callbacks are ignored; a second registration for the same id
     * replaces the first.
     */
    private void putPendingReportCallback(String taskId, ReportCallback cb) {
        if (taskId == null || taskId.isEmpty() || cb == null) {
            return;
        }
        pendingReportCallbacks.put(taskId, cb);
    }

    /** @return 注册的回调，供 process 终回一次；未注册时清除该 task 的网络延后去重标记。 */
    private ReportCallback takePendingReportCallback(String taskId) {
        if (taskId == null || taskId.isEmpty()) {
            return null;
        }
        // remove makes this the single hand-off point: whichever path takes the callback first
        // reports, and any later take for the same id gets null.
        ReportCallback cb = pendingReportCallbacks.remove(taskId);
        // The network-defer flag is also dropped when no callback was registered, so a stale flag
        // does not outlive the task.
        if (cb == null) {
            clearDeferredNetworkNotify(taskId);
        }
        return cb;
    }

    /**
     * Reads without removing, for an interim failure report that must leave the callback in place
     * for the task's final outcome.
     */
    private ReportCallback peekPendingReportCallback(String taskId) {
        if (taskId == null || taskId.isEmpty()) {
            return null;
        }
        return pendingReportCallbacks.get(taskId);
    }

    /** 更新配置；已 shutdown 时忽略。 */
    public void applyConfig(MaterialMonitorConfig config) {
        if (shutdown) {
            return;
        }
        this.config = config != null ? config : MaterialMonitorConfig.DEFAULT;
    }

    /** 停止调度、清空待终回回调、短时间等待执行器结束。 */
    public void shutdown() {
        if (shutdown) {
            return;
        }
        // Set before clearing state so scheduleUploadDrain and the public entry points stop
        // submitting work while the executor winds down.
        shutdown = true;
        try {
            // The pending delayed drain is cancelled first so it does not try to submit to the
            // executor being shut down.
            retryHandler.removeCallbacks(delayedDrainRunnable);
            // With the callbacks cleared, anything still running finishes without notifying the
            // app; rows left in the table stay there for a later pipeline to find on construction.
            pendingReportCallbacks.clear();
            deferredNetworkNotifySent.clear();
            uploadExecutor.shutdown();
            // Waits up to EXECUTOR_SHUTDOWN_TIMEOUT_SEC (2 s) for already queued runs to finish,
            // then calls shutdownNow, which interrupts the running task and drops the rest.
            if (!uploadExecutor.awaitTermination(EXECUTOR_SHUTDOWN_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                uploadExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Validation runs on the caller thread and each rejection posts onReportFailure to the main
     * thread; accepted work moves to uploadExecutor, where the callback gets onReportSkip (quota
     * gate or duplicate id) or onReportFailure (insert error or exception), or is registered for
     * the drain to report later.
     */
    public void enqueueReport(final FrameRecord record, final ATAdInfo adInfo, final ReportCallback callback) {
        if (rejectIfShutdown(callback, record)) {
            return;
        }
        // && binds tighter than ||, so the check fails only when there is neither an existing file
        // nor an image URL: a deleted file with a non-empty imageUrl passes, while a deleted file
        // with an empty imageUrl fails with 6005.
        if (record == null || (record.file == null || !record.file.exists()) && TextUtils.isEmpty(record.imageUrl)) {
            LogUtil.perf(LOG_UPLOAD, "enqueue skip: frame file missing taskId="
                    + (record != null ? record.uploadTaskId : "null"));
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        safeReportFailure(callback, 6005, "frame file missing",
                                record, new IllegalArgumentException("frame file not exists"));
                    }
                });
            }
            return;
        }
        // 一律入 task 队列，由排空逻辑串行上传
        final boolean urlOnlyTask = !TextUtils.isEmpty(record.imageUrl)
                && (record.file == null || !record.file.exists());
        // adInfo 为空时 fromAtAdInfo 会 NPE；ReportCallback 必须走主线程 → onReportFailure，不可静默丢弃
        if (adInfo == null) {
            LogUtil.perf(LOG_UPLOAD, "enqueue skip: adInfo is null taskId=" + record.uploadTaskId);
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        safeReportFailure(callback, 6005, "adInfo is null",
                                record, new IllegalArgumentException("adInfo is null"));
                    }
                });
            }
            return;
        }
        // Checked here so an unconfigured pipeline fails fast instead of filling the table with
        // rows that processNextUploadTaskInner would leave untouched, since it returns without
        // rescheduling when unconfigured.
        if (!config.isUploadConfigured()) {
            LogUtil.perf(LOG_UPLOAD,
                    "enqueue skip: upload not configured taskId=" + record.uploadTaskId);
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        safeReportFailure(callback, 6008,
                                "Upload not configured (appId/appKey/baseUrl)",
                                record, new IllegalStateException("Upload not configured"));
                    }
                });
            }
            return;
        }
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The gate is checked at enqueue time on the executor, and a blocked frame is
                // reported as skipped rather than stored, so rows do not accumulate while the
                // daily quota is exhausted.
                UploadQuotaGate gate = UploadQuotaGate.getInstance(application);
                gate.clearIfExpired();
                if (gate.isBlockedNow()) {
                    LogUtil.perf(LOG_UPLOAD, "enqueue skip: daily quota gate active");
                    if (callback != null) {
                        // Read before posting so the message carries the block end time as it
                        // stood at this check.
                        final long untilSec = gate.getBlockUntilUnixSeconds();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                safeReportSkip(callback, record,
                                        "upload quota exceeded; retry after daily_quota_reset_at="
                                                + untilSec + " (unix sec)");
                            }
                        });
                    }
                    return;
                }
                // Declared outside try so the catch can undo any registration for the id; it stays
                // null if building the snapshot throws first.
                String taskIdForRollback = null;
                try {
                    // The snapshot is stored as JSON so the drain can rebuild metadata later
                    // without the original ad info object.
                    AdInfoSnapshot snap = AdInfoSnapshot.fromAtAdInfo(adInfo);
                    // A missing task id gets a random UUID, so such frames are not reported as
                    // duplicates.
                    taskIdForRollback = !TextUtils.isEmpty(record.uploadTaskId)
                            ? record.uploadTaskId
                            : UUID.randomUUID().toString();
                    // The record's show id takes precedence; otherwise the ad info's id is used,
                    // with null turned into an empty string by nz.
                    String adShowId = !TextUtils.isEmpty(record.showId)
                            ? record.showId
                            : nz(adInfo.getShowId());
                    // URL-only tasks store an empty path, which is how the drain recognises them
                    // later (empty localPath plus non-empty imageUrl).
                    String localPath = urlOnlyTask ? "" : record.file.getAbsolutePath();
                    LogUtil.perf(LOG_UPLOAD,
                            "enqueue begin task_id=" + taskIdForRollback + " adShowId=" + adShowId
                                    + (urlOnlyTask
                                    ? " imageUrlLen=" + record.imageUrl.length()
                                    : (" localJpegBytes=" + record.file.length()
                                    + " path=" + localPath))
                                    + " style=" + record.style);
                    long inserted = sqLiteTaskHelper.insertTask(taskIdForRollback, adShowId, localPath,
                            snap.toJsonString(),
                            record.requestTimeMs, record.fillTimeMs, record.showTimeMs, record.style.name(),
                            record.imageUrl);
                    // A positive row id means the insert succeeded; any value not above zero falls
                    // through to the duplicate check.
                    if (inserted > 0L) {
                        LogUtil.perf(LOG_UPLOAD,
                                "enqueue inserted rowId=" + inserted + " task_id=" + taskIdForRollback);
                        if (callback != null) {
                            // Registered before the drain is scheduled; this runnable holds the
                            // only executor thread, so the run that processes this row cannot
                            // start until registration is done.
                            putPendingReportCallback(taskIdForRollback, callback);
                        }
                        scheduleUploadDrain(0L);
                        return;
                    }
                    // INSERT 失败：重复 task_id → onReportSkip；其它原因 → onReportFailure
                    if (sqLiteTaskHelper.findByTaskId(taskIdForRollback) != null) {
                        LogUtil.perf(LOG_UPLOAD,
                                "enqueue skip duplicate task_id=" + taskIdForRollback);
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    safeReportSkip(callback, record, "duplicate task_id pending or uploaded");
                                }
                            });
                        }
                    } else {
                        LogUtil.w(LOG_UPLOAD, "insertTask failed (no row) for task_id="
                                + taskIdForRollback + " inserted=" + inserted);
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    safeReportFailure(callback, 6008,
                                            "upload queue insert failed", record,
                                            new IllegalStateException("insertTask returned " + inserted));
                                }
                            });
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.w(LOG_UPLOAD, "enqueueReport failed", e);
                    // Removes any callback and network-defer flag tied to this id, so the failure
                    // posted below is the only report for it.
                    if (taskIdForRollback != null) {
                        takePendingReportCallback(taskIdForRollback);
                        clearDeferredNetworkNotify(taskIdForRollback);
                    }
                    if (callback != null) {
                        final Throwable err = e;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                safeReportFailure(callback, 6008,
                                        err.getMessage() != null ? err.getMessage() : "enqueue failed",
                                        record, err);
                            }
                        });
                    }
                }
            }
        });
    }

    /** 对外 API：调度一次排空（实际在 uploadExecutor 执行）。 */
    public void flushPendingFrames() {
        if (shutdown) {
            return;
        }
        LogUtil.perf(LOG_UPLOAD, "flushPendingFrames schedule drain");
        scheduleUploadDrain(0L);
    }

    /** 移除与 {@link FrameRecord} 对应的队列行，并取消等待中的回调。 */
    public void cancelPending(FrameRecord record) {
        if (shutdown || record == null) {
            return;
        }
        final String taskId = record.uploadTaskId;
        final String localPath = record.file != null ? record.file.getAbsolutePath() : null;
        if ((taskId == null || taskId.isEmpty()) && (localPath == null || localPath.isEmpty())) {
            return;
        }
        // The callback is removed at once on the caller thread, so even if the row uploads before
        // the delete below runs, the app hears nothing about it.
        if (taskId != null && !taskId.isEmpty()) {
            takePendingReportCallback(taskId);
            clearDeferredNetworkNotify(taskId);
        }
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deletion goes by local path when one exists and falls back to the task id
                    // otherwise, which covers URL-only tasks.
                    if (localPath != null && !localPath.isEmpty()) {
                        sqLiteTaskHelper.deleteByLocalPath(localPath);
                    } else {
                        SQLiteTaskHelper.UploadTaskRow row = sqLiteTaskHelper.findByTaskId(taskId);
                        if (row != null) {
                            sqLiteTaskHelper.deleteTask(row.id);
                        }
                    }
                } catch (Throwable t) {
                    LogUtil.w(LOG_UPLOAD, "cancelPending failed", t);
                }
            }
        });
    }

    /**
     * 移除所有引用等于 callback 的待终回回调，之后这些任务不再回调它。
     */
    public void detachCallback(ReportCallback callback) {
        // Unlike cancelPending, the rows stay queued and still upload; only their notifications
        // are dropped.
        if (shutdown || callback == null) {
            return;
        }
        try {
            // Iterates over a copied key array so entries removed concurrently by the executor do
            // not disturb the loop.
            for (String taskId : pendingReportCallbacks.keySet().toArray(new String[0])) {
                try {
                    // 仅移除引用相等的条目
                    if (pendingReportCallbacks.get(taskId) == callback) {
                        pendingReportCallbacks.remove(taskId);
                        clearDeferredNetworkNotify(taskId);
                        LogUtil.perf(LOG_UPLOAD, "detachCallback task_id=" + taskId);
                    }
                } catch (Throwable perTask) {
                    LogUtil.w(LOG_UPLOAD, "detachCallback failed task_id=" + taskId, perTask);
                }
            }
        } catch (Throwable t) {
            LogUtil.w(LOG_UPLOAD, "detachCallback failed", t);
        }
    }

    /**
     * Entry point of every drain run; an unexpected throwable is logged and a new drain is
     * scheduled 5000 ms later, so one failing run does not stall the queue.
     */
    private void processNextUploadTask() {
        try {
            processNextUploadTaskInner();
        } catch (Throwable t) {
            LogUtil.e(LOG_UPLOAD, "processNextUploadTask failed", t);
            scheduleUploadDrain(5000L);
        }
    }

    private void processNextUploadTaskInner() {
        // Returns without rescheduling, so rows wait until a later flush or a new pipeline
        // schedules a drain.
        if (!config.isUploadConfigured()) {
            return;
        }
        UploadQuotaGate gate = UploadQuotaGate.getInstance(application);
        gate.clearIfExpired();
        if (gate.isBlockedNow()) {
            // Waits until the gate opens instead of polling; a non-positive delay is raised to
            // 1000 ms (for example -200 becomes 1000), so a still-blocked gate does not cause a
            // tight loop.
            long delay = gate.delayMsUntilUnblocked();
            scheduleUploadDrain(delay <= 0L ? 1000L : delay);
            return;
        }
        List<SQLiteTaskHelper.UploadTaskRow> pending = sqLiteTaskHelper.queryPending(1);
        if (pending.isEmpty()) {
            // Empty queue: any delayed drain is cancelled and the loop stops until the next
            // scheduleUploadDrain.
            retryHandler.removeCallbacks(delayedDrainRunnable);
            return;
        }
        SQLiteTaskHelper.UploadTaskRow row = pending.get(0);
        // 无本地路径：URL 展示素材，跳过磁盘校验
        final boolean urlOnlyUpload = TextUtils.isEmpty(row.localPath)
                && !TextUtils.isEmpty(row.imageUrl);
        File file = null;
        if (!urlOnlyUpload) {
            file = new File(row.localPath);
            if (!file.exists()) {
                LogUtil.perf(LOG_UPLOAD, "upload terminal: local file missing task_id=" + row.taskId
                        + " path=" + row.localPath);
                // Missing file is terminal: report with a null record first, then delete the row,
                // then move straight on to the next row.
                notifyReportFailureTerminal(row, 6005,
                        new IOException("local file missing"));
                cleanupTerminalTask(row);
                scheduleUploadDrain(0L);
                return;
            }
        }
        AdInfoSnapshot snap = AdInfoSnapshot.fromJson(row.adInfoJson);
        try {
            // Metadata and signature are built before the reachability check, so a build error is
            // handled as an upload failure (gateway 5001) even when offline.
            String meta = CreativeMetaBuilder.buildMetaString(application, config, snap, row.adShowId,
                    row.requestTimeMs, row.fillTimeMs, row.showTimeMs, row.imageUrl);
            String sign = HmacMd5.signHexUpper(config.getAppKey(), meta);
            // Offline before any request is sent: defer without spending retry budget.
            if (!NetworkReachability.hasInternet(application)) {
                handleDeferrableNetworkFailure(row,
                        "No active network connection");
                return;
            }
            long tHttp0 = SystemClock.elapsedRealtime();
            LogUtil.perf(LOG_UPLOAD, "upload HTTP start task_id=" + row.taskId
                    + " dbRowId=" + row.id
                    + (urlOnlyUpload
                    ? " imageUrlLen=" + row.imageUrl.length()
                    : (" localJpegBytes=" + file.length()))
            );
            // URL-only tasks pass a null file; their image URL reaches the uploader only through
            // meta.
            CreativeAuditUploader.UploadResult result = CreativeAuditUploader.upload(
                    urlOnlyUpload ? null : file,
                    meta, config.getAppId(), sign, config);
            long httpMs = SystemClock.elapsedRealtime() - tHttp0;
            LogUtil.perf(LOG_UPLOAD, "upload HTTP done task_id=" + row.taskId
                    + " elapsedMs=" + httpMs
                    + " success=" + result.success
                    + " http=" + result.httpCode + " gateway=" + result.gatewayCode
                    + " traceId=" + (result.traceId != null ? result.traceId : ""));

            if (result.success) {
                // Frame time for the success report: createdAt for URL-only rows, the file's
                // modification time while it still exists, otherwise the current time.
                long jpegLastModifiedMs = System.currentTimeMillis();
                if (urlOnlyUpload) {
                    jpegLastModifiedMs = row.createdAt;
                } else if (file.exists()) {
                    jpegLastModifiedMs = file.lastModified();
                }
                // 先删队列行再删文件
                sqLiteTaskHelper.deleteTask(row.id);
                // Removing the row first means a failed file delete or a stop in between leaves no
                // row pointing at a missing file for the next drain to report as 6005.
                if (!urlOnlyUpload) {
                    file.delete();
                }
                LogUtil.perf(LOG_UPLOAD, "upload result ok task_id=" + row.taskId
                        + (urlOnlyUpload ? "" : (" jpegDeleted=" + !file.exists())));
                // The file is normally gone by now, so the success record usually has no file;
                // jpegLastModifiedMs supplies its timestamp.
                notifyReportSuccess(row, jpegLastModifiedMs);
                scheduleUploadDrain(0L);
            } else {
                LogUtil.perf(LOG_UPLOAD, "upload result fail task_id=" + row.taskId
                        + " gateway=" + result.gatewayCode
                        + " msg=" + (result.message != null ? result.message : ""));
                // Only http 0 with gateway -1 counts as a transport failure and is deferred; every
                // other failed result, HTTP errors included, goes through retry accounting.
                if (isTransportLayerNoHttpResponse(result)) {
                    String reason = (result.message == null || result.message.isEmpty())
                            ? "Network or transport error (no HTTP response)"
                            : result.message;
                    handleDeferrableNetworkFailure(row, reason);
                } else {
                    handleUploadFailure(row, result);
                }
            }
        } catch (Throwable e) {
            LogUtil.w(LOG_UPLOAD, "upload meta/build failed", e);
            // Any exception here becomes a synthetic result with http 0 and gateway 5001, which
            // does not match the transport pattern, so it is counted as an ordinary failure.
            handleUploadFailure(row,
                    CreativeAuditUploader.UploadResult.fail(0, 5001,
                            e.getMessage() != null ? e.getMessage() : "meta/build failed", "", 0L));
        }
    }

    /** 成功：取出回调并在主线程回调 onReportSuccess。 */
    private void notifyReportSuccess(SQLiteTaskHelper.UploadTaskRow row, long jpegLastModifiedMs) {
        // The callback is taken and the flag cleared even when nobody is listening, so neither map
        // keeps entries for a finished task.
        final ReportCallback cb = takePendingReportCallback(row.taskId);
        clearDeferredNetworkNotify(row.taskId);
        if (cb == null) {
            return;
        }
        LogUtil.perf(LOG_UPLOAD, "report callback onReportSuccess task_id=" + row.taskId
                + " jpegStillOnDisk=" + (!TextUtils.isEmpty(row.localPath) && new File(row.localPath).exists()));
        try {
            File f = TextUtils.isEmpty(row.localPath) ? null : new File(row.localPath);
            // The file was deleted before this call, so fileSnap is null unless that delete
            // failed.
            File fileSnap = (f != null && f.exists()) ? f : null;
            final MaterialStyle style = parseMaterialStyle(row.styleName);
            final AdInfoSnapshot snap = AdInfoSnapshot.fromJson(row.adInfoJson);
            final FrameRecord rec = new FrameRecord(
                    row.adShowId,
                    row.taskId,
                    style,
                    snap.placementId,
                    jpegLastModifiedMs,
                    row.requestTimeMs,
                    row.fillTimeMs,
                    row.showTimeMs,
                    row.imageUrl,
                    fileSnap
            );
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cb.onReportSuccess(rec);
                    } catch (Throwable t) {
                        LogUtil.w(LOG_UPLOAD, "ReportCallback.onReportSuccess", t);
                    }
                }
            });
        } catch (Throwable t) {
            LogUtil.w(LOG_UPLOAD, "notifyReportSuccess prepare failed", t);
        }
    }

    /** 失败且绑定展示 id：向 app 回传尽量完整的 {@link FrameRecord}。 */
    private void notifyReportFailure(SQLiteTaskHelper.UploadTaskRow row, int code, Throwable err) {
        notifyReportFailureInternal(row, code, err, true, true);
    }

    /**
     * 放弃上传等终态在清理本地文件前调用：
     * 回调中的 {@link FrameRecord} 为 null，避免持有随后删除的路径。
     */
    private void notifyReportFailureTerminal(SQLiteTaskHelper.UploadTaskRow row, int code, Throwable err) {
        notifyReportFailureInternal(row, code, err, false, true);
    }

    /**
     * attachFrameRecord chooses between a record rebuilt from the row and null;
     * removePendingCallback chooses between take (final report) and peek (interim report that
     * keeps the callback for a later outcome).
     */
    private void notifyReportFailureInternal(SQLiteTaskHelper.UploadTaskRow row, int code, Throwable err,
                                             boolean attachFrameRecord, boolean removePendingCallback) {
        final ReportCallback cb = removePendingCallback
                ? takePendingReportCallback(row.taskId)
                : peekPendingReportCallback(row.taskId);
        if (cb == null) {
            return;
        }
        LogUtil.perf(LOG_UPLOAD, "report callback onReportFailure task_id=" + row.taskId
                + " code=" + code + " terminalRecordNull=" + !attachFrameRecord
                + " retainCallback=" + !removePendingCallback
                + " msg=" + (err != null && err.getMessage() != null ? err.getMessage() : ""));
        try {
            final FrameRecord rec;
            if (!attachFrameRecord) {
                rec = null;
            } else {
                File f = TextUtils.isEmpty(row.localPath) ? null : new File(row.localPath);
                final MaterialStyle style = parseMaterialStyle(row.styleName);
                final AdInfoSnapshot snap = AdInfoSnapshot.fromJson(row.adInfoJson);
                // File.lastModified returns 0 for a missing file, so a file task whose file is
                // gone reports 0; URL-only rows use createdAt.
                long at = f != null ? f.lastModified() : row.createdAt;
                rec = new FrameRecord(
                        row.adShowId,
                        row.taskId,
                        style,
                        snap.placementId,
                        at,
                        row.requestTimeMs,
                        row.fillTimeMs,
                        row.showTimeMs,
                        row.imageUrl,
                        f
                );
            }
            final String msg = err != null && err.getMessage() != null ? err.getMessage() : "upload failed";
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cb.onReportFailure(code, msg, rec, err);
                    } catch (Throwable t) {
                        LogUtil.w(LOG_UPLOAD, "ReportCallback.onReportFailure", t);
                    }
                }
            });
        } catch (Throwable t) {
            LogUtil.w(LOG_UPLOAD, "notifyReportFailure prepare failed", t);
        } finally {
            // The network-defer flag is cleared only on a final report; an interim report keeps it
            // so the next offline drain stays silent.
            if (removePendingCallback) {
                clearDeferredNetworkNotify(row.taskId);
            }
        }
    }

    /**
     * File and row are deleted in separate try blocks, so a failed file delete still removes the
     * row and the drain does not pick the task up again.
     */
    private void cleanupTerminalTask(SQLiteTaskHelper.UploadTaskRow row) {
        try {
            if (row.localPath != null && row.localPath.length() > 0) {
                File f = new File(row.localPath);
                if (f.exists()) {
                    f.delete();
                }
            }
        } catch (Throwable t) {
            LogUtil.w(LOG_UPLOAD, "cleanupTerminalTask delete file failed", t);
        }
        try {
            sqLiteTaskHelper.deleteTask(row.id);
        } catch (Throwable t) {
            LogUtil.w(LOG_UPLOAD, "cleanupTerminalTask delete row failed", t);
        }
    }

    /**
     * 无任何 HTTP 码（httpCode 为 0）且 gateway 为 -1：视为传输层失败（断网、超时等）。
     */
    private static boolean isTransportLayerNoHttpResponse(
            CreativeAuditUploader.UploadResult result) {
        return result != null && result.httpCode == 0 && result.gatewayCode == -1;
    }

    /**
     * 传输层失败且有待终回回调时：只回调一次（通知业务），不占用 {@link SQLiteTaskHelper#incrementRetry}，
     * 不删行，按 {@link #DEFERRED_NETWORK_DRAIN_MS} 再排空以免立即死循环。
     * 若本进程内已为该 task 向业务方发过一次本类登记的无网络终回，后续只静默延后排空，避免重复 onReportFailure。
     */
    private void handleDeferrableNetworkFailure(SQLiteTaskHelper.UploadTaskRow row,
                                                String reason) {
        if (reason == null) {
            reason = "network unavailable";
        }
        LogUtil.perf(LOG_UPLOAD, "upload deferred (no retry budget) task_id=" + row.taskId
                + " reason=" + reason);
        // putIfAbsent limits the interim report to once per task id: the first offline drain with
        // a registered callback sets the flag and reports 6006 while keeping the callback, so a
        // later success or terminal failure still reaches it; with no callback the flag is never
        // set.
        if (peekPendingReportCallback(row.taskId) != null
                && deferredNetworkNotifySent.putIfAbsent(row.taskId, true) == null) {
            notifyReportFailureInternal(row,
                    6006,
                    new IOException(reason),
                    true,
                    false);
        }
        // Rescheduled 30,000 ms out with no retry counted, so a task can wait through an outage of
        // any length; a flush or new enqueue in the meantime replaces this delay with an immediate
        // drain.
        scheduleUploadDrain(DEFERRED_NETWORK_DRAIN_MS);
    }

    private void clearDeferredNetworkNotify(String taskId) {
        if (taskId == null || taskId.isEmpty()) {
            return;
        }
        deferredNetworkNotifySent.remove(taskId);
    }

    /**
     * Failures are sorted in a fixed order: quota exceeded, then non-retriable gateway codes, then
     * counted retries; only the last keeps the row in the table.
     */
    private void handleUploadFailure(SQLiteTaskHelper.UploadTaskRow row, CreativeAuditUploader.UploadResult result) {
        try {
            int gw = result.gatewayCode;
            String msg = result.message != null ? result.message : "";

            if (GatewayCodes.isQuotaExceeded(gw)) {
                LogUtil.perf(LOG_UPLOAD, "handleUploadFailure quotaExceeded gateway=" + gw
                        + " task_id=" + row.taskId);
                // A missing reset time falls back to 24 hours from now, e.g. a current time of
                // 1,000 s gives 87,400 s.
                long untilSec = result.dailyQuotaResetAtUnixSeconds;
                if (untilSec <= 0L) {
                    untilSec = System.currentTimeMillis() / 1000L + 86400L;
                }
                UploadQuotaGate gate = UploadQuotaGate.getInstance(application);
                // Extending the shared gate makes enqueue skip and the drain wait until the reset;
                // the task that hit the quota is itself dropped, not kept for after the reset.
                gate.extendBlockUntilUnixSeconds(untilSec);
                notifyReportFailureTerminal(
                        row,
                        GatewayCodes.toErrorCode(gw),
                        new IOException("gateway " + gw + ": " + msg));
                cleanupTerminalTask(row);
                long delay = gate.delayMsUntilUnblocked();
                scheduleUploadDrain(delay <= 0L ? 1000L : delay);
                return;
            }

            if (GatewayCodes.isNonRetriableTerminal(gw)) {
                LogUtil.perf(LOG_UPLOAD, "handleUploadFailure nonRetriable gateway=" + gw
                        + " task_id=" + row.taskId);
                notifyReportFailureTerminal(
                        row,
                        GatewayCodes.toErrorCode(gw),
                        new IOException("gateway " + gw + ": " + msg));
                cleanupTerminalTask(row);
                scheduleUploadDrain(0L);
                return;
            }

            // The count is incremented and then read back, so the first counted failure gives 1;
            // with getMaxUploadAttempts() of 3, failures 1 and 2 schedule retries after
            // getRetryDelayMs(0) and getRetryDelayMs(1), and failure 3 ends the task with 6007.
            sqLiteTaskHelper.incrementRetry(row.id);
            int retry = sqLiteTaskHelper.getRetryCount(row.id);
            if (retry >= config.getMaxUploadAttempts()) {
                LogUtil.perf(LOG_UPLOAD, "handleUploadFailure retryExhausted task_id=" + row.taskId
                        + " retryCount=" + retry);
                notifyReportFailureTerminal(
                        row,
                        6007,
                        new IOException("retry exhausted: " + msg));
                cleanupTerminalTask(row);
                scheduleUploadDrain(0L);
                return;
            }
            LogUtil.perf(LOG_UPLOAD, "handleUploadFailure willRetry gateway=" + gw
                    + " task_id=" + row.taskId + " retryCount=" + retry + "/" + config.getMaxUploadAttempts());
            long baseDelay = config.getRetryDelayMs(retry - 1);
            long delay = baseDelay;
            // For gateway 4001 with a message, the wait is at least 1000 ms: a base delay of 200
            // becomes 1000, while 3000 stays 3000.
            if (gw == 4001 && result.message != null) {
                delay = Math.max(baseDelay, 1000L);
            }
            LogUtil.perf(LOG_UPLOAD, "handleUploadFailure scheduleRetryMs=" + delay
                    + " task_id=" + row.taskId);
            scheduleUploadDrain(delay);
        } catch (Throwable t) {
            LogUtil.w(LOG_UPLOAD, "handleUploadFailure failed", t);
            // Any error while sorting the failure falls back to a drain 5000 ms later so the queue
            // keeps moving.
            scheduleUploadDrain(5000L);
        }
    }

    /** 已 {@link #shutdown} 时拒绝新任务，并在有 callback 时终回失败。 */
    private boolean rejectIfShutdown(ReportCallback callback, FrameRecord record) {
        // A true result tells the caller to stop; the failure is posted to the main thread like
        // every other callback.
        if (!shutdown) {
            return false;
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    safeReportFailure(callback, 6008, "MaterialMonitor shut down",
                            record, new IllegalStateException("MaterialMonitor shut down"));
                }
            });
        }
        return true;
    }

    /**
     * At most one delayed drain is pending: each call cancels the outstanding one, so the latest
     * delay wins, e.g. a 30,000 ms network defer followed by a flush becomes an immediate drain.
     */
    private void scheduleUploadDrain(long delayMs) {
        if (shutdown) {
            return;
        }
        try {
            retryHandler.removeCallbacks(delayedDrainRunnable);
            // Immediate requests are not merged; each queues its own run, and an extra run just
            // processes the next row or finds the queue empty.
            if (delayMs <= 0) {
                uploadExecutor.execute(processUploadRunnable);
            } else {
                retryHandler.postDelayed(delayedDrainRunnable, delayMs);
            }
        } catch (Throwable t) {
            LogUtil.w(LOG_UPLOAD, "scheduleUploadDrain failed", t);
        }
    }

    /**
     * Called on the main thread through mainHandler; an exception thrown by the app's callback is
     * logged so it does not propagate into the looper.
     */
    private static void safeReportSkip(ReportCallback callback, FrameRecord record, String reason) {
        if (callback == null) {
            return;
        }
        try {
            callback.onReportSkip(record, reason != null ? reason : "skipped");
        } catch (Throwable t) {
            LogUtil.w(LOG_UPLOAD, "ReportCallback.onReportSkip", t);
        }
    }

    private static void safeReportFailure(ReportCallback callback, int code, String message,
                                          FrameRecord record, Throwable t) {
        if (callback == null) {
            return;
        }
        try {
            callback.onReportFailure(code, message != null ? message : "", record, t);
        } catch (Throwable cbErr) {
            LogUtil.w(LOG_UPLOAD, "ReportCallback.onReportFailure", cbErr);
        }
    }

    /**
     * Turns null into an empty string so the stored show id is never null.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** 库内存 style 为 {@link MaterialStyle#name()}；为空或无法解析时按 SPLASH。 */
    private static MaterialStyle parseMaterialStyle(String styleName) {
        if (styleName == null || styleName.length() == 0) {
            return MaterialStyle.SPLASH;
        }
        try {
            return MaterialStyle.valueOf(styleName);
        } catch (IllegalArgumentException e) {
            return MaterialStyle.SPLASH;
        }
    }
}
