/*
 * Hosts a simulated playback screen for a device with four linked monitors, showing one player
 * grid with either a portrait or a landscape control layer. setUpView builds a shared
 * PlaybackParam, then initData creates both views and a RealFourRecordController over that same
 * object. Results return through recordCallback, which updates both views and moves the controller
 * through list query, playback start and error tips. User actions from either view arrive through
 * onViewCallback and go to the controller. Per-channel OSD times from iavListener drive both
 * timelines, and a one-shot Timer enforces a 4G viewing limit set by the controller.
 */
package com.velleno.p6slite.activity.four;

import android.content.Context;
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
import com.velleno.p6slite.activity.controller.playback.PlaybackParam;
import com.velleno.p6slite.activity.controller.playback.callback.OnDualViewCallback;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.activity.controller.playback.record.RealFourRecordController;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.activity.dual.view.DualPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackPortraitView;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.live.four.callback.OnMonitorViewCallback;
import com.velleno.p6slite.live.model.FourMonitorInfo;
import com.velleno.p6slite.live.view.EasyFourPlayerView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.utils.ActivityCollector;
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
 * 支持4连通设备实时的模拟回放
 */
public class RealFourPlaybackActivity extends LowPowerBase2Activity {


    /**
     * Four-pane player grid; its monitor list supplies the Monitor objects copied into
     * playbackParam and the frames used for snapshots.
     */
    protected EasyFourPlayerView playbackMonitor;
    protected FrameLayout fl_portait;
    protected FrameLayout fl_land;
    /**
     * Created once in initData; onDestroy sets it to null, so late callbacks must check it before
     * use.
     */
    protected RealFourRecordController recordController;
    /**
     * One instance is shared by reference with both views and the controller, so field changes
     * here are seen by all of them without passing it again.
     */
    protected PlaybackParam playbackParam;
    protected String did;
    protected DualPlaybackLandView landView;
    protected RealTriocularPlaybackPortraitView portraitView;
    protected RelativeLayout rlMonitorContent;


    /**
     * Request codes handled in onActivityResult; REQUEST_CODE_RECORD_DOWNLOAD is public so other
     * code can start this activity's download screen with it.
     */
    public static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;//下载视频的请求码
    public static final int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;//下载云端视频的请求码
    public static final int REQUEST_CODE_CLOUD_PLAYBACK = 1005;//云端回放
    private SharedPreferences session;
    private boolean isDefaultBackVoice = false;
    private boolean isPlaybackSeek = false;
    private boolean canScrollByObsSeek = true;
    /**
     * Last OSD value accepted from updateMoreDataAVInfoDate, kept so a repeated value does not
     * redraw the timeline.
     */
    private long inMsec = 0;
    private long osdSec = 0;
    private Calendar calendar;
    /**
     * Milliseconds to add to a device OSD time, equal to the negated zone plus DST offset; under
     * UTC+8 with no DST it is -28,800,000.
     */
    private int m_timezoneOffset;
    /**
     * Starts at 1 and drops to 0 once channel 0 reports; in the code shown it is never raised
     * again.
     */
    private long mCurChannel = 1; //当前播放的通道号
    /**
     * Timeline position in epoch milliseconds, also passed to the controller as the resume point
     * when playback speed changes.
     */
    private long middleTimeLong = 0;//timeLine中心滚动的时间戳
    /**
     * Record type of the current source; the callbacks overwrite it, and it is passed back to the
     * views when play is toggled.
     */
    private int curType = 3266;
    /**
     * Set only by the finish path in onViewCallback, so onPause skips releasing the controller a
     * second time.
     */
    private boolean isFinishing = false;
    private CloudAdPopupWindow cloudAdPop;
    private boolean isLandscape = false;//是否是横屏状态
    /**
     * Lets handleCloudPop consider the cloud advert only on its first call in this activity's
     * life.
     */
    private boolean firstSDPlayback = true;

    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
    }

    @Override
    public void setUpView() {
        // Views are found before initParam because initParam reads the current monitor and monitor
        // list from playbackMonitor, and initData needs playbackParam before it builds the views;
        // showPortraitView runs after initData because it uses portraitView.
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.black).init();
        hideCommonTitle();
        setRootBackground(R.color.black);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = this.getIntent().getStringExtra("did");
        rlMonitorContent = (RelativeLayout) findViewById(R.id.rl_monitor_content);
        playbackMonitor = (EasyFourPlayerView) findViewById(R.id.playback_monitor);
        fl_portait = (FrameLayout) findViewById(R.id.fl_portait);
        fl_land = (FrameLayout) findViewById(R.id.fl_land);
        showCommonDialog(true);
        playbackMonitor.init(0, false);
        playbackMonitor.setReal(true);
        checkChannelTitleSupported();
        playbackMonitor.showPortraitGridChannel();
        initParam();
        initData();
        showPortraitView();
        new AdsPlaybackManager(this, playbackParam.did).init();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        portraitView.setCloudEnable(FList.getInstance().enableShowCloudPlayback(deviceInfo));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void checkChannelTitleSupported() {
        // Capability lookup completes asynchronously; until it answers, channel titles keep
        // whatever state init left them in.
        DeviceCapManager.INSTANCE.getDeviceCap(did, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                playbackMonitor.setChannelTitleSupported(dev_cap != null && dev_cap.ChannelTitle == 4);
            }

            @Override
            public void onFailed() {
                playbackMonitor.setChannelTitleSupported(false);
            }
        });
    }

    /**
     * Rebuilds the shared playback parameters for today. It reuses the existing object so the
     * views and controller keep the same reference. The time window is from the start of today to
     * its end, and playback starts ten minutes ago, clamped to today's start.
     */
    protected void initParam() {
        String username = session.getString("username", "");
        long userId = session.getLong(username + "_userId", -1);
        boolean isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
            // Clearing before refilling stops a restart from adding the four monitors a second
            // time.
            playbackParam.monitorList.clear();
        }

        playbackParam.mRootView = mRootView;
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;//告诉后续流程创建双目回放
        playbackParam.monitor = playbackMonitor.getCurMonitor();

        //填充多目循环播放回放情况下的Monitor
        List<FourMonitorInfo> monitorList = playbackMonitor.getMonitorList();
        for (FourMonitorInfo monitorInfo : monitorList) {
            playbackParam.monitorList.add(monitorInfo.monitorView.getMonitor());
        }
        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = isDefaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        // Devices flagged AutoHighBright force full window brightness; onDestroy passes -1 to the
        // same helper.
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1.0f);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so subtracting 10 from the minute field rolls back across hours and
        // days. At 00:04, for example, the result is 23:54 on the previous day, which the next
        // check then clamps to midnight today.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
        playbackParam.startRecordTime = calendar.getTimeInMillis();
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        // Playback is allowed to run up to the end of today, not just up to now.
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
    }

    /**
     * Switches to the landscape layer and hides system bars; the player grid itself stays shared
     * between both layouts.
     */
    private void showLand() {
        MyApplication.showOrHideFullScreen(this, true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();
        playbackMonitor.showLandGridChannel();
    }

    private void showPortraitView() {
        MyApplication.showOrHideFullScreen(this, false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);
        portraitView.showPlaybackView();
    }

    /**
     * Creates both control layers, then wires the controller. Its callback is set before build and
     * start, so results from the first query are not lost.
     */
    private void initData() {
        initPortraitView();//初始化竖屏界面
        initLandView();//初始化横屏界面
        playbackMonitor.setCallback(new OnMonitorViewCallback() {
            @Override
            public void onMonitorClick() {
                landView.showOrHideView();
                playbackMonitor.showOrHideView();
            }

            @Override
            public void onMonitorChanged(int position, int configID) {

            }
        });

        recordController = new RealFourRecordController();
        recordController.setRecordCallback(recordCallback);
        //初始化录像控制器
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        calendar = Calendar.getInstance();
        // Computed once here; a time zone change while the screen is open is not picked up.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
    }

    protected void initPortraitView() {
        // Both layers get the same onViewCallback, so a control acts the same from either
        // orientation.
        portraitView = new RealTriocularPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    protected void initLandView() {
        // Only the landscape layer gets the player grid, so it can place the grid itself.
        landView = new RealTriocularPlaybackLandView(mContext, fl_land, rlMonitorContent, playbackMonitor);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(onViewCallback);
        landView.build();
        landView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }


    @Override
    public void setUpListeners() {

    }

    @Override
    public void onBackPressed() {
        // In landscape, Back rotates to portrait instead of leaving; in portrait it takes the same
        // finish path as the on-screen close button.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onViewCallback.onFinishActivity(3537);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_four_faker_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale, because the configuration change can bring back the system
        // locale.
        LocalManageUtil.setLocal(this);
        // The flag also decides what onBackPressed does.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            showLand();
        } else {
            // The grid is reset to its portrait arrangement before the portrait layer is shown.
            playbackMonitor.showPortraitGridChannel();
            showPortraitView();
        }
    }


    /**********************************************界面相关**********************************************/
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {
        @Override
        public void controlPlay() {
            // The controller toggles play and returns the new state, which both layers then show,
            // so they stay in step.
            boolean isPlaybackStart = recordController.controlPlay();
            portraitView.playbackStart(curType, isPlaybackStart);
            landView.playbackStart(curType, isPlaybackStart);
        }

        @Override
        public void takePhoto() {
            takeCapture();
        }

        @Override
        public void takePhotoClick() {
            // Result 200 tells the caller to move on from this screen; snapshot popup clicks and
            // cloud playback results end the same way.
            setResult(200);
            finish();
        }

        @Override
        public void downloadRecord() {
            // If storage permission is still missing, the permission flow will pause this
            // activity, so jumping to the main screen on pause is turned off first.
            if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                setCanJumpMainByPause(false);
            }
            recordController.downloadRecord();
        }

        @Override
        public void selectTime(long startTime, long endTime, long startRecordTime, long endRecordTime) {
            showCommonDialog();
            recordController.selectTime(startTime, endTime, startRecordTime, endRecordTime);
            // A new time range always starts at normal speed, and the portrait speed control is
            // reset to match.
            playbackParam.playbackSpeed = 1;
            portraitView.updatePlaybackSpeed(playbackParam.playbackSpeed);
        }

        @Override
        public void getRecordInfoByMonth(int year, int month) {
            showCommonDialog();
            recordController.searchRecordMonth(year, month);
        }

        @Override
        public void onTimeLineMove(boolean isTouching) {
            // While true, OSD time updates are dropped so the timeline does not move under the
            // user's finger.
            isPlaybackSeek = isTouching;
        }

        @Override
        public void isOpenSound(boolean open) {
            boolean isOpened = recordController.changeSound(open);
            landView.openSound(isOpened);
            portraitView.openSound(isOpened);
        }

        @Override
        public void changePortraitOrLand(int screen) {
            if (screen == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void selectRecordType(int recordType) {
            showCommonDialog();
            recordController.selectRecordType(recordType);
        }

        @Override
        public void onOpenRecord(boolean open) {
            recordController.openRecord();
        }

        @Override
        public void setPlaybackSpeed(int playbackSpeed) {
            // Passes the current timeline position so the device can resume at the new speed from
            // where the picture is.
            recordController.setPlaybackSpeed(playbackSpeed, middleTimeLong);
        }

        @Override
        public void gotoDualObs() {
            // Marks the param so the onPause that follows this switch releases the controller,
            // then opens the cloud playback screen chosen for this device and closes this one. It
            // also clears the shared SD-card selection flag.
            super.gotoDualObs();
            if (playbackParam != null) {
                playbackParam.isNeedClose = true;
            }
            Intent intent = new Intent(mContext, CommonUtils.getCloudPlaybackClass(playbackParam.deviceInfo));
            intent.putExtra("did", playbackParam.did);
            intent.putExtra("isPlayBack", true);
            playbackParam.mContext.startActivity(intent);
            finish();
            CommonUtils.getInstance();
            CommonUtils.isSdcardSelected = false;
        }

        @Override
        public void onFinishActivity(int type) {
            // Only type 3537 finishes the activity. The controller is released here and
            // isFinishing is set, so onPause does not release it a second time.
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
        public void onRecordChange(int recordType) {
            showCommonDialog();
            // Resets the window the same way as initParam, with today's range, a start ten minutes
            // ago clamped to midnight and speed 1, before the controller switches record source.
            playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
            playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
            playbackParam.startRecordTime = calendar.getTimeInMillis();
            if (playbackParam.startRecordTime < playbackParam.startTime) {
                playbackParam.startRecordTime = playbackParam.startTime;
            }
            playbackParam.playbackSpeed = 1;
            portraitView.updateView();
            recordController.onRecordChange(recordType);
            // Switching to type 3266 closes any cloud advert that is still open.
            if (recordType == 3266 && cloudAdPop != null && cloudAdPop.isShowing()) {
                cloudAdPop.dismiss();
            }
        }

        @Override
        public void onPlaybackSeek(long seekTime) {
            // After a seek, OSD updates stay blocked for 2.5 s through canScrollByObsSeek, so
            // frames still in flight from before the seek cannot pull the timeline back.
            // isPlaybackSeek is cleared by recordCallback.onPlaybackSeek only when the seek
            // succeeds.
            showCommonDialog();
            isPlaybackSeek = true;
            canScrollByObsSeek = false;
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek = true;
                }
            }, 2500);
            recordController.playbackSeek(seekTime);
        }
    };


    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void init4gLimit(int time) {
            // The controller reports the allowed viewing time in minutes; 0 or less starts no
            // limit timer.
            super.init4gLimit(time);
            previewLiveTime = time;
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }

        @Override
        public void onQuerySDListOver() {
            handleCloudPop();
        }

        @Override
        public void onPlaybackSeek(boolean result) {
            // The progress dialog is always closed; only a successful seek clears the seek flag
            // and lets the landscape layer act on it.
            dismissCommonDialog();
            if (result) {
                isPlaybackSeek = false;
                landView.onPlaybackSeekSuccess();
            }
        }

        @Override
        public void updateCalendar(int year, int month, List<Integer> list) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year, month, list);
        }

        @Override
        public void onFailed(int errorId) {
            // Any failure releases the controller. Only the three connection error ids show a
            // toast and close the screen; other ids are only logged and leave the screen open.
            if (recordController != null) {
                recordController.onDestroy();
                recordController.unRegisterMonitor();
            }
            dismissCommonDialog();
            LogUtils.e("TAG", "onFailed  " + errorId);
            if (errorId == 2722
                    || errorId == 2725
                    || errorId == 2726) {
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        }

        @Override
        public void startRecord(int recordType, boolean showTimeLine) {
            // Begins a new source by asking for that day's record list; the list arrives in
            // onRecordListRemoteFile.
            curType = recordType;
            //开始录像回放
            LogUtils.e("TAG", "startRecord : type:" + recordType + "  isBoth" + showTimeLine);
            portraitView.showObsOrSdcardRecord(recordType, showTimeLine);
            recordController.getRecordInfoByDay(recordType);
        }

        @Override
        public void onPlaybackStart(int recordType, boolean isPlaying) {
            curType = recordType;
            dismissCommonDialog();
            portraitView.playbackStart(recordType, isPlaying);
            landView.playbackStart(recordType, isPlaying);
            playbackStartCallback();
            // Type 3265 is also the point where the cloud advert may appear and the 4G limit timer
            // starts.
            if (recordType == 3265) {
                handleCloudPop();
                if (previewLiveTime > 0) {
                    createPreviewTimer();
                }

            }
        }

        @Override
        public void onRecordListRemoteFile(int recordType, List<RemoteFile> remoteRecordFiles) {
            // Runs on the UI thread, and it checks recordController because onDestroy may have set
            // it to null after the callback was posted.
            curType = recordType;
            runOnUiThread(() -> {
                if (recordController == null) {
                    return;
                }
                // Shows the monitor area again if showSdCardTips had hidden it.
                if (rlMonitorContent.getVisibility() == View.GONE) {
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }
                portraitView.setTimeLineView(remoteRecordFiles);
                landView.setTimeLineView(remoteRecordFiles);
                // For type 3265 an empty list leads to a disk query, so the reason can be reported
                // through showSdCardTips. For other types an empty list leads straight to
                // showOpenOBS with 2993. A non-empty list starts playback.
                if (recordType == 3265) {
                    if (remoteRecordFiles == null || remoteRecordFiles.isEmpty()) {
                        recordController.getDisk();
                    } else {
                        recordController.startPlayback(recordType);
                    }
                } else {
                    if (remoteRecordFiles == null || remoteRecordFiles.isEmpty()) {
                        recordCallback.showOpenOBS(2993);
                    } else {
                        recordController.startPlayback(recordType);
                    }
                }
            });
        }

        @Override
        public void showOpenOBS(int errorId) {
            // Forces the current type to 3266 and maps error ids to tip variants: 2993 gives 0,
            // 605 gives 1 and 606 gives 3. Any other id shows no tip and is only logged.
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(curType, true);
            switch (errorId) {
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
            LogUtils.e("TAG", "showOpenOBS  " + errorId);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean result, int playbackSpeed) {
            dismissCommonDialog();
            // On failure the shown speed steps back one place in the cycle 1, 4, 8. A failed 1
            // shows 8, a failed 4 shows 1, and any other value, such as a failed 8, shows 4.
            if (!result) {//设置失败时恢复上一个倍速
                if (playbackSpeed == 1) {
                    playbackSpeed = 8;
                } else if (playbackSpeed == 4) {
                    playbackSpeed = 1;
                } else {
                    playbackSpeed = 4;
                }
            }
            portraitView.updatePlaybackSpeed(playbackSpeed);
            landView.updatePlaybackSpeed(playbackSpeed);
        }

        @Override
        public void takePictureSuccess(Bitmap bitmap) {
            portraitView.takePictureSuccess(bitmap);
        }

        @Override
        public void showSdCardTips(int errorId) {
            // Sets the type to 3265 and stops receiving from the monitors. Each of the four known
            // ids picks a message. An unknown id leaves tips empty, so the monitor area stays
            // visible and neither layer shows a tip.
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();
            String tips = "";
            switch (errorId) {
                case 2993:
                    tips = getResources().getString(R.string.playback_sd_no_video);
                    break;
                case 2994:
                    tips = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2995:
                    tips = getResources().getString(R.string.playback_sd_exception);
                    break;
                case 2997:
                    tips = mContext.getString(R.string.error_other_record_failed);
                    break;
            }
            String finalTips = tips;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(finalTips)) {
                        rlMonitorContent.setVisibility(View.GONE);
                    }
                }
            });
            if (!TextUtils.isEmpty(tips)) {
                portraitView.showSdcardTips(tips);
                landView.showSdcardTips(tips);
            }
            LogUtils.e("TAG", "showSdCardTips  " + errorId);
        }
    };

    /*************************** 相机拍照 **********************************/
    private void takeCapture() {
        // Runs only after storage permission is granted and exactly four monitors exist. The first
        // pane is saved on the calling thread and shows the thumbnail popup and toast. Panes 1 to
        // 3 are converted and saved on a background thread without a popup, so the toast can
        // appear before they are written.
        PermissionUtils.checkStoragePermission(playbackParam.mContext, res -> {
            if (res) {
                List<FourMonitorInfo> monitorList = playbackMonitor.getMonitorList();
                if (monitorList == null || monitorList.size() != 4) {
                    return;
                }
                Bitmap bitmap0 = getBitmapFromMonitor(monitorList.get(0).monitorView.getMonitor());
                screenShots(mContext, did, 0, bitmap0, playbackParam.deviceInfo.getNickName());
                showToast(R.string.tips_snapshot_ok);
                new Thread(() -> {
                    Bitmap bitmap1 = getBitmapFromMonitor(monitorList.get(1).monitorView.getMonitor());
                    Bitmap bitmap2 = getBitmapFromMonitor(monitorList.get(2).monitorView.getMonitor());
                    Bitmap bitmap3 = getBitmapFromMonitor(monitorList.get(3).monitorView.getMonitor());
                    MediaManager.saveScreenShot(mContext, did, 1, bitmap1, playbackParam.deviceInfo.getNickName());
                    MediaManager.saveScreenShot(mContext, did, 2, bitmap2, playbackParam.deviceInfo.getNickName());
                    MediaManager.saveScreenShot(mContext, did, 3, bitmap3, playbackParam.deviceInfo.getNickName());
                }).start();
            }
        });
    }

    /**
     * Shows the thumbnail popup 50 dp above the bottom only if the save succeeded. Tapping it ends
     * the screen with result 200, just like takePhotoClick.
     */
    protected void screenShots(Context context, String did, int pos, Bitmap bitmap1, String nickName) {
        if (MediaManager.saveScreenShot(context, did, pos, bitmap1, nickName)) {
            // 显示截屏缩略图
            DualLiveCapturePopupWindow dualPopWindow = new DualLiveCapturePopupWindow(mContext, bitmap1);
            dualPopWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
            dualPopWindow.setOnViewClickListener(() -> {
                dualPopWindow.dismiss();
                setResult(200);
                finish();
            });
        }
    }

    /**
     * Converts the monitor's current YUV buffer using the monitor's own width and height.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        byte[] rawBEF = monitor.m_yuvDatas;
        return Monitor.convertBitmap(rawBEF, monitor.m_width, monitor.m_height);
    }
    /*************************** 相机拍照 **********************************/

    protected void playbackStartCallback() {

    }

    /**********************************************界面相关**********************************************/


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from cloud download without data resumes playback. With a cloud_time in
        // milliseconds, a time on the same day as the current window is reached by a seek.
        // Otherwise the window is moved to that day and starts at that moment; 15:30 two days ago,
        // for example, gives that day's 00:00 to 23:59 with playback from 15:30.
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            if (data == null) {
                recordController.playbackPause(false);
                return;
            }
            String cloudTime = data.getStringExtra("cloud_time");
            if (!TextUtils.isEmpty(cloudTime)) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(playbackParam.startTime);
                Calendar calendar2 = Calendar.getInstance();
                long cloudTimeInMillis = Long.parseLong(cloudTime);
                calendar2.setTimeInMillis(cloudTimeInMillis);
                boolean sameDay = TimeUtils.isSameDay(calendar1, calendar2);
                if (sameDay) {
                    showCommonDialog();
                    recordController.playbackSeek(cloudTimeInMillis);
                } else if (playbackParam != null) {
                    showCommonDialog();
                    playbackParam.startTime = TimeUtils.getDailyStartTime(cloudTimeInMillis);
                    playbackParam.endTime = TimeUtils.getDailyEndTime(cloudTimeInMillis);
                    playbackParam.startRecordTime = cloudTimeInMillis;
                    playbackParam.endRecordTime = playbackParam.endTime;
                    playbackParam.playbackSpeed = 1;
                    portraitView.updateView();
                    recordController.selectTime(playbackParam.startTime, playbackParam.endTime,
                            playbackParam.startRecordTime, playbackParam.endRecordTime);
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {//下载过来的
            // The one-shot preference flag is cleared before finishing. The GET_FILE_FRAGMENT
            // broadcast then asks the app to show the file section.
            boolean jumpToFileManagement = session.getBoolean("jump_to_file_management", false);
            if (jumpToFileManagement) {//直接跳转到文件下载中心
                session.edit().putBoolean("jump_to_file_management", false).commit();
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
            } else {
                if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                    if (data != null) {
                        Boolean isRemoteRecord = data.getBooleanExtra("isRemoteRecord", false);
                        if (isRemoteRecord) {
                            RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                            // The bean's start time is converted to milliseconds and the window is
                            // moved to that day, starting at the record, in the same way as the
                            // cloud time above.
                            long formatP6SToMills = TimeUtils.formatP6SToMills(remoteRecordBean.startTime);
                            if (playbackParam != null) {
                                showCommonDialog();
                                playbackParam.startTime = TimeUtils.getDailyStartTime(formatP6SToMills);
                                playbackParam.endTime = TimeUtils.getDailyEndTime(formatP6SToMills);
                                playbackParam.startRecordTime = formatP6SToMills;
                                playbackParam.endRecordTime = playbackParam.endTime;
                                playbackParam.playbackSpeed = 1;
                                portraitView.updateView();
                                recordController.selectTime(playbackParam.startTime, playbackParam.endTime,
                                        playbackParam.startRecordTime, playbackParam.endRecordTime);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CLOUD_PLAYBACK) {
            // Passes result 200 on up, so the caller leaves as well.
            if (resultCode == 200) {
                setResult(200);
                finish();
            }
        }
    }

    /**
     * False until the first onResume; handleCloudPop passes its negation as the popup's delay
     * flag, so an advert requested earlier is shown with delay.
     */
    private boolean enableCloudPop = false;

    @Override
    protected void onResume() {
        super.onResume();
        enableCloudPop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Called when coming back from stop. It runs the whole startup again with fresh parameters
        // for today instead of resuming the old session.
        reStartPlayback();
    }

    protected void reStartPlayback() {
        if (recordController != null) {
            showCommonDialog();
            // initParam refills the same object, but it is still handed to each layer and the
            // controller again before updateView and start.
            initParam();
            portraitView.setPlaybackParam(playbackParam);
            portraitView.updateView();
            landView.setPlaybackParam(playbackParam);
            landView.updateView();
            recordController.setPlaybackParam(playbackParam);
            recordController.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller is released on pause only after gotoDualObs set isNeedClose and the
        // screen is not already finishing through onFinishActivity. On the cloud switch this stops
        // the device stream before the next screen takes over.
        if (!isFinishing && recordController != null && playbackParam != null && playbackParam.isNeedClose) {
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            // Clears the last drawn picture on the first pane when the grid has more than one
            // monitor, so a stale frame is not shown on return.
            if (playbackMonitor.getMonitorList() != null && playbackMonitor.getMonitorList().size() > 1) {
                playbackMonitor.getMonitorList().get(0).monitorView.getMonitor().clearDrawByBitmap();
            }
            canclePreveiwTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // Passes -1 to the brightness helper, the counterpart of the forced 1.0 from initParam,
        // before the activity is torn down.
        CommonUtils.setWindowBrightness(this, -1);
        super.onDestroy();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // For low-power devices the extra connection is closed, unless this screen was opened with
        // INTENT_RECONN_LOW_POWER set.
        if (deviceInfo != null && deviceInfo.isLowPower)
            if (!getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false))
                recordController.destroyLowPowerConn();
        // Setting these to null is why callbacks that arrive later check recordController first.
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
    }


    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String did, int nChannel, int video, int audio, String tag) {
        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        }

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] monitor, int videoWidth, int videoHeight,
                int experience, int videoFormat, int reserved1, int reserved2) {
        }

        @Override
        public void updateMoreYUVFrame(String did, int nChannel, byte[] Y, int video, int audio, int size,
                String jsonOsdInfos) {
        }

        // Per-channel OSD time callback, with the time in seconds because it is multiplied by
        // 1000. Updates are dropped while either timeline is being touched, a seek is pending, or
        // the 2.5 s block after a seek is running. Only the visible channel moves the timeline,
        // and only when its value changes.
        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int inMSec,
                byte senderId) {//多目录像回放数据及osd时间回调
            if (portraitView.isTouching() || landView.isTouching() || isPlaybackSeek ||
                    !canScrollByObsSeek) {//手指正在滑动或正在跳转时，不更新时间轴
                return;
            }
            if (channel == 0 && mCurChannel > 0) {//收到通道0的数据时切换到通道0
                mCurChannel = 0;
            }
            if (channel == mCurChannel && inMsec != inMSec) {//表明收到的是可见界面通道返回数据
                // Cloud (OBS) times are used as epoch seconds. Device times get the local zone
                // offset removed: under UTC+8, OSD 3600 becomes 3,600,000 - 28,800,000 =
                // -25,200,000 ms.
                if (playbackParam.isObsPlayback) {
                    middleTimeLong = (long) inMSec * 1000;
                } else {
                    calendar.setTimeInMillis((long) inMSec * 1000 + m_timezoneOffset);
                    middleTimeLong = calendar.getTimeInMillis();
                }
                // Positions after the end of the window are ignored. Accepted ones become
                // startRecordTime, so a later restart or speed change resumes there.
                if (middleTimeLong <= playbackParam.endRecordTime) {
                    playbackParam.startRecordTime = middleTimeLong;
                    inMsec = inMSec;
                    // The views are updated only through runOnUiThread.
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
     * Only the first call can show the advert, and only for devices that support cloud and allow
     * buying it in playback; every call clears firstSDPlayback.
     */
    protected void handleCloudPop() {
        if (firstSDPlayback && DeviceUtils.getSupportCloud(playbackParam.deviceInfo)
                && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
            showCloudPop(!enableCloudPop, playbackParam.deviceInfo.getDid());
        }
        firstSDPlayback = false;
    }

    private void showCloudPop(boolean delay, String did) {
        long curTime = System.currentTimeMillis();
        boolean canShow = true;
        // At most one advert per device per 60 s, tracked by a per-device timestamp in
        // preferences, which is written only when the advert is shown.
        if (System.currentTimeMillis() - session.getLong("KEY_CLOUD_POP" + did, 0) < 60 * 1000) {
            canShow = false;
        }
        if (canShow) {
            session.edit().putLong("KEY_CLOUD_POP" + did, curTime).apply();
            cloudAdPop = new CloudAdPopupWindow(this, fl_portait, did);
            cloudAdPop.show(delay);
            cloudAdPop.setListener(() -> {
                // Tapping the advert sets jumpObsNotPlaySD and opens the offline OBS web page with
                // request code 999.
                jumpObsNotPlaySD = true;
                Intent intent = new Intent(this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_NEXT", 0);
                startActivityForResult(intent, 999);
            });
        }
    }


    /**
     * Minutes of playback allowed before the 4G limit dialog; 0 disables the timer.
     */
    private int previewLiveTime = 0;
    private Timer previewTimer;
    /**
     * While false a timer is already armed, so repeated start callbacks cannot stack timers; it is
     * set back to true when the timer fires or is cancelled.
     */
    private boolean enableTimer = true;
    protected boolean jumpObsNotPlaySD = false;

    /**
     * Schedules one run after previewLiveTime minutes; 5 minutes gives 5 * 60 * 1000 = 300,000 ms.
     */
    private void createPreviewTimer() {
        if (!enableTimer) return;
        enableTimer = false;
        if (previewTimer != null) previewTimer.cancel();
        previewTimer = new Timer();
        previewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                on4gPlayLimitTime();
            }
        }, previewLiveTime * 60 * 1000);
    }

    /**
     * enableTimer is reset only if a timer was ever created, so cancelling before the first start
     * leaves it unchanged.
     */
    private void canclePreveiwTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    /**
     * Runs on the Timer thread, so the dialog is posted to the UI thread. Playback is released
     * through releaseWithoutUnReg, and the continue button later calls reOpenPlayback.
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

    private void on4gPlayAgain() {
        recordController.reOpenPlayback(recordCallback);
    }

    /**
     * The dialog can't be dismissed by a touch outside or by Back. Leave finishes all activities
     * through ActivityCollector, and continue reopens playback with the same recordCallback.
     */
    private void show4gLimitDialog() {
        CustomDialogFullScreen customDialog = new CustomDialogFullScreen(mContext,
                R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        customDialog.show();
        TextView back = customDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView goon = customDialog.findViewById(R.id.dialog_4g_limit_goon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCollector.finishAll2();
                customDialog.dismiss();
            }
        });
        goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                on4gPlayAgain();
            }
        });
    }

}
