/*
 * Measures as a square whose side is the smaller of the offered width and a third of the screen
 * width left after four 5 dp margins, so three cells fit across a row. Both dimensions are forced
 * to EXACTLY before the RelativeLayout measures its children.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velleno.p6slite.utils.ScreenUtils;

/**
 * 高度与宽度相等
 */
public class SameSizeRelativeLayout extends RelativeLayout {

    private int screenWidth = 0;
    private int margin = 0;

    public SameSizeRelativeLayout(Context context) {
        this(context, null);
    }

    public SameSizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ScreenUtils.getScreenWidth(context);
        margin = ScreenUtils.dip2px(context, 5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a 1080 px screen and a 15 px margin, the cap is ceil((1080 - 60) / 3.0) = 340, and
        // an offered width of 500 becomes 340.
        int width= (int) Math.min(MeasureSpec.getSize(widthMeasureSpec), Math.ceil((screenWidth-margin*4)/3.0));
        int widthMode = MeasureSpec.EXACTLY;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
        // Height reuses the width and the EXACTLY mode, which makes the layout square whatever
        // height the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
