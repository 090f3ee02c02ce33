// Stand-in for the belrenor ad SDK internals (not served): whether this app is in the foreground.
package com.belrenor.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppStateUtils {
    private AppStateUtils() {
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.pid == android.os.Process.myPid()) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
