// Stand-in for mPaaS logging's LoggingUtil (not served): reads the debuggable flag of the app.
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class LoggingUtil {
    private LoggingUtil() {
    }

    public static boolean isDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
