/*
 * Adds an idle-viewing timeout to dual playback for AOV-type devices. Two minutes after playback
 * first starts, a popup offers to keep watching and counts down ten seconds; if it reaches zero,
 * every activity is closed through ActivityCollector.finishAll2. The Timer threads only post
 * messages to a main-looper Handler, so all dialog and state changes happen on the UI thread.
 * onPause cancels the two-minute timer unless the popup is showing, onResume recreates it, and
 * onDestroy cancels both timers and clears pending messages.
 */
package com.velleno.p6slite.activity.lowpower;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.dual.DualPlaybackActivity;
import com.velleno.p6slite.activity.lowpower.view.LowPowerPlaybackPortraitView;
import com.velleno.p6slite.dialog.popdialog.AOVLivePopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LowPowerPlaybackActivity extends DualPlaybackActivity {

    /**
     * Two minutes in milliseconds (120 × 1000 = 120000), the wait before the keep-watching popup
     * appears.
     */
    private final static int SIM_2_MIN = 120 * 1000;
    private static final int UPDATE_LIVE_POP = 102;//唤醒休眠盒子2分钟休眠提示弹框
    private static final int UPDATE_LIVE_POP_TIP = 103;//唤醒休眠弹框前10s倒计时弹框
    private Timer sim2minTimer;
    private Timer sim10sTImer;
    private AOVLivePopupWindow simPlayDialog;
    /**
     * Seconds left in the popup countdown; reset to 10 on each show and decremented once per
     * UPDATE_LIVE_POP_TIP message.
     */
    private int sim10s = 10;

    /**
     * Set when onPause has cancelled the two-minute timer, so that onResume knows to arm a fresh
     * one.
     */
    private boolean isCancleByPause = false;

    @Override
    public void setUpListeners() {
        super.setUpListeners();

    }

    /**
     * Guards playbackStartCallback so that only the first playback start arms the timer; later
     * starts, such as after reStartPlayback, do not.
     */
    private boolean firstLoad = true;

    @Override
    protected void playbackStartCallback() {
        if (firstLoad) {
            firstLoad = false;
            // aov 2 分钟提示弹框
            if ((DeviceUtils.isAOV(playbackParam.deviceInfo) || playbackParam.deviceInfo.IsSupportAOVPopWindow == 1) && !DeviceUtils.enableNewSleepTip(playbackParam.devCap)) {
                sim2minTimer = new Timer();
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }

                }, SIM_2_MIN);
            }
        }
    }

    /**
     * Bound to the main looper so that the Timer threads never touch views directly.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIVE_POP:
                    show2MinTip();
                    break;
                case UPDATE_LIVE_POP_TIP:
                    sim10s--;
                    simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
                    simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip), sim10s + ""));
                    // After ten ticks (10 → 0), the countdown stops, the popup closes and all
                    // activities finish, the same outcome as onExit.
                    if (sim10s == 0) {
                        sim10sTImer.cancel();
                        simPlayDialog.dismissPopupWindow();
                        ActivityCollector.finishAll2();
                    }
                    break;
            }

        }
    };

    //显示默认倒计时弹框
    private void show2MinTip() {
        simPlayDialog = new AOVLivePopupWindow(mContext, mRootView,
                new AOVLivePopupWindow.AOVLivePopListener() {
                    @Override
                    public void onPlay() {
                        simPlayDialog.dismissPopupWindow();
                        sim10sTImer.cancel();
                        // Reuses the existing two-minute Timer for another wait; the countdown
                        // timer is cancelled first so that no further ticks arrive.
                        sim2minTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                            }

                        }, SIM_2_MIN);
                    }

                    @Override
                    public void onExit() {
                        simPlayDialog.dismissPopupWindow();
                        sim2minTimer.cancel();
                        sim10sTImer.cancel();
                        ActivityCollector.finishAll2();
                    }
                });
        simPlayDialog.show();
        // Reset before the first text update so that a second popup starts again at 10s.
        sim10s = 10;
        simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
        simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip), sim10s + ""));
        sim10sTImer = new Timer();
        sim10sTImer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP_TIP);
            }
        }, 1000L, 1000L);
    }


    @Override
    protected void initPortraitView() {
        //是双目时第二路没有在线对侧就不显示了
        if (deviceInfo != null && deviceInfo.channelSize == 1) {
            // A single-channel device has no second view, so the second monitor is hidden.
            playbackMonitor.getMonitorSecond().setVisibility(View.GONE);
        }
        portraitView = new LowPowerPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void reStartPlayback() {
        // Only when a record controller exists are the parameters reloaded and pushed to both
        // orientation views before the controller is reinitialised.
        if (recordController != null) {
            showCommonDialog();
            initParam();
            portraitView.setPlaybackParam(playbackParam);
            portraitView.updateView();
            landView.setPlaybackParam(playbackParam);
            landView.updateView();
            recordController.setPlaybackParam(playbackParam);
            recordController.initController();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the popup is visible, the timer and countdown keep running and isCancleByPause
        // stays false, so onResume will not arm a second timer.
        if (simPlayDialog != null && simPlayDialog.isShowing()) {
            return;
        } else {
            if (sim2minTimer != null)
                sim2minTimer.cancel();
        }
        isCancleByPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new timer is armed only if the pause cancelled the old one and the device qualifies;
        // the flag is cleared even when the new sleep tip makes the timer unnecessary.
        if (isCancleByPause && (DeviceUtils.isAOV(playbackParam.deviceInfo) || playbackParam.deviceInfo.IsSupportAOVPopWindow == 1)) {
            isCancleByPause = false;
            if (!DeviceUtils.enableNewSleepTip(playbackParam.devCap)) {
                // Cancelling any previous timer first keeps two timers from posting popups.
                if (sim2minTimer != null)
                    sim2minTimer.cancel();
                sim2minTimer = new Timer();
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }

                }, SIM_2_MIN);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sim2minTimer != null) {
            sim2minTimer.cancel();
            sim2minTimer = null;
        }

        if (sim10sTImer != null) {
            sim10sTImer.cancel();
            sim10sTImer = null;
        }
        // Drops queued ticks so that handleMessage cannot touch the dialog after destruction.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSleep() {
        // With popup support and no new sleep tip, the sleep event is swallowed here because the
        // two-minute popup handles idling; otherwise the parent handles it.
        if (isSupportAOVPopWindow == 1) {
            if (!DeviceUtils.enableNewSleepTip(playbackParam.devCap))
                return;
        }
        super.onSleep();
    }

    @Override
    public void onPositiveDisconnect() {
        // Any device with popup support ignores this disconnect notification instead of passing it
        // on.
        if (isSupportAOVPopWindow == 1) {
            return;
        }
        super.onPositiveDisconnect();
    }


}
