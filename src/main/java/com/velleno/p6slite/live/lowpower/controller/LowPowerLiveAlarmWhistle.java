/*
 * Drives a remote alarm-whistle toggle for a low-power live view. initData asks the device for its
 * alarm-out state, its voice-light state with remaining seconds, and its battery percentage. click
 * shows a low-battery toast below 20 percent, and otherwise opens a popup whose toggle sends an
 * open or close command. isOpen, mRemainTime and mTimer are shared by the query callbacks, the
 * popup toggle and a one-second countdown, which clears isOpen when it reaches zero. release stops
 * the countdown.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAlarmOutState;
import com.velleno.p6slite.cmd.system.CmdRemoteAlarmOut;
import com.velleno.p6slite.cmd.system.CmdVoiceLightState;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.view.LowPowerAlarmWhistlePopup;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LowPowerLiveAlarmWhistle extends BaseLiveController {

    private View layoutBottom;//底部布局
    private LowPowerAlarmWhistlePopup mPopup;//popup
    /**
     * The popup toggle flips this before the command is sent, so saveAlarmWhistle reads it as the
     * requested state.
     */
    private boolean isOpen;//是否开启报警鸣笛
    /**
     * Seconds left on the whistle. It is loaded from the device's RemainTime or set to 10 after a
     * successful open, and each countdown tick decrements it.
     */
    private int mRemainTime;//倒计时
    private Timer mTimer;//倒计时定时器
    /**
     * Starts at 100 so click is not blocked by the low-power check before the power query has
     * answered.
     */
    private int mPower = 100;//电量

    public LowPowerLiveAlarmWhistle(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        layoutBottom = findViewById(R.id.live_bottom_layout);


    }

    @Override
    public void initData() {
        //软件报警输出状态
        new CmdAlarmOutState(mCmdManager).getAlarmOutState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                // The parsed result is not stored in this class; the callback only hands the XML
                // to the parser.
                XmlUtils.parseAlarmOutState(responseXml);
                return true;
            }
        });
        //声光状态及电量
        getVoiceLiteState();
    }


    /**
     * 获取声光状态及电量
     */
    private void getVoiceLiteState() {
        new CmdVoiceLightState(mCmdManager).getVoiceLightState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                VoiceLight voiceLight = XmlUtils.parseVoiceLightState(responseXml);
                // RemainTime must be a decimal integer string, otherwise parseInt throws.
                mRemainTime = Integer.parseInt(voiceLight.RemainTime);
                // Only the exact string "true" counts as open; any other value leaves isOpen
                // unchanged and starts no countdown.
                if ("true".equals(voiceLight.State)) {
                    isOpen = true;
                    // mPopup is still null until the first click creates it, so only the fields
                    // are updated here.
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
            protected boolean onResult(String responseXml, Intent intent) {
                POWER_MANAGEMENT powerManagement = XmlUtils.parsePowerManagement(responseXml);
                // A null parse keeps the previous mPower, which is 100 if no value ever arrived.
                if (powerManagement != null) {
                    mPower = powerManagement.getPowerPercentage();
                }
                return true;
            }
        });
    }


    public void click() {
        // For example, at 19 percent only the toast appears, while at 20 percent the popup opens.
        if (mPower < 20) {
            //低电量提示
            showLowPowerDialog();
            return;
        }
        // Each click builds a fresh popup and replaces mPopup, so the current open state and
        // remaining time are pushed into it again.
        showAlarmWhistlePopup();
        if (isOpen) {
            mPopup.setAlarmWhistleState(true);
            mPopup.setRemainTime(mRemainTime);
        }
    }

    /**
     * 低电量提示
     */
    private void showLowPowerDialog() {
        showToast(R.string.alarm_whistle_low_power_tips);
    }


    /**
     * 显示报警鸣笛弹窗
     */
    private void showAlarmWhistlePopup() {
        mPopup = new LowPowerAlarmWhistlePopup(mContext, mRootView);
        mPopup.setShowDimWindow(false);
        mPopup.setOnClickAlarmWhistleListener(() -> {
            isOpen = !isOpen;
            saveAlarmWhistle();
        });
        mPopup.show(layoutBottom);
    }

    /**
     * 保存报警鸣笛状态
     */
    private void saveAlarmWhistle() {
        // The progress dialog is dismissed in both the success and the failure callbacks.
        showCommonDialog();
        if (isOpen) {
            new CmdRemoteAlarmOut(mCmdManager).openAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    mPopup.setAlarmWhistleState(isOpen);
                    // Restarts at 10. Ticks show 10 down to 1, and the tick at about 10 seconds
                    // turns the state off.
                    mRemainTime = 10;
                    startCountDown();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.modify_fail);
                }
            });
        } else {
            new CmdRemoteAlarmOut(mCmdManager).closeAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    mPopup.setAlarmWhistleState(isOpen);
                    // Stops the countdown, while mRemainTime keeps whatever value it had reached.
                    cancelTimer();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.modify_fail);
                }
            });
        }
    }


    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Timer ticks run on a background thread. Posting to mRootView moves every read and write
        // of the fields and the popup onto the view's thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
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
     * 取消定时器
     */
    private void cancelTimer() {
        // The null check lets this run when no countdown exists, as on close or from release.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 是否开启报警鸣笛
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Without this call the timer keeps posting ticks after the view is no longer used.
     */
    public void release() {
        cancelTimer();
    }
}
