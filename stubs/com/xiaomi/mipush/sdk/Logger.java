// Stand-in for the Mi Push SDK (not served): keeps the host's logger; the stand-in has nothing to log.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {
    private static LoggerInterface logger;

    private Logger() {
    }

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }
}
