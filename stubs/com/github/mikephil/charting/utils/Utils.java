// Stand-in for MPAndroidChart (not served): unit conversion and text measuring for the charts.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

public final class Utils {

    private static final Rect TEXT_BOUNDS = new Rect();

    private Utils() {
    }

    /** dp to px with the display density of the running system. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text == null ? "" : text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        String s = text == null || text.isEmpty() ? "0" : text;
        paint.getTextBounds(s, 0, s.length(), TEXT_BOUNDS);
        return TEXT_BOUNDS.height();
    }

    /** Width of the widest and height of the tallest of the given texts. */
    public static float[] measure(Paint paint, Iterable<String> texts) {
        float w = 0f, h = 0f;
        for (String t : texts) {
            w = Math.max(w, calcTextWidth(paint, t));
            h = Math.max(h, calcTextHeight(paint, t));
        }
        return new float[]{w, h};
    }
}
