/*
 * Plays back a device's recorded video for one day at a time, through either an SD card player or
 * an OBS player that getPlayer() picks using the inherited isObs flag. setUpView reads the device
 * id and channel, sets today's time window and connects to the device; on success initController
 * builds the feature controllers and fetches capabilities, and only then are both players created
 * and the day's record list queried. The shared callback starts playback once the list arrives,
 * then moves the timeline forward from the file times the player reports. Entering the background
 * saves pause and speed and releases the player; onResume and onApplicationFront both feed
 * tryRestoreFromBackground, which reconnects once and restores that state after playback restarts.
 * A one-shot timer armed from init4gLimit stops playback after the given minutes and offers to
 * continue.
 */
package com.velleno.p6slite.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.callback.OnOtherViewCallback;
import com.velleno.p6slite.playback.callback.OnPlaybackDateCallback;
import com.velleno.p6slite.playback.callback.OnPlaybackTimeLineCallback;
import com.velleno.p6slite.playback.callback.OnRecordCallback;
import com.velleno.p6slite.playback.controller.BasePlaybackPlayer;
import com.velleno.p6slite.playback.controller.PlaybackCaptureFuc;
import com.velleno.p6slite.playback.controller.PlaybackDateFuc;
import com.velleno.p6slite.playback.controller.PlaybackMonitorFuc;
import com.velleno.p6slite.playback.controller.PlaybackOtherViewFuc;
import com.velleno.p6slite.playback.controller.PlaybackPauseAndSoundFuc;
import com.velleno.p6slite.playback.controller.PlaybackPushFunc;
import com.velleno.p6slite.playback.controller.PlaybackRecord;
import com.velleno.p6slite.playback.controller.PlaybackRecordTypeFuc;
import com.velleno.p6slite.playback.controller.PlaybackSpeedFuc;
import com.velleno.p6slite.playback.controller.PlaybackTimeLine;
import com.velleno.p6slite.playback.controller.obs.ObsPlayer;
import com.velleno.p6slite.playback.controller.sdcard.SDCardPlayer;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Playback screen that ties the controllers, the two players and the background-restore flags
 * together; subclasses can override the protected init and create methods.
 */
public class PlaybackActivity extends BasePlaybackActivity {

    public static final String WHICH_STREAM_MAIN = "main";
    public static final String WHICH_STREAM_SUB = "sub";
    /**
     * Passed to startPlayback and reOpenPlayback; nothing in this class assigns it, so it stays at
     * the main stream here.
     */
    private String curPlaybackStream = WHICH_STREAM_MAIN;

    protected String mDid;
    protected EasyMonitorView mMonitorView;

    protected PlaybackMonitorFuc mMonitorFuc;
    protected PlaybackOtherViewFuc mOtherViewFuc;
    protected PlaybackTimeLine mTimeLineFuc;
    protected PlaybackPauseAndSoundFuc mPauseAndSoundFuc;
    protected PlaybackRecord mRecordFuc;
    protected PlaybackCaptureFuc mCaptureFuc;
    protected PlaybackPushFunc mPushFunc;
    protected PlaybackDateFuc mDateFuc;
    protected PlaybackRecordTypeFuc mRecordTypeFuc;
    protected PlaybackSpeedFuc mSpeedFuc;
    protected TextView mDataContent;

    protected boolean isObsPlayback = false;
    /**
     * Record-type filter sent with every getRecordInfoByDay call; initTime resets it and the
     * record-type selector replaces it.
     */
    protected int recordType = 4095;
    /**
     * Last device file time, in seconds, that moved the timeline; a repeated value is ignored in
     * updateMoreDataAVInfoDate.
     */
    protected long inMsec = 0;

    /**
     * These flags work together: the background receiver sets isBackToFrontReconn and clears
     * isFrontConfirmed and isRestoreTriggered, onResume and onApplicationFront set their own flags
     * and call tryRestoreFromBackground, and the reconnect callbacks clear the flags again.
     */
    protected boolean isBackToFrontReconn = false; // 从后台回到前台时是否需要重连
    protected boolean isPauseBeforeBg = false; // 进入后台前是否暂停
    protected int speedBeforeBg = 1; // 进入后台前的播放速度
    protected boolean isRestoringFromBg = false; // 是否正在后台恢复
    protected boolean isFrontConfirmed = false; // 是否已确认回到前台
    protected boolean isResumedNow = false; // 当前Activity是否处于resume状态
    protected boolean isRestoreTriggered = false; // 是否已触发后台恢复（防止重复触发）

    protected int mChannel = 0;
    protected SDCardPlayer mSdCardPlayer;
    protected ObsPlayer mObsPlayer;

    protected DEV_CAP mDevCap;

    protected Calendar calendar;
    /**
     * Negated local zone plus DST offset in milliseconds, e.g. -28,800,000 at UTC+8 with no DST;
     * added to device times for SD card playback.
     */
    protected int m_timezoneOffset;

    protected DeviceInfo mDeviceInfo;
    protected ViewGroup rlTitle;
    protected ViewGroup rlMonitorUp;
    protected ViewGroup rlPortrait;
    protected ViewGroup rlLandscape;
    protected TextView llReopenStreamTv;
    protected View llReopenStream;
    /**
     * Bounds of the selected day in milliseconds; updateMoreDataAVInfoDate only moves the timeline
     * while middleTimeLong stays at or below curEndTime.
     */
    protected long curStartTime;
    protected long curEndTime;

    protected SharedPreferences session;
    /**
     * Single pending limit timer; enableTimer is false while one is armed, so a second
     * createPreviewTimer call does nothing.
     */
    private Timer previewTimer;
    /**
     * Limit in minutes as delivered by init4gLimit; 0 means onPlaybackStart does not arm the
     * timer.
     */
    private int previewLiveTime = 0;
    private boolean enableTimer = true;

    // 监听应用进入后台的广播 "APPLICATION_BG"，保存播放状态并释放播放器
    private final BroadcastReceiver mBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("APPLICATION_BG".equals(intent.getAction())) {
                isBackToFrontReconn = true;
                isFrontConfirmed = false;
                isRestoreTriggered = false;
                // 释放播放前保存当前的暂停和速度状态
                isPauseBeforeBg = mPauseAndSoundFuc != null && mPauseAndSoundFuc.isPaused();
                speedBeforeBg = mSpeedFuc != null ? mSpeedFuc.getSpeed() : 1;
                // The player is released only after its pause and speed are read, so the restore
                // path has the values the user had.
                release();
                // Landscape is dropped so the app returns in portrait; the resulting configuration
                // change runs portrait() and swaps the layouts back.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };

    /**
     * One callback instance is set on both players, so the fields it touches are shared whichever
     * player is active.
     */
    protected OnRecordCallback<RemoteFile> callback = new OnRecordCallback<RemoteFile>() {
        @Override
        public void init4gLimit(int time) {
            super.init4gLimit(time);
            // Minutes; createPreviewTimer converts them, e.g. 5 becomes a 300,000 ms delay.
            previewLiveTime = time;
            createPreviewTimer();
        }

        @Override
        public void onRecordList(List<RemoteFile> recordFiles) {
            super.onRecordList(recordFiles);
            if (mTimeLineFuc != null)
                mTimeLineFuc.setTimeLineView(recordFiles, middleTimeLong, curStartTime, curEndTime);
            if (mOtherViewFuc != null)
                mOtherViewFuc.showFullScreen(true);
            if (mSpeedFuc != null) {
                // The speed control is hidden for a null or empty list and shown otherwise.
                if (recordFiles == null || recordFiles.isEmpty()) {
                    mSpeedFuc.hide();
                } else {
                    mSpeedFuc.show();
                }
            }
            // Playback is requested from middleTimeLong to the end of the day whatever the list
            // holds.
            getPlayer().startPlayback(mChannel, middleTimeLong, curEndTime, recordType, curPlaybackStream, isDefaultBackVoice);
        }

        @Override
        public void onPlaybackStart(int iStartOrPause, boolean isReplay) {
            dismissCommonDialog();
            // isPlaying follows isReplay; the push callback checks it before seeking.
            isPlaying = isReplay;
            if (mPauseAndSoundFuc != null) mPauseAndSoundFuc.setPauseImageView(isReplay);
            // 若是后台恢复且播放已成功，再恢复用户原先的暂停/速度状态
            if (isRestoringFromBg && isReplay) {
                isRestoringFromBg = false;
                if (mSpeedFuc != null) {
                    mSpeedFuc.restoreSpeed(speedBeforeBg);
                }
                if (mPauseAndSoundFuc != null) {
                    mPauseAndSoundFuc.restorePause(isPauseBeforeBg);
                }
            }
            // Re-arming only takes effect when enableTimer is true, i.e. after the previous timer
            // fired or was cancelled.
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }

        @Override
        public void onQuerySDListOver() {
            // Marks playback stopped so a push-message tap shows a toast instead of seeking.
            isPlaying = false;
        }

        @Override
        public void onPlaybackSeek(boolean isSeek) {
            super.onPlaybackSeek(isSeek);
            dismissCommonDialog();
            // Clears the seek flag set by the timeline and push callbacks when they started the
            // seek.
            if (mTimeLineFuc != null) mTimeLineFuc.setSeek(false);
        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int fileTime, byte flag) {
            super.updateMoreDataAVInfoDate(did, channel, fileTime, flag);
            if (mMonitorView != null) {
                // View.post runs the progress-bar change on the UI thread.
                mMonitorView.post(() -> mMonitorView.showLoadingProgressBar(false));
            }
            // fileTime is in seconds. For SD card playback it is shifted by the zone offset:
            // 36,000 s with -28,800,000 gives 36,000,000 - 28,800,000 = 7,200,000 ms; for OBS it
            // is just multiplied by 1000.
            if (inMsec != fileTime) {
                if (!isObs()) {
                    // The calendar is set and read straight back, so middleTimeLong equals the
                    // computed sum.
                    calendar.setTimeInMillis((((long) fileTime) * 1000) + m_timezoneOffset);
                    middleTimeLong = calendar.getTimeInMillis();
                } else {
                    middleTimeLong = fileTime * 1000L;
                }
                // Times past the selected day neither move the timeline nor update inMsec, so the
                // same file time is evaluated again next call.
                if (middleTimeLong <= curEndTime) {
                    inMsec = fileTime;
                    LogUtils.e("rzk", "curTime : " + TimeUtils.formatDualTime(middleTimeLong));
                    mTimeLineFuc.updateTimeLineViewTime(middleTimeLong);
                }
            }
        }

        @Override
        public void onFailed(int Flag) {
            super.onFailed(Flag);
            dismissCommonDialog();
        }
    };

    //初始化时间
    protected void initTime() {
        // Both bounds come from the current time, so playback opens on today.
        this.curStartTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        this.curEndTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        this.recordType = 4095;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient by default, so a negative minute rolls into the previous hour, e.g.
        // 09:05 becomes 08:55.
        calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) - 10));
        middleTimeLong = calendar.getTimeInMillis();
        // Sign is flipped so adding this value cancels the local offset; UTC+8 gives -28,800,000.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
    }

    //初始化监控画面
    protected void initMonitorFuc() {
        mMonitorFuc = new PlaybackMonitorFuc(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        mMonitorFuc.init();
    }

    //初始化其他视图功能
    protected void initOtherViewFuc() {
        mOtherViewFuc = new PlaybackOtherViewFuc(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        mOtherViewFuc.init();
        mOtherViewFuc.setCallback(new OnOtherViewCallback() {
            @Override
            public void onChangePlayer(boolean isObs) {
                // Switches to the cloud playback screen: marks and releases the current player,
                // opens the class chosen for this device with CLEAR_TOP and no transition
                // animation, then finishes this screen.
                isRelease = true;
                getPlayer().release(0);
                Intent intent = new Intent(mContext, CommonUtils.getCloudPlaybackClass(mDeviceInfo));
                intent.putExtra("did", mDid);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 999);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //竖屏
    protected void portrait() {
        MyApplication.showOrHideFullScreen(this, false);
        // On API 35 and above the root background is recoloured and status bar icons are set to
        // the light variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            setRootBackground(R.color.liveview_title_bg);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        }
        if (mMonitorFuc != null) mMonitorFuc.portrait();
        // Zoom is reset on each orientation change, in both portrait and landscape.
        mMonitorView.getMonitor().setZoomOut();
        UIUtils.setVisibility(rlTitle, true);
        UIUtils.setVisibility(rlMonitorUp, true);
        UIUtils.setVisibility(rlPortrait, true);
        UIUtils.setVisibility(rlLandscape, false);
    }

    //横屏
    protected void landscape() {
        MyApplication.showOrHideFullScreen(this, true);
        if (mMonitorFuc != null) mMonitorFuc.landscape();
        mMonitorView.getMonitor().setZoomOut();
        UIUtils.setVisibility(rlTitle, false);
        UIUtils.setVisibility(rlMonitorUp, false);
        UIUtils.setVisibility(rlPortrait, false);
        UIUtils.setVisibility(rlLandscape, true);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait and keeps the screen open; only a portrait back
        // leaves.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this).statusBarColor(R.color.liveview_title_bg).init();
        hideCommonTitle();
        disableAndroid16InnerRootInsets();
        setRootBackground(R.color.live_title_color);
        mDataContent = findViewById(R.id.tv_data_content);
        mMonitorView = findViewById(R.id.playback_monitor);
        rlTitle = findViewById(R.id.rl_status);
        rlMonitorUp = findViewById(R.id.fl_monitor_up);
        rlPortrait = findViewById(R.id.fl_portait);
        rlLandscape = findViewById(R.id.fl_land);
        // Button bar height is 60 dp for simplified Chinese and 72 dp otherwise, always full
        // width.
        View tmpView = findViewById(R.id.fl_portait).findViewById(R.id.playback_show_btn_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tmpView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        if (LanguageTypeUtils.isSimplifiedChinese(mContext)) {
            layoutParams.height = ScreenUtils.dip2px(this, 60.0f);
        } else {
            layoutParams.height = ScreenUtils.dip2px(this, 72.0f);
        }
        tmpView.setLayoutParams(layoutParams);

        session = PreferenceManager.getDefaultSharedPreferences(this);
        // Whether playback starts with sound, read once here and passed to startPlayback and
        // reOpenPlayback.
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        mDid = getIntent().getStringExtra("did");
        mChannel = getIntent().getIntExtra("channel", 0);
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        new CloudStoreManager(mContext, mRootView, mDid).init();
        // initTime runs before the controllers so curStartTime is set when the date and push
        // controllers read it.
        initTime();
        initOtherViewFuc();
        initMonitorFuc();
        // portrait() needs mMonitorView and mMonitorFuc, so it follows the view lookups and
        // initMonitorFuc.
        portrait();
        // Connection is the last async step; the remaining controllers and players are only built
        // after it succeeds.
        connectDevice();
        regBackgroundFilter();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HistoryOpenAiManager.getInstance().refreshHistoryOpenAi(mContext, mDid, null);
    }

    /**
     * Shows the wait dialog and checks the connection; success continues to initController, while
     * failure, rebind and timeout all show the same toast and close the screen.
     */
    protected void connectDevice() {
        showCommonDialog();
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                initController();
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                dismissCommonDialog();
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                dismissCommonDialog();
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        }).checkFirst(mDid);
    }

    private void regBackgroundFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("APPLICATION_BG");
        BroadcastUtils.regBroadcastReceiver(mContext, mBackgroundReceiver, filter);
    }

    protected void initCap() {
        // Players are created only inside onSuccess, so getPlayer() returns null until
        // capabilities arrive; on failure the screen closes.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mDevCap = cap;
                initPlayer();
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        });
    }

    protected void initController() {
        // initCap is called first, but the controllers below are built without waiting for its
        // callback.
        initCap();
        initTimeLineFunc();
        initPauseAndSoundFunc();
        initRecordFunc();
        initCaptureFunc();
        initDateFunc();
        initRecordTypeFunc();
        initPushFunc();
        initSpeedFunc();
    }

    //初始化录像功能
    protected void initRecordFunc() {
        mRecordFuc = new PlaybackRecord(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        mRecordFuc.init();
    }

    //初始化截屏功能
    protected void initCaptureFunc() {
        mCaptureFuc = new PlaybackCaptureFuc(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        mCaptureFuc.init();
    }

    //初始化时间线功能
    protected void initTimeLineFunc() {
        mTimeLineFuc = new PlaybackTimeLine(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        mTimeLineFuc.init();
        mTimeLineFuc.setCallback(new OnPlaybackTimeLineCallback() {
            @Override
            public void onPlaybackSeek(long playTime, boolean isFling) {
                // The wait dialog and seek flag stay until the player reports onPlaybackSeek.
                showCommonDialog();
                getPlayer().seek(playTime);
                if (mTimeLineFuc != null) mTimeLineFuc.setSeek(true);
            }

            @Override
            public void onTimeLineUpdate(long timeSlot) {

            }
        });
    }

    //初始化暂停播放功能
    protected void initPauseAndSoundFunc() {
        mPauseAndSoundFuc = new PlaybackPauseAndSoundFuc(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        mPauseAndSoundFuc.init();
    }

    protected void initDateFunc() {
        mDateFuc = new PlaybackDateFuc(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid, curStartTime);
        mDateFuc.init();
        mDateFuc.setCallback(new OnPlaybackDateCallback() {
            @Override
            public void onSelectDateTime(long startTime, long endTime, long curRong) {
                // A new day replaces the window and start position, then the player is released
                // and the day is queried 2000 ms later, resetting speed to 1 and refreshing push
                // messages for the new start.
                curStartTime = startTime;
                curEndTime = endTime;
                middleTimeLong = curRong;
                showCommonDialog();
                getPlayer().release(mChannel);
                mCmdHandler.postDelayed(() -> {
                    if (mPushFunc != null) mPushFunc.updatePushMsg(curStartTime);
                    if (mSpeedFuc != null) mSpeedFuc.setSpeed(1);
                    getPlayer().getRecordInfoByDay(mChannel, startTime, endTime, recordType);
                }, 2000);
            }

            @Override
            public void changeMonth(int year, int month) {

            }
        });
    }

    protected void initRecordTypeFunc() {
        mRecordTypeFuc = new PlaybackRecordTypeFuc(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid, recordType);
        mRecordTypeFuc.init();
        // The lambda parameter shadows the field, hence the explicit this.recordType when storing
        // and reusing it.
        mRecordTypeFuc.setCallback(recordType -> {
            this.recordType = recordType;
            showCommonDialog();
            getPlayer().release(mChannel);
            mCmdHandler.postDelayed(() -> getPlayer().getRecordInfoByDay(mChannel, curStartTime, curEndTime, this.recordType), 2000);
        });
    }

    protected void initPushFunc() {
        mPushFunc = new PlaybackPushFunc(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        mPushFunc.init();
        mPushFunc.updatePushMsg(curStartTime);
        mPushFunc.setCallback((long startTime) -> {
            showCommonDialog();
            // Seeking to a push message is only done during playback; otherwise the text in
            // mDataContent is shown as a toast and the push list is told nothing is playing.
            if (!isPlaying) {
                dismissCommonDialog();
                showToast(mDataContent.getText().toString());
                mPushFunc.updateNotPlaying();
                return;
            }
            getPlayer().seek(startTime);
            if (mTimeLineFuc != null) mTimeLineFuc.setSeek(true);
        });
    }

    protected void initSpeedFunc() {
        mSpeedFuc = new PlaybackSpeedFuc(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        mSpeedFuc.init();
    }

    protected void initPlayer() {
        createSdcardPlayer();
        createObsPlayer();
        // Starts on the SD card player; the title options differ only by whether cloud playback is
        // enabled for this device.
        setObs(false);
        if (FList.getInstance().enableShowCloudPlayback(mDeviceInfo)) {
            if (mOtherViewFuc != null)
                mOtherViewFuc.showTitle(false, true, true);
        } else {
            if (mOtherViewFuc != null)
                mOtherViewFuc.showTitle(false, true, false);
        }
        startPlayback();
    }

    protected void startPlayback() {
        if (mMonitorView != null) mMonitorView.showLoadingProgressBar(true);
        // Only the record list is queried here; actual playback starts in onRecordList.
        getPlayer().getRecordInfoByDay(mChannel, curStartTime, curEndTime, recordType);
    }

    protected void createObsPlayer() {
        this.mObsPlayer = new ObsPlayer(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        this.mObsPlayer.setCallback(callback);
        this.mObsPlayer.init();
    }

    protected void createSdcardPlayer() {
        this.mSdCardPlayer = new SDCardPlayer(this.mRootView, this.mCmdManager, this.mCmdHandler, this.mDid);
        this.mSdCardPlayer.setCallback(callback);
        this.mSdCardPlayer.init();
    }

    /**
     * Returns the OBS player only when isObs is set and it exists, otherwise the SD card player,
     * which is null before initPlayer.
     */
    protected BasePlaybackPlayer getPlayer() {
        if (this.isObs && this.mObsPlayer != null) {
            return this.mObsPlayer;
        }
        return this.mSdCardPlayer;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        // isLandscape is what onBackPressed checks.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            landscape();
        } else {//竖屏
            portrait();
        }
    }

    @Override
    public void setUpListeners() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1004) {
            if (requestCode == 1002) {
                // The flag is cleared with commit before opening the album, so it triggers once.
                if (session.getBoolean("jump_to_file_management", false)) {
                    session.edit().putBoolean("jump_to_file_management", false).commit();
                    startActivity(new Intent(mContext, AlbumActivity.class));
                    return;
                }
                if (data == null) return;
                if (data.getBooleanExtra("isRemoteRecord", false)) {
                    if (data.getBooleanExtra("isRemoteRecord", false)) {
                        RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                        // A chosen remote record moves the start position and day window; onResume
                        // runs after this and re-queries with them when the player was released.
                        middleTimeLong = TimeUtils.formatP6SToMills(remoteRecordBean.startTime);
                        curStartTime = TimeUtils.getDailyStartTime(middleTimeLong);
                        curEndTime = TimeUtils.getDailyEndTime(middleTimeLong);
                    }
                }
            } else if (requestCode == 161) {
                HistoryOpenAiManager.getInstance().refreshHistoryOpenAi(mContext, mDid, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, cancels the limit timer and unregisters the receiver; an unregister
        // failure is ignored.
        super.onDestroy();
        if (getPlayer() != null) {
            getPlayer().release(mChannel);
        }
        canclePreveiwTimer();
        try {
            mContext.unregisterReceiver(mBackgroundReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so the background-reconnect callbacks neither start playback nor close the
        // screen while it is paused.
        isResumedNow = false;
        setCanJumpMainByPause(false);
    }

    @Override
    public void release() {
        super.release();
        if (getPlayer() != null) {
            getPlayer().release(mChannel);
            // isRelease is set only when a player exists; onResume uses it to decide whether to
            // query again.
            isRelease = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumedNow = true;
        // The background path takes precedence and returns, so the plain re-query below does not
        // also run.
        if (isBackToFrontReconn) {
            tryRestoreFromBackground();
            return;
        }
        if (getPlayer() != null && isRelease) {
            showCommonDialog();
            getPlayer().getRecordInfoByDay(mChannel, curStartTime, curEndTime, recordType);
        }
    }

    protected void tryRestoreFromBackground() {
        // 仅在从后台返回、尚未触发恢复且处于resume状态时执行
        if (!isBackToFrontReconn || isRestoreTriggered || !isResumedNow) return;
        // Waits for onApplicationFront unless no ad is showing; with no released player there is
        // nothing to restore and the flag is just cleared.
        if (isFrontConfirmed || !MyApplication.isAdShowing) {
            if (getPlayer() != null && isRelease) {
                // Set before reconnecting so a second caller is stopped by the guard above.
                isRestoreTriggered = true;
                reconnectFromBackground();
            } else {
                isBackToFrontReconn = false;
            }
        }
    }

    @Override
    protected void onApplicationFront() {
        super.onApplicationFront();
        isFrontConfirmed = true;
        tryRestoreFromBackground();
    }

    // 从后台恢复时重连设备，重连成功后如果activity处于resume态再重新查询录像并播放
    protected void reconnectFromBackground() {
        showCommonDialog();
        ReConnectManager.getInstance().init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
            @Override
            public void onReConnectSuccess() {
                super.onReConnectSuccess();
                isBackToFrontReconn = false;
                isRestoreTriggered = false;
                // If paused or finishing, playback is not restarted; isRelease is still true, so
                // the next onResume takes the plain re-query path.
                if (!isResumedNow || isFinishing()) {
                    dismissCommonDialog();
                    return;
                }
                // 恢复前台的播放状态
                isRestoringFromBg = true;
                if (getPlayer() != null) {
                    getPlayer().getRecordInfoByDay(mChannel, curStartTime, curEndTime, recordType);
                }
            }

            @Override
            public void onReConnectFailed() {
                super.onReConnectFailed();
                isBackToFrontReconn = false;
                isRestoreTriggered = false;
                dismissCommonDialog();
                // Flags are cleared and the dialog dismissed even when paused, but the toast and
                // finish only happen while resumed.
                if (!isResumedNow || isFinishing()) return;
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }

            @Override
            public void onReBindTip() {
                super.onReBindTip();
                isBackToFrontReconn = false;
                isRestoreTriggered = false;
                dismissCommonDialog();
                if (!isResumedNow || isFinishing()) return;
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                isBackToFrontReconn = false;
                isRestoreTriggered = false;
                dismissCommonDialog();
                if (!isResumedNow || isFinishing()) return;
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        }).checkFirst(mDid);
        ReConnectManager.CONN_MAX = 30;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    /**
     * Arms a one-shot timer of previewLiveTime minutes, e.g. 3 gives 180,000 ms; 0 fires at once.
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
        // enableTimer is reset only when a timer exists, so cancelling before any arming leaves it
        // unchanged.
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    //限时处理
    private void on4gPlayLimitTime() {
        // Runs on the Timer thread; enableTimer is reset so the next playback start can arm again,
        // and the player and dialog work is moved to the UI thread.
        enableTimer = true;
        //释放播放并显示弹窗
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the SD card player without unregistering it, so on4gPlayAgain can reopen
                // it.
                mSdCardPlayer.releaseWithoutUnReg(mChannel, false);
                show4gLimitDialog();
            }
        });
    }

    private void on4gPlayAgain() {
        // Reopens from middleTimeLong, the last position the timeline accepted, to the end of the
        // day.
        mSdCardPlayer.reOpenPlayback(mChannel, middleTimeLong, curEndTime, recordType, curPlaybackStream, isDefaultBackVoice);
    }

    /**
     * The dialog cannot be dismissed by touch or back; Back calls ActivityCollector.finishAll2 and
     * Go on dismisses it and reopens playback.
     */
    private void show4gLimitDialog() {
        CustomDialogFullScreen customDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle,
                R.layout.dialog_dev_4g_limit);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        customDialog.show();
        TextView btnBack = (TextView) customDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView btnGoOn = (TextView) customDialog.findViewById(R.id.dialog_4g_limit_goon);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCollector.finishAll2();
                customDialog.dismiss();
            }
        });
        btnGoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                on4gPlayAgain();
            }
        });
    }
}
