/*
 * Drives the alarm whistle button of a live view: it reads the device's alarm-out state,
 * voice-light state and power percentage, then lets the user switch the whistle on or off from a
 * popup. `initData` fires the three reads. `click` either refuses with a toast when power is low
 * or opens the popup. A toggle in the popup sends an open or close command. While the whistle is
 * on, a one-second `Timer` counts `mRemainTime` down on the UI thread and turns the state off at
 * zero. `isOpen`, `mRemainTime`, `mPopup` and `mTimer` are shared between these callbacks, and
 * `release` must stop the timer when the view goes away.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAlarmOutState;
import com.velleno.p6slite.cmd.system.CmdRemoteAlarmOut;
import com.velleno.p6slite.cmd.system.CmdVoiceLightState;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.live.view.LowPowerAlarmWhistlePopup;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LowPowerAiotLiveAlarmWhistle extends BaseAiotLiveController {

    private boolean isOpen;
    private View layoutBottom;
    /**
     * Starts at 100 so `click` opens the popup before the power reply arrives; only a reply with a
     * non-null config can lower it.
     */
    private int mPower = 100;
    private int mRemainTime;
    private LowPowerAlarmWhistlePopup mPopup;
    private Timer mTimer;

    public LowPowerAiotLiveAlarmWhistle(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        layoutBottom = findViewById(R.id.live_bottom_layout);
    }

    @Override
    public void initData() {
        CmdAlarmOutState cmdAlarmOutState = new CmdAlarmOutState(mCmdManager);
        cmdAlarmOutState.getAlarmOutState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String s, Intent intent) {
                XmlUtils.parseAlarmOutState(s);
                return true;
            }
        });

        // The voice-light state and power config are requested after the alarm-out state, with no
        // wait between them.
        getVoiceLiteState();
    }

    private void getVoiceLiteState() {
        new CmdVoiceLightState(mCmdManager).getVoiceLightState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String s, Intent intent) {
                VoiceLight voiceLight = XmlUtils.parseVoiceLightState(s);
                // Parsed before the state check, so the remaining time is stored even when the
                // whistle is off; a non-numeric value makes `parseInt` throw.
                mRemainTime = Integer.parseInt(voiceLight.RemainTime);
                if ("true".equals(voiceLight.State)) {
                    isOpen = true;
                    // The popup may not exist yet when this reply arrives; in that case `click`
                    // reapplies `isOpen` and `mRemainTime` when it later builds one.
                    if (mPopup != null) {
                        mPopup.setAlarmWhistleState(true);
                        mPopup.setRemainTime(mRemainTime);
                    }
                    startCountDown();
                }
                return true;
            }
        });

        new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String s, Intent intent) {
                POWER_MANAGEMENT config = XmlUtils.parsePowerManagement(s);
                if (config != null) {
                    mPower = config.getPowerPercentage();
                }
                return true;
            }
        });
    }

    public void click() {
        // Threshold is strict: 19 percent shows the low-power toast, 20 opens the popup.
        if (mPower < 20) {
            showLowPowerDialog();
            return;
        }
        showAlarmWhistlePopup();
        if (isOpen) {
            mPopup.setAlarmWhistleState(true);
            mPopup.setRemainTime(mRemainTime);
        }
    }

    private void showLowPowerDialog() {
        showToast(R.string.alarm_whistle_low_power_tips);
    }

    private void showAlarmWhistlePopup() {
        // A fresh popup replaces `mPopup` on every click, and the timer callbacks always update
        // whichever popup is current.
        mPopup = new LowPowerAlarmWhistlePopup(mContext, mRootView);
        mPopup.setShowDimWindow(false);
        mPopup.setOnClickAlarmWhistleListener(() -> {
            // The flag is flipped before the command is sent, so the branch in `saveAlarmWhistle`
            // chooses open or close from the new value.
            isOpen = !isOpen;
            saveAlarmWhistle();
        });
        mPopup.show(layoutBottom);
    }

    private void saveAlarmWhistle() {
        showCommonDialog();
        if (isOpen) {
            new CmdRemoteAlarmOut(mCmdManager).openAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    dismissCommonDialog();
                    mPopup.setAlarmWhistleState(isOpen);
                    // After a successful open, the countdown is restarted from 10 seconds
                    // regardless of any earlier remaining time.
                    mRemainTime = 10;
                    startCountDown();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.modify_fail);
                }
            });
        } else {
            new CmdRemoteAlarmOut(mCmdManager).closeAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                    dismissCommonDialog();
                    mPopup.setAlarmWhistleState(isOpen);
                    // A successful close stops the countdown, so no later tick can touch the
                    // popup.
                    cancelTimer();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.modify_fail);
                }
            });
        }
    }

    /**
     * Example from `mRemainTime` = 10: ticks at 0 through 9 seconds show 10 down to 1 and
     * decrement; the tick at 10 seconds sees 0, clears `isOpen`, switches the popup off and
     * cancels the timer.
     */
    private void startCountDown() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // `TimerTask` runs on the `Timer`'s own thread; posting to `mRootView` moves the
                // field and popup updates onto the UI thread.
                mRootView.post(() -> {
                    if (mRemainTime > 0) {
                        if (mPopup != null) {
                            mPopup.setRemainTime(mRemainTime);
                        }
                        mRemainTime--;
                    } else {
                        isOpen = false;
                        if (mPopup != null) {
                            mPopup.setAlarmWhistleState(false);
                        }
                        cancelTimer();
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Nulling the field makes repeated calls no-ops and lets `startCountDown` assign a new `Timer`
     * afterwards.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Stops the `Timer` thread so it does not keep posting to `mRootView` after the controller is
     * discarded.
     */
    public void release() {
        cancelTimer();
    }
}
