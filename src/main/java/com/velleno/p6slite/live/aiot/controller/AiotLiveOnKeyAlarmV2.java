/*
 * Drives the one-click alarm on channel 1: it reads the configured alarm duration and the current
 * alarm status, and while an alarm is active shows a banner with a per-second countdown run on a
 * main-thread handler. A click posts an XML control holding the opposite of isOpen and applies the
 * new state only after the device accepts it. showAlarmStatus is the single place that sets
 * isOpen, item selection, banner visibility and the countdown, and onRelease cancels any pending
 * tick.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOneClickAlarm;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.alarmout.oneclick.OneClickAlarmCfg;
import com.velleno.p6slite.model.alarmout.oneclick.OneClickAlarmStatus;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.Locale;

public class AiotLiveOnKeyAlarmV2 extends AiotLiveOnKeyAlarm {

    private LinearLayout layoutAlarm;
    private TextView tvAlarm;

    /**
     * Bound to the main looper so countdown ticks can update views directly.
     */
    private final Handler alarmHandler = new Handler(Looper.getMainLooper());
    /**
     * Configured alarm duration in seconds, used as the starting count when the user opens the
     * alarm; stays 0 until a config reply arrives.
     */
    private int alarmMaxTime;
    /**
     * Seconds left in the current countdown, seeded from the device status or from alarmMaxTime.
     */
    private int currentAlarmTime;

    public AiotLiveOnKeyAlarmV2(View rootView, AiotLiveController liveFunc) {
        super(rootView, liveFunc);
    }

    @Override
    protected void initView() {
        layoutAlarm = findViewById(R.id.aiot_one_click_alarm_layout);
        tvAlarm = findViewById(R.id.aiot_one_click_alarm_tv);
    }

    @Override
    public void initData() {
        // Replaces the parent's alarm-out and voice-light queries entirely.
        getAlarmStatus();
    }

    @Override
    public void refreshConfig() {
        requestAlarmConfig();
    }

    private void getAlarmStatus() {
        requestAlarmConfig();
        // Sent right after the config request without waiting for it, so the two replies may
        // arrive in either order.
        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmStatus(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent extraData) {
                OneClickAlarmStatus status = ModelConverter.convertXml(response, OneClickAlarmStatus.class);
                // A missing or unparseable reply is treated like an inactive alarm and hides the
                // banner.
                if (status != null && status.AlarmStatus == 1) {
                    currentAlarmTime = status.AlarmTime;
                    showAlarmStatus(true);
                } else {
                    showAlarmStatus(false);
                }
                return true;
            }
        });
    }

    private void requestAlarmConfig() {
        new CmdAlarmOneClickAlarm(mCmdManager).getOneClickAlarmCfg(mDid, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent extraData) {
                OneClickAlarmCfg cfg = ModelConverter.convertXml(response, OneClickAlarmCfg.class);
                if (cfg != null) {
                    alarmMaxTime = cfg.AlarmTime;
                }
                return true;
            }
        });
    }

    private void showAlarmStatus(boolean isShow) {
        isOpen = isShow;
        // Drops any pending tick first, so repeated calls never run two countdowns at once.
        alarmHandler.removeCallbacksAndMessages(null);
        setItemSel(isShow);
        if (!isShow) {
            if (layoutAlarm != null) {
                layoutAlarm.setVisibility(View.GONE);
            }
            return;
        }

        if (layoutAlarm != null) {
            layoutAlarm.setVisibility(View.VISIBLE);
        }

        // 显示报警时长
        updateAlarmText();

        // 启动定时器递减
        alarmHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentAlarmTime <= 0) {
                    showAlarmStatus(false);
                } else {
                    currentAlarmTime--;

                    // 动态更新
                    updateAlarmText();

                    alarmHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private void updateAlarmText() {
        if (tvAlarm != null) {
            tvAlarm.setText(mContext.getString(R.string.cctv_one_key_alarming_v2) + "(" + currentAlarmTime + "s)");
        }
    }

    @Override
    public void click(ImageView image) {
        // isOpen is left unchanged until success, so a failed request keeps the old state.
        final boolean targetOpen = !isOpen;

        // 构建参数XML
        String params = String.format(Locale.ENGLISH, "<OneClickAlarmControl>\n" +
                "     <AlarmControl>%s</AlarmControl>\n" +
                "</OneClickAlarmControl>", targetOpen);
        showCommonDialog();
        new CmdAlarmOneClickAlarm(mCmdManager).postOneClickAlarmCfg(mDid, 1, params, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS response, Intent extraData) {
                dismissCommonDialog();
                if (targetOpen) {
                    // Restarts from the configured duration rather than a status reply; if
                    // alarmMaxTime is still 0 the banner hides on the first tick.
                    currentAlarmTime = alarmMaxTime;
                }
                showAlarmStatus(targetOpen);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS response, Intent extraData) {
                // Same low-battery status codes as the parent's open path; others get the generic
                // failure toast.
                if("-1859583998".equals(response.statusCode) || "-1859583997".equals(response.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_alarm);
                } else {
                    showToast(R.string.modify_fail);
                }
                dismissCommonDialog();
            }
        });
    }

    @Override
    public void onRelease() {
        // Cancels pending ticks so no countdown touches the views after release.
        alarmHandler.removeCallbacksAndMessages(null);
    }
}
