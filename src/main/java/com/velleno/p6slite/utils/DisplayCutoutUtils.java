/*
 * Detects whether the screen has a display cutout and reads the status-bar and cutout heights. On
 * API 28 and above it asks the decor view's root window insets for a DisplayCutout. Below that it
 * picks one of four manufacturer-specific probes from Build.MANUFACTURER. Most of these probes
 * reach hidden system classes or properties by reflection. isCutoutScreen turns any Throwable from
 * these paths into false, so callers get a plain boolean.
 */
package com.velleno.p6slite.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;

import java.lang.reflect.Method;

public class DisplayCutoutUtils {
    public static boolean isCutoutScreen(Activity  activity) {
        if (activity == null)return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout displayCutout; //需要 API>=28
                // getRootWindowInsets returns null before the decor view is attached, so an early
                // call throws here and ends up as false in the catch below.
                displayCutout = activity.getWindow().getDecorView().getRootWindowInsets()
                        .getDisplayCutout();
                return displayCutout != null;
            } else {
                // The names are compared ignoring case; an empty name or any other manufacturer
                // falls through to false.
                String manufacturerName = Build.MANUFACTURER;
                if (!TextUtils.isEmpty(manufacturerName)) {
                    if ("HUAWEI".equalsIgnoreCase(manufacturerName)) {
                        return hwCutout(activity);
                    } else if ("xiaomi".equalsIgnoreCase(manufacturerName)) {
                        return xiaomiCutout(activity);
                    } else if ("oppo".equalsIgnoreCase(manufacturerName)) {
                        return oppoCutout(activity);
                    } else if ("vivo".equalsIgnoreCase(manufacturerName)) {
                        return vivoCutout(activity);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e("TAG", e.getMessage());
        }
        return false;
    }
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null)return 0;
        int result = 0;
        // The platform dimension is looked up by name; an identifier of 0 means it was not found
        // and the method returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * 通过反射机制获取华为机型的刘海屏高度
     */
    public static int getNotchSizeAtHuawei(Context context) {
        // The {0, 0} default makes every failure path below return 0 from index 1.
        int[] ret = new int[]{0, 0};
        try {
            //指定CLASS_NAME 字符串--"com.huawei.android.util.HwNotchSizeUtil"，如果目标设备中没有此class则会进入catch语句
            @SuppressLint("PrivateApi")
            Class HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The class object is passed as the receiver; Java ignores the receiver when the
            // method is static.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e("Notch", "getNotchSizeAtHuawei Exception");
        } catch (Throwable t) {
        }
        // Only the second element of the returned array is used, so callers get a single size
        // value.
        return ret[1];
    }
    public static boolean hwCutout(Activity activity){
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The unboxing cast throws on a null or non-Boolean result, and that exception becomes
            // false.
            return (boolean) get.invoke(HwNotchSizeUtil);
        }catch (Exception e){
            return false;
        }
    }

    public static boolean oppoCutout(Activity activity) {

        PackageManager pm = activity.getPackageManager();
        // This is a plain system-feature lookup with no reflection and no try block, so a null
        // activity throws to a direct caller.
        return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    @SuppressLint("PrivateApi")
    public static boolean vivoCutout(Activity activity) {
        try {
            // A hidden class is looked up by name and its isFeatureSupport is invoked with the
            // integer flag; a missing class or method prints a stack trace and gives false.
            Class cls = Class.forName("android.util.FtFeature");
            // 查询特性标志 0x00000020
            return (boolean) cls.getMethod("isFeatureSupport", int.class).invoke(cls,  32);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @SuppressLint("PrivateApi")
    public static boolean xiaomiCutout(Activity activity){
        int result = 0;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // The integer system property is read with a default of 0, so an unset property gives
            // false; only the exact value 1 counts as a cutout.
            result = (int) get.invoke(c, "ro.miui.notch", 0);
        }catch (Exception e){
           e.printStackTrace();
            return false;
        }
        return result ==1;
    }
}
