/*
 * Wires touch handling for the five monitor views of a three-view live screen. initView pulls a
 * Monitor out of each EasyMonitorView, and initData attaches touch listeners. The main monitor
 * feeds the inherited mGestureDetector, while the lower, lower faker and third views share
 * mGestureDetectorDown, where a confirmed single tap calls clickMonitor and a double tap is
 * consumed without action. mMonitorFaker is looked up but gets no listener here.
 */
package com.velleno.p6slite.live.three.controller.faker;

import android.view.MotionEvent;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class FakerTriocularLiveGesture extends LiveGesture {

    Monitor mMonitorFaker;
    Monitor mMonitorDown;
    Monitor mMonitorDownFaker;
    Monitor mMonitorThreeFaker;

    public FakerTriocularLiveGesture(View rootView) {
        super(rootView);
    }


    @Override
    protected void initView() {
        EasyMonitorView easyMonitor = (EasyMonitorView) findViewById(R.id.live_monitor_view);
        EasyMonitorView easyMonitorFaker =  (EasyMonitorView) findViewById(R.id.live_monitor_view_faker);
        EasyMonitorView easyMonitorDown = (EasyMonitorView) findViewById(R.id.live_monitor_view_down);
        EasyMonitorView easyMonitorDownFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_down_faker);
        EasyMonitorView easyMonitorThreeFaker = (EasyMonitorView) findViewById(R.id.live_monitor_view_three);
        mMonitor = easyMonitor.getMonitor();
        mMonitorFaker = easyMonitorFaker.getMonitor();
        mMonitorDown = easyMonitorDown.getMonitor();
        mMonitorDownFaker = easyMonitorDownFaker.getMonitor();
        mMonitorThreeFaker = easyMonitorThreeFaker.getMonitor();
    }

    @Override
    protected void initData() {
        // Returning the detector's result tells the view whether the touch was consumed.
        mMonitor.setOnTouchListener((v, event) -> {
            return mGestureDetector.onTouchEvent(event);
        });
        mMonitorDown.setOnTouchListener((v, event) -> {
            return mGestureDetectorDown.onTouchEvent(event);
        });
        mMonitorDownFaker.setOnTouchListener((v, event) -> {
            return mGestureDetectorDown.onTouchEvent(event);
        });
        mMonitorThreeFaker.setOnTouchListener((v, event) -> {
            return mGestureDetectorDown.onTouchEvent(event);
        });

    }

    private GestureDetector.SimpleOnGestureListener onGestureListenerDown = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clickMonitor();
            return true;
        }

        // Consuming the double tap with no action means these three views react only to single
        // taps, which onSingleTapConfirmed reports once a double tap is ruled out.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

    };

    /**
     * Declared after the listener because field initializers run in textual order; placed earlier,
     * the detector would be built with a null listener.
     */
    GestureDetector mGestureDetectorDown = new GestureDetector(mContext, onGestureListenerDown);
}
