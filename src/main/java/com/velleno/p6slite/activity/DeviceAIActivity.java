/*
 * Settings screen for the AI detection features of one device: area alarm, line crossing,
 * passenger flow, off-duty, fire and person tracking, plus the push interval, tracking
 * calibration, nursing preset, email and FTP. It reads the device id and channel from the
 * launching intent, fetches the device and AI capability sets, and shows or hides each feature
 * section from them. Each supported feature's configuration is then fetched asynchronously, parsed
 * into a model field and drawn into row labels, while alarmInterfaceIndex counts the fetches so
 * the loading dialog closes when an enabled feature replies or the last reply arrives. Switch
 * taps, sensitivity, interval and calibration choices change the held model and send it back as
 * XML, and a save with re-get fetches every configuration again. Detail screens are opened for a
 * result, and onActivityResult copies their returned models, or seven per-day schedule strings,
 * back into the fields.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ai.AIManagerAreaAlarmActivity;
import com.velleno.p6slite.activity.ai.AIManagerCrossBorderDetectionArea2Activity;
import com.velleno.p6slite.activity.ai.AIManagerCrossBorderDetectionAreaFourActivity;
import com.velleno.p6slite.activity.ai.AIManagerFireAreaActivity;
import com.velleno.p6slite.activity.ai.AIManagerOffDutyAreaActivity;
import com.velleno.p6slite.activity.ai.AIManagerOffDutyAreaFourActivity;
import com.velleno.p6slite.activity.ai.AIManagerPassengerAreaActivity;
import com.velleno.p6slite.activity.ai.AIManagerPassengerAreaFourActivity;
import com.velleno.p6slite.activity.ai.AIManagerTimingActivity;
import com.velleno.p6slite.activity.ai.AIManagerVoiceLightActivity;
import com.velleno.p6slite.activity.ai.AIManagerVoiceLightNVRActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.detect_time.area.AreaTimeActivity;
import com.velleno.p6slite.activity.detect_time.cross.CrossTimeActivity;
import com.velleno.p6slite.activity.detect_time.off_duty.OffDutyTimeActivity;
import com.velleno.p6slite.activity.detect_time.passenger.PassengerTimeActivity;
import com.velleno.p6slite.activity.detect_time.person.PersonTimeActivity;
import com.velleno.p6slite.activity.detect_time.view_model.AlarmTimeViewModel;
import com.velleno.p6slite.adapter.NursingPositionListAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.network.CmdEmail;
import com.velleno.p6slite.cmd.network.CmdFtp;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdCalibration;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdFireDetectCfgInfo;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdOffDutyDetectUIDesignCfg;
import com.velleno.p6slite.cmd.system.CmdPassengerFlowStatistics;
import com.velleno.p6slite.cmd.system.CmdPushEventInterval;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.fragment.regional.aiot.RegionalProtectionFragmentAIOTPage;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FaceDetect;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.FireVoiceInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PTZCalibration;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.PolygonDetectPlanInfo;
import com.velleno.p6slite.model.PushEventInterval;
import com.velleno.p6slite.model.SchedTimeSlotList;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.EMAIL;
import com.velleno.p6slite.model.xmlconfig.FTP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.WATCH_CARE_PRESET;
import com.velleno.p6slite.popupwindow.AlarmMsgIntervalPopupWindow;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends CanBackByBaseActivity, whose mCmdManager, mCmdHandler, mContext, mCommonDialog and
 * dialog helpers are used throughout. Because the activity is its own click listener, every row
 * registered in setUpListeners is routed through onClick by view id, and rows that need their own
 * behaviour get a separate listener later.
 */
public class DeviceAIActivity extends CanBackByBaseActivity implements View.OnClickListener {

    /**
     * Request codes for the time and nursing screens, and also the tag values that
     * startTimingActivityForResult and setData switch on. onActivityResult receives the same
     * number back, so each must stay distinct from the REQUEST_CODE_ values and from the private
     * AI_ codes further down.
     */
    public static final int AREA_TIME = 1000;
    public static final int CROSS_TIME = 2000;
    public static final int PASSENGER_TIME = 3000;
    public static final int OFF_DUTY_TIME = 4000;
    public static final int FIRE_TIME = 5000;
    public static final int DOLL_TIME = 6000;
    public static final int PEOPLE_TIME = 7000;
    public static final int TRACK_NURSING = 8000;//看护位
    public static final int PASSENGER_VOICE_TIME = 9000;// 欢迎语语音主动播报
    //时间模式 天/夜晚/全天
    public static final int TYPE_ALL_DAY = 0;
    public static final int TYPE_DAY = 1;
    public static final int TYPE_NIGHT = 2;
    public static final int TYPE_CUSTOM = 3;
    /**
     * Request codes for the email, FTP, area-editing and alarm-light screens; each has its own
     * case in onActivityResult that reads the extra named there.
     */
    public static final int REQUEST_CODE_EMAIL = 17;// 邮箱
    public static final int REQUEST_CODE_EMAIL_UNBIND = 18;  // 绑定邮箱管理
    public static final int REQUEST_CODE_FTP = 19;
    public static final int REQUEST_CODE_AREA_ALARM = 20;// 区域报警
    public static final int REQUEST_CODE_AREA_CROSS = 21;// 越界检测
    public static final int REQUEST_CODE_AREA_PASSENGER = 22;// 客流统计
    public static final int REQUEST_CODE_AREA_OFF_DUTY = 23;// 离岗检测
    public static final int REQUEST_CODE_AREA_FIRE = 24;// 火焰检测
    public static final int REQUEST_CODE_AUDIO_LIGHT = 25;// 警戒灯
    /**
     * Values of the jumpType extra sent to the alarm-light screens; startVoiceLightActivity
     * compares against them with equals to choose which model goes into the obj extra.
     */
    public static final String AI_JUMP_TYPE_TRACK = "track";
    public static final String AI_JUMP_TYPE_PASSENGER = "passenger";
    public static final String AI_JUMP_TYPE_CROSS = "cross";
    public static final String AI_JUMP_TYPE_ELEC = "elect";
    public static final String AI_JUMP_TYPE_DUTY = "duty";
    public static final String AI_JUMP_TYPE_FIRE = "fire";
    public static final String DETECT_TARGET_HUMAN = "human";
    public static final String DETECT_TARGET_PEOPLE = "people";
    public static final String DETECT_TARGET_CAR = "car";
    public static final String DETECT_TARGET_FIRE = "fire";
    /**
     * Tags naming which feature a sensitivity value belongs to. onClick stores one in
     * sensitiveType before opening the popup, so updateSensitive knows which model to change, and
     * showSensitive uses the same tags to pick the label row.
     */
    protected static final int SENSITIVE_ELEC = 0;
    protected static final int SENSITIVE_CROSS = 1;
    protected static final int SENSITIVE_PASSENGER = 2;
    protected static final int SENSITIVE_OFF_DUTY = 3;
    protected static final int SENSITIVE_FIRE = 4;
    protected static final int SENSITIVE_PEOPLE = 5;
    /**
     * Sensitivity values written into the models and sent to the device. showSensitive matches
     * them ignoring case, so a device value of LOW still shows the low label.
     */
    protected static final String SENSITIVE_LOW = "low";
    protected static final String SENSITIVE_MID = "middle";
    protected static final String SENSITIVE_HIGH = "high";
    /**
     * Reference day strings of 48 characters each. checkDayAllMode, checkDaylightMode and
     * checkNightMode need all seven day entries to equal one of them exactly, and setData writes
     * one of them into every day. At each position DAYLIGHT and NIGHT hold opposite characters.
     */
    private static final String ALLDAY = "111111111111111111111111111111111111111111111111";
    private static final String DAYLIGHT = "000000000000000011111111111111111111111100000000";
    private static final String NIGHT = "111111111111111100000000000000000000000011111111";
    /**
     * Device record looked up from FList by mDid in setUpListeners; the IPC, NVR, HVR and
     * four-device checks all read it.
     */
    protected DeviceInfo info;
    /**
     * Device id from the "did" extra; every command and every child screen is addressed with it.
     */
    protected String mDid = "";
    /**
     * Channel from the "channel" extra, defaulting to 1. Watch-care preset commands use it and
     * child screens receive it, while the cross-border, off-duty and push-interval commands are
     * given literal numbers instead.
     */
    protected int mChannel;
    /**
     * Capability sets filled by getCap. initData runs only once both are non-null, and the
     * isSupport checks return false while mAiCap is null.
     */
    protected DEV_CAP mDeviceCap;
    protected AiCap mAiCap;
    /**
     * Current configuration of each feature, as last fetched from the device or returned by a
     * child screen. Each is null until its fetch parses, and switch taps and sensitivity changes
     * do nothing while the matching model is null.
     */
    protected EMAIL mEmail;
    protected ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo;
    protected CrossBounderInfo mCrossBorder;
    protected OffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg;
    protected PassengerFlowInfo mPassengerFlowInfo;
    protected FireDetectInfo mFireDetectInfo;
    protected FireVoiceInfo mFireVoiceInfo;
    protected IntelligentTrackInfo intelligentTrackInfo;
    protected PolygonDetectPlanInfo mPolygonDetectPlanInfo;

    /**
     * Besides the interval popup, this row is also the anchor used to place the sensitivity and
     * correction popups.
     */
    protected ArrowView mMsgArrow;//消息推送间隔

    protected ArrowView mAreaSensitiveArrow;//区域报警 - 灵敏度
    protected ArrowView mAreaTimeArrow;//区域报警 - 时间段
    protected ArrowView mAreaPolygonArrow;//区域报警 - 配置区域
    protected ArrowView mAreaLightArrow;//区域报警 - 警戒灯

    protected ArrowView mOutSensitiveArrow;//越界检测 - 灵敏度
    protected ArrowView mOutTimeArrow;//越界检测 - 时间段
    protected ArrowView mOutPolygonArrow;//越界检测 - 配置区域
    protected ArrowView mOutLightArrow;//越界检测 - 警戒灯
    /**
     * Default shared preferences; its "username" entry, together with mDid, keys the preset list
     * read from DatabaseManager for the nursing grid.
     */
    private SharedPreferences session;
    protected ArrowView mTrackLightArrow;//人形追踪警戒灯

    protected ArrowView mPassengerSensitiveArrow;//客流统计 - 灵敏度
    protected ArrowView mPassengerTimeArrow;//客流统计 - 时间段
    protected ArrowView mPassengerPolygonArrow;//客流统计 - 配置区域
    protected ArrowView mPassengerFlowsQuery;//客流查询
    protected ArrowView mPassengerWelcomeVoice;//欢迎语语音提醒

    protected ArrowView mOffDutySensitiveArrow;//离岗检测 - 灵敏度
    protected ArrowView mOffDutyTimeArrow;//离岗检测 - 时间段
    protected ArrowView mOffDutyPolygonArrow;//离岗检测 - 配置区域
    protected ArrowView mOffDutyLightArrow;//离岗检测 - 警戒灯
    protected ArrowView mOffDutyQueryArrow;//离岗检测 - 离岗查询

    protected ArrowView mFireSensitiveArrow;//火焰检测 - 灵敏度
    protected ArrowView mFireTimeArrow;//火焰检测 - 时间段
    protected ArrowView mFirePolygonArrow;//火焰检测 - 配置区域
    protected ArrowView mFireLightArrow;//火焰检测 - 警戒灯


    protected ArrowView mPeopleSensitiveArrow;//人形追踪 - 灵敏度
    protected ArrowView mPeopleTimeArrow;//人形追踪 - 时间段
    protected ArrowView mPeopleNursingArrow;//人形追踪 - 看护位
    protected ArrowView mPeopleCorrectionArrow;//人形追踪 - 校正周期

    protected ArrowView mEmailArrow;
    protected ArrowView mFtpArrow;
    /**
     * Set by getCalibration; updateCalibration and setCalibration do nothing while it is null.
     */
    private PTZCalibration ptzCalibration;
    /**
     * Watch-care preset parsed by getWatchCarePreset; only its Preset text is read, to derive
     * nursingPosition.
     */
    protected WATCH_CARE_PRESET preset;
    /**
     * Created each time showPeopleDialog runs. The TRACK_NURSING result branch pushes a rebuilt
     * list into it, which relies on that dialog having been opened first; its Set button is the
     * only place that starts that request.
     */
    NursingPositionListAdapter mAdapter;
    /**
     * Built on first use by showPeopleDialog and reused afterwards; putWatchCarePreset closes it
     * once the device accepts a preset.
     */
    protected CustomDialogFullScreen dialog_nursing_position;
    /**
     * Last schedule category per feature, set by the update*UI methods or from a returned "type"
     * extra. It is sent back out as the "type" extra, and the seven-string result path uses it to
     * set allDay.
     */
    protected int offDutyType = TYPE_ALL_DAY;
    protected int passengerType = TYPE_ALL_DAY;
    protected int crossType = TYPE_ALL_DAY;
    protected int areaType = TYPE_ALL_DAY;
    protected int fireType = TYPE_ALL_DAY;
    protected int dollType = TYPE_ALL_DAY;
    protected int peopleType = TYPE_ALL_DAY;
    protected AlarmMsgIntervalPopupWindow mIntervalPopupWindow;
    /**
     * Push interval settings from getAlarmMsgInterval. While it is null the interval popup does
     * not open and getAllData2Interval returns early.
     */
    protected PushEventInterval mPushMsgInterval;
    protected CollapsibleSwitchLayout cslArea, cslCross, cslPassenger, cslOffDuty, cslFire, cslPeopleTrack;
    /**
     * Which feature the open sensitivity popup applies to; set by onClick just before the popup is
     * shown.
     */
    protected int sensitiveType = SENSITIVE_ELEC;
    /**
     * Preset slot the user tapped in the nursing dialog, and the slot the device last confirmed;
     * -1 means none. The tapped value is sent by putWatchCarePreset and copied into
     * nursingPosition only after the device answers status 0.
     */
    protected int nursingPositionClick = -1;
    protected int nursingPosition = -1;
    /**
     * correctionWindow belongs to the calibration popup; window is shared by the interval and
     * sensitivity popups and set to null when either is dismissed.
     */
    private PopupWindow correctionWindow;
    private PopupWindow window;
    /**
     * Local database access for saved PTZ preset points; created in setUpListeners and read by the
     * nursing grid.
     */
    private DatabaseManager manager = null;
    /**
     * Starts false and is not assigned elsewhere in this class. The time rows take the IPC path
     * only when DeviceUtils.isIPC(info) holds and this is false, and the timing screen gets isGone
     * when it is true.
     */
    protected boolean isIPC = false;

    /**
     * True when the capability TimeMode is anything but 1. Then the slot-list time screens and the
     * *TimeMode2 label updaters are used instead of the seven day strings.
     */
    protected boolean TimeMode = false;//是否是时间模式2


    @Override
    protected String[] getActions() {
        // Returns a one-element array holding the action string this screen declares to its base
        // class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog after base teardown; the override below checks isShowing, so
        // nothing happens when no dialog is up.
        super.onDestroy();
        dismissCommonDialog();
    }

    @Override
    public void setUpView() {
        // Binds every row view to its field. setUpListeners and all later callbacks dereference
        // these fields, so these lookups have to run before them.
        cslArea = findViewById(R.id.ai_area_alarm_switch_layout);
        cslCross = findViewById(R.id.ai_cross_alarm_switch_layout);
        cslPassenger = findViewById(R.id.ai_passenger_alarm_switch_layout);
        cslOffDuty = findViewById(R.id.ai_off_duty_alarm_switch_layout);
        cslFire = findViewById(R.id.ai_fire_alarm_switch_layout);
        cslPeopleTrack = findViewById(R.id.ai_people_track_switch_layout);

        mMsgArrow = findViewById(R.id.ai_alarm_msg_interval);

        mAreaSensitiveArrow = findViewById(R.id.ai_area_alarm_sharp);
        mAreaTimeArrow = findViewById(R.id.ai_area_alarm_time);
        mAreaPolygonArrow = findViewById(R.id.ai_area_alarm_area);
        mAreaLightArrow = findViewById(R.id.ai_area_alarm_light);

        mOutSensitiveArrow = findViewById(R.id.ai_cross_alarm_sharp);
        mOutTimeArrow = findViewById(R.id.ai_cross_alarm_time);
        mOutPolygonArrow = findViewById(R.id.ai_cross_alarm_area);
        mOutLightArrow = findViewById(R.id.ai_cross_alarm_light);

        mTrackLightArrow = findViewById(R.id.ai_poeple_track_light);

        mPassengerSensitiveArrow = findViewById(R.id.ai_passenger_alarm_sharp);
        mPassengerTimeArrow = findViewById(R.id.ai_passenger_alarm_time);
        mPassengerPolygonArrow = findViewById(R.id.ai_passenger_alarm_area);
        mPassengerWelcomeVoice = findViewById(R.id.ai_passenger_welcome_voice);
        mPassengerFlowsQuery = findViewById(R.id.ai_passenger_flows_query);

        mOffDutySensitiveArrow = findViewById(R.id.ai_off_duty_alarm_sharp);
        mOffDutyTimeArrow = findViewById(R.id.ai_off_duty_alarm_time);
        mOffDutyPolygonArrow = findViewById(R.id.ai_off_duty_alarm_area);
        mOffDutyLightArrow = findViewById(R.id.ai_off_duty_alarm_light);
        mOffDutyQueryArrow = findViewById(R.id.ai_off_duty_alarm_query);

        mFireSensitiveArrow = findViewById(R.id.ai_fire_alarm_sharp);
        mFireTimeArrow = findViewById(R.id.ai_fire_alarm_time);
        mFirePolygonArrow = findViewById(R.id.ai_fire_alarm_area);
        mFireLightArrow = findViewById(R.id.ai_fire_alarm_light);

        mPeopleSensitiveArrow = findViewById(R.id.ai_people_track_sharp);
        mPeopleTimeArrow = findViewById(R.id.ai_people_track_time);
        mPeopleNursingArrow = findViewById(R.id.ai_people_track_nursing);
        mPeopleCorrectionArrow = findViewById(R.id.ai_people_track_correction);
        mEmailArrow = findViewById(R.id.ai_email);
        mFtpArrow = findViewById(R.id.ai_ftp);
    }

    @Override
    public void setUpListeners() {
        setCommonTitle(R.string.intelligent_AI_management);
        // The device id must arrive in the intent; FList then supplies the device record used by
        // every IPC, NVR, HVR and four-device check.
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 1);
        info = FList.getInstance().getDevice(mDid);
        // The message-interval row is offered only for IPC devices.
        if (!DeviceUtils.isIPC(info)) mMsgArrow.setVisibility(View.GONE);
        mMsgArrow.setOnClickListener(this);
        // Preferences and the database manager are created here, before init, because the nursing
        // dialog and its result handler read both.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        manager = new DatabaseManager(this);

        mAreaSensitiveArrow.setOnClickListener(this);
        mAreaTimeArrow.setOnClickListener(this);
        mAreaPolygonArrow.setOnClickListener(this);
        mAreaLightArrow.setOnClickListener(this);

        mOutSensitiveArrow.setOnClickListener(this);
        mOutPolygonArrow.setOnClickListener(this);
        mOutTimeArrow.setOnClickListener(this);
        mOutLightArrow.setOnClickListener(this);

        mTrackLightArrow.setOnClickListener(this);

        mOffDutyTimeArrow.setOnClickListener(this);

        mPassengerSensitiveArrow.setOnClickListener(this);
        mPassengerTimeArrow.setOnClickListener(this);
        mPassengerPolygonArrow.setOnClickListener(this);
        mPassengerWelcomeVoice.setOnClickListener(this);
        mPassengerFlowsQuery.setOnClickListener(this);

        mOffDutySensitiveArrow.setOnClickListener(this);
        mOffDutyTimeArrow.setOnClickListener(this);
        mOffDutyPolygonArrow.setOnClickListener(this);
        mOffDutyLightArrow.setOnClickListener(this);
        mOffDutyQueryArrow.setOnClickListener(this);

        mFireSensitiveArrow.setOnClickListener(this);
        mFireTimeArrow.setOnClickListener(this);
        mFirePolygonArrow.setOnClickListener(this);
        mFireLightArrow.setOnClickListener(this);

        mPeopleSensitiveArrow.setOnClickListener(this);
        mPeopleTimeArrow.setOnClickListener(this);
        mPeopleNursingArrow.setOnClickListener(this);
        mPeopleCorrectionArrow.setOnClickListener(this);

        mEmailArrow.setOnClickListener(this);
        mFtpArrow.setOnClickListener(this);
        // The person-tracking switch title is built at run time by putting AI in front of the
        // resource string.
        cslPeopleTrack.setSwitchName("AI" + getResources().getString(R.string.dev_people_track));
        // Starts the capability fetch; every feature request waits for its reply.
        init();
    }


    /**
     * Protected hook a subclass can override; here it only starts the capability fetch.
     */
    protected void init() {
        getCap();
    }


    protected void getCap() {
        // Opens the loading dialog that the per-feature fetches later close through
        // checkDismissDialog or dismissCommonDialog.
        showCommonDialog();
        AiCapHelper helper = new AiCapHelper(mCmdManager, mCmdHandler, mDid);
        helper.getCap(new CapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap, AiCap aiCap) {
                mDeviceCap = devCap;
                mAiCap = aiCap;
                if (mDeviceCap != null && mAiCap != null) {
                    // Example: a capability TimeMode of 1 keeps TimeMode false and the
                    // seven-string schedule path; 0, 2 or any other value sets it true and
                    // switches the time rows to the slot-list screens.
                    if (devCap.TimeMode == 1) {
                        TimeMode = false;
                    } else {
                        TimeMode = true;
                    }
                    // Email and FTP setup runs first, then initData starts the feature fetches.
                    initInternationalSetting();
                    initData();
                }
            }

            @Override
            public void onFailed() {
                // On failure the dialog is closed, the base class's showDefault is shown and no
                // feature fetch is started.
                dismissCommonDialog();
                showDefault();
            }
        });
    }

    protected void initInternationalSetting() {
        //非国内版本,那么就获取邮箱和ftp
        if (ErpCustom.isServerNotChina() && mDeviceCap != null) {
            // Runs only when ErpCustom.isServerNotChina() holds and a capability set is loaded,
            // because both setups read mDeviceCap.
            initEmail();
            initFtp();
        }
    }

    protected void initEmail() {
        // The email row shows when the device supports email and either isShakingHead is the text
        // "true" in any case or EmailV2 is set. Example: Email true, isShakingHead "TRUE", EmailV2
        // false shows the row, while Email false hides it whatever the other two say.
        boolean show = mDeviceCap.Email && ("true".equalsIgnoreCase(mDeviceCap.isShakingHead) || mDeviceCap.EmailV2);

        UIUtils.setVisibility(mEmailArrow, show);

        // With the row hidden, no request is sent and no dedicated click listener is installed.
        if (!show) return;

        CmdEmail cmdEmail = new CmdEmail(mCmdManager);
        cmdEmail.getEmail(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // An email counts as bound only when parsing succeeded and both the SMTP server
                // and the sender address are non-empty; otherwise the row shows the not_bind text.
                mEmail = XmlUtils.parseEmail(xml);
                if (mEmail == null || TextUtils.isEmpty(mEmail.smtpServer) || TextUtils.isEmpty(mEmail.senderAdd)) {
                    mEmailArrow.setValue(getText(R.string.not_bind).toString());
                } else {
                    mEmailArrow.setValue(mEmail.senderAdd);
                }
                return true;
            }
        });

        // Replaces the listener set in setUpListeners, which would reach onClick where no case
        // handles this row. The bound test is repeated at tap time, so it reflects mEmail as later
        // changed by onActivityResult.
        mEmailArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = FList.getInstance().getPosition(mDid);

                if (mEmail == null || TextUtils.isEmpty(mEmail.smtpServer) || TextUtils.isEmpty(mEmail.senderAdd)) {
                    // Unbound: opens the binding form; its result arrives as REQUEST_CODE_EMAIL
                    // with the new settings in the mEmail extra.
                    Intent intent = new Intent(mContext, DeviceConfigActivity.class);
                    intent.putExtra("isShakingHead", true);
                    intent.putExtra("isEmailV2", true);
                    intent.putExtra("title", getString(R.string.email_alarm_setting));
                    intent.putExtra("tag", "tag_email");
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_CODE_EMAIL);
                } else {
                    // Bound: opens the unbind screen with the current settings; on RESULT_OK the
                    // row returns to not_bind.
                    Intent intent = new Intent(mContext, DeviceConfigActivity.class);
                    intent.putExtra("tag", "tag_email_unbound");
                    intent.putExtra("mEmail", mEmail);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_CODE_EMAIL_UNBIND);
                }
            }
        });
    }

    protected void initFtp() {
        // Row visibility follows the FTP capability flag; with FTP unsupported neither the request
        // nor the dedicated listener is set up.
        UIUtils.setVisibility(mFtpArrow, mDeviceCap.FTP);

        if (!mDeviceCap.FTP) return;

        CmdFtp cmdFtp = new CmdFtp(mCmdManager);
        cmdFtp.getFtp(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                FTP ftp = XmlUtils.parseFTP(responseXml);
                if (ftp != null) {
                    // The label reflects the device's enable flag; a reply that fails to parse
                    // leaves the label as it was.
                    mFtpArrow.setValue(ftp.enable ? getString(R.string.dev_email_enable) : getString(R.string.off));
                }
                return true;
            }
        });

        // Also replaces the generic listener; the FTP screen reports back only an ftp_enable
        // boolean, read in onActivityResult.
        mFtpArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = FList.getInstance().getPosition(mDid);
                Intent intent = new Intent(mContext, DeviceConfigActivity.class);
                intent.putExtra("tag", "tag_ftp");
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_FTP);
            }
        });

    }

    /**
     * Support checks read the AI capability tree; with no capability set yet each returns false,
     * which hides the section and skips its fetch.
     */
    protected boolean isSupportElectronic() {
        if (mAiCap == null) return false;
        return mAiCap.smartDetect.electronicFence.support;//电子围栏
    }


    protected boolean isSupportCross() {
        if (mAiCap == null) return false;
        return mAiCap.smartDetect.traversePlane.support;//越界侦测
    }


    protected boolean isSupportPassenger() {
        if (mAiCap == null) return false;
        return mAiCap.smartDetect.passengerFlowStatics.support;
    }


    protected boolean isSupportOffDuty() {
        if (mAiCap == null) return false;
        return mAiCap.smartDetect.offDutyDetect.support;
    }


    /**
     * Person tracking also requires an IPC device, so on other device types the tracking section
     * stays hidden even when the capability reports support.
     */
    protected boolean isSupportPeopleTrack() {
        if (mAiCap == null) return false;

        return mAiCap.smartDetect.objectTrack.support && DeviceUtils.isIPC(info);
    }

    /**
     * Null-safe version test: true only when the electronic-fence capability reports version 2,
     * which selects the V2 get command.
     */
    protected boolean isGetV2() {
        return mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null
                && mAiCap.smartDetect.electronicFence.version == 2;
    }

    /**
     * Count of feature fetches the loading dialog still waits for; initData sets it and
     * checkDismissDialog decrements it.
     */
    private int alarmInterfaceIndex;

    protected void initData() {
        // Switches are prepared before any request goes out, so replies can call setChecked on
        // sections that are already shown and initialised.
        initSwitch();
        getAlarmMsgInterval();
        // Example: with area and cross supported the counter reaches 2; an area reply with enable
        // false brings it to 1 and keeps the dialog, then the cross reply brings it to 0 and
        // closes it. A parsed passenger reply closes the dialog directly instead of decrementing.
        alarmInterfaceIndex = 0;
        if (isSupportElectronic()) {
            alarmInterfaceIndex++;
            getElectronDence();
        }

        if (isSupportCross()) {
            alarmInterfaceIndex++;
            getCrossBorder();
        }

        if (isSupportPassenger()) {
            alarmInterfaceIndex++;
            getPassengerData();
        }

        if (isSupportOffDuty()) {
            alarmInterfaceIndex++;
            getOffDutyDetectUIDesignCfg();
        }

        // Tracking counts as one fetch although three requests go out; only the
        // getIntelligentTrack reply decrements the counter, while the preset and calibration
        // replies only fill their rows.
        if (isSupportPeopleTrack()) {
            alarmInterfaceIndex++;
            getIntelligentTrack();
            getWatchCarePreset();
            getCalibration();
        }
    }


    /**
     * Each collapsible section is shown only for a supported feature and starts unchecked and
     * collapsed until its fetch reports the device's enable state.
     */
    protected void initSwitch() {

        UIUtils.setVisibility(cslArea, isSupportElectronic());
        UIUtils.setVisibility(cslCross, isSupportCross());
        UIUtils.setVisibility(cslPassenger, isSupportPassenger());
        UIUtils.setVisibility(cslOffDuty, isSupportOffDuty());
        UIUtils.setVisibility(cslPeopleTrack, isSupportPeopleTrack());

        initCollapsibleSwitch(cslArea, false);
        initCollapsibleSwitch(cslCross, false);
        initCollapsibleSwitch(cslPassenger, false);
        initCollapsibleSwitch(cslOffDuty, false);
        initCollapsibleSwitch(cslPeopleTrack, false);

        // A tap does not flip the switch itself: the model's enable is set to the opposite of what
        // the switch shows and the model is saved, and setSwitchChecked flips the display only
        // after the device accepts. With no model loaded the tap does nothing.
        cslArea.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (electronicDenceUIDesignCfgInfo != null) {
                    showCommonDialog();
                    electronicDenceUIDesignCfgInfo.enable = !cslArea.isChecked();
                    setElectronDence(electronicDenceUIDesignCfgInfo, true);
                }
            }
        });

        cslCross.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCrossBorder != null) {
                    showCommonDialog();
                    mCrossBorder.setEnable(!cslCross.isChecked());
                    setCrossBorder(mCrossBorder, true);
                }
            }
        });

        cslPassenger.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPassengerFlowInfo != null) {
                    showCommonDialog();
                    mPassengerFlowInfo.enable = !cslPassenger.isChecked();
                    savePassengerFlowData(mPassengerFlowInfo, true);
                }
            }
        });

        cslOffDuty.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offDutyDetectUIDesignCfg != null) {
                    showCommonDialog();
                    offDutyDetectUIDesignCfg.enable = !cslOffDuty.isChecked();
                    putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfg, true);
                }
            }
        });

        cslPeopleTrack.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intelligentTrackInfo != null) {
                    showCommonDialog();
                    intelligentTrackInfo.enable = !cslPeopleTrack.isChecked();
                    setIntelligentTrack(intelligentTrackInfo, true);
                }
            }
        });
    }

    /**
     * Passes the same flag to setChecked and collapse, so one call sets both the switch state and
     * the section state.
     */
    protected void initCollapsibleSwitch(CollapsibleSwitchLayout cslArea, boolean isOpen) {
        cslArea.setChecked(isOpen);
        cslArea.collapse(isOpen);
    }

    /**
     * Passenger configuration is parsed with EasyGson.fromXml, unlike the other features, which go
     * through ModelConverter.
     */
    protected void getPassengerData() {
        CmdPassengerFlowStatistics cmd = new CmdPassengerFlowStatistics(mCmdManager);
        cmd.getPassengerFlowStatisticsUIDesignCfg(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                LogUtils.e("rzk", "getPassengerFlowStatisticsUIDesignCfg responseXml: " + xml);
                mPassengerFlowInfo = EasyGson.fromXml(xml, PassengerFlowInfo.class);
                // A parsed reply closes the dialog outright rather than through
                // checkDismissDialog, so it does not decrement alarmInterfaceIndex; a failed
                // parse, a status reply or a timeout does decrement it.
                if (null != mPassengerFlowInfo) {
                    cslPassenger.setChecked(mPassengerFlowInfo.enable);
                    dismissCommonDialog();
                    // TimeMode picks the label updater; the TimeMode2 updater itself falls back to
                    // the seven-string one when the slot list is missing.
                    if (TimeMode) {
                        upPassengerTimeUITimeMode2();
                    } else {
                        updatePassengerDataUI();
                    }
                } else {
                    checkDismissDialog(false);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                checkDismissDialog(false);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkDismissDialog(false);
            }
        });
    }


    /**
     * Redraws the passenger sensitivity and then the time label from the held model; nothing
     * happens while it is null.
     */
    public void updatePassengerDataUI() {
        if (null != mPassengerFlowInfo) {
            showSensitive(mPassengerFlowInfo.sensitivity, SENSITIVE_PASSENGER);

            upPassengerTimeUI();
        }
    }

    /**
     * AlarmTimeViewModel.getTimeType returns 0 for no label and otherwise a string resource id
     * that is passed straight to getString. Without a slot list the older seven-string path is
     * used instead.
     */
    private void upPassengerTimeUITimeMode2() {
        if (mPassengerFlowInfo != null && mPassengerFlowInfo.schedTimeSlotBean != null) {
            int timeType = AlarmTimeViewModel.getTimeType(mPassengerFlowInfo.schedTimeSlotBean.schedTimeSlotList);
            if (timeType == 0) {
                mPassengerTimeArrow.setValue("");
            } else {
                mPassengerTimeArrow.setValue(getString(timeType));
            }
            showSensitive(mPassengerFlowInfo.sensitivity, SENSITIVE_PASSENGER);
        } else {
            upPassengerTimeUI();
        }
    }

    private void upPassengerTimeUI() {
        if (null != mPassengerFlowInfo && null != mPassengerFlowInfo.schedule && null != mPassengerFlowInfo.schedule.timeBlockList) {
            // The category is chosen in the order all-day, daylight, night, custom. Example: seven
            // DAYLIGHT strings give TYPE_DAY and the alarm_only_day label, while six DAYLIGHT
            // strings and one ALLDAY give TYPE_CUSTOM. The result stays in passengerType for the
            // timing screen and for allDay on the next seven-string save.
            ArrayList<String> timeBlockList = getPassengerList(mPassengerFlowInfo);

            // 全天
            if (checkDayAllMode(timeBlockList)) {
                passengerType = TYPE_ALL_DAY;
            }
            // 白天
            else if (checkDaylightMode(timeBlockList)) {
                passengerType = TYPE_DAY;
            }
            // 夜晚
            else if (checkNightMode(timeBlockList)) {
                passengerType = TYPE_NIGHT;
            }
            // 自定义
            else {
                passengerType = TYPE_CUSTOM;
            }

            switch (passengerType) {
                case TYPE_ALL_DAY:
                    mPassengerTimeArrow.setValue(getString(R.string.alarm_all_day));
                    break;
                case TYPE_DAY:
                    mPassengerTimeArrow.setValue(getString(R.string.alarm_only_day));
                    break;
                case TYPE_NIGHT:
                    mPassengerTimeArrow.setValue(getString(R.string.alarm_only_night));
                    break;
                case TYPE_CUSTOM:
                    mPassengerTimeArrow.setValue(getString(R.string.alarm_custom));
                    break;
            }

        }
    }

    /**
     * Sends the whole passenger model as XML. isSwitch tells the success path to flip the
     * passenger switch, and any success re-fetches every feature through saveAIOTSuccess(true).
     */
    protected void savePassengerFlowData(PassengerFlowInfo passengerFlowInfo, final boolean isSwitch) {
        showCommonDialog();
        String xml = PutXMLString.getPassengerFlowXml(passengerFlowInfo, false);
        CmdPassengerFlowStatistics cmd = new CmdPassengerFlowStatistics(mCmdManager);
        cmd.setPassengerFlowStatisticsUIDesignCfg(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                if (isSwitch) {
                    setSwitchChecked(AiType.PASSENGER);
                }
                saveAIOTSuccess(true);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                saveAIOTFailed();
            }
        });
    }


    /**
     * Two independent requests: the detection configuration, which refreshes the fire time and
     * sensitivity labels, and the extra settings kept as mFireVoiceInfo. Status replies and
     * timeouts are absorbed without touching the dialog or the counter.
     */
    protected void getFireData() {
        CmdFireDetectCfgInfo cmd = new CmdFireDetectCfgInfo(mCmdManager);
        cmd.getFireDetectCfgInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                LogUtils.e("rzk", "getPassengerFlowStaticsExCfg responseXml: " + xml);
                mFireDetectInfo = EasyGson.fromXml(xml, FireDetectInfo.class);
                updateFireTimeUi();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                return true;
            }
        });
        cmd.getFireDetectExInfo(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                LogUtils.e("rzk", "getPassengerFlowStaticsExCfg responseXml: " + xml);
                mFireVoiceInfo = EasyGson.fromXml(xml, FireVoiceInfo.class);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                return true;
            }
        });


    }

    /**
     * Success means statusCode "0"; any other code or a timeout reports failure. Success
     * re-fetches every feature, so the fire labels are redrawn from the device.
     */
    protected void saveFireDetectData(FireDetectInfo fireDetectInfo, final boolean isSwitch) {
        showCommonDialog();
        String xml = PutXMLString.getFireDetectXml(fireDetectInfo);
        CmdFireDetectCfgInfo cmd = new CmdFireDetectCfgInfo(mCmdManager);
        cmd.setFireDetectCfgInfo(mDid, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS data, Intent intent) {
                if (TextUtils.equals(data.statusCode, "0")) {
                    saveAIOTSuccess(true);
                } else {
                    saveAIOTFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveAIOTFailed();
            }
        });
    }

    /**
     * Sends the extra fire settings; a status of "0" reports success without re-fetching.
     */
    private void saveFireVoiceData(FireVoiceInfo fireVoiceInfo) {
        dismissCommonDialog();
        String xml = PutXMLString.getFireVoiceXml(fireVoiceInfo);
        CmdFireDetectCfgInfo cmd = new CmdFireDetectCfgInfo(mCmdManager);
        cmd.setFireDetectExInfo(mDid, xml, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                if (TextUtils.equals(data.statusCode, "0")) {
                    saveAIOTSuccess(false);
                } else {
                    saveAIOTFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveAIOTFailed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ai_alarm_msg_interval://消息推送
                initAlarmMsgInterval2();
                break;
            case R.id.ai_area_alarm_sharp:
                // 区域报警-灵敏度
                sensitiveType = SENSITIVE_ELEC;
                showSensitivePop();
                break;
            // Area and cross time rows take three paths: an IPC device with isIPC false uses the
            // slot-list screen in TimeMode or RecordTimeActivity with the seven day strings
            // otherwise, and any other device goes to AIManagerTimingActivity.
            case R.id.ai_area_alarm_time:
                // 区域报警-时间段
                if (DeviceUtils.isIPC(info) && !isIPC) {
                    if (TimeMode) {
                        startTimeActivity(AI_AREA_TIME);
                    } else {
                        startTimeActivity(AREA_TIME, getAreaList(electronicDenceUIDesignCfgInfo));
                    }
                } else {
                    startTimingActivityForResult(AREA_TIME);
                }
                break;
            // The area editor receives the area model and returns the edited one under the same
            // extra name.
            case R.id.ai_area_alarm_area:
                // 区域报警-配置区域
                startAreaAlarmActivity();
                break;
            // Each light row passes its jumpType so the light screen receives the matching model
            // in the obj extra.
            case R.id.ai_area_alarm_light:
                // 区域报警-警戒灯
                startVoiceLightActivity(FList.getInstance().getDeviceInfoById(mDid), AI_JUMP_TYPE_ELEC);
                break;
            case R.id.ai_cross_alarm_sharp:
                // 越界检测-灵敏度
                sensitiveType = SENSITIVE_CROSS;
                showSensitivePop();
                break;
            case R.id.ai_cross_alarm_time:
                // 越界检测-时间段
                if (DeviceUtils.isIPC(info) && !isIPC) {
                    if (TimeMode) {
                        startTimeActivity(AI_CROSS_BORDER_TIME);
                    } else {
                        startTimeActivity(CROSS_TIME, getCrossList(mCrossBorder));
                    }
                } else {
                    startTimingActivityForResult(CROSS_TIME);
                }
                break;
            // startAreaActivity opens the cross editor only when a cross model is loaded.
            case R.id.ai_cross_alarm_area:
                // 越界检测-配置区域
                startAreaActivity();
                break;
            case R.id.ai_cross_alarm_light:
                // 越界检测-警戒灯
                startVoiceLightActivity(FList.getInstance().getDeviceInfoById(mDid), AI_JUMP_TYPE_CROSS);
                break;
            case R.id.ai_off_duty_alarm_sharp:
                // 离岗检测-灵敏度
                sensitiveType = SENSITIVE_OFF_DUTY;
                showSensitivePop();
                break;
            // Off-duty has no RecordTimeActivity path: outside TimeMode it goes to the timing
            // screen.
            case R.id.ai_off_duty_alarm_time:
                // 离岗检测-时间段
                if (TimeMode) {
                    startTimeActivity(AI_OFF_DUTY_TIME);
                } else {
                    startTimingActivityForResult(OFF_DUTY_TIME);
                }
                break;
            case R.id.ai_off_duty_alarm_area:
                // 离岗检测-配置区域
                toOffDutyAreaPage();
                break;
            case R.id.ai_off_duty_alarm_light:
                // 离岗检测-警戒灯
                startVoiceLightActivity(FList.getInstance().getDeviceInfoById(mDid), AI_JUMP_TYPE_DUTY);
                break;
            case R.id.ai_off_duty_alarm_query:
                // 离岗检测-离岗查询
                startLeaveThePostActivity();
                break;
            case R.id.ai_passenger_alarm_sharp:
                // 客流统计-灵敏度
                sensitiveType = SENSITIVE_PASSENGER;
                showSensitivePop();
                break;
            // Passenger and person-tracking time rows ignore the device type and choose only by
            // TimeMode.
            case R.id.ai_passenger_alarm_time:
                // 客流统计-时间段
                if (TimeMode) {
                    startTimeActivity(AI_PASSENGER_TIME);
                } else {
                    startTimeActivity(PASSENGER_TIME, getPassengerList(mPassengerFlowInfo));
                }
                break;
            case R.id.ai_passenger_alarm_area:
                // 客流统计-配置区域
                toPassengerAreaPage();
                break;
            // Welcome voice and flow query open their own screens; only the welcome screen reports
            // back, through the passenger request code.
            case R.id.ai_passenger_welcome_voice:
                toPassengerWelcomePage();
                break;
            case R.id.ai_passenger_flows_query:
                toPassengerFlowsQueryPage();
                break;
            case R.id.ai_fire_alarm_sharp:
                // 火焰检测-灵敏度
                sensitiveType = SENSITIVE_FIRE;
                showSensitivePop();
                break;
            // Fire has no TimeMode screen; its time row splits only on the IPC test.
            case R.id.ai_fire_alarm_time:
                // 火焰检测-时间段
                if (DeviceUtils.isIPC(info) && !isIPC) {
                    startTimeActivity(FIRE_TIME, getFireList(mFireDetectInfo));
                } else {
                    startTimingActivityForResult(FIRE_TIME);
                }
                break;
            case R.id.ai_fire_alarm_area:
                // 火焰检测-配置区域
                toFireAreaPage();
                break;
            case R.id.ai_fire_alarm_light:
                // 火焰检测-警戒灯
                startVoiceLightActivity(FList.getInstance().getDeviceInfoById(mDid), AI_JUMP_TYPE_FIRE);
                break;
            case R.id.ai_people_track_sharp:
                // 人形追踪-灵敏度
                sensitiveType = SENSITIVE_PEOPLE;
                showSensitivePop();
                break;

            case R.id.ai_poeple_track_light://人形追踪警戒灯
                startVoiceLightActivity(FList.getInstance().getDeviceInfoById(mDid), AI_JUMP_TYPE_TRACK);
                break;
            case R.id.ai_people_track_time:
                // 人形追踪-时间段
                if (TimeMode) {
                    startTimeActivity(AI_PERSON_TRACK_TIME);
                } else {
                    startTimeActivity(PEOPLE_TIME, getPeopleList(intelligentTrackInfo));
                }
                break;
            // The nursing dialog and the correction popup are built fresh from the current preset
            // and calibration state on each tap.
            case R.id.ai_people_track_nursing:
                // 人形追踪-看护位
                showPeopleDialog();
                break;
            case R.id.ai_people_track_correction:
                // 人形追踪-校正周期
                showCorrectionPop();
                break;
        }
    }

    /**
     * Flips the switch of the feature whose save just succeeded and unchecks every other switch
     * that is on. Example: area on, passenger off, type PASSENGER gives area off and passenger on.
     * The re-fetch started by saveAIOTSuccess(true) then sets each switch from the device's own
     * enable value.
     */
    protected void setSwitchChecked(AiType type) {
        if (type == AiType.AREA) {
            cslArea.setChecked(!cslArea.isChecked());
        } else if (cslArea.isChecked()) {
            cslArea.setChecked(false);
        }
        if (type == AiType.CROSS) {
            cslCross.setChecked(!cslCross.isChecked());
        } else if (cslCross.isChecked()) {
            cslCross.setChecked(false);
        }
        if (type == AiType.PASSENGER) {
            cslPassenger.setChecked(!cslPassenger.isChecked());
        } else if (cslPassenger.isChecked()) {
            cslPassenger.setChecked(false);
        }

        if (type == AiType.OFF_DUTY) {
            cslOffDuty.setChecked(!cslOffDuty.isChecked());
        } else if (cslOffDuty.isChecked()) {
            cslOffDuty.setChecked(false);
        }

        if (type == AiType.PEOPLE) {
            cslPeopleTrack.setChecked(!cslPeopleTrack.isChecked());
        } else if (cslPeopleTrack.isChecked()) {
            cslPeopleTrack.setChecked(false);
        }
    }

    /**
     * Identifies the five switch sections handled by setSwitchChecked; fire has no entry.
     */
    enum AiType {
        AREA, CROSS, PASSENGER, OFF_DUTY, PEOPLE
    }

    //人形追踪 - 看护位
    private void showPeopleDialog() {
        // The dialog is built once and reused, but the grid, its button listeners and the adapter
        // are rebuilt on every show so they reflect the current presets.
        if (dialog_nursing_position == null) {
            dialog_nursing_position = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_nursing_position);
            dialog_nursing_position.setCanceledOnTouchOutside(false);
            dialog_nursing_position.setCancelable(true);
        }
        dialog_nursing_position.show();

        RecyclerView listview = dialog_nursing_position.findViewById(R.id.listview);
        listview.setLayoutManager(new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false));
        String userName = session.getString("username", "");
        // Six fixed slots, positions 0 to 5, start empty; saved presets for this user and device
        // then replace the slot with the same position. Presets with any other position are
        // ignored, and when two share a position the later one in the list wins.
        List<PtzPresetPoint> mList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            PtzPresetPoint bean = new PtzPresetPoint(i);
            mList.add(bean);
        }
        List<PtzPresetPoint> ptzList = manager.getPtzList(userName, mDid);
        for (int i = 0; i < 6; i++) {
            for (PtzPresetPoint bean : ptzList) {
                if (bean.position == i) {
                    mList.set(i, bean);
                }
            }
        }
        // Only the confirmed slot is marked selected, and only when it has a saved image;
        // nursingPosition -1 selects nothing.
        for (int i = 0; i < mList.size(); i++) {
            if (i == nursingPosition) {
                if (!TextUtils.isEmpty(mList.get(nursingPosition).imgUrl)) {
                    mList.get(nursingPosition).select = true;
                } else {
                    mList.get(nursingPosition).select = false;
                }
            } else {
                mList.get(i).select = false;
            }
        }

        dialog_nursing_position.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_nursing_position.dismiss();
            }
        });
        // Save sends the tapped slot; the dialog stays open until the device confirms.
        dialog_nursing_position.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommonDialog();
                putWatchCarePreset();
            }
        });
        // Set opens live view so a preset image can be stored; the TRACK_NURSING result then
        // rebuilds this grid.
        dialog_nursing_position.findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LiveOrBackActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("isPlayBack", false);
                intent.putExtra("isDeviceAIActivity", true);
                startActivityForResult(intent, TRACK_NURSING);
            }
        });
        mAdapter = new NursingPositionListAdapter(mContext, mList);
        mAdapter.setOnItemClickListener(new NursingPositionListAdapter.OnSceneClickListener() {
            @Override
            public void onSceneClick(View view, List<PtzPresetPoint> list, int position) {
                // Tapping only records the index; nothing is sent until Save.
                mAdapter.notifyDataSetChanged();
                nursingPositionClick = position;
            }
        });
        listview.setAdapter(mAdapter);

    }

    /**
     * Reads the device's nursing preset index. Preset must hold a decimal integer for parseInt;
     * values above 5 are clamped to 5, the last slot, and the label is one-based, so "2" shows as
     * item_scene followed by 3. A negative value is stored but leaves the label untouched.
     */
    protected void getWatchCarePreset() {
        CmdSerialCallback c = new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                preset = XmlUtils.parseWatchCarePreset(xml);
                if (preset != null) {
                    if (!TextUtils.isEmpty(preset.Preset)) {
                        nursingPosition = Integer.parseInt(preset.Preset);
                        if (nursingPosition > 5) {
                            nursingPosition = 5;
                        }
                        if (nursingPosition >= 0) {
                            mPeopleNursingArrow.setValue(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                        }
                    }
                }
                return true;
            }


            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };

        CmdPeopleDetect cmd = new CmdPeopleDetect(mCmdManager);
        cmd.getWatchCarePreset(mDid, mChannel, c);
    }


    /**
     * Sends nursingPositionClick as decimal text, which is -1 when nothing was tapped. Only status
     * "0" commits the tap into nursingPosition, closes the dialog and relabels the row, blank for
     * -1; no re-fetch follows.
     */
    protected void putWatchCarePreset() {
        ResponseStatusCallback r = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS data, Intent intent) {
                if (TextUtils.equals(data.statusCode, "0")) {
                    nursingPosition = nursingPositionClick;
                    if (dialog_nursing_position != null) {
                        dialog_nursing_position.dismiss();
                    }
                    if (nursingPosition >= 0) {
                        mPeopleNursingArrow.setValue(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                    } else {
                        mPeopleNursingArrow.setValue("");
                    }
                    saveAIOTSuccess(false);
                } else {
                    saveAIOTFailed();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                saveAIOTFailed();
            }
        };

        CmdPeopleDetect cmd = new CmdPeopleDetect(mCmdManager);
        cmd.putWatchCarePreset(mDid, mChannel, PutXMLString.getWatchCarePreset(nursingPositionClick + ""), r);
    }

    /**
     * Request codes for the slot-list time screens used in TimeMode. startTimeActivity(int)
     * switches on them, and onActivityResult reads the returned model from the "info" extra under
     * the same codes.
     */
    private static final int AI_PERSON_TRACK_TIME = 245;
    private static final int AI_OFF_DUTY_TIME = 244;
    private static final int AI_CROSS_BORDER_TIME = 242;
    private static final int AI_PASSENGER_TIME = 246;
    private static final int AI_AREA_TIME = 243;

    /**
     * Passes the whole feature model as "info" and uses the type as the request code, so the
     * result comes back to the matching AI_ case. An unknown type returns without starting
     * anything.
     */
    private void startTimeActivity(int type) {
        Intent intent = null;
        switch (type) {
            case AI_PERSON_TRACK_TIME:
                intent = new Intent(mContext, PersonTimeActivity.class);
                intent.putExtra("info", intelligentTrackInfo);
                break;
            case AI_OFF_DUTY_TIME:
                intent = new Intent(mContext, OffDutyTimeActivity.class);
                intent.putExtra("info", offDutyDetectUIDesignCfg);
                break;
            case AI_CROSS_BORDER_TIME:
                intent = new Intent(mContext, CrossTimeActivity.class);
                intent.putExtra("info", mCrossBorder);
                break;
            case AI_PASSENGER_TIME:
                intent = new Intent(mContext, PassengerTimeActivity.class);
                intent.putExtra("info", mPassengerFlowInfo);
                break;
            case AI_AREA_TIME:
                intent = new Intent(mContext, AreaTimeActivity.class);
                intent.putExtra("info", electronicDenceUIDesignCfgInfo);
                break;
            default:
                return;
        }
        intent.putExtra("did", mDid);
        startActivityForResult(intent, type);
    }

    /**
     * Opens the generic record-time screen with the seven day strings and a fixed type of 3; the
     * tag becomes the request code. The list is empty when the model or its schedule is missing,
     * and a returned "record" list of exactly seven entries is copied into the model in
     * onActivityResult.
     */
    private void startTimeActivity(int type, ArrayList<String> record) {
        Intent Wintent = new Intent(mContext, RecordTimeActivity.class);
        Wintent.putStringArrayListExtra("record_time", record);
        Wintent.putExtra("type", 3);
        startActivityForResult(Wintent, type);
    }


    /**
     * Four-device models get their own editor; both editors use REQUEST_CODE_AREA_PASSENGER, whose
     * result replaces mPassengerFlowInfo from passenger_flow_info.
     */
    protected void toPassengerAreaPage() {
        if (DeviceUtils.isFourDevice(info)) { // 四线设备单独处理
            Intent intent = new Intent(mContext, AIManagerPassengerAreaFourActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("passenger_flow_info", mPassengerFlowInfo);
            startActivityForResult(intent, REQUEST_CODE_AREA_PASSENGER);
        } else {
            Intent intent = new Intent(mContext, AIManagerPassengerAreaActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("passenger_flow_info", mPassengerFlowInfo);
            startActivityForResult(intent, REQUEST_CODE_AREA_PASSENGER);
        }
    }

    /**
     * Uses the same request code as the passenger area editor, so a RESULT_OK from this screen is
     * also handled by reading passenger_flow_info.
     */
    protected void toPassengerWelcomePage() {
        Intent intent = new Intent(mContext, WelcomeVoiceSetActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("TimeMode", TimeMode);
        intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
        intent.putExtra("channel", mChannel);
        intent.putExtra("mAiCap", mAiCap);
        startActivityForResult(intent, REQUEST_CODE_AREA_PASSENGER);
    }

    /**
     * The query screen is started without a request code, so no result comes back here.
     */
    private void toPassengerFlowsQueryPage() {
        Intent intent = new Intent(mContext, PassengerFlowActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("channel", mChannel);
        startActivity(intent);
    }


    /**
     * Four-device models get their own off-duty editor; both return the edited model as
     * off_duty_info under REQUEST_CODE_AREA_OFF_DUTY.
     */
    protected void toOffDutyAreaPage() {
        if (DeviceUtils.isFourDevice(info)) { // 四线设备单独处理
            Intent intent = new Intent(mContext, AIManagerOffDutyAreaFourActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("off_duty_info", offDutyDetectUIDesignCfg);
            startActivityForResult(intent, REQUEST_CODE_AREA_OFF_DUTY);
        } else {
            Intent intent = new Intent(mContext, AIManagerOffDutyAreaActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("off_duty_info", offDutyDetectUIDesignCfg);
            startActivityForResult(intent, REQUEST_CODE_AREA_OFF_DUTY);
        }
    }

    /**
     * The fire editor receives and returns the model as fire_detect_info.
     */
    protected void toFireAreaPage() {
        Intent intent = new Intent(mContext, AIManagerFireAreaActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("fire_detect_info", mFireDetectInfo);
        startActivityForResult(intent, REQUEST_CODE_AREA_FIRE);
    }

    /**
     * Builds the timing-screen intent with the feature's model, its current category as "type" and
     * the tag, keyed per feature. isGone is added for NVR or HVR devices or when isIPC is set, and
     * for off-duty and doll in every case. A value with no case still starts the screen with only
     * channel, did and jumpType; the value is also the request code.
     */
    protected void startTimingActivityForResult(int time) {
        Intent intent = new Intent(mContext, AIManagerTimingActivity.class);
        intent.putExtra("channel", mChannel);
        intent.putExtra("did", mDid);
        intent.putExtra("jumpType", "aiTiming");
        switch (time) {
            case AREA_TIME:
                intent.putExtra("electronicDenceUIDesignCfgInfo", electronicDenceUIDesignCfgInfo);
                intent.putExtra("type", areaType);
                intent.putExtra("tag", AREA_TIME);
                if (info != null && (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info) || isIPC)) {
                    intent.putExtra("isGone", true);
                }
                break;
            case CROSS_TIME:
                intent.putExtra("mCrossBorder", mCrossBorder);
                intent.putExtra("type", crossType);
                intent.putExtra("tag", CROSS_TIME);
                if (info != null && (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info) || isIPC)) {
                    intent.putExtra("isGone", true);
                }
                break;
            case PASSENGER_TIME:
                intent.putExtra("mPassengerFlowInfo", mPassengerFlowInfo);
                intent.putExtra("type", passengerType);
                intent.putExtra("tag", PASSENGER_TIME);
                if (info != null && (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info) || isIPC)) {
                    intent.putExtra("isGone", true);
                }
                break;
            case OFF_DUTY_TIME:
                intent.putExtra("offDutyDetectUIDesignCfg", offDutyDetectUIDesignCfg);
                intent.putExtra("type", offDutyType);
                intent.putExtra("tag", OFF_DUTY_TIME);
                intent.putExtra("isGone", true);
                break;
            case FIRE_TIME:
                intent.putExtra("mFireDetectInfo", mFireDetectInfo);
                intent.putExtra("type", fireType);
                intent.putExtra("tag", FIRE_TIME);
                if (info != null && (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info) || isIPC)) {
                    intent.putExtra("isGone", true);
                }
                break;
            case DOLL_TIME:
                intent.putExtra("mPolygonDetectPlanInfo", mPolygonDetectPlanInfo);
                intent.putExtra("type", dollType);
                intent.putExtra("tag", DOLL_TIME);
                intent.putExtra("isGone", true);
                intent.putExtra("isIpc", isIPC);
                break;

            case PEOPLE_TIME:
                intent.putExtra("intelligentTrackInfo", intelligentTrackInfo);
                intent.putExtra("type", peopleType);
                intent.putExtra("tag", PEOPLE_TIME);
                if (info != null && (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info) || isIPC)) {
                    intent.putExtra("isGone", true);
                }
                break;
        }

        startActivityForResult(intent, time);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nursing result is handled first and returns early; it runs on RESULT_OK whether or
        // not data is present.
        if (resultCode == Activity.RESULT_OK && requestCode == TRACK_NURSING) {
            String userName = session.getString("username", "");
            // Rebuilds the six slots the same way showPeopleDialog does, so a preset stored in
            // live view appears in the open grid; if the confirmed slot has no image, its row
            // label is cleared too.
            List<PtzPresetPoint> mList = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                PtzPresetPoint bean = new PtzPresetPoint(i);
                mList.add(bean);
            }
            List<PtzPresetPoint> ptzList = manager.getPtzList(userName, mDid);
            for (int i = 0; i < 6; i++) {
                for (PtzPresetPoint bean : ptzList) {
                    if (bean.position == i) {
                        mList.set(i, bean);
                    }
                }
            }
            for (int i = 0; i < mList.size(); i++) {
                if (i == nursingPosition) {
                    if (!TextUtils.isEmpty(mList.get(nursingPosition).imgUrl)) {
                        mList.get(nursingPosition).select = true;
                    } else {
                        mList.get(nursingPosition).select = false;
                        mPeopleNursingArrow.setValue("");
                    }
                } else {
                    mList.get(i).select = false;
                }
            }

            mAdapter.setList(mList);
            return;
        }
        // Every other result needs RESULT_OK and a data intent.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            switch (requestCode) {
                case AREA_TIME:
                    // A list of exactly seven strings means RecordTimeActivity returned day
                    // strings: they are copied into the model, the label is redrawn and the model
                    // is saved without a switch flip. Anything else means the timing screen
                    // returned the whole model, which replaces the field and is only redrawn here.
                    // The type is read first because the copy sets allDay from it, so TYPE_DAY
                    // gives allDay false.
                    ArrayList<String> time1 = data.getStringArrayListExtra("record");
                    areaType = data.getIntExtra("type", TYPE_ALL_DAY);
                    if (null == time1 || time1.size() != 7) { // 返回的是控件处理后的数据则需要二次单独处理
                        electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) data.getSerializableExtra("electronicDenceUIDesignCfgInfo");
                        updateAreaTimeUI();
                    } else {
                        getElectronicDenceUIDesignCfgInfo(time1);
                        updateAreaTimeUI();
                        setElectronDence(electronicDenceUIDesignCfgInfo, false);
                    }
                    break;
                case CROSS_TIME:
                    ArrayList<String> time2 = data.getStringArrayListExtra("record");
                    crossType = data.getIntExtra("type", TYPE_ALL_DAY);
                    if (null == time2 || time2.size() != 7) { // 返回的是控件处理后的数据则需要二次单独处理
                        mCrossBorder = (CrossBounderInfo) data.getSerializableExtra("mCrossBorder");
                        updateCrossTimeUI();
                    } else {
                        getCrossBorderInfo(time2);
                        updateCrossTimeUI();
                        setCrossBorder(mCrossBorder, false);
                    }
                    break;
                case PASSENGER_TIME:
                    ArrayList<String> time3 = data.getStringArrayListExtra("record");
                    passengerType = data.getIntExtra("type", TYPE_ALL_DAY);
                    if (null == time3 || time3.size() != 7) { // 返回的是控件处理后的数据则需要二次单独处理
                        mPassengerFlowInfo = (PassengerFlowInfo) data.getSerializableExtra("mPassengerFlowInfo");
                        upPassengerTimeUI();
                    } else {
                        getPassengerWelcomeInfo(time3);
                        upPassengerTimeUI();
                        savePassengerFlowData(mPassengerFlowInfo, false);
                    }
                    break;
                case OFF_DUTY_TIME:
                    // Off-duty, fire and doll results always come from the timing screen, so the
                    // returned model is taken as is and only redrawn.
                    offDutyType = data.getIntExtra("type", TYPE_ALL_DAY);
                    offDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) data.getSerializableExtra("offDutyDetectUIDesignCfg");
                    updateOffDutyDetectTimeUI();
                    break;
                case FIRE_TIME:
                    fireType = data.getIntExtra("type", TYPE_ALL_DAY);
                    mFireDetectInfo = (FireDetectInfo) data.getSerializableExtra("mFireDetectInfo");
                    updateFireTimeUi();
                    break;
                case DOLL_TIME:
                    dollType = data.getIntExtra("type", TYPE_ALL_DAY);
                    mPolygonDetectPlanInfo = (PolygonDetectPlanInfo) data.getSerializableExtra("mPolygonDetectPlanInfo");
                    updateDollTimeUI();
                    break;
                case PEOPLE_TIME:
                    ArrayList<String> time7 = data.getStringArrayListExtra("record");
                    peopleType = data.getIntExtra("type", TYPE_ALL_DAY);
                    if (null == time7 || time7.size() != 7) { // 返回的是控件处理后的数据则需要二次单独处理
                        intelligentTrackInfo = (IntelligentTrackInfo) data.getSerializableExtra("intelligentTrackInfo");
                        updatePeopleUI();
                    } else {
                        getIntelligentTrackInfo(time7);
                        updatePeopleUI();
                        setIntelligentTrack(intelligentTrackInfo, false);
                    }
                    break;
                // Slot-list screens return the edited model as "info"; it replaces the field and
                // the TimeMode2 label is redrawn, with no save from here.
                case AI_OFF_DUTY_TIME:
                    offDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) data.getSerializableExtra("info");
                    updateOffDutyDetectTimeUITimeMode2();
                    break;
                case AI_PERSON_TRACK_TIME:
                    intelligentTrackInfo = (IntelligentTrackInfo) data.getSerializableExtra("info");
                    updatePeopleUITimeMode2();
                    break;
                case AI_AREA_TIME:
                    electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) data.getSerializableExtra("info");
                    updateAreaTimeUITimeMode2();
                    break;
                case AI_CROSS_BORDER_TIME:
                    mCrossBorder = (CrossBounderInfo) data.getSerializableExtra("info");
                    updateCrossTimeUITimeMode2();
                    break;
                case AI_PASSENGER_TIME:
                    mPassengerFlowInfo = (PassengerFlowInfo) data.getSerializableExtra("info");
                    upPassengerTimeUITimeMode2();
                    break;
                // After unbinding the row reads not_bind, and mEmail becomes whatever the screen
                // returned, which decides the next tap's path in initEmail.
                case REQUEST_CODE_EMAIL_UNBIND:
                    mEmailArrow.setValue(getText(R.string.not_bind).toString());
                    mEmail = (EMAIL) data.getSerializableExtra("mEmail");
                    break;
                // The sender address is shown only when an EMAIL came back; otherwise the old
                // label stays.
                case REQUEST_CODE_EMAIL:
                    mEmail = (EMAIL) data.getSerializableExtra("mEmail");
                    if (mEmail != null) {
                        mEmailArrow.setValue(mEmail.senderAdd);
                    }
                    break;
                // The FTP screen returns only its enable state, with false as the default when the
                // extra is absent.
                case REQUEST_CODE_FTP:
                    if (data.getBooleanExtra("ftp_enable", false)) {
                        mFtpArrow.setValue(getString(R.string.dev_email_enable));
                    } else {
                        mFtpArrow.setValue(getString(R.string.off));
                    }
                    break;
                // Area editors return their edited model under the key they were given; labels are
                // not redrawn here.
                case REQUEST_CODE_AREA_ALARM:
                    electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) data.getSerializableExtra("Electronic");
                    break;
                case REQUEST_CODE_AREA_CROSS:
                    mCrossBorder = (CrossBounderInfo) data.getSerializableExtra("crossBorder");
                    break;
                case REQUEST_CODE_AREA_PASSENGER:
                    mPassengerFlowInfo = (PassengerFlowInfo) data.getSerializableExtra("passenger_flow_info");
                    break;
                case REQUEST_CODE_AREA_OFF_DUTY:
                    offDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) data.getSerializableExtra("off_duty_info");
                    break;
                case REQUEST_CODE_AREA_FIRE:
                    mFireDetectInfo = (FireDetectInfo) data.getSerializableExtra("fire_detect_info");
                    break;
                // The light screen returns whichever model it edited as obj; its runtime type
                // decides which field is replaced, and any other object, null included, changes
                // nothing.
                case REQUEST_CODE_AUDIO_LIGHT:
                    Serializable object = data.getSerializableExtra("obj");
                    if (object instanceof ElectronicDenceUIDesignCfgInfo) {
                        electronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) object;
                    } else if (object instanceof CrossBounderInfo) {
                        mCrossBorder = (CrossBounderInfo) object;
                    } else if (object instanceof OffDutyDetectUIDesignCfg) {
                        offDutyDetectUIDesignCfg = (OffDutyDetectUIDesignCfg) object;
                    } else if (object instanceof FireDetectInfo) {
                        mFireDetectInfo = (FireDetectInfo) object;
                    } else if (object instanceof IntelligentTrackInfo) {
                        intelligentTrackInfo = (IntelligentTrackInfo) object;
                    }
                    break;
            }
        }
    }

    /**
     * Maps a category to the allDay flag and a day string: 0 gives ALLDAY, 1 DAYLIGHT, 2 NIGHT,
     * and any other value keeps the ALLDAY defaults. The chosen string goes into all seven days of
     * the tag's model; for off-duty, setOffDutyDetectUIDesignCfg then sets allDay false.
     */
    private void setData(int type, int tag) {
        boolean isAllDay = true;
        String mon = ALLDAY;
        if (type == 0) {//全天
            isAllDay = true;
            mon = ALLDAY;
        } else if (type == 1) {//白天
            isAllDay = false;
            mon = DAYLIGHT;
        } else if (type == 2) {//夜晚
            isAllDay = false;
            mon = NIGHT;
        }
        switch (tag) {
            case AREA_TIME://区域报警
                electronicDenceUIDesignCfgInfo.schedule.allDay = isAllDay;
                setElectronicDenceUIDesignCfgInfo(mon);
                break;
            case CROSS_TIME://越界检测
                mCrossBorder.getSchedule().AllDay = isAllDay;
                setCrossBorderInfo(mon);
                break;
            case PASSENGER_TIME://客流统计
                mPassengerFlowInfo.schedule.allDay = isAllDay;
                setPassengerFlowInfo(mon);
                break;
            case OFF_DUTY_TIME://离岗检测
                offDutyDetectUIDesignCfg.schedule.allDay = isAllDay;
                setOffDutyDetectUIDesignCfg(mon);
                break;
            case FIRE_TIME://火焰检测
                mFireDetectInfo.schedule.allDay = isAllDay;
                setFireDetectCfgInfo(mon);
                break;
            case DOLL_TIME:
                mPolygonDetectPlanInfo.AllDay = isAllDay;
                setPolygonDetectPlanInfo(mon);
                break;
            case PEOPLE_TIME://人形跟踪
                intelligentTrackInfo.schedule.allDay = isAllDay;
                setIntelligentTrackInfo(mon);
                break;
        }

    }

    /**
     * 消息推送间隔
     */
    protected void initAlarmMsgInterval() {
        // Popup variant built on AlarmMsgIntervalPopupWindow; the current minutes come from
        // Motion, or -1 when push is off.
        int time = RegionalProtectionFragmentAIOTPage.getIntervalMinute(mPushMsgInterval.Motion);
        if (mPushMsgInterval.isIntervalOff) {
            time = -1;
        }
        mIntervalPopupWindow = new AlarmMsgIntervalPopupWindow(mContext, mMsgArrow, time);
        mIntervalPopupWindow.setOnSaveClickListener(new AlarmMsgIntervalPopupWindow.OnSaveClickListener() {
            @Override
            public void onSave(int minute) {
            }
        });
        mIntervalPopupWindow.show();
    }

    private void initAlarmMsgInterval2() {
        // Needs the interval settings loaded; until getAlarmMsgInterval replies, the tap does
        // nothing.
        if (mPushMsgInterval == null) return;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popwindow_ai_alarm_interval, null);
        window = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);

        // Shown at the bottom, anchored at the interval row and lifted by the padding the helper
        // computes; the activity window stays dimmed until dismiss restores it and clears the
        // shared window field.
        int paddingBottom = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, layout, mMsgArrow);
        window.showAtLocation(mMsgArrow, Gravity.BOTTOM, 0, -paddingBottom);
        ScreenUtils.dimWindow(getWindow());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
                window = null;
            }
        });

        LinearLayout llCancel = layout.findViewById(R.id.ai_alarm_cancel);//取消窗口
        TextView alarm_2_tv = layout.findViewById(R.id.alarm_2_tv);
        TextView alarm_4_tv = layout.findViewById(R.id.alarm_4_tv);
        TextView alarm_10_tv = layout.findViewById(R.id.alarm_10_tv);
        TextView alarm_20_tv = layout.findViewById(R.id.alarm_20_tv);
        TextView alarm_30_tv = layout.findViewById(R.id.alarm_30_tv);
        TextView alarm_off_tv = layout.findViewById(R.id.alarm_off_tv);

        ImageView alarm_2_iv = layout.findViewById(R.id.alarm_2_iv);
        ImageView alarm_4_iv = layout.findViewById(R.id.alarm_4_iv);
        ImageView alarm_10_iv = layout.findViewById(R.id.alarm_10_iv);
        ImageView alarm_20_iv = layout.findViewById(R.id.alarm_20_iv);
        ImageView alarm_30_iv = layout.findViewById(R.id.alarm_30_iv);
        ImageView alarm_off_iv = layout.findViewById(R.id.alarm_off_iv);


        alarm_2_tv.setText("2" + getString(R.string.minutes));
        alarm_4_tv.setText("4" + getString(R.string.minutes));
        alarm_10_tv.setText("10" + getString(R.string.minutes));
        alarm_20_tv.setText("20" + getString(R.string.minutes));
        alarm_30_tv.setText("30" + getString(R.string.minutes));


        // The tick starts on the matching option; any value not among 2, 4, 10, 20 and 30,
        // including -1 for push off, ticks the off option.
        int minutes = RegionalProtectionFragmentAIOTPage.getIntervalMinute(mPushMsgInterval.Motion);
        if (mPushMsgInterval.isIntervalOff) {
            minutes = -1;
        }

        if (2 == minutes) {
            alarm_2_iv.setVisibility(View.VISIBLE);
        } else if (4 == minutes) {
            alarm_4_iv.setVisibility(View.VISIBLE);
        } else if (10 == minutes) {
            alarm_10_iv.setVisibility(View.VISIBLE);
        } else if (20 == minutes) {
            alarm_20_iv.setVisibility(View.VISIBLE);
        } else if (30 == minutes) {
            alarm_30_iv.setVisibility(View.VISIBLE);
        } else {
            alarm_off_iv.setVisibility(View.VISIBLE);
        }


        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });


        // Each option moves the tick and saves at once; the popup stays open until cancel or an
        // outside tap.
        alarm_2_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm_2_iv.setVisibility(View.VISIBLE);
                alarm_4_iv.setVisibility(View.GONE);
                alarm_10_iv.setVisibility(View.GONE);
                alarm_20_iv.setVisibility(View.GONE);
                alarm_30_iv.setVisibility(View.GONE);
                alarm_off_iv.setVisibility(View.GONE);

                setIntervalByPop(2);
            }
        });

        alarm_4_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm_2_iv.setVisibility(View.GONE);
                alarm_4_iv.setVisibility(View.VISIBLE);
                alarm_10_iv.setVisibility(View.GONE);
                alarm_20_iv.setVisibility(View.GONE);
                alarm_30_iv.setVisibility(View.GONE);
                alarm_off_iv.setVisibility(View.GONE);

                setIntervalByPop(4);

            }
        });
        alarm_10_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm_2_iv.setVisibility(View.GONE);
                alarm_4_iv.setVisibility(View.GONE);
                alarm_10_iv.setVisibility(View.VISIBLE);
                alarm_20_iv.setVisibility(View.GONE);
                alarm_30_iv.setVisibility(View.GONE);
                alarm_off_iv.setVisibility(View.GONE);

                setIntervalByPop(10);

            }
        });
        alarm_20_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm_2_iv.setVisibility(View.GONE);
                alarm_4_iv.setVisibility(View.GONE);
                alarm_10_iv.setVisibility(View.GONE);
                alarm_20_iv.setVisibility(View.VISIBLE);
                alarm_30_iv.setVisibility(View.GONE);
                alarm_off_iv.setVisibility(View.GONE);

                setIntervalByPop(20);

            }
        });
        alarm_30_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm_2_iv.setVisibility(View.GONE);
                alarm_4_iv.setVisibility(View.GONE);
                alarm_10_iv.setVisibility(View.GONE);
                alarm_20_iv.setVisibility(View.GONE);
                alarm_30_iv.setVisibility(View.VISIBLE);
                alarm_off_iv.setVisibility(View.GONE);

                setIntervalByPop(30);

            }
        });
        alarm_off_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm_2_iv.setVisibility(View.GONE);
                alarm_4_iv.setVisibility(View.GONE);
                alarm_10_iv.setVisibility(View.GONE);
                alarm_20_iv.setVisibility(View.GONE);
                alarm_30_iv.setVisibility(View.GONE);
                alarm_off_iv.setVisibility(View.VISIBLE);

                setIntervalByPop(-1);

            }
        });
    }
    /**
     * 消息推送间隔弹窗
     */
    private void setIntervalByPop(int minute_) {
        // Builds the requested state: positive minutes become minute_ × 60 in every event field,
        // so 10 gives 600, and any value of 0 or below marks push off. Nothing further happens
        // unless the off flag or Motion differs from the loaded settings.
        PushEventInterval pushMsgInterval = new PushEventInterval();
        int minute = minute_ * 60;
        if (minute_ > 0) {
            pushMsgInterval.isIntervalOff = false;
            pushMsgInterval.Motion = minute;
            pushMsgInterval.People = minute;
            pushMsgInterval.AssistLine = minute;
            pushMsgInterval.AlarmIn = minute;
            pushMsgInterval.Car = minute;
            pushMsgInterval.AreaDetect = minute;
            pushMsgInterval.CrossBorderDetect = minute;
            pushMsgInterval.OffDutyDetect = minute;
            pushMsgInterval.PassgerStatics = minute;
            pushMsgInterval.FireDetect = minute;
            pushMsgInterval.CryScream = minute;
        } else {
            // -1
            pushMsgInterval.isIntervalOff = true;
        }

        if (mPushMsgInterval.isIntervalOff != pushMsgInterval.isIntervalOff
                || mPushMsgInterval.Motion != pushMsgInterval.Motion) {
            // All eleven interval fields of the loaded settings take the new value, which is -60
            // for the off choice; the label shows the chosen minutes, and for off it is replaced
            // by the off text below.
            mMsgArrow.setValue(minute_ + getString(R.string.minutes));
            mPushMsgInterval.Motion = minute;
            mPushMsgInterval.People = minute;
            mPushMsgInterval.AssistLine = minute;
            mPushMsgInterval.AlarmIn = minute;
            mPushMsgInterval.Car = minute;
            mPushMsgInterval.AreaDetect = minute;
            mPushMsgInterval.CrossBorderDetect = minute;
            mPushMsgInterval.OffDutyDetect = minute;
            mPushMsgInterval.PassgerStatics = minute;
            mPushMsgInterval.FireDetect = minute;
            mPushMsgInterval.CryScream = minute;

            showCommonDialog(true);
            // Turning push off disables the push trigger in the area, cross, off-duty and tracking
            // models and writes all four back; the interval itself is not sent in that case.
            if (pushMsgInterval.isIntervalOff) {
                mPushMsgInterval.isIntervalOff = true;
                mMsgArrow.setValue(getString(R.string.close_msg_push));
                if (electronicDenceUIDesignCfgInfo != null) {
                    electronicDenceUIDesignCfgInfo.trigger.push.enable = false;
                }

                if (mCrossBorder != null) {

                    mCrossBorder.getTrigger().Push.Enable = false;
                }

                if (offDutyDetectUIDesignCfg != null) {
                    offDutyDetectUIDesignCfg.trigger.push.enable = false;
                }

                if (intelligentTrackInfo != null) {
                    intelligentTrackInfo.Trigger.Push.Enable = false;
                }

                setAllDataByInterval();
            } else if (mPushMsgInterval.isIntervalOff) {
                mPushMsgInterval.isIntervalOff = false;
                if (electronicDenceUIDesignCfgInfo != null) {
                    electronicDenceUIDesignCfgInfo.trigger.push.enable = true;
                }

                if (mCrossBorder != null) {
                    mCrossBorder.getTrigger().Push.Enable = true;
                }

                if (offDutyDetectUIDesignCfg != null) {
                    offDutyDetectUIDesignCfg.trigger.push.enable = true;
                }

                if (intelligentTrackInfo != null) {
                    intelligentTrackInfo.Trigger.Push.Enable = true;
                }

                setAllDataByInterval();
            }

            // Example: going from 2 to 10 minutes skips both trigger branches and only sends the
            // new interval.
            if (!pushMsgInterval.isIntervalOff) {
                showCommonDialog(true);
                setAlarmMsgInterval(mPushMsgInterval);
            }


        }
    }

    /**
     * 灵敏度
     */
    private void showSensitivePop() {
        // One popup serves all six features; the feature it applies to was stored in sensitiveType
        // by onClick. Each level dismisses the popup before saving.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popwindow_ai_sensitivity, null);

        window = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setFocusable(true);
        window.setOutsideTouchable(true);

        int paddingBottom = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, layout, mMsgArrow);
        window.showAtLocation(mMsgArrow, Gravity.BOTTOM, 0, -paddingBottom);
        ScreenUtils.dimWindow(getWindow());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
                window = null;
            }
        });


        LinearLayout llCancel = layout.findViewById(R.id.ai_sensitive_cancel);//取消窗口

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        layout.findViewById(R.id.ai_sensitive_high).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                updateSensitive(SENSITIVE_HIGH);
            }
        });

        layout.findViewById(R.id.ai_sensitive_mid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                updateSensitive(SENSITIVE_MID);
            }
        });

        layout.findViewById(R.id.ai_sensitive_low).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                updateSensitive(SENSITIVE_LOW);
            }
        });
    }

    /**
     * Calibration choices are 0 for an immediate correction and 4, 12 or 24; the option labels are
     * built from these numbers plus the Hour_ string. Unlike window, this field is not cleared on
     * dismiss.
     */
    private void showCorrectionPop() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popwindow_ai_correction, null);
        correctionWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        correctionWindow.setBackgroundDrawable(new ColorDrawable());
        correctionWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        correctionWindow.setFocusable(true);
        correctionWindow.setOutsideTouchable(true);
        correctionWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        int paddingBottom = BasePopupWindow.prepareBottomPopupForAndroid16(this, correctionWindow, layout, mMsgArrow);
        correctionWindow.showAtLocation(mMsgArrow, Gravity.BOTTOM, 0, -paddingBottom);
        ScreenUtils.dimWindow(getWindow());
        correctionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
            }
        });

        LinearLayout llCancel = layout.findViewById(R.id.ai_correction_cancel);// 取消窗口

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correctionWindow.dismiss();
            }
        });

        layout.findViewById(R.id.ai_correction_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correctionWindow.dismiss();
                updateCalibration(0);
            }
        });

        layout.findViewById(R.id.ai_correction_4_hour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correctionWindow.dismiss();
                updateCalibration(4);
            }
        });
        layout.findViewById(R.id.ai_correction_12_hour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correctionWindow.dismiss();
                updateCalibration(12);
            }
        });
        layout.findViewById(R.id.ai_correction_24_hour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correctionWindow.dismiss();
                updateCalibration(24);
            }
        });

        TextView tv_4_hour = layout.findViewById(R.id.tv_4_hour);
        TextView tv_12_hour = layout.findViewById(R.id.tv_12_hour);
        TextView tv_24_hour = layout.findViewById(R.id.tv_24_hour);
        tv_4_hour.setText("4" + getResources().getString(R.string.Hour_));
        tv_12_hour.setText("12" + getResources().getString(R.string.Hour_));
        tv_24_hour.setText("24" + getResources().getString(R.string.Hour_));
    }


    /**
     * Opens the off-duty query screen for this device without waiting for a result.
     */
    private void startLeaveThePostActivity() {
        Intent intent = new Intent(mContext, LeaveThePostActivity.class);
        intent.putExtra("did", mDid);
        startActivity(intent);
    }

    /**
     * jumpType: elect 区域报警, cross 越界检测, duty 离岗检测, passenger 客流统计, fire 火焰检测, track 人形追踪
     */
    protected void startVoiceLightActivity(DeviceInfo deviceInfo, String jumpType) {
        // NVR and HVR devices get the NVR light screen; other devices get the standard one, and
        // only that one receives the tracking model. The audio format is amr when the capability
        // lists amr and g711u otherwise, and obj carries the model matching jumpType.
        Intent intent = null;
        if (DeviceUtils.isNVR(info) || DeviceUtils.isHVR(info)) {
            intent = new Intent(mContext, AIManagerVoiceLightNVRActivity.class);
        } else {
            intent = new Intent(mContext, AIManagerVoiceLightActivity.class);
            if (AI_JUMP_TYPE_TRACK.equals(jumpType)) {
                intent.putExtra("obj", intelligentTrackInfo);
            }
        }
        intent.putExtra("did", mDid);
        intent.putExtra("channel", mChannel);
        intent.putExtra("jumpType", jumpType);
        intent.putExtra("TimeMode", TimeMode);

        if (mAiCap != null && mAiCap.audioAlarm.audioAlarmAudioFormat.amr) {
            intent.putExtra("audio_format", "amr");
        } else {
            intent.putExtra("audio_format", "g711u");
        }
        if (AI_JUMP_TYPE_ELEC.equals(jumpType)) {
            intent.putExtra("obj", electronicDenceUIDesignCfgInfo);
        } else if (AI_JUMP_TYPE_CROSS.equals(jumpType)) {
            intent.putExtra("obj", mCrossBorder);
        } else if (AI_JUMP_TYPE_DUTY.equals(jumpType)) {
            intent.putExtra("obj", offDutyDetectUIDesignCfg);
        } else if (AI_JUMP_TYPE_PASSENGER.equals(jumpType)) {
            intent.putExtra("obj", mPassengerFlowInfo);
        } else if (AI_JUMP_TYPE_FIRE.equals(jumpType)) {
            intent.putExtra("obj", mFireDetectInfo);
        }

        startActivityForResult(intent, REQUEST_CODE_AUDIO_LIGHT);
    }

    /**
     * Needs a loaded cross model; without one the tap does nothing. Four-device models use their
     * own editor, and both editors return the model as crossBorder.
     */
    private void startAreaActivity() {
        if (null != mCrossBorder) {

            if (DeviceUtils.isFourDevice(info)) { // 四线设备单独处理
                Intent intent = new Intent(mContext, AIManagerCrossBorderDetectionAreaFourActivity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("channel", mChannel);
                intent.putExtra("crossBorder", mCrossBorder);
                startActivityForResult(intent, REQUEST_CODE_AREA_CROSS);
            } else {
                Intent intent = new Intent(mContext, AIManagerCrossBorderDetectionArea2Activity.class);
                intent.putExtra("did", mDid);
                intent.putExtra("channel", mChannel);
                intent.putExtra("crossBorder", mCrossBorder);
                startActivityForResult(intent, REQUEST_CODE_AREA_CROSS);

            }
        }
    }


    /**
     * The area editor receives the area model as Electronic and returns it under the same key.
     */
    protected void startAreaAlarmActivity() {
        Intent intent = new Intent(mContext, AIManagerAreaAlarmActivity.class);
        intent.putExtra("Electronic", electronicDenceUIDesignCfgInfo);
        intent.putExtra("did", mDid);
        intent.putExtra("channel", mChannel);
        startActivityForResult(intent, REQUEST_CODE_AREA_ALARM);
    }

    /**
     * Turns a device value into a label ignoring case; null or any other text gives an empty
     * label. The tag picks the row that shows it.
     */
    private void showSensitive(String value, int tag) {
        String sValue = "";
        if (SENSITIVE_LOW.equalsIgnoreCase(value)) {
            sValue = getString(R.string.low);
        } else if (SENSITIVE_MID.equalsIgnoreCase(value)) {
            sValue = getString(R.string.dev_alarm_move_mid);
        } else if (SENSITIVE_HIGH.equalsIgnoreCase(value)) {
            sValue = getString(R.string.High);
        }

        if (tag == SENSITIVE_ELEC) {
            mAreaSensitiveArrow.setValue(sValue);
        } else if (SENSITIVE_CROSS == tag) {
            mOutSensitiveArrow.setValue(sValue);
        } else if (SENSITIVE_PEOPLE == tag) {
            mPeopleSensitiveArrow.setValue(sValue);
        } else if (SENSITIVE_PASSENGER == tag) {
            mPassengerSensitiveArrow.setValue(sValue);
        } else if (SENSITIVE_OFF_DUTY == tag) {
            mOffDutySensitiveArrow.setValue(sValue);
        } else if (SENSITIVE_FIRE == tag) {
            mFireSensitiveArrow.setValue(sValue);
        }

    }

    /**
     * Updates the label first, then the model, then saves it with isSwitch false. Every successful
     * save re-fetches all features, so the label is later redrawn from the device; a missing model
     * leaves everything untouched.
     */
    private void updateSensitive(String sensitive) {
        if (sensitiveType == SENSITIVE_ELEC) {
            if (electronicDenceUIDesignCfgInfo != null) {
                showSensitive(sensitive, sensitiveType);
                showCommonDialog(true);
                electronicDenceUIDesignCfgInfo.sensitivity = sensitive;
                setElectronDence(electronicDenceUIDesignCfgInfo, false);
            }
        } else if (SENSITIVE_CROSS == sensitiveType) {
            if (null != mCrossBorder) {
                showSensitive(sensitive, sensitiveType);
                mCrossBorder.setSensitivity(sensitive);
                showCommonDialog(true);
                setCrossBorder(mCrossBorder, false);
            }
        } else if (SENSITIVE_PEOPLE == sensitiveType) {
            if (null != intelligentTrackInfo) {
                showSensitive(sensitive, sensitiveType);
                intelligentTrackInfo.sensitivity = sensitive;
                showCommonDialog(true);
                setIntelligentTrack(intelligentTrackInfo, false);
            }
        } else if (SENSITIVE_PASSENGER == sensitiveType) {
            if (null != mPassengerFlowInfo) {
                showSensitive(sensitive, sensitiveType);
                mPassengerFlowInfo.sensitivity = sensitive;
                showCommonDialog(true);
                savePassengerFlowData(mPassengerFlowInfo, false);
            }
        } else if (SENSITIVE_OFF_DUTY == sensitiveType) {
            if (null != offDutyDetectUIDesignCfg) {
                showSensitive(sensitive, sensitiveType);
                offDutyDetectUIDesignCfg.sensitivity = sensitive;
                showCommonDialog(true);
                putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfg, false);
            }
        } else if (SENSITIVE_FIRE == sensitiveType) {
            if (null != mFireDetectInfo) {
                showSensitive(sensitive, sensitiveType);
                mFireDetectInfo.sensitivity = sensitive;
                // No dialog call here because saveFireDetectData opens it itself.
                saveFireDetectData(mFireDetectInfo, false);
            }
        }
    }


    /**
     * Example: 12 becomes "12" plus Hour_, and 0 becomes the correct-now text. The label is set
     * before the value is written into the model and sent.
     */
    private void updateCalibration(int value) {
        if (ptzCalibration == null) return;
        String s = value + getResources().getString(R.string.Hour_);
        if (value == 0) {
            s = getResources().getString(R.string.position_correction_now);
        }
        ptzCalibration.calibrationInterval = value;
        mPeopleCorrectionArrow.setValue(s);

        showCommonDialog(true);
        setCalibration();
    }


    /**
     * The fetch passes 0 where the save passes 1 for the same argument. The reply sets the switch,
     * updates the counter with the enable flag, redraws the time label, calls the query hook and
     * then the interval label check.
     */
    protected void getOffDutyDetectUIDesignCfg() {
        CmdOffDutyDetectUIDesignCfg cmd = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
        cmd.getOffDutyDetectUIDesignCfg(mDid, 0, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                offDutyDetectUIDesignCfg = ModelConverter.convertXml(xml, OffDutyDetectUIDesignCfg.class);
                if (offDutyDetectUIDesignCfg != null) {
                    cslOffDuty.setChecked(offDutyDetectUIDesignCfg.enable);
                    checkDismissDialog(offDutyDetectUIDesignCfg.enable);
                    if (TimeMode) {
                        updateOffDutyDetectTimeUITimeMode2();
                    } else {
                        updateOffDutyDetectTimeUI();
                    }
                    updateOffDutyAlarmQueryUI();
                    getAllData2Interval();
                } else {
                    checkDismissDialog(false);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS data, Intent intent) {
                checkDismissDialog(false);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
                checkDismissDialog(false);
            }
        });
    }


    /**
     * Sends the off-duty model; success may flip the switch, re-fetches every feature and calls
     * the query hook.
     */
    protected void putOffDutyDetectUIDesignCfg(OffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg, final boolean isSwitch) {
        showCommonDialog();
        CmdOffDutyDetectUIDesignCfg cmd = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
        String xml = PutXMLString.putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfg);
        cmd.putOffDutyDetectUIDesignCfg(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                if (isSwitch) {
                    setSwitchChecked(AiType.OFF_DUTY);
                }
                saveAIOTSuccess(true);
                updateOffDutyAlarmQueryUI();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                Log.e("putOffDuty", "onSaveFailure:responseStatus=" + data);
                saveAIOTFailed();
            }
        });
    }

    /**
     * Called after each off-duty fetch and save; empty here, so only a subclass override has any
     * effect.
     */
    protected void updateOffDutyAlarmQueryUI() {

    }

    /**
     * Same pattern as the passenger TimeMode2 updater: a getTimeType of 0 blanks the label, and
     * without a slot list the seven-string updater runs.
     */
    private void updateOffDutyDetectTimeUITimeMode2() {
        if (offDutyDetectUIDesignCfg != null && offDutyDetectUIDesignCfg.schedTimeSlotBean != null) {
            int timeType = AlarmTimeViewModel.getTimeType(offDutyDetectUIDesignCfg.schedTimeSlotBean.schedTimeSlotList);
            if (timeType == 0) {
                mOffDutyTimeArrow.setValue("");
            } else {
                mOffDutyTimeArrow.setValue(getString(timeType));
            }
            showSensitive(offDutyDetectUIDesignCfg.sensitivity, SENSITIVE_OFF_DUTY);
        } else {
            updateOffDutyDetectTimeUI();
        }
    }

    /**
     * The sensitivity label is redrawn even when the model has no schedule.
     */
    protected void updateOffDutyDetectTimeUI() {
        if (null != offDutyDetectUIDesignCfg) {
            if (null != offDutyDetectUIDesignCfg.schedule) {
                ArrayList<String> timeBlockList = getOffDutyDetectList(offDutyDetectUIDesignCfg);
                // 全天
                if (checkDayAllMode(timeBlockList)) {
                    offDutyType = TYPE_ALL_DAY;
                }
                // 白天
                else if (checkDaylightMode(timeBlockList)) {
                    offDutyType = TYPE_DAY;
                }
                // 夜晚
                else if (checkNightMode(timeBlockList)) {
                    offDutyType = TYPE_NIGHT;
                }
                // 自定义
                else {
                    offDutyType = TYPE_CUSTOM;
                }

                switch (offDutyType) {
                    case TYPE_ALL_DAY:
                        mOffDutyTimeArrow.setValue(getString(R.string.alarm_all_day));
                        break;
                    case TYPE_DAY:
                        mOffDutyTimeArrow.setValue(getString(R.string.alarm_only_day));
                        break;
                    case TYPE_NIGHT:
                        mOffDutyTimeArrow.setValue(getString(R.string.alarm_only_night));
                        break;
                    case TYPE_CUSTOM:
                        mOffDutyTimeArrow.setValue(getString(R.string.alarm_custom));
                        break;
                }
            }

            showSensitive(offDutyDetectUIDesignCfg.sensitivity, SENSITIVE_OFF_DUTY);

        }
    }

    /**
     * Falls back to the seven-string updater when the cross model has no slot list.
     */
    private void updateCrossTimeUITimeMode2() {
        if (mCrossBorder != null && mCrossBorder.schedTimeSlotBean != null) {
            int timeType = AlarmTimeViewModel.getTimeType(mCrossBorder.schedTimeSlotBean.schedTimeSlotList);
            if (timeType == 0) {
                mOutTimeArrow.setValue("");
            } else {
                mOutTimeArrow.setValue(getString(timeType));
            }
            showSensitive(mCrossBorder.getSensitivity(), SENSITIVE_CROSS);
        } else {
            updateCrossTimeUI();
        }
    }

    /**
     * An empty day list, for example when TimeBlockList is null, fails all three checks and shows
     * the custom label.
     */
    protected void updateCrossTimeUI() {
        if (null != mCrossBorder) {
            if (null != mCrossBorder.getSchedule()) {
                ArrayList<String> timeBlockList = getCrossList(mCrossBorder);
                // 全天
                if (checkDayAllMode(timeBlockList)) {
                    crossType = TYPE_ALL_DAY;
                }
                // 白天
                else if (checkDaylightMode(timeBlockList)) {
                    crossType = TYPE_DAY;
                }
                // 夜晚
                else if (checkNightMode(timeBlockList)) {
                    crossType = TYPE_NIGHT;
                }
                // 自定义
                else {
                    crossType = TYPE_CUSTOM;
                }

                switch (crossType) {
                    case TYPE_ALL_DAY:
                        mOutTimeArrow.setValue(getString(R.string.alarm_all_day));
                        break;
                    case TYPE_DAY:
                        mOutTimeArrow.setValue(getString(R.string.alarm_only_day));
                        break;
                    case TYPE_NIGHT:
                        mOutTimeArrow.setValue(getString(R.string.alarm_only_night));
                        break;
                    case TYPE_CUSTOM:
                        mOutTimeArrow.setValue(getString(R.string.alarm_custom));
                        break;
                }
            }

            showSensitive(mCrossBorder.getSensitivity(), SENSITIVE_CROSS);
        }
    }

    /**
     * This variant also requires a non-null slot list inside the bean before using getTimeType.
     */
    private void updateAreaTimeUITimeMode2() {
        if (electronicDenceUIDesignCfgInfo != null && electronicDenceUIDesignCfgInfo.schedTimeSlotBean != null && electronicDenceUIDesignCfgInfo.schedTimeSlotBean.schedTimeSlotList != null) {
            int timeType = AlarmTimeViewModel.getTimeType(electronicDenceUIDesignCfgInfo.schedTimeSlotBean.schedTimeSlotList);
            if (timeType == 0) {
                mAreaTimeArrow.setValue("");
            } else {
                mAreaTimeArrow.setValue(getString(timeType));
            }
            showSensitive(electronicDenceUIDesignCfgInfo.sensitivity, SENSITIVE_ELEC);
        } else {
            updateAreaTimeUI();
        }
    }

    /**
     * Returns a slot list with at least three entries: null becomes a new list, and any list with
     * fewer than three entries is cleared and refilled with the three defaults below. A list of
     * three or more is returned unchanged as the same object; a two-entry list comes back as
     * exactly the three defaults.
     */
    private static ArrayList<SchedTimeSlotList.SchedTimeSlot> getSchedTimeSlotList(ArrayList<SchedTimeSlotList.SchedTimeSlot> schedTimeSlotList) {
        if (schedTimeSlotList == null) {
            schedTimeSlotList = new ArrayList<>();
        }

        if (schedTimeSlotList.size() < 3) {
            schedTimeSlotList.clear();

            // Defaults: a slot with true spanning "00:00" to "00:00", then "08:00" to "20:00" and
            // "20:00" to "08:00" with false, each with "1111111" as the last argument.
            SchedTimeSlotList.SchedTimeSlot schedTimeSlot1 = new SchedTimeSlotList.SchedTimeSlot(1, true, "00:00", "00:00", "1111111");
            SchedTimeSlotList.SchedTimeSlot schedTimeSlot2 = new SchedTimeSlotList.SchedTimeSlot(1, false, "08:00", "20:00", "1111111");
            SchedTimeSlotList.SchedTimeSlot schedTimeSlot3 = new SchedTimeSlotList.SchedTimeSlot(1, false, "20:00", "08:00", "1111111");

            schedTimeSlotList.add(schedTimeSlot1);
            schedTimeSlotList.add(schedTimeSlot2);
            schedTimeSlotList.add(schedTimeSlot3);
        }

        return schedTimeSlotList;
    }

    /**
     * Same category order as the passenger updater; the area sensitivity label is redrawn even
     * without a schedule.
     */
    protected void updateAreaTimeUI() {
        if (null != electronicDenceUIDesignCfgInfo) {
            if (null != electronicDenceUIDesignCfgInfo.schedule) {
                ArrayList<String> timeBlockList = getAreaList(electronicDenceUIDesignCfgInfo);
                // 全天
                if (checkDayAllMode(timeBlockList)) {
                    areaType = TYPE_ALL_DAY;
                }
                // 白天
                else if (checkDaylightMode(timeBlockList)) {
                    areaType = TYPE_DAY;
                }
                // 夜晚
                else if (checkNightMode(timeBlockList)) {
                    areaType = TYPE_NIGHT;
                }
                // 自定义
                else {
                    areaType = TYPE_CUSTOM;
                }

                switch (areaType) {
                    case TYPE_ALL_DAY:
                        mAreaTimeArrow.setValue(getString(R.string.alarm_all_day));
                        break;
                    case TYPE_DAY:
                        mAreaTimeArrow.setValue(getString(R.string.alarm_only_day));
                        break;
                    case TYPE_NIGHT:
                        mAreaTimeArrow.setValue(getString(R.string.alarm_only_night));
                        break;
                    case TYPE_CUSTOM:
                        mAreaTimeArrow.setValue(getString(R.string.alarm_custom));
                        break;
                }
            }

            showSensitive(electronicDenceUIDesignCfgInfo.sensitivity, SENSITIVE_ELEC);
        }

    }

    /**
     * Requires the model, its slot bean and its slot list; any missing sends the seven-string
     * updater.
     */
    private void updatePeopleUITimeMode2() {
        if (intelligentTrackInfo != null && intelligentTrackInfo.schedTimeSlotBean != null && intelligentTrackInfo.schedTimeSlotBean.schedTimeSlotList != null) {
            int timeType = AlarmTimeViewModel.getTimeType(intelligentTrackInfo.schedTimeSlotBean.schedTimeSlotList);
            if (timeType == 0) {
                mPeopleTimeArrow.setValue("");
            } else {
                mPeopleTimeArrow.setValue(getString(timeType));
            }
            showSensitive(intelligentTrackInfo.sensitivity, SENSITIVE_PEOPLE);
        } else {
            updatePeopleUI();
        }
    }

    /**
     * Same category logic for tracking, plus a reduced layout when the capability SmartDetect is
     * 1.
     */
    protected void updatePeopleUI() {
        if (null != intelligentTrackInfo) {
            if (null != intelligentTrackInfo.schedule) {
                ArrayList<String> timeBlockList = getPeopleList(intelligentTrackInfo);
                // 全天
                if (checkDayAllMode(timeBlockList)) {
                    peopleType = TYPE_ALL_DAY;
                }
                // 白天
                else if (checkDaylightMode(timeBlockList)) {
                    peopleType = TYPE_DAY;
                }
                // 夜晚
                else if (checkNightMode(timeBlockList)) {
                    peopleType = TYPE_NIGHT;
                }
                // 自定义
                else {
                    peopleType = TYPE_CUSTOM;
                }

                switch (peopleType) {
                    case TYPE_ALL_DAY:
                        mPeopleTimeArrow.setValue(getString(R.string.alarm_all_day));
                        break;
                    case TYPE_DAY:
                        mPeopleTimeArrow.setValue(getString(R.string.alarm_only_day));
                        break;
                    case TYPE_NIGHT:
                        mPeopleTimeArrow.setValue(getString(R.string.alarm_only_night));
                        break;
                    case TYPE_CUSTOM:
                        mPeopleTimeArrow.setValue(getString(R.string.alarm_custom));
                        break;
                }
            }
            // With SmartDetect 1, the sensitivity, time, nursing, correction and light rows are
            // hidden and the switch view's checked-change listener is removed, leaving the section
            // with its switch only.
            if (mDeviceCap != null && mDeviceCap.SmartDetect == 1) {
                mPeopleSensitiveArrow.setVisibility(View.GONE);
                mPeopleNursingArrow.setVisibility(View.GONE);
                mPeopleTimeArrow.setVisibility(View.GONE);
                mPeopleCorrectionArrow.setVisibility(View.GONE);
                mTrackLightArrow.setVisibility(View.GONE);

                SwitchView cv = cslPeopleTrack.findViewById(R.id.collapsible_switch_layout_switch_view);
                cv.setOnCheckedChangeListener(null);
            }


            showSensitive(intelligentTrackInfo.sensitivity, SENSITIVE_PEOPLE);
        }
    }

    /**
     * Fire category and label follow the same order; the sensitivity label is redrawn even without
     * a schedule.
     */
    protected void updateFireTimeUi() {
        if (null != mFireDetectInfo) {
            if (null != mFireDetectInfo.schedule) {
                ArrayList<String> timeBlockList = getFireList(mFireDetectInfo);
                // 全天
                if (checkDayAllMode(timeBlockList)) {
                    fireType = TYPE_ALL_DAY;
                }
                // 白天
                else if (checkDaylightMode(timeBlockList)) {
                    fireType = TYPE_DAY;
                }
                // 夜晚
                else if (checkNightMode(timeBlockList)) {
                    fireType = TYPE_NIGHT;
                }
                // 自定义
                else {
                    fireType = TYPE_CUSTOM;
                }

                switch (fireType) {
                    case TYPE_ALL_DAY:
                        mFireTimeArrow.setValue(getString(R.string.alarm_all_day));
                        break;
                    case TYPE_DAY:
                        mFireTimeArrow.setValue(getString(R.string.alarm_only_day));
                        break;
                    case TYPE_NIGHT:
                        mFireTimeArrow.setValue(getString(R.string.alarm_only_night));
                        break;
                    case TYPE_CUSTOM:
                        mFireTimeArrow.setValue(getString(R.string.alarm_custom));
                        break;
                }
            }

            showSensitive(mFireDetectInfo.sensitivity, SENSITIVE_FIRE);
        }
    }

    /**
     * Doll only gets its category stored in dollType for the timing screen; no label is drawn.
     */
    protected void updateDollTimeUI() {
        if (null != mPolygonDetectPlanInfo && null != mPolygonDetectPlanInfo.TimeBlockList) {
            ArrayList<String> timeBlockList = getDollList(mPolygonDetectPlanInfo);

            // 全天
            if (checkDayAllMode(timeBlockList)) {
                dollType = TYPE_ALL_DAY;
            }
            // 白天
            else if (checkDaylightMode(timeBlockList)) {
                dollType = TYPE_DAY;
            }
            // 夜晚
            else if (checkNightMode(timeBlockList)) {
                dollType = TYPE_NIGHT;
            }
            // 自定义
            else {
                dollType = TYPE_CUSTOM;
            }
        }
    }


    /**
     * Each list builder returns the seven day strings in order 0 to 6, or an empty list when the
     * model or its schedule is missing, which the check methods then treat as custom.
     */
    private ArrayList<String> getOffDutyDetectList(OffDutyDetectUIDesignCfg offDutyDetectUIDesignCfg) {
        ArrayList<String> list = new ArrayList<>();
        if (offDutyDetectUIDesignCfg != null && null != offDutyDetectUIDesignCfg.schedule) {
            list.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock0);
            list.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock1);
            list.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock2);
            list.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock3);
            list.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock4);
            list.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock5);
            list.add(offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock6);
        }
        return list;
    }


    private ArrayList<String> getCrossList(CrossBounderInfo crossBounderInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (crossBounderInfo != null && null != crossBounderInfo.getSchedule()
                && null != crossBounderInfo.getSchedule().TimeBlockList) {
            list.add(crossBounderInfo.getSchedule().TimeBlockList.TimeBlock0);
            list.add(crossBounderInfo.getSchedule().TimeBlockList.TimeBlock1);
            list.add(crossBounderInfo.getSchedule().TimeBlockList.TimeBlock2);
            list.add(crossBounderInfo.getSchedule().TimeBlockList.TimeBlock3);
            list.add(crossBounderInfo.getSchedule().TimeBlockList.TimeBlock4);
            list.add(crossBounderInfo.getSchedule().TimeBlockList.TimeBlock5);
            list.add(crossBounderInfo.getSchedule().TimeBlockList.TimeBlock6);
        }
        return list;
    }


    private ArrayList<String> getPassengerList(PassengerFlowInfo info) {
        ArrayList<String> list = new ArrayList<>();
        if (info != null && null != info.schedule && null != info.schedule.timeBlockList) {
            list.add(info.schedule.timeBlockList.timeBlock0);
            list.add(info.schedule.timeBlockList.timeBlock1);
            list.add(info.schedule.timeBlockList.timeBlock2);
            list.add(info.schedule.timeBlockList.timeBlock3);
            list.add(info.schedule.timeBlockList.timeBlock4);
            list.add(info.schedule.timeBlockList.timeBlock5);
            list.add(info.schedule.timeBlockList.timeBlock6);
        }
        return list;
    }

    private ArrayList<String> getAreaList(ElectronicDenceUIDesignCfgInfo electronicDenceUIDesignCfgInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (electronicDenceUIDesignCfgInfo != null && null != electronicDenceUIDesignCfgInfo.schedule
                && null != electronicDenceUIDesignCfgInfo.schedule.timeBlockList) {
            list.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock0);
            list.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock1);
            list.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock2);
            list.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock3);
            list.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock4);
            list.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock5);
            list.add(electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock6);
        }
        return list;
    }


    protected ArrayList<String> getPeopleList(IntelligentTrackInfo info) {
        ArrayList<String> list = new ArrayList<>();
        if (info != null && null != info.schedule && null != info.schedule.timeBlockList) {
            list.add(info.schedule.timeBlockList.timeblock0);
            list.add(info.schedule.timeBlockList.timeblock1);
            list.add(info.schedule.timeBlockList.timeblock2);
            list.add(info.schedule.timeBlockList.timeblock3);
            list.add(info.schedule.timeBlockList.timeblock4);
            list.add(info.schedule.timeBlockList.timeblock5);
            list.add(info.schedule.timeBlockList.timeblock6);
        }
        return list;

    }

    private ArrayList<String> getFireList(FireDetectInfo fireDetectInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (fireDetectInfo != null && null != fireDetectInfo.schedule
                && null != fireDetectInfo.schedule.timeBlockList) {
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock0);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock1);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock2);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock3);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock4);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock5);
            list.add(fireDetectInfo.schedule.timeBlockList.timeBlock6);
        }
        return list;
    }

    protected ArrayList<String> getDollList(PolygonDetectPlanInfo polygonDetectPlanInfo) {
        ArrayList<String> list = new ArrayList<>();
        if (polygonDetectPlanInfo != null && null != polygonDetectPlanInfo.TimeBlockList) {
            list.add(polygonDetectPlanInfo.TimeBlockList.TimeBlock0);
            list.add(polygonDetectPlanInfo.TimeBlockList.TimeBlock1);
            list.add(polygonDetectPlanInfo.TimeBlockList.TimeBlock2);
            list.add(polygonDetectPlanInfo.TimeBlockList.TimeBlock3);
            list.add(polygonDetectPlanInfo.TimeBlockList.TimeBlock4);
            list.add(polygonDetectPlanInfo.TimeBlockList.TimeBlock5);
            list.add(polygonDetectPlanInfo.TimeBlockList.TimeBlock6);
        }
        return list;
    }


    /**
     * 客流统计
     */
    private void setPassengerFlowInfo(String mon) {
        // Writes one string to all seven passenger days; a missing model or day list is skipped.
        if (null != mPassengerFlowInfo) {
            if (null != mPassengerFlowInfo.schedule && null != mPassengerFlowInfo.schedule.timeBlockList) {
                mPassengerFlowInfo.schedule.timeBlockList.timeBlock0 = mon;
                mPassengerFlowInfo.schedule.timeBlockList.timeBlock1 = mon;
                mPassengerFlowInfo.schedule.timeBlockList.timeBlock2 = mon;
                mPassengerFlowInfo.schedule.timeBlockList.timeBlock3 = mon;
                mPassengerFlowInfo.schedule.timeBlockList.timeBlock4 = mon;
                mPassengerFlowInfo.schedule.timeBlockList.timeBlock5 = mon;
                mPassengerFlowInfo.schedule.timeBlockList.timeBlock6 = mon;
            }
        }
    }

    /**
     * Writes one string to all seven fire days under the same null guards.
     */
    private void setFireDetectCfgInfo(String mon) {
        if (mFireDetectInfo != null) {
            if (null != mFireDetectInfo.schedule && null != mFireDetectInfo.schedule.timeBlockList) {
                mFireDetectInfo.schedule.timeBlockList.timeBlock0 = mon;
                mFireDetectInfo.schedule.timeBlockList.timeBlock1 = mon;
                mFireDetectInfo.schedule.timeBlockList.timeBlock2 = mon;
                mFireDetectInfo.schedule.timeBlockList.timeBlock3 = mon;
                mFireDetectInfo.schedule.timeBlockList.timeBlock4 = mon;
                mFireDetectInfo.schedule.timeBlockList.timeBlock5 = mon;
                mFireDetectInfo.schedule.timeBlockList.timeBlock6 = mon;
            }
        }
    }

    /**
     * Writes one string to all seven tracking days under the same null guards.
     */
    private void setIntelligentTrackInfo(String mon) {
        if (intelligentTrackInfo != null) {
            if (null != intelligentTrackInfo.schedule && null != intelligentTrackInfo.schedule.timeBlockList) {
                intelligentTrackInfo.schedule.timeBlockList.timeblock0 = mon;
                intelligentTrackInfo.schedule.timeBlockList.timeblock1 = mon;
                intelligentTrackInfo.schedule.timeBlockList.timeblock2 = mon;
                intelligentTrackInfo.schedule.timeBlockList.timeblock3 = mon;
                intelligentTrackInfo.schedule.timeBlockList.timeblock4 = mon;
                intelligentTrackInfo.schedule.timeBlockList.timeblock5 = mon;
                intelligentTrackInfo.schedule.timeBlockList.timeblock6 = mon;
            }
        }
    }

    /**
     * Writes one string to all seven area days under the same null guards.
     */
    private void setElectronicDenceUIDesignCfgInfo(String mon) {

        if (electronicDenceUIDesignCfgInfo != null) {
            if (null != electronicDenceUIDesignCfgInfo.schedule && null != electronicDenceUIDesignCfgInfo.schedule.timeBlockList) {
                electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock0 = mon;
                electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock1 = mon;
                electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock2 = mon;
                electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock3 = mon;
                electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock4 = mon;
                electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock5 = mon;
                electronicDenceUIDesignCfgInfo.schedule.timeBlockList.timeblock6 = mon;
            }

        }
    }

    /**
     * Writes one string to all seven doll days when its day list exists.
     */
    private void setPolygonDetectPlanInfo(String mon) {
        if (mPolygonDetectPlanInfo != null) {
            if (null != mPolygonDetectPlanInfo.TimeBlockList) {
                mPolygonDetectPlanInfo.TimeBlockList.TimeBlock0 = mon;
                mPolygonDetectPlanInfo.TimeBlockList.TimeBlock1 = mon;
                mPolygonDetectPlanInfo.TimeBlockList.TimeBlock2 = mon;
                mPolygonDetectPlanInfo.TimeBlockList.TimeBlock3 = mon;
                mPolygonDetectPlanInfo.TimeBlockList.TimeBlock4 = mon;
                mPolygonDetectPlanInfo.TimeBlockList.TimeBlock5 = mon;
                mPolygonDetectPlanInfo.TimeBlockList.TimeBlock6 = mon;
            }
        }
    }

    /**
     * Writes one string to all seven cross days when schedule and day list both exist.
     */
    private void setCrossBorderInfo(String mon) {
        if (null != mCrossBorder) {
            if (null != mCrossBorder.getSchedule()) {
                if (null != mCrossBorder.getSchedule().TimeBlockList) {
                    mCrossBorder.getSchedule().TimeBlockList.TimeBlock0 = mon;
                    mCrossBorder.getSchedule().TimeBlockList.TimeBlock1 = mon;
                    mCrossBorder.getSchedule().TimeBlockList.TimeBlock2 = mon;
                    mCrossBorder.getSchedule().TimeBlockList.TimeBlock3 = mon;
                    mCrossBorder.getSchedule().TimeBlockList.TimeBlock4 = mon;
                    mCrossBorder.getSchedule().TimeBlockList.TimeBlock5 = mon;
                    mCrossBorder.getSchedule().TimeBlockList.TimeBlock6 = mon;
                }
            }
        }
    }


    @Override
    public void dismissCommonDialog() {
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dev_ai;
    }

    /**
     * Not counted in alarmInterfaceIndex. A reply that fails to parse leaves ptzCalibration null,
     * and updateCalibration then ignores taps.
     */
    protected void getCalibration() {
        CmdCalibration cmd = new CmdCalibration(mCmdManager);
        cmd.getCalibration(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                ptzCalibration = ModelConverter.convertXml(xml, PTZCalibration.class);
                if (ptzCalibration == null) return true;
                String s = ptzCalibration.calibrationInterval + getResources().getString(R.string.Hour_);
                if (ptzCalibration.calibrationInterval == 0) {
                    s = getResources().getString(R.string.position_correction_now);
                }
                mPeopleCorrectionArrow.setValue(s);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
            }
        });
    }

    /**
     * Sends the calibration model; status "0" reports success without re-fetching, and any other
     * code or a timeout reports failure.
     */
    protected void setCalibration() {
        if (ptzCalibration != null) {
            String xml = PutXMLString.putCalibration(ptzCalibration);
            LogUtils.e("TAG", xml + " ");
            CmdCalibration cmd = new CmdCalibration(mCmdManager);
            cmd.setCalibration(mDid, xml, new ResponseStatusCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(RESPONSESTATUS data, Intent intent) {
                    if ("0".equalsIgnoreCase(data.statusCode)) {
                        saveAIOTSuccess(false);
                    } else {
                        saveAIOTFailed();
                    }
                    return false;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    saveAIOTFailed();
                }
            });
        }

    }

    /**
     * updateIntelligentUI runs after every reply that reaches onResult, including one that fails
     * to parse.
     */
    protected void getIntelligentTrack() {
        CmdIntelligentTrack cmd = new CmdIntelligentTrack(mCmdManager);
        cmd.getIntelligentTrack(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                intelligentTrackInfo = ModelConverter.convertXml(xml, IntelligentTrackInfo.class);
                if (intelligentTrackInfo != null) {
                    cslPeopleTrack.setChecked(intelligentTrackInfo.enable);
                    checkDismissDialog(intelligentTrackInfo.enable);
                    if (TimeMode) {
                        updatePeopleUITimeMode2();
                    } else {
                        updatePeopleUI();
                    }
                    getAllData2Interval();
                } else {
                    checkDismissDialog(false);
                }
                updateIntelligentUI();
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS data, Intent intent) {
                checkDismissDialog(false);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
                checkDismissDialog(false);
            }
        });
    }

    /**
     * Called after tracking fetches and saves; empty here, so only a subclass override has any
     * effect.
     */
    protected void updateIntelligentUI() {

    }

    /**
     * A null model is ignored. Success may flip the tracking switch, re-fetches every feature and
     * then calls the tracking hook.
     */
    protected void setIntelligentTrack(IntelligentTrackInfo info, final boolean isSwitch) {
        if (info != null) {
            showCommonDialog();
            String xml = PutXMLString.putIntelligentTrackXML(info);
            CmdIntelligentTrack cmd = new CmdIntelligentTrack(mCmdManager);
            cmd.setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                    if (isSwitch) {
                        setSwitchChecked(AiType.PEOPLE);
                    }
                    saveAIOTSuccess(true);
                    updateIntelligentUI();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                    saveAIOTFailed();
                }
            });
        }
    }

    // 开启的功能返回或所有请求都返回后关闭加载框
    private void checkDismissDialog(boolean cahClose) {
        // Decrements the pending count and closes the dialog when the replying feature is enabled
        // (cahClose) or the count reaches 0. Example: with a count of 3, a disabled reply leaves 2
        // and the dialog open, while an enabled reply closes it at once.
        alarmInterfaceIndex--;
        if (!cahClose && alarmInterfaceIndex != 0) {
            return;
        }
        dismissCommonDialog();
    }

    /**
     * One callback serves both command versions; the reply sets the area switch, updates the
     * counter, redraws the labels and runs the interval label check.
     */
    protected void getElectronDence() {
        CmdSerialCallback c = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                electronicDenceUIDesignCfgInfo = ModelConverter.convertXml(xml, ElectronicDenceUIDesignCfgInfo.class);
                if (electronicDenceUIDesignCfgInfo != null) {
                    cslArea.setChecked(electronicDenceUIDesignCfgInfo.enable);
                    checkDismissDialog(electronicDenceUIDesignCfgInfo.enable);
                    if (TimeMode) {
                        updateAreaTimeUITimeMode2();
                    } else {
                        updateAreaTimeUI();
                    }
                    getAllData2Interval();
                } else {
                    checkDismissDialog(false);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS data, Intent intent) {
                checkDismissDialog(false);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
                checkDismissDialog(false);
            }
        };

        if (isGetV2()) {
            CmdElectronicDenceUIDesignCfg cmd = new CmdElectronicDenceUIDesignCfg(mCmdManager);
            cmd.getElectronicDenceUIDesignCfgV2(mDid, c);
        } else {
            CmdElectronicDenceUIDesignCfg cmd = new CmdElectronicDenceUIDesignCfg(mCmdManager);
            cmd.getElectronicDenceUIDesignCfg(mDid, c);
        }
    }

    /**
     * A null model is ignored. The version test repeats isGetV2's, so the save uses the same
     * format as the fetch.
     */
    protected void setElectronDence(ElectronicDenceUIDesignCfgInfo info, final boolean isSwitch) {
        if (info == null) return;
        CmdSaveCallback c = new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                if (isSwitch) {
                    setSwitchChecked(AiType.AREA);
                }
                saveAIOTSuccess(true);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                saveAIOTFailed();
            }
        };

        if (mAiCap != null
                && mAiCap.smartDetect != null
                && mAiCap.smartDetect.electronicFence != null
                && mAiCap.smartDetect.electronicFence.version == 2) {

            String xml = PutXMLString.putElectronicInfoXMLV2(info);
            CmdElectronicDenceUIDesignCfg cmd = new CmdElectronicDenceUIDesignCfg(mCmdManager);
            cmd.setElectronicDenceUIDesignCfgV2(mDid, xml, c);
        } else {
            String xml = PutXMLString.putElectronicInfoXML(info);
            CmdElectronicDenceUIDesignCfg cmd = new CmdElectronicDenceUIDesignCfg(mCmdManager);
            cmd.setElectronicDenceUIDesignCfg(mDid, xml, c);
        }
    }

    public void getCrossBorder() {
        CmdCrossBorderDetect cmd = new CmdCrossBorderDetect(mCmdManager);
        cmd.getCrossBorder(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The reply can carry text before the config element; when the opening tag is
                // found after position 0, the string is cut from that tag through the end of the
                // closing tag, so a prologue followed by the element leaves just the element. A
                // tag at position 0, or none, leaves the whole reply for ModelConverter.
                String startString = "<CrossBorderDetectUIDesignCfg";
                String endString = "</CrossBorderDetectUIDesignCfg>";
                int startIndex = xml.indexOf(startString);
                int endIndex = xml.indexOf(endString);
                String result = xml;
                if (startIndex > 0) {
                    result = result.substring(startIndex, endIndex + endString.length());
                }
                mCrossBorder = ModelConverter.convertXml(result, CrossBounderInfo.class);
                if (mCrossBorder != null) {
                    cslCross.setChecked(mCrossBorder.isEnable());
                    checkDismissDialog(mCrossBorder.isEnable());
                    if (TimeMode) {
                        updateCrossTimeUITimeMode2();
                    } else {
                        updateCrossTimeUI();
                    }
                    getAllData2Interval();
                } else {
                    checkDismissDialog(false);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS data, Intent intent) {
                checkDismissDialog(false);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                checkDismissDialog(false);
            }
        });
    }

    /**
     * Called after each feature reply and after the interval reply, it does nothing until every
     * supported area, cross, off-duty and tracking model and the interval settings are loaded, so
     * whichever reply arrives last updates the label. If none of those four has push enabled, push
     * is marked off; otherwise the Motion interval is shown in minutes. Passenger and fire models
     * take no part.
     */
    public void getAllData2Interval() {

        if (isSupportElectronic() && electronicDenceUIDesignCfgInfo == null) return;
        if (isSupportCross() && mCrossBorder == null) return;
        if (isSupportOffDuty() && offDutyDetectUIDesignCfg == null) return;
        if (isSupportPeopleTrack() && intelligentTrackInfo == null) return;

        if (mPushMsgInterval == null) return;

        boolean pushEnableArea = (electronicDenceUIDesignCfgInfo != null) ? electronicDenceUIDesignCfgInfo.trigger.push.enable : false;
        boolean pushEnableCross = (mCrossBorder != null) ? mCrossBorder.getTrigger().Push.Enable : false;
        boolean pushEnableOffDuty = (offDutyDetectUIDesignCfg != null) ? offDutyDetectUIDesignCfg.trigger.push.enable : false;
        boolean pushEnablePerson = (intelligentTrackInfo != null) ? intelligentTrackInfo.Trigger.Push.Enable : false;

        if (!pushEnableArea && !pushEnableCross && !pushEnableOffDuty && !pushEnablePerson) {
            mPushMsgInterval.isIntervalOff = true;
            mMsgArrow.setValue(getString(R.string.close_msg_push));
        } else {
            int time = RegionalProtectionFragmentAIOTPage.getIntervalMinute(mPushMsgInterval.Motion);
            mMsgArrow.setValue(time + getString(R.string.minutes));
        }
    }

    /**
     * Writes each loaded area, cross, off-duty and tracking model back with its current push flag.
     * Area, cross and off-duty replies close the dialog, and tracking replies are ignored.
     */
    public void setAllDataByInterval() {
        if (electronicDenceUIDesignCfgInfo != null) {
            CmdSaveCallback saveCallback = new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                    dismissCommonDialog();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                    dismissCommonDialog();
                }
            };

            if (mAiCap != null
                    && mAiCap.smartDetect != null
                    && mAiCap.smartDetect.electronicFence != null
                    && mAiCap.smartDetect.electronicFence.version == 2) {

                String xml = PutXMLString.putElectronicInfoXMLV2(electronicDenceUIDesignCfgInfo);
                CmdElectronicDenceUIDesignCfg cmd = new CmdElectronicDenceUIDesignCfg(mCmdManager);
                cmd.setElectronicDenceUIDesignCfgV2(mDid, xml, saveCallback);
            } else {
                String xml = PutXMLString.putElectronicInfoXML(electronicDenceUIDesignCfgInfo);
                CmdElectronicDenceUIDesignCfg cmd = new CmdElectronicDenceUIDesignCfg(mCmdManager);
                cmd.setElectronicDenceUIDesignCfg(mDid, xml, saveCallback);
            }
        }
        if (mCrossBorder != null) {
            String xml = PutXMLString.putCrossBorderNvrXML(mCrossBorder);
            CmdCrossBorderDetect cmd = new CmdCrossBorderDetect(mCmdManager);
            cmd.setCrossBorder(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                    dismissCommonDialog();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                    dismissCommonDialog();
                }
            });
        }
        if (offDutyDetectUIDesignCfg != null) {
            String xml = PutXMLString.putOffDutyDetectUIDesignCfg(offDutyDetectUIDesignCfg);
            CmdOffDutyDetectUIDesignCfg cmd = new CmdOffDutyDetectUIDesignCfg(mCmdManager);
            cmd.putOffDutyDetectUIDesignCfg(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                    dismissCommonDialog();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                    dismissCommonDialog();
                }
            });
        }
        if (intelligentTrackInfo != null) {
            String xml = PutXMLString.putIntelligentTrackXML(intelligentTrackInfo);
            CmdIntelligentTrack cmd = new CmdIntelligentTrack(mCmdManager);
            cmd.setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                }
            });
        }

    }

    /**
     * Sends the cross model; success may flip the cross switch and re-fetches every feature.
     */
    public void setCrossBorder(CrossBounderInfo info, final boolean isSwitch) {
        showCommonDialog();
        CmdCrossBorderDetect cmd = new CmdCrossBorderDetect(mCmdManager);
        String xml = PutXMLString.putCrossBorderNvrXML(info);
        cmd.setCrossBorder(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                if (isSwitch) {
                    setSwitchChecked(AiType.CROSS);
                }
                saveAIOTSuccess(true);

            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                saveAIOTFailed();
            }
        });
    }

    /**
     * Fetches the push interval settings and, once parsed, runs the interval label check, which
     * may still wait for feature models.
     */
    public void getAlarmMsgInterval() {
        CmdPushEventInterval cmd = new CmdPushEventInterval(mCmdManager);
        cmd.getPushEventInterval(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mPushMsgInterval = ModelConverter.convertXml(xml, PushEventInterval.class);
                if (mPushMsgInterval != null) {
                    getAllData2Interval();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }


    /**
     * Sends the interval settings; success reports without re-fetching.
     */
    public void setAlarmMsgInterval(PushEventInterval info) {
        String xml = PutXMLString.getPushEventIntervalXml(info);
        CmdPushEventInterval cmd = new CmdPushEventInterval(mCmdManager);
        cmd.putPushEventInterval(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                saveAIOTSuccess(false);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                saveAIOTFailed();
            }
        });
    }


    /**
     * Closes the dialog and reports success. isReGet re-fetches six configurations, and their
     * replies redraw labels and switches from the device; this is the only place in this class
     * that requests the fire configuration.
     */
    protected void saveAIOTSuccess(boolean isReGet) {
        dismissCommonDialog();
        showToast(R.string.ptz_set_success);
        if (isReGet) {
            getElectronDence();
            getCrossBorder();
            getPassengerData();
            getFireData();
            getOffDutyDetectUIDesignCfg();
            getIntelligentTrack();
        }
    }

    /**
     * Closes the dialog and reports failure; held models keep any changes already made to them.
     */
    protected void saveAIOTFailed() {
        dismissCommonDialog();
        showToast(R.string.ptz_set_failed);
    }

    /**
     * Needs at least seven entries and compares only the first seven; a null or shorter list gives
     * false. The loop does not stop early, but any mismatch still makes the result false.
     */
    protected boolean checkDayAllMode(ArrayList<String> timeBlockList) {
        boolean ret = true;
        if (timeBlockList != null && timeBlockList.size() >= 7) {
            for (int i = 0; i < 7; i++) {
                String s = timeBlockList.get(i);
                if (!ALLDAY.equals(s)) {
                    ret = false;
                }
            }
            return ret;
        } else {
            return false;
        }

    }


    /**
     * Same rule as checkDayAllMode, against NIGHT.
     */
    protected boolean checkNightMode(ArrayList<String> timeBlockList) {
        boolean ret = true;
        if (timeBlockList != null && timeBlockList.size() >= 7) {
            for (int i = 0; i < 7; i++) {
                String s = timeBlockList.get(i);
                if (!NIGHT.equals(s)) {
                    ret = false;
                }
            }
            return ret;
        } else {
            return false;
        }
    }


    /**
     * Same rule as checkDayAllMode, against DAYLIGHT.
     */
    protected boolean checkDaylightMode(ArrayList<String> timeBlockList) {
        boolean ret = true;
        if (timeBlockList != null && timeBlockList.size() >= 7) {
            for (int i = 0; i < 7; i++) {
                String s = timeBlockList.get(i);
                if (!DAYLIGHT.equals(s)) {
                    ret = false;
                }
            }
            return ret;
        } else {
            return false;
        }
    }

    /**
     * Unlike its sibling setters, this one also sets allDay false before writing the seven days.
     */
    private void setOffDutyDetectUIDesignCfg(String mon) {

        if (null != offDutyDetectUIDesignCfg) {
            if (null != offDutyDetectUIDesignCfg.schedule) {
                offDutyDetectUIDesignCfg.schedule.allDay = false;
                offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock0 = mon;
                offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock1 = mon;
                offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock2 = mon;
                offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock3 = mon;
                offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock4 = mon;
                offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock5 = mon;
                offDutyDetectUIDesignCfg.schedule.timeBlockList.timeBlock6 = mon;
            }
        }
    }

    /**
     * Copies range entries 0 to 6 into the seven cross days and sets AllDay when crossType is
     * TYPE_ALL_DAY; onActivityResult calls it only with exactly seven entries, after reading
     * crossType.
     */
    private void getCrossBorderInfo(ArrayList<String> range) {
        boolean allDay = crossType == TYPE_ALL_DAY ? true : false;

        FaceDetect.ScheduleBean.TimeBlockListBean timeBlockList = mCrossBorder.getSchedule().TimeBlockList;
        mCrossBorder.getSchedule().AllDay = allDay;
        timeBlockList.TimeBlock0 = (range.get(0));
        timeBlockList.TimeBlock1 = (range.get(1));
        timeBlockList.TimeBlock2 = (range.get(2));
        timeBlockList.TimeBlock3 = (range.get(3));
        timeBlockList.TimeBlock4 = (range.get(4));
        timeBlockList.TimeBlock5 = (range.get(5));
        timeBlockList.TimeBlock6 = (range.get(6));
    }

    /**
     * Same copy for the area model, with allDay taken from areaType.
     */
    private void getElectronicDenceUIDesignCfgInfo(ArrayList<String> range) {
        boolean allDay = areaType == TYPE_ALL_DAY ? true : false;

        ElectronicDenceUIDesignCfgInfo.ScheduleBean.TimeBlockListBean timeBlockList = electronicDenceUIDesignCfgInfo.schedule.timeBlockList;
        electronicDenceUIDesignCfgInfo.schedule.allDay = allDay;
        timeBlockList.timeblock0 = (range.get(0));
        timeBlockList.timeblock1 = (range.get(1));
        timeBlockList.timeblock2 = (range.get(2));
        timeBlockList.timeblock3 = (range.get(3));
        timeBlockList.timeblock4 = (range.get(4));
        timeBlockList.timeblock5 = (range.get(5));
        timeBlockList.timeblock6 = (range.get(6));

    }

    /**
     * Same copy for the passenger model, with allDay taken from passengerType.
     */
    private void getPassengerWelcomeInfo(ArrayList<String> range) {
        boolean allDay = passengerType == TYPE_ALL_DAY ? true : false;

        PassengerFlowInfo.ScheduleDTO.TimeBlockListDTO timeBlockList = mPassengerFlowInfo.schedule.timeBlockList;
        mPassengerFlowInfo.schedule.allDay = allDay;
        timeBlockList.timeBlock0 = (range.get(0));
        timeBlockList.timeBlock1 = (range.get(1));
        timeBlockList.timeBlock2 = (range.get(2));
        timeBlockList.timeBlock3 = (range.get(3));
        timeBlockList.timeBlock4 = (range.get(4));
        timeBlockList.timeBlock5 = (range.get(5));
        timeBlockList.timeBlock6 = (range.get(6));
    }


    private void getIntelligentTrackInfo(ArrayList<String> range) {
        //人形跟踪
        if (intelligentTrackInfo != null && null != intelligentTrackInfo.schedule
                && null != intelligentTrackInfo.schedule.timeBlockList) {
            // Only this copy guards the model and its day list; when either is missing the
            // returned strings are dropped.
            boolean allDay = peopleType == TYPE_ALL_DAY ? true : false;

            IntelligentTrackInfo.ScheduleDTO schedule = intelligentTrackInfo.schedule;
            intelligentTrackInfo.schedule.allDay = allDay;
            schedule.timeBlockList.timeblock0 = (range.get(0));
            schedule.timeBlockList.timeblock1 = (range.get(1));
            schedule.timeBlockList.timeblock2 = (range.get(2));
            schedule.timeBlockList.timeblock3 = (range.get(3));
            schedule.timeBlockList.timeblock4 = (range.get(4));
            schedule.timeBlockList.timeblock5 = (range.get(5));
            schedule.timeBlockList.timeblock6 = (range.get(6));
        }


    }
}
