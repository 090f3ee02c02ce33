/*
 * Reads the default display's size in pixels and resets the app's resource density to the system's
 * initial display density. The width and height getters each fill a fresh DisplayMetrics from the
 * WindowManager's default display and return 0 when that service is missing. setDefaultDisplay
 * takes its density from getDefaultDisplayDensity, which calls the hidden window manager service
 * by reflection.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtil {
    private final static String TAG = "DisplayUtil";

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        }
        return 0;
    }

    public static void setDefaultDisplay(Context context){
        Configuration originConfig = context.getResources().getConfiguration();
        // getDefaultDisplayDensity returns -1 when its reflective lookup fails.
        int targetDensity = getDefaultDisplayDensity();
        originConfig.densityDpi = targetDensity;
        // The edited Configuration is re-applied with the current display metrics, so resources
        // loaded after this call use the new densityDpi.
        context.getResources().updateConfiguration(originConfig, context.getResources().getDisplayMetrics());
    }
    public static int getDefaultDisplayDensity() {
        // -1 is returned when any reflective step throws or the call returns null.
        int density = -1;
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService");
            method.setAccessible(true);
            // getWindowManagerService is invoked with the class as receiver and yields the service
            // object whose runtime class supplies the next method.
            Object iwindowManager = method.invoke(clazz);
            Method getInitialDisplayDensity = iwindowManager.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensity.setAccessible(true);
            // The density is requested for Display.DEFAULT_DISPLAY only.
            Object result = getInitialDisplayDensity.invoke(iwindowManager, Display.DEFAULT_DISPLAY);
            if (result != null) {
                density = (int) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return density;
    }


}
