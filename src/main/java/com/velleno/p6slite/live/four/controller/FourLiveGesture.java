/*
 * Routes touch events on a live monitor's surface through the inherited gesture detector. It turns
 * single taps, double taps and horizontal swipes into calls on one OnFlingListener. The
 * constructor takes the monitor from the EasyMonitorView and initData attaches the touch listener.
 * The overridden callbacks then forward gestures to whatever listener setOnFlingListener last
 * stored.
 */
package com.velleno.p6slite.live.four.controller;

import android.view.MotionEvent;
import android.view.View;

import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class FourLiveGesture extends LiveGesture {

    private OnFlingListener mOnFlingListener;

    /**
     * mMonitor stays unset when easyMonitorView is null, and initData dereferences it, so a
     * non-null view is needed before initData runs.
     */
    public FourLiveGesture(View rootView, EasyMonitorView easyMonitorView) {
        super(rootView);
        if (easyMonitorView != null) {
            mMonitor = easyMonitorView.getMonitor();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        mMonitor.setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));
    }

    @Override
    protected void clickMonitor() {
        hideCover();
        if (mOnFlingListener != null) {
            mOnFlingListener.onMonitorClick();
        }
    }

    @Override
    public boolean onDoubleTapClick(MotionEvent e) {
        if (mOnFlingListener != null) {
            mOnFlingListener.onDoubleTap();
        }
        return true;
    }

    @Override
    public boolean handlerFling(MotionEvent e1, MotionEvent e2) {
        // Swipes are acted on only while the renderer's m_rate is exactly 0.0f and the rocker view
        // is shown for mPtzCap; otherwise the gesture is consumed without effect.
        if (mMonitor.glRenderer.m_rate == 0.0f) {
            if (e1 != null && e2 != null && PtzHelper.isShowRockerView(mPtzCap)) {
                // The names are crossed: x holds the vertical delta and y the horizontal one.
                // Example: a drag from (100,50) to (140,60) gives y=40 and x=10, so it counts as
                // horizontal and, being over 20, fires onFling(0); a leftward drag past 20 fires
                // onFling(1).
                float x = e2.getY() - e1.getY();
                float y = e2.getX() - e1.getX();
                float xDis = Math.abs(x);
                float yDis = Math.abs(y);
                // only horizontal swipes switch
                if (yDis > xDis) {
                    if (y > 20) {
                        mOnFlingListener.onFling(0);
                    } else if (y < -20) {
                        mOnFlingListener.onFling(1);
                    }
                }
            }
        }
        return true;
    }

    public interface OnFlingListener {
        void onFling(int direction);
        void onDoubleTap();
        void onMonitorClick();
    }

    public void setOnFlingListener(OnFlingListener listener){
        mOnFlingListener = listener;
    }
}
