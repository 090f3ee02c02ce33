/*
 * Turns a raw YUV frame into an RGB565 Bitmap through the native FfmpegIF converter.
 */
package com.velleno.p6slite.utils;

import android.graphics.Bitmap;

import com.welteren.core.FfmpegIF;

import java.nio.ByteBuffer;

public class MediaUtils {
    public static Bitmap convertBitmap(final byte[] yuvDatas, int width, int height) {
        final int b16 = 2;//rgb565是2字节长度
        int lenS = width * height;
        // Two bytes per pixel, e.g. 640x480 needs 614400 bytes; any exception is logged and null
        // is returned.
        int lenRgb = b16 * lenS;
        Bitmap resultBitmap = null;
        try {
            byte[] rgbBuff = new byte[lenRgb];
            FfmpegIF.changeYUV2RGB565(yuvDatas, rgbBuff, width, height);
            java.nio.Buffer buffer = ByteBuffer.wrap(rgbBuff);
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            resultBitmap.copyPixelsFromBuffer(buffer);
        } catch (Exception e) {
            LogUtils.e("BaseMonitor", e.getMessage());
        }
        return resultBitmap;
    }
}
