/*
 * Turns touches on one View into click, long-press-start and long-press-stop callbacks, using the
 * same 400 ms threshold for the scheduled start and the elapsed-time check on release. No touches
 * are handled until setPtzClickListener installs the touch listener.
 */
package com.velleno.p6slite.live.helper;

import android.view.MotionEvent;
import android.view.View;

public class PtzClickWrapper {
    public static final int LONG_CLICK_INTERVAL_TIME = 400;//ms
    private View mView;
    private OnPtzClickListener mClickListener;
    private long mStartTime;
    /**
     * Fires only if the finger is still down 400 ms after ACTION_DOWN, because a shorter press
     * removes it from the View's queue first.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            mClickListener.onLongClickStart();
        }
    };

    public PtzClickWrapper(View view) {
        mView = view;
    }

    public void setPtzClickListener(OnPtzClickListener callback) {
        this.mClickListener = callback;
        mView.setOnTouchListener((v, event) -> {
            handleTouchEvent(event);
            return true;
        });
    }

    private void handleTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartTime = System.currentTimeMillis();
                // The time stored in mStartTime is the reference that the release branch measures
                // against.
                mView.postDelayed(delayRunnable, LONG_CLICK_INTERVAL_TIME);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long duration = System.currentTimeMillis() - mStartTime;
                // Example: lifting after 250 ms gives onClick, and the scheduled start is
                // cancelled. Lifting after 600 ms gives onLongClickStop, after onLongClickStart
                // ran at 400 ms. A cancel event takes the same path as a lift.
                if (duration < LONG_CLICK_INTERVAL_TIME) {
                    mClickListener.onClick();
                    mView.removeCallbacks(delayRunnable);
                } else {
                    mClickListener.onLongClickStop();
                }
                break;
            default:
                break;
        }
    }

    public interface OnPtzClickListener {
        void onClick();

        void onLongClickStart();

        void onLongClickStop();
    }
}
