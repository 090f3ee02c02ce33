/*
 * Caps the measured height at half of an available screen height, computed once in the constructor
 * from the real screen height minus a converted default_48_dip dimension.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;

/**
 * 高度最多占屏幕一半
 */

public class SameSizeTextView extends AppCompatTextView {
    int screenHeight=0;
    public SameSizeTextView(Context context) {
        this(context,null);
    }

    public SameSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SameSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fixed at construction, so later rotation or resizing does not change the cap.
        screenHeight = ScreenUtils.getRealHeight(context)- ScreenUtils.dip2px(context, getResources().getDimension(R.dimen.default_48_dip));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Despite their names, these hold the spec sizes, not the modes; super.onMeasure is not
        // called, so the size comes straight from the specs and the text does not affect it.
        int widthMode = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getSize(heightMeasureSpec);
        int realHeight=heightMode;
        // With screenHeight 1800 the cap is 900, so an offered height of 1200 is measured as 900
        // and one of 700 stays 700.
        if(heightMode>Math.ceil(screenHeight/2.0)){
            realHeight= (int) Math.ceil(screenHeight/2.0);
        }
        setMeasuredDimension(widthMode, realHeight);
    }
}
