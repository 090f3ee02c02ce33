/*
 * Draws a laid-out View into a bitmap and saves it to the shared photo album through MediaManager,
 * choosing the Android 10+ path or the older one by SDK level. It returns MediaManager's result
 * and frees the bitmap afterwards.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

/**
 * View 相关
 */
public class ViewUtils {

    /**
     * 把 View（如设备二维码布局）保存为图片到系统相册 Pictures/P6SLite，文件名为 did_时间.jpg
     */
    public static boolean viewSaveToImage(Context context, View view, String did) {
        // A width or height of 0 means the view has not been laid out; a zero-sized bitmap cannot
        // be created, so false is returned first.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first so that transparent parts of the view come out white in the saved
        // image.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // The file name is did, an underscore, TimeUtils.getFormatTime1() and the
        // MediaManager.IMAGE_TYPE suffix.
        String fileName = did + "_" + TimeUtils.getFormatTime1() + MediaManager.IMAGE_TYPE;
        boolean ret;
        // SDK 29 is Android 10, where scoped storage starts, hence two MediaManager routes; both
        // get the same folder constant.
        if (Build.VERSION.SDK_INT >= 29) {
            ret = MediaManager.shareImg2AlbumAboveOS10(context, bitmap, fileName, MediaManager.OS_10_DID_QR_PATH);
        } else {
            ret = MediaManager.shareImg2AlbumBelowOS10(context, bitmap, fileName, MediaManager.OS_10_DID_QR_PATH);
        }
        // The bitmap is recycled straight after saving, so both MediaManager calls must be
        // finished with it by the time they return.
        bitmap.recycle();
        return ret;
    }
}
