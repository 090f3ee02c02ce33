/*
 * Turns a captured camera bitmap upright for portrait display and mirrors front-camera shots.
 */
package com.velleno.p6slite.mall.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 拍照图片的方向处理
 */
public class BitmapUtils {

    /**
     * 相机传感器输出为横向，竖屏拍摄时需要旋转：后置摄像头（0）顺时针转 90 度；
     * 前置摄像头（1）转 270 度并左右翻转，得到与预览一致的画面。
     */
    public static Bitmap setTakePicktrueOrientation(int cameraId, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (cameraId == 1) {
            matrix.postRotate(270);
            // postScale after the rotation mirrors the already rotated image left to right.
            matrix.postScale(-1, 1);
        } else {
            matrix.postRotate(90);
        }
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // Running out of memory gives null, as does a null input, so callers must handle null.
            return null;
        }
    }
}
