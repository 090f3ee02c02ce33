/*
 * Connects touch handling for two monitor views, the main one and the lower one. Touches on the
 * main monitor feed the inherited mGestureDetector; touches on the lower monitor feed a separate
 * detector whose single tap calls clickMonitor and whose double tap is consumed with no action.
 * initView fills both monitor fields, so it must run before initData attaches the listeners.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.MotionEvent;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class DualLiveGesture extends LiveGesture {
    Monitor mMonitorDown;


    public DualLiveGesture(View rootView) {
        super(rootView);
    }

    protected void initView() {
        EasyMonitorView monitorView = findViewById(R.id.live_monitor_view);
        EasyMonitorView monitorViewDown = findViewById(R.id.live_monitor_view_down);
        mMonitor = monitorView.getMonitor();
        mMonitorDown = monitorViewDown.getMonitor();
    }

    protected void initData() {
        mMonitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mMonitorDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetectorDown.onTouchEvent(event);
            }
        });
    }

    /**
     * Returning true from onDoubleTap consumes the double tap on the lower monitor without any
     * further action.
     */
    private GestureDetector.SimpleOnGestureListener onGestureListenerDown = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clickMonitor();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return true;
        }
    };

    /**
     * Field initializers run in textual order, so onGestureListenerDown is already set when this
     * detector is built. The touch listener reads this field only when a touch arrives.
     */
    GestureDetector mGestureDetectorDown = new GestureDetector(mContext, onGestureListenerDown);
}
