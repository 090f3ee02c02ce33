/*
 * Draws a semi-transparent dark overlay across the whole view, cuts a transparent circle out of
 * its centre and draws a bitmap icon inside that circle. The icon resource and its size come from
 * styleable attributes read once in the constructor. onSizeChanged updates the centre point, which
 * onDraw uses. Without an icon resource nothing at all is drawn, not even the overlay.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velleno.p6slite.R;

public class CenterImageMaskView extends View {
    private Bitmap centerBitmap;
    private Paint maskPaint;
    private float centerX, centerY;
    /**
     * In pixels, the side of the square the icon is scaled into and the diameter of the cut-out
     * circle; replaced by the attribute value, with 200 as fallback.
     */
    private int iconSize = 200; // 图标大小

    public CenterImageMaskView(Context context) {
        this(context, null);
    }

    public CenterImageMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterImageMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initPaint();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CenterImageMaskView);
        // 下标1：中心图标资源
        int resId = a.getResourceId(1, 0);
        if (resId != 0) {
            centerBitmap = BitmapFactory.decodeResource(getResources(), resId);
        }
        // 下标0：图标大小
        iconSize = a.getDimensionPixelSize(0, 200);
        a.recycle();
    }

    private void initPaint() {
        // A software layer gives the view its own bitmap, so the CLEAR circle in onDraw erases
        // only overlay pixels and whatever lies behind the view shows through the hole.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.argb(0x66, 0, 0, 0)); // 蒙层颜色和透明度
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerBitmap == null) return;

        // 1. 绘制全屏蒙层
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);

        // 2. 在蒙层上挖出中心圆形区域
        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Example: a 1080×1920 view with iconSize 200 clears a radius-100 circle around (540,
        // 960).
        canvas.drawCircle(centerX, centerY, iconSize / 2f, clearPaint);
        clearPaint.setXfermode(null);

        // 3. 在挖空区域中心绘制图标
        float left = centerX - iconSize / 2f;
        float top = centerY - iconSize / 2f;
        Rect src = new Rect(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());
        // The whole bitmap is stretched into an iconSize square at the same centre, (440,
        // 860)–(640, 1060) in the example above, so a non-square image is distorted.
        Rect dst = new Rect((int) left, (int) top, (int) (left + iconSize), (int) (top + iconSize));
        canvas.drawBitmap(centerBitmap, src, dst, null);
    }
}
