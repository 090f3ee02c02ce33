package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByFragmentActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.control.BaseLandSpaceViewControl;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.fragment.LiveChooseFragment;
import com.velleno.p6slite.fragment.PlayBackChooseFragment;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.MonitorInfo;
import com.velleno.p6slite.model.ObsPlanBean;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.VoiceLight;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;
import com.velleno.p6slite.model.ptz.BasePTZBean;
import com.velleno.p6slite.model.ptz.PTZBean;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.IRCUT;
import com.velleno.p6slite.model.xmlconfig.PEOPLE;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePTZPopupWindow;
import com.velleno.p6slite.popupwindow.PTZMorePopupWindow;
import com.velleno.p6slite.popupwindow.PTZMorePresetPopupWindow;
import com.velleno.p6slite.popupwindow.PTZZoomPopupWindow;
import com.velleno.p6slite.popupwindow.PresetPointPopupWindow;
import com.velleno.p6slite.popupwindow.PtzSceneMemoryPopupWindow;
import com.velleno.p6slite.popupwindow.afptz.AfH4WPTZPopupWindow;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.ObsParser;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.RockerView;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.calendar.CalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Single-device screen for live view and for SD or cloud playback. Device replies arrive as
 * broadcasts and are handled in the receiver set up in the constructor.
 */
public class LiveOrBackActivity extends CanBackByFragmentActivity implements IAVListener, View.OnClickListener,
        P2POfflineListener, ReConnectManager.LiveDisconnectListener {

    private Context mContext;
    private SharedPreferences session;
    private ImageView iv_capture;
    //选择框
    private LiveChooseFragment liveChooseFragment;
    private PlayBackChooseFragment playBackChooseFragment;
    private TextView noDataHelp;
    private LinearLayout noPlaybackControl;
    private TextView mDataContent;
    private TextView mPlaybackTime, mPlaybackTimeLand;
    public DeviceInfo curDeviceInfo;
    private Message message;
    //0, 直播模式
    //1, 回放模式
    private int mLastPosition;
    private List<DISK> mList;

    private OBS_STATUS obs_status;

    private String currentDate;

    //记录所有的设备或通道
    private ArrayList<MonitorInfo> devices = new ArrayList<>();
    //记录选中的通道值
    private int channelCurSelected = 0;

    private ArrayList<String> list = new ArrayList<>();

    private boolean isCanRecord = false;//可录屏或录像的条件

    //回放的倍速
    private int playbackSpeed = 1;
    private int prePlaybackSpeed = 1;
    private BasePTZPopupWindow mPopupWindow = null;
    private BasePTZPopupWindow mPTZMorePopupWindow = null;
    private DatabaseManager manager = null;

    private boolean qualityToastOnce = false;

    //声光报警图标闪烁切换
    private boolean flag = false;

    private Calendar calendar;
    private boolean isNetChanged = false;

    private boolean isDoubleClicked = false;
    boolean isPlayBack = false;

    private int clientSum;
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;

    private String myYear, myMonth, myDay;

    // 云录像起始时间戳
    private long startTimeByMills = 0;
    // 云录像终点时间戳
    private long endTimeByMills = 0;

    private List<RemoteFile> remoteFileList = new ArrayList<>();
    private DEV_CAP cap;
    private PEOPLE people;
    private ImageView ivPeople;
    /**
     * The playback state is one of these three values. Seeks and quality changes check it before
     * acting.
     */
    private final int MEDIA_STATE_STOPPED = 0;
    private final int MEDIA_STATE_PLAYING = 1;

    private final int MEDIA_STATE_PAUSED = 2;
    private int mediaCurState = MEDIA_STATE_STOPPED;
    private int in_iMsec = 0;

    private boolean isOpenSeek = false; //是否seek
    private boolean isOpenSound = false; //是否有声音

    private int seekTimeCount = 0;
    private int todayYear;
    private int todayMonth;
    private PTZBean ptzBean = new PTZBean();

    private boolean isFirst = true;
    private boolean isPause = false;
    private int iPlayBackChannel;
    private long middleTimeLong;
    private boolean isDefaultSmooth = false;

    private boolean isDefaultLiveVoice = false;
    private boolean isDefaultBackVoice = false;


    private String preIrcutMode = "";
    private int preIrcutMonitorPositon = -1;
    private IRCUT ircut;
    private RelativeLayout rlMonitorContent;
    private int height;

    private String quality_distinct;
    private String quality_smooth;
    private String quality_hd;
    private boolean isPtzLeft = false;
    private boolean isPtzRight = false;
    private boolean isPtzUp = false;
    private boolean isPtzDown = false;
    private boolean isPtzLeftUp = false;
    private boolean isPtzRightUp = false;
    private boolean isPtzLeftDown = false;
    private boolean isPtzRightDown = false;
    private boolean isPtzPlus = false;

    private boolean isCanClickPtz = false;
    private boolean isShowQualityToast = false;
    private Monitor mSingleMonitor;
    private boolean isRecording = false;
    private boolean isSupportAudio = false;
    private boolean isPlayAudio = false;
    private int channelOldSelected = 0;
    private boolean isChannelChange = false;
    private boolean fullScreen = false;

    private RelativeLayout layoutSmallControl;
    private RelativeLayout mImgPtzWest;
    private RelativeLayout mImgPtzEast;
    private RelativeLayout mImgPtzSouth;
    private RelativeLayout mImgPtzNorth;

    private ArrayList<Integer> offLineDidPositions = new ArrayList<>();

    private LinearLayout playbackContent;
    private ImageView backScreenLand;

    /**
     * Starts at 20 (bars shown normally). 30 and 31 mark the playback quality bar as closed or
     * open.
     */
    private int controlBarView = 20;
    private boolean isSpeakLand = false;
    private TextView tv_voice_light_time;   //闪烁的字
    private ImageView voice_light_iv;
    private int voiceLighttime;

    private ZFTimeLine mRuleView,mlandRuleview;
    private TextView currentTimeText;
    private ImageView imgNextMonth, imgPlaybackSpeed;


    //云存储录像日历
    private CalendarView calendarView;

    private RelativeLayout mPlaybackBarLand;
    private String curVersion, curModel;

    private String obsDevID = "";

    private TextView tvOnline, tvOnlineLand;
    private LinearLayout onlineLayout, onlineLayoutLand;

    private MonitorView monitorView;

    private ArrayList<MonitorInfo> playDevices;

    private PTZDevCap ptzDevCap;

    private AfH4WPTZPopupWindow afPTZPopupWindow;
    public ChannelType channelType;
    private MonitorInfo curSelectedMonitor;
    private Dialog exitDialog;
    private boolean isDeviceAIActivity;
    private ChannelType isInitMode;
    private ImageView ivMirror;
    private BaseLandSpaceViewControl landSpaceViewControl;
    private TextView mTitle;
    Object obj;
    private TextView playback_time;
    private TextView playback_time_land;
    private RecordScheduleV2 recordScheduleV2;
    private PopupWindow window;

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

}
