/*
 * Registers a broadcast receiver at runtime. From Android 13 (API 33) on, it passes
 * RECEIVER_NOT_EXPORTED, since those versions require an export flag. Earlier versions use the
 * plain overload. A null argument makes the call do nothing.
 */
package com.velleno.p6slite.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 广播注册：Android 13 起动态注册必须声明是否导出，这里统一注册为仅接收本应用和系统的广播
 */
public class BroadcastUtils {

    public static void regBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null || filter == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
