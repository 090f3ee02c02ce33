/*
 * Drives the device's one-key alarm output from the live view. initData queries the alarm-out
 * state, parsed here but not stored, and the voice-light state. If the voice light reports State
 * "true", the alarm is marked open, the item is selected and a remaining-time label starts
 * counting down. click flips isOpen and sends an open or close command. A successful open selects
 * the icon and starts the countdown from mRemainTime, and a successful close deselects it and
 * removes the label. Specific failure codes get a low-battery message.
 */
package com.velleno.p6slite.live.controller;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAlarmOutState;
import com.velleno.p6slite.cmd.system.CmdRemoteAlarmOut;
import com.velleno.p6slite.cmd.system.CmdVoiceLightState;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.SafeDelay;
import com.velleno.p6slite.utils.XmlUtils;

public class LiveOnKeyAlarm extends BaseLiveController {

    protected boolean isOpen;
    protected ImageView ivOneKeyAlarm;
    protected TextView tvRemainTime;
    /**
     * Seconds left on the alarm as last reported by the voice-light state. It is also the start
     * value for the countdown after a successful open.
     */
    protected int mRemainTime;

    protected ViewGroup vgMonitor;
    protected LiveFunc mLiveFunc;

    public LiveOnKeyAlarm(View rootView, LiveFunc liveFunc) {
        super(rootView);
        mLiveFunc = liveFunc;
    }

    @Override
    protected void initView() {
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
    }

    @Override
    public void initData() {
        new CmdAlarmOutState(mCmdManager).getAlarmOutState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                XmlUtils.parseAlarmOutState(result);
                return true;
            }
        });
        getVoiceLiteState();
    }

    private void getVoiceLiteState() {
        new CmdVoiceLightState(mCmdManager).getVoiceLightState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                VoiceLight light = XmlUtils.parseVoiceLightState(result);
                // Integer.parseInt throws if RemainTime is null or not numeric. The value is kept
                // even when the alarm is off, so a later open counts down from it.
                mRemainTime = Integer.parseInt(light.RemainTime);
                if ("true".equals(light.State)) {
                    isOpen = true;
                    initRemainTimeText(mRemainTime);
                    setItemSel(true);
                }
                return true;
            }
        });
    }

    protected void setItemSel(boolean isSel) {
        mLiveFunc.setItemSel("tag_one_key_alarm", isSel);
    }

    protected void initRemainTimeText(int remainTime) {
        // With attachToRoot true, inflate adds a new copy of the label layout to vgMonitor and
        // returns vgMonitor, so the lookup searches the whole monitor layout.
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_live_alarm_remain, vgMonitor, true).findViewById(R.id.one_key_alarm_remain_time);
        tvRemainTime = textView;
        setRemainText(textView, remainTime);
        // While the count passed back is positive the label text is refreshed. Once it reaches
        // zero or below, the label is removed and the toolbar item deselected.
        SafeDelay.repeat(remainTime, rt -> {
            if (rt > 0) {
                setRemainText(tvRemainTime, rt);
            } else {
                vgMonitor.removeView(tvRemainTime);
                setItemSel(false);
            }
        });
    }

    private void setRemainText(TextView textView, final int remainTime) {
        textView.setText(String.format(mContext.getString(R.string.a_s_in_alarm_android), remainTime));
    }

    public void click(final ImageView image) {
        ivOneKeyAlarm = image;
        // The flag is flipped before the request, and its new value decides whether the open or
        // the close command is sent.
        isOpen = !isOpen;
        showCommonDialog();
        if (isOpen) {
            new CmdRemoteAlarmOut(mCmdManager).openAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    image.setSelected(true);
                    initRemainTimeText(mRemainTime);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    // These two status codes get the low-battery message, and any other failure
                    // gets the generic one.
                    if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_alarm);
                    } else {
                        showToast(R.string.modify_fail);
                    }
                    dismissCommonDialog();
                }
            });
        } else {
            new CmdRemoteAlarmOut(mCmdManager).closeAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    dismissCommonDialog();
                    image.setSelected(false);
                    // The label exists only if a countdown was started earlier, hence the null
                    // check.
                    if (tvRemainTime != null) vgMonitor.removeView(tvRemainTime);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    showToast(R.string.modify_fail);
                    dismissCommonDialog();
                }
            });
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Does nothing here, and LiveOnKeyAlarmV2 overrides it to reload the alarm length.
     */
    public void refreshConfig() {

    }
}
