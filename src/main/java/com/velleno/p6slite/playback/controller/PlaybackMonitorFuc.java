/*
 * Sizes the playback video area for portrait or landscape and, in landscape, toggles the overlay
 * controls on single taps, hiding them again after four seconds. initData must run before portrait
 * or landscape, since it caches the screen width used for the portrait height. It also installs
 * the touch handler that feeds taps to the gesture listener, and it switches off zoom on the
 * monitor.
 */
package com.velleno.p6slite.playback.controller;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.ScreenUtils;

public class PlaybackMonitorFuc extends BasePlaybackController {

    protected int mScreenWidth;
    protected int mScreenHeight;
    protected ViewGroup mMonitorLayout;
    protected ViewGroup rlLandscape;
    protected EasyMonitorView monitorView;
    private GestureDetector playbackGestureDetector;


    public PlaybackMonitorFuc(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid) {
        super(mRootView, mCmdManager, mCmdHandler, mDid);
    }

    @Override
    protected void initView() {
        super.initView();
        mMonitorLayout = findViewById(R.id.rl_monitor_content);
        monitorView = findViewById(R.id.playback_monitor);
        rlLandscape = findViewById(R.id.fl_land);

    }

    @Override
    protected void initData() {
        super.initData();
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        monitorView.getMonitor().support_zoom = false;

        // Every touch on the monitor goes through this detector, and the detector's result is
        // returned as the touch result.
        playbackGestureDetector = new GestureDetector(mContext, playBackonGestureListener);
        monitorView.getMonitor().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return playbackGestureDetector.onTouchEvent(event);
            }
        });
    }

    private GestureDetector.SimpleOnGestureListener playBackonGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //设备横屏
            if (isLand()) {
                showOrHideLandscape();
            }
            // Returns false, so the tap is not reported as consumed.
            return false;
        }
    };

    //隐藏或者显示横屏
    private void showOrHideLandscape() {
        // Does nothing in portrait, even if called directly rather than from the tap listener.
        if (!isLand()) return;
        if (rlLandscape.getVisibility() == View.VISIBLE) {
            rlLandscape.setVisibility(View.GONE);
        } else {
            rlLandscape.setVisibility(View.VISIBLE);
            // Clears every pending task and message on the handler before scheduling, so each
            // reveal restarts the four-second timer.
            mCmdHandler.removeCallbacksAndMessages(null);
            mCmdHandler.postDelayed(() -> {
                // Re-checks orientation and visibility because the screen may have rotated or the
                // overlay been hidden within the four seconds.
                if (isLand() && rlLandscape.getVisibility() == View.VISIBLE) {
                    rlLandscape.setVisibility(View.GONE);
                }
            }, 4000);
        }
    }

    public void portrait() {
        ViewGroup.LayoutParams l = mMonitorLayout.getLayoutParams();
        l.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A 16:9 box across the screen width: a 1080 px width gives 1080 * 9 / 16 = 607 px after
        // integer division.
        l.height = mScreenWidth * 9 / 16;
        mMonitorLayout.setLayoutParams(l);
    }

    public void landscape() {
        ViewGroup.LayoutParams l = mMonitorLayout.getLayoutParams();
        l.width = ViewGroup.LayoutParams.MATCH_PARENT;
        l.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mMonitorLayout.setLayoutParams(l);

        // Hides the overlay four seconds after entering landscape; unlike a tap, this does not
        // clear earlier pending tasks.
        mCmdHandler.postDelayed(() -> {
            if (isLand() && rlLandscape.getVisibility() == View.VISIBLE) {
                rlLandscape.setVisibility(View.GONE);
            }
        }, 4000);
    }


}
