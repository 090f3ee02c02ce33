/*
 * Shared SD card playback flow that adds low-power (AOV) handling to the base playback activity.
 * initPlayer builds the SD card player and starts playback. The first successful start arms a
 * two-minute timer, and its message, handled on the main looper, opens a popup with a ten-second
 * countdown. The popup then either restarts the two-minute wait or finishes all activities. Pause
 * and resume cancel and re-arm that timer, and destroy clears both timers and any pending
 * messages. Picking a record type rewrites recordType and curMode, releases the player and queries
 * records again two seconds later.
 */
package com.velleno.p6slite.playback.aiot.sdcard;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.dialog.popdialog.AOVLivePopupWindow;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.aiot.BaseAiotPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotSDCardPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.lowpower.controller.AovAiotPlaybackRecordTypeFuc;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAiotSdcardPlaybackActivity extends BaseAiotPlaybackActivity {

    /**
     * Seconds left in the popup countdown. It is reset to 10 each time the popup opens and drops
     * by one per tick.
     */
    private int sim10s = 10;
    private boolean firstLoad = true;
    /**
     * Set when onPause cancelled the two-minute timer, so that onResume knows to arm it again.
     */
    private boolean isCancleByPause = false;
    private static final int SIM_2_MIN = 120 * 1000;
    private static final int UPDATE_LIVE_POP = 102;
    private static final int UPDATE_LIVE_POP_TIP = 103;
    private AOVLivePopupWindow simPlayDialog;

    private Timer sim2minTimer;
    private Timer sim10sTImer;
    /**
     * The mode passed to DevicesManage.setAov. changePlaybackMode sets it to 1, 2 or 3, and it
     * starts at 2.
     */
    protected int curMode = 2;

    @Override
    protected void initObs() {
        setObs(false);
    }

    @Override
    public void getPowerConfig() {
        // The query runs only for low-power devices whose popup flag is not yet 1. The reply
        // copies IsSupportAOVPopWindow into the device info, and the timer, sleep and disconnect
        // paths read it later.
        if (mDeviceInfo.isLowPower && mDeviceInfo.IsSupportAOVPopWindow != 1) {
            CmdPowerConfig powerConfigCmd = new CmdPowerConfig(mCmdManager);
            powerConfigCmd.getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String responseXml, Intent intent) {
                    POWER_MANAGEMENT powerConfig = XmlUtils.parsePowerManagement(responseXml);
                    if (powerConfig != null && mDeviceInfo != null) {
                        mDeviceInfo.IsSupportAOVPopWindow = powerConfig.IsSupportAOVPopWindow;
                    }
                    return true;
                }

            });
        }
    }

    @Override
    protected void onRecordListResult(List<RemoteFile> t) {
        super.onRecordListResult(t);
        // When records exist, the capability decides whether curMode is sent. AOV devices always
        // send it; others send it only when the popup flag is 1 and the capability is non-null
        // with PlayBackMode set.
        if (t != null && !t.isEmpty()) {
            DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP cap) {
                    if (!DeviceUtils.isAOV(mDeviceInfo) && (mDeviceInfo.IsSupportAOVPopWindow != 1 || cap == null || !cap.PlayBackMode)) {
                        return;
                    }
                    DevicesManage.getInstance().setAov(curMode);
                }
            });
        }
    }

    @Override
    protected void initPlayer() {
        createSdcardPlayer();
        setObs(false);
        // The third showTitle flag follows whether cloud playback is enabled for this device.
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            if (mOtherViewFuc != null) mOtherViewFuc.showTitle(false,true, true);
        } else {
            if (mOtherViewFuc != null) mOtherViewFuc.showTitle(false, true, false);
        }
        startPlayback();
    }

    protected void createSdcardPlayer() {
        mPlayer = new AiotSDCardPlayer(mRootView);
        mPlayer.setCallback(callback);
        mPlayer.init();
    }

    @Override
    protected void onPlaybackStarting(boolean isSuccess) {
        super.onPlaybackStarting(isSuccess);
        if (isSuccess) {
            getNetCardInfo();
            // firstLoad limits the timer to the first successful start, so later restarts of
            // playback do not arm it again.
            if (firstLoad) {
                firstLoad = false;
                if (DeviceUtils.isAOV(mDeviceInfo) || mDeviceInfo.IsSupportAOVPopWindow == 1) {
                    //低功耗播放的超时提示
                    if (DeviceUtils.enableNewSleepTip(mDevCap)) return;
                    // This is reached only when the new sleep tip is off. After SIM_2_MIN (120000
                    // ms), the timer thread posts UPDATE_LIVE_POP to the main-looper handler,
                    // which opens the popup.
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

    //低功耗机制播放弹框(播放2min超时话框
    private void show2MinTip() {
        // onPlay closes the popup, stops the countdown and schedules the same two-minute task
        // again. onExit stops both timers and finishes all activities through ActivityCollector.
        simPlayDialog = new AOVLivePopupWindow(mContext, mRootView, new AOVLivePopupWindow.AOVLivePopListener() {
            @Override
            public void onPlay() {
                simPlayDialog.dismissPopupWindow();
                sim10sTImer.cancel();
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
        simPlayDialog.setDrawUnderSystemBars(true);
        //开始倒计时
        simPlayDialog.show();
        // The counter is reset before the first text is set, so the popup always opens showing
        // 10s.
        sim10s = 10;
        simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
        simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip), sim10s + ""));
        sim10sTImer = new Timer();
        // The timer ticks every second after a one-second delay, and the handler does the
        // decrement.
        sim10sTImer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP_TIP);
            }
        }, 1000, 1000);
    }

    /**
     * Bound to the main looper, so the timer threads never touch views directly and both message
     * kinds update the popup on the UI thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIVE_POP:
                    //弹提示框
                    show2MinTip();
                    break;
                case UPDATE_LIVE_POP_TIP:
                    // Starting from 10, the tenth tick brings sim10s to 0 and shows 0s. It then
                    // stops the countdown, closes the popup and finishes all activities.
                    sim10s--;
                    simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
                    simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip), sim10s + ""));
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
    protected void onPause() {
        super.onPause();
        // While the popup is showing, pause leaves the timers running and does not set
        // isCancleByPause, so resume will not re-arm the timer.
        if (simPlayDialog != null && simPlayDialog.isShowing()) return;
        if (sim2minTimer != null) {
            sim2minTimer.cancel();
        }
        isCancleByPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer is re-armed only after a pause-driven cancel, and only for AOV devices or
        // devices whose popup flag is 1. The flag is cleared before the sleep-tip check, so a
        // device with the new sleep tip also consumes it.
        if (!isCancleByPause || (!DeviceUtils.isAOV(mDeviceInfo) && mDeviceInfo.IsSupportAOVPopWindow != 1)) return;
        isCancleByPause = false;
        if (DeviceUtils.enableNewSleepTip(mDevCap)) return;
        // A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is created after the
        // old one is cancelled.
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
        // Removing queued messages stops an UPDATE message that was already posted from opening or
        // updating the popup after destroy.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    //休眠回调和断开回调要单独处理
    @Override
    public void onSleep() {
        // When the popup flag is 1 and the new sleep tip is off, sleep is ignored here. Otherwise
        // the parent handles it, and the recording, speed and player are released.
        if (mDeviceInfo.IsSupportAOVPopWindow == 1 && !DeviceUtils.enableNewSleepTip(mDevCap)) return;
        //强制释放
        super.onSleep();
        releaseWhenDisconnect();
    }

    @Override
    public void onOffline(int faultCode) {
        super.onOffline(faultCode);
        releaseWhenDisconnect();
    }

    @Override
    public void onPositiveDisconnect() {
        // Devices whose popup flag is 1 skip the parent's positive-disconnect handling.
        if (mDeviceInfo.IsSupportAOVPopWindow == 1) return;
        super.onPositiveDisconnect();
    }

    /**
     * Releases recording and puts the speed back to 1, so the next playback starts from a normal
     * state.
     */
    protected void resetStatus() {
        if (mRecordFuc != null) mRecordFuc.release();
        if (mSpeedFuc != null) mSpeedFuc.setSpeed(1);
    }

    private void releaseWhenDisconnect() {
        resetStatus();
        if (getPlayer() != null) {
            getPlayer().release();
        }
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        if (getPlayer() != null) {
            // After a relogin, the day's records are queried again from middleTimeLong to
            // curEndTime with the current record type.
            getPlayer().getRecordInfoByDay(middleTimeLong, curEndTime, recordType);
        }
    }

    //低功耗录像类型
    @Override
    protected void initRecordTypeFunc() {
        mRecordTypeFuc = new AovAiotPlaybackRecordTypeFuc(mRootView, recordType);
        mRecordTypeFuc.init();
        // The helper's type callback goes straight to changePlaybackMode.
        mRecordTypeFuc.setCallback(type -> changePlaybackMode(type));
    }

    /**
     * Types 1 and 2 change recordType only when it is 8192: they switch it to 4095 and re-query.
     * Type 3 always switches it to 8192 and re-queries. For example, type 1 with recordType 8192
     * gives curMode 1 and recordType 4095, then changeMode, then setAov(1). Any other type changes
     * nothing.
     */
    protected void changePlaybackMode(int type) {
        if (type == 1) {
            curMode = 1;
            if (recordType == 8192) {
                showCommonDialog();
                // A zero middle time keeps the previous curStartTime for the new query.
                if (middleTimeLong != 0) {
                    curStartTime = middleTimeLong;
                }
                recordType = 4095;
                changeMode();
            }
            DevicesManage.getInstance().setAov(1);
        } else if (type == 2) {
            curMode = 2;
            if (recordType == 8192) {
                showCommonDialog();
                if (middleTimeLong != 0) {
                    curStartTime = middleTimeLong;
                }
                recordType = 4095;
                changeMode();
            }
            DevicesManage.getInstance().setAov(2);
        } else if (type == 3) {
            curMode = 3;
            showCommonDialog();
            if (middleTimeLong != 0) {
                curStartTime = middleTimeLong;
            }
            recordType = 8192;
            changeMode();
            DevicesManage.getInstance().setAov(3);
        }
    }

    //切换了回放模式，需要重新查询录像----延迟执行2s
    protected void changeMode() {
        // The player is released at once, while the monitor refresh and the record query wait 2000
        // ms on mCmdHandler.
        showCommonDialog();
        if (getPlayer() != null) getPlayer().release();
        mCmdHandler.postDelayed(() -> {
            // Each real monitor view is re-bound under its own key before the new query runs.
            for (Integer key: mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView monitorView = (EasyMonitorView) mMonitorView.getRealMonitorMap().get(key);
                mMonitorView.refreshRealMonitor(key, monitorView);
            }
            //查询录像
            LogUtils.e("TAG", "changeMode curStartTime:"+curStartTime+"  curEndTime:"+curEndTime+"  recordType:"+recordType);
            if (getPlayer() != null) {
                getPlayer().getRecordInfoByDay(curStartTime, curEndTime, recordType);
            }
        }, 2000L);
    }
}
