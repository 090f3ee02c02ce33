/*
 * Hosts playback of recorded video for one device, either from its SD card or from OBS storage as
 * the subclass chooses in initObs, and is extended by concrete playback screens that create the
 * player in initPlayer. setUpView builds the screen and connects to the device; after a successful
 * connection initController creates the feature helpers and asks for device capabilities, and only
 * when capabilities arrive does initPlayer run. A day's record list then comes back through the
 * shared OnRecordCallback, which positions the timeline and starts playback at middleTimeLong.
 * middleTimeLong, curStartTime, curEndTime and recordType are shared by the timeline, date,
 * record-type, push and 4G-limit paths, and each reload reads them at the moment it runs. The
 * background broadcast, onResume and onApplicationFront cooperate through several flags so that
 * playback stopped in the background is reconnected and its pause and speed restored exactly once.
 */
package com.velleno.p6slite.playback.aiot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.activity.controller.reconn.ReConnCallback;
import com.velleno.p6slite.activity.controller.reconn.ReConnectManager;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.aiot.view.callback.OnMonitorListener;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.PTZDevCapList;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.playback.aiot.obs.h82.H82AiotObsPlaybackActivity;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackCaptureFuc;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackDateFuc;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackMonitorFuc;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackOtherViewFuc;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackPauseAndSoundFuc;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackPushFunc;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackRecord;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackRecordTypeFuc;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackSpeedFuc;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackTimeLine;
import com.velleno.p6slite.playback.aiot.sdcard.controller.BaseAiotPlaybackPlayer;
import com.velleno.p6slite.playback.aiot.sdcard.dual.H82DualAiotSdcardPlaybackActivity;
import com.velleno.p6slite.playback.callback.OnOtherViewCallback;
import com.velleno.p6slite.playback.callback.OnPlaybackDateCallback;
import com.velleno.p6slite.playback.callback.OnPlaybackTimeLineCallback;
import com.velleno.p6slite.playback.callback.OnRecordCallback;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.ActivityCollector;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.HistoryOpenAiManager;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAiotPlaybackActivity extends LowPowerBase2Activity {
    /**
     * Stream names passed to the player's startPlayback to pick the main or the sub stream.
     */
    public static final String WHICH_STREAM_MAIN = "main";
    public static final String WHICH_STREAM_SUB = "sub";
    /**
     * Private and never reassigned in this class, so every startPlayback call made here passes the
     * main stream.
     */
    private String curPlaybackStream = WHICH_STREAM_MAIN;
    protected boolean isObs = false;
    protected boolean isRecording = false;
    protected boolean isShowSdcardPlayback;
    protected SharedPreferences session;
    protected boolean isDefaultBackVoice = false;
    public String mDid;
    public long userId;
    protected DEV_CAP mDevCap;
    protected DeviceInfo mDeviceInfo;
    protected AiotPlaybackOtherViewFuc mOtherViewFuc;
    protected AiotPlaybackMonitorFuc mMonitorFuc;
    protected AiotPlaybackTimeLine mTimeLineFuc;
    protected AiotPlaybackSpeedFuc mSpeedFuc;
    protected AiotPlaybackPauseAndSoundFuc mPauseAndSoundFuc;
    protected AiotPlaybackRecord mRecordFuc;
    protected AiotPlaybackCaptureFuc mCaptureFuc;
    protected AiotPlaybackDateFuc mDateFuc;
    protected AiotPlaybackRecordTypeFuc mRecordTypeFuc;
    protected AiotPlaybackPushFunc mPushFunc;
    protected boolean isPlaying = false;
    protected boolean isPlaybackPaused = false;
    protected boolean isLandscape = false;
    public EasyAiotMonitorView mMonitorView;
    /**
     * Playback position in epoch milliseconds; it is the start point of every record request and
     * playback start, and monitorDataUpdate moves it as frames arrive.
     */
    protected long middleTimeLong = 0;
    protected boolean isRelease = false;
    protected ViewGroup rlLandscape;
    protected ViewGroup rlTitle;
    protected ViewGroup rlMonitorUp;
    protected ViewGroup rlPortrait;
    protected TextView mDataContent;
    /**
     * Milliseconds to add to a device time in seconds×1000 to get a local-time value; initTime
     * stores it negated, so in a zone 8 hours ahead with no DST it is -28800000.
     */
    protected int m_timezoneOffset;
    protected BaseAiotPlaybackPlayer mPlayer;

    /**
     * 后台逻辑
     * 回前台时需要恢复播放状态
     */
    protected boolean isBackToFrontReconn = false;
    /**
     * 后台暂停缓存
     */
    protected boolean isPauseBeforeBg = false;
    /**
     * Speed and sound saved by the background broadcast and applied again when playback is
     * restored; speed defaults to 1 when no speed helper exists.
     */
    protected int speedBeforeBg = 1;
    protected boolean isSoundOpenBeforeBg = false;
    /**
     * 标记：当前回前台重连成功后正在恢复后台前的状态
     */
    protected boolean isRestoringFromBg = false;
    /**
     * 标记：已确认回到前台后才允许开始重连
     */
    protected boolean isFrontConfirmed = false;

    /**
     * 标记：当前 Activity 是否处于前台可见状态（onResume ~ onPause 之间为 true）。
     * 用于异步回调（如 onReConnectSuccess）中判断是否需要继续后续操作，
     * 避免在后台期间误恢复播放。
     */
    protected boolean isResumedNow = false;

    /**
     * 标记：tryRestoreFromBackground 是否已被触发过。
     * 防止多个触发点同时满足条件时被调用两次。
     */
    protected boolean isRestoreTriggered = false;

    /**
     * Default record type mask sent with every record request; initTime resets it and the
     * record-type selector replaces it.
     */
    protected int recordType = 0xFFF;
    protected long inMsec = 0;
    protected Map<Integer, Integer> mCurSec = new HashMap<>();
    /**
     * Minutes of playback allowed on a 4G network card before the limit dialog appears; 0 means no
     * limit has been set.
     */
    private int previewLiveTime = 0;
    /**
     * True while no preview timer is armed, so createPreviewTimer arms at most one timer until it
     * fires or is cancelled.
     */
    private boolean enableTimer = true;
    /**
     * Set before the net card request is sent, so getNetCardInfo queries the device once per
     * activity even if called again before the answer.
     */
    private boolean isNetCardGet = false;
    /**
     * Bounds of the day being played, in milliseconds; both are passed to record requests and
     * curEndTime caps position updates.
     */
    protected long curStartTime;
    protected long curEndTime;
    /**
     * Kept after initTime and reused by monitorDataUpdate to convert device seconds into
     * milliseconds.
     */
    protected Calendar calendar;

    /**
     * Only a single tap and a double tap on a monitor are acted on; every other monitor event is
     * ignored and no default image is shown.
     */
    protected OnMonitorListener listener = new OnMonitorListener() {
        @Override
        public void onMonitorClicked(EasyMonitorView monitor) {
            showOrHideLandscape();
        }

        @Override
        public void onMonitorLandChanged(boolean isChanaged) {

        }

        @Override
        public boolean isCanShowDefaultImage() {
            return false;
        }

        @Override
        public void onSwipe(int direction) {

        }

        @Override
        public void onMonitorDiff() {

        }

        @Override
        public void onDoubleClickMonitor(int channel) {
            onMonitorDoubleClick();
        }

        @Override
        public void onPtzChanged(EasyMonitorView view, int ptzStatus) {

        }
    };

    /**
     * Acts only in landscape: a tap hides a visible overlay, or shows a hidden one and hides it
     * again 4000 ms later if the screen is still landscape.
     */
    protected void showOrHideLandscape() {
        if (isLandscape) {
            if (rlLandscape.getVisibility() == View.VISIBLE) {
                rlLandscape.setVisibility(View.GONE);
            } else {
                rlLandscape.setVisibility(View.VISIBLE);
                // removeCallbacksAndMessages(null) drops every pending callback and message on
                // mCmdHandler, not only an earlier hide timer, so a 2000 ms reload posted by the
                // date or record-type selectors and still waiting is dropped as well.
                mCmdHandler.removeCallbacksAndMessages(null);
                mCmdHandler.postDelayed(() -> {
                    if (isLandscape) {
                        if (rlLandscape.getVisibility() == View.VISIBLE) {
                            rlLandscape.setVisibility(View.GONE);
                        }
                    }
                }, 4000);
            }
        }
    }

    /**
     * Shared player callback: it receives the record list for a day, playback start and seek
     * results, position updates and failures, and routes them to the helpers and to the subclass
     * hooks.
     */
    protected OnRecordCallback<RemoteFile> callback = new OnRecordCallback<RemoteFile>() {
        @Override
        public void onRecordList(List<RemoteFile> records) {
            super.onRecordList(records);
            if (mTimeLineFuc != null) {
                mTimeLineFuc.setTimeLineView(records, middleTimeLong, curStartTime, curEndTime);
            }
            if (mSpeedFuc != null) {
                if (records == null || records.isEmpty()) {
                    mSpeedFuc.hide();
                } else {
                    mSpeedFuc.show();
                }
            }
            // The timeline above is drawn with the old position; only after that is middleTimeLong
            // replaced by what TimeLineUtils.getAiotFileByTime returns for these records, and that
            // value is where playback starts below.
            middleTimeLong = TimeLineUtils.getAiotFileByTime(records, middleTimeLong);

            //刷新一下预览
            for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView view = mMonitorView.getRealMonitorMap().get(channel);
                mMonitorView.refreshRealMonitor(channel, view);
            }
            onRecordListResult(records);
            // Playback runs from the adjusted position to the end of the selected day with the
            // current record type and the saved back-voice setting; nothing starts when no player
            // exists.
            if (getPlayer() != null)
                getPlayer().startPlayback(middleTimeLong, curEndTime, recordType, curPlaybackStream, isDefaultBackVoice);
        }

        // isPlaying follows the result, so a failed start leaves it false and the push-jump
        // callback then refuses to seek.
        @Override
        public void onPlaybackStart(int which, boolean ok) {
            dismissCommonDialog();
            isPlaying = ok;
            if (mMonitorView != null) {
                // Posting to the monitor view puts the hiding of every loading spinner on the UI
                // thread, since this callback may arrive on another thread.
                mMonitorView.post(() -> {
                    for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                        EasyMonitorView view = mMonitorView.getRealMonitorMap().get(channel);
                        view.showLoadingProgressBar(false);
                    }
                });

            }
            if (mPauseAndSoundFuc != null) {
                mPauseAndSoundFuc.setPauseImageView(ok);
            }
            /**
             * 回前台播放恢复逻辑
             */
            if (isRestoringFromBg && ok) {
                // Runs only after a successful start that follows a background reconnect; a failed
                // start leaves isRestoringFromBg true so a later successful start still restores.
                // Speed is applied before the pause state, so a video paused in the background
                // ends up paused at its old speed.
                isRestoringFromBg = false;
                // 先恢复倍速，再恢复暂停状态
                if (mSpeedFuc != null) {
                    mSpeedFuc.restoreSpeed(speedBeforeBg);
                }

                if (mPauseAndSoundFuc != null) {
                    mPauseAndSoundFuc.restorePause(isPauseBeforeBg);
                }

            }

            // Hook for subclasses, called after the shared start handling for both success and
            // failure.
            onPlaybackStarting(ok);
        }

        @Override
        public void onQuerySDListOver() {
            // The end of the SD list means nothing is playing, so the push-jump path will show a
            // toast instead of seeking.
            isPlaying = false;
            querySDListOver();
        }

        @Override
        public void onPlaybackSeek(boolean ok) {
            super.onPlaybackSeek(ok);
            dismissCommonDialog();
        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int audio, int inMsec, byte playBackControl) {
            super.updateMoreDataAVInfoDate(did, audio, inMsec, playBackControl);
            monitorDataUpdate(did, audio, inMsec, playBackControl);
        }

        @Override
        public void onFailed(int errorCode) {
            super.onFailed(errorCode);
            dismissCommonDialog();
        }

        @Override
        public void onMultiObsToOne(boolean ok) {
            super.onMultiObsToOne(ok);
            onMultiObs(ok);
        }
    };

    /**
     * Subclass lays out the monitors for the given orientation; called from both portrait and
     * landscape.
     */
    protected abstract void changeMonitorLandscape(boolean isLandscape);

    /**
     * Subclass fills mMonitorView; setUpView calls this before portrait, which walks the monitors
     * to zoom them out.
     */
    protected abstract void initMonitor();

    /**
     * Subclass sets isObs here; it runs before initData, so mDid and mDeviceInfo are not read yet.
     */
    protected abstract void initObs();

    /**
     * Empty here; initController calls it first, before capabilities are requested.
     */
    public void getPowerConfig() {

    }

    /**
     * White status bar with dark font, no common title, white root background; landscape later
     * switches the root to black.
     */
    protected void initTitle() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        hideCommonTitle();
        setRootBackground(R.color.white);
    }

    /**
     * 返回当前播放器，子类可重写
     */
    protected BaseAiotPlaybackPlayer getPlayer() {
        // This class never assigns mPlayer itself; every caller here checks for null except the
        // record-type reload and startPlayback.
        return mPlayer;
    }

    @Override
    protected void clickLeft() {
        // -1 is Activity.RESULT_OK.
        setResult(-1);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playback_aiot;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void setUpListeners() {
    }

    /**
     * The order matters: initObs and initData fill isObs and mDid before CloudStoreManager reads
     * them, initMonitor fills the monitors before portrait iterates them, initTime sets the day
     * before connectDevice leads to the date helper reading curStartTime, and the screen is kept
     * on for the whole playback.
     */
    @Override
    public void setUpView() {
        initTitle();
        disableAndroid16InnerRootInsets();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mDataContent = findViewById(R.id.tv_data_content);
        mMonitorView = findViewById(R.id.playback_monitor);

        rlTitle = findViewById(R.id.rl_status);
        rlMonitorUp = findViewById(R.id.fl_monitor_up);
        rlPortrait = findViewById(R.id.fl_portait);
        rlLandscape = findViewById(R.id.fl_land);

        initObs();
        initData();

        // The first flag passed to setQtParam is true here and isObs is the second.
        CloudStoreManager manager = new CloudStoreManager(mContext, mRootView, mDid);
        manager.setQtParam(true, isObs);
        manager.init();
        //初始化监控界面
        initMonitor();
        //初始化一些数据
        initTime();
        // The other-view and monitor helpers must exist before portrait so their portrait layouts
        // are applied.
        initOtherViewFuc();
        initMonitorFuc();
        portrait();
        // Shows the loading dialog; everything that needs the device, including the player, is
        // created only from the connection's success callback.
        connectDevice();
        //注册应用进入后台的广播
        regBackgroundFilter();
        HistoryOpenAiManager.getInstance().refreshHistoryOpenAi(mContext, mDid, null);
    }

    /**
     * Starts on today's bounds from the current clock and the default record type.
     */
    protected void initTime() {
        curStartTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        curEndTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        recordType = 0xFFF;
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        //中间时间往前稍微移动10分钟
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
        // Calendar is lenient by default, so a minute below zero rolls back into the previous
        // hour: at 14:03 the minute becomes -7 and middleTimeLong is 13:53.
        middleTimeLong = calendar.getTimeInMillis();
        // ZONE_OFFSET plus DST_OFFSET gives local minus UTC; it is stored negated so
        // monitorDataUpdate can simply add it.
        m_timezoneOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        m_timezoneOffset = -m_timezoneOffset;
    }

    /**
     * Reads the device id from the launching intent and looks the device up in FList; mDeviceInfo
     * is null if no device matches.
     */
    protected void initData() {
        session = PreferenceManager.getDefaultSharedPreferences(this);
        isDefaultBackVoice = session.getBoolean("default_back_voice", false);
        mDid = getIntent().getStringExtra("did");
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        String username = session.getString("username", "");
        // The user id is stored under the username plus "_userId"; -1 when missing.
        userId = session.getLong(username + "_userId", -1);
        isShowSdcardPlayback = getIntent().getBooleanExtra("isShowSdcardPlayback", true);
    }

    /**
     * Portrait shows the title, the upper area and the portrait controls and hides the landscape
     * overlay, then resets zoom on every monitor.
     */
    protected void portrait() {
        MyApplication.showOrHideFullScreen(this, false);
        setRootBackground(R.color.white);
        if (mMonitorFuc != null) {
            mMonitorFuc.portrait();
        }
        changeMonitorLandscape(false);
        // Every monitor is zoomed out on each orientation change so a zoom made in one layout does
        // not carry over.
        for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView view = mMonitorView.getRealMonitorMap().get(channel);
            view.getMonitor().setZoomOut();
        }
        UIUtils.setVisibility(rlTitle, true);
        UIUtils.setVisibility(rlMonitorUp, true);
        UIUtils.setVisibility(rlPortrait, true);
        UIUtils.setVisibility(rlLandscape, false);
    }

    /**
     * Mirror of portrait: full screen, black background and only the landscape overlay visible.
     */
    protected void landscape() {
        MyApplication.showOrHideFullScreen(this, true);
        setRootBackground(R.color.black);
        if (mMonitorFuc != null) {
            mMonitorFuc.landscape();
        }
        changeMonitorLandscape(true);
        for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView view = mMonitorView.getRealMonitorMap().get(channel);
            view.getMonitor().setZoomOut();
        }
        UIUtils.setVisibility(rlTitle, false);
        UIUtils.setVisibility(rlMonitorUp, false);
        UIUtils.setVisibility(rlPortrait, false);
        UIUtils.setVisibility(rlLandscape, true);
    }

    protected void onMonitorDoubleClick() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        // isLandscape is set before the layout switch so overlay taps and the back key see the new
        // orientation.
        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape();
        } else {
            portrait();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only requests portrait; leaving the screen takes a second back press.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    protected AiotPlaybackOtherViewFuc getOtherViewFuc() {
        return new AiotPlaybackOtherViewFuc(mRootView);
    }

    /**
     * Subclasses can supply another helper through getOtherViewFuc; its callback switches between
     * SD card and OBS playback.
     */
    protected void initOtherViewFuc() {
        mOtherViewFuc = getOtherViewFuc();
        mOtherViewFuc.init();
        mOtherViewFuc.setCallback(new OnOtherViewCallback() {
            @Override
            public void onChangePlayer(boolean isObs) {

                // Switching to SD card playback is refused while a low-power device on the China
                // server reports power status 0; switching to OBS is always allowed.
                if (!isObs && isRemoteShutdownForSdcardPlayback()) {
                    ToastUtil.showToast(getString(R.string.device_shutdown_current));
                    return;
                }
                // isRelease is set and the timeline and player are released before the new screen
                // is launched, so this screen stops streaming first.
                isRelease = true;
                if (mTimeLineFuc != null) {
                    mTimeLineFuc.release();
                }
                if (getPlayer() != null) {
                    getPlayer().release();
                }
                Intent intent;

                // Devices with PreviewVersion 1 go to the H82 screens; all others get a class from
                // CommonUtils based on mDeviceInfo.
                if (isObs) {
                    if (mDeviceInfo != null && mDeviceInfo.PreviewVersion == 1) {
                        intent = new Intent(mContext, H82AiotObsPlaybackActivity.class);
                    } else {
                        intent = new Intent(mContext, CommonUtils.getAiotCloudPlaybackClass(mDeviceInfo));
                    }
                } else {
                    if (mDeviceInfo != null && mDeviceInfo.PreviewVersion == 1) {
                        intent = new Intent(mContext, H82DualAiotSdcardPlaybackActivity.class);
                    } else {
                        intent = new Intent(mContext, CommonUtils.getAiotPlaybackClass(mDeviceInfo));
                    }
                }
                intent.putExtra("did", mDid);
                // The new screen is started with request code 999 and no transition animation, and
                // this one finishes right away.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 999);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Record-type choice is shown or hidden according to isObs, which initObs has already set.
        hideRecordType();
    }

    public boolean isRemoteShutdownForSdcardPlayback() {
        // All four conditions must hold: China server, known device, low-power device and power
        // status 0.
        if (ErpCustom.isServerChina() && mDeviceInfo != null && DeviceUtils.isLowPower(mDeviceInfo) && mDeviceInfo.getPowerStatus() == 0) {
            return true;
        }
        return false;
    }

    protected void hideRecordType() {
        if (mOtherViewFuc != null) {
            mOtherViewFuc.hideRecordType(isObs);
        }
    }


    protected void initMonitorFuc() {
        mMonitorFuc = new AiotPlaybackMonitorFuc(mRootView);
        mMonitorFuc.init();
    }

    /**
     * Any failure, rebind prompt or timeout closes the screen with a toast; only success continues
     * to initController.
     */
    protected void connectDevice() {
        showCommonDialog();
        ReConnectManager.getInstance()
                .init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
                    @Override
                    public void onReConnectSuccess() {
                        super.onReConnectSuccess();
                        // Runs only once the device is reachable, since every helper and the
                        // capability request need the connection.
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
                })
                .checkFirst(mDid);
    }

    /**
     * Device and PTZ capabilities are requested together; only the device capability gates
     * initPlayer, and a failure there closes the screen.
     */
    protected void initCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                mDevCap = cap;
                onDeviceCapReady(cap);
                // mDevCap and the subclass hook are set before initPlayer so the player can read
                // them.
                initPlayer();
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        });
        // Only the multi-channel PTZ result is forwarded; a single-channel result is ignored.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {

            }

            @Override
            public void onMultiChannelSuccess(PTZDevCapList ptzDevCapList) {
                onMultiChannelPTZ(ptzDevCapList);
            }
        });
    }

    protected void initController() {
        // initCap returns before capabilities arrive, so the helpers below are built while no
        // player exists yet; their callbacks check getPlayer for null because of this window.
        getPowerConfig();
        //获取能力集
        initCap();
        //初始化时间轴
        initTimeLineFunc();
        //初始化暂停和声音开关
        initPauseAndSoundFunc();
        //初始化录像信息
        initRecordFunc();
        //初始化抓图
        initCaptureFunc();
        //初始化日期选择
        initDateFunc();
        //初始化录像类型选择
        initRecordTypeFunc();
        //初始化事件推送
        initPushFunc();
        //初始化倍速选择
        initSpeedFunc();
    }

    /**
     * Called once capabilities are known; it must make getPlayer return a player for playback to
     * start.
     */
    protected abstract void initPlayer();

    /**
     * A drag on the timeline shows the dialog, moves middleTimeLong and seeks; the dialog is
     * closed by onPlaybackSeek or onFailed in the shared callback.
     */
    protected void initTimeLineFunc() {
        mTimeLineFuc = new AiotPlaybackTimeLine(mRootView);
        mTimeLineFuc.init();
        mTimeLineFuc.setCallback(new OnPlaybackTimeLineCallback() {
            @Override
            public void onPlaybackSeek(long time, boolean isSeek) {
                showCommonDialog();
                // Stored before the seek so later reloads and restarts begin from the dragged
                // time.
                middleTimeLong = time;
                if (getPlayer() != null) {
                    getPlayer().seek(time);
                }
                if (mTimeLineFuc != null) {
                    mTimeLineFuc.setSeek(true);
                }
            }

            @Override
            public void onTimeLineUpdate(long timeLong) {

            }
        });
    }

    protected void initPauseAndSoundFunc() {
        mPauseAndSoundFuc = new AiotPlaybackPauseAndSoundFuc(mRootView);
        mPauseAndSoundFuc.init();
    }

    protected void initRecordFunc() {
        mRecordFuc = new AiotPlaybackRecord(mRootView);
        mRecordFuc.init();
    }

    protected void initCaptureFunc() {
        mCaptureFuc = new AiotPlaybackCaptureFuc(mRootView);
        mCaptureFuc.init();
    }

    protected void initDateFunc() {
        // The date helper starts on curStartTime, which initTime set to today.
        mDateFuc = new AiotPlaybackDateFuc(mRootView, curStartTime);
        mDateFuc.init();
        mDateFuc.setCallback(new OnPlaybackDateCallback() {
            @Override
            public void onSelectDateTime(long startTime, long endTime, long startRecordTime) {
                onSelectAiotDateTime(startTime, endTime, startRecordTime);
            }

            @Override
            public void changeMonth(int year, int month) {

            }
        });
    }

    public long getMiddleTimeLong() {
        return middleTimeLong;
    }

    /**
     * Stores the new day and start point, releases the player, and after 2000 ms asks for that
     * day's records; the answer reaches onRecordList, which starts playback at startRecordTime as
     * adjusted there.
     */
    protected void onSelectAiotDateTime(long startTime, long endTime, long startRecordTime) {
        //日期返回后更新相关数据
        curStartTime = startTime;
        curEndTime = endTime;
        middleTimeLong = startRecordTime;
        showCommonDialog();
        if (getPlayer() != null) {
            getPlayer().release();
        }
        // Speed returns to 1 and push messages switch to the new day before records are requested;
        // a landscape overlay tap during the 2000 ms drops this runnable.
        mCmdHandler.postDelayed(() -> {
            if (mPushFunc != null) {
                mPushFunc.updatePushMsg(curStartTime);
            }
            if (mSpeedFuc != null) {
                mSpeedFuc.setSpeed(1);
            }
            for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView view = mMonitorView.getRealMonitorMap().get(channel);
                mMonitorView.refreshRealMonitor(channel, view);
            }
            if (getPlayer() != null) {
                getPlayer().getRecordInfoByDay(startTime, endTime, recordType);
            }
        }, 2000);
    }

    /**
     * A new type is stored before the reload so the record request and the later startPlayback
     * both use it; the day and position are kept.
     */
    protected void initRecordTypeFunc() {
        mRecordTypeFuc = new AiotPlaybackRecordTypeFuc(mRootView, recordType);
        mRecordTypeFuc.init();
        mRecordTypeFuc.setCallback(type -> {
            recordType = type;
            showCommonDialog();
            if (getPlayer() != null) {
                getPlayer().release();
            }
            // Same 2000 ms wait as a date change before monitors are refreshed and the current day
            // is requested again.
            mCmdHandler.postDelayed(() -> {
                //刷新一下预览
                for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                    EasyMonitorView view = mMonitorView.getRealMonitorMap().get(channel);
                    mMonitorView.refreshRealMonitor(channel, view);
                }
                getPlayer().getRecordInfoByDay(curStartTime, curEndTime, recordType);
            }, 2000);
        });
    }

    protected void initPushFunc() {
        mPushFunc = new AiotPlaybackPushFunc(mRootView);
        mPushFunc.init();
        mPushFunc.updatePushMsg(curStartTime);
        // Tapping a pushed event seeks to its time only while playing; otherwise the dialog closes
        // and the text of mDataContent is shown as a toast.
        mPushFunc.setCallback(time -> {
            showCommonDialog();
            // isPlaying is set by onPlaybackStart and cleared by onQuerySDListOver.
            if (!isPlaying) {
                dismissCommonDialog();
                showToast(mDataContent.getText().toString());
                mPushFunc.updateNotPlaying();
                return;
            }
            middleTimeLong = time;
            if (getPlayer() != null) {
                getPlayer().seek(time);
            }
            if (mTimeLineFuc != null) {
                mTimeLineFuc.setSeek(true);
            }
        });
    }

    protected void initSpeedFunc() {
        mSpeedFuc = new AiotPlaybackSpeedFuc(mRootView);
        mSpeedFuc.init();
    }

    public boolean isObs() {
        return isObs;
    }

    /**
     * Hook run with every position update before filtering; empty here.
     */
    protected void fakerMonitorStatus(int audio, int inMsec) {

    }

    /**
     * Converts each device position report into middleTimeLong and moves the timeline, ignoring
     * reports with audio not 0 and repeats of the last accepted position.
     */
    protected void monitorDataUpdate(String did, int audio, int inMsec, byte playBackControl) {
        fakerMonitorStatus(audio, inMsec);
        if (audio == 0 && inMsec != this.inMsec) {
            if (isObs()) {
                middleTimeLong = inMsec * 1000L;
            } else {
                // SD positions are device seconds shifted to local time: with inMsec 36000 and an
                // offset of -28800000, millis is 36000000 - 28800000 = 7200000. OBS positions
                // above use the seconds unshifted.
                long millis = (long) inMsec * 1000 + (long) m_timezoneOffset;
                calendar.setTimeInMillis(millis);
                middleTimeLong = calendar.getTimeInMillis();
            }
            // A position after curEndTime still replaces middleTimeLong but is neither remembered
            // nor shown on the timeline, so the same value is tested again next time.
            if (middleTimeLong <= curEndTime) {
                this.inMsec = inMsec;
                LogUtils.e("rzk", "curTime : " + TimeUtils.formatDualTime(middleTimeLong));
                if (mTimeLineFuc != null) {
                    mTimeLineFuc.updateTimeLineViewTime(middleTimeLong);
                }
            }
        }
    }

    /**
     * Shows every spinner and asks the player for the current day's records; onRecordList and
     * onPlaybackStart carry on from there. getPlayer must not be null here.
     */
    protected void startPlayback() {
        if (mMonitorView != null) {
            for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
                EasyMonitorView view = mMonitorView.getRealMonitorMap().get(channel);
                view.showLoadingProgressBar(true);
            }
        }
        getPlayer().getRecordInfoByDay(curStartTime, curEndTime, recordType);
    }

    /**
     * Hooks below are empty here and are called from the shared callbacks for subclasses to
     * override.
     */
    protected void onPlaybackStarting(boolean ok) {

    }

    protected void onDeviceCapReady(DEV_CAP devCap) {

    }

    protected void onRecordListResult(List<RemoteFile> records) {

    }

    protected void onMultiObs(boolean ok) {

    }

    protected void onMultiChannelPTZ(PTZDevCapList capList) {

    }

    public void querySDListOver() {

    }

    /**
     * Action list comes from RecordController.ACTIONS.
     */
    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
    }

    /**
     * 暂停按钮控制
     */
    public boolean isPlaybackPaused() {
        return isPlaybackPaused;
    }

    public void setPlaybackPaused(boolean playbackPaused) {
        isPlaybackPaused = playbackPaused;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setObs(boolean obs) {
        isObs = obs;
    }

    public boolean isDefaultBackVoice() {
        return isDefaultBackVoice;
    }

    public void setDefaultBackVoice(boolean defaultBackVoice) {
        isDefaultBackVoice = defaultBackVoice;
    }

    /**
     * Player and timer are released before the background receiver is unregistered; the catch
     * covers unregisterReceiver throwing when the receiver is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
        try {
            mContext.unregisterReceiver(mBackgroundReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isRelease is set only when a player existed, and onResume and tryRestoreFromBackground
     * reconnect only when it is true.
     */
    public void release() {
        canclePreveiwTimer();
        if (getPlayer() != null) {
            getPlayer().release();
            isRelease = true;
        }
    }

    /**
     * isResumedNow is set first because reconnect callbacks and tryRestoreFromBackground check it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumedNow = true;
        //友盟统计PV
        QtInitConfig.getInstance().onPageStart("replay_pg");
        /**
         * 特殊业务
         * 回前台的时候是否需要重连
         */
        if (isBackToFrontReconn) {
            // 统一在 tryRestoreFromBackground() 中处理
            tryRestoreFromBackground();
            return;
        }
        // Returning from another screen after a release reconnects and requests records from
        // middleTimeLong, not from the day start, so playback resumes near the old position;
        // failures close the screen.
        if (getPlayer() != null && isRelease) {
            showCommonDialog();
            ReConnectManager.getInstance()
                    .init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
                        @Override
                        public void onReConnectSuccess() {
                            super.onReConnectSuccess();
                            getPlayer().getRecordInfoByDay(middleTimeLong, curEndTime, recordType);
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
                    })
                    .checkFirst(mDid);
        }
    }

    /**
     * 尝试从后台恢复（统一入口），由 onResume() 和 onApplicationFront() 调用。
     * <p>
     * 通过 {@code isRestoreTriggered} 标记，防止多个触发点同时满足时调用多次。
     */
    protected void tryRestoreFromBackground() {
        // 仅在后台重连标记开启后才继续
        if (!isBackToFrontReconn) return;

        // 防重复触发
        if (isRestoreTriggered) return;

        // 页面需处于前台
        if (!isResumedNow) {
            return;
        }
        // 已确认回到前台，或当前没有广告在显示
        if (!isFrontConfirmed && MyApplication.isAdShowing) {
            return;
        }

        // Set before any work so a second caller in the same foreground return stops at the check
        // above; only APPLICATION_BG and the reconnect callbacks clear it.
        isRestoreTriggered = true;

        // SD playback was released in the background and needs a full reconnect; if nothing was
        // released the pending flag is simply cleared.
        if (!isObs()) {
            if (getPlayer() != null && isRelease) {
                // 调用 reconnectFromBackground()，内部会先 ReConnect，成功后再 getRecordInfoByDay
                reconnectFromBackground();
            } else {
                // getPlayer()==null 或未释放，跳过重连，重置标志位
                isBackToFrontReconn = false;
            }
            return;
        }
        // obs 逻辑
        isBackToFrontReconn = false;

        // OBS playback was only paused in the background, so its saved pause and sound state are
        // handed back to the pause helper without reconnecting.
        if (mPauseAndSoundFuc != null) {
            mPauseAndSoundFuc.resumeFromBackground(isPauseBeforeBg, isSoundOpenBeforeBg);
        }
    }

    /**
     * 重新连接并恢复后台前的播放状态（非 OBS 设备专用）。
     * 仅由 tryRestoreFromBackground() 内部调用。
     */
    protected void reconnectFromBackground() {
        // Every outcome clears both background flags so the next trip to the background can
        // restore again; failures only toast and finish if the screen is still visible. CONN_MAX
        // is a static field on ReConnectManager, assigned after checkFirst has been called, so its
        // value of 30 is shared beyond this screen.
        showCommonDialog();
        ReConnectManager.getInstance()
                .init(mContext, mCmdManager, mCmdHandler, new ReConnCallback() {
                    @Override
                    public void onReConnectSuccess() {
                        super.onReConnectSuccess();
                        isBackToFrontReconn = false;
                        isRestoreTriggered = false;
                        // 检查页面是否仍在前台
                        if (!isResumedNow || isFinishing()) {
                            // 页面已不在前台，停止后续操作
                            dismissCommonDialog();
                            return;
                        }
                        // 标记：播放启动后恢复后台前的暂停/倍速状态
                        isRestoringFromBg = true;
                        // 重连成功后重新获取录像信息并开始播放
                        if (getPlayer() != null) {
                            // Requests records from the saved position; with isRestoringFromBg
                            // set, onPlaybackStart then restores speed and pause once the start
                            // succeeds.
                            getPlayer().getRecordInfoByDay(middleTimeLong, curEndTime, recordType);
                        }
                    }

                    @Override
                    public void onReConnectFailed() {
                        super.onReConnectFailed();
                        isBackToFrontReconn = false;
                        isRestoreTriggered = false;
                        dismissCommonDialog();
                        //静默重连（后台恢复）失败，给出提示并退出播放页
                        if (isResumedNow && !isFinishing()) {
                            ToastUtil.showToast(getString(R.string.device_connect_failed));
                            finish();
                        }
                    }

                    @Override
                    public void onReBindTip() {
                        super.onReBindTip();
                        isBackToFrontReconn = false;
                        isRestoreTriggered = false;
                        dismissCommonDialog();
                        //给出提示并退出播放页
                        if (isResumedNow && !isFinishing()) {
                            ToastUtil.showToast(getString(R.string.device_connect_failed));
                            finish();
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        super.onTimeOut();
                        isBackToFrontReconn = false;
                        isRestoreTriggered = false;
                        dismissCommonDialog();
                        //静默重连（后台恢复）失败，给出提示并退出播放页
                        if (isResumedNow && !isFinishing()) {
                            ToastUtil.showToast(getString(R.string.device_connect_failed));
                            finish();
                        }
                    }
                })
                .checkFirst(mDid);
        // 设置重连检测最大次数为30
        ReConnectManager.CONN_MAX = 30;
    }

    /**
     * 注册应用进入后台的广播
     */
    private void regBackgroundFilter() {
        // Listens only for the APPLICATION_BG action, sent when the app goes to the background.
        IntentFilter filter = new IntentFilter();
        filter.addAction("APPLICATION_BG");//收到此广播说明app回到后台
        BroadcastUtils.regBroadcastReceiver(mContext, mBackgroundReceiver, filter);
    }

    /**
     * Saves playback state when the app goes to the background and marks a restore as pending; the
     * restore itself runs from tryRestoreFromBackground.
     */
    private final BroadcastReceiver mBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("APPLICATION_BG".equals(intent.getAction())) {
                // 重新进入后台,重置标记
                isFrontConfirmed = false;
                isRestoreTriggered = false;

                // A screen forced to landscape is set back to portrait so the user returns to the
                // portrait layout.
                int screenOrientation = getRequestedOrientation();
                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (!isObs()) {
                    isBackToFrontReconn = true;
                    //记录进入后台前的暂停状态和倍速
                    isPauseBeforeBg = mPauseAndSoundFuc != null && mPauseAndSoundFuc.isPaused();
                    // SD playback is released completely after pause and speed are saved, which
                    // sets isRelease so the return path reconnects.
                    speedBeforeBg = mSpeedFuc != null ? mSpeedFuc.getSpeed() : 1;
                    //停止播放
                    release();
                    return;
                }

                // OBS playback is paused instead of released; the sound state saved is the
                // back-voice setting, and isPauseBeforeBg keeps whether it was already paused.
                isBackToFrontReconn = true;
                //记录进入后台前的暂停和声音状态，并在后台暂停
                isPauseBeforeBg = mPauseAndSoundFuc != null && mPauseAndSoundFuc.isPaused();
                isSoundOpenBeforeBg = isDefaultBackVoice();
                if (mPauseAndSoundFuc != null) {
                    mPauseAndSoundFuc.pauseForBackground();
                }
            }
        }
    };

    /**
     * Clearing isResumedNow keeps reconnect callbacks that finish while the screen is hidden from
     * starting playback or finishing the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumedNow = false;
        setCanJumpMainByPause(false);
        //友盟统计PV
        QtInitConfig.getInstance().onPageEnd("replay_pg");
    }

    /**
     * Each request code moves the playback position or closes the screen; the new day and position
     * are only stored here and take effect on the next record request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1004:
                if (data != null) {
                    String time = data.getStringExtra("cloud_time");
                    if (!TextUtils.isEmpty(time)) {
                        // cloud_time must be a decimal millisecond string, or Long.parseLong
                        // throws NumberFormatException; the day bounds follow from it.
                        middleTimeLong = Long.parseLong(time);
                        curStartTime = TimeUtils.getDailyStartTime(middleTimeLong);
                        curEndTime = TimeUtils.getDailyEndTime(middleTimeLong);
                    }
                }
                break;
            case 1002:
                // The flag is cleared with commit before finishing, so the file-management jump
                // happens once; the GET_FILE_FRAGMENT broadcast is sent after finish is requested.
                if (session.getBoolean("jump_to_file_management", false)) {
                    session.edit().putBoolean("jump_to_file_management", false).commit();
                    finish();
                    Intent intent = new Intent();
                    intent.setAction("GET_FILE_FRAGMENT");
                    MyApplication.app.sendBroadcast(intent);
                } else if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                    boolean isRemoteRecord = data.getBooleanExtra("isRemoteRecord", false);
                    if (isRemoteRecord) {
                        RemoteRecordBean bean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                        // The remote record's start time is converted by
                        // TimeUtils.formatP6SToMills and its day becomes the played day.
                        middleTimeLong = TimeUtils.formatP6SToMills(bean.startTime);
                        curStartTime = TimeUtils.getDailyStartTime(middleTimeLong);
                        curEndTime = TimeUtils.getDailyEndTime(middleTimeLong);
                    }
                }
                break;
            case 161:
                HistoryOpenAiManager.getInstance().refreshHistoryOpenAi(mContext, mDid, null);
                break;
            // Result 200 from a screen opened by the player switch is passed up and this screen
            // closes too; any other result re-enables setCanJumpMainByPause.
            case 999: {
                if (resultCode == 200) {
                    setResult(200);
                    finish();
                } else {
                    setCanJumpMainByPause(true);
                }
                break;
            }
        }
    }

    /**
     * Low-power devices are skipped, and mDeviceInfo must not be null here since its isLowPower is
     * read directly.
     */
    public void getNetCardInfo() {
        if (!isNetCardGet && !mDeviceInfo.isLowPower) {
            isNetCardGet = true;
            new CmdNet(mCmdManager).getNetCardInfo(mDid, new CmdCallback(mCmdHandler) {
                @Override
                public boolean onSuccess(String result, Intent intent) {
                    String netcardType = intent.getStringExtra("netcardType");
                    // The playback limit applies only to a 4G net card with a positive best
                    // preview time from OBS_PREFIX.checkBestPreviewTime.
                    if (DeviceUtils.is4gNetCard(netcardType)) {
                        int bestPreviewTime = OBS_PREFIX.checkBestPreviewTime(mDeviceInfo);
                        if (bestPreviewTime > 0) {
                            init4gLimit(bestPreviewTime);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * bestPreviewTime is in minutes; 0 or less stores the value but arms no timer.
     */
    protected void init4gLimit(int bestPreviewTime) {
        previewLiveTime = bestPreviewTime;
        if (bestPreviewTime > 0) {
            createPreviewTimer();
        }
    }

    /**
     * java.util.Timer runs its task on its own thread, not the UI thread.
     */
    private Timer previewTimer;

    /**
     * Arms a single timer that fires after previewLiveTime minutes: 5 minutes gives 5 * 60 * 1000
     * = 300000 ms. The product is int arithmetic, so it holds up to 35791 minutes.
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

    /**
     * enableTimer is reset only when a timer exists, so cancelling before any timer was armed
     * leaves it unchanged.
     */
    private void canclePreveiwTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }


    /**
     * Runs on the Timer thread: the dialog is shown through runOnUiThread while the player is
     * released directly on this thread; enableTimer is reset so on4gPlayAgain can arm a new timer.
     */
    private void on4gPlayLimitTime() {
        enableTimer = true;
        //4g流量播放限制,播放时间,返回首页,继续观看
        runOnUiThread(() -> show4gLimitDialog());
        if (getPlayer() != null) {
            getPlayer().release();
        }
    }

    /**
     * Refreshes every monitor, restarts from middleTimeLong to the day's end and arms a new limit
     * timer, but only if a player exists.
     */
    private void on4gPlayAgain() {
        for (Integer channel : mMonitorView.getRealMonitorMap().keySet()) {
            EasyMonitorView view = mMonitorView.getRealMonitorMap().get(channel);
            mMonitorView.refreshRealMonitor(channel, view);
        }
        if (getPlayer() != null) {
            getPlayer().startPlayback(middleTimeLong, curEndTime, recordType, curPlaybackStream, isDefaultBackVoice);
            createPreviewTimer();
        }
    }

    //4g设备到达流量上限后的处理
    private void show4gLimitDialog() {
        // The dialog cannot be dismissed by touch or back key, so one of its two buttons must be
        // chosen.
        CustomDialogFullScreen mDialogFullScreen;
        mDialogFullScreen = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
        mDialogFullScreen.setCanceledOnTouchOutside(false);
        mDialogFullScreen.setCancelable(false);
        mDialogFullScreen.show();
        TextView tv_back = mDialogFullScreen.findViewById(R.id.dialog_4g_limit_back);
        TextView tv_goon = mDialogFullScreen.findViewById(R.id.dialog_4g_limit_goon);
        // Back calls ActivityCollector.finishAll2 before dismissing.
        tv_back.setOnClickListener(v -> {
            ActivityCollector.finishAll2();
            mDialogFullScreen.dismiss();
        });
        // Continue dismisses and restarts playback with a fresh limit period.
        tv_goon.setOnClickListener(v -> {
            mDialogFullScreen.dismiss();
            on4gPlayAgain();
        });
    }

    /**
     * The app-level foreground event confirms the return, which lets tryRestoreFromBackground
     * proceed even while MyApplication.isAdShowing is true; whichever of this and onResume comes
     * second with all conditions met does the restore.
     */
    @Override
    protected void onApplicationFront() {
        super.onApplicationFront();
        // 确认已回到前台，可以恢复后台状态
        isFrontConfirmed = true;
        // 尝试从后台恢复
        tryRestoreFromBackground();
    }
}
