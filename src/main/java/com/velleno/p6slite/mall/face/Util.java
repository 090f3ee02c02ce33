/*
 * Checks runtime permissions one by one and returns false at the first one not granted. A null or
 * empty array counts as all granted.
 */
package com.velleno.p6slite.mall.face;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 人脸录入相关的公共方法
 */
public class Util {

    /**
     * 所列权限是否都已授予
     */
    public static boolean checkPermissionAllGranted(Context context, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
