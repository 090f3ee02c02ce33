/*
 * Adds a second pair of listener lists with this subclass's own listener types.
 * addChangingListener and addScrollingListener here are overloads, so the argument's type decides
 * which list it joins. Touch handling also drives the disallow flag of the ScrollView set through
 * setScrollView; without one, only WheelView's behaviour applies.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.velleno.p6slite.view.viewinterface.OnWheelAndScollChangedListener;
import com.velleno.p6slite.view.viewinterface.OnWheelAndScollScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * WheelView placed inside a ScrollView: while the wheel is touched the ScrollView does not take
 * the vertical drag, so the wheel can be turned without scrolling the page.
 */
public class WheelViewAndScollView extends WheelView {
    private ScrollView scrollView;
    private final List<OnWheelAndScollChangedListener> changedListeners = new ArrayList<>();
    private final List<OnWheelAndScollScrollListener> scrollListeners = new ArrayList<>();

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

    public void addChangingListener(OnWheelAndScollChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addScrollingListener(OnWheelAndScollScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Base listeners are called first, then this class's, with the same old and new indexes.
        super.notifyChangingListeners(oldValue, newValue);
        for (OnWheelAndScollChangedListener listener : changedListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void notifyScrollingStarted() {
        super.notifyScrollingStarted();
        for (OnWheelAndScollScrollListener listener : scrollListeners) {
            listener.onScrollingStarted(this);
        }
    }

    @Override
    protected void notifyScrollingFinished() {
        super.notifyScrollingFinished();
        for (OnWheelAndScollScrollListener listener : scrollListeners) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollView != null) {
            int action = event.getActionMasked();
            // Set for every event before the base handling: true while the gesture runs, false on
            // UP and CANCEL.
            scrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
