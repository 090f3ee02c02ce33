package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.adapter.PlaybackChannelListAdapter;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.CallServiceDialog;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.helper.AdsLiveManager;
import com.velleno.p6slite.helper.CapCacheForLive;
import com.velleno.p6slite.helper.MobileTrafficTips;
import com.velleno.p6slite.helper.sim.jinrui.JinRuiUtils;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.NightLed;
import com.velleno.p6slite.mall.controller.UpgradeController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_SCREEN;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;
import com.velleno.p6slite.model.xmlconfig.CFG_4GCARD;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.MoveTrack;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.popupwindow.BasePTZPopupWindow;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.popupwindow.PTZPopupWindow;
import com.velleno.p6slite.popupwindow.afptz.AfH4WPTZPopupWindow;
import com.velleno.p6slite.utils.SimpleDialogShowUtil;
import com.velleno.p6slite.utils.monitor.MonitorUtils;
import com.velleno.p6slite.view.CommonFullDialog;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.PageIndicatorsView;
import com.velleno.p6slite.view.RockerView;
import com.velleno.p6slite.view.TextProgressBar;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZoomView;
import com.velleno.p6slite.view.calendar.CalendarView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener,
    View.OnClickListener, P2POfflineListener, ReConnectManager.LiveDisconnectListener {
        /**
         * The split layouts are declared in the order ONE, FOUR, NINE, HEX. ordinal() follows this
         * order, so inserting or reordering constants changes those values.
         */
        public enum ChannelType {
            /**
             * 单通道
             */
            ONE,
            /**
             * 四通道
             */
            FOUR,
            /**
             * 九通道
             */
            NINE,
            HEX
        }

		private AdsLiveManager manager1;
		
		private AnimationDrawable animation;
		private AnimationDrawable animationDrawable1;
		private AnimationDrawable animationDrawable2;
		Object obj;

	public static final String RECORD_QUREY_ALL = "all";

    public DeviceInfo curDeviceInfo;

    /**
     * 当前控制条的子页面
     */
    public static final int CONTROL_BAR_VIEW_QUALITY = 0x0a;
    /**
     * Control-bar sub-page ids are spaced by ten (10, 20, 30, 40, 50), except that playback
     * quality is 0x1f (31), next to playback (30). Ids must stay distinct.
     */
    public static final int CONTROL_BAR_VIEW_SPLITE = 0x14;
    public static final int CONTROL_BAR_VIEW_PLAYBCK = 0x1e;
    public static final int CONTROL_BAR_VIEW_PLAYBCK_QULITY = 0x1f;
    public static final int CONTROL_BAR_VIEW_IRCUT = 0x28;
    public static final int CONTROL_BAR_VIEW_PTZ = 0x32;

    /**
     * Handler-style codes mostly step by ten, from 100 to 300, with a second group at 0x191–0x198
     * (401–408). A new code must not reuse any of these values, or its messages become
     * indistinguishable.
     */
    private final static int SET_QUILITY_PREPARE = 130;
    private final static int SET_QUILITY_FINISHED = 140;
    private final static int REMOTE_PLAYBACK_FINISHED = 240;
    private final static int REMOTE_PLAYBACK_PREPARE = 220;
    private final static int REMOTE_PLAYBACK_START = 230;
    private final static int REMOTE_PLAYBACK_BLUE_RECT_CHANGE = 250;
    /**
     * This is public, with value 2500, so other classes may depend on the number.
     */
    public final static int SEEK_NO_SCROLL = 0x9c4;
    private final static int SET_RECONNECT_FINISHED = 160;
    private final static int TIME_OUT = 100;
    private final static int SET_MONITOR_TITLE = 180;
    private final static int SET_PROGRESSBAR_GONE = 190;
    private final static int FLING_MIN_DISTANCE = 20;
    /**
     * The slide direction is encoded as 1 for left and 0 for right.
     */
    private final static int LEFT_SLIP = 1;
    private final static int RIGHT_SLIP = 0;
    private static final int HIDE_OR_SHOW_LANDSPASE = 0x194;
    private static final int HIDE_OR_SHOW_PORTRAIT = 0x195;
    /**
     * Activity request and permission codes occupy 1002–1008 with no overlap: 1002 record
     * download, 1004 cloud download, 1005 all permissions, 1006 settings, 1007 call permission,
     * 1008 settings call. A new code should avoid this range, and every request code must fit in
     * the lower 16 bits that Android allows.
     */
    private final static int REQUEST_SETTING = 0x3ee;
    private final static int REQUEST_SETTING_CALL = 0x3f0;
    private static final int OBS_REQUEST_NO_DATA = 0x191;
    private static final int OBS_REQUEST_FINISHED = 0x192;
    private static final int OBS_CAN_SCROLL = 0x193;
    private static final int QUERY_AFTER_DESTROY = 0x198;
    private static final int UPDATE_ONLINE_COUNT = 0x197;
    private static final int DEFAULT_OPEN_AUDIO = 0x118;
    private static final int UPTATE_TOP_TIME_TEXT = 270;
    private static final int UPDATE_RECORD_DOWNLOAD = 0x196;
	private static final int UPDATE_DEV_STATUS = 0x122;
    private static final int UPDATE_DEV_STATUS_TIME_OUT = 0x12c;
	
    /**
     * These are speed multipliers of 1x, 4x and 8x. Both playbackSpeed and prePlaybackSpeed start
     * at 1x.
     */
    private final static int PLAYBACK_SPEED_ONE = 1;
    private final static int PLAYBACK_SPEED_FOUR = 4;
    private final static int PLAYBACK_SPEED_EIGHT = 8;
    private final static int UPDATE_MONIOR_VIEW_PARAMS = 0x36b0;
    private static final String TAG = "LiveOrBackActivity";
    private static final int CLOSE_SINGLE_DEVICE = 0xaa;
    private static final int PERMISSION_ALL = 0x3ed;
    private static final int PERMISSION_CALL = 0x3ef;
    /**
     * These are literal values compared against text; "yes", "disable" and "center" must match
     * exactly, including case.
     */
    private static final String YES = "yes";
    private static final String MODE_DISABLE = "disable";
    private static final String MODE_CENTER = "center";
    public static final String SAVE_DEVICE_SNAPSHOT_SUCCESS = "SAVE_DEVICE_SNAPSHOT_SUCCESS";

    /**
     * Index 0 is the live view and index 1 is playback, so the order must not change.
     */
    private final static String[] TAGS = {
            "LIVEVIEW",
            "PLAYBACK"
    };
    //清晰度
    private static final String QUALITY_MAX = Integer.toString(1);
    private static final String QUALITY_MIN = Integer.toString(5);
    private static final int REQUEST_CODE_RECORD_DOWNLOAD = 0x3ea;
    // 切割界面按钮统一风格
    private static final Drawable m_whiteDrawable = ContextCompat.getDrawable(MyApplication.app, R.drawable.video_frame_white_bg);
    private static final int m_padding = PublicFunction.dip2px(MyApplication.app, 1.0f);

    /**
     * These four URLs are concatenated once at class load, so each keeps whatever
     * JinRuiUtils.getStr() returned at that moment. The test and production pairs differ in host,
     * and port 8081 differs from 8090 between the two pairs.
     */
    public static final String CHupdateUrl_CH_test = JinRuiUtils.getStr()
            + "upgrade-test.example:8081/UtilERP/device/GetCloudUpgradeHost";
    public static final String updateUrl_CH = JinRuiUtils.getStr()
            + "upgrade.example:8081/UtilERP/device/GetCloudUpgradeHost";
    public static final String updateUrl = JinRuiUtils.getStr()
            + "upgrade.example:8090/UtilERP/device/GetCloudUpgradeHost";
    public static final String updateUrl_test = JinRuiUtils.getStr()
            + "upgrade-test.example:8090/UtilERP/device/GetCloudUpgradeHost";

    /**
     * These stream names are the literal values "main" and "sub" and are compared as strings.
     */
    public static final String WHICH_STREAM_MAIN = "main";
    public static final String WHICH_STREAM_SUB = "sub";
    public static final String KEY_CLOUD_POP = "KEY_CLOUD_POP";
    private static final int REQUEST_CODE_CLOUD_DOWNLOAD = 0x3ec;
    /**
     * Command strings use the form "VERB /path". Some PTZ commands also end in " HTTP/1.1", so
     * they must be sent exactly as written. Constants ending in _XML hold either a path suffix or
     * an element name used with the matching command.
     */
    private static final String GET_IRCUT = "GET /Images/1/IrCutFilter";
    private static final String PUT_IRCUT = "PUT /Images/1/IrCutFilter";
    private static final String PUT_UPDATESERVER = "PUT /System/CloudUpgradeServerInfo";
    private static final String PUT_DOWNSTART = "PUT /System/CloudUpgradeDownloadStart";
    private static final String PUT_PTZ_GO_XML = "/Presets/Goto";
    private static final String PUT_PTZ_SET_XML = "/Presets/Set";
    private static final String PUT_PTZ_CRUISE_START = "PUT /PTZ/1/Cruise/StartCruise HTTP/1.1";
    private static final String PUT_PTZ_CRUISE_STOP = "PUT /PTZ/1/Cruise/StopCruise HTTP/1.1";
    private static final String PUT_PTZ_TRACK_START = "PUT /PTZ/1/HumanTrack/StartHumanTrack HTTP/1.1";
    private static final String PUT_PTZ_TRACK_STOP = "PUT /PTZ/1/HumanTrack/StopHumanTrack HTTP/1.1";
    private static final String PUT_PTZ_WATCH_START = "PUT /PTZ/1/Watch/StartWatch HTTP/1.1";
    private static final String PUT_PTZ_WATCH_STOP = "PUT /PTZ/1/Watch/StopWatch HTTP/1.1";
    private static final String PUT_DOWNSTART_XML = "/System/CloudUpgradeDownloadStart";
    private static final String PUT_DOWNSTARTV1 = "PUT /System/CloudUpgradeDownloadStartV1";
    private static final String PUT_DOWNTERM = "PUT /System/CloudUpgradeDownloadTerminate";
    private static final String PUT_IRCUT_XML = "/IrCutFilter";
    private static final String PUT_UPDATESERVER_XML = "/System/CloudUpgradeServerInfo";
    private static final String PUT_TRANSFER = "PUT /System/TransferRequest";
    private static final String PUT_TRANSFER_XML = "TransferReponseInfo";
    private static final String PUT_ALARM_ON = "PUT /System/1/RemoteAlarmoutControl/on";
    private static final String PUT_ALARM_OFF = "PUT /System/1/RemoteAlarmoutControl/off";
    private static final String SD_NO_CARD = "nodisk";
    private static final String SD_EXCEP = "DISK_EXCEP";
    /**
     * Both GET strings end in "=", so the query value is appended directly with no separator.
     */
    private static final String GET_UPDATELIST = "GET /System/CloudUpgradeFirmwareList?VersionType=";
    private static final String GET_DOWNSTATE = "GET /System/CloudUpgradeDownloadStatus?Passport=";
    private static final String GET_OBS_STATUS = "GET /Network/CloudStorage/BaseStatus";
    private static final String GET_VOICE_LIGHT = "GET /Alarm/1/VoiceLightState";
    private static final String GET_RecordScheduleV2 = "GET /Record/1/RecordScheduleV2";
    private static final String GET_PTZ_SUPPORT = "GET /PTZ/1/Config";
    private static final String GET_PTZ_ENABLE = "GET /PTZ/1/AdvanceConfig";
    private static final String GET_DISK = "GET /Disk";
    private static final String GET_DEVCAP = "GET /System/DeviceCap";
    private static final String GET_PTZCAP = "GET /System/PTZCap";
    private static final String GET_ALARM_OUT = "GET /System/AlarmoutState";

    private static final String GET_PEOPLEL_XML = "PeopleDetect";
    private static final String GET_DEVCAP_XML = "Device";
    private static final String GET_DISK_XML = "DiskList";
    private static final String GET_RecordScheduleV2_XML = "RecordScheduleV2";
    private static final String GET_DOWNSTATE_XML = "Status";
    private static final String GET_UPDATELIST_XML = "FirmwareList";
    private static final String GET_IRCUT_XML = "IrCutFillter";

    private static final String RATE_LINK = "-";
    private static final String RATE_KB = "Kbps";
    private static final String RATE_MB = "Mbps";
    // 录像时间格式
    private int hour;
    private int minute;
    private int seconds;
    private Context mContext;
    private TextView currentTimeText;
    private TextView mTvchannel;
    private ImageView mImgIrcut;
    private ImageView mImgOne;
    private ImageView mImgFour;
    private ImageView mImgNine, mImgHex;

    private LinearLayout modeLLayout;
    private LinearLayout qualityLLayout, mllPlay, playbackQualityLLayout;
    private ImageView showFullScreen;
    private static final int RATE_INTERVAL = 10;
    private MoveTrack moveTrack;
    private IntelligentTrackInfo intelligentTrackInfo;
    private Monitor mSingleMonitor;
    private int clientSum;
    private int iPlayBackChannel;
    private TextView lowQuality, midQuality, highQuality, midPlaybackQuality, highPlaybackQuality;
    private TextView choosePlayback, chooseLiveview;

    private TextView mDataContent;
    private boolean mHasSDCard = false;
    public LinearLayout ll_speak_nvr;
	private LinearLayout nvrSmoothLayout;
    private Timer resultTimer;//刷新界面的定时器
    private RelativeLayout layoutSmallControl;
    private RelativeLayout mChooseBar;
    /**
     * The offset starts at 0, so times are unshifted until a value is set.
     */
    private int m_timezoneOffset = 0;// 时区偏差数
    private long middleTimeLong = 0;
    private String selectTime;//回放时间条对应的时间
    private String currentDate;//回放时间条对应的日期

    /**
     * 当前直播模式
     */
    public LiveOrBackActivity.ChannelType channelType;

    private LiveOrBackActivity.ChannelType isInitMode;

    //页面的右滑左滑事件
    private GestureDetector gestureDetector;
    private android.view.GestureDetector mGestureDetector;
    //MonitorView后面窗口的选择
    private PopupWindow window;
    private PopupWindow ptzPop;
    //切割模式选择
    private PopupWindow chooseChannelWindow;
    private SharedPreferences session;
    // 回放界面的手势
    private GestureDetector playbackGestureDetector;
    private TextView mTitle, mTitleCloudDevice;

    // 横屏专用
    private ImageView backScreenLand; //物理回退
    private RelativeLayout mHeaderBar, mLandSpaceControl;
    private RelativeLayout mPlaybackBarLand;

    private RelativeLayout mPlaybackBar;
    private FrameLayout mModeBar;
    private BaseLandSpaceViewControl landSpaceViewControl;

    private ImageView mImgPlay, mImgPlayBackSound;
    private RelativeLayout mImgPtzNorth;
    private RelativeLayout mImgPtzSouth, mImgPtzEast, mImgPtzWest;
    private ZFTimeLine mRuleView,mlandRuleview;
    private TextView mPlaybackTime;
    private TextView mPlaybackTimeLand;
    private TextView noDataHelp;
    private TextView tv_progressbar;
    private TextProgressBar progress;
    private RockerView rockerView;
    /**在线人数*/
    private ImageView ivPeople;
    private TextView tvOnline;
    private TextView tvOnlineLand;
    private ImageView ivMotion;
    private ImageView ivMirror;
    private LinearLayout onlineLayout;
    private LinearLayout onlineLayoutLand;
    private TextView ivPower;
    private ImageView iv_wifi;
    private ImageView voice_light_iv;
	private ImageView img_recording;
	private Chronometer tv_recording;
	private LinearLayout linear_recording;
	private TextView tv_voice_light_time;
    private int voiceLighttime;
    private TextView playback_time;
    private TextView playback_time_land;
    private Button btnSdPlayback, btnObsPlayback;
    private TextView tvObsOpen;
    private LinearLayout playbackContent, monitorContent, noPlaybackControl;
    private ImageView imgPlaybackSpeed;
    private LinearLayout layoutObsLayout, layoutObsBuyLayout;
    private Calendar calendar;
    private CalendarView calendarView;
    private ImageView imgNextMonth;
    private CommonFullDialog timeDialog;
    private String myDate;
    private String myDay;
    private String myMonth;
    private String myYear;

    /**
     * This is null until assigned and is protected, so subclasses can read or replace it.
     */
    protected CmdManager mCmdManager = null;
    private CmdManager cmdManagerForRecoo = null;
    private ArrayList<String> list = new ArrayList<String>();
    private MonitorView monitorView;
    protected Handler mCmdHandler;
    private PageIndicatorsView indicatorsView;
    private ArrayList<MonitorInfo> nextDecices;
    private MonitorInfo curSelectedMonitor;

    private ArrayList<MonitorInfo> totalDevices;
    private ArrayList<MonitorInfo> openLists, closeLists;
    private BasePTZPopupWindow mPTZMorePopupWindow = null;
    private BasePTZPopupWindow mPopupWindow = null;
    private DatabaseManager manager = null;
    SimpleDialogShowUtil simpleDialog;
    private boolean qualityToastOnce = false;
    public Dialog mCommonDialog;
    private CustomDialogFullScreen dialog;
    private CustomDialogFullScreen _4glimitDialog;
    private boolean flag = false;
    private RelativeLayout rlMonitorContent;
    private ZoomView layoutZoom;
    private int layoutZoomHeight;
    private int height;
    private int screenWidth = 0;
    private ImageView iv_capture, iv_capture_click;
    private boolean isPositiveConn = false;
    private boolean isPositiveConnLive = false;
    private LinearLayout ircutlayout;
    private TextView ircutNormal, ircutIntelli, ircutColor;
    private View ircutColorView, ircutIntelliView;
    private View imgLiveRecord;
    private View mLeftBtn;
    private ImageView iv_ptz_left, iv_ptz_up, iv_ptz_right, iv_ptz_down;
    private DEV_CAP cap;
    private PTZDevCap ptzDevCap;
    private PTZPopupWindow ptzDialog;
    private PTZListener ptzListener;

    HashMap<Integer, DEV_CAP> map = new HashMap<Integer, DEV_CAP>();
    private View v_live_line, v_playback_line;
    private IRCUT ircut;
    private OBS_ACTIVE_SCREEN mObsScreen;
    private OBS_STATUS obs_status;
    private List<RecordListVO> obsList;
    private boolean obsServerEnable = true;
    private RecordScheduleV2 recordScheduleV2;
    private PEOPLE people;
    private CFG_4GCARD cfg;
    private PTZCFG mPtz;
    private String ppcsStartTime, ppcsEndTime;

    /**
     * Only selectedDevices and devices get a list here; in a multi-variable declaration each
     * initializer binds to its own name, so playDevices stays null until it is assigned.
     */
    private ArrayList<MonitorInfo> playDevices, selectedDevices = new ArrayList<MonitorInfo>(), devices = new ArrayList<MonitorInfo>();

    //截屏的图片
    private Bitmap saveBitmap;
    private Message message;
    private List<DISK> mList;
    private List<String> mNameList = new ArrayList<>();
    /**
     * The selected split index starts at 0 and is paired with oldSelected, so a change can be
     * compared against the previous choice.
     */
    private int channelCurSelected = 0;// 多路画面控制
    private int hiddenSelected = 0;
    private int todayYear;
    private int todayMonth;
    private String quality_smooth;
    private String quality_distinct;
    private String quality_hd;
    private String notiDid;
    private String notiChannel;
    @Deprecated
    private String playBackChannel;
    private StringBuilder nickName;
    private int oldSelected = 0; //多通画面控制 原先选择的分割数
    private boolean isDoubleClicked = false; // 双击的标识
    private boolean isCanRecord = false;
    boolean isPlayBack = false;
    private String curVersion;
    private String curModel;
    private boolean isRemainAudio = false;
    private boolean enableSpeedBySDCard = true;
    private boolean eventSub = false;
    public boolean canFullDuplexTalkback = false;
    public boolean fullDuplexCfgMode = false;
    private boolean isCanClickPtz = false;
    private int cloudModeClick = 0;
    private long lastCloudClickTime = 0;
    private Dialog exitDialog;
    private View statusBarView;
    private AfH4WPTZPopupWindow afPTZPopupWindow;
    private boolean isDeviceAIActivity;
    private Timer deviceTimer;
    private Timer mTimer;
    private MonitorUtils monitorUtils;

    CallServiceDialog callServiceDialog;
    private boolean startTalkByChannel = false;
    private int playbackSpeed = PLAYBACK_SPEED_ONE;
    private int prePlaybackSpeed = PLAYBACK_SPEED_ONE;
    private DigitalMultiple mDigitalMultiple;
    // 是否需要主动断开链接
    private boolean needReleaseWhenPause = false;
    private boolean isNetChanged = false;
    private boolean isAIOTPeopleTrackActivity;
    private AiCap mAiCap;
    /**
     * These start as empty strings rather than null, so string calls made on them before
     * assignment do not throw.
     */
    private String saleStopTime = "";
    private String indexesStopTime = "";
    private String storeStopTime = "";
    private String serviceStep = "";


    private CapCacheForLive mCapCache;
    //流量提示
    private ViewGroup llLandMobileTrafficTips;
    private ViewGroup llMobileTrafficTips;
    private MobileTrafficTips mMobileTrafficTips;

    private LinearLayout mllSpeakAnim;
    private ImageView mImgSpeakAnim;
    private UpgradeController mUpgradeController;
    private CloudStoreManager cloudStoreManager;
    private NightLed mNightLed;
    /**
     * This starts at -1 until a quality is chosen. mObsState also starts at -1.
     */
    private int mLocalQuality = -1;
    private View mRoot;
    private CloudAdPopupWindow cloudAdPop;
    private boolean isShowQualityToast = false;//是否显示画质提示

    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    private Fragment mLastFragment;
    private int mLastPosition;

    private PlaybackChannelListAdapter playbackChannelListAdapter;
    private RelativeLayout rl_playview_talk_btn;
    private ImageView iv_playview_talk_btn;
    private ImageView iv_playview_talking;
    private TextView tv_intercom_hold_talk;
    private  ImageView iv_nvr_speak_close;
    private Timer previewTimer;

    /**
     * This starts at -1 until a state is assigned.
     */
    private int mObsState = -1;
    private Timer statusTimer;
    private Timer devStatusTimer;
    private ImageView ivObsError;

}
