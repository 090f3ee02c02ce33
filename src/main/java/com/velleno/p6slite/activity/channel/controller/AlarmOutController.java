/*
 * Drives the alarm-output switch of one channel. initData fetches the channel's polygon config.
 * When that config holds an AlarmOut trigger, the switch shows its Enable value and each toggle
 * writes the whole config back. Two separately set flags control visibility, so the switch shows
 * only when alarm output is supported and the intelligent alarm is checked. The arrow opens
 * AlarmSettingActivity for this channel.
 */
package com.velleno.p6slite.activity.channel.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.CompoundButton;

import com.velleno.p6slite.activity.AlarmSettingActivity;
import com.velleno.p6slite.activity.channel.IControllerCallback;
import com.velleno.p6slite.cmd.alarm.CmdPolygonConfig;
import com.velleno.p6slite.fragment.regional.RegionalProtectionFragment;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.alarmout.AlarmOutSchedule;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.SwitchLayout;

public class AlarmOutController extends BaseAlarmController {
    private AlarmOutSchedule mAlarmOutSchedule;
    /**
     * Holds the last config read from the device. Each toggle changes it in place and sends all of
     * it, so it must be loaded before any save.
     */
    private PolygonConfig mPolygonConfig;
    private boolean isAlarmOutSupport;
    private boolean isIntelligentAlarmChecked;

    public AlarmOutController(Context context, SwitchLayout mSlAlarmOut, CmdManager mCmdManager, String mDid, int mChannel, Handler mCmdHandler) {
        super(context, mSlAlarmOut, mCmdManager, mDid, mChannel, mCmdHandler);
    }

    public void initData(IControllerCallback callback) {
        CmdPolygonConfig cmdPolygonConfig = new CmdPolygonConfig(mCmdManager);
        cmdPolygonConfig.getPolygonConfig(mDid, mChannelId, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String s, Intent intent) {
                // Parses the reply and wires the switch when an AlarmOut trigger is present.
                // Success is reported even when the trigger is absent.
                mPolygonConfig = RegionalProtectionFragment.parsePolygonConfigData(s);
                initAlarmOut();
                if (callback != null) {
                    callback.onFinished(true);
                }
                return true;
            }

             @Override
            protected boolean onResponseStatus(RESPONSESTATUS s, Intent intent) {
                 if (callback != null) {
                     callback.onFinished(true);
                 }
                 return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onFinished(false);
                }
            }
        });
    }

    private void initAlarmOut() {
        // If any level of the config is missing, the switch gets no change listener, so toggling
        // it saves nothing.
        if (mPolygonConfig == null || mPolygonConfig.Trigger == null || mPolygonConfig.Trigger.AlarmOut == null) {
            return;
        }
        LogUtils.e("rzk", "AlarmOut enable: " + mPolygonConfig.Trigger.AlarmOut.Enable);
        // The state is set before the listener is attached, so loading the value does not trigger
        // a save.
        mSwitchLayout.setChecked(mPolygonConfig.Trigger.AlarmOut.Enable);
        mSwitchLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mPolygonConfig.Trigger.AlarmOut.Enable = b;
                saveAlarmOut();
            }
        });
    }

    private void saveAlarmOut() {
        String regionalProtectionXml = PutXMLString.getRegionalProtectionXml(mPolygonConfig);
        CmdPolygonConfig cmdPolygonConfig = new CmdPolygonConfig(mCmdManager);
        // No callback is given, so the result of the write is not observed here.
        cmdPolygonConfig.putPolygonConfig(mDid, mChannelId, regionalProtectionXml, null);
    }

    @Override
    protected void onArrowClick() {
        super.onArrowClick();
        Intent intent = new Intent(mContext, AlarmSettingActivity.class);
        intent.putExtra("did", mDid);
        // The channel is passed as one less than mChannelId, so channel 1 becomes 0.
        intent.putExtra("channel", mChannelId -1);
        mContext.startActivity(intent);
    }

    public void setAlarmOutSupport(boolean isAlarmOutSupport) {
        this.isAlarmOutSupport = isAlarmOutSupport;
        setVisibility();
    }

    public void setIntelligentAlarmChecked(boolean isChecked) {
        isIntelligentAlarmChecked = isChecked;
        setVisibility();
    }

    public void setVisibility() {
        // Both flags start false, so the switch stays hidden until both setters have passed true.
        // For example, supported but with the intelligent alarm off gives hidden.
        boolean isVisibility = isIntelligentAlarmChecked && isAlarmOutSupport;
        UIUtils.setVisibility(mSwitchLayout, isVisibility);
    }
}
