/*
 * Runs a playback screen that shows recorded video from one device on four monitor surfaces, with
 * a portrait layout and a landscape layout. setUpView fills a shared PlaybackParam and then builds
 * both views and the record controller. The views report user actions through onViewCallback,
 * which forwards them to the controller, and the controller reports results through
 * recordCallback, which updates both views so they stay in step. The device's per-channel
 * timestamps arrive in iavListener and scroll the timeline, except while the user drags it or a
 * seek is settling. Lifecycle hooks restart playback on return and release it when leaving, and a
 * Timer can cut playback after a limit in minutes.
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
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackMonitor;
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackPortraitView;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.model.DeviceInfo;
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

public class RealTriocularPlaybackActivity extends LowPowerBase2Activity {
    /**
     * Request codes that onActivityResult branches on; a result under any other code reaches only
     * the superclass.
     */
    public final static int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public final static int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    public final static int REQUEST_CODE_CLOUD_PLAYBACK = 1005;
    /**
     * Default preferences, read in initParam for the user name, user id and back-voice default,
     * and written for the cloud popup throttle and the file-management jump flag.
     */
    private SharedPreferences session;
    protected RealTriocularRecordController recordController;
    protected RealTriocularPlaybackMonitor playbackMonitor;
    protected RealTriocularPlaybackPortraitView portraitView;
    protected DualPlaybackLandView landView;
    protected String did;
    protected PlaybackParam playbackParam;
    private boolean isDefaultBackVoice = false;
    /**
     * Set while the user drags the timeline or a view-started seek is pending, and cleared by
     * onTimeLineMove(false) or a successful seek callback; while it is set, device timestamps
     * leave the timeline alone.
     */
    private boolean isPlaybackSeek = false;// 正在拖动
    /**
     * Cleared by each seek the views start and set again by a runnable posted 2500 ms later on the
     * command handler, whether or not the seek has finished by then.
     */
    private boolean canScrollByObsSeek = true;// 回放定位结束前，不允许回放滚动
    /**
     * Last device timestamp, in seconds, that moved the timeline; a repeat of the same second is
     * skipped, so the UI is posted at most once per second.
     */
    private long inMsec = 0;
    private long osdSec = 0;
    /**
     * Channel whose timestamps drive the timeline. It starts at 1 and drops to 0 once any callback
     * arrives on channel 0; nothing sets it back, so from then on only channel 0 drives it.
     */
    private long mCurChannel = 1;
    protected RelativeLayout rlMonitorContent; // 录像监视器外层布局
    /**
     * Looked up directly by id; takeCapture saves nothing unless both of these monitors already
     * hold frame data.
     */
    private Monitor mMonitorLarge;
    private Monitor mMonitorSmall;
    /**
     * Set once in initData to minus the sum of zone and DST offsets, in ms; at UTC+8 with no DST
     * it is -28,800,000.
     */
    private int m_timezoneOffset; // updateMoreDataAVInfoDate 需要用回调传过来的时间戳加上这个变量，才真正是正确的时间戳
    private Calendar calendar;
    /**
     * Position in ms last derived from a device timestamp; it stays 0 until the first one arrives
     * and is handed to the controller when the speed changes.
     */
    private long middleTimeLong = 0;
    /**
     * Each record callback rewrites this, so controlPlay tells the views which source is now
     * playing or paused.
     */
    private int curType = 3266;// 3266 是OBS, 3265 是sd
    /**
     * Set only on the back-key finish path, which has already destroyed the controller, so onPause
     * skips its own release.
     */
    private boolean isFinishing = false;//activity将要销毁
    private boolean isLandscape = false;//横屏状态
    /**
     * Makes handleCloudPop act only once per activity instance; it is cleared after the first call
     * whether or not a popup was shown.
     */
    private boolean firstSDPlayback = true;//是否第一次SD卡回放
    private CloudAdPopupWindow cloudAdPop;
    /**
     * False until the first onResume; showCloudPop receives its negation as the scroll-delay flag,
     * so a popup raised before the first resume is shown with the delay.
     */
    private boolean enableCloudPop = false;
    protected boolean jumpObsNotPlaySD = false;//主动点击跳转obs网页

    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_triocular_playback;
    }

    @Override
    public void setUpView() {
        // Applies the default display settings, then sets a black status bar and root background
        // and hides the shared title.
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)
                .init();
        hideCommonTitle();
        setRootBackground(R.color.black);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        rlMonitorContent = findViewById(R.id.rl_monitor_content);
        playbackMonitor = findViewById(R.id.playback_monitor);
        // The monitor gets the device id before initParam reads its four surfaces.
        playbackMonitor.setmDid(did);
        mMonitorLarge = findViewById(R.id.monitor_first);
        mMonitorSmall = findViewById(R.id.monitor_second);
        fl_portait = findViewById(R.id.fl_portait);
        fl_land = findViewById(R.id.fl_land);
        // initParam must come before initData, because the views and the controller are built from
        // the playbackParam filled here, and showPortraitView needs the portraitView that initData
        // creates.
        initParam();
        initData();
        // The loading dialog stays up until a controller callback such as onPlaybackStart,
        // showOpenOBS or showSdCardTips dismisses it.
        showCommonDialog(true);
        showPortraitView();//默认是portrait
        new AdsPlaybackManager(this, playbackParam.did).init();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // The cloud entry in the portrait view follows what the device list reports for this
        // device.
        portraitView.setCloudEnable(FList.getInstance().enableShowCloudPlayback(deviceInfo));
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    protected void initParam() {
        // The user id is stored under a key built from the user name; -1 comes back when nothing
        // is stored.
        String userName = session.getString("username", "");
        long userId = session.getLong(userName + "_userId", -1);
        boolean isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        // Called at setup and again from reStartPlayback. On reuse it keeps the same PlaybackParam
        // object, which the views and the controller also hold, and empties its monitor list
        // before refilling it, so the list holds four entries in order: first, first faker,
        // second, second faker.
        if (null == playbackParam) {
            playbackParam = new PlaybackParam();
        } else {
            playbackParam.monitorList.clear();
        }
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        // The main monitor and index 0 of monitorList are the same surface.
        playbackParam.monitor = playbackMonitor.getMonitorFirst();
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirst());
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirstFaker());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecond());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecondFaker());
        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = isDefaultBackVoice;
        // The day window defaults to the day containing the current time.
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;

        if (playbackParam.deviceInfo != null) {
            if (playbackParam.deviceInfo.AutoHighBright) {
                // Forces full window brightness for devices flagged AutoHighBright; onDestroy
                // passes -1f to the same helper.
                CommonUtils.setWindowBrightness(this, 1.0f);
            }
        }

        // 处理时间,默认定位到距当前时间10分钟的时间点.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so a negative minute rolls the time back: at 00:04 the minute
        // becomes -6, giving 23:54 of the previous day, which the check below clamps to the start
        // of today.
        calendar.set(Calendar.MINUTE, calendar.get(calendar.MINUTE) - 10);
        playbackParam.startRecordTime = calendar.getTimeInMillis();
        // 有的时候会出现 startRecordTime 在startTime之前，需要处理。
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        // The record range ends at the end of today, the same instant as endTime.
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
    }

    /**
     * Containers for the two layouts; showLand and showPortraitView keep exactly one of them
     * visible.
     */
    protected FrameLayout fl_portait;
    protected FrameLayout fl_land;

    /**
     * Reached from onConfigurationChanged on a landscape change. It enters full screen, swaps the
     * containers and lays the monitor surfaces out for landscape.
     */
    private void showLand() {
        MyApplication.showOrHideFullScreen(this, true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();
        playbackMonitor.landscape();
    }

    /**
     * Used at setup as the default layout and on every change back to portrait.
     */
    private void showPortraitView() {
        MyApplication.showOrHideFullScreen(this, false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);
        portraitView.showPlaybackView();
        playbackMonitor.portrait();
    }

    private void initData() {
        // Both views are built before the controller starts, because its callbacks update both
        // views as soon as results arrive.
        initPortraitView();
        initLandView();
        recordController = new RealTriocularRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        // Starts the record search; results come back through recordCallback.
        recordController.start();
        calendar = Calendar.getInstance();
        // Offsets come from the current instant, so a device value of 1,700,000,000 s maps to
        // 1,700,000,000,000 ms plus this offset in updateMoreDataAVInfoDate.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET));
    }

    protected void initPortraitView() {
        // Portrait controls share onViewCallback and playbackParam with the land view, and the
        // timeline switches to low-power mode when DeviceUtils reports the device as low power.
        portraitView = new RealTriocularPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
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
     * Both views report user actions here. Each handler forwards the action to recordController
     * and, where visible state changes, updates both views so portrait and landscape show the same
     * thing.
     */
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {
        @Override
        public void isOpenSound(boolean openSound) {
            // The controller returns the sound state that actually took effect, and both views
            // show that value rather than the one requested.
            openSound = recordController.changeSound(openSound);
            landView.openSound(openSound);
            portraitView.openSound(openSound);
        }

        @Override
        public void onRecordChange(int recordType) {
            showCommonDialog();
            playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
            playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());

            // 处理时间,默认定位到距当前时间10分钟的时间点.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.MINUTE, calendar.get(calendar.MINUTE) - 10);
            playbackParam.startRecordTime = calendar.getTimeInMillis();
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
        public void onFinishActivity(int source) {
            // Only this source value closes the screen, and onBackPressed passes it; other values
            // are ignored. isFinishing is set first so that onPause, which runs during finish,
            // does not release a second time.
            if (source == 3537) {
                isFinishing = true;
                if (recordController != null) {
                    recordController.onDestroy();
                    recordController.unRegisterMonitor();
                }
                finish();
            }
        }

        @Override
        public void onPlaybackSeek(long mTargetTime) {
            // Both guards go up before the seek so that device timestamps cannot drag the timeline
            // back to the old position while it runs. isPlaybackSeek clears on a successful seek
            // callback and canScrollByObsSeek after 2.5 s.
            showCommonDialog();
            isPlaybackSeek = true;
            canScrollByObsSeek = false;
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek = true;
                }
            }, 2500);
            recordController.playbackSeek(mTargetTime);
        }

        @Override
        public void onOpenRecord(boolean openRecord) {
            // The flag is not passed on; the controller decides the new record state itself.
            recordController.openRecord();
        }

        @Override
        public void controlPlay() {
            // The controller toggles play or pause and returns the new state, which both views
            // show for the current type.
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
            // Returns result code 200 to the caller and closes, the same code the cloud playback
            // branch of onActivityResult relays.
            setResult(200);
            finish();
        }

        @Override
        public void downloadRecord() {
            // 判断有无文件读写权限, 如果没有, 则不允许页面跳转(可允许弹框)
            if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                setCanJumpMainByPause(false);
            }
            recordController.downloadRecord();
        }

        @Override
        public void selectTime(long startTime, long endTime, long startRecordTime, long endRecordTime) {
            // After a new range is chosen the speed resets to 1, and only the portrait view
            // updates its speed display.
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
        public void onTimeLineMove(boolean isTouching) {
            // A drag suppresses device-driven timeline updates, and lifting the finger lets them
            // resume unless a seek sets the flag again.
            isPlaybackSeek = isTouching;
        }

        @Override
        public void changePortraitOrLand(int recordType) {
            // 1 requests portrait and any other value requests landscape; the actual layout change
            // follows in onConfigurationChanged.
            if (recordType == 1) {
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
        public void setPlaybackSpeed(int speed) {
            // The new speed is applied from the last known position; before any timestamp has
            // arrived that position is 0.
            recordController.setPlaybackSpeed(speed, middleTimeLong);
        }

        @Override
        public void gotoDualObs() {
            // isNeedClose makes onPause release the controller, monitors and timer as this screen
            // leaves. The screen then opens the cloud playback class chosen for this device with
            // the same id and finishes.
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
            // The shared SD-card selection flag is cleared before leaving.
            CommonUtils.isSdcardSelected = false;
        }
    };

    @Override
    public void setUpListeners() {
        // Monitor gestures affect only the landscape controls: a tap toggles them, and switching
        // monitor data shows them.
        playbackMonitor.setCallback(new RealTriocularPlaybackMonitor.OnPlaybackMonitorCallback() {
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

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait; in portrait, it runs the finish path with the
        // source value that onFinishActivity accepts.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            onViewCallback.onFinishActivity(3537);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is applied again after each configuration change, and isLandscape tracks
        // orientation for the back key.
        LocalManageUtil.setLocal(this);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLand();
        } else {
            showPortraitView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data the controller gets playbackPause(false). Otherwise cloud_time is a
        // millisecond instant: on the same day as the current window the controller seeks to it;
        // on another day the window moves to that day, starting at the returned instant with speed
        // 1.
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            if (data == null) {
                recordController.playbackPause(false);
            } else {
                String cloudTime = data.getStringExtra("cloud_time");
                if (!TextUtils.isEmpty(cloudTime)) {
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTimeInMillis(playbackParam.startTime);
                    Calendar calendar2 = Calendar.getInstance();
                    // The extra must be a decimal count of milliseconds, because parseLong throws
                    // on anything else.
                    long time = Long.parseLong(cloudTime);
                    calendar2.setTimeInMillis(time);
                    if (TimeUtils.isSameDay(calendar1, calendar2)) {
                        // 和当前日历同一天，直接定位
                        showCommonDialog();
                        recordController.playbackSeek(time);
                    } else {
                        // 更换当前日历。
                        if (playbackParam != null) {
                            showCommonDialog();
                            // For example, if the window is day D and the returned instant is
                            // 14:00 on day D+2, start and end become the bounds of D+2,
                            // startRecordTime becomes 14:00, and endRecordTime becomes the end of
                            // D+2.
                            playbackParam.startTime = TimeUtils.getDailyStartTime(time);
                            playbackParam.endTime = TimeUtils.getDailyEndTime(time);
                            playbackParam.startRecordTime = time;
                            playbackParam.endRecordTime = playbackParam.endTime;
                            playbackParam.playbackSpeed = 1;
                            portraitView.updateView();
                            recordController.selectTime(playbackParam.startTime, playbackParam.endTime,
                                    playbackParam.startRecordTime, playbackParam.endRecordTime);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            // When the download screen set the file-management flag, the flag is cleared with a
            // synchronous commit, this screen finishes and a GET_FILE_FRAGMENT broadcast goes out.
            // Otherwise a returned remote record moves the window to its day.
            boolean isJumpToFile = session.getBoolean("jump_to_file_management", false);
            if (isJumpToFile) {
                session.edit().putBoolean("jump_to_file_management", false).commit();
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
            } else {
                // 回到当前Activity后，调整记录时间。
                boolean remoteRecord = false;
                if (data != null) {
                    remoteRecord = data.getBooleanExtra("isRemoteRecord", false);
                }
                if (remoteRecord) {
                    if (data != null) {
                        remoteRecord = data.getBooleanExtra("isRemoteRecord", false);
                        if (remoteRecord) {
                            RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                            // TimeUtils.formatP6SToMills turns the bean's start time into
                            // milliseconds, which then sets the window exactly as in the cloud
                            // download branch.
                            long time = TimeUtils.formatP6SToMills(remoteRecordBean.startTime);
                            if (playbackParam != null) {
                                showCommonDialog();
                                playbackParam.startTime = TimeUtils.getDailyStartTime(time);
                                playbackParam.endTime = TimeUtils.getDailyEndTime(time);
                                playbackParam.startRecordTime = time;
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
            // A 200 result is passed on to this screen's caller, which also closes this screen;
            // any other result keeps it open.
            if (resultCode == 200) {
                setResult(200);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From the first resume on, popups are shown without the scroll delay.
        enableCloudPop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity restarts playback from a fresh parameter state.
        reStartPlayback();
    }

    /**
     * 回到页面时重新开始回放
     */
    protected void reStartPlayback() {
        // Does nothing once onDestroy has nulled the controller. Otherwise it re-runs initParam on
        // the same object, which resets the window to today and the position to ten minutes ago,
        // pushes it to both views and the controller, and starts again.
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
    protected void onPause() {
        super.onPause();
        // Releases only when gotoDualObs marked the param with isNeedClose and the back-key path
        // has not already released. In any other pause playback is kept, and onRestart restarts it
        // later.
        if (!isFinishing) {
            if (recordController != null) {
                if (playbackParam != null && playbackParam.isNeedClose) {
                    recordController.onDestroy();
                    recordController.unRegisterMonitor();
                    if (playbackMonitor != null) {
                        playbackMonitor.releaseSmallFaker();
                    }
                    canclePreveiwTimer();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the 1.0f that initParam may set for AutoHighBright devices.
        CommonUtils.setWindowBrightness(this, -1f);
        super.onDestroy();
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        // The low-power connection is torn down unless the screen was opened with
        // INTENT_RECONN_LOW_POWER set to true.
        if (info != null && info.isLowPower) {
            boolean isReconnect = getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false);
            if (!isReconnect) {
                recordController.destroyLowPowerConn();
            }
        }
        // References are dropped here; onRecordListRemoteFile checks recordController for null
        // before touching it, so a list arriving late is ignored.
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
    }

    private void takeCapture() {
        // Both monitors must hold YUV data, or the capture returns with no message. Once
        // permission is granted, bitmaps are built and saved on a new thread, and the toast
        // follows the last save.
        if (mMonitorLarge.m_yuvDatas == null || mMonitorSmall.m_yuvDatas == null)
            return;
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    new Thread(() -> {
                        Bitmap bmap = getBitmapFromMonitor(playbackMonitor.getMonitorFirst());
                        Bitmap bmap1 = getBitmapFromMonitor(playbackMonitor.getMonitorSecond());
                        if (bmap != null) {
                            MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMchannel(), bmap, playbackParam.deviceInfo.getNickName());
                        }

                        if (bmap1 != null) {
                            MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), bmap1, playbackParam.deviceInfo.getNickName());
                        }

                        // A faker surface is captured only when its channel is non-negative.
                        if (playbackMonitor.getMonitorFirstFaker().getMchannel() >= 0) {
                            Bitmap bmap2 = getBitmapFromMonitor(playbackMonitor.getMonitorFirstFaker());
                            if (bmap2 != null) {
                                MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), bmap2, playbackParam.deviceInfo.getNickName());
                            }
                        }

                        if (playbackMonitor.getMonitorSecondFaker().getMchannel() >= 0) {
                            Bitmap bmap3 = getBitmapFromMonitor(playbackMonitor.getMonitorSecondFaker());
                            MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), bmap3, playbackParam.deviceInfo.getNickName());
                        }
                        showToast(R.string.tips_snapshot_ok);

                    }).start();
                }
            }
        });
    }

    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        // Builds the bitmap from the monitor's last YUV buffer and its stored width and height.
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    /**
     * The controller reports results here; most handlers record the current type, close the
     * loading dialog and update both views.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onPlaybackStart(int recordType, boolean success) {
            // For SD playback (3265), a start may raise the cloud popup, which happens at most
            // once, and arms the preview timer when a time limit is set.
            curType = recordType;
            dismissCommonDialog();
            portraitView.playbackStart(recordType, success);
            landView.playbackStart(recordType, success);
            if (recordType == 3265) {
                handleCloudPop();
                if (previewLiveTime > 0) {
                    createPreviewTimer();
                }
            }
        }

        @Override
        public void onRecordListRemoteFile(int recordType, List<RemoteFile> remoteFileList) {
            curType = recordType;
            // Work is posted to the UI thread and dropped if onDestroy has already nulled the
            // controller. An empty SD list triggers a disk query; an empty OBS list takes the same
            // path as controller error 2993.
            runOnUiThread(() -> {
                if (recordController == null) {
                    return;
                }
                // showSdCardTips may have hidden the monitor block, and a list arriving shows it
                // again.
                if (rlMonitorContent.getVisibility() == View.GONE) {
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }
                portraitView.setTimeLineView(remoteFileList);
                landView.setTimeLineView(remoteFileList);
                if (recordType == 3265) {
                    if (remoteFileList == null || remoteFileList.isEmpty()) {
                        recordController.getDisk();
                    } else {
                        recordController.startPlayback(recordType);
                    }
                } else {
                    if (remoteFileList == null || remoteFileList.isEmpty()) {
                        recordCallback.showOpenOBS(2993);
                    } else {
                        recordController.startPlayback(recordType);
                    }
                }
            });
        }


        @Override
        public void startRecord(int recordType, boolean success) {
            // Marks which source's record is on screen, then asks the controller for that type's
            // records for the selected day.
            curType = recordType;
            LogUtils.e("TAG", "startRecord : type:" + recordType + "  isBoth" + success);
            portraitView.showObsOrSdcardRecord(recordType, success);
            recordController.getRecordInfoByDay(recordType);
        }

        @Override
        public void showOpenOBS(int errorCode) {
            // Forces the OBS type and maps codes to tip indices: 2993 to 0, 605 to 1, 606 to 3;
            // any other code shows no tip.
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(3266, true);
            switch (errorCode) {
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
            LogUtils.e("TAG", "showOpenOBS  " + errorCode);
        }


        @Override
        public void updateCalendar(int year, int month, List<Integer> days) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year, month, days);
        }

        @Override
        public void onPlaybackSeek(boolean success) {
            // The dialog closes either way. Only a success clears the drag flag and notifies the
            // landscape view, so after a failure the flag stays set until the next touch on the
            // timeline ends.
            dismissCommonDialog();
            if (success) {
                isPlaybackSeek = false;
                landView.onPlaybackSeekSuccess();
            }
        }

        @Override
        public void showSdCardTips(int errorCode) {
            // Forces the SD type and unregisters the monitor. Known codes get a message and hide
            // the monitor block; an unknown code leaves tips empty, so nothing is hidden or shown.
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();
            String tips = "";
            switch (errorCode) {
                case 2995:
                    tips = getResources().getString(R.string.playback_sd_exception);
                    break;
                case 2993:
                    tips = getResources().getString(R.string.playback_sd_no_video);
                    break;
                case 2994:
                    tips = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2997:
                    tips = mContext.getString(R.string.error_other_record_failed);
                    break;
            }
            String finalMsg = tips;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(finalMsg)) {
                        rlMonitorContent.setVisibility(View.GONE);
                    }
                }
            });
            if (!TextUtils.isEmpty(tips)) {
                portraitView.showSdcardTips(tips);
                landView.showSdcardTips(tips);
            }
            LogUtils.e("TAG", "showSdCardTips  " + errorCode);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean success, int speed) {
            dismissCommonDialog();
            // On failure the requested speed is replaced before display: a failed 1 shows 8, a
            // failed 4 shows 1, and any other value, such as 8, shows 4.
            if (!success) {//失败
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
        public void takePictureSuccess(Bitmap bitmap1) {
            portraitView.takePictureSuccess(bitmap1);
        }

        @Override
        public void onFailed(int errorCode) {
            // The controller is always released. Only the three listed codes also show a
            // connection-failed toast and finish; for other codes the screen stays open with
            // playback stopped.
            if (recordController != null) {
                recordController.onDestroy();
                recordController.unRegisterMonitor();
            }
            dismissCommonDialog();
            LogUtils.e("TAG", "onFailed  " + errorCode);
            if (errorCode == 2722
                    || errorCode == 2725
                    || errorCode == 2726) {
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        }

        @Override
        public void onQuerySDListOver() {
            // The end of the SD list query can also raise the cloud popup, still at most once
            // because of firstSDPlayback.
            handleCloudPop();
        }

        @Override
        public void init4gLimit(int liveTime) {
            super.init4gLimit(liveTime);
            // The limit is in minutes; a positive value arms the timer, and createPreviewTimer
            // ignores repeat calls while a timer is armed.
            previewLiveTime = liveTime;
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }
    };

    protected void handleCloudPop() {
        // Only the first call checks cloud support and the in-playback purchase option; every call
        // clears firstSDPlayback, so a device that fails the check on the first call gets no popup
        // later in this instance.
        if (firstSDPlayback) {
            if (DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && DeviceUtils.enableBuyCloudInPlayback(
                    playbackParam.deviceInfo)) {
                showCloudPop(!enableCloudPop, playbackParam.deviceInfo.getDid());
            }
        }
        firstSDPlayback = false;
    }

    private void showCloudPop(boolean isScrollDelay, String did) {
        long currentTimeMillis = System.currentTimeMillis();
        // Per-device throttle of 60 s kept in preferences, so it holds across instances. The
        // timestamp is stored before the popup is built, and a second call within the minute
        // returns early.
        if (System.currentTimeMillis() - session.getLong("KEY_CLOUD_POP" + did, 0) < 60000L) {
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP" + did, currentTimeMillis).apply();
        cloudAdPop = new CloudAdPopupWindow(this, fl_portait, did);
        cloudAdPop.show(isScrollDelay);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                jumpObsNotPlaySD = true;
                Intent playbackIntent = new Intent(RealTriocularPlaybackActivity.this, ObsOfflineWebviewActivity.class);
                playbackIntent.putExtra("did", playbackParam.did);
                playbackIntent.putExtra("OBS_NEXT", 0);
                // Request code 999 has no branch in onActivityResult, so its result reaches only
                // the superclass.
                startActivityForResult(playbackIntent, 999);
            }
        });
    }

    private int previewLiveTime = 0;//单位分钟, 0 表示无限制
    private Timer previewTimer;
    /**
     * False while a timer is armed; it is reset when the timer fires or is cancelled.
     */
    private boolean enableTimer = true;

    /**
     * The delay is minutes times 60,000 in int arithmetic: 5 minutes gives 300,000 ms. An older
     * timer is cancelled before the new one is scheduled, and the task runs on the Timer's own
     * thread.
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
            }, previewLiveTime * 60 * 1000);
        }
    }

    private void canclePreveiwTimer() {
        // enableTimer is reset only when a timer object exists.
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    /**
     * Runs on the timer thread: the dialog is posted to the UI thread, and playback is released
     * without unregistering so that on4gPlayAgain can reopen it with the same callback.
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

    private void show4gLimitDialog() {
        // The dialog cannot be dismissed by touch or back; Back finishes all activities through
        // ActivityCollector, and Continue dismisses it and reopens playback.
        CustomDialogFullScreen customDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        customDialog.show();
        TextView backView = customDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView goonView = customDialog.findViewById(R.id.dialog_4g_limit_goon);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCollector.finishAll2();
                customDialog.dismiss();
            }
        });
        goonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                on4gPlayAgain();
            }
        });
    }

    /**
     * Only updateMoreDataAVInfoDate does any work; the other three callbacks are left empty.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String s, int i, int i1, int i2, String s1) {

        }

        @Override
        public void updateMoreDataAVInfo(String s, int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6) {
        }

        @Override
        public void updateMoreDataAVInfoDate(String s, int i, int iCurTime, byte b) {
            // Timestamps in seconds arrive per channel. They are ignored while either view is
            // touched, while the user drags, and while a seek is settling, so they cannot fight
            // the user's position.
            if (portraitView.isTouching() || landView.isTouching()) {
                return;
            }
            if (isPlaybackSeek) {
                return;
            }
            if (!canScrollByObsSeek) {
                return;
            }
            // For example, with mCurChannel at 1, a first callback on channel 0 switches it to 0
            // and that callback is then handled; later callbacks on channel 1 are skipped.
            if (i == 0 && mCurChannel > 0) {
                mCurChannel = 0;
            }
            if (i == mCurChannel) {
                if (inMsec != iCurTime) {
                    // OBS timestamps are used as given: 1,700,000,000 s becomes 1,700,000,000,000
                    // ms. SD timestamps are shifted by m_timezoneOffset, so at UTC+8 the same
                    // value becomes 1,699,971,200,000 ms.
                    if (playbackParam.isObsPlayback) {
                        middleTimeLong = ((long) iCurTime) * 1000;
                    } else {
                        calendar.setTimeInMillis(((long) iCurTime) * 1000 + m_timezoneOffset);
                        middleTimeLong = calendar.getTimeInMillis();
                    }
                    // Positions past the end of the record range are dropped and inMsec is not
                    // advanced, so the timeline never scrolls beyond the window.
                    if (middleTimeLong <= playbackParam.endRecordTime) {
                        // 时间轴滚动。
                        playbackParam.startRecordTime = middleTimeLong;
                        inMsec = iCurTime;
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


        @Override
        public void updateMoreVFrame(String s, int i, Bitmap bitmap) {

        }

        @Override
        public void updateMoreYUVFrame(String s, int i, byte[] bytes, int i1, int i2, int i3, String s1) {

        }

    };
}
