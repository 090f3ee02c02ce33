/*
 * Runs the live-video screen for one device. It takes a device id from the launching intent, loads
 * the device record from FList and connects through ReConnectManager. On success it builds a
 * LivePlayer and a set of controllers (PTZ, function panel, audio, talk, record, capture) that
 * share the root view and are reached through this activity. Orientation changes swap portrait and
 * landscape layouts and size the monitor container from the video aspect ratio reported by an AV
 * listener. A main-looper Handler turns ticks from java.util.Timer threads into UI updates for a
 * two-minute keep-watching popup and a five-second SIM data dialog. onPause, onRestart,
 * onNewIntent and onDestroy release, refresh and tear down these parts in turn.
 */
package com.velleno.p6slite.live;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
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
import com.velleno.p6slite.cmd.CmdPowerConfig;
import com.velleno.p6slite.cmd.info.CmdInfo;
import com.velleno.p6slite.control.DeviceSettingController;
import com.velleno.p6slite.control.MandatoryReminderControl;
import com.velleno.p6slite.dao.QualityDao;
import com.velleno.p6slite.database.P6sLiteDatabase;
import com.velleno.p6slite.dialog.CustomDialog;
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
import com.velleno.p6slite.interfaces.SimCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveAudio;
import com.velleno.p6slite.live.controller.LiveAutoHide;
import com.velleno.p6slite.live.controller.LiveBottomSwitch;
import com.velleno.p6slite.live.controller.LiveCapture;
import com.velleno.p6slite.live.controller.LiveCollapse;
import com.velleno.p6slite.live.controller.LiveFunc;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.controller.LiveMobileDataTips;
import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.controller.LiveRecord;
import com.velleno.p6slite.live.controller.LiveScreenAdapt;
import com.velleno.p6slite.live.controller.LiveSpeak;
import com.velleno.p6slite.live.controller.LiveSpeakFullDuplex;
import com.velleno.p6slite.live.controller.ptz.LivePtz;
import com.velleno.p6slite.live.four.controller.ptz.AfLivePtz;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.DeviceInfoCGI;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.QualityBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.utils.monitor.MonitorUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mCmdManager, mCmdHandler, mRootView, mContext, commonTitle and the dialog and toast helpers used
 * below are not declared here and come from the inherited hierarchy. Several protected methods are
 * empty or trivial hooks that subclasses can replace.
 */
public class LiveActivity extends ConstantElecLiveReconnActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    @Override
    protected String[] getActions() {
        // Six actions for stream open, HTTP config, quality get/set and mirror get/set results,
        // listed before the reconnect actions are appended.
        String[] actions = new String[]{
                "com.welteren.gcd10000.RET_OPENSTREAM",
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.RET_GET_DEVICEQUALITY",
                "com.welteren.gcd10000.RET_SET_DEVICEQUALITY",
                "com.welteren.gcd10000.RET_GET_MIRROR_MODE",
                "com.welteren.gcd10000.RET_SET_MIRROR_MODE",
        };

        // Appends ReConnectManager.ACTIONS to this screen's own actions, so the returned array
        // holds both sets in that order.
        String[] allActions = CommonUtils.copyArr(actions, ReConnectManager.ACTIONS);

        return allActions;

    }

    /**
     * Request code used by startActivity(Class) for every settings screen it opens.
     * onActivityResult treats result code 200 for this request as an unbind and finishes with
     * device_unbind set.
     */
    public static final int REQUEST_EDIT_PAGE = 100;

    public static final int REQUEST_EDIT_DetectArea = 101;

    /**
     * When this request returns result code 200, onActivityResult passes 200 back to the caller
     * and closes this screen.
     */
    public static final int REQUEST_PLAYBACK = 102;

    protected View layoutBottom;     //底部可折叠布局
    protected View layoutLandscape;  //横屏布局

    protected View layoutLandBottom;   //横屏底部布局
    protected View layoutLandControlBar;
    protected View layoutLandQuality;   //清晰度切换
    protected View layoutLandPtz;       //横屏云台
    protected View layoutLandRockerView; //摇杆

    protected View btnLandscape;     //横屏按钮
    protected View btnLandscapeBack; //横屏返回按钮

    /**
     * Replaced with a fresh lookup from FList in onResume and refreshPage. onResume keeps the old
     * object if the lookup returns null, while refreshPage overwrites it even with null.
     */
    public DeviceInfo mDeviceInfo;

    protected ViewGroup layoutMonitor;

    public EasyMonitorView mMonitorView;

    public String mDid;

    /**
     * Filled by getQuality from CommonUtils.getDefaultQuality. saveQuality stores
     * mLivePlayer.getQuality() rather than this field.
     */
    public int mQuality;

    /**
     * Channel passed to LivePlayer and used as part of the saved-quality key through getChannel.
     */
    public int mChannel = 0;

    public int mPtzSpeed = 9;

    /**
     * Parsed from the power-config XML in getPowerConfig. It can be null if parsing yields
     * nothing, and it is handed to mLivePtz either way.
     */
    protected POWER_MANAGEMENT mPower;

    /**
     * Written only in onConfigurationChanged from the new orientation. onBackPressed reads it to
     * decide between rotating back to portrait and leaving.
     */
    protected boolean isLandscape;      //是否是横屏

    protected LivePtz mLivePtz;         //云台控制

    protected AfLivePtz afLivePtz;//云台控制

    protected LiveFunc mLiveFunc;       //功能显示

    protected LiveAudio mLiveAudio;     //声音

    protected LiveSpeak mLiveSpeak;     //语音对讲

    protected LiveSpeakFullDuplex mLiveSpeakFullDuplex;        //全双工对讲

    /**
     * Last result from FullDuplexChecker. refreshSpeak compares a fresh check against it to decide
     * whether the talk controllers must switch mode.
     */
    public boolean mIsFullDuplex;      //全双工对讲标志

    protected LiveCapture mLiveCapture;  //截屏

    protected LiveRecord mLiveRecord;       //视频录制

    protected LivePlayer mLivePlayer;       //播放

    protected LiveGesture liveGesture; // 手势

    /**
     * Video width divided by height as reported by the AV listener. For example, 1920x1080 gives
     * about 1.78. portrait() sets the monitor height to the screen width divided by this value.
     */
    protected float liveXYRatio = 0;

    protected LiveCollapse mLiveCollapse; //折叠

    public LiveAutoHide mLiveAutoHide;   //自动隐藏

    protected RelativeLayout rlMarquee; //跑马灯布局
    protected MarqueeController marqueeController;

    /**
     * Guards showMarquee so the MarqueeController is built and started once, even though onPlaying
     * can fire repeatedly.
     */
    private Boolean isMarqueeFirst = true;

    protected CloudUpgradeManager cloudUpgradeManager;//固件升级检测

    protected HashMap<Integer, String> mDefaultImgPath = new HashMap<>();

    protected LiveMobileDataTips liveMobileDataTips;

    /**
     * Registered in refreshRatio and unregistered in onDestroy with the same did and the same
     * 10000 argument.
     */
    protected IAVListenerWrapper mAVListener;

    protected MonitorUtils monitorUtils;

    /**
     * 更新流量提示弹框倒计时
     */
    private static final int UPDATE_SIM_TIP = 101;

    /**
     * 2min后显示休眠弹框
     */
    protected static final int UPDATE_LIVE_POP = 102;

    /**
     * 每秒刷新休眠弹框
     */
    protected static final int UPDATE_LIVE_POP_TIP = 103;

    /**
     * 2分钟常亮
     */
    protected static final int SIM_2_MIN = 2 * 60 * 1000;

    /**
     * 休眠开启状态
     */
    public int isSupportAOVPopWindow = 0;

    /**
     * 弹框10s后退出
     */
    protected int sim10s = 10;

    /**
     * One-shot timer that posts UPDATE_LIVE_POP after SIM_2_MIN. It is replaced by
     * initSim2minTimer and onResume, and cancelled in onPause, onExit and onDestroy.
     */
    protected Timer sim2minTimer;

    /**
     * Repeating one-second timer that drives the popup countdown through UPDATE_LIVE_POP_TIP while
     * the AOV popup is visible.
     */
    protected Timer sim10sTImer;

    /**
     * Data-plan dialog shown by showFlowTip. sim5sTimer ticks it once per second through
     * UPDATE_SIM_TIP.
     */
    private CustomDialog sim5sDialog;
    private Timer sim5sTimer;

    /**
     * Popup asking whether to keep watching. onPause checks whether it is showing so it can leave
     * the countdown running.
     */
    protected AOVLivePopupWindow simPlayDialog;

    /**
     * Seconds left on the SIM dialog cancel button. The handler counts it down from 5 and closes
     * the dialog at 0.
     */
    private int sim5s = 5;

    /**
     * TimerTask bodies run on the Timer's own thread, so they only send message ids. This handler,
     * bound to the main looper, does all dialog text updates and dismissals.
     */
    protected Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIVE_POP:
                    show2MinTip();
                    break;
                case UPDATE_LIVE_POP_TIP:
                    // Each UPDATE_LIVE_POP_TIP is one elapsed second. Starting from 10, the labels
                    // read 9s, 8s and so on, and the tenth tick reaches 0, stops the timer, closes
                    // the popup and finishes the activity.
                    sim10s--;
                    simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
                    simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_live_tip), sim10s + ""));
                    if (sim10s == 0) {
                        sim10sTImer.cancel();
                        simPlayDialog.dismissPopupWindow();
                        finish();
                    }
                    break;
                case UPDATE_SIM_TIP:
                    // After five ticks from 5 the dialog closes on its own. Unlike the AOV popup,
                    // reaching zero here leaves the activity running.
                    sim5s--;
                    // The label is rewritten only while the dialog is still on screen.
                    if (sim5sDialog.isShowing()) {
                        sim5sDialog.setCancel(getString(R.string.cancel) + "(" + sim5s + "s)");
                    }
                    if (sim5s == 0) {
                        sim5sTimer.cancel();
                        sim5sDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Set by onPause when it cancelled the two-minute timer. onResume then starts a fresh
     * two-minute countdown instead of resuming the old one.
     */
    protected boolean isCancleByPause = false;

    public int getChannel() {
        return mChannel;
    }

    /**
     * Reloads the device record, forces full window brightness when AutoHighBright is set, and
     * restarts the sleep-popup timer if onPause stopped it and the popup is supported.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //刷新设备信息
        DeviceInfo info = FList.getInstance().getDeviceInfoById(mDid);
        if (info != null) {
            mDeviceInfo = info;
        }

        if (mDeviceInfo != null && mDeviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1.0f);
        }
        if (isCancleByPause && isSupportAOVPopWindow == 1) {
            isCancleByPause = false;
            // When the cached capabilities enable the new sleep tip, no two-minute timer is
            // started here.
            if (!DeviceUtils.enableNewSleepTip(DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid()))) {
                if (sim2minTimer != null) {
                    sim2minTimer.cancel();
                }
                // A cancelled java.util.Timer cannot accept new tasks, so a new Timer is created
                // each time.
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

    @Override
    public void setUpView() {
        // Colours the status bar to match the title background that initTitle sets.
        ImmersionBar.with(this).statusBarColor(R.color.live_title_color).init();

        // initMonitor is a separate hook so subclasses can bind a different monitor view before
        // the rest of the layout is looked up.
        initMonitor();

        btnLandscape = findViewById(R.id.btn_live_landscape);
        btnLandscapeBack = findViewById(R.id.land_live_back_btn);

        rlMarquee = findViewById(R.id.rl_marquee);

        layoutMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);
        layoutBottom = findViewById(R.id.live_bottom_layout);

        layoutLandscape = findViewById(R.id.layout_live_landscape);

        layoutLandBottom = findViewById(R.id.layout_landspace_control_bar);

        layoutLandControlBar = findViewById(R.id.ll_landspace_b_control_bar);
        layoutLandQuality = findViewById(R.id.land_ll_quality_change);
        layoutLandPtz = findViewById(R.id.land_ptz_control_bar);
        layoutLandRockerView = findViewById(R.id.land_rocker_view);
    }

    protected void initMonitor() {
        mMonitorView = (EasyMonitorView) findViewById(R.id.live_monitor_view);
    }

    /**
     * Main start-up sequence. It resolves the did, loads the default quality and the device
     * record, then sets up ads, title, collapse, default image, connection, SIM check,
     * keep-screen-on and zoom. initTitle reads mDeviceInfo, so the lookup and its null check must
     * come first.
     */
    @Override
    public void setUpListeners() {
        //获取DID
        mDid = getIntent().getStringExtra("did");

        // With no "did" extra, the screen was opened from a notification, which supplies
        // "noti_did" and "noti_channel" instead.
        if (TextUtils.isEmpty(mDid)) { //收到notification的消息传来的did
            mDid = getIntent().getStringExtra("noti_did");
            // If the main activity is not present, the notification did and channel are forwarded
            // to SplashActivity and this screen closes without further setup.
            if (TextUtils.isEmpty(mDid)
                    || ActivityCollector.isExsitMianActivity(mContext, MainActivity.class)) {
                //主页面
            } else { //应用在后台时 跳转到splash 页面
                String channel = getIntent().getStringExtra("noti_channel");
                Intent intent = new Intent(mContext, SplashActivity.class);
                intent.putExtra("noti_did", mDid);
                intent.putExtra("noti_channel", channel);
                startActivity(intent);
                finish();
                return;
            }
        }

        // With neither extra present, the method returns before connecting, so no controllers or
        // player are created.
        if (TextUtils.isEmpty(mDid)) {
            return;
        }
        //获取默认清晰度
        getQuality();

        //获取设备信息
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        // An unknown did gets a placeholder DeviceInfo carrying only that did, and the screen
        // closes straight away.
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
            mDeviceInfo.setDid(mDid);
            finish();
            return;
        }

        //广告banner
        new AdsLiveManager(this, mDid).init();

        //初始化标题
        initTitle();

        //折叠
        initCollapse();

        initMonitorDefaultImage();

        connectDevice();

        getCardInfo();

        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        disableMonitorZoom();
    }

    protected void initMonitorDefaultImage() {
        // Shows the stored default image for channel 0 in the monitor until live video arrives.
        monitorUtils = new MonitorUtils();
        monitorUtils.setDefaultMonitorImage(mMonitorView, mDid, 0);
    }

    //获取清晰度
    protected void getQuality() {
        mQuality = CommonUtils.getDefaultQuality(mContext);
    }

    //子类重写
    protected void initCollapse() {

    }

    /**
     * 获取simcard信息
     */
    protected void getCardInfo() {
        // The flow tip appears when SIM info exists and either timeBiggerThan7 is false, or the
        // device is an IMEI device and timeBiggerThan7ByImei is false. Otherwise the callback does
        // nothing.
        SimManager.getInstance().getCardInfo(mDeviceInfo.did, mDeviceInfo.iccid, new SimCallback() {
            @Override
            public void onCommonSim(CommonSimInfo commonSimInfo) {
                //!timeBiggerThan7()直接弹提示框
                //使用imei的设备按imei判断
                if (commonSimInfo != null
                        && (!commonSimInfo.timeBiggerThan7()
                        || (
                        !commonSimInfo.timeBiggerThan7ByImei()
                                && DeviceUtils.isImeiDevice(mDeviceInfo))
                )
                ) {
                    showFlowTip();
                    return;
                }
            }
        });
    }

    private void showFlowTip() {
        // Exits when SharedPreferenceUtil.executeOncePerDay returns false for the
        // "flow_tip_show_date" key, so repeated openings do not stack dialogs.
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
                // Both buttons cancel sim5sTimer, so no further UPDATE_SIM_TIP ticks reach a
                // dismissed dialog.
                sim5sTimer.cancel();
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                sim5sTimer.cancel();
                // The confirm path opens the SIM purchase web page for this device's did and
                // ICCID.
                SimRoute.toCommonWeb(mContext, mDeviceInfo.getDid(), mDeviceInfo.iccid);
            }
        });
        sim5sDialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        sim5sDialog.show();
        // The first tick arrives after one second and then once a second, matching the "(5s)"
        // label set above.
        sim5sTimer = new Timer();
        sim5sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_SIM_TIP);
            }
        }, 1000, 1000);
    }

    //切换清晰度的时候 保存清晰度
    protected void saveQuality(final int quality) {
        final String username = UserUtil.getAccount(mContext);
        if (TextUtils.isEmpty(username)) {
            return;
        }
        final QualityDao dao = P6sLiteDatabase.getDatabaseInstance(this).getQualityDao();

        // The query runs on the io scheduler and the result is also observed there, so the DAO
        // insert or update never runs on the main thread.
        dao.queryQuality(mDid, getChannel(), username)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<QualityBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(QualityBean qualityBean) {
                        // An existing row is updated in place, and a missing one gets a new row.
                        if (qualityBean == null) {
                            dao.insertQuality(new QualityBean(mDid, getChannel(), username, quality));
                        } else {
                            qualityBean._quality = quality;
                            dao.updateQuality(qualityBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup also falls back to inserting, so the quality choice is
                        // still recorded.
                        dao.insertQuality(new QualityBean(mDid, getChannel(), username, quality));
                    }
                });
    }

    //不同设备屏幕比例调整
    protected void screenAdapt() {
        // Builds a LiveScreenAdapt on the root view to apply per-device screen proportions.
        new LiveScreenAdapt(mRootView).init();
    }

    protected void connectDevice() {
        // The loading dialog stays up until one of the four callbacks below dismisses it.
        showCommonDialog();
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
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
        }).checkFirst(mDid);
    }


    //连接成功
    protected void connectSuccess() {
        initPlayer();

        //低功耗设备不在此初始化控制器
        if (!mDeviceInfo.isLowPower) {
            initController(mRootView);
        }

        // Requesting landscape only changes the orientation. The layout switch itself happens in
        // onConfigurationChanged, and here the dual-PTZ layout is hidden and auto-hide is
        // restarted.
        btnLandscape.setOnClickListener(v -> {
            //横屏 隐藏双控设备双控开关
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            View dualPtzLayout = findViewById(R.id.layout_dual_live_ptz);
            if (dualPtzLayout != null && dualPtzLayout.getVisibility() == View.VISIBLE) {
                dualPtzLayout.setVisibility(View.GONE);
            }
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });

        btnLandscapeBack.setOnClickListener(v -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mLiveAutoHide != null) {
                mLiveAutoHide.startAutoHide();
            }
        });
    }

    /**
     * Runs only for low-power devices. The result updates mPower, copies IsSupportAOVPopWindow
     * into this activity, mLiveFunc and mDeviceInfo, then arms the two-minute timer.
     */
    public void getPowerConfig() {
        //获取休眠状态
        if (mDeviceInfo.isLowPower) {
            new CmdPowerConfig(mCmdManager).getPowerConfig(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String result, Intent intent) {
                    mPower = XmlUtils.parsePowerManagement(result);
                    // mLivePtz and mLiveFunc are dereferenced without null checks, so both must
                    // exist before this result arrives.
                    mLivePtz.setmPower(mPower);
                    if (mPower != null) {
                        isSupportAOVPopWindow = mPower.IsSupportAOVPopWindow;
                        mLiveFunc.isSupportAOVPopWindow = isSupportAOVPopWindow;
                        if (mDeviceInfo != null) {
                            mDeviceInfo.IsSupportAOVPopWindow = isSupportAOVPopWindow;
                        }
                    }
                    initSim2minTimer();
                    return true;
                }
            });
        }
    }

    /**
     * Everything here is skipped unless isCanJumpMain() is true. clickRight sets that base-class
     * flag to false with setCanJumpMainByPause before it navigates.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isCanJumpMain()) {  //是否需要跳转到主页面
            if (mLiveSpeak != null) {
                mLiveSpeak.release();   //关闭语音对讲
            }

            // Full-duplex talk is released only while a talk session is active, whereas
            // half-duplex talk is released unconditionally.
            if (mLiveSpeakFullDuplex != null && mLiveSpeakFullDuplex.isSpeak()) {
                mLiveSpeakFullDuplex.release();  //关闭全双工对讲
            }

            if (mLiveAudio != null) {
                mLiveAudio.release(); //关闭音频
            }

            if (mLiveRecord != null) {
                mLiveRecord.release();  //关闭录制
            }

            // The home screenshot is saved before mLivePlayer.release() below, while the player
            // still exists.
            if (mLiveCapture != null) {
                mLiveCapture.saveScreenshotForHome();  //保存截屏
            }

            if (mLivePlayer != null) {
                mLivePlayer.release();  //释放
            }

            // While the keep-watching popup is visible, the method returns early, so its countdown
            // keeps running in the background.
            if (simPlayDialog != null && simPlayDialog.isShowing()) {
                return;
            }

            if (sim2minTimer != null) {
                sim2minTimer.cancel();
            }
            // Signals onResume to start a new two-minute timer after this cancellation.
            isCancleByPause = true;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent and a restart both go through refreshPage.
        refreshPage();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshPage();
    }

    //刷新播放
    protected void refreshPlayer() {
        // Refreshes only a player that has been released, as onPause does. A player that is still
        // running is left alone.
        if (mLivePlayer != null && mLivePlayer.isRelease()) {
            mLivePlayer.refresh();
        }
    }

    /**
     * Rebuilds the screen state after returning, using the current device record. If the record is
     * gone, nothing is refreshed.
     */
    protected void refreshPage() {
        if (isCanJumpMain()) {
            //获取设备信息
            mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
            if (mDeviceInfo != null) {
                //刷新标题
                setCommonTitle(mDeviceInfo.getNickName());

                if (mLiveFunc != null) {
                    mLiveFunc.refreshVideoQuality();   //刷新视频质量
                }

                refreshPlayer();//刷新视频

                //刷新音频
                boolean open = getSpBoolean("default_live_voice");
                if (mLiveAudio != null && open) {
                    mLiveAudio.openAudio(true);
                }

                refreshPeopleTrack();//刷新人形追踪
                refreshOneClickAlarm();  //刷新一键报警
                refreshSpeak();     //刷新对讲
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: brightness, function panel, PTZ, AV listener, low-power logout, timers,
        // then pending handler messages.
        super.onDestroy();

        //手机屏幕亮度跟随系统设置
        CommonUtils.setWindowBrightness(this, -1);

        //清除功能窗口
        if (mLiveFunc != null) {
            mLiveFunc.release();
        }


        if (mLivePtz != null) {
            mLivePtz.release();
        }

        //注销音视频监听
        if (mAVListener != null) {
            DevicesManage.getInstance().unregAVListener(mDid, 10000, mAVListener);
        }

        if (mDeviceInfo != null && mDeviceInfo.isLowPower) {
            // Only low-power devices log out of ReConnectManager when the screen is destroyed.
            ReConnectManager.getInstance().logout();
        }


        if (sim2minTimer != null) {
            sim2minTimer.cancel();
            sim2minTimer = null;
        }

        if (sim10sTImer != null) {
            sim10sTImer.cancel();
            sim10sTImer = null;
        }
        // Passing null removes every pending message and callback, so countdown ticks already
        // queued cannot touch dialogs after destruction.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        //横屏时返回竖屏
        if (isLandscape) {
            // In landscape, back rotates to portrait instead of leaving the screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen locale after the configuration change, then records the new
        // orientation.
        LocalManageUtil.setLocal(this);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (mLiveAutoHide != null) {
            mLiveAutoHide.setLandscape(isLandscape);
        }
        //是否横屏
        if (isLandscape) {
            landscape();
        } else {
            portrait();
        }
    }

    /**
     * Hides the portrait-only title, bottom layout and rotate button, shows the landscape bars,
     * lets the monitor fill the full height and hides the marquee. mLivePtz is used without a null
     * check.
     */
    protected void landscape() {

        MyApplication.showOrHideFullScreen((Activity) mContext, true);

        if (mLiveCollapse != null) {
            mLiveCollapse.landscape();
        }

        mLivePtz.landscape();

        UIUtils.setVisibility(commonTitle, false);
        UIUtils.setVisibility(layoutBottom, false);
        UIUtils.setVisibility(btnLandscape, false);

        UIUtils.setVisibility(layoutLandscape, true);
        UIUtils.setVisibility(layoutLandBottom, true);
        UIUtils.setVisibility(layoutLandControlBar, true);

        // MATCH_PARENT gives the monitor the whole landscape screen height, while portrait()
        // restores a height computed from the aspect ratio.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutMonitor.setLayoutParams(params);

        if (marqueeController != null) {
            marqueeController.hideMarquee();
        }

    }

    /**
     * Reverses landscape(). It also hides the landscape quality, PTZ and rocker panels that may
     * have been opened while in landscape.
     */
    protected void portrait() {

        MyApplication.showOrHideFullScreen((Activity) mContext, false);

        if (mLiveCollapse != null) {
            mLiveCollapse.portrait();
        }

        mLivePtz.portrait();

        UIUtils.setVisibility(layoutLandscape, false);
        UIUtils.setVisibility(layoutLandQuality, false);
        UIUtils.setVisibility(layoutLandPtz, false);
        UIUtils.setVisibility(layoutLandRockerView, false);


        UIUtils.setVisibility(commonTitle, true);
        UIUtils.setVisibility(layoutBottom, true);
        UIUtils.setVisibility(btnLandscape, true);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
        // For example, a 1080 px wide screen with liveXYRatio 1.78 gives a monitor height of about
        // 607 px.
        params.height = (int) (ScreenUtils.getScreenWidth(mContext) / liveXYRatio);
        layoutMonitor.setLayoutParams(params);


    }


    /**
     * refreshRatio registers the AV listener before the player is created, so size reports from
     * the start of playback are received.
     */
    protected void initPlayer() {
        refreshRatio();

        mLivePlayer = new LivePlayer(mRootView, mMonitorView, mChannel);
        mLivePlayer.init();
        mLivePlayer.setOnPlayCallback(new LivePlayer.OnPlayCallback() {
            @Override
            public void onPlaying() {
                // onPlaying can fire more than once. Auto-hide, the gesture handler and the
                // marquee are each guarded so they are created only once.
                initAutoHide();   //是否自动隐藏

                if (liveGesture == null) {
                    liveGesture = new LiveGesture(mRootView);
                    liveGesture.init();
                    liveGesture.setOnClickMonitorListener(() -> {
                        // Tapping the monitor asks the player to refresh its code-rate display.
                        mLivePlayer.refreshCodeRate();
                    });
                }

                showMarquee();
            }

            @Override
            public void onStop() {
                // When playback stops, any running recording is stopped with it.
                if (mLiveRecord != null) {
                    mLiveRecord.stopRecord();
                }
            }
        });
    }

    protected void initAutoHide() {
        // Creates the auto-hide controller on first use and reuses it afterwards.
        if (mLiveAutoHide == null) {
            mLiveAutoHide = new LiveAutoHide(mRootView);
            mLiveAutoHide.init();
        }
    }

    protected void refreshRatio() {

        mAVListener = new IAVListenerWrapper() {
            @Override
            public void updateMonitorSize(int w, int h) {

                // For example, w=1280 and h=720 give 1.78, and a container 1080 px wide then
                // becomes 1080 / 1.78, about 607 px, tall.
                final float ratio = (float) w / (float) h;
                // Repeated reports of the same ratio skip the layout work.
                if (liveXYRatio != ratio) {
                    liveXYRatio = ratio;
                    // Layout parameters are changed through runOnUiThread because views may only
                    // be modified on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int width = layoutMonitor.getWidth();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutMonitor.getLayoutParams();
                            params.height = (int) (width / ratio);
                            layoutMonitor.setLayoutParams(params);
                            if (mLiveCollapse != null) {
                                // Collapse state is recomputed after the monitor height changes.
                                mLiveCollapse.initCollapseStatus();
                            }
                        }
                    });
                }
            }
        };
        DevicesManage.getInstance().regAVListener(mDid, 10000, mAVListener);

    }

    /**
     * These delegates report false or do nothing while the matching controller has not been
     * created, for example before the connection succeeds.
     */
    public boolean isPlay() {
        return mLivePlayer != null && mLivePlayer.isPlay();
    }

    public boolean isRecord() {
        return mLiveRecord != null && mLiveRecord.isRecord();
    }

    public boolean isAudioOpen() {
        return mLiveAudio != null && mLiveAudio.isAudioOpen();
    }

    public void setAudioStateOpen(boolean isOpen) {
        if (mLiveAudio != null) {
            mLiveAudio.setAudioStateOpen(isOpen);
        }
    }

    public boolean isSpeak() {
        return isSpeak;
    }

    public void setSpeak(boolean isSpeak) {
        this.isSpeak = isSpeak;
    }

    protected boolean isSpeak;

    public boolean getPtzSel() {
        return isPtzSel;
    }

    public void setPtzSel(boolean ptzSel) {
        isPtzSel = ptzSel;
    }

    protected boolean isPtzSel;


    /**
     * Keeps the device name on one ellipsized line and reserves a 50 dp right margin beside the
     * settings image added by showRightImage. mDeviceInfo must be non-null here.
     */
    protected void initTitle() {
        commonTitle.setBackground(R.color.live_title_color);
        setRootBackground(R.color.live_title_color);

        TextView titleView = commonTitle.getTitleView();

        //标题长度限制
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.rightMargin = ScreenUtils.dip2px(mContext, 50);
        params.rightMargin = ScreenUtils.dip2px(mContext, 50);
        titleView.setLayoutParams(params);

        setCommonTitle(mDeviceInfo.getNickName());
        showRightImage();
    }

    protected void showRightImage() {
        setRightImage(R.drawable.ic_live_setting);
    }

    /**
     * Chooses the settings screen for the device. Navigation away is prepared first with
     * setCanJumpMainByPause(false).
     */
    @Override
    protected void clickRight() {
        super.clickRight();

        setCanJumpMainByPause(false);

        int status = mDeviceInfo.getStatus();

        // Shared guest devices go to DeviceConfigActivity when attr2 lacks "7", either status or
        // server status equals 1, and status is not 8, 5 or 7.
        if (mDeviceInfo.isDeviceShared  //是否为账号被共享的设备
                && DeviceUtils.isGuest(mDeviceInfo.attr3) //判断是否为guest 是否有权限
                && !mDeviceInfo.attr2.contains("7")
                && (1 == status || 1 == mDeviceInfo.getServerStatus())
                && 8 != status
                && 5 != status
                && 7 != status) {
            Intent intent = new Intent(mContext, DeviceConfigActivity.class);
            if (DeviceUtils.isLowPower(mDeviceInfo)) {
                intent.putExtra("INTENT_RECONN_LOW_POWER", true);
            }
            intent.putExtra("tag", "tag_cctv_info");
            intent.putExtra("ipc", true);
            intent.putExtra("position", FList.getInstance().getPosition(mDid));
            startActivity(intent);
            return;
        }

        //AOV的设置
        if (DeviceUtils.isAOV(mDeviceInfo) && mDeviceInfo.getServerStatus() == 1) {
            startActivity(AOVSettingActivity.class);
        } else if (DeviceUtils.isLowPower(mDeviceInfo) && mDeviceInfo.getServerStatus() == 1) {
            // ConfigVersion 2 selects the newer low-power settings screen, and any other value
            // selects the older one.
            if (mDeviceInfo.ConfigVersion == 2) {
                startActivity(LowPowerNew4GSettingActivity.class);
            } else {
                startActivity(LowPower4GSettingActivity.class);
            }
        } else {
            checkCCTVSetting(isCCTV -> startActivity(isCCTV ? CCTVSettingActivity.class : DeviceEditActivity.class));
        }
    }

    /**
     * Overload used by the settings routes. It passes list position, did and, when present, the
     * first updateList entry, and opens with REQUEST_EDIT_PAGE so unbind results come back to
     * onActivityResult.
     */
    public void startActivity(Class activity) {
        Intent intent = new Intent(mContext, activity);
        intent.putExtra("position", FList.getInstance().getPosition(mDid));
        intent.putExtra("did", mDid);
        if (mDeviceInfo.updateList != null && mDeviceInfo.updateList.size() > 0) {
            intent.putExtra("list", mDeviceInfo.updateList.get(0));
        }

        startActivityForResult(intent, REQUEST_EDIT_PAGE);
    }

    /**
     * Decides CCTV settings in this order: PreviewVersion 1 means true; more than one channel
     * means false; cached CCTVIPCConfigV1 true means true; A6 device means true; a recorded string
     * flag returns its value; an online device with status 1 queries the device; anything else
     * means false.
     */
    private void checkCCTVSetting(DeviceSettingController.CheckCCTVCallback callback) {
        if (callback == null || mDeviceInfo == null) {
            return;
        }
        if (mDeviceInfo.PreviewVersion == 1) {
            callback.onResult(true);
            return;
        }
        //多通道设备
        if (mDeviceInfo.channelSize > 1) {
            callback.onResult(false);
            return;
        }

        DEV_CAP cap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.did);
        // A cached capability of false does not end the check and falls through to the later
        // rules.
        if (cap != null && cap.CCTVIPCConfigV1) {
            callback.onResult(true);
            return;
        }

        //A6设备
        if (DeviceUtils.isA6Device(mDeviceInfo)) {
            callback.onResult(true);
            return;
        }

        //已记录的CCTV配置标志
        if (!CommonUtils.isEmpty(mDeviceInfo.CCTVIPCConfigV1)) {
            callback.onResult(CommonUtils.isTrue(mDeviceInfo.CCTVIPCConfigV1));
            return;
        }

        if (mDeviceInfo.getStatus() == 1) {
            // This branch answers asynchronously through the capability request, while the others
            // call back immediately.
            getCCTVIPCConfigV1(mDeviceInfo.getDid(), callback);
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Asks the device for its capabilities. On failure it answers false and records "false", so
     * the next check can answer from the recorded flag. On success the field is left as it is.
     */
    private void getCCTVIPCConfigV1(String did, DeviceSettingController.CheckCCTVCallback callback) {
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                callback.onResult(cap.CCTVIPCConfigV1);
            }

            @Override
            public void onFailed() {
                callback.onResult(false);
                mDeviceInfo.CCTVIPCConfigV1 = "false";
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An is_sleep flag from any returned screen is checked first, regardless of request code,
        // and ends this screen with RESULT_OK.
        if (data != null && data.getBooleanExtra("is_sleep", false)) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        // Result code 200 from the settings page reports an unbind to the caller by setting
        // device_unbind to true.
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
    }

    protected void initController(View rootView) {
        // The PTZ capability request has no callback here. The device-capability request builds
        // the controllers on both success and failure, so a failed query still leaves a working
        // screen.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, null);
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                initControllerAfterCap(rootView);
            }

            @Override
            public void onFailed() {
                initControllerAfterCap(rootView);
            }
        });

    }

    /**
     * Creates the controllers on the shared root view in this order: collapse, bottom switch, PTZ,
     * function panel, audio, record, talk (chosen asynchronously), capture and mobile-data tips.
     */
    protected void initControllerAfterCap(View rootView) {
        mLiveCollapse = new LiveCollapse(rootView);
        mLiveCollapse.init();

        new LiveBottomSwitch(rootView).init();

        mLivePtz = new LivePtz(rootView);
        mLivePtz.init();

        initFunc(rootView);
        initAudio(rootView);

        mLiveRecord = new LiveRecord(rootView);
        mLiveRecord.init();

        initSpeak();  //对讲

        mLiveCapture = new LiveCapture(rootView);
        mLiveCapture.init();

        liveMobileDataTips = new LiveMobileDataTips(rootView);
        liveMobileDataTips.init();

    }

    protected void initFunc(View rootView) {
        mLiveFunc = new LiveFunc(rootView);
        mLiveFunc.init();
        // The quality value passed in is ignored. The code rate is refreshed first, and then the
        // player's current quality is saved.
        mLiveFunc.setVideoQualitySetCallback(quality -> {
            if (mLivePlayer != null) {
                mLivePlayer.refreshCodeRate();
                // 保存清晰度
                saveQuality(mLivePlayer.getQuality());
            }
        });
    }

    //检测是否支持全双工对讲
    protected void initSpeak() {
        // The talk controller is created only after the asynchronous duplex check answers, so
        // mLiveSpeak or mLiveSpeakFullDuplex stays null until then.
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(isFullDuplex -> {
            mIsFullDuplex = isFullDuplex;
            initLiveSpeak(isFullDuplex);
        });
    }

    /**
     * Reconciles the talk mode with a fresh duplex check. For example, a change from false to true
     * creates the full-duplex controller if missing and switches mLiveSpeak to full-duplex mode.
     * An unchanged result only stores the value again.
     */
    protected void refreshSpeak() {
        new FullDuplexChecker(mDid, mCmdManager, mCmdHandler).check(isFullDuplex -> {
            // Moving from full duplex to half duplex creates a half-duplex controller if there is
            // none, or switches the existing one back with switchToFullDuplex(false).
            if (mIsFullDuplex && !isFullDuplex) {
                if (mLiveSpeak == null) {
                    mLiveSpeak = new LiveSpeak(mRootView);
                    mLiveSpeak.init();
                } else {
                    mLiveSpeak.switchToFullDuplex(false);
                }
            } else if (!mIsFullDuplex && isFullDuplex) {
                if (mLiveSpeakFullDuplex == null) {
                    mLiveSpeakFullDuplex = new LiveSpeakFullDuplex(mRootView);
                    mLiveSpeakFullDuplex.init();
                }
                if (mLiveSpeak != null) {
                    mLiveSpeak.switchToFullDuplex(true);
                }
            }

            mIsFullDuplex = isFullDuplex;
        });
    }

    /**
     * Empty hook called from refreshPage; subclasses override it.
     */
    protected void refreshPeopleTrack() {
    }


    /**
     * Empty hook called from refreshPage; subclasses override it.
     */
    protected void refreshOneClickAlarm() {
    }

    //根据标识选择对讲模式
    protected void initLiveSpeak(boolean isFullDuplex) {
        // Exactly one of the two talk controllers is created here, depending on the duplex flag.
        if (isFullDuplex) {   //全双工对讲
            mLiveSpeakFullDuplex = new LiveSpeakFullDuplex(mRootView);
            mLiveSpeakFullDuplex.init();
        } else {
            mLiveSpeak = new LiveSpeak(mRootView);
            mLiveSpeak.init();
        }
    }

    protected void initAudio(View rootView) {
        mLiveAudio = new LiveAudio(rootView);
        mLiveAudio.init();
    }

    /**
     * Returns null when no monitor view was bound.
     */
    public Monitor getMonitor() {
        if (mMonitorView != null) {
            return mMonitorView.getMonitor();
        }

        return null;
    }

    protected void showMarquee() {

        // The marquee is set up once per activity instance, the first time playback starts.
        if (isMarqueeFirst) {
            isMarqueeFirst = false;

            marqueeController = new MarqueeController(mContext, rlMarquee, mDid, mCmdHandler);

            marqueeController.setImageResource(getMarqueeImage());
            marqueeController.setListener(new MarqueeController.OnMarqueeListener() {
                @Override
                public void onMarqueeShow() {
                    // When the marquee appears, the mobile-data tips are cleared.
                    if (liveMobileDataTips != null) {
                        liveMobileDataTips.clear();
                    }
                }

                @Override
                public void onMarqueeClick() {
                    // Tapping the marquee opens the offline web page for this did with OBS_TYPE 0
                    // and request code 999.
                    Intent intent = new Intent(LiveActivity.this, ObsOfflineWebviewActivity.class);
                    intent.putExtra("did", mDid);
                    intent.putExtra("OBS_TYPE", 0);
                    startActivityForResult(intent, 999);
                }
            });
            marqueeController.start();
        }

    }

    //是否为横屏
    public boolean isLandscape() {
        return isLandscape;
    }

    protected int getMarqueeImage() {
        return R.mipmap.marquee;
    }

    /**
     * Runs once at the end of setUpListeners. Zoom is turned off only if the monitor and its
     * Monitor object already exist at that point.
     */
    protected void disableMonitorZoom() {
        //支持缩放条的设备关闭视频预览的缩放
        if (mDeviceInfo != null && mDeviceInfo.ZoomScalebar && mMonitorView != null) {
            if (mMonitorView.getMonitor() != null) {
                mMonitorView.getMonitor().support_zoom_temp = false;
            }
        }
    }

    public boolean isReverse() {
        // Base value is false; subclasses may override it.
        return false;
    }

    /**
     * Fetches the device info XML, updates the stored software version and then starts the
     * firmware check. The upgrade manager is created once, and the upgrade prompt is shown only
     * when MandatoryReminderControl reports that an upgrade is due.
     */
    protected void initUpgradeInfo() {
        new CmdInfo(mCmdManager).getDeviceInfoXml(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String result, Intent intent) {
                DeviceInfoCGI info = EasyGson.fromXml(result, DeviceInfoCGI.class);
                if (info != null) {
                    mDeviceInfo.version = info.softWareVersion;
                }
                if (cloudUpgradeManager == null) {
                    cloudUpgradeManager = new CloudUpgradeManager(mContext, mDid, 1, mCmdManager);
                    cloudUpgradeManager.setCheckUpgradeCallback((isCloudUpgrade, iotUid) -> {
                        // The cloud-upgrade flag is stored on the device record before the
                        // reminder check runs.
                        mDeviceInfo.isCloudUpgrade = isCloudUpgrade;
                        new MandatoryReminderControl(LiveActivity.this, mDeviceInfo.getDid(),
                                new MandatoryReminderControl.OnUpgradeNotifyListener() {
                                    @Override
                                    public void onUpgradeNotify(boolean isUpgrade) {
                                        if (isUpgrade) {
                                            cloudUpgradeManager.showUpgrade();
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

    public void zoomStop() {
        // Forwards to zoomCallBack, which does nothing here and is meant for subclasses.
        zoomCallBack();
    }

    protected void zoomCallBack() {

    }

    /**
     * Non-cancelable tip in which confirm closes the live screen. hideCancel is called once the
     * dialog is shown.
     */
    public void showUpdateTipsDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setShowContent(false);
        dialog.setTitle(mContext.getString(R.string.low_power_dev_update_tips));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();

            }
        });
        dialog.setCancelable(false);
        dialog.show();
        dialog.hideCancel();
    }

    public interface OnMonitor4GRefresh {
        void onRefresh();
    }

    /**
     * Arms the two-minute popup timer only when the popup flag is 1 and the cached capabilities do
     * not enable the new sleep tip. Any earlier timer is cancelled and replaced, because a
     * cancelled Timer cannot schedule again.
     */
    protected void initSim2minTimer() {
        if (isSupportAOVPopWindow == 1) {
            LogUtils.e("live_", "initSim2minTimer:" + isSupportAOVPopWindow);
            if (!DeviceUtils.enableNewSleepTip(DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDeviceInfo.getDid()))) {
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

    /**
     * Shows the keep-watching popup and starts a ten-second countdown. Play dismisses the popup
     * and schedules the next two-minute check, while Exit, or reaching zero in the handler, closes
     * the screen.
     */
    private void show2MinTip() {
        simPlayDialog = new AOVLivePopupWindow(mContext, mRootView, new AOVLivePopupWindow.AOVLivePopListener() {
            @Override
            public void onPlay() {
                simPlayDialog.dismissPopupWindow();
                sim10sTImer.cancel();
                // The one-shot task on sim2minTimer has already run, and the timer was not
                // cancelled on this path, so another two-minute task can be scheduled on it.
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }
                }, SIM_2_MIN);
            }

            @Override
            public void onExit() {
                simPlayDialog.dismissPopupWindow();
                sim2minTimer.cancel();
                sim10sTImer.cancel();
                finish();
            }
        });
        simPlayDialog.show();
        // The countdown is reset to 10 each time the popup is shown, so the labels start at
        // "(10s)" and drop by one per tick.
        sim10s = 10;
        simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
        simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_live_tip), sim10s + ""));
        sim10sTImer = new Timer();
        sim10sTImer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP_TIP);
            }
        }, 1000, 1000);
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }
}
