/*
 * Reads screen size from the real display metrics and converts pixels to dp using the current
 * density.
 */
package cn.jiguang.jgssp.adapter.toutiao.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Real metrics cover the full display, system bars included. Without a WindowManager
            // the resource metrics are copied instead, and these may exclude those bars.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * 屏幕高度（px），包含状态栏
     */
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * 屏幕宽度（dp）
     */
    public static float getScreenWidthDp(Context context) {
        return pxToDp(context, getScreenWidth(context));
    }

    /**
     * 状态栏高度（px），取不到时为0
     */
    public static float getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the system dimen by name; an id of 0 means it was not found, so the height
        // falls back to 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static float pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // A zero density would give infinity, so the pixel value is returned unchanged.
        return density > 0 ? px / density : px;
    }
}
