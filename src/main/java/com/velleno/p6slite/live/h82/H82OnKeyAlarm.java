/*
 * One-key alarm control for the live screen. initData queries the alarm-out state and then the
 * voice-light state. If the voice-light State is "true", the alarm is marked open, a countdown
 * overlay is added to the monitor layout and the "tag_one_key_alarm" toolbar item is selected.
 * click flips isOpen and sends an open or close alarm-out command. Opening starts the countdown
 * from mRemainTime, and closing removes the overlay. mRemainTime comes only from the voice-light
 * query, so it seeds every later countdown.
 */
package com.velleno.p6slite.live.h82;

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
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.SafeDelay;
import com.velleno.p6slite.utils.XmlUtils;

public class H82OnKeyAlarm extends BaseAiotLiveController {

    protected boolean isOpen;
    /**
     * Count taken from the device's RemainTime value and used as the starting value of each
     * countdown.
     */
    protected int mRemainTime;
    protected ImageView ivOneKeyAlarm;
    protected ViewGroup vgMonitor;
    protected TextView tvRemainTime;
    protected AiotLiveController mLiveFunc;

    public H82OnKeyAlarm(View rootView, AiotLiveController liveFunc) {
        super(rootView);
        mLiveFunc = liveFunc;
    }

    @Override
    protected void initView() {
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
    }

    @Override
    public void initData() {
        CmdAlarmOutState cmd = new CmdAlarmOutState(mCmdManager);
        cmd.getAlarmOutState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String bodyXml, Intent paramData) {
                XmlUtils.parseAlarmOutState(bodyXml);
                return true;
            }
        });
        getVoiceLiteState();
    }

    private void getVoiceLiteState() {
        CmdVoiceLightState cmd = new CmdVoiceLightState(mCmdManager);
        cmd.getVoiceLightState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String bodyXml, Intent paramData) {
                VoiceLight voiceLight = XmlUtils.parseVoiceLightState(bodyXml);
                // Integer.parseInt throws NumberFormatException if RemainTime is not a decimal
                // integer.
                mRemainTime = Integer.parseInt(voiceLight.RemainTime);
                // Only the exact string "true" counts as on; any other value leaves isOpen and the
                // UI unchanged.
                if ("true".equals(voiceLight.State)) {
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
        // With attachToRoot true, the layout is added into vgMonitor on every call. inflate then
        // returns vgMonitor itself, so the lookup searches the whole monitor group.
        tvRemainTime = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_live_alarm_remain, vgMonitor, true).findViewById(R.id.one_key_alarm_remain_time);
        setRemainText(tvRemainTime, remainTime);
        // SafeDelay.repeat calls back with a count: any value above 0 refreshes the text. Any
        // other value removes the overlay and clears the toolbar selection.
        SafeDelay.repeat(remainTime, i -> {
            if (i > 0) {
                setRemainText(tvRemainTime, i);
            } else {
                vgMonitor.removeView(tvRemainTime);
                setItemSel(false);
            }
        });
    }

    private void setRemainText(TextView tvRemainTime, int remainTime) {
        // The count is put into the format string taken from resources.
        tvRemainTime.setText(String.format(mContext.getString(R.string.a_s_in_alarm_android), remainTime));
    }

    public void click(ImageView image) {
        ivOneKeyAlarm = image;
        // The flipped isOpen value chooses whether the open or the close command is sent.
        isOpen = !isOpen;
        showCommonDialog();
        if (isOpen) {
            CmdRemoteAlarmOut cmdRemoteAlarmOut = new CmdRemoteAlarmOut(mCmdManager);
            cmdRemoteAlarmOut.openAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS respStatus, Intent paramData) {
                    dismissCommonDialog();
                    image.setSelected(true);
                    // The countdown restarts from the mRemainTime read at initData, not from a
                    // fresh query.
                    initRemainTimeText(mRemainTime);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS respStatus, Intent paramData) {
                    // these status codes mean the device battery is too low
                    if ("-1859583998".equals(respStatus.statusCode) || "-1859583997".equals(respStatus.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_alarm);

                    } else {
                        // Any other failure code gets the generic failure toast.
                        showToast(R.string.modify_fail);
                    }
                    dismissCommonDialog();
                }
            });
        } else {
            CmdRemoteAlarmOut cmdRemoteAlarmOut = new CmdRemoteAlarmOut(mCmdManager);
            cmdRemoteAlarmOut.closeAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS respStatus, Intent paramData) {
                    dismissCommonDialog();
                    image.setSelected(false);
                    // tvRemainTime is null when no countdown has been shown yet, so there is
                    // nothing to remove.
                    if (tvRemainTime != null) {
                        vgMonitor.removeView(tvRemainTime);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS respStatus, Intent paramData) {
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
     * Does nothing here.
     */
    public void refreshConfig() {

    }
}
