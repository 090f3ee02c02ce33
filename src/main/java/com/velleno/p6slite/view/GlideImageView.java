/*
 * Measures an image view whose width is the screen width, read once at construction, whenever a
 * drawable is set.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velleno.p6slite.utils.ScreenUtils;

public class GlideImageView extends AppCompatImageView {
    private int screenWidth = 0;

    public GlideImageView(Context context) {
        this(context,null);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() != null) {
            // 宽度固定为屏幕宽度，高度取宽度测量规格的尺寸
            int newWidth = screenWidth;
            // Example: a width spec of 1080 gives a 1080-px height, so the view comes out square
            // when the parent offers the full screen width; without a drawable normal measuring
            // applies.
            int newHeight = MeasureSpec.getSize(widthMeasureSpec);
            // 设置View的新宽度和高度
            setMeasuredDimension(newWidth, newHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
