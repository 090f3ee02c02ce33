/*
 * Screen that loads a device's audio alarm settings and, when supported, its light warning
 * settings, shows them as two mutually exclusive switches plus a light-flash section, and writes
 * them back on save. setUpListeners reads the device id and support flag, opens a progress dialog
 * and starts the audio alarm, capability and (when flagged) light warning fetches. Each success
 * callback calls initData, which fills the views only once every required result has arrived.
 * Saving copies the switch states into the two models and sends whichever models are loaded;
 * onSaved closes the dialog once every required save has answered status "0". Results from the
 * sound-type and schedule screens update the models through onActivityResult.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AlarmAudioTypeActivity;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.RecordTimeActivity;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.helper.AudioAlarmHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.AudioAlarmCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;

/**
 * 声光告警
 */
public class AIOTVoiceLightSettingActivity extends BaseActivity {

    /**
     * swAudio means sound only and swVoiceLight means sound plus light; their listeners uncheck
     * the other one, so at most one is on.
     */
    protected SwitchView swAudio, swVoiceLight;

    protected CollapsibleSwitchLayout collapsibleSwitchLayout;
    protected ArrowView avAudioVoiceSetting, avAudioAlarmTime, avLightAlarmTime;
    protected View btnSave;
    /**
     * Request codes that onActivityResult uses to tell the sound-type result from the
     * light-schedule result.
     */
    public static int REQUEST_ALARM_AUDIO_SETTING = 1;
    public static int REQUEST_LIGHT_WARNING_SETTING = 2;
    protected DeviceInfo dev;
    /**
     * Read from the "supportLightAlarm" extra; when true, initData waits for the light warning as
     * well, and onSaved waits for both saves instead of only the audio one.
     */
    protected boolean isSupportLightAlarm;
    protected String mDid;
    /**
     * Set by the save success callbacks and read by onSaved to decide when every required save has
     * finished.
     */
    private boolean isAudioAlarmSaveSuccess;
    private boolean isLightWarningSaveSuccess;
    private AudioAlarmHelper mAudioAlarmHelper;
    /**
     * Starts as a fresh object so it is never null before the fetch; the fetched value replaces it
     * on success.
     */
    private ALARM_AUDIO mAudioAlarm = new ALARM_AUDIO();

    /**
     * Stays null until the light warning reply is converted; the flash switch and schedule arrow
     * ignore clicks while it is null.
     */
    private LightWarning mLightWarning;

    private DEV_CAP mDevCap;

    @Override
    public void setUpView() {
        swAudio = findViewById(R.id.audio_alarm_switch);
        swVoiceLight = findViewById(R.id.voice_light_alarm_switch);
        avAudioVoiceSetting = findViewById(R.id.audio_alarm_voice_setting);
        avAudioAlarmTime = findViewById(R.id.audio_alarm_time);
        btnSave = findViewById(R.id.btn_save);
        initLightFlickerView();
        // The sound-type arrow stays visible while either switch is on and hides only when this
        // switch turns off with the other also off.
        swAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (swVoiceLight.isChecked()) {
                    swVoiceLight.setChecked(false);
                }
            }
            if (!isChecked) {
                if (!swVoiceLight.isChecked()) {
                    avAudioVoiceSetting.setVisibility(View.GONE);
                } else {
                    avAudioVoiceSetting.setVisibility(View.VISIBLE);
                }
            } else {
                avAudioVoiceSetting.setVisibility(View.VISIBLE);
            }

        });

        // Same rule as the sound switch listener, with the roles of the two switches swapped.
        swVoiceLight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (swAudio.isChecked()) {
                    swAudio.setChecked(false);
                }
            }
            if (!isChecked) {
                if (!swAudio.isChecked()) {
                    avAudioVoiceSetting.setVisibility(View.GONE);
                } else {
                    avAudioVoiceSetting.setVisibility(View.VISIBLE);
                }
            } else {
                avAudioVoiceSetting.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns the seven time-block strings in order timeBlock0 to timeBlock6, as passed to the
     * schedule screen and to checkRecordType; returns an empty list while the warning, its
     * schedule or its block list is missing.
     */
    private ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        if (mLightWarning != null && mLightWarning.Schedule != null && mLightWarning.Schedule.timeBlockList != null) {
            list.add(mLightWarning.Schedule.timeBlockList.timeBlock0);
            list.add(mLightWarning.Schedule.timeBlockList.timeBlock1);
            list.add(mLightWarning.Schedule.timeBlockList.timeBlock2);
            list.add(mLightWarning.Schedule.timeBlockList.timeBlock3);
            list.add(mLightWarning.Schedule.timeBlockList.timeBlock4);
            list.add(mLightWarning.Schedule.timeBlockList.timeBlock5);
            list.add(mLightWarning.Schedule.timeBlockList.timeBlock6);
        }

        return list;
    }

    /**
     * Tapping the flash switch only flips RedBlueLightFlashEnable in the model and redraws the
     * section; nothing is sent until Save. The time arrow opens RecordTimeActivity with the
     * current seven blocks and type 9.
     */
    protected void initLightFlickerView() {
        collapsibleSwitchLayout = findViewById(R.id.audio_light_flicker_switch);
        avLightAlarmTime = findViewById(R.id.arrow_light_flicker_time);
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (mLightWarning != null) {
                mLightWarning.RedBlueLightFlashEnable = !mLightWarning.RedBlueLightFlashEnable;
                updateLightFlash();
            }
        });
        avLightAlarmTime.setOnClickListener(view -> {
            if (mLightWarning != null) {
                Intent intent = new Intent(this, RecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getList());
                intent.putExtra("type", 9);
                startActivityForResult(intent, REQUEST_LIGHT_WARNING_SETTING);
            }
        });
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.voice_light_setting);
        // dev must be looked up here, before initAudioAlarm, because that method reads dev.did.
        mDid = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(mDid);
        isSupportLightAlarm = getIntent().getBooleanExtra("supportLightAlarm", false);
        // The dialog opens before the fetches so that their callbacks, or initData, can close it.
        showCommonDialog();
        initAudioAlarm();

        getDevCap();
        //获取设备配置的声光告警，再获取灯光告警
        if (isSupportLightAlarm) {
            getLightAlarmConfig();
        }
    }

    /**
     * Only AlarmOutVersion == 1 reveals the flash section; without the support flag, this callback
     * is the only path that fetches the light warning.
     */
    private void getDevCap() {

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mDevCap = devCap;
                if (mDevCap != null) {
                    if (mDevCap.AlarmOutVersion == 1) {
                        // 是否支持灯光闪烁
                        collapsibleSwitchLayout.setVisibility(View.VISIBLE);
                        if (!isSupportLightAlarm) {
                            getLightAlarmConfig();
                        }
                    }
                }
            }
        });
    }

    /**
     * Success stores the model and hands off to initData; failure shows defaults and closes the
     * dialog, leaving the views unfilled.
     */
    protected void initAudioAlarm() {
        mAudioAlarmHelper = new AudioAlarmHelper(mCmdManager, mCmdHandler);
        mAudioAlarmHelper.getAudioAlarmInfo(dev.did, new AudioAlarmCallback() {
            @Override
            public void onSuccess(ALARM_AUDIO audioAlarm) {
                mAudioAlarm = audioAlarm;
                initData();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                showDefault();
                dismissCommonDialog();
            }
        });
    }

    /**
     * 获取灯光告警
     */
    private void getLightAlarmConfig() {
        // Requests the light warning with command id 1, the same id the save uses. The XML reply
        // is converted and passed to initData; a status reply or a timeout only closes the dialog,
        // so mLightWarning stays null.
        new CmdLightWarning(mCmdManager).getLightWarningByCmdId(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlString, Intent data) {
                mLightWarning = ModelConverter.convertXml(xmlString, LightWarning.class);
                initData();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent data) {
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

    /**
     * Both fetch callbacks call this method, so the guard lets the later of the two fill the
     * views. Mapping with the flag: audio on and light on checks the sound-and-light switch; audio
     * on alone checks the sound switch; audio off clears both, even when the light warning is
     * enabled.
     */
    private void initData() {
        if (mAudioAlarm == null || (isSupportLightAlarm && mLightWarning == null)) {
            return;
        }
        dismissCommonDialog();
        if (isSupportLightAlarm) {
            if (mAudioAlarm.Enable) {
                if (mLightWarning != null && mLightWarning.Enable) {
                    swAudio.setChecked(false);
                    swVoiceLight.setChecked(true);
                } else {
                    swAudio.setChecked(true);
                    swVoiceLight.setChecked(false);
                }
            } else {
                swAudio.setChecked(false);
                swVoiceLight.setChecked(false);
            }
        } else {
            // Without the flag, the combined switch is hidden and the sound switch simply mirrors
            // the audio Enable.
            swVoiceLight.setVisibility(View.GONE);
            swAudio.setChecked(mAudioAlarm.Enable);
        }

        if (!swAudio.isChecked() && !swVoiceLight.isChecked()) {
            avAudioVoiceSetting.setVisibility(View.GONE);
        }

        updateLightFlash();

        //设置声音告警类型
        String audioAlarmVoiceType = DeviceUtils.getAudioAlarmVoiceType(mContext, mAudioAlarm.Type);
        avAudioVoiceSetting.setValue(audioAlarmVoiceType);
        // The picker receives the current type and the whole audio model, and answers under
        // REQUEST_ALARM_AUDIO_SETTING.
        avAudioVoiceSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo dev = FList.getInstance().getDevice(mDid);
                Intent intent = new Intent(mContext, AlarmAudioTypeActivity.class);
                intent.putExtra("type", "type");
                intent.putExtra("type_value", mAudioAlarm.Type);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("obj", mAudioAlarm);
                intent.putExtra("audio_format", dev.audio_format);
                startActivityForResult(intent, REQUEST_ALARM_AUDIO_SETTING);
            }
        });

        // setSwitchData must run before the two saves so that the models they send carry the
        // switch states; both requests start together and may answer in any order.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonDialog();
                setSwitchData();
                saveAudioAlarm();
                saveLightWarning();
            }
        });
    }

    /**
     * Reverse of the initData mapping: sound only gives audio on and light off, sound and light
     * gives both on, neither gives both off. Without the flag, only the audio Enable follows
     * swAudio and the light Enable keeps its fetched value.
     */
    private void setSwitchData() {

        if (isSupportLightAlarm) {
            if (swAudio.isChecked()) {
                mAudioAlarm.Enable = true;
                if (mLightWarning != null) {
                    mLightWarning.Enable = false;
                }
            } else if (swVoiceLight.isChecked()) {
                mAudioAlarm.Enable = true;
                if (mLightWarning != null) {
                    mLightWarning.Enable = true;
                }
            } else {
                mAudioAlarm.Enable = false;
                if (mLightWarning != null) {
                    mLightWarning.Enable = false;
                }
            }
        } else {
            mAudioAlarm.Enable = swAudio.isChecked();
        }

    }

    private void saveAudioAlarm() {
        if (mAudioAlarm == null) {
            return;
        }
        // Only statusCode "0" marks this save done; other codes show a failure toast without
        // closing the dialog, while a timeout closes it.
        mAudioAlarmHelper.saveAudioAlarm(mAudioAlarm, mDid, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent data) {
                if (TextUtils.equals(status.statusCode, "0")) {
                    isAudioAlarmSaveSuccess = true;
                    onSaved();
                } else {
                    showToast(R.string.save_failed);
                }
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }
        });
    }

    /**
     * Expands the section when flash is on and labels the schedule from checkRecordType: 0 all
     * day, 1 day only, 2 night only, 3 custom. Any other value leaves the label unchanged.
     */
    private void updateLightFlash() {
        if (mLightWarning != null) {
            collapsibleSwitchLayout.setChecked(mLightWarning.RedBlueLightFlashEnable);
            collapsibleSwitchLayout.collapse(mLightWarning.RedBlueLightFlashEnable);
            int recordType = RecordTimeActivity.checkRecordType(getList());
            if (recordType != 0) {
                if (recordType == 1) {
                    avLightAlarmTime.setValue(getString(R.string.alarm_only_day));
                } else if (recordType == 2) {
                    avLightAlarmTime.setValue(getString(R.string.alarm_only_night));
                } else if (recordType == 3) {
                    avLightAlarmTime.setValue(getString(R.string.alarm_custom));
                }
            } else {
                avLightAlarmTime.setValue(getString(R.string.alarm_all_day));
            }
        }
    }

    /**
     * Serializes the whole warning, including the flash flag and any schedule edits, and sends it
     * with command id 1.
     */
    private void saveLightWarning() {
        if (mLightWarning == null) {
            return;
        }
        String xmlString = PutXMLString.getLightWarning(mLightWarning);
        new CmdLightWarning(mCmdManager).putLightWarningByCmdId(mDid, 1, xmlString, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent data) {
                if (TextUtils.equals(status.statusCode, "0")) {
                    isLightWarningSaveSuccess = true;
                    updateLightFlash();
                    onSaved();
                } else {
                    showToast(R.string.save_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.save_failed);

            }
        });
    }

    /**
     * With the flag, the success toast needs both flags set, so it appears when the second save
     * succeeds; without it, the audio save alone completes the save.
     */
    private void onSaved() {
        if (isSupportLightAlarm) {
            if (isAudioAlarmSaveSuccess && isLightWarningSaveSuccess) {
                dismissCommonDialog();
                showToast(R.string.save_ok);
            }
        } else {
            if (isAudioAlarmSaveSuccess) {
                dismissCommonDialog();
                showToast(R.string.save_ok);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen type is stored and shown. If the picker reports isModifySuccess, the screen
        // closes, because that change was already saved there.
        if (data != null && requestCode == REQUEST_ALARM_AUDIO_SETTING) {
            String type = data.getStringExtra("type_value");
            mAudioAlarm.Type = type;
            String audioAlarmVoiceType = DeviceUtils.getAudioAlarmVoiceType(mContext, type);
            avAudioVoiceSetting.setValue(audioAlarmVoiceType);
            if (data.getBooleanExtra("isModifySuccess", false)) {
                finish();
            }
        } else if (data != null && requestCode == REQUEST_LIGHT_WARNING_SETTING) {
            parseListToSchedule(data.getStringArrayListExtra("record"));
            int type = data.getIntExtra("type", 0);
            boolean isAllDay = type == 0;
            mLightWarning.Schedule.allDay = isAllDay;
            updateLightFlash();
        }
    }

    /**
     * Expects at least seven entries and copies indices 0 to 6 into timeBlock0 to timeBlock6.
     */
    private void parseListToSchedule(ArrayList<String> record) {
        if (mLightWarning != null) {
            mLightWarning.Schedule.timeBlockList.timeBlock0 = record.get(0);
            mLightWarning.Schedule.timeBlockList.timeBlock1 = record.get(1);
            mLightWarning.Schedule.timeBlockList.timeBlock2 = record.get(2);
            mLightWarning.Schedule.timeBlockList.timeBlock3 = record.get(3);
            mLightWarning.Schedule.timeBlockList.timeBlock4 = record.get(4);
            mLightWarning.Schedule.timeBlockList.timeBlock5 = record.get(5);
            mLightWarning.Schedule.timeBlockList.timeBlock6 = record.get(6);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_light_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }
}
