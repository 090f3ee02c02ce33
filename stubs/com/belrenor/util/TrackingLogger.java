// Stand-in for the belrenor ad SDK internals (not served): writes tracking diagnostics to the log.
package com.belrenor.util;

import android.content.Context;
import android.util.Log;

public final class TrackingLogger {
    private static final TrackingLogger INSTANCE = new TrackingLogger();

    public static TrackingLogger getInstance(Context context) {
        return INSTANCE;
    }

    public void log(String event, String detail) {
        Log.w("TrackingLogger", event + ": " + detail);
    }

    public static String runtimeInfo() {
        Runtime rt = Runtime.getRuntime();
        return "maxMemory=" + rt.maxMemory() + ",totalMemory=" + rt.totalMemory() + ",freeMemory=" + rt.freeMemory();
    }
}
