// Stand-in for mPaaS logging (not served): trace logs go to Android's log.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

public final class LoggerFactory {
    public static final class TraceLogger {
        public void debug(String tag, String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void warn(String tag, Throwable t) {
            Log.w(tag, t);
        }

        public void error(String tag, String msg) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    private static final TraceLogger TRACE = new TraceLogger();

    private LoggerFactory() {
    }

    public static TraceLogger getTraceLogger() {
        return TRACE;
    }
}
