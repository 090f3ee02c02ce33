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
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout.LayoutParams;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.activity.cloud.CloudAmericaEuropePlayBackActivity;
import com.velleno.p6slite.activity.controller.marquee.MarqueeController;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager.LiveDisconnectListener;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.cmd.CmdImages;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.images.CmdIrCutFilter;
import com.velleno.p6slite.cmd.intercom.CmdIntercom;
import com.velleno.p6slite.cmd.network.Cmd4GCardInfo;
import com.velleno.p6slite.cmd.pictures.CmdMotionDetect;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.cmd.system.CmdDeviceCap;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.cmd.system.CmdLightCap;
import com.velleno.p6slite.control.CameraLandSpaceViewControl;
import com.velleno.p6slite.control.MandatoryReminderControl;
import com.velleno.p6slite.control.NvrLandSpaceViewControl;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.dialog.CloudFreeDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.dialog.ObsAcitivtiesDialog;
import com.velleno.p6slite.dialog.PtzSpeedDialog;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.ChannelStatusController;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.HideCloudStorage;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.helper.ObsCloudDeviceManager;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.helper.ObsManagerNew;
import com.velleno.p6slite.helper.ObsStatusManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.interfaces.obs.ObsCloudDeviceCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.ObsStatusCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.linkwill.utils.DateUtils;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.Card4GInfo;
import com.velleno.p6slite.model.ChannelInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.DeviceCapUtils;
import com.velleno.p6slite.model.intercom.IntercomMode;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.model.obsreturn.ObsCloudDeviceCombo;
import com.velleno.p6slite.model.ptz.BasePTZBean;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.PEOPLE_DETECT_STAY_TIME;
import com.velleno.p6slite.model.xmlconfig.PTZ_ADVANCE;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.model.xmlconfig.WATCH_CARE_PRESET;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.popupwindow.PTZMorePopupWindow;
import com.velleno.p6slite.popupwindow.PTZMorePresetPopupWindow;
import com.velleno.p6slite.popupwindow.PTZZoomPopupWindow;
import com.velleno.p6slite.popupwindow.PresetPointPopupWindow;
import com.velleno.p6slite.popupwindow.PtzSceneMemoryPopupWindow;
import com.velleno.p6slite.popupwindow.TipPopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceDiskUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.NVRNameListUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.ObsTimeParser;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.ReminderManager;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.StringParseUtils;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.device.IrcutUtils;
import com.velleno.p6slite.view.ChannelVO;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.youth.banner.util.BannerUtils;
import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.regex.Pattern;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
	/**
	 * One dip is converted to pixels once, using the application context.
	 */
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
	/**
	 * The two counts the online label can show. isProject decides which one, and both labels are
	 * only rewritten when the title toggle fires.
	 */
    private int clientSum;
    private int iPlayBackChannel;
	//画质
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

    /**
     * The grid mode used for paging and for returning from single view.
     */
    private LiveOrBackActivity.ChannelType isInitMode;

    //页面的右滑左滑事件
    private GestureDetector gestureDetector;
    private android.view.GestureDetector mGestureDetector;
    //MonitorView后面窗口的选择
    private PopupWindow window;
    private PopupWindow ptzPop;
    //切割模式选择
    private PopupWindow chooseChannelWindow;
	/**
	 * 默认设置（音频、流畅等）的存储
	 */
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
	// ptz控制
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
    //云存储录像日历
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
    /**
     * Permission codes checked before talking; hold-to-talk needs "4".
     */
    private ArrayList<String> list = new ArrayList<String>();
	//------------------------------
    private MonitorView monitorView;
    protected Handler mCmdHandler;
    private PageIndicatorsView indicatorsView;
    private ArrayList<MonitorInfo> nextDecices;
    private MonitorInfo curSelectedMonitor;

    private ArrayList<MonitorInfo> totalDevices;
    /**
     * Lists for stream switching. playDevices holds the channels currently streaming, and the
     * other three are cleared and refilled on each switch.
     */
    private ArrayList<MonitorInfo> openLists, closeLists;
    private BasePTZPopupWindow mPTZMorePopupWindow = null;
    private BasePTZPopupWindow mPopupWindow = null;
    private DatabaseManager manager = null;
    SimpleDialogShowUtil simpleDialog;
    private boolean qualityToastOnce = false;
    public Dialog mCommonDialog;
    private CustomDialogFullScreen dialog;
    private CustomDialogFullScreen _4glimitDialog;
    //声光报警图标闪烁切换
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

    /**
     * Keyed by channel number, as returned by getCurChannnel().
     */
    HashMap<Integer, DEV_CAP> map = new HashMap<Integer, DEV_CAP>();
    private View v_live_line, v_playback_line;
    private IRCUT ircut;
    private OBS_ACTIVE_SCREEN mObsScreen;
    private OBS_STATUS obs_status;
    private List<RecordListVO> obsList;
	/**
	 * Starts as enabled until the intent or the ObsServer status callback says otherwise.
	 */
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
	/**
	 * 获取推送的信息
	 */
    private String notiDid;
    private String notiChannel;
    /**
     * This field is still assigned on every channel change, alongside iPlayBackChannel.
     */
    @Deprecated
    private String playBackChannel;
    //码率
    private StringBuilder nickName;
    private int oldSelected = 0; //多通画面控制 原先选择的分割数
    private boolean isDoubleClicked = false; // 双击的标识
    private boolean isCanRecord = false;
    boolean isPlayBack = false;
    private String curVersion;
    private String curModel;
    private boolean isRemainAudio = false;
    /**
     * 控制倍速是否开放
     */
    private boolean enableSpeedBySDCard = true;
    private boolean eventSub = false;
	
	//是否能全双工对讲
    public boolean canFullDuplexTalkback = false;
    public boolean fullDuplexCfgMode = false;
	
	//云台控制相关param
    private boolean isCanClickPtz = false;
	/**
	 * Number of qualifying title clicks in the current sequence. It is 0 after a toggle, is set to
	 * 1 by a click that fails the check, and only reaching exactly 5 triggers the switch.
	 */
    private int cloudModeClick = 0;
	/**
	 * Cleared together with the click counter whenever a click fails the check.
	 */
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
    //回放的倍速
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

    //选择框
    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    private Fragment mLastFragment;
    //0, 直播模式
    //1, 回放模式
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

    private int channelTotal = 4;

    //nvr喊话标识
    public boolean nvrSpeakIsShow = false;
    private boolean isReopen = false;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;
    private boolean isPlayAudio = false;
    /** 通道前一个选择的通道 */
    private int channelOldSelected = 0;
    /** 通道已经改变 */
    private boolean isChannelChange = false;
    /** 多路通道选择的通道 */
    private int channelSupportAudio = 0;
    private boolean isSupportPTZ = false;
    private boolean fullScreen = false;
    /**
     * Holds boxed Integers; remove(int) on this list removes by index, so removing a position by
     * its value needs remove(Integer.valueOf(p)).
     */
    private ArrayList<Integer> offLineDidPositions = new ArrayList<Integer>();
    private long lastClickTime = 0;
    /**
     * Starts at 20, which matches none of View.VISIBLE (0), INVISIBLE (4) or GONE (8), so until it
     * is assigned, an equality test against any of those three is false.
     */
    private int controlBarView = 20;// VISIBLE = 0;INVISIBLE = 4;GONE = 8
    private boolean isSpeakLand = false;
    private int currentYear = 0, currentMonth = 0, currentDay = 0;
    // 云录像起始时间戳
    private long startTimeByMills = 0, endTimeByMills = 0;

    /**
     * 远程文件列表
     */
    private List<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();

    /**
     * Each time part starts as the two-digit string "00".
     */
    private String myHour = "00";
    private String myMinute = "00";
    private String mySecond = "00";

    /**
     * Blank finals: Java requires each to be assigned exactly once in every constructor before it
     * can be read.
     */
    /**
     * The playback state is one of these three values. Seeks and quality changes check it before
     * acting.
     */
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;

    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;

    private int in_iMsec;

    /**
     * Fields without an initializer start at the Java defaults: false for booleans, 0 for numbers
     * and null for references.
     */
    private boolean isOpenSeek, isOpenSound;

    private int seekTimeCount;
    private PTZBean ptzBean = new PTZBean();

    private boolean isFirst = true;

	//是否默认平滑优先
    private boolean isPause, isDefaultSmooth, isDefaultLiveVoice, isDefaultBackVoice;


    private String preIrcutMode = "";
    private int preIrcutMonitorPositon = -1;

    private boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown, isPtzLeftUp, isPtzRightUp, isPtzLeftDown, isPtzRightDown, isPtzPlus,
            isPtzReduce, isPtzPlusFoucus, isPtzReduceFoucus;

    private int curNicknameLegth;

    //云台速度
    private int ptzSpeedCgi;

    private PTZ_ADVANCE mPtzAdvance;

    private DeviceInfo ptzDev;

    private boolean isNotify;

    private boolean isLiveviewCap;
    public boolean isObsPlayback;
    /**
     * initSelectPlayback sets this to 2. The reconnect callbacks branch on that value.
     */
    public int selectPlayback;

    private String obsDevID = "";
    private String obsDevChannel;
    private boolean obsPlaybackIsPause;
    private boolean obsEnableSeek;
    private boolean obsIsRecording;
    /**
     * 用户ID
     */
    private long userId;
    private boolean isFirstLoadObs;
    private boolean isObsEnable;
    private boolean canScrollByObsSeek;
    private boolean obsAudioPlayEnable;
    /**
     * obs轮播未购买
     */
    private boolean obsNotBuy;
    /**
     * 0:正常
     * 1 : 当obs已到期时
     * 2：当obs未购买时
     */
    private int obsHasError;
    /**
     * Playback stream name, "sub" or "main" as set by the quality buttons. The previous one is
     * kept in prePlaybackStream.
     */
    private String curPlaybackStream;

    private String prePlaybackStream;
    private String streamPlaybackTime;
    private boolean isNotPlayBack;
    private boolean isChangeStream;
    private float codeRateUpdateTime;
    /**
     * Starts null, unlike remoteFileList, which starts as an empty list, so code that reads it
     * before assignment must check for null.
     */
    private Map<Integer, String> historyCodeRateMap;
    private float liveXYRatio;
    private boolean isShowMarquee;
    private boolean initLiveLayoutparams;
    private int smallLayoutMarginBottom;
    private int playbackContentHeight;
    private int playbackSmallMarginBtom;
    private long time;
    private boolean isClicked;
    private boolean isGetPtzSpeed;
    private boolean canFinishByWifiDisable;

    /**
     * true 工程模式
     */
    private boolean isProject;

    /**
     * 码流数量
     */
    private int streamSum;

    private boolean isUpgradeInit;
    private boolean mHasUpgrade;
    private boolean is4GRefresh;
    private boolean isPsmState;
    private String errorOtherUser;
    private String mNetType;

    //重连时用作标识第一次回放时sd卡录像不存在或者SD卡错误登录后的重新连接成功切换至第一个回放
    private boolean firstSDPlayback;

    //重连时用作标识第一次回放时云录像不存在或者云录像错误登录后的重新连接成功切换至第一个回放
    private boolean enableCloudPop;

    private BroadcastReceiver receiver;

    private Map<Integer, String> getMap;
    /**
     * Public and non-final, so other classes can read or replace this map.
     */
    public Map<Integer, String> recordmap;
    /**
     * 记录当前sd状态
     */
    private String curSDStatus;

    /**
     * sd卡 异常原因
     */
    private final String DISK_STATUS_EXCE;
    /**
     * Also blank finals, bound by the same rule of one assignment in every constructor.
     */
    private final String DISK_STATUS_ERROR;
    private final String DISK_STATUS_ATTR_EXCEP_FORMAT;
    private final String DISK_STATUS_ATTR_EXCEP_DISK;

    private Runnable runnable;

    private Handler handler;

    /**
     * 接收到对讲信令(云平台)
     */
    public boolean AIOT_CALL;

    // 复位窗口
    private Handler mHandler;

    /**
     * The zoom level used to build the PTZ panel label. See initPtzDialog.
     */
    float magnify;

    Runnable plusRunnable;

    Runnable reduceRunnable;

    private GestureDetector.SimpleOnGestureListener onGestureListener;

    private boolean tag;


    private int nursingPosition;

    private String stayTime;

    private ZFTimeLine.OnTimeSeeklistener onTimeSeeklistener;

    private UpdateCalendarInterface updateCalendarInterface;

    private GestureDetector.SimpleOnGestureListener playBackonGestureListener;

    Runnable run;

    private BasePTZPopupWindow.PTZPopupWindowListener ptzPopupWindowListener;

    private PresetPointPopupWindow.OnPresetPointListener onPresetPointListener;

    private Handler obsHandler;

    private Runnable exitDialogRunn;
    private AfH4WPTZPopupWindow.OnAfPtzListener afPtzListener;

    private RockerView.OnShakeListener onShakeListener;
    //--------------------------------------------------------Ptz----------------------------------------------------------------------

    //方向
    private int ptzDirection;

    private List<String> noPermissionList;
    private boolean isGoSetttings;
    private String mUpdateUrl;
    private String curFirm;
    private String curPassport;
    public boolean is4GClose;
    private Runnable runnable4G;
    private int previewLiveTime;
    protected boolean enableOfflineProcess;
    private boolean isReconnInit;

    /**
     * All listeners and handlers are created here. They reach views that are only assigned later,
     * so none of them may run before the views exist.
     */
    public LiveOrBackActivity() {
        isPtzReduce = false;
        isPtzPlusFoucus = false;
        isPtzReduceFoucus = false;
        curNicknameLegth = 0;
        ptzSpeedCgi = 0;
        mPtzAdvance = null;
        ptzDev = null;
        isNotify = false;
        isLiveviewCap = false;
        isObsPlayback = false;
        selectPlayback = 0;
        obsDevChannel = "1";
        obsPlaybackIsPause = false;
        obsEnableSeek = false;
        obsIsRecording = false;
        userId = -1L;
        isFirstLoadObs = true;
        isObsEnable = false;
        canScrollByObsSeek = true;
        obsAudioPlayEnable = false;
        obsNotBuy = false;
        obsHasError = -1;
        curPlaybackStream = "main";
        prePlaybackStream = "main";
        streamPlaybackTime = "";
        isNotPlayBack = true;
        isChangeStream = false;
        codeRateUpdateTime = 10.0F;
        historyCodeRateMap = new HashMap<>();
        liveXYRatio = 0.0F;
        isShowMarquee = true;
        initLiveLayoutparams = false;
        smallLayoutMarginBottom = 0;
        playbackContentHeight = 0;
        playbackSmallMarginBtom = 0;
        time = 0L;
        isClicked = false;
        isGetPtzSpeed = false;
        canFinishByWifiDisable = false;
        isProject = false;
        streamSum = 0;
        isUpgradeInit = false;
        mHasUpgrade = false;
        is4GRefresh = false;
        isPsmState = false;
        errorOtherUser = "";
        mNetType = "";
        firstSDPlayback = true;
        enableCloudPop = false;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String ret = intent.getStringExtra("result");
                String did = intent.getStringExtra("DID");
                // Every broadcast is ignored while the activity is paused. Results that arrive in
                // that window, such as quality or SD replies, are dropped, not queued.
                if (!isPause) {
                    switch (action) {
                        case "LiveChooseFragment_ACTION_SPEAK_START":
                            if (startCheckPermission()) {
                                // The call flag is read per device from preferences under the key
                                // "<did>_call".
                                AIOT_CALL = session.getBoolean(curDeviceInfo.getDid() + "_call", false);
                                //防连击
                                if (DoubleClickAble.isFastDoubleClick()) {
                                    return;
                                }

                                // In full duplex, a second start while talk is already active in
                                // both portrait and landscape ends the talk instead of starting
                                // again.
                                if (isFullDuplex()) {
                                    if (liveChooseFragment.isSpeak && isSpeakLand) {
                                        stopTalk();
                                        return;
                                    }
                                    talk();
                                } else {
                                    talk();
                                }
                            }
                            break;
                        case "com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE":
                            exitDialog.dismiss();

                            if ("ok".equals(ret)) {
                                getMap = (HashMap<Integer, String>) intent.getSerializableExtra("schedule");
                                for (Map.Entry<Integer, String> entry : getMap.entrySet()) {
                                    getString2Map(entry.getKey(), entry.getValue());
                                }
                            }
                            break;
                        case "android.net.wifi.WIFI_STATE_CHANGED": {
                            int wifiState = intent.getIntExtra("wifi_state", 1);
                            // Once a stream or playback has opened, turning Wi-Fi either off or on
                            // closes the screen. The device is marked with status 2 first.
                            if (wifiState == WifiManager.WIFI_STATE_DISABLED && canFinishByWifiDisable) {
                                Log.e("net_", "系统关闭wifi");
                                curDeviceInfo.setStatus(2);
                                finish();
                            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED && canFinishByWifiDisable) {
                                Log.e("net_", "系统开启wifi");
                                curDeviceInfo.setStatus(2);
                                finish();
                            }
                            break;
                        }
                        case "com.welteren.gcd10000.RET_SET_MIRROR_MODE":
                            exitDialog.dismiss();
                            if ("ok".equals(ret)) {
                                if (ivMirror.isSelected()) {
                                    ivMirror.setSelected(false);
                                } else {
                                    ivMirror.setSelected(true);
                                }
                            } else if ("unsupport".equals(ret)) {
                                showToast(R.string.mirror_toast_unsupport);
                            } else {
                                showToast(R.string.modify_fail);
                            }
                            break;
                        //心跳接口
                        case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                            // Heartbeat replies for other devices share this action and are
                            // ignored. The deviceId extra must be present, or equals is called on
                            // null.
                            if (!intent.getStringExtra("deviceId").equals(curDeviceInfo.getDid())) return;
                            String http = intent.getStringExtra("http");
                            LogUtils.e("dev_", http);
                            if (!HttpUtils.checkInvalid(http)) {
                                return;
                            }
                            String hxmlInfo = HttpUtils.getResponseXML(http);
                            String httpInfo = HttpUtils.getHttpXmlInfo(hxmlInfo);

                            //回放模式下只处理存储卡、设备和录像计划相关的内容
                            if (mLastPosition == 1 && !isObsPlayback) {
                                if (httpInfo != null && !httpInfo.contains("DiskList") && !httpInfo.contains("Device") && !httpInfo.contains("RecordScheduleV2")) {
                                    return;
                                }
                            }

                            // The first parse found no element name, so the XML is cleaned with
                            // getValidXml and parsed once more. If that also fails, the reply is
                            // dropped.
                            if (httpInfo == null) {
                                hxmlInfo = HttpUtils.getValidXml(hxmlInfo);
                                httpInfo = HttpUtils.getHttpXmlInfo(hxmlInfo);
                                if (httpInfo == null) {
                                    return;
                                }
                            }
                            if (httpInfo.equals("ResponseStatus")) {
                                RESPONSESTATUS response = XmlUtils.parseResponse(hxmlInfo);

                                // If the IR-cut change fails, the selector goes back to the mode
                                // that was shown before the request: "color" gives 1,
                                // "intelligent" gives 2, and anything else gives 0. The exception
                                // is the two variable-light modes, which are left as they are.
                                if (response.requestURL.contains("/IrCutFilter")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.modify_success);
                                    } else {
                                        if ("color".equals(preIrcutMode)) {//彩色
                                            resetIrcutTv(1);
                                        } else if ("intelligent".equals(preIrcutMode)) {//智能
                                            resetIrcutTv(2);
                                        } else {//黑白
                                            if (ircut != null) {
                                                if (!TextUtils.equals(ircut.Mode, "variableinfraredlight") && !TextUtils.equals(ircut.Mode, "variablewhitelight")) {
                                                    resetIrcutTv(0);
                                                }
                                            }
                                        }
                                        // The failure toast is shown only when the IR-cut config
                                        // has been loaded.
                                        if (ircut != null) {
                                            showToast(R.string.modify_error);
                                        }
                                    }
                                } else if (response.requestURL.contains("/Presets/Goto")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.ptz_call_success);
                                    } else {
                                        showToast(R.string.ptz_call_failed);
                                    }
                                } else if (response.requestURL.contains("/Presets/Set")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.ptz_set_success);
                                    } else {
                                        showToast(R.string.ptz_set_failed);
                                    }
                                } else if (response.requestURL.contains("/PTZ/1/Watch/StartWatch")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.ptz_set_success);
                                    } else {
                                        showToast(R.string.ptz_set_failed);
                                    }
                                } else if (response.requestURL.contains("/PTZ/1/Watch/StopWatch")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.ptz_set_success);
                                    } else {
                                        showToast(R.string.ptz_set_failed);
                                    }
                                } else if (response.requestURL.contains("/PTZ/1/Cruise/StartCruise")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.ptz_startcruise_suc);
                                    } else {
                                        showToast(R.string.ptz_startcruise_error);
                                    }
                                } else if (response.requestURL.contains("/PTZ/1/Cruise/StopCruise")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.ptz_stopcruise_suc);
                                    } else {
                                        showToast(R.string.ptz_stopcruise_error);
                                    }
                                } else if (response.requestURL.contains("/PTZ/1/HumanTrack/StartHumanTrack")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.ptz_start_track_suc);
                                    } else {
                                        showToast(R.string.ptz_start_track_error);
                                    }
                                } else if (response.requestURL.contains("/PTZ/1/HumanTrack/StopHumanTrack")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        showToast(R.string.ptz_stop_track_suc);
                                    } else {
                                        showToast(R.string.ptz_stop_track_error);
                                    }
                                } else if (response.requestURL.contains("/System/1/RemoteAlarmoutControl/on")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    // A successful alarm-on is followed by a VoiceLightState
                                    // query. Its reply carries RemainTime and starts the countdown
                                    // below.
                                    if ("0".equals(response.statusCode)) {
                                        voice_light_iv.setSelected(true);
                                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Alarm/1/VoiceLightState", "");
                                    } else {
                                        showToast(R.string.modify_fail);
                                    }
                                } else if (response.requestURL.contains("/System/1/RemoteAlarmoutControl/off")) {
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    if ("0".equals(response.statusCode)) {
                                        voice_light_iv.setSelected(false);
                                        tv_voice_light_time.setVisibility(View.GONE);
                                    } else {
                                        showToast(R.string.modify_fail);
                                    }
                                } else if (response.requestURL.endsWith("PeopleDetect")) {
                                    exitDialog.dismiss();
                                    if ("0".equals(response.statusCode)) {
                                        if (!ivPeople.isSelected() && !landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                                            showToast(R.string.open_people_detect_success);
                                            ivPeople.setSelected(true);
                                            landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, true);
                                        } else {
                                            showToast(R.string.close_people_detect_success);
                                            ivPeople.setSelected(false);
                                            landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, false);
                                        }
                                    } else {
                                        if (!ivPeople.isSelected() && !landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                                            showToast(R.string.open_people_detect_failed);
                                        } else {
                                            showToast(R.string.close_people_detect_failed);
                                        }
                                    }
                                }
                            } else if (httpInfo.equals("PTZAdvance")) {
                                mPtzAdvance = XmlUtils.parsePtzAdvance2(hxmlInfo);
                            } else if (httpInfo.equals("AlarmOutState")) {
                                XmlUtils.parseAlarmOutState(hxmlInfo);
                            } else if (httpInfo.contains("VoiceLight")) {
                                VoiceLight voiceLight = XmlUtils.parseVoiceLightState(hxmlInfo);
                                if ("true".equals(voiceLight.State)) {
                                    // RemainTime must be a decimal integer. For example, 5 shows 5
                                    // now, then 4, 3, 2, 1 once per second, and the label hides on
                                    // the fifth tick.
                                    voiceLighttime = Integer.parseInt(voiceLight.RemainTime);
                                    tv_voice_light_time.setVisibility(View.VISIBLE);
                                    String textTime = String.format(getResources().getString(R
                                            .string.a_s_in_alarm_android), voiceLighttime);
                                    tv_voice_light_time.setText(textTime);
                                    voice_light_iv.setSelected(true);
                                    flag = false;
                                    // Pending ticks are removed before posting. Otherwise a second
                                    // VoiceLight reply would start another countdown, and the
                                    // number would drop twice per second.
                                    handler.removeCallbacks(runnable);
                                    handler.postDelayed(runnable, 1000);
                                } else {
                                    voice_light_iv.setSelected(false);
                                    tv_voice_light_time.setVisibility(View.GONE);
                                }
                            } else if (httpInfo.equals("PTZConfigChannel")) {
                                String dstDid = intent.getStringExtra("deviceId");
                                DeviceInfo dstDev = FList.getInstance().getDeviceInfoById(dstDid);
                                PTZCFG mptzcfg = XmlUtils.parsePTZ(hxmlInfo);
                                // The PTZ speed is stored on the device the reply came from, which
                                // may differ from the one shown. It is stored only when Speed is
                                // non-empty, and it must be a decimal integer.
                                if (mptzcfg != null && mptzcfg.Speed.length() > 0 && dstDev != null) {
                                    dstDev.isCapPtzGet = true;
                                    dstDev.ptzSpeed = Integer.parseInt(mptzcfg.Speed);
                                }
                            } else if (httpInfo.equals("BaseStatus")) {
                                obs_status = XmlUtils.parseOBSSTATUS(hxmlInfo);
                                // If either status is not numeric, parseInt throws before
                                // obsHasError is touched, so the previous value stays.
                                try {
                                    int netStatusCode = Integer.parseInt(obs_status.NetworkStatus);
                                    int storageStatus = Integer.parseInt(obs_status.StorageStatus);
                                    obsHasError = 0;
                                    if (storageStatus == 0) {//不存在
                                        obsHasError = 1;
                                    }
                                    // obsHasError ends as 0 for normal, 1 when storage is absent
                                    // (StorageStatus 0), and 2 when NetworkStatus >= 1 or
                                    // StorageStatus >= 2. The later check wins: storage 0 with
                                    // network 1 gives 2.
                                    if (netStatusCode >= 1 || storageStatus >= 2) {//异常
                                        obsHasError = 2;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (httpInfo.equals("PeopleDetect")) {
                                people = XmlUtils.parsePeople(hxmlInfo);

                                if (people != null && people.Track) {
                                    ivPeople.setSelected(true);
                                    landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, true);
                                }
                            } else if (httpInfo.contains("TransferReponseInfo")) {
                                String transferXml = XmlUtils.parseTransfer(hxmlInfo);
                                String transferHttpInfo = HttpUtils.getHttpXmlInfo(transferXml);
                                if (TextUtils.isEmpty(transferHttpInfo)) {
                                    return;
                                }
                                if (transferHttpInfo.contains("AlarmOutState")) {
                                    XmlUtils.parseAlarmOutState(transferXml);
                                } else if (transferHttpInfo.contains("VoiceLight")) {
                                    VoiceLight voiceLight = XmlUtils.parseVoiceLightState(transferXml);
                                    if ("true".equals(voiceLight.State)) {
                                        voiceLighttime = Integer.parseInt(voiceLight.RemainTime);
                                        tv_voice_light_time.setVisibility(View.VISIBLE);
                                        String textTime = String.format(getResources().getString(R
                                                .string.a_s_in_alarm_android), voiceLighttime);
                                        tv_voice_light_time.setText(textTime);
                                        voice_light_iv.setSelected(true);
                                        flag = false;
                                        handler.postDelayed(runnable, 1000);
                                    } else {
                                        voice_light_iv.setSelected(false);
                                        tv_voice_light_time.setVisibility(View.GONE);
                                    }
                                } else if (transferHttpInfo.contains("ResponseStatus")) {   //AIOT
                                    if (exitDialog != null) {
                                        exitDialog.dismiss();
                                    }
                                    RESPONSESTATUS response = XmlUtils.parseResponse(transferXml);
                                    if (response.requestURL.contains("/System/1/RemoteAlarmoutControl/on")) {
                                        if (exitDialog != null) {
                                            exitDialog.dismiss();
                                        }
                                        if ("0".equals(response.statusCode)) {
                                            voice_light_iv.setSelected(true);
                                            // For a device behind a transfer channel, the
                                            // follow-up state query is wrapped in a
                                            // TransferRequest for the current channel instead of
                                            // being sent as a plain GET.
                                            String transReq = PutXMLString.getTransferXML(getCurChannnel(), "Get", "/Alarm/1/VoiceLightState", "");
                                            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" + transReq, "");
                                        } else {
                                            showToast(R.string.modify_fail);
                                        }
                                    } else if (response.requestURL.contains("/System/1/RemoteAlarmoutControl/off")) {
                                        if (exitDialog != null) {
                                            exitDialog.dismiss();
                                        }
                                        if ("0".equals(response.statusCode)) {
                                            voice_light_iv.setSelected(false);
                                            tv_voice_light_time.setVisibility(View.GONE);
                                        } else {
                                            showToast(R.string.modify_fail);
                                        }
                                    }
                                }
                            } else if (httpInfo.contains("DiskList")) {
                                mList = XmlUtils.parseDiskList(hxmlInfo);
                                //更新SD卡信息
                                initSD();
                            } else if (httpInfo.contains("RecordScheduleV2")) {

                                recordScheduleV2 = XmlUtils.parseRecordScheduleV2(hxmlInfo);
                                // With a valid schedule, recording enabled means there is simply
                                // no footage for the day; errorOtherUser replaces the text when
                                // set. A disabled schedule shows a different prompt.
                                if (recordScheduleV2 != null && recordScheduleV2.isLegal()) {
                                    if (recordScheduleV2.isEnable()) {
                                        showNoVideoDataTips(TextUtils.isEmpty(errorOtherUser) ?getResources().getString(R.string.playback_sd_no_video): errorOtherUser);
                                    } else {
                                        mDataContent.setText(getResources().getString(R.string.pls_inspect_record_derail));
                                    }
                                } else {
                                    if (curDeviceInfo.getChannelSize() == 1) {
                                        showNoVideoDataTips(getResources().getString(R.string.playback_sd_no_video));
                                    } else {
                                        showNoVideoDataTips(getResources().getString(R.string.playback_sd_no_video));
                                    }
                                }
                            }
                            break;
                        }
                        case "com.welteren.gcd10000.CLIENT_STREAM_LIST":
                            if (curDeviceInfo == null || !(curDeviceInfo.getDid().equals(did)) || !("ok".equals(ret))) {
                                return;
                            }
                            try {
                                // sums[0] is the number of connected clients and sums[1] the
                                // number of open streams. They are passed to message 407 so the
                                // labels are updated from the handler.
                                int[] sums = LoginDataUtils.parseClientStream(intent.getStringExtra("all"));

                                clientSum = sums[0];
                                streamSum = sums[1];

                                Message msg = Message.obtain();
                                msg.what = 407;
                                msg.arg1 = clientSum;
                                msg.arg2 = streamSum;
                                handler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                            getDeviceNetCardInfo(intent);
                            break;
                        case "android.net.conn.CONNECTIVITY_CHANGE":
                            isNetChanged = true;
                            break;
                        case "com.welteren.gcd10000.GET_DEVICES_STATE": {
                            String stateDid = intent.getStringExtra("DID");
                            int status = intent.getIntExtra("status", 0);
                            // This only reacts while some tile is waiting to reconnect and the
                            // state is for the current device. Status 1 triggers credential
                            // verification, and the RET_AUTH reply then restarts the offline
                            // tiles.
                            if (!offLineDidPositions.isEmpty() && curDeviceInfo != null && stateDid.equals(curDeviceInfo.getDid())) {
                                Log.e("live_", " GET_DEVICES_STATE " + status);
                                if (1 == status) {
                                    DeviceInfo stateDev = FList.getInstance().getDeviceInfoById(stateDid);
                                    DevicesManage.getInstance().verification(stateDid, stateDev.getUsername(), stateDev.getPassword());
                                }
                            }
                            break;
                        }
                        case "com.welteren.gcd10000.RET_AUTH": {
                            String did1 = intent.getStringExtra("DID");
                            // Nothing is waiting to reconnect for the current device, so the auth
                            // reply is not for this screen's reconnect flow.
                            if (offLineDidPositions.isEmpty() && curDeviceInfo != null && did1.equals(curDeviceInfo.getDid())) {
                                return;
                            }
                            //DeviceShared返回1时，使用AIoT接口验证成设备
                            if ("1".equals(intent.getStringExtra("DeviceShared"))) {
                                if (curDeviceInfo == null||TextUtils.isEmpty(curDeviceInfo.getAttr3())||"null".equals(curDeviceInfo.getAttr3())) {
                                    return;
                                }
                                String deviceType = "";
                                // Attr3 must be a decimal integer here. A non-numeric value throws
                                // NumberFormatException out of onReceive.
                                if (Integer.parseInt(curDeviceInfo.getAttr3()) == 0) {
                                    deviceType = "OWN";
                                } else if (Integer.parseInt(curDeviceInfo.getAttr3()) >0) {
                                    deviceType = "GUE";
                                }
                                DevicesManage.getInstance().verificationV2(curDeviceInfo.getDid(), curDeviceInfo.getUsername(), curDeviceInfo.getPassword(), curDeviceInfo.getAttr1(), deviceType);
                                return;
                            }
                            if (!"ok".equals(ret)) {
                                return;
                            }

                            List<Integer> numbersIndex = new ArrayList<>();

                            // Positions are collected and removed after the loop, not during it.
                            // Removing from offLineDidPositions while iterating it would throw
                            // ConcurrentModificationException.
                            for (int i : offLineDidPositions) {
                                MonitorInfo monitor = devices.get(i);
                                if (!monitor.getDid().equals(did1)) {
                                    continue;
                                }

                                startPlayByReconncet(monitor);
                                numbersIndex.add(i);
                                if (monitor.getChannelSize() == 1) {
                                    DevicesManage.getInstance().openAudioStream(monitor.getDid(), Integer.toString(monitor
                                            .getChannel()));
                                    isSupportAudio = true;
                                }
                            }

                            // offLineDidPositions holds Integer objects, so removeAll matches by
                            // value, not by index. Once nothing is left offline, the pending 160
                            // timeout is cancelled so it cannot mark a reconnected tile offline.
                            offLineDidPositions.removeAll(numbersIndex);
                            if (offLineDidPositions.isEmpty()) {
                                handler.removeMessages(160);
                            }
                            // 继续执行 RET_AUTHV2 的重连处理
                        }
                        // RET_AUTH falls into this block. By then the matching positions are
                        // already removed, so the loop finds nothing new. The early return can now
                        // fire, because the first pass may have emptied offLineDidPositions.
                        case "com.welteren.gcd10000.RET_AUTHV2": {
                            String authDid = intent.getStringExtra("DID");
                            if (offLineDidPositions.isEmpty() && curDeviceInfo != null && authDid.equals(curDeviceInfo.getDid())) {
                                return;
                            }
                            if (!"ok".equals(ret)) {
                                return;
                            }
                            List<Integer> reconnectedIndex = new ArrayList<>();
                            for (int i : offLineDidPositions) {
                                MonitorInfo monitor = devices.get(i);
                                if (!monitor.getDid().equals(authDid)) {
                                    continue;
                                }
                                startPlayByReconncet(monitor);
                                reconnectedIndex.add(i);
                                if (monitor.getChannelSize() == 1) {
                                    DevicesManage.getInstance().openAudioStream(monitor.getDid(), Integer.toString(monitor
                                            .getChannel()));
                                    isSupportAudio = true;
                                }
                            }
                            offLineDidPositions.removeAll(reconnectedIndex);
                            if (offLineDidPositions.isEmpty()) {
                                handler.removeMessages(160);
                            }
                            break;
                        }
                        case "PlayBackChooseFragment_ACTION_CHOOSE_DATE":
                            if (isRecording) {
                                showToast(R.string.record_ing);
                                return;
                            }
                            showPopCalendar();
                            repeatLoadData();
                            break;
                        case "LiveChooseFragment_ACTION_SOUND":
                            // For a shared device, an empty, "null" or negative Attr3 blocks the
                            // action. Attr3 must otherwise parse as an integer.
                            if (curDeviceInfo.isDeviceShared == true && !(NetworkUtils.getWifiName(mContext).contains("ZWAP"))) {
                                if (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) ||Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                                    showToast(R.string.permission_no_access);
                                    return;
                                }
                            }

                            // A positive Attr3 restricts actions to the entries in list. Sound
                            // needs "5" and PTZ needs "3". The checks are skipped when the Wi-Fi
                            // name contains "ZWAP".
                            if (!TextUtils.isEmpty(curDeviceInfo.getAttr3())&&!(NetworkUtils.getWifiName(mContext).contains("ZWAP"))&& !"null".equals(curDeviceInfo.getAttr3())){
                                if (Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                                    if (!list.contains("5")) {
                                        showToast(R.string.permission_no_access);
                                        return;
                                    }
                                }
                            }

                            if (checkCurrentItemStatus(channelCurSelected) == false) {
                                if (is4GClose) {
                                    ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                                }
                                return;
                            }
                            // During full-duplex talk, the sound button only switches decoding of
                            // the device's audio. The talk channel stays open, and
                            // remoteSpeakNotPlay is given the opposite of the new playing state.
                            if (liveChooseFragment.isSpeak || isSpeakLand) {
                                if (isFullDuplex()) {
                                    if (isPlayAudio) {
                                        isPlayAudio = false;
                                        DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                                        changeAudioStatus(false);
                                        DevicesManage.getInstance().remoteSpeakNotPlay(true);
                                    } else {
                                        isPlayAudio = true;
                                        DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                                        changeAudioStatus(true);
                                        DevicesManage.getInstance().remoteSpeakNotPlay(false);
                                    }
                                    return;
                                }
                            }
                            controlLiveSound(true);
                            break;
                        case "LiveChooseFragment_ACTION_CAPTURE":
                            // A capture needs a decoded frame. Without m_yuvDatas there is nothing
                            // to convert, and only the long-viewing hint is shown, when the 4G
                            // session was closed.
                            if (checkCurrentItemStatus(channelCurSelected) && curSelectedMonitor.monitor.m_yuvDatas != null) {
                                // The pause-jump flag is cleared only when storage permission is
                                // missing, before the permission check runs.
                                if (!PermissionUtils.hasStoragePermission(LiveOrBackActivity.this)) {
                                    setCanJumpMainByPause(false);
                                }
                                PermissionUtils.checkStoragePermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onResult(boolean isGranted) {
                                        if (isGranted) {
                                            screenShots(mContext, curSelectedMonitor.getDid(), getCurChannnel(), Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
                                        }
                                    }
                                });

                            } else {
                                if (is4GClose) {
                                    ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                                }
                            }
                            break;
                        case "LiveChooseFragment_ACTION_QUALITY":
                            if (checkCurrentItemStatus(channelCurSelected) == false) {

                                if (is4GClose) {
                                    ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                                }
                                return;
                            }
                            queryVideoQuality(devices.get(channelCurSelected));
                            break;
                        case "LiveChooseFragment_ACTION_PTZ":
                            if (curDeviceInfo.isDeviceShared) {
                                if (!(NetworkUtils.getWifiName(mContext).contains("ZWAP"))) {
                                    if (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3())|| Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                                        showToast(R.string.permission_no_access);
                                        return;
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(curDeviceInfo.getAttr3())&&!(NetworkUtils.getWifiName(mContext).contains("ZWAP"))&& !"null".equals(curDeviceInfo.getAttr3())){
                                if (Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                                    if (!list.contains("3")) {
                                        showToast(R.string.permission_no_access);
                                        return;
                                    }
                                }
                            }

                            if (checkCurrentItemStatus(channelCurSelected) == false) {
                                if (is4GClose) {
                                    ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                                }
                                return;
                            }
                            // PTZ opens only when the device allows it and the battery is not in
                            // power-saving state. The speed is read from the device record fresh
                            // each time.
                            if (!isCanClickPtz) {
                                return;
                            }
                            if (isPsmState) {
                                showToast(R.string.power_low);
                                return;
                            }
                            ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                            if (ptzDev != null) {
                                ptzSpeedCgi = ptzDev.ptzSpeed;
                            }
                            initPtzDialog();
                            resetPTZControl();
                            break;
                        case "com.welteren.gcd10000.RET_DEVICEINFO": {
                            String infoDid = intent.getStringExtra("DID");
                            if (curDeviceInfo != null && !infoDid.equals(curDeviceInfo.getDid())) {
                                return;
                            }
                            curVersion = intent.getStringExtra("version");
                            curModel = intent.getStringExtra("model");
                            break;
                        }
                        case "com.welteren.gcd10000.RET_DEVICECAP": {
                            String did2 = intent.getStringExtra("DID");
                            if (curDeviceInfo != null && !TextUtils.isEmpty(did2) && did2.equals(curDeviceInfo.getDid())) {
                                if ("yes".equals(intent.getStringExtra("sd"))) {
                                    //默认  有卡
                                    curDeviceInfo.isSDCard = true;

                                    //回放界面显示隐藏添加按钮
                                    if (mLastPosition == 1 && !isObsPlayback) {
                                        // The download button appears in SD playback when the
                                        // device reports a card or card download support.
                                        playBackChooseFragment.showOrHideDownload(curDeviceInfo.isSDCardDownload || curDeviceInfo.isSDCard);
                                    }
                                }
                            }
                            break;
                        }
                        case "com.welteren.gcd10000.RET_EVENT_SUB":
                            LogUtils.e("live_", "sub:" + intent.getStringExtra("all"));
                            break;
                        case "com.welteren.gcd10000.RET_PLAYBACK_SEEK":
                            if ("ok".equals(ret)) {
                                isOpenSeek = false;
                            }
                            break;
                        case "PEOPLE_TRACK":
                            //跳转过来的结束界面
                            if (isDeviceAIActivity) {
                                Intent i = new Intent();
                                LiveOrBackActivity.this.setResult(RESULT_OK, i);
                                setCanJumpMainByPause(false);
                                finish();
                            }
                            break;
                        case "com.welteren.gcd10000.RET_PLAYBACK_SPEED":
                            // The new speed is confirmed to the player and remembered as the value
                            // to roll back to. Seeking from the timeline is blocked for 2.5 s
                            // (message 403) while the speed settles.
                            if ("ok".equals(ret)) {
                                LogUtils.e("live_", "RET_PLAYBACK_SPEED:" + playbackSpeed);

                                DevicesManage.getInstance().changePlaybackSpeedSuccess(curDeviceInfo.getDid(), iPlayBackChannel, playbackSpeed);

                                prePlaybackSpeed = playbackSpeed;

                                canScrollByObsSeek = false;
                                handler.sendEmptyMessageDelayed(403, 2500);

                            } else {
                                // On failure the speed returns to the last confirmed value, and
                                // both icons follow it: 8 and 4 have their own icons, and anything
                                // else shows 1x.
                                playbackSpeed = prePlaybackSpeed;
                                if (8 == playbackSpeed) {
                                    landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_8x_land));
                                    imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_8x));
                                } else if (4 == playbackSpeed) {
                                    landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_4x_land));
                                    imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_4x));
                                } else {
                                    landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
                                    imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));

                                }
                            }
                            break;
                        case "com.welteren.gcd10000.RET_PLAYBACK_START":
                            // The cloud pop-up is handled before the mode check, so it also runs
                            // when this reply arrives in live mode.
                            handleCloudPop();
                            if (mLastPosition == 0) {
                                return;
                            }
                            if ("ok".equals(ret)) {
                                // The preview timer starts only when a preview time limit has been
                                // set.
                                if( previewLiveTime > 0 ){
                                    createPreviewTimer();
                                }
                                handler.removeMessages(230);
                                canFinishByWifiDisable = true;
                                ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 1);

                                // A playback restart caused by a stream change applies the new
                                // stream's quality icon on success. On failure it restores the
                                // previous stream name and stops without the failure views.
                                if (isChangeStream) {
                                    isChangeStream = false;
                                    resetPlaybackImageQuality(curPlaybackStream);
                                }
                            } else {
                                exitDialog.dismiss();
                                handler.removeMessages(230);
                                if (isChangeStream) {
                                    isChangeStream = false;
                                    curPlaybackStream = prePlaybackStream;
                                    return;
                                }
                                // The device refused another stream. The no-data view shows the
                                // lack-of-resources text instead of the date prompt.
                                if ("Exceeded the number of streams opened".equalsIgnoreCase(ret)) {
                                    ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 3);
                                    mDataContent.setText(getString(R.string.lack_of_resources));
                                    return;
                                }

                                ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 3);
                                showToast(R.string.ple_select_date);
                            }
                            break;
                        case "PlayBackChooseFragment_ACTION_RECORD_SOUND":
                            // In SD playback the sound button does nothing until playback has
                            // actually started.
                            if (!isObsPlayback) {
                                if (isNotPlayBack) {
                                    return;
                                }
                            }

                            //云录像
                            if (isObsPlayback) {
                                controlCloudSoundByClick();
                            } else {
                                //离线
                                controlBackSoundByClick();
                            }
                            break;
                        // A tapped refresh on one tile starts this chain. Multi-channel devices
                        // restart the stream directly. Single-channel ones first check device
                        // state; GET_DEVICES_STATE with status 1 then verifies, and RET_AUTH
                        // restarts playback.
                        case "MonitorView_RECORD_DEVICE_SUCCESS": {
                            int position = intent.getIntExtra("position", -1);
                            if (position != -1) {
                                is4GRefresh = false;
                                MonitorInfo info = devices.get(position);
                                // After a network change, a single-channel device is disconnected
                                // first so the following state check starts from a fresh
                                // connection. The flag is consumed here, so only the first refresh
                                // after a change does this.
                                if (isNetChanged && info.getChannelSize() == 1) {
                                    isNetChanged = false;
                                    LogUtils.e("time_", "refresh disconn did:" + curDeviceInfo.getDid());
                                    DevicesManage.getInstance().disconnectDevice(curDeviceInfo.getDid());
                                }
                                info.isOutStream = false;
                                if (info.getChannelSize() > 1) {
                                    startPlayByReconncet(info);
                                } else {
                                    DeviceUtils.checkDeviceStatus(info.getDid());
                                }
                                monitorView.setViewVisibility(19000, View.GONE, position);
                                monitorView.setViewVisibility(16000, View.VISIBLE, position);
                                // The position is added only once. Each refresh still posts its
                                // own 160 message, so repeated taps leave several 8 s timeouts
                                // queued for the same tile.
                                if (!offLineDidPositions.contains(position)) {
                                    offLineDidPositions.add(position);
                                }
                                Message msg = Message.obtain();
                                msg.what = 160;
                                msg.arg1 = position;
                                handler.sendMessageDelayed(msg, 8000);
                                channelOldSelected = channelCurSelected;
                                channelCurSelected = position;
                                codeRateUpdateTime = 10.0F;
                                // isChannelChange is set only when the refreshed tile differs from
                                // the one that was selected. The refreshed tile always becomes the
                                // selected one.
                                if (channelOldSelected != channelCurSelected) {
                                    isChannelChange = true;
                                }
                                curSelectedMonitor = devices.get(channelCurSelected);
                                cutMonitor(channelCurSelected);
                                if (info.getChannelSize() > 1) {
                                    DevicesManage.getInstance().openAudioStream(info.getDid(), Integer.toString(info.getChannel()));
                                    isSupportAudio = true;
                                }
                            }
                            break;
                        }
                        case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
                            if (exitDialog != null) {
                                exitDialog.dismiss();
                            }
                            // queryResult holds one character per day of the month, and a '1' at
                            // index i marks day i + 1. For example, "0110" marks days 2 and 3.
                            if ("ok".equals(ret)) {
                                String queryResult = intent.getStringExtra("queryResult");
                                if (queryResult == null) {
                                    Log.e("LiveOrBackActivity", "queryResult = null");
                                    return;
                                }
                                int size = queryResult.length();
                                calendarView.mRecordTimeInfo.nDayBits.clear();
                                String tmpString;
                                for (int i = 0; i < size; i++) {
                                    tmpString = queryResult.substring(i, i + 1);
                                    if ("1".equals(tmpString)) {
                                        calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                                    }
                                }
                                calendarView.mRecordTimeInfo.nYear = currentYear;
                                calendarView.mRecordTimeInfo.nMonth = currentMonth;
                                calendarView.updateCalendar();

                                // The initial selection is applied once, so later month changes
                                // keep the day the user picked.
                                if (isFirst) {
                                    isFirst = false;
                                    // Calendar months are zero-based, hence currentMonth - 1. This
                                    // runs only on the first reply. myDay must be a non-empty
                                    // decimal string, or parseInt throws.
                                    calendarView.setInitSelectedCalender(currentYear, currentMonth - 1, Integer.parseInt(myDay));
                                }
                            } else {
                                showToast(R.string.no_record_history);
                            }
                            break;
                        case "com.welteren.gcd10000.RET_OPENSTREAM":
                            if ("ok".equals(ret)) {
                                //隐藏截屏按钮
                                UIUtils.setVisibility(iv_capture, false);

                                if( previewLiveTime > 0 ){
                                    createPreviewTimer();
                                }
                                initConstantElecOfflineCallback();
                                is4GClose = false;
                                String channel = intent.getStringExtra("channel");
                                did = intent.getStringExtra("DID");
                                DevicesManage.getInstance().getDeviceImageQuality(did, channel);
                                showMarquee();
                                try {
                                    // The channel extra is used directly as an index into devices.
                                    // A missing, non-numeric or out-of-range channel is silently
                                    // ignored, and the stream still counts as open.
                                    devices.get(Integer.parseInt(channel)).isOutStream = false;
                                } catch (Exception e) {
                                }

                                isCanRecord = true;
                                canFinishByWifiDisable = true;
                                Log.e("test_liveview", did + "第" + channel + "通道  开流成功  时间->" + TimeUtils.long2String(System.currentTimeMillis()));
                                return;
                            }
                            // The device refused another stream, so the tile is flagged
                            // isOutStream and closed. isCanRecord then drops to false below.
                            if ("Exceeded the number of streams opened".equalsIgnoreCase(ret)) {
                                String channel = intent.getStringExtra("channel");
                                did = intent.getStringExtra("DID");

                                try {
                                    int channelInt = Integer.parseInt(channel);
                                    devices.get(channelInt).isOutStream = true;
                                    Message msg = Message.obtain();
                                    msg.what = 170;
                                    msg.arg1 = channelInt;
                                    // Sending at the current uptime queues the close behind
                                    // messages already pending, instead of running it inside this
                                    // receiver call.
                                    handler.sendMessageAtTime(msg, SystemClock.uptimeMillis());
                                } catch (Exception e) {
                                }
                            }
                            isCanRecord = false;
                            break;
                        case "LiveChooseFragment_ACTION_RECORD":
                            if (!PermissionUtils.hasStoragePermission(LiveOrBackActivity.this)) {
                                setCanJumpMainByPause(false);
                            }
                            PermissionUtils.checkStoragePermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void onResult(boolean isGranted) {
                                    if (isGranted) {
                                        handlerRecordByPermission();
                                    }
                                }
                            });
                            break;
                        case "PlayBackChooseFragment_ACTION_RECORD_QUALITY":
                            //云录像时不显示
                            if (isObsPlayback) {
                                showToast(R.string.mirror_toast_unsupport);
                                return;
                            }
                            if (isRecording) {
                                showToast(R.string.record_ing);
                                return;
                            }
                            //离线时，画面卡住不响应
                            if (TextUtils.isEmpty(mSingleMonitor.getDID())) {
                                return;
                            }

                            if (mediaCurState == MEDIA_STATE_STOPPED) {
                                return;
                            }
                            if (curDeviceInfo == null) {
                                return;
                            }
                            if (curDeviceInfo.isHistoryStreamSupport) {
                                // Values 30 and 31 toggle the playback quality bar open and
                                // closed. Because they are above 20, the 404/405 auto-hide leaves
                                // the bars alone while the bar is open.
                                if (controlBarView == 31) {
                                    controlBarView = 30;
                                } else {
                                    controlBarView = 31;
                                }
                                resetControlBarStatus();
                                resetPlaybackImageQuality(curPlaybackStream);
                            }
                            break;
                        case "PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD":
                            if (isRecording) {
                                showToast(R.string.record_ing);
                                return;
                            }

                            //是否是云录像
                            if (isObsPlayback) {
                                Intent intent1 = new Intent();
                                intent1.putExtra("did", curDeviceInfo.getDid());
                                // Date extras are sent only when set. The receiving screen then
                                // falls back to its own default date.
                                if (!TextUtils.isEmpty(myYear)){
                                    intent1.putExtra("curYear", Integer.parseInt(myYear));
                                }
                                if (!TextUtils.isEmpty(myMonth)){
                                    intent1.putExtra("curMonth", Integer.parseInt(myMonth));
                                }
                                if (!TextUtils.isEmpty(myDay)){
                                    intent1.putExtra("curDay", Integer.parseInt(myDay));
                                }
                                intent1.setClass(LiveOrBackActivity.this, CloudRecordActivity.class);
                                // Cloud recordings open with request code 1004 and SD recordings
                                // with 1002, so the result can tell them apart.
                                startActivityForResult(intent1, 1004);
                            } else {
                                //如果暂停  先停止播放
                                if (mediaCurState != MEDIA_STATE_STOPPED) {
                                    stopPlayBack(false);
                                }
                                Intent intent1 = new Intent(mContext, RemoteRecordActivity.class);
                                intent1.putExtra("did", curDeviceInfo.getDid());
                                if (!TextUtils.isEmpty(myYear)){
                                    intent1.putExtra("curYear", Integer.parseInt(myYear));
                                }
                                if (!TextUtils.isEmpty(myMonth)){
                                    intent1.putExtra("curMonth", Integer.parseInt(myMonth));
                                }
                                if (!TextUtils.isEmpty(myDay)){
                                    intent1.putExtra("curDay", Integer.parseInt(myDay));
                                }
                                startActivityForResult(intent1, 1002);
                            }
                            break;
                        case "com.welteren.gcd10000.RET_SET_DEVICEQUALITY":
                            //隐藏加载图标
                            if (exitDialog != null && exitDialog.isShowing()) {
                                exitDialog.dismiss();
                                handler.removeMessages(140);
                            }

                            // curSelectedMonitor already holds the requested quality, so the title
                            // is rebuilt from it, not from the reply.
                            if ("ok".equals(ret) && curSelectedMonitor != null) {
                                resetImageQuality(curSelectedMonitor.getQuality());

                                // qualityToastOnce suppresses exactly one success toast, then
                                // clears itself.
                                if (qualityToastOnce) {
                                    qualityToastOnce = false;
                                } else if (isShowQualityToast) {
                                    showToast(R.string.set_quality_success);
                                }

                                // The length is only an initial capacity. The builder grows if the
                                // NVR label or channel suffix is longer.
                                int qualityLength = curSelectedMonitor.getNickName().length() + quality_smooth.length() + 4;
                                StringBuilder sb1 = new StringBuilder(qualityLength);

                                sb1.append(curSelectedMonitor.getNickName());
                                //大于 1通道
                                if (curSelectedMonitor.getChannelSize() > 1) {
                                    // Channels are zero-based internally and shown one-based, so
                                    // channel 0 appears as "-1".
                                    sb1.append("-").append(curSelectedMonitor.getChannel() + 1);
                                }
                                int quality = curSelectedMonitor.getQuality();
                                // Quality codes map to title suffixes. 5, 4 and 0 give smooth, or
                                // distinct on nvr/hvr devices. 3, 1 and 2 give distinct, and 6
                                // gives HD. Any other code adds no suffix. For example, "Cam",
                                // channel index 1 and quality 6 give "Cam-2-" plus the HD text.
                                if (quality == 5 || quality == 4 || quality == 0) {
                                    if (curDeviceInfo != null && ("nvr".equalsIgnoreCase(curDeviceInfo.getDtype()) || "hvr".equalsIgnoreCase(curDeviceInfo.getDtype()))
                                            && 6 != quality) {
                                        sb1.append("-").append(quality_distinct);
                                    } else {
                                        sb1.append("-").append(quality_smooth);
                                    }
                                } else if (quality == 3 || quality == 1 || quality == 2) {
                                    sb1.append("-").append(quality_distinct);
                                } else if (quality == 6) {
                                    sb1.append("-").append(quality_hd);
                                }

                                monitorView.setTextTitle(curSelectedMonitor.getPosition(), sb1.toString());

                                if (isSupportAudio) {
                                    DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer
                                            .toString(curSelectedMonitor.getChannel()));
                                }
                                // In single-tile layout on a multi-channel device, the quality is
                                // read back after setting it, so the title reflects what the
                                // device accepted.
                                if (channelType == ChannelType.ONE && curDeviceInfo.getChannelSize() > 1) {
                                    DevicesManage.getInstance().getDeviceImageQuality(curSelectedMonitor.getDid(), "" + curSelectedMonitor.getChannel());
                                }
                            } else {
                                if (isShowQualityToast) {
                                    showToast(R.string.set_quality_failed);
                                }
                            }
                            break;
                        case "APPLICATION_FRONT":
                            LogUtils.e("dev_", "live on front");
                            break;
                        //云录像点击右上角截屏
                        case "PlayBackChooseFragment_ACTION_CAPTURE":
                            if (mSingleMonitor != null && mSingleMonitor.m_yuvDatas != null) {
                                if (!PermissionUtils.hasStoragePermission(LiveOrBackActivity.this)) {
                                    setCanJumpMainByPause(false);
                                }
                                PermissionUtils.checkStoragePermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                                    @Override
                                    public void onResult(boolean isGranted) {
                                        if (isGranted) {
                                            screenShots(mContext, curDeviceInfo.getDid(), mSingleMonitor.getMchannel(), Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height), curDeviceInfo.getNickName());
                                        }
                                    }
                                });

                            }
                            break;
                        case "com.welteren.gcd10000.RET_GET_MIRROR_MODE": {
                            String mode = intent.getStringExtra("mode");
                            if ("ok".equals(ret) && "center".equals(mode)) {
                                ivMirror.setSelected(true);
                            }
                            break;
                        }
                        case "LiveChooseFragment_ACTION_SPEAK_STOP":
                            stopTalk();
                            break;
                        case "com.welteren.gcd10000.RET_GET_DEVICEQUALITY":

                            dismissLoadingDialog();

                            if ("ok".equals(ret)) {
                                ImageQualityVO imageQuality = (ImageQualityVO) intent.getExtras().get("imageQuality");
                                if (imageQuality == null || imageQuality.getVideo() == null) {
                                    return;
                                }

                                did = intent.getStringExtra("DID");
                                String channel = intent.getStringExtra("channel");
                                MonitorInfo monitor = null;
                                // Both values are parsed as base-10. A non-numeric quality or
                                // channel throws from the receiver.
                                int quality_int = Integer.parseInt(imageQuality.getVideo().getQuality(), 10);
                                int channel_int = Integer.parseInt(channel, 10);

                                // The reply is matched by channel and DID against playDevices, the
                                // tiles currently playing. Replies for channels not on screen are
                                // dropped.
                                for (MonitorInfo info : playDevices) {
                                    if (info.getChannel() == channel_int && info.getDid().equals(did)) {
                                        monitor = info;
                                        break;
                                    }
                                }
                                if (monitor == null) {
                                    return;
                                }

                                int qualityLength = monitor.getNickName().length() + quality_smooth.length() + 4;
                                StringBuilder sb = new StringBuilder(qualityLength);
                                sb.append(monitor.getNickName());
                                //设置码流到空间
                                monitor.setQuality(quality_int);
                                //仅更新当前界面
                                if (monitor.getPosition() == channelCurSelected) {
                                    resetImageQuality(quality_int);
                                }
                                if (monitor.getChannelSize() > 1) {
                                    sb.append("-").append(channel_int + 1);
                                }
                                if (quality_int == 5 || quality_int == 4 || quality_int == 0) {
                                    if (curDeviceInfo != null && ("nvr".equalsIgnoreCase(curDeviceInfo.getDtype()) || "hvr".equalsIgnoreCase(curDeviceInfo.getDtype()))
                                            && 6 != quality_int) {
                                        sb.append("-").append(quality_distinct);
                                    } else {
                                        sb.append("-").append(quality_smooth);
                                    }
                                } else if (quality_int == 3 || quality_int == 2 || quality_int == 1) {
                                    sb.append("-").append(quality_distinct);
                                } else if (quality_int == 6) {
                                    sb.append("-").append(quality_hd);
                                }

                                monitorView.setTextTitle(monitor.getPosition(), sb.toString());
                            }
                            break;
                        case "PlayBackChooseFragment_ACTION_RECORD":
                            if (!PermissionUtils.hasStoragePermission(LiveOrBackActivity.this)) {
                                setCanJumpMainByPause(false);
                            }
                            PermissionUtils.checkStoragePermission(LiveOrBackActivity.this, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void onResult(boolean isGranted) {
                                    if (isGranted) {
                                        handlePlaybackRecordByPermission();
                                    }
                                }
                            });
                            break;
                        case "com.welteren.gcd10000.RET_EVENT_UNSUB":
                            LogUtils.e("live_", "unsub:" + intent.getStringExtra("all"));
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        getMap = null;
        recordmap = new HashMap<>();
        curSDStatus = "";
        // These strings are compared against disk status values from the device and must match
        // them exactly.
        DISK_STATUS_EXCE = "diskexception";
        DISK_STATUS_ERROR = "diskerror";
        DISK_STATUS_ATTR_EXCEP_FORMAT = "exceptionneedformat";
        DISK_STATUS_ATTR_EXCEP_DISK = "exceptionneedChangeDisk";
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.d("TAG", "run: ");
                // Each tick lowers the remaining time by one second and swaps between the two "on"
                // icons for a blinking effect. The icon is not changed in full screen. At zero, it
                // resets to "off" and the label hides.
                voiceLighttime--;
                if (voiceLighttime > 0) {
                    String textTime = String.format(getResources().getString(R.string.a_s_in_alarm_android), voiceLighttime);
                    tv_voice_light_time.setText(textTime);
                    if (flag) {
                        flag = false;
                        if (!fullScreen) {
                            voice_light_iv.setBackground(getResources().getDrawable(R.drawable.dev_alarm_on));
                        }
                    } else {
                        flag = true;
                        if (!fullScreen) {
                            voice_light_iv.setBackground(getResources().getDrawable(R.drawable.dev_alarm_on2));
                        }
                    }
                    handler.postDelayed(this, 1000);
                } else {
                    voice_light_iv.setSelected(false);
                    voice_light_iv.setBackground(getResources().getDrawable(R.drawable.dev_alarm_off));
                    tv_voice_light_time.setVisibility(View.GONE);
                }
            }
        };
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            showToast(R.string.request_timeout);
                        }
                        break;
                    // 130 shows the loading dialog and arms a 10 s timeout (140). Senders remove
                    // any pending 140 first, so only one timeout is active.
                    case 130:
                        exitDialog.show();
                        handler.sendEmptyMessageDelayed(140, 10000);
                        break;
                    case 140:
                        if (exitDialog.isShowing()) {
                            showToast(R.string.request_timeout);
                            exitDialog.dismiss();
                        }
                        break;
                    // This fires 8 s after a reconnect attempt for msg.arg1. If that tile is still
                    // offline, view 19000 is shown and view 16000 hidden, then the position leaves
                    // the pending set. It does nothing once every position has reconnected.
                    case 160:
                        if (!offLineDidPositions.isEmpty()) {
                            int position = msg.arg1;
                            if (devices.get(position).isOffLine) {
                                monitorView.setViewVisibility(19000, View.VISIBLE, position);
                                monitorView.setViewVisibility(16000, View.GONE, position);
                            }
                            if (offLineDidPositions.contains(position)) {
                                // The position is boxed and looked up with indexOf first. Calling
                                // remove(position) with an int would remove by index instead. For
                                // example, with [3, 0], remove(0) would drop 3.
                                offLineDidPositions.remove(offLineDidPositions.indexOf(Integer.valueOf(position)));
                            }
                        }
                        break;
                    // msg.obj is stored in obj before the tile is closed. runnable4G posts this
                    // with arg1 0 and obj "true". The stream-limit path posts it with the failing
                    // channel and no obj, so obj becomes null.
                    case 170: {
                        int position = msg.arg1;
                        obj = msg.obj;
                        MonitorInfo info = devices.get(position);
                        closeSingleVideoByOnline(info);
                        break;
                    }
                    case 180:
                        monitorView.setTextTitle(msg.arg1, (String) msg.obj);
                        break;
                    case 190:
                        monitorView.setViewVisibility(16000, View.GONE, msg.arg1);
                        break;
                    // 220 shows loading for a seek or playback start and arms a 15 s timeout
                    // (230). RET_PLAYBACK_START and the cloud seek reply cancel it.
                    case 220:
                        if (!isFinishing()) {
                            if (!exitDialog.isShowing()) {
                                exitDialog.show();
                            }
                            ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 1);
                            handler.sendEmptyMessageDelayed(230, 15000);
                        }
                        break;
                    case 230:
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                            showToast(R.string.request_timeout);
                        }
                        break;
                    case 250:
                        streamPlaybackTime = TimeUtils.long2String(middleTimeLong);
                        if (!fullScreen) {
                            mRuleView.setCalstuff(middleTimeLong, remoteFileList, startTimeByMills, endTimeByMills);
                        } else {
                            mlandRuleview.setCalstuff(middleTimeLong, remoteFileList, startTimeByMills, endTimeByMills);
                        }
                        break;
                    case 270:
                        mTitle.setText(currentDate);
                        break;
                    case 280:
                        controlLiveSound(false);
                        break;
                    // 290 shows the dialog and arms 300. If the dialog is still up 10 s later, the
                    // connection is treated as failed and the screen closes.
                    case 290:
                        exitDialog.show();
                        handler.sendEmptyMessageDelayed(300, 10000);
                        break;
                    case 300:
                        if (exitDialog != null && exitDialog.isShowing()) {
                            showToast(R.string.device_connect_failed);
                            finish();
                        }
                        break;
                    // Full screen stretches the monitor area. Portrait goes back to the saved
                    // height. The recorded bottom margin is restored only when one was saved
                    // (greater than 0).
                    case 14000: {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMonitorContent.getLayoutParams();
                        if (fullScreen) {
                            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        } else {
                            layoutParams.height = height;
                        }
                        rlMonitorContent.setLayoutParams(layoutParams);
                        if (curDeviceInfo != null && fullScreen && mLastPosition == 1) {
                            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) playbackContent.getLayoutParams();
                            contentParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            contentParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            playbackContent.setLayoutParams(contentParams);
                        }
                        if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1 && fullScreen && mLastPosition == 0) {
                            LinearLayout layout = findMonitorOutLayoutForIpc(channelCurSelected);
                            if (layout != null) {
                                LinearLayout.LayoutParams outParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                                outParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                outParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                layout.setLayoutParams(outParams);
                            }
                        }
                        if (curDeviceInfo != null && fullScreen) {
                            // The ratio is reset so the next portrait layout measures again.
                            liveXYRatio = 0.0F;
                            RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) layoutSmallControl.getLayoutParams();
                            if (smallLayoutMarginBottom > 0) {
                                LogUtils.e("live_", "full reset:" + smallLayoutMarginBottom);
                                controlParams.bottomMargin = smallLayoutMarginBottom;
                                layoutSmallControl.setLayoutParams(controlParams);
                                setLayoutZoomTop(controlParams.bottomMargin);
                            }
                        }
                        break;
                    }
                    case 401:
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 2);
                        break;
                    case 402:
                        canFinishByWifiDisable = true;
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                        break;
                    case 403:
                        canScrollByObsSeek = true;
                        break;
                    case 404:
                        // 404 hides the bars only at the plain state 20. 405 also hides them at
                        // any smaller value. Neither runs during recording or landscape talk, so
                        // those controls stay reachable.
                        if (20 == controlBarView && !isRecording && !isSpeakLand) {
                            hideOrShowLandscape();
                        }
                        break;
                    case 405:
                        if (controlBarView <= 20 && !isRecording && !isSpeakLand) {
                            hideOrShowLandscape();
                        }
                        break;
                    case 406:
                        if (1 == msg.arg1) {
                            playBackChooseFragment.showOrHideDownload(true);
                        } else {
                            playBackChooseFragment.showOrHideDownload(false);
                        }
                        break;
                    // Project devices show the stream count and others the client count. The same
                    // number goes to both the portrait and landscape labels.
                    case 407:
                        clientSum = msg.arg1;
                        streamSum = msg.arg2;
                        if (isProject) {
                            tvOnline.setText(streamSum + getString(R.string.streams_count));
                            tvOnlineLand.setText(streamSum + getString(R.string.streams_count));
                        } else {
                            tvOnline.setText(clientSum + getString(R.string.online_count));
                            tvOnlineLand.setText(clientSum + getString(R.string.online_count));
                        }
                        if (clientSum <= 0) {
                            onlineLayout.setVisibility(View.GONE);
                            onlineLayoutLand.setVisibility(View.GONE);
                        }
                        if (mLastPosition == 0) {
                            if (fullScreen) {
                                onlineLayoutLand.setVisibility(View.VISIBLE);
                            } else {
                                onlineLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 408:
                        getRecordData(myYear, myMonth, myDay);
                        break;
                    default:
                        break;
                }
            }
        };
        AIOT_CALL = false;
        mHandler = new Handler(Looper.getMainLooper());
        magnify = 0.0F;
        plusRunnable = new Runnable() {
            @Override
            public void run() {
                // Digital zoom steps every 100 ms while held and stops once magnify reaches 60.
                // The touch-up handler removes the callback to end the loop.
                if (curSelectedMonitor != null && curSelectedMonitor.monitor != null && magnify != 60.0F) {
                    magnify = curSelectedMonitor.monitor.zoomWithoutMotionEvent(true, 4);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showZoomText();
                        }
                    });
                    mHandler.postDelayed(plusRunnable, 100);
                }
            }
        };
        reduceRunnable = new Runnable() {
            @Override
            public void run() {
                if (magnify == 0.0F) {
                    return;
                }
                magnify = curSelectedMonitor.monitor.zoomWithoutMotionEvent(false, 4);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showZoomText();
                    }
                });
                mHandler.postDelayed(reduceRunnable, 100);
            }
        };
        onGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return handlerFlingByNetConn(e1, e2);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Single-channel devices and PTZ-capable tiles consume the double tap without
                // changing the layout.
                if (curDeviceInfo.getChannelSize() == 1) return true;//单通道不让双击放大
                if (curSelectedMonitor.monitor.isPTZCap) return true;
                // The selected index must be within the device's channel count, for example 0..3
                // on a four-channel device. Otherwise only a toast is shown.
                if (curSelectedMonitor.getDid().length() > 0 && channelCurSelected <= (curSelectedMonitor.getChannelSize()
                        - 1)) {
                    if (isInitMode == ChannelType.FOUR) {
                        if (channelType == ChannelType.ONE) {
                            //单布局-4布局
                            if (!fullScreen) {
                                restoreSmallLayoutParams();
                                updateMoniorParams();
                            }
                            viewFourChannel();
                            openByDoubleTap(channelType);
                        } else {
                            //4布局-单布局
                            viewOneChannel();
                            showVoiceLight(true);
                            showDoubleIrcutForChannel();
                            closeByDoubleTap();

                        }
                    } else if (isInitMode == ChannelType.NINE) {
                        if (channelType == ChannelType.ONE) {
                            //单布局-9布局
                            if (!fullScreen) {
                                restoreSmallLayoutParams();
                                updateMoniorParams();
                            }
                            viewNineChannel();
                            openByDoubleTap(channelType);
                        } else {
                            //9布局-单布局
                            viewOneChannelbyInitMode();
                            showVoiceLight(true);
                            showDoubleIrcutForChannel();
                            closeByDoubleTap();
                        }
                    } else if (isInitMode == ChannelType.HEX) {
                        if (channelType == ChannelType.ONE) {
                            //单布局-6布局
                            if (!fullScreen) {
                                restoreSmallLayoutParams();
                                updateMoniorParams();
                            }
                            viewHexChannel();
                            openByDoubleTap(channelType);
                        } else {
                            //6布局-单布局
                            viewOneChannelbyInitMode();
                            showVoiceLight(true);
                            showDoubleIrcutForChannel();
                            closeByDoubleTap();
                        }
                    }

                    reQueryQuality();

                    isDoubleClicked = true;
                    hideOrShowLandscape();

                } else {
                    showToast(R.string.channel_list_null);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps are ignored while a 4G refresh is in progress. Pending auto-hide messages
                // are cleared so the bars toggle from the current state.
                if (is4GRefresh) return true;
                if (channelType == ChannelType.FOUR) {
                    cutMonitor(channelCurSelected);
                } else {
                    cutMonitorByInitMode(channelCurSelected);
                }

                if (channelType != ChannelType.ONE) {
                    showDoubleIrcutForChannel();
                    showVoiceLight(true);
                }

                reQueryQuality();

                isClicked = true;
                handler.removeMessages(405);
                handler.removeMessages(404);

                hideOrShowLandscape();

                return true;
            }

        };
        tag = false;
        nursingPosition = -1;
        stayTime = "";
        onTimeSeeklistener = new ZFTimeLine.OnTimeSeeklistener() {

            @Override
            public void updatePlay(long time, boolean isScroll) {
                // While dragging, only the time label moves. The actual seek happens when
                // updatePlay is called with isScroll false.
                if (isScroll) {
                    //时间更新
                    if (fullScreen) {
                        if (mPlaybackTimeLand.getVisibility() != View.VISIBLE) {
                            mPlaybackTimeLand.setVisibility(View.VISIBLE);
                        }
                        mPlaybackTimeLand.setText(TimeUtils.long2String(time));
                    } else {
                        if (mPlaybackTime.getVisibility() != View.VISIBLE) {
                            mPlaybackTime.setVisibility(View.VISIBLE);
                        }
                        mPlaybackTime.setText(TimeUtils.long2String(time));
                    }
                    return;
                }

                if (isObsPlayback) {
                    if (obsEnableSeek) {
                        isOpenSeek = true;
                        LogUtils.i("live_", "updatePlay..scroll obs..");
                        int mYear, mMonth, mDay, mH, mMin, mS;
                        String timeStr, timeStrStart, timeStrend;

                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(time);

                        mYear = cal.get(Calendar.YEAR);
                        mMonth = cal.get(Calendar.MONTH) + 1;
                        mDay = cal.get(Calendar.DAY_OF_MONTH);
                        mH = calendar.get(Calendar.HOUR_OF_DAY);
                        mMin = calendar.get(Calendar.MINUTE);
                        mS = calendar.get(Calendar.SECOND);


                        // Times use "yyyyMMdd HHmmss". The search window is the whole day, from
                        // "000000" to "240000". For example, 08:30:15 becomes "083015".
                        timeStr = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH).format(new Date(time));
                        String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d", mYear, mMonth, mDay, mH, mMin, mS);
                        timeStrStart = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", mYear, mMonth, mDay);
                        timeStrend = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", mYear, mMonth, mDay);
                        handler.removeMessages(230);

                        Message msg = Message.obtain();
                        // arg1 1 tells message 406 to show the download button.
                        msg.what = 406;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);

                        handler.sendEmptyMessage(220);
                        ObsApi.obsGetIFrameByTime(obsDevID, obsDevChannel, "0", timeStr, timeStrStart, timeStrend, userId, new ObsRetListener() {
                            @Override
                            public void retObsFile(OBS_FILE obs_file) {
                                exitDialog.dismiss();
                                handler.removeMessages(230);
                                // A null file means nothing was found at that time. The seek flag
                                // is cleared so a later seek can run.
                                if (obs_file == null) {
                                    isOpenSeek = false;
                                } else {
                                    // After a cloud seek succeeds, timeline scrolling is held for
                                    // 2.5 s. Playback restarts only when obsPlaybackPrepare
                                    // returns 0.
                                    canScrollByObsSeek = false;
                                    handler.sendEmptyMessageDelayed(403, 2500);
                                    DevicesManage.getInstance().obsSeekPrepare();
                                    String psk = DIDUtils.getDidMiddleNumber(curDeviceInfo.getDid());
                                    LogUtils.e("liveview_", "key:" + psk);
                                    int prepareCode = DevicesManage.getInstance().obsPlaybackPrepare(obsDevChannel, psk);
                                    if (prepareCode == 0) {
                                        DevicesManage.getInstance().obsSeekPlaybackStart();
                                        isOpenSeek = false;
                                    }
                                }
                            }

                            @Override
                            public void retObsRecordList(List<RecordListVO> recordListVO) {

                            }

                            @Override
                            public void getInfoByMonth(String date) {

                            }
                        });

                    }
                } else {
                    // Seeking is ignored while SD playback is paused.
                    if (mediaCurState != MEDIA_STATE_PAUSED) {
                        canScrollByObsSeek = false;
                        handler.sendEmptyMessageDelayed(403, 2500);

                        isOpenSeek = true;
                        seekTimeCount = 1;
                        String seekTime = TimeUtils.formatP6SToString(time);
                        // On single-channel devices playback is unpaused ("false") before the seek
                        // is sent.
                        if (curDeviceInfo.getChannelSize() == 1) {
                            DevicesManage.getInstance().playbackPause(curDeviceInfo.getDid(), "false");
                        }
                        DevicesManage.getInstance().playbackSeek(curDeviceInfo.getDid(), seekTime);
                        mPlaybackTime.setVisibility(View.GONE);
                        mPlaybackTimeLand.setVisibility(View.GONE);
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);
                    }
                }

            }

            @Override
            public void setVisibility(boolean visibility, String msg) {
                if (fullScreen) {
                    playback_time_land.setVisibility(visibility ? View.VISIBLE : View.GONE);
                    playback_time_land.setText(msg);
                } else {
                    playback_time.setVisibility(visibility ? View.VISIBLE : View.GONE);
                    playback_time.setText(msg);
                }
            }

            @Override
            public void removeCallback() {
                // The 4 s auto-hide of the landscape bars is managed only for playback in full
                // screen. Touching the timeline removes it, and releasing re-arms it.
                if (isPlayBack) {
                    if (fullScreen) {
                        handler.removeCallbacks(run);
                    }
                }
            }

            @Override
            public void addCallback() {
                if (isPlayBack) {
                    if (fullScreen) {
                        handler.removeCallbacks(run);
                        handler.postDelayed(run, 4000);
                    }
                }
            }
        };
        updateCalendarInterface = new UpdateCalendarInterface() {

            @Override
            public void updateCalendar(int nYear, int nMonth) {
                currentYear = nYear;
                currentMonth = nMonth;
                currentDay = 0;
                calendarView.updateCalendar();

                // Months below 10 get a leading zero, so month 3 shows as "<year>-03".
                if (currentMonth < 10) {
                    currentTimeText.setText(currentYear + "-0" + currentMonth);
                } else {
                    currentTimeText.setText(currentYear + "-" + currentMonth);
                }

                // The next-month arrow is disabled on the current month, so future months cannot
                // be opened.
                if (currentYear == todayYear && currentMonth == todayMonth) {
                    imgNextMonth.setSelected(false);
                    imgNextMonth.setClickable(false);
                } else {
                    imgNextMonth.setSelected(true);
                    imgNextMonth.setClickable(true);
                }
                showLoadingDialog();

                if (isObsPlayback) {
                    Calendar c = Calendar.getInstance();
                    // Cloud queries take the month as "yyyy-MM" plus the phone's time-zone ID, so
                    // day boundaries follow local time.
                    String tempMonth = String.format(Locale.ENGLISH, "%02d", currentMonth);
                    TimeZone timeZone = c.getTimeZone();
                    String tz = timeZone.getID();
                    obsGetRecordInfoByMonth(currentYear + "-" + tempMonth, tz, obsDevID, obsDevChannel, null, "0");
                } else {
                    //回放
                    searchRecordMonth(currentYear, currentMonth);
                }

            }

            @Override
            public boolean selectDay(int nYear, int nMonth, int nDay, boolean b) {
                // false rejects a day without recordings. The calendar then keeps its previous
                // selection.
                if (b) {
                    currentDay = nDay;
                    return true;
                } else {
                    showToast(R.string.no_data_record);
                    return false;
                }
            }

        };
        playBackonGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The bar that decides the toggle is the one for the current orientation.
                int barVisibility = fullScreen ? mPlaybackBarLand.getVisibility() : layoutSmallControl.getVisibility();
                imgSetVisib(barVisibility == View.GONE ? View.VISIBLE : View.GONE);
                return super.onSingleTapUp(e);
            }
        };
        run = new Runnable() {
            @Override
            public void run() {
                if (fullScreen) {
                    mPlaybackBarLand.setVisibility(View.GONE);
                    backScreenLand.setVisibility(View.GONE);
                    landSpaceViewControl.setVisibility(R.id.iv_playback_sound_land, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.ll_contro_play_land, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.iv_playback_speed_land, View.GONE);
                    return;
                }
                // In portrait live mode, the per-tile view 17000 is also hidden. It is looked up
                // by each tile's channel.
                layoutSmallControl.setVisibility(View.GONE);
                if (!isPlayBack) {
                    for (MonitorInfo info : devices) {
                        monitorView.setViewVisibility(17000, View.GONE, info.getChannel());
                    }
                }
            }
        };
        ptzPopupWindowListener = new BasePTZPopupWindow.PTZPopupWindowListener() {
            @Override
            public void onClick(BasePTZPopupWindow popupWindow, View anchorView) {
                switch (anchorView.getId()) {
                    case R.id.img_zoom_plus:
                        // The checks stop at 60 and 0, so the zoom label never goes past the top
                        // or bottom of the range.
                        if (curSelectedMonitor != null && curSelectedMonitor.monitor != null && magnify != 60.0F) {
                            DecimalFormat format = new DecimalFormat("0.0");
                            magnify = curSelectedMonitor.monitor.zoomWithoutMotionEvent(true, 4);
                            Log.e("dq", "plus  magnify=" + magnify);
                            // The displayed factor is magnify / 4 + 1. For example, magnify 8
                            // shows "3.0x", and the maximum 60 shows "16.0x".
                            float zoom = magnify / 4.0F + 1.0F;
                            popupWindow.setData(new BasePTZBean(format.format(zoom) + "x"));
                        }
                        break;
                    case R.id.img_zoom_reduce:
                        if (curSelectedMonitor != null && curSelectedMonitor.monitor != null && magnify != 0.0F) {
                            DecimalFormat format = new DecimalFormat("0.0");
                            magnify = curSelectedMonitor.monitor.zoomWithoutMotionEvent(false, 4);
                            Log.e("dq", "reduce  magnify=" + magnify);
                            float zoom = magnify / 4.0F + 1.0F;
                            popupWindow.setData(new BasePTZBean(format.format(zoom) + "x"));
                        }
                        break;
                    case R.id.iv_nvr_ptz_close:
                        resetPTZControl();
                        mPopupWindow = null;
                        break;
                    case R.id.tv_zoom_in:
                    case R.id.iv_plus:
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                .toString(curSelectedMonitor.getChannel()), "zoomin", getPtzSpeedCgi(), "500", null);
                        showToast(R.string.zoomin);
                        break;
                    case R.id.iv_plus_foucus:
                    case R.id.tv_focus_far:
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                .toString(curSelectedMonitor.getChannel()), "focus_far", getPtzSpeedCgi(), "500", null);
                        showToast(R.string.focusfar);
                        break;
                    case R.id.iv_reduce:
                    case R.id.tv_zoom_out:
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                .toString(curSelectedMonitor.getChannel()), "zoomout", getPtzSpeedCgi(), "500", null);
                        showToast(R.string.zoomout);
                        break;
                    case R.id.iv_reduce_focus:
                    case R.id.tv_focus_near:
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                .toString(curSelectedMonitor.getChannel()), "focus_near", getPtzSpeedCgi(), "500", null);
                        showToast(R.string.focusnear);
                        break;
                    case R.id.rl_preset:
                        showPresetDialog();
                        break;
                    case R.id.tv_cruise_start:
                        handler.removeMessages(140);
                        handler.sendEmptyMessage(130);
                        DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /PTZ/1/Cruise/StartCruise HTTP/1.1\r\n\r\nParam1=1", "");
                        break;
                    case R.id.tv_cruise_stop:
                        handler.removeMessages(140);
                        handler.sendEmptyMessage(130);
                        DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /PTZ/1/Cruise/StopCruise HTTP/1.1\r\n\r\nParam1=1", "");
                        break;
                    case R.id.tv_watch_start:
                        handler.removeMessages(140);
                        handler.sendEmptyMessage(130);
                        DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /PTZ/1/Watch/StartWatch HTTP/1.1\r\n\r\nParam1=1", "");
                        break;
                    case R.id.tv_watch_stop:
                        handler.removeMessages(140);
                        handler.sendEmptyMessage(130);
                        DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), "PUT /PTZ/1/Watch/StopWatch HTTP/1.1\r\n\r\nParam1=1", "");
                        break;

                }
            }

            @Override
            public boolean onLongClick(BasePTZPopupWindow popupWindow, View anchorView) {
                switch (anchorView.getId()) {
                    case R.id.img_zoom_plus:
                        return ivPlus();
                    case R.id.img_zoom_reduce:
                        return ivReduce();
                    case R.id.tv_zoom_in:
                    case R.id.iv_plus:
                        // A long press sends "start" with 500 and sets a flag. Release sends the
                        // matching "stop" with 100 only when that flag is set, so a short tap
                        // never sends a stray stop.
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                .toString(curSelectedMonitor.getChannel()), "zoomin", getPtzSpeedCgi(), "500", "start");
                        isPtzPlus = true;
                        showToast(R.string.zoomin);
                        return true;
                    case R.id.iv_plus_foucus:
                    case R.id.tv_focus_far:
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                .toString(curSelectedMonitor.getChannel()), "focus_far", getPtzSpeedCgi(), "500", "start");
                        isPtzPlusFoucus = true;
                        showToast(R.string.focusfar);
                        return true;
                    case R.id.iv_reduce:
                    case R.id.tv_zoom_out:
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                .toString(curSelectedMonitor.getChannel()), "zoomout", getPtzSpeedCgi(), "500", "start");
                        isPtzReduce = true;
                        showToast(R.string.zoomout);
                        return true;
                    case R.id.iv_reduce_focus:
                    case R.id.tv_focus_near:
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                .toString(curSelectedMonitor.getChannel()), "focus_near", getPtzSpeedCgi(), "500", "start");
                        isPtzReduceFoucus = true;
                        showToast(R.string.focusnear);
                        return true;
                }
                return false;
            }

            @Override
            public boolean onTouch(BasePTZPopupWindow popupWindow, View anchorView, MotionEvent event) {

                // Only release or cancel is handled here. Other touch events fall through and
                // return false.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    switch (anchorView.getId()) {
                        case R.id.img_zoom_plus:
                            mHandler.removeCallbacks(plusRunnable);
                            break;
                        case R.id.img_zoom_reduce:
                            mHandler.removeCallbacks(reduceRunnable);
                            break;
                        case R.id.tv_zoom_in:
                        case R.id.iv_plus:
                            if (isPtzPlus) {
                                DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                        .toString(curSelectedMonitor.getChannel()), "zoomin", getPtzSpeedCgi(), "100", "stop");
                                isPtzPlus = false;
                                // Devices with a zoom scale bar re-read the optical zoom factor
                                // after movement stops.
                                if(curDeviceInfo.ZoomScalebar) getDigitalMultiple();
                                return true;
                            }
                            break;
                        case R.id.tv_focus_near:
                        case R.id.iv_plus_foucus:
                            if (isPtzPlusFoucus) {
                                DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                        .toString(curSelectedMonitor.getChannel()), "focus_far", getPtzSpeedCgi(), "100", "stop");
                                isPtzPlusFoucus = false;
                                return true;
                            }
                            break;
                        case R.id.tv_zoom_out:
                        case R.id.iv_reduce:
                            if (isPtzReduce) {
                                DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                        .toString(curSelectedMonitor.getChannel()), "zoomout", getPtzSpeedCgi(), "100", "stop");
                                isPtzReduce = false;
                                if(curDeviceInfo.ZoomScalebar) getDigitalMultiple();
                                return true;
                            }
                            break;
                        case R.id.tv_focus_far:
                        case R.id.iv_reduce_focus:
                            if (isPtzReduceFoucus) {
                                DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer
                                        .toString(curSelectedMonitor.getChannel()), "focus_near", getPtzSpeedCgi(), "100", "stop");
                                isPtzReduceFoucus = false;
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }

            @Override
            public void onShowPopupWindow(BasePTZPopupWindow popupWindow) {
                mPopupWindow = popupWindow;
                final String account = session.getString("username", "");
                if (mPopupWindow instanceof PTZZoomPopupWindow) {
                    showZoomText();
                }
                if (mPopupWindow instanceof PtzSceneMemoryPopupWindow) {

                    mImgPtzEast.setVisibility(View.VISIBLE);
                    mImgPtzWest.setVisibility(View.VISIBLE);
                    mImgPtzSouth.setVisibility(View.VISIBLE);
                    mImgPtzNorth.setVisibility(View.VISIBLE);
                    List<PtzPresetPoint> list = manager.getPtzList(account, curDeviceInfo.getDid());
                    PtzSceneMemoryPopupWindow window = (PtzSceneMemoryPopupWindow) mPopupWindow;
                    window.setList(list);
                    window.updatePTZCap(ptzDevCap);
                    if (ptzDevCap != null && ptzDevCap.Guard != null && ptzDevCap.Guard.WatchPoint) {
                        window.updateNursingPosition(nursingPosition, stayTime);
                    }
                    window.setOnSceneClickListener(new PtzSceneMemoryPopupWindow.OnSceneClickListener() {
                        @Override
                        public void onSceneClick(View v, List<PtzPresetPoint> mList, int i) {
                            // Scene presets use the one-based channel in the path and the slot
                            // index i directly as Param1.
                            String message = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n\r\n"
                                    + "Param1=" + i;
                            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), message, "");
                            handler.sendEmptyMessage(130);
                            if (curDeviceInfo.ZoomScalebar) {
                                getDigitalMultiple();
                            }
                        }

                        @Override
                        public void onAddScene(View v, List<PtzPresetPoint> mList, int i) {
                            Bitmap currentBitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
                            String path = MediaManager.saveScreenPresetPoint(LiveOrBackActivity.this, curDeviceInfo.getDid(), curSelectedMonitor.getChannel() + 1, i, currentBitmap);
                            PtzPresetPoint preset = mList.get(i);
                            preset.imgUrl = path;
                            preset.did = curDeviceInfo.getDid();
                            preset.name = getString(R.string.item_scene) + i;
                            preset.account = account;
                            preset.position = i;
                            preset.channel = curSelectedMonitor.getChannel() + 1;
                            long dbid = manager.addPtzData(preset);
                            preset.dbid = dbid;
                            String message = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n\r\n"
                                    + "Param1=" + i;
                            DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), message, "");
                            handler.sendEmptyMessage(130);
                            window.setList(mList);
                        }

                        @Override
                        public void onDeleteScene(View v, List<PtzPresetPoint> mList, int i) {
                            // Each selected slot is replaced by an empty PtzPresetPoint at the
                            // same index, so the list keeps its size. The nursing flag is carried
                            // over, and the device preset is removed by its stored position.
                            for (int j = 0; j < mList.size(); j++) {
                                PtzPresetPoint preset = mList.get(j);
                                if (preset.select) {
                                    MediaManager.delSelectFile(preset.imgUrl);
                                    manager.removePtzDataById(preset.dbid);
                                    PtzPresetPoint delPreset = new PtzPresetPoint(j);
                                    delPreset.isNursing = preset.isNursing;
                                    mList.set(j, delPreset);
                                    String message = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Remove\r\n\r\n"
                                            + "Param1=" + preset.position;
                                    DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), message, "");
                                }
                            }
                            window.setList(mList);
                        }

                        @Override
                        public void updateNursingTime(String s, int i) {
                            stayTime = s;
                            puttNursingTime(window, s, i);
                        }

                        @Override
                        public void updateNursing(List<PtzPresetPoint> mList, int i) {
                            nursingPosition = i;
                            putWatchCarePreset(window, i);
                        }

                    });
                }
                if (mPopupWindow instanceof PresetPointPopupWindow) {
                    mImgPtzEast.setVisibility(View.VISIBLE);
                    mImgPtzWest.setVisibility(View.VISIBLE);
                    mImgPtzSouth.setVisibility(View.VISIBLE);
                    mImgPtzNorth.setVisibility(View.VISIBLE);
                    List<PtzPresetPoint> list = manager.getPtzListByChannel(account, curDeviceInfo.getDid(), curSelectedMonitor.getChannel() + 1);
                    PresetPointPopupWindow window = (PresetPointPopupWindow) mPopupWindow;
                    window.setList(list);
                    window.setListener(onPresetPointListener);
                } else {
                    if (popupWindow instanceof PTZMorePresetPopupWindow) {
                        ((PTZMorePresetPopupWindow) mPopupWindow).setListener(onPresetPointListener);
                    } else if (popupWindow instanceof PTZMorePopupWindow) {
                        mPTZMorePopupWindow = popupWindow;
                    }
                }
            }

            @Override
            public void onDismissPopupWindow() {
                // In full screen, closing the preset window also closes the parent PTZ menu that
                // opened it.
                if (fullScreen && mPTZMorePopupWindow != null && mPopupWindow != null && mPopupWindow instanceof PTZMorePresetPopupWindow) {
                    mPTZMorePopupWindow.dismiss();
                    mPTZMorePopupWindow = null;
                }
                mPopupWindow = null;
                mImgPtzEast.setVisibility(View.GONE);
                mImgPtzWest.setVisibility(View.GONE);
                mImgPtzSouth.setVisibility(View.GONE);
                mImgPtzNorth.setVisibility(View.GONE);
            }

        };
        onPresetPointListener = new PresetPointPopupWindow.OnPresetPointListener() {
            @Override
            public void onDeletPresetPoint(PtzPresetPoint item) {
                String message = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Remove\r\n\r\n"
                        + "Param1=" + item.position;
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), message, "");
                MediaManager.delSelectFile(item.imgUrl);
                manager.removePtzDataById(item.dbid);
            }

            @Override
            public void onAddPresetPoint(List<PtzPresetPoint> list, int position, int type) {
                if (type == 1) {
                    PtzPresetPoint presetPoint = null;
                    if (list != null) {
                        for (PtzPresetPoint item : list) {
                            if (item.position == position) {
                                presetPoint = item;
                                break;
                            }
                        }
                    }
                    Bitmap currentBitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
                    String path = MediaManager.saveScreenPresetPoint(LiveOrBackActivity.this, curDeviceInfo.getDid(), curSelectedMonitor.getChannel() + 1, position, currentBitmap);
                    String accout = session.getString("username", "");
                    if (presetPoint == null) {
                        presetPoint = new PtzPresetPoint();
                        presetPoint.dbid = -1;
                    }

                    presetPoint.imgUrl = path;
                    presetPoint.did = curDeviceInfo.getDid();
                    presetPoint.name = getString(R.string.preset_point) + position;
                    presetPoint.account = accout;
                    presetPoint.position = position;
                    presetPoint.channel = curSelectedMonitor.getChannel() + 1;
                    // A dbid above 0 means the preset is already stored, so it is updated. New
                    // presets start at -1 and get the id returned by addPtzData.
                    if (presetPoint.dbid > 0) {
                        manager.updatePtz(presetPoint);
                    } else {
                        presetPoint.dbid = manager.addPtzData(presetPoint);
                    }
                    mPopupWindow.setData(presetPoint);
                }
                // The UI preset number is one-based and the device expects it zero-based. For
                // example, preset 3 is sent as Param1=2. The stored preset keeps the one-based
                // number.
                position = position - 1;
                String message = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n\r\n"
                        + "Param1=" + position;
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), message, "");
                handler.sendEmptyMessage(130);
            }

            @Override
            public void onUsePresetPoint(PtzPresetPoint ptzPresetPoint, int position) {
                if (ptzPresetPoint != null) {
                    position = ptzPresetPoint.position;
                }
                // An existing preset's own position takes precedence over the tapped position
                // before the same one-based to zero-based shift.
                position = position - 1;
                String message = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n\r\n"
                        + "Param1=" + position;
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), message, "");
                handler.sendEmptyMessage(130);
            }

        };
        obsHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msg.getData();
                Bundle bundle;
                switch (msg.what) {
                    case 622://获取套餐信息
                        bundle = msg.getData();
                        if (bundle != null) {
                            List<ObsPlanBean> planBeans = ObsParser.parseObsPlanBean(bundle.getString("data"));
                            // No plan means nothing is shown.
                            if (null == planBeans || planBeans.size() <= 0)
                                break;
                            ObsPlanBean planBean = planBeans.get(0);
                            // Outside the China server, a device with an ICCID that is a cloud
                            // card shows the no-data text, not an offer.
                            if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(curDeviceInfo.iccid) && DeviceUtils.isCloudCard(curDeviceInfo)) {
                                mDataContent.setVisibility(View.VISIBLE);
                                return;
                            }
                            // Plan type 162 leads to the ad dialog (606). Type 164 and above leads
                            // to the purchase dialog (605). Anything else shows the no-data text.
                            if (planBean.getType() == 162) {
                                if (exitDialog != null) {
                                    exitDialog.dismiss();
                                }
                                showObsAds(606);   //去看广告
                            } else if (planBean.getType() >= 164) {
                                if (exitDialog != null) {
                                    exitDialog.dismiss();
                                }
                                showObsAds(605);  //去购买
                            } else {
                                mDataContent.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 619:
                        showObsActiveDialog(619);
                        break;
                    case 620:
                        showObsActiveDialog(620);
                        break;
                    case 621:
                        showObsActiveDialog(621);
                        break;
                    default:
                        break;
                }
            }
        };
        exitDialogRunn = new Runnable() {
            @Override
            public void run() {

                // The timeout toast (message 100) is posted only if the dialog is still up when
                // this runs.
                if (exitDialog != null && exitDialog.isShowing()) {
                    handler.sendEmptyMessage(100);
                }

            }
        };
        afPtzListener = new AfH4WPTZPopupWindow.OnAfPtzListener() {

            @Override
            public void showDialog() {
                showCommonDialog();
            }

            @Override
            public void dismissDialog() {
                dismissCommonDialog();
            }

            @Override
            public String getPresetImageUrl(int index) {
                Bitmap currentBitmap = Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height);
                String path = MediaManager.saveScreenPresetPoint(mContext, curDeviceInfo.getDid(), 1, index, currentBitmap);
                return path;
            }

            @Override
            public void closePtz() {
                resetPTZControl();
                mPopupWindow = null;
                afPTZPopupWindow = null;
            }

        };
        onShakeListener = new RockerView.OnShakeListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void direction(RockerView.Direction direction) {
                getDirection(direction);
            }

            @Override
            public void onFinish() {
                // Each direction that was started sends its own "stop", then its flag is cleared.
                // This way only moves actually in progress are stopped.
                if (isPtzLeft) {
                    ptzAuto("left", "stop");
                    isPtzLeft = false;
                }
                if (isPtzRight) {
                    ptzAuto("right", "stop");
                    isPtzRight = false;
                }
                if (isPtzUp) {
                    ptzAuto("up", "stop");
                    isPtzUp = false;
                }
                if (isPtzDown) {
                    ptzAuto("down", "stop");
                    isPtzDown = false;
                }
                if (isPtzLeftUp) {
                    ptzAuto("leftup", "stop");
                    isPtzLeftUp = false;
                }
                if (isPtzRightUp) {
                    ptzAuto("rightup", "stop");
                    isPtzRightUp = false;
                }
                if (isPtzLeftDown) {
                    ptzAuto("leftdown", "stop");
                    isPtzLeftDown = false;
                }
                if (isPtzRightDown) {
                    ptzAuto("rightdown", "stop");
                    isPtzRightDown = false;
                }
                ptzDirection = 0;
            }

            @Override
            public void onSingleClick(RockerView.Direction direction) {
                Log.e("tag", "dirction :" + direction.name());
                switch (direction) {
                    case DIRECTION_CENTER:

                        // The centre tap opens the speed dialog only on single-channel devices.
                        if (curDeviceInfo.getChannelSize() == 1) {
                            showPtzSpeedDialog();
                        }

                        break;
                    case DIRECTION_UP:

                        ptzAuto("up", null);

                        break;
                    case DIRECTION_RIGHT:

                        ptzAuto("right", null);

                        break;

                    case DIRECTION_DOWN:

                        ptzAuto("down", null);

                        break;
                    case DIRECTION_LEFT:

                        ptzAuto("left", null);

                        break;

                    // Without extended PTZ support, each diagonal falls back to one axis: up-right
                    // to right, down-right to down, down-left to left, and up-left to up.
                    case DIRECTION_UP_RIGHT:
                        if (PtzHelper.isShowExtend(ptzDevCap)) {
                            ptzAuto("rightup", null);
                            return;
                        } else {
                            ptzAuto("right", null);
                            return;
                        }

                    case DIRECTION_DOWN_RIGHT:
                        if (PtzHelper.isShowExtend(ptzDevCap)) {
                            ptzAuto("rightdown", null);
                            return;
                        } else {
                            ptzAuto("down", null);
                            return;
                        }

                    case DIRECTION_DOWN_LEFT:
                        if (PtzHelper.isShowExtend(ptzDevCap)) {
                            ptzAuto("leftdown", null);
                            return;
                        } else {
                            ptzAuto("left", null);
                            return;
                        }
                    case DIRECTION_UP_LEFT:
                        if (PtzHelper.isShowExtend(ptzDevCap)) {
                            ptzAuto("leftup", null);
                            return;
                        } else {
                            ptzAuto("up", null);
                            return;
                        }
                    default:
                        break;
                }
            }
        };
        ptzDirection = 0;
        noPermissionList = new ArrayList<>();
        isGoSetttings = false;
        mUpdateUrl = "";
        curFirm = "";
        curPassport = "";
        is4GClose = false;
        runnable4G = new Runnable() {
            @Override
            public void run() {
                // Marks the 4G session as closed and posts message 170 for tile 0 with obj "true".
                // Later taps then show the long-viewing hint.
                is4GClose = true;
                message = Message.obtain();
                message.what = 170;
                message.arg1 = 0;
                message.obj = "true";
                handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
            }
        };
        previewLiveTime = 0;
        enableOfflineProcess = true;
        isReconnInit = false;
    }

    /**
     * Talk starts only when the permission check passes; otherwise nothing happens here.
     */
    public void speak() {
        if (startCheckPermission()) {
            talk2();
        }
    }

    @Override
    public void onOffline(int state) {
        if (enableOfflineProcess) {
            when4gLiveOffline();
            ReConnectManager.getInstance().logoutWithoutUnReg();
            mCmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reconnect limit is set to 30 and offline handling is re-armed just
                    // before the low-power reconnect starts.
                    ReConnectManager.getInstance().CONN_MAX = 30;
                    enableOfflineProcess = true;
                    ReConnectManager.getInstance().lowPowerReconnAgain();
                }
            }, 500);
            mCmdHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseWhenDisconnect();
                }
            });
        }

    }

    @Override
    public void onReconnTime(int time) {
        // The dialog must be shown on the UI thread, so the countdown is handed over with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConnTimeDialog(time);
            }
        });
    }

    @Override
    public void onLiveReOnLine() {//成功
        // Registers this activity again for the current device, so a later stream drop reaches
        // onOffline.
        DevicesManage.getInstance().regStreamOfflineListener(curDeviceInfo.getDid(),this);
    }

    @Override
    public void onLiveReLoginSuccess() {//重新登录成功，需要再次开流
        LogUtils.e("LiveOrBackActivity","onLiveReLoginSuccess");
        if(timeDialog!=null){
            timeDialog.dismiss();
        }
        openWhenReLogin();
    }

    @Override
    public void onLiveReLoginFail() {//重新登录失败
        if(timeDialog!=null){
            timeDialog.dismiss();
        }
        LogUtils.e("LiveOrBackActivity","onLiveReLoginFail");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFailedDialog();
            }
        });
    }

    private boolean isShowUpdate() {
        String version = curVersion.replace(".", "");
        int system = Integer.parseInt(version.substring(0, 3));
        String hexType = "";
        if (curDeviceInfo.deviceInfoCGI != null) {
            DeviceInfoCGI bean = EasyGson.fromJson(curDeviceInfo.deviceInfoCGI, DeviceInfoCGI.class);
            if (!TextUtils.isEmpty(bean.boardType)) {
                // boardType is a decimal string shown as upper-case hex, for example "20710"
                // becomes "0x50E6".
                int type = Integer.parseInt(bean.boardType);
                String hex = Integer.toHexString(type);
                hexType = "0x" + StringParseUtils.toUpperCase(hex, 0, hex.length());
            }
        }
        // True only for versions 170 or lower on that board type. With no deviceInfoCGI or an
        // empty boardType, hexType stays empty and the result is false.
        return system <= 170 && "0x50E6".equalsIgnoreCase(hexType);
    }

    public boolean isFullDuplex() {
        // When the device supports full duplex, the user's chosen mode decides; otherwise
        // AIOT_CALL decides.
        if (canFullDuplexTalkback) {
            return fullDuplexCfgMode;
        } else {
            return AIOT_CALL;
        }
    }

    /**
     * 显示电量
     */
    private void showPower(DEV_CAP mDEV_CAP) {
        // Power is queried only when the capability reports PowerSupport.
        if (mDEV_CAP != null && mDEV_CAP.PowerSupport) {
            CmdPowerConfig mCmdPowerConfig = new CmdPowerConfig(mCmdManager);
            mCmdPowerConfig.getPowerConfig(curDeviceInfo.did, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String result, Intent resultIntent) {
                    POWER_MANAGEMENT powerManagement = XmlUtils.parsePowerManagement(result);
                    if (powerManagement != null) {
                        if (!TextUtils.isEmpty(powerManagement.CurrentPowerPercentage)) {
                            ivPower.setVisibility(View.VISIBLE);
                            int powerVaue = powerManagement.getPowerPercentage();
                            boolean isCharge = false;
                            if (!TextUtils.isEmpty(powerManagement.PowerStatus) && "2".equals(powerManagement.PowerStatus)) {//2为充电
                                isCharge = true;
                            }
                            // Bands: 0, 1–20, 21–40, 41–60, 61–80, 81–99, 100. A negative value
                            // falls into the 1–20 band. Above 100 nothing is set, but the view is
                            // already visible.
                            if (powerVaue == 0) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_20_charge : R.drawable.ic_power_0);
                            } else if (powerVaue <= 20) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_20_charge : R.drawable.ic_power_20);
                            } else if (powerVaue <= 40) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_40_charge : R.drawable.ic_power_40);
                            } else if (powerVaue <= 60) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_60_charge : R.drawable.ic_power_60);
                            } else if (powerVaue <= 80) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_80_charge : R.drawable.ic_power_80);
                            } else if (powerVaue < 100) {
                                // While charging, 81–99 reuses the 80 charging icon.
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_80_charge : R.drawable.ic_power_90);
                            } else if (powerVaue == 100) {
                                setPowerInfo(powerVaue, isCharge ? R.drawable.ic_power_100_charge : R.drawable.ic_power_100_new);
                            }
                        }
                        // In power-save state, zoom_temp is turned off on the first monitor only.
                        if (!TextUtils.isEmpty(powerManagement.IsPsmState) && "1".equals(powerManagement.IsPsmState)) {
                            isPsmState = true;
                            if (totalDevices != null && totalDevices.size() > 0) {
                                Monitor mMonitor = totalDevices.get(0).monitor;
                                if (mMonitor != null) {
                                    mMonitor.support_zoom_temp = false;
                                }
                            }
                        }
                    }

                    return true;
                }
            });
        }
    }

    private void setPowerInfo(int powerValue, int drawableId) {
        Drawable mDrawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws nothing sensible without bounds, so the intrinsic size is
        // applied first.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        ivPower.setCompoundDrawables(null, null, mDrawable, null);
        ivPower.setText(powerValue + "%");
    }

    /**
     * 初始化夜视灯
     */
    private void initNightLed(boolean isPlayback) {
        mNightLed = new NightLed(this, mRoot, curDeviceInfo.getDid(), mCmdManager, mCmdHandler, exitDialog, isPlayback);
        mNightLed.init();
    }

    /**
     * recordmap must be initialised before this call. Entries are added but never removed here, so
     * values from earlier calls still count.
     */
    private void getString2Map(int i, String str) {
        // The index is shifted by one, so keys for i = 0 start at 1.
        i += 1;//时间下标加1
        if (str != null) {
            // Only every other character is read, and an odd trailing character is ignored. For
            // example, i = 0 and "1020" gives key 1 "timer" and key 9 "alarm". Characters other
            // than 0–4 are skipped.
            for (int m = 0; m < str.length() / 2; m++) {
                char ch = str.substring(m * 2, m * 2 + 1).charAt(0);
                if ('0' == ch) {
                    recordmap.put(m * 8 + i, "disable");
                } else if ('1' == ch) {
                    recordmap.put(m * 8 + i, "timer");
                } else if ('2' == ch) {
                    recordmap.put(m * 8 + i, "alarm");
                } else if ('3' == ch) {
                    recordmap.put(m * 8 + i, "active");
                } else if ('4' == ch) {
                    recordmap.put(m * 8 + i, "people");
                }
            }
        }
        int j = 0;
        if (recordmap.containsValue("timer")) {  //定时录像
            j++;
        }
        if (recordmap.containsValue("alarm")) {   //报警录像
            j++;
        }
        if (recordmap.containsValue("active")) {   //主动录像
            j++;
        }
        if (recordmap.containsValue("people")) {   //人形录像
            j++;
        }
        // The condition reduces to j != 0: any scheduled record type shows the no-video tip. With
        // no schedule, the user is asked to check the record plan.
        if (j == 1 || j != 0) {      //有录像时间计划
            String str_one = getResources().getString(R.string.playback_sd_no_video);
            showNoVideoDataTips(str_one);
        } else {
            String str_two = getResources().getString(R.string.pls_inspect_record_derail);
            mDataContent.setText(str_two);

        }
    }

    /**
     * 显示当前无录像
     */
    private void showNoVideoDataTips(String str_one) {
        mDataContent.setText(str_one);
    }

    private void showNoVideoDataTips(String str_one, boolean isSDPlayback) {
        if (isSDPlayback) {
            // For SD playback, curSDStatus must already be set, or equals throws.
            if (curSDStatus.equals("nodisk")) {
                mDataContent.setText(getString(R.string.pls_insert_sd));
            } else if (curSDStatus.equals("DISK_EXCEP")) {
                mDataContent.setText(getString(R.string.playback_sd_exception));
            } else {
                mDataContent.setText(str_one);
            }
        } else {//云录像
            mDataContent.setText(str_one);
        }
    }

    private void initSD() {
        // Only the first disk in the list is checked. An empty or null list shows the no-video
        // tip.
        if (mList != null && mList.size() >= 1) {
            String DiskStorageAttribute = mList.get(0).DiskStorageAttribute;
            if (!isObsPlayback) {
                boolean isException = false;
                if ("nodisk".equals(DiskStorageAttribute)) {
                    String str = getResources().getString(R.string.pls_insert_sd);
                    mDataContent.setText(str);
                    imgPlaybackSpeed.setVisibility(View.GONE);
                    // With no card, the playback speed control is hidden and disabled.
                    enableSpeedBySDCard = false;
                    curSDStatus = "nodisk";
                } else {
                    // Only single-channel devices look up the record schedule to explain the
                    // missing video.
                    if (curDeviceInfo.getChannelSize() == 1) {  //SD卡回放无录像情况下有提示文字
                        if (cap != null) {
                            if (isSDException(DiskStorageAttribute)) {
                                isException = true;
                                String str = getResources().getString(R.string.playback_sd_exception);
                                mDataContent.setText(str);
                                curSDStatus = "DISK_EXCEP";
                            }
                            if (!isException) {
                                if (cap.RecordPlanV2) { //新录像计划
                                    // Devices with RecordPlanV2 are queried with the V2 schedule
                                    // request instead of getRecordSchedule.
                                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Record/1/RecordScheduleV2", "");
                                } else {
                                    // With no cached schedule, a request is sent. Otherwise
                                    // recordmap is rebuilt from the cached entries.
                                    if (getMap == null) {
                                        DevicesManage.getInstance().getRecordSchedule(curDeviceInfo.getDid(), "0");
                                    } else {
                                        Iterator<Map.Entry<Integer, String>> it = getMap.entrySet().iterator();
                                        while (it.hasNext()) {
                                            Map.Entry<Integer, String> entry = it.next();
                                            getString2Map(entry.getKey(), entry.getValue());
                                        }
                                    }

                                }
                            }
                        }
                    } else {

                        String str = getResources().getString(R.string.playback_sd_no_video);
                        showNoVideoDataTips(str);
                    }
                }
            } else {
                String str = getResources().getString(R.string.playback_sd_no_video);
                mDataContent.setText(str);
            }
        } else {
            String str = getResources().getString(R.string.playback_sd_no_video);
            showNoVideoDataTips(str);
        }
    }

    /**
     * These four attributes count as a card exception. "nodisk" is handled separately by the
     * caller.
     */
    private boolean isSDException(String diskAttr) {
        if ("diskexception".equals(diskAttr)) {
            return true;
        } else if ("diskerror".equals(diskAttr)) {
            return true;
        } else if ("exceptionneedformat".equals(diskAttr)) {
            return true;
        } else if ("exceptionneedChangeDisk".equals(diskAttr)) {
            return true;
        }
        return false;
    }

    @Override
    public void setUpView() {
        hideCommonTitle();
        mRoot = findViewById(R.id.rl_live_or_back);
        ImmersionBar.with(this).statusBarColor(R.color.liveview_title_bg).init();
        disableAndroid16InnerRootInsets();
        setRootBackground(R.color.live_title_color);
        monitorUtils = new MonitorUtils();
        mContext = this;
        // The command manager and handler are created before initViews. The handler is bound to
        // the looper of the thread calling setUpView.
        mCmdManager = new CmdManager();
        mCmdManager.regReceiver(mContext, getActions());
        mCmdHandler = new Handler();
        initViews();
    }



    @Override
    public void setUpListeners() {
        initDatas();
        // The offline did is set only when device info is present.
        if (curDeviceInfo != null) {
            setOfflineDid(curDeviceInfo.getDid());
        }
        if (isDeviceAIActivity) {
            initPtzDialog();
            // The preset panel opens one second after the PTZ dialog is created; mHandler must be
            // non-null by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptzDialog.showPTZPresetPoint();
                }
            }, 1000);
        }
    }


	/**
	 * Looks up every view of the screen and attaches the two title click handlers. It must run
	 * after the layout is set: otherwise the lookups return null, and the calls on rockerView and
	 * mTitle throw.
	 */
	private void initViews() {
		iv_nvr_speak_close = findViewById(R.id.iv_nvr_speak_close);
		ll_speak_nvr = findViewById(R.id.ll_speak_nvr);
		rl_playview_talk_btn = findViewById(R.id.rl_playview_talk_btn);
		iv_playview_talking = findViewById(R.id.iv_playview_talking);
		iv_playview_talk_btn = findViewById(R.id.iv_playview_talk_btn);
		iv_capture = findViewById(R.id.iv_capture);
		iv_capture_click = findViewById(R.id.iv_capture_click);
		mLeftBtn = findViewById(R.id.iv_left_back);
		voice_light_iv = findViewById(R.id.voice_light_iv);
		iv_wifi = findViewById(R.id.iv_wifi);
		ivPower = findViewById(R.id.iv_power);
		ivObsError = findViewById(R.id.right_iv_obs_status);

		mTitle = findViewById(R.id.tv_top_title);
		mTitleCloudDevice = findViewById(R.id.tv_top_title_cloud_device);

		chooseLiveview = findViewById(R.id.tv_liveview);
		tv_voice_light_time = findViewById(R.id.tv_voice_light_time);
		choosePlayback = findViewById(R.id.tv_playback);
		playback_time = findViewById(R.id.playback_time);//回放日期
		playback_time_land = findViewById(R.id.playback_time_land);//回放日期

		v_live_line = findViewById(R.id.v_live_line);
		v_playback_line = findViewById(R.id.v_playback_line);

		monitorContent = findViewById(R.id.ll_monitor_content);//显示网格监视画面
		rlMonitorContent =  findViewById(R.id.rl_monitor_content);

		layoutSmallControl = findViewById(R.id.small_control_layout);
		playbackContent = findViewById(R.id.playback_content);//回放界面

		mImgOne = findViewById(R.id.liveview_page_one_img);
		mImgFour = findViewById(R.id.liveview_page_four_img);
		mImgNine = findViewById(R.id.liveview_page_nine_img);
		mImgHex = findViewById(R.id.liveview_page_hex_img);
		indicatorsView = findViewById(R.id.liveview_pageindicator);//分页指示器
		lowQuality = findViewById(R.id.tv_quality_low);//流畅清晰度
		midQuality =  findViewById(R.id.tv_quality_mid);//标清
		highQuality =  findViewById(R.id.tv_quality_high);//高清
		midPlaybackQuality =  findViewById(R.id.tv_playback_quality_mid);
		highPlaybackQuality = findViewById(R.id.tv_playback_quality_high);
		qualityLLayout =  findViewById(R.id.ll_quality_change);
		playbackQualityLLayout = findViewById(R.id.ll_playback_quality_change);
		modeLLayout =  findViewById(R.id.ll_mode_change);
		ircutlayout = findViewById(R.id.ll_ircut_change);

		mllSpeakAnim = findViewById(R.id.ll_speak_anim);
		mImgSpeakAnim = findViewById(R.id.iv_speak_anim);

		showFullScreen =  findViewById(R.id.iv_show_fullScreen);

		ivPeople =  findViewById(R.id.liveview_people_iv);
		ivMotion =  findViewById(R.id.liveview_motion_iv);
		ivMirror =  findViewById(R.id.liveview_mirror_iv);

		mHeaderBar = findViewById(R.id.layout_header);
		mModeBar = findViewById(R.id.fl_mode_change);
		mChooseBar = findViewById(R.id.rl_liveview_choose);
		backScreenLand = findViewById(R.id.land_iv_back_screen);
		mSingleMonitor = findViewById(R.id.single_monitor);
		mPlaybackBar = findViewById(R.id.rl_playback_control);//回放控制栏
		mImgPlayBackSound = findViewById(R.id.iv_playback_sound);
		mTvchannel =  findViewById(R.id.tv_channel);//通道名称
		noPlaybackControl =  findViewById(R.id.no_playback_control);
		mDataContent =  findViewById(R.id.tv_data_content);//备份日期
		noDataHelp =  findViewById(R.id.tv_data_help);
		tv_intercom_hold_talk =  findViewById(R.id.tv_intercom_hold_talk);
		mRuleView =  findViewById(R.id.remote_ruleview);
		mImgPlay =  findViewById(R.id.remote_playback_controlbar_play);
		mPlaybackTime =  findViewById(R.id.tv_play_back_time);
		mllPlay =  findViewById(R.id.ll_control_play);
		mPlaybackBarLand = findViewById(R.id.rl_playback_control_land);
		mlandRuleview =  findViewById(R.id.remote_ruleview_land);
		mPlaybackTimeLand =  findViewById(R.id.tv_play_back_time_land);

		mImgPtzEast = findViewById(R.id.rl_ptz_right);
		mImgPtzWest = findViewById(R.id.rl_ptz_left);
		mImgPtzSouth = findViewById(R.id.rl_ptz_down);
		mImgPtzNorth = findViewById(R.id.rl_ptz_up);

		iv_ptz_up = findViewById(R.id.iv_ptz_up);
		iv_ptz_left = findViewById(R.id.iv_ptz_left);
		iv_ptz_down = findViewById(R.id.iv_ptz_down);
		iv_ptz_right = findViewById(R.id.iv_ptz_right);

		mImgIrcut = findViewById(R.id.iv_ircut);
		ircutNormal =  findViewById(R.id.tv_ircut_normal);
		ircutColor = findViewById(R.id.tv_ircut_color);
		ircutIntelli = findViewById(R.id.tv_ircut_intelli);
		ircutColorView =  findViewById(R.id.view_ircut_color);
		ircutIntelliView = findViewById(R.id.view_ircut_intelli);

		rockerView = findViewById(R.id.rockerView);
		rockerView.setMove(true);

		nvrSmoothLayout = findViewById(R.id.nvr_smooth_layout);
		layoutObsLayout = findViewById(R.id.playback_obs_control);
		btnSdPlayback = findViewById(R.id.playback_select_sd);
		btnObsPlayback = findViewById(R.id.playback_select_obs);
		layoutObsBuyLayout = findViewById(R.id.linear_buy_obs);
		tvObsOpen = findViewById(R.id.playback_cloud_open);

		llMobileTrafficTips = findViewById(R.id.layout_mobile_traffic_tips);
		llLandMobileTrafficTips = findViewById(R.id.layout_mobile_traffic_tips_land);
		imgPlaybackSpeed =  findViewById(R.id.playback_speed);

		mLandSpaceControl = findViewById(R.id.layout_landspace_control);

		linear_recording = findViewById(R.id.linear_recording);
		tv_recording = findViewById(R.id.tv_recording);
		img_recording = findViewById(R.id.img_recording);

		onlineLayout = findViewById(R.id.live_online_layout);
		onlineLayoutLand = findViewById(R.id.land_live_online_layout);
		tvOnline = findViewById(R.id.live_online_tv);
		tvOnlineLand = findViewById(R.id.land_live_online_tv);

		layoutZoom = findViewById(R.id.layout_zoom);
		imgLiveRecord = findViewById(R.id.iv_live_record);

		// 直播页连续点击标题 5 次，切换显示码流数 / 在线人数
		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made while mLastPosition is not 0 neither count nor reset the counter, so
				// a partial sequence survives switching away and back.
				if(mLastPosition == 0){
					if(isLoginLocalDoubleClick()){
						cloudModeClick++;
						if(cloudModeClick == 5){
							// isProject starts false, so the first toggle switches the label to
							// the stream count and the next one switches it back to the online
							// count.
							isProject = !isProject;
							if(isProject){
								// The portrait and landscape labels are always written together so
								// both orientations show the same count. The text uses the value
								// at click time; for example, a streamSum of 3 gives "3" followed
								// by the streams_count string.
								tvOnline.setText(streamSum + getString(R.string.streams_count));
								tvOnlineLand.setText(streamSum + getString(R.string.streams_count));
							}else {
								tvOnline.setText(clientSum + getString(R.string.online_count));
								tvOnlineLand.setText(clientSum + getString(R.string.online_count));
							}
							// Resetting here means each toggle needs a fresh run of five clicks.
							// Without it the counter would pass 5 and never equal it again, so the
							// label could switch only once.
							cloudModeClick = 0;
						}
					}else {
						// A click that fails the check starts a new sequence and counts itself as
						// the first, so four more qualifying clicks are still needed to toggle.
						cloudModeClick = 1;
						lastCloudClickTime = 0;
					}
					LogUtils.e("LiveOrBackActivity", "click:" + cloudModeClick);
				}
			}
		});

		mTitleCloudDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDeviceCloudStatusClick();
			}
		});
	}

	private void initDatas() {
		screenWidth = DisplayUtil.getScreenWidth(this);
		iv_playview_talk_btn.setImageResource(R.drawable.playview_talk_btn);
		iv_playview_talking.setImageResource(R.drawable.playview_talking);
		// These casts need the two drawables to be animation lists. Any other drawable type throws
		// ClassCastException.
		animationDrawable1 = (AnimationDrawable) iv_playview_talk_btn
				.getDrawable();
		animationDrawable2 = (AnimationDrawable) iv_playview_talking
				.getDrawable();

		initViewFragments();

		iv_nvr_speak_close.setOnClickListener(this);

		iv_capture_click.setOnClickListener(this);

		mLeftBtn.setOnClickListener(this);
		voice_light_iv.setOnClickListener(this);
		chooseLiveview.setOnClickListener(this);
		choosePlayback.setOnClickListener(this);
		ivObsError.setOnClickListener(this);
		mImgOne.setOnClickListener(this);
		mImgFour.setOnClickListener(this);
		mImgNine.setOnClickListener(this);
		mImgHex.setOnClickListener(this);

		lowQuality.setOnClickListener(this);
		midQuality.setOnClickListener(this);
		highQuality.setOnClickListener(this);

		midPlaybackQuality.setOnClickListener(this);
		highPlaybackQuality.setOnClickListener(this);

		showFullScreen.setOnClickListener(this);
		ivPeople.setOnClickListener(this);
		ivMotion.setOnClickListener(this);
		ivMirror.setOnClickListener(this);
		backScreenLand.setOnClickListener(this);
		mImgIrcut.setOnClickListener(this);
		ircutNormal.setOnClickListener(this);
		ircutColor.setOnClickListener(this);
		ircutIntelli.setOnClickListener(this);
		mllPlay.setOnClickListener(this);
		mImgPlayBackSound.setOnClickListener(this);
		mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
		mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);

		// 切换通道
		mTvchannel.setOnClickListener(this);

		imgPlaybackSpeed.setOnClickListener(this);

		ptzListener = new PTZListener();
		mImgPtzEast.setOnTouchListener(ptzListener);
		mImgPtzWest.setOnTouchListener(ptzListener);
		mImgPtzSouth.setOnTouchListener(ptzListener);
		mImgPtzNorth.setOnTouchListener(ptzListener);

		noDataHelp.setOnClickListener(this);

		// With state-change mode the listener fires only when the direction changes, not on every
		// move, using four directions rotated by 45 degrees.
		rockerView
				.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
		rockerView.setOnShakeListener(
				RockerView.DirectionMode.DIRECTION_4_ROTATE_45, onShakeListener);

		NvrSpeakListener nvrSpeakListener = new NvrSpeakListener();
		rl_playview_talk_btn.setOnTouchListener(nvrSpeakListener);

		btnObsPlayback.setOnClickListener(this);
		btnSdPlayback.setOnClickListener(this);
		tvObsOpen.setOnClickListener(this);

		gestureDetector = new GestureDetector(this, onGestureListener);

		totalDevices = new ArrayList<>();
		playDevices = new ArrayList<>();
		nextDecices = new ArrayList<>();
		openLists = new ArrayList<>();
		closeLists = new ArrayList<>();
		iv_ptz_up.setAlpha(0.6f);
		iv_ptz_left.setAlpha(0.6f);
		iv_ptz_down.setAlpha(0.6f);
		iv_ptz_right.setAlpha(0.6f);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) rlMonitorContent
				.getLayoutParams();
		// Portrait gives the video area a 4:3 box, e.g. 1080 px wide gives 810 px high. Landscape
		// uses -1 (MATCH_PARENT), and layoutZoomHeight keeps whichever value was set.
		if (isScreenOriatationPortrait(this)) {
			height = dm.widthPixels * 3 / 4;
			linearParams.height = height;
		} else {
			height = dm.heightPixels * 3 / 4;
			linearParams.height = -1;
		}
		layoutZoomHeight = linearParams.height;
		rlMonitorContent.setLayoutParams(linearParams);
		regFilter();

		quality_smooth = getString(R.string.record_quality_smooth); // 流畅档
		quality_distinct = getString(R.string.record_quality_SD); // 标清档
		quality_hd = getString(R.string.record_quality_HD); // 高清档

		// The loading dialog is built only once, and it can be dismissed by back or by an outside
		// tap.
		if (null == exitDialog) {
			exitDialog = new Dialog(this.mContext,
					R.style.CommonDialogStyle); // 加载动画
			exitDialog.setContentView(R.layout.dialog_layout);
			exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
			exitDialog.setCancelable(true);
			exitDialog.setCanceledOnTouchOutside(true);
		}

		calendar = Calendar.getInstance();
		// Worked example: in UTC+8 with no daylight saving, ZONE_OFFSET is 28800000 ms and
		// DST_OFFSET is 0, so m_timezoneOffset ends up as -28800000 after the negation below. The
		// value is taken once here and does not follow later zone changes.
		m_timezoneOffset = calendar.get(Calendar.ZONE_OFFSET)
				+ calendar.get(Calendar.DST_OFFSET);
		m_timezoneOffset = -m_timezoneOffset; // 本地时区偏移取负值

		playbackGestureDetector = new GestureDetector(this, playBackonGestureListener);

		// Every touch goes to the playback gesture detector first. support_zoom is cleared on each
		// event so the monitor's own zoom stays off, and the monitor's return value decides
		// whether the touch is consumed.
		mSingleMonitor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				playbackGestureDetector.onTouchEvent(event);
				mSingleMonitor.support_zoom = false;
				return mSingleMonitor.onTouchEvent(event);
			}
		});

		// Keeps the display awake for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		session = PreferenceManager.getDefaultSharedPreferences(this);
		// Each default is false when it has never been stored. These values must be read before
		// changeAudioStatus below uses them.
		isDefaultSmooth = session.getBoolean("default_live_smooth", false);
		isDefaultLiveVoice = session.getBoolean("default_live_voice", false);
		isDefaultBackVoice = session.getBoolean("default_back_voice", false);

		manager = new DatabaseManager(this);

		liveChooseFragment.changeAudioStatus(isDefaultLiveVoice);
		playBackChooseFragment.changeAudioStatus(isDefaultBackVoice);		//初始化音频状态

		Intent intent = getIntent();
		String splashActivity_time = intent.getStringExtra("splashActivity_time");
		if (!TextUtils.isEmpty(splashActivity_time))
			MyApplication.callTimes.add(splashActivity_time);
		isAIOTPeopleTrackActivity = getIntent().getBooleanExtra("isAIOTPeopleTrackActivity",false);
		isDeviceAIActivity = getIntent().getBooleanExtra("isDeviceAIActivity",false);
		if (intent != null) {
			boolean isRemoteRecord = intent.getBooleanExtra("isRemoteRecord",
					false);
			if (!isRemoteRecord) {

				notiDid = getIntent().getStringExtra("noti_did");
				notiChannel = getIntent().getStringExtra("noti_channel");
				if(!TextUtils.isEmpty(notiDid)) {
					isNotify = true;
				}
				String targetDid;
				if (notiDid != null && notiDid.length() > 0) {
					targetDid = notiDid;
					// A notification can open this screen with no main screen in the task. In that
					// case the same did and channel are handed to SplashActivity and this instance
					// finishes. The return stops any further setup on a half-built screen.
					if (!isExsitMianActivity(MainActivity.class)) {
						Intent intent3 = new Intent(this, SplashActivity.class);
						intent3.putExtra("noti_did", notiDid);
						intent3.putExtra("noti_channel", notiChannel);
						startActivity(intent3);
						LiveOrBackActivity.this.finish();
						return;
					}
				} else {
					targetDid = intent.getStringExtra("did");
				}

				// A missing or empty notification channel falls back to channel "0".
				if (notiChannel == null || notiChannel.length() == 0) {
					notiChannel = "0";
				}

				curDeviceInfo = FList.getInstance().getDeviceInfoById(targetDid);

				// The did is not in the device list, so the screen closes before anything below
				// dereferences curDeviceInfo.
				if(curDeviceInfo == null){
					finish();
					return;
				}

				if(curDeviceInfo.AutoHighBright){
					CommonUtils.setWindowBrightness(this,1.0f);
				}

				if (!TextUtils.isEmpty(notiDid)) {
					if (ErpCustom.isServerChina()) {
						//判断是否是云产品
						if (curDeviceInfo.isCloudDevice()) {
							DeviceInfoCGI deviceInfoCGI = EasyGson.fromJson(curDeviceInfo.deviceInfoCGI,DeviceInfoCGI.class);
							if (deviceInfoCGI != null && !TextUtils.isEmpty(deviceInfoCGI.boardType)) {
								// boardType must be a plain decimal integer string, otherwise
								// parseInt throws NumberFormatException.
								int boardType = Integer.parseInt(deviceInfoCGI.boardType);
								//云产品获取套餐组合
								String hex = "0x" + StringParseUtils.toLowerCase(Integer.toHexString(boardType),
										0, Integer.toHexString(boardType).length());
								ObsCloudDeviceManager.INSTANCE.putBorderType(curDeviceInfo.getDid(), hex);
								ObsApi.getCloudDevice(mContext, curDeviceInfo.getDid(), hex, new ObsCloudDeviceCallback() {
									@Override
									public void onSuccess(String response) {
										//标记已获取套餐组合
										curDeviceInfo.setGetCombo(true);
										ObsCloudDeviceCombo obsCloudDeviceCombo =
												EasyGson.fromJson(response, ObsCloudDeviceCombo.class);
										ObsCloudDeviceManager.INSTANCE.putCombo(curDeviceInfo.getDid(), obsCloudDeviceCombo);
									}
								});
							}
						}

					}
				}

				DevicesManage.getInstance().getDeviceInfo(
						curDeviceInfo.getDid());
				// The upgrade host is chosen from two flags: isCHSpecial picks the product line
				// and ObsServerApi.isTest picks test or production, giving four possible URLs.
				if (!MyApplication.isDown
						&& curDeviceInfo != null) {
					if(curDeviceInfo.isCHSpecial){
						if (ObsServerApi.isTest){
							mUpdateUrl = CHupdateUrl_CH_test;
						}else {
							mUpdateUrl = updateUrl_CH;
						}
					}else{
						if (ObsServerApi.isTest){
							mUpdateUrl = updateUrl_test;
						}else {
							mUpdateUrl = updateUrl;
						}
					}
					initUpgradeInfo();
				}

				initLandSpace();

				// Multi-channel devices get a different rocker centre image. Single-channel
				// devices keep the default one.
				if (curDeviceInfo.getChannelSize() > 1) {
					Bitmap downImg = BitmapFactory
							.decodeResource(getResources(),
									R.drawable.hp_land_center);
					rockerView.setCenterView(downImg);
				}

				curNicknameLegth = curDeviceInfo.getNickName().length();
				// Reserves 15 chars beyond the nickname so later appends fit without growing the
				// buffer. curNicknameLegth records where the plain nickname ends.
				nickName = new StringBuilder(curNicknameLegth + 15);
				nickName.append(curDeviceInfo.getNickName());

				// The intent value applies first, and the ObsServer status callback below can
				// later overwrite it.
				obsServerEnable = intent.getBooleanExtra("obsServerEnable", true);
				AIOT_CALL = session.getBoolean(curDeviceInfo.getDid() + "_call", false);
				initSelectPlayback();
				isPlayBack = intent.getBooleanExtra("isPlayBack", false);
				manager1 = new AdsLiveManager(this, curDeviceInfo.did, isPlayBack);
				manager1.init();
				manager1.setListener(new AdsLiveManager.OnObsServerStatusListener() {
					@Override
					public void getObsServerStatusSuccess() {
						obsServerEnable = true;
					}

					@Override
					public void getObsServerStatusFail(String saleTime, String maintainTime, String dailyMaintainTime) {
						obsServerEnable = false;
						if (!TextUtils.isEmpty(saleTime)){
							saleStopTime = saleTime;
						}

						if (!TextUtils.isEmpty(maintainTime)) {
							indexesStopTime = maintainTime;
						}

						if (!TextUtils.isEmpty(dailyMaintainTime)) {
							storeStopTime = dailyMaintainTime;
						}
					}
				});

				if (!isPlayBack) {

					mLastPosition = 0;
					mLastFragment = liveChooseFragment;
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.content_frame_layout, mLastFragment,
							TAGS[mLastPosition]);
					// commitAllowingStateLoss still commits after the activity state has been
					// saved, where commit() would throw IllegalStateException. The fragment tag is
					// TAGS[mLastPosition]: 0 is live and 1 is playback.
					ft.commitAllowingStateLoss();

					// Marks that the connection was opened for live view. The playback branch
					// below sets it to false.
					isPositiveConnLive = true;

					exitDialog.show();
					UIUtils.setVisibility(iv_capture, true);
					monitorUtils
							.setDefaultMonitorImage(mContext, iv_capture, targetDid, 0);
					checkDev(curDeviceInfo.getDid());
				} else {
					// Only the playback paths set up the monitor before attaching the fragment.
					// The live path relies on checkDev instead.
					initMonitor();
					mLastPosition = 1;
					mLastFragment = playBackChooseFragment;
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.content_frame_layout, mLastFragment,
							TAGS[mLastPosition]);
					ft.commitAllowingStateLoss();

					showplayBack();
					monitorContent.setVisibility(View.GONE);

					// Server status 1 means a live connection check runs first with the loading
					// dialog shown. Any other status goes straight to actionAfterConn(false).
					if (curDeviceInfo.getServerStatus() == 1) {
						isPositiveConnLive = false;
						exitDialog.show();
						checkDev(curDeviceInfo.getDid());
					} else {
						actionAfterConn(false);
					}
				}
			} else {
				String did = intent.getStringExtra("did");
				curDeviceInfo = FList.getInstance().getDeviceInfoById(did);
				initLandSpace();

				curNicknameLegth = curDeviceInfo.getNickName().length();
				nickName = new StringBuilder(curNicknameLegth + 15);
				nickName.append(curDeviceInfo.getNickName());

				initMonitor();
				if (DeviceUtils.isNVR(curDeviceInfo)
						|| DeviceUtils.isHVR(curDeviceInfo)) {
					nvrSmoothLayout.setVisibility(View.GONE);
				}

				mLastPosition = 1;
				mLastFragment = playBackChooseFragment;
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.content_frame_layout, mLastFragment,
						TAGS[mLastPosition]);
				ft.commitAllowingStateLoss();

				RemoteRecordBean remoteRecordBean = (RemoteRecordBean) intent
						.getSerializableExtra("remoteRecordBean");
				// startTime is read by fixed positions: year from chars 0-3, month 4-5, day 6-7,
				// hour 9-10 and minute 12-13. Chars 8 and 11 are skipped, and the string must hold
				// at least 14 chars or substring throws.
				myYear = remoteRecordBean.startTime.substring(0, 4);
				myMonth = remoteRecordBean.startTime.substring(4, 6);
				myDay = remoteRecordBean.startTime.substring(6, 8);
				myHour = remoteRecordBean.startTime.substring(9, 11);
				myMinute = remoteRecordBean.startTime.substring(12, 14);
				// Radix 10 is given explicitly, so zero-padded parts such as "08" parse as 8.
				currentYear = Integer.parseInt(myYear, 10);
				currentMonth = Integer.parseInt(myMonth, 10);
				currentDay = Integer.parseInt(myDay, 10);
				showPlayBackFragmentByRemoteRecord(remoteRecordBean);

				if (curDeviceInfo == null) return;

				mMobileTrafficTips = new MobileTrafficTips(this, curDeviceInfo.getDid(), llMobileTrafficTips, llLandMobileTrafficTips);

				initDeviceCaps();

				// attr2 为逗号分隔的列表
				String cid = curDeviceInfo.getAttr2();
				// Cleared first so a repeated run does not accumulate entries. A null or empty
				// attr2 leaves the list empty, and split drops trailing empty parts, e.g. "a,b,"
				// gives [a, b].
				list.clear();
				if(!TextUtils.isEmpty(cid)) {
					String[] split = cid.split(",");
					for (String s : split) {
						list.add(s);
					}
				}
			}
		} else {
			initLandSpace();
		}

		layoutZoom.setDeviceInfo(curDeviceInfo);
	}

    private void initSelectPlayback() {
        selectPlayback = 2;
    }

    private void checkDev(String devSn) {
        // The dialog cannot be dismissed by an outside touch while reconnecting. Only a successful
        // reconnect restores that.
        exitDialog.setCanceledOnTouchOutside(false);
        cmdManagerForRecoo = new CmdManager();
        // A separate CmdManager listens for the reconnect actions. It is unregistered only on
        // success.
        cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
        ReConnectManager.getInstance().init(this,cmdManagerForRecoo,mCmdHandler,new ReConnCallback(){
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                exitDialog.dismiss();
                exitDialog.setCanceledOnTouchOutside(true);
                cmdManagerForRecoo.unRegReceiver();
                String username = UserUtil.getAccount(mContext);
                // Loads the stored quality for channel 0 under the current account before
                // starting. A failed lookup still continues, so a missing record never blocks the
                // screen.
                P6sLiteDatabase.getDatabaseInstance(LiveOrBackActivity.this).getQualityDao()
                        .queryQuality(curDeviceInfo.did, 0, username)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<QualityBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(QualityBean qualityBean) {
                                if (qualityBean != null) {
                                    // With no stored record, mLocalQuality stays -1.
                                    mLocalQuality = qualityBean._quality;
                                }
                                actionAfterConn(isPositiveConnLive);
                            }

                            @Override
                            public void onError(Throwable e) {
                                actionAfterConn(isPositiveConnLive);
                            }
                        });
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                exitDialog.dismiss();
                // When selectPlayback is 2, a failed reconnect still goes on to actionAfterConn.
                // Otherwise the screen reports the failure and closes.
                if (selectPlayback == 2) {
                    actionAfterConn(isPositiveConnLive);
                } else {
                    showToast(R.string.device_connect_failed);
                    finish();
                }
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                exitDialog.dismiss();
                if (selectPlayback == 2) {
                    actionAfterConn(isPositiveConnLive);
                } else {
                    showToast(R.string.device_connect_failed);
                    finish();
                }
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                exitDialog.dismiss();
                if (selectPlayback == 2) {
                    actionAfterConn(isPositiveConnLive);
                } else {
                    // Same as the failure path, but the screen closes without a toast.
                    finish();
                }
            }
        }).checkFirst(devSn);
    }

    private void getPtzSpeed() {
        // The speed is requested only once per screen.
        if (!isGetPtzSpeed) {
            new CmdPtz(mCmdManager).getPtzSpeed(curDeviceInfo.getDid(), new CmdSerialCallback() {
                @Override
                protected boolean onResult(String result, Intent pIntent) {
                    mPtz = XmlUtils.parsePTZ(result);
                    if (mPtz != null) {
                        try {
                            // A non-numeric Speed leaves ptzSpeedCgi at its previous value.
                            ptzSpeedCgi = Integer.parseInt(mPtz.Speed);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Set even when parsing failed, so the request is never repeated.
                    isGetPtzSpeed=true;
                    return true;
                }
            });
        }
    }

    private void initLandSpace() {
        // More than one channel selects the NVR landscape controls. A null device falls back to
        // the camera controls.
        if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
            landSpaceViewControl = new NvrLandSpaceViewControl(this, new NvrSpeakListenerLand());
        } else {
            landSpaceViewControl = new CameraLandSpaceViewControl(this);
        }
        landSpaceViewControl.setOnClickListener(this);
        landSpaceViewControl.setPtzListener(ptzListener);
        landSpaceViewControl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int id = v.getId();
                // Removing the pending runnable on up or cancel stops plusRunnable and
                // reduceRunnable from running once the touch ends.
                if (id == R.id.land_iv_plus_btn) {
                    if (action == MotionEvent.ACTION_UP) {
                        mHandler.removeCallbacks(plusRunnable);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        mHandler.removeCallbacks(plusRunnable);
                    }
                } else if (id == R.id.land_iv_reduce_btn) {
                    if (action == MotionEvent.ACTION_UP) {
                        mHandler.removeCallbacks(reduceRunnable);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        mHandler.removeCallbacks(reduceRunnable);
                    }
                }
                // Returning false lets click and long-click handling still run.
                return false;
            }
        });
        landSpaceViewControl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int id = v.getId();
                if (id == R.id.land_iv_plus_btn) {
                    return ivPlus();
                } else if (id == R.id.land_iv_reduce_btn) {
                    return ivReduce();
                }
                // Long presses on any other view are consumed, so no click follows them.
                return true;
            }
        });
        landSpaceViewControl.setSpeakListener(new SpeakListener());
        landSpaceViewControl.build();
        mLandSpaceControl.addView(landSpaceViewControl.getBaseView());
    }

    private void initPtzDialog() {
        // Both popups are created lazily and only once, so listeners and data are set a single
        // time.
        if (afPTZPopupWindow == null) {
            afPTZPopupWindow = new AfH4WPTZPopupWindow(this,
                    View.inflate(mContext, R.layout.layout_af_h4w_ptz, null), curDeviceInfo.did);
            afPTZPopupWindow.setOnAfPtzListener(afPtzListener);
        }

        if (ptzDialog == null) {
            ptzDialog = new PTZPopupWindow(this, mModeBar);
            ptzDialog.setPresetPointParentView(rlMonitorContent);
            ptzDialog.setListener(ptzPopupWindowListener);
            ptzDialog.setPtzListener(ptzListener);
            ptzDialog.setRockerListener(onShakeListener);
            // Multi-channel devices use a different rocker centre image.
            if (curDeviceInfo.getChannelSize() > 1) {
                ptzDialog.setRockerViewCentre(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hp_center));
            }

            // The zoom label is only set when a monitor is selected and magnify is not 60.
            // Otherwise ptzBean keeps whatever message it already holds.
            if (curSelectedMonitor != null && curSelectedMonitor.monitor != null && magnify!= 60f) {
                DecimalFormat df   = new DecimalFormat("0.0");
                // Converts magnify to the zoom factor shown in the PTZ panel. For example, magnify
                // 6 gives 6 / 4 + 1 = 2.5, which is shown as "2.5x", and magnify 0 gives "1.0x".
                float  real_scale = magnify / 4f + 1f;

                ptzBean.setMsg(df.format(real_scale) + "x");
            }
            ptzDialog.setData(ptzBean);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the PTZ popup before the activity finishes so it does not stay attached to a
        // finishing window.
        if (ptzDialog != null) {
            ptzDialog.dismiss();
        }
        super.onBackPressed();
    }

    private void showImgLiveRecord() {
        DeviceDiskUtils.getInstance().setListener(() -> {
            if (imgLiveRecord != null) {
                // Posting to the view keeps the visibility change on the UI thread, whichever
                // thread the listener is called on.
                imgLiveRecord.post(() -> UIUtils.setVisibility(imgLiveRecord, true));
            }
        });
        DeviceDiskUtils.getInstance().init(mContext,mCmdManager,mHandler,curDeviceInfo.getDid());
    }

    private void actionAfterConn(boolean isLive) {
        // Cleared once the connection is settled. The dialog is also closed here in case a caller
        // left it open.
        isPositiveConn = false;
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (DeviceUtils.isNVR(curDeviceInfo) || DeviceUtils.isHVR(curDeviceInfo)) {
            nvrSmoothLayout.setVisibility(View.GONE);
        }

        // PANEL devices get no full-screen button.
        if ("PANEL".equalsIgnoreCase(curDeviceInfo.getDtype())) {
            showFullScreen.setVisibility(View.GONE);
        }

        // Shaking-head devices hide watch, cruise, zoom and focus in the PTZ panel.
        if (curDeviceInfo.isShakingHead) {
            ptzBean.setShowPtzWatch(false);
            ptzBean.setShowPtzCruise(false);
            ptzBean.setShowPtzZoom(false);
            ptzBean.setShowPtzFocus(false);
        }

        if (isLive) {
            showImgLiveRecord();
            int channelSize = curDeviceInfo.getChannelSize();
            String pNickname = curDeviceInfo.getNickName();
            mTitle.setText(pNickname);
            if (channelSize > 1) {
                modeLLayout.setVisibility(View.VISIBLE);
            }
            // Channel setup and the config queries below run only when the status is 1.
            if (curDeviceInfo.getStatus() == 1) {
                initChannelStatus();

                if (!TextUtils.isEmpty(curDeviceInfo.getDid())) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /PTZ/1/Config", "");
                }
                // The alarm-out and voice-light state queries are sent only for single-channel
                // devices with loaded capabilities and without AIOTConfigV1. When cap is still
                // null, they are skipped.
                if (curDeviceInfo.isAlarmOutSupport && curDeviceInfo.getChannelSize() == 1 && cap != null && !cap.AIOTConfigV1) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /System/AlarmoutState", "");
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Alarm/1/VoiceLightState", "");
                    voice_light_iv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showPlayBackFragment();
        }

        if (DeviceUtils.isIPC(curDeviceInfo)) {
            // Network card info is requested only while the net type is still unknown.
            if (TextUtils.isEmpty(mNetType)) {
                DevicesManage.getInstance().getNetcardInfo(curDeviceInfo.getDid());
            }
        }

        if (curDeviceInfo != null) {
            mMobileTrafficTips = new MobileTrafficTips(this, curDeviceInfo.getDid(),
                    llMobileTrafficTips, llLandMobileTrafficTips);

            // Capabilities are requested again only when isSDCard is not set.
            if (!curDeviceInfo.isSDCard) {
                DevicesManage.getInstance().getDeviceCap(curDeviceInfo.getDid());
            }

            initDeviceCaps();

            // Disk info is queried only for single-channel devices.
            if (curDeviceInfo.getChannelSize() == 1) {
                DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Disk", "");
            }
            String attr2 = curDeviceInfo.getAttr2();
            // Cleared first so repeated connections do not accumulate entries.
            list.clear();

            // An empty attr2 leaves the list empty. For example, "a,,b," yields "a", "", "b",
            // because split drops trailing empty strings.
            if (!TextUtils.isEmpty(attr2)) {
                String[] split = attr2.split(",");
                for (String anInt : split) {
                    list.add(anInt);
                }
            }
        }
    }

    private void show4GSingnalInfo(DEV_CAP cap) {
        // Nothing is shown when capabilities are unknown, there is no device, or
        // isShowCloudBuyPort holds for the device.
        if (cap != null && curDeviceInfo != null && !DeviceUtils.isShowCloudBuyPort(curDeviceInfo)) {
            // UI version 1 reads the card info. Other versions read the card config, and only when
            // the device already has an ICCID.
            if (cap._4GConfigUIVersion == 1) {
                new Cmd4GCardInfo(mCmdManager).get4GCardInfo(curDeviceInfo.did, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String result, Intent pIntent) {
                        Card4GInfo cardInfo = EasyGson.fromXml(result, Card4GInfo.class);
                        // The icon is only updated when both signal strength and ICCID are present
                        // and the card is not reported as "No Sim Card".
                        if (cardInfo != null && !TextUtils.isEmpty(cardInfo.signalstrength) &&
                                !TextUtils.isEmpty(cardInfo.iccid) && !cardInfo.iccid.equalsIgnoreCase("No Sim Card")) {
                            int signalstrength = Integer.parseInt(cardInfo.signalstrength);
                            int signalRes = R.drawable.cctv_wifi_5;
                            // Values 0 to 3 map to the first four icons. Any other value,
                            // including 4 and above, keeps the full-strength default.
                            switch (signalstrength) {
                                case 0:
                                    signalRes = R.drawable.cctv_wifi_1;
                                    break;
                                case 1:
                                    signalRes = R.drawable.cctv_wifi_2;
                                    break;
                                case 2:
                                    signalRes = R.drawable.cctv_wifi_3;
                                    break;
                                case 3:
                                    signalRes = R.drawable.cctv_wifi_4;
                                    break;
                            }
                            iv_wifi.setVisibility(View.VISIBLE);
                            iv_wifi.setBackground(getResources().getDrawable(signalRes));
                        }
                        return true;
                    }
                });
            } else {
                if (!TextUtils.isEmpty(curDeviceInfo.iccid)) {
                    new Cmd4GCardInfo(mCmdManager).get4GCardCfg(curDeviceInfo.did, new CmdSerialCallback() {
                        @Override
                        protected boolean onResult(String result, Intent pIntent) {
                            cfg = XmlUtils.parse4GCARDCFG(result);
                            // A negative SignalVal leaves the icon hidden and unchanged.
                            if (cfg != null && !TextUtils.isEmpty(cfg.SignalVal) && Integer.parseInt(cfg.SignalVal) >= 0) {
                                int     signalstrength = Integer.parseInt(cfg.SignalVal);
                                int     signalRes = R.drawable.cctv_wifi_5;
                                // Buckets the 0..100 value into five icons: 81 and above, 61-80,
                                // 41-60, 21-40, and 20 or below. For example, 55 shows
                                // cctv_wifi_3.
                                if (signalstrength >= 81) {
                                    signalRes = R.drawable.cctv_wifi_5;
                                } else if (signalstrength >= 61 && signalstrength <= 80) {
                                    signalRes = R.drawable.cctv_wifi_4;
                                } else if (signalstrength >= 41 && signalstrength <= 60) {
                                    signalRes = R.drawable.cctv_wifi_3;
                                } else if (signalstrength >= 21 && signalstrength <= 40) {
                                    signalRes = R.drawable.cctv_wifi_2;
                                } else if (signalstrength <= 20) {
                                    signalRes = R.drawable.cctv_wifi_1;
                                }
                                iv_wifi.setVisibility(View.VISIBLE);
                                iv_wifi.setBackground(getResources().getDrawable(signalRes));
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    private void initChannelStatus() {
        boolean isDefaultHideChannel = SharedPreferenceUtil
                .getBoolean(mContext, "default_hide_channel");
        // Channel status is queried only when the preference is on and the device has more than
        // one channel.
        if (isDefaultHideChannel && curDeviceInfo.getChannelSize() != 1) {
            ChannelStatusController channelStatusController = new ChannelStatusController(mCmdManager, mCmdHandler, curDeviceInfo.getDid());
            showLoadingDialog(false);
            channelStatusController.getChannelStatus(new ChannelStatusController.ChannelStatusCallback() {
                @Override
                public void onResult(List<Integer> channelList) {
                    dismissLoadingDialog();
                    initChannelInfo(channelList);
                }

                // On failure, every channel from 0 to channelSize - 1 is treated as online.
                @Override
                public void onFailure() {
                    dismissLoadingDialog();
                    List<Integer> channelList = new ArrayList<>();
                    for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
                        channelList.add(i);
                    }
                    initChannelInfo(channelList);
                }
            });
        } else {
            List<Integer> channelList = new ArrayList<>();
            for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
                channelList.add(i);
            }
            initChannelInfo(channelList);
        }
    }

    private void initChannelInfo(List<Integer> channelList) {
        int channelSize = curDeviceInfo.getChannelSize();
        String nickName = curDeviceInfo.getNickName();
        String did = curDeviceInfo.getDid();
        List<ChannelInfo> channelInfos = new ArrayList<>(channelSize);
        // A single-channel device ignores channelList. It always gets channel 0, marked online.
        if (channelSize == 1) {
            ChannelInfo info = new ChannelInfo(did, 0, "", nickName, channelSize, true);
            channelInfos.add(info);
        } else {
            // Channels from channelList come first, in list order, and are marked online. With
            // channelSize 4 and a list of [0, 2], the result is 0 and 2 online, then 1 and 3
            // offline. The size check below counts entries, not distinct channels, so a list with
            // duplicates can skip the offline pass.
            for (int i = 0; i < channelList.size(); i++) {
                int channel = channelList.get(i);
                ChannelInfo info = new ChannelInfo(did, channel, "", nickName, channelSize, true);
                channelInfos.add(info);
            }
            // channels missing from the list are added as offline
            if (channelList.size() < channelSize) {
                for (int i = 0; i < channelSize; i++) {
                    if (!channelList.contains(i)) {
                        ChannelInfo info = new ChannelInfo(did, i, "", nickName, channelSize, false);
                        channelInfos.add(info);
                    }
                }
            }
        }

        startAutoPlay(channelInfos);
    }

	private void initDeviceCaps() {
		mCapCache = new CapCacheForLive();
		new CmdDeviceCap(mCmdManager);
		CmdIrCutFilter cmdIrCutFilter = new CmdIrCutFilter(mCmdManager);
		// More than one channel is treated as an NVR, and PTZ clicks are enabled.
		if (curDeviceInfo.getChannelSize() > 1) {
			//nvr
			isCanClickPtz = true;
			// Devices with 32 or more channels get no per-channel capability requests.
			if (curDeviceInfo.getChannelSize() < 32) {
				for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
					// Device channels are 1-based.
					final int channel = i + 1;
					new CmdDeviceCap(mCmdManager).getDeviceCapByCmdId(curDeviceInfo.did, channel, new CmdSerialCallback(mCmdHandler) {
						@Override
						protected boolean onResult(String xmlString, Intent rawIntent) {
							DEV_CAP devCap = XmlUtils.parseCAP(xmlString);
							DeviceCapUtils.getDeviceCap(xmlString);
							if (devCap != null){
								initByCap(devCap, channel);
							}
							return true;
						}
					});
					cmdIrCutFilter.getIrCutFilter(curDeviceInfo.did, channel, new CmdSerialCallback() {
						@Override
						protected boolean onResult(String xmlString, Intent rawIntent) {
							IRCUT cap = ModelConverter.convertXml(xmlString, IRCUT.class);
							if (cap != null) {
								mCapCache.putDoubleIrCutSupport(channel, cap);
							}
							getCapForNextChannel(channel);
							return true;
						}
					});
					if(DeviceUtils.isOldNVR(curDeviceInfo)){
						return;
					}
					final int finalI = i;
					NVRTransfer.get(mCmdManager, curDeviceInfo.did, channel, "/System/DeviceCap", new TransferGetCallback() {
						@Override
						public void onTransferSuccess(String xml, Intent rawIntent) {
							if (!TextUtils.isEmpty(xml)) {
								DEV_CAP cap = XmlUtils.parseCAP(xml);
								if(cap != null){
									if ("true".equals(cap.AudioAlarm)){
										// Keyed by the 0-based loop index, unlike mCapCache, which
										// uses the 1-based channel.
										map.put(finalI,cap);
										if(cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
											DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(),
													"PUT /System/TransferRequest\r\n\r\n" + PutXMLString.getTransferXML(getCurChannnel(), "Get", "/System/AlarmoutState", ""), "");
											DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(),
													"PUT /System/TransferRequest\r\n\r\n" + PutXMLString.getTransferXML(getCurChannnel(), "Get", "/Alarm/1/VoiceLightState", ""), "");
										}
									}
								}
							}
						}
					});
				}
			}
		} else {
			//单通道
			DeviceCapManager.INSTANCE.getDeviceCap(this.curDeviceInfo.did,mCmdManager, this.mHandler, new DeviceCapCallback(){
				@Override
				public void onSuccess(DEV_CAP devCap){
					// initByCap runs first so that cap is set before PTZ and zoom bar setup.
					initByCap(devCap, 1);
					initPtzCap();
					LiveOrBackActivity.this.initZoomScalebar();
				}
			});
			cmdIrCutFilter.getIrCutFilter(curDeviceInfo.did, 1, new CmdSerialCallback() {

				@Override
				protected boolean onResult(String xmlString, Intent rawIntent) {
					IRCUT cap = ModelConverter.convertXml(xmlString, IRCUT.class);
					if (cap != null) {
						mCapCache.putDoubleIrCutSupport(1, cap);
					}
					getCapForNextChannel(1);
					return true;
				}
			});
		}
	}

	private void initZoomScalebar() {
		if (curDeviceInfo.ZoomScalebar) {
			layoutZoom.setListener(s -> setDigitalMultiple(s));
			// A tap on the zoom bar toggles the landscape controls only in full screen with the
			// back button shown and tag false.
			layoutZoom.setOnZoomClickListener(() -> {
				if (fullScreen && backScreenLand.getVisibility() == View.VISIBLE && !tag) {
					hideOrShowLandscape();
				}
			});
			getDigitalMultiple();
			findViewById(R.id.land_ptz_zoom).setVisibility(View.GONE);
		}
	}

	public void getDigitalMultiple() {
		CmdDeviceDigitalMultiple cmd = new CmdDeviceDigitalMultiple(mCmdManager);
		cmd.getDigitalMultiple(curDeviceInfo.did, new CmdSerialCallback() {
			@Override
			protected boolean onResult(String xmlString, Intent rawIntent) {
				mDigitalMultiple = EasyGson.fromXml(xmlString, DigitalMultiple.class);
				if (mDigitalMultiple != null) {
					// Same ScaleStep rule as when the value is set.
					if (!TextUtils.isEmpty(curDeviceInfo.ScaleStep)) {
						layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble);
					} else {
						layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple);
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showFullScreen.getLayoutParams();
					// In playback the zoom bar is hidden; in live view the full-screen button is
					// moved 63dp left of it.
					if (isPlayBack) {
						layoutZoom.setVisibility(View.GONE);
						params.rightMargin = 0;
					} else {
						layoutZoom.setVisibility(View.VISIBLE);
						params.rightMargin = (int) BannerUtils.dp2px(63);
					}
					showFullScreen.setLayoutParams(params);
				}
				return true;
			}

			@Override
			protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent rawIntent) {
				return super.onResponseStatus(responsestatus, rawIntent);
			}
		});
	}

	/**
	 * A non-empty ScaleStep means the zoom bar edits the Double value; the other value is sent
	 * back as last read. Nothing is sent before a value has been read.
	 */
	public void setDigitalMultiple(final String digitalMultiple) {
		if (mDigitalMultiple == null) return;
		showCommonDialog();
		final String Digit;
		final String DoubleDigit;
		if (!TextUtils.isEmpty(curDeviceInfo.ScaleStep)) {
			Digit = mDigitalMultiple.DigitalMultiple;
			DoubleDigit = digitalMultiple;
		} else {
			DoubleDigit = mDigitalMultiple.DigitalMultipleDouble;
			Digit = digitalMultiple;
		}
		String xml = PutXMLString.getDigitalMultipleXml(Digit, DoubleDigit, mDigitalMultiple.DeviceDigitalMultipleType, mDigitalMultiple);
		new CmdDeviceDigitalMultiple(mCmdManager).setDigitalMultiple(curDeviceInfo.did, xml, new CmdSaveCallback() {
			@Override
			protected void onSaveSuccess(RESPONSESTATUS status, Intent rawIntent) {
				dismissCommonDialog();
				showToast(R.string.ptz_set_success);
				// The stored value changes only after the device confirms, so a failure can
				// restore the bar from it.
				if (!TextUtils.isEmpty(curDeviceInfo.ScaleStep)) {
					mDigitalMultiple.DigitalMultipleDouble = digitalMultiple;
				} else {
					mDigitalMultiple.DigitalMultiple = digitalMultiple;
				}
			}

			@Override
			protected void onSaveFailure(RESPONSESTATUS status, Intent rawIntent) {
				dismissCommonDialog();
				showToast(R.string.ptz_set_failed);
				if (!TextUtils.isEmpty(curDeviceInfo.ScaleStep)) {
					layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble);
				} else {
					layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple);
				}
			}
		});
	}

	private void initByCap(DEV_CAP cap, final int channel) {
		// Each channel's answer overwrites this field, so it holds the most recent reply.
		this.cap = cap;
		showPower(cap);
		show4GSingnalInfo(cap);
		if (this.curDeviceInfo.getChannelSize() == 1 && cap.MotionTrack) {
			getMotionTrack();
		}
		// Without a selected monitor only power and 4G info are applied.
		if (this.curSelectedMonitor != null) {
			this.preIrcutMonitorPositon = this.curSelectedMonitor.getPosition();
			if (null != cap && cap.NightLed) {
				initNightLed(cap.NightLedRealStatus);
			}
			if (cap.playbackSpeedSupport && this.curDeviceInfo != null) {
				this.curDeviceInfo.playbackSpeedSupport = true;
				if (mLastPosition == 1) {
					if(!isObsPlayback) {
						imgPlaybackSpeed.setVisibility(View.VISIBLE);
					}
				}
			}
			if (cap.FullDuplexTalkback && this.curDeviceInfo != null) {
				this.canFullDuplexTalkback = true;
				getIntercomMode();
			}
			if ("true".equalsIgnoreCase(cap.isShakingHead)) {
				this.curDeviceInfo.isShakingHead = true;
			}
			if (this.curDeviceInfo.isShakingHead && this.curDeviceInfo.getChannelSize() == 1) {
				this.ptzBean.setShowPtzWatch(false);
				this.ptzBean.setShowPtzCruise(false);
				this.ptzBean.setShowPtzZoom(false);
				this.ptzBean.setShowPtzFocus(false);
				if (null != this.ptzDialog) {
					this.ptzDialog.setData(this.ptzBean);
				}
			}
			// Mirror control is offered only for single-channel devices.
			if((cap != null && cap.FlipSwitch || this.curDeviceInfo.isShakingHead) && this.curDeviceInfo.getChannelSize() == 1) {
				this.ivMirror.setVisibility(View.VISIBLE);
				DevicesManage.getInstance().getMirrorMode(this.curDeviceInfo.getDid(), "0");
			}

			if (this.curDeviceInfo.getChannelSize() == 1) {
				getAiCap();
			}

			if (cap != null && (cap.Motor || "true".equalsIgnoreCase(cap.isShakingHead)) && !FList.getInstance().isRLDevice(this.curDeviceInfo.getDid())) {
				this.ptzBean.setShowPtzSceneMemory(true);
			}

			// Alarm output and voice light state are queried only for single-channel devices
			// without AIOTConfigV1.
			if (cap != null && cap.oneClickAlarmTrigger && this.curDeviceInfo.getChannelSize() == 1 && !cap.AIOTConfigV1) {
				this.curDeviceInfo.isAlarmOutSupport = true;
				DevicesManage.getInstance().cmd902(this.curDeviceInfo.getDid(), "GET /System/AlarmoutState", "");
				voice_light_iv.setVisibility(View.VISIBLE);
				DevicesManage.getInstance().cmd902(this.curDeviceInfo.getDid(), "GET /Alarm/1/VoiceLightState", "");
			}

			// Only the first cap answer after opening with a non-empty notiDid takes this branch;
			// it sets the double IR-cut and PTZ watch flags and skips the PTZ bean and light cap
			// setup below.
			if (!isLiveviewCap && notiDid != null && notiDid.length() > 0) {
				isLiveviewCap = true;
				if (cap != null && cap.ColorNight && cap.IntelligentNight && !cap.AIOTConfigV1) {
					this.curDeviceInfo.isDoubleIrcut = true;
					showDoubleIrcut(true);
				}
				if (cap != null && cap.PTZ_Advance_Watch && cap.PTZ_Advance_Cruise && !"true".equalsIgnoreCase(cap.isShakingHead)) {
					this.curDeviceInfo.isPtzWatchSupport = true;
				}
				return;
			}
			boolean showPtzWatch = cap != null && cap.PTZ_Advance_Watch && this.curDeviceInfo != null && 
					this.curDeviceInfo.isShakingHead == false;
			boolean showPtzCruise = cap != null && cap.PTZ_Advance_Cruise && this.curDeviceInfo != null && 
					this.curDeviceInfo.isShakingHead == false;
			// Digital zoom stays shown when no cap is available.
			boolean PTZDigitZoom = cap == null || cap.PTZDigitZoom;
			this.ptzBean.setShowPtzWatch(showPtzWatch);
			this.ptzBean.setShowPtzCruise(showPtzCruise);
			this.ptzBean.setShowDigitZoom(PTZDigitZoom);
			// Only the current channel's answer, or any answer for an IPC, refreshes the PTZ
			// dialog, so other channels' replies don't overwrite it.
			if (channel == getCurChannnel() || DeviceUtils.isIPC(this.curDeviceInfo)) {
				if (null != this.ptzDialog) {
					this.ptzDialog.setData(this.ptzBean);
				}
			}
			initDoubleIrcut(channel);
		}
	}

	private void initDoubleIrcut(final int channel) {
		// Caches the field cap, which initByCap sets just before calling here.
		mCapCache.put(channel, cap);
		if (!checkLightCap(channel)) {
			//需要查光源能力
			CmdSerialCallback callback = new CmdSerialCallback(mCmdHandler) {
				@Override
				protected boolean onResult(String xmlString, Intent rawIntent) {
					LogUtils.e("initDeviceCaps", "getLightCap " + curDeviceInfo.did + "-" + channel + ": " + xmlString);
					if (!TextUtils.isEmpty(xmlString) && xmlString.contains("LightMode")) {
						LightCapBean bean = ModelConverter.convertXml(xmlString, LightCapBean.class);
						DEV_CAP newCap = DeviceCapUtils.convertToDevCap(mCapCache.get(channel), bean);
						mCapCache.put(channel, newCap);
						mCapCache.putLightCap(channel, bean);
						getCapForNextChannel(channel);
						return true;
					}
					return false;
				}
			};
			// Multi-channel devices address the channel explicitly; single-channel devices use the
			// overload without one.
			if (curDeviceInfo.getChannelSize() > 1) {
				new CmdLightCap(mCmdManager).getLightCap(curDeviceInfo.did, channel, callback);
			} else {
				new CmdLightCap(mCmdManager).getLightCap(curDeviceInfo.did, callback);
			}
		}
		getCapForNextChannel(channel);
	}

	/**
	 * Called from every capability and IR-cut callback because their answers can arrive in any
	 * order; the display runs once both the cap and any needed light cap are cached.
	 */
	private void getCapForNextChannel(int channel) {
		if (checkLightCap(channel) && mCapCache.isGotForChannel(channel)) {
			// channel is 1-based while channelCurSelected is 0-based, so only the selected cell's
			// answer is shown.
			if (channel == channelCurSelected + 1) {
				showDoubleIrcutForChannel();
			}
		}
	}

	/**
	 * False until a cap is cached for the channel; true when the device lacks LightCapability or
	 * its light cap is already stored.
	 */
	private boolean checkLightCap(int channel) {
		DEV_CAP cap = mCapCache.get(channel);
		if (cap == null) return false;
		return !cap.LightCapability || mCapCache.getLightCap(channel) != null;
	}

	/**
	 * Zero magnification is the lower limit; the pan offset is reset before zooming out. Both zoom
	 * methods always return true.
	 */
	private boolean ivReduce() {
		if (curSelectedMonitor == null || curSelectedMonitor.monitor == null) {
			return true;
		}
		if (magnify == 0)
			return true;
		GLFrameRenderer glFrameRenderer = curSelectedMonitor.monitor.glRenderer;
		curSelectedMonitor.monitor.glRenderer.m_transY = 0;
		glFrameRenderer.m_transX = 0;
		mHandler.postDelayed(reduceRunnable, 100);
		return true;
	}

	private boolean ivPlus() {
		if (curSelectedMonitor == null || curSelectedMonitor.monitor == null) {
			return true;
		}
		// 60 is the upper magnification limit.
		if (magnify == 60.0F)
			return true;
		mHandler.postDelayed(plusRunnable, 100);
		return true;
	}

	private void initViewFragments() {
		liveChooseFragment=new LiveChooseFragment();
		playBackChooseFragment=new PlayBackChooseFragment();
	}

	private void initMonitor() {
		monitorContent.removeAllViews();
		monitorView = new MonitorView(this);
		// 初始化
		int size = selectedDevices.size();
		
		// With nothing selected, four empty placeholder cells are created.
		if (size == 0) {
			channelTotal=4;
			for (int i = 0; i < channelTotal; i++)
				devices.add(new MonitorInfo("", -1, "", i));
		} else {
			// Grid cells are padded up to a multiple of four, e.g. 5 selected devices give more =
			// 1 and channelTotal = (1 + 1) * 4 = 8; 8 devices give exactly 8. The padding entries
			// have position -1.
			int more = size % 4;
			channelTotal=(size/4+(more==0?0:1) )*4;
			devices.addAll(selectedDevices);
			for (int i = size; i < channelTotal; i++)
			{
				devices.add(new MonitorInfo("", -1, "", i));
			}
		}

		List<Monitor> monitors = monitorView.createFourMonitor(monitorContent,
				devices, channelCurSelected, channelTotal);
		// Monitors are attached only when the view built one per entry; totalDevices gets a
		// monitor only for indexes it actually has.
		if (monitors.size() == devices.size()) {
			int size2 = totalDevices.size();
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitors.get(i);
				if(i < size2)
					totalDevices.get(i).monitor = monitors.get(i);
			}
		}
		touchOperateListener(monitors);
		// modeChange runs only when the layout is not already four cells.
		isInitMode = ChannelType.FOUR;
		if (channelType != ChannelType.FOUR) {
			channelType = ChannelType.FOUR;
			modeChange(ChannelType.FOUR);
		}
		// run starts 4 seconds after the grid is built.
		handler.postDelayed(run, 4*1000);

	}

    private void modeChange(ChannelType mode) {
        if (mode == ChannelType.ONE) {
            if (isPlayAudio) {
                DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
            } else {
                DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            }
            // 单画面下停止多通道对讲
            if (startTalkByChannel && curDeviceInfo.getChannelSize() > 1) {
                startTalkByChannel = false;
                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
            }
            if (curSelectedMonitor != null && curDeviceInfo.getChannelSize() > 1) {
                // Single mode on a multi-channel device requests quality 6; multi mode below
                // requests 2.
                setImageQuality(6, false);
            }
        } else {
            // 多画面下恢复多通道对讲
            if (!startTalkByChannel && nvrSpeakIsShow && curDeviceInfo.getChannelSize() > 1) {
                startTalkByChannel = true;
                DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                if (curDeviceInfo.AppNoAEC) {
                    DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(),
                            curDeviceInfo.getChannelSize(), true, false);
                } else {
                    DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(),
                            curDeviceInfo.getChannelSize(), true);
                }
            }
            // While the NVR speak bar is shown, audio decode is closed; otherwise it follows
            // isPlayAudio.
            if (isPlayAudio) {
                if (nvrSpeakIsShow) {
                    DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                } else {
                    DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                }
            }
            if (curSelectedMonitor != null && curDeviceInfo.getChannelSize() > 1) {
                setImageQuality(2, false);
            }
        }

        if (landSpaceViewControl != null) {
            landSpaceViewControl.modeChange(mode);
        }

        // Single mode resets nvrSpeakIsShow and hides the speak bar in whichever orientation is
        // active.
        if (mode == ChannelType.ONE) {
            nvrSpeakIsShow = false;
            landSpaceViewControl.setImageResource(R.id.land_iv_speak, R.drawable.hp_duijiang);
            if (!isScreenOriatationPortrait(this)) {
                landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);
            } else {
                ll_speak_nvr.setVisibility(View.GONE);
            }
        } else if (mode == ChannelType.FOUR || mode == ChannelType.NINE || mode == ChannelType.HEX) {
            landSpaceViewControl.setImageResource(R.id.land_iv_speak, R.drawable.nvr_duijiang);
        }
    }

    private void touchOperateListener(List<Monitor> views) {
        for (final Monitor view : views) {
            // With ZoomScalebar on and mLastPosition 0, the zoom label is turned off; support_zoom
            // is always turned off.
            if (curDeviceInfo != null)
                if (curDeviceInfo.ZoomScalebar && mLastPosition == 0) {
                    view.support_zoom_temp = false;
                }
            view.support_zoom = false;
            view.setZoomChangedListener(new Monitor.OnZoomChangedListener() {
                @Override
                public void onZoomChanged() {
                    if (view.support_zoom_temp) {
                        DecimalFormat format = new DecimalFormat("0.0");
                        magnify = curSelectedMonitor.monitor.glRenderer.m_rate;
                        // The zoom label is 1 + m_rate/4, shown with one decimal; for example,
                        // m_rate 2.0 shows "1.5x".
                        float f = curSelectedMonitor.monitor.glRenderer.m_rate / 4.0f;
                        if (ptzDialog != null) {
                            float zoom = 1.0f + f;
                            ptzDialog.setData(new BasePTZBean(format.format(zoom) + "x"));
                        }
                    }
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While recording, touches are consumed and the selected channel does not
                    // change.
                    if (isRecording) {
                        showToast(R.string.record_ing);
                        return true;
                    }
                    channelOldSelected = channelCurSelected;
                    // Monitor views carry ids starting at 14000, so the id minus 14000 is the
                    // channel index; for example, id 14003 selects channel 3.
                    channelCurSelected = v.getId() - 14000;
                    codeRateUpdateTime = 10.0f;
                    // isChannelChange is only ever set to true here.
                    if (channelOldSelected != channelCurSelected) {
                        isChannelChange = true;
                    }

                    // Guards against an empty list before indexing it.
                    if (devices.size() > 0) {
                        curSelectedMonitor = devices.get(channelCurSelected);
                    }

                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    private void closeByDoubleTap() {

        // Clamps the selection into totalDevices: 0 when the list is empty, otherwise at most the
        // last index.
        if (totalDevices.size() == 0)
            channelCurSelected = 0;
        else if (channelCurSelected >= totalDevices.size())
            channelCurSelected = totalDevices.size() - 1;

        codeRateUpdateTime = 10.0f;

        curSelectedMonitor = devices.get(channelCurSelected);

        nextDecices.clear();

        if (!devices.get(channelCurSelected).getDid().equals("")) {
            nextDecices.add(devices.get(channelCurSelected));
        }

        openLists.clear();
        closeLists.clear();

        // Every stream playing now that is not the kept channel is closed, then dropped from
        // playDevices so it matches the open streams.
        for (MonitorInfo info : playDevices) {
            if (!nextDecices.contains(info)) {
                closeLists.add(info);
            }
        }

        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }

        // Remaining streams that went offline are restarted instead of being left stopped.
        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }
    }

    private void openByDoubleTap(ChannelType curIsInitMode) {
        // Channels per page by grid mode: NINE gives 9, HEX gives 16, and FOUR or any other mode
        // gives 4.
        int channelTotalByHomePage = ChannelType.FOUR != curIsInitMode ? (ChannelType.NINE == curIsInitMode ? 9 : ChannelType.HEX == curIsInitMode ? 16 : 4) : 4;

        if (totalDevices.size() == 0)
            channelCurSelected = 0;
        else if (channelCurSelected >= totalDevices.size())
            channelCurSelected = totalDevices.size() - 1;

        codeRateUpdateTime = 10.0f;

        curSelectedMonitor = devices.get(channelCurSelected);

        // Finds the page that holds the selected channel. For example, in HEX mode with channel 20
        // selected, temp is 1, the page starts at 16 and ends at the smaller of 32 and
        // devices.size(); with 25 devices that covers channels 16 to 24.
        int temp = channelCurSelected / channelTotalByHomePage;

        int totalSize = devices.size();

        int totalOne = (temp + 1) * channelTotalByHomePage;
        int channelTotalByReal;
        if (totalSize <= totalOne) {
            channelTotalByReal = totalSize;
        } else {
            channelTotalByReal = totalOne;
        }

        int channelStartByReal = temp * channelTotalByHomePage;

        nextDecices.clear();
        for (int i = channelStartByReal; i < channelTotalByReal; i++) {
            if (!devices.get(i).getDid().equals(""))
                nextDecices.add(devices.get(i));
        }

        openLists.clear();
        closeLists.clear();

        // Only channels on the page that are not already playing and are flagged openStream are
        // started. playDevices is extended after the start.
        for (MonitorInfo info : nextDecices) {
            if (!playDevices.contains(info) && info.openStream) {
                openLists.add(info);
            }
        }

        for (MonitorInfo info : playDevices) {
            if (info.isOffLine) {
                startPlayByReconncet(info);
            }
        }

        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }
    }

    private void updateMoniorParams() {
        LinearLayout monitorLayout;
        int curSelectedIndexInnerGroup = 0;
        if (isInitMode == ChannelType.NINE) {
            curSelectedIndexInnerGroup = channelCurSelected / 9;
        } else if (isInitMode == ChannelType.HEX) {
            curSelectedIndexInnerGroup = channelCurSelected / 16;
        } else if (isInitMode == ChannelType.FOUR) {
            curSelectedIndexInnerGroup = channelCurSelected / 4;
        } else {
            curSelectedIndexInnerGroup = channelCurSelected;
        }
        // Each page group's layout has the id 11000 plus its group index. In single mode that
        // index is the channel itself.
        monitorLayout = (LinearLayout) findViewById(11000 + curSelectedIndexInnerGroup);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) monitorLayout.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //获取屏幕宽高
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The height is 3/4 of the shorter screen side, so the result is the same in either
        // orientation. For example, 1080x2340 gives 810. A width of -1 is MATCH_PARENT.
        int videoScreenHeight = (screenHeight > screenWidth ? screenWidth : screenHeight);
        layoutParams.height = videoScreenHeight * 3 / 4;
        layoutParams.width = -1;
        monitorLayout.setLayoutParams(layoutParams);
    }


    private void showVoiceLight(boolean isChannelChange) {
        if (tv_voice_light_time.getVisibility() == View.VISIBLE) {
            // After a channel change with the countdown showing, the alarm output on the old
            // channel is turned off, the timer is cancelled and the icon is reset.
            if (isChannelChange) {
                final int curChannnel = getChannnelByPosition(channelOldSelected);
                DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" +
                        PutXMLString.getTransferXML(curChannnel, "Put", "/System/1/RemoteAlarmoutControl/off", ""), "");
                handler.removeCallbacks(runnable);
                voice_light_iv.setSelected(false);
                voice_light_iv.setBackground(getResources().getDrawable(R.drawable.dev_alarm_off));
                tv_voice_light_time.setVisibility(View.GONE);
            }
        }
        int curChannnel = getCurChannnel();
        // Single-channel devices pass null, which makes showVoiceLight fall back to this.cap.
        if (curDeviceInfo.getChannelSize() == 1) {
            showVoiceLight(null, curChannnel);
        } else {
            if (map.containsKey(curChannnel)) {
                showVoiceLight(map.get(curChannnel), curChannnel);
            } else {
                // A channel with no entry in map hides the icon, except in full screen.
                if (!fullScreen) {
                    voice_light_iv.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showVoiceLight(DEV_CAP cap, int curChannel) {
        // A null cap falls back to the field. If both are null, nothing is queried.
        if (cap == null) {
            cap = this.cap;
        }
        if (cap != null) {
            // 有声光报警
            if ("true".equals(cap.AudioAlarm)) {
                if (cap.oneClickAlarmTrigger) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" +
                            PutXMLString.getTransferXML(curChannel, "Get", "/System/AlarmoutState", ""), "");
                    // 全屏的时候隐藏声光图标
                    if (!fullScreen && !cap.AIOTConfigV1) {
                        // The icon is hidden in full screen and for AIOTConfigV1 devices.
                        voice_light_iv.setVisibility(View.VISIBLE);
                    } else {
                        voice_light_iv.setVisibility(View.GONE);
                    }
                } else {
                    if (!fullScreen) {
                        voice_light_iv.setVisibility(View.GONE);
                    }
                    return;
                }
                DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" +
                        PutXMLString.getTransferXML(curChannel, "Get", "/Alarm/1/VoiceLightState", ""), "");
            }
        }
    }


    private void reQueryQuality() {
        // Quality is only re-read for a channel that is playing.
        if (curSelectedMonitor.isPlaying()) {
            resetImageQuality(curSelectedMonitor.getQuality());
        }
    }


    /**
     * 显示跑马灯
     */
    private void showMarquee() {
        // One-shot flag: it is cleared before the marquee starts, so it shows once until the flag
        // is set again.
        if (isShowMarquee) {
            isShowMarquee = false;
            MarqueeController marqueeController = new MarqueeController(mContext,
                    (ViewGroup) findViewById(R.id.rl_marquee), curDeviceInfo.getDid(), mCmdHandler);
            marqueeController.setListener(new MarqueeController.OnMarqueeListener() {
                @Override
                public void onMarqueeShow() {
                    if (mMobileTrafficTips != null) {
                        // The mobile traffic tips are dismissed when the marquee appears.
                        mMobileTrafficTips.destroyByActivity();
                    }
                }

                @Override
                public void onMarqueeClick() {
                    Intent intent = new Intent(LiveOrBackActivity.this, ObsOfflineWebviewActivity.class);
                    intent.putExtra("did", curDeviceInfo.getDid());
                    intent.putExtra("OBS_TYPE", 0);
                    // Request code 999 identifies this result in onActivityResult.
                    startActivityForResult(intent, 999);
                }
            });
            marqueeController.start();
        }
    }

    private final boolean handlerFlingByNetConn(MotionEvent e1, MotionEvent e2) {
        // While digital zoom is active (m_rate not 0), a fling is consumed with no channel switch
        // or PTZ move.
        if (curSelectedMonitor.monitor.glRenderer.m_rate != 0) {
            return true;
        }
        if (curSelectedMonitor.isOutStream) {
            return true;
        }
        tag = true;
        hideOrShowLandscape();
        float distanceX = e2.getX() - e1.getX();
        if (curSelectedMonitor.monitor.isPTZCap || curDeviceInfo.getChannelSize() == 1) {
            // Shared device off the ZWAP Wi-Fi: PTZ is blocked when attr3 is empty, "null" or
            // negative. Short-circuiting means parseInt only runs after the empty and "null"
            // checks.
            if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                    && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3())
                    || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                return true;
            } else if (!TextUtils.isEmpty(curDeviceInfo.getAttr3())
                    && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                    && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0
                    && !list.contains("3")) {
                return true;
            } else if (ptzBean != null && !ptzBean.isShowPtzControl()) {
                return true;
            } else if (ptzDevCap != null && !ptzDevCap.Support && !PtzHelper.isShowRockerView(ptzDevCap)) {
                return true;
            }
        } else if (curDeviceInfo.getChannelSize() == 1) {
            // 单通道
            return true;
        } else {
            // Horizontal swipes under 20 px are ignored. A swipe to the right (positive X) goes to
            // the previous channel (0); a swipe to the left goes to the next one (1).
            if (distanceX > 20) {
                if (channelType == ChannelType.ONE) {
                    if (isInitMode == ChannelType.FOUR) {
                        doSingleResult(0);
                    } else {
                        doSingleResultByInitMode(0);
                    }
                } else if (channelType == ChannelType.FOUR) {
                    doMoreResult(0);
                } else if (channelType == ChannelType.NINE) {
                    doMoreResultByNine(0);
                } else {
                    doMoreResultByHex(0);
                }
            } else if (distanceX < -20) {
                if (channelType == ChannelType.ONE) {
                    // Swiping to the next channel does nothing on an empty slot or on the last
                    // channel.
                    if (curSelectedMonitor.getDid().length() == 0
                            || channelCurSelected == curSelectedMonitor.getChannelSize() - 1) {
                        // 无设备或已是最后一个通道时滑动无效
                    } else {
                        if (isInitMode == ChannelType.FOUR) {
                            doSingleResult(1);
                        } else {
                            doSingleResultByInitMode(1);
                        }
                    }
                } else if (channelType == ChannelType.FOUR) {
                    doMoreResult(1);
                } else if (channelType == ChannelType.NINE) {
                    doMoreResultByNine(1);
                } else {
                    doMoreResultByHex(1);
                }
            }
            // A multi-channel device without PTZ always consumes the fling, even when the swipe
            // was under the threshold.
            return true;
        }
        // Low power blocks PTZ moves but not channel swipes, because those returned earlier.
        if (isPsmState) {
            showToast(R.string.power_low);
            return true;
        }
        float distanceY = e2.getY() - e1.getY();
        float da = Math.abs(distanceY);
        float xa = Math.abs(distanceX);
        // Only the dominant axis moves the camera, and at most one direction is sent. A swipe to
        // the right sends "left" and a swipe down sends "up". An exact diagonal sends nothing.
        if (distanceX > 20 && xa > da) {
            ptzAuto("left");
            showToast(R.string.ptzleft);
        } else if (distanceX < -20 && xa > da) {
            ptzAuto("right");
            showToast(R.string.ptzright);
        }
        if (distanceY > 20 && da > xa) {
            ptzAuto("up");
            showToast(R.string.ptzup);
        } else if (distanceY < -20 && da > xa) {
            ptzAuto("down");
            showToast(R.string.ptzdown);
        }
        return true;
    }

    /**
     * @param action 0 上一个通道 1 下一个通道
     */
    private void doSingleResultByInitMode(int action) {
        codeRateUpdateTime = 10.0f;
        switch (action) {
            case 0:
                // Pre-decrement, then clamp. At channel 0 the selection stays at 0 and nothing is
                // refreshed.
                if (--channelCurSelected < 0) {
                    channelCurSelected = 0;
                    return;
                }
                showVoiceLight(true);
                showDoubleIrcutForChannel();
                // Streams and the single view are switched here only for NINE and HEX start modes.
                if (isInitMode == ChannelType.NINE || isInitMode == ChannelType.HEX) {
                    curChannelStreamByOnesNew();
                    viewOneChannelbyInitMode();
                }

                if (curSelectedMonitor != null && curDeviceInfo.getChannelSize() > 1) {
                    setImageQuality(6, false);
                }

                break;
            case 1:
                // Going past the last channel clamps back to getTotalSize() - 1 and returns
                // without refreshing.
                if (++channelCurSelected >= getTotalSize()) {
                    channelCurSelected = getTotalSize() - 1;
                    return;
                }
                showVoiceLight(true);
                showDoubleIrcutForChannel();
                if (isInitMode == ChannelType.NINE || isInitMode == ChannelType.HEX) {
                    curChannelStreamByOnesNew();
                    viewOneChannelbyInitMode();
                }

                if (curSelectedMonitor != null && curDeviceInfo.getChannelSize() > 1) {
                    setImageQuality(6, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入单通道画面
     *
     */
    private void viewOneChannelbyInitMode() {
        // modeChange runs only when actually leaving a multi-picture mode, so audio and talk are
        // not toggled again on every channel step.
        if (channelType != ChannelType.ONE) {
            channelType = ChannelType.ONE;
            modeChange(ChannelType.ONE);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);

        if (isInitMode == ChannelType.NINE) {
            monitorView.viewSingleByNine(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        } else if (isInitMode == ChannelType.HEX) {
            monitorView.viewSingleByHex(channelCurSelected, channelTotal, curSelectedMonitor.openStream);
        }

        int total = selectedDevices.size();
        // The index is clamped to selectedDevices. If that list is empty, it becomes -1.
        if (channelCurSelected > total - 1) {
            channelCurSelected = total - 1;
        }
        indicatorsView.setPageInfo(channelCurSelected, total);
    }

    /**
     * Moves the highlight in the nine or sixteen grid and moves audio to the selected channel. In
     * other modes only the audio moves.
     */
    private void cutMonitorByInitMode(int channel){
        if(isInitMode == ChannelType.NINE) {
            monitorView.isSelectedChannelByNine(channel);
        }else if(isInitMode == ChannelType.HEX){
            monitorView.isSelectedChannelByHex(channel);
        }

        // isChannelChange stays true only for the duration of the audio switch.
        isChannelChange = true;
        // Audio is closed on the previously audible channel before it is opened on the new one,
        // and then that index is remembered. If the selection did not change, the same channel is
        // closed and reopened.
        if(isSupportAudio) {
            if (channelSupportAudio <= (devices.size() - 1) && devices.get(channelSupportAudio).getDid().length() > 0) {
                DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(),
                        Integer.toString(devices.get(channelSupportAudio).getChannel()));
            }

            // The index check here does not cover curSelectedMonitor, which must already be the
            // monitor at channelCurSelected.
            if (channelCurSelected <= (devices.size() - 1) && curSelectedMonitor.getDid().length() > 0) {
                DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                        Integer.toString(curSelectedMonitor.getChannel()));
            }
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

    /**
     * Pages the nine-channel grid. codeRateUpdateTime is reset to 10 even when no page move
     * happens.
     */
    private void doMoreResultByNine(int direction) {
        int page = channelCurSelected / 9;
        // Only whole pages count. With 20 channels pageTotal is 2, so paging forward stops on the
        // page starting at channel 9.
        int pageTotal = channelTotal / 9;
        codeRateUpdateTime = 10f;
        switch (direction) {
            case 1:
                // Direction 1 goes forward and 0 goes back. Any other value changes nothing but
                // codeRateUpdateTime.
                if (page + 1 < pageTotal) {
                    // Moving by a full page keeps the position within the page, so channel 3
                    // becomes 12.
                    channelCurSelected += 9;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewNineChannel();

                    // With nine or fewer devices there is only one page, so the running streams
                    // are left as they are.
                    if(devices.size()>9){
                        curChannelStreamByOnes(9);
                    }
                }
                break;
            case 0:
                page -= 1;
                if (page >= 0) {
                    channelCurSelected -= 9;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewNineChannel();

                    if(devices.size()>9){
                        curChannelStreamByOnes(9);
                    }
                }
                break;
        }
    }

    private void viewNineChannel() {
        if (channelType != ChannelType.NINE) {
            // modeChange runs only when the layout actually changes.
            channelType = ChannelType.NINE;
            modeChange(ChannelType.NINE);
        }

        // Must be set before cutMonitorByInitMode, which opens audio on curSelectedMonitor. A
        // channel index at or beyond devices.size() throws here.
        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByNine(channelCurSelected, channelTotal, getOpenStreamList());

        // The overlay for the selected channel is shown only when the control bar of the current
        // orientation is visible and neither the voice light nor the IR-cut button is selected.
        if (((fullScreen && landSpaceViewControl
                .getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE) || (!fullScreen && layoutSmallControl
                .getVisibility() == View.VISIBLE))
                && !voice_light_iv.isSelected() && !mImgIrcut.isSelected()) {
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
        // Page number and page count use the same whole-page division as doMoreResultByNine.
        indicatorsView.setPageInfo(channelCurSelected / 9 , channelTotal / 9);
    }

    /**
     * Indices into devices, in order, of the channels whose openStream flag is set.
     */
    private List<Integer> getOpenStreamList() {
        List<Integer> openStreamList = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).openStream) {
                openStreamList.add(i);
            }
        }
        return openStreamList;
    }

    private void viewHexChannel() {
        if (channelType != ChannelType.HEX) {
            channelType = ChannelType.HEX;
            modeChange(ChannelType.HEX);
        }

        curSelectedMonitor = devices.get(channelCurSelected);
        cutMonitorByInitMode(channelCurSelected);
        monitorView.viewMoreByHex(channelCurSelected, channelTotal, getOpenStreamList());

        if (((fullScreen && landSpaceViewControl
                .getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE) || (!fullScreen && layoutSmallControl
                .getVisibility() == View.VISIBLE))
                && !voice_light_iv.isSelected() && !mImgIrcut.isSelected()) {
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
        // Same rule with sixteen per page: channel 20 of 32 shows as page 1 of 2.
        indicatorsView.setPageInfo(channelCurSelected / 16 , channelTotal / 16);
    }

    /**
     * Sixteen-channel counterpart of doMoreResultByNine; only whole pages of 16 count.
     */
    private void doMoreResultByHex(int direction) {
        int page = channelCurSelected / 16;
        int pageTotal = channelTotal / 16;
        codeRateUpdateTime = 10f;
        switch (direction) {
            case 1:
                if (page + 1 < pageTotal) {
                    channelCurSelected += 16;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewHexChannel();

                    if(devices.size()>16){
                        curChannelStreamByOnes(16);
                    }
                }
                break;
            case 0:
                page -= 1;
                if (page >= 0) {
                    channelCurSelected -= 16;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewHexChannel();
                    if(devices.size()>16){
                        curChannelStreamByOnes(16);
                    }
                }
                break;
        }
    }

    /**
     * A null entry in devices gives a prompt to pick a channel, while an empty device id returns
     * silently.
     */
    private void ptzAuto(String command) {
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        if (monitorInfo == null) {
            showToast(R.string.ple_select_channel);
            return;
        }
        String devId = monitorInfo.getDid();
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        // The session must exist before getPtzSpeedCgi, which reads it when no speed was set.
        if (session == null) {
            session = PreferenceManager
                    .getDefaultSharedPreferences(LiveOrBackActivity.this);
        }

        // This overload always passes "500" and no type.
        DevicesManage.getInstance().ptzNormal(devId, Integer.toString(monitorInfo.getChannel()), command,
                getPtzSpeedCgi(), "500", null);


    }

    /**
     * A ptzSpeedCgi of 0 means no speed was set, so the stored "ptz_speed" is used, defaulting to
     * 9. Requires session to be set in that case.
     */
    private String getPtzSpeedCgi() {
        int speed = ptzSpeedCgi == 0 ? session.getInt("ptz_speed", 9) : ptzSpeedCgi;
        // A stored 0 is sent as "1", so the speed string is never "0".
        if (speed == 0) {
            speed = 1;
        }
        return speed + "";
    }

    private void ptzAuto(String command, String type) {
        MonitorInfo monitorInfo = devices.get(channelCurSelected);
        if (monitorInfo == null) {
            showToast(R.string.ple_select_channel);
            return;
        }
        String devId = monitorInfo.getDid();
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        if (session == null) {
            session = PreferenceManager
                    .getDefaultSharedPreferences(LiveOrBackActivity.this);
        }
        // "0" is passed only when the device reports one-step pan and tilt support; otherwise
        // "500" is passed.
        DevicesManage.getInstance().ptzNormal(devId, Integer.toString(monitorInfo.getChannel()), command,
                getPtzSpeedCgi(), ptzDevCap != null && ptzDevCap.PanTile != null
                        && ptzDevCap.PanTile.OneStep != null
                        && ptzDevCap.PanTile.OneStep.Support ? "0" : "500", type);

    }

    /**
     * The index moves first and is pulled back when it leaves the range 0 to getTotalSize()-1.
     * Paging past either end leaves the selection on the first or last channel, with no stream or
     * view change.
     */
    private void doSingleResult(int direction) {
        codeRateUpdateTime = 10f;
        switch (direction) {
            case 1:
                channelCurSelected += 1;
                if (channelCurSelected < getTotalSize()) {
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();

                    // Streams are switched before the view here, while the grid paging updates the
                    // view first.
                    curChannelStreamByOnesNew();
                    viewOneChannel();
                }else {
                    channelCurSelected = getTotalSize() - 1;
                }
                break;
            case 0:
                channelCurSelected -= 1;
                if (channelCurSelected >= 0) {
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();

                    curChannelStreamByOnesNew();
                    viewOneChannel();
                }else{
                    channelCurSelected = 0;
                }
                break;
        }
    }

    /**
     * Single-channel paging is bounded by selectedDevices, while the view methods read from
     * devices.
     */
    private int getTotalSize() {
        return selectedDevices.size();
    }

    /**
     * Four-channel paging, with pages counted the same way: 10 channels give pageTotal 2.
     */
    private void doMoreResult(int direction) {
        int page = channelCurSelected / 4;
        int pageTotal = channelTotal / 4;
        codeRateUpdateTime = 10f;
        switch (direction) {
            case 1:
                if (page + 1 < pageTotal) {
                    channelCurSelected += 4;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewFourChannel();

                    // Unlike nine and sixteen, the four grid updates streams on every page move
                    // with no device count check.
                    curChannelStreamByOnes(4);
                }
                break;
            case 0:
                page -= 1;
                if (page >= 0) {
                    channelCurSelected -= 4;
                    showVoiceLight(true);
                    showDoubleIrcutForChannel();
                    viewFourChannel();

                    curChannelStreamByOnes(4);
                }
                break;
        }
    }

    private void viewFourChannel() {
        if (channelType != ChannelType.FOUR) {
            channelType = ChannelType.FOUR;
            modeChange(ChannelType.FOUR);
        }

        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitor(channelCurSelected);
        monitorView.viewMore(channelCurSelected, channelTotal, getOpenStreamList());

        if (((fullScreen && landSpaceViewControl
                .getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE) || (!fullScreen && layoutSmallControl
                .getVisibility() == View.VISIBLE))
                && !voice_light_iv.isSelected() && !mImgIrcut.isSelected()) {
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
        indicatorsView.setPageInfo(channelCurSelected / 4 , channelTotal / 4);
    }

    private void viewOneChannel() {
        channelType = ChannelType.ONE;
        curSelectedMonitor = devices.get(channelCurSelected);

        cutMonitor(channelCurSelected);
        monitorView.viewSingle(channelCurSelected, channelTotal, curSelectedMonitor.openStream);

        if (((fullScreen && landSpaceViewControl
                .getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE) || (!fullScreen && layoutSmallControl
                .getVisibility() == View.VISIBLE))
                && !voice_light_iv.isSelected() && !mImgIrcut.isSelected()) {
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
        // Unlike the grid views, this calls modeChange every time and only after the view is
        // updated.
        modeChange(ChannelType.ONE);
        // The bound comes from selectedDevices, not devices. With an empty selectedDevices the
        // index becomes -1.
        int size = selectedDevices.size();
        if(channelCurSelected>size-1){
            channelCurSelected = size-1;
        }
        // The indicator shows the channel index against the number of selected devices, one
        // channel per page.
        indicatorsView.setPageInfo(channelCurSelected , size);
    }

    /**
     * Same audio switch as cutMonitorByInitMode, but the highlight always moves through
     * isSelectedChannel, whatever the mode.
     */
    private void cutMonitor(int channel) {
        monitorView.isSelectedChannel(channel);
        isChannelChange = true;
        if(isSupportAudio) {
            if (channelSupportAudio <= (devices.size() - 1) && devices.get(channelSupportAudio).getDid().length() > 0) {
                DevicesManage.getInstance().closeAudioStream(devices.get(channelSupportAudio).getDid(),
                        Integer.toString(devices.get(channelSupportAudio).getChannel()));
            }

            if (channelCurSelected <= (devices.size() - 1) && curSelectedMonitor.getDid().length() > 0) {
                DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),
                        Integer.toString(curSelectedMonitor.getChannel()));
            }
            channelSupportAudio = channelCurSelected;
        }
        isChannelChange = false;
    }

    // Opens the streams of the page holding the current channel and closes those that left it
    private void curChannelStreamByOnes(int tab){
        if(isInitMode == ChannelType.NINE){
                // Page bounds: start is the page index times tab, and end is one page later,
                // capped at devices.size(). With tab 4, channel 6 and 7 devices this gives start 4
                // and end 7.
                int startPosition = channelCurSelected/tab;
                int endPosition;
                if(devices.size() > (startPosition+1)*tab) {
                    endPosition = (startPosition+1)*tab;
                }else{
                    endPosition = devices.size();
                }
                startPosition = startPosition*tab;

                nextDecices.clear();
                for(int i=startPosition;i<endPosition;i++){
                    // Slots with an empty device id are left out, so they are never opened and any
                    // stream they had is closed below.
                    if(!devices.get(i).getDid().equals("")){
                        nextDecices.add(devices.get(i));
                    }
                }
                openLists.clear();
                closeLists.clear();
                for(MonitorInfo monitorInfo:nextDecices){
                    // Only channels with openStream set are started, and one already in
                    // playDevices is not started again.
                    if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                        openLists.add(monitorInfo);
                    }
                }
                for(MonitorInfo monitorInfo:playDevices){
                    // Any playing channel not on the new page is stopped, including one on the
                    // same page whose device id has become empty.
                    if(!nextDecices.contains(monitorInfo)) {
                        closeLists.add(monitorInfo);
                    }
                }

                // Closing runs before opening, and playDevices is trimmed and extended in step.
                // Afterwards it holds only channels of the new page: those already playing plus
                // those just started.
                if(!closeLists.isEmpty()){
                    closeAutoPlayByFling(closeLists);
                    playDevices.removeAll(closeLists);
                }
                if(!openLists.isEmpty()){
                    startAutoPlayByFling(openLists);
                    playDevices.addAll(openLists);
                }


        }else if(isInitMode == ChannelType.FOUR){
            int startPosition = channelCurSelected/tab;
            int endPosition;
            if(devices.size()>(startPosition+1)*tab) {
                endPosition = (startPosition+1)*tab;
            }else{
                endPosition = devices.size();
            }
            startPosition = startPosition*tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }else if(isInitMode == ChannelType.HEX){
            int startPosition = channelCurSelected / tab;
            int endPosition;
            if (devices.size() > (startPosition + 1) * tab) {
                endPosition = (startPosition + 1) * tab;
            } else {
                endPosition = devices.size();
            }
            startPosition = startPosition * tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }

        // Runs even when isInitMode is ONE, where no branch matches and playDevices is left
        // unchanged.
        reQueryQualityByFling();
    }

    /**
     * Same page diff as curChannelStreamByOnes(int), with the same bounds and open and close
     * rules.
     */
    private void curChannelStreamByOnesNew(int tab){
        if(isInitMode == ChannelType.NINE){
            int startPosition = channelCurSelected/tab;
            int endPosition;
            if(devices.size() > (startPosition+1)*tab) {
                endPosition = (startPosition+1)*tab;
            }else{
                endPosition = devices.size();
            }
            startPosition = startPosition*tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }

            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }


        }else if(isInitMode == ChannelType.FOUR){
            int startPosition = channelCurSelected/tab;
            int endPosition;
            if(devices.size()>(startPosition+1)*tab) {
                endPosition = (startPosition+1)*tab;
            }else{
                endPosition = devices.size();
            }
            startPosition = startPosition*tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }else if(isInitMode == ChannelType.HEX){
            int startPosition = channelCurSelected / tab;
            int endPosition;
            if (devices.size() > (startPosition + 1) * tab) {
                endPosition = (startPosition + 1) * tab;
            } else {
                endPosition = devices.size();
            }
            startPosition = startPosition * tab;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }

        reQueryQualityByFling();
    }

    /**
     * Same page diff, with the page size fixed by isInitMode: 4, 9 or 16. A tab of the matching
     * size gives the same result.
     */
    private void curChannelStreamByOnes(){
        if(isInitMode == ChannelType.NINE){
            int startPosition = channelCurSelected / 9;
            int endPosition;
            if (devices.size() > (startPosition + 1) * 9) {
                endPosition = (startPosition + 1) * 9;
            } else {
                endPosition = devices.size();
            }
            startPosition = startPosition * 9;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }else if(isInitMode == ChannelType.FOUR){
            int startPosition = channelCurSelected / 4;
            int endPosition;
            if (devices.size() > (startPosition + 1) * 4) {
                endPosition = (startPosition + 1) * 4;
            } else {
                endPosition = devices.size();
            }
            startPosition = startPosition * 4;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)){
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }
        }else if(isInitMode == ChannelType.HEX){
            int startPosition = channelCurSelected / 16;
            int endPosition;
            if (devices.size() > (startPosition + 1) * 16) {
                endPosition = (startPosition + 1) * 16;
            } else {
               endPosition = devices.size();
            }
            startPosition = startPosition * 16;

            nextDecices.clear();
            for(int i=startPosition;i<endPosition;i++){
                if(!devices.get(i).getDid().equals("")){
                    nextDecices.add(devices.get(i));
                }
            }
            openLists.clear();
            closeLists.clear();
            for(MonitorInfo monitorInfo:nextDecices){
                if(!playDevices.contains(monitorInfo)&&monitorInfo.openStream){
                    openLists.add(monitorInfo);
                }
            }
            for(MonitorInfo monitorInfo:playDevices){
                if(!nextDecices.contains(monitorInfo)) {
                    closeLists.add(monitorInfo);
                }
            }
            if(!closeLists.isEmpty()){
                closeAutoPlayByFling(closeLists);
                playDevices.removeAll(closeLists);
            }
            if(!openLists.isEmpty()){
                startAutoPlayByFling(openLists);
                playDevices.addAll(openLists);
            }

        }

        reQueryQualityByFling();
    }

	/**
	 * Diffs the wanted set against what is already playing, so only the streams that changed are
	 * closed or opened. nextDecices holds at most the one selected position, so any other playing
	 * position gets closed.
	 */
	private void curChannelStreamByOnesNew() {
		// next显示
		nextDecices.clear();
		// 如果当前位置已退出则不显示
		if (!devices.get(channelCurSelected).getDid().equals("")) {
			nextDecices.add(devices.get(channelCurSelected));
		}
		// op打开
		openLists.clear();
		// cl关闭
		closeLists.clear();

		for (MonitorInfo monitorInfo : nextDecices) {
			if (!playDevices.contains(monitorInfo) && monitorInfo.openStream) {
				openLists.add(monitorInfo);
			}
		}
		for (MonitorInfo monitorInfo : playDevices) {
			if (!nextDecices.contains(monitorInfo)) {
				closeLists.add(monitorInfo);
			}
		}

		// Closes run before opens, and playDevices is updated only after each call, so a monitor
		// is never in the open and close lists at once.
		if (!closeLists.isEmpty()) {
			closeAutoPlayByFling(closeLists);
			playDevices.removeAll(closeLists);
		}
		if (!openLists.isEmpty()) {
			startAutoPlayByFling(openLists);
			playDevices.addAll(openLists);
		}

		reQueryQualityByFling();
	}


	private void startAutoPlayByFling(List<MonitorInfo> openLists) {
		List<ChannelVO> devList = new ArrayList<>(1);
		for (MonitorInfo monitorInfo : openLists) {
			ChannelVO vo = new ChannelVO();
			String did = monitorInfo.getDid();
			DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
			int chan = monitorInfo.monitor.getMchannel();

			vo.did = did;
			vo.size = deviceInfo.getChannelSize();
			vo.name = deviceInfo.getNickName();
			vo.channels.add(chan);
			vo.isMask = deviceInfo.isOpenMask();

			// Entries that compare equal under ChannelVO's equals are merged, so one device gets
			// one request carrying all its channels.
			if (devList.contains(vo)) {
				ChannelVO theVo = devList.get(devList.indexOf(vo));
				theVo.channels.add(chan);
			} else {
				devList.add(vo);
			}
		}

		//打开视频
		for (ChannelVO vo : devList) {
			String streamtype = "0";
			if (vo.size > 1) {
				streamtype = getChannel(vo.channels, vo.size);
			}
			//requestStream
			if (vo.isMask) {
				openVideoStream(vo.did, streamtype);
			} else {
				for (Integer chan : vo.channels)
					openVideoStream(vo.did, Integer.toString(chan));
			}
		}

		for (MonitorInfo monitorInfo : openLists) {
			Monitor monitor = monitorInfo.monitor;
			String did = monitor.getDID();
			if (monitor != null && !TextUtils.isEmpty(did)) {
				DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
			}
		}
		// 显示ui
		for (MonitorInfo monitorInfo : openLists) {
			int idx = monitorInfo.getPosition();
			monitorInfo.setPlaying(true);
			monitorView.setViewVisibility(16000, View.VISIBLE, idx);
		}
	}

	private void closeAutoPlayByFling(List<MonitorInfo> closeInfos) {
		List<ChannelVO> devList = new ArrayList<>(1);
		for (MonitorInfo monitorInfo : closeInfos) {
			ChannelVO vo = new ChannelVO();
			String did = monitorInfo.getDid();
			DeviceInfo deviceInfo = monitorInfo.getDeviceInfo();
			int chan = monitorInfo.monitor.getMchannel();

			vo.did = did;
			vo.size = deviceInfo.getChannelSize();
			vo.name = deviceInfo.getNickName();
			vo.channels.add(chan);
			vo.isMask = deviceInfo.isOpenMask();

			if (devList.contains(vo)) {
				ChannelVO theVo = devList.get(devList.indexOf(vo));
				theVo.channels.add(chan);
			} else {
				devList.add(vo);
			}
		}

		//关闭视频
		for (ChannelVO vo : devList) {
			String streamtype = "0";
			if (vo.size > 1) {
				streamtype = getChannel(vo.channels, vo.size);
			}
			//closeStream
			if (vo.isMask) {
				DevicesManage.getInstance().closeVideoStream(vo.did, streamtype);
			} else {
				for (Integer chan : vo.channels)
					DevicesManage.getInstance().closeVideoStream(vo.did, Integer.toString(chan));
			}
		}

		for (MonitorInfo monitorInfo : closeInfos) {
			Monitor monitor = monitorInfo.monitor;
			if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
				DevicesManage.getInstance().unregAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
				// Frame data is dropped only after the listener is unregistered, so no late frame
				// refills it.
				monitor.m_yuvDatas = null;
			}
		}

		for (MonitorInfo monitorInfo : closeInfos) {
			int idx = monitorInfo.getPosition();
			monitorInfo.setPlaying(false);
			// Clears the offline flag so a position that is reopened later does not start out
			// marked offline.
			monitorInfo.isOffLine = false;
			monitorView.setViewVisibility(16000, View.GONE, idx);
			monitorView.setViewVisibility(19000, View.GONE, idx);
			monitorView.setTextTitle(idx, "");
		}
		// Blocks the calling thread for 100 ms once every close has been issued. An interrupt is
		// only printed, not rethrown.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void reQueryQualityByFling() {
		// When the selected position is not playing, the quality highlight is left as it was.
		if(devices.get(channelCurSelected).isPlaying()) {
			resetImageQuality(devices.get(channelCurSelected).getQuality());
		}
	}

	// 当质量为0或4或者5时显示为低画质，当质量为1或2或3时显示中等画质，质量为6时显示高画质；nvr/hvr非6时按1处理
	private void resetImageQuality(int quality) {
		int activeColor = ContextCompat.getColor(this, R.color.colorPrimary);
		int defaultColor = Color.WHITE;
		
		if (curDeviceInfo != null && ("nvr".equalsIgnoreCase(curDeviceInfo.getDtype())
				|| "hvr".equalsIgnoreCase(curDeviceInfo.getDtype()))) {
			if (6 != quality) {
				quality = 1;
			}
		}
		landSpaceViewControl.resetImageQuality(quality);
		// Values outside 0 to 6 leave all three labels unchanged, although landSpaceViewControl
		// still receives the value.
		switch (quality) {
			case 0:
			case 4:
			case 5:
				lowQuality.setTextColor(activeColor);
				midQuality.setTextColor(defaultColor);
				highQuality.setTextColor(defaultColor);
				break;
			case 1:
			case 2:
			case 3:
				lowQuality.setTextColor(defaultColor);
				midQuality.setTextColor(activeColor);
				highQuality.setTextColor(defaultColor);
				break;
			case 6:
				lowQuality.setTextColor(defaultColor);
				midQuality.setTextColor(defaultColor);
				highQuality.setTextColor(activeColor);
				break;
		}
	}

	private void resetPlaybackImageQuality(String stream) {
		int activeColor = ContextCompat.getColor(this, R.color.colorPrimary);
		int defaultColor = Color.WHITE;
		// Any value other than "sub", including null, highlights the high playback quality.
		if ("sub".equalsIgnoreCase(stream)) {
			midPlaybackQuality.setTextColor(activeColor);
			highPlaybackQuality.setTextColor(defaultColor);
		} else {
			midPlaybackQuality.setTextColor(defaultColor);
			highPlaybackQuality.setTextColor(activeColor);
		}
	}

	/**
	 * Builds a per-channel bitmap for a masked stream request: "mask" followed by one digit per
	 * channel, 1 when that channel index is in chs. For size 4 and chs [0, 2] the result is
	 * "mask1010".
	 */
	private static final String getChannel(List<Integer> chs, int size) {
		StringBuilder sb = new StringBuilder(size + 4);
		sb.append("mask");
		for (int i = 0; i < size; i++) {
			if (chs.contains(i)) {
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		return sb.toString();
	}

	private void initPtzCap() {
		// The flag is set before the capability reply arrives, whether or not that reply succeeds.
		isCanClickPtz = true;
		PtzCapManager.INSTANCE.getPtzCap(curDeviceInfo.getDid(), mCmdManager, mCmdHandler, new PtzCapCallback() {
			@Override
			public void onSuccess(PTZDevCap cap) {
				if (cap != null) {
					ptzDevCap = cap;
					// The early return skips all remaining PTZ setup when neither the board type
					// nor the capability allows PTZ.
					if (!DeviceUtils.isShowPtzByBoardType(curDeviceInfo) && !cap.Support) {
						liveChooseFragment.hidePtz();
						landSpaceViewControl.hidePtz();
						return;
					}

					//晃头的箭头和局部放大 缩小固定UI
					if (!PtzHelper.isShakingHead(LiveOrBackActivity.this.cap, ptzDevCap)) {
						if (ptzDevCap.Focus != null) {
							ptzBean.setShowPtzFocus(ptzDevCap.Focus.Support);
						}
						if (ptzDevCap.Zoom != null) {
							ptzBean.setShowPtzZoom(ptzDevCap.Zoom.Support);
						}
					}

					// APPCount为256时显示更多预置点
					if (ptzDevCap != null && ptzDevCap.Preset != null && ptzDevCap.Preset.APPCount == 256) {
						ptzBean.setShowMorePreset(true);
					}

					//数字缩放变焦操作
					if (ptzBean != null && !ptzBean.isShowPtzZoom()) {
						landSpaceViewControl.showOrHideZoom(View.GONE);
					}
					//数字聚焦操作
					if (ptzBean != null && !ptzBean.isShowPtzFocus()) {
						landSpaceViewControl.showOrHideFocus(View.GONE);
					}
					//数字局部放大操作
					if (ptzBean != null && !ptzBean.isShowDigitZoom()) {
						landSpaceViewControl.showOrHideElectronicZoom(View.GONE);
					}

					//第二版UI隐藏人形图标
					if (ptzDevCap.APPUIVersion == 2) {
						ivPeople.setVisibility(View.GONE);
						landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.GONE);
					}

					if (ptzDevCap.Cruise != null) {
						ptzBean.setShowPtzCruise(ptzDevCap.Cruise.Support);
					}

					if (ptzDevCap.Guard != null) {
						ptzBean.setShowPtzWatch(ptzDevCap.Guard.Support);
					}

					if (ptzDevCap.Preset != null) {
						ptzBean.setShowPtzAuto(ptzDevCap.Preset.Support);
					}

					// Control visibility is updated only when every sub-capability is present;
					// otherwise the previous value stays.
					if (ptzDevCap.Focus != null &&
							ptzDevCap.Zoom != null &&
							ptzDevCap.PanTile != null &&
							ptzDevCap.PanTile.UpDown != null &&
							ptzDevCap.PanTile.LeftRight != null) {
						boolean show = ptzDevCap.Focus.Support ||
								ptzDevCap.Zoom.Support ||
								ptzDevCap.PanTile.UpDown.Support ||
								ptzDevCap.PanTile.LeftRight.Support;
						ptzBean.setShowPtzControl(show);
					}

					if (ptzDialog != null) {
						ptzDialog.setData(ptzBean);
					}

					if (PtzHelper.isShowExtend(ptzDevCap)) {
						rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, onShakeListener);
					}
				}
			}
		});
		// These requests are sent right away and do not wait for the capability callback.
		getWatchCarePreset();
		getNursingTime();
	}

	/**
	 * 获取看护预置点
	 */
	private void getWatchCarePreset() {
		CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
		cmdPeopleDetect.getWatchCarePreset(curDeviceInfo.getDid(), 1, new CmdSerialCallback(mCmdHandler) {
			@Override
			protected boolean onResult(String xml, Intent intent) {
				WATCH_CARE_PRESET watchCarePreset = XmlUtils.parseWatchCarePreset(xml);
				if (watchCarePreset != null && !TextUtils.isEmpty(watchCarePreset.Preset)) {
					nursingPosition = Integer.parseInt(watchCarePreset.Preset);
					// The watch-care preset is capped at 5.
					if (nursingPosition > 5) {
						nursingPosition = 5;
					}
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
	 * 获取人形检测滞留时间
	 */
	private void getNursingTime() {
		CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
		cmdPeopleDetect.getPeopleDetectStayTime(curDeviceInfo.getDid(), 1, new CmdSerialCallback(mCmdHandler) {
			@Override
			protected boolean onResult(String xml, Intent intent) {
				PEOPLE_DETECT_STAY_TIME peopleDetectStayTime = XmlUtils.parsePeopleDetectStayTime(xml);
				if (peopleDetectStayTime != null && !TextUtils.isEmpty(peopleDetectStayTime.StayTime)) {
					stayTime = peopleDetectStayTime.StayTime;
				}
				return true;
			}
		});
	}

	private void openVideoStream(final String did, final String streamtype) {
		//多通道设备先订阅实时流事件
		if (!eventSub && curDeviceInfo.getChannelSize() > 1) {
			eventSub = true;
			DevicesManage.getInstance().eventSubscribe(curDeviceInfo.getDid(), "realstreamevent", "");
		}

		// Multi-channel devices always open with quality "0". Only single-channel devices go
		// through the local or default quality choice.
		if (curDeviceInfo.getChannelSize() > 1) {
			DevicesManage.getInstance().openVideoStream(did, streamtype, Integer.toString(0), "yes");
		} else {
			setQuality(did, streamtype);
		}

		// The 4G live flags are only ever set to true here, never cleared.
		if (!TextUtils.isEmpty(mNetType) && DeviceUtils.is4gNetCard(mNetType)) {
			DevicesManage.getInstance().set4GLive(true);
			if (DeviceUtils.isCCTV4gPlay(curDeviceInfo)) {
				DevicesManage.getInstance().setCctv4GLive(true);
			}
		}
	}

	/**
	 * A stored local quality (anything but -1) wins over the default. The smooth default sends
	 * "5", which the quality bar shows as low, and the other default sends "1", shown as mid.
	 */
	private void setQuality(String did, String streamtype) {
		if (mLocalQuality != -1) {
			DevicesManage.getInstance().openVideoStream(did, streamtype, String.valueOf(mLocalQuality), "yes");
		} else {
			if (isDefaultSmooth) {
				DevicesManage.getInstance().openVideoStream(did, streamtype, QUALITY_MIN, "yes");
			} else {
				DevicesManage.getInstance().openVideoStream(did, streamtype, QUALITY_MAX, "yes");
			}
		}
	}

	public static final boolean isScreenOriatationPortrait(Context context) {
		// Square or undefined orientation returns false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The stored locale is reapplied on every configuration change, in either orientation.
		LocalManageUtil.setLocal(LiveOrBackActivity.this);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtils.e("dev","newConfig.orientation: "+newConfig.orientation);
			landSpaceViewControl.setFullScreen(true);
			landscapeScreen();
			handler.sendEmptyMessage(250);
			// Any pending 405 message is dropped before 404 is scheduled 4000 ms later, so only
			// the latest rotation's delayed message remains.
			handler.removeMessages(405);
			handler.sendEmptyMessageDelayed(404,4000);
		} else {
			landSpaceViewControl.setFullScreen(false);
			LogUtils.e("dev","newConfig.orientation: "+newConfig.orientation);
			portraitScreen();
		}

	}


    /**
     * Dispatches taps from both the portrait and the landscape controls. Most device actions first
     * require the selected channel to pass checkCurrentItemStatus.
     */
    @Override
    public void onClick(View v) {
        // The double-click guard is skipped only for the cloud playback tab while cloud playback
        // is already active, so repeated taps there are never swallowed.
        if (!(v.getId() == R.id.playback_select_obs && isObsPlayback) && DoubleClickAble.isFastDoubleClick())
            return;
        int id = v.getId();
        // While is4GClose is set, every control except the portrait back, playback tab and
        // landscape back buttons is blocked with a toast. The playback tab clears the flag below,
        // so it can always leave this state.
        if ((is4GClose) && (id != R.id.iv_left_back && id != R.id.tv_playback && id != R.id
                .land_iv_back_screen)) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
            return;
        }
        switch (id) {
            case R.id.land_liveview_motion_iv:
            case R.id.liveview_motion_iv:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                if (moveTrack == null) {
                    return;
                }
                if (moveTrack != null) {
                    moveTrack.enable = !isMotionTrackSelect();
                }
                // The wait dialog is closed by exitDialogRunn after 10 s. Removing the pending
                // callback first makes a repeated click restart the timeout instead of stacking a
                // second one.
                exitDialog.show();
                handler.removeCallbacks(exitDialogRunn);
                handler.postDelayed(exitDialogRunn, 10000);
                putMotion();
                break;
            case R.id.land_liveview_people_iv:
            case R.id.liveview_people_iv:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                if (people == null && intelligentTrackInfo == null) {
                    return;
                }
                // Tracking counts as on if either the portrait or the landscape button is
                // selected. people.Track and intelligentTrackInfo.enable are always set to the
                // same value.
                if (!ivPeople.isSelected() && !landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                    if (people != null) {
                        people.Track = true;
                    }
                    if (intelligentTrackInfo != null) {
                        intelligentTrackInfo.enable = true;
                    }
                } else {
                    if (people != null) {
                        people.Track = false;
                    }
                    if (intelligentTrackInfo != null) {
                        intelligentTrackInfo.enable = false;
                    }
                }
                exitDialog.show();
                handler.removeCallbacks(exitDialogRunn);
                handler.postDelayed(exitDialogRunn, 10000);
                // 处理通道号为1的人形追踪设置
                if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1) {
                    if (isAiCapSupportTrack()) {
                        setIntelligentTrack(intelligentTrackInfo);
                        break;
                    }
                    if (isDevCapSupportTrack()) {
                        // The request line and the XML body are separated by an empty line (CRLF
                        // CRLF).
                        String s = "PUT /Pictures/1/PeopleDetect\r\n\r\n" + PutXMLString.getPeopleXml(people);
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), s, "");
                        break;
                    }
                }
                break;
            case R.id.tv_liveview:
                // 切换到直播模式
                reRegOfflineListener();
                if (mDigitalMultiple != null) {
                    layoutZoom.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showFullScreen.getLayoutParams();
                    layoutParams.rightMargin = (int) BannerUtils.dp2px(63);
                    showFullScreen.setLayoutParams(layoutParams);
                }
                isPlayBack = false;
                // mLastPosition 0 means the live tab is already shown. The zoom layout and the
                // playback flag are reset before this early return.
                if (mLastPosition == 0) {
                    return;
                }
                if (curDeviceInfo != null && curDeviceInfo.getStatus() != 1) {
                    showToast(R.string.device_offline);
                    return;
                }
                if (previewLiveTime > 0) {
                    canclePreveiwTimer();
                }
                if (channelType != ChannelType.ONE) {
                    if (mCapCache != null && hiddenSelected > -1) {
                        // The capability cache is indexed from 1, hence the +1 on the channel
                        // derived from hiddenSelected. A hiddenSelected of -1 skips the check.
                        showDoubleIrcut(mCapCache.isSupportDoubleIrCut(getChannnelByPosition(hiddenSelected) + 1));
                    }
                }
                switchItem(0);
                showLiveviewFragment();

                if (manager1 != null) {
                    manager1.showLivePlayAds();
                }
                isFirstLoadObs = true;
                break;
            case R.id.tv_playback:
                // The offline listener is unregistered for playback and re-registered when the
                // live tab is chosen again.
                unregOfflineListener();
                if (layoutZoom.getVisibility() == View.VISIBLE) {
                    layoutZoom.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) showFullScreen.getLayoutParams();
                    layoutParams.rightMargin = 0;
                    showFullScreen.setLayoutParams(layoutParams);
                }
                is4GClose = false;
                isPlayBack = true;
                // 分享的设备需要具备回放权限
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains(
                        "ZWAP")
                        && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                    if (!list.contains("2")) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                }
                // A running talk session, portrait or landscape, must be stopped before playback
                // can open.
                if (liveChooseFragment.isSpeak || isSpeakLand) {
                    showToast(R.string.full_duplex_speak_tip);
                    return;
                }
                if (mLastPosition == 1) return; //已在回放界面

                // 用户从直播进入点播则停止定时器计数
                if (previewLiveTime > 0) {
                    canclePreveiwTimer();
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(runnable4G);
                }
                // The separate cloud playback screen opens only when the server is America or
                // Europe, the device supports cloud and the cloud server is enabled. That branch
                // tears down everything live-related here. Every other path stays in this screen
                // and shows the local playback fragment.
                if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                    if (DeviceUtils.getSupportCloud(curDeviceInfo)) {
                        if (obsServerEnable) {

                            isObsPlayback = true;
                            selectPlayback = 2;

                            Log.e("509", "device.status" + curDeviceInfo.getStatus());
                            // The result comes back under request code 777. The live session is
                            // shut down right after launch, not when this activity is paused.
                            Intent intent = new Intent(this, CloudAmericaEuropePlayBackActivity.class);
                            intent.putExtra("did", curDeviceInfo.did);
                            intent.putExtra("DeviceID", curDeviceInfo.deviceId);
                            intent.putExtra("isLive", true);
                            setCanJumpMainByPause(true);
                            startActivityForResult(intent, 777);

                            CommonUtils.setWindowBrightness(this, -1.0f);
                            LogUtils.e("back_", "live onDestroy start");
                            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
                                DevicesManage.getInstance().stopTalkByChannel(curDeviceInfo.getDid(), 0);
                                DevicesManage.getInstance().closeRemoteSpeakStream(curDeviceInfo.getDid(), true);

                            }
                            // Talk is stopped on the selected monitor. In full-duplex mode the
                            // remote speak stream is closed as well.
                            if (curDeviceInfo != null && (liveChooseFragment.isSpeak || isSpeakLand)) {
                                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                                if (isFullDuplex()) { //全双工模式
                                    DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
                                }
                            }
                            //关闭当前预览
                            if (ptzDialog != null) {
                                ptzDialog.onDestroy();
                            }
                            if (mHandler != null) {
                                mHandler.removeCallbacks(runnable4G);
                            }
                            // Clearing all pending callbacks and messages on both handlers stops
                            // queued UI updates from touching the closed live views.
                            handler.removeCallbacksAndMessages(null);
                            obsHandler.removeCallbacksAndMessages(null);
                            // The AV listener is unregistered only for single-channel devices.
                            // Multi-channel streams are released through the close calls below.
                            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1) {
                                DevicesManage.getInstance().unregAVListener(curDeviceInfo.getDid(), 10000, this);
                            }

                            if (playDevices != null && playDevices.size() > 0) {
                                // The close routine is chosen by the split mode the screen was
                                // initialised with (isInitMode), not the current channelType.
                                if (ChannelType.FOUR == isInitMode) {
                                    closeAllVideo(true, false);
                                } else {
                                    closeAllVideoByInitMode(true, isInitMode, false);
                                }
                            }

                        } else {
                            // When the cloud server is disabled, its status is re-queried and the
                            // dialog shows the stop times. Local playback still opens.
                            ObsServerApi.getObsServerStatus(obsHandler);
                            FragmentCamera.showObsServerEnableDialog(mContext, saleStopTime, indexesStopTime, storeStopTime);

                            mImgIrcut.setVisibility(View.GONE);
                            switchItem(1);
                            showPlayBackFragment();

                            if (manager1 != null) {
                                manager1.showPlayBackAds();
                            }
                        }
                    } else {
                        mImgIrcut.setVisibility(View.GONE);
                        switchItem(1);
                        showPlayBackFragment();

                        if (manager1 != null) {
                            manager1.showPlayBackAds();
                        }
                    }
                } else {
                    mImgIrcut.setVisibility(View.GONE);
                    switchItem(1);
                    showPlayBackFragment();

                    if (manager1 != null) {
                        manager1.showPlayBackAds();
                    }
                    break;
                }
                break;
            case R.id.liveview_page_one_img:
            case R.id.land_btn_split_1:
                //1分屏播放
                if (devices == null || devices.size() == 0) {
                    break;
                }
                if (channelType == ChannelType.ONE) {
                    break;
                }
                resetSpliteModeByInitMode(ChannelType.ONE);
                tag = true;
                hideOrShowLandscape();
                break;
            case R.id.liveview_page_four_img:
            case R.id.land_btn_split_4:
                //4分屏播放
                if (devices == null || devices.size() == 0) {
                    break;
                }
                if (channelType == ChannelType.FOUR) {
                    break;
                }
                // Small layout params are restored only before a multi-split mode, not for a
                // single split.
                restoreSmallLayoutParams();
                resetSpliteModeByInitMode(ChannelType.FOUR);
                tag = true;
                hideOrShowLandscape();
                break;
            case R.id.liveview_page_nine_img:
            case R.id.land_btn_split_9:
                //9分屏播放
                if (devices == null || devices.size() == 0) {
                    break;
                }
                if (channelType == ChannelType.NINE) {
                    break;
                }
                restoreSmallLayoutParams();
                resetSpliteModeByInitMode(ChannelType.NINE);
                tag = true;
                hideOrShowLandscape();
                break;
            case R.id.liveview_page_hex_img:
            case R.id.land_btn_split_16:
                //16分屏播放
                if (devices == null || devices.size() == 0) {
                    break;
                }
                if (channelType == ChannelType.HEX) {
                    break;
                }
                restoreSmallLayoutParams();
                resetSpliteModeByInitMode(ChannelType.HEX);
                tag = true;
                hideOrShowLandscape();
                break;
            case R.id.tv_channel:
                // controlBarView is set to 30 before resetControlBarStatus reads it.
                controlBarView = 30;
                resetControlBarStatus();
                showChooseChannel();
                break;
            case R.id.iv_ircut:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }

                // The IR cut support check runs only for single-channel devices, at capability
                // index 1.
                if (curDeviceInfo.getChannelSize() == 1) {
                    if (mCapCache != null && !mCapCache.isSupportDoubleIrCut(1)) {
                        showToast(R.string.mirror_toast_unsupport);
                        return;
                    }
                }
                // Any pending message 405 is cancelled before the IR cut query.
                handler.removeMessages(405);
                queryIrcut(devices.get(channelCurSelected), curDeviceInfo);
                break;
            case R.id.iv_left_back:
                // While recording, leaving needs confirmation. finish() and the release flag
                // happen only in onConfirm.
                if (isRecording) {
                    CustomDialog customDialog = new CustomDialog(this);
                    customDialog.setShowContent(false);
                    customDialog.setTitle(
                            getString(R.string.recording_finished));
                    customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
                        @Override
                        public void onCancel(CustomDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(CustomDialog dialog) {
                            dialog.dismiss();
                            needReleaseWhenPause = true;
                            finish();
                        }
                    });
                    customDialog.show();
                    return;
                }
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instead of
                // stacking a new one.
                if (isAIOTPeopleTrackActivity) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                if (isDeviceAIActivity) {
                    setResult(RESULT_OK, new Intent());
                }
                setCanJumpMainByPause(false);
                needReleaseWhenPause = true;
                finish();
                break;
            case R.id.iv_show_fullScreen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // run is always cancelled and is re-posted after 4 s only in playback mode.
                handler.removeCallbacks(run);
                if (isPlayBack) {
                    handler.postDelayed(run, 4000);
                }

                break;
            case R.id.land_iv_back_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.tv_quality_high:
            case R.id.land_tv_quality_high:
                //切换分辨率
                if (checkCurrentItemStatus(channelCurSelected)) {
                    // For a multi-channel device, choosing quality 6 also collapses a split view
                    // to a single channel. Single-channel devices, or views already in ONE mode,
                    // stop after the quality change.
                    if (curSelectedMonitor.getQuality() != 6) {
                        resetImageQuality(6);
                        keepOnlyHigh();
                        setImageQuality(6);

                        handler.sendEmptyMessage(130);

                        if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1) {
                            break;
                        }
                        if (ChannelType.FOUR == isInitMode) {
                            if (channelType == ChannelType.ONE) {
                                break;
                            }
                            viewOneChannel();
                            showVoiceLight(true);
                            showDoubleIrcutForChannel();
                        } else if (ChannelType.NINE == isInitMode) {
                            if (channelType == ChannelType.ONE) {
                                break;
                            }
                            viewOneChannelbyInitMode();
                            showVoiceLight(true);
                            showDoubleIrcutForChannel();
                        } else if (ChannelType.HEX == isInitMode) {
                            if (channelType != ChannelType.ONE) {
                                viewOneChannelbyInitMode();
                                showVoiceLight(true);
                                showDoubleIrcutForChannel();
                            }
                        }
                    }
                }
                break;
            case R.id.tv_quality_mid:
            case R.id.land_tv_quality_mid:
                if (checkCurrentItemStatus(channelCurSelected)) {
                    if (curSelectedMonitor.getQuality() == 1) {
                        break;
                    }
                    // NVR devices take value 0 for the middle quality, other devices take 1.
                    if (curDeviceInfo != null && "nvr".equalsIgnoreCase(curDeviceInfo.getDtype())) {
                        setImageQuality(0);
                    } else {
                        setImageQuality(1);
                    }
                    handler.sendEmptyMessage(130);
                }
                break;
            case R.id.tv_quality_low:
            case R.id.land_tv_quality_low:
                if (checkCurrentItemStatus(channelCurSelected)) {
                    if (curSelectedMonitor.getQuality() != 5) {
                        //切换质量
                        setImageQuality(5);

                        handler.sendEmptyMessage(130);
                    }
                }
                break;

            case R.id.tv_playback_quality_mid:
                // The previous stream is saved and isChangeStream is set before setPlaybackQuality
                // runs. curPlaybackStream only ever holds "sub" or "main" from these buttons.
                if (!"sub".equalsIgnoreCase(curPlaybackStream)) {
                    isChangeStream = true;
                    prePlaybackStream = curPlaybackStream;
                    curPlaybackStream = "sub";
                    handler.sendEmptyMessage(130);
                    setPlaybackQuality();
                }
                break;
            case R.id.tv_playback_quality_high:
                if (!"main".equalsIgnoreCase(curPlaybackStream)) {
                    isChangeStream = true;
                    prePlaybackStream = curPlaybackStream;
                    curPlaybackStream = "main";
                    handler.sendEmptyMessage(130);
                    setPlaybackQuality();
                }
                break;

            case R.id.bt_next_play:
                // A currentDay of 0 means no day is picked. A picked day must also be one of the
                // days with recordings (nDayBits).
                if (currentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)) {
                    ToastUtil.showErrorNoRecord(this);
                } else {
                    if (isObsPlayback) {
                        obsStopPlayback();
                        isObsPlayback = true; // 停止后仍保持云回放模式
                    } else {
                        stopPlayBack(false);
                    }
                    // Clearing both bounds forces the new day's time range to be loaded afresh.
                    endTimeByMills = startTimeByMills = 0;
                    // These copies are not padded: month 3 becomes "3". The formatted strings
                    // below pad it to "03".
                    myYear = Integer.toString(currentYear);
                    myMonth = Integer.toString(currentMonth);
                    myDay = Integer.toString(currentDay);


                    // Locale.ENGLISH keeps ASCII digits whatever the device locale. For example,
                    // month 3 and day 7 become "03" and "07".
                    String yearStr = String.format(Locale.ENGLISH, "%04d", currentYear);
                    String monthStr = String.format(Locale.ENGLISH, "%02d", currentMonth);
                    String dayStr = String.format(Locale.ENGLISH, "%02d", currentDay);

                    // selectTime must have at least three colon-separated parts, or the array
                    // access throws. Each part is used unchanged, so two-digit parts are needed
                    // for clickTime to match the "yyyyMMdd HHmmss" layout.
                    String[] strings = selectTime.split(":");
                    myHour = strings[0];
                    myMinute = strings[1];
                    mySecond = strings[2];
                    playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
                    if (isObsPlayback) {
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);
                        // The cloud query covers the whole chosen day, from 000000 to 235959.
                        // select_time is the tapped moment in milliseconds, for example "20xx0307
                        // 083015".
                        String starttime = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", currentYear, currentMonth, currentDay);
                        String endtime = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", currentYear, currentMonth, currentDay);
                        String clickTime = yearStr + monthStr + dayStr + " " + myHour + myMinute + mySecond;
                        long select_time = ObsTimeParser.time2Mills(clickTime);

                        obsGetRecordInfoByDay(starttime, endtime, obsDevID, obsDevChannel, "0", userId, select_time);
                        showCloudRecord();
                    } else {
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);
                        handler.sendEmptyMessageDelayed(408, 2000);
                        // 切换日期后回放速度恢复为 1 倍
                        landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
                        imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
                        playbackSpeed = 1;
                    }

                    // The popup is dismissed and dropped so a later show creates a fresh one.
                    if (window != null) {
                        window.dismiss();
                        window = null;
                    }
                    // The seek listener is attached to both time lines only after a day has been
                    // confirmed.
                    mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
                    mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
                    currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                    handler.sendEmptyMessage(270);
                }
                break;
            case R.id.bt_next_play_cancel:
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
                break;
            case R.id.iv_next_month:
                calendarView.setNextViewMonthItem();
                handler.sendEmptyMessage(270);
                break;
            case R.id.iv_previous_month:
                calendarView.setPrevViewMonthItem();
                handler.sendEmptyMessage(270);
                break;
            case R.id.tv_today:
                calendarView.setTodayViewItem();
                handler.sendEmptyMessage(270);
                break;

            case R.id.liveview_mirror_iv:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                showToast(R.string.image_rotate);
                exitDialog.show();
                handler.removeCallbacks(exitDialogRunn);
                handler.postDelayed(exitDialogRunn, 10000);

                // The command follows the button's current selection: selected sends "disable",
                // otherwise "center", on channel "0".
                if (ivMirror.isSelected()) {
                    DevicesManage.getInstance().setMirrorMode(curDeviceInfo.getDid(), "0", "disable");
                } else {
                    DevicesManage.getInstance().setMirrorMode(curDeviceInfo.getDid(), "0", "center");
                }
                break;

            case R.id.iv_capture_click:
                // The capture preview leaves landscape before the album opens.
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                iv_capture.setVisibility(View.GONE);
                iv_capture_click.setVisibility(View.GONE);
                startActivity(new Intent(mContext, AlbumActivity.class));
                break;
            case R.id.iv_nvr_speak_close_land:
                // Message 404 is re-armed for 4 s from the latest tap.
                handler.removeMessages(404);
                handler.sendEmptyMessageDelayed(404, 4000);
                closeSpreakLand();
                break;
            case R.id.iv_nvr_speak_close:
                ll_speak_nvr.setVisibility(View.GONE);
                nvrSpeakIsShow = false;
                // Talk is closed only if it was started by channel. Audio decoding is then
                // restored to the state recorded in isPlayAudio.
                if (startTalkByChannel) {
                    startTalkByChannel = false;
                    DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                    DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
                }
                if (isPlayAudio) {
                    DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                } else {
                    DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                }
                break;
            case R.id.iv_nvr_ptz_close:
                showPtz(false);
                break;
            case R.id.ll_contro_play_land:
            case R.id.ll_control_play:
                controlPlay();
                break;
            case R.id.iv_playback_sound_land:
                if (isObsPlayback) {
                    controlCloudSoundByClick();
                } else {
                    controlBackSoundByClick();
                }
                break;
            case R.id.iv_playback_speed_land:
            case R.id.playback_speed:
                if (isRecording) {
                    showToast(R.string.record_ing);
                } else {
                    showPopPlaybackSpeed();
                }
                break;

            case R.id.land_iv_capture:
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                // Capture needs a decoded frame. The bitmap is built inside the permission
                // callback from the frame present at that moment.
                if (curSelectedMonitor.monitor.m_yuvDatas == null) {
                    return;
                }
                if (!PermissionUtils.hasStoragePermission(this)) {
                    setCanJumpMainByPause(false);
                }
                PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            screenShots(mContext, curSelectedMonitor.getDid(), getCurChannnel(),
                                    Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas,
                                            curSelectedMonitor.monitor.m_width,
                                            curSelectedMonitor.monitor.m_height)
                                    , curSelectedMonitor.getNickName());
                        }
                    }
                });

                break;
            case R.id.land_iv_record:
                PermissionUtils.checkStoragePermission(this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean isGranted) {
                        if (isGranted) {
                            handlerLandRecordByPermission();
                        }
                    }
                });
                break;
            case R.id.land_iv_sound:

                // Same two-step gate as playback, but a positive attr3 requires "5" in list for
                // the sound button.
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                        && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                    if (!list.contains("5")) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                }
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    return;
                }
                // During full-duplex talk the sound button only toggles audio decoding and
                // remoteSpeakNotPlay, keeping the talk stream open. controlLiveSound is not
                // called.
                if ((liveChooseFragment.isSpeak || isSpeakLand) && isFullDuplex()) {
                    if (isPlayAudio) {
                        isPlayAudio = false;
                        DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                        changeAudioStatus(false);
                        DevicesManage.getInstance().remoteSpeakNotPlay(false);
                    } else {
                        isPlayAudio = true;
                        DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                        changeAudioStatus(true);
                        DevicesManage.getInstance().remoteSpeakNotPlay(true);
                    }
                    return;
                }

                controlLiveSound(true);
                break;
            case R.id.land_iv_reduce_btn:
                if (curSelectedMonitor != null && curSelectedMonitor.monitor != null) {
                    // Exact float comparison: a zoom result that lands between steps will not stop
                    // at 0 here.
                    if (magnify == 0) return;
                    DecimalFormat df = new DecimalFormat("0.0");
                    magnify = curSelectedMonitor.monitor.zoomWithoutMotionEvent(false, 4);
                    // The shown factor is magnify / 4 + 1. Magnify 0 reads "1.0x", magnify 8 reads
                    // "3.0x", and the cap of 60 reads "16.0x".
                    float value = (magnify / 4f) + 1;
                    landSpaceViewControl.setText(R.id.land_tv_zoom, df.format(value) + "x");
                }
                break;
            case R.id.land_iv_plus_btn:
                if (curSelectedMonitor != null && curSelectedMonitor.monitor != null) {
                    // Exact float comparison with the upper limit of 60, shown as 16.0x.
                    if (magnify == 60) return;
                    DecimalFormat df = new DecimalFormat("0.0");
                    magnify = curSelectedMonitor.monitor.zoomWithoutMotionEvent(true, 4);
                    float value = (magnify / 4f) + 1;
                    landSpaceViewControl.setText(R.id.land_tv_zoom, df.format(value) + "x");
                }
                break;
            case R.id.land_ptz_focus:
                // Tapping a selected focus or zoom button sends 4, otherwise 3 for focus or 2 for
                // zoom.
                if (landSpaceViewControl.isSelected(R.id.land_ptz_focus)) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(3);
                }
                break;
            case R.id.land_ptz_zoom:
                if (landSpaceViewControl.isSelected(R.id.land_ptz_zoom)) {
                    ptzControlLand(4);
                } else {
                    ptzControlLand(2);
                }
                break;
            case R.id.land_iv_ptz:
                // Same two-step gate as playback, but a positive attr3 requires "3" in list for
                // PTZ.
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                        && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    showToast(R.string.permission_no_access);
                    return;
                }
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                    if (!list.contains("3")) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                }
                if (!checkCurrentItemStatus(channelCurSelected)) {

                    return;
                }
                // PTZ is refused while the device reports the low-power state.
                if (isPsmState) {
                    showToast(R.string.power_low);
                    return;
                }
                resetPTZControl();
                // If the device id is not found in FList, the previous ptzSpeedCgi is kept.
                ptzDev = FList.getInstance().getDeviceInfoById(curSelectedMonitor.getDid());
                if (ptzDev != null) {
                    ptzSpeedCgi = ptzDev.ptzSpeed;
                }
                break;
            case R.id.land_iv_quality:
                if (checkCurrentItemStatus(channelCurSelected)) {
                    queryVideoQuality(devices.get(channelCurSelected));
                }
                break;
            case R.id.playback_select_sd:
                showSDPlayback();
                break;
            case R.id.playback_select_obs:
                // 如果云存储广告弹窗正在显示，先将其关闭
                if (cloudAdPop != null && cloudAdPop.isShowing()) {
                    cloudAdPop.dismiss();
                }

                showCloudPlayback();

                if (previewLiveTime > 0) {
                    canclePreveiwTimer();
                }
                break;
            case R.id.playback_cloud_open:
                Intent activity = new Intent(this, ObsOfflineWebviewActivity.class);
                activity.putExtra("did", curDeviceInfo.getDid());
                activity.putExtra("OBS_TYPE", 0);
                startActivity(activity);
                break;

            case R.id.tv_data_help:
                if (simpleDialog == null) {
                    simpleDialog = new SimpleDialogShowUtil(LiveOrBackActivity.this);
                }
                simpleDialog.showDevOfflineHelpDialog();
                simpleDialog.setOnCloudClickListener(new SimpleDialogShowUtil.OnCloudClick() {
                    @Override
                    public void onUpgradeCallback() {
                        // An upgrade starts only when both mHasUpgrade and isUpgradeInit are set
                        // and no download is running (MyApplication.isDown).
                        if (!mHasUpgrade || !isUpgradeInit) {
                            ToastUtil.showToast(LiveOrBackActivity.this, getResources().getString(R.string.firmware_no_update));
                        } else {
                            if (MyApplication.isDown) {
                                ToastUtil.showToast(LiveOrBackActivity.this, getString(R.string.firmware_upgrading));
                                return;
                            }
                            simpleDialog.dismissDialog();
                            mUpgradeController.clickUpgrade();
                        }
                    }

                    @Override
                    public void onPhoneCallback() {
                        simpleDialog.dismissDialog();
                        showCallDialog();
                    }
                });
                break;

            case R.id.tv_ircut_normal:
                if (ircut != null) {

                    // The mode before the change is kept in preIrcutMode before ircut.Mode is
                    // overwritten.
                    preIrcutMode = ircut.Mode;
                    ircut.Mode = "passivity";
                    int channnel = getCurChannnel();

                    // The value set here is replaced by the soft-light branch below, so the final
                    // mode depends only on isSoftLight().
                    if (mCapCache.get(channnel + 1) != null && mCapCache.get(channnel + 1).LightCapability) {
                        ircut.Mode = getDefaultIrCutMode(channnel);
                    }

                    // 开启软光时彩转状态默认切换为智能
                    if (isSoftLight()) {
                        ircut.Mode = "intelligent";
                    } else {
                        ircut.Mode = "passivity";
                    }
                    resetIrcutTv(0);
                    setIrcut();
                }
                break;
            case R.id.tv_ircut_color:
                if (ircut != null) {
                    preIrcutMode = ircut.Mode;
                    // With soft light the colour and smart buttons send the variable light modes
                    // instead of "color" and "intelligent".
                    if (isSoftLight()) {
                        ircut.Mode = "variableinfraredlight";
                    } else {
                        ircut.Mode = "color";
                    }
                    resetIrcutTv(1);
                    setIrcut();
                }
                break;
            case R.id.tv_ircut_intelli:
                if (ircut != null) {
                    preIrcutMode = ircut.Mode;
                    if (isSoftLight()) {
                        ircut.Mode = "variablewhitelight";
                    } else {
                        ircut.Mode = "intelligent";
                    }
                    resetIrcutTv(2);
                    setIrcut();
                }
                break;

            case R.id.voice_light_iv:
                handler.removeMessages(405);
                // A second tap turns the voice light off. Only that path drops runnable and
                // schedules message 405 after 4 s.
                if (voice_light_iv.isSelected()) {
                    voice_light_iv.setSelected(false);
                    voice_light_iv.setBackground(getResources().getDrawable(R.drawable.dev_alarm_off));
                    handler.removeMessages(130);
                    handler.sendEmptyMessage(130);
                    handler.removeCallbacks(runnable);
                    handler.sendEmptyMessageDelayed(405, 4000);
                    // Single-channel devices take the alarm-out request directly. Multi-channel
                    // devices wrap it in a TransferRequest addressed to the current channel.
                    if (curDeviceInfo.getChannelSize() == 1) {
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/1/RemoteAlarmoutControl/off", "");
                    } else {
                        DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" + PutXMLString.getTransferXML(getCurChannnel(), "Put", "/System/1/RemoteAlarmoutControl/off", ""), "");
                    }
                    return;
                }
                voice_light_iv.setSelected(true);
                handler.removeMessages(130);
                handler.sendEmptyMessage(130);
                if (curDeviceInfo.getChannelSize() == 1) {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/1/RemoteAlarmoutControl/on", "");
                } else {
                    DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "PUT /System/TransferRequest\r\n\r\n" + PutXMLString.getTransferXML(getCurChannnel(), "Put", "/System/1/RemoteAlarmoutControl/on", ""), "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换到回放页，并显示回放广告
     */
    private void switchToPlayback() {
        switchItem(1);
        if (manager1 != null) manager1.showPlayBackAds();
    }

    private void showCallDialog() {
        ProblemFeedbackWebActivity.start(this, curDeviceInfo);
    }

    /**
     * Returns the first supported mode in this fixed order: passivity, initiative, day, night,
     * time. It falls back to "passivity" when there is no cap entry or no mode is supported. The
     * cache is queried with channel + 1.
     */
    private String getDefaultIrCutMode(int channel) {
        LightCapBean lightCapBean = mCapCache.getLightCap(channel + 1);
        if (lightCapBean == null) return "passivity";
        List<String> list = new ArrayList<>();
        if (lightCapBean.LightMode.NormalInfrared.AutoPassive.Support) {
            list.add("passivity");
        }
        if (lightCapBean.LightMode.NormalInfrared.AutoActive.Support) {
            list.add("initiative");
        }
        if (lightCapBean.LightMode.NormalInfrared.Day.Support) {
            list.add("day");
        }
        if (lightCapBean.LightMode.NormalInfrared.Night.Support) {
            list.add("night");
        }
        if (lightCapBean.LightMode.NormalInfrared.Plan.Support) {
            list.add("time");
        }
        return list.size() > 0 ? list.get(0) : "passivity";
    }

    /**
     * 点击“云回放”：美国/欧洲服务器跳到单独的云回放界面，其他服务器在当前界面切换到云回放
     */
    private void showCloudPlayback() {
        // While the cloud server is disabled, a fresh status request is sent and the stop-time
        // dialog is shown. No playback state changes.
        if (!obsServerEnable) {
            ObsServerApi.getObsServerStatus(obsHandler);
            FragmentCamera.showObsServerEnableDialog(mContext, saleStopTime, indexesStopTime, storeStopTime);
            return;
        }
        // America/Europe servers use a separate activity, opened with request code 888. The flags
        // are set before it starts so this screen reflects cloud playback on return.
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            stopPlayBack(false);
            isObsPlayback = true;
            selectPlayback = 2;
            Log.e("509", "device.status" + curDeviceInfo.getStatus());
            Intent intent = new Intent(this, CloudAmericaEuropePlayBackActivity.class);
            intent.putExtra("did", curDeviceInfo.did);
            intent.putExtra("DeviceID", curDeviceInfo.deviceId);
            intent.putExtra("isLive", true);
            this.setCanJumpMainByPause(true);
            startActivityForResult(intent, 888);
            return;
        } else if (!isObsPlayback) {
            isObsPlayback = !isObsPlayback;
            if (session == null)
                session = PreferenceManager.getDefaultSharedPreferences(this);
            selectPlayback = 2;
            setSelectPlayback();
            changeObsSelectStatus();

            // Any running playback is stopped before the cloud view is shown. State 0 needs no
            // stop.
            if (mediaCurState != 0)
                stopPlayBack(false);

            mllPlay.setVisibility(View.VISIBLE);
            imgPlaybackSpeed.setVisibility(View.GONE);
            mImgPlay.setImageResource(R.drawable.ty_playback_pause);
            landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
            ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 1);
            if (isDefaultBackVoice) controlCloudSoundByDefault();
            if (obsHasError >= 0 && "0".equals(curDeviceInfo.getAttr3())) {
            }

            if (isObsEnable) {
                // A pending 230 message is dropped before 220 is sent, so it cannot run after 220.
                handler.removeMessages(230);
                handler.sendEmptyMessage(220);
                Calendar c = Calendar.getInstance();

                int mYear = c.get(Calendar.YEAR); // 获取当前年份
                int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
                int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                String startTime = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", mYear, mMonth, mDay);
                String endTime = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", mYear, mMonth, mDay);
                myYear = String.format(Locale.ENGLISH, "%04d", mYear);
                myMonth = String.format(Locale.ENGLISH, "%02d", mMonth);
                myDay = String.format(Locale.ENGLISH, "%02d", mDay);
                myHour = String.format(Locale.ENGLISH, "%02d", hour);
                myMinute = String.format(Locale.ENGLISH, "%02d", minute);
                // 播放起点取当前时间前 10 分钟（零点后 10 分钟内不回退）
                if (minute < 10) {
                    if (hour > 0) {
                        minute += 60;
                        hour -= 1;
                        myHour = String.format(Locale.ENGLISH, "%02d", hour);
                        myMinute = String.format(Locale.ENGLISH, "%02d", minute - 10);
                    } else {
                        myHour = String.format(Locale.ENGLISH, "%02d", hour);
                        myMinute = String.format(Locale.ENGLISH, "%02d", minute);
                    }
                } else {
                    myHour = String.format(Locale.ENGLISH, "%02d", hour);
                    myMinute = String.format(Locale.ENGLISH, "%02d", minute - 10);
                }
                // The seek string has the same "yyyyMMdd HHmmss" shape as startTime and endTime.
                // Seconds come from mySecond, which is "00" unless set elsewhere.
                long seekTimeLong = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + myHour + myMinute + mySecond);
                obsGetRecordInfoByDay(startTime, endTime, obsDevID, obsDevChannel, "0", userId, seekTimeLong);
            } else {
                // The user id is stored per user under "<username>_userId". -1 means it is absent,
                // so the OBS list is requested instead of the device id.
                String user = session.getString("username", "");
                userId = session.getLong(user + "_userId", -1);
                if (userId > -1) {
                    obsGetDeviceId(userId, curDeviceInfo.getDid(), "");
                    handler.removeMessages(230);
                    handler.sendEmptyMessage(220);
                } else {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    ObsServerApi.getObsList(curDeviceInfo.getDid(), obsHandler);
                }
            }

            if (layoutSmallControl.getVisibility() == View.GONE) {
                layoutSmallControl.setVisibility(View.VISIBLE);
                monitorView.setViewVisibility(17000, 0, channelCurSelected);
            }
            // Restarts the 4-second delay for run. Repeated clicks do not stack callbacks.
            handler.removeCallbacks(run);
            handler.postDelayed(run, 4000);

        } else {
            handleDeviceCloudStatusClick();
        }
    }

    private void showSDPlayback() {
        // Any status other than 1 blocks SD playback with the offline toast. A null curDeviceInfo
        // passes this check.
        if (null != curDeviceInfo && curDeviceInfo.getStatus() != 1) {
            showToast(R.string.device_offline);
            return;
        }
        playBackChooseFragment.showOrHideDownload(curDeviceInfo.isSDCardDownload || curDeviceInfo.isSDCard);

        // The switch back to SD happens only from cloud mode. When already on SD, only the
        // download option is refreshed.
        if (isObsPlayback) {
            isObsPlayback = !isObsPlayback;
            if (session == null)
                session = PreferenceManager.getDefaultSharedPreferences(this);
            selectPlayback = 1;
            setSelectPlayback();
            changeObsSelectStatus();
            obsStopPlayback();
            showPlayBackFragment();
            if (mList != null) {
                initSD();
            }
        }
    }

    private void changeObsSelectStatus() {
        if (isObsPlayback) {
            playBackChooseFragment.showOrHideQuality(false);
            btnObsPlayback.setTextColor(getResources().getColor(R.color.white));
            btnObsPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_left_seleclt);
            btnSdPlayback.setTextColor(getResources().getColor(R.color.lv_diliver));
            btnSdPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_right);
            mDataContent.setText(getResources().getString(R.string.playback_sd_no_video));
        } else {
            if (mList != null) {
                initSD();
            }
            if (curDeviceInfo.isHistoryStreamSupport) {
                playBackChooseFragment.showOrHideQuality(true);
            }
            btnObsPlayback.setTextColor(getResources().getColor(R.color.lv_diliver));
            btnObsPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_left);
            btnSdPlayback.setTextColor(getResources().getColor(R.color.white));
            btnSdPlayback.setBackgroundResource(R.drawable.shap_tv_status_select_right_select);
        }

        // On America/Europe servers this overrides the styling set above. Backgrounds are removed,
        // and the cloud button is hidden when FList does not allow cloud playback for the device.
        if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
            btnObsPlayback.setBackgroundResource(0);
            btnSdPlayback.setBackgroundResource(0);
            btnObsPlayback.setTextSize(17);
            btnSdPlayback.setTextSize(17);
            btnSdPlayback.setTextColor(Color.WHITE);
            btnObsPlayback.setTextColor(Color.parseColor("#3185fc"));
            if (!FList.getInstance().enableShowCloudPlayback(curDeviceInfo)) {
                btnObsPlayback.setVisibility(View.GONE);
            } else {
                btnObsPlayback.setVisibility(View.VISIBLE);
                if (isObsPlayback) {
                    btnSdPlayback.setTextColor(Color.WHITE);
                    btnObsPlayback.setTextColor(Color.parseColor("#3185fc"));
                } else {
                    btnObsPlayback.setTextColor(Color.WHITE);
                    btnSdPlayback.setTextColor(Color.parseColor("#3185fc"));
                }
            }
        }
    }

    private void resetSpliteModeByInitMode(ChannelType splieteMode) {
        // Layout changes are refused while recording.
        if (isRecording) {
            showToast(R.string.record_ing);
            return;
        }

        // For one view, audio decode follows isPlayAudio. Channel talk started for a multi-channel
        // device is stopped along with its speak stream.
        if (splieteMode == ChannelType.ONE) {// 切换到单画面的时候-在之前的显示模式下，特殊处理
            if (isPlayAudio) {
                DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
            } else {
                DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
            }
            if (startTalkByChannel && curDeviceInfo.getChannelSize() > 1) {
                startTalkByChannel = false;
                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
            }

        } else {// 切换到多画面的时候，还是在单画面的模式下，特殊处理
            // For multi views, channel talk on channel 0 starts only once, while the NVR speak
            // panel is shown. AppNoAEC selects the overload with the extra false argument.
            if (!startTalkByChannel && nvrSpeakIsShow && curDeviceInfo.getChannelSize() > 1) {
                startTalkByChannel = true;
                DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
                if (curDeviceInfo.AppNoAEC)
                    DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), true, false);
                else
                    DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), true);

            }
            // While the NVR speak panel is shown, audio decode is closed even when audio playback
            // is on.
            if (isPlayAudio) {
                if (nvrSpeakIsShow) {
                    DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
                } else {
                    DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
                }
            }
        }

        if (splieteMode == ChannelType.ONE) {
            if (curDeviceInfo.getChannelSize() > 1) {
                nvrSpeakIsShow = false;
                if (!isScreenOriatationPortrait(this)) {
                    landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);//全屏界面的手拾--隐藏
                } else {
                    ll_speak_nvr.setVisibility(View.GONE);//全屏界面的手拾--隐藏
                }
            }
            // The one-view switch depends on the initial layout, not the current one.
            if (isInitMode == ChannelType.FOUR) {// 初始为四画面->单画面
                viewOneChannel();// 切换窗口
            } else {
                viewOneChannelbyInitMode();// 切换窗口
            }
            closeByDoubleTap();
        } else if (splieteMode == ChannelType.FOUR) {// 非四画面切到四画面
            // The speak icon is reset before the PTZ check, so it changes even when the switch is
            // refused.
            landSpaceViewControl.setImageResource(R.id.land_iv_speak, R.drawable.nvr_duijiang);
            // Devices supporting PTZ cannot leave the one-view layout.
            if (isSupportPTZ) {
                showToast(R.string.isSupporPtz);
                return;
            }
            viewFourChannelByOther();// 换窗口-即在不是四画面窗口的情况下-换成1/9/16->切换到4
            viewFourChannel();
            if (isRecording) {
                monitorView.setViewVisibility(18000, 0, curSelectedMonitor.getPosition());
            }
        } else if (splieteMode == ChannelType.NINE) {// ->切换到九画面得到操作
            if (isSupportPTZ) {
                showToast(R.string.isSupporPtz);
                return;
            }
            viewNineChannelByOther();// 换窗口-九画面-4/1/16切换到9
            viewNineChannel();
            if (isRecording) {
                monitorView.setViewVisibility(18000, 0, curSelectedMonitor.getPosition());
            }
        } else if (splieteMode == ChannelType.HEX) {
            if (isSupportPTZ) {
                showToast(R.string.isSupporPtz);
                return;
            }
            viewHexChannelByOther();// 换窗口-16画面
            viewHexChannel();
            if (isRecording) {
                monitorView.setViewVisibility(18000, 0, curSelectedMonitor.getPosition());
            }
        }
        // In landscape the layout is reapplied after every successful switch.
        if (!isScreenOriatationPortrait(LiveOrBackActivity.this)) {
            landscapeScreen();
        }
    }

    /**
     * 改变视图为四分屏显示
     */
    private void viewFourChannelByOther() {
        if (channelType != ChannelType.FOUR) {// 1/9/16->4
            channelType = ChannelType.FOUR;
            modeChange(channelType);
        }

        // The selection is clamped to the last entry of totalDevices, and is 0 when that list is
        // empty. The following devices.get relies on that index being valid.
        if (totalDevices.size() == 0) {
            channelCurSelected = 0;
        } else {
            if (channelCurSelected >= totalDevices.size()) {
                channelCurSelected = totalDevices.size() - 1;
            }
        }
        codeRateUpdateTime = 10f;
        curSelectedMonitor = devices.get(channelCurSelected);
        int curPage = channelCurSelected / 4;
        // count is the exclusive end index of the page that holds channelCurSelected. With 10
        // devices: selection 5 is page 1, count 8, so slots 4..7. Selection 9 is page 2, count 10,
        // so slots 8..9.
        int count = devices.size() > 4 * (curPage + 1) ? (curPage + 1) * 4 : devices.size();
        nextDecices.clear();
        for (int i = curPage * 4; i < count; i++) {
            // Slots with an empty did are placeholders. They are never queued for playback.
            if (!devices.get(i).getDid().equals("")) {
                nextDecices.add(devices.get(i));
            }
        }

        openLists.clear();
        closeLists.clear();
        // Streams no longer on the visible page are closed before they leave playDevices, so each
        // one is closed exactly once.
        for (MonitorInfo monitorInfo : playDevices) {
            if (!nextDecices.contains(monitorInfo)) {
                // 移除不在显示队列里面的Monitor
                closeLists.add(monitorInfo);
            }
        }
        if (!closeLists.isEmpty()) {
            closeAutoPlayByFling(closeLists);
            playDevices.removeAll(closeLists);
        }
        // A monitor is opened only if it is not already playing and its openStream flag is set.
        // Monitors kept from the old layout are not reopened.
        for (MonitorInfo monitorInfo : nextDecices) {
            if (!playDevices.contains(monitorInfo) && monitorInfo.openStream) {
                // 查看在显示队列里面并没有打开的Monitor，进行添加
                openLists.add(monitorInfo);
            }
        }
        initFourMonitorByNine();
        // Monitors kept across the switch get their AV listener registered again and are marked as
        // playing.
        for (final MonitorInfo monitorInfo : playDevices) {
            Monitor monitor = monitorInfo.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                monitorView.setViewVisibility(16000, 0, monitorInfo.getPosition());
                monitorInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            }
        }

        // Offline monitors still on the page reconnect here. The new openLists entries are added
        // after this loop, so they are not reconnected as well.
        for (MonitorInfo monitorInfo : playDevices) {
            if (monitorInfo.isOffLine) {
                startPlayByReconncet(monitorInfo);
            }
        }
        if (!openLists.isEmpty()) {
            startAutoPlayByFling(openLists);
            playDevices.addAll(openLists);
        }

        // Page count rounds up. With 10 devices, 10 / 4 = 2, and the remainder adds a third page.
        int mAppAutotypeNumPages = devices.size() / 4;
        if (devices.size() % 4 != 0) {
            mAppAutotypeNumPages++;
        }
        indicatorsView.setPageInfo(channelCurSelected / 4, mAppAutotypeNumPages);
    }

    /**
     * Runs only for monitors still in devices whose Monitor has a non-empty DID. It adds to
     * playDevices without duplicates and clears the offline flag.
     */
    private void startPlayByReconncet(MonitorInfo monitorInfo) {
        if (devices.contains(monitorInfo)) {
            Monitor monitor = monitorInfo.monitor;
            if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
                // DID and channel are copied from the MonitorInfo onto the Monitor before the
                // listener is registered and the stream opened. Both calls use the Monitor's
                // values.
                monitor.setDID(monitorInfo.getDid());
                monitor.setMchannel(monitorInfo.getChannel());
                monitorView.setViewVisibility(16000, 0, monitorInfo.getPosition());
                monitorView.setViewVisibility(19000, View.GONE, monitorInfo.getPosition());
                monitorInfo.setPlaying(true);
                DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                openVideoStream(monitorInfo.getDid(), Integer.toString(monitorInfo.getChannel()));
                if (!playDevices.contains(monitorInfo)) {
                    playDevices.add(monitorInfo);
                }
                monitorInfo.isOffLine = false;
            }
        }
    }

    private void setFullScreenAfterCreateMonitorView() {//按初始分屏模式设置全屏视图
        // ONE has no branch here, so nothing changes when the initial layout is a single view.
        if (fullScreen) {
            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }
        }
    }
	
	/**
	 * Rebuilds the four-channel layout.
	 */
	private final void initFourMonitorByNine() {
		monitorContent.removeAllViews();
		monitorView = new MonitorView(this);
		setFullScreenAfterCreateMonitorView();
		// drop entries beyond the selected channels
		int h = totalDevices.size();
		// Trims devices back to the number of selected channels by removing at index h until the
		// size equals h. This drops the blank padding from the previous layout, for example 8
		// entries with 5 selected become 5.
		while(h <devices.size() && devices.size() != h){
			devices.remove(h);
		}
		int size = devices.size();
		if (size == 0) {
			channelTotal = 4;
			for (int i = 0; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}
		} else {

			// Rounds the count up to a full page of four: 5 entries give 8, and 8 stay 8. Blank
			// entries with did "" and channel -1 fill the gap.
			if (size % 4 == 0) {
				channelTotal = ((size / 4) + 0) * 4;


			} else {
				channelTotal = ((size / 4) + 1) * 4;
			}
			for (int i = size; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}

		}
		List<Monitor> monitorViews = monitorView.createFourMonitor(monitorContent, devices, channelCurSelected,
				channelTotal);
		// Monitors are linked only when the view returns one per entry. Otherwise the entries keep
		// their earlier monitor references.
		if (monitorViews.size() == devices.size()) {
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitorViews.get(i);
			}
		}
		touchOperateListener(monitorViews);
		isInitMode = ChannelType.FOUR;
	}

	/**
	 * Switches to the nine-channel layout and plays the current page.
	 */
	private final void viewNineChannelByOther() {

		if (channelType != ChannelType.NINE) {
			channelType = ChannelType.NINE;
			modeChange(ChannelType.NINE);
		}
		// Keeps the selection within the selected channels; with none, it falls back to 0.
		if (totalDevices.size() == 0) {
			channelCurSelected = 0;
		} else if (channelCurSelected >= totalDevices.size()) {
			channelCurSelected = totalDevices.size() - 1;
		}

		codeRateUpdateTime = 10;
		curSelectedMonitor = devices.get(channelCurSelected);
		// Page of the selected channel and its end slot, capped at the list size. For example,
		// channel 11 gives page 1 and slots 9 to 17.
		int pageNumCur = channelCurSelected / 9;
		int numEnd = devices.size() > (pageNumCur + 1) * 9 ? (pageNumCur + 1) * 9 : devices.size();
		nextDecices.clear();

		for (int i = pageNumCur * 9; i < numEnd; i++) {
			// Blank padding entries, those with an empty did, never join the page to play.
			if (!devices.get(i).getDid().equals("")) {
				nextDecices.add(devices.get(i));
			}
		}

		openLists.clear();
		closeLists.clear();
		// close streams that are not on the new page
		for (MonitorInfo monitorInfo : playDevices) {
			if (!nextDecices.contains(monitorInfo)) {
				closeLists.add(monitorInfo);
			}

		}
		if (!closeLists.isEmpty()) {
			closeAutoPlayByFling(closeLists);
			playDevices.removeAll(closeLists);
		}

		for (MonitorInfo item : nextDecices) {
			if (!playDevices.contains(item)) {
				if(item.openStream)
					openLists.add(item);
			}
		}
			// The grid is rebuilt only after the streams to close and open are known. Rebuilding
			// replaces every Monitor, so streams that stay open must be registered again on the
			// new monitors below.
			initMonitorNineByOther();
			// reattach the streams that keep playing
		for (MonitorInfo playingInfo : playDevices) {
			Monitor monitor = playingInfo.monitor;
			if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
				monitorView.setViewVisibility(16000, View.VISIBLE, playingInfo.getPosition());
				playingInfo.setPlaying(true);
				DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
			}
		}
		// Runs after every kept stream is reattached, and restarts only the ones marked offline.
		for (MonitorInfo playingInfo : playDevices) {
			if (playingInfo.isOffLine) {
				startPlayByReconncet(playingInfo);
			}
		}
		// New streams are opened after the rebuild so they attach to the new monitors, and are
		// then added to playDevices.
		if (!openLists.isEmpty()) {
			startAutoPlayByFling(openLists);
			playDevices.addAll(openLists);
		}
		int listSize = devices.size();
		// Page count rounded up, for example 18 entries give 2 pages and 19 give 3.
		int pageNum = listSize%9==0 ? listSize/9 : listSize/9+1;
		indicatorsView.setPageInfo(channelCurSelected/9, pageNum);
	}

	private final void initMonitorNineByOther() {
		monitorContent.removeAllViews();
		monitorView = new MonitorView(this);
		setFullScreenAfterCreateMonitorView();
		// drop entries beyond the selected channels
		int h = totalDevices.size();
		while(h <devices.size() && devices.size() != h){
			devices.remove(h);
		}
		int size = devices.size();
		if (size == 0) {
			channelTotal = 9;
			for (int i = 0; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}
		} else {

			// Rounds up to whole pages of nine, for example 10 entries give 18.
			if (size % 9 == 0) {
				channelTotal = ((size / 9) + 0) * 9;
				


			} else {
				channelTotal = ((size / 9) + 1) * 9;
			}
			for (int i = size; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}

		}

		List<Monitor> monitorViews = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected,
				channelTotal);
		if (monitorViews.size() == devices.size()) {
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitorViews.get(i);
			}
		}
		touchOperateListener(monitorViews);
		isInitMode = ChannelType.NINE;
	}

	/**
	 * Switches to the sixteen-channel layout and plays the current page.
	 */
	private final void viewHexChannelByOther() {
		if (channelType != ChannelType.HEX) {
			channelType = ChannelType.HEX;
			modeChange(ChannelType.HEX);
		}
		if (totalDevices.size() == 0) {
			channelCurSelected = 0;
		} else if (channelCurSelected >= totalDevices.size()) {
			channelCurSelected = totalDevices.size() - 1;
		}
		codeRateUpdateTime = 10;
		curSelectedMonitor = devices.get(channelCurSelected);
		int pageNumCur = channelCurSelected / 16;
		int numEnd = devices.size() > (pageNumCur + 1) * 16 ? (pageNumCur + 1) * 16 : devices.size();
		nextDecices.clear();

		for (int i = pageNumCur * 16; i < numEnd; i++) {
			if (!devices.get(i).getDid().equals("")) {
				nextDecices.add(devices.get(i));
			}
		}

		openLists.clear();
		closeLists.clear();
		// close streams that are not on the new page
		for (MonitorInfo monitorInfo : playDevices) {
			if (!nextDecices.contains(monitorInfo)) {
				closeLists.add(monitorInfo);
			}

		}
		if (!closeLists.isEmpty()) {
			closeAutoPlayByFling(closeLists);
			playDevices.removeAll(closeLists);
		}

		for (MonitorInfo item : nextDecices) {
			if (!playDevices.contains(item)) {
				if(item.openStream)
					openLists.add(item);
			}
		}
		initMonitorHexByOther();
		// reattach the streams that keep playing
		for (MonitorInfo playingInfo : playDevices) {
			Monitor monitor = playingInfo.monitor;
			if (monitor != null && !TextUtils.isEmpty(monitor.getDID())) {
				monitorView.setViewVisibility(16000, View.VISIBLE, playingInfo.getPosition());
				playingInfo.setPlaying(true);
				DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
			}
		}
		for (MonitorInfo playingInfo : playDevices) {
			if (playingInfo.isOffLine) {
				startPlayByReconncet(playingInfo);
			}
		}
		if (!openLists.isEmpty()) {
			startAutoPlayByFling(openLists);
			playDevices.addAll(openLists);
		}
		int listSize = devices.size();
		// Page count rounded up, for example 17 entries give 2 pages.
		int pageNum = listSize%16==0 ? listSize/16 : listSize/16+1;
		indicatorsView.setPageInfo(channelCurSelected/16, pageNum);

	}

	private final void initMonitorHexByOther() {
		monitorContent.removeAllViews();
		monitorView = new MonitorView(this);
		setFullScreenAfterCreateMonitorView();
		// drop entries beyond the selected channels
		int h = totalDevices.size();
		while(h <devices.size() && devices.size() != h){
			devices.remove(h);
		}
		int size = devices.size();
		if (size == 0) {
			channelTotal = 16;
			for (int i = 0; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}
		} else {

			// Rounds up to whole pages of sixteen, for example 17 entries give 32.
			if (size % 16 == 0) {
				channelTotal = ((size / 16) + 0) * 16;

			} else {
				channelTotal = ((size / 16) + 1) * 16;
			}
			for (int i = size; i < channelTotal; i++) {
				devices.add(new MonitorInfo("", -1, "", i));
			}

		}
		List<Monitor> monitorViews = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected,
				channelTotal);
		if (monitorViews.size() == devices.size()) {
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitorViews.get(i);
			}
		}
		touchOperateListener(monitorViews);
		isInitMode = ChannelType.HEX;
	}

	/***
	 * Starts playing the selected channels.
	 */
	private final void startAutoPlay(List<ChannelInfo> selectedChannels) {
		if (selectedChannels == null || selectedChannels.size() == 0)
			return;
		// When opened from a notification with several channels, the selection comes from
		// notiChannel, and parseInt throws if that is not a number. For multi-sub devices it is
		// reduced by one, never below 0.
		if (isNotify && selectedChannels.size() > 1) {
			channelCurSelected = Integer.parseInt(notiChannel);
			if(DeviceUtils.isMultiSubSupport(curDeviceInfo)) {
				if (channelCurSelected > 0) {
					channelCurSelected--;
				}
			}

		} else {
			channelCurSelected = 0;
		}
		codeRateUpdateTime = 10;
		// All lists are cleared so the new selection fully replaces the old one before the grid is
		// built.
		selectedDevices.clear();
		devices.clear();
		playDevices.clear();
		totalDevices.clear();
		getSelectedDevices(selectedChannels);
		totalDevices.addAll(selectedDevices);
		// True only when exactly one channel is selected.
		boolean oneChannel = !(selectedChannels.size() > 1);
		FList.getInstance().clearLiveViews();
		initMonitor();
		runAutoPlay(oneChannel);
	}

	private final void closeSpreakLand() {
		landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);
		landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.VISIBLE);
		nvrSpeakIsShow = false;
		if (curSelectedMonitor != null) {
			if (startTalkByChannel) {
				startTalkByChannel = false;
				DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
				DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
			}
			if (isPlayAudio) {
				DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
			} else {
				DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			}
		}
	}


	// Fills selectedDevices from the chosen channels.
	private final void getSelectedDevices(List<ChannelInfo> selectedChannels) {

		for (ChannelInfo channel : selectedChannels) {
			String did = channel.getDid();
			int channelIndex = channel.getChannel();
			String name = channel.getName();
			String nickName = channel.getNickName();
			int channelSzie = channel.getChannelSize();
			// indexOf returns the first equal element, so equal entries share the position of the
			// first.
			int position = selectedChannels.indexOf(channel);
			boolean isOnline = channel.isPlay();
			boolean openStream = channel.canOpenStream();
			selectedDevices
					.add(new MonitorInfo(did, channelIndex, name, position, nickName, channelSzie, isOnline, openStream));
		}
	}

	/**
	 * Opens the video streams of the current four-channel page.
	 */
	private final void runAutoPlay(boolean oneChannel) {
		int channelCur = channelCurSelected;
		// Four-channel page of the selection, for example channel 6 gives slots 4 to 7. This
		// relies on devices being padded to a multiple of four.
		int pageNumCur = channelCur / 4;
		int numEnd = 0;
		curSelectedMonitor = devices.get(channelCur);
		List<MonitorInfo> openStreamInfos = new ArrayList<MonitorInfo>(4);
		numEnd = (pageNumCur + 1) * 4;
		MonitorInfo info;
		for (int i = pageNumCur * 4; i < numEnd; i++) {
			info = devices.get(i);
			Monitor monitor = info.monitor;
			final String did = monitor.getDID();
			if (monitor != null && !TextUtils.isEmpty(did)) {
				if (info != null && info.openStream) {
					monitorView.setViewVisibility(16000, View.VISIBLE, info.getPosition());
					DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
					openStreamInfos.add(info);
				}
			}
		}
		if (oneChannel) {
			viewOneChannel();
		}
		if (curDeviceInfo != null) {
			// The activity itself listens on channel 10000 of the current device.
			DevicesManage.getInstance().regAVListener(curDeviceInfo.getDid(), 10000, this);
		}
		if (!openStreamInfos.isEmpty()) {
			int index = 0;
			List<ChannelVO> tempCheckedList = new ArrayList<ChannelVO>(1);
			// group the channels of the same device
			for (MonitorInfo selectedChannel : openStreamInfos) {
				ChannelVO channel = new ChannelVO();
				String did = selectedChannel.getDid();
				DeviceInfo deviceInfo = selectedChannel.getDeviceInfo();
				int channelIndex = selectedChannel.monitor.getMchannel();
				channel.did = did;
				channel.size = deviceInfo.getChannelSize();
				channel.name = deviceInfo.getNickName();
				channel.channels.add(channelIndex);
				channel.isMask = deviceInfo.isOpenMask();
				// index counts openStreamInfos, which holds at most four entries, so index / 4 is
				// always 0. Channels are merged per device only on page 0; on later pages a
				// channel is added only when isNotify is set.
				if (index / 4 == pageNumCur) {
					if (tempCheckedList.contains(channel)) {
						tempCheckedList.get(tempCheckedList.indexOf(channel)).channels.add(channelIndex);
					} else {
						tempCheckedList.add(channel);
					}
				}else{
					if (isNotify) {
						tempCheckedList.add(channel);
					}
				}
				index++;
			}

			for (ChannelVO channelVO : tempCheckedList) {
				// Single-channel devices use mask "0"; otherwise getChannel builds one mask from
				// the grouped channel numbers and the device size.
				String mask = "0"; // default mask
				if (channelVO.size > 1) {
					mask = getChannel(channelVO.channels, channelVO.size);
				}

				// Masked devices get a single open call with the combined mask, the others one
				// call per channel number.
				if (channelVO.isMask) {
					openVideoStream(channelVO.did, mask);
				} else {
					for (int chid : channelVO.channels) {
						openVideoStream(channelVO.did, Integer.toString(chid));
					}
				}
			}
			for (MonitorInfo openStreamInfo : openStreamInfos) {
				openStreamInfo.setPlaying(true);
				playDevices.add(openStreamInfo);
			}
		}
		indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
		if(isNotify){
			viewOneChannel();
			isNotify = false;
		}
		// The bitrate timer is created once and then runs every 1500 ms.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new CodeRateTimerTask(), 1500, 1500);
		}

		if (isDefaultLiveVoice) {
			// Message 280 goes out one second later when live voice is on by default.
			handler.sendEmptyMessageDelayed(280, 1000);
		}
		isSupportAudio = true;
		DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(),Integer.toString(curSelectedMonitor.getChannel()));
	}

	private void closeSingleVideoByOnline(MonitorInfo curSelinfo){
		if(curSelinfo != null){
			String did = curSelinfo.getDid();
			if(TextUtils.isEmpty(did)){
				return;
			}
			int item = curSelinfo.getPosition();
			// Recording, the control bar and PTZ are reset only when the closed channel is the
			// selected one.
			if(channelCurSelected == item){
				if (isRecording) {
					if (curSelinfo.isRecording()) {
						DevicesManage.getInstance().stopRecord(did);
					}
					curSelinfo.setRecording(false);
					changeRecordStatus(false);
					isRecording = false;
					monitorView.setViewVisibility(18000, View.GONE, curSelinfo.getPosition());
				}
				if (controlBarView != 20) {
					controlBarView = 20;
					resetControlBarStatus();
				}
				if (isSupportPTZ) {
					curSelinfo.monitor.isPTZCap = false;
					isSupportPTZ = false;
				}
			}
			int channel = curSelinfo.getChannel();
			String channelMask = Integer.toString(channel);
			DevicesManage.getInstance().unregAVListener(did, channel, curSelinfo.monitor);
			// Audio is closed only when it belongs to the selected channel.
			if (isSupportAudio && channelCurSelected == item) {
				isSupportAudio = false;
				changeAudioStatus(false);
				DevicesManage.getInstance().closeAudioStream(did, channelMask);
				DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
				isPlayAudio = false;
			}
			DevicesManage.getInstance().closeVideoStream(did, channelMask);
			// The flag is set just above, so message 180 for this position is always sent, with no
			// delay.
			curSelinfo.isOffLine = true;
			if (curSelinfo.isOffLine) {
				message = Message.obtain();
				message.what = 180;
				message.arg1 = curSelinfo.getPosition();
				message.obj = "";
				handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
			}
			// Clears the last frame data so the closed cell does not keep drawing an old image.
			curSelinfo.monitor.NotDataTime = 0;
			curSelinfo.monitor.m_yuvDatas = null;
			curSelinfo.monitor.clearDrawByBitmap();
			monitorView.setViewVisibility(16000, View.GONE, curSelinfo.getPosition());
			monitorView.setViewVisibility(19000, View.VISIBLE, curSelinfo.getPosition());
			// An obj whose text is "true" switches the cell to the 4G refresh views.
			if(obj != null && "true".equals(obj.toString())){
				is4GRefresh = true;
				monitorView.set4GRefreshTv(21000, curSelinfo.getPosition());
				monitorView.setViewVisibility(20000, View.GONE, curSelinfo.getPosition());
				monitorView.setViewVisibility(22000, View.VISIBLE, curSelinfo.getPosition());
			}else{
				if(curSelinfo.isOutStream){
					monitorView.setRefreshTv(21000, curSelinfo.getPosition(), true);
				}else{
					monitorView.setRefreshTv(21000, curSelinfo.getPosition(), false);
				}
			}
			handler.postDelayed(run,0);
		}
	}

	/**
	 * Syncs the audio button state of the landscape bar and the fragment.
	 */
	private final void changeAudioStatus(boolean isOpened) {
		// The fragment follows only when the landscape control reports a change.
		if (landSpaceViewControl.changeAudioStatus(isOpened)) {
			liveChooseFragment.changeAudioStatus(isOpened);
		}
	}

	/**
	 * Syncs the recording state of the landscape bar and the fragment.
	 */
	private final void changeRecordStatus(boolean isRecording) {
		showOrHideRecording(isRecording);
		int result = landSpaceViewControl.changeRecordStatus(isRecording);
		// Result 0 means recording started and 1 means it stopped; any other value shows no toast.
		switch (result) {
		case 0:
			liveChooseFragment.startVideoImage();
			showToast(R.string.record_ing);
			break;
		case 1:
			liveChooseFragment.stopVideoImage();
			showToast(R.string.stoprecord);
			break;
		default:
			break;
		}
	}

	/**
	 * Syncs the PTZ button state and shows or hides the PTZ controls.
	 */
	private void changePtzStatus(boolean isSelected) {
		// The fragment and the PTZ views are updated only when the landscape control reports a
		// change.
		if (landSpaceViewControl.changePtzStatus(isSelected)) {
			liveChooseFragment.changePtzStatus(isSelected);
			showPtz(isSelected);
		}
	}

	/***
	 * Shows or hides the PTZ controls.
	 */
	private final void showPtz(boolean isSelected) {
		// The speed is read before the controls are shown.
		getPtzSpeed();
		if (isSelected) {
			if (fullScreen) { // full screen uses the rocker instead of the popup
				if (ptzBean.isShowPtzControl()) {
					landSpaceViewControl.moveRockerView(rockerView);
				}
				// In full screen the popup is closed so only the rocker stays.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				showPTZDialog(false);

			} else {
				rockerView.setVisibility(View.GONE);
				showPTZDialog(true);
			}
		} else {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			rockerView.setVisibility(View.GONE);
			showPTZDialog(false);
		}
	}
	
	/**
	 * APPUIVersion 2 uses the AF popup anchored to the bottom of monitorContent. Every other case,
	 * including a null ptzDevCap, falls back to ptzDialog.
	 */
	private void showPTZDialog(boolean show) {
		if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
			if(afPTZPopupWindow != null){
				if(show){
					afPTZPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
					int popHeight = BasePopupWindow.prepareBottomPopupForAndroid16(LiveOrBackActivity.this, afPTZPopupWindow, afPTZPopupWindow.getContentView(), monitorContent);
					afPTZPopupWindow.showAtLocation(monitorContent, Gravity.BOTTOM, 0, -popHeight);
				}else{
					afPTZPopupWindow.dismiss();
				}
			}
		} else {
			if(ptzDialog != null) {
				if(show){
					ptzDialog.show();
				}
				else{
					ptzDialog.dismiss();
				}
			}
		}
	}
	
		
	/**
	 * The fragment is updated only when the landscape control reports a change, which keeps both
	 * views in step.
	 */
	private void changeQualityStatus(boolean show){
		if(landSpaceViewControl.changeQualityStatus(show)){
			liveChooseFragment.changeQualityStatus(show);
		}	
	}
	
	private void changePlaybackAudioStatus(boolean selected) {
		if(landSpaceViewControl.setSelected(R.id.iv_playback_sound_land, selected)){
			playBackChooseFragment.changeAudioStatus(selected);
		}
	}
	
	private void changePlaybackQualityStatus(boolean show){
		playBackChooseFragment.changeQualityStatus(show);	
	}
	
	private void autoConnect(MonitorInfo monitorInfo) {
		int position = monitorInfo.getPosition();
		// A position already listed gets no second delayed message, but the device status check
		// still runs on every call.
		if(!offLineDidPositions.contains(position)){
			offLineDidPositions.add(position);
			monitorView.setViewVisibility(19000, View.GONE, position);
			monitorView.setViewVisibility(16000, View.VISIBLE, position);
			Message message = Message.obtain();
			message.what = 160;
			message.arg1 = position;
			// Message 160 carries the position in arg1 and fires after 8000 ms.
			handler.sendMessageDelayed(message, 8000);
		}
		DeviceUtils.checkDeviceStatus(monitorInfo.getDid());
	}
	
	/**
	 * Only channel "0" video is closed, and PTZ state and listeners are left in place. isPlayAudio
	 * is kept so that openWhenReLogin can restore audio decoding.
	 */
	private void closeWhenRelease() {
		if(isRecording){
			if(curSelectedMonitor.isRecording()){
				DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			}
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);		
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE,curSelectedMonitor.getPosition());
		}
		if(isSupportAudio){
			isSupportAudio = false;
			DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
		}
		DevicesManage.getInstance().closeVideoStream(curDeviceInfo.getDid(), "0");
	}
	
	/**
	 * Audio is always reopened here. Decoding resumes only if playback audio was on before the
	 * release.
	 */
	private void openWhenReLogin() {
		openVideoStream(curDeviceInfo.getDid(), "0");
		isSupportAudio = true;
		DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
		if(isPlayAudio){
			DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
		}
	}
	
	private void closeAllVideo(boolean needClearView,boolean isInitView) {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		// The grid is forced back to FOUR first, so the placeholder rebuild below matches the
		// four-cell layout.
		if(channelType != ChannelType.FOUR){
			channelType = ChannelType.FOUR;
			modeChange(ChannelType.FOUR);
		}
		// Recording is stopped before the video streams close. The flag is cleared even when the
		// monitor had already stopped recording.
		if(isRecording){
			if(curSelectedMonitor.isRecording()){
				DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			}
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);		
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE,curSelectedMonitor.getPosition());
		}
		if(isSupportPTZ){
			curSelectedMonitor.monitor.isPTZCap=false;
			isSupportPTZ = false;
			changePtzStatus(false);
		}
		if(isSupportAudio){
			isSupportAudio = false;
			DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
			changeAudioStatus(false);
			DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			isPlayAudio = false;
		}
		// The last decoded frame is saved before the loop below closes the streams and clears the
		// monitors. Doing it after would find no frame data.
		if(checkCurrentItemStatus(channelCurSelected)){
			if(curSelectedMonitor.monitor.m_yuvDatas!=null){
				screenShotsByDevice(this,curSelectedMonitor.getDid(), getCurChannnel(), Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());
			}
		}
		// The stream event subscription only exists for devices with more than one channel, and
		// the counters are reset with it.
		if (eventSub&&this.curDeviceInfo.getChannelSize() > 1) {
			eventSub = false;
			clientSum = 0;
			streamSum = 0;
			DevicesManage.getInstance().eventUnSubscribe(
					this.curDeviceInfo.getDid(), "realstreamevent", "");
		}
		
		for (MonitorInfo deviceInfo : playDevices) {
			String did = deviceInfo.getDid();
			int channel = deviceInfo.getChannel();
			DevicesManage.getInstance().unregAVListener(did, channel, deviceInfo.monitor);
			DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
			deviceInfo.monitor.clearDrawByBitmap();
			deviceInfo.clear();
		}
		// A single-channel device registers the activity itself as listener on channel 10000, so
		// it is unregistered separately.
		if(null!=curDeviceInfo&&1==curDeviceInfo.getChannelSize()){
			DevicesManage.getInstance().unregAVListener(this.curDeviceInfo.getDid(), 10000,this);
		}
		if(!isScreenOriatationPortrait(LiveOrBackActivity.this)){
			landscapeScreen();
		}
		// Empty MonitorInfo placeholders, one per cell, are rebuilt so that curSelectedMonitor
		// always points at a real entry.
		if(needClearView){			
			channelCurSelected = 0;	
			channelTotal = 4;	
			devices.clear();
			monitorContent.removeAllViews();
			monitorView = new MonitorView(this);
			codeRateUpdateTime = 10.0f;
			for(int i=0; i<channelTotal; i++){
				devices.add(new MonitorInfo("",0,"",i));
			}		
			if(isInitView){
				openNoDataPlay();
			}
			curSelectedMonitor = devices.get(channelCurSelected);
			// With channelTotal fixed at 4 this gives page 0 of 4 / 4 = 1 page.
			indicatorsView.setPageInfo(channelCurSelected, channelTotal / 4);
		}
		// These lists are cleared last because the loop above still iterates playDevices.
		playDevices.clear();
		totalDevices.clear();
		selectedDevices.clear();
	}
	
	/**
	 * postion must be below devices.size(). Only an empty list is handled, and it returns false.
	 */
	private final boolean checkCurrentItemStatus(int postion) {
		if(devices.size() < 1){
			return false;
		}
		MonitorInfo mi = devices.get(postion);
		return (mi != null && mi.isPlaying() && !mi.isOffLine);
	}
	
	/**
	 * On success this only sends the SAVE_DEVICE_SNAPSHOT_SUCCESS broadcast with the DID and shows
	 * no toast. A failed save is silent.
	 */
	private static final void screenShotsByDevice(Context context, String did,
			int position, final Bitmap bitmap, String nickName) {
		// 是否有SD卡
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(context,
					context.getString(R.string.tips_no_sdcard));
			return;
		}

		if (MediaManager.saveScreenShotByDevice(context, did, position, bitmap,
				nickName)) {
			Intent intent = new Intent();
			intent.putExtra("DID", did);
			intent.setAction("SAVE_DEVICE_SNAPSHOT_SUCCESS");
			MyApplication.app.sendBroadcast(intent);
		}
	}
	
	/**
	 * The result of delete is ignored, so a missing file produces no error.
	 */
	public static final void deleteImageByPath(String path){
		File file=new File(path);
		file.delete();
	}
	
	/**
	 * This assumes createFourMonitor returns at least channelTotal monitors, one for each device
	 * slot.
	 */
	private void openNoDataPlay(){
		if(!this.devices.isEmpty() && this.devices.get(0).monitor == null){		
			List<Monitor> monitors = monitorView.createFourMonitor(monitorContent, devices,channelCurSelected,channelTotal);
			for (int i = 0; i < channelTotal; i++) {
				devices.get(i).monitor = monitors.get(i);
			}
			touchOperateListener(monitors);
		}
	}

	/**
	 * Unlike closeAllVideo, modeChange runs here before channelType is updated. The chosen mode is
	 * also remembered in isInitMode.
	 */
	private void closeAllVideoByInitMode(boolean needClearView,ChannelType mode,boolean isInitView) {
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(channelType != mode){
			modeChange(mode);
			channelType = mode;
			isInitMode = mode;
		}
		if(isRecording){
			if(curSelectedMonitor.isRecording()){
				DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			}
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);		
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE,curSelectedMonitor.getPosition());
		}
		if(isSupportPTZ){
			curSelectedMonitor.monitor.isPTZCap=false;
			isSupportPTZ = false;
			changePtzStatus(false);
		}
		if(isSupportAudio){
			isSupportAudio = false;
			DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
			changeAudioStatus(false);
			DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			isPlayAudio = false;
		}
		if(checkCurrentItemStatus(channelCurSelected)){
			if(curSelectedMonitor.monitor.m_yuvDatas!=null)
			screenShotsByDevice(this,curSelectedMonitor.getDid(), getCurChannnel(), Monitor.convertBitmap(curSelectedMonitor.monitor.m_yuvDatas, curSelectedMonitor.monitor.m_width, curSelectedMonitor.monitor.m_height), curSelectedMonitor.getNickName());	
		}
		if (eventSub&&this.curDeviceInfo.getChannelSize() > 1) {
			eventSub = false;
			clientSum = 0;
			streamSum = 0;
			DevicesManage.getInstance().eventUnSubscribe(
					this.curDeviceInfo.getDid(), "realstreamevent", "");
		}
		
		for (MonitorInfo deviceInfo : playDevices) {
			String did = deviceInfo.getDid();
			int channel = deviceInfo.getChannel();		
			DevicesManage.getInstance().unregAVListener(did, channel, deviceInfo.monitor);
			DevicesManage.getInstance().closeVideoStream(did, Integer.toString(channel));
			deviceInfo.monitor.clearDrawByBitmap();
			deviceInfo.clear();
		}
		if(needClearView){			
			channelCurSelected = 0;	
			codeRateUpdateTime = 10.0f;
			// Only NINE and HEX change channelTotal here. Any other mode keeps the value left from
			// the previous layout.
			if(mode == ChannelType.NINE){
				channelTotal = 9;
			}else if(mode == ChannelType.HEX){
				channelTotal = 16;
			}
			devices.clear();
			monitorContent.removeAllViews();
			monitorView = new MonitorView(this);
			for(int i=0; i<channelTotal; i++){
				devices.add(new MonitorInfo("",0,"",i));
			}		
			if(isInitView){
				openNoDataPlayByInitMode(mode);
			}
			curSelectedMonitor = devices.get(channelCurSelected);			
			// channelCurSelected was just reset to 0, so this always sets page 0 of 1: a nine or
			// sixteen grid shows as a single page.
			indicatorsView.setPageInfo(channelCurSelected/channelTotal, channelTotal / channelTotal);
		}
		playDevices.clear();
		totalDevices.clear();
		selectedDevices.clear();
	}
	
	/**
	 * Only NINE and HEX produce monitors, so mode is expected to be one of them. Nothing is built
	 * when the first slot already has a monitor, which keeps repeated calls from stacking grids.
	 */
	private void openNoDataPlayByInitMode(ChannelType mode){
		if(!this.devices.isEmpty() && this.devices.get(0).monitor == null){		
			List<Monitor> monitors = null;
			if(mode == ChannelType.NINE){
				monitors = monitorView.createNineMonitor(monitorContent, devices,channelCurSelected,channelTotal);
			}else if(mode == ChannelType.HEX){
				monitors = monitorView.createHexMonitor(monitorContent,devices,channelCurSelected,channelTotal);
			}			
			for (int i = 0; i < channelTotal; i++) {
				this.devices.get(i).monitor = monitors.get(i);
			}
			touchOperateListener(monitors);
		}
	}
	
	private void screenShots(final Context context, String did, int position, final Bitmap bitmap, final String nickName) {
		// 是否有SD卡
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			showToast(R.string.tips_no_sdcard);
			return;
		}
		
		// observeOn is placed before map, so only the emission of the bitmap starts on the io
		// scheduler. Both the scaling and saveBitmap run on the main thread, and saveBitmap needs
		// that because it touches views.
		Observable.just(bitmap).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).map(new Function<Bitmap, Bitmap>() {
					@Override
					public Bitmap apply(Bitmap b) throws Exception {
						Bitmap bitmap = b;
						if (bitmap != null) {
							if (cap != null) {
								if (cap.AppUISnapshotSupport && cap.ResList != null) {
									// The loop does not stop after a match. If a later entry's
									// source size equals the already scaled size, the bitmap is
									// scaled again.
									for (Resolution resolution : cap.ResList) {
										if (resolution.getSrcWidth() == bitmap.getWidth()
												&& resolution.getSrcHeight() == bitmap.getHeight()) {
											bitmap = MediaManager.scaleImage(bitmap, resolution.getDstWidth(),
													resolution.getDstHeight());
										}
									}
								}
							}
						}
						return bitmap;
					}
				})
				.subscribe(new Consumer<Bitmap>() {
					@Override
					public void accept(Bitmap b) throws Exception {
						saveBitmap(context, did, position, b, nickName);
					}
				});
	}
	
	private void saveBitmap(final Context context, final String did, final int position, final Bitmap bitmap, final String nickName){
		if(MediaManager.saveScreenShot(context, did, position, bitmap, nickName)){
			iv_capture_click.setVisibility(View.VISIBLE);			
			final ImageView iv = new ImageView(this);
			// The preview covers one grid cell. For example, a 1080 px wide container in NINE mode
			// gives a 360 px wide preview. When mLastPosition is 1, or for ONE mode, it fills the
			// container.
			LayoutParams params = mLastPosition == 1 ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT):
				(channelType == ChannelType.FOUR ? new LayoutParams(rlMonitorContent.getMeasuredWidth() / 2, rlMonitorContent.getMeasuredHeight() / 2) : 
					(channelType == ChannelType.NINE ? new LayoutParams(rlMonitorContent.getMeasuredWidth() / 3, rlMonitorContent.getMeasuredHeight() / 3) : 
						(channelType == ChannelType.HEX ? new LayoutParams(rlMonitorContent.getMeasuredWidth() / 4, rlMonitorContent.getMeasuredHeight() / 4) :  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))));
			// The capture marker is one fifth of the container in each dimension.
			LayoutParams ivParams = new LayoutParams(rlMonitorContent.getMeasuredWidth() / 5, rlMonitorContent.getMeasuredHeight() / 5);
			iv_capture_click.setLayoutParams(ivParams);
			iv.setLayoutParams(params);					
			iv.setImageBitmap(bitmap);
			iv.setPadding(m_padding, m_padding, m_padding, m_padding);
			rlMonitorContent.addView(iv);
			setAnim(iv);
			if(liveChooseFragment != null && liveChooseFragment.mllCapture != null) {
				liveChooseFragment.mllCapture.setEnabled(false);
			}
			// The capture button stays disabled for 3000 ms, until the preview is removed. Both
			// places check for null because the fragment or its button may not exist.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					iv_capture_click.setVisibility(View.GONE);
					rlMonitorContent.removeView(iv);
					if(liveChooseFragment !=null && liveChooseFragment.mllCapture != null) {
						liveChooseFragment.mllCapture.setEnabled(true);
					}
				}
			}, 3000);	
			showToast(R.string.tips_snapshot_ok);
		}else{
			showToast(R.string.tips_snapshot_failed);
		}
	}

	private void  setAnim(ImageView iv) {
		AnimationSet as = new AnimationSet(true);
		// mLastPosition == 1 wins over channelType, so that case always uses the single-pane
		// shrink whatever the grid is.
		if (mLastPosition == 1) { //设置切换单画面动画
			// Scale pivot is the view's bottom-left corner (x 0, y 1 of its own size), so the
			// image shrinks toward that corner. The factor grows with grid size: 0.2 for one or
			// four-pane exit, 0.4, 0.6, 0.8.
			as.addAnimation(new ScaleAnimation(1, 0.2f, 1, 0.2f,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1));
		} else {
			if (channelType == ChannelType.FOUR) { //设置切换四画面动画
				as.addAnimation(new ScaleAnimation(1, 0.4f, 1, 0.4f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1));
				if (channelCurSelected == 1) { //界面是二
					// TranslateAnimation arguments are fromX, toX, fromY, toY, each in multiples
					// of the view's own size unless marked RELATIVE_TO_PARENT. Here the view
					// starts one width right at y 0 and ends at x 0, one height down.
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1));
				} else if (channelCurSelected == 2) { //三画面 RELATIVE_TO_PARENT
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 1));
				} else if (channelCurSelected == 3) { //四画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 1));
				} else { // 一画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1));
				}
			} else if (channelType == ChannelType.NINE) { //设置切换九画面动画
				as.addAnimation(new ScaleAnimation(1, 0.6f, 1, 0.6f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1));
				if (channelCurSelected == 1) { //界面是二
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 2) { //三画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 3) { //四画面
					// For example, channel 3 in the nine-pane grid starts at x 0, y 1 and ends at
					// x 0, y 2 view sizes.
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 4) { //五画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 5) { // 六画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 6) { //七画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 7) { //八画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 2));
				} else if (channelCurSelected == 8) { //九画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 2));
				} else { // 一画面
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2));
				}
			} else if (channelType == ChannelType.HEX) {	//切换 16分屏动画
				as.addAnimation(new ScaleAnimation(1, 0.8f, 1, 0.8f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1));
				if (channelCurSelected == 1) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 2) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 3) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 3,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 4) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 5) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 6) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 7) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 3,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 8) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 9) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 10) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 11) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 3,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 12) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 3,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 13) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 14) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 1,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else if (channelCurSelected == 15) {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 2,
							Animation.RELATIVE_TO_SELF, 3));
				} else {
					as.addAnimation(new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 3));
				}
			} else { // 当前是一画面分屏
				as.addAnimation(new ScaleAnimation(1, 0.2f, 1, 0.2f,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1));
			}
		}
		// Runs for 1000 ms; fillAfter keeps the final scale and offset instead of snapping back.
		as.setDuration(1000);
		as.setFillAfter(true);
		iv.setAnimation(as);
	}

	//时间轴视频截屏
	public static final void screenShotsByVideo(Context context, String did, int currentChannel, Bitmap screenshot, String fileNames){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//保存截图
			if (!MediaManager.saveScreenShotByVideo(context,did, currentChannel, screenshot, fileNames, "")) {
				ToastUtil.showToast(context,context.getString(R.string.tips_snapshot_failed));
			}
		} else {
			ToastUtil.showToast(context,context.getString(R.string.tips_no_sdcard));
		}
	}

	//时间轴视频截屏
	public static final void screenShotsByVideo2(Context context, String did, int currentChannel, Bitmap screenshot, String fileNames, String startTime){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//保存截图
			if (!MediaManager.saveScreenShotByVideo(context,did, currentChannel, screenshot, fileNames, startTime)) {
				ToastUtil.showToast(context,context.getString(R.string.tips_snapshot_failed));
			}
		} else {
			ToastUtil.showToast(context,context.getString(R.string.tips_no_sdcard));
		}
	}

	/**
	 * 音频播放和关闭
	 */
	private void controlLiveSound(boolean isChicked) {
		if (isPlayAudio) {
			// 1, 播放状态-->静音
			isPlayAudio = false;
			if (isChicked) {
				showToast(R.string.closesound);
			}
			DevicesManage.getInstance().closeAudioDecode(curSelectedMonitor.getDid());
			changeAudioStatus(false);
			handler.sendEmptyMessageDelayed(404,4000);
		} else {
			// 2, 静音状态-->播放
			isPlayAudio = true;
			if (isChicked) {
				showToast(R.string.opensound);
			}
			// Remembers which channel audio was opened on. isChicked only decides whether a toast
			// is shown; the decoder switch happens either way.
			channelSupportAudio = channelCurSelected;
			DevicesManage.getInstance().openAudioDecode(curSelectedMonitor.getDid());
			changeAudioStatus(true);
		}
	}

	private void  handlerRecordByPermission() {
		if (checkCurrentItemStatus(channelCurSelected)) {
			if (isCanRecord) {
				long newTime = System.currentTimeMillis();
				// Portrait taps within 5000 ms of the last record tap are refused with a toast.
				// lastClickTime is shared with the landscape handler, which uses 3000 ms and
				// ignores early taps silently.
				if (newTime - lastClickTime < 5000) {
					showToast(R.string.recording_time_short);
					return;
				}
				lastClickTime = newTime;
				// 1,控制栏的显示与隐藏
				if (controlBarView == 10) {// 隐藏
					controlBarView = 20;
					// 4秒钟后自动隐藏
					handler.sendEmptyMessageDelayed(405,4000);
				}

				// 2,重置控制栏显示状态
				resetControlBarStatus();
				// 3,判断是否开启录像
				singleRecording();
			}
		} else {// 4G下不能录像
			// The record tap only gives feedback when is4GClose is set; otherwise a busy channel
			// ignores it quietly.
			if (is4GClose) {
				ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
			}
		}
	}

	//横屏点击录像
	private void  handlerLandRecordByPermission() {
		if (checkCurrentItemStatus(channelCurSelected)) {
			if (isCanRecord) {
				long newTime = System.currentTimeMillis();
				if (newTime - lastClickTime >= 3000 ) {
					lastClickTime = newTime;
					// 判断是否开启录像
					singleRecording();
				}
			}
		} else {
			if (is4GClose) {
				ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
			}
		}
	}

	/**
	 * 录像
	 */
	private void singleRecording() {
		// 操作本地设备 不走此方法了
		if (curSelectedMonitor.getDeviceInfo() == null) {
			return;
		}
		if (isRecording) {
			// 1,停止录像--正在录像
			DevicesManage.getInstance().stopRecord(curSelectedMonitor.getDid());
			curSelectedMonitor.setRecording(false);
			changeRecordStatus(false);
			isRecording = false;
			monitorView.setViewVisibility(18000, View.GONE, curSelectedMonitor.getPosition());
			// 4秒钟后自动隐藏
			handler.sendEmptyMessageDelayed(405,4000);
		} else {
			// 2,开始录像--没有录像
			changeRecordStatus(true);
			isRecording = true;
			monitorView.setViewVisibility(18000, View.VISIBLE, curSelectedMonitor.getPosition());
			curSelectedMonitor.setRecording(true);
			String path = MediaManager.recordPrepareProtocol(this, curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), curSelectedMonitor.getNickName());
			boolean is4G = false;
			// attr3 must be empty, "null" or an integer string here, since Integer.parseInt throws
			// on anything else. This first test sets is4G when the device is not shared, the Wi-Fi
			// name contains "ZWAP", or attr3 is 0 or more.
			if(!curDeviceInfo.isDeviceShared || NetworkUtils.getWifiName(mContext).contains("ZWAP") || (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3())>=0)) {
				is4G = true;
			}
			// Overrides the test above: a positive attr3 off a "ZWAP" network turns is4G back off
			// unless list holds "5". The order matters, because this check must run last to win.
			if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3())&&Integer.parseInt(curDeviceInfo.getAttr3())>0 && !list.contains("5")) {
				is4G = false;
			}
			DevicesManage.getInstance().startRecord(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), path,is4G, new OnMp4ConvertOver() {
				@Override
				public void onProgress(int i) {
				}

				@Override
				public void onSuccess(final String savePath) {
					// The Mp4 hand-off runs on its own thread so the conversion callback is not
					// held up by sharing the file.
					new Thread(new Runnable() {
						@Override
						public void run() {
							shareMp4ToSystem(savePath);
						}
					}).start();
				}

				@Override
				public void onFail() {
					showToast(R.string.record_fail);
					LogUtils.e("live_", "startRecord onFail");
				}
			});
			// 强制I帧
			if (curSelectedMonitor.getDid().startsWith("p6s---")) {
				P2PNewDevProtocol.getInstance().remoteForceIFrame(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel());
			} else {
				String cmd = String.format("PUT /System/%s/RemoteForceIFrame", (curSelectedMonitor.getChannel() + 1));
				DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), cmd, "");
			}
		}
	}


	/**
	 * 云台控制开关
	 */
	private void resetPTZControl() {
		if (!isSupportPTZ) {
			// 1,判断是否全屏 控制栏显示还是隐藏
			controlBarView = 0x32;
			// PTZ needs a single pane. A four-pane view switches through viewOneChannel, any other
			// through viewOneChannelbyInitMode.
			if (channelType == ChannelType.FOUR) {
				viewOneChannel();
			} else {
				viewOneChannelbyInitMode();
			}
			curSelectedMonitor.monitor.isPTZCap = true;
			isSupportPTZ = true;
			if (isScreenOriatationPortrait(this)) {
				ptzControl(0x04);
			} else {
				ptzControlLand(0x04);
			}
		} else {
			// 1,判断是否全屏 控制栏显示还是隐藏
			controlBarView = 0x14;
			curSelectedMonitor.monitor.isPTZCap = false;
			isSupportPTZ = false;
			if (isScreenOriatationPortrait(this)) {
				closeOperateFocus();
			} else {// 横屏
				closeOperateFocusLand();
				//收起PTZ控制栏 4秒钟后自动隐藏
				handler.sendEmptyMessageDelayed(404,4000);
			}
		}
		// Runs on both branches so the bar always matches the new PTZ state.
		resetControlBarStatus();
	}

	/**
	 * 查询画质
	 */
	private void queryVideoQuality(MonitorInfo monitorInfo) {
		// Quality cannot be changed while recording. The toast is shown and the bar is left
		// untouched.
		if (isRecording) {
			showToast(R.string.record_ing);
			return;
		}
		// A second tap on the quality button returns to the default bar instead of querying again.
		if (controlBarView != 0x0a) {
			controlBarView = 0x0a;
			// 做查询
			// 1,如果云台显示正在操作中，则隐藏。
			if (isSupportPTZ) {
				curSelectedMonitor.monitor.isPTZCap = false;
				isSupportPTZ = false;
				if (isScreenOriatationPortrait(this)) {
					closeOperateFocus();
				} else {
					closeOperateFocusLand();
				}
			}
			showLoadingDialog(false);
			String did = monitorInfo.getDid();
			int channel = monitorInfo.getChannel();
			// The query answer arrives asynchronously. The loading dialog shown above stays until
			// that reply is handled.
			DevicesManage.getInstance().getDeviceImageQuality(did, Integer.toString(channel));
		} else {
			controlBarView = 20;
			// 4秒钟后自动隐藏
			handler.sendEmptyMessageDelayed(405,4000);
		}
		resetControlBarStatus();
	}


	/**
	 * 重置控制栏状态
	 */
	private void resetControlBarStatus() {
		// Values with no case here, such as 0, leave every layout as it was.
		switch (controlBarView) {
			case 20: // 默认控制栏
				qualityLLayout.setVisibility(View.GONE);
				// The mode row is shown only for devices with more than one channel; with one
				// channel its visibility is left unchanged.
				if(curDeviceInfo.getChannelSize()>1){
					modeLLayout.setVisibility(View.VISIBLE);
				}
				mPlaybackBar.setVisibility(View.GONE);
				ircutlayout.setVisibility(View.GONE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(false);
				changePlaybackQualityStatus(false);
				playbackQualityLLayout.setVisibility(View.GONE);
				break;
			case 30: // 回放控制
				qualityLLayout.setVisibility(View.GONE);
				modeLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.VISIBLE);
				ircutlayout.setVisibility(View.GONE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(false);
				changePlaybackQualityStatus(false);
				playbackQualityLLayout.setVisibility(View.GONE);
				mRuleView.setVisibility(View.VISIBLE);
				break;
			case 31: // 回放画质
				qualityLLayout.setVisibility(View.GONE);
				modeLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.VISIBLE);
				ircutlayout.setVisibility(View.GONE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(false);
				changePlaybackQualityStatus(true);
				playbackQualityLLayout.setVisibility(View.VISIBLE);
				mRuleView.setVisibility(View.GONE);
				break;
			// Cases 40 and 50 do not touch playbackQualityLLayout or mRuleView, so those keep
			// whatever an earlier state set.
			case 40: // 开关NightMode,盒子协议是ircut
				qualityLLayout.setVisibility(View.GONE);
				modeLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.GONE);
				ircutlayout.setVisibility(View.VISIBLE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(false);
				changePlaybackQualityStatus(false);
				break;
			case 50: // PTZ
				qualityLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.GONE);
				ircutlayout.setVisibility(View.GONE);
				// 横屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
					// 判断云台的Zoom和Focus是否显示
					if (cap != null && "true".equalsIgnoreCase(cap.isShakingHead)) {
						landSpaceViewControl.showOrHideZoom(View.GONE);
						landSpaceViewControl.showOrHideFocus(View.GONE);
					} else {
						if (curDeviceInfo != null && curDeviceInfo.isShakingHead) {
							landSpaceViewControl.showOrHideZoom(View.GONE);
							landSpaceViewControl.showOrHideFocus(View.GONE);
						}
					}
					// 固件不支持数字变焦时隐藏电子变倍的按钮
					if (ptzBean != null && !ptzBean.isShowDigitZoom()) {
						landSpaceViewControl.showOrHideElectronicZoom(View.GONE);
					}
				}
				changePtzStatus(true);
				changeQualityStatus(false);
				changePlaybackQualityStatus(false);
				break;
			case 0x0a: // 画质控制
				qualityLLayout.setVisibility(View.VISIBLE);
				modeLLayout.setVisibility(View.GONE);
				mPlaybackBar.setVisibility(View.GONE);
				ircutlayout.setVisibility(View.GONE);
				// 全屏下的状态
				if (fullScreen) {
					landSpaceViewControl.resetControlBarStatus(controlBarView);
				}
				changePtzStatus(false);
				changeQualityStatus(true);
				changePlaybackQualityStatus(false);
				break;
		}
	}

	private void setImageQuality(int quality) {
		setImageQuality(quality, true);
	}

	/**
	 * 点击的画质
	 */
	private void setImageQuality(int quality, boolean isSave) {
		final String queryQuality = Integer.toString(quality);
		curSelectedMonitor.setQuality(quality);
		// Stored so the reply to the quality change can tell whether a toast is wanted. isSave
		// false applies the quality without persisting it.
		isShowQualityToast = isSave;
		monitorView.setViewVisibility(16000, View.VISIBLE, curSelectedMonitor.getPosition());
		DevicesManage.getInstance().setDeviceImageQuality(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel(), queryQuality);
		if (isSave) {
			saveQuality(curSelectedMonitor, quality);
		}
	}

	/**
	 * Stores the chosen quality per did, channel and account. With no logged-in account nothing is
	 * saved.
	 */
	private void saveQuality(MonitorInfo monitor, int quality) {
		String username = UserUtil.getAccount(mContext);
		if (TextUtils.isEmpty(username)) {
			return;
		}
		QualityDao dao = P6sLiteDatabase.getDatabaseInstance(this).getQualityDao();
		// Query and write both run on the io scheduler, so no database work happens on the calling
		// thread.
		dao.queryQuality(monitor.getDid(), monitor.getChannel(), username).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<QualityBean>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onSuccess(QualityBean qualityBean) {
				// Insert when no row exists, otherwise update only _quality.
				if (qualityBean == null) {
					QualityBean bean = new QualityBean(monitor.getDid(), monitor.getChannel(), username, quality);
					dao.insertQuality(bean);
				} else {
					qualityBean._quality = quality;
					dao.updateQuality(qualityBean);
				}
			}

			@Override
			public void onError(Throwable e) {
				// A failed lookup also inserts, so a missing row ends up inserted whether the
				// query reports it as null or as an error.
				QualityBean bean = new QualityBean(monitor.getDid(), monitor.getChannel(), username, quality);
				dao.insertQuality(bean);
			}
		});
	}

    private void setPlaybackQuality() {
        // The running playback must be closed before it is restarted with curPlaybackStream. The
        // pause flags are then reset on both protocol singletons, so the new stream is not treated
        // as paused by the user.
        DevicesManage.getInstance().playbackClose(mSingleMonitor.getDID(), iPlayBackChannel);
        P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
        P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = false;
        //切换清晰度 把声音关掉
        if (isOpenSound) {
            DevicesManage.getInstance().playAudioClose(mSingleMonitor.getDID(), String.valueOf(iPlayBackChannel), true);
            isOpenSound = false;
            changePlaybackAudioStatus(false);
        }
        mSingleMonitor.m_yuvDatas = null;
        // Every hyphen is stripped from streamPlaybackTime to form the start time. ppcsEndTime is
        // passed unchanged.
        ppcsStartTime = streamPlaybackTime.replace("-", "");
        String date = "all";
        DevicesManage.getInstance().playbackStart(mSingleMonitor.getDID(), iPlayBackChannel, this.curDeviceInfo.getChannelSize(), date, ppcsStartTime, ppcsEndTime, curPlaybackStream);
        // mediaCurState is set to 1 right after playbackStart is requested.
        mediaCurState = 1;
    }

    /**
     * 最高保留一路为HD,并私信设备更新参数
     */
    private void keepOnlyHigh() {
        //查找列表中质量为HD
        for (MonitorInfo monitorInfo : playDevices) {
            // Only the first entry with quality 6 is lowered, and the loop stops there. NVR
            // devices (dtype compared ignoring case) drop to 0, all others to 5. playDevices must
            // be non-null.
            if (monitorInfo.getQuality() == 6) {
                if(curDeviceInfo != null && curDeviceInfo.getDtype() != null && "nvr".equalsIgnoreCase(curDeviceInfo.getDtype())){
                    setImageQuality(monitorInfo,0);
                } else {
                    setImageQuality(monitorInfo,5);
                }
                qualityToastOnce = true;
                break;
            }
        }
    }

    private void setImageQuality(final MonitorInfo monitorInfo, final int quality) {
        setImageQuality(monitorInfo,quality,true);
    }

    /**
     * The quality is stored on the MonitorInfo before it is sent, as a decimal string, e.g. 5
     * becomes "5".
     */
    private void setImageQuality(final MonitorInfo monitorInfo, final int quality, boolean isSave) {
        String s = Integer.toString(quality);
        monitorInfo.setQuality(quality);
        DevicesManage.getInstance().setDeviceImageQuality(monitorInfo.getDid(), monitorInfo.getChannel(), s);
    }

    private void startSpeakImage() {
        mllSpeakAnim.setVisibility(View.VISIBLE);
        mllSpeakAnim.bringToFront();
        mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
        // The cast requires m_fg_speak to be an animation drawable, otherwise a ClassCastException
        // is thrown.
        animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
        animation.start();
    }

    private void stopSpeakImage() {
        mllSpeakAnim.setVisibility(View.GONE);
        // The null check covers stopping before any start. Selecting frame 0 makes the next start
        // begin from the first frame.
        if (animation != null && animation.isRunning()) {
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    private void landscapeScreen() {
        MyApplication.showOrHideFullScreen(LiveOrBackActivity.this, true);//全屏显示
        // Both speak panels are hidden and nvrSpeakIsShow is reset on every orientation change, so
        // the flag matches what is on screen.
        landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);
        ll_speak_nvr.setVisibility(View.GONE);
        nvrSpeakIsShow = false;
        int position = mLastPosition;
        //实时界面横屏
        if (position == 0) {
            fullScreen = true;
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            layoutSmallControl.setVisibility(View.GONE);
            ivPeople.setVisibility(View.GONE);
            ivMotion.setVisibility(View.GONE);
            ivMirror.setVisibility(View.GONE);
            mImgIrcut.setVisibility(View.GONE);
            voice_light_iv.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.GONE);
            // The online count is shown only when at least one client is reported.
            if(clientSum > 0) {
                onlineLayoutLand.setVisibility(View.VISIBLE);
            }

            backScreenLand.setVisibility(View.VISIBLE);

            landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.VISIBLE);

            // In UI version 2 these views are looked up directly, so the layout must contain both
            // ids or setVisibility throws.
            if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
                //横屏off 有人 关闭老式电子变倍 聚焦界面
                View land_ptz_electronic_zoom = findViewById(R.id.land_ptz_electronic_zoom);
                land_ptz_electronic_zoom.setVisibility(View.GONE);
                View land_ptz_focus = findViewById(R.id.land_ptz_focus);
                land_ptz_focus.setVisibility(View.GONE);
                landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.GONE);
            }

            if(channelType == ChannelType.ONE){
                landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.VISIBLE);
            } else {
                landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.GONE);
            }
            showVoiceLight(false);
            showDoubleIrcutForChannel();

            // controlBarView picks the landscape bar: 20 is mode change (shown only for more than
            // one channel), 50 is PTZ, any other value is quality.
            if (controlBarView == 20) {
                if(curDeviceInfo.getChannelSize() > 1){
                    landSpaceViewControl.setVisibility(R.id.land_ll_mode_change, View.VISIBLE);
                }

            } else if (controlBarView == 50) {
                landSpaceViewControl.setVisibility(R.id.land_ptz_control_bar, View.VISIBLE);
                // On single-channel devices the bottom bar is hidden whenever the PTZ or quality
                // bar takes its place.
                if(curDeviceInfo.getChannelSize() == 1){
                    landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
                }

                if (cap != null && !TextUtils.isEmpty(cap.isShakingHead) && "true".equalsIgnoreCase(cap.isShakingHead)) {
                    landSpaceViewControl.showOrHideZoom(View.GONE);
                    landSpaceViewControl.showOrHideFocus(View.GONE);
                }
                //新老版本
                if (ptzBean != null && !ptzBean.isShowDigitZoom()) {//新版
                    landSpaceViewControl.showOrHideElectronicZoom(View.GONE);
                } else {//老版
                    landSpaceViewControl.showOrHideElectronicZoom(View.VISIBLE);
                }
            } else {
                landSpaceViewControl.setVisibility(R.id.land_ll_quality_change, View.VISIBLE);
                if(curDeviceInfo.getChannelSize() == 1){
                    landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
                }
            }

            // ChannelType.ONE matches no branch, so the grid is not resized in single view.
            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }

            if (isSupportPTZ) {
                if (curDeviceInfo.isShakingHead) {
                    landSpaceViewControl.showOrHideZoom(View.GONE);
                    landSpaceViewControl.showOrHideFocus(View.GONE);
                }

                //新老版本
                if (ptzBean != null && !ptzBean.isShowDigitZoom()) {//新版
                    landSpaceViewControl.showOrHideElectronicZoom(View.GONE);
                }

                landSpaceViewControl.setVisibility(R.id.land_showPtz, View.VISIBLE);
                closeOperateFocus();
                // ptzBean is dereferenced here without a null check, so it must be non-null
                // whenever isSupportPTZ is true.
                if (ptzBean.isShowPtzControl()){
                    landSpaceViewControl.moveRockerView(rockerView);
                }
            }
            handler.sendEmptyMessage(14000);

            if(mNightLed != null){
                mNightLed.initLandscape(landSpaceViewControl.getBaseView());
            }
        } else if (position == 1) {
            //回放界面横屏
            fullScreen = true;
            mHeaderBar.setVisibility(View.GONE);
            mModeBar.setVisibility(View.GONE);
            mChooseBar.setVisibility(View.GONE);
            showFullScreen.setVisibility(View.GONE);
            mPlaybackBar.setVisibility(View.GONE);
            mTvchannel.setVisibility(View.GONE);
            mllPlay.setVisibility(View.GONE);
            imgPlaybackSpeed.setVisibility(View.GONE);

            backScreenLand.setVisibility(View.VISIBLE);
            mPlaybackBarLand.setVisibility(View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.iv_playback_sound_land, View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.ll_contro_play_land, View.VISIBLE);
            if (!isObsPlayback && curDeviceInfo != null && (curDeviceInfo.getChannelSize() > 1 || (curDeviceInfo.playbackSpeedSupport && enableSpeedBySDCard))) {
                landSpaceViewControl.setVisibility(R.id.iv_playback_speed_land, View.VISIBLE);
            }
            handler.sendEmptyMessage(14000);
        }

        if (mMobileTrafficTips != null) {
            mMobileTrafficTips.showLand();
        }

        // The zoom layout applies only to live view on devices with a digital multiple.
        if(mDigitalMultiple != null && !isPlayBack) {
            layoutZoom.landscape();
        }
    }

    private void portraitScreen() {
        if(mDigitalMultiple != null && !isPlayBack) {
            layoutZoom.setVisibility(View.VISIBLE);
        }
        MyApplication.showOrHideFullScreen(LiveOrBackActivity.this, false);
        landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.GONE);
        ll_speak_nvr.setVisibility(View.GONE);
        nvrSpeakIsShow = false;
        int position = mLastPosition;
        //实时界面竖屏
        if (position == 0) {
            // The aspect ratio is reset so the portrait layout does not keep the landscape value.
            liveXYRatio = 0.0f;
            fullScreen = false;
            mHeaderBar.setVisibility(View.VISIBLE);
            mModeBar.setVisibility(View.VISIBLE);
            mChooseBar.setVisibility(View.VISIBLE);
            showFullScreen.setVisibility(View.VISIBLE);
            layoutSmallControl.setVisibility(View.VISIBLE);
            if(clientSum > 0) {
                onlineLayout.setVisibility(View.VISIBLE);
            }
            // The per-channel view 17000 follows the small control bar for every channel in
            // devices.
            if (layoutSmallControl.getVisibility() == View.VISIBLE) {
                for (MonitorInfo device : devices) {
                    monitorView.setViewVisibility(17000, View.VISIBLE, device.getChannel());
                }
            } else {
                for (MonitorInfo device : devices) {
                    monitorView.setViewVisibility(17000, View.GONE, device.getChannel());
                }
            }
            // The mirror button is shown only on single-channel devices that report FlipSwitch or
            // a shaking head.
            if (((cap != null && cap.FlipSwitch) || curDeviceInfo.isShakingHead) && curDeviceInfo.getChannelSize() == 1) {
                ivMirror.setVisibility(View.VISIBLE);
            }

            if (curDeviceInfo.getChannelSize() == 1) {
                if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
                    ivPeople.setVisibility(View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.GONE);
                } else {
                    showPeopleTrack();
                }
            }

            if (curDeviceInfo.getChannelSize() == 1 && cap != null && cap.MotionTrack) {
                showMotionTrack();
            }

            showVoiceLight(false);
            showDoubleIrcutForChannel();

            // The one-click alarm button needs single channel, the trigger capability and no AIOT
            // V1 config.
            if(cap != null && cap.oneClickAlarmTrigger && curDeviceInfo.getChannelSize() == 1 && !cap.AIOTConfigV1){
                voice_light_iv.setVisibility(View.VISIBLE);
            }
            onlineLayoutLand.setVisibility(View.GONE);
            backScreenLand.setVisibility(View.GONE);

            landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
            landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.GONE);
            if (controlBarView == 20) {
                landSpaceViewControl.setVisibility(R.id.land_ll_mode_change, View.GONE);
            } else if (controlBarView == 50) {
                landSpaceViewControl.setVisibility(R.id.land_ptz_control_bar, View.GONE);
            } else {
                landSpaceViewControl.setVisibility(R.id.land_ll_quality_change, View.GONE);
            }

            if (isInitMode == ChannelType.FOUR) {
                monitorView.fullScreenView(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.NINE) {
                monitorView.fullScreenViewByNine(channelTotal, fullScreen);
            } else if (isInitMode == ChannelType.HEX) {
                monitorView.fullScreenViewByHex(channelTotal, fullScreen);
            }

            closeOperateFocusLand();

            // isSupportPTZ stays true only when the PTZ bar (50) was the active bar. Returning to
            // portrait from any other bar clears it, so later landscape switches skip the PTZ
            // branch until it is set again.
            if (isSupportPTZ && controlBarView == 50) {
                initPtzDialog();
                changePtzStatus(true);
                isSupportPTZ = true;
            } else {
                changePtzStatus(false);
                isSupportPTZ = false;
            }

            handler.sendEmptyMessage(14000);
            if(mNightLed != null){
                mNightLed.portrait();
            }
        } else if (position == 1) {
            //回放界面竖屏
            fullScreen = false;

            mHeaderBar.setVisibility(View.VISIBLE);
            mModeBar.setVisibility(View.VISIBLE);
            mChooseBar.setVisibility(View.VISIBLE);
            showFullScreen.setVisibility(View.VISIBLE);
            mPlaybackBar.setVisibility(View.VISIBLE);
            if (curDeviceInfo.getChannelSize() > 1) {
                mTvchannel.setVisibility(View.VISIBLE);
            }

            mllPlay.setVisibility(View.VISIBLE);
            if (!isObsPlayback && curDeviceInfo != null && (curDeviceInfo.getChannelSize() > 1 || curDeviceInfo.playbackSpeedSupport)) {
                imgPlaybackSpeed.setVisibility(View.VISIBLE);
            }


            backScreenLand.setVisibility(View.GONE);
            mPlaybackBarLand.setVisibility(View.GONE);
            landSpaceViewControl.setVisibility(R.id.iv_playback_sound_land, View.GONE);
            landSpaceViewControl.setVisibility(R.id.ll_contro_play_land, View.GONE);
            landSpaceViewControl.setVisibility(R.id.iv_playback_speed_land, View.GONE);
            handler.sendEmptyMessage(14000);
        }
        if (mMobileTrafficTips != null) {
            mMobileTrafficTips.showPortrait();
        }

        handler.removeMessages(404);
        handler.sendEmptyMessageDelayed(405, 4000L);
        // Unlike the landscape path, portrait() is called here regardless of mDigitalMultiple or
        // playback.
        layoutZoom.portrait();
    }

    private void startTalkLand() {
        // Repeated taps are ignored.
        if (DoubleClickAble.isPlayDoubleClick()) {
            return;
        }

        // Talking is refused while the device is in power-saving state.
        if (isPsmState) {
            showToast(R.string.power_low);
            return;
        }

        //如果左右音频开启着先关闭
        if (isSupportAudio) {
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        }

        isFullDuplex();

        // A multi-channel device shown in single view talks on its selected channel plus one, e.g.
        // channel 0 is sent as 1. Every other case talks on 0.
        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), (curSelectedMonitor.getChannel() + 1));
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
            // With AppNoAEC the four-argument overload passes false for the last flag. Without it
            // the three-argument overload is used. The other branch always passes !AppNoAEC.
            if(curDeviceInfo.AppNoAEC) {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false, false);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false);
            }
        } else {
            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");

            if (isFullDuplex()) {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), true, !curDeviceInfo.AppNoAEC);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false, !curDeviceInfo.AppNoAEC);
            }
        }

        isSpeakLand = true;

        // The audio icon is shown off while speaking. In full duplex it is switched back on below,
        // otherwise only the speak animation runs.
        landSpaceViewControl.changeSpeakStatus(true);
        landSpaceViewControl.changeAudioStatus(false);

        if (isFullDuplex()) {
            isPlayAudio = true;
            //全双工，更新listener
            liveChooseFragment.isSpeak = true;
            liveChooseFragment.handleFullDuplex(true);
            liveChooseFragment.changeAudioStatus(true);
            landSpaceViewControl.changeAudioStatus(true);
        } else {
            startSpeakImage();
        }

    }



    private void stopTalkLand() {
        if (isSupportAudio) {
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        }
        // Decoding resumes only in full duplex and only if audio was playing before talk.
        if (isFullDuplex() && isPlayAudio) {
            DevicesManage.getInstance().openAudioDecode(curDeviceInfo.getDid());
        }
        isFullDuplex();
        // A multi-channel device in single view stops talk on channel + 1; every other case stops
        // channel 0.
        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), false);
        } else {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            // The flag passed to closeRemoteSpeakStream is true only in full duplex.
            if (isFullDuplex()) {
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
            } else {
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), false);
            }
        }
        isSpeakLand = false;
        landSpaceViewControl.changeSpeakStatus(false);
        liveChooseFragment.changeAudioStatus(isPlayAudio);
        landSpaceViewControl.changeAudioStatus(isPlayAudio);
        // In full duplex the fragment's speak state is reset and its audio button is shown as on.
        if (isFullDuplex()) {
            liveChooseFragment.isSpeak = false;
            liveChooseFragment.handleFullDuplex(false);

            liveChooseFragment.changeAudioStatus(true);
            landSpaceViewControl.changeAudioStatus(isPlayAudio);
        }
    }

    private void hideOrShowLandscape() {
        if (fullScreen) {
            // Nothing changes while the NVR speak panel is visible on a multi-channel device.
            if (curDeviceInfo.getChannelSize() <= 1 || landSpaceViewControl.getVisibility(R.id.ll_speak_nvr_land) != View.VISIBLE) {
                // A visible bar hides unless tag forces it to show.
                if (backScreenLand.getVisibility() == View.VISIBLE && !tag) {

                    closeSpreakLand();
                    backScreenLand.setVisibility(View.GONE);
                    landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_ll_mode_change, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_ptz_control_bar, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_ll_quality_change, View.GONE);

                    // PTZ support is cleared on hide and pushed to the selected monitor so the
                    // rocker stays off.
                    isSupportPTZ = false;

                    if (curSelectedMonitor != null) {
                        curSelectedMonitor.monitor.isPTZCap = (isSupportPTZ);
                    }
                    rockerView.setVisibility(View.GONE);

                    for (MonitorInfo info : devices) {
                        monitorView.setViewVisibility(17000, View.GONE, info.getChannel());
                    }
                } else if (isClicked || isDoubleClicked || tag) {
                    tag = false;
                    backScreenLand.setVisibility(View.VISIBLE);
                    if (clientSum > 0) {
                        onlineLayoutLand.setVisibility(View.VISIBLE);
                    }
                    // Removing before re-posting keeps a single pending message, delayed 4 s from
                    // the latest show.
                    handler.removeMessages(404);
                    handler.sendEmptyMessageDelayed(404, 4000);
                    landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.VISIBLE);
                    if (channelType == ChannelType.ONE) {
                        landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.VISIBLE);
                    } else {
                        landSpaceViewControl.setVisibility(R.id.layout_landspace_control_bar, View.GONE);
                    }
                    landSpaceViewControl.setVisibility(R.id.linear_more_preview, View.GONE);
                    landSpaceViewControl.setVisibility(R.id.land_iv_show_more_preview, View.VISIBLE);
                    landSpaceViewControl.setVisibility(R.id.land_ll_mode_change, View.VISIBLE);

                    resetControlBarStatus();

                    for (MonitorInfo info : devices) {
                        monitorView.setViewVisibility(17000, View.VISIBLE, info.getChannel());
                    }
                    isClicked = false;
                    isDoubleClicked = false;
                }
            }
        } else {
            // This branch runs only when fullScreen is false, so only the small control bar's
            // visibility counts; the bar stays while the voice light or ircut button is selected.
            if ((fullScreen && landSpaceViewControl.getVisibility(R.id.ll_landspace_b_control_bar) == View.VISIBLE
                    || !fullScreen && layoutSmallControl.getVisibility() == View.VISIBLE)
                    && !voice_light_iv.isSelected()
                    && !mImgIrcut.isSelected()
                    && !tag
            ) {
                handler.removeMessages(405);
                layoutSmallControl.setVisibility(View.GONE);
                for (MonitorInfo info : devices) {
                    monitorView.setViewVisibility(17000, View.GONE, info.getChannel());
                }
            } else {
                if (isClicked || isDoubleClicked || tag) {
                    // Pending message and run are dropped before showing so an older delay cannot
                    // act on the fresh bar.
                    handler.removeMessages(405);
                    handler.removeCallbacks(run);
                    tag = false;
                    layoutSmallControl.setVisibility(View.VISIBLE);
                    for (MonitorInfo info : devices) {
                        monitorView.setViewVisibility(17000, View.VISIBLE, info.getChannel());
                    }
                    handler.sendEmptyMessageDelayed(405, 4000);
                    isClicked = false;
                    isDoubleClicked = false;
                }
            }
        }
    }


    private void checkIsAutoPlay() {
        int liveViewsSize = FList.getInstance().getLiveViewsSize();
        // Saved live views are replayed once; the device-management flag picks the path and is
        // then reset.
        if (liveViewsSize > 0) {
            if (FList.isDeviceMenegment()) {

                startAutoPlay(FList.getInstance().getLiveViewLists());

            } else {
                startAutoPlayByHidden(FList.getInstance().getLiveViewLists());
            }
            FList.setDeviceMenegment(false);
        } else {
            initChannelStatus();
        }
    }


    private void startAutoPlayByHidden(List<ChannelInfo> channelInfos) {
        if (channelInfos == null || channelInfos.size() == 0) {
            return;
        }

        // hiddenSelected is used once and reset to 0.
        channelCurSelected = hiddenSelected;
        codeRateUpdateTime = 10;
        hiddenSelected = 0;
        // All lists are emptied before rebuilding so no slot is added twice.
        selectedDevices.clear();
        playDevices.clear();

        totalDevices.clear();
        devices.clear();

        getSelectedDevices(channelInfos);

        totalDevices.addAll(selectedDevices);

        // The saved live views are cleared so they are replayed only once.
        FList.getInstance().clearLiveViews();
        List<MonitorInfo> channels;
        // Any mode other than FOUR or NINE, including null or ONE, builds the sixteen-slot grid.
        if (isInitMode == ChannelType.FOUR) {
            initMonitor();
            channels = new ArrayList(4);
        } else if (isInitMode == ChannelType.NINE) {
            initMonitorNine();
            channels = new ArrayList(9);
        } else {
            initMonitorHex();
            channels = new ArrayList(16);
        }

        if (channelCurSelected > devices.size() - 1) {
            channelCurSelected = selectedDevices.size() - 1;
        }
        codeRateUpdateTime = 10;
        curSelectedMonitor = devices.get(channelCurSelected);
        // Only slots already marked as playing get a listener and a stream.
        for (MonitorInfo selectedDevice : devices) {
            if (!selectedDevice.isPlaying()) {
                continue;
            }

            Monitor monitor = ((MonitorInfo) selectedDevice).monitor;
            String did = monitor.getDID();
            if (monitor != null && !TextUtils.isEmpty(did)) {
                monitorView.setViewVisibility(16000, View.VISIBLE, selectedDevice.getPosition());
                DevicesManage.getInstance().regAVListener(did, monitor.getMchannel(), monitor);
                channels.add(selectedDevice);
            }
        }
        DevicesManage.getInstance().regAVListener(curDeviceInfo.getDid(), 10000, this);

        if (!channels.isEmpty()) {
            // Group the playing channels by device so each device's streams are opened together
            List<ChannelVO> channelVOS = new ArrayList<>();
            for (MonitorInfo channel : channels) {
                ChannelVO channelVO = new ChannelVO();
                String did = channel.getDid();
                DeviceInfo deviceInfo = channel.getDeviceInfo();
                int mchannel = channel.monitor.getMchannel();

                channelVO.did = did;
                channelVO.size = deviceInfo.getChannelSize();
                channelVO.channels.add(mchannel);
                channelVO.isMask = deviceInfo.isOpenMask();

                // contains and indexOf go through ChannelVO.equals, so grouping follows how it
                // compares entries; a match only appends this channel number to the existing
                // entry.
                if (channelVOS.contains(channelVO)) {
                    channelVOS.get(channelVOS.indexOf(channelVO)).channels.add(mchannel);
                } else {
                    channelVOS.add(channelVO);
                }
            }

            for (ChannelVO channelVO : channelVOS) {
                // A single-channel device always opens channel "0"; larger devices pass their
                // grouped channel numbers through getChannel.
                String channel = channelVO.size > 1 ? getChannel(channelVO.channels, channelVO.size) : "0";
                // A masked device opens all grouped channels in one call; otherwise each channel
                // is opened on its own.
                if (channelVO.isMask) {
                    openVideoStream(channelVO.did, channel);
                } else {
                    for (int channel1 : channelVO.channels) {
                        openVideoStream(channelVO.did, Integer.toString(channel1));
                    }
                }
            }

            // Channels are marked playing only after their streams were requested.
            for(MonitorInfo channel:channels){
                playDevices.add(channel);
                channel.setPlaying(true);
            }
        }

        if (isInitMode == ChannelType.FOUR) {
            // Page index is the selected slot divided by the page size, for example slot 5 of 8
            // gives page 1 of 2.
            indicatorsView.setPageInfo(channelCurSelected / 4, channelTotal / 4);
            // A single playing channel switches to the one-channel view.
            if (channels.size() == 1) {
                if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1)
                    DevicesManage.getInstance().regAVListener(curDeviceInfo.getDid(), 10000, this);
                viewOneChannel();
            } else {
                viewFourChannel();
            }
        } else if (isInitMode == ChannelType.NINE) {
            indicatorsView.setPageInfo(channelCurSelected / 9, channelTotal / 9);

            if (channels.size() == 1) {
                viewOneChannelbyInitMode();
            } else {
                viewNineChannel();
            }
        } else if (isInitMode == ChannelType.HEX) {
            indicatorsView.setPageInfo(channelCurSelected / 16, channelTotal / 16);

            if (channels.size() == 1) {
                viewOneChannelbyInitMode();
            } else {
                viewHexChannel();
            }
        }

        // The timer is created once and first runs after 1 s, then every 1.5 s.
        if (mTimer == null) {
            mTimer = new Timer();
            CodeRateTimerTask mTimerTask = new CodeRateTimerTask();
            mTimer.schedule(mTimerTask, 1000, 1500);
        }
        if (isDefaultLiveVoice) {
            handler.sendEmptyMessage(280);
        }
        // The audio stream of the selected monitor is opened even when voice is not on by default.
        isSupportAudio = true;
        DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));

    }

    private void initMonitorNine() {
        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        if (selectedDevices.size() == 0) {
            channelTotal = 9;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }
        } else {
            // Round up to whole pages of nine and fill the rest with empty slots
            int targetNumber = (selectedDevices.size() / 9 + (selectedDevices.size() % 9 == 0 ? 0 : 1)) * 9;
            // For example, 10 selected channels give targetNumber 18, so 8 empty slots are
            // appended.
            channelTotal = targetNumber;
            devices.addAll(selectedDevices);
            for (int i = 0; i < targetNumber; i++) {
                // Empty slots carry their grid index as position, after the selected devices.
                if (selectedDevices.size() <= i) {
                    devices.add(new MonitorInfo("", 0, "", i));
                }
            }
        }

        List<Monitor> monitors = monitorView.createNineMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        // Monitors are bound only when the view built exactly one per slot; otherwise the slots
        // keep whatever monitor they had.
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            // totalDevices holds the selected devices, which sit at the front of devices, so the
            // same index binds the same monitor to both lists.
            for (int i = 0, size = totalDevices.size(); i < size; i++) {
                totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.NINE;
        channelType = isInitMode;
        modeChange(isInitMode);
    }

    private void initMonitorHex() {

        monitorContent.removeAllViews();
        monitorView = new MonitorView(this);
        if (selectedDevices.size() == 0) {
            channelTotal = 16;
            for (int i = 0; i < channelTotal; i++) {
                devices.add(new MonitorInfo("", 0, "", i));
            }
        } else {
            // Round up to whole pages of sixteen and fill the rest with empty slots
            int targetNumber = (selectedDevices.size() / 16 + (selectedDevices.size() % 16 == 0 ? 0 : 1)) * 16;
            // For example, 17 selected channels give targetNumber 32, so 15 empty slots are
            // appended.
            channelTotal = targetNumber;
            devices.addAll(selectedDevices);
            for (int i = 0; i < targetNumber; i++) {
                if (selectedDevices.size() <= i) {
                    devices.add(new MonitorInfo("", 0, "", i));
                }
            }
        }

        List<Monitor> monitors = monitorView.createHexMonitor(monitorContent, devices, channelCurSelected, channelTotal);
        if (monitors.size() == devices.size()) {
            for (int i = 0; i < channelTotal; i++) {
                devices.get(i).monitor = monitors.get(i);
            }
            for (int i = 0, size = totalDevices.size(); i < size; i++) {
                totalDevices.get(i).monitor = monitors.get(i);
            }
        }
        touchOperateListener(monitors);
        isInitMode = ChannelType.HEX;
        channelType = isInitMode;
        modeChange(isInitMode);
    }

    private void initCurrentTime() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1.
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);

        // The English locale keeps the digits ASCII in the date string.
        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
        final int hourDay = c.get(Calendar.HOUR_OF_DAY);
        final int minuteDay = c.get(Calendar.MINUTE);
        // Start time ten minutes before now, unless that would fall on the previous day
        if (minuteDay < 10) {
            if (hourDay > 0) {
                // For example, 14:05 gives a start of 13:55.
                myHour = String.format(Locale.ENGLISH, "%02d", (hourDay - 1));
                myMinute = String.format(Locale.ENGLISH, "%02d", (minuteDay + 50));
            } else {
                // Between 00:00 and 00:09 the start stays at the current time, so it never falls
                // on the previous day.
                myHour = String.format(Locale.ENGLISH, "%02d", hourDay);
                myMinute = String.format(Locale.ENGLISH, "%02d", minuteDay);
            }
        } else {
            myHour = String.format(Locale.ENGLISH, "%02d", hourDay);
            myMinute = String.format(Locale.ENGLISH, "%02d", (minuteDay - 10));
        }
        mTitle.setText(currentDate);
    }

    private void searchRecordMonth(int year, int month) {
        showLoadingDialog();
        if (TextUtils.isEmpty(playBackChannel)) {
            playBackChannel = "all";
        }
        DevicesManage.getInstance().getRecordinfoByMonth(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", Integer.toString(year), Integer.toString(month));
    }

    private void getRecordData(String year, String month, String day) {
        handler.removeMessages(230);
        handler.sendEmptyMessage(220);
        // With fast playback, the stream starts before the record list arrives. Otherwise it
        // starts only after a non-empty list has been parsed (see the success branch). Keep the
        // two paths exclusive, or playbackStart runs twice.
        if (curDeviceInfo.isFastPlayback) {
            startPlayBack();
        }

        errorOtherUser = "";
        DevicesManage.getInstance().getRecordInfoByDay(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(),
                "all", year, month, day, new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(final List<RecordListVO> list) {
                        // A result that arrives after the page paused, or after a switch to cloud
                        // playback, is dropped. This keeps a late SD answer from overwriting the
                        // timeline or restarting SD playback.
                        if (isPause) {
                            return;
                        }

                        if (isObsPlayback) {
                            return;
                        }

                        remoteFileList.clear();
                        if (list != null && !list.isEmpty()) {
                            isNotPlayBack = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The cleaned-up list feeds only remoteFileList and the
                                    // timeline. The playback end time is still taken from the raw
                                    // list, which is assumed to be ordered by time, first start to
                                    // last end.
                                    List<RecordListVO> formatList = PlaybackTimeUtils.remove4SecondsIntervalSdCard(list, 3);
                                    for (RecordListVO remoteFileInfomation : formatList) {
                                        RemoteFile remoteFile = new RemoteFile(TimeUtils.formatP6SToMills(remoteFileInfomation.getStart_time()),
                                                TimeUtils.formatP6SToMills(remoteFileInfomation.getEnd_time()), remoteFileInfomation.getType());

                                        remoteFileList.add(remoteFile);
                                    }

                                    // This value is only kept briefly: startPlayBack rebuilds
                                    // ppcsStartTime from the requested date and myHour, myMinute
                                    // and mySecond. Only ppcsEndTime, the end of the last raw
                                    // record, reaches playbackStart, because startPlayBack fills
                                    // the end only when it is empty.
                                    ppcsStartTime = list.get(0).getStart_time();
                                    ppcsEndTime = list.get(list.size() - 1).getEnd_time();

                                    long startTimeLong = remoteFileList.get(0).getStartT();
                                    long endTimeLong = remoteFileList.get(remoteFileList.size() - 1).getEndT();
                                    // The first and last record times are bounded using the
                                    // requested year, month and day. The results become the start
                                    // and end of the timeline, and the non-zero pair later lets
                                    // controlPlay restart from the stopped state.
                                    startTimeLong = TimeUtils.getPlaybackValidStartTime(startTimeLong, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                                    endTimeLong = TimeUtils.getPlaybackValidEndTime(endTimeLong, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));

                                    startTimeByMills = startTimeLong;
                                    endTimeByMills = endTimeLong;
                                    // The middle of the timeline is the requested date at
                                    // myHour:myMinute:mySecond, zero-padded, for example hour "5"
                                    // becomes "05". Each field must parse as an integer, or
                                    // parseInt throws.
                                    String midTimeString = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
                                            Integer.parseInt(year), Integer.parseInt(month),
                                            Integer.parseInt(day), Integer.parseInt(myHour),
                                            Integer.parseInt(myMinute), Integer.parseInt(mySecond));
                                    middleTimeLong = TimeUtils.formatP6SToMills(midTimeString);

                                    handler.sendEmptyMessage(250);
                                    if (!curDeviceInfo.isFastPlayback) {
                                        startPlayBack();
                                    }
                                }
                            });
                        } else {
                            handleCloudPop();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isNotPlayBack = true;
                                    showCloudWhenNoSD(getResources().getString(R.string.playback_sd_no_video));
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String reason) {
                        if (isPause) {
                            return;
                        }

                        handleCloudPop();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only this exact reason string selects the record-failed message.
                                // Every other failure shows the same no-video message as an empty
                                // list.
                                if ("-1859583996".equals(reason)) {
                                    showCloudWhenNoSD(getResources().getString(R.string.error_other_record_failed));
                                } else {
                                    showCloudWhenNoSD(getResources().getString(R.string.playback_sd_no_video));
                                }
                            }
                        });
                    }
                });


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playBackChooseFragment.showOrHideDownload(curDeviceInfo.isSDCardDownload || curDeviceInfo.isSDCard);
            }
        });
    }

    private void showCloudWhenNoSD(String tips) {
        boolean isSdCloudSupport = DeviceUtils.getSupportCloud(curDeviceInfo);
        boolean enableBuyCloudInPlayback = DeviceUtils.enableBuyCloudInPlayback(curDeviceInfo);

        if (isSdCloudSupport && enableBuyCloudInPlayback) {

            // obsDevChannel must hold an integer string, or parseInt throws before any query is
            // made.
            ObsStatusManager obsStatusManager = new ObsStatusManager(userId, curDeviceInfo.getDid(), "",
                    Integer.parseInt(obsDevChannel));
            obsStatusManager.getObsStatus(curDeviceInfo.deviceId, new ObsStatusCallback() {
                @Override
                public void onResult(int state) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The buy-cloud layout replaces the no-data view only for state 1 or 3
                            // when the SD status is "nodisk". curSDStatus must be non-null here.
                            // Both branches dismiss exitDialog and drop message 230, as the
                            // no-cloud path does.
                            if ((1 == state || 3 == state) && curSDStatus.equals("nodisk")) {
                                CloudOpenViewControl.showNoDataView(mContext, layoutObsBuyLayout, 4);
                                exitDialog.dismiss();
                                handler.removeMessages(230);
                            } else {
                                ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 3);
                                showNoVideoDataTips(tips, true);
                                exitDialog.dismiss();
                                handler.removeMessages(230);
                            }
                        }
                    });
                }
            });
        } else {
            ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 3);
            showNoVideoDataTips(tips, true);
            exitDialog.dismiss();
            handler.removeMessages(230);
        }
    }

    private void getObsState() {
        ObsStatusManager obsStatusManager = new ObsStatusManager(userId, curDeviceInfo.getDid(), "",
                Integer.parseInt(obsDevChannel));
        obsStatusManager.getObsStatus(curDeviceInfo.deviceId, new ObsStatusCallback() {
            @Override
            public void onResult(int state) {
                // The state is stored before the reminder check, so isOsbNotAvailable also sees it
                // later. The popup only appears for a host device whose reminder rule allows it,
                // when not on cloud playback (selectPlayback 1).
                mObsState = state;
                // 满足是主设备且满足提醒规则
                if (DeviceUtils.isHost(curDeviceInfo.attr3) && ReminderManager.shouldShowReminder(mContext, curDeviceInfo.did)) {
                    // 满足当前不在云录播放
                    if (selectPlayback != 1 && isOsbNotAvailable()) {
                        // 展示提醒
                        new TipPopupWindow(mContext, btnSdPlayback).show();
                        // 更新提醒记录
                        ReminderManager.updateReminderRecord(mContext, curDeviceInfo.did);
                    }
                }
            }
        });
    }

    private boolean isOsbNotAvailable() {
        // -1 is the value before any status has been fetched. Both -1 and 0 count as available, so
        // no reminder appears until a real non-zero state arrives.
        return mObsState != -1 && mObsState != 0;
    }

    private void startPlayBack() {
        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
                Integer.parseInt(myYear), Integer.parseInt(myMonth),
                Integer.parseInt(myDay), Integer.parseInt(myHour),
                Integer.parseInt(myMinute), Integer.parseInt(mySecond));
        // The end defaults to 23:59:59 of the same day only when no record list has supplied one.
        if (TextUtils.isEmpty(ppcsEndTime)) {
            ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59",
                    Integer.parseInt(myYear), Integer.parseInt(myMonth),
                    Integer.parseInt(myDay));
        }

        String did = curDeviceInfo.getDid();
        mSingleMonitor.setDID(did);

        mImgPlay.setImageResource(R.drawable.ty_playback_pause);
        landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
        mSingleMonitor.setMchannel(iPlayBackChannel);
        // The monitor is registered on the playback channel and this activity on 10000.
        // stopPlayBack unregisters exactly these two pairs, so change both places together.
        DevicesManage.getInstance().regAVListener(did, iPlayBackChannel, mSingleMonitor);
        DevicesManage.getInstance().regAVListener(did, 10000, this);
        // The stream name curPlaybackStream is only passed when the device supports history
        // streams. Every other device always gets "main".
        if (curDeviceInfo.isHistoryStreamSupport) {
            DevicesManage.getInstance().playbackStart(did, iPlayBackChannel,
                    curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, curPlaybackStream);
        } else {
            DevicesManage.getInstance().playbackStart(did, iPlayBackChannel,
                    curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, "main");
        }
        //开始播放
        mediaCurState = 1;


        // isRemainAudio is consumed once here. It carries an open sound state across a
        // stopPlayBack and startPlayBack reset.
        if (isDefaultBackVoice || isRemainAudio) {
            isRemainAudio = false;
            controlBackSoundByDefault();
        }
    }

    /**
     * This method only stops recording and closes the session. Listeners, mediaCurState, audio and
     * the UI are left as they are, unlike stopPlayBack.
     */
    private void releaseBackWhenLimit() {
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(curDeviceInfo.getDid());
            showToast(R.string.stoprecord);
            isRecording = false;
            showOrHideRecording(isRecording);
            playBackChooseFragment.recordImgChange(isRecording);
            showRecordingToast(isRecording);
            mRuleView.isRecording = isRecording;
            mlandRuleview.isRecording = isRecording;
        }
        String did = curDeviceInfo.getDid();
        DevicesManage.getInstance().playbackClose(did, iPlayBackChannel);
    }

    private void stopPlayBack(boolean isAudioEnable) {
        // Nothing happens if playback never started, meaning the monitor has no DID, or if it is
        // already stopped. This makes repeated calls harmless.
        if (!TextUtils.isEmpty(mSingleMonitor.getDID())) {
            if (mediaCurState != 0) {
                String did = curDeviceInfo.getDid();
                // Recording is stopped before the session is closed, and both timelines are told
                // so they stop drawing the recording mark.
                if (isRecording) {
                    DevicesManage.getInstance().stopRecord(curDeviceInfo.getDid());
                    showToast(R.string.stoprecord);
                    isRecording = false;
                    showOrHideRecording(isRecording);
                    playBackChooseFragment.recordImgChange(isRecording);
                    showRecordingToast(isRecording);
                    mRuleView.isRecording = isRecording;
                    mlandRuleview.isRecording = isRecording;
                }
                DevicesManage.getInstance().playbackClose(did, iPlayBackChannel);
                DevicesManage.getInstance().unregAVListener(did, iPlayBackChannel, mSingleMonitor);
                DevicesManage.getInstance().unregAVListener(did, 10000, this);
                if (isOpenSound) {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                    isOpenSound = false;
                    // 重置播放页面时, 记录当前音频播放状态
                    if (isAudioEnable) isRemainAudio = isAudioEnable;
                }

                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }

                in_iMsec = 0;
                mediaCurState = 0;
                remoteFileList.clear();
                mSingleMonitor.clearDrawByBitmap();
                ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 1);
                layoutObsBuyLayout.setVisibility(View.GONE);

                mImgPlay.setImageResource(R.drawable.ty_playback_play);
                landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_bofang);
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                changePlaybackAudioStatus(false);

                TimeUtils.long2String(System.currentTimeMillis());
                // The timelines are reset to the current time with no files. Together with the
                // zeroed start and end times, this blocks a restart from controlPlay until a new
                // record list arrives.
                mRuleView.setCalstuff(System.currentTimeMillis(), null, 0, 0);
                mlandRuleview.setCalstuff(System.currentTimeMillis(), null, 0, 0);
                middleTimeLong = 0;
                startTimeByMills = 0;
                endTimeByMills = 0;
                playBackChannel = null;
                mSingleMonitor.setZoomOut();
                seekTimeCount = 0;
            }
        }
    }

    /**
     * This returns one character per channel, with "1" only at position. For example, position 2
     * and size 4 give "0010". A position outside 0 to channelSize-1 gives all zeros, and size 0
     * gives "".
     */
    private static final String makeNeedQueryChannel(int position, int channelSize) {
        StringBuilder sb = new StringBuilder(channelSize);
        for (int i = 0; i < channelSize; i++) {
            if (i == position) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        }
        return sb.toString();
    }


    private void controlPlay() {
        String did = curDeviceInfo.getDid();

        if (isObsPlayback) {
            // 既是云录放,修改云录放暂停状态
            obsPlaybackIsPause = !obsPlaybackIsPause;
            // 回调接口修改云录放暂停
            DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
            // ui修改云录放暂停
            if (obsPlaybackIsPause) {
                mImgPlay.setImageResource(R.drawable.ty_playback_play);
                landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_bofang);
            } else {
                mImgPlay.setImageResource(R.drawable.ty_playback_pause);
                landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
            }
        } else {
            if (mediaCurState == 1) { //播放状态--》暂停
                // Pause is ignored when the day has no SD records. isOpenSound stays true while
                // paused, so resume can reopen the audio.
                if (!isNotPlayBack) {
                    P2PNewDev.getInstance().m_isPlaybackPauseByUser = true;
                    if (isOpenSound) {
                        DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
                    }
                    mediaCurState = 2;
                    mImgPlay.setImageResource(R.drawable.ty_playback_play);
                    landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_bofang);
                }
            } else if (mediaCurState == 0) {      //停止状态-》循环播放
                // Restart from stopped needs the start and end times from a successful record
                // list, and a day that has records.
                if (startTimeByMills != 0 && endTimeByMills != 0) {
                    if (!isNotPlayBack) {
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);
                        startPlayBack();
                    }
                }
            } else if (mediaCurState == 2) {   //暂停状态-〉播放
                P2PNewDev.getInstance().m_isPlaybackPauseByUser = false;
                mediaCurState = 1;
                mImgPlay.setImageResource(R.drawable.ty_playback_pause);
                landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
                if (isOpenSound) {
                    DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
                }
            }
        }
    }

    private void controlCloudSoundByDefault() {
        // Shared devices off the ZWAP network get no sound when attr3 is empty, "null" or
        // negative. attr3 must otherwise be numeric, or parseInt throws.
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")) {
            //非AP模式且被分享设备特权时不打开声音，非被分享的设备正常打开声音
            if (TextUtils.isEmpty(curDeviceInfo.getAttr3())
                    || "null".equals(curDeviceInfo.getAttr3())
                    || Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                return;
            }
        }

        //非AP模式时非管理员特权时不能打开声音,list里如果有发声权限的时，才执行发声
        if ((!TextUtils.isEmpty(curDeviceInfo.getAttr3())
                && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                && !"null".equals(curDeviceInfo.getAttr3())
                && Integer.parseInt(curDeviceInfo.getAttr3()) > 0)
                && !list.contains("5")) {
            return;
        }

        //AP模式时有管理员特权 或者特权没有获取到时可以打开声音
        obsAudioPlayEnable = true;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        changePlaybackAudioStatus(obsAudioPlayEnable);
    }

    private void controlCloudSoundByClick() {
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")) {
            //非AP模式且被分享设备特权时不打开声音，非被分享的设备正常打开声音
            if (TextUtils.isEmpty(curDeviceInfo.getAttr3())
                    || "null".equals(curDeviceInfo.getAttr3())
                    || Integer.parseInt(curDeviceInfo.getAttr3()) < 0) {
                showToast(R.string.permission_no_access);
                return;
            }
        }

        //非AP模式时非管理员特权时不能打开声音,list里如果有发声权限的时，才执行发声
        if ((!TextUtils.isEmpty(curDeviceInfo.getAttr3())
                && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                && !"null".equals(curDeviceInfo.getAttr3())
                && Integer.parseInt(curDeviceInfo.getAttr3()) > 0)
                && !list.contains("5")) {
            showToast(R.string.permission_no_access);
            return;
        }

        //AP模式时有管理员特权 或者特权没有获取到时可以打开声音
        obsAudioPlayEnable = !obsAudioPlayEnable;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        if (obsAudioPlayEnable) {
            showToast(R.string.opensound);
        } else {
            showToast(R.string.closesound);
        }
        changePlaybackAudioStatus(obsAudioPlayEnable);
    }

    private void controlBackSoundByDefault() {
        //权限判断同 controlCloudSoundByDefault
        if ((!curDeviceInfo.isDeviceShared || NetworkUtils.getWifiName(mContext).contains("ZWAP")
                || !TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3())
                && Integer.parseInt(curDeviceInfo.getAttr3()) >= 0)
                && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || NetworkUtils.getWifiName(mContext).contains("ZWAP")
                || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) <= 0
                || list.contains("5"))) {
            String did = curDeviceInfo.getDid();
            if (mediaCurState == 1) {
                // The last argument false opens playback audio and true closes it, as in
                // controlPlay. Sound is only opened while mediaCurState is 1, which means playing.
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
                isOpenSound = true;
                changePlaybackAudioStatus(true);
            }
        }
    }

    private void controlBackSoundByClick() {
        // A shared device, off a WiFi network whose name contains "ZWAP", with attr3 empty, the
        // literal text "null" or negative, may not toggle sound. The "null" text check comes
        // before parseInt, so parseInt never sees that value.
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
            showToast(R.string.permission_no_access);
            return;
        }
        // A positive attr3 also requires "5" in list. An attr3 of exactly 0 passes both checks,
        // and on a "ZWAP" network both checks are skipped.
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("5")) {
            showToast(R.string.permission_no_access);
            return;
        }
        String did = curDeviceInfo.getDid();
        // Sound toggles only when mediaCurState is 1; otherwise the click does nothing and shows
        // no toast.
        if (mediaCurState == 1) {
            if (isOpenSound) {
                showToast(R.string.closesound);
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), true);
            } else {
                showToast(R.string.opensound);
                DevicesManage.getInstance().playAudioClose(did, Integer.toString(iPlayBackChannel), false);
            }
            // The flag is flipped after the call, so the argument passed was true when sound was
            // on and is being closed.
            isOpenSound = !isOpenSound;
            changePlaybackAudioStatus(isOpenSound);
        }
    }

    private void handlePlaybackRecordByPermission() {
        if(isObsPlayback){
            if(mSingleMonitor != null && mSingleMonitor.m_yuvDatas != null){
                long currentTimeMillis = System.currentTimeMillis();
                // Clicks within 5000 ms of the last accepted one are refused, so a recording runs
                // at least 5 seconds before it can be stopped.
                if (currentTimeMillis - lastClickTime < 5000) {
                    showToast(R.string.recording_time_short);
                    return;
                }
                lastClickTime = currentTimeMillis;
                // The flag is flipped before obsRecordControl, which reads it to decide between
                // start and stop.
                obsIsRecording = !obsIsRecording;//录像
                obsRecordControl();

            }
        }
        else{
            // On the device path recording only toggles at speed 1, so it cannot start or stop at
            // 4x or 8x. It also waits until m_yuvDatas is set.
            if(mSingleMonitor.m_yuvDatas != null && playbackSpeed <= 1) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastClickTime < 5000) {
                    showToast(R.string.recording_time_short);
                    return;
                }
                lastClickTime = currentTimeMillis;
                //录像
                recordControl();
            }
        }

    }

    private void recordControl() {
        // The flag changes before the asynchronous start call, and the UI sync at the end of the
        // method follows the flag, not the call's outcome.
        if (isRecording) {
            DevicesManage.getInstance().stopRecord(mSingleMonitor.getDID());
            isRecording = false;
        } else {
            //开始录制
            isRecording = true;
            String recordPrepareProtocol = MediaManager.recordPrepareProtocol(this, mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), curDeviceInfo.getNickName());
            boolean isSysUserPermission = false;
            // isSysUserPermission needs both groups to hold. First: the device is not shared, the
            // WiFi name contains "ZWAP", or attr3 is a number of 0 or more. Second: attr3 is
            // empty, "null" or at most 0, the WiFi name contains "ZWAP", or list contains "5". For
            // example, a shared device with attr3 "3" off that network needs "5" in list, and one
            // with attr3 "-1" fails the first group.
            if ((!curDeviceInfo.isDeviceShared ||
                    NetworkUtils.getWifiName(mContext).contains("ZWAP") ||
                    (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) >= 0))

                    && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) ||
                    NetworkUtils.getWifiName(mContext).contains("ZWAP") ||
                    "null".equals(curDeviceInfo.getAttr3()) ||
                    Integer.parseInt(curDeviceInfo.getAttr3()) <= 0 ||
                    list.contains("5"))) {
                isSysUserPermission = true;
            }
            DevicesManage.getInstance().startRecord(mSingleMonitor.getDID(), mSingleMonitor.getMchannel(), recordPrepareProtocol, isSysUserPermission, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String path) {
                    //保存后处理
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shareMp4ToSystem(path);
                        }
                    }).start();
                }

                @Override
                public void onFail() {
                    showToast(R.string.record_fail);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
        // Both recording paths end the same way: the indicator, the fragment's record button, a
        // toast and the isRecording flag of both timelines follow the new state.
        showOrHideRecording(isRecording);
        playBackChooseFragment.recordImgChange(isRecording);
        showRecordingToast(isRecording);
        mRuleView.isRecording = isRecording;
        mlandRuleview.isRecording = isRecording;
    }

    private void obsRecordControl() {
        if (obsIsRecording) {
            // OBS recording always passes channel 1 and takes the device id from curDeviceInfo,
            // not from mSingleMonitor.
            String recordPrepareProtocol = MediaManager.recordPrepareProtocol(this, curDeviceInfo.getDid(), 1, curDeviceInfo.getNickName());
            DevicesManage.getInstance().obsStartRecord(recordPrepareProtocol, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String path) {
                    //保存后处理
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shareMp4ToSystem(path);
                        }
                    }).start();
                }

                @Override
                public void onFail() {
                    showToast(R.string.record_fail);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }else{
            DevicesManage.getInstance().obsStopRecord();
        }
        showOrHideRecording(obsIsRecording);
        playBackChooseFragment.recordImgChange(obsIsRecording);
        showRecordingToast(obsIsRecording);
        mRuleView.isRecording = obsIsRecording;
        mlandRuleview.isRecording = obsIsRecording;

    }

    private void showRecordingToast(boolean recording) {
        if (recording) {
            showToast(R.string.record_ing);
        } else {
            showToast(R.string.stoprecord);
            // Resetting to 0 on stop lets a new recording start at once instead of waiting out the
            // 5 second guard.
            lastClickTime = 0;
        }
    }

    private void showPopCalendar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_remote_playback, null);
        initCalendarView(view);

        // 实例化PopupWindow
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);

        // The returned margin becomes the negative y offset in showAtLocation below.
        int marginBottom = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, view, mPlaybackTime);

        // 显示PopupWindow
        window.showAtLocation(mPlaybackTime, Gravity.BOTTOM, 0, -marginBottom);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the popup go to mGestureDetector, and its result decides whether the
                // popup consumes them.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // window is nulled on dismiss, so a null window means the calendar popup is
                // closed.
                window = null;
            }
        });
        // This makes the first month result after opening select the initial day, once.
        isFirst = true;
    }

    private void showPopPlaybackSpeed() {
        // Speed cycles 1, 4, 8 and back to 1; any other current value moves to 8. prePlaybackSpeed
        // keeps the value from before each change, and middleTimeLong is sent with every new
        // speed.
        if (8 == playbackSpeed) {
            landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
            imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
            LogUtils.e("live_", "PLAYBACK_SPEED_ONE");
            DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 1, TimeUtils.formatP6SToString(middleTimeLong));
            prePlaybackSpeed = playbackSpeed;
            playbackSpeed = 1;
        } else if (1 == playbackSpeed) {
            landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_4x_land));
            imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_4x));
            LogUtils.e("live_", "PLAYBACK_SPEED_FOUR");
            DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 4, TimeUtils.formatP6SToString(middleTimeLong));
            prePlaybackSpeed = playbackSpeed;
            playbackSpeed = 4;
        } else {
            landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_8x_land));
            imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_8x));
            LogUtils.e("live_", "PLAYBACK_SPEED_EIGHT");
            DevicesManage.getInstance().playbackSpeed(curDeviceInfo.getDid(), 8, TimeUtils.formatP6SToString(middleTimeLong));
            prePlaybackSpeed = playbackSpeed;
            playbackSpeed = 8;
        }
    }

    private void initCalendarView(View view) {

        currentTimeText = view.findViewById(R.id.tv_current_time);
        calendarView = view.findViewById(R.id.calendarview);
        imgNextMonth = view.findViewById(R.id.iv_next_month);

        setCalendarUpListeners(view);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so +1 gives 1 to 12, the same range as currentMonth.
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);
        // Locale.ENGLISH keeps the digits ASCII; for example, 9, 5 and 3 give "09:05:03".
        selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
        // When the shown month is this month the next-month arrow is disabled, so the calendar
        // cannot move past it.
        if ((currentYear == todayYear) && (currentMonth == todayMonth)) {
            imgNextMonth.setSelected(false);
            imgNextMonth.setClickable(false);
        } else {
            imgNextMonth.setSelected(true);
            imgNextMonth.setClickable(true);
        }
        initTimePickerData(view);

    }

    private void initTimePickerData(View view) {

        WheelView hourwheel = (WheelView) view.findViewById(R.id.hour);
        WheelAdapter adapter = new WheelAdapter(
                0, 23,LocalManageUtil.getCurLocale(mContext).equals("vi")?"H":getString(R.string.Hour_));
        hourwheel.setAdapter(adapter);
        // The wheel is cyclic, so scrolling past 23 wraps to 0.
        hourwheel.setCyclic(true);
        hourwheel.setVisibleItems(3);
        hourwheel.setCurrentItem(hour);
        hourwheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
                selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
            }
        });

        //分
        WheelView minuteWheel = (WheelView) view.findViewById(R.id.minute);
        WheelAdapter minuteAdapter = new WheelAdapter(
                 0, 59, LocalManageUtil.getCurLocale(mContext).equals("vi")?"Ph" :getString(R.string.dev_timing_minute));
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setVisibleItems(3);
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(minute);
        minuteWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
                selectTime = String.format(Locale.ENGLISH,"%02d:%02d:%02d", hour, minute, seconds);
            }
        });

        //秒
        WheelView secondWheel = (WheelView) view.findViewById(R.id.seconds);
        WheelAdapter secondsAdapter = new WheelAdapter(
                 0, 59, LocalManageUtil.getCurLocale(mContext).equals("vi")?"Gi":getString(R.string.dev_timing_sec));
        secondWheel.setAdapter(secondsAdapter);
        secondWheel.setVisibleItems(3);
        secondWheel.setCyclic(true);
        secondWheel.setCurrentItem(seconds);
        secondWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                seconds = newValue;
                selectTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, seconds);
            }
        });

        int textSize = 36;
        hourwheel.TEXT_SIZE = textSize;
        minuteWheel.TEXT_SIZE = textSize;
        secondWheel.TEXT_SIZE = textSize;

    }


    private void setCalendarUpListeners(View view) {
        view.findViewById(R.id.iv_previous_month).setOnClickListener(this);
        imgNextMonth.setOnClickListener(this);
        view.findViewById(R.id.bt_next_play).setOnClickListener(this);
        view.findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_today).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    private void obsGetRecordInfoByMonth(String year_month, String timezoneID, String devID, String channelObsId, String type, String stream) {
        ObsApi.obsGetRecordInfoByMonth(year_month, timezoneID,
                devID, channelObsId,
                type, stream, new ObsRetListener() {
                    @Override
                    public void retObsRecordList(List<RecordListVO> recordListTmp) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void retObsFile(OBS_FILE obs_file) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void getInfoByMonth(String bitValues) {
                        dismissLoadingDialog();
                        // A null result only dismisses the loading dialog and leaves the calendar
                        // as it was.
                        if(bitValues == null){
                            return;
                        }
                        int len = bitValues.length();
                        String tmp;
                        // Each character of bitValues stands for one day, starting at day 1. For
                        // example, "0110" marks days 2 and 3. Any character other than "1" is
                        // skipped.
                        for(int i = 0; i < len; i++){
                            tmp = bitValues.substring(i,i + 1);
                            if("1".equals(tmp)){
                                calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                            }
                        }
                        calendarView.mRecordTimeInfo.nYear = currentYear;
                        calendarView.mRecordTimeInfo.nMonth = currentMonth;
                        // The view updates are posted to the UI thread, since this callback may
                        // not run on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                calendarView.updateCalendar();
                                if (isFirst) {
                                    isFirst = false;
                                    // currentMonth is 1-based while the calendar takes a 0-based
                                    // month, so March (3) is passed as 2. isFirst limits this
                                    // initial day selection to the first result after the popup
                                    // opens.
                                    calendarView.setInitSelectedCalender(currentYear, currentMonth - 1, Integer.parseInt(myDay));
                                }
                            }
                        });
                    }
                });
    }


    private void initCurrentTitle() {
        String curTime;
        // The month is zero-padded, so 3 gives "-03" and 11 gives "-11".
        if (currentMonth < 10) {
            curTime = currentYear + "-" + "0" + currentMonth;
        } else {
            curTime = currentYear + "-" + currentMonth;
        }

        currentTimeText.setText(curTime);
    }

    private void repeatLoadData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With no stored date the current month is shown, and the day bits are cleared only when
        // something differs from it. currentDay ends as 0 in this branch either way.
        if (TextUtils.isEmpty(myYear) && TextUtils.isEmpty(myMonth) && TextUtils.isEmpty(myDay)) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            boolean needUpdate = (calendarView.mRecordTimeInfo.nDayBits.size() > 0) || (calendarView.getCurrentYear() != year) || (calendarView.getCurrentMonth() != month)
                    || (currentMonth != month) || (currentYear != year);
            if (needUpdate) {
                currentMonth = month;
                currentYear = year;
                currentDay = 0;
                calendarView.mRecordTimeInfo.nDayBits.clear();
                calendarView.updateCalendar();
            }
            currentDay = 0;
        } else {
            // A stored date takes precedence; its month is turned 0-based for setCurrentMonthItem.
            currentMonth = Integer.parseInt(myMonth);
            currentYear = Integer.parseInt(myYear);
            currentDay = Integer.parseInt(myDay);
            calendarView.setCurrentMonthItem(currentYear, currentMonth - 1, currentDay);
        }
        initCurrentTitle();
        if(isObsPlayback){
            // The OBS query takes "year-MM" with a two-digit month, so month 3 becomes "03", plus
            // the default time zone's id, type null and stream "0".
            String month = String.format(Locale.ENGLISH,"%02d",currentMonth);
            String time = currentYear + "-" + month;

            TimeZone zone = calendar.getTimeZone();
            obsGetRecordInfoByMonth(time,zone.getID(),obsDevID ,obsDevChannel,null,"0");
        }else{
            searchRecordMonth(currentYear, currentMonth);
        }

    }

    private void imgSetVisib(int visib) {
        if (fullScreen) {
            mPlaybackBarLand.setVisibility(visib);
            backScreenLand.setVisibility(visib);
            landSpaceViewControl.setVisibility(R.id.iv_playback_sound_land,visib);
            landSpaceViewControl.setVisibility(R.id.ll_contro_play_land,visib);
            // The landscape speed button is shown only for non-OBS playback, and only when the
            // device has more than one channel or supports speed while enableSpeedBySDCard is set.
            if(!isObsPlayback && curDeviceInfo != null
                    && (curDeviceInfo.getChannelSize() > 1 || (curDeviceInfo.playbackSpeedSupport && enableSpeedBySDCard))){
                landSpaceViewControl.setVisibility(R.id.iv_playback_speed_land,visib);
            }
        } else {

            layoutSmallControl.setVisibility(visib);
        }
        // Showing the controls restarts a 4000 ms timer for run. Hiding them leaves any pending
        // run in place.
        if (visib == View.VISIBLE) {
            handler.removeCallbacks(run);
            handler.postDelayed(run, 4000L);
        }
    }

    private void showChooseChannel() {
        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = lif.inflate(R.layout.popwindow_choose_channel, null);
        initPopView(v);
        chooseChannelWindow = new PopupWindow(v);
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.bg_ptz_popup_window);
        Drawable drawable = new BitmapDrawable(getResources(), bit);
        chooseChannelWindow.setBackgroundDrawable(drawable);
        chooseChannelWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height is three quarters of the screen height, for example 1920 * 3 / 4 = 1440 pixels.
        int height = (int) (displayMetrics.heightPixels * 3 / 4);
        chooseChannelWindow.setHeight(height);
        chooseChannelWindow.setAnimationStyle(R.style.choose_area_anim_style);
        chooseChannelWindow.setFocusable(true);
        int bottomOffset = BasePopupWindow.prepareBottomPopupForAndroid16(this, chooseChannelWindow, v, mTvchannel);
        // The offset from prepareBottomPopupForAndroid16 is applied as a negated y offset from the
        // bottom edge.
        chooseChannelWindow.showAtLocation(mTvchannel, Gravity.BOTTOM, 0, -bottomOffset);
        // The activity window is dimmed to half alpha while the popup is open; the dismiss
        // listener restores it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        chooseChannelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);
                // The field is cleared on every dismissal, including back or outside taps, so a
                // later call to showChooseChannel builds a fresh window.
                chooseChannelWindow = null;
            }
        });
    }

    private void initPopView(View v) {
        int channelNum = curDeviceInfo.getChannelSize();
        // Default labels are added only when the list is empty, so labels already built by
        // getNameList, including fetched NVR names, are kept.
        if (mNameList == null || mNameList.size() < 1) {
            for (int i = 0; i < channelNum; i++) {
                mNameList.add("[D" + (i + 1) + "]");
            }
        }
        RecyclerView listChannel = (RecyclerView) v.findViewById(R.id.rcv_listview_channels);
        listChannel.setLayoutManager(new LinearLayoutManager(mContext));
        playbackChannelListAdapter = new PlaybackChannelListAdapter(mContext, mNameList);
        playbackChannelListAdapter.setSelectItem(iPlayBackChannel);
        playbackChannelListAdapter.setOnChannelClickListener(new PlaybackChannelListAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(int position, String channelName) {
                // Choosing the channel that is already selected only shows a hint and reloads
                // nothing.
                if (iPlayBackChannel == position) {
                    showToast(R.string.choose_channel_info);
                } else {
                    // A nonzero mediaCurState means playback is running, so it is stopped before
                    // the channel changes.
                    if (mediaCurState != 0) {
                        stopPlayBack(true);
                    }
                    initCurrentTime();
                    // The new index must be stored before makeNeedQueryChannel and the record
                    // query use it.
                    iPlayBackChannel = position;
                    playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
                    myYear = Integer.toString(currentYear);
                    myMonth = Integer.toString(currentMonth);
                    myDay = Integer.toString(currentDay);
                    getRecordData(myYear, myMonth, myDay);
                    // The label is 1-based, so position 0 shows "D1".
                    mTvchannel.setText("D" + (iPlayBackChannel + 1));
                    chooseChannelWindow.dismiss();
                    // Speed resets to 1x in the landscape icon, the portrait icon and the field
                    // together, so all three stay in step.
                    landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
                    imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
                    playbackSpeed = 1;
                }
            }
        });
        listChannel.setAdapter(playbackChannelListAdapter);

        View btnback = v.findViewById(R.id.btn_pop_back);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseChannelWindow.dismiss();
            }
        });
    }

    private void showLive() {
        LiveChangeRed();
        playBackChangeGray();
        // The voice light icon is shown only for single-channel devices with alarm output and
        // without AIOTConfigV1. Otherwise its visibility is left unchanged here.
        if (curDeviceInfo.isAlarmOutSupport) {
            if (curDeviceInfo.getChannelSize() == 1 && !cap.AIOTConfigV1) {
                voice_light_iv.setVisibility(View.VISIBLE);
            }
        }
        showImgLiveRecord();
    }

    private void showplayBack() {
        LiveChangeGray();
        plakbackChangeRed();
        getNameList();
        // The live record button and the voice light are hidden while in playback.
        UIUtils.setVisibility(imgLiveRecord, false);
        voice_light_iv.setVisibility(View.GONE);

    }

    /**
     * Names are built only for multi-channel devices and only when the list is still empty. NVR
     * names are fetched only when there are fewer than 32 channels.
     */
    private void getNameList() {
        if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
            if (mNameList == null || mNameList.size() < 1) {
                if (mNameList == null) {
                    mNameList = new ArrayList<String>();
                } else {
                    mNameList.clear();
                }
                for (int i = 0; i < curDeviceInfo.getChannelSize(); i++) {
                    mNameList.add("[D" + (i + 1) + "]");
                }
                if (curDeviceInfo.getChannelSize() < 32) {
                    NVRNameListUtils.getInstance().getNvrNameList(curDeviceInfo, mCmdManager, new NVRNameListUtils.OnNVRNameListListener() {
                        @Override
                        public void onResult(String nvrName, int curChannel) {
                            // curChannel is a 0-based index. The fetched name is appended to the
                            // existing label, for example "[D3]" becomes "[D3]  " followed by the
                            // name.
                            mNameList.set(curChannel, mNameList.get(curChannel) + "  " + nvrName);
                            // The adapter exists only once the channel popup has been opened;
                            // otherwise the name is picked up when the popup is built.
                            if (playbackChannelListAdapter != null) {
                                playbackChannelListAdapter.notifyItemChanged(curChannel);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {

                        }
                    });
                }
            }
        }
    }

    /**
     * The selected tab uses the toolbar landscape color for its text and underline.
     */
    private void plakbackChangeRed() {
        int action_bar_color = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        choosePlayback.setTextColor(action_bar_color);
        v_playback_line.setBackgroundColor(action_bar_color);
    }

    /**
     * An unselected tab uses the custom text color and a white underline.
     */
    private void playBackChangeGray() {
        choosePlayback.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_playback_line.setBackgroundColor(Color.WHITE);
    }

    private void LiveChangeRed() {
        int action_bar_color = ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg);
        chooseLiveview.setTextColor(action_bar_color);
        v_live_line.setBackgroundColor(action_bar_color);
    }

    private void LiveChangeGray() {
        chooseLiveview.setTextColor(ContextCompat.getColor(this, R.color.custom));
        v_live_line.setBackgroundColor(Color.WHITE);
    }

    /***
     * 注册广播
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICEINFO"); // 获取设备信息返回成功
        intentFilter.addAction("com.welteren.gcd10000.RET_DEVICECAP"); // 获取设备能力集返回成功
        intentFilter.addAction("com.welteren.gcd10000.RET_OPENSTREAM"); // startOpenStream返回
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        intentFilter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        intentFilter.addAction("MonitorView_RECORD_DEVICE_SUCCESS"); // 录像的设备已经连接并登陆成功
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); // 网络变化
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED"); // wifi网断开。
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SPEED"); // 改变回放倍速
        intentFilter.addAction("LiveChooseFragment_ACTION_CAPTURE"); // 抓拍
        intentFilter.addAction("LiveChooseFragment_ACTION_SOUND"); // 声音
        intentFilter.addAction("LiveChooseFragment_ACTION_RECORD"); // 录像
        intentFilter.addAction("LiveChooseFragment_ACTION_PTZ"); // 云台控制
        intentFilter.addAction("LiveChooseFragment_ACTION_SPEAK_START");
        intentFilter.addAction("LiveChooseFragment_ACTION_SPEAK_STOP");
        intentFilter.addAction("LiveChooseFragment_ACTION_QUALITY");

        intentFilter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
        intentFilter.addAction("com.welteren.gcd10000.RET_EVENT_SUB");
        intentFilter.addAction("com.welteren.gcd10000.RET_EVENT_UNSUB");
        intentFilter.addAction("com.welteren.gcd10000.CLIENT_STREAM_LIST");

        intentFilter.addAction("PlayBackChooseFragment_ACTION_CAPTURE");
        intentFilter.addAction("PlayBackChooseFragment_ACTION_RECORD");
        intentFilter.addAction("PlayBackChooseFragment_ACTION_CHOOSE_DATE");

        intentFilter.addAction("PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD");
        intentFilter.addAction("PlayBackChooseFragment_ACTION_RECORD_SOUND");
        intentFilter.addAction("PlayBackChooseFragment_ACTION_RECORD_QUALITY");

        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        intentFilter.addAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");

        intentFilter.addAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");

        intentFilter.addAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");

        intentFilter.addAction("APPLICATION_FRONT");

        intentFilter.addAction("PEOPLE_TRACK");

        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, intentFilter);
    }

    /**
     * If speaking is active, talk on channel 0 is stopped and a stop command is sent. With full
     * duplex, the remote speak stream is also closed and the portrait and landscape speak controls
     * are reset. closeWhenRelease always runs afterwards.
     */
    private void releaseWhenDisconnect() {
        if (curDeviceInfo != null && (liveChooseFragment.isSpeak || isSpeakLand)) {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            if (isFullDuplex()){
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(),true);
            }
            if (isFullDuplex()) {
                liveChooseFragment.handleFullDuplex(false);
                landSpaceViewControl.changeSpeakStatus(false);
            }
        }
        closeWhenRelease();
    }

    @Override
    public void onDestroy() {
        canclePreveiwTimer();
        if (afPTZPopupWindow != null) {
            afPTZPopupWindow.unRegReceiverOutside();
        }
        CommonUtils.setWindowBrightness(this, -1f);
        LogUtils.e("back_", "live onDestroy start");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (ptzDialog != null) {
            ptzDialog.onDestroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable4G);
        }
        // Queued messages and runnables on both handlers are dropped before the streams are
        // closed, so none of them runs against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        obsHandler.removeCallbacksAndMessages(null);
        // When needReleaseWhenPause is true, this whole block of talk and video teardown is
        // skipped here; only the timer, list and playback cleanup below still runs.
        if (!needReleaseWhenPause) {
            // On multi-channel devices the talk on channel 0 and the remote speak stream are
            // always closed, whether or not speaking was active.
            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
                DevicesManage.getInstance().stopTalkByChannel(curDeviceInfo.getDid(), 0);
                DevicesManage.getInstance().closeRemoteSpeakStream(curDeviceInfo.getDid(), true);

            }
            if (curDeviceInfo != null && (liveChooseFragment.isSpeak || isSpeakLand)) {
                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                if (isFullDuplex()){
                    DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(),true);
                }
            }
            // The AV listener is removed only for single-channel devices, using the same 10000
            // argument that unregAVListener expects for this device.
            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() == 1) {
                DevicesManage.getInstance().unregAVListener(curDeviceInfo.getDid(), 10000, this);
            }

            if (playDevices != null && playDevices.size() > 0) {
                // The FOUR layout uses closeAllVideo; every other start mode passes isInitMode so
                // the matching layout is closed.
                if (ChannelType.FOUR == isInitMode) {
                    closeAllVideo(true, false);
                } else {
                    closeAllVideoByInitMode(true, isInitMode, false);
                }
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The lists are cleared only after the close calls above have run, because those calls are
        // chosen by whether playDevices is non-empty.
        devices = null;
        totalDevices = null;
        playDevices = null;
        nextDecices = null;
        openLists = null;
        closeLists = null;
        // Playback is stopped without keeping the audio state, since the screen is going away.
        if (mediaCurState != 0) {
            stopPlayBack(false);
        }
        if (isObsPlayback) {
            obsStopPlayback();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (mMobileTrafficTips != null) {
            mMobileTrafficTips.destroyByActivity();
        }
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
        }
        if (null != cloudAdPop && cloudAdPop.isShowing()) cloudAdPop.dismiss();
        // The parent is destroyed only after all device, playback and dialog teardown above has
        // finished.
        super.onDestroy();
        LogUtils.e("back_", "live onDestroy stop");
    }

    @Override
    public void updateMoreYUVFrame(String did, final int camID, byte[] yuv_buf, int nLength, int nStride, int nIskey, String sEnc) {
        if (curDeviceInfo == null) {
            return;
        }
        // This resize path only runs outside full screen with mLastPosition 0, and only for a
        // single-channel device or for the selected camera in a one-view layout.
        if ((curDeviceInfo.getChannelSize() == 1 || (channelType == ChannelType.ONE && camID == channelCurSelected)) && !fullScreen && mLastPosition == 0) {
            // The ratio is nLength / nStride, so a 1920 by 1080 frame gives about 1.78. Because
            // liveXYRatio is cached, the layout is only recomputed when the ratio changes, not on
            // every frame.
            final float curRatio = (float) nLength / nStride;
            if (liveXYRatio == curRatio) {
                return;
            }
            LinearLayout monitorParent = null;
            if (curDeviceInfo.getChannelSize() == 1) {
                monitorParent = findMonitorOutLayoutForIpc(camID);
            }else {
                int layoutID = 0;
                // In a multi-view grid the container id is 11000 plus the page index. For example,
                // channel 13 in NINE mode gives 13 / 9 = 1, which is id 11001.
                if (isInitMode == ChannelType.NINE) {
                    layoutID = channelCurSelected / 9;
                }else if (isInitMode == ChannelType.HEX) {
                    layoutID = channelCurSelected / 16;
                } else if (isInitMode == ChannelType.FOUR) {
                    layoutID = channelCurSelected / 4;
                } else {
                    layoutID = channelCurSelected;
                }
                layoutID += 11000;
                monitorParent = (LinearLayout) findViewById(layoutID);
            }
            if (monitorParent == null) {
                return;
            }
            final LinearLayout monitorOut = monitorParent;
            final int curWidth = monitorOut.getWidth();
            final int curHeight = monitorOut.getHeight();
            if (curWidth == 0 || curHeight == screenWidth) {
                return;
            }
            // The ratio is stored before the UI runnable is posted. Frames that arrive with the
            // same ratio before the layout is applied are therefore skipped, and no second resize
            // gets queued.
            liveXYRatio = curRatio;
            final LinearLayout finalMonitorParent = monitorParent;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int maxMonitorContentWidth = monitorContent.getWidth();
                    int maxMonitorContentHeight = height;
                    LogUtils.e("live_", "curHeigth:" + curHeight);
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) finalMonitorParent.getLayoutParams();
                    cutMonitorBgForIpc();
                    if (liveXYRatio > 1) {
                        monitorContent.setGravity(Gravity.CENTER_VERTICAL);
                        linearLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        // For a wide frame the height follows the width: with curWidth 1080 and
                        // ratio 1.78 the height is 607. It is capped at the content height held in
                        // the height field.
                        linearLayoutParams.height = (int) (curWidth / liveXYRatio);
                        if (linearLayoutParams.height > maxMonitorContentHeight) {
                            linearLayoutParams.height = maxMonitorContentHeight;
                        }
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutSmallControl.getLayoutParams();

                        // This is half the change in height. Going from 800 to 607 gives (607 -
                        // 800) / 2 = -96, so the bottom margin below grows by 96.
                        int offset = (linearLayoutParams.height - curHeight) / 2;

                        // The bar's original bottom margin and the playback content height are
                        // recorded only once, on the first resize by either path.
                        if (!initLiveLayoutparams) {
                            initLiveLayoutparams = true;
                            smallLayoutMarginBottom = layoutParams.bottomMargin;
                            playbackContentHeight = playbackContent.getHeight();
                        }

                        if (layoutParams != null) {
                            // Here the offset is subtracted from the current margin. Each resize
                            // therefore shifts the small control bar again from wherever the last
                            // one left it.
                            layoutParams.bottomMargin -= offset;
                            layoutSmallControl.setLayoutParams(layoutParams);

                            setLayoutZoomTop(layoutParams.bottomMargin);
                        }
                    } else {
                        // A frame with ratio 1 or below only reshapes the view on single-channel
                        // devices. Multi-channel layouts are left untouched.
                        if (curDeviceInfo.getChannelSize() != 1) {
                            return;
                        }
                        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        linearLayoutParams.width = (int) (curHeight * liveXYRatio);
                        if (linearLayoutParams.width > maxMonitorContentWidth) {
                            linearLayoutParams.width = maxMonitorContentWidth;
                        }
                        linearLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        cutMonitorBgForIpc();
                        showFullScreen.setEnabled(false);
                        showFullScreen.setVisibility(View.GONE);

                        if (!initLiveLayoutparams) {
                            initLiveLayoutparams = true;
                        }
                        int offset = (linearLayoutParams.width - curWidth) / 2;
                    }
                    finalMonitorParent.setLayoutParams(linearLayoutParams);
                }
            });
        }
        if (curDeviceInfo == null) {
            return;
        }
        if (!fullScreen && mLastPosition == 1) {
            final float curRatio = (float) nLength / nStride;
            if (liveXYRatio != curRatio) {
                LogUtils.e("playback_", "update:" + curRatio);
                liveXYRatio = curRatio;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int maxMonitorContentWidth = monitorContent.getWidth();
                        int maxMonitorContentHeight = height;

                        int curWidth = playbackContent.getWidth();
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) playbackContent.getLayoutParams();
                        if (liveXYRatio > 1) {
                            linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                            linearLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;

                            linearLayoutParams.height = (int) (curWidth / liveXYRatio);
                            if (linearLayoutParams.height > maxMonitorContentHeight) {
                                linearLayoutParams.height = maxMonitorContentHeight;
                            }
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutSmallControl.getLayoutParams();
                            if (!initLiveLayoutparams) {
                                initLiveLayoutparams = true;
                                smallLayoutMarginBottom = layoutParams.bottomMargin;
                                playbackContentHeight = playbackContent.getHeight();
                            }
                            int offset = (linearLayoutParams.height - playbackContentHeight) / 2;

                            if (layoutParams != null) {
                                // Unlike the live path, the playback margin is rebuilt from the
                                // saved original each time, so repeated ratio changes do not add
                                // up.
                                layoutParams.bottomMargin = smallLayoutMarginBottom - offset;
                                layoutSmallControl.setLayoutParams(layoutParams);

                                setLayoutZoomTop(layoutParams.bottomMargin);
                            }
                            playbackContent.setLayoutParams(linearLayoutParams);
                        }
                    }
                });

            }
        }
    }

    private void setLayoutZoomTop(int bottomMargin) {
        if (layoutZoom != null) {
            // Zoom placement is not updated in full screen or during playback.
            if (fullScreen || isPlayBack) {
                return;
            }
            // The zoom view's top is computed in pixels and then converted to dip. It is
            // layoutZoomHeight, minus 180 dp, minus the bar's bottom margin.
            layoutZoom.top = ScreenUtils.px2dip(mContext, (layoutZoomHeight - (int)BannerUtils.dp2px(180) - bottomMargin));
            if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
                layoutZoom.portrait();
            }
        }
    }

    private LinearLayout findMonitorOutLayoutForIpc(int curSelectPosition) {
        int layoutID = 0;
        int factorSize = curSelectPosition;
        layoutID = factorSize + 11000;
        return (LinearLayout) findViewById(layoutID);
    }

    private void cutMonitorBgForIpc() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(13000);
        if (relativeLayout != null) {
            relativeLayout.setBackground(null);
        }
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int iChannel, int in_iMsec, byte cPositionId) {
        // Timestamps are ignored when mLastPosition is 0 or when scrolling by seek is disabled. In
        // the obs branch, obsDevID must be non-null.
        if(mLastPosition == 0 || !canScrollByObsSeek){
            return;
        }
        if (isObsPlayback) {
            if (obsDevID.length() > 0) {
                // The device reports seconds. For obs playback they are turned into milliseconds
                // and clamped into the start to end range before the timeline moves.
                middleTimeLong = in_iMsec * 1000L;
                if (middleTimeLong < startTimeByMills)
                    middleTimeLong = startTimeByMills;
                if (middleTimeLong > endTimeByMills)
                    middleTimeLong= endTimeByMills;
                // The timeline is only moved when neither ruler is being dragged, no seek is open,
                // and the timestamp has actually changed. This keeps progress from fighting the
                // user's touch.
                if (!mRuleView.getIsTouching() && !mlandRuleview.getIsTouching() && !isOpenSeek && this.in_iMsec != in_iMsec) {
                    this.in_iMsec = in_iMsec;
                    handler.sendEmptyMessage(250);
                }
            }
        } else {
            if (mediaCurState != 1) {
                return;
            }
            //回放中
            if (!mRuleView.getIsTouching() && !mlandRuleview.getIsTouching() && !isOpenSeek && this.in_iMsec != in_iMsec) {
                // The timestamp is recorded before the countdown, so values swallowed after a seek
                // still count as already seen.
                this.in_iMsec = in_iMsec;
                // After a seek, the next seekTimeCount changed timestamps are dropped. This lets
                // stale positions from before the seek go by.
                if (seekTimeCount > 0) {
                    seekTimeCount--;
                    return;
                }
                // The first fresh timestamp closes the pending dialog and cancels its queued
                // message 230.
                if (exitDialog.isShowing()) {
                    handler.removeMessages(230);
                    exitDialog.dismiss();
                }
                // Unlike the obs path, this time is shifted by m_timezoneOffset milliseconds
                // before it is compared with the end time.
                calendar.setTimeInMillis(in_iMsec * 1000L + m_timezoneOffset);
                middleTimeLong = calendar.getTimeInMillis();
                if (middleTimeLong > endTimeByMills) {
                    //播放完
                    handler.sendEmptyMessage(240);
                } else {
                    handler.sendEmptyMessage(250);
                }
            }
        }
    }

    private void unregOfflineListener(){
        if (isReconnInit) {
            enableOfflineProcess = false;
            ReConnectManager.getInstance().setmLiveDisconnectListener(null);
            DevicesManage.getInstance().regStreamOfflineListener(curDeviceInfo.getDid(), null);
        }
    }

    /**
     * This mirrors unregOfflineListener and is gated by the same isReconnInit flag. When that flag
     * is set, curDeviceInfo and cmdManagerForRecoo must already be non-null.
     */
    private void reRegOfflineListener(){
        if (isReconnInit) {
            cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
            enableOfflineProcess = true;
            ReConnectManager.getInstance().setmLiveDisconnectListener(this);
            DevicesManage.getInstance().regStreamOfflineListener(curDeviceInfo.getDid(), this);
        }
    }

    @Override
    protected void onPause() {
        LogUtils.e("back_", "live onPause start");
        super.onPause();
        isPause = true;
        // Listeners, receivers and queued handler work are dropped first, so no callback touches
        // streams while they are being released below.
        unregOfflineListener();
        if (mCmdManager != null) {
            mCmdManager.unRegReceiver();
        }
        if (cmdManagerForRecoo != null) {
            cmdManagerForRecoo.unRegReceiver();
        }
        if (mCmdHandler != null) {
            mCmdHandler.removeCallbacksAndMessages(null);
        }
        canclePreveiwTimer();
        LogUtils.e("back_", "live onPause stop");
        // Streams are only released when needReleaseWhenPause was set by the back key. A plain
        // pause keeps them open.
        if (needReleaseWhenPause) {
            if (curDeviceInfo != null && curDeviceInfo.getChannelSize() > 1) {
                DevicesManage.getInstance().stopTalkByChannel(curDeviceInfo.getDid(), 0);
                DevicesManage.getInstance().closeRemoteSpeakStream(curDeviceInfo.getDid(), true);
            }

            if (curDeviceInfo != null && (liveChooseFragment.isSpeak || isSpeakLand)) {
                // Talk is stopped on the selected monitor's device rather than on curDeviceInfo.
                DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
                DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                if (isFullDuplex()) {// 关闭语音对讲数据流
                    DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
                }
            }
            if (curDeviceInfo != null) {
                if (curDeviceInfo.getChannelSize() == 1) {
                    DevicesManage.getInstance().unregAVListener(curDeviceInfo.getDid(), 10000, this);
                }
            }
            if (playDevices != null && playDevices.size() > 0) {
                // FOUR mode has its own close routine. Every other initial mode closes through the
                // mode-aware variant.
                if (ChannelType.FOUR == isInitMode) {
                    closeAllVideo(true, false);
                } else {
                    closeAllVideoByInitMode(true, isInitMode, false);
                }
            }
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    protected void onResume() {
        super.onResume();
        reRegOfflineListener();
        enableCloudPop = true;
        // Posting to the mode bar runs the PTZ dialog setup on a later UI loop pass, not inside
        // onResume.
        mModeBar.post(new Runnable() {
            @Override
            public void run() {
                initPtzDialog();
            }
        });
        mCmdManager.regReceiver(this, getActions());
        isPause = false;
        mGestureDetector = new android.view.GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // A horizontal fling of more than 200 px changes the calendar month. Swiping left
                // goes to the next month and swiping right to the previous one.
                if ((e1.getRawX() - e2.getRawX() > 200)) {
                    calendarView.setNextViewMonthItem();
                    return true;
                } else if (e2.getRawX() - e1.getRawX() > 200) {
                    calendarView.setPrevViewMonthItem();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full screen, back only returns to portrait and is consumed, so the activity stays
            // open.
            if (fullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
            } else {
                if (isAIOTPeopleTrackActivity) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    // The flag is set before finish so that onPause releases the streams.
                    needReleaseWhenPause = true;
                    finish();
                    return true;
                }
                // This branch has no return, so it still falls through to the code below and to
                // super.onKeyDown after finishing.
                if(isDeviceAIActivity){
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    needReleaseWhenPause = true;
                    finish();
                }
                setCanJumpMainByPause(false);
                needReleaseWhenPause = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void queryIrcut(MonitorInfo monitorInfo, DeviceInfo dev) {
        // No IR-cut panel is shown while recording.
        if (isRecording) {
            showToast(R.string.record_ing);
            return;
        }
        // controlBarView becomes 40 while the IR-cut panel is open and goes back to 20 when it is
        // closed. Opening the panel also turns PTZ off.
        if(controlBarView != 40) {
            controlBarView = 40;
            if (isSupportPTZ) {
                curSelectedMonitor.monitor.isPTZCap = false;
                isSupportPTZ = false;
                changePtzStatus(false);
            }
            preIrcutMonitorPositon = curSelectedMonitor.getPosition();
            mImgIrcut.setSelected(true);


            if (mCapCache != null) {
                // IR-cut capabilities are looked up by 1-based channel. Single-channel devices
                // always use 1.
                if (dev.getChannelSize() == 1) {
                    ircut = mCapCache.getIrCut(1);
                } else {
                    ircut = mCapCache.getIrCut(monitorInfo.getChannel() + 1);
                }
            }
            if (ircut != null) {
                preIrcutMode = ircut.Mode;
                if (isSoftLight()) {
                    handleSoftLight();
                } else {
                    ircutNormal.setText(getResources().getText(R.string.config_ircut_night_normal));
                    ircutColor.setText(getResources().getText(R.string.config_ircut_night_color));
                    ircutIntelli.setText(getResources().getText(R.string.config_ircut_night_intelligence));
                    landSpaceViewControl.initIrcutText(getResources().getString(R.string.config_ircut_night_normal),
                            getResources().getString(R.string.config_ircut_night_color),
                            getResources().getString(R.string.config_ircut_night_intelligence));

                    // With the normal labels: color highlights 1, intelligent highlights 2, both
                    // variable light modes highlight nothing, and any other mode, including null,
                    // highlights 0.
                    if (TextUtils.equals(ircut.Mode, "color")) {
                        resetIrcutTv(1);
                    } else if (TextUtils.equals(ircut.Mode, "intelligent")) {
                        resetIrcutTv(2);
                    } else if (TextUtils.equals(ircut.Mode, "variablewhitelight") || TextUtils.equals(ircut.Mode, "variableinfraredlight")) {
                        resetIrcutTv(-1);
                    } else {
                        resetIrcutTv(0);
                    }
                }
            }
        }else{
            mImgIrcut.setSelected(false);
            controlBarView = 20;
            // When the panel closes, message 405 is queued for 4000 ms later.
            handler.sendEmptyMessageDelayed(405,4000);
        }
        resetControlBarStatus();
    }

    private boolean isSoftLight() {
        return mCapCache != null && mCapCache.isSoftLight(getCurChannnel() + 1);
    }

    /**
     * The soft-light models reuse the same three labels with different meanings.
     */
    private void handleSoftLight() {
        ircutNormal.setText(getResources().getText(R.string.config_ircut_night_intelligence));
        ircutColor.setText(getResources().getText(R.string.dev_ircut_red));
        ircutIntelli.setText(getResources().getText(R.string.dev_ircut_white));
        landSpaceViewControl.initIrcutText(getResources().getString(R.string.config_ircut_night_intelligence),
                getResources().getString(R.string.dev_ircut_red),
                getResources().getString(R.string.dev_ircut_white));
        // With the soft-light labels: intelligent is 0, variableinfraredlight is 1,
        // variablewhitelight is 2, and any other mode highlights nothing.
        if (TextUtils.equals(ircut.Mode, "intelligent")) {
            resetIrcutTv(0);
        } else if (TextUtils.equals(ircut.Mode, "variableinfraredlight")) {
            resetIrcutTv(1);
        } else if (TextUtils.equals(ircut.Mode, "variablewhitelight")) {
            resetIrcutTv(2);
        } else resetIrcutTv(-1);
    }

    /**
     * All three labels are reset to white first, and then only index 0, 1 or 2 gets the primary
     * color. Any other index, such as -1, leaves them all white. The landscape control receives
     * the same index.
     */
    private void resetIrcutTv(int i) {
            ircutNormal.setTextColor(Color.WHITE);
            ircutColor.setTextColor(Color.WHITE);
            ircutIntelli.setTextColor(Color.WHITE);
            landSpaceViewControl.resetIrcutTv(i);
        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        switch (i) {
                case 0:
                    ircutNormal.setTextColor(colorPrimary);
                    break;
                case 1:
                    ircutColor.setTextColor(colorPrimary);
                    break;
                case 2:
                    ircutIntelli.setTextColor(colorPrimary);
                    break;
            }
    }

    /**
     * Does nothing until the IR-cut config is loaded. It then sends the edited config to the
     * selected channel over the HTTP config action.
     */
    private void setIrcut() {
        if (null==ircut){
            return;
        }
        handler.removeMessages(140);
        handler.sendEmptyMessage(130);
        // A Sensitivity of 0 is sent as 25. This and the changes below are made on the shared
        // ircut object before the XML is built, so they stay after the call.
        if (ircut.Sensitivity ==0){
            ircut.Sensitivity=25;
        }
        // The switch time comes from the field that matches the mode and is never below 3.
        // InitiveSwitchTime 1 sends 3, and 5 sends 5. Any mode other than "initiative" uses
        // PassivitySwitchTime.
        int swithTime = TextUtils.equals("initiative",ircut.Mode) ? Math.max(ircut.InitiveSwitchTime,3) : Math.max(ircut.PassivitySwitchTime,3);
        ircut.SwitchTime=swithTime;
        // A "true" flag, in any letter case, is rewritten to the word "reverse" before it goes
        // into the XML.
        if ("true".equalsIgnoreCase(ircut.IrCutReverse)){
            ircut.IrCutReverse = "reverse";
        }
        String ircutxml;
        // A single-channel device is always sent channel 1. Otherwise the selected list entry's
        // 0-based channel is sent 1-based. The DID always comes from curSelectedMonitor.
        if (devices.get(channelCurSelected).getChannelSize()== 1){
            ircutxml = IrcutUtils.getIrcutXML(ircut);
            CmdImages.putIrCutFilter(curSelectedMonitor.getDid(),1+0,ircutxml,"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        }else {
            ircutxml = IrcutUtils.getIrcutXML(ircut);
            int nCurrentChannelNo = devices.get(channelCurSelected).getChannel() + 1;
            CmdImages.putIrCutFilter(curSelectedMonitor.getDid(),nCurrentChannelNo,ircutxml,"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");

        }
    }

    /**
     * Position 4 is the only one that shows the PTZ panel. Position 1 also opens the preset
     * keypad.
     */
    private void ptzControl(int position) {
        if (position == 1) {
            showPopPtzPointer();
            showPtz(false);
        } else if (position == 2) {
            showPtz(false);
        } else if (position == 3) {
            showPtz(false);
        } else if (position == 4) {
            showPtz(true);
        } else if (position == 5) {
            showPtz(false);
        } else if (position == 6) {
            showPtz(false);
        } else if (position == 7) {
            showPtz(false);
        }

    }

    /**
     * This is the landscape form of ptzControl. It passes the position to the landscape view
     * control first, and position 7 also refreshes the zoom label.
     */
    private void ptzControlLand(int position) {
        landSpaceViewControl.ptzControlLand(position);
        if (position == 1) {
            showPopPtzPointer();
            showPtz(false);
        } else if (position == 2) {
            showPtz(false);
        } else if (position == 3) {
            showPtz(false);
        } else if (position == 4) {
            showPtz(true);
        } else if (position == 5) {
            showPtz(false);
        } else if (position == 6) {
            showPtz(false);
        } else if (position == 7) {
            showZoomText();
            showPtz(false);
        }

    }

    /**
     * The zoom label is magnify/4 + 1 with one decimal, so 0 gives "1.0x" and 6 gives "2.5x". The
     * open PTZ popup is updated only while it is showing.
     */
    private void showZoomText() {
        DecimalFormat    df   = new DecimalFormat("0.0");//格式化小数，不足的补0
        String           fps    = df.format(magnify / 4 + 1);//返回的是String类型的
        String value = fps + "x";
        landSpaceViewControl.setText(R.id.land_tv_zoom,value);
        if (mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.setData(new BasePTZBean(value));
        }
    }

    /**
     * Opens the preset keypad over the live view. Landscape uses a wrap-height popup with no
     * dismiss strip. Portrait fills the screen and closes from ll_ptzPop_dismiss.
     */
    private void showPopPtzPointer() {

        View root = null;
        LayoutInflater layout = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root = layout.inflate(R.layout.dialog_live_ptz_position_land, null);
            ptzPop = new PopupWindow(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            root = layout.inflate(R.layout.dialog_live_ptz_position, null);
            LinearLayout ll_ptzPop_dismiss = root
                    .findViewById(R.id.ll_ptzPop_dismiss);
            ptzPop = new PopupWindow(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll_ptzPop_dismiss.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ptzPop.dismiss();
                }
            });

        }
        TextView pointer_set = root
                .findViewById(R.id.ptz_pointer_set);
        TextView pointer_goto = root
                .findViewById(R.id.ptz_pointer_goto);
        TextView tv_delete = root
                .findViewById(R.id.live_ptz_dialog_delete);
        TextView tv_0 = root
                .findViewById(R.id.live_ptz_dialog_0);
        TextView tv_1 = root
                .findViewById(R.id.live_ptz_dialog_1);
        TextView tv_2 = root
                .findViewById(R.id.live_ptz_dialog_2);
        TextView tv_3 = root
                .findViewById(R.id.live_ptz_dialog_3);
        TextView tv_4 = root
                .findViewById(R.id.live_ptz_dialog_4);
        TextView tv_5 = root
                .findViewById(R.id.live_ptz_dialog_5);
        TextView tv_6 = root
                .findViewById(R.id.live_ptz_dialog_6);
        TextView tv_7 = root
                .findViewById(R.id.live_ptz_dialog_7);
        TextView tv_8 = root
                .findViewById(R.id.live_ptz_dialog_8);
        TextView tv_9 = root
                .findViewById(R.id.live_ptz_dialog_9);
        EditText etPointer = root.findViewById(R.id.ptz_pointer_et);
        // Preset number typed on the keypad
        final StringBuffer ptzStr = new StringBuffer();

        pointer_set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty buffer is checked first because parseInt would throw on it. Preset 0 is
                // also rejected, since 0 is not a keypad value.
                if (ptzStr.toString().length() == 0) {
                    showToast(R.string.ptz_point_tips);
                    return;
                }
                if (Integer.parseInt(ptzStr.toString()) == 0) {
                    showToast(R.string.ptz_point_tips);
                    return;
                }
                // The keypad takes presets 1 to 256, but the device takes them 0-based, so Param1
                // is one less (keypad 1 sends 0, 256 sends 255). The channel in the path is
                // 1-based (channel 0 becomes /PTZ/1/).
                String ptzCmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Set\r\n" + "\r\n" + "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), ptzCmd, "");
                handler.sendEmptyMessage(130);
            }
        });
        pointer_goto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ptzStr.toString().length() == 0) {
                    showToast(R.string.ptz_point_tips);
                    return;
                }
                if (Integer.parseInt(ptzStr.toString()) == 0) {
                    showToast(R.string.ptz_point_tips);
                    return;
                }
                // Same 0-based preset and 1-based channel mapping as Set, with Goto in place of
                // Set.
                String ptzCmd = "PUT /PTZ/" + (curSelectedMonitor.getChannel() + 1) + "/Presets/Goto\r\n" + "\r\n" + "Param1=" + (Integer.parseInt(ptzStr.toString()) - 1);
                DevicesManage.getInstance().cmd902(curSelectedMonitor.getDid(), ptzCmd, "");
                handler.sendEmptyMessage(130);
            }
        });

        tv_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ptzStr.toString().length() > 0) {
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                    etPointer.setText(ptzStr.toString());
                }

            }
        });
        tv_0.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("0");
                // Each digit is appended first and removed again if the number would pass 256, so
                // "25" then "7" stays "25". This keeps the buffer at most 256, which is always a
                // valid int for parseInt.
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("1");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("2");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("3");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("4");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("5");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("6");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("7");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("8");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        tv_9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ptzStr.append("9");
                if (Integer.parseInt(ptzStr.toString()) > 256) {
                    showToast(R.string.ptz_point_set_tips);
                    ptzStr.deleteCharAt(ptzStr.length() - 1);
                }
                etPointer.setText(ptzStr.toString());
            }
        });
        // Focusable with a transparent background, the popup takes key and outside touches and is
        // dismissed by them.
        ptzPop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
        ptzPop.setBackgroundDrawable(dw);

        ptzPop.showAtLocation(monitorContent, Gravity.BOTTOM, 0, 0);
        // The window alpha is kept at 1, so the live view is not dimmed behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        // On dismiss, alpha goes back to 1 and ptzPop is cleared so the next open builds a new
        // popup. Position 4 is then replayed for the current orientation, which brings back the
        // PTZ panel that position 1 hid.
        ptzPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                ptzPop = null;
                if (isScreenOriatationPortrait(mContext)) {
                    ptzControl(4);
                }else {
                    ptzControlLand(4);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004) {
            if (data != null) {
                String cloudTime = data.getStringExtra("cloud_time");
                if (!TextUtils.isEmpty(cloudTime)) {
                    Calendar calendark = Calendar.getInstance();
                    // Compares the picked cloud time with the day under the timeline centre. A
                    // different day reloads that whole day; the same day only seeks within the
                    // current playback.
                    calendark.setTimeInMillis(middleTimeLong);
                    Calendar calendarK = Calendar.getInstance();
                    calendarK.setTimeInMillis(Long.parseLong(cloudTime));
                    if (!TimeUtils.isSameDay(calendark, calendarK)) {
                        obsStopPlayback();
                        endTimeByMills = 0;
                        startTimeByMills = 0;

                        currentYear = calendarK.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, which the
                        // padded strings and currentDate need.
                        currentMonth = calendarK.get(Calendar.MONTH) + 1;
                        currentDay = calendarK.get(Calendar.DATE);
                        myYear = Integer.toString(currentYear);
                        myMonth = Integer.toString(currentMonth);
                        myDay = Integer.toString(currentDay);
                        String newYear = String.format(Locale.ENGLISH, "%04d", currentYear);
                        String newMonth = String.format(Locale.ENGLISH, "%02d", currentMonth);
                        String newDay = String.format(Locale.ENGLISH, "%02d", currentDay);
                        myHour = String.format(Locale.ENGLISH, "%02d", calendarK.get(Calendar.HOUR_OF_DAY));
                        myMinute = String.format(Locale.ENGLISH, "%02d", calendarK.get(Calendar.MINUTE));
                        mySecond = String.format(Locale.ENGLISH, "%02d", calendarK.get(Calendar.SECOND));
                        // A pending 230 is dropped before 220 is sent, so it cannot be handled
                        // after the switch to the new day.
                        handler.removeMessages(230);
                        handler.sendEmptyMessage(220);

                        // The query spans the whole picked day, from "yyyyMMdd 000000" to
                        // "yyyyMMdd 235959". This is the same layout as beginPlayTime, so
                        // ObsTimeParser reads all three alike.
                        String start = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", currentYear, currentMonth, currentDay);
                        String end = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", currentYear, currentMonth, currentDay);
                        // Rebuilt from padded parts, e.g. month 3 and minute 7 give "03" and "07",
                        // so the playback start keeps a fixed width.
                        String beginPlayTime = newYear + newMonth + newDay + " " + myHour + myMinute + mySecond;
                        long playTimeByMills = ObsTimeParser.time2Mills(beginPlayTime);
                        obsGetRecordInfoByDay(start, end, obsDevID, obsDevChannel, "0", userId, playTimeByMills);
                        showCloudRecord();
                        if (window != null) {
                            window.dismiss();
                            window = null;
                        }
                        mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
                        mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
                        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                        handler.sendEmptyMessage(270);
                        // Returning here keeps the same-day seek below from also running after a
                        // day change.
                        return;
                    }
                    if (isObsPlayback && obsEnableSeek) {
                        isOpenSeek = true;
                        LogUtils.i("live_", "updatePlay..scroll obs..");
                        Calendar cal = Calendar.getInstance();
                        int yearStart = cal.get(Calendar.YEAR);
                        int monthStart = cal.get(Calendar.MONTH) + 1;
                        int dayStart = cal.get(Calendar.DATE);
                        String startTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d", yearStart, monthStart, dayStart, 0, 0);
                        int year = calendarK.get(Calendar.YEAR);
                        int month = calendarK.get(Calendar.MONTH) + 1;
                        int day = calendarK.get(Calendar.DATE);
                        int hour = calendarK.get(Calendar.HOUR_OF_DAY);
                        int minute = calendarK.get(Calendar.MINUTE);
                        int second = calendarK.get(Calendar.SECOND);
                        // Uses the same "yyyyMMdd HHmmss" layout as start and end, in the default
                        // time zone.
                        String playTime = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH).format(new Date(Long.parseLong(cloudTime)));
                        String endTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d%02d", year, month, day, hour, minute, second);
                        String start = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", year, month, day);
                        String end = String.format(Locale.ENGLISH, "%04d%02d%02d 240000", year, month, day);
                        ObsApi.obsGetIFrameByTime(obsDevID, obsDevChannel, "0", playTime, start, end, userId, new ObsRetListener() {
                            @Override
                            public void retObsRecordList(List<RecordListVO> recordListVO) {

                            }

                            @Override
                            public void retObsFile(OBS_FILE obsFile) {
                                // With no file for the seek time, isOpenSeek is cleared so later
                                // seeks are not held back.
                                if (obsFile == null) {
                                    isOpenSeek = false;
                                    return;
                                }
                                // Scrolling by seek is turned off here, and a 403 message is
                                // queued 2500 ms later.
                                canScrollByObsSeek = false;
                                handler.sendEmptyMessageDelayed(403, 2500);
                                DevicesManage.getInstance().obsSeekPrepare();
                                String key = DIDUtils.getDidMiddleNumber(curDeviceInfo.getDid());
                                LogUtils.e("liveview_","key:"+key);
                                // Seek playback starts only when prepare returns 0. On any other
                                // result isOpenSeek stays true.
                                if (DevicesManage.getInstance().obsPlaybackPrepare(obsDevChannel, key) == 0) {
                                    DevicesManage.getInstance().obsSeekPlaybackStart();
                                    isOpenSeek = false;
                                }
                            }

                            @Override
                            public void getInfoByMonth(String musterDays) {

                            }
                        });
                    }
                }
            }
        } else if (requestCode == 1002) {
            // Returning from 1002 changes nothing while cloud playback is active.
            if (isObsPlayback) {
                return;
            } else {
                // The flag works once. It is cleared with commit(), which writes synchronously,
                // before the activity finishes and the file list is asked for by broadcast.
                if (session.getBoolean("jump_to_file_management", false)) {
                    session.edit().putBoolean("jump_to_file_management", false).commit();
                    finish();
                    Intent intent_ = new Intent();
                    intent_.setAction("GET_FILE_FRAGMENT");
                    MyApplication.app.sendBroadcast(intent_);
                    return;
                }
                if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                    if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                        RemoteRecordBean item = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                        // Fixed offsets expect startTime laid out as "yyyyMMdd?HH?mm?ss", at least
                        // 17 characters long. The characters at 8, 11 and 14 are skipped.
                        myYear = item.startTime.substring(0, 4);
                        myMonth = item.startTime.substring(4, 6);
                        myDay = item.startTime.substring(6, 8);
                        myHour = item.startTime.substring(9, 11);
                        myMinute = item.startTime.substring(12, 14);
                        mySecond = item.startTime.substring(15, 17);
                        // Radix 10 turns padded parts such as "03" into 3.
                        currentYear = Integer.parseInt(myYear, 10);
                        currentMonth = Integer.parseInt(myMonth, 10);
                        currentDay = Integer.parseInt(myDay, 10);
                    }
                    // The old time range is cleared before the new day's records are requested.
                    endTimeByMills = 0;
                    startTimeByMills = 0;

                    playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
                    getRecordData(myYear, myMonth, myDay);
                    mRuleView.setOnTimeSeeklistener(onTimeSeeklistener);
                    mlandRuleview.setOnTimeSeeklistener(onTimeSeeklistener);
                    currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
                    handler.sendEmptyMessage(270);
                    return;
                } else {
                    // When no remote record was picked, this falls back to the playback fragment
                    // and marks the cloud list for a first load.
                    isFirstLoadObs = true;
                    selectPlayback = 1;
                    showPlayBackFragment();
                    return;
                }
            }
        } else if (requestCode == 999) {
            layoutObsBuyLayout.setVisibility(View.GONE);
            // The buy panel is always hidden. The switch to cloud playback happens only when
            // mLastPosition is not 0, and running cloud playback is stopped first when
            // selectPlayback is 2.
            if (mLastPosition != 0) {
                isObsPlayback = false;
                if (selectPlayback == 2) {
                    obsStopPlayback();
                }
                showCloudPlayback();
                return;
            }

        } else if (requestCode == 1006) {
            // Back from settings: the flag is cleared before permissions are checked again.
            isGoSetttings = false;
            startCheckPermission();
        } else if (requestCode == 1008) {
            isGoSetttings = false;
            startCheckCallPermission();
        } else if (requestCode == 888) {
            selectPlayback = 1;
            isPositiveConnLive = false;
            showLoadingDialog();
            checkDev(curDeviceInfo.did);
        } else if (requestCode == 777) {
            selectPlayback = 1;
            // RESULT_OK switches to playback and hides the IR-cut icon. Any other result marks a
            // live connection instead. Both paths then check the device again.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    isPlayBack = data.getBooleanExtra("isPlayBack", false);
                }
                isPositiveConnLive = false;
                mImgIrcut.setVisibility(View.GONE);
                mLastPosition = 1;
                switchToPlayback();
            } else {
                isPositiveConnLive = true;
            }
            showLoadingDialog();
            checkDev(curDeviceInfo.did);
        } else if (requestCode == 8888) {
            if (resultCode == Activity.RESULT_OK) {
                PTZCruiseTimeSlot ptzCruiseTimeSlot = (PTZCruiseTimeSlot) data.getSerializableExtra("info");
                afPTZPopupWindow.setPtzCruiseTimeSlot(ptzCruiseTimeSlot);
            }
        } else if (requestCode == 8889) {
            if (resultCode == Activity.RESULT_OK) {
                PTZTrackTimeSlot ptzTrackTimeSlot = (PTZTrackTimeSlot) data.getSerializableExtra("info");
                afPTZPopupWindow.setPtzTrackTimeSlot(ptzTrackTimeSlot);
            }
        }
    }



    private void closeOperateFocus() {
        showPtz(false);
    }

    private void closeOperateFocusLand() {
        landSpaceViewControl.closeOperateFocusLand();
        showPtz(false);
    }


    /**
     * Saves in two steps. The stay time goes first, and the watch-care preset is sent only if that
     * save succeeds. The dialog stays up between the steps and is dismissed only on failure or
     * when the second step ends.
     */
    private void puttNursingTime(final PtzSceneMemoryPopupWindow window, String stayTimeStr, final int position) {
        showCommonDialog();
        String stringXml = PutXMLString.getPeopleDetectStayTime(stayTimeStr);
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.putStayTime(curDeviceInfo.getDid(), 1, stringXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                putWatchCarePreset(window,position);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });

    }

    private void putWatchCarePreset(final PtzSceneMemoryPopupWindow window,final int position) {
        showCommonDialog();
        String s = PutXMLString.getWatchCarePreset("" + position);
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.putWatchCarePreset(curDeviceInfo.getDid(), 1, s, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
                // nursingPosition changes only after the device accepts the preset. The popup gets
                // the stored stayTime field, not the string just sent.
                nursingPosition = position;
                window.updateNursingPosition(position,stayTime);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_fail);
            }
        });

    }

    /**
     * Leaving playback for live view. If media is still active it is stopped; otherwise the
     * no-data views are reset. Cloud playback is turned off before the small layout is restored
     * and live view starts.
     */
    private void showLiveviewFragment() {
        if (mediaCurState != 0) {
            stopPlayBack(false);
        } else {
            CloudOpenViewControl.showNoDataView(mContext, layoutObsBuyLayout, 0);
            if (mDataContent.getVisibility() == View.VISIBLE) {
                ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 1);
            }
        }
        if (cloudStoreManager != null) {
            cloudStoreManager.hideCloudStore();
        }
        if (isObsPlayback) {
            // Always sets false, since this only runs when the flag is true.
            isObsPlayback = !isObsPlayback;
            changeObsSelectStatus();
            obsStopPlayback();
        }
        restoreSmallLayoutParams();
        // Message 405 is queued 4000 ms after the switch to live view.
        handler.sendEmptyMessageDelayed(405, 4000);
        showLive();
        mDataContent.setText("");
        mDataContent.setVisibility(View.GONE);
        layoutObsLayout.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);
        mTitleCloudDevice.setVisibility(View.GONE);
        mSingleMonitor.setVisibility(View.GONE);
        monitorContent.setVisibility(View.VISIBLE);
        if (clientSum > 0) {
            onlineLayout.setVisibility(View.VISIBLE);
        }
        //检查是否自动播放
        checkIsAutoPlay();
        initDeviceCaps();
        // The mirror control is shown only for single-channel devices that report FlipSwitch or
        // have isShakingHead set. The current mirror mode is then requested for channel "0".
        if ((cap != null && cap.FlipSwitch) || curDeviceInfo.isShakingHead) {
            if (curDeviceInfo.getChannelSize() == 1) {
                ivMirror.setVisibility(View.VISIBLE);
                DevicesManage.getInstance().getMirrorMode(curDeviceInfo.getDid(), "0");
            }
        }
        if (curDeviceInfo != null) {
            if (curDeviceInfo.getChannelSize() == 1) {
                initPeopleTrack();
            }
        }
        // 20 is the default control bar. The bar is reset only when another one was selected.
        if (controlBarView != 20) {
            controlBarView = 20;
            resetControlBarStatus();
        }
        mTvchannel.setVisibility(View.GONE);
        mllPlay.setVisibility(View.GONE);
        imgPlaybackSpeed.setVisibility(View.GONE);
        mTitle.setText(curDeviceInfo.getNickName());
    }

    /**
     * Resets liveXYRatio to 0. The saved bottom margin is reapplied only when one was recorded
     * (greater than 0), and the zoom control's top follows that margin.
     */
    private void restoreSmallLayoutParams() {
        liveXYRatio = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutSmallControl.getLayoutParams();
        if (smallLayoutMarginBottom > 0) {
            layoutParams.bottomMargin = smallLayoutMarginBottom;
            layoutSmallControl.setLayoutParams(layoutParams);
            setLayoutZoomTop(layoutParams.bottomMargin);
        }
        // Brings the small control layout back and makes view 17000 visible for the selected
        // channel.
        if (layoutSmallControl.getVisibility() == View.GONE) {
            layoutSmallControl.setVisibility(View.VISIBLE);
            monitorView.setViewVisibility(17000, View.VISIBLE, channelCurSelected);
        }
    }

    private void showPlayBackFragment() {
        String username = session.getString("username", "");
        // The user id is stored per user name. -1 means no stored id, which is treated below as
        // not logged in.
        userId = session.getLong(username + "_userId", -1);
        // The cloud store manager is built and its views set up only once, then reused on every
        // later call.
        if (cloudStoreManager == null) {
            cloudStoreManager = new CloudStoreManager(mContext, mRoot, curDeviceInfo.getDid());
            cloudStoreManager.initView();
        }
        cloudStoreManager.showCloudStore();
        // selectPlayback falls back to 1 (local storage) when cloud playback is not enabled for
        // the device or the server is in Europe or America.
        if (FList.getInstance().enableShowCloudPlayback(curDeviceInfo)) {
            if (curDeviceInfo.isCloudDevice() && !curDeviceInfo.isCloudDeviceTFStatus()) {
                layoutObsLayout.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                mTitleCloudDevice.setVisibility(View.VISIBLE);
            } else {
                getObsState();
                layoutObsLayout.setVisibility(View.VISIBLE);
                if (DeviceUtils.isHost(curDeviceInfo.attr3)) {//仅管理员
                    // The reminder popup appears only for the host, when a reminder is due, local
                    // storage is not selected and cloud space reports an error. Recording it
                    // afterwards keeps it from repeating on every visit.
                    if (ReminderManager.shouldShowReminder(mContext, curDeviceInfo.did)
                            && selectPlayback != 1//不是本地存储
                            && isOsbNotAvailable()//检测云空间错误
                    ) {
                        TipPopupWindow tipPopupWindow = new TipPopupWindow(mContext, btnSdPlayback);
                        tipPopupWindow.show();
                        ReminderManager.updateReminderRecord(mContext, curDeviceInfo.did);
                    }
                }
                if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {//欧洲、美洲等服务器
                    selectPlayback = 1;
                    mTitle.setVisibility(View.GONE);
                }
            }
        } else {
            selectPlayback = 1;
        }
        restoreSmallLayoutParams();

        mDataContent.setVisibility(View.VISIBLE);
        showplayBack();
        int i = 0;
        if (!playDevices.isEmpty()) {
            // Each monitor is saved into FList with its playing flag. Idle monitors with no device
            // id are left out.
            Iterator it = devices.iterator();
            FList flist = FList.getInstance();
            while (it.hasNext()) {
                MonitorInfo info = (MonitorInfo) it.next();
                if (info.isPlaying()) {
                    flist.addLiveViewData(new ChannelInfo(info.getDid(),
                            info.getChannel(), info.getName(), info.getNickName(),
                            info.getChannelSize(), info.openStream, true));
                } else {
                    if (!TextUtils.isEmpty(info.getDid())) {
                        flist.addLiveViewData(new ChannelInfo(info.getDid(),
                                info.getChannel(), info.getName(), info.getNickName(),
                                info.getChannelSize(), info.openStream, false));
                    }
                }
            }

            // The selected cell is remembered, and its channel becomes the playback channel when
            // the intent gives none.
            hiddenSelected = channelCurSelected;
            i = getChannnelByPosition(hiddenSelected);

            // The four-way layout closes video directly, while the other layouts pass their mode
            // along.
            if (ChannelType.FOUR == isInitMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
            }
        }
        monitorContent.setVisibility(View.GONE);
        ivPeople.setVisibility(View.GONE);
        ivMotion.setVisibility(View.GONE);
        ivMirror.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.GONE);
        if (curDeviceInfo.isDoubleIrcut) {
            mImgIrcut.setVisibility(View.GONE);
        }
        mSingleMonitor.setVisibility(View.VISIBLE);

        // The control bar is reset only when its state actually changes.
        if (controlBarView != 30) {
            controlBarView = 30;
            resetControlBarStatus();
        }

        mllPlay.setVisibility(View.VISIBLE);

        String playback_data = getIntent().getStringExtra("playback_data");
        String channel = getIntent().getStringExtra("channel");
        if (!TextUtils.isEmpty(playback_data)) {
            parsePlaybackTimeByPush(playback_data);
        } else {
            initCurrentTime();
        }
        if (channel != null && channel.length() != 0) {
            // A channel extra from the intent overrides the grid selection. It must be numeric, or
            // parseInt throws.
            iPlayBackChannel = Integer.parseInt(channel);
        } else {
            iPlayBackChannel = i;
        }
        playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());
        if (curDeviceInfo.getChannelSize() > 1) {
            mTvchannel.setVisibility(View.VISIBLE);
            // Channels are shown 1-based, so channel 0 is labelled "D1".
            mTvchannel.setText("D" + (iPlayBackChannel + 1));
        }

        // These strings are not zero-padded, so March gives "3". showSDCardRecord reads them,
        // which is why they are set before it runs.
        myYear = Integer.toString(currentYear);
        myMonth = Integer.toString(currentMonth);
        myDay = Integer.toString(currentDay);

        if ((selectPlayback == 2 || selectPlayback == 0) && isFirstLoadObs) {    //判断是否是第一次加载，如果是需要获取云回放列表，如果页面加载完成后点击切换则不需要获取，只获取sd卡录像文件即可
            isFirstLoadObs = false;
            if (userId > -1) { // 已登录
                obsDevID = curDeviceInfo.deviceId;
                if (!TextUtils.isEmpty(playback_data)) {
                    initPlayback(playback_data);
                } else {
                    initPlayback("");
                }
            } else {
                // Without a login, the list is fetched by device id, and the result is delivered
                // to obsHandler.
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                ObsServerApi.getObsList(curDeviceInfo.getDid(), obsHandler);
            }
        } else {
            showSDCardRecord();
        }
        // Removing first keeps a single pending copy of run, which then fires 4 seconds later.
        handler.removeCallbacks(run);
        handler.postDelayed(run, 4000);
    }

    /**
     * 云回放初始化设备通道
     *
     * @param jumpTime 跳转时间
     */
    private void initPlayback(String jumpTime) {
        showLoadingDialog();
        if (FList.getInstance().enableShowCloudPlayback(curDeviceInfo)) {//新云回放
            // obsDevChannel must hold a decimal channel number here, since parseInt throws
            // NumberFormatException otherwise.
            ObsManagerNew obsManager = new ObsManagerNew(userId, curDeviceInfo.getDid(), "", Integer.parseInt(obsDevChannel), mCmdManager, mCmdHandler);
            // Unlike the old path below, this call is given an empty jump time. jumpTime still
            // reaches startCloudPlayback when a list arrives.
            obsManager.showPlayback(curDeviceInfo.deviceId, "", new ObsInitCallback() {
                @Override
                public void cloudPlayback(int errorCode) {
                    dismissLoadingDialog();
                    showCloudRecord();
                    // The no-data view is shown when the user is neither host nor a guest with
                    // playback rights, or when the server is not China and the device uses a cloud
                    // card with an iccid. Only otherwise is the error code passed to showObsAds.
                    if (!DeviceUtils.isHost(curDeviceInfo.attr3) && (!DeviceUtils.isGuest(curDeviceInfo.attr3) || !DeviceUtils.hasPlaybackRight(curDeviceInfo.getAttr2()))) {
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 2);
                    } else if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(curDeviceInfo.iccid) && DeviceUtils.isCloudCard(curDeviceInfo)) {
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 2);
                    } else {
                        showObsAds(errorCode);
                    }
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> obsList, String sessionId, String timeStamp, String timeStamp2) {
                    showCloudRecord();
                    startCloudPlayback(obsList, sessionId, timeStamp, timeStamp2, jumpTime);
                }

                @Override
                public void noData() {
                    dismissLoadingDialog();
                    showCloudRecord();
                    ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 2);
                }

                @Override
                public void sdcardPlayback() {

                }
            });
        } else {//旧云回放
            ObsManager obsManager = new ObsManager(userId, curDeviceInfo.getDid(), "", Integer.parseInt(obsDevChannel), mCmdManager, mCmdHandler);
            obsManager.showPlayback(curDeviceInfo.deviceId, jumpTime, new ObsInitCallback() {
                @Override
                public void sdcardPlayback() {
                    showSDCardRecord();
                }

                @Override
                public void cloudPlayback(int errorCode) {
                    dismissLoadingDialog();
                    showCloudRecord();
                    if (!DeviceUtils.isHost(curDeviceInfo.attr3) && (!DeviceUtils.isGuest(curDeviceInfo.attr3) || !DeviceUtils.hasPlaybackRight(curDeviceInfo.getAttr2()))) {
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 2);
                    } else if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(curDeviceInfo.iccid) && DeviceUtils.isCloudCard(curDeviceInfo)) {
                        ViewControlUtil.showNoDataView(false, noPlaybackControl, noDataHelp, 2);
                    } else {
                        showObsAds(errorCode);
                    }
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> obsList, String sessionId, String timeStamp, String timeStamp2) {
                    showCloudRecord();
                    startCloudPlayback(obsList, sessionId, timeStamp, timeStamp2, jumpTime);
                }

                @Override
                public void noData() {
                    dismissLoadingDialog();
                    showCloudRecord();
                    ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 2);
                }
            });
        }
    }

    /**
     * 开始云回放 OBS
     */
    private void startCloudPlayback(List<RecordListVO> obsList, String sessionId, String timeStamp, String timeStamp2, String playback_data) {
        handler.removeMessages(230);
        Message msg = Message.obtain();
        msg.what = 406;
        msg.arg1 = 1;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(220);
        this.obsList = obsList;
        startTimeByMills = ObsJsonParser.time2Mills(timeStamp);     // 起始时间
        endTimeByMills = ObsJsonParser.time2Mills(timeStamp2);         // 结束时间

        // The list must hold at least one record, since get(0) throws on an empty list. It must
        // also be in time order, because the first record's start and the last record's end are
        // taken as the recorded range.
        long startTime = Long.parseLong(obsList.get(0).getStart_time());
        long endTime = Long.parseLong(obsList.get(obsList.size() - 1).getEnd_time());
        LogUtils.e("liev_", "startTime:" + startTime + " getEnd_time:" + Long.parseLong(obsList.get(0).getEnd_time()));
        // The play window is narrowed to the overlap of the server's window and the recorded
        // range. For example, a window of 08:00–20:00 with records from 09:15 to 18:40 becomes
        // 09:15–18:40.
        startTimeByMills = Math.max(startTime, startTimeByMills);
        endTimeByMills = Math.min(endTime, endTimeByMills);
        long recordStartTime;
        // 获取一个有效的录像的起始时间，如果没有指定直接播放，指定的时间在录像范围内就播放指定时间否则播放第一个录像的开头
        if (!TextUtils.isEmpty(playback_data)) {
            String playback_data2 = getIntent().getStringExtra("playback_data");
            if (!TextUtils.isEmpty(playback_data2)) {
                try {
                    recordStartTime = DateUtils.dateToStamps(playback_data2);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A push time that fails to parse gives 0, and the start then falls back to
                    // the clamped window start below.
                    recordStartTime = 0;
                }
            } else {
                recordStartTime = TimeLineUtils.getObsFileByTime(obsList, System.currentTimeMillis());
            }
        } else {
            recordStartTime = TimeLineUtils.getObsFileByTime(obsList, System.currentTimeMillis());
        }
        String startTimeStr = "";
        // A zero start time means no usable position, so the search begins at the start of the
        // clamped window.
        if (recordStartTime != 0) {
            startTimeStr = ObsTimeParser.timeMill2Date(recordStartTime);
        } else {
            startTimeStr = ObsTimeParser.timeMill2Date(startTimeByMills);
        }
        LogUtils.e("liveview_", "searchStartTime" + startTimeStr);
        middleTimeLong = startTimeByMills;
        remoteFileList = ObsJsonParser.obsFile2RemoteFile(obsList, timeStamp);
        handler.sendEmptyMessage(250);
        // The single monitor is pointed at the cloud session id instead of the device id for cloud
        // playback.
        mSingleMonitor.setDID(sessionId);
        mSingleMonitor.setMchannel(Integer.parseInt(obsDevChannel));
        // Both listeners are registered on the session before the I-frame request below starts the
        // stream.
        DevicesManage.getInstance().obsRegAVListener(sessionId, Integer.parseInt(obsDevChannel), mSingleMonitor);
        DevicesManage.getInstance().obsRegAVListener(sessionId, 10000, this);
        // 开启回放
        obsGetIFrameByTime(sessionId, obsDevChannel, "0", startTimeStr, timeStamp, timeStamp2, userId);
    }

    /***
     * 云回放
     */
    private void showCloudRecord() {
        isObsPlayback = true;
        selectPlayback = 2;
        // The cloud storage status is requested only when the device status is 1. It is skipped
        // when obsHasError is non-negative and attr3 is "0".
        if ((obsHasError >= 0 && ("0").equals(curDeviceInfo.getAttr3())) || 1 != curDeviceInfo.getStatus()) {

        } else {
            // 发送命令获取云存储状态
            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Network/CloudStorage/BaseStatus", "");
        }
        changeObsSelectStatus();

        // Any running playback is stopped before the view switches to cloud records.
        if (mediaCurState != 0) {
            stopPlayBack(false);
        }

        if (isDefaultBackVoice) {
            controlCloudSoundByDefault();
        }
        ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 1);
        setSelectPlayback();
    }

    private void showSDCardRecord() {
        isObsPlayback = false;
        selectPlayback = 1;
        changeObsSelectStatus();
        if (curDeviceInfo != null) {
            // The speed button appears only for multi-channel devices or devices that support
            // playback speed. Speed is reset to 1x in both portrait and landscape.
            if (curDeviceInfo.getChannelSize() > 1 || curDeviceInfo.playbackSpeedSupport) {
                imgPlaybackSpeed.setVisibility(View.VISIBLE);
            }
        }
        landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
        imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
        playbackSpeed = 1;
        getRecordData(myYear, myMonth, myDay);
        setSelectPlayback();
    }

    /**
     * currentPosition must be 0 (live view) or 1 (playback), because any other value throws when
     * indexing TAGS.
     */
    private void switchItem(int currentPosition) {

        mLastPosition = currentPosition;

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

        // hideFragment is the fragment that becomes visible. Adding it under its tag lets later
        // calls find it and just show it.
        Fragment hideFragment = supportFragmentManager.findFragmentByTag(TAGS[currentPosition]);
        if (null == hideFragment) {
            switch (currentPosition) {
                case 0:
                    hideFragment = liveChooseFragment;
                    break;
                case 1:
                    hideFragment = playBackChooseFragment;
                    break;
            }
            if (!hideFragment.isAdded()) {
                // mLastFragment must already be set, since it is hidden here. Allowing state loss
                // lets the commit run even after the activity state is saved.
                fragmentTransaction.hide(mLastFragment).
                        add(R.id.content_frame_layout, hideFragment, TAGS[currentPosition]).commitAllowingStateLoss();
            }
        } else {
            if (hideFragment.isAdded()) {
                fragmentTransaction.hide(mLastFragment).show(hideFragment).commitAllowingStateLoss();
            }
        }
        mLastFragment = hideFragment;
    }

    /***
     * 当前网络是否可用
     *
     * @param context context
     * @return boolean
     */
    public static boolean checkNet(Context context) {
        // Any exception, a missing service or no active connected network all yield false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 推送跳转回放页面
     *
     * @param remoteRecordBean
     */
    private void showPlayBackFragmentByRemoteRecord(RemoteRecordBean remoteRecordBean) {
        // The cloud layout is considered only when cloud storage is not hidden for this DID and
        // the device supports cloud. A cloud device without TF status hides the OBS layout and
        // shows the cloud-device title instead.
        if (curDeviceInfo != null && !HideCloudStorage.isHide(curDeviceInfo.did) && DeviceUtils.getSupportCloud(curDeviceInfo)) {
            if (curDeviceInfo.isCloudDevice() && !curDeviceInfo.isCloudDeviceTFStatus()) {
                layoutObsLayout.setVisibility(View.GONE);
                mTitle.setVisibility(View.GONE);
                mTitleCloudDevice.setVisibility(View.VISIBLE);
            } else {
                getObsState();
                layoutObsLayout.setVisibility(View.VISIBLE);
                //sd卡回放
                if (DeviceUtils.isHost(curDeviceInfo.attr3) && ReminderManager.shouldShowReminder(mContext, curDeviceInfo.did)) {
                    if (selectPlayback != 1 && isOsbNotAvailable()) {
                        TipPopupWindow popupWindow = new TipPopupWindow(mContext, btnSdPlayback);
                        popupWindow.show();
                        ReminderManager.updateReminderRecord(mContext, curDeviceInfo.did);
                    }
                }
            }
        }

        showplayBack();
        // Live channels are saved to FList before all video is closed so they can be restored
        // later. Playing channels are saved as playing, idle ones with a DID as not playing, and
        // those without a DID are skipped.
        if (!playDevices.isEmpty()) {
            FList flist = FList.getInstance();
            for (MonitorInfo monitor : devices) {
                if (monitor.isPlaying()) {
                    flist.addLiveViewData(new ChannelInfo(monitor.getDid(), monitor.getChannel(), monitor.getName(), monitor.getNickName(), monitor.getChannelSize(), monitor.openStream, true));
                } else if (!TextUtils.isEmpty(monitor.getDid())) {
                    flist.addLiveViewData(new ChannelInfo(monitor.getDid(), monitor.getChannel(), monitor.getName(), monitor.getNickName(), monitor.getChannelSize(), monitor.openStream, false));
                }
            }
            // The live selection is kept in hiddenSelected because closing the video grid changes
            // channelCurSelected handling.
            hiddenSelected = channelCurSelected;
            if (ChannelType.FOUR == isInitMode) {
                closeAllVideo(true, false);
            } else {
                closeAllVideoByInitMode(true, isInitMode, false);
            }
        }
        monitorContent.setVisibility(View.GONE);
        //小窗回放  IRCUT 不显示
        if(curDeviceInfo.isDoubleIrcut){
            mImgIrcut.setVisibility(View.GONE);
        }
        mSingleMonitor.setVisibility(View.VISIBLE);
        // Control bar state 30 is used while in playback; the bar is only rebuilt when the state
        // actually changes.
        if (controlBarView != 30) {
            controlBarView = 30;
            resetControlBarStatus();
        }

        mllPlay.setVisibility(View.VISIBLE);
        // The speed button is shown for multi-channel devices or devices that support playback
        // speed.
        if (curDeviceInfo != null && (curDeviceInfo.getChannelSize() > 1 || curDeviceInfo.playbackSpeedSupport)) {
            imgPlaybackSpeed.setVisibility(View.VISIBLE);
        }
        // Each entry restarts at 1x speed on channel 0, with both orientations' icons kept in
        // step.
        landSpaceViewControl.setImageDrawable(R.id.iv_playback_speed_land, getDrawable(R.drawable.hf_1x_land));
        imgPlaybackSpeed.setImageDrawable(getDrawable(R.drawable.hf_1x));
        playbackSpeed = 1;
        iPlayBackChannel = 0;

        playBackChannel = makeNeedQueryChannel(iPlayBackChannel, curDeviceInfo.getChannelSize());

        if (curDeviceInfo.getChannelSize() > 1) {
            mTvchannel.setVisibility(View.VISIBLE);
            // The label is 1-based, so channel 0 shows "D1".
            mTvchannel.setText("D" + (iPlayBackChannel + 1));
        }
        myYear = Integer.toString(currentYear);
        myMonth = Integer.toString(currentMonth);
        myDay = Integer.toString(currentDay);
        getRecordData(myYear, myMonth, myDay);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.e("dev_", "onNewIntent..");
        if (bundle != null) {
            // Only the DID is stored. setIntent is not called, so getIntent() still returns the
            // intent the activity was started with.
            notiDid = bundle.getString("noti_did");
            if (notiDid != null && notiDid.length() > 0) {
                LogUtils.e("dev_", ("onNewIntent" + notiDid));

            }
        }
    }

    /**
     * Returns false if the class does not resolve or any exception occurs. Only the base activity
     * of up to 10 running tasks is compared, and on newer Android getRunningTasks reports just
     * this app's own tasks.
     */
    private boolean isExsitMianActivity(Class<?> activity) {
        try {
            Intent intent = new Intent(this, activity);
            ComponentName cmpName = intent.resolveActivity(getPackageManager());
            boolean flag = false;
            if (cmpName != null) { // 说明系统中存在这个activity
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                        flag = true;
                        break; // 跳出循环，优化效率
                    }
                }
            }
            return flag;
        } catch (Exception e) {
            return false;
        }
    }


    // Parses "yyyy-M-d H:m:s"; on any error falls back to today's date
    private void parsePlaybackTimeByPush(String allTime) {
        try {
            currentYear = Integer.parseInt(allTime.split(" ")[0].split("-")[0]);
            currentMonth = Integer.parseInt(allTime.split(" ")[0].split("-")[1]);
            currentDay = Integer.parseInt(allTime.split(" ")[0].split("-")[2]);
            myHour = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(allTime.split(" ")[1].split(":")[0]));
            myMinute = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(allTime.split(" ")[1].split(":")[1]));
            mySecond = String.format(Locale.ENGLISH, "%02d", Integer.parseInt(allTime.split(" ")[1].split(":")[2]));
        } catch (Exception e) {
            //参数出错，获取当前系统时间
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Month and day are padded to two digits and the year to four.
        currentDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", currentYear, currentMonth, currentDay);
    }

    private void obsGetRecordInfoByDay(final String startTime, final String endTime, final String deviceId, final String channel, String type, final long accountId, final long middleTimeMills) {
        ObsApi.obsGetRecordInfoByDay(startTime, endTime, deviceId, channel, type, accountId, new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> recordListVOS) {
                // Pending message 230 is dropped once the day list answers. onPlay drops it again
                // when frames start.
                handler.removeMessages(230);
                // A reply that arrives after OBS playback was left is dropped, because
                // obsStopPlayback clears isObsPlayback first.
                if (isObsPlayback) {
                    Message message = Message.obtain();
                    message.what = 406;
                    if (recordListVOS != null) {
                        message.arg1 = 1;
                        handler.sendMessage(message);
                        handler.sendEmptyMessage(220);
                        obsList = recordListVOS;
                        startTimeByMills = ObsJsonParser.time2Mills(startTime);
                        endTimeByMills = ObsJsonParser.time2Mills(endTime);
                        // The recorded span is clamped to the query window: start becomes the
                        // later of the window start and the first record's start, and end becomes
                        // the earlier of the window end and the last record's end. This relies on
                        // a non-empty list ordered by time. For example, a 000000–235959 query
                        // with records running from 08:15 to 17:40 leaves the timeline bounds at
                        // 08:15 and 17:40.
                        long startOBSTime = Long.parseLong(recordListVOS.get(0).getStart_time());
                        long endOBSTime = Long.parseLong(recordListVOS.get(recordListVOS.size() - 1).getEnd_time());
                        LogUtils.e("liev_", "startTime:" + startOBSTime + " getEnd_time:" + Long.parseLong(recordListVOS.get(0).getEnd_time()));
                        if (startOBSTime > startTimeByMills) {
                            startTimeByMills = startOBSTime;
                        }
                        if (endOBSTime < endTimeByMills) {
                            endTimeByMills = endOBSTime;
                        }
                        // A return of 0 is taken as "no file holds the requested moment", so
                        // playback starts at the clamped start of the recorded span instead.
                        long newStartTime = TimeLineUtils.getObsFileByTime(obsList, middleTimeMills);
                        String searchStartTime;
                        if (0 != newStartTime) {
                            searchStartTime = ObsTimeParser.timeMill2Date(newStartTime);
                        } else {
                            searchStartTime = ObsTimeParser.timeMill2Date(startTimeByMills);
                        }
                        LogUtils.e("liveview_", "searchStartTime" + searchStartTime);
                        // The timeline origin is the clamped span start, not the requested moment.
                        middleTimeLong = startTimeByMills;
                        remoteFileList = ObsJsonParser.obsFile2RemoteFile(recordListVOS, startTime);
                        handler.sendEmptyMessage(250);
                        //注册播放
                        mSingleMonitor.setDID(deviceId);
                        mSingleMonitor.setMchannel(Integer.parseInt(channel));
                        DevicesManage.getInstance().obsRegAVListener(deviceId, Integer.parseInt(channel), mSingleMonitor);
                        DevicesManage.getInstance().obsRegAVListener(deviceId, 10000, LiveOrBackActivity.this);
                        obsGetIFrameByTime(deviceId, channel, "0", searchStartTime, startTime, endTime, accountId);
                    } else {
                        if (!exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                        // This is the same local message as above, with arg1 0 marking an empty
                        // result.
                        message.arg1 = 0;
                        handler.sendMessage(message);
                        if ("0".equals(curDeviceInfo.getAttr3())) {
                            ObsServerApi.getObsList(curDeviceInfo.getDid(), obsHandler);
                            handler.sendEmptyMessage(401);
                        }
                    }
                }
            }

            @Override
            public void getInfoByMonth(String s) {

            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {
            }
        });
    }

    private void obsGetIFrameByTime(final String deviceId, final String channel, String type, String startTime, String mimTime, String maxTime, long accountId) {
        ObsApi.obsGetIFrameByTime(deviceId, channel, "0", startTime, mimTime, maxTime, accountId, new ObsRetListener() {
            @Override
            public void retObsFile(OBS_FILE obs_file) {
                if (!isObsPlayback) return;
                // A null file sends 401. Playback starts only when obsPlaybackPrepare returns 0.
                if (obs_file == null) {
                    handler.sendEmptyMessage(401);
                } else {
                    String key = DIDUtils.getDidMiddleNumber(curDeviceInfo.getDid());
                    LogUtils.e("liveview_", "key:" + key);
                    int status = DevicesManage.getInstance().obsPlaybackPrepare(channel, key);
                    if (status == 0) {
                        DevicesManage.getInstance().obsPlaybackStart(deviceId, channel, new ObsPlayListener() {
                            @Override
                            public void onPlay() {
                                handler.removeMessages(230);
                                handler.sendEmptyMessage(402);
                            }
                        });
                    }
                    obsEnableSeek = true;
                    LogUtils.e("live_", "start....");
                }
            }

            @Override
            public void retObsRecordList(List<RecordListVO> list) {
            }

            @Override
            public void getInfoByMonth(String s) {
            }
        });
    }

    private void obsStopPlayback() {
        obsAudioPlayEnable = false;
        DevicesManage.getInstance().obsIsAudioPlayEnable(obsAudioPlayEnable);
        changePlaybackAudioStatus(obsAudioPlayEnable);
        obsPlaybackIsPause = false;
        DevicesManage.getInstance().obsPlaybackPause(obsDevID, obsDevChannel, obsPlaybackIsPause);
        mImgPlay.setImageResource(R.drawable.ty_playback_pause);
        landSpaceViewControl.setImageResource(R.id.remote_playback_controlbar_play_land, R.drawable.hp_huifang_zanting);
        // Clearing the flag first makes the list and I-frame callbacks ignore late replies during
        // and after teardown.
        if (isObsPlayback) {
            isObsPlayback = false;
        }
        // A running recording is stopped and every recording indicator is reset before the
        // listeners are unregistered and the stream is stopped.
        if (obsIsRecording) {
            DevicesManage.getInstance().obsStopRecord();
            showToast(R.string.stoprecord);
            obsIsRecording = false;
            showOrHideRecording(false);
            playBackChooseFragment.recordImgChange(obsIsRecording);
            showRecordingToast(obsIsRecording);
            mRuleView.isRecording = obsIsRecording;
            mlandRuleview.isRecording = obsIsRecording;
        }
        obsEnableSeek = false;
        DevicesManage.getInstance().obsUnregAVListener();
        DevicesManage.getInstance().obsPlaybackStop(obsDevID, obsDevChannel);
        remoteFileList.clear();
        mSingleMonitor.clearDrawByBitmap();
        // The timelines are reset to the current time with no data and zero bounds.
        mRuleView.setCalstuff(System.currentTimeMillis(), null, 0, 0);
        mlandRuleview.setCalstuff(System.currentTimeMillis(), null, 0, 0);
        ViewControlUtil.showNoDataView(true, noPlaybackControl, noDataHelp, 1);
        layoutObsBuyLayout.setVisibility(View.GONE);
    }

    private void obsGetStoreChannel(final long accountId, String deviceId, int channel) {
        // With no OBS root configured, no request is sent; the dialog is only dismissed.
        if (ObsHttp.isObsRootEmpty()) {
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", accountId);
        params.put("deviceId", deviceId);
        params.put("channel", channel);
        String url = ObsHttp.getObsSaleUrl("/api/v1/order/app/query-device-channel");
        ObsHttp.getInstance().get(url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String content) {
                LogUtils.e("liveview_", "obsGetStoreChannel:" + content);
                // Only code 1008 leads to cloud playback. Any other code falls back to SD card for
                // selectPlayback 0, or otherwise shows the cloud-card text or the 605 purchase
                // view.
                if (1008 == ObsJsonParser.parseOBSORDER(content).code) {
                    if (!isObsEnable) isObsEnable = true;
                    Object[] objects = new Object[3];
                    Object[] str = new Object[3];
                    Calendar calendar = Calendar.getInstance();
                    int nowYear = calendar.get(Calendar.YEAR);
                    int nowMonth = calendar.get(Calendar.MONTH) + 1;
                    int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                    objects[0] = nowYear;
                    objects[1] = nowMonth;
                    objects[2] = nowDay;
                    String startTime = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", objects);
                    str[0] = nowYear;
                    str[1] = nowMonth;
                    str[2] = nowDay;
                    String endTime = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", str);

                    // myMonth and myDay are built unpadded from ints in
                    // showPlayBackFragmentByRemoteRecord, so they are padded here to fit "yyyyMMdd
                    // HHmmss". For example, month "3" and day "7" become "03" and "07". Only
                    // one-character values get a zero.
                    if (myMonth.length() == 1) {
                        myMonth = "0" + myMonth;
                    }
                    if (myDay.length() == 1) {
                        myDay = "0" + myDay;
                    }

                    long middleTimeMills = ObsTimeParser.time2Mills(myYear + myMonth + myDay + " " + myHour + myMinute + mySecond);
                    obsGetRecordInfoByDay(startTime, endTime, obsDevID, obsDevChannel, "0", accountId, middleTimeMills);
                    showCloudRecord();
                } else {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    if (selectPlayback == 0) {
                        showSDCardRecord();
                    } else {
                        // On a non-China server, a cloud-card device with an iccid shows the data
                        // text instead of the purchase view.
                        if (!ErpCustom.isServerChina() && !TextUtils.isEmpty(curDeviceInfo.iccid) && DeviceUtils.isCloudCard(curDeviceInfo)) {
                            mDataContent.setVisibility(View.VISIBLE);
                        } else {
                            showObsAds(605);
                        }
                    }
                }
            }

            @Override
            public boolean onFail(int i, String s) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                // A 504 falls back to SD card playback; other failures only show a toast for attr3
                // "0".
                if (i == 504) {
                    showSDCardRecord();
                } else if (curDeviceInfo != null && "0".equals(curDeviceInfo.getAttr3())) {
                    showToast(R.string.server_data_exception);
                }
                return true;
            }
        });
    }

    /**
     * 605 shows no-data variant 1 and hides download, 606 shows variant 3, and other states do
     * nothing.
     */
    private void showObsAds(int state) {
        switch (state) {
            case 605:
                CloudOpenViewControl.showNoDataView(mContext, layoutObsBuyLayout, 1);
                playBackChooseFragment.showOrHideDownload(false);
                break;
            case 606:
                CloudOpenViewControl.showNoDataView(mContext, layoutObsBuyLayout, 3);
                break;
            default:

                break;
        }
    }

    @Override
    public void showToast(int resId) {
        // Without the mode bar the default toast position is used. Otherwise the toast is placed
        // 80 dp above the bar's current y.
        if (mModeBar.getVisibility() != View.VISIBLE) {
            ToastUtil.showToast(this, getString(resId));
        } else {
            int y = (int) mModeBar.getY();
            //提示信息显示在播放工具栏上方80dp处
            y -= ScreenUtils.dip2px(mContext, 80);
            ToastUtil.showPositionToast(getString(resId),y);
        }
    }

    private void shareMp4ToSystem(String path){
        MediaManager.shareMp4ToSystem(this,path, "Movies/P6SLite/videos");
        // The file is deleted as soon as the share call returns, so anything that needs it must
        // finish inside shareMp4ToSystem.
        new File(path).delete();
    }


    private void showDoubleIrcut(boolean bShow) {
        if (bShow) {
            // In full screen the icon stays in its current state even when supported, while hiding
            // always applies.
            if (!fullScreen) {
                mImgIrcut.setVisibility(View.VISIBLE);
                mImgIrcut.setSelected(false);
            }
        } else {
            mImgIrcut.setVisibility(View.GONE);
        }
        // Any change to IR-cut visibility resets controlBarView from 40 to 20 and redraws the bar.
        if (controlBarView == 40) {
            controlBarView = 20;
            resetControlBarStatus();
        }
    }

    private void showDoubleIrcutForChannel() {
        if (mCapCache != null) {
            // Capability lookup uses 1-based channels, so channel 0 is queried as 1.
            showDoubleIrcut(mCapCache.isSupportDoubleIrCut(getCurChannnel() + 1));
        }
    }

    private int getCurChannnel() {
        return getChannnelByPosition(channelCurSelected);
    }

    private int getChannnelByPosition(int position) {
        // Empty lists and positions past the end map to channel 0. A negative position still
        // throws.
        if (devices == null || devices.size() == 0 || position >= devices.size()) {
            return 0;
        }
        return devices.get(position).getChannel();
    }


    private void showLoadingDialog(boolean hasCancle) {
        // A single dialog is created lazily and reused. Only its cancelable flag is updated on
        // each call.
        if (exitDialog == null) {
            exitDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
        }
        exitDialog.setCancelable(hasCancle);
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private void showLoadingDialog() {
        showLoadingDialog(true);
    }

    private void dismissLoadingDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    private void showPtzSpeedDialog() {
        PtzSpeedDialog dialog = new PtzSpeedDialog(this, ptzSpeedCgi);
        dialog.setCallback(new PtzSpeedDialog.OnPtzDialogCallback() {
            @Override
            public void onResult(int speed) {
                ptzSpeedCgi = speed;
                curDeviceInfo.ptzSpeed = ptzSpeedCgi;
                updatePtzSpeed(ptzSpeedCgi);
            }
        });
        dialog.show();
    }

    private void updatePtzSpeed(int speed) {
        if (mPtz != null) {
            // Speed 0 is sent as 1. Nothing is sent when mPtz is null.
            mPtz.Speed = "" + (speed == 0 ? 1 : speed);
            String ptzSpeedXml = PutXMLString.getPtzSpeedXml2(mPtz);
            new CmdPtz(mCmdManager).putPtzSpeed(curDeviceInfo.getDid(), ptzSpeedXml, new ResponseStatusCallback() {
                @Override
                public boolean onSuccess(RESPONSESTATUS resStatus, Intent intent) {
                    // The success toast needs both the /PTZ/1/Config URL and status "0". Other
                    // responses are consumed silently.
                    if (resStatus != null && resStatus.requestURL.equalsIgnoreCase("/PTZ/1/Config") && resStatus.statusCode.equals("0")) {//成功
                        LiveOrBackActivity.this.showToast(R.string.modify_suc);
                    }
                    return true;
                }
            });
        }
    }





    private boolean startCheckCallPermission() {
        boolean hasPermission = PermissionUtils.hasCallPhonePermission(this);
        if (hasPermission) {
            return true;
        } else {
            // Set before asking, since the system permission prompt pauses this activity.
            setCanJumpMainByPause(false);
            // This returns false while the request is pending. The call is placed from the
            // callback on grant, and the service dialog closes either way.
            PermissionUtils.checkCallPhonePermission(this, (granted) -> {
                callServiceDialog.dismissDialog();
                if (granted) {
                    callPhone();
                }
            });
            return false;
        }
    }

    private boolean startCheckPermission() {
        boolean hasPermission = PermissionUtils.hasAudioPermission(this);
        if (hasPermission) {
            return true;
        } else {
            setCanJumpMainByPause(false);
            // The grant result is ignored, so the user has to trigger talking again after
            // granting.
            PermissionUtils.checkAudioPermission(this, (granted) -> {

            });
            return false;
        }
    }


    private void talk2() {
        nvrSpeakIsShow = true;
        if (!isScreenOriatationPortrait(this)) {
            landSpaceViewControl.setVisibility(R.id.ll_speak_nvr_land, View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.ll_landspace_b_control_bar, View.GONE);
        } else {
            ll_speak_nvr.setVisibility(View.VISIBLE);
        }

        // The flag makes the talk start and the stream opening happen once per activity. Later
        // calls only change visibility.
        if (!startTalkByChannel) {
            startTalkByChannel = true;
            //请求开始通话
            DevicesManage.getInstance().startTalkByChannel(curDeviceInfo.getDid(),
                    0);
            //打开上下行语音流
            if (curDeviceInfo.AppNoAEC) {
                // With AppNoAEC the extra false argument is passed. Otherwise the three-argument
                // overload is used.
                DevicesManage.getInstance().openRemoteSpeakStream(curDeviceInfo.getDid(),
                        curDeviceInfo.getChannelSize(), true, false);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curDeviceInfo.getDid(),
                        curDeviceInfo.getChannelSize(), true);
            }

        }

        // Local audio decoding is closed while talking.
        if (isPlayAudio) {
            DevicesManage.getInstance().closeAudioDecode(curDeviceInfo.getDid());
        }

    }





private void obsGetDeviceId(final long userId, String did, String p2pkey) {
        // With no OBS root there is nothing to query, so the loading dialog is closed here instead
        // of in a callback.
        if (ObsHttp.isObsRootEmpty()) {
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            return;
        }
        ObsApi.getDeviceId(userId, did,p2pkey, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String obsDeviceId) {
                obsDevID = obsDeviceId;
                // Integer.parseInt throws if obsDevChannel is null or not numeric when this
                // callback arrives.
                obsGetStoreChannel(userId, obsDevID, Integer.parseInt(obsDevChannel));
                // The cloud-storage status is queried only when the status is 1.
                if (1 == curDeviceInfo.getStatus()) {
                    DevicesManage.getInstance().cmd902(
                            curDeviceInfo.getDid(),
                            "GET /Network/CloudStorage/BaseStatus",
                            "");
                }

            }


            @Override
            public void onFail(int code, String msg) {
                // Every failure branch dismisses the loading dialog. Code -1 shows a toast only
                // when attr3 is "0". Code 200 falls back to fetching the list through obsHandler.
                // Any other code cancels pending message 230 and shows ads type 605.
                if (code == -1) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    if (curDeviceInfo!=null&&"0".equals(curDeviceInfo.getAttr3())) {
                        LiveOrBackActivity.this.showToast(R.string.server_data_exception);
                    }
                } else if (code == 200) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    ObsServerApi.getObsList(curDeviceInfo.getDid(), obsHandler);
                } else {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                    handler.removeMessages(230);
                    showObsAds(605);
                }
            }
        });

    }

    private void showRect() {
        List<RecordListVO> recordList;
        recordList = ObsServerApi.getRecordList();
        // This needs a non-empty record list, because get(0) throws otherwise. Both bounds are
        // taken from start_time, the end from the last record.
        startTimeByMills = Long.parseLong(recordList.get(0).getStart_time());
        endTimeByMills = Long.parseLong(recordList.get(recordList.size() - 1).getStart_time());
        // The middle time starts at the earliest record before message 250 is handled.
        middleTimeLong = startTimeByMills;
        remoteFileList = ObsJsonParser.obsFile2RemoteFile(recordList, "");
            handler.sendEmptyMessage(250);
    }

    /**
     * Bounds are inclusive, and the first record containing the time wins. This returns "" when
     * nothing matches, while getIndexByIFrameFile returns null.
     */
    private String getObsFileNameByTime(long startByte) {
        if (obsList != null && obsList.size() > 0) {
            for (int i = 0; i < obsList.size(); i++) {
                long start = Long.parseLong(obsList.get(i).getStart_time());
                long end = Long.parseLong(obsList.get(i).getEnd_time());
                if (start <= startByte && startByte <= end) {
                    return obsList.get(i).fileUrl;
                }
            }
        }
        return "";
    }

    private String getIndexByIFrameFile(long index) {
        if (obsList == null) {
            return null;
        }
        for (int i = 0; i < obsList.size(); i++) {
            long start = Long.parseLong(obsList.get(i).getStart_time());
            long end = Long.parseLong(obsList.get(i).getEnd_time());
            if (start <= index && index <= end) {
                return obsList.get(i).fileUrl;
            }
        }
        return null;
    }

    /**
     * ptzDirection codes: 1 left, 2 right, 3 up, 4 down, 5 left-down, 6 right-up, 7 left-up, 8
     * right-down. A start is sent only when the code changes, so holding the stick in one
     * direction does not resend the command. onShakeListener.onFinish() runs before each new
     * start.
     */
    private void getDirection(RockerView.Direction direction) {
		Log.e("tag", "dirction :" + direction.name());
        switch (direction) {
            // Each diagonal case falls through to its neighbouring straight case when
            // PtzHelper.isShowExtend is false. Moving a case or adding a break changes which
            // direction unsupported devices turn.
            case DIRECTION_DOWN_LEFT:
                if (PtzHelper.isShowExtend(ptzDevCap)) {
                    if (ptzDirection != 5){
                        onShakeListener.onFinish();
                        ptzDirection = 5;
                        ptzAuto("leftdown", "start");
                        isPtzLeftDown = true;
                    }
                    break;
                }
                // 不支持斜向转动时按向左处理
            case DIRECTION_LEFT:
                if (ptzDirection != 1){
                    onShakeListener.onFinish();
                    ptzDirection = 1;
                    ptzAuto("left", "start");
                    isPtzLeft = true;
                }
                break;
            case DIRECTION_UP_RIGHT:
                if (PtzHelper.isShowExtend(ptzDevCap)) {
                    if (ptzDirection != 6){
                        onShakeListener.onFinish();
                        ptzDirection = 6;
                        ptzAuto("rightup", "start");
                        isPtzRightUp = true;
                    }
                    break;
                }
                // 不支持斜向转动时按向右处理
            case DIRECTION_RIGHT:
                if (ptzDirection != 2){
                    onShakeListener.onFinish();
                    ptzDirection = 2;
                    ptzAuto("right", "start");
                    isPtzRight = true;
                }
                break;
            case DIRECTION_UP_LEFT:
                if (PtzHelper.isShowExtend(ptzDevCap)) {
                    if (ptzDirection != 7){
                        onShakeListener.onFinish();
                        ptzDirection = 7;
                        ptzAuto("leftup", "start");
                        isPtzLeftUp = true;
                    }
                    break;
                }
                // 不支持斜向转动时按向上处理
            case DIRECTION_UP:
                if (ptzDirection != 3){
                    onShakeListener.onFinish();
                    ptzDirection = 3;
                    ptzAuto("up", "start");
                    isPtzUp = true;
                }
                break;
            case DIRECTION_DOWN_RIGHT:
                if (PtzHelper.isShowExtend(ptzDevCap)) {
                    if (ptzDirection != 8){
                        onShakeListener.onFinish();
                        ptzDirection = 8;
                        ptzAuto("rightdown", "start");
                        isPtzRightDown = true;
                    }
                    break;
                }
                // 不支持斜向转动时按向下处理
            case DIRECTION_DOWN:
                if (ptzDirection != 4){
                    onShakeListener.onFinish();
                    ptzDirection = 4;
                    ptzAuto("down", "start");
                    isPtzDown = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * This runs on every getResources call. It resets the configuration to defaults and keeps only
     * the locales, so system font scaling never applies.
     */
    @Override
    public Resources getResources() {  // 解决app字体大小不随系统字体设置变化
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        configuration.setLocales(resources.getConfiguration().getLocales());

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private void showObsActiveDialog(int OBS_ACTIVE_TYPE){
        long lastTime = session.getLong("OBS_ACTIVE_TIME" + curDeviceInfo.getDid()+OBS_ACTIVE_TYPE, 0);
        long currentTime = System.currentTimeMillis();
        //距上次弹框已超过30天
        if (currentTime-lastTime>2592000000L&&!TextUtils.isEmpty(curDeviceInfo.pictureUrl)){
            // The time is saved before the dialog opens, so a dismissed dialog still starts a new
            // 30-day wait.
            session.edit().putLong("OBS_ACTIVE_TIME" + curDeviceInfo.getDid()+OBS_ACTIVE_TYPE, currentTime).commit();
            CloudFreeDialog cloudFreeDialog = new CloudFreeDialog(LiveOrBackActivity.this,curDeviceInfo.pictureUrl);
            cloudFreeDialog.setListener(new CloudFreeDialog.ClickOpenCloudFreeListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(LiveOrBackActivity.this, ObsOfflineWebviewActivity .class);
                    intent.putExtra("did", curDeviceInfo.getDid());
                    intent.putExtra("OBS_TYPE", 0);
                    startActivityForResult(intent, 999);
                }
            });
            cloudFreeDialog.show();
        }
    }


    /**
     * The first call ever returns true. After that it returns true only within 1500 ms of the
     * previous call, and every call moves the reference time. For example, calls at 0, 1000 and
     * 4000 ms return true, true, false.
     */
    public boolean isLoginLocalDoubleClick() {
        if (lastCloudClickTime == 0) {
            lastCloudClickTime = System.currentTimeMillis();
            return true;
        } else {
            long curClickTime = System.currentTimeMillis();
            if (curClickTime - lastCloudClickTime < 1500) {
                lastCloudClickTime = curClickTime;
                return true;
            } else {
                lastCloudClickTime = curClickTime;
                return false;
            }
        }
    }


    private void showOrHideRecording(boolean isRecording) {
        if (isRecording) {
            linear_recording.setVisibility(View.VISIBLE);
            img_recording.setImageResource(R.drawable.liveview_record_red_point);
            // The cast needs liveview_record_red_point to be an animation-list drawable.
            animation = (AnimationDrawable) img_recording.getDrawable();
            animation.start();

            tv_recording.setBase(SystemClock.elapsedRealtime());
            // The base was set on the previous line, so minutes is 0 here. The format becomes
            // "00:%s", and an elapsed 01:23 displays as 00:01:23.
            int minutes = (int) ((SystemClock.elapsedRealtime() - tv_recording.getBase()) / 1000 / 60);
            tv_recording.setFormat("0" + String.valueOf(minutes) + ":%s");
            tv_recording.start();
        } else {
            linear_recording.setVisibility(View.GONE);
            if (animation != null && animation.isRunning()) {
                animation.stop();
                // Going back to frame 0 leaves the dot in its first frame for the next start.
                animation.selectDrawable(0);
            }
            img_recording.setImageResource(R.drawable.liveview_recording_sel_record);
            tv_recording.stop();
        }
    }

    private void talk() {
        // On a shared device, talk is refused unless the Wi-Fi name contains "ZWAP" or attr3 holds
        // a number of 0 or more. Empty and "null" are checked first so that parseInt only sees
        // other text. That text must be numeric.
        if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
            showToast(R.string.permission_no_access);
            return;
        }
        // A positive attr3 adds a second gate: talk also needs "4" in list. An attr3 of 0 passes
        // both gates.
        if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0 && !list.contains("4")) {
            showToast(R.string.permission_no_access);
            return;
        }
        if (!checkCurrentItemStatus(channelCurSelected)) {
            if (is4GClose) {
                ToastUtil.showToast(mContext,mContext.getString(R.string.look_long_time_tip));
            }
            return;
        }
        if (isRecording) {
            showToast(R.string.record_ing);
            return;
        }
        if (isPsmState) {
            showToast(R.string.power_low);
            return;
        }
        // The listen stream is closed before talking, and stopTalk reopens it under the same
        // isSupportAudio flag, so both sides must test the same flag.
        if (isSupportAudio) {
            DevicesManage.getInstance().closeAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        }
        isFullDuplex();
        // A device with more than one channel viewed in the ONE layout talks on its own channel,
        // passed one-based (channel 2 is sent as 3). Every other case talks on channel 0. stopTalk
        // repeats this exact condition so that it stops the same channel, so the two must change
        // together.
        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
            if (curDeviceInfo.AppNoAEC) {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false,false);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false);
            }
        } else {
            DevicesManage.getInstance().startTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
            // The third argument selects full duplex and the fourth is the inverse of AppNoAEC.
            if (isFullDuplex()) {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), true, !curDeviceInfo.AppNoAEC);
            } else {
                DevicesManage.getInstance().openRemoteSpeakStream(curSelectedMonitor.getDid(), curDeviceInfo.getChannelSize(), false, !curDeviceInfo.AppNoAEC);
            }
        }
        liveChooseFragment.isSpeak = true;
        liveChooseFragment.changeAudioStatus(false);
        // In full duplex, sound keeps playing while talking, so isPlayAudio is forced true and
        // both the portrait and landscape controls are updated. Half duplex shows the speak image
        // instead.
        if (isFullDuplex()) {
            isPlayAudio = true;
            liveChooseFragment.handleFullDuplex(true);
            liveChooseFragment.changeAudioStatus(true);
            isSpeakLand = true;
            landSpaceViewControl.changeSpeakStatus(true);
            landSpaceViewControl.changeAudioStatus(true);
        } else {
            liveChooseFragment.changeSpeakStatus(true);
            startSpeakImage();
        }
    }

    private void stopTalk() {
        if (isSupportAudio) {
            DevicesManage.getInstance().openAudioStream(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()));
        }
        // Decoding is reopened only when full duplex was used and audio was on.
        if (isFullDuplex()) {
            if (isPlayAudio) {
                DevicesManage.getInstance().openAudioDecode(curDeviceInfo.getDid());
            }
        }
        isFullDuplex();
        // This condition must match the one in talk, or the stop goes to a different channel than
        // the one that was started.
        if (curDeviceInfo.getChannelSize() > 1 && channelType == ChannelType.ONE) {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), curSelectedMonitor.getChannel() + 1);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), false);
        } else {
            DevicesManage.getInstance().stopTalkByChannel(curSelectedMonitor.getDid(), 0);
            DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
            if (isFullDuplex()) {
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), true);
            } else {
                DevicesManage.getInstance().closeRemoteSpeakStream(curSelectedMonitor.getDid(), false);
            }
        }
        liveChooseFragment.isSpeak = false;
        // Leaves the audio button as it was before talking, which is on after any full-duplex
        // talk.
        liveChooseFragment.changeAudioStatus(isPlayAudio);
        if (isFullDuplex()) {
            liveChooseFragment.handleFullDuplex(false);
            isSpeakLand = false;
            landSpaceViewControl.changeSpeakStatus(false);
            landSpaceViewControl.changeAudioStatus(isPlayAudio);
        } else {
            liveChooseFragment.changeSpeakStatus(false);
            stopSpeakImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first denied result ends handling. If the system will no longer ask (the rationale
        // is false), a dialog offers the app settings page instead.
        if (requestCode == 1005) { //说话权限
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //判断是否已经禁止软件的授权，若勾选了禁止询问并未选择允许，则该方法返回false
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(LiveOrBackActivity.this, permissions[i]);
                    Log.e("dev_", showRequestPermission + permissions[i]);
                    if (!showRequestPermission) {
                        // This is cleared before the dialog can send the user to system settings.
                        setCanJumpMainByPause(false);
                        showPermissionTipsDialog(1);
                    }
                    return;
                }
            }
        } else if (requestCode == 1007) { //拨打电话权限
            // Each granted entry dismisses the service dialog and dials. A denied entry stops the
            // loop.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //判断是否已经禁止软件的授权，若勾选了禁止询问并未选择允许，则该方法返回false
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(LiveOrBackActivity.this, permissions[i]);
                    Log.e("dev_", showRequestPermission + permissions[i]);
                    if (!showRequestPermission) {
                        setCanJumpMainByPause(false);
                        showPermissionTipsDialog(2);
                    }
                    return;
                } else {
                    callServiceDialog.dismissDialog();
                    callPhone();
                }
            }
        }
    }

    /**
     * @param tag 1:说话权限提示
     */
    private void showPermissionTipsDialog(int tag) {
        // Tag 1 is talk and tag 2 is call. Any other tag leaves the numbered line empty.
        String title = "";
        if (tag == 1) {
            title = getString(R.string.permission_detail2);
        } else if (tag == 2) {
            title = getString(R.string.permission_detail6);
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_content) + "\n" + "1." + title)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startAppSettings(tag);
                    }
                }).show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings(int tag) {
        // Settings open at most once per activity instance, since the flag is only ever set to
        // true. Tag 1 returns with 1006 and every other tag returns with 1008.
        if (!isGoSetttings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            if (tag == 1) {
                startActivityForResult(intent, 1006);
            } else {
                startActivityForResult(intent, 1008);
            }
            isGoSetttings = true;
        }
    }

    /**
     * An empty url does nothing. Otherwise the image is fetched on OkHttp's worker thread, saved
     * to the cache dir, its receipt is reported to the server, and a dialog is shown. Request
     * failures are ignored.
     */
    public void queryActivityImg(final FragmentActivity activity, final String url, final String redirectUrl, final String title,
                                 final long id, final String did, final String jumpType,int activityId) {
        if (url.length() <= 0) {
            return;
        }
        final Request request = new Request.Builder().url(url).get().build();
        final OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                byte[] data = response.body().bytes();
                if (data !=null && data.length > 0) {
                    //数据
                    final String finalPath = activity.getCacheDir().getAbsolutePath() + "obs_acti_" + System.currentTimeMillis() + ".jpg";
                    OutputStream output = new FileOutputStream(finalPath);
                    InputStream is = new ByteArrayInputStream(data);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while((len=is.read(buffer))!=-1){
                        output.write(buffer,0,len);
                    }
                    is.close();
                    output.close();
                    // Europe/YL and America servers use a different receive call, which also takes
                    // this activity.
                    if (ErpCustom.isServerEuropeOrYL() || ErpCustom.isServerAmerica()) {
                        ObsServerApi.receiveEuropeActivity(LiveOrBackActivity.this, id, did);
                    } else {
                        //接收活动 告诉服务器
                        ObsServerApi.receiveActivity(id, did);
                    }
                    // onResponse runs off the main thread, so the dialog is built and shown on the
                    // UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ObsAcitivtiesDialog acitivtiesDialog = new ObsAcitivtiesDialog(activity, new File(finalPath));
                            acitivtiesDialog.setListener(new ObsAcitivtiesDialog.ClickOpenObsActiListener() {
                                @Override
                                public void onClick() {
                                    if (!TextUtils.isEmpty(jumpType)) {
                                        if ("YUN".endsWith(jumpType)) {
                                            Intent intent = new Intent(activity, ObsOfflineWebviewActivity.class);
                                            intent.putExtra("did", curDeviceInfo.getDid());
                                            intent.putExtra("OBS_TYPE",0);
                                            // A zero id is left out, so the receiver sees no
                                            // ACTIVITY_ID extra at all.
                                            if (activityId != 0) {
                                                intent.putExtra("ACTIVITY_ID",activityId);
                                            }
                                            startActivityForResult(intent, 999);
                                        } else if ("4G".endsWith(jumpType)) {
                                            // Without an iccid the 4G jump does nothing.
                                            if (!TextUtils.isEmpty(curDeviceInfo.iccid)) {
                                                SimRoute.jumpExternalWeb(activity,did,curDeviceInfo.iccid);
                                            }
                                        } else if ("URL".endsWith(jumpType)) {
                                            if (!TextUtils.isEmpty(redirectUrl)) {
                                                Intent intent = new Intent(activity, SimpleWebActivity.class);
                                                intent.putExtra("url",redirectUrl);
                                                intent.putExtra("title",title);
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            });
                            // show() throws if the activity has finished before the download
                            // returns. The dialog is then dropped silently.
                            try {
                                acitivtiesDialog.show();
                            }catch (Exception e){

                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * 打开拨号界面
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The dialer only opens with this number filled in; the call is not placed.
        Uri data = Uri.parse("tel:" + "4000000000");
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab". On a read error, the text read
     * so far is returned. The stream is not closed here.
     */
    public static String readStream(InputStream is) {
        String result = "";
        try {
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                result += line;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true for 0.x, 1.0.x and exactly 1.1.0, and false for 1.1.1 and up, 1.2 and up, and 2
     * and up. Anything after the first "-" is ignored, so "1.1.0-b" gives true and "1.1.3" gives
     * false. Empty, non-numeric or short input such as "1.1" throws inside the try and gives true.
     */
    private boolean checkVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        try {
            String[] versionArray = version.split("-");
            String onePart = versionArray[0];
            String[] twoPart = onePart.split("[.]");
            int firstVersion = Integer.parseInt(twoPart[0]);
            if (firstVersion > 1) {
                return false;
            } else if (firstVersion < 1) {
                return true;
            }
            int secondVersion = Integer.parseInt(twoPart[1]);
            if (secondVersion > 1) {
                return false;
            } else if (secondVersion < 1) {
                return true;
            }
            int threeVersion = Integer.parseInt(twoPart[2]);
            if (threeVersion == 0) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * The argument is inserted as given, with no XML escaping.
     */
    private String getDownloadTermXml(String strPass) {
        return String.format("<Action>\n" +
                "<Passport>%1$s</Passport>\n" +
                "</Action>\n", strPass);

    }

    /**
     * Both arguments are inserted as given, with no XML escaping.
     */
    private String getDownloadStartXml(String strFirm, String strPass) {
        return String.format("<Action>\n" +
                        "<FirmwareName>%1$s</FirmwareName>\n" +
                        "<Passport>%2$s</Passport>\n" +
                        "</Action>\n",
                strFirm, strPass);

    }

    /**
     * Any percent text containing "100" hides the label. Otherwise a new WRAP_CONTENT LayoutParams
     * replaces the old one each call, with left as the left margin in pixels.
     */
    public void setPro(int left, String percent) {
        if (percent.contains("100")) {
            tv_progressbar.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = left;
            tv_progressbar.setLayoutParams(layoutParams);
            tv_progressbar.setText(percent);
        }
    }

    /**
     * The cached AI capability is used when present. Whether the fetch succeeds or fails,
     * initPeopleTrack runs, so the track icon is set up even when no capability arrives.
     */
    protected void getAiCap() {
        mAiCap = DeviceCapManager.INSTANCE.getAiCapFromCache(curDeviceInfo.did);
        if (mAiCap == null) {
            DeviceCapManager.INSTANCE.getAiCap(curDeviceInfo.did,
                    mCmdManager, mHandler, new AiCapCallback() {
                        @Override
                        public void onSuccess(AiCap cap) {
                            mAiCap = cap;
                            initPeopleTrack();
                        }

                        @Override
                        public void onFailed() {
                            super.onFailed();
                            initPeopleTrack();
                        }
                    });
        } else {
            initPeopleTrack();
        }
    }

    private void initPeopleTrack() {
        // UI version 2 hides the track icon in both orientations. The track state is still queried
        // below.
        if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
            ivPeople.setVisibility(View.GONE);
            landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.GONE);
        } else {
            showPeopleTrack();
        }
        // The AI capability wins. Only without it does the device capability trigger the cmd902
        // people-detect query.
        if (isAiCapSupportTrack()) {
            getIntelligentTrack();
        } else if (isDevCapSupportTrack()) {
            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), "GET /Pictures/1/PeopleDetect", "");
        }
    }

    private void showPeopleTrack() {
        // The icon is shown only in live view, when either capability source supports tracking and
        // the device does not ask to hide it.
        if(!isHidePeopleTrack() && (isAiCapSupportTrack() || isDevCapSupportTrack()) && !isPlayBack) {
            ivPeople.setVisibility(View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.land_liveview_people_iv, View.VISIBLE);
        }
    }

    private boolean isAiCapSupportTrack() {
        return mAiCap != null && mAiCap.smartDetect.objectTrack.support;
    }

    private boolean isDevCapSupportTrack() {
        return (cap != null && (cap.PeopleTrack || cap.AdvancePeopleTrack));
    }

    private boolean isHidePeopleTrack() {
        return cap != null && cap.HidePreviewPeopleTrack;
    }

    private void getIntelligentTrack() {
        new CmdIntelligentTrack(mCmdManager).getIntelligentTrack(curDeviceInfo.getDid(), new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String resultString, Intent intent) {
                intelligentTrackInfo = ModelConverter.convertXml(resultString, IntelligentTrackInfo.class);
                // A disabled or unparsable result leaves the icon's selection untouched rather
                // than clearing it.
                if (intelligentTrackInfo != null && intelligentTrackInfo.enable) {
                    ivPeople.setSelected(true);
                    landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, true);
                }
                // Returning true marks the result as handled.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                ToastUtil.showToast(getString(R.string.request_timeout));
            }
        });

    }

    private void getIntercomMode() {
        CmdIntercom intercom = new CmdIntercom(mCmdManager);
        intercom.getIntercomMode(curDeviceInfo.getDid(), new CmdSerialCallback() {
            @Override
            protected boolean onResult(String resp, Intent intent) {
                IntercomMode intercomMode = ModelConverter.convertXml(resp, IntercomMode.class);
                if (intercomMode != null && "FullDuplex".equals(intercomMode.IntercomMode)) {
                    fullDuplexCfgMode = true;
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    private void putMotion() {
        if(moveTrack == null) {
            return;
        }
        String xml = PutXMLString.putMoveTrack(moveTrack);
        CmdMotionDetect cmdMotionDetect = new CmdMotionDetect(mCmdManager);
        cmdMotionDetect.putMotionDetectV1ByCmdId(curDeviceInfo.getDid(), 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS mResponseStatus, Intent response) {
                exitDialog.dismiss();
                // The state is read before toggling. The icons flip only when the device returns
                // statusCode "0", and the toast names the direction attempted.
                boolean oldSelected = isMotionTrackSelect();
                if ("0".equals(mResponseStatus.statusCode)) {
                    setMotionTrackSelect(!oldSelected);
                    if (!oldSelected) {
                        showToast(R.string.open_move_detect_success);
                    } else {
                        showToast(R.string.close_move_detect_success);
                    }
                } else {
                    if (!oldSelected) {
                        showToast(R.string.open_move_detect_failed);
                    } else {
                        showToast(R.string.close_move_detect_failed);
                    }
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS mResponseStatus, Intent response) {
                exitDialog.dismiss();
                // On failure nothing changes; the toast reflects the direction implied by the
                // current selection.
                if(!isMotionTrackSelect()) {
                    showToast(R.string.open_move_detect_failed);
                }else{
                    showToast(R.string.close_move_detect_failed);
                }
            }
        });
    }

    private void getMotionTrack() {
        // When the capability hides preview buttons, the motion settings are not fetched and the
        // icon is not shown.
        if(cap != null && cap.PreviewHideButton) {
            return;
        }
        showMotionTrack();
        CmdMotionDetect cmdMotionDetect = new CmdMotionDetect(mCmdManager);
        cmdMotionDetect.getMotionDetectV1ByCmdId(curDeviceInfo.did, 1, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String resp, Intent response) {
                // The parsed config is cached for putMotion, which does nothing until a fetch
                // succeeds.
                moveTrack = XmlUtils.parseMoveTrack(resp);
                if (moveTrack != null) {
                    setMotionTrackSelect(moveTrack.enable);
                }
                return true;
            }
        });
    }

    private void showMotionTrack() {
        if(cap != null && cap.PreviewHideButton) {
            return;
        }
        // The motion icon appears only in live view, never in playback, and only when the
        // capability reports MotionTrack.
        if(cap != null && cap.MotionTrack && !isPlayBack) {
            ivMotion.setVisibility(View.VISIBLE);
            landSpaceViewControl.setVisibility(R.id.land_liveview_motion_iv, View.VISIBLE);
        }
    }

    private void setMotionTrackSelect(boolean flag) {
        // The portrait and landscape icons are always written together so they stay in sync.
        ivMotion.setSelected(flag);
        landSpaceViewControl.setSelected(R.id.land_liveview_motion_iv, flag);
    }

    private boolean isMotionTrackSelect() {
        // The feature counts as on if either the portrait or the landscape icon is selected.
        return ivMotion.isSelected() || landSpaceViewControl.isSelected(R.id.land_liveview_motion_iv);
    }

    private void initUpgradeInfo() {
        mUpgradeController = new UpgradeController(mContext, curDeviceInfo.getDid(), curDeviceInfo, mCmdManager, mCmdHandler);
        mUpgradeController.initFirmwareUpdate();
        mUpgradeController.setCheckUpgradeCallback(new UpgradeController.CheckUpgradeCallback() {
            @Override
            public void onUpgrade(boolean hasUpgrade, String did) {
                new MandatoryReminderControl(LiveOrBackActivity.this, curDeviceInfo.getDid(), new MandatoryReminderControl.OnUpgradeNotifyListener() {
                    @Override
                    public void onUpgradeNotify(boolean mHasUpgrade) {
                        if(mHasUpgrade) {
                            mUpgradeController.clickUpgrade();
                        } else if(curDeviceInfo == null || !curDeviceInfo.isShakingHead || !checkVersion(curVersion)
                                || (!TextUtils.isEmpty(curModel) && !Pattern.matches(".*[sS]83[46].*", curModel))
                                || LanguageTypeUtils.initLanguageActivity(LiveOrBackActivity.this) == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE) {
                            isUpgradeInit = true;
                            // The callback parameter shadows the field, so the field is written
                            // through LiveOrBackActivity.this with the checker's hasUpgrade.
                            LiveOrBackActivity.this.mHasUpgrade = hasUpgrade;
                            LiveOrBackActivity.this.curDeviceInfo.isCloudUpgrade = LiveOrBackActivity.this.mHasUpgrade;
                            // Locale.ENGLISH keeps the digits ASCII, so the stored day string
                            // compares equal whatever the device locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            myDate = sdf.format(new Date());
                            // The per-device key did + "_updateTime" holds the last day a prompt
                            // was shown, so the prompt appears at most once per calendar day.
                            String upGradeTime = session.getString(curDeviceInfo.getDid()+"_updateTime", "");
                            try {
                                if(TextUtils.isEmpty(upGradeTime) || !myDate.equals(upGradeTime)) {
                                    // That exact firmware version string on an S5D model forces
                                    // the prompt without asking isShowUpdate. The day is stored
                                    // before clickUpgrade either way.
                                    if("1.3.0-20220811Z1S".equalsIgnoreCase(curVersion) && !TextUtils.isEmpty(curModel) && curModel.contains("S5D")) {
                                        session.edit().putString(curDeviceInfo.getDid()+"_updateTime", myDate).apply();
                                        mUpgradeController.clickUpgrade();
                                    }else if(isShowUpdate()) {
                                        session.edit().putString(curDeviceInfo.getDid()+"_updateTime", myDate).apply();
                                        mUpgradeController.clickUpgrade();
                                    }
                                }
                            } catch(Exception ignored) {
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    protected void setIntelligentTrack(IntelligentTrackInfo mIntelligentTrackInfo) {
        if(mIntelligentTrackInfo != null) {
            String xml = PutXMLString.putIntelligentTrackXML(mIntelligentTrackInfo);
            CmdIntelligentTrack cmdIntelligentTrack = new CmdIntelligentTrack(mCmdManager);
            cmdIntelligentTrack.setIntelligentTrack(curDeviceInfo.getDid(), xml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS mResponseStatus, Intent response) {
                    exitDialog.dismiss();
                    if("0".equals(mResponseStatus.statusCode)) {
                        // The toggle direction is taken from the icon state when the response
                        // arrives. Both icons flip together only on statusCode "0".
                        if(ivPeople.isSelected() || landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                            showToast(R.string.close_people_detect_success);
                            ivPeople.setSelected(false);
                            landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, false);
                        } else {
                            showToast(R.string.open_people_detect_success);
                            ivPeople.setSelected(true);
                            landSpaceViewControl.setSelected(R.id.land_liveview_people_iv, true);
                        }
                    } else {
                        if(ivPeople.isSelected() || landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                            showToast(R.string.close_people_detect_failed);
                        } else {
                            showToast(R.string.open_people_detect_failed);
                        }
                        showToast(R.string.modify_fail);
                    }
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS mResponseStatus, Intent response) {
                    exitDialog.dismiss();
                    if(ivPeople.isSelected() || landSpaceViewControl.isSelected(R.id.land_liveview_people_iv)) {
                        showToast(R.string.close_people_detect_failed);
                    } else {
                        showToast(R.string.open_people_detect_failed);
                    }
                    showToast(R.string.modify_fail);
                }
            });
        }
    }

    @Override
    public void showCommonDialog() {
        showCommonDialog(true);
    }

    @Override
    public void showCommonDialog(boolean cancelable) {
        // The dialog is built once and reused. Only the cancelable flag is reapplied on later
        // calls, so the most recent caller decides whether back can dismiss it.
        if(mCommonDialog == null) {
            mCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
            mCommonDialog.setContentView(R.layout.dialog_layout);
            mCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mCommonDialog.setCancelable(cancelable);
            mCommonDialog.setOwnerActivity(this);
        }else {
            mCommonDialog.setCancelable(cancelable);
        }
        Activity activity = mCommonDialog.getOwnerActivity();
        // Showing a dialog whose owner activity is finishing or destroyed throws a
        // BadTokenException, so the show is skipped in that case.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            mCommonDialog.show();
        }
    }

    @Override
    public void dismissCommonDialog() {
        if(mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
    }

    /**
     * 连续点击5次后显示云存储状态
     */
    private void handleDeviceCloudStatusClick() {
        if (isLoginLocalDoubleClick()) {
            cloudModeClick++;
            // obsHasError 0 means normal and 1 means idle; any other non-negative value is an
            // error. A negative value, or no obs_status, shows nothing but still resets the count.
            if (cloudModeClick == 5) {
                if(obsHasError >= 0 && obs_status != null) {
                    String title = null;
                    if(obsHasError == 0) {
                        title = getString(R.string.obs_store_normal);
                    } else if(obsHasError == 1) {
                        title = getString(R.string.obs_store_idel);
                    }else{
                        title = getString(R.string.obs_store_error);
                    }
                    new AlertDialog.Builder(this)
                            .setTitle(title)
                            .setCancelable(false)
                            .setMessage(getString(R.string.obs_store_code) + ":" + obs_status.ErrorCode)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                cloudModeClick = 0;
            }
        } else {
            // A click that is not part of a quick series starts a new count at one, so five quick
            // clicks in a row are needed.
            cloudModeClick = 1;
            lastCloudClickTime = 0;
        }
        LogUtils.e("LiveOrBackActivity", "click:" + cloudModeClick);
    }

    private void handleCloudPop() {
        if(firstSDPlayback && DeviceUtils.getSupportCloud(curDeviceInfo)
                && DeviceUtils.enableBuyCloudInPlayback(curDeviceInfo)) {
            // The popup is delayed unless enableCloudPop is set. firstSDPlayback is cleared
            // afterwards, so this check runs once per time it is set.
            showCloudPop(!enableCloudPop, curDeviceInfo.did);
        }
        firstSDPlayback = false;
    }

    private void showCloudPop(boolean delay, String did) {
        long nowTime = System.currentTimeMillis();
        // The first show per device always passes, since the stored default is 0. After that the
        // popup appears at most once per 60000 ms (one minute) per device, and the time is
        // recorded before showing.
        long lastTime = session.getLong("KEY_CLOUD_POP"+did, 0L);
        long deltaTime = System.currentTimeMillis() - lastTime;
        if(deltaTime < 60000) {
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP"+did, nowTime).apply();
        cloudAdPop = new CloudAdPopupWindow(this, mRoot, did);
        cloudAdPop.show(delay);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(LiveOrBackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", curDeviceInfo.getDid());
                intent.putExtra("OBS_NEXT", 0);
                // The result of the cloud purchase page comes back with request code 999.
                startActivityForResult(intent, 999);
            }
        });
    }


    private void getDeviceNetCardInfo(Intent intent) {
        String deviceId = intent.getStringExtra("DID");
        // Net card broadcasts for other devices are ignored.
        if(deviceId.equals(curDeviceInfo.getDid())) {
            String netType = intent.getStringExtra("netcardType");
            if(DeviceUtils.is4gNetCard(netType)) {
                mNetType = netType;
                DevicesManage.getInstance().set4GLive(true);
                if (DeviceUtils.isCCTV4gPlay(curDeviceInfo)) {
                    DevicesManage.getInstance().setCctv4GLive(true);
                }
            }else {
                // "false" marks a non-4G card; no time limit is set up for it.
                mNetType = "false";
                return;
            }
            //若使用4g联机，设置预览时间限制
            previewLiveTime = OBS_PREFIX.checkBestPreviewTime(curDeviceInfo);
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }
    }

    private void createPreviewTimer() {
        // Only one limit timer runs at a time. A cancelled Timer cannot be rescheduled, so a new
        // one is created each time.
        if(previewTimer != null) {
            previewTimer.cancel();
        }
        previewTimer = new Timer();
        previewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's background thread. on4gPlayLimitTime posts the
                // release to the UI thread before the dialog is posted, so the stream is released
                // first.
                on4gPlayLimitTime();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show4gLimitDialog();
                    }
                });
            }
        }, previewLiveTime * 60 * 1000);  //一次回调
    }

    private void canclePreveiwTimer() {
        if(previewTimer != null) {
            previewTimer.cancel();
        }
    }

    private void when4gLiveOffline() {
        // Going offline stops the pending limit and removes any limit dialog already shown.
        canclePreveiwTimer();
        if(_4glimitDialog != null && _4glimitDialog.isShowing()) {
            _4glimitDialog.dismiss();
        }
    }

    private void on4gPlayLimitTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mLastPosition 0 releases the live stream. Otherwise playback is released only
                // when selectPlayback is 1.
                if(mLastPosition == 0) {
                    releaseWhenDisconnect();
                } else if(selectPlayback == 1) {
                    releaseBackWhenLimit();
                }
            }
        });
    }

    public void initConstantElecOfflineCallback() {
        // isReconnInit records that the reconnect receiver and the disconnect and stream-offline
        // listeners were registered here.
        isReconnInit = true;
        enableOfflineProcess = true;
        cmdManagerForRecoo.regReceiver(this, ReConnectManager.ACTIONS);
        ReConnectManager.getInstance().setmLiveDisconnectListener(this);
        DevicesManage.getInstance().regStreamOfflineListener(curDeviceInfo.getDid(), this);
    }

    private void showConnTimeDialog(int times) {
        // The dialog is created once; later calls only refresh the attempt counter text, shown
        // against a fixed total of 30.
        if (timeDialog == null) {
            timeDialog = new CommonFullDialog(mContext, R.style.CommonDialogStyle, R.layout.dialog_live_reconn);
            timeDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            timeDialog.setCancelable(true);
            timeDialog.setCanceledOnTouchOutside(false);
            timeDialog.setOwnerActivity(this);
            // The key listener consumes every key, back included, so neither keys nor outside
            // touches close the reconnect dialog.
            timeDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> true);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity behind it
            // while it stays open.
            timeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            timeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        if (!timeDialog.isShowing()) {
            timeDialog.show();
        }
        TextView tvTime = timeDialog.findViewById(R.id.progress_tv);
        tvTime.setText(mContext.getString(R.string.ctxReconnect) + "(" + times + "/30)");
    }

    private void showFailedDialog() {
        CustomTipsDialog dialog = new CustomTipsDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.link_dialog_Unfortunately));
        dialog.setContent(mContext.getString(R.string.reconn_fail));
        // With cancel hidden, confirming is the only way out, and it closes the activity.
        dialog.setConfirm(mContext.getString(R.string.ok));
        dialog.setShowCancel(false);
        dialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomTipsDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_or_back;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    /**
     * Handles the talk button by click in full-duplex mode and by press-and-hold otherwise.
     */
    public class SpeakListener implements OnClickListener, OnTouchListener {

        @Override
        public void onClick(View v) {
            // The call flag is read fresh from preferences on every click, keyed by device id plus
            // "_call" and false when unset. onTouch then uses the value left by the last click.
            AIOT_CALL = session.getBoolean(curDeviceInfo.getDid() + "_call", false);
            if (isFullDuplex()) {
                // Talk is on when either the landscape flag or the fragment's speak flag is set. A
                // tap while talking stops it; otherwise the permission check must pass before talk
                // starts.
                if (isSpeakLand || liveChooseFragment.isSpeak) {
                    stopTalkLand();
                    handler.sendEmptyMessageDelayed(404, 4000);
                } else {
                    if (startCheckPermission()) {
                        startTalkLand();
                    }
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In full-duplex mode touches are not consumed, so the click handler alone toggles
            // talk.
            if (isFullDuplex()) {
                return false;
            }
            if (v.getId() == R.id.land_iv_speak) {
                if (!startCheckPermission()) {
                    return true;
                }
                // A shared device reached off a Wi-Fi whose name contains "ZWAP" is refused talk
                // when attr3 is empty, the text "null" or negative. With attr3 = 0 neither this
                // check nor the next one applies, so talk goes ahead.
                if (curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0)) {
                    showToast(R.string.permission_no_access);
                    return true;
                }
                // A positive attr3 on a non-"ZWAP" Wi-Fi grants talk only when the permission list
                // holds "4". For example, attr3 = 3 with list ["1","2"] is refused.
                if (!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0) {
                    if (!list.contains("4")) {
                        showToast(R.string.permission_no_access);
                        return true;
                    }
                }
                // If the selected channel fails its status check, talk does not start. The
                // long-viewing tip is shown only when is4GClose is set.
                if (!checkCurrentItemStatus(channelCurSelected)) {
                    if (is4GClose)
                        ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                    return true;
                }
                // Talk is refused while recording.
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return true;
                }
                int action = event.getAction();
                // When several channels are on screen and the NVR speak view is not shown, the
                // press goes to speak() instead of opening talk. Only the ONE layout, or a
                // single-channel device, starts talk directly.
                if (nvrSpeakIsShow == false && curDeviceInfo.channelSize > 1 && channelType != ChannelType.ONE) {
                    speak();
                    return false;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    startTalkLand();
                    return false;
                }

            }
            // In half-duplex mode talk lasts only while the button is held. UP or CANCEL ends it
            // whichever view sent the event.
            if (isSpeakLand) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // The speak image is kept only when the device shakes its head, full-duplex
                    // config mode is on and the AIoT call flag is set. If any one of them is
                    // false, the image stops.
                    if ((!curDeviceInfo.isShakingHead || !fullDuplexCfgMode || !AIOT_CALL)) {
                        stopSpeakImage();
                    }
                    stopTalkLand();
                    // Message 404 is posted to the handler 4 seconds after talk stops, the same as
                    // when full-duplex talk stops on a click.
                    handler.sendEmptyMessageDelayed(404, 4000);
                }
            }
            return false;
        }
    }

    /**
     * Sends a PTZ "start" on press and the matching "stop" on release. Portrait direction and zoom
     * buttons pass "500" on start, while landscape zoom and focus buttons pass "100".
     */
    public class PTZListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.rl_ptz_left:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "left",
                                getPtzSpeedCgi(), "500", "start");
                        // The flag set here is named for the opposite direction. The release
                        // branch for isPtzRight sends the matching "left" stop, so a start command
                        // and the flag that stops it must be changed together.
                        isPtzRight = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_right:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "right",
                                getPtzSpeedCgi(), "500", "start");
                        // Pressing right sets isPtzLeft, whose release branch sends the "right"
                        // stop.
                        isPtzLeft = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "up",
                                getPtzSpeedCgi(), "500", "start");
                        // Pressing up sets isPtzDown, whose release branch sends the "up" stop.
                        isPtzDown = true;
                        return true;
                    }
                    break;
                case R.id.rl_ptz_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "down",
                                getPtzSpeedCgi(), "500", "start");
                        // Pressing down sets isPtzUp, whose release branch sends the "down" stop.
                        isPtzUp = true;
                        return true;
                    }
                    break;
                case R.id.iv_plus:
                case R.id.tv_zoom_in:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LogUtils.large("afptz", "zoomin start");
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin",
                                getPtzSpeedCgi(), "500", "start");
                        isPtzPlus = true;
                        showToast(R.string.zoomin);
                        return true;
                    }
                    break;
                case R.id.iv_plus_foucus:
                case R.id.tv_focus_far:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far",
                                getPtzSpeedCgi(), "500", "start");
                        isPtzPlusFoucus = true;
                        showToast(R.string.focusfar);
                        return true;
                    }
                    break;
                case R.id.iv_reduce:
                case R.id.tv_zoom_out:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout",
                                getPtzSpeedCgi(), "500", "start");
                        isPtzReduce = true;
                        showToast(R.string.zoomout);
                        return true;
                    }
                    break;
                case R.id.iv_reduce_focus:
                case R.id.tv_focus_near:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near",
                                getPtzSpeedCgi(), "500", "start");
                        isPtzReduceFoucus = true;
                        showToast(R.string.focusnear);
                        return true;
                    }
                    break;
                case R.id.land_iv_plus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin",
                                getPtzSpeedCgi(), "100", "start");
                        isPtzPlus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout",
                                getPtzSpeedCgi(), "100", "start");
                        isPtzReduce = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_plus_foucus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far",
                                getPtzSpeedCgi(), "100", "start");
                        isPtzPlusFoucus = true;
                        return true;
                    }
                    break;
                case R.id.land_iv_reduce_focus:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near",
                                getPtzSpeedCgi(), "100", "start");
                        isPtzReduceFoucus = true;
                        return true;
                    }
                    break;

            }
            // Releasing the button stops the movement that was started on press
            if (isPtzDown) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "up",
                            getPtzSpeedCgi(), "500", "stop");
                    isPtzDown = false;
                    return true;
                }
            } else if (isPtzRight) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "left",
                            getPtzSpeedCgi(), "500", "stop");
                    isPtzRight = false;
                    return true;
                }
            } else if (isPtzLeft) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "right",
                            getPtzSpeedCgi(), "500", "stop");
                    isPtzLeft = false;
                    return true;
                }
            } else if (isPtzUp) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "down",
                            getPtzSpeedCgi(), "500", "stop");
                    isPtzUp = false;
                    return true;
                }
            } else if (isPtzPlus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    LogUtils.large("afptz", "zoomin stop");
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomin",
                            getPtzSpeedCgi(), "100", "stop");
                    isPtzPlus = false;
                    // On devices with a zoom scale bar, the digital multiple is read again once
                    // zooming stops.
                    if (curDeviceInfo.ZoomScalebar) {
                        getDigitalMultiple();
                    }
                    return true;
                }
            } else if (isPtzReduce) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "zoomout",
                            getPtzSpeedCgi(), "100", "stop");
                    isPtzReduce = false;
                    if (curDeviceInfo.ZoomScalebar) {
                        getDigitalMultiple();
                    }
                    return true;
                }
            } else if (isPtzPlusFoucus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_far",
                            getPtzSpeedCgi(), "100", "stop");
                    isPtzPlusFoucus = false;
                    return true;
                }
            } else if (isPtzReduceFoucus) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    DevicesManage.getInstance().ptzNormal(curSelectedMonitor.getDid(), Integer.toString(curSelectedMonitor.getChannel()), "focus_near",
                            getPtzSpeedCgi(), "100", "stop");
                    isPtzReduceFoucus = false;
                    return true;
                }
            }
            // Every event is consumed, including moves, so this view keeps the gesture and still
            // receives the UP or CANCEL that sends the stop.
            return true;
        }
    }

    private void setSelectPlayback() {

    }

    /**
     * The dialog is built once and reused. Because it cannot be cancelled by touch outside or
     * back, the user must choose one of its two buttons.
     */
    private void show4gLimitDialog() {
        if (_4glimitDialog == null) {
            _4glimitDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle,
                    R.layout.dialog_dev_4g_limit);
            _4glimitDialog.setCanceledOnTouchOutside(false);
            _4glimitDialog.setCancelable(false);
        }
        _4glimitDialog.show();
        TextView _4gBack = (TextView) _4glimitDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView _4gNext = (TextView) _4glimitDialog.findViewById(R.id.dialog_4g_limit_goon);
        // Listeners are set again on every show, replacing the ones from the last show.
        _4gBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All activities in the collector are finished before the dialog is dismissed.
                ActivityCollector.finishAll2();
                _4glimitDialog.dismiss();
            }
        });
        _4gNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _4glimitDialog.dismiss();

                // Position 0 goes through the relogin open path, and nothing below runs for it.
                if (mLastPosition == 0) {
                    openWhenReLogin();
                    return;
                }
                // Playback restarts only when selectPlayback is 1, with the start time taken from
                // middleTimeLong and the same end time. The stored stream is used only if the
                // device supports history streams; otherwise "main" is used.
                if (selectPlayback == 1) {
                    ppcsStartTime = TimeUtils.formatP6SToString(middleTimeLong);
                    if (curDeviceInfo.isHistoryStreamSupport) {
                        DevicesManage.getInstance().playbackStart(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, curPlaybackStream);
                    } else {
                        DevicesManage.getInstance().playbackStart(curDeviceInfo.getDid(), iPlayBackChannel, curDeviceInfo.getChannelSize(), "all", ppcsStartTime, ppcsEndTime, "main");
                    }
                    // With sound on, playAudioClose is called for the playback channel after the
                    // restart.
                    if (isOpenSound) {
                        DevicesManage.getInstance().playAudioClose(curDeviceInfo.getDid(), Integer.toString(iPlayBackChannel), false);
                    }
                }
            }
        });
    }

    protected void showPresetDialog() {

    }

    @Override
    public void updateAVInfo(String did, int channel, int type, int value, String info) {
    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] data, int length, int width, int height, int frameType, int timestamp, int flags) {
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
    }

    /**
     * Each run asks the device for cloud upgrade download status using the current passport. The
     * full request line gets " HTTP/1.1" appended, and the third argument is the same prefix
     * without the passport.
     */
    class StatusTimerTask extends TimerTask {
        @Override
        public void run() {
            String cmd = "GET /System/CloudUpgradeDownloadStatus?Passport=" + curPassport;
            DevicesManage.getInstance().cmd902(curDeviceInfo.getDid(), cmd + " HTTP/1.1", "GET /System/CloudUpgradeDownloadStatus?Passport=");
        }
    }

    class NvrSpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //按住说话
            if (v.getId() == R.id.rl_playview_talk_btn && MotionEvent.ACTION_DOWN == event.getAction()) {

                    //设备为我分享的，ZWAP情况下播放不用判断权限
                    if (!(curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                            && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0))) {
                        // A positive attr3 off the ZWAP network means limited rights: talking is
                        // allowed only when list holds "4", otherwise the press is refused.
                        if (!(!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0)
                                || list.contains("4")) {
                        } else {
                            showToast(R.string.permission_no_access);
                            return false;
                        }
                    } else {
                        // Reached for a shared device off ZWAP whose attr3 is empty, the text
                        // "null" or negative, so it has no talk right.
                        showToast(R.string.permission_no_access);
                        return false;
                    }

                    // Talking needs the selected channel to be in a usable state; on a closed 4G
                    // stream an extra tip explains why.
                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        if (is4GClose) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                        }
                        return false;
                    }
                    // Talking and recording never run together; the press is refused while
                    // recording.
                    if (isRecording) {
                        showToast(R.string.record_ing);
                        return false;
                    }
                    //按住说话时，不播放远程扬声器
                    DevicesManage.getInstance().remoteSpeakNotPlay(true);

                    // isSpeak is set only after "start" is sent, and it is the flag that lets the
                    // release branch send "stop".
                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                    liveChooseFragment.isSpeak = true;
                    tv_intercom_hold_talk.setText(getResources().getString(R.string.intercom_release_to_listen));
                    animationDrawable1.start();
                    animationDrawable2.start();
            } else if (liveChooseFragment.isSpeak) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        liveChooseFragment.isSpeak = false;
                        tv_intercom_hold_talk.setText(getResources().getString(R.string.intercom_hold_talk));
                        animationDrawable1.stop();
                        animationDrawable2.stop();
                        // Rewind both animations to frame 0 so the button shows its idle frame,
                        // not wherever the animation stopped.
                        animationDrawable1.selectDrawable(0);
                        animationDrawable2.selectDrawable(0);

                        // Turn remote speaker playback back on only after "stop", the reverse
                        // order of the press.
                        DevicesManage.getInstance().remoteSpeakNotPlay(false);
                        break;
                    }
                }
            }
            // Returning false lets the view's own touch handling run as well.
            return false;
        }


        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Landscape twin of NvrSpeakListener with the same permission and state rules; only the views
     * it updates differ.
     */
    class NvrSpeakListenerLand implements View.OnClickListener, View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //按住说话
            if (v.getId() == R.id.rl_playview_talk_btn_land && MotionEvent.ACTION_DOWN == event.getAction()) {

                    //设备为我分享的，ZWAP情况下播放不用判断权限
                    if (!(curDeviceInfo.isDeviceShared && !NetworkUtils.getWifiName(mContext).contains("ZWAP")
                            && (TextUtils.isEmpty(curDeviceInfo.getAttr3()) || "null".equals(curDeviceInfo.getAttr3()) || Integer.parseInt(curDeviceInfo.getAttr3()) < 0))) {
                        if (!(!TextUtils.isEmpty(curDeviceInfo.getAttr3()) && !NetworkUtils.getWifiName(mContext).contains("ZWAP") && !"null".equals(curDeviceInfo.getAttr3()) && Integer.parseInt(curDeviceInfo.getAttr3()) > 0)
                                || list.contains("4")) {
                        } else {
                            showToast(R.string.permission_no_access);
                            return false;
                        }
                    } else {
                        showToast(R.string.permission_no_access);
                        return false;
                    }

                    if (!checkCurrentItemStatus(channelCurSelected)) {
                        if (is4GClose) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.look_long_time_tip));
                        }
                        return false;
                    }
                    if (isRecording) {
                        showToast(R.string.record_ing);
                        return false;
                    }
                    //按住说话时，不播放远程扬声器
                    DevicesManage.getInstance().remoteSpeakNotPlay(true);

                    DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "start");
                    liveChooseFragment.isSpeak = true;

                    landSpaceViewControl.setText(R.id.tv_intercom_hold_talk_land,
                            getResources().getString(R.string.intercom_release_to_listen));
                    landSpaceViewControl.startAnimationDrawable1();
                    landSpaceViewControl.startAnimationDrawable2();
            } else if (liveChooseFragment.isSpeak) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        DevicesManage.getInstance().speak(curSelectedMonitor.getDid(), "stop");
                        liveChooseFragment.isSpeak = false;

                        landSpaceViewControl.setText(R.id.tv_intercom_hold_talk_land,
                                getResources().getString(R.string.intercom_hold_talk));
                        landSpaceViewControl.stopAnimationDrawable1();
                        landSpaceViewControl.stopAnimationDrawable2();

                        DevicesManage.getInstance().remoteSpeakNotPlay(false);
                        break;
                    }
                }
            }
            return false;
        }


        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Runs on the timer thread, not the UI thread.
     */
    class DevStatusTimerTask extends TimerTask {

        @Override
        public void run() {
            DIDUtils.refreshDeviceStatus(curDeviceInfo.getDid());
        }

    }

    /**
     * 码率定时更新
     *
     */
    class CodeRateTimerTask extends TimerTask {

        @Override
        public void run() {
            MonitorInfo info;
            int position;
            // Any code that changes playDevices must lock the same list object, or this loop can
            // read it mid-change.
            synchronized (playDevices) {
                for (int i = 0; i < playDevices.size(); i++) {
                    info = playDevices.get(i);
                    if (info.isOffLine) {
                        continue;
                    }
                    // Cut the label back to the device-name part so suffixes from the previous
                    // window or tick do not pile up.
                    nickName.setLength(curNicknameLegth);

                    //多通道要显示通道
                    if (info.getChannelSize() > 1) {
                        // Channels are shown 1-based: channel 0 becomes "-1".
                        nickName.append("-").append(info.getChannel() + 1);
                    }

                    int quality = info.getQuality();
                    // Qualities 0, 4 and 5 show the smooth label, except on nvr or hvr devices,
                    // which show the distinct label; 1 to 3 show distinct; any other value shows
                    // hd.
                    if (quality == 5 || quality == 4 || quality == 0)
                    {
                        if (curDeviceInfo != null && curDeviceInfo.getDtype() != null
                                && ("nvr".equalsIgnoreCase(curDeviceInfo.getDtype())
                                || "hvr".equalsIgnoreCase(curDeviceInfo.getDtype()))) {
                            nickName.append("-").append(quality_distinct);
                        } else {
                            nickName.append("-").append(quality_smooth);
                        }
                    } else if (quality == 3 || quality == 1 || quality == 2) {
                        nickName.append("-").append(quality_distinct);
                    } else {
                        nickName.append("-").append(quality_hd);
                    }

                    //获取码率
                    if (info.getChannel() == getCurChannnel()) {

                        //每满10秒重新获取码率，否则显示历史值
                        if (codeRateUpdateTime >= 10) {
                            int codeRate = DevicesManage.getInstance().getCodeRateByChannel(info.getDid(), info.getChannel());
                            //码率换算
                            String showCodeRate;
                            // Rates below 1024 Kbps are shown as-is; larger ones are divided by
                            // 1024, e.g. 1536 gives "1.50Mbps".
                            if (codeRate < 1024) {
                                showCodeRate = codeRate + "Kbps";
                                nickName.append("-").append(showCodeRate);
                            } else {
                                DecimalFormat df = new DecimalFormat("######0.00");
                                double d = (double) codeRate / 1024;
                                showCodeRate = df.format(d) + "Mbps";
                                nickName.append("-").append(showCodeRate);
                            }
                            // Cached per channel so ticks between refreshes can show the last
                            // value.
                            historyCodeRateMap.put(getCurChannnel(), showCodeRate);
                            codeRateUpdateTime = 0;
                        } else {
                            codeRateUpdateTime += 1.5;
                            String curCodeRate = historyCodeRateMap.get(getCurChannnel());
                            // Before the first refresh of a channel there is no cached value and
                            // no rate is appended.
                            if (curCodeRate != null) {
                                nickName.append("-").append(curCodeRate);
                            }
                        }
                    }

                    position = info.getPosition();
                    // A new Message is obtained for each send, since a Message already handed to
                    // the handler must not be reused.
                    message = Message.obtain();
                    message.what = 180;
                    message.arg1 = position;
                    message.obj = nickName.toString();
                    handler.sendMessageAtTime(message, SystemClock.uptimeMillis());

                    info.monitor.NotDataTime++;
                    int interval = info.monitor.NotDataTime;

                    // 0 matches View.VISIBLE; 190 is posted only for a visible window that has
                    // already received frames.
                    if (monitorView.getViewVisibility(16000, position) == 0) {
                        if (info.monitor.m_yuvDatas != null) {

                            message = Message.obtain();
                            message.what = 190;
                            message.arg1 = position;
                            handler.sendMessageAtTime(message, SystemClock.uptimeMillis());
                        }
                    }

                }
            }
        }

    }

}
