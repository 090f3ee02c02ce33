/*
 * Loads a device's audio alarm configuration and, when light alarms are supported, its
 * light-warning configuration. It shows them through two mutually exclusive switches plus volume,
 * play count, voice type, schedule and red-blue flash rows, and writes both back on Save.
 * setUpListeners reads the device id, shows a progress dialog, then requests the audio config, the
 * capabilities and possibly the light config without waiting between them. Each config callback
 * calls initData, which fills the views only once every required model has arrived. Child screens
 * return through onActivityResult and edit the models in place, and onSaved waits for each
 * required save before confirming.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.AlarmAudioTypeActivity;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.RecordTimeActivity;
import com.velleno.p6slite.activity.aov.setting.VoiceLightTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdLightWarning;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.VoiceLightInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.ALARM_AUDIO;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state: mAudioAlarm and mLightWarning stay null until their fetches return, and every
 * listener that edits them is guarded by or attached after those fetches.
 */
public class G3HVoiceLightSettingActivity extends BaseActivity {

    /**
     * Request code for the voice-type picker; 2 below is the light schedule editor, and the audio
     * schedule editor uses the literal 1000 instead of a field.
     */
    public static int REQUEST_ALARM_AUDIO_SETTING = 1;
    public static int REQUEST_LIGHT_WARNING_SETTING = 2;

    protected String mDid;
    protected DeviceInfo dev;
    /**
     * Comes from the launching intent. When true, initData also waits for mLightWarning, and
     * onSaved waits for both saves.
     */
    protected boolean isSupportLightAlarm;
    /**
     * Edited in place by the volume bar, count popup and schedule results, serialized on Save, and
     * replaced wholesale when VoiceLightTimeActivity returns.
     */
    private VoiceLightInfo mAudioAlarm;
    /**
     * A second parse of the same audio XML, passed to the voice-type picker; only mAudioAlarm.Type
     * is updated from the picker's result.
     */
    private ALARM_AUDIO mAlarmAudioOld;
    private TextView tvTips;
    private ArrowView mAudioCount;
    private ArrowView mAudioTime;
    /**
     * Play-count choices; a popup index maps straight into this array, so index 4 selects 5 plays.
     */
    Integer[] value = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    private VerticalSeekBarView mSeekBarView;
    /**
     * Null until capabilities arrive; getTime and the schedule row treat null like TimeMode 1.
     */
    private DEV_CAP mDevCap;
    protected SwitchView swAudio;
    protected SwitchView swVoiceLight;
    protected ArrowView avAudioAlarmTime;
    protected ArrowView avAudioVoiceSetting;
    protected ArrowView avLightAlarmTime;
    protected View btnSave;
    protected CollapsibleSwitchLayout collapsibleSwitchLayout;
    private LinearLayout layoutVoice;
    /**
     * Can also be fetched when isSupportLightAlarm is false, if the capabilities report
     * AlarmOutVersion 1.
     */
    private LightWarning mLightWarning;
    /**
     * Set by the save callbacks on status code "0" and read together by onSaved.
     */
    private boolean isAudioAlarmSaveSuccess;
    private boolean isLightWarningSaveSuccess;

    // Day schedules: one flag per half hour (48 slots)
    private final String NIGHT = "111111111111111100000000" +
            "000000000000000011111111";


    /**
     * Sixteen zeros, twenty-four ones, then eight zeros: the exact complement of NIGHT, compared
     * whole against each day's block.
     */
    private final String DAYLIGHT = "000000000000000011111111" +
            "111111111111111100000000";

    /**
     * All forty-eight slots set; a day matches only if its block is exactly this string.
     */
    private final String ALLDAY = "111111111111111111111111" +
            "111111111111111111111111";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_light_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Checking one switch first clears the other, so at most one is on. setSubViewVisible then
     * hides the voice layout only when neither is on.
     */
    @Override
    public void setUpView() {
        swAudio = (SwitchView) findViewById(R.id.audio_alarm_switch);
        swVoiceLight = (SwitchView) findViewById(R.id.voice_light_alarm_switch);
        avAudioVoiceSetting = (ArrowView) findViewById(R.id.audio_alarm_voice_setting);
        avAudioAlarmTime = (ArrowView) findViewById(R.id.audio_alarm_time);
        btnSave = findViewById(R.id.btn_save);
        layoutVoice = findViewById(R.id.voice_layout);
        initAudioAlarmView();
        initLightFlickerView();
        swAudio.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked && swVoiceLight.isChecked()) {
                swVoiceLight.setChecked(false);
            }
            setSubViewVisible(checked);
        });
        swVoiceLight.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked && swAudio.isChecked()) {
                swAudio.setChecked(false);
            }
            setSubViewVisible(checked);
        });
    }

    /**
     * Does nothing until mAudioAlarm has loaded and, if light alarms are supported, mLightWarning
     * too. Showing is unconditional. Hiding needs the audio switch off and the voice-light switch
     * off or GONE. For example, turning audio off while voice-light is on keeps the layout
     * visible.
     */
    private void setSubViewVisible(boolean isVisible) {
        if (mAudioAlarm != null && (!isSupportLightAlarm || mLightWarning != null)) {
            if (isVisible) {
                layoutVoice.setVisibility(View.VISIBLE);
            } else if (!swAudio.isChecked() && (!swVoiceLight.isChecked() || swVoiceLight.getVisibility() == View.GONE)) {
                layoutVoice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These rows start in the layout's own visibility; getDevCap later makes count, volume, tips
     * and time VISIBLE according to capabilities.
     */
    protected void initAudioAlarmView() {
        mSeekBarView = (VerticalSeekBarView) findViewById(R.id.ai_voice_volume);
        mSeekBarView.setValue("");
        mAudioCount = (ArrowView) findViewById(R.id.audio_alarm_voice_count);
        mAudioTime = (ArrowView) findViewById(R.id.audio_alarm_voice_time);
        tvTips = (TextView) findViewById(R.id.tv_tips);
    }

    /**
     * Returns the seven light-warning day blocks in order 0 to 6, or an empty list if Schedule or
     * timeBlockList is missing. Individual entries may still be null.
     */
    private ArrayList<String> getList() {
        ArrayList<String> list = new ArrayList<>();
        if (mLightWarning != null && mLightWarning.Schedule != null
                && mLightWarning.Schedule.timeBlockList != null) {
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
     * Both listeners ignore clicks until mLightWarning has loaded. Toggling the flash flag changes
     * only the in-memory model; it reaches the device on Save. The time row opens
     * RecordTimeActivity as type 9, seeded with the current blocks.
     */
    protected void initLightFlickerView() {
        collapsibleSwitchLayout = (CollapsibleSwitchLayout) findViewById(R.id.audio_light_flicker_switch);
        avLightAlarmTime = (ArrowView) findViewById(R.id.arrow_light_flicker_time);
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (mLightWarning != null) {
                mLightWarning.RedBlueLightFlashEnable = !mLightWarning.RedBlueLightFlashEnable;
                updateLightFlash();
            }
        });
        avLightAlarmTime.setOnClickListener(v -> {
            if (mLightWarning != null) {
                Intent intent = new Intent(this, RecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getList());
                intent.putExtra("type", 9);
                startActivityForResult(intent, REQUEST_LIGHT_WARNING_SETTING);
            }
        });
    }

    /**
     * The device id must be read before any fetch because every command uses it. The dialog shown
     * here is dismissed by initData or by an error or timeout callback. The light config is
     * fetched here only when the intent flag says it is supported; otherwise getDevCap may fetch
     * it.
     */
    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.voice_light_setting);
        mDid = getIntent().getStringExtra("did");
        dev = FList.getInstance().getDevice(mDid);
        isSupportLightAlarm = getIntent().getBooleanExtra("supportLightAlarm", false);
        showCommonDialog();
        initAudioAlarm();
        getDevCap();
        if (isSupportLightAlarm) {
            getLightAlarmConfig();
        }
    }

    /**
     * AlarmOutVersion 1 reveals the red-blue flash row and fetches the light config, unless
     * setUpListeners already did. This part runs before the aiCap check, so it happens even
     * without audio capabilities. Count mode shows the play-count row. Volume support shows the
     * volume bar and tips, and the time row appears only when volume support and Count mode are
     * both present.
     */
    private void getDevCap() {
        new AiCapHelper(mCmdManager, mCmdHandler, mDid).getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                mDevCap = devCap;
                if (mDevCap != null && mDevCap.AlarmOutVersion == 1) {
                    collapsibleSwitchLayout.setVisibility(View.VISIBLE);
                    if (!isSupportLightAlarm) {
                        getLightAlarmConfig();
                    }
                }
                // With no audio-alarm capability the optional audio rows keep their layout
                // visibility.
                if (aiCap == null || aiCap.audioAlarm == null) {
                    return;
                }
                if (aiCap.audioAlarm.audioAlarmType != null &&
                        !TextUtils.isEmpty(aiCap.audioAlarm.audioAlarmType.controlMode) &&
                        "Count".equalsIgnoreCase(aiCap.audioAlarm.audioAlarmType.controlMode)) {
                    mAudioCount.setVisibility(View.VISIBLE);
                }
                if (aiCap.audioAlarm.audioAlarmPara != null && aiCap.audioAlarm.audioAlarmPara.audioVolume) {
                    mSeekBarView.setVisibility(View.VISIBLE);
                    tvTips.setVisibility(View.VISIBLE);
                    if (aiCap.audioAlarm.audioAlarmType != null &&
                            !TextUtils.isEmpty(aiCap.audioAlarm.audioAlarmType.controlMode) &&
                            "Count".equalsIgnoreCase(aiCap.audioAlarm.audioAlarmType.controlMode)) {
                        mAudioTime.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The same XML is parsed twice: VoiceLightInfo is the editable model that gets saved, and
     * ALARM_AUDIO is what the voice picker receives. On a status reply or a timeout mAudioAlarm
     * stays null. initData then never gets past its guard, so no row listeners or Save listener
     * are attached.
     */
    protected void initAudioAlarm() {
        CmdAudioAlarmConfig cmd = new CmdAudioAlarmConfig(mCmdManager);
        cmd.getAudioAlarmConfig(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String str, Intent intent) {
                mAudioAlarm = ModelConverter.convertXml(str, VoiceLightInfo.class);
                mAlarmAudioOld = XmlUtils.parseAlarmAudio(str);
                initData();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS info, Intent intent) {
                showDefault();
                dismissCommonDialog();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showDefault();
                dismissCommonDialog();
            }
        });
    }

    /**
     * Command id 1 is also used by saveLightWarning. The result calls initData, which proceeds
     * only if the audio model is also present, so arrival order does not matter. Errors only
     * dismiss the dialog.
     */
    private void getLightAlarmConfig() {
        CmdLightWarning cmdLightWarning = new CmdLightWarning(mCmdManager);
        cmdLightWarning.getLightWarningByCmdId(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent data) {
                mLightWarning = ModelConverter.convertXml(xml, LightWarning.class);
                initData();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS info, Intent data) {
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
     * Called from both fetch callbacks. The guard lets the body run only once the last required
     * model arrives; for example, light first returns early, then audio passes. When light is
     * loaded only because of the capabilities, the body can run twice: after audio and again after
     * light. That re-sets the switches and listeners.
     */
    private void initData() {
        if (mAudioAlarm == null || (isSupportLightAlarm && mLightWarning == null)) {
            return;
        }
        dismissCommonDialog();
        if (isSupportLightAlarm) {
            // Maps device flags to switches: both enabled selects voice-light, audio alone selects
            // audio, and anything else, including light enabled with audio disabled, leaves both
            // off. setSwitchData applies the inverse mapping.
            if (mAudioAlarm.Enable && (mLightWarning != null && mLightWarning.Enable)) {
                swAudio.setChecked(false);
                swVoiceLight.setChecked(true);
            } else if (mAudioAlarm.Enable) {
                swAudio.setChecked(true);
                swVoiceLight.setChecked(false);
            } else {
                swAudio.setChecked(false);
                swVoiceLight.setChecked(false);
            }
        } else {
            // Hiding the voice-light switch is what lets setSubViewVisible hide the layout through
            // its GONE test when audio is off.
            swVoiceLight.setVisibility(View.GONE);
            swAudio.setChecked(mAudioAlarm.Enable);
        }
        if (isSupportLightAlarm) {
            // Sets visibility explicitly from the final switch states rather than relying on the
            // switch listeners.
            if (swAudio.isChecked() || swVoiceLight.isChecked()) {
                setSubViewVisible(true);
            } else {
                setSubViewVisible(false);
            }
        } else {
            setSubViewVisible(swAudio.isChecked());
        }
        // Shows the count followed by the ai_rate suffix, for example 3 plus the suffix.
        mAudioCount.setValue(mAudioAlarm.AudioPlayTimes + getString(R.string.ai_rate));
        // Uses mDevCap as it stands now; if capabilities have not arrived yet, the TimeMode 1
        // label is shown.
        mAudioTime.setValue(getTime());
        mSeekBarView.setProgress(mAudioAlarm.Volume);
        updateLightFlash();
        String type = DeviceUtils.getAudioAlarmVoiceType(mContext, mAudioAlarm.Type);
        avAudioVoiceSetting.setValue(type);
        // The picker receives mAlarmAudioOld and its Type, not mAudioAlarm; the reply is handled
        // under REQUEST_ALARM_AUDIO_SETTING.
        avAudioVoiceSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo dev = FList.getInstance().getDevice(mDid);
                Intent intent = new Intent(mContext, AlarmAudioTypeActivity.class);
                intent.putExtra("type", "type");
                intent.putExtra("type_value", mAlarmAudioOld.Type);
                intent.putExtra("did", dev.getDid());
                intent.putExtra("obj", mAlarmAudioOld);
                intent.putExtra("audio_format", dev.audio_format);
                startActivityForResult(intent, REQUEST_ALARM_AUDIO_SETTING);
            }
        });
        // setSwitchData must run first so the Enable flags are in the models before each is
        // serialized. Both saves are issued without waiting for each other, and saveLightWarning
        // returns at once when no light model is loaded.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonDialog();
                setSwitchData();
                saveAudioAlarm();
                saveLightWarning();
            }
        });
        mAudioCount.setOnClickListener(v -> showAudioCountDialog());
        // Volume goes straight into the model and is sent only on Save.
        mSeekBarView.setOnSeekListener(progress -> mAudioAlarm.Volume = progress);

        // Capabilities with TimeMode other than 1 open VoiceLightTimeActivity with the whole
        // model. Otherwise, including when capabilities are missing, RecordTimeActivity opens as
        // type 7 with the seven blocks. Both reply under code 1000.
        mAudioTime.setOnClickListener(view -> {
            Intent intent;
            if (mDevCap != null && mDevCap.TimeMode != 1) {
                intent = new Intent(mContext, VoiceLightTimeActivity.class);
                intent.putExtra("info", mAudioAlarm);
                intent.putExtra("did", mDid);
                intent.putExtra("WhiteToolbar", true);
            } else {
                intent = new Intent(mContext, RecordTimeActivity.class);
                intent.putStringArrayListExtra("record_time", getVoiceLightList(mAudioAlarm));
                intent.putExtra("title", getResources().getString(R.string.allow_alarm_time_1));
                intent.putExtra("type", 7);
            }
            startActivityForResult(intent, 1000);
        });
    }

    /**
     * Builds ten entries, 1 to 10 plus the ai_rate suffix, marking the one equal to the current
     * AudioPlayTimes; the Integer unboxes, so the comparison is by value. A pick stores
     * value[index] in the model and relabels the row, and nothing is sent until Save.
     */
    private void showAudioCountDialog() {
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i < value.length; i++) {
            list.add(new SelectBean(value[i] + getString(R.string.ai_rate), value[i] == mAudioAlarm.AudioPlayTimes));
        }
        FaceVoiceSelectPopupWindow m_popupWindow = new FaceVoiceSelectPopupWindow(mContext, mAudioCount);
        m_popupWindow.setList(true, list);
        m_popupWindow.setCallback(index -> {
            m_popupWindow.dismissPopupWindow();
            mAudioAlarm.AudioPlayTimes = value[index];
            mAudioCount.setValue(mAudioAlarm.AudioPlayTimes + getString(R.string.ai_rate));
        });
        m_popupWindow.show();
        m_popupWindow.setCancelColor();
    }

    /**
     * Chooses the labelling scheme by capability TimeMode, the same test the time row uses to pick
     * its editor.
     */
    private String getTime() {
        if (mDevCap != null && mDevCap.TimeMode != 1) {
            return getTimeMode2();
        }
        return getTimeMode1();
    }

    /**
     * AlarmTimeViewModel.getTimeType yields a string resource id, or 0, which shows an empty
     * label. Without a voiceAlarmScheduleBean it falls back to the block-based label.
     */
    private String getTimeMode2() {
        if (mAudioAlarm != null && mAudioAlarm.voiceAlarmScheduleBean != null) {
            int type = AlarmTimeViewModel.getTimeType(mAudioAlarm.voiceAlarmScheduleBean.schedTimeSlotList);
            if (type == 0) {
                return "";
            }
            return mContext.getString(type);
        } else {
            return getTimeMode1();
        }
    }

    /**
     * Checks all day first, then daytime, then night; a week that does not match one pattern on
     * all seven days is custom. A present schedule with no TimeBlockList gives an empty list,
     * which also reads as custom.
     */
    private String getTimeMode1() {
        if (mAudioAlarm != null && mAudioAlarm.AudioAlarmSchedule != null) {
            ArrayList<String> list = getVoiceLightList(mAudioAlarm);
            if (checkDayAllMode(list)) {
                return mContext.getString(R.string.alarm_all_day);
            } else if (checkDaylightMode(list)) {
                return mContext.getString(R.string.alarm_only_day);
            } else if (checkNightMode(list)) {
                return mContext.getString(R.string.alarm_only_night);
            } else {
                return mContext.getString(R.string.alarm_custom);
            }
        } else {
            return "";
        }
    }

    /**
     * Same shape as getList, but for the audio alarm schedule: seven blocks in order, or an empty
     * list if any level is missing.
     */
    private ArrayList<String> getVoiceLightList(VoiceLightInfo mVoiceLightInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (mVoiceLightInfo != null && mVoiceLightInfo.AudioAlarmSchedule != null
                && mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList != null) {
            list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock0);
            list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock1);
            list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock2);
            list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock3);
            list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock4);
            list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock5);
            list.add(mVoiceLightInfo.AudioAlarmSchedule.TimeBlockList.TimeBlock6);
        }
        return list;
    }

    /**
     * Needs at least seven entries, and every one of the first seven must equal ALLDAY. A null
     * entry fails because equals is called on the constant. The loop keeps going after a mismatch,
     * but the result is unchanged.
     */
    private boolean checkDayAllMode(ArrayList<String> time) {
        if (time == null || time.size() < 7) {
            return false;
        }
        boolean isAllDay = true;
        for (int i = 0; i < 7; i++) {
            if (!(ALLDAY).equals(time.get(i)))
                isAllDay = false;
        }
        return isAllDay;
    }

    /**
     * Same rule against NIGHT. For example, six night days plus one ALLDAY day returns false, and
     * the week is labelled custom.
     */
    private boolean checkNightMode(ArrayList<String> time) {
        if (time == null || time.size() < 7) {
            return false;
        }
        boolean isNightMode = true;
        for (int i = 0; i < 7; i++) {
            if (!(NIGHT).equals(time.get(i)))
                isNightMode = false;
        }
        return isNightMode;
    }

    private boolean checkDaylightMode(ArrayList<String> time) {
        if (time == null || time.size() < 7) {
            return false;
        }
        boolean isDayLight = true;
        for (int i = 0; i < 7; i++) {
            if (!DAYLIGHT.equals(time.get(i)))
                isDayLight = false;
        }
        return isDayLight;
    }

    /**
     * Inverse of initData's mapping. The audio switch enables audio and disables light,
     * voice-light enables both, and neither disables both. Without light support only the audio
     * flag follows its switch.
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

    /**
     * Both the success and the failure callback treat status code "0" as saved, set the flag and
     * call onSaved; any other code shows a failure toast. A timeout dismisses the dialog before
     * the toast.
     */
    private void saveAudioAlarm() {
        if (mAudioAlarm == null) {
            return;
        }
        CmdAudioAlarmConfig cmd = new CmdAudioAlarmConfig(mCmdManager);
        String xml = PutXMLString.putVoiceLightDesignCfg(mAudioAlarm);
        cmd.putAudioAlarmConfig(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS info, Intent intent) {
                if (TextUtils.equals(info.statusCode, "0")) {
                    isAudioAlarmSaveSuccess = true;
                    onSaved();
                } else {
                    showToast(R.string.save_failed);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS info, Intent intent) {
                if (TextUtils.equals(info.statusCode, "0")) {
                    isAudioAlarmSaveSuccess = true;
                    onSaved();
                } else {
                    showToast(R.string.save_failed);
                }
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
     * Syncs the switch and collapse state with RedBlueLightFlashEnable, then labels the time row
     * from RecordTimeActivity.checkRecordType on the light blocks. A type outside 0 to 3 leaves
     * the label unchanged. Without a light model nothing changes.
     */
    private void updateLightFlash() {
        if (mLightWarning != null) {
            collapsibleSwitchLayout.setChecked(mLightWarning.RedBlueLightFlashEnable);
            collapsibleSwitchLayout.collapse(mLightWarning.RedBlueLightFlashEnable);
            int type = RecordTimeActivity.checkRecordType(getList());
            switch (type) {
                case 0://全天
                    avLightAlarmTime.setValue(getString(R.string.alarm_all_day));
                    break;
                case 1://仅白天
                    avLightAlarmTime.setValue(getString(R.string.alarm_only_day));
                    break;
                case 2://仅夜间
                    avLightAlarmTime.setValue(getString(R.string.alarm_only_night));
                    break;
                case 3://自定义
                    avLightAlarmTime.setValue(getString(R.string.alarm_custom));
                    break;
            }
        }
    }

    /**
     * Uses command id 1, the one the fetch used. On status "0" it marks success, refreshes the
     * flash row and calls onSaved.
     */
    private void saveLightWarning() {
        if (mLightWarning == null)
            return;
        String xml = PutXMLString.getLightWarning(mLightWarning);
        CmdLightWarning cmd = new CmdLightWarning(mCmdManager);
        cmd.putLightWarningByCmdId(mDid, 1, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS info, Intent data) {
                if (TextUtils.equals(info.statusCode, "0")) {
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
     * Each successful save calls this, and confirmation waits for every required flag. For
     * example, with light support an audio success alone does nothing, and the later light success
     * dismisses and toasts. Without support the audio flag alone suffices, so a light save that
     * also succeeds later toasts again.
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


    /**
     * A null data intent, such as from a cancelled child, is ignored for all three request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == REQUEST_ALARM_AUDIO_SETTING) {
            String type = data.getStringExtra("type_value");
            // Only the editable model's Type changes. An isModifySuccess of true closes this
            // screen instead of waiting for Save.
            mAudioAlarm.Type = type;
            String souce = DeviceUtils.getAudioAlarmVoiceType(mContext, type);
            avAudioVoiceSetting.setValue(souce);
            boolean isChanged = data.getBooleanExtra("isModifySuccess", false);
            if (isChanged) {
                finish();
            }
        } else if (data != null && requestCode == REQUEST_LIGHT_WARNING_SETTING) {
            // Replaces the seven light blocks; a returned type of 0 marks the schedule all-day,
            // and any other value clears it.
            parseListToSchedule(data.getStringArrayListExtra("record"));
            boolean isAllDay = data.getIntExtra("type", 0) == 0;
            mLightWarning.Schedule.allDay = isAllDay;
            updateLightFlash();
        } else if (data != null && requestCode == 1000) {
            ArrayList<String> list = data.getStringArrayListExtra("record");
            int type = data.getIntExtra("type", 0);
            VoiceLightInfo info = (VoiceLightInfo) data.getSerializableExtra("info");
            // A non-empty record list means the blocks came from RecordTimeActivity; otherwise the
            // whole model is replaced by the returned info.
            if (list != null && list.size() > 0) {// time blocks from RecordTimeActivity
                getVoiceLightInfo(type, list);
                mAudioTime.setValue(getTime());
            } else {// schedule returned by VoiceLightTimeActivity
                mAudioAlarm = info;
                mAudioTime.setValue(getTime());
            }

        }
    }

    /**
     * Writes into the existing TimeBlockList rather than creating one, and does nothing if any
     * level is missing. The list must hold at least seven entries, or get throws. A type of 0 sets
     * AllDay.
     */
    private void getVoiceLightInfo(int type, ArrayList<String> list) {
        if (mAudioAlarm != null && mAudioAlarm.AudioAlarmSchedule != null
                && mAudioAlarm.AudioAlarmSchedule.TimeBlockList != null) {
            boolean isAllDay = type == 0;
            VoiceLightInfo.AudioAlarmSchedule.TimeBlockListBean bean = mAudioAlarm.AudioAlarmSchedule.TimeBlockList;
            mAudioAlarm.AudioAlarmSchedule.AllDay = isAllDay;
            bean.TimeBlock0 = list.get(0);
            bean.TimeBlock1 = list.get(1);
            bean.TimeBlock2 = list.get(2);
            bean.TimeBlock3 = list.get(3);
            bean.TimeBlock4 = list.get(4);
            bean.TimeBlock5 = list.get(5);
            bean.TimeBlock6 = list.get(6);
        }
    }

    /**
     * Expects Schedule and timeBlockList to be non-null and the list to hold at least seven
     * entries; only a null mLightWarning is checked.
     */
    private void parseListToSchedule(ArrayList<String> list) {
        if (mLightWarning != null) {
            mLightWarning.Schedule.timeBlockList.timeBlock0 = list.get(0);
            mLightWarning.Schedule.timeBlockList.timeBlock1 = list.get(1);
            mLightWarning.Schedule.timeBlockList.timeBlock2 = list.get(2);
            mLightWarning.Schedule.timeBlockList.timeBlock3 = list.get(3);
            mLightWarning.Schedule.timeBlockList.timeBlock4 = list.get(4);
            mLightWarning.Schedule.timeBlockList.timeBlock5 = list.get(5);
            mLightWarning.Schedule.timeBlockList.timeBlock6 = list.get(6);
        }
    }


}
