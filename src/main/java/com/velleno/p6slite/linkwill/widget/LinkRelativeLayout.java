/*
 * RelativeLayout whose constructors all chain to the three-argument one, so setClipChildren(false)
 * is applied however the view is created and children may draw beyond its bounds.
 */
package com.velleno.p6slite.linkwill.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 预览画面容器：视频、人形框等叠在其中，由 GestureViewBinder 整体缩放、平移。
 * 子 View 超出自身范围时不裁剪，缩放后画面完整可见。
 */
public class LinkRelativeLayout extends RelativeLayout {

    public LinkRelativeLayout(Context context) {
        this(context, null);
    }

    public LinkRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }
}
