/*
 * Drives one channel's one-key alarm (voice-and-light) switch. initData installs the switch
 * listener, then asks the device for the current VoiceLightConfig through a transfer request
 * addressed to this channel. The parsed result goes into mVoiceLight and sets the switch. When the
 * user toggles the switch, both the voice and light flags are set to the new state and sent back
 * as a Put transfer. The isOneKeyAlarmInitCheckChanged flag tells changes made from loaded config
 * apart from user toggles, so that loading a config does not echo a save back to the device.
 */
package com.velleno.p6slite.activity.channel.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.channel.IControllerCallback;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.SwitchLayout;

public class OneKeyAlarmController extends BaseAlarmController {
    //单通道是否支持一键报警，决定控件是否显示
    private boolean isOneKeyAlarmSupport;
    //一键报警配置
    private VoiceLight mVoiceLight;
    //一键报警开关设置回来的状态置true
    private boolean isOneKeyAlarmInitCheckChanged = false;

    public OneKeyAlarmController(
            Context context,
            SwitchLayout alarmSwitch,
            CmdManager cmdManager,
            String did,
            int channelIndex,
            Handler cmdHandler
    ) {
        super(context, alarmSwitch, cmdManager, did, channelIndex, cmdHandler);
    }

    public void initData(final IControllerCallback callback) {
        mSwitchLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A flip caused by setVoiceLightChecked is swallowed here, once, so that showing
                // loaded config never triggers saveVoiceLight.
                if (isOneKeyAlarmInitCheckChanged) {
                    isOneKeyAlarmInitCheckChanged = false;
                    return;
                }
                // Until a config has been loaded or supplied, there is nothing to edit, so user
                // toggles are not sent.
                if (mVoiceLight == null) {
                    return;
                }
                // Both flags always follow the switch together, for example switching on gives
                // "true"/"true".
                mVoiceLight.IsVoiceOpen = "" + isChecked;
                mVoiceLight.IsLightOpen = "" + isChecked;
                saveVoiceLight();
            }
        });

        // 获取一键报警(声光报警)配置
        Cmd cmd = new Cmd("/Alarm/%s/VoiceLightConfig").channel(1);
        // mChannelId is 1-based while the transfer index is 0-based, so channel 3 is sent as index
        // 2.
        String transferXml = PutXMLString.getTransferXML(mChannelId - 1, "Get", cmd.build(), "");
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(mDid, transferXml, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                String dataString = XmlUtils.parseTransfer(responseXml);
                if (dataString != null) {
                    mVoiceLight = XmlUtils.parseVoiceLight(dataString);
                    initVoiceLight();
                }
                if (callback != null) {
                    callback.onFinished(true);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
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

    //初始化单通道一键报警数据
    private void initVoiceLight() {
        if (mVoiceLight == null) {
            return;
        }
        setVoiceLightChecked();
    }

    //设置单通道一键报警checkbox选择状态
    private void setVoiceLightChecked() {
        boolean checked = false;
        LogUtils.e("rzk", "IsLightOpen: " + mVoiceLight.IsLightOpen + ", IsVoiceOpen: " + mVoiceLight.IsVoiceOpen);
        // The switch counts as on when either flag is exactly "true", for example light "false"
        // with voice "true" gives checked.
        if (TextUtils.equals(mVoiceLight.IsLightOpen, "true")) {
            checked = true;
        } else if (TextUtils.equals(mVoiceLight.IsVoiceOpen, "true")) {
            checked = true;
        }
        // setChecked with an unchanged state fires no listener. A flag armed in that case would
        // instead swallow the user's next real toggle.
        if (checked != mSwitchLayout.isChecked()) {
            isOneKeyAlarmInitCheckChanged = true;
        }
        mSwitchLayout.setChecked(checked);
    }
    /**
     * 保存单通道一键报警配置
     */
    private void saveVoiceLight() {
        if (mVoiceLight == null) {
            return;
        }
        // The body is built from the whole current mVoiceLight, so fields other than the two flags
        // go back as they were loaded. The null callback means the outcome is not observed.
        String putBody = CmdTransferRequest.getParamsBody(PutXMLString.getVoiceXML(mVoiceLight));
        Cmd cmd = new Cmd("/Alarm/%s/VoiceLightConfig").channel(1);
        String transferXml = PutXMLString.getTransferXML(mChannelId - 1, "Put", cmd.build(), putBody);
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(mDid, transferXml, null);
    }

    @Override
    protected void onArrowClick() {
        super.onArrowClick();
        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
        intent.putExtra("tag", "tag_one_key_alarm_nvr");
        // The config screen receives the 0-based channel position, and its result comes back under
        // request code 2.
        intent.putExtra("position", mChannelId - 1);
        intent.putExtra("did", mDid);
        ((Activity) mContext).startActivityForResult(intent, 2);
    }

    /**
     * 设置单通道是否支持一键报警
     */
    public void setOneKeyAlarmSupport(boolean isOneKeyAlarmSupport) {
        this.isOneKeyAlarmSupport = isOneKeyAlarmSupport;
        setVisibility();
    }

    /**
     * 控件显示和隐藏
     */
    public void setVisibility() {
        // Hides the switch whenever the channel does not support one-key alarm.
        UIUtils.setVisibility(mSwitchLayout, isOneKeyAlarmSupport);
    }

    /**
     * Lets another screen push a config in, for example after the detailed config returns.
     * voiceLight must be non-null because setVoiceLightChecked reads its fields.
     */
    public void setVoiceLight(VoiceLight voiceLight) {
        this.mVoiceLight = voiceLight;
        setVoiceLightChecked();
    }
}
