/*
 * Checks whether a package is installed, and opens a store's details page for a given package
 * through a market: ACTION_VIEW intent that can be limited to one store app. Launch failures are
 * logged instead of thrown.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 应用市场更新
 */
public class UpdateUtil {

    /**
     * 是否安装了某个应用
     */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that cannot be found, so
            // reaching the next line means it is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开应用市场中 appPkg 的详情页
     *
     * @param appPkg    应用包名
     * @param marketPkg 应用市场包名，为空时由系统选择
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        // An empty package name does nothing, because it would make a details URI with no id.
        if (TextUtils.isEmpty(appPkg)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            if (!TextUtils.isEmpty(marketPkg)) {
                // With a store package set, only that app may take the intent. If it is not
                // installed, startActivity throws and the catch below logs it.
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Failures such as ActivityNotFoundException, when no store handles market:, are
            // caught and logged, so the caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("UpdateUtil", "launchAppDetail: " + e.getMessage());
        }
    }
}
