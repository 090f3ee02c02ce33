/*
 * Lets the user edit how one detection rule on an NVR channel reacts to an alarm: a siren, a
 * linked light and an external alarm output. Each reaction has an on/off switch and detail rows.
 * On start it reads the rule object that the caller passed in, picked by the jumpType extra. Once
 * the channel capability query returns, it loads four device settings over NVRTransfer: audio
 * config, audio schedule, light warning and the alarm-out list. It fills each row as that reply
 * arrives. A switch tap writes its flag into the shared rule object and PUTs the whole rule, while
 * a detail edit PUTs only its own setting. On leaving, the rule object is handed back to the
 * caller as the result.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.callback.SaveSuccessCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.model.AlarmSchedule;
import com.velleno.p6slite.model.AudioAlarmConfig;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.LightWarning;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.alarmout.AlarmOutInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is split in two: the rule object, which the switches change and which is returned
 * on exit, and four device settings, which are fetched and written on their own paths.
 */
public class AIManagerVoiceLightNVRActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the audio type picker; onActivityResult tells the two child screens apart
     * by this value.
     */
    public static int REQUEST_ALARM_AUDIO_SETTING = 0x0001;
    /**
     * Request code for the schedule screen; its result brings back an edited AlarmSchedule and a
     * schedule type.
     */
    public static int REQUEST_ALARM_AUDIO_SCHEDULE = 0x0002;
    private SwitchView swAudio, swLight, swAlarmOut;
    protected LinearLayout audioContentLayout;
    protected LinearLayout lightContainer;
    protected LinearLayout lightContentLayout;
    protected LinearLayout alarmOutLayout;
    protected ArrowView avAudioContent, avAudioDuration, avAudioTimes, avLightType, avLightDuration, avAlarmOutDuration;
    protected View btnSave;
    protected String mDid;
    /**
     * Holds -1 until setUpListeners reads the "channel" extra, which falls back to 1 when the
     * extra is absent. Every GET and PUT in this screen targets this channel.
     */
    protected int mChannel = -1;
    /**
     * mCrossBounder, mElect, mOffDuty, mFire and mPeople each hold one rule kind. Only the one
     * matching mJumpType is filled from the "obj" extra, and the others stay null.
     */
    protected CrossBounderInfo mCrossBounder;
    protected ElectronicDenceUIDesignCfgInfo mElect;
    protected OffDutyDetectUIDesignCfg mOffDuty;
    protected FireDetectInfo mFire;
    protected PEOPLE mPeople;
    private IntelligentTrackInfo mTrack;
    /**
     * Capability reply for the channel. The light section is shown only when its LightAlarm flag
     * is set.
     */
    protected DEV_CAP mCap;
    /**
     * AI capability for the channel. Here it is only read to choose between the two electronic
     * fence endpoints.
     */
    private AiCap mAiCap;
    /**
     * Audio config as parsed from the device. It stays null until getAudioAlarmConfig succeeds.
     * Duration and type edits change it in place and then PUT the whole object.
     */
    protected AudioAlarmConfig mAudio;
    /**
     * Audio schedule from the device. It is null until parsed, and the schedule row click does
     * nothing while it is null.
     */
    protected AlarmSchedule mAudioSchedule;
    protected LightWarning mLightWarning;
    protected List<AlarmOutInfo> mAlarmOutInfos;
    /**
     * Schedule kind shown on the audio time row, following the code's own legend of 0 to 3. It
     * starts at 3 (custom) until the schedule reply is classified, and it is passed to the timing
     * screen.
     */
    private int mScheduleType = 3;
    private static final int DURATION_TYPE_LIGHT = 0;//联动灯光时长
    private static final int DURATION_TYPE_ALARM = 1;//外部告警时长
    /**
     * Maps a device audio type value to its display text. It stays empty until initAudioMap runs
     * after mTarget is known, and lookups of keys not in it give null.
     */
    private Map<String, String> audioMap = new HashMap<>();
    /**
     * Chooses which rule kind this screen edits. setUpListeners overwrites it with the "jumpType"
     * extra; if that extra is absent it becomes null and none of the kind branches match.
     */
    protected String mJumpType = "cross";
    /**
     * Detection target of the rule. It decides which audio type field (car, fire or people) is
     * read and written, and which custom entry goes into audioMap. The default "human" falls into
     * the people branch.
     */
    protected String mTarget = "human";
    /**
     * Whichever bottom popup is open, shared by the duration popup and the light type popup. The
     * dismiss listener sets it back to null.
     */
    private PopupWindow window;
    private int audioTypeIndex = 0;
    /**
     * Current audio type key for audioMap. It is passed to the type picker and replaced by the
     * picker's result.
     */
    protected String audioTypeValueNvr = "custom";
    /**
     * Not assigned anywhere in this class. It is only forwarded as the "isIpc" extra to both child
     * screens.
     */
    protected boolean isIpc = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_light_ai_nvr;
    }


    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
        };
    }

    /**
     * Binds every row view. The listeners set in setUpListeners and the network callbacks all use
     * these fields, so this binding has to happen before them.
     */
    @Override
    public void setUpView() {
        swAudio = findViewById(R.id.nvr_audio_alarm_switch);
        swLight = findViewById(R.id.nvr_light_alarm_switch);
        swAlarmOut = findViewById(R.id.nvr_alarm_out_switch);
        audioContentLayout = findViewById(R.id.nvr_audio_alarm_layout);
        lightContainer = findViewById(R.id.nvr_light_alarm_container);
        lightContentLayout = findViewById(R.id.nvr_light_alarm_layout);
        alarmOutLayout = findViewById(R.id.nvr_alarm_out_layout);
        avAudioContent = findViewById(R.id.nvr_audio_alarm_content);
        avAudioDuration = findViewById(R.id.nvr_audio_alarm_duration);
        avAudioTimes = findViewById(R.id.nvr_audio_alarm_time);
        avLightType = findViewById(R.id.nvr_light_alarm_type);
        avLightDuration = findViewById(R.id.nvr_light_alarm_duration);
        avAlarmOutDuration = findViewById(R.id.nvr_alarm_out_duration);
        btnSave = findViewById(R.id.nvr_voice_light_save);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.voice_light_setting);
        // The device id is used as the target of every NVRTransfer call below.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        mJumpType = getIntent().getStringExtra("jumpType");
        // The loading dialog stays up until the capability callback dismisses it.
        showCommonDialog();
        AiCapHelper helper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        // All later loading waits for this capability reply, because the light row's visibility
        // and the rule setup both come after it.
        helper.getTransferCap(mChannel, new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap, AiCap aiCap) {
                dismissCommonDialog();
                mCap = cap;
                mAiCap = aiCap;
                // If the capability is null, the dialog is dismissed but no rule object is read
                // and no setting is fetched, so the rows stay empty.
                if (mCap != null) {
                    lightContainer.setVisibility(mCap.LightAlarm ? View.VISIBLE : View.GONE);
                    // jumpType decides which class the "obj" extra is cast to and which target is
                    // used. "elect" and "cross" take the target from the rule, "fire" and "track"
                    // use fixed targets, and "duty" keeps the default "human".
                    if ("elect".equalsIgnoreCase(mJumpType)) {
                        mElect = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("obj");
                        mTarget = mElect.detectTarget;
                    } else if ("cross".equalsIgnoreCase(mJumpType)) {
                        mCrossBounder = (CrossBounderInfo) getIntent().getSerializableExtra("obj");
                        mTarget = mCrossBounder.getDetectTarget();
                    } else if ("duty".equalsIgnoreCase(mJumpType)) {
                        mOffDuty = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("obj");
                    } else if ("fire".equalsIgnoreCase(mJumpType)) {
                        mFire = (FireDetectInfo) getIntent().getSerializableExtra("obj");
                        mTarget = "fire";
                    } else if ("track".equalsIgnoreCase(mJumpType)) {
                        mTarget = "people";
                        mPeople = (PEOPLE) getIntent().getSerializableExtra("obj");
                    }
                    // Order matters here. initViewsByJumpType needs the rule object read just
                    // above, and initAudioMap needs mTarget. The four GETs then run, and each
                    // fills its own rows when its reply comes back, in whatever order the replies
                    // arrive.
                    initViewsByJumpType();
                    initAudioMap();
                    getAudioAlarmConfig();
                    getAudioAlarmSchedule();
                    getLightAlarmConfig();
                    getAIAlarmOutSchedule();
                }
            }
        });
        // Row click listeners are attached right away, without waiting for the capability reply.
        avAudioContent.setOnClickListener(this);
        avAudioDuration.setOnClickListener(this);
        avAudioTimes.setOnClickListener(this);
        avLightType.setOnClickListener(this);
        avLightDuration.setOnClickListener(this);
        avAlarmOutDuration.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nvr_audio_alarm_content://警笛类型
                // Opens the audio type picker with the current type value, the whole audio config
                // and the target. The chosen value comes back under REQUEST_ALARM_AUDIO_SETTING.
                Intent intent = new Intent(mContext, AIAlarmAudioTypeActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("curChannel", mChannel);
                intent.putExtra("type", "type");
                intent.putExtra("type_value", audioTypeValueNvr);
                intent.putExtra("obj", mAudio);
                intent.putExtra("target", mTarget);
                intent.putExtra("isIpc", isIpc);
                startActivityForResult(intent, REQUEST_ALARM_AUDIO_SETTING);
                break;
            case R.id.nvr_audio_alarm_duration://警笛时长
                showAudioDurationPop();
                break;
            case R.id.nvr_audio_alarm_time://警笛时间段
                // Ignores the tap until the schedule reply has been parsed.
                if (mAudioSchedule == null) return;
                List<String> timeBlocks = new ArrayList<>();
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock0);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock1);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock2);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock3);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock4);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock5);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock6);
                // Hands the timing screen the schedule object and the current mScheduleType. The
                // edited schedule and type come back under REQUEST_ALARM_AUDIO_SCHEDULE.
                Intent scheduleIntent = new Intent(this, AIManagerTimingActivity.class);
                scheduleIntent.putExtra("did", mDid);
                scheduleIntent.putExtra("type", mScheduleType);
                scheduleIntent.putExtra("channel", mChannel);
                scheduleIntent.putExtra("audioObj", mAudioSchedule);
                scheduleIntent.putExtra("isIpc", isIpc);
                scheduleIntent.putExtra("jumpType", "voiceAlarmNvr");
                startActivityForResult(scheduleIntent, REQUEST_ALARM_AUDIO_SCHEDULE);
                break;
            case R.id.nvr_light_alarm_type://灯光模式
                showLightTypePop();
                break;
            case R.id.nvr_light_alarm_duration://灯光时长
                // Seeds the edit dialog with the light delay the device last reported.
                showCustomDelay(DURATION_TYPE_LIGHT, mLightWarning.DelayTime);
                break;
            case R.id.nvr_alarm_out_duration://外部告警时长
                // Only the first alarm-out entry is edited. Its delay is stored as a string and
                // parsed here to seed the dialog; for example, "30" shows 30.
                showCustomDelay(DURATION_TYPE_ALARM, Integer.parseInt(mAlarmOutInfos.get(0).getDelay()));
                break;
        }
    }

    /**
     * Adds exactly one custom entry, keyed by the target: "CarCustom" for car, "FireCustom" for
     * fire and "custom" otherwise. This matches the key getAudioAlarmConfig puts into
     * audioTypeValueNvr for that target. The shared entries below are added for every target.
     */
    protected void initAudioMap() {
        if ("car".equals(mTarget)) {
            audioMap.put("CarCustom", getString(R.string.car_custom));
        } else if ("fire".equals(mTarget)) {
            audioMap.put("FireCustom", getString(R.string.dev_audio_fire_custom));
        } else {
            audioMap.put("custom", getString(R.string.dev_audio_custom));
        }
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
    }

    /**
     * Reads the three enable flags from the trigger of the active rule kind. A jumpType that
     * matches no branch leaves all three false, so every switch starts off.
     */
    protected void initViewsByJumpType() {
        boolean audio = false, light = false, alarmOut = false;
        if ("elect".equalsIgnoreCase(mJumpType)) {
            audio = mElect.trigger.beepAlert.enable;
            light = mElect.trigger.lightAlarm.enable;
            alarmOut = mElect.trigger.alarmOut.enable;
        } else if ("cross".equalsIgnoreCase(mJumpType)) {
            audio = mCrossBounder.getTrigger().BeepAlert.Enable;
            light = mCrossBounder.getTrigger().LightAlarm.Enable;
            alarmOut = mCrossBounder.getTrigger().AlarmOut.Enable;
        } else if ("duty".equalsIgnoreCase(mJumpType)) {
            audio = mOffDuty.trigger.beepAlert.enable;
            light = mOffDuty.trigger.lightAlarm.enable;
            alarmOut = mOffDuty.trigger.alarmOut.enable;
        } else if ("fire".equalsIgnoreCase(mJumpType)) {
            audio = mFire.trigger.beepAlert.enable;
            light = mFire.trigger.lightAlarm.enable;
            alarmOut = mFire.trigger.alarmOut.enable;
        } else if ("track".equalsIgnoreCase(mJumpType)) {
            audio = mPeople.BeepAlert;
            try {
                // The track rule stores its light flag as a string. Boolean.parseBoolean gives
                // true only for "true" in any case, and false for anything else, including null.
                light = Boolean.parseBoolean(mPeople.LightAlarm);
            } catch (Exception e) {
            }
            alarmOut = mPeople.AlarmOut;
        }

        // Each switch's state also sets whether its detail layout is visible, so rows only show
        // for enabled reactions.
        swAudio.setChecked(audio);
        showContentLayoutBySwitchView(swAudio, audio);

        swLight.setChecked(light);
        showContentLayoutBySwitchView(swLight, light);

        swAlarmOut.setChecked(alarmOut);
        showContentLayoutBySwitchView(swAlarmOut, alarmOut);

        // Switch handlers are attached only after the rule object exists, because each handler
        // writes into it.
        initSwitchs();
    }

    /**
     * All three handlers follow the same steps: work out the requested state as the inverse of the
     * current one, write it into the active rule object, then PUT the whole rule. The switch
     * itself changes only in the success callback of the matching set method.
     */
    private void initSwitchs() {
        swAudio.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a switch that is on gives isChecked = false, which requests off;
                // the view stays on until the PUT succeeds.
                boolean isChecked = !swAudio.isChecked();
                // This dialog is dismissed by the save callbacks, through saveAIOTSuccess or the
                // failure branches.
                showCommonDialog();
                if ("elect".equalsIgnoreCase(mJumpType)) {
                    mElect.trigger.beepAlert.enable = isChecked;
                    setNvrElectroinc(swAudio, mElect, isChecked);
                } else if ("cross".equalsIgnoreCase(mJumpType)) {
                    mCrossBounder.getTrigger().BeepAlert.Enable = isChecked;
                    setNvrCrossBorder(swAudio, mCrossBounder, isChecked);
                } else if ("duty".equalsIgnoreCase(mJumpType)) {
                    mOffDuty.trigger.beepAlert.enable = isChecked;
                    setNvrOffDutyDetectUIDesignCfg(swAudio, mOffDuty, isChecked);
                } else if ("fire".equalsIgnoreCase(mJumpType)) {
                    mFire.trigger.beepAlert.enable = isChecked;
                    setNvrFireDetectCfg(swAudio, mFire, isChecked);
                } else if ("track".equalsIgnoreCase(mJumpType)) {
                    mPeople.BeepAlert = isChecked;
                    setNvrPeople(swAudio, mPeople, isChecked);
                }
            }
        });

        swLight.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !swLight.isChecked();
                showCommonDialog();
                if ("elect".equalsIgnoreCase(mJumpType)) {
                    mElect.trigger.lightAlarm.enable = isChecked;
                    setNvrElectroinc(swLight, mElect, isChecked);
                } else if ("cross".equalsIgnoreCase(mJumpType)) {
                    mCrossBounder.getTrigger().LightAlarm.Enable = isChecked;
                    setNvrCrossBorder(swLight, mCrossBounder, isChecked);
                } else if ("duty".equalsIgnoreCase(mJumpType)) {
                    mOffDuty.trigger.lightAlarm.enable = isChecked;
                    setNvrOffDutyDetectUIDesignCfg(swLight, mOffDuty, isChecked);
                } else if ("fire".equalsIgnoreCase(mJumpType)) {
                    mFire.trigger.lightAlarm.enable = isChecked;
                    setNvrFireDetectCfg(swLight, mFire, isChecked);
                } else if ("track".equalsIgnoreCase(mJumpType)) {
                    // The track rule keeps the light flag as a string, so the boolean is written
                    // as "true" or "false" to match what initViewsByJumpType parses.
                    mPeople.LightAlarm = "" + isChecked;
                    setNvrPeople(swLight, mPeople, isChecked);
                }
            }
        });

        swAlarmOut.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !swAlarmOut.isChecked();
                showCommonDialog();
                if ("elect".equalsIgnoreCase(mJumpType)) {
                    mElect.trigger.alarmOut.enable = isChecked;
                    setNvrElectroinc(swAlarmOut, mElect, isChecked);
                } else if ("cross".equalsIgnoreCase(mJumpType)) {
                    mCrossBounder.getTrigger().AlarmOut.Enable = isChecked;
                    setNvrCrossBorder(swAlarmOut, mCrossBounder, isChecked);
                } else if ("duty".equalsIgnoreCase(mJumpType)) {
                    mOffDuty.trigger.alarmOut.enable = isChecked;
                    setNvrOffDutyDetectUIDesignCfg(swAlarmOut, mOffDuty, isChecked);
                } else if ("fire".equalsIgnoreCase(mJumpType)) {
                    mFire.trigger.alarmOut.enable = isChecked;
                    setNvrFireDetectCfg(swAlarmOut, mFire, isChecked);
                } else if ("track".equalsIgnoreCase(mJumpType)) {
                    mPeople.AlarmOut = isChecked;
                    setNvrPeople(swAlarmOut, mPeople, isChecked);
                }
            }
        });
    }

    //更新每个设置细节控件Content的显示状态
    protected void showContentLayoutBySwitchView(SwitchView swView, boolean isChecked) {
        // Picks the layout from the switch's view id; any other id changes nothing.
        switch (swView.getId()) {
            case R.id.nvr_audio_alarm_switch:
                audioContentLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.nvr_light_alarm_switch:
                lightContentLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.nvr_alarm_out_switch:
                alarmOutLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }

    //初始化警笛相关
    protected void initViewsByAudio() {
        // Does nothing until the audio config has been parsed. The duration is shown in seconds,
        // so 10 becomes "10s", and the content text is looked up in audioMap by the current type
        // key.
        if (mAudio != null) {
            avAudioDuration.setValue(mAudio.AudioOutputDelay + "s");
            avAudioContent.setValue(audioMap.get(audioTypeValueNvr));
        }
    }

    //初始化警笛计划相关
    protected void initViewsByAudioSchedule() {
        // Collects the seven per-block strings only when AllDay is false, because the pattern
        // checks below need them.
        if (mAudioSchedule != null) {
            List<String> timeBlocks = new ArrayList<>();
            if (!mAudioSchedule.AllDay) {
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock0);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock1);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock2);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock3);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock4);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock5);
                timeBlocks.add(mAudioSchedule.TimeBlockList.TimeBlock6);
            }
            //告警时间段的类型: 0全天, 1白天, 2夜间, 3自定义
            if (mAudioSchedule.AllDay) {
                mScheduleType = 0;
            } else if (checkDaylightMode(timeBlocks)) {
                mScheduleType = 1;
            } else if (checkNightMode(timeBlocks)) {
                mScheduleType = 2;
            } else if (checkAlldayMode(timeBlocks)) {
                mScheduleType = 0;
            } else {
                mScheduleType = 3;
            }
            showScheduleTv();
        }
    }

    //初始化灯光相关
    protected void initViewsByLight() {
        // LightMode is compared to "Twinkle" ignoring case. Any other value, including null, shows
        // the always-open text.
        if ("Twinkle".equalsIgnoreCase(mLightWarning.LightMode)) {
            avLightType.setValue(getString(R.string.twinkle));
        } else {
            avLightType.setValue(getString(R.string.always_open));
        }
        avLightDuration.setValue(mLightWarning.DelayTime + "s");
    }

    //初始化外部告警相关
    protected void initViewsByAlarmOut() {
        // Shows only the first alarm-out entry. getAIAlarmOutSchedule calls this only when the
        // list is non-empty.
        avAlarmOutDuration.setValue(mAlarmOutInfos.get(0).getDelay() + "s");
    }

    private void showScheduleTv() {
        // Values outside 0 to 3 leave the row text unchanged.
        if (mScheduleType == 0) {
            avAudioTimes.setValue(getString(R.string.alarm_all_day));
        } else if (mScheduleType == 1) {
            avAudioTimes.setValue(getString(R.string.alarm_only_day));
        } else if (mScheduleType == 2) {
            avAudioTimes.setValue(getString(R.string.alarm_only_night));
        } else if (mScheduleType == 3) {
            avAudioTimes.setValue(getString(R.string.alarm_custom));
        }
    }

    protected void getAudioAlarmConfig() {
        // Fetches the audio config. A reply that parses to null returns early, leaving mAudio null
        // and the content and duration rows untouched.
        NVRTransfer.get(mCmdManager, mDid, mChannel, "/System/1/AudioAlarmConfigV1", new TransferGetCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(String msg, Intent rawData) {
                mAudio = ModelConverter.convertXml(msg, AudioAlarmConfig.class);
                if (mAudio == null) {
                    return;
                }
                // The content and duration rows and their divider are made visible only after a
                // parsed reply.
                avAudioContent.setVisibility(View.VISIBLE);
                avAudioDuration.setVisibility(View.VISIBLE);
                findViewById(R.id.nvr_audio_alarm_time_divide_line).setVisibility(View.VISIBLE);

                // The target decides which device field supplies the current type. For car, a
                // device value of "custom" becomes "CarCustom" so it matches the only car custom
                // key in audioMap. Fire and people values are used as they come.
                if ("car".equals(mTarget)) {
                    audioTypeValueNvr = mAudio.CarAudioType;
                    if ("custom".equals(audioTypeValueNvr)) {
                        audioTypeValueNvr = "CarCustom";
                    }
                } else if ("fire".equals(mTarget)) {
                    audioTypeValueNvr = mAudio.FireAudioType;
                } else {
                    audioTypeValueNvr = mAudio.PeopleAudioType;
                }
                initViewsByAudio();
            }
        });
    }

    protected void setAudioAlarmConfig() {
        // Serializes the whole mAudio, so the type and duration are always written together. On
        // success the loading dialog closes and the success toast shows. Failures fall to
        // TransferPutCallback's own handling, since no failure override is given here.
        String body = PutXMLString.getAudioAlarmConfigXml(mAudio);
        NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/1/AudioAlarmConfigV1", body, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent rawData) {
                saveAIOTSuccess();
            }
        });
    }

    protected void getAudioAlarmSchedule() {
        // A null parse leaves mAudioSchedule null. That keeps mScheduleType at its initial 3 and
        // makes the schedule row click do nothing.
        NVRTransfer.get(mCmdManager, mDid, mChannel, "/Alarm/1/AlarmSchedule", new TransferGetCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(String msg, Intent rawData) {
                mAudioSchedule = ModelConverter.convertXml(msg, AlarmSchedule.class);
                if (mAudioSchedule == null) {
                    return;
                }
                initViewsByAudioSchedule();
            }
        });
    }

    private void putAudioAlarmSchedule() {
        // Writes the whole schedule object to the same path it was read from, and reports success
        // through saveAIOTSuccess.
        String body = PutXMLString.getAlarmScheduleXml(mAudioSchedule);
        NVRTransfer.put(mCmdManager, mDid, mChannel, "/Alarm/1/AlarmSchedule", body, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent rawData) {
                saveAIOTSuccess();
            }
        });
    }

    protected void getLightAlarmConfig() {
        // A null parse leaves mLightWarning null, and the light rows keep their layout defaults.
        NVRTransfer.get(mCmdManager, mDid, mChannel, "/Alarm/1/LightWarning", new TransferGetCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(String msg, Intent rawData) {
                mLightWarning = ModelConverter.convertXml(msg, LightWarning.class);
                if (mLightWarning == null) {
                    return;
                }
                initViewsByLight();
            }
        });
    }

    protected void setLightAlarmConfig() {
        // Serializes the whole light warning, so mode and delay are always written together.
        String body = PutXMLString.getLightWarning(mLightWarning);
        NVRTransfer.put(mCmdManager, mDid, mChannel, "/Alarm/1/LightWarning", body, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent rawData) {
                saveAIOTSuccess();
            }
        });
    }

    protected void getAIAlarmOutSchedule() {
        NVRTransfer.get(mCmdManager, mDid, mChannel, "/Alarm/AlarmOut", new TransferGetCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(String msg, Intent rawData) {
                // XmlUtils turns the reply into a list of alarm outputs. A null or empty list
                // leaves the row unchanged and mAlarmOutInfos without a first entry.
                mAlarmOutInfos = XmlUtils.parseAlarmOutInfoList(msg);
                if (mAlarmOutInfos == null || mAlarmOutInfos.size() <= 0) {
                    return;
                }
                initViewsByAlarmOut();
            }
        });
    }

    protected void setAIAlarmOutSchedule() {

        // Sends the full list back, even though only its first entry can be edited on this screen.
        String body = PutXMLString.getAlarmOutList(mAlarmOutInfos);
        NVRTransfer.put(mCmdManager, mDid, mChannel, "/Alarm/AlarmOut", body, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent rawData) {
                saveAIOTSuccess();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that finishes without result data is ignored. resultCode is not checked,
        // so any returned data is applied.
        if (data == null) return;

        // The target picks which audio field the new value is compared to. A PUT is sent only when
        // that field changed and the picker did not report CustomAlreadySet. The row text and
        // audioTypeValueNvr are updated in every case.
        if (requestCode == REQUEST_ALARM_AUDIO_SETTING) {
            String typeValue = data.getStringExtra("type_value");
            boolean customAlreadySet = data.getBooleanExtra("CustomAlreadySet", false);

            // Example: target "car" with CarAudioType "alarm", and the picker returns "dog".
            // CarAudioType becomes "dog", and a PUT is sent unless CustomAlreadySet is true. The
            // row then shows audioMap.get("dog").
            if ("car".equals(mTarget)) {
                if (!typeValue.equals(mAudio.CarAudioType)) {
                    mAudio.CarAudioType = typeValue;
                    if (!customAlreadySet) {
                        showCommonDialog(true);
                        setAudioAlarmConfig();
                    }
                }
            } else if ("fire".equals(mTarget)) {
                if (!typeValue.equals(mAudio.FireAudioType)) {
                    mAudio.FireAudioType = typeValue;
                    if (!customAlreadySet) {
                        showCommonDialog(true);
                        setAudioAlarmConfig();
                    }
                }
            } else {
                if (!typeValue.equals(mAudio.PeopleAudioType)) {
                    mAudio.PeopleAudioType = typeValue;
                    if (!customAlreadySet) {
                        showCommonDialog(true);
                        setAudioAlarmConfig();
                    }
                }
            }
            audioTypeValueNvr = typeValue;
            avAudioContent.setValue(audioMap.get(typeValue));
        } else if (requestCode == REQUEST_ALARM_AUDIO_SCHEDULE) {
            // Takes the edited schedule object from the timing screen, which sends no PUT from
            // here.
            mAudioSchedule = (AlarmSchedule) data.getSerializableExtra("audioObj");
            int type = data.getIntExtra("type", 3);
            // An unchanged type of 0, 1 or 2 needs no redraw, so this returns early. Type 3 always
            // redraws. For example, 1 coming back as 1 returns, while 3 coming back as 3 goes
            // through showScheduleTv.
            if ((0 == type && 0 == mScheduleType)
                    || (1 == type && 1 == mScheduleType)
                    || (2 == type && 2 == mScheduleType)) {
                return;
            }
            mScheduleType = type;
            showScheduleTv();
        }
    }

    /**
     * Offers four fixed siren durations of 5, 10, 20 and 30 seconds. Each choice writes
     * AudioOutputDelay, updates the row, sends the whole audio config and closes the popup.
     */
    private void showAudioDurationPop() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popwindow_ai_nvr_audio_duration, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // The helper returns an offset for this popup and anchor, and it is negated for the y
        // argument of showAtLocation.
        int windowOffset = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, view, avAudioDuration);
        window.showAtLocation(avAudioDuration, Gravity.BOTTOM, 0, -windowOffset);
        // The window stays dimmed while the popup is open; the dismiss listener undoes it.
        ScreenUtils.dimWindow(getWindow());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
                // Clearing the field means each opening builds a new popup instance.
                window = null;
            }
        });
        LinearLayout cancel = view.findViewById(R.id.ai_nvr_alarm_duration_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        view.findViewById(R.id.ai_nvr_alarm_duration_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: choosing 5 sets AudioOutputDelay to 5, shows "5s" and PUTs the config.
                // The success callback then closes the loading dialog.
                mAudio.AudioOutputDelay = 5;
                avAudioDuration.setValue(mAudio.AudioOutputDelay + "s");
                showCommonDialog(true);
                setAudioAlarmConfig();
                window.dismiss();
            }
        });
        view.findViewById(R.id.ai_nvr_alarm_duration_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudio.AudioOutputDelay = 10;
                avAudioDuration.setValue(mAudio.AudioOutputDelay + "s");
                showCommonDialog(true);
                setAudioAlarmConfig();
                window.dismiss();
            }
        });
        view.findViewById(R.id.ai_nvr_alarm_duration_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudio.AudioOutputDelay = 20;
                avAudioDuration.setValue(mAudio.AudioOutputDelay + "s");
                showCommonDialog(true);
                setAudioAlarmConfig();
                window.dismiss();
            }
        });
        view.findViewById(R.id.ai_nvr_alarm_duration_30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudio.AudioOutputDelay = 30;
                avAudioDuration.setValue(mAudio.AudioOutputDelay + "s");
                showCommonDialog(true);
                setAudioAlarmConfig();
                window.dismiss();
            }
        });
    }

    /**
     * Offers two light modes and sends the whole light warning after a choice. Its layout reuses
     * the cancel id from the duration popup.
     */
    private void showLightTypePop() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popwindow_ai_nvr_light_type, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        int windowOffset = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, view, avLightType);
        window.showAtLocation(avLightType, Gravity.BOTTOM, 0, -windowOffset);
        ScreenUtils.dimWindow(getWindow());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
                window = null;
            }
        });
        LinearLayout cancel = view.findViewById(R.id.ai_nvr_alarm_duration_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        view.findViewById(R.id.ai_nvr_light_type_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "AlwaysOpen" and "Twinkle" are the two values written here; initViewsByLight
                // maps everything but "Twinkle" back to the always-open text.
                mLightWarning.LightMode = "AlwaysOpen";
                avLightType.setValue(getString(R.string.always_open));
                showCommonDialog(true);
                setLightAlarmConfig();
                window.dismiss();
            }
        });
        view.findViewById(R.id.ai_nvr_light_type_twinkle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLightWarning.LightMode = "Twinkle";
                avLightType.setValue(getString(R.string.twinkle));
                showCommonDialog(true);
                setLightAlarmConfig();
                window.dismiss();
            }
        });
    }

    /**
     * @param type     DURATION_TYPE_LIGHT  联动灯光时长
     *                 DURATION_TYPE_ALARM   外部告警时长
     * @param duration 当前时长(秒)
     */
    private void showCustomDelay(int type, int duration) {
        BottomEditDialog dialog = new BottomEditDialog(this);
        dialog.setTitle(getString(R.string.nvr_light_alarm_time))
                .setTips(getString(R.string.nvr_alarm_out_dialog_duration1))
                .setEditText(duration + "")
                .setEditHint("")
                .setCallback(new BottomEditDialog.OnBottomEditDialogCallback() {
                    @Override
                    public void onEditTextCallback(BottomEditDialog dialog, String str) {
                        if (TextUtils.isEmpty(str)) return;
                        // The length check runs before parsing, so "1000" is rejected here without
                        // reaching the range check.
                        if (str.length() > 3) {
                            ToastUtil.showToast(mContext, getString(R.string.nvr_data_error));
                            return;
                        }
                        int value = Integer.parseInt(str);
                        // Alarm output accepts 1 to 600 seconds, and only the first alarm-out
                        // entry gets the value. For example, "700" passes the length check but
                        // fails this range, while "600" is stored as "600" and PUT.
                        if (DURATION_TYPE_ALARM == type) {//1s-10min
                            if (value < 1 || value > 600) {
                                ToastUtil.showToast(mContext, getString(R.string.nvr_data_error));
                                return;
                            }
                            mAlarmOutInfos.get(0).setDelay(value + "");
                            avAlarmOutDuration.setValue(value + "s");
                            setAIAlarmOutSchedule();
                        } else {
                            // The light delay accepts 1 to 60 seconds. For example, "45" sets
                            // DelayTime to 45, shows "45s" and PUTs the light warning.
                            if (value < 1 || value > 60) {
                                ToastUtil.showToast(mContext, getString(R.string.nvr_data_error));
                                return;
                            }
                            mLightWarning.DelayTime = value;
                            avLightDuration.setValue(value + "s");
                            setLightAlarmConfig();
                        }
                        // The loading dialog is shown after the PUT has been started, and the
                        // PUT's success callback dismisses it.
                        showCommonDialog(true);
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // The alarm-out title and tips are set after show, replacing the light text set before it.
        if (DURATION_TYPE_ALARM == type) {
            dialog.setTitle(getString(R.string.nvr_audio_alarm_out_time));
            dialog.setTips(getString(R.string.nvr_alarm_out_dialog_duration2));
        }
    }

    //修改电子围栏
    private void setNvrElectroinc(final SwitchView view, ElectronicDenceUIDesignCfgInfo info, boolean v) {
        // Chooses the V2 endpoint and serializer only when the AI capability reports an electronic
        // fence of version 2. A null anywhere along that chain falls back to the original
        // endpoint.
        if (info == null) return;
        String save = "";
        String command = "";
        //v2版本使用V2接口
        if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
            save = PutXMLString.putElectronicInfoXMLV2(info);
            command = "/System/ElectronicDenceUIDesignCfgV2";
        } else {
            save = PutXMLString.putElectronicInfoXML(info);
            command = "/System/ElectronicDenceUIDesignCfg";
        }
        // The switch and its detail layout change only after the PUT succeeds.
        putTransfer(command, save, new SaveSuccessCallback() {
            @Override
            public void onSuccess() {
                view.setChecked(v);
                showContentLayoutBySwitchView(view, v);
            }
        });
    }

    /**
     * Sends the PUT itself instead of going through putTransfer, with its own success toast and
     * failure handling. Error code -1001 shows the timeout message, and any other code shows the
     * generic failure.
     */
    protected void setNvrCrossBorder(final SwitchView view, CrossBounderInfo info, final boolean v) {
        if (info == null) return;
        String save = PutXMLString.putCrossBorderNvrXML(info);
        NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/CrossBorderDetectUIDesignInfo", save, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent rawData) {
                dismissCommonDialog();
                view.setChecked(v);
                showContentLayoutBySwitchView(view, v);
                showToast(R.string.ptz_set_success);
            }

            @Override
            public void onTransferFailed(int code) {
                dismissCommonDialog();
                if (code == -1001) {
                    showToast(R.string.request_timeout);
                    return;
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void setNvrOffDutyDetectUIDesignCfg(final SwitchView view, OffDutyDetectUIDesignCfg info, final boolean v) {
        if (info == null) return;
        // Serializes the whole off-duty rule, so every one of its fields is written, not just the
        // flag that changed.
        String save = PutXMLString.putOffDutyDetectUIDesignCfg(info);
        putTransfer("/System/OffDutyDetectUIDesignCfg", save, new SaveSuccessCallback() {
            @Override
            public void onSuccess() {
                view.setChecked(v);
                showContentLayoutBySwitchView(view, v);
            }
        });
    }

    private void setNvrFireDetectCfg(final SwitchView view, FireDetectInfo info, final boolean v) {
        if (info == null) return;
        // Serializes the whole fire rule to its config path through putTransfer.
        String save = PutXMLString.getFireDetectXml(info);
        putTransfer("/System/FireDetectCfgInfo", save, new SaveSuccessCallback() {
            @Override
            public void onSuccess() {
                view.setChecked(v);
                showContentLayoutBySwitchView(view, v);
            }
        });
    }

    private void setNvrPeople(final SwitchView view, PEOPLE info, final boolean v) {
        if (info == null) return;
        // The path string is passed to putTransfer as written, with its placeholder included.
        String save = PutXMLString.getPeopleXml(info);
        putTransfer("/Pictures/%s/PeopleDetect", save, new SaveSuccessCallback() {
            @Override
            public void onSuccess() {
                view.setChecked(v);
                showContentLayoutBySwitchView(view, v);
            }
        });
    }

    private void setNvrIntelligentTrack(final SwitchView view, IntelligentTrackInfo info, final boolean v) {
        if (info == null) return;
        // Serializes the whole intelligent track object and flips the given switch on success,
        // like the other set methods.
        String save = PutXMLString.putIntelligentTrackXML(info);
        putTransfer("/AI/IntelligentTrack", save, new SaveSuccessCallback() {
            @Override
            public void onSuccess() {
                view.setChecked(v);
                showContentLayoutBySwitchView(view, v);
            }
        });
    }

    private boolean checkNightMode(List<String> timeBlocks) {
        // Needs exactly seven blocks. Any null list, other size or block that differs from the
        // fixed string returns false.
        if (timeBlocks == null || timeBlocks.size() != 7) return false;
        for (int i = 0; i < timeBlocks.size(); i++) {
            if (!"111111111111111100000000000000000000000011111111".equals(timeBlocks.get(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean checkDaylightMode(List<String> timeBlocks) {
        // Same check as checkNightMode but against the type-1 string; a match sets mScheduleType
        // to 1.
        if (timeBlocks == null || timeBlocks.size() != 7) return false;
        for (int i = 0; i < timeBlocks.size(); i++) {
            if (!"000000000000000011111111111111111111111100000000".equals(timeBlocks.get(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean checkAlldayMode(List<String> timeBlocks) {
        // Same check against the third fixed string. A match also classifies the schedule as type
        // 0, even though AllDay is false.
        if (timeBlocks == null || timeBlocks.size() != 7) return false;
        for (int i = 0; i < timeBlocks.size(); i++) {
            if (!"111111111111111111111111111111111111111111111111".equals(timeBlocks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shared PUT path for the rule kinds. On success, the caller's callback runs first to flip the
     * switch, then the loading dialog closes and the success toast shows. On failure, -1001 shows
     * the timeout message and anything else shows the generic failure.
     */
    protected void putTransfer(String cmd, String body, final SaveSuccessCallback callback) {
        // The switch handlers have already shown the loading dialog, and this call shows it again
        // for the PUT.
        showCommonDialog();
        NVRTransfer.put(mCmdManager, mDid, mChannel, cmd, body, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent rawData) {
                if (callback != null) {
                    callback.onSuccess();
                }
                saveAIOTSuccess();
            }

            @Override
            public void onTransferFailed(int code) {
                dismissCommonDialog();
                if (code == -1001) {
                    showToast(R.string.request_timeout);
                    return;
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }


    @Override
    protected void clickLeft() {
        // Returns the edited rule object so the caller can take in the flag changes. "passenger"
        // and "fire" return an intent with no extras. These comparisons are case-sensitive, unlike
        // the equalsIgnoreCase checks used elsewhere.
        Intent intent = new Intent();
        if ("elect".equals(mJumpType)) {
            intent.putExtra("obj", mElect);
        } else if ("cross".equals(mJumpType)) {
            intent.putExtra("obj", mCrossBounder);
        } else if ("duty".equals(mJumpType)) {
            intent.putExtra("obj", mOffDuty);
        } else if ("passenger".equals(mJumpType)) {
            //无需回传
        } else if ("fire".equals(mJumpType)) {
            //无需回传
        } else if ("track".equals(mJumpType)) {
            intent.putExtra("obj", mPeople);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the title's left button, then the key is still
        // passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if ("elect".equals(mJumpType)) {
                intent.putExtra("obj", mElect);
            } else if ("cross".equals(mJumpType)) {
                intent.putExtra("obj", mCrossBounder);
            } else if ("duty".equals(mJumpType)) {
                intent.putExtra("obj", mOffDuty);
            } else if ("passenger".equals(mJumpType)) {
                //无需回传
            } else if ("fire".equals(mJumpType)) {
                //无需回传
            } else if ("track".equals(mJumpType)) {
                intent.putExtra("obj", mPeople);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Common end of a successful PUT: closes the loading dialog and shows the success toast.
     */
    protected void saveAIOTSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    /**
     * Same dialog handling as saveAIOTSuccess, but with the failure toast.
     */
    protected void saveAIOTFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }
}
