/*
 * Converts dp to px for float and int inputs by forwarding to ScreenUtils.dip2px, with no logic of
 * its own.
 */
package com.velleno.p6slite.utils;

import android.content.Context;

/**
 * dp 与 px 换算，与 ScreenUtils 相同
 */
public class DimensionConvert {

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }

    public static int dip2px(Context context, int dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }
}
