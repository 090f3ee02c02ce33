/*
 * Adds nothing to RoundedGifImageView; its three constructors pass their arguments straight
 * through, so it can be created in code or inflated from layout XML with or without a style.
 */
package com.velleno.p6slite.linkwill.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velleno.p6slite.widget.RoundedGifImageView;

/**
 * 圆角图片（设备封面、云存储缩略图），圆角半径取 riv_cornerRadius。
 */
public class RoundedImageView extends RoundedGifImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
