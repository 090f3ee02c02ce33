/*
 * Glide transformation that fills an outWidth by outHeight canvas with a rounded rectangle in the
 * border colour. It then paints the source over it with SRC_IN, so the image shows only inside
 * that rounded shape. The source is first scaled to cover the target and centred, then drawn inset
 * by borderWidth, leaving a coloured rim wherever the inset image does not reach the canvas edge.
 */
package com.velleno.p6slite.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornerBorderTransformation extends BitmapTransformation {

    private static final String ID = "com.example.RoundedCornerBorderTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int cornerRadius;
    private final int borderWidth;
    private final int borderColor;

    public RoundedCornerBorderTransformation(int cornerRadius, int borderWidth, int borderColor) {
        this.cornerRadius = cornerRadius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // 創建一個與目標大小相同的Bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                source,
                Math.round(source.getWidth() * Math.max((float) outWidth / source.getWidth(), (float) outHeight / source.getHeight())),
                Math.round(source.getHeight() * Math.max((float) outWidth / source.getWidth(), (float) outHeight / source.getHeight())),
                true
        );

        // 創建一個新的Bitmap，大小包括圓角和邊框
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // 設置畫筆
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        RectF rect = new RectF(0, 0, outWidth, outHeight);
        // This rounded rectangle is the alpha mask that SRC_IN keeps the image inside, so it must
        // be drawn before the bitmap.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // 在原圖上進行裁剪和繪製
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source 200×100 into 100×100 scales by max(0.5, 1) = 1, giving left -50 and top 0. With
        // borderWidth 4 the image covers x -46 to 146 and y 4 to 96, so the rim shows only along
        // the top and bottom.
        int left = (outWidth - scaledBitmap.getWidth()) / 2;
        int top = (outHeight - scaledBitmap.getHeight()) / 2;
        canvas.drawBitmap(scaledBitmap, new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()),
                new Rect(left + borderWidth, top + borderWidth, left + scaledBitmap.getWidth() - borderWidth, top + scaledBitmap.getHeight() - borderWidth),
                paint);

        // createScaledBitmap can return the source itself when the size is unchanged; only a
        // separate copy is recycled, since Glide owns the source.
        if (scaledBitmap != source) {
            scaledBitmap.recycle();
        }

        return output;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The numbers are joined without separators, e.g. radius 8, width 2 and colour -1 give
        // "fill_rounded_corner_border_82-1".
        String id = "fill_rounded_corner_border_" + cornerRadius + borderWidth + borderColor;
        messageDigest.update(id.getBytes());
    }

}
