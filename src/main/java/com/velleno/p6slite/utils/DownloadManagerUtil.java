/*
 * Downloads an APK through the system DownloadManager to a fixed file name in the app's external
 * Downloads directory. It polls the download on the main thread and reports progress, success or
 * failure to a listener. downloadAPK starts polling; cancelDownload stops it and removes the
 * download. The static helpers serve the completion broadcast: getDownloadStatus looks up a status
 * by id, and checkDownloadStatus opens the package installer on the saved file through a
 * FileProvider URI. The instance's download id is also written to MyApplication.downloadId and
 * reset to -1 on cancel.
 */
package com.velleno.p6slite.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.velleno.p6slite.MyApplication;

import java.io.File;

/**
 * 通过系统 DownloadManager 下载新版本 APK，下载中轮询进度，完成后调起安装
 */
public class DownloadManagerUtil {
    private static final String TAG = "DownloadManagerUtil";
    private static final String APK_NAME = "p6slite_update.apk";
    /**
     * Polling period in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private final Context mContext;
    private final DownloadManager downloadManager;
    /**
     * Bound to the main looper, so polling and every listener callback run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadProgressListener listener;
    /**
     * A value of 0 or below means no active download. Both cancelDownload and the poller check for
     * this.
     */
    private long downloadId = -1;

    public DownloadManagerUtil(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Set this before downloadAPK so that even an immediate failure is reported. A null listener
     * just silences the callbacks.
     */
    public void setDownloadProgressListener(DownloadProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 开始下载，下载 ID 记录在 MyApplication.downloadId
     */
    public void downloadAPK(String url) {
        if (downloadManager == null) {
            if (listener != null) listener.onFail();
            return;
        }
        // Deletes an earlier APK first, so the new download can use the fixed name that getApkFile
        // later opens.
        File old = getApkFile(mContext);
        if (old != null && old.exists()) {
            old.delete();
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Keeps the system notification visible after completion as well as during the
            // download.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
            downloadId = downloadManager.enqueue(request);
            MyApplication.downloadId = downloadId;
            // The first poll runs on the next main-loop pass; the runnable schedules every later
            // poll itself.
            handler.post(progressRunnable);
        } catch (Exception e) {
            LogUtils.e(TAG, "downloadAPK: " + e.getMessage());
            if (listener != null) listener.onFail();
        }
    }

    public void cancelDownload() {
        handler.removeCallbacks(progressRunnable);
        // Removing the download from DownloadManager also deletes its partial file.
        if (downloadManager != null && downloadId > 0) {
            downloadManager.remove(downloadId);
        }
        downloadId = -1;
        MyApplication.downloadId = -1;
    }

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // A reset id (after cancelDownload) ends the polling chain.
            if (downloadId <= 0) return;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            // Stays -1 when the query returns no row or throws; the poller then treats this as a
            // failure.
            int status = -1;
            long total = 0, done = 0;
            try (Cursor cursor = downloadManager.query(query)) {
                if (cursor != null && cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "query: " + e.getMessage());
            }
            // Success ends polling and reports 100 before onSuccess.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                if (listener != null) {
                    listener.onProgress(100);
                    listener.onSuccess();
                }
                return;
            }
            // A failed download and a missing record both end polling. Pending, paused and running
            // states fall through and keep polling.
            if (status == DownloadManager.STATUS_FAILED || status == -1) {
                if (listener != null) listener.onFail();
                return;
            }
            // The total size is unknown (-1) until the server reports it, so progress is skipped
            // until then. For example, 3 MB done of 12 MB gives 3*100/12 = 25. The product is
            // computed as a long, so large files do not overflow.
            if (listener != null && total > 0) {
                listener.onProgress((int) (done * 100 / total));
            }
            // Reschedules itself, so polling goes on until success, failure or cancel.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * 查询下载状态（DownloadManager.STATUS_*），查不到时返回 -1
     */
    public static int getDownloadStatus(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) return -1;
        try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getDownloadStatus: " + e.getMessage());
        }
        return -1;
    }

    public static boolean isDownloading(int status) {
        return status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PENDING
                || status == DownloadManager.STATUS_PAUSED;
    }

    /**
     * 下载完成的广播中调用：下载成功则调起安装
     */
    public static void checkDownloadStatus(Context context, int status) {
        // Any final status other than success is only logged; nothing is shown to the user here.
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            LogUtils.e(TAG, "download finished with status " + status);
            return;
        }
        File apk = getApkFile(context);
        if (apk == null || !apk.exists()) return;
        try {
            // The authority is the package name plus ".fileProvider" and must match the provider
            // this app declares. Otherwise getUriForFile throws, and the error is logged below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets the install screen start from a non-activity context. The read grant
            // lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "install: " + e.getMessage());
        }
    }

    private static File getApkFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir == null ? null : new File(dir, APK_NAME);
    }

    public interface DownloadProgressListener {
        void onProgress(int progress);

        void onSuccess();

        void onFail();
    }
}
