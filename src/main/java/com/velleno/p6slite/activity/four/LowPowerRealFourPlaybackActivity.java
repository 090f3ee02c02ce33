/*
 * Runs the low-power multi-channel playback screen, adding an idle prompt on top of
 * RealFourPlaybackActivity. It applies to devices where DeviceUtils.isAOV is true or
 * IsSupportAOVPopWindow is 1, when enableNewSleepTip is false. For those, the first successful
 * playback start arms a one-shot 2-minute Timer that posts UPDATE_LIVE_POP to a main-looper
 * Handler. The handler then shows a popup with a 10-second countdown, driven by a second Timer
 * that posts UPDATE_LIVE_POP_TIP every second. At zero, or on exit, every activity is closed
 * through ActivityCollector.finishAll2; choosing play re-arms the 2-minute prompt. The disconnect,
 * offline and sleep callbacks release recording state before delegating to the superclass, and
 * pop-window devices skip some of them.
 */
package com.velleno.p6slite.activity.four;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.dual.view.LowPowerRealFourPlaybackPortraitView;
import com.velleno.p6slite.dialog.popdialog.AOVLivePopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 低功耗多路回放界面
 */
public class LowPowerRealFourPlaybackActivity extends RealFourPlaybackActivity {
    /**
     * Message code that opens the popup; it must differ from UPDATE_LIVE_POP_TIP (103), because
     * both share timerHandler.
     */
    private final static int UPDATE_LIVE_POP = 102;
    /**
     * 120 * 1000 = 120000 ms, used as the delay of each one-shot prompt schedule.
     */
    private final static int SIM_2_MIN = 120 * 1000;
    private Timer sim2minTimer;
    private AOVLivePopupWindow simPlayDialog;

    private Timer sim10sTImer;
    /**
     * Countdown in seconds shown in the popup; show2MinTip resets it to 10 and each tick subtracts
     * one.
     */
    private int sim10s = 10;
    private final static int UPDATE_LIVE_POP_TIP = 103;
    /**
     * Ensures only the first playbackStartCallback arms the 2-minute timer, so later restarts of
     * playback do not stack prompts.
     */
    private boolean firstLoad = true;


    /**
     * When true on resume for a low-power device, the 2-minute timer is re-armed; onResume clears
     * it, so this happens once per set.
     */
    private boolean isCancleByPause = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isCancleByPause && (DeviceUtils.isAOV(playbackParam.deviceInfo) || playbackParam.deviceInfo.IsSupportAOVPopWindow == 1)) {//低功耗设备
            isCancleByPause = false;
            if(!DeviceUtils.enableNewSleepTip(playbackParam.devCap)){
                // Cancels any earlier timer before replacing it, so two timers cannot both post
                // the popup message.
                if(sim2minTimer != null){
                    sim2minTimer.cancel();
                }
                sim2minTimer = new Timer();
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }
                }, SIM_2_MIN);//2分钟 提示
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both timers so no background task posts to timerHandler after the screen is
        // gone.
        if (null != sim2minTimer) {
            sim2minTimer.cancel();
            sim2minTimer = null;
        }

        if (null != sim10sTImer) {
            sim10sTImer.cancel();
            sim10sTImer = null;
        }

        // Drops messages already queued by a timer thread before cancel; otherwise a late tick
        // could touch a dismissed popup or call finishAll2.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void playbackStartCallback() {//播放成功回调
        if (firstLoad) {//初次进入 开启回看
            firstLoad = false;
            // Same low-power test as onResume; non-low-power devices never get the prompt.
            if ((DeviceUtils.isAOV(playbackParam.deviceInfo) || playbackParam.deviceInfo.IsSupportAOVPopWindow == 1)) {//低功耗设备
                // No timer is armed when enableNewSleepTip returns true.
                if(!DeviceUtils.enableNewSleepTip(playbackParam.devCap)) {
                    sim2minTimer = new Timer();
                    sim2minTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                        }
                    }, SIM_2_MIN);//2分钟 提示
                }
            }
        }
    }

    /**
     * Bound to the main looper because Timer tasks run on their own thread; this moves the popup
     * updates onto the UI thread.
     */
    private  Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIVE_POP_TIP:
                    // Example: the popup opens at 10; the first tick 1 s later shows 9, and the
                    // tenth tick reaches 0, which cancels the ticker, dismisses the popup and
                    // closes all activities.
                    sim10s--;
                    simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
                    simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip),sim10s+""));
                    if (sim10s == 0) {
                        sim10sTImer.cancel();
                        simPlayDialog.dismissPopupWindow();
                        ActivityCollector.finishAll2();
                    }
                    break;
                case UPDATE_LIVE_POP:
                    show2MinTip();
                    break;
            }
        }
    };

    private void show2MinTip() {
        // onPlay keeps the user on the screen and re-arms the prompt; onExit stops both timers and
        // closes every activity.
        simPlayDialog = new AOVLivePopupWindow(mContext, mRootView, new AOVLivePopupWindow.AOVLivePopListener() {
            @Override
            public void onPlay() {
                simPlayDialog.dismissPopupWindow();
                sim10sTImer.cancel();
                // Reuses the sim2minTimer instance for another one-shot 120000 ms delay.
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }
                }, SIM_2_MIN);//2分钟 提示 单次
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

        // Reset before the first label so a repeated prompt starts again from 10 rather than from
        // where the last one stopped.
        sim10s = 10;
        simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
        simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip),sim10s+""));
        sim10sTImer = new Timer();
        // The first tick comes after 1000 ms and then every 1000 ms, so the label counts down from
        // 10 in whole seconds.
        sim10sTImer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP_TIP);
            }
        }, 1000, 1000);//每秒更新状态

    }

    @Override
    protected void initPortraitView() {
        // setCallback and setPlaybackParam are called before build; the low-power timeline flag is
        // applied after the view is built.
        portraitView = new LowPowerRealFourPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    /**
     * Does nothing when recordController is null; otherwise it tears down the controller, clears
     * the recording UI and resets the speed to 1 in both the view and playbackParam.
     */
    private void releaseWhenDisconnect() {
        if(recordController != null) {
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            resetStatus();

            portraitView.updatePlaybackSpeed(1);
            playbackParam.playbackSpeed = 1;
        }
    }

    private void resetStatus() {
        // Posted to the UI thread so the view changes run on the main thread, whichever thread
        // calls this.
        runOnUiThread(() -> {
            portraitView.setRecording(false);
            playbackParam.isRecording = false;
            portraitView.showOrHideRecording(false);
        });
    }


    @Override
    public void onPositiveDisconnect() {
        // Pop-window devices ignore a positive disconnect entirely, and the superclass is not
        // called.
        if(playbackParam.isSupportAOVPopWindow == 1){
            return;
        }
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onPositiveDisconnect();
    }

    @Override
    public void onOffline(int type) {
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onOffline(type);
    }

    @Override
    public void onSleep() {
        // A pop-window device returns early here unless enableNewSleepTip is true, in which case
        // it falls through to the normal sleep handling.
        if(playbackParam.isSupportAOVPopWindow == 1){
            if(!DeviceUtils.enableNewSleepTip(playbackParam.devCap)) {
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
        // After a successful relogin, the recording info is requested again with a loading dialog
        // shown, but only while a controller exists.
        if(recordController != null) {
            showCommonDialog();
            recordController.getRecordInfoByDay(3265);
        }
    }

    @Override
    public void onLowPowerLoginFail(int result) {
        super.onLowPowerLoginFail(result);
    }
}
