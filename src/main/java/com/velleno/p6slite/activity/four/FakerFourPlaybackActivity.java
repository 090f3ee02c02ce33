/*
 * Plays back a device's recordings on a four-pane player, with a portrait control view and a
 * landscape control view that share one PlaybackParam. setUpView fills that param from saved
 * preferences and the player's monitors, then builds both views and a FakerFourRecordController
 * and starts it. The controller reports back through recordCallback. The views report user actions
 * through onViewCallback, which calls back into the controller. Stream progress arrives through
 * iavListener, which moves both timelines and keeps playbackParam.startRecordTime at the playing
 * position. Lifecycle hooks release the controller on pause when isNeedClose is set, rebuild it on
 * restart, and a Timer stops playback once a limit from init4gLimit runs out.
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
import com.velleno.p6slite.activity.controller.playback.record.FakerFourRecordController;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.activity.dual.view.DualPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackPortraitView;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.live.four.callback.OnMonitorViewCallback;
import com.velleno.p6slite.live.model.FourMonitorInfo;
import com.velleno.p6slite.live.view.EasyFourPlayerView;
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

public class FakerFourPlaybackActivity extends LowPowerBase2Activity {
    /**
     * Request codes matched in onActivityResult, each picking its own branch there; 999, used by
     * the cloud popup, falls through with no action.
     */
    public static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public static final int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    public static final int REQUEST_CODE_CLOUD_PLAYBACK = 1005;

    /**
     * Both control views get the same playbackParam and onViewCallback; fl_portait and fl_land are
     * toggled so only one is visible at a time.
     */
    protected RealTriocularPlaybackPortraitView portraitView;
    protected DualPlaybackLandView landView;

    /**
     * Created in initData and set to null in onDestroy; callbacks that may run after that check it
     * for null first.
     */
    protected FakerFourRecordController recordController;
    protected PlaybackParam playbackParam;

    /**
     * Hidden by showSdCardTips when a tip text exists, and shown again when onRecordListRemoteFile
     * delivers a list.
     */
    protected RelativeLayout rlMonitorContent;
    protected EasyFourPlayerView playbackMonitor;
    protected FrameLayout fl_portait, fl_land;
    protected String did;
    private FrameLayout llReopenStream;

    /**
     * Default shared preferences, read for the user id, the back-voice default, the
     * file-management jump flag and the cloud popup's last-shown time.
     */
    private SharedPreferences session;
    private Calendar calendar;
    private boolean isDefaultBackVoice = false;
    /**
     * True while the timeline is dragged or a seek is pending; while set, iavListener ignores
     * progress so the timeline does not jump back under the user.
     */
    private boolean isPlaybackSeek = false;
    /**
     * Held false for 2500 ms after each seek request so stale progress from before the seek cannot
     * move the timeline.
     */
    private boolean canScrollByObsSeek = true;

    /**
     * The last in_iMsec value applied to the timeline, used to skip repeated reports of the same
     * second.
     */
    private long inMsec = 0;
    private long osdSec = 0;
    /**
     * Starts at 1 and drops to 0 the first time channel 0 reports progress; from then on only
     * channel 0 drives the timeline.
     */
    private long mCurChannel = 1;
    /**
     * Latest playing position in milliseconds, set by iavListener and passed to setPlaybackSpeed.
     */
    private long middleTimeLong = 0;

    /**
     * Last record type reported by the controller; it starts at 3266, the value showOpenOBS also
     * sets, and controlPlay passes it to the views.
     */
    private int curType = 3266;
    /**
     * Set only by onFinishActivity(3537) so onPause does not tear the controller down a second
     * time.
     */
    private boolean isFinishing = false;
    /**
     * Kept in step with the orientation by onConfigurationChanged; onBackPressed uses it to choose
     * between rotating and finishing.
     */
    private boolean isLandscape = false;

    /**
     * Lets handleCloudPop show its popup at most once per activity instance.
     */
    private boolean firstSDPlayback = true;
    /**
     * False until the first onResume; handleCloudPop passes its negation as the popup's delayed
     * flag.
     */
    private boolean enableCloudPop = false;
    private CloudAdPopupWindow cloudAdPop;
    /**
     * Set when the user taps the cloud popup, just before the cloud web page opens.
     */
    protected boolean jumpObsNotPlaySD = false;
    private Timer previewTimer;
    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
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
    public void setUpView() {
        // Display, status bar and title are configured before any view is looked up.
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)
                .init();
        hideCommonTitle();
        setRootBackground(R.color.black);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        rlMonitorContent = (RelativeLayout) findViewById(R.id.rl_monitor_content);
        playbackMonitor = (EasyFourPlayerView) findViewById(R.id.playback_monitor);
        fl_portait = (FrameLayout) findViewById(R.id.fl_portait);
        fl_land = (FrameLayout) findViewById(R.id.fl_land);

        // Loading dialog shown until a callback such as onPlaybackStart, onFailed or showOpenOBS
        // dismisses it.
        showCommonDialog(true);
        // The player must be initialised before initParam, which reads its current monitor and
        // monitor list.
        playbackMonitor.init(0, false);
        playbackMonitor.showPortraitGridChannel();
        // initParam must run before initData, because both views and the controller take
        // playbackParam when they are built.
        initParam();
        initData();
        // Needs portraitView, which initData creates.
        showPortraitView();

        // Uses playbackParam.did, so it must follow initParam.
        new AdsPlaybackManager(this, playbackParam.did).init();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Cloud entry on the portrait view is enabled from the device info stored under the
        // intent's did.
        portraitView.setCloudEnable(FList.getInstance().enableShowCloudPlayback(deviceInfo));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * Fills playbackParam with the context, command handler, device and monitors, and a default
     * window of today with playback starting ten minutes ago. The object is reused when it already
     * exists, so the views and the controller keep the same reference; its monitor list is cleared
     * first so a restart does not add the monitors twice.
     */
    protected void initParam() {
        String userName = session.getString("username", "");
        // The user id is stored under the username plus "_userId"; -1 when no entry exists.
        long userId = session.getLong(userName + "_userId", -1);
        boolean defaultBackVoice = session.getBoolean("default_back_voice", false);
        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
            playbackParam.monitorList.clear();
        }
        playbackParam.mRootView = mRootView;
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = this.mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        playbackParam.monitor = playbackMonitor.getCurMonitor();
        for (FourMonitorInfo subMonitor : playbackMonitor.getMonitorList()) {
            playbackParam.monitorList.add(subMonitor.monitorView.getMonitor());
        }

        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = defaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        // Devices flagged AutoHighBright get full window brightness; onDestroy sets it back with
        // -1.0F.
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1.0F);
        }

        // Calendar is lenient, so a negative minute rolls back across the hour and day. Example:
        // at 00:04 the result is 23:54 of the previous day, which is before startTime, so
        // startRecordTime is clamped to today's 00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
        playbackParam.startRecordTime = calendar.getTimeInMillis();
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
    }

    /**
     * Switches to the landscape container and grid; called from onConfigurationChanged after the
     * rotation has happened.
     */
    private void showLand() {
        MyApplication.showOrHideFullScreen(this, true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();
        playbackMonitor.showLandGridChannel();
    }

    /**
     * Only swaps containers; the portrait grid is set by the callers, in setUpView and in
     * onConfigurationChanged.
     */
    private void showPortraitView() {
        MyApplication.showOrHideFullScreen(this, false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);
        portraitView.showPlaybackView();
    }

    /**
     * Both views are built before the controller starts, since recordCallback updates portraitView
     * and landView as soon as results arrive.
     */
    private void initData() {
        initPortraitView();
        initLandView();

        // A tap on the player toggles the landscape controls; channel changes are not handled.
        playbackMonitor.setCallback(new OnMonitorViewCallback() {
            @Override
            public void onMonitorClick() {
                landView.showOrHideView();
            }

            @Override
            public void onMonitorChanged(int index, int channel) {

            }
        });
        // The callback and param are set before build and start so the controller reports to this
        // activity from its first result.
        recordController = new FakerFourRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        calendar = Calendar.getInstance();
        // Offset in milliseconds added to device times. Example: a zone of UTC+8 without DST gives
        // -28,800,000.
        m_timezoneOffset = -(calendar.get(Calendar.DST_OFFSET) + calendar.get(Calendar.ZONE_OFFSET));
    }

    /**
     * The timeline is put in low-power mode when DeviceUtils reports the device as low power.
     */
    protected void initPortraitView() {
        portraitView = new RealTriocularPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);

        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    /**
     * Same setup as initPortraitView, with the landscape container.
     */
    protected void initLandView() {
        landView = new RealTriocularPlaybackLandView(mContext, fl_land, rlMonitorContent);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(onViewCallback);
        landView.build();
        landView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    /**
     * In landscape, back only rotates to portrait, and onConfigurationChanged then swaps the
     * views. In portrait it goes through onFinishActivity(3537), which releases the controller and
     * finishes.
     */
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
        // The app locale is reapplied, so strings loaded after rotation keep the chosen language.
        LocalManageUtil.setLocal(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            showLand();
        } else {
            // The portrait grid is restored here because showPortraitView does not change the
            // grid.
            isLandscape = false;
            playbackMonitor.showPortraitGridChannel();
            showPortraitView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            // When the cloud download page returns without data, playbackPause(false) is the only
            // action.
            if (data == null) {
                recordController.playbackPause(false);
                return;
            }
            String cloudTimeStr = data.getStringExtra("cloud_time");
            // A cloud time on the day already shown only seeks. Any other day rebuilds the window.
            // Example: with today loaded and a cloud time of yesterday 14:30, startTime and
            // endTime become yesterday's bounds, playback starts at 14:30 and speed resets to 1.
            if (!TextUtils.isEmpty(cloudTimeStr)) {
                Calendar curTime = Calendar.getInstance();
                curTime.setTimeInMillis(playbackParam.startTime);
                Calendar cloudTime = Calendar.getInstance();
                long cloudTimeL = Long.parseLong(cloudTimeStr);
                cloudTime.setTimeInMillis(cloudTimeL);
                if (TimeUtils.isSameDay(curTime, cloudTime)) {
                    showCommonDialog();
                    recordController.playbackSeek(cloudTimeL);
                } else {
                    if (playbackParam != null) {
                        showCommonDialog();
                        playbackParam.startTime = TimeUtils.getDailyStartTime(cloudTimeL);
                        playbackParam.endTime = TimeUtils.getDailyEndTime(cloudTimeL);
                        playbackParam.startRecordTime = cloudTimeL;
                        playbackParam.endRecordTime = playbackParam.endTime;
                        playbackParam.playbackSpeed = 1;
                        portraitView.updateView();
                        recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            // The flag is cleared with commit, which writes synchronously, before finishing and
            // broadcasting GET_FILE_FRAGMENT; the return skips the remote record handling.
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
                    // The chosen remote record's start time is converted to milliseconds, and the
                    // window is rebuilt around its day just as for a cloud time on another day.
                    RemoteRecordBean bean =
                            (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                    long selectTime = TimeUtils.formatP6SToMills(bean.startTime);
                    if (playbackParam != null) {
                        showCommonDialog();
                        playbackParam.startTime = TimeUtils.getDailyStartTime(selectTime);
                        playbackParam.endTime = TimeUtils.getDailyEndTime(selectTime);
                        playbackParam.startRecordTime = selectTime;
                        playbackParam.endRecordTime = playbackParam.endTime;
                        playbackParam.playbackSpeed = 1;
                        portraitView.updateView();
                        recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                    }
                }
            }
        } else if (requestCode != 999) {
            if (requestCode == REQUEST_CODE_CLOUD_PLAYBACK) {
                if (resultCode == 200) {
                    setResult(200);
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds playback after the activity comes back to the foreground: initParam resets the
     * window to today, then both views and the controller get the param and the controller starts
     * again. Nothing happens once onDestroy has cleared recordController.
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
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From here on the cloud popup shows without delay.
        enableCloudPop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reStartPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released on pause only when isNeedClose was set, as gotoDualObs does, and
        // not after onFinishActivity already released it. With more than one monitor, the first
        // monitor's drawn frame is cleared.
        if (!isFinishing && recordController != null && playbackParam != null && playbackParam.isNeedClose) {
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            if (playbackMonitor.getMonitorList() != null && playbackMonitor.getMonitorList().size() > 1) {
                FourMonitorInfo firstMonitor = playbackMonitor.getMonitorList().get(0);
                firstMonitor.monitorView.getMonitor().clearDrawByBitmap();
            }
            canclePreveiwTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the full brightness set in initParam for AutoHighBright devices.
        CommonUtils.setWindowBrightness(this, -1.0F);
        super.onDestroy();

        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // The low-power connection is dropped unless the intent asked to reconnect it through
        // INTENT_RECONN_LOW_POWER.
        if (deviceInfo != null && deviceInfo.isLowPower && !getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false)) {
            recordController.destroyLowPowerConn();
        }
        // Clearing these makes the null checks in the callbacks return if results arrive after
        // destruction.
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
    }

    /******************************************************* snap ******************************************************/
    private void takeCapture() {
        // Runs only with storage permission and exactly four monitors. Monitor 0's frame is split
        // with clipRightBitmap, saved as channel 0 and shown in the popup, and clipLeftBitmap,
        // saved as channel 1. Monitors 2 and 3 are saved as channels 2 and 3. Only the first save
        // runs on the calling thread; the other three run on a new thread.
        PermissionUtils.checkStoragePermission(playbackParam.mContext, isGranted -> {
            if (!isGranted) return;
            List<FourMonitorInfo> monitorList = playbackMonitor.getMonitorList();
            if (monitorList == null || monitorList.size() != 4) {
                return;
            }
            Bitmap fullBp = getBitmapFromMonitor(monitorList.get(0).monitorView.getMonitor());

            Bitmap clipRightBitmap = BitmapUtils.clipRightBitmap(fullBp);
            Bitmap clipLeftBitmap = BitmapUtils.clipLeftBitmap(fullBp);
            screenShots(mContext, did, 0, clipRightBitmap, playbackParam.deviceInfo.getNickName());
            showToast(R.string.tips_snapshot_ok);
            new Thread(() -> {
                Bitmap leftBottomBp = getBitmapFromMonitor(monitorList.get(2).monitorView.getMonitor());
                Bitmap rightBottomBp = getBitmapFromMonitor(monitorList.get(3).monitorView.getMonitor());
                MediaManager.saveScreenShot(mContext, did, 1, clipLeftBitmap, playbackParam.deviceInfo.getNickName());
                MediaManager.saveScreenShot(mContext, did, 2, leftBottomBp, playbackParam.deviceInfo.getNickName());
                MediaManager.saveScreenShot(mContext, did, 3, rightBottomBp, playbackParam.deviceInfo.getNickName());
            }).start();
        });
    }

    /**
     * The preview popup appears only when the save returns true; tapping it sets result 200 and
     * closes the page.
     */
    protected void screenShots(Context context, String did, int channel, Bitmap bitmap, String deviceName) {
        if (MediaManager.saveScreenShot(context, did, channel, bitmap, deviceName)) {
            DualLiveCapturePopupWindow snapPop = new DualLiveCapturePopupWindow(mContext, bitmap);
            snapPop.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50.0F));
            snapPop.setOnViewClickListener(() -> {
                snapPop.dismiss();
                setResult(200);
                finish();
            });
        }
    }

    /**
     * Builds a bitmap from the monitor's last YUV buffer at that monitor's width and height.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }
    /******************************************************* snap ******************************************************/

    /******************************************************* callback ******************************************************/
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void init4gLimit(int limitTime) {
            super.init4gLimit(limitTime);
            previewLiveTime = limitTime;
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }

        @Override
        public void onQuerySDListOver() {
            handleCloudPop();
        }

        @Override
        public void startRecord(int type, boolean support_playback_speed) {
            curType = type;
            LogUtils.e("TAG", "startRecord : type:" + type + "  isBoth" + support_playback_speed);
            portraitView.showObsOrSdcardRecord(type, support_playback_speed);
            recordController.getRecordInfoByDay(type);
        }

        @Override
        public void onRecordListRemoteFile(int type, List<RemoteFile> data) {
            curType = type;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recordController == null) {
                        return;
                    }
                    if (rlMonitorContent.getVisibility() == View.GONE) {
                        rlMonitorContent.setVisibility(View.VISIBLE);
                    }
                    portraitView.setTimeLineView(data);
                    landView.setTimeLineView(data);
                    if (type == 3265) {
                        if (data == null || data.isEmpty()) {
                            recordController.getDisk();
                        } else {
                            recordController.startPlayback(type);
                        }
                    } else {
                        if (data == null || data.isEmpty()) {
                            recordCallback.showOpenOBS(2993);
                        } else {
                            recordController.startPlayback(type);
                        }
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
        public void updateCalendar(int type, int monthlyBaseTime, List<Integer> dailyRecordList) {
            dismissCommonDialog();
            portraitView.updateCalendarView(type, monthlyBaseTime, dailyRecordList);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean isSuccess, int curSpeed) {
            dismissCommonDialog();
            int outputSpeed = curSpeed;
            if (!isSuccess) {
                if (curSpeed == 1) {
                    outputSpeed = 8;
                } else if (curSpeed == 4) {
                    outputSpeed = 1;
                } else {
                    outputSpeed = 4;
                }
            }
            portraitView.updatePlaybackSpeed(outputSpeed);
            landView.updatePlaybackSpeed(outputSpeed);
        }

        @Override
        public void showOpenOBS(int errCode) {
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(curType, true);
            switch (errCode) {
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
            LogUtils.e("TAG", "showOpenOBS  " + errCode);
        }

        @Override
        public void showSdCardTips(int errCode) {
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();
            String tips = "";
            switch (errCode) {
                case 2994:
                    tips = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2993:
                    tips = getResources().getString(R.string.playback_sd_no_video);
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
            LogUtils.e("TAG", "showSdCardTips  " + errCode);
        }

        @Override
        public void onFailed(int errCode) {
            if (recordController != null) {
                recordController.onDestroy();
                recordController.unRegisterMonitor();
            }
            dismissCommonDialog();
            LogUtils.e("TAG", "onFailed  " + errCode);
            // Connection failures close the page
            if (errCode == 2722
                    || errCode == 2725
                    || errCode == 2726) {
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        }
    };

    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {
        @Override
        public void onOpenRecord(boolean isOpenRecord) {
            recordController.openRecord();
        }

        @Override
        public void controlPlay() {
            boolean isStart = recordController.controlPlay();
            portraitView.playbackStart(curType, isStart);
            landView.playbackStart(curType, isStart);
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
        public void selectTime(long markStartTime, long markEndTime, long curStartTime, long curEndTime) {
            showCommonDialog();
            recordController.selectTime(markStartTime, markEndTime, curStartTime, curEndTime);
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
        public void changePortraitOrLand(int screenOrientation) {
            if (screenOrientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void isOpenSound(boolean isOpen) {
            boolean isSuccess = recordController.changeSound(isOpen);
            landView.openSound(isSuccess);
            portraitView.openSound(isSuccess);
        }

        @Override
        public void onRecordChange(int position) {
            showCommonDialog();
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
            recordController.onRecordChange(position);
            if (position == 3266 && cloudAdPop != null && cloudAdPop.isShowing()) {
                cloudAdPop.dismiss();
            }
        }

        @Override
        public void setPlaybackSpeed(int type) {
            recordController.setPlaybackSpeed(type, middleTimeLong);
        }

        @Override
        public void onPlaybackSeek(long selectTime) {
            showCommonDialog();
            isPlaybackSeek = true;
            canScrollByObsSeek = false;
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek = true;
                }
            }, 2500);
            recordController.playbackSeek(selectTime);
        }

        @Override
        public void gotoDualObs() {
            super.gotoDualObs();
            if (playbackParam != null) {
                playbackParam.isNeedClose = true;
            }
            Class<?> jumpClazz = CommonUtils.getCloudPlaybackClass(playbackParam.deviceInfo);
            Intent intent = new Intent(mContext, jumpClazz);
            intent.putExtra("did", playbackParam.did);
            intent.putExtra("isPlayBack", true);
            playbackParam.mContext.startActivity(intent);
            finish();
            CommonUtils.getInstance();
            CommonUtils.isSdcardSelected = false;
        }

        @Override
        public void onFinishActivity(int type) {
            if (type == 3537) {
                isFinishing = true;
                if (recordController != null) {
                    recordController.onDestroy();
                    recordController.unRegisterMonitor();
                }
                finish();
            }
        }
    };

    private int m_timezoneOffset;

    /**
     * Only progress reports are handled; frame and info callbacks are empty.
     */
    private IAVListener iavListener = new IAVListener() {

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
            if (portraitView.isTouching() || landView.isTouching()
                    || isPlaybackSeek || !canScrollByObsSeek) {
                return;
            }
            if (channel == 0 && mCurChannel > 0) {
                mCurChannel = 0;
            }
            if (channel == mCurChannel && inMsec != in_iMsec) {
                if (channel == 0) {
                    // Channel 0 time is shown as the OSD of the channel 1 view
                    String osdStr = TimeUtils.long2String(in_iMsec * 1000L + m_timezoneOffset);
                    runOnUiThread(() -> {
                        if (null != playbackMonitor) {
                            for (FourMonitorInfo info : playbackMonitor.getMonitorList()) {
                                if (info.channel == 1) {
                                    info.monitorView.setFakerOSD(osdStr);
                                }
                            }
                        }
                    });
                }
                // OBS playback uses the seconds as they are. SD playback adds m_timezoneOffset.
                // Example: 1,700,000,000 s with an offset of -28,800,000 gives 1,699,971,200,000
                // ms.
                if (playbackParam.isObsPlayback) {
                    middleTimeLong = in_iMsec * 1000L;
                } else {
                    calendar.setTimeInMillis(in_iMsec * 1000L + m_timezoneOffset);
                    middleTimeLong = calendar.getTimeInMillis();
                }
                // Positions past endRecordTime are ignored; otherwise startRecordTime follows the
                // playing position and inMsec remembers the value.
                if (middleTimeLong <= playbackParam.endRecordTime) {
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

        @Override
        public void updateAVInfo(String did, int channel, int nWidth, int nHeight, String osd) {
        }

        @Override
        public void updateMoreYUVFrame(String did, int channel, byte[] data, int width, int height, int timestamp, String osd) {
        }

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] data, int width, int height, int type, int frameRate, int timestamp, int flags) {
        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        }

    };

    /**
     * Called from onQuerySDListOver and from onPlaybackStart for type 3265. Only the first call
     * can show the popup, and only when the device supports cloud and allows buying it in
     * playback; firstSDPlayback is cleared whether or not it showed.
     */
    protected void handleCloudPop() {
        if (firstSDPlayback && DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
            boolean isBackPlayback = !enableCloudPop;
            showCloudPop(isBackPlayback, playbackParam.deviceInfo.getDid());
        }
        firstSDPlayback = false;
    }

    /**
     * Shows at most once a minute per device, using a timestamp saved under KEY_CLOUD_POP plus the
     * did. The time is saved before the popup shows. Example: a popup 30 s ago means 30,000 <
     * 60,000, so nothing shows.
     */
    private void showCloudPop(boolean isDelayed, String did) {
        long curTime = System.currentTimeMillis();
        long lastShowTime = session.getLong("KEY_CLOUD_POP" + did, 0);
        if ((curTime - lastShowTime) < 1 * 60 * 1000) {
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP" + did, curTime).apply();

        cloudAdPop = new CloudAdPopupWindow(this, fl_portait, did);
        cloudAdPop.show(isDelayed);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                jumpObsNotPlaySD = true;
                Intent intent = new Intent(FakerFourPlaybackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_NEXT", 0);
                // Started with request code 999, which onActivityResult ignores.
                startActivityForResult(intent, 999);
            }
        });
    }

    /**
     * Limit in minutes from init4gLimit; 0 means no timer.
     */
    private int previewLiveTime = 0;
    /**
     * Keeps a second timer from being armed while one is pending; it is re-armed when the timer
     * fires or is cancelled.
     */
    private boolean enableTimer = true;

    /**
     * Schedules on4gPlayLimitTime after previewLiveTime minutes, replacing any old timer. Example:
     * 5 minutes gives 5 * 60000 = 300,000 ms.
     */
    private void createPreviewTimer() {
        if (enableTimer) {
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
            }, previewLiveTime * 1 * 60000);
        }
    }

    /**
     * Called on pause and on destroy; enableTimer is restored only when a timer exists.
     */
    private void canclePreveiwTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    /**
     * Runs on the Timer's thread. The dialog is posted to the UI thread while the stream is
     * released here, and enableTimer is set so the next start arms a new timer.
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

    /**
     * Reopens with the same recordCallback, so a later onPlaybackStart can arm the timer again.
     */
    private void on4gPlayAgain() {
        recordController.reOpenPlayback(recordCallback);
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside. Back finishes every activity
     * through ActivityCollector.finishAll2, and go-on reopens playback.
     */
    private void show4gLimitDialog() {
        CustomDialogFullScreen tips4GLimitDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
        tips4GLimitDialog.setCanceledOnTouchOutside(false);
        tips4GLimitDialog.setCancelable(false);
        tips4GLimitDialog.show();
        TextView btnBack = (TextView) tips4GLimitDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView btnGoOn = (TextView) tips4GLimitDialog.findViewById(R.id.dialog_4g_limit_goon);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCollector.finishAll2();
                tips4GLimitDialog.dismiss();
            }
        });
        btnGoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tips4GLimitDialog.dismiss();
                on4gPlayAgain();
            }
        });
    }

}
