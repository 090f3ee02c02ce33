/*
 * Maps touches on one View to onStart on press and onStop on release or cancel, with no timing.
 * Every event is consumed, and all other actions are ignored.
 */
package com.velleno.p6slite.live.helper;

import android.view.MotionEvent;
import android.view.View;

public class PtzTouchWrapper {
    View mView;

    public PtzTouchWrapper(View view) {
        mView = view;
    }


    public void setPtzTouchCallback(OnPtzTouchCallback callback) {
        // The callback is captured by the listener rather than stored, so calling this again
        // replaces it. A null callback still consumes touches but reports nothing.
        mView.setOnTouchListener((v, event) -> {
            handleTouchEvent(event, callback);
            return true;
        });
    }

    private void handleTouchEvent(MotionEvent event, OnPtzTouchCallback callback) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onStop();
                }
                break;
            default:
                break;
        }
    }

    public interface OnPtzTouchCallback {
        void onStart();

        void onStop();
    }
}
