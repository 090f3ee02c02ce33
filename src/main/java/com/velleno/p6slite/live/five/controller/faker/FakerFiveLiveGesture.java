/*
 * Routes touches on a live view's monitor surfaces to gesture handlers. initView pulls the Monitor
 * out of each of six EasyMonitorView layouts, and initData then attaches touch listeners. The main
 * monitor feeds the inherited mGestureDetector. The four "down" monitors share the single
 * mGestureDetectorDown, so a confirmed single tap on any of them calls clickMonitor.
 */
package com.velleno.p6slite.live.five.controller.faker;

import android.view.MotionEvent;
import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class FakerFiveLiveGesture extends LiveGesture{

    public FakerFiveLiveGesture(View rootView) {
        super(rootView);
    }
    /**
     * Filled in initView like the other monitors, but initData attaches no touch listener to it.
     */
    Monitor mMonitorFaker;
    Monitor mMonitorDown;
    Monitor mMonitorDownFaker;
    Monitor mMonitorDown2;
    Monitor mMonitorDownFaker2;

    @Override
    protected void initView() {
        EasyMonitorView monitorViewEasy = findViewById(R.id.live_monitor_view);
        EasyMonitorView monitorViewEasyFaker = findViewById(R.id.live_monitor_view_faker);
        EasyMonitorView easyMonitorViewDown = findViewById(R.id.live_monitor_view_down);
        EasyMonitorView easyMonitorViewDownFaker = findViewById(R.id.live_monitor_view_down_faker);
        EasyMonitorView easyMonitorViewDownTwo = findViewById(R.id.live_monitor_view_down2);
        EasyMonitorView easyMonitorViewDownTwoFaker = findViewById(R.id.live_monitor_view_down_faker2);
        // mMonitor is the inherited field, so the main view's monitor takes the base class's slot
        // and its gesture detector.
        mMonitor = monitorViewEasy.getMonitor();
        mMonitorFaker = monitorViewEasyFaker.getMonitor();
        mMonitorDown = easyMonitorViewDown.getMonitor();
        mMonitorDownFaker = easyMonitorViewDownFaker.getMonitor();
        mMonitorDown2 = easyMonitorViewDownTwo.getMonitor();
        mMonitorDownFaker2 = easyMonitorViewDownTwoFaker.getMonitor();
    }

    @Override
    protected void initData() {
        mMonitor.setOnTouchListener((v,event)-> mGestureDetector.onTouchEvent(event));
        // The lambdas read mGestureDetectorDown when each event arrives, not when the listener is
        // set, so all four monitors feed one detector's tap state.
        mMonitorDown.setOnTouchListener((v, event)-> mGestureDetectorDown.onTouchEvent(event));
        mMonitorDownFaker.setOnTouchListener((v, event)-> mGestureDetectorDown.onTouchEvent(event));
        mMonitorDown2.setOnTouchListener((v, event)-> mGestureDetectorDown.onTouchEvent(event));
        mMonitorDownFaker2.setOnTouchListener((v, event)-> mGestureDetectorDown.onTouchEvent(event));
    }

    private GestureDetector.SimpleOnGestureListener onGestureListenerDown = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Runs only once a tap has been confirmed as single, so a tap that becomes a double
            // tap does not trigger clickMonitor.
            clickMonitor();
            return true;
        }

        // 双击时取消之前的单击事件
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    };
    /**
     * Field initializers run after the superclass constructor returns, so mContext is read at that
     * point.
     */
    GestureDetector mGestureDetectorDown = new GestureDetector(mContext,onGestureListenerDown);
}
