/*
 * Log helper for the monitor that writes every line under one tag, with a bracketed scope prefix.
 * Warnings and errors always go to Log.w and Log.e. perf, and every FramePerf method except
 * storageSaveFailed, write only after setPerfLoggingEnabled(true) has been called. FramePerf
 * formats the fixed fields of each capture and save stage, so callers pass only the values.
 */
package com.github.ixlevia.monitor.internal;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * 素材监测日志。警告与错误总是输出；perf 耗时日志只在配置打开 debugPerfLogging 时输出。
 */
public final class LogUtil {

    private static final String TAG = "MaterialMonitor";
    /**
     * volatile so that a switch made on one thread applies to logging on other threads without
     * locking.
     */
    private static volatile boolean perfLoggingEnabled;

    private LogUtil() {
    }

    public static void setPerfLoggingEnabled(boolean enabled) {
        perfLoggingEnabled = enabled;
    }

    public static boolean isPerfLoggingEnabled() {
        return perfLoggingEnabled;
    }

    public static void perf(String scope, String msg) {
        // Arguments are concatenated by the caller before this check, so building the message
        // still costs time while perf logging is off.
        if (perfLoggingEnabled) {
            Log.d(TAG, scope + " " + msg);
        }
    }

    public static void w(String scope, String msg) {
        Log.w(TAG, scope + " " + msg);
    }

    public static void w(String scope, String msg, Throwable t) {
        Log.w(TAG, scope + " " + msg, t);
    }

    public static void e(String scope, String msg) {
        Log.e(TAG, scope + " " + msg);
    }

    public static void e(String scope, String msg, Throwable t) {
        Log.e(TAG, scope + " " + msg, t);
    }

    /** 未 init 时调用了接口。 */
    public static void warnNotInitialized(String api) {
        // Uses its own [monitor] prefix instead of a scope argument; api "report" logs "[monitor]
        // report ignored: MaterialMonitor is not initialized".
        Log.w(TAG, "[monitor] " + api + " ignored: MaterialMonitor is not initialized");
    }

    private static String size(Bitmap bitmap) {
        // Size text that accepts null; a 720 by 1280 bitmap gives "720x1280".
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** 帧采集各阶段的耗时与尺寸日志（perf 开关控制）。 */
    public static final class FramePerf {

        private FramePerf() {
        }

        public static void bitmapWaitLayoutBegin(long timeoutMs) {
            perf("[bitmap]", "waitForLayout begin timeoutMs=" + timeoutMs);
        }

        public static void bitmapWaitLayoutEnd(int width, int height) {
            perf("[bitmap]", "waitForLayout end size=" + width + "x" + height);
        }

        /**
         * Only formats the values the caller computed; nothing here derives or checks the target
         * from the view size and scale.
         */
        public static void bitmapSizePlan(int width, int height, int targetWidth, int targetHeight, int maxLongEdge, int longEdge, float scale) {
            perf("[bitmap]", "size plan view=" + width + "x" + height + " target=" + targetWidth + "x" + targetHeight
                    + " maxLongEdge=" + maxLongEdge + " longEdge=" + longEdge + " scale=" + scale);
        }

        public static void bitmapAllocated(Bitmap bitmap) {
            perf("[bitmap]", "allocated " + size(bitmap));
        }

        public static void bitmapCaptureBegin(String method, String extra) {
            // extra is appended after a space only when it is non-null, so a caller passes null to
            // leave it out.
            perf("[bitmap]", "capture begin method=" + method + (extra != null ? " " + extra : ""));
        }

        public static void bitmapCaptureEnd(String method, int result, long costMs, String extra) {
            perf("[bitmap]", "capture end method=" + method + " result=" + result + " costMs=" + costMs
                    + (extra != null ? " " + extra : ""));
        }

        public static void frameCaptureStart(String taskId, int width, int height, int maxLongEdge) {
            perf("[frame]", "capture start taskId=" + taskId + " view=" + width + "x" + height + " maxLongEdge=" + maxLongEdge);
        }

        public static void frameBitmapReady(String taskId, long costMs, Bitmap bitmap, int maxLongEdge) {
            perf("[frame]", "bitmap ready taskId=" + taskId + " costMs=" + costMs + " bitmap=" + size(bitmap)
                    + " maxLongEdge=" + maxLongEdge);
        }

        public static void storageSaveBegin(Bitmap bitmap, int maxFileSizeKb, boolean keepQuality) {
            perf("[storage]", "save begin bitmap=" + size(bitmap) + " maxKb=" + maxFileSizeKb + " keepQuality=" + keepQuality);
        }

        public static void storageSaveOk(Bitmap bitmap, long bytes, int quality, int pass) {
            // Records the byte size reached and the quality and pass number that produced it.
            perf("[storage]", "save ok bitmap=" + size(bitmap) + " bytes=" + bytes + " quality=" + quality + " pass=" + pass);
        }

        public static void storageSaveDownscale(int pass, Bitmap bitmap, int newWidth, int newHeight) {
            perf("[storage]", "downscale pass=" + pass + " from=" + size(bitmap) + " to=" + newWidth + "x" + newHeight);
        }

        public static void storageSaveFailed(Bitmap bitmap, long maxBytes) {
            // Unlike the other FramePerf methods, this writes with Log.w directly, so a failed
            // save is logged even while perf logging is off.
            Log.w(TAG, "[storage] save failed bitmap=" + size(bitmap) + " maxBytes=" + maxBytes);
        }
    }
}
