/*
 * Mirrors the low-power triocular playback screen for the 169 layout family, differing only in its
 * base class and portrait view. After the first playback start, an eligible device gets a 2-minute
 * one-shot Timer whose task posts to a main-looper Handler. The handler opens a popup with a
 * 10-second countdown; play restarts the 2-minute wait, while exit or timeout finishes activities.
 * Disconnect, offline and sleep callbacks conditionally tear down the record controller. Relogin
 * refreshes records and the monitor.
 */
package com.velleno.p6slite.activity.dual;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.view.LowPowerPlaybackPortraitView169;
import com.velleno.p6slite.dialog.popdialog.AOVLivePopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LowPowerTriocularPlaybackActivity169 extends TriocularPlaybackActivity169 {
    /**
     * Rebuilt by show2MinTip on every prompt, and read by the countdown branch of timerHandler.
     */
    private AOVLivePopupWindow simPlayDialog;
    /**
     * A 120000 ms wait between playback start or resume and the prompt.
     */
    private static final int SIM_2_MIN = 2 * 60 * 1000;
    private Timer sim2minTimer;
    /**
     * A repeating 1-second timer that exists only while a prompt is counting down.
     */
    private Timer sim10sTImer;
    /**
     * The message code that opens the popup; 103 below advances its countdown.
     */
    private static final int UPDATE_LIVE_POP = 102;
    private static final int UPDATE_LIVE_POP_TIP = 103;
    /**
     * The countdown value shown in both popup texts, starting at 10.
     */
    private int sim10s = 10;
    /**
     * Cleared on first use, so later playback starts do not schedule another prompt.
     */
    private boolean firstLoad = true;
    /**
     * Consumed by onResume to re-arm the wait once.
     */
    private boolean isCancleByPause = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isCancleByPause) {
            // The same eligibility test as playbackStartCallback: an AOV device or the popup flag,
            // and no new sleep-tip capability.
            if (DeviceUtils.isAOV(playbackParam.deviceInfo) || playbackParam.deviceInfo.IsSupportAOVPopWindow == 1) {
                isCancleByPause = false;
                if (!DeviceUtils.enableNewSleepTip(playbackParam.devCap)) {
                    // Any pending prompt is cancelled first, so the fresh 2-minute wait replaces
                    // it.
                    if (sim2minTimer != null) {
                        sim2minTimer.cancel();
                    }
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
        // With both timers cancelled and queued messages removed, no late popup can appear after
        // destruction.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void playbackStartCallback() {
        if (firstLoad) {
            firstLoad = false;
            if (DeviceUtils.isAOV(playbackParam.deviceInfo) || playbackParam.deviceInfo.IsSupportAOVPopWindow == 1) {
                // Devices with the new sleep-tip capability never get this timer.
                if (!DeviceUtils.enableNewSleepTip(playbackParam.devCap)) {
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
    }

    private void show2MinTip() {
        simPlayDialog = new AOVLivePopupWindow(mContext, mRootView, new AOVLivePopupWindow.AOVLivePopListener() {
            @Override
            public void onPlay() {
                simPlayDialog.dismissPopupWindow();
                sim10sTImer.cancel();
                // A one-shot task that already ran leaves the Timer usable, so the next 2-minute
                // prompt goes on the same instance.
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
                // Exit closes the popup, stops both timers and finishes activities through
                // ActivityCollector.
                ActivityCollector.finishAll2();
            }
        });
        simPlayDialog.show();
        // Starts each prompt at 10 seconds.
        sim10s = 10;
        simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
        simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip), sim10s + ""));
        sim10sTImer = new Timer();
        // Fires after a 1000 ms delay and then every 1000 ms, each tick posting
        // UPDATE_LIVE_POP_TIP to the handler.
        sim10sTImer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP_TIP);
            }
        }, 1000, 1000);
    }

    /**
     * Timer threads cannot touch views, so their tasks only post message codes here and the main
     * looper runs the UI work.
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
                    // Example: when sim10s is 1, this tick makes it 0, shows 0s and triggers the
                    // timeout branch.
                    sim10s--;
                    simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
                    simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip), sim10s + ""));
                    // At zero it behaves as an exit: ticking stops, the popup closes and
                    // activities finish.
                    if (sim10s == 0) {
                        sim10sTImer.cancel();
                        simPlayDialog.dismissPopupWindow();
                        ActivityCollector.finishAll2();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initPortraitView() {
        // Uses the 169 portrait view; the remaining setup matches the non-169 screen.
        portraitView = new LowPowerPlaybackPortraitView169(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    /**
     * Skipped when there is no record controller. Otherwise playback is torn down and speed
     * returns to 1x.
     */
    private void releaseWhenDisconnect(){
        if(recordController != null){
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            resetStatus();
            portraitView.updatePlaybackSpeed(1);
            playbackParam.playbackSpeed = 1;
        }
    }

    private void resetStatus(){
        // Recording flags and indicators are reset on the main thread via runOnUiThread.
        runOnUiThread(()->{
            portraitView.setRecording(false);
            playbackParam.isRecording = false;
            portraitView.showOrHideRecording(false);
        });
    }
    @Override
    public void onPositiveDisconnect() {
        // For popup-capable devices the positive disconnect is swallowed before any cleanup or
        // parent handling.
        if (playbackParam.isSupportAOVPopWindow == 1) {
            return;
        }
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onPositiveDisconnect();
    }

    @Override
    public void onOffline(int status) {
        // Cleanup is optional, but the parent's offline handling always runs afterwards.
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onOffline(status);
    }

    @Override
    public void onSleep() {
        // Sleep is ignored only when the device supports the popup but lacks the new sleep tip.
        if (playbackParam.isSupportAOVPopWindow == 1) {
            if (!DeviceUtils.enableNewSleepTip(playbackParam.devCap)) {
                return;
            }
        }
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }

        super.onSleep();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        // Dialog first, then the reverse flag, then the record list for the day is requested again
        // through the controller.
        if (recordController != null) {
            showCommonDialog();
            if (playbackMonitor != null && playbackMonitor.isReverse) {
                recordController.isReverse = true;
            }
            recordController.getRecordInfoByDay(3265);
        }
        if (playbackMonitor != null) {
            // The reverse monitor is reinitialised by its own method; a normal monitor uses
            // reInitFakerMonitor.
            if (playbackMonitor.isReverse) {
                playbackMonitor.reInitReversFakerMonitor();
            } else {
                playbackMonitor.reInitFakerMonitor();
            }
        }
    }

    @Override
    public void onLowPowerLoginFail(int ret) {
        super.onLowPowerLoginFail(ret);

    }
}
