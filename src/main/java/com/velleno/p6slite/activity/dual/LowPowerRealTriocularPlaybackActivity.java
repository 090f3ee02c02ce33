/*
 * Runs a dual-monitor playback screen for one device, switching between an SD card source (type
 * 3265) and an OBS source (type 3266). setUpView reads the device id from the intent, fills one
 * shared PlaybackParam, builds the portrait and landscape views and a
 * RealTriocularRecordController around it, then starts the controller. The controller reports
 * record lists, playback start, seek results and errors through recordCallback, while taps on both
 * views arrive through onViewCallback and are forwarded to the controller. iavListener turns
 * per-frame time stamps into time-line positions. Timers drive a two-minute AOV prompt and a
 * cellular preview limit, and the lifecycle hooks stop, restart or release the controller and
 * cancel those timers.
 */
package com.velleno.p6slite.activity.dual;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.controller.playback.PlaybackParam;
import com.velleno.p6slite.activity.controller.playback.callback.OnDualViewCallback;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.activity.controller.playback.record.RealTriocularRecordController;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.activity.dual.view.DualPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.LowPowerRealTriocularPlaybackMonitor;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.activity.lowpower.view.LowPowerPlaybackPortraitView169;
import com.velleno.p6slite.dialog.popdialog.AOVLivePopupWindow;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LowPowerRealTriocularPlaybackActivity extends LowPowerBase2Activity {

    /**
     * Request codes for activities started for a result; onActivityResult branches on these three
     * values.
     */
    public static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public static final int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    public static final int REQUEST_CODE_CLOUD_PLAYBACK = 1005;

    protected FrameLayout fl_portait;
    protected FrameLayout fl_land;
    protected DualPlaybackLandView landView;
    protected LowPowerPlaybackPortraitView169 portraitView;
    protected LowPowerRealTriocularPlaybackMonitor playbackMonitor;
    protected RelativeLayout rlMonitorContent;
    private View llReopenStream;
    private TextView llReopenStreamTv;
    /**
     * Looked up from the layout separately from playbackMonitor; takeCapture saves nothing unless
     * both of these monitors hold YUV data.
     */
    private Monitor mMonitorLarge, mMonitorSmall;
    protected PlaybackParam playbackParam;
    protected RealTriocularRecordController recordController;
    protected String did;
    private SharedPreferences session;
    private Calendar calendar;
    /**
     * Negated zone plus DST offset in milliseconds, added to device seconds times 1000 to get a
     * local time. For UTC+8 without DST it is -28,800,000.
     */
    private int m_timezoneOffset;
    private boolean isDefaultBackVoice = false;
    /**
     * While true, iavListener drops time updates so the time line does not jump while the user
     * drags it or a seek is pending.
     */
    private boolean isPlaybackSeek = false;
    /**
     * Cleared by onPlaybackSeek and set again 2500 ms later, so frames that arrive just after a
     * seek cannot move the time line.
     */
    private boolean canScrollByObsSeek = true;
    /**
     * Seconds value of the last update that was applied; an update carrying the same value is
     * ignored.
     */
    private long inMsec = 0;
    private long osdSec = 0;
    /**
     * Channel whose time updates move the time line. It starts at 1 and drops to 0 for good once
     * any channel 0 update arrives.
     */
    private long mCurChannel = 1;
    private long middleTimeLong = 0;
    private int curType = 3266; // 3265：sd卡  3266：OBS
    private boolean isFinishing = false;
    private boolean isLandscape = false;
    /**
     * Lets handleCloudPop consider the cloud popup only on its first call.
     */
    private boolean firstSDPlayback = true;
    /**
     * False until the first onResume. showCloudPop receives its negation as the delay flag, so a
     * popup requested before the activity has resumed is shown with a delay.
     */
    private boolean enableCloudPop = false;
    protected boolean jumpObsNotPlaySD = false;
    private int isSupportAOVPopWindow = 0;//是否支持aov 弹窗
    /**
     * Two minutes in milliseconds (120,000), the wait before the AOV prompt appears.
     */
    private static final int SIM_2_MIN = 120 * 1000;
    private Timer sim2minTimer;
    private Timer sim10sTImer;
    /**
     * Seconds left on the prompt's countdown; show2MinTip resets it to 10.
     */
    private int sim10s = 10;
    private AOVLivePopupWindow simPlayDialog;
    private Timer previewTimer;
    private boolean firstLoad = true;
    /**
     * onResume schedules a fresh two-minute timer only while this is true, and clears it when it
     * does.
     */
    private boolean isCancleByPause = false;

    private static final int UPDATE_LIVE_POP = 102;
    private static final int UPDATE_LIVE_POP_TIP = 103;
    private CloudAdPopupWindow cloudAdPop;

    /**
     * java.util.Timer tasks run on a background thread, so they send messages here and all dialog
     * updates happen on the main looper.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIVE_POP:
                    show2MinTip();
                    break;
                case UPDATE_LIVE_POP_TIP:
                    // Each one-second tick lowers the count and rewrites both dialog texts. After
                    // ten ticks it reaches 0, and the countdown timer is cancelled, the dialog is
                    // dismissed and every activity in ActivityCollector is finished.
                    sim10s--;
                    simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
                    simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip), sim10s + ""));
                    if(sim10s == 0){
                        sim10sTImer.cancel();
                        simPlayDialog.dismissPopupWindow();
                        ActivityCollector.finishAll2();
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_low_power_real_triocular_playback;
    }

    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void setUpView() {
        // Order matters here: initParam must fill playbackParam before initData hands it to the
        // views and the controller, and initData must build portraitView before showPortraitView
        // and setCloudEnable use it.
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.liveview_title_bg) // 状态栏颜色
                .init();
        hideCommonTitle();
        setRootBackground(R.color.live_title_color);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        isSupportAOVPopWindow = getIntent().getIntExtra("isSupportAOVPopWindow",0);
        rlMonitorContent = findViewById(R.id.rl_monitor_content);

        playbackMonitor = findViewById(R.id.playback_monitor);
        //提前设置did
        playbackMonitor.setmDid(did);
        mMonitorLarge = findViewById(R.id.monitor_first);
        mMonitorSmall = findViewById(R.id.monitor_second);
        fl_portait = findViewById(R.id.fl_portait);
        fl_land = findViewById(R.id.fl_land);
        initParam();
        initData();
        showCommonDialog(true);
        showPortraitView();
        // Uses playbackParam.did, so this has to stay after initParam.
        new AdsPlaybackManager(this, playbackParam.did).init();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Whether the cloud playback entry is enabled on the portrait view depends on the device
        // record held by FList.
        boolean enableRecord = FList.getInstance().enableShowCloudPlayback(deviceInfo);
        portraitView.setCloudEnable(enableRecord);
        // Keeps the screen on for the whole life of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Called from setUpView and again from reStartPlayback. On reuse the same PlaybackParam object
     * is kept and its monitor list is cleared first, so initMonitorList does not add the monitors
     * twice.
     */
    protected void initParam() {
        String currentUserName = session.getString("username", "");
        long user = session.getLong(currentUserName + "_userId", -1);
        boolean isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
            playbackParam.monitorList.clear();
        }

        playbackParam.mContext = LowPowerRealTriocularPlaybackActivity.this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        playbackParam.monitor = playbackMonitor.getMonitorFirst();
        initMonitorList();
        playbackParam.userId = user;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = isDefaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;
        // Devices flagged AutoHighBright get full window brightness; onDestroy sets the brightness
        // back to -1.
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1.0F);
        }
        // Playback starts ten minutes before now but never before today's start. At 00:05, now
        // minus ten minutes is 23:55 of the previous day, which is below startTime, so
        // startRecordTime is clamped to 00:00. A negative minute is valid because Calendar is
        // lenient by default and rolls the hour back.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) - 10);
        playbackParam.startRecordTime = c.getTimeInMillis();
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;
    }

    /**
     * Adds four monitors in a fixed order: first, first faker, second, second faker.
     */
    protected void initMonitorList() {
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirst());
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirstFaker());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecond());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecondFaker());
    }

    /**
     * Hides the portrait container, shows the landscape one and switches the monitor layout;
     * onConfigurationChanged calls this for landscape.
     */
    private void showLand() {
        MyApplication.showOrHideFullScreen(this, true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();
        playbackMonitor.landscape();
    }

    private void showPortraitView() {
        MyApplication.showOrHideFullScreen(this, false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);
        portraitView.showPlaybackView();
        playbackMonitor.portrait();
    }

    private void initData() {
        initPortraitView();
        initLandView();
        // The callback and playbackParam are set before build and start, so the controller can
        // report back and read the shared state as soon as it runs.
        recordController = getRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        calendar = Calendar.getInstance();
        // Read once from the calendar's current zone and DST offsets, so a zone change while the
        // screen is open is not picked up.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));//加上夏今时间偏移量
    }

    /**
     * Factory method that subclasses can override to supply another controller.
     */
    protected RealTriocularRecordController getRecordController() {
        return new RealTriocularRecordController();
    }

    protected void initPortraitView() {
        // Both views draw into rlMonitorContent together with their own container. The time line
        // is told whether the device is low-power.
        portraitView = new LowPowerPlaybackPortraitView169(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    protected void initLandView() {
        landView = new DualPlaybackLandView(mContext, fl_land, rlMonitorContent);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(onViewCallback);
        landView.build();
        landView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    @Override
    public void setUpListeners() {
        // A single tap on the monitors toggles the landscape overlays, and switching monitor data
        // shows them again.
        playbackMonitor.setCallback(new LowPowerRealTriocularPlaybackMonitor.OnPlaybackMonitorCallback() {
            @Override
            public void onSingleTapUp() {
                landView.showOrHideView();
            }

            @Override
            public void onSwitchMonitorData() {
                landView.showView();
            }
        });
    }

    private RecordCallback recordCallback = new RecordCallback() {

        // The limit is in minutes, since createPreviewTimer multiplies it by 60,000. A limit of 0
        // or below starts no timer.
        @Override
        public void init4gLimit(int limit) {
            super.init4gLimit(limit);
            super.init4gLimit(limit);
            previewLiveTime = limit;
            if(previewLiveTime > 0){
                createPreviewTimer();
            }
        }


        @Override
        public void onQuerySDListOver() {
            handleCloudPop();
        }

        @Override
        public void startRecord(int type, boolean isHistoryExist) {
            curType = type;
            LogUtils.e("TAG", "startRecord : type:" + type + "  isBoth" + isHistoryExist);
            portraitView.showObsOrSdcardRecord(type, isHistoryExist);
            recordController.getRecordInfoByDay(type);
        }

        @Override
        public void onRecordListRemoteFile(int type, List<RemoteFile> arrayList) {
            curType = type;
            runOnUiThread(() -> {
                if (recordController == null) {
                    return;
                }
                if (rlMonitorContent.getVisibility() == View.GONE) {
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }
                portraitView.setTimeLineView(arrayList);
                landView.setTimeLineView(arrayList);
                // SD branch: an empty list asks the controller for disk information instead of
                // playing. Otherwise AOV devices that are neither XT5H nor XS5H get the portrait
                // view's current mode, and XT5H or XS5H devices with AOV popup support get mode 4,
                // before playback starts.
                if (type == 3265) {
                    if (arrayList == null || arrayList.isEmpty()) {
                        recordController.getDisk();
                    } else {
                        if (playbackParam != null && playbackParam.deviceInfo.isAOV
                                && !DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)
                                && !DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)
                        ) {
                            DevicesManage.getInstance().setAov(portraitView.curMode);
                        }
                        if ((DeviceUtils.isXT5HDevice(playbackParam.deviceInfo) || DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)) && isSupportAOVPopWindow == 1) {
                            DevicesManage.getInstance().setAov(4);
                        }
                        recordController.startPlayback(type);
                    }
                } else {
                    // OBS branch: an empty list reuses showOpenOBS with 2993, which shows OBS tip
                    // 0.
                    if (arrayList == null || arrayList.isEmpty()) {
                        recordCallback.showOpenOBS(2993);
                    } else {
                        recordController.startPlayback(type);
                    }
                }
            });
        }

        @Override
        public void onPlaybackSeek(boolean isSuccess) {
            dismissCommonDialog();
            if (isSuccess) {
                isPlaybackSeek = false;
                landView.onPlaybackSeekSuccess();
            }
        }

        @Override
        public void onPlaybackStart(int type, boolean isSuccess) {
            curType = type;
            dismissCommonDialog();
            portraitView.playbackStart(type, isSuccess);
            landView.playbackStart(type, isSuccess);
            playbackStartCallback();
            if (type == 3265) {
                handleCloudPop();
                if(previewLiveTime > 0){
                    createPreviewTimer();
                }
            }
        }

        @Override
        public void takePictureSuccess(Bitmap bitmap) {
            portraitView.takePictureSuccess(bitmap);
        }

        @Override
        public void updateCalendar(int type, int index, List<Integer> typeList) {
            dismissCommonDialog();
            portraitView.updateCalendarView(type, index, typeList);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean isSuccess, int playbackSpeed) {
            dismissCommonDialog();
            if (!isSuccess) {
                if (playbackSpeed == 1) {
                    playbackSpeed = 8;
                } else if (playbackSpeed == 4) {
                    playbackSpeed = 1;
                } else {
                    playbackSpeed = 4;
                }
            }
            portraitView.updatePlaybackSpeed(playbackSpeed);
        }

        @Override
        public void showOpenOBS(int err) {
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(3266, true);
            switch (err) {
                case 605:
                    portraitView.showObsTips(1);
                    break;
                case 2993:
                    portraitView.showObsTips(0);
                    break;
                case 606:
                    portraitView.showObsTips(3);
                    break;

            }
            LogUtils.e("TAG", "showOpenOBS  " + err);
        }

        @Override
        public void showSdCardTips(int err) {
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();
            String errMsg = "";
            switch (err) {
                case 2993:
                    errMsg = getResources().getString(R.string.playback_sd_no_video);
                    break;
                case 2994:
                    errMsg = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2995:
                    errMsg = getResources().getString(R.string.playback_sd_exception);
                    break;
                case 2997:
                    errMsg = mContext.getString(R.string.error_other_record_failed);
                    break;
            }
            final String finalMsg = errMsg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(finalMsg)) {
                        rlMonitorContent.setVisibility(View.GONE);
                    }
                }
            });
            portraitView.showSdcardTips(errMsg);
            landView.showSdcardTips(errMsg);
            LogUtils.e("TAG", "showSdCardTips  " + err);
        }

        @Override
        public void onFailed(int errCode) {
            if (recordController != null) {
                recordController.onDestroy();
                recordController.unRegisterMonitor();
            }
            dismissCommonDialog();
            LogUtils.e("TAG", "onFailed  " + errCode);
            switch (errCode) {
                case 2722:
                case 2725:
                case 2726:
                    ToastUtil.showToast(getString(R.string.request_timeout));
                    finish();
                    break;
            }
        }

        @Override
        public void onPowerCfg(POWER_MANAGEMENT powerManagement) {
            super.onPowerCfg(powerManagement);
            if (powerManagement != null) {
                isSupportAOVPopWindow = powerManagement.IsSupportAOVPopWindow;
                playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;
            }
        }

        @Override
        public void showPlaybackMode(int curMode, int mSmartMode, int mEvent_Mode) {
            super.showPlaybackMode(curMode, mSmartMode, mEvent_Mode);
            portraitView.handlePlaybackMode();
        }
    };

    /**
     * Runs its body only on the first playback start of this activity. AOV devices, or devices
     * whose popup flag is 1, then get the two-minute prompt, unless the newer sleep tip is enabled
     * for the device capabilities.
     */
    protected void playbackStartCallback() {
        if(firstLoad){
            firstLoad = false;
            if(DeviceUtils.isAOV(playbackParam.deviceInfo) || playbackParam.deviceInfo.IsSupportAOVPopWindow == 1){
                if(!DeviceUtils.enableNewSleepTip(playbackParam.devCap)){
                    sim2minTimer = new Timer();
                    sim2minTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                        }
                    },SIM_2_MIN);
                }
            }
        }

    }

    /**
     * Builds the prompt with a ten-second countdown driven by UPDATE_LIVE_POP_TIP. "Play" stops
     * the countdown and schedules the next prompt two minutes later on sim2minTimer; "exit"
     * cancels both timers and finishes all activities.
     */
    private void show2MinTip() {
        simPlayDialog = new AOVLivePopupWindow(mContext, mRootView, new AOVLivePopupWindow.AOVLivePopListener() {

            @Override
            public void onPlay() {
                simPlayDialog.dismissPopupWindow();
                sim10sTImer.cancel();
                sim2minTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                    }
                },SIM_2_MIN);
            }

            @Override
            public void onExit() {
                simPlayDialog.dismissPopupWindow();
                sim2minTimer.cancel();
                sim10sTImer.cancel();
                ActivityCollector.finishAll2();
            }
        });
        simPlayDialog.show();
        sim10s = 10;
        simPlayDialog.setPlayString(getString(R.string.aov_live_play) + "(" + sim10s + "s)");
        simPlayDialog.setTipString(String.format(getResources().getString(R.string.aov_back_tip), sim10s + ""));
        sim10sTImer = new Timer();
        // First tick after one second, then every second.
        sim10sTImer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(UPDATE_LIVE_POP_TIP);
            }
        },1000,1000);
    }

    /**
     * Only updateMoreDataAVInfoDate does any work; the other callbacks are empty.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String s, int i, int i1, int i2, String s1) {

        }


        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int sec, byte position) {
            // Time updates are dropped while either view is being touched, while a seek is
            // pending, or within 2500 ms after a seek.
            if (portraitView.isTouching() || landView.isTouching() || isPlaybackSeek || !canScrollByObsSeek) {
                return;
            }
            // For SD playback on channel 1, remembers the last second seen so a repeated value
            // posts nothing to the UI thread.
            if (!playbackParam.isObsPlayback && channel == 1) {
                if (osdSec != sec) {
                     osdSec = sec;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TimeUtils.long2String((long) sec * 1000L + m_timezoneOffset);
                        }
                    });
                }
            }
            // Once a channel 0 update arrives, mCurChannel becomes 0, and from then on channel 1
            // updates fail the next check and are ignored.
            if (channel == 0) {
                if(mCurChannel > 0){
                    mCurChannel = 0;
                }
            }
            if (channel != mCurChannel) {
                return;
            }
            // Several frames carry the same second, so only the first one moves the time line.
            if (inMsec == sec) {
                return;
            }
            // OBS seconds are used as epoch milliseconds with no shift. SD seconds get the zone
            // offset: with UTC+8, sec 1,000,000 gives 1,000,000,000 - 28,800,000 = 971,200,000.
            if (playbackParam.isObsPlayback) {
                middleTimeLong = (long) sec *1000;
            } else {
                calendar.setTimeInMillis((long) sec * 1000L + m_timezoneOffset);
                middleTimeLong = calendar.getTimeInMillis();
                playbackParam.startRecordTime = middleTimeLong;
            }

            // Positions after the end of the selected day are dropped, which keeps the time line
            // inside that day.
            if (middleTimeLong > playbackParam.endRecordTime) {
                return;
            }
            playbackParam.startRecordTime = middleTimeLong;
            inMsec = sec;
            // 更新界面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playbackParam.isObsPlayback) {
                        portraitView.setCurTimeLineView(middleTimeLong);
                        landView.setCurTimeLineView(middleTimeLong);
                    } else {
                        portraitView.setCurTimeLineView(middleTimeLong);
                        landView.setCurTimeLineView(middleTimeLong);
                    }
                }
            });
        }

        @Override
        public void updateMoreYUVFrame(String did, int channel, byte[] buff, int width, int height, int timestamp, String sequence) {

        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bmp) {

        }

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] buff, int frmNo, int flag, int width, int height, int timestamp, int datatime) {
        }
    };

    /**
     * Receives user actions from both the portrait and the landscape view and forwards them to
     * recordController.
     */
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {

        @Override
        public void onFinishActivity(int type) {
            // 3537 is the value onBackPressed sends. isFinishing makes onPause skip its teardown,
            // since the controller is already released here.
            if (type == 3537) {
                isFinishing = true;
                if (recordController != null) {
                    recordController.onDestroy();
                    recordController.unRegisterMonitor();
                }
                finish();
            }
        }

        @Override
        public void onPlaybackSeek(long startRecordTime) {
            showCommonDialog();
            isPlaybackSeek = true;
            canScrollByObsSeek = false;
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek = true;
                }
            }, 2500);
            if (playbackParam != null) {
                playbackParam.startRecordTime = startRecordTime;
            }

            recordController.playbackSeek(startRecordTime);
            if (DeviceUtils.isAOV(playbackParam.deviceInfo)
                    || ((DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)
                    || DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)) && isSupportAOVPopWindow == 1)
            ) {
                LogUtils.e("back_", "seekTime:" + TimeUtils.formatP6SToString(startRecordTime));
                DevicesManage.getInstance().setAovSeekTime(startRecordTime - m_timezoneOffset);
            }
        }

        @Override
        public void onOpenRecord(boolean isOpenRecord) {
            recordController.openRecord();
        }

        @Override
        public void controlPlay() {
            boolean isPlay = recordController.controlPlay();
            portraitView.playbackStart(curType, isPlay);
            landView.playbackStart(curType, isPlay);
        }

        @Override
        public void takePhoto() {
            takeCapture();
        }

        @Override
        public void takePhotoClick() {
            setResult(200);
            finish();
        }

        @Override
        public void downloadRecord() {
            if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                setCanJumpMainByPause(false);
            }
            recordController.downloadRecord();
        }

        @Override
        public void selectTime(long startTime, long endTime, long startRecordTime, long endRecordTime) {
            showCommonDialog();
            recordController.selectTime(startTime, endTime, startRecordTime, endRecordTime);
            playbackParam.playbackSpeed = 1;
            portraitView.updatePlaybackSpeed(playbackParam.playbackSpeed);
        }

        @Override
        public void getRecordInfoByMonth(int year, int month) {
            showCommonDialog();
            recordController.searchRecordMonth(year, month);
        }

        @Override
        public void onTimeLineMove(boolean isMove) {
            isPlaybackSeek = isMove;
        }

        @Override
        public void changePortraitOrLand(int type) {
            if (type == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void selectRecordType(int type) {
            showCommonDialog();
            recordController.selectRecordType(type);
        }

        @Override
        public void setPlaybackSpeed(int playbackSpeed) {
            recordController.setPlaybackSpeed(playbackSpeed, middleTimeLong);
        }

        @Override
        public void gotoDualObs() {
            super.gotoDualObs();
            if (playbackParam != null) {
                playbackParam.isNeedClose = true;
            }
            Class clazz = CommonUtils.getCloudPlaybackClass(playbackParam.deviceInfo);
            Intent intent = new Intent(mContext, clazz);
            intent.putExtra("did", playbackParam.did);
            intent.putExtra("isPlayBack", true);
            playbackParam.mContext.startActivity(intent);
            finish();
            CommonUtils.getInstance().isSdcardSelected = false;
        }

        @Override
        public void onRecordChange(int recordType) {
            showCommonDialog();
            playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
            playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) - 10);
            playbackParam.startRecordTime = c.getTimeInMillis();
            if (playbackParam.startRecordTime < playbackParam.startTime) {
                playbackParam.startRecordTime = playbackParam.startTime;
            }
            playbackParam.playbackSpeed = 1;
            portraitView.updateView();
            recordController.onRecordChange(recordType);
            if (recordType == 3266 && cloudAdPop != null && cloudAdPop.isShowing()) {
                cloudAdPop.dismiss();
            }
        }

        @Override
        public void changePlaybackMode(int position) {
            if (position == 1) {
                if (playbackParam.recordType.equals("ai")) {
                    showCommonDialog();
                    playbackParam.recordType = "all";
                    playbackParam.startRecordTime = middleTimeLong;
                    recordController.changeMode();
                }
                DevicesManage.getInstance().setAov(1);
            } else if (position == 2) {
                if (playbackParam.recordType.equals("ai")) {
                    showCommonDialog();
                    playbackParam.recordType = "all";
                    playbackParam.startRecordTime = middleTimeLong;
                    recordController.changeMode();
                }
                DevicesManage.getInstance().setAov(2);
            } else if (position == 3) {//智能
                showCommonDialog();
                playbackParam.recordType = "ai";
                playbackParam.startRecordTime = middleTimeLong;
                recordController.changeMode();
                DevicesManage.getInstance().setAov(3);
            }
        }

        @Override
        public void isOpenSound(boolean isOpen) {
            boolean isSuc = recordController.changeSound(isOpen);
            landView.openSound(isSuc);
            portraitView.openSound(isSuc);
            ToastUtil.showToast(isOpen ? getString(R.string.opensound) : getString(R.string.closesound));
        }
    };

    /**
     * Converts the monitor's current YUV buffer at its stored width and height into a bitmap.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        Bitmap monitorBmp = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
        return monitorBmp;
    }

    @Override
    public void onBackPressed() {
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onViewCallback.onFinishActivity(3537);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            showLand();
        } else {
            showPortraitView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {// 选择云录像的下载时间段
            if (data == null) {
                recordController.playbackPause(false);
                return;
            }
            String time = data.getStringExtra("cloud_time");
            if (!TextUtils.isEmpty(time)) {
                Calendar current = Calendar.getInstance();
                current.setTimeInMillis(playbackParam.startTime);
                Calendar select = Calendar.getInstance();
                long mills = Long.parseLong(time);
                select.setTimeInMillis(mills);
                //判断是否是同一天？
                if (TimeUtils.isSameDay(current, select)) {
                    showCommonDialog();
                    recordController.playbackSeek(mills);
                } else {
                    if (playbackParam != null) {
                        showCommonDialog();
                        playbackParam.startTime = TimeUtils.getDailyStartTime(mills);
                        playbackParam.endTime = TimeUtils.getDailyEndTime(mills);
                        playbackParam.startRecordTime = mills;
                        playbackParam.endRecordTime = playbackParam.endTime;
                        playbackParam.playbackSpeed = 1;
                        portraitView.updateView();
                        recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime,
                                playbackParam.endRecordTime);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) { // 从录像下载页面跳转到文件管理页面
            // The flag is consumed with a synchronous commit before this screen closes and asks,
            // by broadcast, for the file page.
            if (session.getBoolean("jump_to_file_management", false)) {
                session.edit().putBoolean("jump_to_file_management", false).commit();
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
            }else if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                    RemoteRecordBean recordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                    long mills = TimeUtils.formatP6SToMills(recordBean.startTime);
                    if (playbackParam != null) {
                        showCommonDialog();
                        playbackParam.startTime = TimeUtils.getDailyStartTime(mills);
                        playbackParam.endTime = TimeUtils.getDailyEndTime(mills);
                        playbackParam.startRecordTime = mills;
                        playbackParam.endRecordTime = playbackParam.endTime;
                        playbackParam.playbackSpeed = 1;
                        portraitView.updateView();
                        recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime,
                            playbackParam.endRecordTime);
                    }
                }
            }
        }else if(requestCode == REQUEST_CODE_CLOUD_PLAYBACK){
            // Passes the 200 result from cloud playback up to the caller and closes this screen.
            if(resultCode == 200){
                setResult(200);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableCloudPop = true;
        if(isCancleByPause){
            if(DeviceUtils.isAOV(playbackParam.deviceInfo) || playbackParam.deviceInfo.IsSupportAOVPopWindow == 1){
                isCancleByPause = false;
                if(!DeviceUtils.enableNewSleepTip(playbackParam.devCap)){
                    if(sim2minTimer !=null){
                        sim2minTimer.cancel();
                    }
                    sim2minTimer = new Timer();
                    sim2minTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timerHandler.sendEmptyMessage(UPDATE_LIVE_POP);
                        }
                    },SIM_2_MIN);
                }
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reStartPlayback();
    }

    /**
     * initParam clears and refills the same PlaybackParam and resets the time window, so both
     * views and the controller are given the object again and refreshed before start.
     */
    protected void reStartPlayback() {
        if (recordController != null) {
            showCommonDialog();
            initParam();
            portraitView.setPlaybackParam(playbackParam);
            portraitView.updateView();
            landView.setPlaybackParam(playbackParam);
            landView.updateView();
            recordController.setPlaybackParam(playbackParam);
            recordController.start();
            if (playbackMonitor != null) {
                playbackMonitor.initSmallFaker();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing) {
            if (recordController != null && playbackParam != null) {
                if(playbackParam.isNeedClose){
                    recordController.onDestroy();
                    recordController.unRegisterMonitor();
                    canclePreveiwTimer();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        CommonUtils.setWindowBrightness(this, -1);
        super.onDestroy();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo != null && deviceInfo.isLowPower) {
            if (!getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false)) {
                recordController.destroyLowPowerConn();
            }
        }
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
        if(sim2minTimer != null){
            sim2minTimer.cancel();
            sim2minTimer = null;
        }
        if(sim10sTImer != null){
            sim10sTImer.cancel();
            sim10sTImer = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Captures only when both visible monitors hold frame data. Saving runs on a new thread after
     * the storage permission check, and faker monitors are saved only when their channel is 0 or
     * above.
     */
    private void takeCapture() {
        byte[] mData1 = mMonitorLarge.m_yuvDatas;
        byte[] mData2 = mMonitorSmall.m_yuvDatas;
        if (mData1 == null || mData2 == null) {
            return;
        }
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    new Thread(() -> {
                        Bitmap bmp1 = getBitmapFromMonitor(playbackMonitor.getMonitorFirst());
                        Bitmap bmp2 = getBitmapFromMonitor(playbackMonitor.getMonitorSecond());
                        if (bmp1 != null) {
                            MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMchannel(), bmp1, playbackParam.deviceInfo.getNickName());
                        }
                        if (bmp2 != null) {
                            MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), bmp2, playbackParam.deviceInfo.getNickName());
                        }
                        if (playbackMonitor.getMonitorFirstFaker().getMchannel() >= 0) {
                            Bitmap bmp3 = getBitmapFromMonitor(playbackMonitor.getMonitorFirstFaker());
                            if (bmp3 != null) {
                                MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), bmp3, playbackParam.deviceInfo.getNickName());
                            }
                        }
                        if (playbackMonitor.getMonitorSecondFaker().getMchannel() >= 0) {
                            Bitmap bmp4 = getBitmapFromMonitor(playbackMonitor.getMonitorSecondFaker());
                            MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), bmp4, playbackParam.deviceInfo.getNickName());
                        }
                        showToast(R.string.tips_snapshot_ok);
                    }).start();
                }
            }
        });

    }

    /**
     * Only the first call can show the popup, and the flag is cleared even when the device does
     * not support cloud or cloud purchase here.
     */
    protected void handleCloudPop() {
        if (firstSDPlayback) {
            boolean showCloud = DeviceUtils.getSupportCloud(playbackParam.deviceInfo);
            if (showCloud && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
                showCloudPop(!enableCloudPop, playbackParam.deviceInfo.getDid());
            }
        }
        firstSDPlayback = false;
    }

    /**
     * Throttled per device through a preference keyed by "KEY_CLOUD_POP" plus the id. A popup
     * shown at time t blocks further calls until t plus 60 seconds; at t plus 30 seconds the call
     * returns at once. Clicking it flags jumpObsNotPlaySD and opens the OBS page for a result.
     */
    private void showCloudPop(boolean delay, String did) {
        long current = System.currentTimeMillis();
        long prev = session.getLong("KEY_CLOUD_POP" + did, 0);
        if (System.currentTimeMillis() - prev < (60 * 1000)) {
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP" + did, current).apply();
        cloudAdPop = new CloudAdPopupWindow(this, fl_portait, did);
        cloudAdPop.show(delay);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                jumpObsNotPlaySD = true;
                Intent intent = new Intent(LowPowerRealTriocularPlaybackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_NEXT", 0);
                LowPowerRealTriocularPlaybackActivity.this.startActivityForResult(intent, 999);
            }
        });
    }

    /**
     * Allows one pending preview timer at a time; it is set back to true when the timer fires or
     * is cancelled.
     */
    private boolean enableTimer = true;
    private int previewLiveTime = 0;
    /**
     * Fires after previewLiveTime minutes: a limit of 5 gives 5 × 60 × 1000 = 300,000 ms.
     */
    private void createPreviewTimer() {
        if(enableTimer){
            enableTimer = false;
            if(previewTimer !=null){
                previewTimer.cancel();
            }
            previewTimer = new Timer();
            previewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    on4gPlayLimitTime();
                }
            }, previewLiveTime*60*1000);
        }

    }

    /**
     * Resets the guard only when a timer exists, so the next playback start can create one again.
     */
    private void canclePreveiwTimer(){
        if(previewTimer !=null){
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    /**
     * Runs on the Timer thread: the dialog is posted to the UI thread, and playback is released
     * without unregistering the monitor so on4gPlayAgain can reopen it.
     */
    private void on4gPlayLimitTime() {
        enableTimer = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show4gLimitDialog();
            }
        });
        recordController.releaseWithoutUnReg();
    }

    private void on4gPlayAgain(){
        recordController.reOpenPlayback(recordCallback);
    }

    /**
     * Cannot be cancelled by back or by tapping outside, so the user has to pick back, which
     * finishes every activity, or continue, which reopens playback.
     */
    private void show4gLimitDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(
                mContext,
                R.style.CommonDialogStyle,
                R.layout.dialog_dev_4g_limit);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView back = dialog.findViewById(R.id.dialog_4g_limit_back);
        TextView play = dialog.findViewById(R.id.dialog_4g_limit_goon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCollector.finishAll2();
                dialog.dismiss();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                on4gPlayAgain();
            }
        });
    }

    /**
     * Stops the controller and resets recording state and speed to 1x, so a later reconnect starts
     * clean.
     */
    private void releaseWhenDisconnect() {
        if (recordController != null) {
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            resetStatus();
            portraitView.updatePlaybackSpeed(1);
            playbackParam.playbackSpeed = 1;
        }
    }

    private void resetStatus() {
        runOnUiThread(() -> {
            portraitView.setRecording(false);
            playbackParam.isRecording = false;
            portraitView.showOrHideRecording(false);
        });
    }

    /**
     * Devices with the AOV popup flag skip both the release and the base class handling.
     */
    @Override
    public void onPositiveDisconnect() {
        if(playbackParam.isSupportAOVPopWindow == 1){
            return;
        }
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onPositiveDisconnect();
    }

    @Override
    public void onOffline(int reason) {
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onOffline(reason);
    }

    @Override
    public void onSleep() {
        if(playbackParam.isSupportAOVPopWindow == 1 && !DeviceUtils.enableNewSleepTip(playbackParam.devCap)){
            return;
        }
        if (enableOfflineProcess) {
            releaseWhenDisconnect();
        }
        super.onSleep();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        if (recordController != null) {
            showCommonDialog();
            if (playbackMonitor != null && playbackMonitor.isReverse) {
                recordController.isReverse = true;
            }
            recordController.getRecordInfoByDay(3265);
        }
    }

    @Override
    public void onLowPowerLoginFail(int errCode) {
        super.onLowPowerLoginFail(errCode);
    }
}
