/*
 * GridView that measures its height against an effectively unbounded AT_MOST limit, so it lays out
 * every row at full height instead of a scrollable window.
 */
package com.velleno.p6slite.linkwill.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 侦测区域网格：不滚动，高度随全部格子展开，触摸由页面自己处理（pointToPosition 换算格子）。
 */
public class StationGridView extends GridView {

    public StationGridView(Context context) {
        super(context);
    }

    public StationGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StationGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within the 30 bits a MeasureSpec leaves beside its mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
