/*
 * Runs the live-preview screen for one device. It reads the device id from the launching intent,
 * connects through ReConnectManager, then opens video through the subclass's BaseAiotPlayer. Once
 * the PTZ and device capability queries answer, it builds one controller per feature. Subclasses
 * supply the monitor layout, monitor view, player and landscape switch, and can fill the empty
 * hooks. Lifecycle callbacks, broadcast receivers and async callbacks share fields such as
 * isLandscape, isShowPtz and the background-reconnect flags. Leaving for the background releases
 * playback, and returning reconnects and refreshes. The class also runs the guard-position panel,
 * the SIM flow tip and the two-minute idle popup.
 */
package com.velleno.p6slite.live.aiot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.SplashActivity;
import com.velleno.p6slite.activity.aov.AOVSettingActivity;
import com.velleno.p6slite.activity.controller.marquee.MarqueeController;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.ConstantElecLiveReconnActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPower4GSettingActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerNew4GSettingActivity;
import com.velleno.p6slite.cctv.activity.CCTVSettingActivity;
import com.velleno.p6slite.cctv.activity.CCTVUpgradeActivity;
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.control.DeviceSettingController;
import com.velleno.p6slite.control.MandatoryReminderControl;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.dialog.FirmwareUpdateInfoDialog;
import com.velleno.p6slite.dialog.popdialog.AOVLivePopupWindow;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.AdsLiveManager;
import com.velleno.p6slite.helper.CloudUpgradeManager;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.FullDuplexChecker;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimRoute;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.IAVListenerWrapper;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLive4GController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveAd;
import com.velleno.p6slite.live.aiot.controller.AiotLiveAudio;
import com.velleno.p6slite.live.aiot.controller.AiotLiveAutoHide;
import com.velleno.p6slite.live.aiot.controller.AiotLiveCapture;
import com.velleno.p6slite.live.aiot.controller.AiotLiveCodeRate;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveMobileDataTips;
import com.velleno.p6slite.live.aiot.controller.AiotLiveRecord;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSignal;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSpeak;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSpeakFullDuplex;
import com.velleno.p6slite.live.aiot.controller.AiotLiveTrialFlowTips;
import com.velleno.p6slite.live.aiot.controller.AiotLiveVideoQuality;
import com.velleno.p6slite.live.aiot.controller.AiotPTZChange;
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotAfLivePtz;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLiveDirectionOnMonitor;
import com.velleno.p6slite.live.aiot.controller.ptz.AiotLivePtz;
import com.velleno.p6slite.live.aiot.controller.ptz.afv2.AiotLiveAfPtzV2;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.PTZCruiseTimeSlot;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.PTZTrackTimeSlot;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.model.WatchCarePresetAttributeInfo;
import com.velleno.p6slite.model.WatchCarePresetInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.umeng.qtconfig.LiveEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceDiskUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.WifiCustomDialog;
import com.velleno.p6slite.view.ZoomView;
import com.velleno.p6slite.view.widget.AIOTPeopleTrackView;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * APP 直播页面 P6 Lite
 */
public abstract class BaseAiotLiveActivity extends ConstantElecLiveReconnActivity {
    //是否横屏
    public boolean isLandscape = false;
    /**
     * Set by the APPLICATION_BG receiver and cleared only by finishBackgroundReconn. While it is
     * true, refreshPage skips its refresh, and tryRestoreFromBackground may start a reconnect.
     */
    protected boolean isBackToFrontReconn = false;
    /** 进入后台前音频是否打开，用于回前台恢复音频时使用 */
    protected boolean isAudioOpenBeforeBackground = false;
    /** 回到前台是否已确认 */
    protected boolean isFrontConfirmed = false;
    /** onResume 和 onPause 打对勾，防抖动 */
    protected boolean isResumedNow = false;
    /**
     * Stops a second background reconnect from starting while one is running.
     * tryRestoreFromBackground sets it to true just before calling reconnectFromBackground, and
     * every reconnect outcome resets it to false.
     */
    protected boolean isRestoringFromBackground = false;
    /**
     * Request code used by startActivity(Class) for the settings pages. A result code of 200 under
     * this code makes onActivityResult finish this screen with a device_unbind flag.
     */
    public static final int REQUEST_EDIT_PAGE = 100;
    public static final int REQUEST_EDIT_DetectArea = 101;
    /**
     * A result code of 200 under this request code makes onActivityResult pass 200 up to the
     * caller and finish.
     */
    public static final int REQUEST_PLAYBACK = 102;
    // View
    protected int mWidth, mHeight;
    /**
     * Landscape mode stretches this container's height to MATCH_PARENT. Portrait relies on
     * changeMonitorLandscape(false) from the subclass to size it again.
     */
    public ViewGroup layoutMonitor;
    public EasyAiotMonitorView mMonitorView;
    protected View btnLandscape;
    protected View btnLandscapeBack;
    protected View layoutBottom;
    protected View layoutLandscape;
    protected View layoutLandBottom;
    protected View layoutLandControlBar;
    protected View layoutLandQuality;
    protected View layoutLandPtz;
    protected View layoutLandRockerView;
    protected RelativeLayout rlMarquee;
    protected ZoomView layoutZoom;
    protected View imgLiveRecord;
    /**
     * Makes showMarquee build and start the MarqueeController on the first onPlaying callback
     * only. Later playback restarts leave the existing controller alone.
     */
    private Boolean isMarqueeFirst = true;
    protected boolean isShowLiveRecord = false;
    public int mPtzSpeed = 9;
    protected boolean isSpeak = false;
    protected View layoutPtz;
    protected View layoutNursing;
    private View includeAmbientLight;
    protected MarqueeController marqueeController;
    //2分钟无操作sim弹窗
    protected AOVLivePopupWindow simPlayDialog;
    //数据库操作
    private DatabaseManager db;
    // OBJECT
    public DeviceInfo mDeviceInfo;
    /**
     * Device id. It is the key for every command sent here, the FList lookups and the did check in
     * the online receiver. It comes from the "did" extra, or from "noti_did" when the screen is
     * opened from a notification.
     */
    public String mDid;
    protected IAVListenerWrapper mAVListener;
    /**
     * Local database record of the guard preset, stored at preset position 255. It stays null when
     * no such record was found or after a successful delete.
     */
    private PtzPresetPoint scene;
    private WatchCarePresetInfo watchCarePresetInfo;
    private WatchCarePresetAttributeInfo watchCarePresetAttributeInfo;
    protected POWER_MANAGEMENT mPower;
    protected AiotLivePtz mLivePtz;
    protected AiotLiveDirectionOnMonitor mLivePtzDirection;
    protected AiotLiveAfPtzV2 afLivePtzV2;
    protected AiotAfLivePtz afLivePtz;
    /**
     * Filled by the PtzCapManager callback in start(). An APPUIVersion of 3 chooses the
     * AiotLiveAfPtzV2 branch in initPtz, and its Guard block decides whether the guard-position
     * panel is set up.
     */
    protected PTZDevCap ptzCap;
    /**
     * Left null when the capability fetch fails. initController still runs in that case, so code
     * that reads it must accept null.
     */
    protected DEV_CAP deviceCap;
    protected int m_timezoneOffset;
    protected int quality;// 画质
    protected BaseAiotPlayer mPlayer;//播放器
    protected AiotLiveAutoHide mLiveAutoHide;//是否显示操作框
    //4G
    protected AiotLive4GController mLive4GController;
    //音频
    protected AiotLiveAudio mLiveAudio;
    protected AiotLiveVideoQuality mLiveVideoQuality;
    //录制
    protected AiotLiveRecord mLiveRecord;
    //单向对讲
    protected AiotLiveSpeak mLiveSpeak;
    //全双工
    protected AiotLiveSpeakFullDuplex mLiveSpeakFullDuplex;
    /**
     * Holds the last answer from FullDuplexChecker. refreshSpeak compares each new answer with it
     * to decide whether to create or switch the talk controller, then stores the new answer.
     */
    public boolean mIsFullDuplex;
    //信号
    protected AiotLiveSignal mLiveSignal;
    //抓拍
    protected AiotLiveCapture mLiveCapture;
    //流量
    protected AiotLiveMobileDataTips liveMobileDataTips;
    protected AiotLiveTrialFlowTips mTrialFlowTips;
    //码流控制
    protected AiotLiveCodeRate mLiveCodeRate;
    //功能
    protected AiotLiveController mLiveFunc;
    //广告
    protected AiotLiveAd mLiveAd;
    protected AiotPTZChange mPTZChange;
    //多通道云台
    protected PTZDevCapList mPtzCapList;
    //是否支持AOV 2分钟无操作弹窗 1：支持
    public int isSupportAOVPopWindow = 0;
    /**
     * 云升级
     */
    protected CloudUpgradeManager cloudUpgradeManager;
    /**
     * 云升级弹框
     */
    private FirmwareUpdateInfoDialog mFirmwareUpdateInfoDialog;

    //位置校准弹窗
    private CustomDialogFullScreen dialog2;
    private AIOTPeopleTrackView alarm_audio_record_view;
    private BottomEditDialog dialog;
    private Timer progressTimer;
    /**
     * Last zoom values read from the device. setDigitalMultiple does nothing while it is null. A
     * successful save updates it, and a failed save uses it to put the zoom bar back to the old
     * value.
     */
    private DigitalMultiple mDigitalMultiple;

    //ViewStub只加载一次
    private boolean viewStubOnce = false;
    //变量
    private int recordTime = 30;//校准倒计时
    /**
     * Lets onResume tell the first resume apart from later ones. Signal data and the one-click
     * alarm state are reloaded only on later resumes.
     */
    private boolean isFirstIn = true;
    /**
     * Makes onPlaying schedule the realstreamevent subscription only once per screen, even if
     * playback starts several times.
     */
    private boolean isSubscribeOnline = true;//在线订阅命令，每个设备只发一次
    /**
     * Latest number of clients watching the stream, from the CLIENT_STREAM_LIST broadcast.
     * updateOnlineVisibility shows the count only when it is above zero.
     */
    private int mClientSum = 0;

    /**
     * Subscribes to realstreamevent for this device. onPlaying posts it on mHandler after 1.5 s,
     * and onDestroy removes it so it cannot run after the screen closes.
     */
    private final Runnable mSubscribeOnlineRunnable = () -> {
        LogUtils.e("online_", "eventSubscribe delay realstreamevent did=" + mDid);
        DevicesManage.getInstance().eventSubscribe(mDid, "realstreamevent", "");
    };

    // 后台 RECEIVER
    private final BroadcastReceiver mBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the app goes to the background, this marks that a reconnect is needed and
            // clears both the front-confirmed and restoring flags, so the next return starts a
            // clean restore. A landscape screen is forced back to portrait.
            if ("APPLICATION_BG".equals(intent.getAction())) {
                isBackToFrontReconn = true;
                isFrontConfirmed = false;
                isRestoringFromBackground = false;
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };

    /**
     * Receives client-stream lists and updates the online count shown over the monitors.
     * Broadcasts for any other device are ignored by comparing the DID extra with mDeviceInfo.
     */
    private final BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("result");
            String did = intent.getStringExtra("DID");

            LogUtils.e("online_", "onReceive action=" + action + " did=" + did + " result=" + result);

            if ("com.welteren.gcd10000.CLIENT_STREAM_LIST".equalsIgnoreCase(action)) {
                // The mDeviceInfo null check comes first, so a broadcast that arrives before
                // initData has run is dropped without an exception.
                if (mDeviceInfo != null && mDeviceInfo.getDid().equals(did)) {
                    if ("ok".equals(result)) {
                        String allStreams = intent.getStringExtra("all");
                        try {
                            // parseClientStream returns an array whose first entry is used as the
                            // total client count. A parse failure is caught, so the count already
                            // shown stays as it was.
                            int[] counts = LoginDataUtils.parseClientStream(allStreams);
                            int clientSum = counts[0];
                            LogUtils.e("online_", "clientSum=" + clientSum + " json=" + allStreams);
                            showOnline(clientSum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Joins this screen's stream, quality, mirror, network and PTZ reply actions with
     * ReConnectManager.ACTIONS, so reconnect replies reach this activity as well.
     */
    @Override
    protected String[] getActions() {
        return CommonUtils.copyArr(new String[]{
                        "com.welteren.gcd10000.RET_OPENSTREAM",             //open stream
                        "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                        "com.welteren.gcd10000.RET_GET_DEVICEQUALITY",      //get quality
                        "com.welteren.gcd10000.RET_SET_DEVICEQUALITY",      //set quality
                        "com.welteren.gcd10000.RET_GET_MIRROR_MODE",
                        "com.welteren.gcd10000.RET_SET_MIRROR_MODE",
                        "com.welteren.gcd10000.RET_GET_NETCFG",
                        "com.welteren.gcd10000.RET_GET_NETWORK_INFO",       //get about network info
                        "com.welteren.gcd10000.RET_GET_WIFI_INFO",          //get about wifi status
                        "com.welteren.gcd10000.RET_PTZ_NORMAL",
                        "com.welteren.gcd10000.START_CALL",
                },
                ReConnectManager.ACTIONS
        );
    }

    /**
     * Implemented by subclasses to resize or reorder the monitor area. landscape() passes true and
     * portrait() passes false.
     */
    protected abstract void changeMonitorLandscape(boolean isLandscape);

    /**
     * Reads mDeviceInfo, so it may run only after initData has returned true. setUpView keeps that
     * order.
     */
    protected void initTitle() {
        setWhiteTitle(mDeviceInfo.getNickName());
        setRootBackground(R.color.white);
        setRightImage(R.drawable.ic_live_right_setting);
    }

    /**
     * Returns false when the screen cannot open: no device id in either extra, a notification
     * launch with no main activity alive, or a device id not found in FList. In each of these
     * cases it has already called finish(), so the caller must stop at once.
     */
    protected boolean initData() {
        db = new DatabaseManager(mContext);
        mDid = getIntent().getStringExtra("did");
        if (TextUtils.isEmpty(mDid)) {
            mDid = getIntent().getStringExtra("noti_did");
            if (!TextUtils.isEmpty(mDid)) {
                //如果当前没有主页才跳转到闪屏页
                if (!ActivityCollector.isExsitMianActivity(mContext, MainActivity.class)) {
                    String channel = getIntent().getStringExtra("noti_channel"); //设备通道
                    Intent intent = new Intent(mContext, SplashActivity.class);
                    intent.putExtra("noti_did", mDid);
                    intent.putExtra("noti_channel", channel);
                    startActivity(intent);
                    finish();
                    return false;
                }
            } else {
                finish();
                return false;
            }
        }
        // mDeviceInfo is the device entry from FList. Callers throughout the class assume it is
        // non-null once initData has succeeded.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo == null) {
            finish();
            return false;
        }
        mWidth = ScreenUtils.getScreenWidth(mContext);
        mHeight = ScreenUtils.getScreenHeight(mContext);
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is shown, so live video is
        // not cut off by the screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return true;
    }

    /**
     * 设置按钮文字，设备多语言
     */
    protected void showBtnText() {
        // Text labels under the bottom buttons are hidden unless the app language is simplified
        // Chinese, leaving icons only.
        if (!LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            findViewById(R.id.btn_live_audio_text).setVisibility(View.GONE);
            findViewById(R.id.btn_live_record_text).setVisibility(View.GONE);
            findViewById(R.id.dual_live_speak_btn).setVisibility(View.GONE);
            findViewById(R.id.btn_live_capture_text).setVisibility(View.GONE);
            findViewById(R.id.btn_live_quality_text).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aiot_live_new;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void setUpView() {
        // Nothing below can run without mDeviceInfo, so a failed initData ends setup here.
        if (!initData()) return;
        initTitle();

        layoutMonitor = findViewById(R.id.layout_live_monitor);
        mMonitorView = findViewById(R.id.live_monitor_view);

        btnLandscape = findViewById(R.id.btn_live_landscape);
        btnLandscapeBack = findViewById(R.id.land_live_back_btn);

        layoutBottom = findViewById(R.id.live_bottom_layout);
        layoutLandscape = findViewById(R.id.layout_live_landscape);
        layoutLandBottom = findViewById(R.id.layout_landspace_control_bar);
        layoutLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        layoutLandQuality = findViewById(R.id.land_ll_quality_change);
        layoutLandPtz = findViewById(R.id.land_ptz_control_bar);
        layoutLandRockerView = findViewById(R.id.land_rocker_view);
        rlMarquee = findViewById(R.id.rl_marquee);
        layoutZoom = findViewById(R.id.layout_zoom);
        layoutZoom.setDeviceInfo(mDeviceInfo);
        imgLiveRecord = findViewById(R.id.iv_live_record);

        //云台
        layoutPtz = findViewById(R.id.layout_dual_live_ptz);
        //守护位
        layoutNursing = findViewById(R.id.layout_dual_live_nursing);
        includeAmbientLight = findViewById(R.id.include_ambient_light);

        //在线数量：
        regOnlineFilter();
        // 后台监听
        regBackgroundFilter();

        initOtherView();
        showBtnText();
        initMonitorLayout();
        initMonitorView();

        //广告
        AdsLiveManager adsLiveManager = new AdsLiveManager(this, mDid);
        adsLiveManager.init();

    }

    protected abstract void initMonitorLayout();

    protected abstract void initMonitorView();

    protected abstract BaseAiotPlayer getPlayer();

    @Override
    public void onBackPressed() {
        // In landscape, Back only requests portrait orientation. The screen closes on a Back press
        // made in portrait.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    protected void initOtherView() {

    }

    /**
     * The zoom bar is placed from the portrait monitor height, taken as screen width × 9/16. On a
     * 1080 px wide screen that is 607 px. At density 3 the 18 dp and 180 dp offsets are 54 and 540
     * px, leaving 13 px, which is then converted back to dp for layoutZoom.top.
     */
    protected void initZoomScalebar() {
        if (mDeviceInfo.ZoomScalebar) {
            int mWidth = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
            int icon_10 = ScreenUtils.dip2px(mContext, 18);
            int icon_w = ScreenUtils.dip2px(mContext, 180);
            int h = mWidth - icon_10 - icon_w;
            layoutZoom.top = ScreenUtils.px2dip(mContext, h);
            if (layoutZoom.parentLayout != null && layoutZoom.textViewZoom != null) {
                layoutZoom.portrait();
            }
            // The first setListener call receives the chosen zoom value and sends it to the
            // device. The second, with an OnHideShow listener, pauses and resumes control
            // auto-hide while the bar is used.
            layoutZoom.setListener(this::setDigitalMultiple);
            layoutZoom.setListener(new ZoomView.OnHideShow() {

                @Override
                public void stop() {
                    stopAutoHide();
                }

                @Override
                public void start() {
                    // If the controls are currently hidden, hide() is called once before the
                    // auto-hide timer is restarted.
                    if (mLiveAutoHide != null) {
                        if (!mLiveAutoHide.isShow()) {
                            mLiveAutoHide.hide();
                        }
                        mLiveAutoHide.start();
                    }
                }
            });
            setLayoutZoomView();
            //AOV 低功耗 特殊处理zoom位置
            if (DeviceUtils.isLowPower(mDeviceInfo) || DeviceUtils.isAOV(mDeviceInfo)) {
                addZoomTipsPositionListener(layoutZoom, btnLandscape);
            }

            // Tapping zoom in landscape passes the zoom bar's shown state to the auto-hide
            // controller, then hides the controls.
            layoutZoom.setOnZoomClickListener(() -> {
                if (isLandscape) {
                    mLiveAutoHide.setShow(layoutZoom.isShow());
                    mLiveAutoHide.hide();
                }
            });
            // Reads the current zoom from the device and makes the bar visible once a value
            // arrives. changeBtnLandscape then moves the landscape button 58 dp from the edge so
            // it does not overlap the bar.
            getDigitalMultiple(true);
            changeBtnLandscape();
        }
    }

    protected void setLayoutZoomView() {
        if (mLiveAutoHide != null && mDeviceInfo.ZoomScalebar) {
            mLiveAutoHide.setLayoutZoom(layoutZoom);
        }
    }

    /**
     * Parses the device reply into mDigitalMultiple. When the device has a ScaleStep, the bar
     * shows the decimal DigitalMultipleDouble, otherwise the whole-number DigitalMultiple. isShow
     * only decides whether to also make the bar visible.
     */
    public void getDigitalMultiple(boolean isShow) {
        new CmdDeviceDigitalMultiple(mCmdManager).getDigitalMultiple(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mDigitalMultiple = EasyGson.fromXml(responseXml, DigitalMultiple.class);
                if (mDigitalMultiple != null) {
                    if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                    } else {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                    }
                    if (isShow) {
                        layoutZoom.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                return super.onResponseStatus(responseStatus, intent);
            }

        });
    }

    /**
     * The new value replaces only the field in use and keeps the other from the cache. With a
     * ScaleStep present, choosing "2.5" sends the cached DigitalMultiple with 2.5 as the double.
     * Without one, it sends "2" as DigitalMultiple with the cached double.
     */
    public void setDigitalMultiple(String digitalMultiple) {
        if (mDigitalMultiple == null) {
            return;
        }
        showCommonDialog();
        String digitalMultipleXml;
        if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
            digitalMultipleXml = PutXMLString.getDigitalMultipleXml(mDigitalMultiple.DigitalMultiple, digitalMultiple, mDigitalMultiple.DeviceDigitalMultipleType, mDigitalMultiple);
        } else {
            digitalMultipleXml = PutXMLString.getDigitalMultipleXml(digitalMultiple, mDigitalMultiple.DigitalMultipleDouble, mDigitalMultiple.DeviceDigitalMultipleType, mDigitalMultiple);
        }

        new CmdDeviceDigitalMultiple(mCmdManager).setDigitalMultiple(mDid, digitalMultipleXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS customStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
                // The cache is updated only after the device confirms the save, so a later failure
                // rolls back to the last value that was confirmed.
                if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                    mDigitalMultiple.DigitalMultipleDouble = digitalMultiple;
                } else {
                    mDigitalMultiple.DigitalMultiple = digitalMultiple;
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS customStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
                // On failure, the zoom bar is reset to the cached value so it matches the device
                // again.
                if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                } else {
                    layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                }
            }
        });
    }


    @Override
    public void setUpListeners() {
        // setUpListeners can run after initData has already finished the activity, so both checks
        // stop the connect when there is no device or the screen is closing.
        if (mDeviceInfo == null) return;
        if (isFinishing() || isDestroyed()) return;
        connectDevice();
        getCardInfo();
        if (layoutNursing != null) {
            // Posting waits until layout has run, so the bottom layout's getHeight() returns a
            // measured value instead of 0.
            layoutNursing.post(() -> {
                resetNursingHeight();
            });
        }

    }

    /**
     * 守护位面板高度取358dp与底部控制栏高度中的较大值
     */
    protected void resetNursingHeight() {
        // Example: 358 dp is 1074 px at density 3. With a 900 px bottom layout the panel gets 1074
        // px, and with a 1200 px layout it gets 1200 px.
        int minHeight = ScreenUtils.dip2px(mContext, 358);
        int parentHeight = findViewById(R.id.live_bottom_layout).getHeight();
        ViewGroup.LayoutParams lp = layoutNursing.getLayoutParams();
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
        rlp.height = Math.max(minHeight, parentHeight);
        layoutNursing.setLayoutParams(rlp);
    }

    /**
     * Works on a local copy of mDeviceInfo. Each SIM callback can open one flow-tip dialog,
     * limited to once per day by showFlowTip.
     */
    protected void getCardInfo() {
        DeviceInfo deviceInfo = mDeviceInfo;
        if (deviceInfo == null || isFinishing() || isDestroyed()) return;

        SimManager.getInstance().getCardInfo(deviceInfo.did, deviceInfo.iccid, new SimCallback() {

            @Override
            public void onBeiWei(BeiWeiInfo beiWeiInfo) {
                if (beiWeiInfo == null) {
                    return;
                }
                //北卫卡判断
                if (!beiWeiInfo.timeBiggerThan7()) {
                    showFlowTip(1);
                }
            }

            @Override
            public void onCommonSim(CommonSimInfo commonSimInfo) {
                //非北卫卡 判断
                if (commonSimInfo != null) {
                    // && binds tighter than ||. The tip opens when timeBiggerThan7() is false, or
                    // when the IMEI check is false on an IMEI device.
                    if (!commonSimInfo.timeBiggerThan7()
                            || !commonSimInfo.timeBiggerThan7ByImei() && DeviceUtils.isImeiDevice(mDeviceInfo)) {
                        showFlowTip(2);
                    }
                }
                // The trial-flow tip gets the SIM info even when it is null, and tryShow runs on
                // the UI thread because the callback thread is not known here.
                if (mTrialFlowTips != null) {
                    runOnUiThread(() -> mTrialFlowTips.tryShow(commonSimInfo));
                }
            }
        });

    }


    @Override
    protected void clickRight() {
        super.clickRight();
        jumpToSetting();
    }

    /**
     * setCanJumpMainByPause(false) is called before leaving the screen. Every branch below opens a
     * different settings page for the current device.
     */
    protected void jumpToSetting() {
        setCanJumpMainByPause(false);

        int deviceStatus = mDeviceInfo.getStatus();
        // Shared guest devices go to DeviceConfigActivity, with low-power devices flagged for
        // reconnect. The device must be online by status or server status (value 1), status must
        // not be 8, 5 or 7, and attr2 must not contain "7".
        if (mDeviceInfo.isDeviceShared && DeviceUtils.isGuest(mDeviceInfo.attr3)
                && !mDeviceInfo.attr2.contains("7") && (1 == deviceStatus || 1 == mDeviceInfo.getServerStatus())
                && (8 != deviceStatus && 5 != deviceStatus && 7 != deviceStatus)) {
            Intent intent = new Intent(mContext, DeviceConfigActivity.class);
            if (DeviceUtils.isLowPower(mDeviceInfo)) {
                intent.putExtra("INTENT_RECONN_LOW_POWER", true);
            }
            intent.putExtra("tag", "tag_cctv_info");//tag标识
            intent.putExtra("ipc", true);
            intent.putExtra("position", FList.getInstance().getPosition(mDid));
            startActivity(intent);
        } else {
            // AOV and low-power devices that report server status 1 get their own settings page. A
            // low-power device with ConfigVersion 2 gets the newer page.
            if (DeviceUtils.isAOV(mDeviceInfo) && mDeviceInfo.getServerStatus() == 1) {
                startActivity(AOVSettingActivity.class);
            } else if (DeviceUtils.isLowPower(mDeviceInfo) && mDeviceInfo.getServerStatus() == 1) {
                if (mDeviceInfo.ConfigVersion == 2) {
                    startActivity(LowPowerNew4GSettingActivity.class);
                } else {
                    startActivity(LowPower4GSettingActivity.class);
                }
            } else {
                // All other devices go to CCTVSettingActivity or DeviceEditActivity, as decided by
                // checkCCTVSetting. That check may wait for a capability query before it answers.
                checkCCTVSetting(enter -> {
                    if (enter) {
                        startActivity(CCTVSettingActivity.class);
                    } else {
                        startActivity(DeviceEditActivity.class);
                    }
                });
            }
        }
    }

    /**
     * Every settings page gets the device's list position and did, plus the first updateList entry
     * when there is one. It is opened with REQUEST_EDIT_PAGE so unbind results reach
     * onActivityResult.
     */
    public void startActivity(Class class1) {
        Intent intent = new Intent(mContext, class1);
        intent.putExtra("position", FList.getInstance().getPosition(mDid));
        intent.putExtra("did", mDid);
        if (mDeviceInfo.updateList != null && mDeviceInfo.updateList.size() > 0)
            intent.putExtra("list", mDeviceInfo.updateList.get(0));
        startActivityForResult(intent, REQUEST_EDIT_PAGE);
    }

    /**
     * The first rule that applies decides. PreviewVersion 1 opens CCTV settings. More than one
     * channel opens device edit. Then come the cached capability, an A6 device, and the stored
     * CCTVIPCConfigV1 string. As a last step, an online device (status 1) is asked live; an
     * offline one gets false. Nothing happens when callback or mDeviceInfo is null.
     */
    private void checkCCTVSetting(DeviceSettingController.CheckCCTVCallback callback) {
        if (callback != null && mDeviceInfo != null) {
            if (mDeviceInfo.PreviewVersion == 1) {
                callback.onResult(true);
            } else if (mDeviceInfo.channelSize > 1) {
                callback.onResult(false);
            } else {
                DEV_CAP devCap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.did);
                if (devCap != null && devCap.CCTVIPCConfigV1) {
                    callback.onResult(true);
                } else if (DeviceUtils.isA6Device(mDeviceInfo)) {
                    callback.onResult(true);
                } else if (!CommonUtils.isEmpty(mDeviceInfo.CCTVIPCConfigV1)) {
                    callback.onResult(CommonUtils.isTrue(mDeviceInfo.CCTVIPCConfigV1));
                } else {
                    if (mDeviceInfo.getStatus() == 1) {
                        getCCTVIPCConfigV1(mDeviceInfo.getDid(), callback);
                    } else {
                        callback.onResult(false);
                    }
                }
            }
        }
    }

    private void getCCTVIPCConfigV1(String did, DeviceSettingController.CheckCCTVCallback callback) {
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                callback.onResult(devCap.CCTVIPCConfigV1);
            }

            @Override
            public void onFailed() {
                callback.onResult(false);
                // A failed query stores "false" on the device, so the next check uses the
                // stored-string rule and does not query again.
                mDeviceInfo.CCTVIPCConfigV1 = "false";
            }
        });
    }

    /**
     * Shows a progress dialog and asks ReConnectManager to check the connection first. Success
     * continues to connectSuccess. Failure, timeout and the rebind prompt all close the dialog and
     * finish the screen, so the live view never opens without a connection.
     */
    protected void connectDevice() {
        showCommonDialog();
        ReConnectManager.getInstance()
                .init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
                    @Override
                    public void onReConnectSuccess() {
                        super.onReConnectSuccess();
                        dismissCommonDialog();
                        connectSuccess();
                    }

                    @Override
                    public void onReConnectFailed() {
                        super.onReConnectFailed();
                        dismissCommonDialog();
                        showToast(R.string.device_connect_failed);
                        Log.e("liveActivity", "onReConnectFailed");
                        finish();
                    }

                    @Override
                    public void onTimeOut() {
                        super.onTimeOut();
                        dismissCommonDialog();
                        showToast(R.string.device_connect_failed);
                        Log.e("liveActivity", "onTimeOut");
                        finish();
                    }

                    @Override
                    public void onReBindTip() {
                        super.onReBindTip();
                        dismissCommonDialog();
                        Log.e("liveActivity", "onReBindTip");
                        finish();
                    }
                })
                .checkFirst(mDid);
    }

    /**
     * Runs once the connection is confirmed. It starts the firmware check, wires the two
     * orientation buttons to request landscape or portrait, and begins playback and capability
     * loading through start().
     */
    protected void connectSuccess() {
        initUpgradeInfo();
        btnLandscape.setOnClickListener(view -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });
        // 点击退出横屏按钮
        btnLandscapeBack.setOnClickListener(view -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });
        start();
    }


    /**
     * 显示aiot云升级弹框
     */
    private void showAiotFirmwareUpdateDialog() {
        // The upgrade dialog needs a firmware entry from cloudUpgradeManager, and stays closed
        // while MyApplication.isDown is true.
        if (cloudUpgradeManager == null || cloudUpgradeManager.mUpdateFirmware == null
                || MyApplication.isDown) {
            return;
        }
        // The dialog is built once with the firmware entry present at that time, and later calls
        // only show it again.
        if (mFirmwareUpdateInfoDialog == null) {
            final UPDATE_FIRMWARE updateFirmware = cloudUpgradeManager.mUpdateFirmware;
            mFirmwareUpdateInfoDialog = new FirmwareUpdateInfoDialog(mContext, updateFirmware,
                    new FirmwareUpdateInfoDialog.OnUpdateClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(BaseAiotLiveActivity.this, CCTVUpgradeActivity.class);
                    intent.putExtra("did", mDid);
                    intent.putExtra("mHasUpgrade", true);
                    intent.putExtra("mUpdateFirmware", updateFirmware);
                    BaseAiotLiveActivity.this.startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (!mFirmwareUpdateInfoDialog.isShowing()) {
            mFirmwareUpdateInfoDialog.show();
        }
    }


    /**
     * Stores the firmware version from the device reply in mDeviceInfo.version. On the first reply
     * only, it creates the cloud upgrade manager, whose callback records cloud upgrade support and
     * may show the upgrade dialog through MandatoryReminderControl.
     */
    protected void initUpgradeInfo() {
        new CmdInfo(mCmdManager).getDeviceInfoXml(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                DeviceInfoCGI obj = EasyGson.fromXml(responseXml, DeviceInfoCGI.class);
                if (obj != null) {
                    mDeviceInfo.version = obj.softWareVersion;
                }
                //云升级
                if (cloudUpgradeManager == null) {
                    cloudUpgradeManager = new CloudUpgradeManager(mContext, mDid, 1, mCmdManager);
                    cloudUpgradeManager.setCheckUpgradeCallback((enableCloudUpgrade, ip) -> {
                        mDeviceInfo.isCloudUpgrade = enableCloudUpgrade;
                        new MandatoryReminderControl(BaseAiotLiveActivity.this, mDeviceInfo.getDid(), new MandatoryReminderControl.OnUpgradeNotifyListener() {
                            @Override
                            public void onUpgradeNotify(boolean show) {
                                if (show) {
                                    showAiotFirmwareUpdateDialog();
                                }
                            }
                        });
                    });
                    cloudUpgradeManager.initFirmwareUpdate();
                }
                return true;
            }
        });
    }

    /**
     * Opens the stream, then runs two capability queries. The PTZ query fills ptzCap or
     * mPtzCapList. The device-capability query builds the controllers on both success and failure.
     * onMultiChannelPTZ runs from the PTZ callback and again from the device callback if the list
     * has arrived by then, so it may run twice.
     */
    protected void start() {
        initPlayer();

        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                ptzCap = ptzDevCap;
                // initNursingView does nothing until mLiveFunc exists, so initPtz calls it again
                // once the controllers have been built.
                initNursingView();
            }

            @Override
            public void onMultiChannelSuccess(PTZDevCapList ptzDevCapList) {
                super.onMultiChannelSuccess(ptzDevCapList);
                onMultiChannelPTZ(ptzDevCapList);
                mPtzCapList = ptzDevCapList;
            }
        });

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                BaseAiotLiveActivity.this.deviceCap = devCap;
                onDeviceCapReady(devCap);
                if (mPtzCapList != null) {
                    onMultiChannelPTZ(mPtzCapList);
                }
                initController();
            }

            @Override
            public void onFailed() {
                BaseAiotLiveActivity.this.deviceCap = null;
                initController();
            }
        });
    }

    protected void initNursingView() {
        // The guard panel needs all of these: a PTZ capability, the function bar, a low-power
        // device and Guard support. The device must also report Guard version "2" or be AOV.
        if (ptzCap != null && mLiveFunc != null && DeviceUtils.isLowPower(mDeviceInfo)
                && ptzCap.Guard != null && ptzCap.Guard.Support) {
            //AOV only support V2 Store
            if ("2".equals(ptzCap.Guard.Version) || DeviceUtils.isAOV(mDeviceInfo)) {
                if (layoutNursing != null) {
                    initNursing();
                    mLiveFunc.setOnClickNursingListener(view -> {
                        UIUtils.setVisible(layoutNursing, true);
                    });
                }
            }

        }
    }

    protected void onMultiChannelPTZ(PTZDevCapList ref) {

    }

    protected void onDeviceCapReady(DEV_CAP devCap){

    }

    /**
     * The player comes from the subclass's getPlayer(). Its state listener only logs stream
     * results. The play callback builds the controllers that need a running stream.
     */
    protected void initPlayer() {
        refreshRatio();
        // Restricts audio playback to channel 0 before the player is created.
        DevicesManage.getInstance().audioPlayOnlyChannel(0);
        Calendar calendar = Calendar.getInstance();
        // Offset in milliseconds with the sign reversed. In UTC+8 without daylight saving it is
        // −(28,800,000 + 0) = −28,800,000.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        mPlayer = getPlayer();
        mPlayer.init();

        mPlayer.setLivePlayerStateListener(new BaseAiotPlayer.LivePlayerStatesListener() {
            @Override
            public void onOpenStreamSuccess(EasyMonitorView easyMonitorView, int channel, String xml, Intent intent) {
                LogUtils.e("TAG", "onOpenStreamSuccess :  channel = " + channel + " did = " + easyMonitorView.getMonitor().getDID() +
                        "  channel = " + easyMonitorView.getMonitor().getMchannel() + "  result = " + intent.getStringExtra("result"));
            }

            @Override
            public void onOpenStreamTimeOut(EasyMonitorView easyMonitorView, int channel) {
                LogUtils.e("TAG", "onOpenStreamTimeOut :  channel = " + channel);
            }
        });

        mPlayer.setOnPlayCallback(new BaseAiotPlayer.OnPlayCallback() {
            @Override
            public void onPlaying(EasyMonitorView easyMonitorView, int channel) {
                // Each time a channel starts playing, the 4G controller is started and the code
                // rate is refreshed. The 4G, auto-hide and code-rate controllers are created only
                // the first time.
                init4G(easyMonitorView, channel);
                mLive4GController.start();
                initAutoHide();
                initLiveCodeRate();
                if (isSubscribeOnline) {
                    isSubscribeOnline = false;
                    mHandler.postDelayed(mSubscribeOnlineRunnable, 1500);
                }
                showMarquee();
            }

            @Override
            public void onStop(EasyMonitorView easyMonitorView, int channel) {
                // Stopping a channel also ends any recording, so a recording is not left running
                // without a stream.
                if (mLiveRecord != null) {
                    mLiveRecord.stopRecord();
                }
            }
        });
    }

    protected void init4G(EasyMonitorView monitorView, int channel) {
        if (mLive4GController == null) {
            // Created only once, so its release listener keeps the monitor view and channel from
            // the first onPlaying call.
            mLive4GController = new AiotLive4GController(mRootView);
            mLive4GController.init();
            mLive4GController.setListener(() -> mPlayer.release(monitorView, channel));
        }
    }

    protected void initAutoHide() {
        if (mLiveAutoHide == null) {
            // setLayoutZoomView runs right after creation so that auto-hide also hides the zoom
            // bar, when the device has one.
            mLiveAutoHide = new AiotLiveAutoHide(mRootView);
            mLiveAutoHide.init();
            setLayoutZoomView();
        }
    }

    protected void changeBtnLandscape() {
        // Moves the landscape button 58 dp from the edge to leave room for the zoom bar. The float
        // overload is also called with 12 when the bar is hidden.
        ConstraintLayout.LayoutParams mLayoutParams = (ConstraintLayout.LayoutParams) btnLandscape.getLayoutParams();
        mLayoutParams.rightMargin = ScreenUtils.dip2px(mContext, 58);
        btnLandscape.setLayoutParams(mLayoutParams);
    }

    protected void changeBtnLandscape(float rightMargin) {
        ConstraintLayout.LayoutParams mLayoutParams = (ConstraintLayout.LayoutParams) btnLandscape.getLayoutParams();
        mLayoutParams.rightMargin = ScreenUtils.dip2px(mContext, rightMargin);
        btnLandscape.setLayoutParams(mLayoutParams);
    }

    protected void initController() {
        // The capability-driven controllers are created in this order. The zoom bar comes first,
        // and only when capabilities were fetched or the device has a zoom scale bar.
        // getPowerConfig comes after initPtz because its reply passes the power settings to
        // mLivePtz.
        if (mDeviceInfo.isCapGet || mDeviceInfo.ZoomScalebar) {
            initZoomScalebar();
        }
        initImgRecord();
        initPtz();
        initAudio();
        initRecord();
        initCapture();
        initMobileDataTips();
        initTrialFlowTips();
        initAds();
        initQuality();
        initSignal();
        initOther();
        initPtzChange();
        getPowerConfig();
        HistoryOpenAiManager.getInstance().refreshHistoryOpenAi(mContext, mDid, null);
    }

    protected void initOther() {

    }

    protected void initSignal() {
        mLiveSignal = new AiotLiveSignal(mRootView, commonTitle);
        mLiveSignal.init();
    }

    protected void initPtzChange() {
        mPTZChange = new AiotPTZChange(mRootView);
        mPTZChange.init();
    }

    protected void initLiveCodeRate() {
        if (mLiveCodeRate == null) {
            mLiveCodeRate = new AiotLiveCodeRate(mRootView);
            mLiveCodeRate.init();
        }
        // Called on every onPlaying and after each quality change, so the code-rate display is
        // refreshed even when the controller already exists.
        mLiveCodeRate.setCodeRate();
    }

    // 录像提醒
    protected void initImgRecord() {
        // The listener is set before init so that the record-reminder icon can show as soon as
        // DeviceDiskUtils reports. The post runs the change on the icon's UI thread, and
        // isShowLiveRecord lets portrait() restore it.
        DeviceDiskUtils.getInstance().setListener(() -> {
            if (imgLiveRecord != null) {
                imgLiveRecord.post(() -> {
                    isShowLiveRecord = true;
                    UIUtils.setVisibility(imgLiveRecord, true);
                });
            }
        });
        DeviceDiskUtils.getInstance().init(mContext, mCmdManager, mCmdHandler, mDid);
    }

    protected void initQuality() {
        mLiveVideoQuality = new AiotLiveVideoQuality(mRootView);
        mLiveVideoQuality.init();
        // Changing quality updates the code-rate display, switches the stream quality and stores
        // the level for this device and account.
        mLiveVideoQuality.setVideoQualitySetCallback((type, level) -> {
            if (mLiveCodeRate != null) {
                mLiveCodeRate.setCodeRate();
            }
            if (mPlayer != null) {
                mPlayer.setStreamQuality(level);
            }
            saveQuality(level);
        });
    }

    /**
     * Hook for subclasses that need a different AiotLivePtz.
     */
    protected AiotLivePtz getLivePtz() {
        return new AiotLivePtz(mRootView);
    }

    //初始化云台
    protected void initPtz() {
        // Sets up the plain PTZ controller, then either the AF V2 panel (APPUIVersion 3) or the
        // older AF panel, each from its own ViewStub. The close listener clears isShowPtz, hides
        // the PTZ layout and resets the monitor's PTZ marker to −1.
        mLivePtz = getLivePtz();
        mLivePtz.setAfLiveCloseListener(new AiotAfLivePtz.AfLiveCloseListener() {
            @Override
            public void close() {
                isShowPtz = false;
                UIUtils.setVisible(layoutPtz, false);
                if (mMonitorView != null) {
                    mMonitorView.refreshPtz(-1, isLandscape);
                }
                if (mLivePtzDirection != null) {
                    mLivePtzDirection.show(false);
                }
            }

            @Override
            public void onShowMultiChannelPtz(int currentChannel, boolean isLandscape) {
                if (mMonitorView != null) {
                    mMonitorView.refreshPtz(currentChannel, isLandscape);
                }
            }
        });

        mLivePtz.init();

        //ptz 新老版本
        try {
            if (ptzCap != null && ptzCap.APPUIVersion == 3) {
                // Only one of the two stubs is inflated for the life of the screen, because
                // viewStubOnce is shared by both branches.
                if (!viewStubOnce) {
                    ViewStub viewstub_af_ptz = findViewById(R.id.viewstub_af_h4w_ptz);
                    viewstub_af_ptz.inflate();
                    viewstub_af_ptz.setVisibility(View.GONE);
                    viewStubOnce = true;
                }
                afLivePtzV2 = new AiotLiveAfPtzV2(mRootView);
                afLivePtzV2.setCompactPtzPanelEnabled(isCompactAfPtzPanelEnabled());
                afLivePtzV2.setDeviceCap(deviceCap);
                afLivePtzV2.init();
                afLivePtzV2.setOnAfPtzListener(new AiotLiveAfPtzV2.OnAfPtzListener() {
                    @Override
                    public String getPresetImageUrl(int position) {
                        Monitor monitor = getMonitor();
                        // Saves the current channel-0 frame, converted from YUV to a bitmap, as
                        // the preset's picture and returns its stored path.
                        Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                        return MediaManager.saveScreenPresetPoint(mContext, mDid, 1, position, bitmap);
                    }

                    @Override
                    public void closePtz() {
                        if (mLivePtzDirection != null) {
                            mLivePtzDirection.show(false);
                        }
                    }
                });
                // In the V2 branch the function bar, talk and direction controllers are built at
                // once. The older branch builds them only when afLivePtz calls back.
                initFunc();
                initSpeak();
                initLivePtzDirection();
            } else {
                if (!viewStubOnce) {
                    ViewStub viewStub = findViewById(R.id.viewstub_af_ptz);
                    viewStub.inflate();
                    viewStub.setVisibility(View.GONE);
                    viewStubOnce = true;
                }

                afLivePtz = new AiotAfLivePtz(mRootView);
                afLivePtz.setAfLivePtzListener(() -> {
                    initFunc();
                    initSpeak();
                    initLivePtzDirection();
                });

                afLivePtz.setAfLiveCloseListener(new AiotAfLivePtz.AfLiveCloseListener() {
                    @Override
                    public void close() {
                        if (mLivePtzDirection != null) {
                            mLivePtzDirection.show(false);
                        }
                    }

                    @Override
                    public void onShowMultiChannelPtz(int currentChannel, boolean isLandscape) {

                    }
                });

                afLivePtz.init();
            }
        } catch (Exception e) {
            // A failed stub inflate or controller setup is only logged. initNursingView still runs
            // afterwards.
            LogUtils.e("ptz_", "af云台viewstub加载或者初始化异常" + e);
        }
        initNursingView();
    }

    protected boolean isCompactAfPtzPanelEnabled() {
        // Subclasses return true to ask the AF V2 panel for its compact layout.
        return false;
    }

    //初始化云台含XY轴
    protected void initLivePtzDirection() {
        // The on-monitor direction pad starts hidden. showPtz and monitorAndPtzController show it
        // later.
        mLivePtzDirection = new AiotLiveDirectionOnMonitor(mRootView);
        mLivePtzDirection.init();
        mLivePtzDirection.show(false);
    }

    protected void initFunc() {
        mLiveFunc = new AiotLiveController(mRootView);
        mLiveFunc.init();

        // "tag_ptz" opens PTZ only when the account has PTZ access, and shows a toast otherwise.
        // "tag_set" opens device settings.
        mLiveFunc.setOnClickPtzListener((tag, property, view) -> {
            switch (tag) {
                case "tag_ptz": {
                    if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
                        showToast(R.string.permission_no_access);
                        return;
                    }
                    showPtz();
                    break;
                }
                case "tag_set":
                    jumpToSetting();
                    break;
            }
        });
    }


    /**
     * 显示PTZ操作栏
     */
    protected void showPtz() {
        // Sets isShowPtz so that portrait() can show PTZ again after rotation. Each AF panel that
        // exists is told to show.
        isShowPtz = true;
        if (afLivePtz != null) {
            afLivePtz.showPtz();
        }
        if (afLivePtzV2 != null) {
            afLivePtzV2.showPtz();
        }
        // With multi-channel PTZ, the direction pad appears only while monitor position 0 is
        // current. Otherwise it appears whenever it exists.
        if (checkPtzSupportOtherChannel()) {
            if (mLivePtzDirection != null && mMonitorView.getCurPos() == 0) {
                mLivePtzDirection.show(true);
            }
        } else {
            if (mLivePtzDirection != null) {
                mLivePtzDirection.show(true);
            }
        }

        // The plain PTZ panel is shown only when neither AF controller reports an AF PTZ. Its
        // height is reset first.
        if ((afLivePtz == null || !afLivePtz.isAfPtz())
                && (afLivePtzV2 == null || !afLivePtzV2.isAfPtz())) {
            if (mLivePtz != null) {
                mLivePtz.resetPtzHeight();
                mLivePtz.showPtz(isLandscape);
            }
        }
    }

    //初始化音频
    protected void initAudio() {
        mLiveAudio = new AiotLiveAudio(mRootView);
        mLiveAudio.init();
    }

    //录制
    protected void initRecord() {
        mLiveRecord = new AiotLiveRecord(mRootView);
        mLiveRecord.init();
    }

    protected void initSpeak() {
        // Asks the device whether it supports full-duplex talk and builds the matching controller
        // when it answers, so no talk controller exists until then.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(isFullDuplex -> {
            mIsFullDuplex = isFullDuplex;
            initLiveSpeak(mIsFullDuplex);
        });
    }

    //抓拍
    protected void initCapture() {
        mLiveCapture = new AiotLiveCapture(mRootView);
        mLiveCapture.init();
    }

    protected void initLiveSpeak(boolean isFullDuplex) {
        if (isFullDuplex) {
            mLiveSpeakFullDuplex = new AiotLiveSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new AiotLiveSpeak(mRootView);
            mLiveSpeak.init();
        }
    }

    protected void initAds() {
        mLiveAd = new AiotLiveAd(mRootView);
        mLiveAd.setTrialFlowTips(mTrialFlowTips);
        mLiveAd.init();
    }

    /**
     * Stores the chosen quality in the local quality table, keyed by device id, channel 0 and the
     * logged-in account. Nothing is stored when no account is found. Both the query and the write
     * run on the RxJava io scheduler, off the main thread.
     */
    protected void saveQuality(final int quality) {
        String account = UserUtil.getAccount(mContext);
        if (TextUtils.isEmpty(account)) {
            return;
        }
        QualityDao qualityDao = P6sLiteDatabase.getDatabaseInstance(mContext).getQualityDao();
        qualityDao.queryQuality(mDid, 0, account).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<QualityBean>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(QualityBean qualityBean) {
                // Inserts a new row when none was returned, and otherwise updates the quality on
                // the existing row.
                if (qualityBean == null) {
                    QualityBean newBean = new QualityBean(mDid, 0, account, quality);
                    qualityDao.insertQuality(newBean);
                } else {
                    qualityBean._quality = quality;
                    qualityDao.updateQuality(qualityBean);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Any query error also ends in inserting a fresh row with the chosen quality.
                QualityBean qualityBean = new QualityBean(mDid, 0, account, quality);
                qualityDao.insertQuality(qualityBean);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both onNewIntent and onRestart go through refreshPage, so a new intent and a return to
        // the screen reload the same way.
        refreshPage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("reconn_", "onRestart");
        refreshPage();
    }

    protected void refreshPage() {
        // Reloads the device entry. No refresh happens when isCanJumpMain() is false, when the
        // device has gone, or while a background reconnect is pending, because that reconnect
        // calls doRefresh itself when it succeeds.
        if (!isCanJumpMain()) {
            return;
        }
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo == null) return;
        // 从后台返回正在重连，跳过刷新，重连成功后会调用 doRefresh
        if (isBackToFrontReconn) return;
        doRefresh();
    }

    protected void tryRestoreFromBackground() {
        // A restore needs three things: a background return still pending, no restore already
        // running, and the activity resumed. onResume and onApplicationFront both call this, and
        // whichever call comes second finds both conditions true. While an ad is showing, the
        // front confirmation is also needed.
        if (!isBackToFrontReconn || isRestoringFromBackground || !isResumedNow) return;
        if (!isFrontConfirmed && MyApplication.isAdShowing) return;
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo == null) return;
        isRestoringFromBackground = true;
        reconnectFromBackground();
    }

    @Override
    protected void onApplicationFront() {
        super.onApplicationFront();
        // Marks the app as confirmed in the foreground, so a restore waiting behind an ad can go
        // ahead.
        isFrontConfirmed = true;
        tryRestoreFromBackground();
    }

    protected void doRefresh() {
        // Reloads the device entry, then refreshes title, player, audio, talk mode, ad status and
        // function bar. It does nothing when the device is no longer in FList.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo == null) {
            return;
        }

        setCommonTitle(mDeviceInfo.getNickName());
        refreshPlayer();
        refreshAudio();
        refreshSpeak();
        refreshAd();
        refreshFunc();
    }

    protected void reconnectFromBackground() {
        // Low-power devices hand this activity to ReConnectManager as the live disconnect listener
        // for the time of the reconnect. finishBackgroundReconn removes it on every outcome.
        boolean isLowPower = mDeviceInfo != null && mDeviceInfo.isLowPower;
        if (isLowPower) {
            ReConnectManager.getInstance().setmLiveDisconnectListener(this);
        }
        boolean isLowPowerDev = isLowPower;
        ReConnectManager.getInstance()
                .init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
                    @Override
                    public void onReConnectSuccess() {
                        super.onReConnectSuccess();
                        finishBackgroundReconn(isLowPowerDev);
                        // UI work is done only if the screen is still resumed and not finishing.
                        // Audio is reopened only when it was open before the app left the
                        // foreground.
                        if (isResumedNow && !isFinishing()) {
                            doRefresh();
                            if (isAudioOpenBeforeBackground && mLiveAudio != null) {
                                mLiveAudio.openAudio(true);
                            }
                        }
                    }

                    @Override
                    public void onReConnectFailed() {
                        super.onReConnectFailed();
                        finishBackgroundReconn(isLowPowerDev);
                        Log.e("liveActivity", "reconnectFromBackground onReConnectFailed");
                        if (isResumedNow && !isFinishing()) {
                            // Failure, timeout and rebind all show the failed dialog and leave the
                            // screen open. The first connect in connectDevice finishes instead.
                            showFailedDialog();
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        super.onTimeOut();
                        finishBackgroundReconn(isLowPowerDev);
                        Log.e("liveActivity", "reconnectFromBackground onTimeOut");
                        if (isResumedNow && !isFinishing()) {
                            showFailedDialog();
                        }
                    }

                    @Override
                    public void onReBindTip() {
                        super.onReBindTip();
                        finishBackgroundReconn(isLowPowerDev);
                        Log.e("liveActivity", "reconnectFromBackground onReBindTip");
                        if (isResumedNow && !isFinishing()) {
                            showFailedDialog();
                        }
                    }
                }).checkFirst(mDid);
        //重置重试次数，
        ReConnectManager.CONN_MAX = 30;
    }

    private void finishBackgroundReconn(boolean isLowPowerDev) {
        // Clears both background flags and the connection timer dialog, so refreshPage and
        // tryRestoreFromBackground work normally again.
        isBackToFrontReconn = false;
        isRestoringFromBackground = false;
        dismissConnTimeDialog();
        if (isLowPowerDev) {
            ReConnectManager.getInstance().setmLiveDisconnectListener(null);
        }
    }

    protected void refreshFunc() {
        if (mLiveFunc != null) {
            mLiveFunc.refresh();
        }
    }

    protected void refreshPlayer() {
        if (mPlayer != null) {
            mPlayer.refreshAll();
        }
    }

    protected void refreshAd() {
        if (mLiveAd != null) {
            mLiveAd.getComboStatus();
        }
    }

    protected void refreshSpeak() {
        // Handles a talk-mode change found on refresh. Going from full duplex to one-way creates
        // the one-way controller, or updates it and switches it out of full duplex. Going the
        // other way creates or updates the full-duplex controller and switches any one-way one.
        // When the mode is unchanged, only the stored mode is updated.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(isFullDuplex -> {
            if (mIsFullDuplex && !isFullDuplex) {
                if (mLiveSpeak == null) {
                    mLiveSpeak = new AiotLiveSpeak(mRootView);
                    mLiveSpeak.init();
                }else{
                    mLiveSpeak.updateSpeak();
                    mLiveSpeak.switchToFullDuplex(false);
                }

            } else if (!mIsFullDuplex && isFullDuplex) {
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new AiotLiveSpeakFullDuplex(mRootView);
                    mLiveSpeakFullDuplex.init();
                }
                mLiveSpeakFullDuplex.updateSpeak();
                if(mLiveSpeak != null){
                    mLiveSpeak.switchToFullDuplex(true);
                }
            }
            mIsFullDuplex = isFullDuplex;
        });
    }

    protected void refreshAudio() {
        // Reopens audio after a refresh only when the "default_live_voice" preference is on.
        boolean isOpen = getSpBoolean("default_live_voice");
        if (mLiveAudio != null && isOpen) {
            mLiveAudio.openAudio(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("reconn_", "onPause");
        // Clearing isResumedNow first makes background-reconnect callbacks that finish while
        // paused skip their UI work.
        isResumedNow = false;
        setCanJumpMainByPause(false);
        QtInitConfig.getInstance().onPageEnd("device_preview_pg");
        // The stream and media are released only when isCanJumpMain() is true after the pause flag
        // has been cleared.
        if (!isCanJumpMain()) {
            return;
        }

        if (mLiveCapture != null) {
            mLiveCapture.saveScreenshotForHome();
        }
        if (mLiveAudio != null) {
            // Audio state is recorded before release, so reconnectFromBackground can reopen audio
            // only if it was on.
            isAudioOpenBeforeBackground = isAudioOpen();
            mLiveAudio.release();
        }
        if (mPlayer != null) {
            mPlayer.releaseAll();
        }
        if (mLiveRecord != null) {
            mLiveRecord.release();
        }
        if (mLiveSpeak != null) {
            mLiveSpeak.release();
        }
        // The full-duplex controller is released only while a talk session is active, unlike the
        // one-way controller.
        if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
            mLiveSpeakFullDuplex.release();
        }
        if (mLiveFunc != null) {
            mLiveFunc.onPause();
        }
        // While the two-minute popup is showing, its timers keep running. Otherwise the idle timer
        // is cancelled and isCancleByPause asks onResume to start it again.
        if (simPlayDialog != null && simPlayDialog.isShowing()) {
            //sim 2分钟弹窗显示中，保留计时
        } else {
            if (sim2minTimer != null) {
                sim2minTimer.cancel();
            }
            isCancleByPause = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTrialFlowTips != null) {
            // Leaving the page dismisses the trial-flow tip and resets the ad guidance, but those
            // objects are released only in onDestroy.
            mTrialFlowTips.dismissOnLeavePage();
        }
        if (mLiveAd != null) {
            mLiveAd.resetGuidanceOnLeavePage();
        }
    }

    /**
     * 横竖屏切换 通知
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is applied again after each configuration change. isLandscape is derived from
        // the new orientation before the controllers read it.
        LocalManageUtil.setLocal(this);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (mLiveAutoHide != null) {
            // Restarts the auto-hide timer and tells it the new orientation, so controls in the
            // new layout hide on schedule.
            mLiveAutoHide.start();
            mLiveAutoHide.setLandscape(isLandscape);
        }
        if (isLandscape) {
            //横屏
            if (includeAmbientLight != null) {
                includeAmbientLight.setVisibility(View.GONE);
            }
            landscape();
        } else {
            portrait();
        }
    }

    protected void landscape() {
        // Switches to full screen on a black background and swaps the portrait title and bottom
        // bar for the landscape bars. PTZ panels and the marquee are hidden, and the monitor is
        // stretched to fill the height.
        MyApplication.showOrHideFullScreen(BaseAiotLiveActivity.this, true);
        setRootBackground(R.color.black);
        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);
        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);
        UIUtils.setVisibility(imgLiveRecord, false);
        changeMonitorLandscape(true);
        UIUtils.setVisibility(layoutPtz, false);
        if(mLivePtz != null ){
            mLivePtz.landscape();
        }
        if(afLivePtzV2 != null){//h4w
            afLivePtzV2.hidePtz();
        }
        if (mLivePtzDirection != null) {
            mLivePtzDirection.show(false);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutMonitor.setLayoutParams(lp);
        if(marqueeController != null){//横屏隐藏跑马灯
            marqueeController.hideMarquee();
        }
        if(layoutZoom != null){
            layoutZoom.landscape();
        }
        updateOnlineVisibility();
        if (mTrialFlowTips != null) {
            mTrialFlowTips.applyOrientation(true);
        }
    }

    protected void portrait() {
        // Restores the title, bottom bar and landscape button on white. The record icon shows only
        // if the disk listener has set isShowLiveRecord, and PTZ is shown again when it was open
        // before the rotation.
        MyApplication.showOrHideFullScreen((Activity) mContext, false);
        setRootBackground(R.color.white);
        UIUtils.setVisibility(imgLiveRecord, isShowLiveRecord);
        UIUtils.setVisibility(imgLiveRecord, isShowLiveRecord);
        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandRockerView, false);
        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);
        changeMonitorLandscape(false);
        if(mLivePtz != null){
            mLivePtz.portrait();
        }
        if(layoutZoom != null){
            layoutZoom.portrait();
        }
        if (isShowPtz) {
            showPtz();
        }
        if(afLivePtzV2 != null){
            afLivePtzV2.hidePtz();
        }
        updateOnlineVisibility();
        if (mTrialFlowTips != null) {
            mTrialFlowTips.applyOrientation(false);
        }
    }

    // 注册 Online Receiver
    private void regOnlineFilter() {
        // Listens only for the client-stream list action. mOnlineReceiver then drops broadcasts
        // for other devices.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.CLIENT_STREAM_LIST");
        BroadcastUtils.regBroadcastReceiver(mContext, mOnlineReceiver, filter);
    }

    private void regBackgroundFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("APPLICATION_BG");
        BroadcastUtils.regBroadcastReceiver(mContext, mBackgroundReceiver, filter);
    }

    protected void showOnline(int clientSum) {
        // The count is stored first and the UI update is posted with runOnUiThread.
        this.mClientSum = clientSum;
        runOnUiThread(this::updateOnlineVisibility);
    }

    protected void updateOnlineVisibility() {
        if (mMonitorView == null) {
            return;
        }
        // Example: 2 clients give the text "2" followed by the online_client_count string on every
        // online monitor view, and the badge is shown. A count of 0 hides it.
        boolean show = mClientSum > 0;
        String text = mClientSum + getString(R.string.online_client_count);
        List<EasyMonitorView> monitorViews = mMonitorView.getOnlineMonitorViews();

        LogUtils.e("online_", "updateOnlineVisibility show=" + show + " text=" + text + " size=" + (monitorViews == null ? "null" : monitorViews.size()));

        if (monitorViews != null) {
            for (EasyMonitorView monitorView : monitorViews) {
                monitorView.setOnline(text);
                monitorView.showOnline(show);
            }
        }
    }

    protected void showMarquee() {
        // Builds the marquee for this device on the first call only. When it appears it clears the
        // mobile-data tips. Tapping it opens ObsOfflineWebviewActivity with OBS_TYPE 0 and request
        // code 999.
        if (isMarqueeFirst) {
            isMarqueeFirst = false;
            marqueeController = new MarqueeController(mContext, rlMarquee, mDid, mCmdHandler);
            marqueeController.setImageResource(getMarqueeImage());
            marqueeController.setListener(new MarqueeController.OnMarqueeListener() {
                @Override
                public void onMarqueeShow() {
                    if (liveMobileDataTips != null) {
                        liveMobileDataTips.clear();
                    }
                }

                @Override
                public void onMarqueeClick() {
                    Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                    intent.putExtra("did", mDid);
                    intent.putExtra("OBS_TYPE", 0);
                    QtPageUtil.collectRefPageName(intent, "device_preview_pg");
                    startActivityForResult(intent, 999);
                }
            });
            marqueeController.start();

        }
    }

    protected int getMarqueeImage() {
        // Hook for subclasses to use another marquee image.
        return R.mipmap.marquee;
    }

    protected void initMobileDataTips() {
        liveMobileDataTips = new AiotLiveMobileDataTips(mRootView);
        liveMobileDataTips.init();
    }

    protected void initTrialFlowTips() {
        // Only constructed here, without init. It is created before initAds so that AiotLiveAd
        // receives this instance.
        mTrialFlowTips = new AiotLiveTrialFlowTips(mRootView);
    }

    protected void refreshRatio() {

    }

    public boolean isPlay() {
        // False until the subclass player exists.
        return mPlayer != null && mPlayer.isPlay();
    }

    public boolean isSpeak() {
        return isSpeak;
    }

    public void setSpeak(boolean speak) {
        isSpeak = speak;
    }

    public boolean isFullDuplex() {
        return mIsFullDuplex;
    }

    public void setFullDuplex(boolean fullDuplex) {
        mIsFullDuplex = fullDuplex;
    }

    public boolean isAudioOpen() {
        // Returns false while no audio controller exists.
        if (mLiveAudio == null) {
            return false;
        }
        return mLiveAudio.isAudioOpen();
    }

    public void setAudioStateOpen(boolean audioOpen) {
        if (mLiveAudio != null) {
            mLiveAudio.setAudioStateOpen(audioOpen);
        }
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isRecord() {
        // Returns false while no record controller exists.
        if (mLiveRecord == null) {
            return false;
        }
        return mLiveRecord.isRecord();
    }

    public void startAutoHide() {
        if (mLiveAutoHide != null) {
            mLiveAutoHide.start();
        }
    }

    public void stopAutoHide() {
        if (mLiveAutoHide != null) {
            mLiveAutoHide.stop();
        }
    }

    //切换通道 隐藏对外云台
    protected void onMonitorDiffMonitor() {
        // When a channel change happens with multi-channel PTZ, a PTZ panel that was open is
        // hidden. The direction pad closes and the monitor's PTZ marker is reset to −1. The online
        // badge is refreshed in every case.
        if (!checkPtzSupportOtherChannel()) {
        } else {
            if (isShowPtz) {
                if (mLivePtz != null) {
                    isShowPtz = false;
                    mLivePtz.hidePtz(isLandscape);
                }
                if (mLivePtzDirection != null) {
                    mLivePtzDirection.show(false);
                }

                if (mMonitorView != null) {
                    mMonitorView.refreshPtz(-1, isLandscape);
                }
            }
        }
        updateOnlineVisibility();
    }

    protected void onEasyMonitorChanged(boolean isMainMonitor) {
        // Shows the landscape PTZ icon only for a non-main monitor, and always hides the AF V2
        // panel. The listener calls this only without multi-channel PTZ.
        View iv_ptz = findViewById(R.id.land_iv_ptz);
        if (isMainMonitor) {
            iv_ptz.setVisibility(View.GONE);
        } else {
            iv_ptz.setVisibility(View.VISIBLE);
        }
        if(afLivePtzV2 != null){
            afLivePtzV2.hidePtz();
        }
    }

    /**
     * 点击监控区域 非云台显示或者对外云台
     */
    protected void onEasyMonitorClicked(EasyMonitorView monitorView) {
        // Controls are toggled unless landscape is showing both the rocker and the landscape
        // layout. The zoom bar is hidden with them on channel 0 only, because curPos values other
        // than 0 call the false overload.
        if (!isLandscape || layoutLandRockerView.getVisibility() != View.VISIBLE || layoutLandscape.getVisibility() != View.VISIBLE) {
            if (mLiveAutoHide != null) {
                mLiveAutoHide.hide(true);
                if (curPos != 0) {
                    mLiveAutoHide.hideLayoutZoom(false);
                } else {
                    mLiveAutoHide.hideLayoutZoom();
                }
            }
        }

        // Without multi-channel PTZ, a tap only toggles the controls. With it, the tapped
        // monitor's PTZ is shown as well.
        if (!checkPtzSupportOtherChannel()) {
        } else {
            monitorAndPtzController(monitorView);
        }
    }

    protected void monitorAndPtzController(EasyMonitorView monitorView) {
        // Needs PTZ access. The direction pad shows only for channel 0 in portrait, and the PTZ
        // panel is then opened for the current orientation.
        if (mLivePtz != null) {
            if (AccessUtils.hasPtzAccess(mContext, mDeviceInfo)){
                if (monitorView.getMonitor().mchannel == 0 && !isLandscape) {
                    if (mLivePtzDirection != null) {
                        mLivePtzDirection.show(true);
                    }
                } else {
                    if (mLivePtzDirection != null) {
                        mLivePtzDirection.show(false);
                    }
                }
                isShowPtz = true;
                mLivePtz.showPtz(isLandscape);
            }
        }
    }

    protected void onDoubleClickedMonitor(int channel) {

    }

    /**
     * Channel currently shown in single-monitor mode, or 0 in multi-monitor mode.
     * onEasyMonitorClicked uses it for the zoom-bar choice.
     */
    private int curPos = 0;
    /**
     * Monitor events from the view go to the handlers above. Double taps and swipes track curPos
     * and hide the zoom bar away from channel 0.
     */
    protected OnMonitorListener listener = new OnMonitorListener() {
        @Override
        public void onMonitorLandChanged(boolean isMainMonitor) {
            if (!checkPtzSupportOtherChannel()) {
                onEasyMonitorChanged(isMainMonitor);
            }
        }

        @Override
        public void onMonitorClicked(EasyMonitorView monitorView) {
            onEasyMonitorClicked(monitorView);
        }

        @Override
        public void onDoubleClickMonitor(int clickChannel) {
            onDoubleClickedMonitor(clickChannel);
            if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE
                    || mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
                // curPos follows the double-tapped channel only in the single-monitor portrait or
                // landscape layout, and returns to 0 otherwise.
                curPos = clickChannel;
            } else {
                curPos = 0;
            }
            if (mDeviceInfo.ZoomScalebar && layoutZoom != null) {
                if (mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_ONE
                        || mMonitorView.getMonitorPosition() == EasyAiotMonitorView.MonitorPosition.MONITOR_LAND_ONE) {
                    //非0通道隐藏zoom bar
                    if (clickChannel != 0) {
                        layoutZoom.setVisibility(View.GONE);
                        changeBtnLandscape(12);
                        return;
                    }
                }
                layoutZoom.setVisibility(View.VISIBLE);
                changeBtnLandscape(58);
            }
        }

        @Override
        public void onPtzChanged(EasyMonitorView monitorView, int position) {
            if (mPTZChange != null) {
                mPTZChange.onPtzChange(monitorView, position);
            }
        }

        @Override
        public void onMonitorDiff() {
            onMonitorDiffMonitor();
            updateOnlineVisibility();
            if (mTrialFlowTips != null) {
                mTrialFlowTips.onMonitorModeChanged();
            }
        }

        @Override
        public void onSwipe(int channel) {
            // Swiping to any channel above 0 hides the zoom bar. With multi-channel PTZ, the
            // landscape PTZ image is refreshed for the new channel.
            curPos = channel;
            if (mDeviceInfo.ZoomScalebar && layoutZoom != null) {
                if (channel > 0) {
                    layoutZoom.setVisibility(View.GONE);
                    changeBtnLandscape(12);
                } else {
                    layoutZoom.setVisibility(View.VISIBLE);
                    changeBtnLandscape(58);
                }
            }
            if (checkPtzSupportOtherChannel() && mLivePtz != null) {
                mLivePtz.refreshLandPtzImg();
            }
            if (mTrialFlowTips != null) {
                mTrialFlowTips.onMonitorModeChanged();
            }
        }

        @Override
        public boolean isCanShowDefaultImage() {
            return true;
        }
    };

    /**
     * 是否支持多通道云台（非AF云台）
     */
    public boolean checkPtzSupportOtherChannel() {
        // True only when at least one multi-channel PTZ capability was received and neither AF PTZ
        // controller reports AF. Without that list it returns false, and single-channel handling
        // applies.
        if (mPtzCapList == null || mPtzCapList.PTZDevCapList == null || mPtzCapList.PTZDevCapList.isEmpty()) {
            return false;
        }
        if ((afLivePtz != null && afLivePtz.isAfPtz())
                || (afLivePtzV2 != null && afLivePtzV2.isAfPtz())
        ) {
            return false;
        }
        return true;
    }

    /**
     * Timer tasks run on their own threads, so they send messages here and every dialog update and
     * countdown step runs on the main thread.
     */
    protected Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SIM_TIP:
                    // Example: sim5s starts at 5, and each one-second tick lowers it and updates
                    // the cancel label. At 0 the timer is cancelled and the SIM dialog closes,
                    // about five seconds after showing.
                    sim5s--;

                    if (sim5sDialog.isShowing()) {
                        sim5sDialog.setCancel(getString(R.string.cancel) + "(" + sim5s + "s)");
                    }
                    if (sim5s == 0) {
                        sim5sTimer.cancel();
                        sim5sDialog.dismiss();
                    }
                    break;
                case UPDATE_LIVE_POP_TIP:
                    // Counts down from 10. At 0 the popup closes and the screen finishes, ending
                    // the idle live view.
                    sim10s--;
                    simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
                    simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_live_tip), sim10s + ""));
                    if (sim10s == 0) {
                        sim10sTImer.cancel();
                        simPlayDialog.dismissPopupWindow();
                        finish();
                    }
                    break;
                case UPDATE_LIVE_POP:
                    show2MinTip();
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent with is_sleep true finishes this screen with RESULT_OK before the
        // other result codes are checked.
        if (data != null) {
            boolean isSleep = data.getBooleanExtra("is_sleep", false);
            if (isSleep) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
        // A 200 result from settings finishes with device_unbind set, so the caller can react. A
        // 200 result from playback passes 200 straight through.
        if (resultCode == 200 && requestCode == REQUEST_EDIT_PAGE) {
            Intent intent = new Intent();
            intent.putExtra("device_unbind", true);
            setResult(resultCode, intent);
            finish();
        }
        if (resultCode == 200 && requestCode == REQUEST_PLAYBACK) {
            setResult(resultCode);
            finish();
        }
        // Results for request codes 8888 and 8889 hand a cruise or track time slot back to the AF
        // V2 panel. Nothing changes when that panel does not exist.
        if (requestCode == 8888 && resultCode == RESULT_OK) {
            if (afLivePtzV2 != null) {
                PTZCruiseTimeSlot info = (PTZCruiseTimeSlot) data.getSerializableExtra("info");
                afLivePtzV2.setPtzCruiseTimeSlot(info);
            }
        } else if (requestCode == 8889 && resultCode == RESULT_OK) {
            if (afLivePtzV2 != null) {
                PTZTrackTimeSlot info = (PTZTrackTimeSlot) data.getSerializableExtra("info");
                afLivePtzV2.setPtzTrackTimeSlot(info);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("reconn_", "onResume");
        // Setting isResumedNow before tryRestoreFromBackground lets a pending background reconnect
        // start on this resume.
        isResumedNow = true;
        tryRestoreFromBackground();
        QtInitConfig.getInstance().onPageStart("device_preview_pg");
        LiveEventUtil.setLivePageProperty(mDeviceInfo);
        // 设备支持自动高亮时调到最大亮度
        if (mDeviceInfo != null && mDeviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1.0f);
        }
        if (isFirstIn) {
            isFirstIn = false;
        } else {
            if (mLiveSignal != null) {
                //CGI会有变更
                mLiveSignal.initData();

            }
            if (mLiveFunc != null) {
                mLiveFunc.refreshOneClickAlarm();
            }
        }
        // Re-arms the two-minute idle timer after onPause cancelled it, unless the device's
        // capabilities enable the newer sleep tip.
        if (isCancleByPause && isSupportAOVPopWindow == 1) {
            isCancleByPause = false;
            DEV_CAP devCap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid());
            if (!DeviceUtils.enableNewSleepTip(devCap)) {
                if (sim2minTimer != null) {
                    sim2minTimer.cancel();
                }
                sim2minTimer = new Timer();
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() { //两分钟无操作弹框提示
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }
                }, SIM_2_MIN);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases controllers, the AV listener for channel 10000, the realstreamevent
        // subscription, both receivers, the disconnect listener and the pending subscribe
        // runnable. Low-power devices also log out of ReConnectManager.
        super.onDestroy();
        LogUtils.e("TAG", "onDestroy: ");
        if (mLiveFunc != null) {
            mLiveFunc.onDestory();
        }
        CommonUtils.setWindowBrightness(this, -1);
        if (mAVListener != null) {
            DevicesManage.getInstance().unregAVListener(mDid, 10000, mAVListener);
        }
        if (mDeviceInfo != null && mDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().logout();
        }
        if (mLiveCodeRate != null) {
            mLiveCodeRate.onRelease();
        }
        if (mLiveAd != null) {
            mLiveAd.onRelease();
        }
        if (mTrialFlowTips != null) {
            mTrialFlowTips.onRelease();
        }
        DevicesManage.getInstance().eventUnSubscribe(mDid, "realstreamevent", "");
        try {
            // Unregistering throws when the receiver was never registered, for example when
            // initData returned early. That exception is caught here.
            mContext.unregisterReceiver(mOnlineReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mContext.unregisterReceiver(mBackgroundReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDeviceInfo != null && mDeviceInfo.isLowPower) {
            ReConnectManager.getInstance().setmLiveDisconnectListener(null);
        }
        dismissConnTimeDialog();
        mHandler.removeCallbacks(mSubscribeOnlineRunnable);
    }

    /**
     * Message codes handled by timerHandler for the SIM countdown, the idle popup and its
     * countdown.
     */
    private static final int UPDATE_SIM_TIP = 101;
    protected static final int UPDATE_LIVE_POP = 102;
    protected static final int UPDATE_LIVE_POP_TIP = 103;
    /**
     * Idle delay before the popup: 2 × 60 × 1000 = 120,000 ms.
     */
    protected static final int SIM_2_MIN = 2 * 60 * 1000;
    private CustomDialog sim5sDialog;
    private Timer sim5sTimer;
    protected Timer sim2minTimer;
    protected Timer sim10sTImer;
    private int sim5s = 5;
    protected int sim10s = 10;
    protected boolean isShowPtz = false;

    protected boolean isCancleByPause = false;

    /**
     * 支持AOV弹窗时，2分钟无操作后弹出提示
     */
    protected void initSim2minTimer() {
        if (isSupportAOVPopWindow == 1) {

            LogUtils.e("live_", "initSim2minTimer:" + isSupportAOVPopWindow);
            DEV_CAP devCap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid());
            if (!DeviceUtils.enableNewSleepTip(devCap)) {
                if (sim2minTimer != null) {
                    sim2minTimer.cancel();
                }
                sim2minTimer = new Timer();
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }
                }, SIM_2_MIN);
            }
        }
    }

    public void getPowerConfig() {
        // Only low-power devices are asked. The reply is given to mLivePtz, sets
        // isSupportAOVPopWindow on this screen and on the device entry, then arms the idle timer.
        if (mDeviceInfo.isLowPower) {
            new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String responseXml, Intent intent) {
                    mPower = XmlUtils.parsePowerManagement(responseXml);
                    mLivePtz.setmPower(mPower);
                    if (mPower != null) {
                        isSupportAOVPopWindow = mPower.IsSupportAOVPopWindow;
                        if (mDeviceInfo != null) {
                            mDeviceInfo.IsSupportAOVPopWindow = isSupportAOVPopWindow;
                        }
                    }
                    initSim2minTimer(); //停留2分钟打开实时预览
                    return true;
                }
            });
        }
    }

    private void showFlowTip(int type) {//1：北卫卡 2：普通sim卡
        // Shows at most once per day, tracked by the "flow_tip_show_date" preference. type 1 sends
        // Buy to the BeiWei page and type 2 to the common SIM page. Either button cancels the
        // five-second countdown.
        if (!SharedPreferenceUtil.executeOncePerDay(mContext, "flow_tip_show_date")) {
            return;
        }
        sim5sDialog = new CustomDialog(mContext);
        sim5sDialog.setTitle(getString(R.string.tips_title));
        sim5sDialog.setContent(getString(R.string.aov_sim_dialog_msg));
        sim5sDialog.setCancelable(true);
        sim5sDialog.setCancel(getString(R.string.cancel) + "(5s)");
        sim5sDialog.setConfirm(getString(R.string.aov_sim_dialog_buy));
        sim5sDialog.setCancelable(false);
        sim5sDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                sim5sTimer.cancel();
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                sim5sTimer.cancel();

                if (type == 1) {
                    SimRoute.toBeiWeiWeb(mContext, mDeviceInfo.getDid(), mDeviceInfo.iccid);
                } else {
                    SimRoute.toCommonWeb(mContext, mDeviceInfo.getDid(), mDeviceInfo.iccid);
                }
            }
        });
        sim5sDialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        sim5sDialog.show();
        // First tick after 1 s, then one each second. Each tick posts UPDATE_SIM_TIP for the
        // countdown.
        sim5sTimer = new Timer();
        sim5sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_SIM_TIP);
            }
        }, 1000, 1000);
    }

    protected void show2MinTip() {
        // Play now closes the popup, stops its countdown and schedules another two-minute idle
        // check on the same timer. Exit cancels both timers and finishes.
        simPlayDialog = new AOVLivePopupWindow(mContext, mRootView, new AOVLivePopupWindow.AOVLivePopListener() {
            @Override
            public void onPlay() { //点击立即播放
                simPlayDialog.dismissPopupWindow();
                sim10sTImer.cancel();
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }
                }, SIM_2_MIN);
            }

            @Override
            public void onExit() {  //退出播放
                simPlayDialog.dismissPopupWindow();
                sim2minTimer.cancel();
                sim10sTImer.cancel();
                finish();
            }
        });
        simPlayDialog.show();
        //先初始化一次
        sim10s = 10;
        simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
        simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_live_tip), sim10s + ""));
        // The ten-second countdown starts one second after the popup shows. Its label was already
        // set to 10 s above, so the first tick shows 9.
        sim10sTImer = new Timer();
        sim10sTImer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP_TIP);
            }
        }, 1000, 1000);
    }

    private ImageView iv_image;

    protected void initNursing() {
        // Wires the guard panel. A single tap on the add area saves the guard position, and a
        // double tap moves the camera to it. The add, delete, calibration and time buttons are set
        // up here, then the current preset, its attributes and the PTZ capability are loaded.
        initGestureDetector();
        iv_image = findViewById(R.id.iv_image);
        findViewById(R.id.rl_add).setOnTouchListener((v, event) -> {
            mGestureDetector.onTouchEvent(event);
            return true;
        });
        findViewById(R.id.tv_add).setOnClickListener(v -> {
            addNursing();
        });
        findViewById(R.id.tv_delete).setOnClickListener(v -> {
            showDeleteDialog();
        });
        findViewById(R.id.iv_nursing_close).setOnClickListener(v -> {
            UIUtils.setVisible(layoutNursing, false);
        });
        findViewById(R.id.tv_position_correction).setOnClickListener(v -> {
            CustomDialog dialog = new CustomDialog(mContext);
            dialog.setShowContent(false);
            dialog.setTitle(getString(R.string.position_correction_finished));
            dialog.setListener(new CustomDialog.OnCustomDialogListener() {
                @Override
                public void onCancel(CustomDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(CustomDialog dialog) {
                    dialog.dismiss();
                    showCommonDialog();
                    putCalibration();
                }
            });
            dialog.show();

        });
        findViewById(R.id.tv_time).setOnClickListener(v -> {
            UIUtils.setVisible(layoutNursing, false);
            showNursingTimeDialog();
        });
        getNursing();
        getWatchCarePresetAttribute();
        getPtzCap();
    }

    /**
     * 根据守护位版本显示时间设置或位置校准入口
     */
    protected void getPtzCap() {
        // Guard version "2" shows position calibration and hides the time setting, and any other
        // answer does the reverse. The help dialog uses the same capability.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                findViewById(R.id.iv_help).setOnClickListener(v -> showHelpDialog(ptzDevCap));
                if (ptzDevCap != null && ptzDevCap.Guard != null && "2".equals(ptzDevCap.Guard.Version)) {
                    findViewById(R.id.tv_time).setVisibility(View.GONE);
                    findViewById(R.id.tv_position_correction).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_time).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_position_correction).setVisibility(View.GONE);
                }
            }
        });
    }

    private GestureDetector mGestureDetector;

    private void initGestureDetector() {
        // Single taps go through onSingleTapConfirmed, which waits for the double-tap timeout, so
        // one tap never both adds and moves the camera.
        mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;

            }

            public boolean onSingleTapConfirmed(MotionEvent e) {//单击
                // When a guard image already exists, a single tap does nothing.
                if (iv_image.getVisibility() == View.VISIBLE) {
                    return true;
                }
                addNursing();
                return true;
            }

            public boolean onDoubleTap(MotionEvent e) {//双击
                putWatchCareGoto();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

        });
    }

    private void addNursing() {
        // Needs the preset loaded by getNursing. It enables the guard preset on the device for
        // channel 1. On success it saves the current channel-0 frame as preset 255, stores the
        // record locally and shows it.
        if (watchCarePresetInfo == null)
            return;
        watchCarePresetInfo.WatchCareEnable = true;
        String xml = PutXMLString.getWatchCarePresetXml(watchCarePresetInfo);

        new CmdPeopleDetect(mCmdManager).putWatchCarePreset(mDid, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS customStatus, Intent intent) {
                // Frame and local record are saved only when a channel-0 monitor exists.
                Monitor monitor = mMonitorView.getRealMonitorMap().get(0) == null ? null : mMonitorView.getRealMonitorMap().get(0).getMonitor();
                if (monitor == null) {
                    return;
                }
                showToast(R.string.ptz_set_success);
                Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                String path = MediaManager.saveScreenPresetPoint(mContext, mDid, 1, 255, bitmap);
                scene = new PtzPresetPoint(255);
                scene.imgUrl = path;
                scene.did = mDid;
                scene.name = mContext.getString(R.string.item_scene) + "255";
                scene.account = SharedPreferenceUtil.getString(mContext, "username");
                scene.position = 255;
                scene.channel = 1;

                scene.dbid = db.addPtzData(scene);
                setView();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS customStatus, Intent intent) {
                // These two status codes show the low-battery PTZ message, and any other failure
                // shows the generic failure.
                if ("-1859583998".equals(customStatus.statusCode) ||
                        "-1859583997".equals(customStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
            }
        });

    }

    private void showDeleteDialog() {
        WifiCustomDialog.Builder builder;
        builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(getString(R.string.delete_watch_preset) + "?");
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            deleteNursing();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        WifiCustomDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteNursing() {
        // The local image and database row are removed before the device is asked to disable the
        // preset. A failed request only sets the enable flag back on.
        if (scene == null) {
            return;
        }
        MediaManager.delSelectFile(scene.imgUrl);
        db.removePtzDataById(scene.dbid);

        watchCarePresetInfo.WatchCareEnable = false;
        String xml = PutXMLString.getWatchCarePresetXml(watchCarePresetInfo);
        new CmdPeopleDetect(mCmdManager).putWatchCarePreset(mDid, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS customStatus, Intent intent) {
                showToast(R.string.share_delete_success);
                scene = null;
                setView();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS customStatus, Intent intent) {
                showToast(R.string.delete_failed);
                watchCarePresetInfo.WatchCareEnable = true;
            }
        });


    }

    private void getWatchCarePresetAttribute() {
        // Stores the guard attributes for channel 1. showNursingTimeDialog does nothing until they
        // are present.
        new CmdPeopleDetect(mCmdManager).getWatchCarePresetAttribute(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                watchCarePresetAttributeInfo = ModelConverter.convertXml(responseXml, WatchCarePresetAttributeInfo.class);
                return true;
            }
        });
    }

    private void getNursing() {
        new CmdPeopleDetect(mCmdManager).getWatchCarePreset(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                // When the device reports the guard enabled, the local preset list for this
                // account and device is searched for position 255. The last match becomes scene
                // and is shown.
                watchCarePresetInfo = ModelConverter.convertXml(responseXml, WatchCarePresetInfo.class);
                if (watchCarePresetInfo.WatchCareEnable) {
                    // 获取守护位数据
                    String account = SharedPreferenceUtil.getString(mContext, "username");
                    List<PtzPresetPoint> data = db.getPtzList(account, mDid);
                    for (PtzPresetPoint info : data) {
                        if (info.position == 255) {
                            scene = info;
                        }
                    }
                    setView();
                }
                return true;
            }
        });
    }

    private void setView() {
        // The guard image is shown through Glide only when scene has a stored image path, and
        // hidden otherwise.
        if (scene != null && !TextUtils.isEmpty(scene.imgUrl)) {
            iv_image.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(scene.imgUrl).into(iv_image);
        } else {
            iv_image.setVisibility(View.GONE);
        }
    }

    private void putWatchCareGoto() {
        // Moving to the guard position is possible only while a guard image is shown.
        if (iv_image.getVisibility() == View.GONE) {
            return;
        }
        showCommonDialog();
        new CmdPreset(mCmdManager).putWatchCareGoto(mDid, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS customStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS customStatus, Intent intent) {
                super.onSaveFailure(customStatus, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_call_failed);
            }
        });

    }

    protected void showHelpDialog(PTZDevCap ptzDevCap) {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(BaseAiotLiveActivity.this,
                R.style.CommonDialogStyle, R.layout.dialog_nursing_help);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        // Guard version "2" gets the second help text, and other versions the first.
        setDialogContent(dialog, ptzDevCap != null && ptzDevCap.Guard != null && "2".equals(ptzDevCap.Guard.Version)
                ? getString(R.string.cooperate_des_tip2) : getString(R.string.cooperate_des_tip));
    }

    protected void setDialogContent(CustomDialogFullScreen dialog, String content) {
        TextView viewById = dialog.findViewById(R.id.tv_content);
        if (viewById != null) {
            viewById.setText(content);
        }

    }

    private void putCalibration() {
        // A status code of "0" opens the 30-second calibration dialog, driven by a one-second
        // timer through mHandler. Other codes show the low-battery or calibration-failed toast. A
        // timeout closes the progress dialog with the failure toast.
        ResponseStatusCallback callback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS customStatus, Intent intent) {
                dismissCommonDialog();
                if (TextUtils.equals(customStatus.statusCode, "0")) {
                    dialog2 = new CustomDialogFullScreen(mContext,
                            R.style.CommonDialogStyle, R.layout.dialog_position_correction);
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.setCancelable(true);
                    dialog2.show();
                    alarm_audio_record_view = dialog2.findViewById(R.id.alarm_audio_record_view);
                    alarm_audio_record_view.start();
                    progressTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    };
                    progressTimer.schedule(timerTask, 1000, 1000);
                } else {
                    if ("-1859583998".equals(customStatus.statusCode) ||
                            "-1859583997".equals(customStatus.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_ptz);
                    } else {
                        showToast(R.string.position_correction_lose);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.position_correction_lose);
            }
        };
        new CmdPeopleDetect(mCmdManager).putCalibration(mDid, 1, callback);


    }

    /**
     * Runs the calibration countdown on the main thread. Message 1 lowers recordTime and shows it.
     * At 0 it stops the animation and the timer, sets the count back to 30, closes the dialog and
     * reports success.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                recordTime--;
                if (recordTime >= 0) {
                    TextView tvTime = dialog2.findViewById(R.id.tv_time);
                    tvTime.setText(recordTime + "s");
                }

                if (recordTime <= 0) {
                    alarm_audio_record_view.stop();
                    progressTimer.cancel();
                    recordTime = 30;
                    dialog2.dismiss();
                    showToast(R.string.position_correction_success);
                }
            }
        }
    };

    public Monitor getMonitor() {
        // Returns the channel-0 monitor, the frame source for preset pictures.
        return mMonitorView.getRealMonitorMap().get(0).getMonitor();
    }

    @Override
    public void on4gPlayLimitTime() {
        super.on4gPlayLimitTime();
        if (mPlayer != null) {
            // When 4G play time runs out or the device goes offline, streams are released with the
            // NotReg variants, and relogin or play-again reopens them with refreshAllNotReg.
            mPlayer.releaseAllNotReg();
        }
    }

    @Override
    public void on4gPlayAgain() {
        super.on4gPlayAgain();
        reOpenWhenReLogin();

    }

    @Override
    public void onOffline(int reason) {
        super.onOffline(reason);
        if (mPlayer != null) {
            mPlayer.releaseAllNotReg();
        }
    }

    @Override
    public void onLiveReLoginSuccess() {
        super.onLiveReLoginSuccess();
        if (mPlayer != null) {
            mPlayer.refreshAllNotReg();
        }
    }

    protected void reOpenWhenReLogin() {
        if (mPlayer != null) {
            // With no player to reopen, the screen finishes.
            mPlayer.refreshAllNotReg();
        } else {
            finish();
        }
    }

    @Override
    public void onChargeStatus(boolean isCharging) {
        super.onChargeStatus(isCharging);
        if(mLiveSignal != null){
            mLiveSignal.updateChargeStatus(isCharging);
        }
    }

    /**
     * 显示守护位时间自定义
     */
    protected void showNursingTimeDialog() {
        // Needs the guard attributes loaded. The dialog is built once, and its first value is the
        // stored ReturnTime, or 15 when no preset was loaded.
        if (watchCarePresetAttributeInfo == null)
            return;
        if (dialog == null) {
            dialog = new BottomEditDialog(mContext);
            dialog.setTitle(mContext.getString(R.string.set_nursing_time));
            dialog.setTips(mContext.getString(R.string.guard_position_range));
            dialog.setTvString("s");
            dialog.setEditText((watchCarePresetInfo == null ? 15 : watchCarePresetAttributeInfo.ReturnTime) + "");
            dialog.setEditHint(mContext.getString(R.string.hint_please_input));
            dialog.setConfirm(mContext.getString(R.string.ok));
            dialog.setCallback((dialog, text) -> {
                text = text.trim();
                if (TextUtils.isEmpty(text)) {
                    showToast(mContext.getString(R.string.guard_position_range));
                    return;
                }
                int value = Integer.parseInt(text);
                // Accepts 10 to 30 seconds. For example "5" or "45" shows the range hint, and "20"
                // is saved as ReturnTime and sent to the device for channel 1.
                if (value < 10 || value > 30) {
                    showToast(mContext.getString(R.string.guard_position_range));
                    return;
                }
                watchCarePresetAttributeInfo.ReturnTime = value;
                String xml = PutXMLString.getWatchCarePresetAttributeXml(watchCarePresetAttributeInfo);
                new CmdPeopleDetect(mCmdManager).putWatchCarePresetAttribute(mDid, 1, xml, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS customStatus, Intent intent) {
                        showToast(R.string.ptz_set_success);
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS customStatus, Intent intent) {
                        showToast(R.string.ptz_set_failed);
                    }
                });
            });
        }
        dialog.show();
        // Closing the time dialog shows the guard panel again, which the time button hid before
        // opening it.
        dialog.setOnDismissListener(dialog1 -> {
            UIUtils.setVisible(layoutNursing, true);
        });
    }


}
