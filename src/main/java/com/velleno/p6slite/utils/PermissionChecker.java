/*
 * Reports whether the app may start activities from the background on ROMs that expose such a
 * switch, detected through SystemUtils. On MIUI it asks AppOpsManager about a vendor op through
 * reflection. On vivo it queries the vendor permission provider for this package. Other systems
 * count as allowed, and any failure to read the state counts as not allowed.
 */
package com.velleno.p6slite.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * 厂商 ROM 的"后台弹出界面"权限检查（小米 MIUI / HyperOS、vivo）
 */
public class PermissionChecker {

    /**
     * 小米 AppOps 中"后台弹出界面"的 op 值
     */
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    /**
     * vivo 权限管理中"后台弹出界面"的状态表，currentstate 为 0 表示允许
     */
    private static final Uri VIVO_START_BG_ACTIVITY = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");

    /**
     * 系统是否有"后台弹出界面"这一权限
     */
    public static boolean isBackgroundPopUpSupported(Context context) {
        // A null context is reported as unsupported, which makes isBackgroundPopUpAllowed return
        // true.
        return context != null && (SystemUtils.isMIUI() || SystemUtils.isVivo());
    }

    /**
     * 是否已允许后台弹出界面；系统没有该权限时视为允许，读取失败视为未允许
     */
    public static boolean isBackgroundPopUpAllowed(Context context) {
        if (!isBackgroundPopUpSupported(context)) {
            return true;
        }
        // MIUI is checked first, so a device matching both checks uses the AppOps path.
        if (SystemUtils.isMIUI()) {
            return isMiuiAllowed(context);
        }
        return isVivoAllowed(context);
    }

    private static boolean isMiuiAllowed(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (ops == null) {
                return false;
            }
            // checkOpNoThrow is looked up by reflection. A missing method or any invocation error
            // lands in the catch and returns false.
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Object result = method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts; every other mode, or a non-Integer result, returns false.
            return result instanceof Integer && (Integer) result == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isVivoAllowed(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VIVO_START_BG_ACTIVITY, null, "pkgname = ?",
                    new String[]{context.getPackageName()}, null);
            // No row for the package, or no currentstate column, reads as not allowed.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("currentstate");
                return index >= 0 && cursor.getInt(index) == 0;
            }
            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            // The cursor is closed on every path, including the returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
