/*
 * Resizes, crops and JPEG-compresses Android bitmaps, and maps EXIF orientation codes to rotation
 * angles. The size-limiting methods re-encode at falling JPEG quality, starting at 100 and
 * dropping by 10 each pass, until the byte output fits a kilobyte bound. The clip methods crop 60
 * percent of the width through cropBitmap, then stretch the result back to the original size
 * through scaleBitmap. compressBitmap first shrinks by the integer factor from getRatioSize, then
 * applies the quality loop and decodes the bytes back into a bitmap.
 */
package com.velleno.p6slite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * 压缩图片
     * @param srcImagePath
     * @param dstWidth
     * @param dstHeight
     * @return
     */
    public static byte[] sizeCompress(String srcImagePath, int dstWidth, int dstHeight) {
        //通过路径获取图片对象
        Bitmap bitmap = BitmapFactory.decodeFile(srcImagePath);
        // Drawing the decoded image into this fixed-size target stretches it to dstWidth ×
        // dstHeight, ignoring the source aspect ratio.
        Bitmap target = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        //创建目标图片矩形
        Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
        //最后一个参数在此处没用，填null
        canvas.drawBitmap(bitmap, null, dstRect, null);

        //通过循环让压缩后的位图文件大小控制在指定范围
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The check divides with integers, so the loop stops once the size is below 31 × 1024
        // bytes, e.g. 31,000 bytes gives 30 and passes.
        int options1 = 100;
        target.compress(Bitmap.CompressFormat.JPEG, options1, baos);
        //长度大于30KB
        while ((baos.toByteArray().length / 1024) > 30) {
            baos.reset();
            //每压缩一次减少10%
            options1 -= 10;
            target.compress(Bitmap.CompressFormat.JPEG, options1, baos);
        }
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }

    /**
     * 压缩图片
     * @param bitmap
     * @return
     */
    public static byte[] sizeCompress(Bitmap bitmap) {
        //通过循环让压缩后的位图文件大小控制在指定范围
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Same quality loop with a 20 KB bound, applied to the given bitmap without resizing.
        int options1 = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options1, baos);
        //长度大于20KB
        while ((baos.toByteArray().length / 1024) > 20) {
            baos.reset();
            //每压缩一次减少10%
            options1 -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options1, baos);
        }
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }

    /**
     * 裁剪掉右侧，保留左侧60%
     * @param bitmap
     * @return
     */
    public static Bitmap clipRightBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        //获取图片长宽
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //裁剪60%主体部分
        int left = 0;
        int top = 0;
        // Here the third cropBitmap argument is a width, so 0.6 × width keeps the left 60 percent,
        // e.g. 1000 px keeps columns 0–599.
        int right = (int) (width * 0.60);
        int bottom = height;
        Bitmap crop_bitmap = cropBitmap(bitmap, left, top, right, bottom);
        //放大
        Bitmap scale_bitmap = scaleBitmap(crop_bitmap, width, height);
        return scale_bitmap;
    }

    /**
     * 裁剪掉左侧，保留右侧60%
     * @param bitmap
     * @return
     */
    public static Bitmap clipLeftBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        //获取图片长宽
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //裁剪右侧60%主体部分
        int left = (int) (width * 0.40);
        int top = 0;
        int right = width - left;
        int bottom = height;
        Bitmap crop_bitmap = cropBitmap(bitmap, left, top, right, bottom);
        //放大
        Bitmap scale_bitmap = scaleBitmap(crop_bitmap, width, height);
        return scale_bitmap;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, int left, int top, int width, int height) {
        // Turns left, top, width and height into a Rect, and cuts that region from the source.
        Rect rect = new Rect(left, top, left + width, top + height);
        Bitmap crop_bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        return crop_bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        // Filtering is on, so the stretched crop is interpolated.
        Bitmap scale_bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        return scale_bitmap;
    }

    /**
     * 压缩至 1M
     * @param bitmap
     * @return
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        //图片超过1M的压缩代码
        int compressScaleSize = getRatioSize(bitmap.getWidth(), bitmap.getHeight());
        // Integer division by the ratio, e.g. 3000×2000 with ratio 3 gives 1000×666.
        Bitmap bitmapBg = Bitmap.createBitmap(bitmap.getWidth() / compressScaleSize, bitmap.getHeight() / compressScaleSize, Bitmap.Config.ARGB_8888);
        Canvas canvasTmp = new Canvas(bitmapBg);
        canvasTmp.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth() / compressScaleSize, bitmap.getHeight() / compressScaleSize), null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmapBg.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Bound is 1000 KB, again using whole-kilobyte division.
        while (baos.toByteArray().length / 1024 > 1000) {
            baos.reset();
            options -= 10;
            bitmapBg.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        byte[] bytes = baos.toByteArray();
        // Decodes the compressed JPEG bytes back into a new bitmap for display.
        Bitmap bitmapShow = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes), null, null);
        return bitmapShow;
    }

    public static int getRatioSize(int bitWidth, int bitHeight) {
        // 图片最大分辨率
        int imageHeight = 1280;
        // Only the longer side is compared, to 960 for wide images and 1280 for tall ones. Square
        // images keep ratio 1, and the ratio truncates, e.g. a width of 2000 gives 2.
        int imageWidth = 960;
        // 缩放比
        int ratio = 1;
        // 缩放比,由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        if (bitWidth > bitHeight && bitWidth > imageWidth) {
            // 如果图片宽大于高，以图片宽为基准
            ratio = bitWidth / imageWidth;
        } else if (bitWidth < bitHeight && bitHeight > imageHeight) {
            // 如果图片高大于宽，以图片高为基准
            ratio = bitHeight / imageHeight;
        }
        // 最小比率为1
        if (ratio <= 0) {
            ratio = 1;
        }
        return ratio;
    }

    public static int getRotateDegreeFromOrientation(int orientation) {
        int degree = 0;
        // Flip codes share the angle of their matching rotation. Any code not listed, including
        // normal, gives 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:// 垂直翻转
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }
}
