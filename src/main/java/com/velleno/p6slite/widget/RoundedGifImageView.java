/*
 * Draws an ImageView's content clipped to a rounded rectangle that uses one radius for all four
 * corners. The radius comes from the XML attribute read in init or from setCornerRadius. The clip
 * path is rebuilt from the current size whenever the size or the radius changes, and onDraw
 * applies it around the parent's drawing. The scale type is forced to CENTER_CROP so the image
 * fills the clipped area.
 */
package com.velleno.p6slite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velleno.p6slite.R;

public class RoundedGifImageView extends ImageView {
    /**
     * Radius in pixels for every corner; zero or a negative value turns clipping off completely.
     */
    private float cornerRadius;
    private Path clipPath;
    private RectF rectF;

    /**
     * 构造函数
     */
    public RoundedGifImageView(Context context) {
        super(context);
        cornerRadius = 0;
        clipPath = new Path();
        rectF = new RectF();
        init(context, null);
    }

    public RoundedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = 0;
        clipPath = new Path();
        rectF = new RectF();
        init(context, attrs);
    }

    public RoundedGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = 0;
        clipPath = new Path();
        rectF = new RectF();
        init(context, attrs);
    }

    /**
     * 初始化属性
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            try {
                // 读取统一圆角半径（RoundedImageView 样式的第 3 项）
                cornerRadius = a.getDimension(3, 0);
            } finally {
                // Recycling in finally releases the TypedArray even if reading the dimension
                // throws.
                a.recycle();
            }
        }
        // 强制设置为CENTER_CROP，确保图片充满圆角区域
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * 大小改变时重新配置圆角路径
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is built from the view's width and height, so it must be rebuilt whenever they
        // change; before the first layout it would cover an empty rectangle.
        updateClipPath();
    }

    /**
     * 更新剪切路径
     */
    private void updateClipPath() {
        // With a non-positive radius the old path is left untouched, because onDraw then ignores
        // it.
        if (cornerRadius > 0) {
            // 设置矩形区域
            rectF.set(0, 0, getWidth(), getHeight());
            clipPath.reset();

            // 添加圆角矩形路径（不会改变图片缩放）
            clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    /**
     * 重写绘制方法，应用圆角
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count stops the clip from applying to anything drawn on this
        // canvas after the image.
        if (cornerRadius > 0) {
            // 保存画布状态
            int saveCount = canvas.save();

            // 应用圆角裁剪
            canvas.clipPath(clipPath);

            // 绘制图像（完全由系统处理，保持原有缩放逻辑）
            super.onDraw(canvas);

            // 恢复画布状态
            canvas.restoreToCount(saveCount);
        } else {
            // 无圆角时正常绘制
            super.onDraw(canvas);
        }
    }

    /**
     * 重写setImageDrawable，直接交给父类处理
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * 设置统一圆角半径
     */
    public void setCornerRadius(float radius) {
        // Equal values skip the rebuild and redraw; invalidate is needed because changing the path
        // alone does not schedule onDraw.
        if (cornerRadius != radius) {
            cornerRadius = radius;
            updateClipPath();
            invalidate();
        }
    }

    /**
     * 获取当前圆角半径
     */
    public float getCornerRadius() {
        return cornerRadius;
    }

}
