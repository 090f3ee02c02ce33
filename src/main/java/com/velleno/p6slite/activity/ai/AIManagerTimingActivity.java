/*
 * Lets the user choose when an AI detection feature, or its audio alarm, is armed: all day,
 * daytime, night, or a custom weekly schedule. The choice is then saved to a camera or a recorder.
 * setUpView reads the feature config from the launching intent, keyed by an integer tag, and the
 * audio object, keyed by a jumpType string. A click on a preset row makes putData build a
 * seven-entry mask list, write it into the matching object and send it by one of several command
 * paths. Custom times come back from RecordTimeDialog or from CustomizeDetectionTimeActivity
 * through onActivityResult, and onBackPressed hands the current type and edited objects back to
 * the caller.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.CustomizeDetectionTimeActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdAlarm;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.cmd.alarm.CmdPolygonSchedule;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdAudioAlarmConfig;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.dialog.RecordTimeDialog;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.model.AIVoiceAlarm;
import com.velleno.p6slite.model.AlarmSchedule;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FaceDetect;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PolygonDetectPlanInfo;
import com.velleno.p6slite.model.ScheduleBean;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RecordTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so one onClick sorts the four row clicks by view id. At
 * most one feature config field is filled, chosen by tag. The audio field used is chosen by
 * jumpType, and the shared times list holds the custom masks.
 */
public class AIManagerTimingActivity extends CanBackByBaseActivity implements View.OnClickListener {
    private LinearLayout layout_all_day;
    private LinearLayout layoutNight;
    private LinearLayout layoutDaylight;
    private LinearLayout layoutCustom;
    private CheckBox checkbox_all_day;
    private CheckBox checkbox_day;
    private CheckBox checkbox_night;
    private DeviceInfo info;
    /**
     * Current mode, one of the four TYPE_ constants. onClick compares it to skip resending a
     * preset that is already active, putData reads it to pick the masks, and onBackPressed returns
     * it under the "type" extra.
     */
    protected int type = TYPE_ALL_DAY;
    private TextView tvTimeTip;
    /**
     * These values travel in the "type" extra between this screen, its caller and
     * CustomizeDetectionTimeActivity. TYPE_CUSTOM has no checkbox of its own, so showTime leaves
     * all three boxes unselected for it.
     */
    public static final int TYPE_ALL_DAY = 0;
    public static final int TYPE_DAY = 1;
    public static final int TYPE_NIGHT = 2;
    public static final int TYPE_CUSTOM = 3;

    //00:00 to 24:00
    public static final String ALLDAY = "111111111111111111111111111111111111111111111111";
    //08:00 to 20:00
    public static final String DAYLIGHT = "000000000000000011111111111111111111111100000000";
    //20:00 to 08:00
    public static final String NIGHT = "111111111111111100000000000000000000000011111111";

    /**
     * ELECT, CROSS, DUTY and FIRE share the AIVoiceAlarm path, TRACK uses IntelligentTrackInfo,
     * and NVR uses AlarmSchedule. Any other value, including JUMP_AI_TIMING, saves only through
     * the tag switch in putData.
     */
    public static final String JUMP_AI_TIMING = "aiTiming";//进入移动侦测
    public static final String JUMP_AUDIO_ALARM_ELECT = "voiceAlarmElect"; //ai音频弹框-电子围栏
    public static final String JUMP_AUDIO_ALARM_CROSS = "voiceAlarmCross"; //ai音频弹框-跨境识别
    public static final String JUMP_AUDIO_ALARM_DUTY = "voiceAlarmDuty"; //ai音频弹框-离岗检测
    public static final String JUMP_AUDIO_ALARM_FIRE = "voiceAlarmFire"; //ai音频弹框-火点检测
    public static final String JUMP_AUDIO_ALARM_TRACK = "voiceAlarmTrack";//进入track移动侦测
    public static final String JUMP_AUDIO_ALARM_NVR = "voiceAlarmNvr";//进入NVR移动侦测

    /**
     * Defaults to 1 when the extra is absent. It is passed to the recorder transfer and polygon
     * schedule puts and forwarded to the custom-time screen.
     */
    private int curChannel;//当前选中的是第几个通道

    /**
     * setUpView overwrites this with the extra, which may be null. Every comparison calls equals
     * on the constant side, so a null jumpType simply matches no branch.
     */
    protected String jumpType = JUMP_AI_TIMING;

    /**
     * Seven masks, index 0 through 6, matching bits 0 (Sunday) to 6 (Saturday) in setData. The
     * list is final and is cleared and refilled in place, and the same instance is handed to
     * RecordTimeDialog.
     */
    private final ArrayList<String> times = new ArrayList<>();
    private ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo;
    /**
     * Comes from the "isIpc" extra. It is separate from DeviceUtils.isIPC(info), and most save
     * methods test both, the device check first.
     */
    private boolean isIPC = false;
    private CrossBounderInfo mCrossBorder;
    private String mDid;
    private PolygonDetectPlanInfo mPolygonDetectPlanInfo;//AI设置电子围栏
    private PassengerFlowInfo mPassengerFlowInfo;//AI设置客流统计
    private FireDetectInfo mFireDetectInfo;//AI设置火焰识别
    private IntelligentTrackInfo mTrack;
    private IntelligentTrackInfo intelligentTrackInfo;//AI智能追踪
    private AlarmSchedule mAudioSchedule;
    private AIVoiceAlarm mAIAudio;
    /**
     * Stays null until the asynchronous capability fetch succeeds. setElectronDence reads it to
     * choose between the version-2 and the older fence XML.
     */
    private AiCap mAiCap;
    /**
     * Selects which config object is read, carried and saved. The default 0 matches no case, so
     * only the jumpType audio branches apply.
     */
    private int tag;

    private OffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg;

    /**
     * Reads every extra before any save can happen: the type, tag, channel, device id and IPC
     * flag, then the single tag-specific config object and the jumpType audio object. It then
     * seeds the times list, shows the mode and starts the capability request.
     */
    @Override
    public void setUpView() {
        layout_all_day = (LinearLayout) findViewById(R.id.sleep_timing_allday);
        layoutNight = (LinearLayout) findViewById(R.id.sleep_timing_night);
        layoutDaylight = (LinearLayout) findViewById(R.id.sleep_timing_daylight);
        layoutCustom = (LinearLayout) findViewById(R.id.sleep_timing_custom);
        checkbox_all_day = (CheckBox) findViewById(R.id.checkbox_all_day);
        checkbox_day = (CheckBox) findViewById(R.id.checkbox_day);
        checkbox_night = (CheckBox) findViewById(R.id.checkbox_night);
        tvTimeTip = findViewById(R.id.ai_time_tip);

        type = getIntent().getIntExtra("type", TYPE_ALL_DAY);
        tag = getIntent().getIntExtra("tag", 0);
        curChannel = getIntent().getIntExtra("channel", 1);
        mDid = getIntent().getStringExtra("did");
        isIPC = getIntent().getBooleanExtra("isIpc", false);
        // info is used only by DeviceUtils.isIPC inside the save methods.
        info = FList.getInstance().getDevice(mDid);
        // Only the field that matches tag is filled. The others stay null, and their save methods
        // return early when their object is null.
        switch (tag) {
            case 1000://电子围栏
                electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("electronicDenceUIDesignCfgInfo");
                break;
            case 2000://跨境识别
                mCrossBorder = (CrossBounderInfo) getIntent().getSerializableExtra("mCrossBorder");
                break;
            case 6000://AI检测-电子围栏
                mPolygonDetectPlanInfo = (PolygonDetectPlanInfo) getIntent().getSerializableExtra("mPolygonDetectPlanInfo");
                break;
            case 3000:
                mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("mPassengerFlowInfo");
                break;
            case 9000:
                mPassengerFlowInfo = (PassengerFlowInfo) getIntent().getSerializableExtra("mPassengerFlowInfo");
                break;
            case 5000://火焰识别
                mFireDetectInfo = (FireDetectInfo) getIntent().getSerializableExtra("mFireDetectInfo");
                break;
            case 7000:
                intelligentTrackInfo = (IntelligentTrackInfo) getIntent().getSerializableExtra("intelligentTrackInfo");
                break;
            case 4000:
                offDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) getIntent().getSerializableExtra("offDutyDetectUIDesignCfg");
                break;
        }

        jumpType = getIntent().getStringExtra("jumpType");
        if (JUMP_AI_TIMING.equalsIgnoreCase(jumpType)) {
            setCommonTitle(getString(R.string.detect_time_setting));
        } else {
            setCommonTitle(getString(R.string.nvr_sound_arming_time));
        }
        // The same "audioObj" extra is cast to one of three types, depending on jumpType. The
        // caller must therefore send the type that matches the jumpType it sets.
        if (JUMP_AUDIO_ALARM_TRACK.equals(jumpType)) {
            mTrack = (IntelligentTrackInfo) getIntent().getSerializableExtra("audioObj");
        } else if (JUMP_AUDIO_ALARM_NVR.equals(jumpType)) {
            mAudioSchedule = (AlarmSchedule) getIntent().getSerializableExtra("audioObj");
        } else {
            mAIAudio = (AIVoiceAlarm) getIntent().getSerializableExtra("audioObj");
        }
        // With isGone set, only the all-day and custom rows stay visible.
        if (getIntent().getBooleanExtra("isGone", false)) {
            layoutDaylight.setVisibility(View.GONE);
            layoutNight.setVisibility(View.GONE);
        }
        // The incoming list is kept only when it has exactly seven entries. Otherwise this.times
        // stays empty, and custom saves in putData need indices 0 to 6.
        ArrayList<String> times = getIntent().getStringArrayListExtra("times");
        if (times != null && times.size() == 7) {
            this.times.addAll(times);
        }
        // this.times is a final, initialised list and never null. Both branches call showTime, and
        // the custom branch also builds the tip text.
        if (this.times != null && this.times.size() > 0) {
            showTime(type);
            if (type == TYPE_CUSTOM) {
                // Bit i is set when day i's mask is not all zeros. For example, masks active only
                // on Monday and Wednesday give 2 | 8 = 10. All seven days give 127, which is
                // promoted to 255, the value setData also reads as every day.
                int weekDay = 0;
                for (int i = 0; i < this.times.size(); i++) {
                    if (!"000000000000000000000000000000000000000000000000".equals(this.times.get(i))) {
                        weekDay = weekDay | (1 << i);
                    }
                }
                if (weekDay == 127) {
                    weekDay = 255;
                }
                setData(this.times, weekDay);
            }
        } else {
            showTime(type);
        }
        // Started last and not awaited, so a save made before the reply arrives sees mAiCap as
        // null.
        getAiCap();
    }

    /**
     * The helper works through the shared command manager and handler. On success it only stores
     * the AiCap. On failure nothing changes, and electronic fence saves use the older format.
     */
    private void getAiCap() {
        AiCapHelper capHelper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        capHelper.getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                mAiCap = aiCap;
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Builds the tip as a comma-separated day list followed by one start-end range. For example,
     * weekDay 34 (bits 1 and 5) gives the Monday and Friday labels, index ends at 5, and the range
     * comes from times[5]. 255 or 127 shows the every-day label with times[0]. Only Sunday also
     * leaves index at 0.
     */
    private void setData(ArrayList<String> newTime, int weekDay) {
        StringBuilder sf = new StringBuilder("");
        int index = 0;
        if (weekDay == 255 || weekDay == 127) {
            sf.append(getResources().getString(R.string.auto_day));
        } else {
            if ((weekDay & 0x1) == 1) {
                sf.append(getResources().getString(R.string.calendar_week_sun));
            }
            if (((weekDay >> 1) & 0x1) == 1) {
                sf.append(TextUtils.isEmpty(sf.toString()) ? "" : ",");
                sf.append(getResources().getString(R.string.calendar_week_mon));
                index = 1;
            }
            if (((weekDay >> 2) & 0x1) == 1) {
                sf.append(TextUtils.isEmpty(sf.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_tue));
                index = 2;
            }
            if (((weekDay >> 3) & 0x1) == 1) {
                sf.append(TextUtils.isEmpty(sf.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_wed));
                index = 3;
            }
            if (((weekDay >> 4) & 0x1) == 1) {
                sf.append(TextUtils.isEmpty(sf.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_thur));
                index = 4;
            }
            if (((weekDay >> 5) & 0x1) == 1) {
                sf.append(TextUtils.isEmpty(sf.toString()) ? "" : ",").append(getResources().getString(R.string.calendar_week_fri));
                index = 5;
            }
            if (((weekDay >> 6) & 0x1) == 1) {
                sf.append((!TextUtils.isEmpty(sf.toString())) ? "," : "").append(getResources().getString(R.string.calendar_week_sat));
                index = 6;
            }
        }
        // Only one day's range is shown: the mask of the last selected day in Monday-to-Saturday
        // order.
        String[] timess = getSelectionIndex(newTime, index);
        sf.append("(").append(timess[0]).append("-").append(timess[1]).append(")");
        tvTimeTip.setText(sf.toString());
    }


    /**
     * Converts one day's mask into a two-element array, used as start and end by setData. A null
     * or empty list yields "00:00" twice and does not call RecordTimeUtils. index must be below
     * the list size.
     */
    private String[] getSelectionIndex(List<String> defaultTimes, int index) {
        if (defaultTimes != null && !defaultTimes.isEmpty()) {
            return RecordTimeUtils.getTimeDurationStr(defaultTimes.get(index));
        }
        return new String[]{"00:00", "00:00"};
    }

    /**
     * Only the four row layouts get listeners. The checkboxes are not wired, so their state
     * changes only through showTime.
     */
    @Override
    public void setUpListeners() {
        layoutNight.setOnClickListener(this);
        layoutDaylight.setOnClickListener(this);
        layoutCustom.setOnClickListener(this);
        layout_all_day.setOnClickListener(this);
    }

    /**
     * The preset rows save at once. The custom row either opens RecordTimeDialog, which saves from
     * its callback, or starts CustomizeDetectionTimeActivity, which saves nothing here until its
     * result returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sleep_timing_allday:
                // The guard stops a repeat send of the active preset. The order matters: the
                // progress dialog shows first, then type is updated before showTime and putData,
                // because both read it.
                if (type != TYPE_ALL_DAY) {
                    showCommonDialog(true);
                    type = TYPE_ALL_DAY;
                    showTime(type);
                    putData();
                }
                break;
            case R.id.sleep_timing_night:
                if (type != TYPE_NIGHT) {
                    showCommonDialog(true);
                    type = TYPE_NIGHT;
                    showTime(type);
                    putData();
                }
                break;
            case R.id.sleep_timing_daylight:
                if (type != TYPE_DAY) {
                    showCommonDialog(true);
                    type = TYPE_DAY;
                    showTime(type);
                    putData();
                }
                break;
            case R.id.sleep_timing_custom: {
                // Carries the same tag-keyed config object that setUpView read, so the custom
                // screen edits the current values.
                Intent intent = new Intent(this, CustomizeDetectionTimeActivity.class);
                intent.putExtra("isIpc", isIPC);
                switch (tag) {
                    case 1000://电子围栏
                        intent.putExtra("electronicDenceUIDesignCfgInfo", electronicDenceUIDesignCfgInfo);
                        break;
                    case 2000://跨境识别
                        intent.putExtra("mCrossBorder", mCrossBorder);
                        break;
                    default:
                        if (6000 == tag) {
                            intent.putExtra("mPolygonDetectPlanInfo", mPolygonDetectPlanInfo);
                        } else if (3000 == tag) {
                            intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
                        } else if (9000 == tag) {
                            intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
                        } else if (5000 == tag) {
                            intent.putExtra("mFireDetectInfo", mFireDetectInfo);
                        } else if (7000 == tag) {
                            intent.putExtra("intelligentTrackInfo", intelligentTrackInfo);
                        } else if (4000 == tag) {
                            intent.putExtra("offDutyDetectUIDesignCfg", offDutyDetectUIDesignCfg);
                        }

                        break;
                }

                // For these five jump types the dialog edits the times list in place instead of
                // opening the other screen, and the intent built above is not started.
                if (JUMP_AUDIO_ALARM_ELECT.equals(jumpType) || JUMP_AUDIO_ALARM_CROSS.equals(jumpType)
                        || JUMP_AUDIO_ALARM_DUTY.equals(jumpType) || JUMP_AUDIO_ALARM_FIRE.equals(jumpType)) {
                    showRecordTimeDialog();
                } else if (JUMP_AUDIO_ALARM_TRACK.equals(jumpType)) {
                    //智能跟踪时间弹框
                    showRecordTimeDialog();
                } else {
                    // audioObj is added only for the NVR jump type, or when the IPC flag is set.
                    // In the second case mAudioSchedule can still be null.
                    if (JUMP_AUDIO_ALARM_NVR.equals(jumpType) || isIPC) {
                        intent.putExtra("audioObj", mAudioSchedule);
                    }
                    intent.putExtra("jumpType", jumpType);
                    intent.putExtra("channel", curChannel);
                    intent.putExtra("did", mDid);
                    intent.putExtra("tag", tag);
                    intent.putExtra("type", type);
                    // Request code 1000 is the one onActivityResult checks before reading the
                    // returned times and objects.
                    startActivityForResult(intent, 1000);
                }
                break;
            }
        }
    }

    /**
     * Builds seven masks for the current type, then writes them into exactly one target and sends
     * it. A matching tag returns from the switch, so the jumpType audio branches run only when tag
     * matches none of the eight cases. The send methods then dismiss the progress dialog from
     * their callbacks.
     */
    private void putData() {
        List<String> setTimes = new ArrayList<>();
        boolean isAllDay = false;
        // isAllDay is true only for TYPE_ALL_DAY. Daytime, night and custom all send false along
        // with their masks.
        if (type == TYPE_ALL_DAY) {
            isAllDay = true;
            setTimes.add(ALLDAY);
            setTimes.add(ALLDAY);
            setTimes.add(ALLDAY);
            setTimes.add(ALLDAY);
            setTimes.add(ALLDAY);
            setTimes.add(ALLDAY);
            setTimes.add(ALLDAY);
        } else if (type == TYPE_DAY) {
            setTimes.add(DAYLIGHT);
            setTimes.add(DAYLIGHT);
            setTimes.add(DAYLIGHT);
            setTimes.add(DAYLIGHT);
            setTimes.add(DAYLIGHT);
            setTimes.add(DAYLIGHT);
            setTimes.add(DAYLIGHT);
        } else if (type == TYPE_NIGHT) {
            setTimes.add(NIGHT);
            setTimes.add(NIGHT);
            setTimes.add(NIGHT);
            setTimes.add(NIGHT);
            setTimes.add(NIGHT);
            setTimes.add(NIGHT);
            setTimes.add(NIGHT);
        } else {
            // The custom path copies this.times, so it needs seven entries there. The list is
            // filled by setUpView, RecordTimeDialog or the custom-screen flow.
            setTimes.add(times.get(0));
            setTimes.add(times.get(1));
            setTimes.add(times.get(2));
            setTimes.add(times.get(3));
            setTimes.add(times.get(4));
            setTimes.add(times.get(5));
            setTimes.add(times.get(6));
        }
        // Each tag case writes only setTimes.get(0) into all seven day blocks of its object. For
        // example, a custom list with Sunday all ones and Monday all zeros stores the all-ones
        // mask for every day.
        switch (tag) {
            case 1000://电子围栏
                electronicDenceUIDesignCfgInfo.schedule.allDay = isAllDay;
                setElectronicDenceUIDesignCfgInfo(setTimes.get(0));
                setElectronDence();
                return;
            case 2000://跨境识别
                mCrossBorder.getSchedule().AllDay = isAllDay;
                setCrossBorderInfo(setTimes.get(0));//跨境侦测使用同一套如实时间
                setCrossBorder();
                return;
            case 6000://AI检测-电子围栏
                mPolygonDetectPlanInfo.AllDay = isAllDay;
                setPolygonDetectPlanInfo(setTimes.get(0));//AI电子围栏使用同一套如实时间
                setPolygonSchedule();
                return;
            case 3000:
                mPassengerFlowInfo.schedule.allDay = isAllDay;
                setPassengerFlowInfo(setTimes.get(0));//客流统计使用同一套如实时间
                savePassengerFlowData();
                return;
            case 9000:
                mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.allDay = isAllDay;
                setPassengerFlowInfos(setTimes.get(0));//客流统计音频使用同一套如实时间
                savePassengerFlowData();
                return;
            case 5000:
                mFireDetectInfo.schedule.allDay = isAllDay;
                setFireDetectCfgInfo(setTimes.get(0));//设置火焰识别的如实时间
                saveFireDetectData();
                return;
            case 7000:
                intelligentTrackInfo.schedule.allDay = isAllDay;
                setIntelligentTrackInfo(intelligentTrackInfo, setTimes.get(0));//设置整周的如实时间
                setIntelligentTrack(intelligentTrackInfo);
                return;
            case 4000:
                offDutyDetectUIDesignCfg.schedule.allDay = isAllDay;
                setOffDutyDetectUIDesignCfg(setTimes.get(0));//设置整周的如实时间
                putOffDutyDetectUIDesignCfg();
                return;
        }
        // The audio branches keep per-day masks: blocks 0 to 6 come from entries 0 to 6 in order.
        if (JUMP_AUDIO_ALARM_ELECT.equals(jumpType)
                || JUMP_AUDIO_ALARM_CROSS.equals(jumpType)
                || JUMP_AUDIO_ALARM_DUTY.equals(jumpType)
                || JUMP_AUDIO_ALARM_FIRE.equals(jumpType)) {
            mAIAudio.VoiceAlarmSchedule.AllDay = isAllDay;
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock0 = setTimes.get(0);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock1 = setTimes.get(1);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock2 = setTimes.get(2);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock3 = setTimes.get(3);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock4 = setTimes.get(4);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock5 = setTimes.get(5);
            mAIAudio.VoiceAlarmSchedule.TimeBlockList.TimeBlock6 = setTimes.get(6);
            setAIOTAlarmConfig();
        } else if (JUMP_AUDIO_ALARM_TRACK.equals(jumpType)) {
            // This model stores the flag as text, so the boolean concatenation yields "true" or
            // "false".
            mTrack.voiceAlarm.voiceAlarmSchedule.allDay = isAllDay + "";
            setIntelligentTrackAudioInfo(mTrack, setTimes);
            setIntelligentTrack(mTrack);
        } else if (JUMP_AUDIO_ALARM_NVR.equals(jumpType)) {
            mAudioSchedule.AllDay = isAllDay;
            mAudioSchedule.TimeBlockList.TimeBlock0 = setTimes.get(0);
            mAudioSchedule.TimeBlockList.TimeBlock1 = setTimes.get(1);
            mAudioSchedule.TimeBlockList.TimeBlock2 = setTimes.get(2);
            mAudioSchedule.TimeBlockList.TimeBlock3 = setTimes.get(3);
            mAudioSchedule.TimeBlockList.TimeBlock4 = setTimes.get(4);
            mAudioSchedule.TimeBlockList.TimeBlock5 = setTimes.get(5);
            mAudioSchedule.TimeBlockList.TimeBlock6 = setTimes.get(6);
            putAudioAlarmSchedule();
        }
    }

    /**
     * Clears all three boxes, then selects the one that matches type. It uses setSelected rather
     * than checked state, and TYPE_CUSTOM leaves every box cleared.
     */
    protected void showTime(int type) {
        checkbox_all_day.setSelected(false);
        checkbox_day.setSelected(false);
        checkbox_night.setSelected(false);

        switch (type) {
            case TYPE_DAY:
                checkbox_day.setSelected(true);
                break;
            case TYPE_NIGHT:
                checkbox_night.setSelected(true);
                break;
            case TYPE_ALL_DAY:
                checkbox_all_day.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Supplies the base activity with its one action string. This screen's saves themselves finish
     * through the command callbacks below.
     */
    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Returns true only when all of the first seven entries equal ALLDAY. A null list or one with
     * fewer than seven entries returns false, and entries beyond seven are ignored.
     */
    private boolean checkDayAllMode(ArrayList<String> days) {
        if (days != null && days.size() >= 7) {
            boolean isTrue = true;
            for (int i = 0; i < 7; i++) {
                if (!ALLDAY.equals(days.get(i))) {
                    isTrue = false;
                }
            }
            return isTrue;
        }
        return false;
    }

    /**
     * Returns false for null or empty input. A non-empty list must have at least seven entries, or
     * get throws. All seven must equal NIGHT.
     */
    private boolean checkNightMode(List<String> days) {
        if (days == null || days.size() == 0) {
            return false;
        }
        if (NIGHT.equals(days.get(0))
                && NIGHT.equals(days.get(1))
                && NIGHT.equals(days.get(2))
                && NIGHT.equals(days.get(3))
                && NIGHT.equals(days.get(4))
                && NIGHT.equals(days.get(5))
                && NIGHT.equals(days.get(6))) {
            return true;
        }
        return false;
    }

    /**
     * Follows the same input rule as checkNightMode, but compares every entry with DAYLIGHT.
     */
    private boolean checkDaylightMode(List<String> days) {
        if (days == null || days.size() == 0) {
            return false;
        }
        if (DAYLIGHT.equals(days.get(0))
                && DAYLIGHT.equals(days.get(1))
                && DAYLIGHT.equals(days.get(2))
                && DAYLIGHT.equals(days.get(3))
                && DAYLIGHT.equals(days.get(4))
                && DAYLIGHT.equals(days.get(5))
                && DAYLIGHT.equals(days.get(6))) {
            return true;
        }
        return false;
    }

    /**
     * The toolbar back button takes the same path as the system back key, so both return the
     * results.
     */
    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    /**
     * Always finishes with RESULT_OK, whether or not anything was saved. The result carries the
     * type, the tag's config object and the jumpType's audio object, so the caller can refresh
     * from them.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        switch (tag) {
            case 1000://电子围栏
                intent.putExtra("electronicDenceUIDesignCfgInfo", electronicDenceUIDesignCfgInfo);
                break;
            case 2000://跨境识别
                intent.putExtra("mCrossBorder", mCrossBorder);
                break;
            default:
                if (6000 == tag) {
                    intent.putExtra("mPolygonDetectPlanInfo", mPolygonDetectPlanInfo);
                } else if (3000 == tag) {
                    intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
                } else if (9000 == tag) {
                    intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
                } else if (5000 == tag) {
                    intent.putExtra("mFireDetectInfo", mFireDetectInfo);
                } else if (7000 == tag) {
                    intent.putExtra("intelligentTrackInfo", intelligentTrackInfo);
                } else if (4000 == tag) {
                    intent.putExtra("offDutyDetectUIDesignCfg", offDutyDetectUIDesignCfg);
                }

                break;
        }
        if (JUMP_AUDIO_ALARM_ELECT.equals(jumpType) || JUMP_AUDIO_ALARM_CROSS.equals(jumpType)
                || JUMP_AUDIO_ALARM_DUTY.equals(jumpType) || JUMP_AUDIO_ALARM_FIRE.equals(jumpType)) {
            intent.putExtra("audioObj", mAIAudio);
        } else if (JUMP_AUDIO_ALARM_TRACK.equals(jumpType)) {
            intent.putExtra("audioObj", mTrack);
        } else if (JUMP_AUDIO_ALARM_NVR.equals(jumpType)) {
            intent.putExtra("audioObj", mAudioSchedule);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only a RESULT_OK reply to request 1000 is used. The returned times set the mode and
     * checkboxes, then the tag's config object and the jumpType's audio object are replaced with
     * the copies sent back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                ArrayList<String> times = data.getStringArrayListExtra("times");
                // For example, seven DAYLIGHT masks give TYPE_DAY, and a mix of patterns gives
                // TYPE_CUSTOM. this.times is not updated here.
                type = checkType(times);
                showTime(type);
                switch (tag) {
                    case 1000://电子围栏
                        electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) data.getSerializableExtra("electronicDenceUIDesignCfgInfo");
                        break;
                    case 2000://跨境识别
                        mCrossBorder = (CrossBounderInfo) data.getSerializableExtra("mCrossBorder");
                        break;
                    case 6000://AI检测-电子围栏
                        mPolygonDetectPlanInfo = (PolygonDetectPlanInfo) data.getSerializableExtra("mPolygonDetectPlanInfo");
                        break;
                    case 3000:
                        mPassengerFlowInfo = (PassengerFlowInfo) data.getSerializableExtra("mPassengerFlowInfo");
                        break;
                    case 9000:
                        mPassengerFlowInfo = (PassengerFlowInfo) data.getSerializableExtra("mPassengerFlowInfo");
                        break;
                    case 5000:
                        mFireDetectInfo = (FireDetectInfo) data.getSerializableExtra("mFireDetectInfo");
                        break;
                    case 7000:
                        intelligentTrackInfo = (IntelligentTrackInfo) data.getSerializableExtra("intelligentTrackInfo");
                        break;
                    case 4000:
                        offDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) data.getSerializableExtra("offDutyDetectUIDesignCfg");
                        break;
                }
                if (JUMP_AUDIO_ALARM_ELECT.equals(jumpType)
                        || JUMP_AUDIO_ALARM_CROSS.equals(jumpType)
                        || JUMP_AUDIO_ALARM_DUTY.equals(jumpType)
                        || JUMP_AUDIO_ALARM_FIRE.equals(jumpType)) {
                    mAIAudio = (AIVoiceAlarm) data.getSerializableExtra("audioObj");
                    // The all-day flag is forced only for the all-day type. For other types the
                    // flag stays as the custom screen set it.
                    if (type == TYPE_ALL_DAY) {
                        mAIAudio.VoiceAlarmSchedule.AllDay = true;
                    }
                } else if (JUMP_AUDIO_ALARM_TRACK.equals(jumpType)) {
                    mTrack = (IntelligentTrackInfo) data.getSerializableExtra("audioObj");
                    if (type == TYPE_ALL_DAY) {
                        mTrack.voiceAlarm.voiceAlarmSchedule.allDay = "true";
                    }
                } else if (JUMP_AUDIO_ALARM_NVR.equals(jumpType)) {
                    mAudioSchedule = (AlarmSchedule) data.getSerializableExtra("audioObj");
                    if (type == TYPE_ALL_DAY) {
                        mAudioSchedule.AllDay = true;
                    }
                }
            }
        }
    }

    /**
     * The checks run all-day, then daytime, then night, and anything else is custom. Seven
     * identical NIGHT masks return TYPE_NIGHT, and one differing day returns TYPE_CUSTOM. A null
     * list is classed as custom.
     */
    private int checkType(ArrayList<String> times) {
        if (checkDayAllMode(times))
            return TYPE_ALL_DAY;
        else if (checkDaylightMode(times))
            return TYPE_DAY;
        else if (checkNightMode(times))
            return TYPE_NIGHT;
        else
            return TYPE_CUSTOM;
    }

    /**
     * The dialog is modal: back and outside taps do not cancel it. It starts from the current
     * times list, and a confirmed result saves straight away through putData.
     */
    private void showRecordTimeDialog() {
        // The dialog receives the activity's own list instance, not a copy.
        RecordTimeDialog dialog = new RecordTimeDialog(AIManagerTimingActivity.this, times);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallback(new RecordTimeDialog.OnDialogCallback() {
            @Override
            public void onTimeCallback(RecordTimeDialog dialog, ArrayList<String> times, int weekDay) {
                dialog.dismiss();
                // A null or empty result is ignored and nothing is saved. Otherwise exactly the
                // first seven entries replace the list, so the dialog must return at least seven.
                if (times != null && times.size() > 0) {
                    LogUtils.e("sleep_", times.toString());
                    AIManagerTimingActivity.this.times.clear();
                    AIManagerTimingActivity.this.times.add(times.get(0));
                    AIManagerTimingActivity.this.times.add(times.get(1));
                    AIManagerTimingActivity.this.times.add(times.get(2));
                    AIManagerTimingActivity.this.times.add(times.get(3));
                    AIManagerTimingActivity.this.times.add(times.get(4));
                    AIManagerTimingActivity.this.times.add(times.get(5));
                    AIManagerTimingActivity.this.times.add(times.get(6));
                    // This matches checkDayAllMode. The daytime and night checks that follow read
                    // this.times, which now holds the same seven masks.
                    if (ALLDAY.equals(times.get(0))
                            && ALLDAY.equals(times.get(1))
                            && ALLDAY.equals(times.get(2))
                            && ALLDAY.equals(times.get(3))
                            && ALLDAY.equals(times.get(4))
                            && ALLDAY.equals(times.get(5))
                            && ALLDAY.equals(times.get(6))) {
                        type = TYPE_ALL_DAY;
                    } else {
                        if (checkDaylightMode(AIManagerTimingActivity.this.times))
                            type = TYPE_DAY;
                        else if (checkNightMode(AIManagerTimingActivity.this.times))
                            type = TYPE_NIGHT;
                        else
                            type = TYPE_CUSTOM;
                    }
                    // The progress dialog is shown before putData, whose save methods show it
                    // again and dismiss it in their callbacks.
                    showCommonDialog(true);
                    // Only the custom type rewrites the tip text, using the weekday bits the
                    // dialog reports. The preset types leave the previous tip in place.
                    if (type == TYPE_CUSTOM) {
                        showTime(type);
                        setData(AIManagerTimingActivity.this.times, weekDay);
                    } else {
                        showTime(type);
                    }
                    putData();
                }
            }

            @Override
            public void onDismiss() {
            }
        });
        // The titles are set after show.
        dialog.show();
        dialog.setDialogTitle(getString(R.string.alarm_custom));
        dialog.setWeekTitle(getString(R.string.please_select_detection_week));
    }

    /**
     * 设置离岗检测的新如实时间
     *
     * @param timeStr
     */
    private void setOffDutyDetectUIDesignCfg(String timeStr) {
        // The guard checks only the config and its schedule before the day blocks are written. The
        // same mask goes into all seven blocks.
        if (offDutyDetectUIDesignCfg == null || offDutyDetectUIDesignCfg.schedule == null) {
            return;
        }
        ScheduleBean.TimeBlockListBean timeBlockListBean = offDutyDetectUIDesignCfg.schedule.timeBlockList;
        timeBlockListBean.timeBlock0 = timeStr;
        timeBlockListBean.timeBlock1 = timeStr;
        timeBlockListBean.timeBlock2 = timeStr;
        timeBlockListBean.timeBlock3 = timeStr;
        timeBlockListBean.timeBlock4 = timeStr;
        timeBlockListBean.timeBlock5 = timeStr;
        timeBlockListBean.timeBlock6 = timeStr;
    }

    /**
     * 保存离岗检测设置
     */
    protected void putOffDutyDetectUIDesignCfg() {
        // There are three routes. When the device record says IPC, a dedicated command is sent
        // with channel argument 1. Otherwise the IPC intent flag picks the IPC put helper, or the
        // recorder transfer on curChannel is used. Only the first route reports failure through
        // saveAIOTFailed.
        if (offDutyDetectUIDesignCfg == null) {
            return;
        }
        showCommonDialog();
        if (DeviceUtils.isIPC(info)) {
            CmdOffDutyDetectUIDesignCfg cmdOffDutyDetectUIDesignCfg = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
            String putXml = PutXMLString.putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfg);
            cmdOffDutyDetectUIDesignCfg.putOffDutyDetectUIDesignCfg(mDid, 1, putXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTFailed();
                }
            });
        } else {
            String xml = PutXMLString.putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfg);
            if (isIPC) {
                putIpcCmd("/System/OffDutyDetectUIDesignCfg", xml);
            } else {
                putTransfer("/System/OffDutyDetectUIDesignCfg", xml);
            }
        }
    }

    /**
     * Writes one mask into every day. It returns without change if the config, its schedule or its
     * block list is missing.
     */
    private void setCrossBorderInfo(String timeStr) {
        if (mCrossBorder == null
                || mCrossBorder.getSchedule() == null
                || mCrossBorder.getSchedule().TimeBlockList == null) {
            return;
        }
        FaceDetect.ScheduleBean.TimeBlockListBean timeBlockListBean = mCrossBorder.getSchedule().TimeBlockList;
        timeBlockListBean.TimeBlock0 = timeStr;
        timeBlockListBean.TimeBlock1 = timeStr;
        timeBlockListBean.TimeBlock2 = timeStr;
        timeBlockListBean.TimeBlock3 = timeStr;
        timeBlockListBean.TimeBlock4 = timeStr;
        timeBlockListBean.TimeBlock5 = timeStr;
        timeBlockListBean.TimeBlock6 = timeStr;
    }

    /**
     * 跨境侦测
     */
    public void setCrossBorder() {
        // This follows the three routes of putOffDutyDetectUIDesignCfg, but the device-level
        // command gets channel argument 0. Both other routes use the same path string.
        if (mCrossBorder == null) {
            return;
        }
        showCommonDialog();
        if (DeviceUtils.isIPC(info)) {
            CmdCrossBorderDetect cmdCrossBorderDetect = new CmdCrossBorderDetect(mCmdManager);
            String putXml = PutXMLString.putCrossBorderNvrXML(mCrossBorder);
            cmdCrossBorderDetect.setCrossBorder(mDid, 0, putXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTFailed();
                }
            });
        } else {
            String xml = PutXMLString.putCrossBorderNvrXML(mCrossBorder);
            if (isIPC) {
                putIpcCmd("/System/CrossBorderDetectUIDesignInfo", xml);
            } else {
                putTransfer("/System/CrossBorderDetectUIDesignInfo", xml);
            }
        }
    }

    /**
     * 设置电子围栏，使用新如实时间
     *
     * @param timeStr
     */
    private void setElectronicDenceUIDesignCfgInfo(String timeStr) {
        // Needs the config, schedule and block list to be present, then copies one mask into all
        // seven lowercase-named blocks.
        if (electronicDenceUIDesignCfgInfo == null
                || electronicDenceUIDesignCfgInfo.schedule == null
                || electronicDenceUIDesignCfgInfo.schedule.timeBlockList == null) {
            return;
        }
        ElectronicDenceUIDesignCfgInfo.ScheduleBean.TimeBlockListBean timeBlockListBean = electronicDenceUIDesignCfgInfo.schedule.timeBlockList;
        timeBlockListBean.timeblock0 = timeStr;
        timeBlockListBean.timeblock1 = timeStr;
        timeBlockListBean.timeblock2 = timeStr;
        timeBlockListBean.timeblock3 = timeStr;
        timeBlockListBean.timeblock4 = timeStr;
        timeBlockListBean.timeblock5 = timeStr;
        timeBlockListBean.timeblock6 = timeStr;
    }

    //保存电子围栏
    protected void setElectronDence() {
        // Both the device-IPC and the other routes pick the XML builder and command by the same
        // test: the fence capability must report version 2. While mAiCap is still null, for
        // example right after the screen opens, the older format and path are used.
        if (electronicDenceUIDesignCfgInfo == null) {
            return;
        }
        showCommonDialog();
        if (DeviceUtils.isIPC(info)) {
            CmdSaveCallback callback = new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTFailed();
                }
            };
            String xml;
            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                xml = PutXMLString.putElectronicInfoXMLV2(electronicDenceUIDesignCfgInfo);
                CmdElectronicDenceUIDesignCfg cmdElectronicDenceUIDesignCfg = new CmdElectronicDenceUIDesignCfg(mCmdManager);
                cmdElectronicDenceUIDesignCfg.setElectronicDenceUIDesignCfgV2(mDid, xml, callback);
            } else {
                xml = PutXMLString.putElectronicInfoXML(electronicDenceUIDesignCfgInfo);
                CmdElectronicDenceUIDesignCfg cmdElectronicDenceUIDesignCfg = new CmdElectronicDenceUIDesignCfg(mCmdManager);
                cmdElectronicDenceUIDesignCfg.setElectronicDenceUIDesignCfg(mDid, xml, callback);
            }
        } else {
            String xml;
            String cmd;
            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                xml = PutXMLString.putElectronicInfoXMLV2(electronicDenceUIDesignCfgInfo);
                cmd = "/System/ElectronicDenceUIDesignCfgV2";
            } else {
                xml = PutXMLString.putElectronicInfoXML(electronicDenceUIDesignCfgInfo);
                cmd = "/System/ElectronicDenceUIDesignCfg";
            }
            if (isIPC) {
                putIpcCmd(cmd, xml);
            } else {
                putTransfer(cmd, xml);
            }
        }
    }

    /**
     * Writes the same mask into all seven blocks when the plan and its block list exist. The
     * AllDay flag was set earlier by putData.
     */
    private void setPolygonDetectPlanInfo(String timeStr) {
        if (mPolygonDetectPlanInfo == null || mPolygonDetectPlanInfo.TimeBlockList == null) {
            return;
        }
        PolygonDetectPlanInfo.TimeBlockListBean timeBlockListBean = mPolygonDetectPlanInfo.TimeBlockList;
        timeBlockListBean.TimeBlock0 = timeStr;
        timeBlockListBean.TimeBlock1 = timeStr;
        timeBlockListBean.TimeBlock2 = timeStr;
        timeBlockListBean.TimeBlock3 = timeStr;
        timeBlockListBean.TimeBlock4 = timeStr;
        timeBlockListBean.TimeBlock5 = timeStr;
        timeBlockListBean.TimeBlock6 = timeStr;
    }

    /**
     * AI电子围栏
     */
    public void setPolygonSchedule() {
        // There is no device-record check here. The IPC flag alone picks between the polygon
        // schedule command on curChannel and a transfer whose path keeps its placeholder as
        // written.
        if (mPolygonDetectPlanInfo == null) {
            return;
        }
        showCommonDialog();
        String xml = PutXMLString.putPolygonSchedule(mPolygonDetectPlanInfo);
        if (isIPC) {
            putIpcPolygonSchedule(xml);
        } else {
            putTransfer("/Alarm/%s/PolygonSchedule", xml);
        }
    }

    /**
     * Targets the detection schedule, used for tag 3000. setPassengerFlowInfos targets the voice
     * alarm schedule of the same object.
     */
    private void setPassengerFlowInfo(String timeStr) {
        if (mPassengerFlowInfo == null || mPassengerFlowInfo.schedule == null || mPassengerFlowInfo.schedule.timeBlockList == null) {
            return;
        }
        PassengerFlowInfo.ScheduleDTO.TimeBlockListDTO timeBlockListBean = mPassengerFlowInfo.schedule.timeBlockList;
        timeBlockListBean.timeBlock0 = timeStr;
        timeBlockListBean.timeBlock1 = timeStr;
        timeBlockListBean.timeBlock2 = timeStr;
        timeBlockListBean.timeBlock3 = timeStr;
        timeBlockListBean.timeBlock4 = timeStr;
        timeBlockListBean.timeBlock5 = timeStr;
        timeBlockListBean.timeBlock6 = timeStr;
    }

    /**
     * Every level down to the voice alarm block list must exist, or the method returns. One mask
     * is then copied to all seven days.
     */
    private void setPassengerFlowInfos(String timeStr) {
        if (mPassengerFlowInfo == null || mPassengerFlowInfo.voiceAlarm == null || mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule == null || mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList == null) {
            return;
        }
        PassengerFlowInfo.VoiceAlarmDTO.VoiceAlarmScheduleDTO.TimeBlockListDTO timeBlockListBean = mPassengerFlowInfo.voiceAlarm.voiceAlarmSchedule.timeBlockList;
        timeBlockListBean.timeblock0 = timeStr;
        timeBlockListBean.timeblock1 = timeStr;
        timeBlockListBean.timeblock2 = timeStr;
        timeBlockListBean.timeblock3 = timeStr;
        timeBlockListBean.timeblock4 = timeStr;
        timeBlockListBean.timeblock5 = timeStr;
        timeBlockListBean.timeblock6 = timeStr;
    }

    /**
     * 客流统计设置
     */
    public void savePassengerFlowData() {
        // The same XML builder, with false, serves both passenger-flow tags. The schedule or voice
        // alarm edits already made decide what is sent.
        if (mPassengerFlowInfo == null) {
            return;
        }
        showCommonDialog();
        if (DeviceUtils.isIPC(info)) {
            showCommonDialog();
            String xml = PutXMLString.getPassengerFlowXml(mPassengerFlowInfo, false);
            CmdPassengerFlowStatistics cmdPassengerFlowStatistics = new CmdPassengerFlowStatistics(mCmdManager);
            cmdPassengerFlowStatistics.setPassengerFlowStatisticsUIDesignCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTFailed();
                }
            });
        } else {
            String xml = PutXMLString.getPassengerFlowXml(mPassengerFlowInfo, false);
            if (isIPC) {
                putIpcCmd("/System/PassengerFlowStatisticsUIDesignCfg", xml);
            } else {
                putTransfer("/System/PassengerFlowStatisticsUIDesignCfg", xml);
            }
        }
    }

    /**
     * This uses the same ScheduleBean block list type as the off-duty config and copies one mask
     * to all seven days.
     */
    private void setFireDetectCfgInfo(String timeStr) {
        if (mFireDetectInfo == null || mFireDetectInfo.schedule == null || mFireDetectInfo.schedule.timeBlockList == null) {
            return;
        }
        ScheduleBean.TimeBlockListBean timeBlockListBean = mFireDetectInfo.schedule.timeBlockList;
        timeBlockListBean.timeBlock0 = timeStr;
        timeBlockListBean.timeBlock1 = timeStr;
        timeBlockListBean.timeBlock2 = timeStr;
        timeBlockListBean.timeBlock3 = timeStr;
        timeBlockListBean.timeBlock4 = timeStr;
        timeBlockListBean.timeBlock5 = timeStr;
        timeBlockListBean.timeBlock6 = timeStr;
    }

    /**
     * 火焰识别检测设置
     */
    public void saveFireDetectData() {
        // There is no device-record branch. The IPC flag alone chooses the IPC put helper or the
        // recorder transfer for the fire config.
        if (mFireDetectInfo == null) {
            return;
        }
        showCommonDialog();
        String xml = PutXMLString.getFireDetectXml(mFireDetectInfo);
        if (isIPC) {
            putIpcCmd("/System/FireDetectCfgInfo", xml);
        } else {
            putTransfer("/System/FireDetectCfgInfo", xml);
        }

    }

    /**
     * 智能追踪，更新自定义如实时间
     */
    private void setIntelligentTrackInfo(IntelligentTrackInfo into, String timeStr) {
        // Changes nothing unless the schedule and its block list exist. All seven blocks receive
        // timeStr, for tag 7000.
        if (into != null && into.schedule != null && into.schedule.timeBlockList != null) {
            IntelligentTrackInfo.ScheduleDTO schedule = into.schedule;
            schedule.timeBlockList.timeblock0 = timeStr;
            schedule.timeBlockList.timeblock1 = timeStr;
            schedule.timeBlockList.timeblock2 = timeStr;
            schedule.timeBlockList.timeblock3 = timeStr;
            schedule.timeBlockList.timeblock4 = timeStr;
            schedule.timeBlockList.timeblock5 = timeStr;
            schedule.timeBlockList.timeblock6 = timeStr;
        }
    }

    /**
     * 智能追踪，更新音频的自定义如实时间
     */
    private void setIntelligentTrackAudioInfo(IntelligentTrackInfo into, List<String> timeStr) {
        // The guard checks the main schedule, then the voice alarm schedule is written. Each day
        // gets its own entry from the list, so at least seven entries are required.
        if (into != null && into.schedule != null && into.schedule.timeBlockList != null) {
            IntelligentTrackInfo.VoiceAlarmScheduleDTO voiceAlarmScheduleDTO = into.voiceAlarm.voiceAlarmSchedule;
            voiceAlarmScheduleDTO.timeBlockList.timeblock0 = timeStr.get(0);
            voiceAlarmScheduleDTO.timeBlockList.timeblock1 = timeStr.get(1);
            voiceAlarmScheduleDTO.timeBlockList.timeblock2 = timeStr.get(2);
            voiceAlarmScheduleDTO.timeBlockList.timeblock3 = timeStr.get(3);
            voiceAlarmScheduleDTO.timeBlockList.timeblock4 = timeStr.get(4);
            voiceAlarmScheduleDTO.timeBlockList.timeblock5 = timeStr.get(5);
            voiceAlarmScheduleDTO.timeBlockList.timeblock6 = timeStr.get(6);
        }
    }


    /**
     * Always sends through the intelligent-track command, whatever the device type. It does not
     * open the progress dialog itself; it relies on the caller having done so, and both callbacks
     * close it.
     */
    protected void setIntelligentTrack(IntelligentTrackInfo into) {
        if (into == null) {
            return;
        }
        String xml = PutXMLString.putIntelligentTrackXML(into);
        CmdIntelligentTrack cmdAlatCarIntelligent = new CmdIntelligentTrack(mCmdManager);
        cmdAlatCarIntelligent.setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                saveAIOTFailed();
            }
        });
    }

    /**
     * Maps the jumpType to the name that serves as both the XML element and the command path.
     * putData calls this only for the four matching types, so xml and cmd are never left empty.
     */
    private void setAIOTAlarmConfig() {
        String xml = "";
        String cmd = "";
        if (JUMP_AUDIO_ALARM_ELECT.equals(jumpType)) {
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "ElectronicDenceCfgEx");
            cmd = "/System/ElectronicDenceCfgEx";
        } else if (JUMP_AUDIO_ALARM_CROSS.equals(jumpType)) {
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "CrossBorderDetectCfgEx");
            cmd = "/System/CrossBorderDetectCfgEx";
        } else if (JUMP_AUDIO_ALARM_DUTY.equals(jumpType)) {
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "OffDutyDetectCfgEx");
            cmd = "/System/OffDutyDetectCfgEx";
        } else if (JUMP_AUDIO_ALARM_FIRE.equals(jumpType)) {
            xml = PutXMLString.getAIOTVoiceAlarmXml(mAIAudio, "FireDetectExCfg");
            cmd = "/System/FireDetectExCfg";
        }
        CmdAudioAlarmConfig cmdAudioAlarmConfig = new CmdAudioAlarmConfig(mCmdManager);
        cmdAudioAlarmConfig.putAIOTAudioAlarm(mDid, cmd, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                saveAIOTSuccess();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                saveAIOTFailed();
            }
        });
    }

    /**
     * IPC devices get the alarm schedule command. Its failure and timeout defer to
     * CmdSaveCallback's own handling rather than saveAIOTFailed. Other devices get a transfer on
     * curChannel with a fixed alarm path, where only success is overridden.
     */
    private void putAudioAlarmSchedule() {
        String xml = PutXMLString.getAlarmScheduleXml(mAudioSchedule);
        if (isIPC) {
            CmdAlarm cmdAlarm = new CmdAlarm(mCmdManager);
            cmdAlarm.setCmdAlarmSchedule(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    saveAIOTSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    super.onSaveFailure(responseStatus, intent);
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                }
            });
        } else {
            NVRTransfer.put(mCmdManager, mDid, curChannel, "/Alarm/1/AlarmSchedule", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    saveAIOTSuccess();
                }
            });
        }
    }

    /**
     * Shared ending for successful saves: it closes the progress dialog that putData or the save
     * method opened, then shows the success toast.
     */
    private void saveAIOTSuccess() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
    }

    /**
     * Shared ending for save failures: it closes the progress dialog and shows the failure toast.
     * Some paths skip it and handle failure themselves.
     */
    private void saveAIOTFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    /**
     * This sends through the polygon command on curChannel and handles timeout, failure and
     * success itself. A timeout gets its own toast rather than the generic failure message.
     */
    private void putIpcPolygonSchedule(String xml) {
        showCommonDialog();
        CmdPolygonSchedule cmdPolygonSchedule = new CmdPolygonSchedule(mCmdManager);
        cmdPolygonSchedule.putPolygonSchedule(mDid, curChannel, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
                dismissCommonDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }
        });
    }

    /**
     * Builds a put command for the given path, obtains its serial and registers a save callback
     * under that serial with the command manager. Only success is overridden here.
     */
    private void putIpcCmd(String cmd, String xml) {
        showCommonDialog();
        short serial = CmdUtils.cmd902Serial(mDid, new Cmd(cmd).put().build());
        mCmdManager.addCmdCallbackByCmdId(serial, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                saveAIOTSuccess();
            }
        });
    }

    /**
     * Sends xml to the given path on curChannel through the recorder transfer. Every outcome
     * closes the progress dialog, and any failure code other than -1001 shows the generic failure
     * toast.
     */
    private void putTransfer(String cmd, String xml) {
        showCommonDialog();
        NVRTransfer.put(mCmdManager, mDid, curChannel, cmd, xml, new TransferPutCallback(mCmdHandler) {
            @Override
            public void onTransferSuccess(Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            public void onTransferFailed(int error) {
                dismissCommonDialog();
                // -1001: request timed out
                if (error == -1001) {
                    showToast(R.string.request_timeout);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * The base activity inflates this layout, which must contain every view id that setUpView
     * looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_timing;
    }
}
