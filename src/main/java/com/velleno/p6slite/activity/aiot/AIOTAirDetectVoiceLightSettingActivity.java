/*
 * Builds the voice-and-light alarm settings screen for an air-detection device on top of the
 * shared voice/light settings screen. On setup it reads the device id and a light-alarm support
 * flag from the launching intent and shows a loading dialog. When light alarms are supported, it
 * fetches the device's alarm config over the command channel and parses the XML reply into an
 * AriDectAudioLightAlarm held in a field. That object is the shared state here: the switches, the
 * duration popup and the tone-picker result all edit it, and the save button writes it back to the
 * device as XML. This class attaches its own click handlers only inside initData, which runs after
 * a successful fetch.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AlarmAudioTypeActivity;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AriDectAudioLightAlarm;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.PoisonAirAlarmTimePopupWindow;
import com.velleno.p6slite.popupwindow.PoisonAirPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;

public class AIOTAirDetectVoiceLightSettingActivity extends AIOTVoiceLightSettingActivity {
    /**
     * Stays null until the get request returns and parses. Every handler below reads or writes
     * this object, so the controls are only wired once it exists.
     */
    private AriDectAudioLightAlarm ariDectAudioLightAlarm;

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.voice_light_setting);
        mDid = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(mDid);
        isSupportLightAlarm = getIntent().getBooleanExtra("supportLightAlarm", false);
        avAudioAlarmTime.setVisibility(View.VISIBLE);
        showCommonDialog();
        initAudioAlarm();
        // Only the light-alarm path requests the config in this class. Without support, the field
        // stays null and initData is never reached from here.
        if (isSupportLightAlarm)
            getLightAlarmConfig();
    }

    private void getLightAlarmConfig() {
        CmdLightWarning cmdLightWarning = new CmdLightWarning(mCmdManager);
        // The response-status and timeout paths only dismiss the dialog, so after a failed fetch
        // the model stays null and no handlers are attached.
        cmdLightWarning.getAirDetectLightWarningByCmdId(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlString, Intent intent) {
                // A failed parse gives null, and initData then just dismisses the dialog and
                // returns.
                ariDectAudioLightAlarm = ModelConverter.convertXml(xmlString, AriDectAudioLightAlarm.class);
                initData();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent intent) {
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        });
    }

    private void initData() {
        dismissCommonDialog();
        if (ariDectAudioLightAlarm == null)
            return;

        // Enable takes precedence. If both flags are true, only the audio switch is checked. If
        // neither is set, both switches keep their current state.
        if (isSupportLightAlarm) {
            if (ariDectAudioLightAlarm.Enable) { //声音报警
                swAudio.setChecked(true);
                swVoiceLight.setChecked(false);
            } else if (ariDectAudioLightAlarm.LightEnable) { //灯光报警
                swAudio.setChecked(false);
                swVoiceLight.setChecked(true);
            }
        }

        // Shows the duration in seconds, so an AlarmTime of 30 becomes "30s".
        avAudioAlarmTime.setValue(ariDectAudioLightAlarm.AlarmTime + "s");
        String audioAlarmVoiceType = DeviceUtils.getAudioAlarmVoiceType(mContext, ariDectAudioLightAlarm.AudioType);
        avAudioVoiceSetting.setValue(audioAlarmVoiceType);
        avAudioVoiceSetting.setOnClickListener(new View.OnClickListener() { //提示音类型
            @Override
            public void onClick(View v) {
                // The device is looked up again when clicked, and its did and audio_format are
                // taken from that lookup.
                DeviceInfo device = FList.getInstance().getDevice(mDid);
                Intent it = new Intent(mContext, AlarmAudioTypeActivity.class);
                // Passes the current audio type and the whole config. The chosen type comes back
                // through onActivityResult under REQUEST_ALARM_AUDIO_SETTING.
                it.putExtra("type", "type");
                it.putExtra("type_value", ariDectAudioLightAlarm.AudioType);
                it.putExtra("did", device.getDid());
                it.putExtra("ariDectAudioLightAlarm", ariDectAudioLightAlarm);
                it.putExtra("audio_format", device.audio_format);
                startActivityForResult(it, REQUEST_ALARM_AUDIO_SETTING);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonDialog();
                // Copies the switch states into the model before it is serialised. Without
                // light-alarm support, no put request is sent from this class.
                setSwitchData();
                if (isSupportLightAlarm)
                    saveLightWarning();
            }
        });

        avAudioAlarmTime.setOnClickListener(new View.OnClickListener() { //提示音时长
            @Override
            public void onClick(View v) {
                PoisonAirAlarmTimePopupWindow popupWindow;
                int checkedBtnId;
                int alarmTime = ariDectAudioLightAlarm.AlarmTime;
                // Maps the stored duration to the popup's option index: 10 gives 1, 30 gives 2, 60
                // gives 3 and 120 gives 4. Any other duration passes -1.
                switch (alarmTime) {
                    case 10: {
                        checkedBtnId = 1;
                        break;
                    }
                    case 30: {
                        checkedBtnId = 2;
                        break;
                    }
                    case 60: {
                        checkedBtnId = 3;
                        break;
                    }
                    case 120: {
                        checkedBtnId = 4;
                        break;
                    }
                    default: {
                        checkedBtnId = -1;
                        break;
                    }
                }
                popupWindow = new PoisonAirAlarmTimePopupWindow(AIOTAirDetectVoiceLightSettingActivity.this, avAudioAlarmTime, checkedBtnId);
                popupWindow.setCallback(new PoisonAirPopupWindow.OnPoisonAirCallback() {
                    @Override
                    public void onSelectPollutionType(int type) {
                        popupWindow.dismiss();
                        // This is the inverse of the mapping above. An index outside 1 to 4 leaves
                        // AlarmTime unchanged.
                        switch (type) {
                            case 1: {
                                ariDectAudioLightAlarm.AlarmTime = 10;
                                break;
                            }
                            case 2: {
                                ariDectAudioLightAlarm.AlarmTime = 30;
                                break;
                            }
                            case 3: {
                                ariDectAudioLightAlarm.AlarmTime = 60;
                                break;
                            }
                            case 4: {
                                ariDectAudioLightAlarm.AlarmTime = 120;
                                break;
                            }
                        }
                        // For -1 the label is not refreshed. Any other unmatched index rewrites
                        // the label with the unchanged duration.
                        if (type != -1)
                            avAudioAlarmTime.setValue(ariDectAudioLightAlarm.AlarmTime + "s");
                    }
                });
                // Restores full window opacity when the popup closes, undoing the 0.7 dimming
                // applied right after show.
                popupWindow.setmDismissCallback(new PoisonAirAlarmTimePopupWindow.OnWindowDismiss() {
                    @Override
                    public void onDismiss() {
                        setAlpha(1.0f);
                    }
                });
                popupWindow.show();
                setAlpha(0.7f);
            }
        });
    }

    /**
     * Dims or restores the whole activity window by changing the alpha in its layout attributes.
     */
    private void setAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Treats the two switches as exclusive, with audio taking precedence. Audio on gives Enable
     * true and LightEnable false. Otherwise, the light switch on gives the reverse. With both
     * switches off, both flags are cleared.
     */
    private void setSwitchData() {
        if (!isSupportLightAlarm || ariDectAudioLightAlarm == null)
            return;
        if (swAudio.isChecked()) {
            ariDectAudioLightAlarm.Enable = true;
            ariDectAudioLightAlarm.LightEnable = false;
        } else if (swVoiceLight.isChecked()) {
            ariDectAudioLightAlarm.Enable = false;
            ariDectAudioLightAlarm.LightEnable = true;
        } else {
            ariDectAudioLightAlarm.Enable = false;
            ariDectAudioLightAlarm.LightEnable = false;
        }
    }

    private void saveLightWarning() {
        if (ariDectAudioLightAlarm == null)
            return;
        // Serialises the whole edited model, including the duration and audio-type changes made on
        // this screen, as the body of the put request.
        String airDetectLightWarning = PutXMLString.getAirDetectLightWarning(ariDectAudioLightAlarm);
        CmdLightWarning cmdLightWarning = new CmdLightWarning(mCmdManager);
        cmdLightWarning.putAirDetectLightWarningByCmdId(mDid, airDetectLightWarning, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                // Only the status code "0" counts as success. Any other code shows the failure
                // toast.
                if (TextUtils.equals(status.statusCode, "0")) {
                    showToast(R.string.modify_suc);

                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.modify_fail);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result returns before touching the model.
        if (data == null)
            return;
        // Ignored when the config never loaded, since there is no model to store the chosen type
        // in.
        if (requestCode == REQUEST_ALARM_AUDIO_SETTING && ariDectAudioLightAlarm != null) {
            String audioType = data.getStringExtra("type_value");
            ariDectAudioLightAlarm.AudioType = audioType;
            String audioAlarmVoiceType = DeviceUtils.getAudioAlarmVoiceType(mContext, audioType);
            avAudioVoiceSetting.setValue(audioAlarmVoiceType);
        }
    }

}
