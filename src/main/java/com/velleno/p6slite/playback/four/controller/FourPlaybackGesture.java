/*
 * Turns touches on a Monitor into events for an OnFlingListener: a confirmed single tap calls
 * onMonitorClick, a double tap calls onDoubleTap, and a mostly horizontal fling calls onFling with
 * 0 for right or 1 for left. Touches reach the detector only after setGestureDetector has been
 * called with the monitor. Each handler returns true, so the detector consumes every gesture it
 * sees.
 */
package com.velleno.p6slite.playback.four.controller;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.four.controller.FourLiveGesture;

public class FourPlaybackGesture extends BaseFourPlaybackController {

    protected FourLiveGesture.OnFlingListener mOnFlingListener;
    /**
     * Minimum horizontal travel, in MotionEvent pixel coordinates, before a fling counts as a
     * swipe.
     */
    protected static final int FLING_MIN_DISTANCE = 20;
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
     * Field initialisers run after the super constructor returns, so the detector is built with
     * whatever mContext the base constructor assigned.
     */
    protected final GestureDetector mGestureDetector = new GestureDetector(mContext, onGestureListener);

    public FourPlaybackGesture(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
    }

    public void setGestureDetector(Monitor monitor) {
        // The listener returns the detector's result, so the monitor's own touch handling only
        // sees events the detector does not consume.
        monitor.setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));
    }

    public void setOnFlingListener(FourLiveGesture.OnFlingListener listener) {
        this.mOnFlingListener = listener;
    }

    protected void clickMonitor() {
        if (mOnFlingListener != null) {
            mOnFlingListener.onMonitorClick();
        }
    }

    public boolean onDoubleTapClick(MotionEvent e) {
        if (mOnFlingListener != null) {
            mOnFlingListener.onDoubleTap();
        }
        return true;
    }

    /**
     * Example: e1 at (100,200) and e2 at (150,210) give disx=50 and disy=10; horizontal travel
     * dominates and 50 > 20, so onFling(0) is called. A mostly vertical fling, or one with |disx|
     * <= 20, is ignored.
     */
    public boolean handlerFling(MotionEvent e1, MotionEvent e2) {
        if (mOnFlingListener == null) {
            return true;
        }
        float disy = e2.getY() - e1.getY();
        float disx = e2.getX() - e1.getX();
        float absdisY = Math.abs(disy);
        if (Math.abs(disx) > absdisY) {
            if (disx > FLING_MIN_DISTANCE) {
                //向右滑
                mOnFlingListener.onFling(0);
            } else if (disx < -FLING_MIN_DISTANCE) {
                //向左滑
                mOnFlingListener.onFling(1);
            }
        }
        return true;
    }

}
