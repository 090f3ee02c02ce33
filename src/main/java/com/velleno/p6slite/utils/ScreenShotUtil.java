/*
 * Renders a laid-out View into an ARGB bitmap and writes it as a full-quality JPEG under
 * MediaManager.SCREEN_SHOT_PATH. The base folder is the app's external files directory, or its
 * internal files directory when external storage is unavailable.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * View 截图
 */
public class ScreenShotUtil {

    /**
     * 把 View 绘制为图片，保存为 外部私有目录/p6slite/screenshot/名称.jpg，失败返回 null
     */
    public static File captureViewToFile(Context context, View view, String name) {
        // A view that has not been laid out has zero size and cannot back a bitmap, so null is
        // returned.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base.getAbsolutePath() + MediaManager.SCREEN_SHOT_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Without a name the current time in milliseconds is used. A ".zip" in the name is
        // removed, so "log.zip" becomes "log" plus the image extension.
        String fileName = (name == null ? String.valueOf(System.currentTimeMillis()) : name.replace(".zip", ""))
                + MediaManager.IMAGE_TYPE;
        File file = new File(dir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            LogUtils.e("ScreenShotUtil", "captureViewToFile: " + e.getMessage());
            return null;
        } finally {
            // The bitmap is recycled on both success and failure.
            bitmap.recycle();
        }
        return file;
    }
}
