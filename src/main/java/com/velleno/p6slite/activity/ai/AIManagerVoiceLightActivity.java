/*
 * Shows and edits the voice and light alarm settings of one AI detection type on a device, picked
 * by the jumpType extra as elect, cross, duty, fire or track. Once the device capability arrives,
 * the first four types load a shared AIVoiceAlarm from the device and take their detection object
 * from the intent, while track keeps its voice settings inside the IntelligentTrackInfo it
 * receives. initViewsByAudio then fills the switches, count, volume, voice type and schedule.
 * Edits change the cached objects and are written to the device right away through the per-type
 * set methods or setAIOTAlarmConfig, except a voice type change flagged as CustomAlreadySet. The
 * schedule and voice type editors run as child activities whose results replace the cached objects
 * in onActivityResult. Leaving the screen hands the edited detection object back to the caller as
 * obj.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.detect_time.area.AreaVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.cross.CrossVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.off_duty.OffDutyVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.person.PersonVoiceTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every handler branches on mJumpType: the strings elect, cross, duty, fire and track choose which
 * model field is read or written, and a value that matches none of them makes those branches do
 * nothing.
 */
public class AIManagerVoiceLightActivity extends BaseActivity implements View.OnClickListener {
    public static final String AI_VOICE_ALARM_FACE_HEAD = "RecoRuleListVoiceAlarm";
    public static final String AI_VOICE_ALARM_AI_FACE_HEAD = "RecoRuleListVoiceAlarm";
    /**
     * The ELECT, CORSS, DUTY and FIRE heads are the root names that setAIOTAlarmConfig passes to
     * PutXMLString.getAIOTVoiceAlarmXml, each paired there with its own /System path.
     */
    public static final String AI_VOICE_ALARM_ELECT_HEAD = "ElectronicDenceCfgEx";
    public static final String AI_VOICE_ALARM_CORSS_HEAD = "CrossBorderDetectCfgEx";
    public static final String AI_VOICE_ALARM_DUTY_HEAD = "OffDutyDetectCfgEx";
    public static final String AI_VOICE_ALARM_FIRE_HEAD = "FireDetectExCfg";
    /**
     * Request codes for the voice type picker and for the AIManagerTimingActivity schedule editor.
     * onActivityResult branches on these, along with the literal codes 3857 and 3861 used by the
     * time-mode editors.
     */
    public static int REQUEST_ALARM_AUDIO_SETTING = 1;
    public static int REQUEST_ALARM_AUDIO_SCHEDULE = 2;

    private LinearLayout layoutContent;
    private SwitchView swAudio, swVoiceLight;
    private ArrowView avAudioVoiceSetting, avAudioTimes, avAudioSchedule;
    private TextView tvAudioVolume;
    private SeekBar sbAudioVolume;
    private View btnSave;
    /**
     * The count picker popup currently on screen. Its dismiss listener resets it to null, and its
     * rows and cancel button close it through this field.
     */
    private PopupWindow window;
    /**
     * Read from the TimeMode extra. It decides whether the schedule label and the schedule arrow
     * use the per-type time editors or the seven-block AIManagerTimingActivity path.
     */
    private boolean TimeMode;
    /**
     * The schedule kind shown on the schedule arrow, using the 0 to 3 codes listed in
     * initViewsBySchedule. showScheduleTv leaves the label as it is for any other value.
     */
    private int mScheduleType = 3;
    /**
     * Filled by initAudioMap, mapping device voice type keys to localized labels. A key that is
     * not in the map gives null to the arrow.
     */
    private Map<String, String> audioMap = new HashMap<>();
    /**
     * Overwritten in setUpListeners by the jumpType extra, which becomes null when that extra is
     * absent.
     */
    protected String mJumpType = "cross";
    protected CrossBounderInfo mCross;
    protected ElectronicDenceUIDesignCfgInfo mElect;
    protected OffDutyDetectUIDesignCfg mOffDuty;
    protected FireDetectInfo mFire;
    protected PassengerFlowInfo mPassenger;
    protected IntelligentTrackInfo mTrack;
    protected String mDid;
    private DEV_CAP mCap;
    /**
     * Voice alarm settings loaded from the device for elect, cross, duty and fire. Track keeps the
     * same kind of data in mTrack.voiceAlarm instead.
     */
    private AIVoiceAlarm mAIAudio;
    /**
     * Set asynchronously by getAiCap. Until it arrives, or if the lookup fails, it stays null and
     * setElectronDence uses the first fence format.
     */
    private AiCap mAiCap;

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        swAudio = findViewById(R.id.ai_audio_alarm_switch);
        swVoiceLight = findViewById(R.id.ai_voice_light_alarm_switch);
        avAudioVoiceSetting = findViewById(R.id.ai_voice_content_arrow);
        avAudioTimes = findViewById(R.id.ai_voice_count_arrow);
        avAudioSchedule = (ArrowView) findViewById(R.id.ai_voice_time_arrow);
        btnSave = findViewById(R.id.ai_voice_light_save);
        layoutContent = (LinearLayout) findViewById(R.id.ai_voice_light_content);
        sbAudioVolume = (SeekBar) findViewById(R.id.ai_voice_volume);
        tvAudioVolume = (TextView) findViewById(R.id.ai_voice_volume_tv);
        // Volume runs from 0 to 100, and the progress value itself is what gets stored.
        sbAudioVolume.setMax(100);

        // All four clicks go to onClick, which branches on the view id.
        avAudioTimes.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        avAudioSchedule.setOnClickListener(this);
        avAudioVoiceSetting.setOnClickListener(this);
    }

    /**
     * Attaches the switch and seek bar listeners. It is called from initViewsByAudio after the
     * initial checked states and progress are set, so the initial setProgress there does not
     * trigger the seek bar listener below.
     */
    private void initSwitch() {
        swAudio.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state this switch reports decides the new flags. When swAudio reports
                // checked, beep and light are both cleared; otherwise beep alone is turned on and
                // light stays off.
                boolean voiceChecked = swAudio.isChecked();
                if (voiceChecked) {
                    setDataBySwitch(false, false);
                } else {
                    setDataBySwitch(true, false);
                }
            }
        });

        swVoiceLight.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice-light switch stands for beep and light together. Checked clears both,
                // otherwise both are set, which matches how initViewsByAudio shows beep plus light
                // as swVoiceLight on.
                boolean voiceLigetChecked = swVoiceLight.isChecked();
                if (voiceLigetChecked) {
                    setDataBySwitch(false, false);
                } else {
                    setDataBySwitch(true, true);
                }
            }
        });

        sbAudioVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.e("ai_", "onProgressChanged" + progress);
                tvAudioVolume.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final progress is saved. The four shared types store it in
                // mAIAudio and send the whole voice alarm with a dialog and a toast. Track stores
                // it as a string and sends its config silently, because one extra argument is
                // passed. For example, releasing at 40 sets BroadcastVolume to 40 for cross, or
                // broadcastVolume to the text 40 for track.
                int progress = seekBar.getProgress();
                if ("elect".equals(mJumpType)
                        || "cross".equals(mJumpType)
                        || "fire".equals(mJumpType)
                        || "duty".equals(mJumpType)) {
                    mAIAudio.BroadcastVolume = progress;
                    setAIOTAlarmConfig();
                } else if ("track".equals(mJumpType)) {
                    mTrack.voiceAlarm.broadcastVolume = progress + "";
                    setIntelligentTrack(mTrack, false);
                }
                tvAudioVolume.setText(progress + "");
            }
        });

    }

    /**
     * Writes both trigger flags into the current type's detection object and saves it with no
     * extra argument. That makes the save show the blocking dialog and a success or failure toast.
     * On success, the matching handle method redraws the switches from the flags just written.
     * Track stores the light flag as the text true or false.
     */
    private void setDataBySwitch(boolean isAudioChecked, boolean isLightChecked) {
        if ("elect".equals(mJumpType)) {
            mElect.trigger.beepAlert.enable = isAudioChecked;
            mElect.trigger.lightAlarm.enable = isLightChecked;
            setElectronDence(mElect);
        } else if ("cross".equals(mJumpType)) {
            mCross.getTrigger().BeepAlert.Enable = isAudioChecked;
            mCross.getTrigger().LightAlarm.Enable = isLightChecked;
            setCrossBorder(mCross);
        } else if ("duty".equals(mJumpType)) {
            mOffDuty.trigger.beepAlert.enable = isAudioChecked;
            mOffDuty.trigger.lightAlarm.enable = isLightChecked;
            setOffDutyDetectUIDesignCfg(mOffDuty);
        } else if ("fire".equals(mJumpType)) {
            mFire.trigger.beepAlert.enable = isAudioChecked;
            mFire.trigger.lightAlarm.enable = isLightChecked;
            setFireData(mFire);
        } else if ("track".equals(mJumpType)) {
            mTrack.Trigger.BeepAlert.Enable = isAudioChecked;
            mTrack.Trigger.LightAlarm.Enable = isLightChecked + "";
            setIntelligentTrack(mTrack);
        }
    }

    /**
     * Sets only the beep flag and saves the detection object; isGetData defaults to true when it
     * is not passed. Both branches pass at least one extra argument to the save method, and those
     * methods check only whether an extra is present, not its value. So either way the save runs
     * without a dialog or toast and still redraws the switches on success.
     */
    private void setDataByAudioSwitch(boolean isAudioChecked, boolean... isGetData) {
        boolean isRefresh = true;
        if (isGetData != null && isGetData.length > 0) {
            isRefresh = isGetData[0];
        }
        if ("elect".equals(mJumpType)) {
            mElect.trigger.beepAlert.enable = isAudioChecked;
            if (isRefresh) {
                setElectronDence(mElect, isAudioChecked);
            } else {
                setElectronDence(mElect, isAudioChecked, false);
            }
        } else if ("cross".equals(mJumpType)) {
            mCross.getTrigger().BeepAlert.Enable = isAudioChecked;
            if (isRefresh) {
                setCrossBorder(mCross, isAudioChecked);
            } else {
                setCrossBorder(mCross, isAudioChecked, false);
            }
        } else if ("duty".equals(mJumpType)) {
            mOffDuty.trigger.beepAlert.enable = isAudioChecked;
            if (isRefresh) {
                setOffDutyDetectUIDesignCfg(mOffDuty, isAudioChecked);
            } else {
                setOffDutyDetectUIDesignCfg(mOffDuty, isAudioChecked, false);
            }
        } else if ("fire".equals(mJumpType)) {
            mFire.trigger.beepAlert.enable = isAudioChecked;
            if (isRefresh) {
                setFireData(mFire, isAudioChecked);
            } else {
                setFireData(mFire, isAudioChecked, false);
            }
        } else if ("track".equals(mJumpType)) {
            mTrack.Trigger.BeepAlert.Enable = isAudioChecked;
            if (isRefresh) {
                setIntelligentTrack(mTrack, isAudioChecked);
            } else {
                setIntelligentTrack(mTrack, isAudioChecked, false);
            }
        }
    }

    /**
     * Sets only the light flag and saves with one extra argument, so the save is silent in the
     * same way. Track passes false rather than the flag, which has the same effect because only
     * the presence of the argument counts.
     */
    private void setDataByLightSwitch(boolean isLightChecked) {
        if ("elect".equals(mJumpType)) {
            mElect.trigger.lightAlarm.enable = isLightChecked;
            setElectronDence(mElect, isLightChecked);
        } else if ("cross".equals(mJumpType)) {
            mCross.getTrigger().LightAlarm.Enable = isLightChecked;
            setCrossBorder(mCross, isLightChecked);
        } else if ("duty".equals(mJumpType)) {
            mOffDuty.trigger.lightAlarm.enable = isLightChecked;
            setOffDutyDetectUIDesignCfg(mOffDuty, isLightChecked);
        } else if ("fire".equals(mJumpType)) {
            mFire.trigger.lightAlarm.enable = isLightChecked;
            setFireData(mFire, isLightChecked);
        } else if ("track".equals(mJumpType)) {
            mTrack.Trigger.LightAlarm.Enable = isLightChecked + "";
            setIntelligentTrack(mTrack, false);
        }
    }

    /**
     * Returns the current broadcast count, which marks the selected row in the count popup. Track
     * keeps the count as a string, so it must parse as a decimal integer or Integer.parseInt
     * throws. A type that matches no branch returns 0, which marks no row because rows stand for
     * counts 1 and up.
     */
    private int getDelayData() {
        int times = 0;
        if ("elect".equals(mJumpType)
                || "cross".equals(mJumpType)
                || "fire".equals(mJumpType)
                || "duty".equals(mJumpType)) {
            times = mAIAudio.BroadcastCount;
        } else if ("track".equals(mJumpType)) {
            times = Integer.parseInt(mTrack.voiceAlarm.broadcastCount);
        }
        return times;
    }

    /**
     * Saves a new broadcast count only when it differs from the stored one, updating the arrow
     * label first. For example, with a stored count of 3, choosing 3 does nothing. Choosing 5
     * stores 5, shows 5 followed by the ai_rate text and sends the config. Shared types send
     * through setAIOTAlarmConfig with a dialog and toast; track compares and stores the count as
     * text and sends silently.
     */
    private void setDataByDelayPop(int times) {
        if ("elect".equals(mJumpType)
                || "cross".equals(mJumpType)
                || "fire".equals(mJumpType)
                || "duty".equals(mJumpType)) {
            if (times != mAIAudio.BroadcastCount) {
                mAIAudio.BroadcastCount = times;
                avAudioTimes.setValue(times + getString(R.string.ai_rate));
                setAIOTAlarmConfig();
            }
        } else if ("track".equals(mJumpType)) {
            if (!((times + "").equals(mTrack.voiceAlarm.broadcastCount))) {
                mTrack.voiceAlarm.broadcastCount = times + "";
                avAudioTimes.setValue(times + getString(R.string.ai_rate));
                setIntelligentTrack(mTrack, false);
            }
        }
    }

    /**
     * Reads the did, jumpType and TimeMode extras, then waits under the dialog for the device
     * capability. The light switch is shown only when the capability reports LightAlarm. For
     * elect, cross, duty and fire, the voice alarm is fetched from the matching /System path.
     * Track has no fetch and fills the views at once from its obj extra.
     */
    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.voice_light_setting);
        mDid = getIntent().getStringExtra("did");
        mJumpType = getIntent().getStringExtra("jumpType");
        TimeMode = getIntent().getBooleanExtra("TimeMode", false);
        showCommonDialog();
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                dismissCommonDialog();
                mCap = cap;
                // A null capability skips every load, so the views keep their layout defaults.
                if (mCap != null) {
                    swVoiceLight.setVisibility(mCap.LightAlarm ? View.VISIBLE : View.GONE);
                    if ("elect".equals(mJumpType)) {
                        getAIOTAlarmConfig("/System/ElectronicDenceCfgEx");
                        // The obj extra is read just after the fetch is issued. initViewsByAudio,
                        // which runs from the fetch's result, needs both this object and mAIAudio.
                        mElect = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("obj");
                    } else if ("cross".equals(mJumpType)) {
                        getAIOTAlarmConfig("/System/CrossBorderDetectCfgEx");
                        mCross = (CrossBounderInfo) getIntent().getSerializableExtra("obj");
                    } else if ("duty".equals(mJumpType)) {
                        getAIOTAlarmConfig("/System/OffDutyDetectCfgEx");
                        mOffDuty = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("obj");
                    } else if ("fire".equals(mJumpType)) {
                        getAIOTAlarmConfig("/System/FireDetectExCfg");
                        mFire = (FireDetectInfo) getIntent().getSerializableExtra("obj");
                    } else if ("track".equals(mJumpType)) {
                        mTrack = (IntelligentTrackInfo) getIntent().getSerializableExtra("obj");
                        initViewsByAudio();
                    }
                }
            }
        });
        // Runs alongside the capability request, not after it, so mAiCap may still be null when
        // the first fence save happens.
        getAiCap();
    }

    private void getAiCap() {
        // Stores only the AI capability; a failure leaves mAiCap null.
        new AiCapHelper(mCmdManager, mCmdHandler, mDid).getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap, AiCap aiCap) {
                mAiCap = aiCap;
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * The keys are the voice type values the device uses. They are mixed in case and spacing and
     * must match the device text exactly, because showAudioTypeTv does a plain map lookup.
     */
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
     * Fills every control from the loaded models, so it must run after mAIAudio (for the four
     * shared types) or mTrack is set. When beep and light are both on, only swVoiceLight is
     * checked. Otherwise swVoiceLight is off and swAudio follows beep, so light alone shows both
     * switches off. The content block holding count, volume, type and schedule is visible only
     * while beep is on.
     */
    private void initViewsByAudio() {
        boolean beepEnable = false;
        boolean lightEnable = false;
        if ("elect".equals(mJumpType)) {
            beepEnable = mElect.trigger.beepAlert.enable;
            lightEnable = mElect.trigger.lightAlarm.enable;
        } else if ("cross".equals(mJumpType)) {
            beepEnable = mCross.getTrigger().BeepAlert.Enable;
            lightEnable = mCross.getTrigger().LightAlarm.Enable;
        } else if ("duty".equals(mJumpType)) {
            beepEnable = mOffDuty.trigger.beepAlert.enable;
            lightEnable = mOffDuty.trigger.lightAlarm.enable;
        } else if ("fire".equals(mJumpType)) {
            beepEnable = mFire.trigger.beepAlert.enable;
            lightEnable = mFire.trigger.lightAlarm.enable;
        } else if ("track".equals(mJumpType)) {
            beepEnable = mTrack.Trigger.BeepAlert.Enable;
            lightEnable = Boolean.parseBoolean(mTrack.Trigger.LightAlarm.Enable);
        }
        // For example, beep true with light false gives swAudio on, swVoiceLight off and the
        // content visible. Beep false with light true gives both switches off and the content
        // hidden.
        if (beepEnable && lightEnable) {
            swVoiceLight.setChecked(true);
            swAudio.setChecked(false);
        } else {
            swVoiceLight.setChecked(false);
            swAudio.setChecked(beepEnable);
        }
        if (beepEnable) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }

        int delayTime = 0;
        int volume = 0;
        String audioType = "";
        // Count, volume and voice type come from mAIAudio for the shared types. For track they are
        // read only when voiceAlarm and both number strings exist; otherwise a count of 0 and a
        // volume of 0 are shown.
        if ("elect".equals(mJumpType)
                || "cross".equals(mJumpType)
                || "duty".equals(mJumpType)
                || "fire".equals(mJumpType)) {
            delayTime = mAIAudio.BroadcastCount;
            volume = mAIAudio.BroadcastVolume;
            audioType = mAIAudio.VoiceType;
        } else if ("track".equals(mJumpType)) {
            if (mTrack.voiceAlarm != null
                    && mTrack.voiceAlarm.broadcastCount != null
                    && mTrack.voiceAlarm.broadcastVolume != null) {
                delayTime = Integer.parseInt(mTrack.voiceAlarm.broadcastCount);
                volume = Integer.parseInt(mTrack.voiceAlarm.broadcastVolume);
                audioType = mTrack.voiceAlarm.voiceType;
            }
        }
        avAudioTimes.setValue(delayTime + getString(R.string.ai_rate));
        sbAudioVolume.setProgress(volume);
        tvAudioVolume.setText(volume + "");

        // The map is filled before the label lookup, and the listeners are attached only after the
        // switches and progress have been set.
        initAudioMap();
        showAudioTypeTv(audioType);
        initSwitch();

        // TimeMode picks the schedule label source: either the time-slot bean read through
        // AlarmTimeViewModel, or the seven fixed day blocks.
        if (TimeMode) {
            initViewsByScheduleMode2();
        } else {
            initViewsBySchedule();
        }
    }

    private void initViewsByScheduleMode2() {
        // Track reads its schedule bean from mTrack.voiceAlarm; the other types read it from
        // mAIAudio.
        if ("track".equals(mJumpType)) {
            showPersonAudioType();
        } else {
            showOtherAudioType();
        }
    }

    private void showOtherAudioType() {
        // AlarmTimeViewModel.getTimeType returns a string resource id for the slot list, and 0
        // means there is no matching label, which clears the arrow text. A missing schedule bean
        // leaves the label as it was.
        if (mAIAudio.voiceAlarmScheduleBean != null) {
            int curResId = AlarmTimeViewModel.getTimeType(mAIAudio.voiceAlarmScheduleBean.schedTimeSlotList);
            if (curResId == 0) {
                avAudioSchedule.setValue("");
            } else {
                avAudioSchedule.setValue(getString(curResId));
            }
        }

    }

    private void showPersonAudioType() {
        // Works like showOtherAudioType but for track. A missing voiceAlarm or schedule bean
        // leaves the label unchanged.
        if (mTrack.voiceAlarm != null) {
            if (mTrack.voiceAlarm.voiceAlarmScheduleBean != null) {
                int curResId = AlarmTimeViewModel.getTimeType(mTrack.voiceAlarm.voiceAlarmScheduleBean.schedTimeSlotList);
                if (curResId == 0) {
                    avAudioSchedule.setValue("");
                } else {
                    avAudioSchedule.setValue(getString(curResId));
                }
            }
        }
    }

    /**
     * Collects the seven day blocks and classifies them. Daylight is tested first, then night,
     * then all day, and anything else, including an empty list, counts as custom. For example,
     * track with no voiceAlarmSchedule adds nothing, every check fails on the empty list, and the
     * label reads custom.
     */
    private void initViewsBySchedule() {
        boolean isAllDay = false;
        List<String> times = new ArrayList<>();
        if ("elect".equals(mJumpType)
                || "cross".equals(mJumpType)
                || "fire".equals(mJumpType)
                || "duty".equals(mJumpType)) {
            // The shared types read VoiceAlarmSchedule and its TimeBlockList here with no null
            // check, so both must be present in the fetched config whenever this path runs.
            isAllDay = mAIAudio.VoiceAlarmSchedule.AllDay;
            times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock0);
            times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock1);
            times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock2);
            times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock3);
            times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock4);
            times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock5);
            times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock6);
        } else if ("track".equals(mJumpType)) {
            if (mTrack.voiceAlarm != null && mTrack.voiceAlarm.voiceAlarmSchedule != null) {
                isAllDay = Boolean.parseBoolean(mTrack.voiceAlarm.voiceAlarmSchedule.allDay);
                times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock0);
                times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock1);
                times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock2);
                times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock3);
                times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock4);
                times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock5);
                times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock6);
            }
        }

        // 0 all day, 1 daylight only, 2 night only, 3 custom
        if (checkDaylightMode(times)) {
            mScheduleType = 1;
        } else if (checkNightMode(times)) {
            mScheduleType = 2;
        } else if (checkAllDayMode(times)) {
            mScheduleType = 0;
        } else {
            mScheduleType = 3;
        }
        showScheduleTv();
    }

    private void showAudioTypeTv(String audioType) {
        // Shows the label for a device voice type key. A key missing from audioMap passes null to
        // the arrow.
        avAudioVoiceSetting.setValue(audioMap.get(audioType));
    }

    /**
     * 获取音频设置
     */
    private void getAIOTAlarmConfig(String url) {
        // The reply XML is converted to AIVoiceAlarm, replacing mAIAudio, and the whole screen is
        // refilled from it. This callback is where the shared types first get their views drawn.
        new CmdAudioAlarmConfig(mCmdManager).getAIOTAudioAlarm(mDid, url, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent kstEntity) {
                mAIAudio = ModelConverter.convertXml(xml, AIVoiceAlarm.class);
                initViewsByAudio();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * 设置音频设置
     */
    private void setAIOTAlarmConfig() {
        // Callers in this file reach this method only for elect, cross, fire and duty, the four
        // branches below. Each branch pairs a root name with the /System path the config was read
        // from, so the write goes back to that same path.
        showCommonDialog(true);
        String xml = "";
        String url = "";
        if ("elect".equals(mJumpType)) {
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio,
                    AIManagerVoiceLightActivity.AI_VOICE_ALARM_ELECT_HEAD);
            url = "/System/ElectronicDenceCfgEx";
        } else if ("cross".equals(mJumpType)) {
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio,
                    AIManagerVoiceLightActivity.AI_VOICE_ALARM_CORSS_HEAD);
            url = "/System/CrossBorderDetectCfgEx";
        } else if ("fire".equals(mJumpType)) {
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio,
                    AIManagerVoiceLightActivity.AI_VOICE_ALARM_FIRE_HEAD);
            url = "/System/FireDetectExCfg";
        } else if ("duty".equals(mJumpType)) {
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio,
                    AIManagerVoiceLightActivity.AI_VOICE_ALARM_DUTY_HEAD);
            url = "/System/OffDutyDetectCfgEx";
        }
        // Both callbacks close the dialog opened above and show the outcome toast. No view is
        // redrawn here, because the callers update their labels themselves.
        new CmdAudioAlarmConfig(mCmdManager).putAIOTAudioAlarm(mDid, url, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                saveAIOTFailed();
            }
        });
    }

    /**
     * The varargs work as a flag by presence. With no extra argument the save shows the dialog and
     * a toast; with any extra, true or false, it runs silently. Either way a successful save
     * redraws the switches through handleElectronDenceResult. A failure changes no view, and the
     * flags already written into mElect stay as they are.
     */
    protected void setElectronDence(ElectronicDenceUIDesignCfgInfo info, boolean... isRefresh) {
        if (isRefresh == null || isRefresh.length == 0) {
            showCommonDialog(true);
        }
        CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTSuccess();
                }
                handleElectronDenceResult();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTFailed();
                }
            }
        };
        // Fence version 2 in the AI capability selects the V2 XML and command. A null at any
        // level, including an mAiCap that has not loaded yet, falls back to the first format.
        if (mAiCap != null
                && mAiCap.smartDetect != null
                && mAiCap.smartDetect.electronicFence != null
                && mAiCap.smartDetect.electronicFence.version == 2) {
            String xml = PutXMLString.putElectronicInfoXMLV2(info);
            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
        } else {
            String xml = PutXMLString.putElectronicInfoXML(info);
            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xml, callback);
        }
    }

    /**
     * Redraws the switches and content visibility from mElect after a save, using the same mapping
     * as initViewsByAudio.
     */
    protected void handleElectronDenceResult() {
        boolean beepEnable = mElect.trigger.beepAlert.enable;
        boolean lightEnable = mElect.trigger.lightAlarm.enable;
        if (beepEnable && lightEnable) {
            swVoiceLight.setChecked(true);
            swAudio.setChecked(false);
        } else {
            swVoiceLight.setChecked(false);
            swAudio.setChecked(beepEnable);
        }
        if (beepEnable) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same presence rule as setElectronDence for the dialog and toast. The cross
     * border XML is sent with the fixed argument 1, and success redraws from mCross.
     */
    public void setCrossBorder(CrossBounderInfo info, boolean... isRefresh) {
        if (isRefresh == null || isRefresh.length == 0) {
            showCommonDialog(true);
        }
        String xml = PutXMLString.putCrossBorderNvrXML(info);
        new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTSuccess();
                }
                handleCrossBorderResult();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTFailed();
                }
            }
        });
    }

    /**
     * Mirrors handleElectronDenceResult, reading the flags from mCross through its getTrigger
     * accessor.
     */
    protected void handleCrossBorderResult() {
        boolean beepEnable = mCross.getTrigger().BeepAlert.Enable;
        boolean lightEnable = mCross.getTrigger().LightAlarm.Enable;
        if (beepEnable && lightEnable) {
            swVoiceLight.setChecked(true);
            swAudio.setChecked(false);
        } else {
            swVoiceLight.setChecked(false);
            swAudio.setChecked(beepEnable);
        }
        if (beepEnable) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow for off-duty detection, which also sends the fixed argument 1; success redraws
     * from mOffDuty.
     */
    protected void setOffDutyDetectUIDesignCfg(OffDutyDetectUIDesignCfg info, boolean... isRefresh) {
        if (isRefresh == null || isRefresh.length == 0) {
            showCommonDialog(true);
        }
        String xml = PutXMLString.putOffDutyDetectUIDesignCfg(info);
        new CmdOffDutyDetectUIDesignCfg(mCmdManager).putOffDutyDetectUIDesignCfg(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTSuccess();
                }
                handleOffDutyDetectUIDesignCfgResult();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTFailed();
                }
            }
        });
    }

    /**
     * Mirrors the other result handlers, reading the flags from mOffDuty.
     */
    protected void handleOffDutyDetectUIDesignCfgResult() {
        boolean beepEnable = mOffDuty.trigger.beepAlert.enable;
        boolean lightEnable = mOffDuty.trigger.lightAlarm.enable;
        if (beepEnable && lightEnable) {
            swVoiceLight.setChecked(true);
            swAudio.setChecked(false);
        } else {
            swVoiceLight.setChecked(false);
            swAudio.setChecked(beepEnable);
        }
        if (beepEnable) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow for fire detection. Its command takes no extra number, and success redraws from
     * mFire.
     */
    protected void setFireData(FireDetectInfo info, boolean... isRefresh) {
        if (isRefresh == null || isRefresh.length == 0) {
            showCommonDialog(true);
        }
        String xml = PutXMLString.getFireDetectXml(info);
        new CmdFireDetectCfgInfo(mCmdManager).setFireDetectCfgInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTSuccess();
                }
                handleFireDataResult();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTFailed();
                }
            }
        });
    }

    /**
     * Mirrors the other result handlers, reading the flags from mFire.
     */
    protected void handleFireDataResult() {
        boolean beepEnable = mFire.trigger.beepAlert.enable;
        boolean lightEnable = mFire.trigger.lightAlarm.enable;
        if (beepEnable && lightEnable) {
            swVoiceLight.setChecked(true);
            swAudio.setChecked(false);
        } else {
            swVoiceLight.setChecked(false);
            swAudio.setChecked(beepEnable);
        }
        if (beepEnable) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow for track. Callers that pass false get the silent form, while setDataBySwitch
     * passes nothing and gets the dialog and toast.
     */
    protected void setIntelligentTrack(IntelligentTrackInfo info, boolean... isRefresh) {
        if (isRefresh == null || isRefresh.length == 0) {
            showCommonDialog(true);
        }
        String xml = PutXMLString.putIntelligentTrackXML(info);
        new CmdIntelligentTrack(mCmdManager).setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTSuccess();
                }
                handleIntelligentTrackResult();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS result, Intent intent) {
                if (isRefresh == null || isRefresh.length == 0) {
                    saveAIOTFailed();
                }
            }
        });
    }

    protected void handleIntelligentTrackResult() {
        boolean beepEnable = mTrack.Trigger.BeepAlert.Enable;
        // Track keeps the light flag as text, so Boolean.parseBoolean turns anything other than a
        // case-insensitive true into false before the usual switch mapping.
        boolean lightEnable = Boolean.parseBoolean(mTrack.Trigger.LightAlarm.Enable);
        if (beepEnable && lightEnable) {
            swVoiceLight.setChecked(true);
            swAudio.setChecked(false);
        } else {
            swVoiceLight.setChecked(false);
            swAudio.setChecked(beepEnable);
        }
        if (beepEnable) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent is ignored for every request code.
        if (data != null) {
            // The picker returns type_value and CustomAlreadySet. The model is updated only when
            // the type has changed, and it is sent only when CustomAlreadySet is false. The label
            // is refreshed in every case.
            if (requestCode == REQUEST_ALARM_AUDIO_SETTING) {
                String type_value = data.getStringExtra("type_value");
                boolean CustomAlreadySet = data.getBooleanExtra("CustomAlreadySet", false);
                if ("elect".equals(mJumpType)
                        || "cross".equals(mJumpType)
                        || "fire".equals(mJumpType)
                        || "duty".equals(mJumpType)) {
                    if (!mAIAudio.VoiceType.equals(type_value)) {
                        mAIAudio.VoiceType = type_value;
                        if (!CustomAlreadySet) {
                            setAIOTAlarmConfig();
                        }
                    }
                } else if ("track".equals(mJumpType)) {
                    // Track reads voiceType from mTrack.voiceAlarm and sends silently with the
                    // false flag.
                    String voiceType = mTrack.voiceAlarm.voiceType;
                    if (!voiceType.equals(type_value)) {
                        mTrack.voiceAlarm.voiceType = type_value;
                        if (!CustomAlreadySet) {
                            setIntelligentTrack(mTrack, false);
                        }

                    }
                }
                showAudioTypeTv(type_value);
            } else if (requestCode == REQUEST_ALARM_AUDIO_SCHEDULE) {
                // The editor returns the whole edited object as audioObj, which replaces the
                // cached one, so later reads see the schedule it holds.
                if ("elect".equals(mJumpType)
                        || "cross".equals(mJumpType)
                        || "fire".equals(mJumpType)
                        || "duty".equals(mJumpType)) {
                    mAIAudio = (AIVoiceAlarm) data.getSerializableExtra("audioObj");
                } else if ("track".equals(mJumpType)) {
                    mTrack = (IntelligentTrackInfo) data.getSerializableExtra("audioObj");
                }
                // type defaults to -1 when it is absent. A match on 0, 1 or 2 counts as unchanged;
                // anything else is stored and redrawn. For example, 3 against a current 3 still
                // redraws custom, and -1 is stored but showScheduleTv draws nothing new for it.
                int type = data.getIntExtra("type", -1);
                if ((type == 0 && mScheduleType == 0)
                        || (1 == type && 1 == mScheduleType)
                        || (2 == type && 2 == mScheduleType)) {
                    //内容未修改
                } else {
                    mScheduleType = type;
                    showScheduleTv();
                }
            } else if (requestCode == 3857) {
                mAIAudio = (AIVoiceAlarm) data.getSerializableExtra("info");
                showOtherAudioType();
            } else if (requestCode == 3861) {
                mTrack = (IntelligentTrackInfo) data.getSerializableExtra("info");
                showPersonAudioType();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ai_voice_content_arrow:
                // The voice type picker gets the device id, channel 1 and the current type. It
                // also gets mAIAudio for the shared types, or mTrack for any other type.
                // onActivityResult handles its reply.
                Intent intent = new Intent(this, AIAlarmAudioTypeActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("curChannel", 1);
                intent.putExtra("type", "type");
                intent.putExtra("jumpType", mJumpType);
                FList.getInstance().getDeviceInfoById(mDid);

                if ("elect".equals(mJumpType)
                        || "cross".equals(mJumpType)
                        || "fire".equals(mJumpType)
                        || "duty".equals(mJumpType)) {
                    intent.putExtra("obj", mAIAudio);
                    intent.putExtra("type_value", mAIAudio.VoiceType);
                } else {
                    intent.putExtra("obj", mTrack);
                    intent.putExtra("type_value", mTrack.voiceAlarm.voiceType);
                }
                startActivityForResult(intent, REQUEST_ALARM_AUDIO_SETTING);
                break;
            // The count row opens the ten-entry popup.
            case R.id.ai_voice_count_arrow:
                showAlarmCountPopNew();
                break;
            case R.id.ai_voice_time_arrow:
                // In time mode, elect, cross and duty open their own editors with mAIAudio, and
                // track opens its editor with mTrack; each returns immediately. Fire and any other
                // type reach the break and open nothing.
                if (TimeMode) {
                    if ("elect".equals(mJumpType)) {
                        intent = new Intent(this, AreaVoiceTimeActivity.class);
                        intent.putExtra("info", mAIAudio);
                        intent.putExtra("did", mDid);
                        startActivityForResult(intent, 3857);
                        return;
                    } else if ("cross".equals(mJumpType)) {
                        intent = new Intent(this, CrossVoiceTimeActivity.class);
                        intent.putExtra("info", mAIAudio);
                        intent.putExtra("did", mDid);
                        startActivityForResult(intent, 3857);
                        return;
                    } else if ("duty".equals(mJumpType)) {
                        intent = new Intent(this, OffDutyVoiceTimeActivity.class);
                        intent.putExtra("info", mAIAudio);
                        intent.putExtra("did", mDid);
                        startActivityForResult(intent, 3857);
                        return;
                    } else if ("track".equals(mJumpType)) {
                        intent = new Intent(this, PersonVoiceTimeActivity.class);
                        intent.putExtra("info", mTrack);
                        intent.putExtra("did", mDid);
                        startActivityForResult(intent, 3861);
                        return;
                    }
                    break;
                }
                // Without time mode, the seven blocks are copied into a list for
                // AIManagerTimingActivity. A missing schedule, or for track a missing mTrack or
                // voiceAlarm, returns without opening it.
                List<String> times = new ArrayList<>();
                if ("elect".equals(mJumpType)
                        || "cross".equals(mJumpType)
                        || "fire".equals(mJumpType)
                        || "duty".equals(mJumpType)) {
                    if (mAIAudio.VoiceAlarmSchedule != null && mAIAudio.VoiceAlarmSchedule.TimeBlockList != null) {
                        times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock0);
                        times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock1);
                        times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock2);
                        times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock3);
                        times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock4);
                        times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock5);
                        times.add(mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock6);
                    } else {
                        return;
                    }
                } else {
                    if (mTrack != null && mTrack.voiceAlarm != null && mTrack.voiceAlarm.voiceAlarmSchedule != null) {
                        times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock0);
                        times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock1);
                        times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock2);
                        times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock3);
                        times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock4);
                        times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock5);
                        times.add(mTrack.voiceAlarm.voiceAlarmSchedule.timeBlockList.timeblock6);
                    } else {
                        return;
                    }
                }

                // The editor gets the blocks, the current schedule code and the edited object as
                // audioObj. It also gets a jumpType tag naming which voice alarm the object
                // belongs to, and it replies under REQUEST_ALARM_AUDIO_SCHEDULE.
                intent = new Intent(this, AIManagerTimingActivity.class);
                intent.putStringArrayListExtra("times", (ArrayList<String>) times);
                intent.putExtra("did", mDid);
                intent.putExtra("type", mScheduleType);
                if ("elect".equals(mJumpType)) {
                    intent.putExtra("audioObj", mAIAudio);
                    intent.putExtra("jumpType", "voiceAlarmElect");
                } else if ("cross".equals(mJumpType)) {
                    intent.putExtra("audioObj", mAIAudio);
                    intent.putExtra("jumpType", "voiceAlarmCross");
                } else if ("fire".equals(mJumpType)) {
                    intent.putExtra("audioObj", mAIAudio);
                    intent.putExtra("jumpType", "voiceAlarmFire");
                } else if ("duty".equals(mJumpType)) {
                    intent.putExtra("audioObj", mAIAudio);
                    intent.putExtra("jumpType", "voiceAlarmDuty");
                } else if ("track".equals(mJumpType)) {
                    intent.putExtra("audioObj", mTrack);
                    intent.putExtra("jumpType", "voiceAlarmTrack");
                }
                startActivityForResult(intent, REQUEST_ALARM_AUDIO_SCHEDULE);
                break;
        }
    }

    /**
     * Shows a bottom popup listing counts 1 to 10, anchored to the count arrow. The row matching
     * getDelayData is marked, and clicking a row saves it through setDataByDelayPop.
     */
    private void showAlarmCountPopNew() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.popwindow_lv_base, null);
        window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The empty ColorDrawable background, together with the focusable and outside-touchable
        // settings, lets a tap outside the popup dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        int offsetY = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, popView, avAudioTimes);
        window.showAtLocation(avAudioTimes, Gravity.BOTTOM, 0, -offsetY);
        // The dim applied here is undone only in the dismiss listener, so every way out of the
        // popup has to go through dismiss.
        ScreenUtils.dimWindow(getWindow());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
                window = null;
            }
        });
        List<String> times = new ArrayList<>();
        // Ten rows, labelled 1 to 10 followed by the ai_rate text. Row position i stands for count
        // i + 1.
        for (int i = 0; i < 10; i++) {
            times.add((i + 1) + getString(R.string.ai_rate));
        }
        ListView lv = popView.findViewById(R.id.pop_listview);
        AlarmCountAdapter adapter = new AlarmCountAdapter(this, times);
        // For example, a stored count of 3 sets curIndex to 3, and getView marks position 2.
        adapter.setCurIndex(getDelayData());
        lv.setAdapter(adapter);

        // Cancel only dismisses; nothing is saved.
        LinearLayout llCancel = popView.findViewById(R.id.ai_sensitive_cancel);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * A five-row form of the count picker built from a fixed layout. It marks no current row, and
     * each row saves its own count through setDataByDelayPop and closes the popup.
     */
    private void showAlarmCountPop() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.popwindow_ai_alarm_count, null);
        window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        int offsetY = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, popView, avAudioTimes);
        window.showAtLocation(avAudioTimes, Gravity.BOTTOM, 0, -offsetY);
        ScreenUtils.dimWindow(getWindow());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
                window = null;
            }
        });
        TextView tv1 = popView.findViewById(R.id.ai_alarm_count_1);
        TextView tv2 = popView.findViewById(R.id.ai_alarm_count_2);
        TextView tv3 = popView.findViewById(R.id.ai_alarm_count_3);
        TextView tv4 = popView.findViewById(R.id.ai_alarm_count_4);
        TextView tv5 = popView.findViewById(R.id.ai_alarm_count_5);
        tv1.setText(1 + getString(R.string.ai_rate));
        tv2.setText(2 + getString(R.string.ai_rate));
        tv3.setText(3 + getString(R.string.ai_rate));
        tv4.setText(4 + getString(R.string.ai_rate));
        tv5.setText(5 + getString(R.string.ai_rate));
        LinearLayout llCancel = popView.findViewById(R.id.ai_sensitive_cancel);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataByDelayPop(5);
                window.dismiss();
            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataByDelayPop(4);
                window.dismiss();
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataByDelayPop(3);
                window.dismiss();
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataByDelayPop(2);
                window.dismiss();
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDataByDelayPop(1);
                window.dismiss();
            }
        });
    }

    /**
     * Each check needs a non-null, non-empty list and then reads indices 0 to 6, so the list must
     * hold all seven day blocks; the lists built in this class always hold seven or none. All
     * seven must equal the one fixed pattern for the mode to match.
     */
    private boolean checkAllDayMode(List<String> times) {
        return times != null && times.size() != 0
                && "111111111111111111111111111111111111111111111111".equals(times.get(0))
                && "111111111111111111111111111111111111111111111111".equals(times.get(1))
                && "111111111111111111111111111111111111111111111111".equals(times.get(2))
                && "111111111111111111111111111111111111111111111111".equals(times.get(3))
                && "111111111111111111111111111111111111111111111111".equals(times.get(4))
                && "111111111111111111111111111111111111111111111111".equals(times.get(5))
                && "111111111111111111111111111111111111111111111111".equals(times.get(6));
    }

    /**
     * The same seven-way comparison against the night pattern. One differing day makes it fail,
     * and classification moves on to the all-day check.
     */
    private boolean checkNightMode(List<String> times) {
        return times != null && times.size() != 0
                && "111111111111111100000000000000000000000011111111".equals(times.get(0))
                && "111111111111111100000000000000000000000011111111".equals(times.get(1))
                && "111111111111111100000000000000000000000011111111".equals(times.get(2))
                && "111111111111111100000000000000000000000011111111".equals(times.get(3))
                && "111111111111111100000000000000000000000011111111".equals(times.get(4))
                && "111111111111111100000000000000000000000011111111".equals(times.get(5))
                && "111111111111111100000000000000000000000011111111".equals(times.get(6));
    }

    /**
     * The same seven-way comparison against the daylight pattern, which initViewsBySchedule tests
     * before the other two.
     */
    private boolean checkDaylightMode(List<String> times) {
        return times != null && times.size() != 0
                && "000000000000000011111111111111111111111100000000".equals(times.get(0))
                && "000000000000000011111111111111111111111100000000".equals(times.get(1))
                && "000000000000000011111111111111111111111100000000".equals(times.get(2))
                && "000000000000000011111111111111111111111100000000".equals(times.get(3))
                && "000000000000000011111111111111111111111100000000".equals(times.get(4))
                && "000000000000000011111111111111111111111100000000".equals(times.get(5))
                && "000000000000000011111111111111111111111100000000".equals(times.get(6));
    }

    private void showScheduleTv() {
        // Maps mScheduleType 0 to 3 to the all day, daylight, night and custom labels. Any other
        // value leaves the arrow text unchanged.
        if (mScheduleType == 0) {
            avAudioSchedule.setValue(getString(R.string.alarm_all_day));
        } else if (mScheduleType == 1) {
            avAudioSchedule.setValue(getString(R.string.alarm_only_day));
        } else if (mScheduleType == 2) {
            avAudioSchedule.setValue(getString(R.string.alarm_only_night));
        } else if (mScheduleType == 3) {
            avAudioSchedule.setValue(getString(R.string.alarm_custom));
        }
    }


    @Override
    protected void clickLeft() {
        // Returns RESULT_OK with the edited detection object as obj, so the caller sees the alarm
        // flags changed here. Only elect, cross, duty and track attach an object.
        Intent intent = new Intent();
        if ("elect".equals(mJumpType)) {
            intent.putExtra("obj", mElect);
        } else if ("cross".equals(mJumpType)) {
            intent.putExtra("obj", mCross);
        } else if ("duty".equals(mJumpType)) {
            intent.putExtra("obj", mOffDuty);
        } else if ("track".equals(mJumpType)) {
            intent.putExtra("obj", mTrack);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as clickLeft and finishes. The event is still
        // passed to the superclass afterwards, and other keys go straight there.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if ("elect".equals(mJumpType)) {
                intent.putExtra("obj", mElect);
            } else if ("cross".equals(mJumpType)) {
                intent.putExtra("obj", mCross);
            } else if ("duty".equals(mJumpType)) {
                intent.putExtra("obj", mOffDuty);
            } else if ("track".equals(mJumpType)) {
                intent.putExtra("obj", mTrack);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void saveAIOTSuccess() {
        // Closes the dialog opened for a save with dialog and toast, then reports success. Silent
        // saves never call this or the failure helper.
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    protected void saveAIOTFailed() {
        // The failure counterpart. The models keep the values written into them before the save.
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_light_ai;
    }

    /**
     * List adapter for the count popup. curIndex holds the selected count, not a position, and 0
     * marks no row.
     */
    class AlarmCountAdapter extends BaseAdapter {
        private int curIndex = 0;
        private Context mContext;
        private List<String> mList;
        private LayoutInflater inflater;

        public AlarmCountAdapter(Context context, List<String> list) {
            mContext = context;
            mList = list;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = inflater.inflate(R.layout.pop_lv_item_tv, null);
            TextView tv = v.findViewById(R.id.ai_alarm_count_1);
            ImageView ivSelect = v.findViewById(R.id.ai_alarm_count_1_iv);
            // curIndex holds the count itself, which is one more than the position
            if (curIndex == (i + 1)) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }
            tv.setText(mList.get(i));
            // Clicking a row saves count i + 1 and closes the popup through the outer window
            // field.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDataByDelayPop(i + 1);
                    window.dismiss();
                }
            });
            return v;
        }

        public int getCurIndex() {
            return curIndex;
        }

        public void setCurIndex(int curIndex) {
            this.curIndex = curIndex;
        }
    }
}
