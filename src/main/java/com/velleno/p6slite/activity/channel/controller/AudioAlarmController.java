/*
 * Drives the audio-alarm switch of one channel through AudioAlarmTransferHelper. initData fetches
 * the channel's audio alarm setting, shows its Enable value on the switch and attaches a listener
 * that writes each toggle back. The switch is visible only while audio alarm is supported and the
 * intelligent alarm is checked. Its arrow opens DeviceConfigActivity on the NVR audio alarm page
 * for this channel.
 */
package com.velleno.p6slite.activity.channel.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.CompoundButton;

import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.channel.IControllerCallback;
import com.velleno.p6slite.helper.AudioAlarmTransferHelper;
import com.velleno.p6slite.interfaces.AudioAlarmCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.SwitchLayout;

public class AudioAlarmController extends BaseAlarmController {
    private ALARM_AUDIO mAudioAlarm;
    private AudioAlarmTransferHelper mAudioAlarmHelper;
    private boolean isAudioAlarmSupport;
    private boolean isIntelligentAlarmChecked;

    public AudioAlarmController(Context context, SwitchLayout mSlAudioAlarmNvr, CmdManager mCmdManager, String mDid, int mChannel, Handler mCmdHandler) {
        super(context, mSlAudioAlarmNvr, mCmdManager, mDid, mChannel, mCmdHandler);
    }

    public void initData(IControllerCallback callback) {
        // The helper made here is reused by later saves.
        mAudioAlarmHelper = new AudioAlarmTransferHelper(mCmdManager, mCmdHandler);
        mAudioAlarmHelper.getAudioAlarmInfoByTransfer(mDid, mChannelId, new AudioAlarmCallback() {
            @Override
            public void onSuccess(ALARM_AUDIO mAlarmAudio) {
                mAudioAlarm = mAlarmAudio;
                initAudioAlarm();
                if (callback != null) {
                    callback.onFinished(true);
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
                if (callback != null) {
                    // A failed read also reports true, so a caller sees it the same as success,
                    // and the switch is left without a save listener.
                    callback.onFinished(true);
                }
            }
        });
    }

    private void initAudioAlarm() {
        if (mAudioAlarm == null) {
            return;
        }
        LogUtils.e("rzk", "AudioAlarm enable: " + mAudioAlarm.Enable);
        // The loaded value is set before the listener is attached, so it is not written back.
        setChecked(mAudioAlarm.Enable);
        mSwitchLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mAudioAlarm.Enable = b;
                saveAudioAlarm();
            }
        });
    }

    private void saveAudioAlarm() {
        // Nothing is sent until a setting has been loaded.
        if (mAudioAlarm == null) {
            return;
        }
        mAudioAlarmHelper.saveAudioAlarmTransfer(mAudioAlarm, mDid, mChannelId, null);
    }

    @Override
    protected void onArrowClick() {
        super.onArrowClick();
        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
        intent.putExtra("tag", "tag_alarm_audio_nvr");
        // The page gets the channel as one less than mChannelId, so channel 4 gives position 3.
        intent.putExtra("position", mChannelId - 1);
        intent.putExtra("did", mDid);
        mContext.startActivity(intent);
    }

    public void setAudioAlarmSupport(boolean isVisibility) {
        this.isAudioAlarmSupport = isVisibility;
        setVisibility();
    }

    public void setIntelligentAlarmChecked(boolean isChecked) {
        isIntelligentAlarmChecked = isChecked;
        setVisibility();
    }

    public void setVisibility() {
        // The row is hidden unless both flags are true, and both start false.
        boolean v = isIntelligentAlarmChecked && isAudioAlarmSupport;
        UIUtils.setVisibility(mSwitchLayout, v);
    }

}
