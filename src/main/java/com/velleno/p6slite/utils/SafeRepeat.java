/*
 * Calls a callback repeatedly through the given View's message queue. The runnable invokes the
 * callback, then reposts itself after mInterval milliseconds, until stop removes the pending post.
 */
package com.velleno.p6slite.utils;

import android.view.View;

public class SafeRepeat {
    private View mView;
    private Runnable repeatRunnable;
    private int mInterval;
    private RepeatCallback mCallback;

    public interface RepeatCallback {
        void onRepeat();
    }

    public SafeRepeat(View view) {
        this.mView = view;
        this.repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onRepeat();
                }
                if (mView != null) {
                    mView.postDelayed(repeatRunnable, mInterval);
                }
            }
        };
    }

    /**
     * The first call comes after one interval, not at once. The interval and callback live in
     * fields that the runnable reads, so they apply to every later run.
     */
    public void repeat(int interval, RepeatCallback callback) {
        this.mInterval = interval;
        this.mCallback = callback;
        View delayView = mView;
        delayView.postDelayed(repeatRunnable, interval);
    }

    public void stop() {
        View delayView = mView;
        if (delayView != null && repeatRunnable != null) {
            delayView.removeCallbacks(repeatRunnable);
        }
    }
}
