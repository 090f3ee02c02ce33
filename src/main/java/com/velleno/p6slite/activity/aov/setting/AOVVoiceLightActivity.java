/*
 * Shows and edits a device's voice and light alarm settings: the audio alarm (on/off, volume,
 * sound type, play count, schedule), the red-blue light flash warning and the alarm flash light
 * flag kept in the audio stream settings. On setup it asks for the device capabilities, the audio
 * alarm config and the audio stream config, turns each XML reply into a model and copies it into
 * the views. Each user edit changes the held model in place, then the whole model is turned back
 * into XML and put to the device, with a toast for the outcome. The capability flags TimeMode and
 * SoundLightAlarmPlan decide which schedule editor opens and whether the play count row shows.
 * Schedule editors are started for a result, and onActivityResult writes their answer back into
 * the models.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.RecordTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;
import com.velleno.p6slite.cmd.alarm.CmdAudioStream;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.VoiceLightInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AOVVoiceLightActivity extends LowPowerBaseActivity implements View.OnClickListener {


    /**
     * Request code for the sound type picker; its reply is handled in onActivityResult by
     * comparing the returned type with mAlarmAudio.Type.
     */
    public static int REQUEST_ALARM_AUDIO_SETTING = 1;
    /**
     * Request code shared by both light schedule editors, so whichever one ran, its reply goes
     * through the same branch of onActivityResult.
     */
    public static int REQUEST_LIGHT_WARNING_SETTING = 2;
    /**
     * Maps the device's audio type keys to localized labels. It is filled by initAudioMap before
     * any config reply can be shown; a key not in the map gives a null label.
     */
    private Map<String, String> audioMap = new HashMap<>();

    /**
     * Device id read from the launching intent in setUpListeners and sent with every get and put
     * command here.
     */
    protected String mDid;
    /**
     * Audio alarm model from getAIOTAlarmConfig. The switch, seek bar, count popup and result
     * handlers edit it in place, and the whole model is re-sent each time. It stays null until the
     * reply arrives.
     */
    private VoiceLightInfo mAlarmAudio;
    /**
     * Audio stream model from getAudioStream; this screen reads and flips only its
     * enableAlarmFlashLight flag.
     */
    private AudioStreamBean mAudioStreamBean;

    private SwitchView swAudio;
    private ArrowView avAudioVoiceSetting;
    private ArrowView arrowAlarmCount;
    private ArrowView arrowAlarmTime;
    private ArrowView avLightAlarmTime;
    private LinearLayout layoutContent;
    private LinearLayout ll_count;
    private SeekBar sbAudioVolume;
    private TextView tvAudioVolume;
    private CollapsibleSwitchLayout collapsibleSwitchLayout;
    private SwitchView svLamp;
    private LinearLayout ll_low_power_lamp;
    private TextView tv_tips;

    @Override
    protected String[] getActions() {
        // Returns the single broadcast action string handed to the base class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        swAudio = findViewById(R.id.aov_audio_alarm_switch);
        avAudioVoiceSetting = findViewById(R.id.aov_voice_content_arrow);
        arrowAlarmCount = findViewById(R.id.arrow_alarm_count);
        arrowAlarmTime = findViewById(R.id.arrow_alarm_time);
        layoutContent = findViewById(R.id.aov_voice_light_content);
        ll_count = findViewById(R.id.ll_count);
        sbAudioVolume = findViewById(R.id.aov_voice_volume);
        tvAudioVolume = findViewById(R.id.aov_voice_volume_tv);
        // Fixes the seek bar range at 0 to 100; the chosen progress is stored unchanged as the
        // alarm volume.
        sbAudioVolume.setMax(100);
        collapsibleSwitchLayout = findViewById(R.id.audio_light_flicker_switch);
        avLightAlarmTime = findViewById(R.id.arrow_light_flicker_time);
        svLamp = findViewById(R.id.low_power_lamp);
        ll_low_power_lamp = findViewById(R.id.ll_low_power_lamp);
        tv_tips = findViewById(R.id.tv_tips);
        avAudioVoiceSetting.setOnClickListener(this);
        arrowAlarmCount.setOnClickListener(this);
        arrowAlarmTime.setOnClickListener(this);

        // Does nothing until mLightWarning is loaded. With TimeMode the editor gets the whole
        // LightWarning; otherwise it gets the seven day strings from getList with type 9. Either
        // way the reply arrives under REQUEST_LIGHT_WARNING_SETTING.
        avLightAlarmTime.setOnClickListener(v -> {
            if (mLightWarning == null) return;
            Intent intent;
            if (TimeMode) {
                intent = new Intent(mContext, RedBlueLightTimeActivity.class);
                intent.putExtra("info", mLightWarning);
                intent.putExtra("did", mDid);
                intent.putExtra("WhiteToolbar", true);
            } else {
                intent = new Intent(this, RecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getList());
                intent.putExtra("type", 9);
            }
            startActivityForResult(intent, REQUEST_LIGHT_WARNING_SETTING);
        });
    }

    /**
     * Called from initViewsByAudio, so these listeners are attached only after mAlarmAudio has
     * arrived and is non-null, which the switch, volume and count handlers rely on.
     */
    private void initSwitch() {
        swAudio.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is flipped by hand here, then the model and the content visibility
                // follow, and only then is the full config sent.
                if (swAudio.isChecked()) {
                    swAudio.setChecked(false);
                    setDataBySwitch(false);
                } else {
                    swAudio.setChecked(true);
                    setDataBySwitch(true);
                }
                setAIOTAlarmConfig();
            }
        });
        sbAudioVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.e("aov_", "onProgressChanged" + progress);
                tvAudioVolume.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                tvAudioVolume.setText(progress + "");
                mAlarmAudio.Volume = progress;
                setAIOTAlarmConfig();
            }
        });
        // Flips the flash flag on the model first; saveLightWarning redraws the switch and
        // collapse state only when the device answers status code "0".
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (mLightWarning != null) {
                mLightWarning.RedBlueLightFlashEnable = !mLightWarning.RedBlueLightFlashEnable;
                saveLightWarning();
            }
        });

        // Flips the flash light flag and saves with isUpdateView true, so after a successful save
        // the lamp switch is redrawn from the model.
        svLamp.setOnSwitchClickListener(v -> {
            mAudioStreamBean.enableAlarmFlashLight = !mAudioStreamBean.enableAlarmFlashLight;
            saveAlarmAudio(true);
        });
    }

    /**
     * Stores the enable flag and shows or hides the settings. Enabling shows the count row only
     * when SoundLightAlarmPlan is set; disabling hides the whole content block but does not reset
     * the count row's own visibility.
     */
    private void setDataBySwitch(boolean aEnable) {
        mAlarmAudio.Enable = aEnable;
        if (aEnable) {
            layoutContent.setVisibility(View.VISIBLE);
            if (SoundLightAlarmPlan) {
                ll_count.setVisibility(View.VISIBLE);
            }

        } else {
            layoutContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUpListeners() {
        // The dialog is shown before the requests start. Capabilities, alarm config and audio
        // stream are then requested one after another without waiting, and the config and stream
        // replies each dismiss the dialog. The audio map is filled synchronously, so it is ready
        // before any reply is shown.
        setWhiteTitle(getString(R.string.voice_light_setting));
        mDid = getIntent().getStringExtra("did");
        showCommonDialog();
        getCap();
        initAudioMap();
        getAIOTAlarmConfig();
        getAudioStream();
        tv_tips.setText(getString(R.string.low_power_alarm_light_tip) + "\n" + getString(R.string.low_power_alarm_light_tip1));
    }

    /**
     * Reads the audio stream settings; the converted model may be null, in which case updateUI
     * returns without touching the lamp switch.
     */
    private void getAudioStream() {
        new CmdAudioStream(mCmdManager).getAudioStream(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                // Any reply with content replaces the whole stream model, so a later save sends
                // exactly what the device returned plus the flipped flag.
                mAudioStreamBean = ModelConverter.convertXml(response, AudioStreamBean.class);
                updateUI();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                return true;
            }

            // Unlike the config request, a timeout here also shows a toast.
            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });
    }

    private void initAudioMap() {
        audioMap.put("custom", getString(R.string.dev_audio_custom));
        audioMap.put("alarm", getString(R.string.audio_alarm));
        audioMap.put("dog", getString(R.string.dev_audio_dog));
        audioMap.put("warning area", getString(R.string.dev_audio_warning));
        audioMap.put("monitoring area", getString(R.string.dev_audio_monitoring));
        audioMap.put("welcome", getString(R.string.dev_audio_welcome));
        audioMap.put("Deep Water Warning", getString(R.string.dev_audio_DeepWater));
        audioMap.put("Private territory", getString(R.string.dev_audio_PrivateTerritory));
        audioMap.put("danger zone", getString(R.string.dev_audio_DangerZone));
        audioMap.put("Valuable objects", getString(R.string.dev_audio_ValuableObjects));
        audioMap.put("High Warning", getString(R.string.dev_audio_HighWarning));
        audioMap.put("Private Parking", getString(R.string.dev_audio_PrivateParking));
        audioMap.put("HasFaceMask", getString(R.string.dev_audio_mask));
        audioMap.put("NoFaceMask", getString(R.string.dev_audio_no_mask));
        audioMap.put("MindPersonalBelongings", getString(R.string.MindPersonalBelongings));
        audioMap.put("CatchThief", getString(R.string.CatchThief));
        audioMap.put("Help", getString(R.string.Help));
        audioMap.put("classification", getString(R.string.Classification));
        audioMap.put("recyclable waste", getString(R.string.RecyclableWaste));
        audioMap.put("household food waste", getString(R.string.HouseholdFoodWaste));
        audioMap.put("hazardous waste", getString(R.string.HazardousWaste));
        audioMap.put("residual waste", getString(R.string.ResidualWaste));
        audioMap.put("ClassificationAll", getString(R.string.ClassificationAll));
        audioMap.put("NotAllowPark", getString(R.string.not_allow_park));
        audioMap.put("YouHaveOffDuty", getString(R.string.dev_audio_you_have_off_duty));
    }

    /**
     * Copies mAlarmAudio into the views. For example Volume 60 sets progress 60 and the label
     * "60"; play count 3 shows "3" followed by the ai_rate string. setDataBySwitch is then called
     * with the same Enable value to set visibility, and the listeners are attached last.
     */
    private void initViewsByAudio() {
        swAudio.setChecked(mAlarmAudio.Enable);
        int mVolume = mAlarmAudio.Volume;
        sbAudioVolume.setProgress(mVolume);
        tvAudioVolume.setText(mVolume + "");
        showAudioTypeTv(mAlarmAudio.Type);
        arrowAlarmCount.setValue(mAlarmAudio.AudioPlayTimes + getString(R.string.ai_rate));
        arrowAlarmTime.setValue(getTime());
        setDataBySwitch(mAlarmAudio.Enable);
        initSwitch();
    }

    /**
     * Unknown types give a null label because the map has no entry for them.
     */
    private void showAudioTypeTv(String aCurAudioType) {
        avAudioVoiceSetting.setValue(audioMap.get(aCurAudioType));
    }

    /**
     * Reads the audio alarm config. There is no status override here, so a status reply leaves the
     * dialog handling to the base callback.
     */
    private void getAIOTAlarmConfig() {
        new CmdAudioAlarmConfig(mCmdManager).getAudioAlarmConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                dismissCommonDialog();
                // If the XML cannot be converted the model is null, the views keep their layout
                // defaults and the listeners are never attached.
                mAlarmAudio = ModelConverter.convertXml(response, VoiceLightInfo.class);
                if (mAlarmAudio != null) {
                    initViewsByAudio();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
            }
        });
    }

    /**
     * Sends the whole mAlarmAudio as XML. Status code "0" counts as success; any other code or a
     * timeout shows the failure toast, and both paths dismiss the dialog.
     */
    private void setAIOTAlarmConfig() {
        showCommonDialog();
        String xml = PutXMLString.putVoiceLightDesignCfg(mAlarmAudio);
        new CmdAudioAlarmConfig(mCmdManager).putAudioAlarmConfig(mDid, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                if (TextUtils.equals(status.statusCode, "0")) {
                    saveAIOTSuccess();
                } else {
                    saveAIOTFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                saveAIOTFailed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means the editor returned nothing, so every branch is skipped.
        if (data == null) return;
        if (requestCode == REQUEST_ALARM_AUDIO_SETTING) {
            String type = data.getStringExtra("type_value");
            // Sends only when the picker returned a non-empty type that differs from the current
            // one, so picking the same sound sends no command.
            if (!TextUtils.isEmpty(type) && !type.equals(mAlarmAudio.Type)) {
                mAlarmAudio.Type = type;
                avAudioVoiceSetting.setValue(audioMap.get(type));
                showCommonDialog();
                setAIOTAlarmConfig();
            }
        } else if (requestCode == 1000) {
            ArrayList<String> record = data.getStringArrayListExtra("record");
            int type = data.getIntExtra("type", 0);
            VoiceLightInfo voiceLightInfo = (VoiceLightInfo) data.getSerializableExtra("info");
            if (record != null && record.size() > 0) {
                getVoiceLightInfo(type, record);
                arrowAlarmTime.setValue(getTime());
                setVoiceLightInfo(mAlarmAudio);
            } else {
                mAlarmAudio = voiceLightInfo;
                arrowAlarmTime.setValue(getTime());
            }
        } else if (requestCode == REQUEST_LIGHT_WARNING_SETTING) {
            ArrayList<String> record = data.getStringArrayListExtra("record");
            LightWarning info = (LightWarning) data.getSerializableExtra("info");
            if (record != null && !record.isEmpty()) {
                parseListToSchedule(record);
                int type = data.getIntExtra("type", 0);
                if (type == 0) {
                    mLightWarning.Schedule.allDay = true;
                } else {
                    mLightWarning.Schedule.allDay = false;
                }
                saveLightWarning();
            } else {
                mLightWarning = info;
                avLightAlarmTime.setValue(getRedBlueLightTimeMode());
            }
        }
    }

    /**
     * TimeMode chooses the slot-list schedule label; otherwise the seven day strings are
     * classified.
     */
    private String getTime() {
        return TimeMode ? getTimeMode2() : getTimeMode1();
    }

    /**
     * Falls back to the day-string label when there is no slot-list schedule. getTimeType yields a
     * string resource id, with 0 meaning no label, which becomes an empty string.
     */
    private String getTimeMode2() {
        if (mAlarmAudio == null || mAlarmAudio.voiceAlarmScheduleBean == null) {
            return getTimeMode1();
        }
        int timeType = AlarmTimeViewModel.getTimeType(mAlarmAudio.voiceAlarmScheduleBean.schedTimeSlotList);
        if (timeType == 0) {
            return "";
        }
        return mContext.getString(timeType);
    }

    /**
     * Same lookup for the light warning, but with no fallback: a missing model or schedule gives
     * an empty label.
     */
    private String getRedBlueLightTimeMode() {
        if (mLightWarning == null || mLightWarning.voiceAlarmScheduleBean == null) {
            return "";
        }
        int timeType = AlarmTimeViewModel.getTimeType(mLightWarning.voiceAlarmScheduleBean.schedTimeSlotList);
        if (timeType == 0) {
            return "";
        }
        return mContext.getString(timeType);
    }

    /**
     * Classifies the seven day strings. The checks run in order all day, daylight, night, and
     * anything else is custom; for example seven ALLDAY strings give the all-day label, while six
     * ALLDAY and one NIGHT give custom. An absent schedule gives an empty label.
     */
    private String getTimeMode1() {
        String timeMode = "";
        if (mAlarmAudio == null) return timeMode;
        if (mAlarmAudio.AudioAlarmSchedule != null) {
            ArrayList<String> list = getVoiceLightList(mAlarmAudio);
            if (checkDayAllMode(list)) {
                timeMode = mContext.getString(R.string.alarm_all_day);
            } else if (checkDaylightMode(list)) {
                timeMode = mContext.getString(R.string.alarm_only_day);
            } else if (checkNightMode(list)) {
                timeMode = mContext.getString(R.string.alarm_only_night);
            } else {
                timeMode = mContext.getString(R.string.alarm_custom);
            }
        }
        return timeMode;
    }

    /**
     * Needs at least seven entries and compares only the first seven; a shorter list returns
     * false, so the label ends up custom.
     */
    private boolean checkDayAllMode(ArrayList<String> list) {
        if (list != null && list.size() >= 7) {
            boolean allDay = true;
            for (int i = 0; i < 7; i++) {
                if (!ALLDAY.equals(list.get(i))) {
                    allDay = false;
                }
            }
            return allDay;
        }
        return false;
    }

    /**
     * Same seven-entry rule, matching every day against NIGHT.
     */
    private boolean checkNightMode(ArrayList<String> list) {
        if (list != null && list.size() >= 7) {
            boolean nightMode = true;
            for (int i = 0; i < 7; i++) {
                if (!NIGHT.equals(list.get(i))) {
                    nightMode = false;
                }
            }
            return nightMode;
        }
        return false;
    }

    /**
     * Same seven-entry rule, matching every day against DAYLIGHT.
     */
    private boolean checkDaylightMode(ArrayList<String> list) {
        if (list != null && list.size() >= 7) {
            boolean isDaylightMode = true;
            for (int i = 0; i < 7; i++) {
                if (!DAYLIGHT.equals(list.get(i))) {
                    isDaylightMode = false;
                }
            }
            return isDaylightMode;
        }
        return false;
    }

    // Per-day time block patterns, one flag per slot
    private final String NIGHT = "111111111111111100000000000000000000000011111111";

    /**
     * Each pattern has 48 characters, one per slot. DAYLIGHT clears the first 16 and last 8 slots
     * and sets the 24 between, the exact complement of NIGHT; ALLDAY sets all 48.
     */
    private final String DAYLIGHT = "000000000000000011111111111111111111111100000000";

    private final String ALLDAY = "111111111111111111111111111111111111111111111111";


    /**
     * Capability flags, false until getCap succeeds; a schedule tap before that opens the
     * seven-string editor.
     */
    private boolean TimeMode = false;
    private boolean SoundLightAlarmPlan = false;
    /**
     * aType 0 means all day. aList must hold at least seven entries, and AudioAlarmSchedule with
     * its TimeBlockList must already exist, because the strings are written into that existing
     * object.
     */
    private void getVoiceLightInfo(int aType, ArrayList<String> aList) {
        boolean allDay;
        VoiceLightInfo.AudioAlarmSchedule.TimeBlockListBean timeBlockList
                = mAlarmAudio.AudioAlarmSchedule.TimeBlockList;
        if (aType == 0) {
            allDay = true;
        } else {
            allDay = false;
        }
        mAlarmAudio.AudioAlarmSchedule.AllDay = allDay;
        timeBlockList.TimeBlock0 = aList.get(0);
        timeBlockList.TimeBlock1 = aList.get(1);
        timeBlockList.TimeBlock2 = aList.get(2);
        timeBlockList.TimeBlock3 = aList.get(3);
        timeBlockList.TimeBlock4 = aList.get(4);
        timeBlockList.TimeBlock5 = aList.get(5);
        timeBlockList.TimeBlock6 = aList.get(6);
    }

    /**
     * Puts the given config and reports through the base class saveSuccess or saveFailed, since
     * CmdSaveCallback splits the outcome into success and failure.
     */
    public void setVoiceLightInfo(VoiceLightInfo aInfo) {
        showCommonDialog();
        CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
        String xml = PutXMLString.putVoiceLightDesignCfg(aInfo);
        cmdAudioAlarmConfig.putAudioAlarmConfig(mDid, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                saveSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                saveFailed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aov_voice_content_arrow:
                Intent intent = new Intent(this, AOVAlarmAudioTypeActivity.class);
                intent.putExtra("did", mDid);
                // Passes the current type so the picker can show it; the reply comes back under
                // REQUEST_ALARM_AUDIO_SETTING.
                intent.putExtra("type_value", mAlarmAudio.Type);
                startActivityForResult(intent, REQUEST_ALARM_AUDIO_SETTING);
                break;
            case R.id.arrow_alarm_count:
                showSleepPopup();
                break;
            case R.id.arrow_alarm_time:
                startNextActivity();
                break;
        }
    }

    /**
     * With TimeMode the slot editor gets the whole model; otherwise the record-time editor gets
     * the seven day strings, a title and type 7. Both replies arrive under request code 1000.
     */
    private void startNextActivity() {
        Intent intent;
        if (TimeMode) {
            intent = new Intent(mContext, VoiceLightTimeActivity.class);
            intent.putExtra("info", mAlarmAudio);
            intent.putExtra("did", mDid);
            intent.putExtra("WhiteToolbar", true);
        } else {
            intent = new Intent(mContext, CCTVRecordTimeActivity.class);
            intent.putStringArrayListExtra("record_time", getVoiceLightList(mAlarmAudio));
            intent.putExtra("title", getResources().getString(R.string.allow_alarm_time_1));
            intent.putExtra("type", 7);
        }
        startActivityForResult(intent, 1000);
    }

    /**
     * Returns an empty list when the model, schedule or block list is missing, which makes every
     * day-mode check return false.
     */
    private ArrayList<String> getVoiceLightList(VoiceLightInfo mVoiceLightInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (mVoiceLightInfo == null || mVoiceLightInfo.AudioAlarmSchedule == null ||
                mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList == null) {
            return list;
        }
        list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock0);
        list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock1);
        list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock2);
        list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock3);
        list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock4);
        list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock5);
        list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock6);
        return list;

    }

    /**
     * Reads capabilities. TimeMode is true for any devCap.TimeMode other than 1, so 0 or 2 both
     * select the slot-list editors. Because the config reply may already have been shown with
     * SoundLightAlarmPlan still false, visibility is re-applied here when the alarm is enabled.
     */
    protected void getCap() {
        AiCapHelper aiCapHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        aiCapHelper.getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                if (devCap != null) {
                    TimeMode = devCap.TimeMode != 1;
                    SoundLightAlarmPlan = devCap.SoundLightAlarmPlan == 1;
                    if (mAlarmAudio != null && mAlarmAudio.Enable) {
                        layoutContent.setVisibility(View.VISIBLE);
                        if (SoundLightAlarmPlan) {
                            ll_count.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
                // On failure the base class shows its default state after the dialog is closed.
                showDefault();

            }
        });

    }

    /**
     * Play count choices; popup position i stands for value[i], so position 0 means one play.
     */
    Integer value[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /**
     * Does nothing before the config arrives. The entry equal to the current count is marked
     * selected, and choosing one stores its value, refreshes the label and sends the full config.
     */
    private void showSleepPopup() {
        if (mAlarmAudio == null) {
            return;
        }
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i < value.length; i++) {
            list.add(new SelectBean(value[i] + getString(R.string.ai_rate),
                    value[i] == mAlarmAudio.AudioPlayTimes));
        }
        FaceVoiceSelectPopupWindow dialog = new FaceVoiceSelectPopupWindow(mContext, arrowAlarmCount);
        dialog.setList(true, list);
        dialog.setCallback(new FaceVoiceSelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                mAlarmAudio.AudioPlayTimes = value[pos];
                arrowAlarmCount.setValue(mAlarmAudio.AudioPlayTimes + getString(R.string.ai_rate));
                setAIOTAlarmConfig();
            }
        });
        dialog.show();
        dialog.setCancelColor();
    }

    /**
     * Success handler for setAIOTAlarmConfig: closes the dialog, then shows the success toast.
     */
    protected void saveAIOTSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    protected void saveAIOTFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    private LightWarning mLightWarning;

    /**
     * Sets the switch and collapse state from the flash flag, then maps checkRecordType's result 0
     * to 3 to all day, day, night or custom; any other result leaves the label as it was.
     */
    private void updateLightFlash() {
        if (mLightWarning == null) return;
        collapsibleSwitchLayout.setChecked(mLightWarning.RedBlueLightFlashEnable);
        collapsibleSwitchLayout.collapse(mLightWarning.RedBlueLightFlashEnable);
        int recordType = RecordTimeActivity.checkRecordType(getList());
        switch (recordType) {
            case 0:
                avLightAlarmTime.setValue(getString(R.string.alarm_all_day));
                break;
            case 1:
                avLightAlarmTime.setValue(getString(R.string.alarm_only_day));
                break;
            case 2:
                avLightAlarmTime.setValue(getString(R.string.alarm_only_night));
                break;
            case 3:
                avLightAlarmTime.setValue(getString(R.string.alarm_custom));
                break;
        }
    }

    /**
     * Seven light-warning day strings; an empty list is returned when the model, schedule or block
     * list is missing, and that empty list is what the record-time editor then receives.
     */
    private ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        if (mLightWarning == null || mLightWarning.Schedule == null
                || mLightWarning.Schedule.timeBlockList == null) {
            return list;
        }
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock0);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock1);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock2);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock3);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock4);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock5);
        list.add(mLightWarning.Schedule.timeBlockList.timeBlock6);
        return list;
    }

    /**
     * Reads the light warning with command id 1, the same id saveLightWarning puts with; the reply
     * fully replaces mLightWarning.
     */
    private void getLightAlarmConfig() {
        new CmdLightWarning(mCmdManager).getLightWarningByCmdId(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String response, Intent intent) {
                mLightWarning = ModelConverter.convertXml(response, LightWarning.class);
                updateLightFlash();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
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
     * Returns early when there is no light warning. A status code of "0" refreshes the flash views
     * from the model; any other code keeps them and shows the failure toast.
     */
    private void saveLightWarning() {
        if (mLightWarning == null) return;
        String xml = PutXMLString.getLightWarning(mLightWarning);
        new CmdLightWarning(mCmdManager).putLightWarningByCmdId(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                if (TextUtils.equals(status.statusCode, "0")) {
                    showToast(R.string.ptz_set_success);
                    updateLightFlash();
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Requires Schedule and its timeBlockList to exist and record to hold at least seven entries,
     * since indexes 0 to 6 are read.
     */
    private void parseListToSchedule(ArrayList<String> record) {
        if (mLightWarning == null) return;
        mLightWarning.Schedule.timeBlockList.timeBlock0 = record.get(0);
        mLightWarning.Schedule.timeBlockList.timeBlock1 = record.get(1);
        mLightWarning.Schedule.timeBlockList.timeBlock2 = record.get(2);
        mLightWarning.Schedule.timeBlockList.timeBlock3 = record.get(3);
        mLightWarning.Schedule.timeBlockList.timeBlock4 = record.get(4);
        mLightWarning.Schedule.timeBlockList.timeBlock5 = record.get(5);
        mLightWarning.Schedule.timeBlockList.timeBlock6 = record.get(6);
    }

    /**
     * Sends the whole audio stream model. isUpdateView chooses whether the lamp switch is redrawn
     * after success; both outcomes close the dialog.
     */
    private void saveAlarmAudio(boolean isUpdateView) {
        showCommonDialog();
        String xmlStr = PutXMLString.getAudioStreamXml(mAudioStreamBean);
        new CmdAudioStream(mCmdManager).putAudioStream(mDid, xmlStr, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                if (isUpdateView) {
                    updateUI();
                }
                showToast(R.string.ptz_set_success);
                dismissCommonDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                showToast(R.string.ptz_set_failed);
                dismissCommonDialog();
            }
        });
    }

    /**
     * Only the lamp switch reflects the stream model on this screen.
     */
    private void updateUI() {
        if (mAudioStreamBean == null) return;
        svLamp.setChecked(mAudioStreamBean.enableAlarmFlashLight);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_light_aov;
    }
}
