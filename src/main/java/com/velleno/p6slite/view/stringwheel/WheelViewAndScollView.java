/*
 * Wraps the string wheel for use inside a ScrollView that is handed in through setScrollView. Each
 * touch first tells that ScrollView whether it may intercept, then the wheel handles the event as
 * usual.
 */
package com.velleno.p6slite.view.stringwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * String wheel inside a ScrollView: while the wheel is touched the ScrollView does not take the
 * vertical drag.
 */
public class WheelViewAndScollView extends WheelView {
    private ScrollView scrollView;

    public WheelViewAndScollView(Context context) {
        super(context);
    }

    public WheelViewAndScollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelViewAndScollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollView != null) {
            int action = event.getActionMasked();
            // On down and move the ScrollView is told not to intercept, so vertical drags turn the
            // wheel. Up and cancel release that block.
            scrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
