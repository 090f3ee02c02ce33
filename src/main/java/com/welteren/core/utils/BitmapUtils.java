/*
 * Decodes images from resources or file paths at reduced memory cost and resizes them to an exact
 * size. Each decoder first reads only the image bounds and picks a power-of-two sample size from
 * them. It then decodes the subsampled image, scales it to the requested width and height, and
 * recycles the intermediate bitmap.
 */
package com.welteren.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩辅助类Bitmap utility
 * Bitmap及bitmap操作相关工具类
 */
public class BitmapUtils {

    /**
     * 计算具体的压缩尺寸
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        // 如图片占用内存太大,将分辨率压缩
        // 原始图片的宽、高
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Example: for a 4000x3000 image and a 500x500 request the halves are 2000 and 1500; at 1
        // and at 2 both halves still exceed 500, so the size doubles to 4, where 1500/4 = 375 no
        // longer does. 4 is returned and the decode comes out near 1000x750.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 压缩尺寸总是2的n次方
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * 按指定尺寸缩放bitmap,如果scale了,recycle该bitmap
     */
    private static Bitmap createScaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        // The output is exactly reqWidth by reqHeight, so the aspect ratio is not kept. When the
        // platform hands back the same instance because the sizes already match, that bitmap must
        // not be recycled, hence the identity check.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;

    }

    /**
     * 计算bitmap的压缩尺寸后,解析图片
     *
     * @param res       resources对象
     * @param resId     资源id
     * @param reqWidth  目标宽度
     * @param reqHeight 目标高度
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置成了true,不占用内存，只获取bitmap宽高
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap but fills outWidth and outHeight. If
        // the resource cannot be decoded they are -1, the sample size stays 1 and the second
        // decode returns null.
        BitmapFactory.decodeResource(res, resId, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        if (bitmap != null) {
            bitmap = createScaleBitmap(bitmap, reqWidth, reqHeight);
        }
        return bitmap;
    }


    /**
     * 按文件路径,以压缩后的尺寸解析图片
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置成了true,不占用内存，只获取bitmap宽高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 使用获取到的options值再次解析图片
        options.inJustDecodeBounds = false;
        // Same two-pass flow as the resource variant; a missing or undecodable path makes this
        // return null.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            bitmap = createScaleBitmap(bitmap, reqWidth, reqHeight);
        }
        return bitmap;
    }
}
