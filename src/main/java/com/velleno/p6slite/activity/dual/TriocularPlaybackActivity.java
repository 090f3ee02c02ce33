/*
 * Plays back recordings from one device on a two-surface monitor and keeps a portrait view, a
 * landscape view and a DualRecordController in step through shared PlaybackParam state. Setup
 * builds the param, then both views and the controller; the controller reports through
 * recordCallback, and user actions come back through onViewCallback. Frame-time reports from the
 * player move the timelines and an on-screen time label unless the user is dragging or a seek is
 * pending. The activity also saves snapshots from both surfaces, rate-limits a cloud advert popup,
 * and can stop playback after a timed limit with a dialog to continue.
 */
package com.velleno.p6slite.activity.dual;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import com.velleno.p6slite.activity.controller.playback.record.DualRecordController;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.activity.dual.view.DualPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.DualPlaybackPortraitView;
import com.velleno.p6slite.activity.dual.view.TriocularPlaybackMonitor;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.POWER_MANAGEMENT;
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
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state is split between fields here and playbackParam, which the views and controller also
 * read and write. Lifecycle callbacks tear down or rebuild that shared state, and several paths
 * rely on onDestroy nulling playbackParam and recordController.
 */
public class TriocularPlaybackActivity extends LowPowerBase2Activity {

    /**
     * Default preferences. They supply the user id and the default back-voice flag, store
     * per-device cloud popup timestamps, and carry the jump_to_file_management flag.
     */
    private SharedPreferences session;

    protected TriocularPlaybackMonitor playbackMonitor;
    private TextView llReopenStreamTv;
    private View llReopenStream;

    private CloudAdPopupWindow cloudAdPop;
    private Calendar calendar;
    /**
     * Milliseconds to add to device UTC seconds to get the value shown on the timeline, set once
     * in initData as the negated zone plus DST offset. For a zone eight hours ahead with no DST it
     * is -28,800,000.
     */
    private int m_timezoneOffset;
    /**
     * The hex literal equals 1002, which keeps it distinct from the 1004 and 1005 request codes
     * and from the 999 used for the advert page.
     */
    public final static int REQUEST_CODE_RECORD_DOWNLOAD = 0x3EA;

    public final static int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;

    public final static int REQUEST_CODE_CLOUD_PLAYBACK = 1005;

    protected DualPlaybackPortraitView portraitView;
    protected DualPlaybackLandView landView;
    protected PlaybackParam playbackParam;
    protected DualRecordController recordController;
    private boolean isDefaultBackVoice = false;
    /**
     * While true, updateMoreDataAVInfoDate ignores frame times. A seek request or a timeline move
     * sets it; a successful seek or a timeline release clears it.
     */
    private boolean isPlaybackSeek = false;
    private boolean canScrollByObsSeek = true;//控制是否允许通过obs下半区回调更新用户滑动条
    protected RelativeLayout rlMonitorContent;
    private Monitor mMonitorLarge;
    private Monitor mMonitorSmall;
    protected String did;
    /**
     * Device second last applied to the timeline, so repeated reports of the same second are
     * skipped.
     */
    private long inMsec = 0;
    /**
     * Device second last written to the OSD label, used the same way for channel 1 reports.
     */
    private long osdSec = 0;
    /**
     * Starts at 1 and latches to 0 the first time a channel 0 report arrives. From then on only
     * channel 0 drives the timeline.
     */
    private long mCurChannel = 1;
    /**
     * Current playback position in milliseconds, taken from frame-time reports. It becomes the
     * resume point for speed changes and playback-mode switches.
     */
    private long middleTimeLong = 0;
    /**
     * Record type most recently reported by the controller. controlPlay uses it to redraw both
     * views; it starts at 3266, the same value showOpenOBS assigns.
     */
    private int curType = 3266;
    /**
     * Set by onFinishActivity before it tears down the controller, so onPause does not try to tear
     * down again.
     */
    private boolean isFinishing = false;
    /**
     * Mirrors the last configuration orientation. onBackPressed uses it to leave landscape before
     * finishing.
     */
    private boolean isLandscape = false;
    protected FrameLayout fl_land;
    protected FrameLayout fl_portait;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_triocular_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this).statusBarColor(R.color.liveview_title_bg).init();

        hideCommonTitle();
        setRootBackground(R.color.live_title_color);
        session = PreferenceManager.getDefaultSharedPreferences(this);

        this.did = getIntent().getStringExtra("did");
        // Defaults to 0 when the extra is absent. onPowerCfg can later replace this value with the
        // device's reported setting.
        isSupportAOVPopWindow = getIntent().getIntExtra("isSupportAOVPopWindow", 0);
        rlMonitorContent = findViewById(R.id.rl_monitor_content);
        playbackMonitor = findViewById(R.id.playback_monitor);
        playbackMonitor.setmDid(did);
        mMonitorLarge = findViewById(R.id.monitor_first);
        mMonitorSmall = findViewById(R.id.monitor_second);
        fl_portait = findViewById(R.id.fl_portait);
        fl_land = findViewById(R.id.fl_land);
        initParam();
        initData();
        showCommonDialog(true);
        showPortraitView();
        // Uses playbackParam.did, so it must follow initParam.
        new AdsPlaybackManager(this, playbackParam.did).init();

        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        portraitView.setCloudEnable(FList.getInstance().enableShowCloudPlayback(deviceInfo));
        // Keeps the screen on for the life of this window while playback runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
    }

    protected void initParam() {

        String username = session.getString("username", "");
        long userId = session.getLong(username + "_userId", -1);
        // This local reads the preference and reaches playbackParam; the field of the same name is
        // not touched.
        boolean isDefaultBackVoice = session.getBoolean("default_back_voice", false);

        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
            // On reuse the old monitors are cleared so initMonitorList does not add a second pair.
            playbackParam.monitorList.clear();
        }
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        playbackParam.monitor = playbackMonitor.getMonitorFirst();
        initMonitorList();
        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = isDefaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;

        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.AutoHighBright) {
            // Full brightness is applied only for devices with AutoHighBright. onDestroy resets
            // brightness with -1f for every device.
            CommonUtils.setWindowBrightness(this, 1.0f);
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so a negative minute rolls back across the hour or day. At 00:05
        // this gives 23:55 of the previous day, which the check below clamps to today's 00:00.
        c.set(Calendar.MINUTE, (c.get(Calendar.MINUTE) - 10));
        playbackParam.startRecordTime = c.getTimeInMillis();
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;

    }

    protected void initMonitorList() {
        // Order matters: the first monitor is also playbackParam.monitor, and the second follows
        // it. Subclasses may override this to supply a different list.
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirst());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecond());
    }

    private void showLand() {
        // Hides the portrait container and shows the landscape one. The shared monitor is then
        // told to lay itself out for landscape.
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
        // Both views must exist before the controller starts, because the controller's first
        // callbacks update them. The controller is wired with its callback and param before build
        // and start.
        initPortraitView();
        initLandView();
        recordController = getRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        calendar = Calendar.getInstance();
        // Computed once here from the current zone and DST state. Every later OSD, timeline and
        // seek conversion reuses this value.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));//时区
    }

    protected DualRecordController getRecordController() {
        // Factory hook so subclasses can supply another DualRecordController.
        return new DualRecordController();
    }

    protected void initPortraitView() {
        // Both views share rlMonitorContent and onViewCallback, so either view's controls reach
        // the same handlers. The low-power flag adjusts each view's timeline.
        portraitView = new DualPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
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

    private RecordCallback recordCallback = new RecordCallback() {
        // Receives results from the controller and pushes them into both views. Several handlers
        // also update curType, so it always names the type of the latest report.
        @Override
        public void init4gLimit(int minute) {
            super.init4gLimit(minute);
            super.init4gLimit(minute);
            // Minutes of playback allowed before on4gPlayLimitTime stops it. A value of 0 or less
            // starts no timer.
            previewLiveTime = minute;
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }

        @Override
        public void onQuerySDListOver() {
            // handleCloudPop shows the popup at most once per activity, so later list queries do
            // nothing here.
            handleCloudPop();
        }

        @Override
        public void startRecord(int type, boolean remainStartRecord) {
            curType = type;
            LogUtils.e("TAG", "startRecord : type:" + type + "  isBoth" + remainStartRecord);
            // Switches the portrait view to the reported type, then asks the controller for that
            // day's record list. The answer arrives in onRecordListRemoteFile.
            portraitView.showObsOrSdcardRecord(type, remainStartRecord);

            recordController.getRecordInfoByDay(type);
        }

        @Override
        public void onRecordListRemoteFile(final int type, final List<RemoteFile> list) {
            curType = type;
            // Runs on the UI thread. The null check covers a list arriving after onDestroy has
            // cleared recordController.
            runOnUiThread(() -> {
                if (recordController == null) {
                    return;
                }

                if (rlMonitorContent.getVisibility() == View.GONE) {
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }

                portraitView.setTimeLineView(list);
                landView.setTimeLineView(list);
                // For type 3265, an empty list triggers a disk query. A non-empty list sets the
                // AOV mode for the device family, then starts playback. For any other type, an
                // empty list goes to showOpenOBS(2993), which shows tips variant 0.
                if (type == 3265) {
                    if (list == null || list.isEmpty()) {
                        recordController.getDisk();
                    } else {
                        if (playbackParam != null && playbackParam.deviceInfo.isAOV
                                && !DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)
                                && !DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)) {
                            // Passes the portrait view's current mode for AOV devices outside the
                            // two named families.
                            DevicesManage.getInstance().setAov(portraitView.curMode);
                        }

                        if ((DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)
                                || DeviceUtils.isXS5HDevice(playbackParam.deviceInfo))
                                && isSupportAOVPopWindow == 1) {
                            DevicesManage.getInstance().setAov(4); //每次视频播放前设置一遍
                        }
                        recordController.startPlayback(type);
                    }
                } else {
                    if (list == null || list.isEmpty()) {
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
            // Subclass hook, called after both views have been updated.
            playbackStartCallback();

            // The cloud popup and the time-limit timer are handled only for type 3265. The timer
            // call is a no-op while one is already armed.
            if (type == 3265) {
                handleCloudPop();
                if (previewLiveTime > 0) {
                    createPreviewTimer();

                }
            }
        }

        @Override
        public void takePictureSuccess(Bitmap bp) {
            portraitView.takePictureSuccess(bp);
        }

        @Override
        public void updateCalendar(int year, int month, List<Integer> list) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year, month, list);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean isSuccess, int speed) {
            dismissCommonDialog();
            if (!isSuccess) {
                if (speed == 1) {
                    speed = 8;
                } else if (speed == 4) {
                    speed = 1;
                } else {
                    speed = 4;
                }

            }
            portraitView.updatePlaybackSpeed(speed);

        }

        @Override
        public void showOpenOBS(int type) {
            // Always forces type 3266, whatever was playing. Codes 2993, 605 and 606 select tips
            // variants 0, 1 and 3; any other code changes no tips.
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(3266, true);

            switch (type) {
                case 2993:
                    portraitView.showObsTips(0);
                    break;
                case 605:
                    portraitView.showObsTips(1);
                    break;
                case 606:
                    portraitView.showObsTips(3);
                    break;
            }
            LogUtils.e("TAG", "showOpenOBS  " + type);
        }


        @Override
        public void showSdCardTips(int type) {
            // Switches to type 3265 and unregisters the monitor. An unknown code leaves msg empty,
            // so the monitor area stays visible and both views get an empty tip.
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();

            String msg = "";
            switch (type) {
                case 2994:
                    msg = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2993:
                    msg = getResources().getString(R.string.playback_sd_no_video);
                    break;
                case 2995:
                    msg = getResources().getString(R.string.playback_sd_exception);
                    break;
                case 2997:
                    msg = mContext.getString(R.string.error_other_record_failed);
                    break;
            }

            String finalMsg = msg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(finalMsg)) {
                        rlMonitorContent.setVisibility(View.GONE);
                    }
                }
            });
            portraitView.showSdcardTips(msg);
            landView.showSdcardTips(msg);
            LogUtils.e("TAG", "showSdCardTips  " + type);
        }

        @Override
        public void onFailed(int errCode) {
            // Tears down the controller for every error code. Only 2722, 2725 and 2726 also show a
            // timeout toast and close the screen; other codes leave the activity open without
            // playback.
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
        public void onPowerCfg(POWER_MANAGEMENT power_cfg) {
            super.onPowerCfg(power_cfg);
            if (power_cfg != null) {
                // Keeps the field and the param copy in step. Later AOV checks read the field,
                // while the controller and views read playbackParam.
                isSupportAOVPopWindow = power_cfg.IsSupportAOVPopWindow;
                playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;
            }
        }

        @Override
        public void showPlaybackMode(int resultValue, int resultCode, int sdId) {
            super.showPlaybackMode(resultValue, resultCode, sdId);
            portraitView.handlePlaybackMode();

        }
    };

    /**
     * Routes user actions from either view to the controller and resets shared playback state
     * where an action starts a new session.
     */
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {
        @Override
        public void onRecordChange(int type) {
            // Resets the window exactly as initParam does, with start ten minutes back clamped to
            // today, and resets speed to 1. It then refreshes the portrait view and switches the
            // controller. Any cloud popup is dismissed for type 3266.
            showCommonDialog();
            playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
            playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.MINUTE, (c.get(Calendar.MINUTE) - 10));
            playbackParam.startRecordTime = c.getTimeInMillis();
            if (playbackParam.startRecordTime < playbackParam.startTime) {
                playbackParam.startRecordTime = playbackParam.startTime;
            }
            playbackParam.playbackSpeed = 1;
            portraitView.updateView();
            recordController.onRecordChange(type);
            if (type == 3266 && cloudAdPop != null && cloudAdPop.isShowing()) {
                cloudAdPop.dismiss();
            }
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
                // When storage permission is missing, the base class flag is cleared before the
                // controller starts the download.
                setCanJumpMainByPause(false);
            }
            recordController.downloadRecord();
        }

        @Override
        public void selectTime(long selectedStartTime, long selectedEndTime, long startRecordTime, long endRecordTime) {
            showCommonDialog();
            // Playback restarts at normal speed for the new range, so the portrait speed label is
            // reset to match.
            recordController.selectTime(selectedStartTime, selectedEndTime, startRecordTime, endRecordTime);
            playbackParam.playbackSpeed = 1;
            portraitView.updatePlaybackSpeed(playbackParam.playbackSpeed);
        }

        @Override
        public void getRecordInfoByMonth(int year, int month) {
            showCommonDialog();
            recordController.searchRecordMonth(year, month);
        }

        @Override
        public void onTimeLineMove(boolean move) {
            // While the user drags the timeline, frame-time updates are suppressed so the timeline
            // does not move under the finger.
            isPlaybackSeek = move;
        }

        @Override
        public void changePortraitOrLand(int itype) {
            // Only the orientation is requested here. The views are swapped in
            // onConfigurationChanged once the system applies it.
            if (itype == 1) {
                //去竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                //去横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void selectRecordType(int type) {
            showCommonDialog();
            recordController.selectRecordType(type);
        }

        @Override
        public void setPlaybackSpeed(int speed) {
            // middleTimeLong gives the controller the current position to keep across the speed
            // change.
            recordController.setPlaybackSpeed(speed, middleTimeLong);
        }

        @Override
        public void controlPlay() {
            // The controller's return value is passed to both views as the playback-start flag, so
            // their play/pause state follows it.
            boolean isPause = recordController.controlPlay();
            portraitView.playbackStart(curType, isPause);
            landView.playbackStart(curType, isPause);
        }

        @Override
        public void changePlaybackMode(int speed) {
            if (speed == 1) {
                if (playbackParam.recordType.equals("ai")) {
                    showCommonDialog();
                    playbackParam.recordType = "all";
                    playbackParam.startRecordTime = middleTimeLong;
                    recordController.changeMode();
                }

                DevicesManage.getInstance().setAov(1);

            } else if (speed == 2) {
                if (playbackParam.recordType.equals("ai")) {
                    showCommonDialog();
                    playbackParam.recordType = "all";
                    playbackParam.startRecordTime = middleTimeLong;
                    recordController.changeMode();
                }
                DevicesManage.getInstance().setAov(2);

            } else if (speed == 3) {
                showCommonDialog();
                playbackParam.recordType = "ai";
                playbackParam.startRecordTime = middleTimeLong;
                recordController.changeMode();
                DevicesManage.getInstance().setAov(3);

            }
        }

        @Override
        public void onFinishActivity(int type) {
            // Only 3537 closes the screen, and onBackPressed sends that value. The controller is
            // released here, and isFinishing makes onPause skip a second teardown.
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
        public void onOpenRecord(boolean remainStartRecord) {
            recordController.openRecord();
        }

        @Override
        public void onPlaybackSeek(long seekTime) {
            // Blocks frame-driven timeline updates until the seek succeeds. canScrollByObsSeek
            // also stays false for 2.5 seconds, so late frames from the old position cannot pull
            // the timeline back.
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
                playbackParam.startRecordTime = seekTime;
            }
            recordController.playbackSeek(seekTime);

            if (DeviceUtils.isAOV(playbackParam.deviceInfo)
                    || ((DeviceUtils.isXS5HDevice(playbackParam.deviceInfo) || DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)) && isSupportAOVPopWindow == 1)) {
                LogUtils.e("back_", "seekTime:" + TimeUtils.formatP6SToString(seekTime));
                // Subtracting the offset reverses the addition done in updateMoreDataAVInfoDate.
                // With an offset of -28,800,000, the device receives seekTime plus eight hours.
                DevicesManage.getInstance().setAovSeekTime(seekTime - m_timezoneOffset);
            }
        }

        @Override
        public void isOpenSound(boolean isOpen) {
            // The views show the controller's result, while the toast names the state the user
            // asked for.
            boolean sucess = recordController.changeSound(isOpen);
            landView.openSound(sucess);
            portraitView.openSound(sucess);
            ToastUtil.showToast(getString(isOpen ? R.string.opensound : R.string.closesound));
        }

        @Override
        public void gotoDualObs() {
            super.gotoDualObs();
            if (playbackParam != null) {
                // isNeedClose makes onPause release the controller and monitors as this screen
                // leaves for the cloud playback screen.
                playbackParam.isNeedClose = true;
            }
            Intent intent = new Intent(mContext, CommonUtils.getCloudPlaybackClass(playbackParam.deviceInfo));
            intent.putExtra("did", playbackParam.did);
            intent.putExtra("isPlayBack", true);
            playbackParam.mContext.startActivity(intent);
            finish();
            CommonUtils.getInstance().isSdcardSelected = false;
        }

    };

    /**
     * Of the player callbacks, only frame-time reports are handled.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String did, int channel, int nVideoWidth, int nVideoHeight, String timeZone) {

        }

        @Override
        public void updateMoreVFrame(String s, int channel, Bitmap bitmap) {

        }

        @Override
        public void updateMoreYUVFrame(String s, int channel, byte[] bytes, int nVideoWidth, int nVideoHeight, int totalFrame, String frameRate) {

        }

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] PcmData, int in_iDataLen, int nData1, int nData2, int nData3, int iVideoRate, int iBitsRate) {

        }


        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
            if (portraitView.isTouching() || landView.isTouching() || isPlaybackSeek || !canScrollByObsSeek) {
                return;
            }
            // Outside OBS playback, channel 1 reports refresh the on-screen time label once per
            // new second.
            if (!playbackParam.isObsPlayback && channel == 1) {
                if (osdSec != in_iMsec) {
                    osdSec = in_iMsec;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The 1000L literal keeps the multiply in long. A seconds value near
                            // 1,700,000,000 times 1000 would overflow an int.
                            long currentTimeMillis = in_iMsec * 1000L;
                            currentTimeMillis += m_timezoneOffset;
                            String osdTime = TimeUtils.long2String(currentTimeMillis);
                            playbackMonitor.setFakerOSD(osdTime);
                        }
                    });
                }
            }

            // After the first channel 0 report, only channel 0 drives the timeline; channel 1
            // still drives the label above.
            if (channel == 0 && mCurChannel > 0) {
                mCurChannel = 0;
            }

            if (channel == mCurChannel) { //云录一个通道上传时间
                if (inMsec == in_iMsec) {
                } else {
                    // OBS playback uses the device milliseconds as they are. Otherwise the zone
                    // offset is added; the Calendar round trip returns the same millisecond value.
                    if (playbackParam.isObsPlayback) {
                        middleTimeLong = in_iMsec * 1000L;
                    } else {
                        long lTimeLong;
                        lTimeLong = in_iMsec * 1000L;
                        calendar.setTimeInMillis(lTimeLong + m_timezoneOffset);
                        middleTimeLong = calendar.getTimeInMillis();
                        playbackParam.startRecordTime = middleTimeLong;
                    }

                    // Positions past endRecordTime are dropped without updating inMsec, so each
                    // such report is checked again.
                    if (middleTimeLong > playbackParam.endRecordTime) {
                    } else {
                        playbackParam.startRecordTime = middleTimeLong;
                        inMsec = in_iMsec;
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
        }
    };

    @Override
    public void setUpListeners() {
        // A single tap on the monitor toggles the landscape controls.
        playbackMonitor.setCallback(new TriocularPlaybackMonitor.OnPlaybackMonitorCallback() {
            @Override
            public void onSingleTapUp() {
                landView.showOrHideView();
            }
        });
    }

    protected void playbackStartCallback() {

    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait. Otherwise it takes the same teardown path
        // as the finish button.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onViewCallback.onFinishActivity(3537);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied before the views are swapped, because configuration changes
        // reach this activity directly.
        LocalManageUtil.setLocal(this);
        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape) {//横屏
            showLand();
        } else { // 竖屏
            showPortraitView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            if (data == null) {
                recordController.playbackPause(false);
                return;
            }
            String timeFomart = data.getStringExtra("cloud_time");
            if (!TextUtils.isEmpty(timeFomart)) {
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(playbackParam.startTime);
                Calendar selectCalendar = Calendar.getInstance();
                final long time = Long.parseLong(timeFomart);
                selectCalendar.setTimeInMillis(time);
                if (TimeUtils.isSameDay(startCalendar, selectCalendar)) {
                    //同一天
                    showCommonDialog();
                    recordController.playbackSeek(time);
                } else {
                    //不同天
                    if (playbackParam != null) {
                        showCommonDialog();
                        playbackParam.startTime = TimeUtils.getDailyStartTime(time);
                        playbackParam.endTime = TimeUtils.getDailyEndTime(time);
                        playbackParam.startRecordTime = time;
                        playbackParam.endRecordTime = playbackParam.endTime;
                        playbackParam.playbackSpeed = 1;
                        portraitView.updateView();
                        recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            // The flag is consumed and cleared, the screen closes, and a GET_FILE_FRAGMENT
            // broadcast is sent. Otherwise a chosen remote record reloads its day from the
            // record's start time.
            if (session.getBoolean("jump_to_file_management", false)) {
                session.edit().putBoolean("jump_to_file_management", false).commit();
                finish();
                Intent jumpIntent = new Intent();
                jumpIntent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(jumpIntent);
            } else {
                if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                    if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                        RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                        final long timeMills = TimeUtils.formatP6SToMills(remoteRecordBean.startTime);
                        if (playbackParam != null) {
                            showCommonDialog();
                            playbackParam.startTime = TimeUtils.getDailyStartTime(timeMills);
                            playbackParam.endTime = TimeUtils.getDailyEndTime(timeMills);
                            playbackParam.startRecordTime = timeMills;
                            playbackParam.endRecordTime = playbackParam.endTime;
                            playbackParam.playbackSpeed = 1;
                            portraitView.updateView();
                            recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                        }
                    }


                }
            }
        } else if (requestCode == 999) {

        } else if (requestCode == REQUEST_CODE_CLOUD_PLAYBACK) {
            // Code 200 from the cloud playback screen is forwarded to this screen's caller.
            if (resultCode == 200) {
                setResult(200);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first resume, handleCloudPop passes canHide as false.
        enableCloudPop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds playback each time the activity returns from the stopped state.
        reStartPlayback();
    }

    protected void reStartPlayback() {
        // Skipped once onDestroy has cleared the controller. initParam refreshes the same
        // PlaybackParam object, which is handed again to both views and the controller before
        // start. The small monitor is re-initialised last.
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
        // Nothing is released here unless gotoDualObs has set isNeedClose, or when
        // onFinishActivity has already torn down.
        if (isFinishing || recordController == null) {
            return;
        }

        if (playbackParam != null && playbackParam.isNeedClose) {
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            if (playbackMonitor != null) {
                playbackMonitor.releaseSmallFaker();
            }
            canclePreveiwTimer();

        }
    }

    @Override
    protected void onDestroy() {
        // -1f resets the window brightness set in initParam.
        CommonUtils.setWindowBrightness(this, -1f);
        super.onDestroy();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo != null) {
            if (deviceInfo.isLowPower) {
                // The low-power connection is kept when the launching intent asked for a low-power
                // reconnect.
                if (!getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false))
                    recordController.destroyLowPowerConn();
            }
        }


        // Clearing these makes later controller callbacks that check for null return early.
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
    }


    /**
     * Needs a YUV frame on both monitors. The conversion and saving run on a new thread. The
     * monitor on channel 0 supplies the full image, and the other frame is split into right and
     * left halves.
     */
    private void takeCapture() {
        if (mMonitorLarge.m_yuvDatas == null || mMonitorSmall.m_yuvDatas == null) {
            return;
        }
        // do take capture
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean hasPermission) {
                if (hasPermission) {
                    new Thread(() -> {
                        Bitmap fullBitmap = null;
                        Bitmap rightBitmap = null;
                        Bitmap leftBitmap = null;
                        if (mMonitorLarge.getMchannel() == 0) {
                            fullBitmap = getBitmapFromMonitor(mMonitorLarge);
                            Bitmap otherBitmap = getBitmapFromMonitor(mMonitorSmall);
                            if (fullBitmap == null || otherBitmap == null) {
                                return;
                            }
                            rightBitmap = BitmapUtils.clipRightBitmap(otherBitmap);
                            leftBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitorSmall));


                        } else {
                            fullBitmap = getBitmapFromMonitor(mMonitorSmall);
                            Bitmap otherBitmap = getBitmapFromMonitor(mMonitorLarge);
                            if (fullBitmap == null || otherBitmap == null) {
                                return;
                            }
                            rightBitmap = BitmapUtils.clipRightBitmap(otherBitmap);
                            leftBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitorLarge));

                        }
                        // Each image is saved under a channel number: the full image under its
                        // monitor's channel, the right half under the other monitor's channel, and
                        // the left half under that channel plus one. With the large monitor on 0
                        // and the small on 1, the images go to channels 0, 1 and 2.
                        if (mMonitorLarge.getMchannel() == 0) {
                            MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMchannel(), fullBitmap, playbackParam.deviceInfo.getNickName());
                            MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), rightBitmap, playbackParam.deviceInfo.getNickName());
                            MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel() + 1, leftBitmap, playbackParam.deviceInfo.getNickName());
                        } else {
                            MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), fullBitmap, playbackParam.deviceInfo.getNickName());
                            MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMchannel(), rightBitmap, playbackParam.deviceInfo.getNickName());
                            MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMchannel() + 1, leftBitmap, playbackParam.deviceInfo.getNickName());
                        }

                        showToast(R.string.tips_snapshot_ok);
                    }).start();
                }
            }
        });
    }

    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        // Converts the monitor's most recent YUV frame using its stored width and height.
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    /**
     * Set when the advert is clicked before the web page opens; left protected for subclasses.
     */
    protected boolean jumpObsNotPlaySD = false;
    private int isSupportAOVPopWindow = 0;

    private boolean enableCloudPop = false;
    private boolean firstSDPlayback = true;

    protected void handleCloudPop() {
        // Only the first call can show the popup, and firstSDPlayback is cleared whether or not it
        // shows. The device must support cloud service and allow buying it during playback.
        if (firstSDPlayback && DeviceUtils.getSupportCloud(playbackParam.deviceInfo)
                && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
            showCloudPop(!enableCloudPop, playbackParam.deviceInfo.getDid());
        }
        firstSDPlayback = false;
    }


    private void showCloudPop(boolean canHide, String did) {
        // Rate-limits the popup to once a minute per device using a preference timestamp. If it
        // was last shown 30 seconds ago, nothing happens. The new timestamp is stored before
        // showing.
        long nowTime = System.currentTimeMillis();
        long spaceTime = System.currentTimeMillis() - session.getLong("KEY_CLOUD_POP" + did, 0);
        if (spaceTime < 60 * 1000) {
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP" + did, nowTime).apply();
        cloudAdPop = new CloudAdPopupWindow(this, fl_portait, did);
        cloudAdPop.show(canHide);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                jumpObsNotPlaySD = true;
                Intent obsIntent = new Intent(TriocularPlaybackActivity.this, ObsOfflineWebviewActivity.class);
                obsIntent.putExtra("did", playbackParam.did);
                obsIntent.putExtra("OBS_NEXT", 0);
                // Opened with request code 999, so the result comes back to onActivityResult.
                startActivityForResult(obsIntent, 999);
            }
        });
    }

    private boolean enableTimer = true;
    private int previewLiveTime = 0;
    private Timer previewTimer;

    /**
     * enableTimer allows only one armed timer until it fires or is cancelled. The delay converts
     * minutes to milliseconds, so 5 minutes becomes 300,000 ms.
     */
    private void createPreviewTimer() {
        if (!enableTimer) {
            return;
        }
        enableTimer = false;
        if (previewTimer != null) {
            previewTimer.cancel();
        }

        previewTimer = new Timer();
        previewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                on4gPlayLimitTime();
            }
        }, previewLiveTime * 60 * 1000);
    }

    private void canclePreveiwTimer() {
        // Re-arms createPreviewTimer only when a timer was created.
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    private void on4gPlayLimitTime() {
        // Runs on the Timer thread. The dialog is posted to the UI thread, while playback is
        // released on this thread without unregistering.
        enableTimer = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show4gLimitDialog();
            }
        });
        recordController.releaseWithoutUnReg();
    }

    private void on4gPlayAgain() {
        // Reopens playback with the same callback, so a new onPlaybackStart can arm a fresh timer.
        recordController.reOpenPlayback(recordCallback);
    }

    private void show4gLimitDialog() {
        CustomDialogFullScreen dialog = new CustomDialogFullScreen(mContext,
                R.style.CommonDialogStyle,
                R.layout.dialog_dev_4g_limit);
        // The dialog cannot be dismissed by touch or back. The user must choose leave, which
        // finishes all collected activities, or continue, which reopens playback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView back = dialog.findViewById(R.id.dialog_4g_limit_back);
        TextView goon = dialog.findViewById(R.id.dialog_4g_limit_goon);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCollector.finishAll2();
                dialog.dismiss();
            }
        });
        goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                on4gPlayAgain();
            }
        });
    }
}
