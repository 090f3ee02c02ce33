/*
 * Converts between dp, sp and pixels using the display metrics' density and scaled density, and
 * reads screen, status bar and navigation bar sizes. It also measures views that may not be laid
 * out yet. Around a dialog, it dims or restores the window by toggling FLAG_DIM_BEHIND together
 * with the window alpha.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; at density
        // 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, int dpValue) {
        return dip2px(context, (float) dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 is 10.18 + 0.5, truncated to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so sp values grow with system font
        // scaling.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕真实高度（包含状态栏和导航栏）
     */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize reports the full display size, which getRealHeight compares with the
        // display-metrics height.
        display.getRealSize(point);
        return point.y;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Reads the framework's dimension resource by name and returns 0 when the resource is
        // absent.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 有导航栏占用屏幕空间时返回导航栏高度，否则返回 0
     */
    public static int getNavigationBarHeightIfRoom(Context context) {
        int realHeight = getRealHeight(context);
        int screenHeight = getScreenHeight(context);
        // This returns 0 only when the real and app heights are equal.
        if (realHeight - screenHeight <= getStatusBarHeight(context) && realHeight == screenHeight) {
            return 0;
        }
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        int navHeight = resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
        // The result is capped at the height difference. For example, a 2400 px real height, a
        // 2280 px app height and a 126 px bar resource give min(126, 120) = 120.
        return realHeight > screenHeight ? Math.min(navHeight, realHeight - screenHeight) : 0;
    }

    /**
     * 测量 View 的高度（未布局时先按 UNSPECIFIED 测量）
     */
    public static int getMeasureHeight(View view) {
        if (view == null) return 0;
        // A laid-out view reports its actual height. Otherwise it is measured with no constraint
        // and the measured height is returned.
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /**
     * 弹窗显示时窗口变暗
     */
    public static void dimWindow(Window window) {
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        // alpha sets the opacity of this window itself, while FLAG_DIM_BEHIND dims what lies
        // behind it. recoverWindow resets both.
        lp.alpha = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * 弹窗关闭后恢复窗口亮度
     */
    public static void recoverWindow(Window window) {
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }
}
