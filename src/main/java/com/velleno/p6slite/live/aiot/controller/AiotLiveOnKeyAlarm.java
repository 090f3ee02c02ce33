/*
 * Queries the device's alarm-output and voice-light states, and when the voice light reports an
 * active state marks the one-key alarm as on and shows a remaining-time label inside the monitor
 * layout. A click flips isOpen, then sends an open or close alarm-out command while a common
 * dialog is shown; success updates the button and the label, and failure shows a toast. The shared
 * isOpen and mRemainTime fields carry state from the query to later clicks, and setItemSel mirrors
 * the state into the live controller's item list.
 */
package com.velleno.p6slite.live.aiot.controller;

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

public class AiotLiveOnKeyAlarm extends BaseAiotLiveController {

    protected ViewGroup vgMonitor;

    protected boolean isOpen; // 开关状态
    protected AiotLiveController mLiveFunc;
    /**
     * Remaining alarm time from the last voice-light query; clicks that open the alarm reuse this
     * value, so it is 0 until that query answers.
     */
    protected int mRemainTime;

    public AiotLiveOnKeyAlarm(View rootView, AiotLiveController liveFunc) {
        super(rootView);
        this.mLiveFunc = liveFunc;
    }


    @Override
    protected void initView() {
        vgMonitor = findViewById(R.id.layout_live_monitor);
    }

    @Override
    public void initData() {
        // The parsed alarm-out state is not kept here; only the voice-light reply below drives
        // isOpen and the UI.
        new CmdAlarmOutState(mCmdManager).getAlarmOutState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent extraData) {
                XmlUtils.parseAlarmOutState(response);
                return true;
            }
        });

        getVoiceLiteState();
    }

    private void getVoiceLiteState() {
        new CmdVoiceLightState(mCmdManager).getVoiceLightState(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String response, Intent extraData) {
                VoiceLight voiceLight = XmlUtils.parseVoiceLightState(response);
                // RemainTime must be a decimal integer string, since parseInt throws on anything
                // else; it is stored even when State is not "true".
                mRemainTime = Integer.parseInt(voiceLight.RemainTime);
                // Only the exact string "true" counts as active; any other value leaves isOpen and
                // the item selection untouched.
                if ("true".equals(voiceLight.State)) {
                    isOpen = true;
                    initRemainTimeText(mRemainTime);
                    setItemSel(true);
                }
                return true;
            }
        });
    }

    protected void setItemSel(boolean sel) {
        // The fixed tag ties this controller to its entry in the live controller's item list.
        mLiveFunc.setItemSel("tag_one_key_alarm", sel);
    }

    protected TextView tvRemainTime;

    protected void initRemainTimeText(int remainTime) {
        // Inflating with attachToRoot true returns vgMonitor, so findViewById looks up the label
        // inside the newly attached layout.
        tvRemainTime = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_live_alarm_remain, vgMonitor, true).findViewById(R.id.one_key_alarm_remain_time);
        setRemainText(tvRemainTime, remainTime);

        // The callback gets a count: positive values refresh the label, and a non-positive value
        // removes the label and deselects the item.
        SafeDelay.repeat(remainTime, i -> {
            if (i > 0) {
                setRemainText(tvRemainTime, i);
            } else {
                vgMonitor.removeView(tvRemainTime);
                setItemSel(false);
            }
        });
    }

    private void setRemainText(TextView view, int remainTime) {
        view.setText(String.format(mContext.getString(R.string.a_s_in_alarm_android), remainTime));
    }

    public void click(ImageView image) {
        // The flag flips before the request is sent, so the branch below chooses open or close
        // from the new value.
        isOpen = !isOpen;
        showCommonDialog();
        if (isOpen){
            new CmdRemoteAlarmOut(mCmdManager).openAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent extraData) {
                    dismissCommonDialog();
                    image.setSelected(true);
                    initRemainTimeText(mRemainTime);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent extraData) {
                    // These two status codes get the low-battery message; every other failure code
                    // gets the generic one.
                    if("-1859583998".equals(response.statusCode) || "-1859583997".equals(response.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_alarm);
                    } else {
                        showToast(R.string.modify_fail);
                    }

                    dismissCommonDialog();
                }
            });
        }else {
            new CmdRemoteAlarmOut(mCmdManager).closeAlarmOut(mDid, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent extraData) {
                    dismissCommonDialog();
                    image.setSelected(false);
                    // Null until a label has been inflated, as when closing before any open
                    // succeeded.
                    if (tvRemainTime != null) {
                        vgMonitor.removeView(tvRemainTime);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent extraData) {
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
     * Empty here; the V2 subclass overrides it to re-read the alarm configuration.
     */
    public void refreshConfig() {
    }
}
