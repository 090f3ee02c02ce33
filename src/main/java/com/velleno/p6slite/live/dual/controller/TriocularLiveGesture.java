/*
 * Routes touches on the four-monitor live view to gesture detectors. mMonitor keeps the base class
 * detector, while mMonitorDown and mMonitorDownFaker share a second detector; its single tap calls
 * clickMonitor and its double tap is consumed with no action. initView must bind the monitors
 * before initData attaches the listeners, and mMonitorFaker is looked up but gets no touch
 * listener.
 */
package com.velleno.p6slite.live.dual.controller;

import android.view.MotionEvent;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class TriocularLiveGesture extends LiveGesture {
    Monitor mMonitorFaker;
    Monitor mMonitorDown;
    Monitor mMonitorDownFaker;

    /**
     * Shared by the two lower monitors, so a tap on either one has the same effect.
     */
    private GestureDetector.SimpleOnGestureListener onGestureListenerDown = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clickMonitor();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returning true consumes the double tap, so on the lower monitors it does nothing.
            return true;
        }
    };
    /**
     * Created once the super constructor returns; the touch listeners read this field only when a
     * touch arrives, not when they are attached.
     */
    GestureDetector mGestureDetectorDown = new GestureDetector(mContext, onGestureListenerDown);

    public TriocularLiveGesture(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        EasyMonitorView monitorView = (EasyMonitorView) findViewById(R.id.live_monitor_view);
        EasyMonitorView monitorViewFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_faker);
        EasyMonitorView monitorViewDown = (EasyMonitorView) findViewById(R.id.live_monitor_view_down);
        EasyMonitorView monitorViewDownFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_down_faker);
        // mMonitor is the base class field; the other three monitors are kept in this class.
        mMonitor = monitorView.getMonitor();
        mMonitorFaker = monitorViewFaker.getMonitor();
        mMonitorDown = monitorViewDown.getMonitor();
        mMonitorDownFaker = monitorViewDownFaker.getMonitor();
    }

    @Override
    protected void initData() {
        mMonitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The main monitor keeps the base detector, so its tap behavior comes from
                // LiveGesture.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mMonitorDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetectorDown.onTouchEvent(event);
            }
        });
        mMonitorDownFaker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetectorDown.onTouchEvent(event);
            }
        });
    }

}
