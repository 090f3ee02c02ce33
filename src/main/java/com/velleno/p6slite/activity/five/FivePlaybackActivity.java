/*
 * Runs playback of a device's recordings on three video monitors (each paired with a "faker"
 * monitor), with a portrait view and a landscape view of the timeline and controls. setUpView
 * builds one shared PlaybackParam, then both views and a FiveRecordController, which all read and
 * write that same object. The controller reports results through recordCallback, the views report
 * user actions through onViewCallback, and iavListener turns per-frame timestamps into on-screen
 * times and timeline position. The flags isPlaybackSeek and canScrollByObsSeek stop frame
 * timestamps from moving the timeline while the user seeks. A timer limits preview time for 4G
 * devices, and a cloud-storage popup is offered once per device per minute.
 */
package com.velleno.p6slite.activity.five;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.activity.controller.playback.PlaybackParam;
import com.velleno.p6slite.activity.controller.playback.callback.OnDualViewCallback;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.activity.controller.playback.record.FiveRecordController;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.activity.dual.view.DualPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackLandView;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The base class calls setUpView and then setUpListeners; setUpView must run first because the
 * listener it installs uses landView, which setUpView creates.
 */
public class FivePlaybackActivity extends LowPowerBase2Activity {
    protected FrameLayout fl_portait;
    protected FrameLayout fl_land;
    protected FivePlaybackPortraitView portraitView;
    protected DualPlaybackLandView landView;
    /**
     * Holds the six monitors (three visible, three fakers), sets the per-channel time overlays and
     * switches its layout between portrait and landscape.
     */
    protected FivePlaybackMonitor playbackMonitor;
    /**
     * One object shared by reference with the controller and both views, so changing its times or
     * speed here also changes what they see; onDestroy sets it to null.
     */
    protected PlaybackParam playbackParam;
    protected FiveRecordController recordController;
    /**
     * True while a seek or a timeline drag is in progress; while true, incoming frame timestamps
     * do not move the timeline.
     */
    private boolean isPlaybackSeek = false;
    public static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public static final int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    public static final int REQUEST_CODE_CLOUD_PLAYBACK = 1005;

    private SharedPreferences session;
    private boolean isDefaultBackVoice = false;
    /**
     * Cleared for 2.5 seconds after each seek so frames still playing from the old position cannot
     * pull the timeline back.
     */
    private boolean canScrollByObsSeek = true;
    private EasyMonitorView mMonitorLarge, mMonitorSmall, mMonitorSecondFaker, mMonitorThree, mMonitorThreeFaker;
    protected RelativeLayout rlMonitorContent;
    private RelativeLayout rl_first;
    private RelativeLayout rl_second;
    private RelativeLayout rl_small;
    private RelativeLayout rl_three;
    /**
     * Last frameIndex per channel that moved the timeline, so a repeated index for the same
     * channel is ignored.
     */
    private long inMsec0 = 0, inMsec1 = 0, inMsec2 = 0; // 返回的值
    /**
     * Last frameIndex per channel written to the time overlay, so the overlay is redrawn only when
     * the second changes.
     */
    private long osdSec0 = 0, osdSec1 = 0, osdSec2 = 0;
    /**
     * Channel whose timestamps drive the timeline. It starts at 1 and switches to 0 on the first
     * channel-0 frame, after which channel 0 is used.
     */
    private long mCurChannel = 1;
    /**
     * Latest playback position in milliseconds taken from frames; it is also passed with speed
     * changes so the controller knows where playback is.
     */
    private long middleTimeLong = 0;
    private Calendar calendar;
    /**
     * Negated zone plus daylight offset in milliseconds, added to device frame seconds for
     * non-cloud playback.
     */
    private int m_timezoneOffset; // 本地时区偏移（取负）

    /**
     * Record type shown as current. showOpenOBS sets it to 3266 and showSdCardTips sets it to
     * 3265; controlPlay passes it back to the views.
     */
    private int curType = 3266; // 保存即将去录像回放的视频类型，最新数据
    protected String did;
    private boolean isFinishing = false; // 是否已经退出录像回放
    private boolean isLandscape = false; // 是否横屏
    /**
     * Cleared after the first call to handleCloudPop, so the cloud popup is considered at most
     * once per activity instance.
     */
    private boolean firstSDPlayback = true; // 第一次进入设备SD卡回放，为了之前判断设备支持云存，但未购买的逻辑
    private FrameLayout llReopenStream;
    /**
     * Stays false until the first onResume; before that, the cloud popup is shown with a delay.
     */
    private boolean enableCloudPop = false;
    /**
     * Only set here, when the cloud popup is tapped.
     */
    protected boolean jumpObsNotPlaySD = false; // 从云存过渡页退出，不继续播放SD卡逻辑
    private CloudAdPopupWindow cloudAdPop;

    @Override
    protected String [] getActions() {
        return RecordController.ACTIONS;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_five_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void setUpView() {
        // The order of these steps matters: playbackMonitor needs the device id before initParam
        // reads its monitors; initParam must fill playbackParam before initData hands it to the
        // views and controller; showPortraitView needs the portraitView that initData creates.
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this).statusBarColor(R.color.black).init();
        hideCommonTitle();
        setRootBackground(R.color.black);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        rlMonitorContent = (RelativeLayout) findViewById(R.id.rl_monitor_content);

        playbackMonitor = findViewById(R.id.playback_monitor);
        rl_first = findViewById(R.id.rl_first);
        rl_second = findViewById(R.id.rl_second);
        rl_small = findViewById(R.id.rl_small);
        rl_three = findViewById(R.id.rl_three);
        playbackMonitor.setmDid(did);
        mMonitorLarge = findViewById(R.id.monitor_first);
        mMonitorSmall = findViewById(R.id.monitor_second);
        mMonitorThree = findViewById(R.id.monitor_three);
        mMonitorSecondFaker = findViewById(R.id.monitor_second_faker);
        mMonitorThreeFaker = findViewById(R.id.monitor_three_faker);
        fl_portait = (FrameLayout) findViewById(R.id.fl_portait);
        fl_land = (FrameLayout) findViewById(R.id.fl_land);
        initParam();
        initData();
        showCommonDialog(true);
        showPortraitView();
        new AdsPlaybackManager(this, playbackParam.did).init();

        // Whether the cloud-storage entry is shown comes from the device record in FList; for a
        // null device record, the result depends on enableShowCloudPlayback.
        DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(did);
        boolean enableShowCloud = FList.getInstance().enableShowCloudPlayback(deviceInfoById);

        if (enableShowCloud) {
            // 显示云存
            portraitView.setCloudEnable(true);
        } else {
            portraitView.setCloudEnable(false);
        }

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Fills playbackParam from the stored login and device info and sets the search range to
     * today. It is called again by reStartPlayback, so it reuses an existing param object and
     * clears its monitor list instead of creating a new one.
     */
    protected void initParam() {
        String username = session.getString("username", "");
        long userId = session.getLong(username + "_userId", -1);
        // Read into a local variable that shadows the field of the same name; only the local
        // reaches playbackParam.
        boolean isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
            // Clearing before the adds keeps the list at exactly the six monitors below when this
            // runs again after a restart; without it, each restart would append another six.
            playbackParam.monitorList.clear();
        }
        playbackParam.mContext = FivePlaybackActivity.this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        // The list order is first, first faker, second, second faker, three, three faker; the
        // controller and views may rely on these positions.
        playbackParam.monitor = playbackMonitor.getMonitorFirst();
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirst());
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirstFaker());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecond());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecondFaker());
        playbackParam.monitorList.add(playbackMonitor.getMonitorThree());
        playbackParam.monitorList.add(playbackMonitor.getMonitorThreeFaker());

        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = isDefaultBackVoice;

        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;

        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1);
        }

        // Playback starts ten minutes before now. Calendar is lenient, so a negative minute rolls
        // back the hour, e.g. 14:03 becomes 13:53.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
        playbackParam.startRecordTime = calendar.getTimeInMillis();
        // At 00:05, going back ten minutes gives 23:55 of the previous day, which is before
        // startTime, so it is clamped to today's 00:00.
        if (playbackParam.startRecordTime < playbackParam.startTime) { // 避免跨到前一天的录像数据
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        // The end is the end of today, taken from a new System.currentTimeMillis() reading rather
        // than from endTime.
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
    }

    /**
     * Hides the portrait container, shows the landscape one in full screen and switches the
     * monitor layout; onConfigurationChanged calls it, not the orientation request.
     */
    private void showLand(){
        MyApplication.showOrHideFullScreen(this, true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();
        playbackMonitor.landscape();

    }

    private void showPortraitView(){
        MyApplication.showOrHideFullScreen(this, false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);
        portraitView.showPlaybackView();
        playbackMonitor.portrait();
    }

    /**
     * Builds both views before the controller so any callback the controller fires, even during
     * start, finds portraitView and landView ready.
     */
    private void initData() {
        initPortraitView();
        initLandView();

        recordController = new FiveRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();

        calendar = Calendar.getInstance();
        // For a phone at UTC+8 with no daylight saving, gaps is 28,800,000 ms, so the offset is
        // -28,800,000; a frame at 1,700,028,800 s then maps to 1,700,000,000,000 ms.
        int gaps = calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET);
        m_timezoneOffset = - gaps;
    }

    protected void initPortraitView() {
        portraitView = new FivePlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        // Both views are told whether the device is low-power, which changes how their timelines
        // behave.
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    protected void initLandView() {
        landView = new RealTriocularPlaybackLandView(mContext, fl_land, rlMonitorContent);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(onViewCallback);
        landView.build();
        landView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    /**
     * Receives results from FiveRecordController. Several of these callbacks touch views directly,
     * while onRecordListRemoteFile and part of showSdCardTips post to the UI thread.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void init4gLimit(int time) {
            // The limit is in minutes; a value of zero or less means no preview timer is started.
            super.init4gLimit(time);
            previewLiveTime = time;
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }

        @Override
        public void onQuerySDListOver() {
            // Called when the SD list query finishes; the cloud popup is offered only on the first
            // such call, because handleCloudPop then clears firstSDPlayback.
            handleCloudPop();
        }

        @Override
        public void startRecord(int type, boolean isRecord) {
            curType = type;
            LogUtils.e("TAG","startRecord : type:"+type+"  isBoth"+isRecord);
            portraitView.showObsOrSdcardRecord(type, isRecord);
            // Each start of recording of a type is followed by a request for that type's
            // recordings of the current day, which comes back in onRecordListRemoteFile.
            recordController.getRecordInfoByDay(type);
        }

        @Override
        public void onRecordListRemoteFile(int type, List<RemoteFile> list) {
            curType = type;
            runOnUiThread(() -> {
                // The controller is set to null in onDestroy, so a list that arrives after the
                // activity is destroyed is dropped here.
                if (recordController == null)
                    return;
                // showSdCardTips hides the monitor area when it shows an error; a list coming in
                // makes it visible again.
                if (rlMonitorContent.getVisibility() == View.GONE) {
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }
                portraitView.setTimeLineView(list);
                landView.setTimeLineView(list);
                // Type 3265 with an empty list asks the controller for disk state, whose result
                // can lead to showSdCardTips. Any other type with an empty list goes to
                // showOpenOBS(2993), which switches to 3266 and shows cloud tip 0.
                if (type == 3265) {
                    if(null != list && !list.isEmpty()){
                        recordController.startPlayback(type);
                    }else{
                        recordController.getDisk();
                    }
                } else {
                    if(null != list && !list.isEmpty()){
                        recordController.startPlayback(type);
                    }else {
                        recordCallback.showOpenOBS(2993);
                    }
                }
            });
        }

        @Override
        public void onPlaybackSeek(boolean isSuccess) {
            dismissCommonDialog();

            // Only a successful seek clears isPlaybackSeek and lets frames move the timeline
            // again; after a failed seek the flag stays set until onTimeLineMove changes it.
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

            // The cloud popup and the 4G preview timer are handled here only for type 3265;
            // createPreviewTimer ignores the call if a timer is already scheduled.
            if (type == 3265) {
                handleCloudPop();
                if (previewLiveTime > 0) {
                    createPreviewTimer();
                }
            }
        }

        @Override
        public void takePictureSuccess(Bitmap bitmap) {
            portraitView.takePictureSuccess(bitmap);
        }

        @Override
        public void updateCalendar(int year, int month, List<Integer> monthRecordList) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year, month, monthRecordList);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean isSuccess, int playbackSpeedResult) {
            dismissCommonDialog();
            // When the speed change fails, the reported speed is mapped before the view is
            // updated: 1 becomes 8, 4 becomes 1, and any other value becomes 4.
            if (!isSuccess) {
                if (playbackSpeedResult == 1) {
                    playbackSpeedResult = 8;
                } else if (playbackSpeedResult == 4) {
                    playbackSpeedResult = 1;
                } else {
                    playbackSpeedResult = 4;
                }
            }
            portraitView.updatePlaybackSpeed(playbackSpeedResult);
        }

        @Override
        public void showOpenOBS(int tips) {
            // Switches to type 3266 whatever the tip code is. Codes 2993, 605 and 606 show tips 0,
            // 1 and 3; any other code shows no tip but still switches.
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(3266, true);
            switch (tips) {
                case 2993: // 存储无录像时，提示在云存回放打开obs
                    portraitView.showObsTips(0);
                    break;
                case 605:
                    portraitView.showObsTips(1);
                    break;
                case 606:
                    portraitView.showObsTips(3);
                    break;
            }
            LogUtils.e("TAG","showOpenOBS  "+tips);
        }

        @Override
        public void showSdCardTips(int tips) {
            curType = 3265;
            // The monitors are unregistered before the message is chosen, so playback stops
            // whether or not a message is shown.
            recordController.unRegisterMonitor();

            dismissCommonDialog();
            String errorTips = "";
            switch (tips) {
                case 2993: // 存储无录像
                    errorTips = getResources().getString(R.string.playback_sd_no_video);
                    break;
                case 2994:
                    errorTips = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2995:
                    errorTips = getResources().getString(R.string.playback_sd_exception);
                    break;
                case 2997:
                    errorTips = mContext.getString(R.string.error_other_record_failed);
                    break;
            }
            // The message is copied into a final local so the posted Runnable can read it. For a
            // code not listed above it stays empty, the monitor area stays visible and no tip is
            // shown.
            String finalMsg = errorTips;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(finalMsg)) {
                        rlMonitorContent.setVisibility(View.GONE);
                    }
                }
            });
            if (!TextUtils.isEmpty(errorTips)) {
                portraitView.showSdcardTips(errorTips);
                landView.showSdcardTips(errorTips);
            }
            LogUtils.e("TAG","showSdCardTips  "+tips);
        }

        @Override
        public void onFailed(int errCode) {//初始化出错
            // Any failure tears down the controller. Only codes 2722, 2725 and 2726 also show a
            // connection-failed toast and close the screen; other codes only log.
            if (recordController != null) {
                recordController.onDestroy();
                recordController.unRegisterMonitor();
            }
            dismissCommonDialog();
            LogUtils.e("TAG","onFailed  "+errCode);
            switch (errCode) {
                case 2722:
                case 2725:
                case 2726:
                    ToastUtil.showToast(getString(R.string.device_connect_failed));
                    finish();
                    break;
            }
        }
    };

    /**
     * 相关回调
     */
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {
        @Override
        public void selectRecordType(int selectRecordType) {
            showCommonDialog();
            recordController.selectRecordType(selectRecordType);
        }

        @Override
        public void setPlaybackSpeed(int playbackSpeed) {
            // The last frame position goes with the new speed, so the speed change uses the
            // current playback time.
            recordController.setPlaybackSpeed(playbackSpeed, middleTimeLong);
        }

        @Override
        public void downloadRecord() {
            // When storage permission is missing, setCanJumpMainByPause(false) is called before
            // the download request.
            if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                setCanJumpMainByPause(false);
            }
            recordController.downloadRecord();
        }

        @Override
        public void takePhoto() {
            takeCapture();
        }

        @Override
        public void selectTime(long startTime, long endTime, long startRecordTime, long endRecordTime) {
            showCommonDialog();
            recordController.selectTime(startTime, endTime, startRecordTime, endRecordTime);
            // Any new time range restarts at normal speed, and the portrait view is updated to
            // show x1.
            playbackParam.playbackSpeed = 1;
            portraitView.updatePlaybackSpeed(playbackParam.playbackSpeed);
        }

        @Override
        public void changePortraitOrLand(int type) {
            // Type 1 asks for portrait and any other value asks for landscape; the layout itself
            // changes in onConfigurationChanged when the rotation happens.
            if (type == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onOpenRecord(boolean isOpenRecord) {
            recordController.openRecord();
        }

        @Override
        public void onPlaybackSeek(long recordTime) {
            showCommonDialog();
            // Marks a seek in progress and stops frame-driven timeline scrolling for 2500 ms,
            // posted on the command handler; isPlaybackSeek is cleared later by a successful
            // onPlaybackSeek.
            isPlaybackSeek = true;
            canScrollByObsSeek = false;
            // 2.5秒内不随回放时间滚动时间轴
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek = true;
                }
            }, 2500);
            recordController.playbackSeek(recordTime);
        }

        @Override
        public void onTimeLineMove(boolean isTouch) {
            isPlaybackSeek = isTouch;
        }

        @Override
        public void gotoDualObs() {
            super.gotoDualObs();
            // Setting isNeedClose makes onPause tear down the controller and monitors when this
            // screen leaves for the cloud playback screen.
            if (playbackParam != null) {
                playbackParam.isNeedClose = true;
            }
            Intent intent = new Intent(mContext,
                    CommonUtils.getCloudPlaybackClass(playbackParam.deviceInfo));
            intent.putExtra("did", playbackParam.did);
            intent.putExtra("isPlayBack", true);
            playbackParam.mContext.startActivity(intent);
            finish();
            CommonUtils.getInstance().isSdcardSelected = false;
        }

        @Override
        public void onRecordChange(int type) { // 切换录像类型
            showCommonDialog();
            playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
            playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
            playbackParam.startRecordTime = calendar.getTimeInMillis();
            if (playbackParam.startRecordTime < playbackParam.startTime) { // 避免跨到前一天的录像数据
                playbackParam.startRecordTime = playbackParam.startTime;
            }
            playbackParam.playbackSpeed = 1;
            portraitView.updateView();
            recordController.onRecordChange(type);

            // 切换到OBS录像时，关闭云存弹窗
            if (type == 3266) {
                if (cloudAdPop != null && cloudAdPop.isShowing()) {
                    cloudAdPop.dismiss();
                }
            }
        }

        @Override
        public void controlPlay() {
            // The controller returns the resulting play state, which both views show against the
            // current record type.
            boolean controlPlay = recordController.controlPlay();
            portraitView.playbackStart(curType, controlPlay);
            landView.playbackStart(curType, controlPlay);
        }

        @Override
        public void takePhotoClick() {
            // Result 200 also makes an upper screen finish, as seen for
            // REQUEST_CODE_CLOUD_PLAYBACK below.
            setResult(200);
            finish();
        }

        @Override
        public void isOpenSound(boolean isOpenSound) {
            // The views show the sound state that the controller reports, which may differ from
            // what was asked for.
            boolean openSound = recordController.changeSound(isOpenSound);
            landView.openSound(openSound);
            portraitView.openSound(openSound);
        }

        @Override
        public void onFinishActivity(int type) { // 退出当前界面回调
            // Only code 3537 acts. isFinishing is set first so onPause does not tear down the
            // controller a second time.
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
        public void getRecordInfoByMonth(int year, int month) {
            showCommonDialog();
            recordController.searchRecordMonth(year, month);
        }
    };

    @Override
    public void setUpListeners() {
        // A single tap on the video shows or hides the landscape controls.
        playbackMonitor.setCallback(new FivePlaybackMonitor.OnPlaybackMonitorCallback() {
            @Override
            public void onSingleTapUp() {
                landView.showOrHideView();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back in landscape first rotates to portrait; only back in portrait closes the screen,
        // through the same path as the close button.
        if (isLandscape) { // 横屏时先切回竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onViewCallback.onFinishActivity(3537);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied on every configuration change, as rotation can reset it.
        LocalManageUtil.setLocal(this);// 多语言

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }

        if (isLandscape) { // 横屏时全屏显示
            showLand();
        } else {
            showPortraitView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            // A return with no data still resumes playback that was paused for the download
            // screen.
            if(data==null){
                recordController.playbackPause(false);  //点了返回也要恢复播发状态
                return;
            }
            // The cloud screen returns a time in milliseconds as a string. If it is in the day
            // already loaded, playback seeks; otherwise that day is loaded starting at that time.
            String playbackTimeStr = data.getStringExtra("cloud_time");
            if (!TextUtils.isEmpty(playbackTimeStr)) {
                // 对比天数，同一天直接跳转播放，否则重新加载该天录像
                Calendar currentPageCalendar = Calendar.getInstance();
                currentPageCalendar.setTimeInMillis(playbackParam.startTime);

                Calendar jumpCloudCalendar = Calendar.getInstance();
                // Long.parseLong throws NumberFormatException if the extra is not a plain number.
                long playbackTime = Long.parseLong(playbackTimeStr);

                jumpCloudCalendar.setTimeInMillis(playbackTime);

                if (TimeUtils.isSameDay(currentPageCalendar, jumpCloudCalendar)) {
                    // 如果是同一天则直接播放
                    showCommonDialog();
                    recordController.playbackSeek(playbackTime);
                } else { // 如果不是同一天
                    // Searching the whole target day with startRecordTime at the jump time moves
                    // playback to another day; for example, a jump to 09:30 two days earlier loads
                    // that day from 00:00 to its end and starts at 09:30.
                    if (playbackParam != null) {
                        // 将开始和结束时间设置为跳转过来的时间，都按照全天来搜索，这样可以实现跳天的目的
                        showCommonDialog();
                        // 刷新当天
                        playbackParam.startTime = TimeUtils.getDailyStartTime(playbackTime);
                        playbackParam.endTime = TimeUtils.getDailyEndTime(playbackTime);

                        playbackParam.startRecordTime = playbackTime;
                        playbackParam.endRecordTime = playbackParam.endTime;
                        playbackParam.playbackSpeed = 1;
                        portraitView.updateView();//更新画面为x1
                        recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            // The flag is cleared with commit, so it is written before the broadcast; otherwise
            // the next return would act on it again. This screen then closes and the
            // GET_FILE_FRAGMENT broadcast is sent.
            if (session.getBoolean("jump_to_file_management", false)) {
                session.edit().putBoolean("jump_to_file_management", false).commit();
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
                return;
            }

            if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                    RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                    // The remote record's start time is in the device's format and is converted to
                    // milliseconds before the same whole-day reload as for a cloud jump.
                    long remoteStartTime=TimeUtils.formatP6SToMills(remoteRecordBean.startTime);

                    if (playbackParam != null) {
                        // 将开始和结束时间设置为跳转过来的时间，都按照全天来搜索，这样可以实现跳天的目的
                        showCommonDialog();
                        // 刷新当天
                        playbackParam.startTime = TimeUtils.getDailyStartTime(remoteStartTime);
                        playbackParam.endTime = TimeUtils.getDailyEndTime(remoteStartTime);

                        playbackParam.startRecordTime = remoteStartTime;
                        playbackParam.endRecordTime = playbackParam.endTime;
                        playbackParam.playbackSpeed = 1;
                        portraitView.updateView();//更新画面为x1
                        recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CLOUD_PLAYBACK) { // 从云存页面直接退过来的，需要直接关闭自己
            // Only result 200 is passed on; any other result from cloud playback leaves this
            // screen open.
            if (resultCode == 200) {
                setResult(200);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From now on, cloud popups are shown without delay.
        enableCloudPop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reStartPlayback();
    }

    /**
     * Runs when the activity comes back from being stopped. It rebuilds playbackParam and passes
     * it to both views and the controller, then restarts the controller, so playback restarts at
     * today's last ten minutes rather than where it stopped.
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
                // The fakers are set up again because onPause may have released the small faker.
                playbackMonitor.initFakerMonitor();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Teardown on pause happens only when leaving for cloud playback, which sets isNeedClose;
        // a normal close sets isFinishing and has already released everything.
        if (isFinishing || recordController == null || playbackParam == null
                || !playbackParam.isNeedClose) {
            return;
        }
        recordController.onDestroy();
        recordController.unRegisterMonitor();
        if (playbackMonitor != null) {
            playbackMonitor.releaseSmallFaker();
        }
        canclePreveiwTimer();
    }

    @Override
    protected void onDestroy() {
        // Brightness -1 undoes the full brightness set in initParam for devices with
        // AutoHighBright.
        CommonUtils.setWindowBrightness(this, -1);
        super.onDestroy();
        DeviceInfo deviceInfoById = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfoById != null && deviceInfoById.isLowPower) {
            // For a low-power device, the connection is closed unless the caller passed
            // INTENT_RECONN_LOW_POWER as true.
            if (!getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false)) {
                recordController.destroyLowPowerConn();
            }
        }

        // The param and controller are set to null, so late callbacks that check for null, such as
        // onRecordListRemoteFile, stop.
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
    }

    /**
     * Works only when all three visible monitors have a YUV frame; otherwise nothing happens.
     * Bitmaps are built and saved on a new thread after storage permission is granted.
     */
    private void takeCapture() {
        if (mMonitorLarge.getMonitor().m_yuvDatas != null && mMonitorSmall.getMonitor().m_yuvDatas != null && mMonitorThree.getMonitor().m_yuvDatas != null) {
            PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean isAllSuccess) {
                    if (isAllSuccess) {
                        new Thread(() -> {
                            Bitmap endBitmap = getBitmapFromMonitor(mMonitorLarge.getMonitor());
                            Bitmap secondBitmap = getBitmapFromMonitor(mMonitorSmall.getMonitor());
                            Bitmap threeBitmap = getBitmapFromMonitor(mMonitorThree.getMonitor());
                            if (endBitmap != null && secondBitmap != null && threeBitmap != null) {
                                // The second and third monitors are each split into a right and a
                                // left half, and each half is saved as its own image.
                                Bitmap secondRightBitmap = BitmapUtils.clipRightBitmap(secondBitmap);
                                Bitmap secondLeftBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitorSmall.getMonitor()));
                                Bitmap threeRightBitmap = BitmapUtils.clipRightBitmap(threeBitmap);
                                Bitmap threeLeftBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitorThree.getMonitor()));
                                // The popup with the first monitor's image is shown only if that
                                // first image was saved.
                                if (MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMonitor().getMchannel(), endBitmap, playbackParam.deviceInfo.getNickName())) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DualLiveCapturePopupWindow liveCapturePopupWindow = new DualLiveCapturePopupWindow(mContext, endBitmap);
                                            liveCapturePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
                                            liveCapturePopupWindow.setOnViewClickListener(() -> {
                                                liveCapturePopupWindow.dismiss();
                                                clickImage();
                                            });
                                        }
                                    });
                                    showToast(R.string.tips_snapshot_ok);
                                } else {
                                    showToast(R.string.tips_snapshot_failed);
                                }
                                // The halves are saved under channel numbers from the monitors'
                                // own channels: second right and left at its channel and +1, third
                                // right and left at its channel +2 and +3.
                                MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMonitor().getMchannel(), secondRightBitmap, playbackParam.deviceInfo.getNickName());
                                MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMonitor().getMchannel() + 1, secondLeftBitmap, playbackParam.deviceInfo.getNickName());
                                MediaManager.saveScreenShot(mContext, did, mMonitorThree.getMonitor().getMchannel() + 2, threeRightBitmap, playbackParam.deviceInfo.getNickName());
                                MediaManager.saveScreenShot(mContext, did, mMonitorThree.getMonitor().getMchannel() + 3, threeLeftBitmap, playbackParam.deviceInfo.getNickName());
                                showToast(R.string.tips_snapshot_ok);
                            }
                        }).start();
                    }
                }
            });

        }
    }

    protected void clickImage() {
        Intent intent = new Intent(mContext, AlbumActivity.class);
        startActivity(intent);
    }

    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        // Converts the monitor's latest YUV buffer at its current width and height; m_yuvDatas was
        // checked in takeCapture.
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, (monitor.m_height));
    }

    /**
     * Only updateMoreDataAVInfoDate has a body; the other callbacks do nothing here.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String clientID, int channel, int tag, int info, String date) {
        }

        @Override
        public void updateMoreVFrame(String clientID, int channel, Bitmap bmp) {

        }

        @Override
        public void updateMoreYUVFrame(String clientID, int channel, byte[] videoBuffer, int width, int height, int frameIndex, String date) {

        }

        @Override
        public void updateMoreDataAVInfo(String clientID, int channel, byte[] data, int nSampbit, int nSamprate, int nChannel, int nAcdFormat, int nTimeStamp, int nDataFormat) {

        }

        @Override
        public void updateMoreDataAVInfoDate(String clientID, int channel, int frameIndex, byte frameTag) {
            // Frame times are ignored while the user touches either timeline, while a seek is in
            // progress, or during the 2.5 seconds after a seek.
            if (!portraitView.isTouching() && !landView.isTouching() && !isPlaybackSeek && canScrollByObsSeek) {
                // The per-channel time overlays are updated only for non-cloud playback, and only
                // when the frame second changes, with the time adjusted by the zone offset.
                if (!playbackParam.isObsPlayback && channel == 0) {
                    if (osdSec0 != frameIndex) {
                        osdSec0 = frameIndex;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String s = TimeUtils.long2String((long) frameIndex * 1000 + m_timezoneOffset);// 时区调整
                                playbackMonitor.setOneOSD(s);
                            }
                        });
                    }
                } else if (!playbackParam.isObsPlayback && channel == 1) {
                    if (osdSec1 != frameIndex) {
                        osdSec1 = frameIndex;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String s = TimeUtils.long2String((long) frameIndex * 1000 + m_timezoneOffset);// 时区调整
                                playbackMonitor.setSecondOSD(s);
                            }
                        });
                    }
                } else if (!playbackParam.isObsPlayback && channel == 2) {
                    if (osdSec2 != frameIndex) {
                        osdSec2 = frameIndex;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String s = TimeUtils.long2String((long) frameIndex * 1000 + m_timezoneOffset);// 时区调整
                                playbackMonitor.setThreeOSD(s);
                            }
                        });
                    }
                }
                // Once channel 0 sends a frame, it is used for the timeline from then on; until
                // then, channel 1 is used.
                if (channel == 0 && mCurChannel > 0) {
                    mCurChannel = 0;
                }
                // Passes only for the timeline channel and only when its frameIndex differs from
                // the last one stored for that channel, so each second moves the timeline at most
                // once.
                if (channel == mCurChannel
                        && (channel != 0 || inMsec0 != frameIndex)
                        && (channel != 1 || inMsec1 != frameIndex)
                        && (channel != 2 || inMsec2 != frameIndex)) {
                    // Cloud playback uses frameIndex seconds as they are; device playback adds the
                    // zone offset, the same as the overlay.
                    if (playbackParam.isObsPlayback) {
                        middleTimeLong = (long) frameIndex * 1000;
                    } else {
                        calendar.setTimeInMillis((long) frameIndex * 1000 + m_timezoneOffset); // 时区调整
                        middleTimeLong = calendar.getTimeInMillis();
                    }
                    // A position past the end of the loaded range is dropped and does not change
                    // startRecordTime or the stored index.
                    if (middleTimeLong > playbackParam.endRecordTime) {
                        return;
                    }
                    // Storing the position lets later steps, such as a speed change or a reload,
                    // start from where playback is now.
                    playbackParam.startRecordTime = middleTimeLong;
                    if (channel == 0) {
                        inMsec0 = frameIndex;
                    } else if (channel == 1) {
                        inMsec1 = frameIndex;
                    } else if (channel == 2) {
                        inMsec2 = frameIndex;
                    }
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
            }
        }

    };

    /**
     * 显示云存弹窗
     */
    protected void handleCloudPop() {
        // Offers the cloud popup only on the first call, and only if the device supports cloud
        // storage and allows buying it during playback; firstSDPlayback is cleared whether or not
        // it was shown.
        if (firstSDPlayback &&
                DeviceUtils.getSupportCloud(playbackParam.deviceInfo)
                && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) { // 如果支持云存
            // Before the first onResume, enableCloudPop is false, so the popup is shown with a
            // delay.
            showCloudPop(!enableCloudPop, playbackParam.deviceInfo.getDid());
        }
        firstSDPlayback = false;
    }

    /**
     * 显示云存弹窗，同一设备一分钟内只弹一次
     *
     * @param isDelay 是否延时显示
     */
    private void showCloudPop(boolean isDelay, String deviceId) {
        long nowClickTime = System.currentTimeMillis();
        // The last show time is stored per device in preferences. If the popup was shown at
        // 10:00:00, a call at 10:00:45 returns here and one at 10:01:01 shows it again; the time
        // is stored before showing.
        if (System.currentTimeMillis() - session.getLong("KEY_CLOUD_POP" + deviceId, 0) < 60000L) {
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP" + deviceId, nowClickTime).apply();

        cloudAdPop = new CloudAdPopupWindow(this, fl_portait, deviceId);
        cloudAdPop.show(isDelay);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                jumpObsNotPlaySD = true; // 从云存过渡页返回后不继续播放SD卡
                Intent intent = new Intent(FivePlaybackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_NEXT", 0);
                // The cloud page opens with request code 999, which onActivityResult does not
                // handle.
                startActivityForResult(intent, 999);
            }
        });
    }

    private int previewLiveTime = 0; // 4g 预览时间限制（分钟）
    private Timer previewTimer; // 预览计时器
    private boolean enableTimer = true; // 使能预览计时器定时启动功能

    /**
     * enableTimer makes repeated calls schedule only one timer; it is set back to true by
     * canclePreveiwTimer and when the limit is reached.
     */
    private void createPreviewTimer() {
        if (enableTimer) {
            enableTimer = false;

            if (previewTimer != null) {
                previewTimer.cancel();
            }
            previewTimer = new Timer();

            // The limit is in minutes, so 5 gives 5 * 60 * 1000 = 300,000 ms; the task runs on the
            // Timer's own thread.
            previewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    on4gPlayLimitTime();
                }
            }, previewLiveTime * 60 * 1000);
        }
    }

    /**
     * When no timer was ever created, enableTimer is left as it is.
     */
    private void canclePreveiwTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;// 可以重启定时器定时
        }
    }

    /**
     * 预览到达时间上限
     */
    private void on4gPlayLimitTime() {
        // Runs on the timer thread, so the dialog is posted to the UI thread. Playback is released
        // with releaseWithoutUnReg, not the onDestroy and unRegisterMonitor pair used elsewhere.
        enableTimer = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show4gLimitDialog();
            }
        });
        recordController.releaseWithoutUnReg();
    }

    /**
     * 重新开启回放
     */
    private void on4gPlayAgain() {
        // The controller reopens playback with the same callback, so results come back through
        // recordCallback again.
        recordController.reOpenPlayback(recordCallback);

    }

    /**
     * 显示4G时间限制弹窗
     */
    private void show4gLimitDialog() {
        // The dialog can only be closed with its two buttons: back closes all activities through
        // ActivityCollector.finishAll2, and continue reopens playback.
        final CustomDialogFullScreen customDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
        customDialog.setCanceledOnTouchOutside(false);// 触摸非下空间是否可以关闭
        customDialog.setCancelable(false);// 禁止触摸和返回键关闭弹窗
        customDialog.show();

        TextView textView1 = customDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView textView2 = customDialog.findViewById(R.id.dialog_4g_limit_goon);

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCollector.finishAll2();
                customDialog.dismiss();
            }
        });

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                on4gPlayAgain();// 继续观看，重新打开回放
            }
        });
    }
}
