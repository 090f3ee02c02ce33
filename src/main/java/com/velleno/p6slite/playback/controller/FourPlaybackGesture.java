/*
 * Turns touches on a Monitor into playback events through a GestureDetector. A single tap reports
 * onMonitorClick and a double tap reports onDoubleTap. A mainly horizontal fling over the
 * threshold reports onFling(0) when moving right and onFling(1) when moving left.
 * setGestureDetector must be called to hook a monitor; until a listener is set, gestures are
 * consumed but not reported.
 */
package com.velleno.p6slite.playback.controller;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.four.controller.FourLiveGesture;

/**
 * 回放手势控制器
 */
public class FourPlaybackGesture extends BasePlaybackController {
    /**
     * Pixel distance along X that a fling must exceed, with the limit itself excluded.
     */
    protected static final int FLING_MIN_DISTANCE = 20;
    /**
     * 手势滑动监听器，监听监控区域发生的手势事件
     */
    protected FourLiveGesture.OnFlingListener mOnFlingListener;

    public FourPlaybackGesture(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
    }

    /**
     * 手势监听器
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handlerFling(e1, e2);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return onDoubleTapClick(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clickMonitor();
            return true;
        }
    };

    /**
     * 手势识别工具类
     */
    protected final GestureDetector mGestureDetector = new GestureDetector(mContext, onGestureListener);

    /**
     * 设置滑动屏幕识别器
     */
    public void setGestureDetector(Monitor monitor) {
        // Returns the detector's result as the touch listener's, so the detector decides whether
        // each event is consumed.
        monitor.setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));
    }

    /**
     * 设置手势滑动监听器
     *
     * @param listener 滑动监听器
     */
    public void setOnFlingListener(FourLiveGesture.OnFlingListener listener) {
        this.mOnFlingListener = listener;
    }

    /**
     * 监控单击事件
     */
    protected void clickMonitor() {
        // No listener means the tap is still consumed but goes nowhere.
        if (mOnFlingListener != null) {
            mOnFlingListener.onMonitorClick();
        }
    }

    public boolean onDoubleTapClick(final MotionEvent e) {
        if (mOnFlingListener != null) {
            mOnFlingListener.onDoubleTap();
        }
        // Returns true even without a listener, which consumes the double tap.
        return true;
    }

    /**
     * Only the start and end points count, not velocity. Example: dx 30 and dy 10 gives
     * onFling(0), dx -25 and dy 5 gives onFling(1), dx 15 gives nothing, and dx 30 with dy 40 is
     * vertical and ignored.
     */
    public boolean handlerFling(MotionEvent e1, MotionEvent e2) {
        float motionY = e2.getY() - e1.getY();// Y轴移动距离
        float motionX = e2.getX() - e1.getX();// X轴移动距离
        float absMotionY = Math.abs(motionY);
        if (mOnFlingListener != null && Math.abs(motionX) > absMotionY) {// 主要响应X轴的滑动，即响应水平滑动事件
            if (motionX > FLING_MIN_DISTANCE) {
                mOnFlingListener.onFling(0);
            } else if (motionX < -FLING_MIN_DISTANCE) {
                mOnFlingListener.onFling(1);
            }
        }
        return true;
    }
}
