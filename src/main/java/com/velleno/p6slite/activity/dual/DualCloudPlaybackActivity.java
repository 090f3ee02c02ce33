/*
 * Runs cloud-stored playback for a two-channel device, drawing both channel streams and a shared
 * timeline in portrait or landscape. Startup creates a MultiObsManager whose callback starts
 * playback. Playback queries the day's recordings, fills the timelines, registers the monitors and
 * asks for the I-frame at playTime; retObsFile then starts the stream. Timeline picks, drags and
 * the calendar write playTime, timeMin and timeMax and restart that chain. isPlaybackSeek and
 * mainChannel gate which progress callbacks may move the timeline. onDestroy nulls playbackParam,
 * so the later async callbacks check it before use.
 */
package com.velleno.p6slite.activity.dual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.obs.MultiObsRetListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsMainChannelListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.playback.PlaybackParam;
import com.velleno.p6slite.activity.controller.playback.callback.OnDualViewCallback;
import com.velleno.p6slite.activity.dual.view.DualCloudPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.DualCloudPlaybackPortraitView;
import com.velleno.p6slite.activity.dual.view.PlaybackMonitor;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.cmd.network.CmdCloudStorage;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.MultiObsManager;
import com.velleno.p6slite.http.interfaces.obs.MultiObsInitCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.obsreturn.OBS_STATUSV2;
import com.velleno.p6slite.model.xmlconfig.Resolution;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.ObsJsonParser;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as its own listener for record-list, I-frame and month queries (MultiObsRetListener) and
 * for main-channel changes (ObsMainChannelListener), so results from DevicesManage come back into
 * the methods below.
 */
public class DualCloudPlaybackActivity extends LowPowerBase2Activity implements MultiObsRetListener, ObsMainChannelListener {

    protected RelativeLayout rlMonitorContent;
    private boolean isDefaultBackVoice = false;
    private boolean isPlaybackSeek = false;//是否正在seek
    protected SharedPreferences session;
    /**
     * Last progress value taken from the main channel; a callback carrying the same value is
     * dropped before it can post a timeline update.
     */
    private int inMsec = 0;

    protected String did;
    private long mCurChannel = 1;
    private MultiObsManager obsManager;

    private Calendar calendar;
    /**
     * Negated sum of zone and DST offsets in milliseconds; for UTC+8 without DST this is
     * -28,800,000.
     */
    private int m_timezoneOffset;
    private long middleTimeMill;
    private long startTimeByMills;
    private long endTimeByMills;
    /**
     * Timeline position last pushed to both views, stored as the progress value times 1000.
     */
    private long middleTimeLong = 0;
    protected DualCloudPlaybackPortraitView portraitView;
    protected DualCloudPlaybackLandView landView;

    protected FrameLayout fl_portait;
    protected FrameLayout fl_land;
    private int curType = 3266;
    private boolean isFinishing = false;
    /**
     * Set only in onConfigurationChanged; onBackPressed reads it to choose between rotating back
     * to portrait and finishing.
     */
    private boolean isLandscape = false;
    private long userId = 0;
    private TextView tvTitle;
    /**
     * Set from the cloud init callback; when a day has no recordings it selects which tip is
     * shown.
     */
    private boolean isDue = true;
    protected PlaybackParam playbackParam;

    public static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public static final int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    /**
     * Parsed cloud storage status, kept for the hidden status dialog opened by tapping the title.
     */
    private OBS_STATUSV2 mStatusV2;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_dual_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    /**
     * Order matters: the monitor layout must exist before initParam reads its two monitors, and
     * playbackParam must be filled before initData builds the views and the monitors use it.
     * MultiObsManager is created last because it reads userId, did and mac from playbackParam.
     */
    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this).
                statusBarColor(R.color.liveview_title_bg).
                init();
        hideCommonTitle();

        setRootBackground(R.color.live_title_color);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        rlMonitorContent = findViewById(R.id.rl_monitor_content);
        initPlaybackMonitorLayout();

        fl_portait = findViewById(R.id.fl_portait);
        fl_land = findViewById(R.id.fl_land);
        initParam();

        initData();
        showPortraitView();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        portraitView.setCloudEnable(deviceInfo.cloudStorageSupport);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // showPlayback reports through multiObsInitCallback; only its normal result calls
        // startPlayback, so nothing plays before that callback.
        obsManager = new MultiObsManager(playbackParam.userId, playbackParam.did, playbackParam.deviceInfo.mac, 1);
        obsManager.showPlayback(playbackParam.deviceInfo.deviceId, multiObsInitCallback);
        getCloudStatus();
        // Main-channel changes arrive in onChannelChange, which sets the channel whose progress
        // drives the timeline.
        DevicesManage.getInstance().multiChannelChangeListener(this);
    }

    /**
     * Turns on dual-stream mode; a single tap on the video toggles the landscape controls.
     */
    protected void initPlaybackMonitorLayout(){
        playbackMonitor = findViewById(R.id.playback_monitor);
        playbackMonitor.setMultiPlayback(true);
        playbackMonitor.setCallback(new PlaybackMonitor.OnPlaybackMonitorCallback() {
            @Override
            public void onSingleTapUp() {
                // landView is built later in initData, but this runs only on a tap, after
                // setUpView has finished.
                landView.showOrHideView();
            }
        });
    }

    /**
     * Fetches storage status and sets obsHasError from it. Worked cases: network 0 with storage 1
     * gives 0; network 0 with storage 0 gives 1; network 1 with any storage gives 2; storage 2 or
     * more gives 2 even with network 0.
     */
    private void getCloudStatus(){
        CmdCloudStorage cmdCloudStorage = new CmdCloudStorage(mCmdManager);
        cmdCloudStorage.getBaseStatusV2(playbackParam.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mStatusV2 = EasyGson.fromXml(xml, OBS_STATUSV2.class);
                try {
                    int networkStatus = Integer.parseInt(mStatusV2.NetworkStatus);
                    int storageStatus = Integer.parseInt(mStatusV2.StorageStatus);
                    // Reset only after both fields parse; if either is missing or non-numeric the
                    // exception leaves obsHasError at its earlier value, which starts at -1.
                    obsHasError = 0;

                    if (storageStatus == 0) {
                        obsHasError = 1;
                    }

                    // Checked after the idle test so a network or storage fault overrides the idle
                    // state.
                    if (networkStatus >= 1 || storageStatus >= 2) {
                        obsHasError = 2;
                    }

                } catch (Exception e) {
                    // mStatusV2 is already assigned here even when parsing fails, so the dialog
                    // guard also relies on obsHasError being at least 0.
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * Returns the single action string this screen hands to the base class.
     */
    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Rebuilds playbackParam in place when called again, clearing the monitor list first so the
     * two monitors are not added twice.
     */
    protected void initParam(){

        String userName = session.getString("username", "");
        // These locals, not the fields of the same names, go into playbackParam; the userId field
        // is loaded separately in initData.
        long userId = session.getLong(userName + "_userId", -1);
        boolean isDefaultBackVoice = session.getBoolean("default_back_voice", false);

        if (playbackParam == null){
            playbackParam = new PlaybackParam();
        }else {
            playbackParam.monitorList.clear();
        }

        playbackParam.mContext = this;
        playbackParam.cmdHandler = this.mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        playbackParam.isObsPlayback = true;//true表示是物联网回放，false表示SDCard回放

        // The first monitor is both the primary monitor and index 0 of monitorList; the second is
        // index 1, and the list index later becomes each monitor's channel.
        playbackParam.monitor = playbackMonitor.getMonitorFirst();
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirst());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecond());//设置除主通道外的通道
        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = isDefaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        playbackParam.channel = 1;

        //从当前时间往前10分钟开始播放，不早于当天开始时间
        Calendar calendarnew = Calendar.getInstance();
        // Calendar is lenient, so a negative minute rolls back an hour or a day: at 00:05 the
        // result is 23:55 of the previous day, which the check below clamps to today's start.
        calendarnew.setTimeInMillis(System.currentTimeMillis());
        int m = calendarnew.get(Calendar.MINUTE);
        int offset = 10;
        m -= offset;
        calendarnew.set(Calendar.MINUTE, m);
        playbackParam.startRecordTime = calendarnew.getTimeInMillis();
        // Keeps the first play position inside today's range.
        if (playbackParam.startRecordTime < playbackParam.startTime){
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
    }

    /**
     * Hides the portrait frame, shows the landscape frame and switches the monitor layout.
     */
    private void showLand() {
        MyApplication.showOrHideFullScreen(this, true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();

        monitorLayoutLand();
    }

    protected void monitorLayoutLand(){
        playbackMonitor.landscape();
    }

    /**
     * Looks up the title view and rebinds its listener on every switch; repeated quick taps on it
     * open the storage status dialog.
     */
    private void showPortraitView() {
        MyApplication.showOrHideFullScreen(this, false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);

        portraitView.showPlaybackView();

        monitorLayoutPortrait();
        tvTitle = findViewById(R.id.tv_obs);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDeviceCloudStatusClick();
            }
        });
    }

    protected void monitorLayoutPortrait(){
        playbackMonitor.portrait();
    }

    /**
     * Views are built before monitors are set up. The progress listener is registered under 10000;
     * onFinishActivity unregisters it with the same arguments.
     */
    private void initData() {
        initPortraitView();
        initLandView();
        calendar = Calendar.getInstance();
        // Subtracting ZONE_OFFSET plus DST_OFFSET gives a negative value east of UTC and a
        // positive one west of it.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        initMonitors();
        DevicesManage.getInstance().multiReg(playbackParam.did, 10000, playbackParam.iavListener);
        String userName = session.getString("username", "");
        userId = session.getLong(userName + "_userId", -1);
        initPlayTime();
    }

    /**
     * String parts of the play time built by initPlayTime; timeMin and timeMax bound the recording
     * query and are also the base time for converting record lists.
     */
    private String timeMax, timeMin, myYear, myMonth, myDay, myHour, myMinute, mySecond;
    private int currentYear, currentMonth, currentDay;
    private String playTime;

    /**
     * Builds the day query range "yyyyMMdd 000000" to "yyyyMMdd 235959" and a play time ten
     * minutes before now without leaving the current day.
     */
    private void initPlayTime() {

        Calendar calendarTime = Calendar.getInstance();

        int Year = calendarTime.get(Calendar.YEAR);
        int Month = calendarTime.get(Calendar.MONTH) + 1;
        int Day = calendarTime.get(Calendar.DAY_OF_MONTH);
        int Hour = calendarTime.get(Calendar.HOUR_OF_DAY);
        int Minute = calendarTime.get(Calendar.MINUTE);

        String timeBegin = String.format(Locale.ENGLISH, "%04d%02d%02d 000000", Year, Month, Day);
        String timeEnd = String.format(Locale.ENGLISH, "%04d%02d%02d 235959", Year, Month, Day);

        myYear = String.format(Locale.ENGLISH, "%04d", Year);
        myMonth = String.format(Locale.ENGLISH, "%02d", Month);
        myDay = String.format(Locale.ENGLISH, "%02d", Day);
        myHour = String.format(Locale.ENGLISH, "%02d", Hour);
        myMinute = String.format(Locale.ENGLISH, "%02d", Minute);
        int firstMinute = 10; //这里是时间偏移的分钟.
        // Before minute 10 the time borrows from the previous hour: 14:03 gives 13:53 (hour 13,
        // minute 3 + 50).
        if (Minute < firstMinute) {
            if (Hour > 0) {
                int difference = 60 - firstMinute;
                myHour = String.format(Locale.ENGLISH, "%02d", Hour - 1);
                myMinute = String.format(Locale.ENGLISH, "%02d", Minute + difference);
            } else {
                // In the hour just after midnight no earlier hour exists, so 00:04 stays 00:04
                // rather than crossing into the previous day.
                myHour = String.format(Locale.ENGLISH, "%02d", Hour);
                myMinute = String.format(Locale.ENGLISH, "%02d", Minute);
            }
        } else {
            myHour = String.format(Locale.ENGLISH, "%02d", Hour);
            // From minute 10 on the offset stays within the hour: 14:25 gives 14:15.
            myMinute = String.format(Locale.ENGLISH, "%02d", Minute - firstMinute);
        }

        mySecond = "00";

        currentYear = Year;
        currentMonth = Month;

        // 查询时间（开始时间，结束时间）
        timeMin = timeBegin;
        timeMax = timeEnd;

        // Same "yyyyMMdd HHmmss" layout as timeMin and timeMax, with seconds fixed at 00, for
        // example a time part of 141500.
        playTime = myYear + myMonth + myDay + " " + myHour + myMinute + mySecond; //变化后的时间


    }

    /**
     * Starts the query chain: the day's record list arrives in retObsRecordList, which then
     * requests the I-frame that leads to retObsFile.
     */
    public void startPlayback() {
        if (playbackParam == null || playbackParam.deviceInfo == null){
            return;
        }
        // The "all" record type and empty value are the same arguments used by both I-frame
        // queries.
        DevicesManage.getInstance().multiQueryDay(timeMin, timeMax, playbackParam.deviceInfo.deviceId, "all", "", userId, this);
    }

    public void stopPlayback() {
        DevicesManage.getInstance().multiPlaybackStop(mDid);
    }

    //seekTo
    public void seekFirst() {
        // Asks for the I-frame nearest playTime within timeMin..timeMax and restarts playback from
        // it only when one exists.
        DevicesManage.getInstance().multiQueryIFrameBySeek(playbackParam.deviceInfo.deviceId, "all", "", playTime, timeMin, timeMax,
                userId, new ObsRetListener() {
                    @Override
                    public void retObsFile(OBS_FILE file) {
                        if (playbackParam == null || playbackParam.deviceInfo == null){
                            return;
                        }
                        // Stops the current stream before the query chain runs again; audio is
                        // re-enabled first when the portrait view has sound on, so the new stream
                        // starts with sound.
                        if (file != null) {
                            stopPlayback();
                            if (portraitView.isOpenSound){
                                DevicesManage.getInstance().multiAudioPlayEnable(true);
                            }
                            startPlayback();
                        }else {
                            // With no frame at that point the seek lock is released here, since
                            // retObsFile, which would clear it, is never reached.
                            isPlaybackSeek = false;
                            dismissCommonDialog();
                        }
                    }

                    @Override
                    public void retObsRecordList(List<RecordListVO> voList) {

                    }

                    @Override
                    public void getInfoByMonth(String result) {

                    }
                });

    }

    /**
     * Full screen stays off until retObsFile enables it once a stream has started.
     */
    protected void initPortraitView(){
        portraitView = new DualCloudPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.enableFullScreen(false);
    }

    protected void initLandView(){
        landView = new DualCloudPlaybackLandView(mContext, fl_land, rlMonitorContent);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(onViewCallback);
        landView.build();
    }

    /**
     * CommonUtils.isSdcardSelected is cleared each time this screen resumes; gotoDualObs sets it
     * true when switching to card playback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        CommonUtils.getInstance();
        CommonUtils.isSdcardSelected = false;
    }

    /**
     * Back first returns landscape to portrait; only in portrait does it finish, using the code
     * that onFinishActivity acts on.
     */
    @Override
    public void onBackPressed() {
        if (isLandscape) {// 首先判断是否是横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 横屏变成竖屏
        } else {
            onViewCallback.onFinishActivity(3537);
        }
    }

    /**
     * Orientation requests made elsewhere end here, which swaps the visible view set and the
     * monitor layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;// 这是判断横屏的语句
        if (isLandscape) {
            showLand();
        } else {
            showPortraitView();
        }
    }

    /**
     * Receives every user action from the portrait and landscape views and turns it into queries,
     * playback control, capture or navigation.
     */
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {
        // Only requests an orientation; onConfigurationChanged swaps the views. A value of 1 means
        // the view is currently landscape, so it asks for portrait.
        @Override
        public void changePortraitOrLand(int isLand) {
            if (isLand == 1){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onTimeLineMove(boolean moveTime) {
            // While the timeline is dragged the flag stops progress callbacks from moving it under
            // the finger.
            isPlaybackSeek = moveTime;
        }

        @Override
        public void getRecordInfoByMonth(int year, int month) {
            // Stores the requested year and month so getInfoByMonth can label the calendar update,
            // then queries that month as "yyyy-MM" in the device's time zone ID, for example month
            // 3 as "-03".
            currentYear = year;
            currentMonth = month;
            showCommonDialog();
            Calendar rightNow = Calendar.getInstance();
            String m = String.format(Locale.ENGLISH, "%02d", month);
            TimeZone tz = rightNow.getTimeZone();
            DevicesManage.getInstance().multiQueryMonth(year + "-" + m, tz.getID(), playbackParam.deviceInfo.deviceId, "all", DualCloudPlaybackActivity.this);
        }

        @Override
        public void selectRecordType(int index) {

        }

        // Restarts playback for a new range. Monitors are unregistered and the stream stopped
        // before clearing; startPlayback leads to retObsRecordList, which registers them again.
        @Override
        public void selectTime(long timeMin, long timeMax, long playBackTime, long seekTimeLong) {
            if (playbackParam != null){
                playbackParam.startRecordTime = playBackTime;
            }
            playTime = TimeUtils.long2ObsString(playBackTime);
            DualCloudPlaybackActivity.this.timeMin = TimeUtils.long2ObsString(timeMin);
            DualCloudPlaybackActivity.this.timeMax = TimeUtils.long2ObsString(timeMax);
            LogUtils.e("back_", "selectTime playTime:" + playTime + " timeMin:" + DualCloudPlaybackActivity.this.timeMin + " timeMax:" + DualCloudPlaybackActivity.this.timeMax);
            showCommonDialog();
            isPlaybackSeek = true;
            // Monitor frames and timelines are cleared on the UI thread, because this callback may
            // run off it.
            unRegMonitors();
            stopPlayback();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    portraitView.dismissObsTips();
                    for (int i = 0;i < playbackParam.monitorList.size();i++){
                        playbackParam.monitorList.get(i).clearDrawByBitmap();
                    }
                    portraitView.setTimeLineViewNull();
                    landView.setTimeLineViewNull();
                    clearFakeMonitor();
                }
            });
            // This call is not ordered after the posted clearing; the query result arrives later
            // through retObsRecordList.
            startPlayback();
        }

        @Override
        public void onRecordChange(int curType) {
        }

        @Override
        public void setPlaybackSpeed(int speed) {

        }

        @Override
        public void controlPlay() {
            // Both views receive the negation of the boolean playPause returns.
            boolean startPlayTmp = obsManager.playPause();
            portraitView.playbackStart(!startPlayTmp);
            landView.playbackStart(!startPlayTmp);
        }

        // Seeks within the current range: playTime gets the new position and seekFirst decides
        // whether playback restarts there.
        @Override
        public void onPlaybackSeek(long start) {
            if (playbackParam != null){
                playbackParam.startRecordTime = start;
            }
            playTime = TimeUtils.long2ObsString(start);
            LogUtils.e("back_", "onPlaybackSeek seekTime:" + playTime);
            showCommonDialog();
            isPlaybackSeek = true;
            // The landscape view is told of success at once, before seekFirst's query returns.
            seekFirst();
            landView.onPlaybackSeekSuccess();
        }

        @Override
        public void onOpenRecord(boolean isRecord) {
            openRecord(isRecord);
        }

        // Switches to memory-card playback for the same device and closes this screen, marking the
        // card as the selected source.
        @Override
        public void gotoDualObs() {
            super.gotoDualObs();
            Intent recordLine = new Intent(mContext, CommonUtils.getTFPlaybackClass(did));
            recordLine.putExtra("did", did);
            recordLine.putExtra("isPlayBack", true);
            playbackParam.mContext.startActivity(recordLine);
            finish();
            CommonUtils.getInstance();
            CommonUtils.isSdcardSelected = true;
        }

        @Override
        public void isOpenSound(boolean isOpen) {
            // Views receive the result of changeSound, while the toast follows the requested state
            // even if the change failed.
            boolean success = obsManager.changeSound(isOpen);
            landView.openSound(success);
            portraitView.openSound(success);
            ToastUtil.showToast(isOpen ? getString(R.string.opensound) : getString(R.string.closesound));
        }

        @Override
        public void takePhoto() {
            takePicture();
        }

        @Override
        public void takePhotoClick() {
            // Closes the screen with result code 200 for the caller to act on.
            setResult(200);
            finish();
        }

        @Override
        public void downloadRecord() {
            // Only effect here is to block the jump to the main screen on pause while the
            // permission request runs.
            if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {//检测存储权限是否开启
                setCanJumpMainByPause(false);
            }
        }

        @Override
        public void onFinishActivity(int type) {
            // Finishes only for code 3537 and unregisters the progress listener first with the
            // same arguments used in initData.
            if (type == 3537) {
                isFinishing = true;
                DevicesManage.getInstance().multiUnReg(playbackParam.did, 10000, playbackParam.iavListener);
                DualCloudPlaybackActivity.this.finish();
            }
        }
    };

    /**
     * Only the progress callback is handled; frame and info callbacks are empty because frames go
     * to the registered monitors.
     */
    private IAVListener iavListener = new IAVListener() {

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int inMsec, byte type) {
            handlerHpdateMoreDataAVInfoDate(channel, inMsec);
        }

        @Override
        public void updateAVInfo(String did, int channel, int width, int height, String capture) {

        }

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] frameData, int frameType, int length, int width, int height, int timeStamp, int reserved) {

        }

        @Override
        public void updateMoreYUVFrame(String did, int channel, byte[] data, int width, int height, int stride, String snap) {

        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bmp) {

        }
    };

    /**
     * Channel whose progress drives the timeline; starts at 0 and is replaced by onChannelChange.
     */
    private int mainChannel = 0;

    protected void handlerHpdateMoreDataAVInfoDate(int channel, int inMsec) {
        // Progress is ignored while either view is being touched, during a seek, or when it comes
        // from a channel other than the main one, so only one stream moves the timeline.
        if (portraitView.isTouching() || landView.isTouching() || isPlaybackSeek || channel != mainChannel) {
            return;
        }
        // Repeated values are dropped to avoid posting identical UI updates.
        if (this.inMsec == inMsec) {
            return;
        }
        // The cast to long comes before the multiplication so large values do not overflow int;
        // 1,700,000,000 becomes 1,700,000,000,000.
        middleTimeLong = ((long) inMsec) * 1000;
        this.inMsec = inMsec;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                portraitView.setCurTimeLineView(middleTimeLong);
                landView.setCurTimeLineView(middleTimeLong);
            }
        });
    }

    /**
     * Releases the monitors and the stream, then clears the last drawn frame on each monitor, but
     * not for low-power devices.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegMonitors();
        DevicesManage.getInstance().multiPlaybackStop(mDid);
        for (Monitor monitor : playbackParam.monitorList) {
            if (playbackParam.deviceInfo != null && !playbackParam.deviceInfo.isLowPower){
                monitor.clearDrawByBitmap();
            }
        }
        // Nulling the parameter block makes the null checks in the late query callbacks return
        // early instead of touching a destroyed screen.
        playbackParam = null;
    }

    /**
     * Runs on the UI thread. A non-empty list fills both timelines and continues to the I-frame
     * query; an empty one dismisses the loading dialog and shows a tip.
     */
    @Override
    public void retObsRecordList(List<RecordListVO> voList) {
        runOnUiThread(() -> {
            if (voList != null && voList.size() > 0) {
                if (playbackParam == null || playbackParam.deviceInfo == null) {
                    return;
                }
                // Record times are converted relative to timeMin, the start of the queried range.
                List<RemoteFile> files = ObsJsonParser.obsFile2RemoteFile(voList, timeMin);
                //填充服务器回来的录像信息
                portraitView.setTimeLineView(files);
                landView.setTimeLineView(files);
                // Monitors are registered before the I-frame request so they are ready when
                // playback starts in retObsFile.
                regMonitors();
                // Inside the lambda `this` is still the activity, so the I-frame answer arrives in
                // retObsFile.
                DevicesManage.getInstance().multiQueryIFrame(playbackParam.deviceInfo.deviceId, "all", "", playTime, timeMin, timeMax, userId, this);
            } else {
                dismissCommonDialog();
                // isDue true gives the "no video" tips and the handleNoData hook; false gives
                // portrait tip 3, the same tip used for init error type 2.
                if (isDue){
                    portraitView.showObsTips(0);
                    landView.showSdcardTips(getString(R.string.playback_sd_no_video));
                    handleNoData();
                }else {
                    portraitView.showObsTips(3);
                }
            }
        });
    }

    /**
     * Registers monitor i as channel i, matching the channel numbers set in initMonitors;
     * unRegMonitors must use the same pairs.
     */
    protected void regMonitors(){
        if (playbackParam != null){
            if (playbackParam.monitorList != null && !playbackParam.monitorList.isEmpty()){

                for (int i = 0;i < playbackParam.monitorList.size();i++){
                    Monitor monitor = playbackParam.monitorList.get(i);
                    DevicesManage.getInstance().multiReg(playbackParam.did, i, monitor);
                }
            }
        }
    }

    /**
     * Mirror of regMonitors with the same index-to-channel pairs; unlike regMonitors it expects
     * playbackParam and its list to be non-null.
     */
    protected void unRegMonitors(){
        for (int i = 0;i < playbackParam.monitorList.size();i++){
            Monitor monitor = playbackParam.monitorList.get(i);
            DevicesManage.getInstance().multiUnReg(playbackParam.did, i, monitor);
        }
    }

    /**
     * Empty hook called when a day has no recordings and isDue is true; subclasses can override
     * it.
     */
    protected void handleNoData(){
    }

    /**
     * Starts the multi-channel stream once the I-frame is found, enables play state and full
     * screen in the views and closes the loading dialog.
     */
    @Override
    public void retObsFile(OBS_FILE file) {
        if (playbackParam != null && playbackParam.deviceInfo != null){
            DevicesManage.getInstance().multiPlaybackStart(playbackParam.deviceInfo.did, playbackParam.deviceInfo.channelSize, null);
            if (isPlaybackSeek) {
                // The seek lock lasts one more second after start, so progress callbacks from that
                // first second do not move the timeline.
                mCmdHandler.postDelayed(() -> isPlaybackSeek = false, 1000);
            }
            portraitView.playbackStart(true);
            landView.playbackStart(true);
            portraitView.enableFullScreen(true);
            dismissCommonDialog();
        }
    }

    /**
     * Decodes one character per day of the month into the list of days that have recordings, e.g.
     * "0110" gives days 2 and 3.
     */
    @Override
    public void getInfoByMonth(String result) {
        dismissCommonDialog();
        if (TextUtils.isEmpty(result)) {
            return;
        }
        List<Integer> integerList = new ArrayList<>();
        LogUtils.e("back_", "getInfoByMonth:" + result);
        // Every character must be a digit; any other character makes Integer.parseInt throw here.
        for (int i = 0; i < result.length(); i++) {
            String s = "" + result.charAt(i);
            int digit = Integer.parseInt(s);
            integerList.add(digit);
        }
        int length = result.length();
        List<Integer> nDayBits = new ArrayList<>();
        int i = 0;
        // Position i is day i + 1, so only the character '1' marks a day with recordings.
        while (i < length) {
            if ("1".equals(result.substring(i, i + 1))) {
                nDayBits.add(i + 1);
            }
            i++;
        }
        // currentYear and currentMonth come from the last getRecordInfoByMonth call or from
        // initPlayTime.
        runOnUiThread((Runnable) () -> portraitView.updateCalendarView(currentYear, currentMonth, nDayBits));

    }

    /**
     * Parses "yyyyMMdd HHmmss" in the default time zone into epoch milliseconds.
     */
    public static long time2Mills(String date) {

        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
        Date date1;

        try {
            date1 = df1.parse(date);
            return date1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A string that does not parse yields 0 rather than an exception.
        return 0;
    }

    /**
     * Updates which channel's progress is accepted by handlerHpdateMoreDataAVInfoDate.
     */
    @Override
    public void onChannelChange(int channel) {
        LogUtils.e("cloud_","onChannelChange:" + channel);
        mainChannel = channel;
    }

    @Override
    public void multiChannel(List<RecordListVO> vo, int index) {

    }

    /**
     * Fills the portrait timeline with each channel's records; keys 0 and 1 are the two channels.
     */
    @Override
    public void multiAll(MULTI_OBS multi_obs) {
        Map<Integer, List<OBS_FILE>> recordMap = multi_obs.recordMap;
        // A missing key gives null, which obsMulitFile2RemoteFile turns into an empty list.
        List<OBS_FILE> recordMap1 = recordMap.get(0);
        List<OBS_FILE> recordMap2 = recordMap.get(1);
        portraitView.setTimeLineView(
                ObsJsonParser.obsFile2RemoteFile(obsMulitFile2RemoteFile(recordMap1), timeMin),
                ObsJsonParser.obsFile2RemoteFile(obsMulitFile2RemoteFile(recordMap2), timeMin));
    }

    /**
     * Converts each file to a RecordListVO with "1" as its first field, its type and begin and end
     * times as strings, and an empty last field; null or empty input gives an empty list.
     */
    public static List<RecordListVO> obsMulitFile2RemoteFile(List<OBS_FILE> obsFile){
        List<RecordListVO> ret = new ArrayList<>();
        if (obsFile != null && obsFile.size() > 0){
            for (int i = 0;i < obsFile.size();i++){
                OBS_FILE recordListVO = obsFile.get(i);
                ret.add(new RecordListVO("1",recordListVO.type + "",String.valueOf(recordListVO.beginTime),String.valueOf(recordListVO.endtime),""));
            }
        }
        return ret;
    }

    /**
     * Request code 999 resets the record view and play time and builds a new MultiObsManager,
     * which again starts playback through multiObsInitCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999) {
            portraitView.showObsOrSdcardRecord();
            initPlayTime();

            obsManager = new MultiObsManager(playbackParam.userId, playbackParam.did, playbackParam.deviceInfo.mac, 1);
            obsManager.showPlayback(playbackParam.deviceInfo.deviceId, multiObsInitCallback);
        }
    }

    /**
     * After storage permission is granted, saves one snapshot per monitor from its current YUV
     * data, tagged with that monitor's channel.
     */
    protected void takePicture() {
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean status) {
                if (status) {
                    for (Monitor monitor : playbackParam.monitorList){
                        screenShots(playbackParam.mContext, playbackParam.did, monitor.getMchannel(), Monitor.convertBitmap(monitor.m_yuvDatas,monitor.m_width,monitor.m_height), playbackParam.deviceInfo.getNickName());
                    }
                }
            }
        });
    }

    /**
     * Needs mounted external storage and a non-null bitmap. When the device supports app snapshots
     * and lists a resolution whose source size equals the bitmap's, the image is scaled to that
     * entry's target size before saving.
     */
    protected void screenShots(Context context, String did, int channel, Bitmap iBitmap, String nickName) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(R.string.tips_no_sdcard);
            return;
        }
        if (iBitmap == null)
            return;

        Bitmap bitmap = iBitmap;

        // bitmap pick
        if (playbackParam != null && playbackParam.devCap != null) {
            // With no matching resolution the bitmap is saved at its own size.
            if (playbackParam.devCap.AppUISnapshotSupport) {
                if (playbackParam.devCap.ResList != null) {
                    Resolution res = null;
                    for (Resolution r : playbackParam.devCap.ResList) {
                        if (r.getSrcWidth() == bitmap.getWidth() && r.getSrcHeight() == bitmap.getHeight()) {
                            res = r;
                            break;
                        }
                    }
                    if (res != null) {
                        bitmap = MediaManager.scaleImage(bitmap, res.getDstWidth(), res.getDstHeight());
                    }
                }
            }
        }
        // On success the portrait view receives the saved bitmap for display and a toast confirms
        // it.
        if (MediaManager.saveScreenShot(context, did, channel, bitmap, nickName)) {
            portraitView.takePictureSuccess(bitmap);
            showToast(R.string.tips_snapshot_ok);
        } else {
            showToast(R.string.tips_snapshot_failed);
        }
    }

    /**
     * Starts or stops recording of all channels once storage permission is granted; the toast
     * reflects the request, not the result, which comes later through OnMp4ConvertOver.
     */
    private void openRecord(final boolean isRecord) {
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean status) {
                if (status) {//检测存储权限是否开启
                    if (isRecord) {
                        int size = playbackParam.deviceInfo.channelSize;
                        // Devices for which isTriocular is true record two files regardless of
                        // channelSize; otherwise one path is prepared per channel, indexed from 0.
                        if (playbackParam.deviceInfo.isTriocular()) {
                            size = 2;
                        }
                        String[] urls = new String[size];
                        for (int i = 0; i < size; i++){
                            String recordingPath = MediaManager.recordPrepareProtocol(playbackParam.mContext, playbackParam.did, i, playbackParam.deviceInfo.getNickName());
                            urls[i] = recordingPath;
                        }
                        DevicesManage.getInstance().startMultiObsRecord(urls, new OnMp4ConvertOver() {
                            @Override
                            public void onFail() {
                                showToast(R.string.record_fail);
                            }
                            @Override
                            public void onSuccess(final String filePath) {
                                // Sharing, and the file deletion that follows it, run on a new
                                // thread rather than in the conversion callback.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareMp4ToSystem(filePath);
                                    }
                                }).start();
                            }

                            @Override
                            public void onProgress(int progress) {
                                LogUtils.e("record_"," progress:" + progress);
                            }
                        });
                    } else {
                        DevicesManage.getInstance().stopMultiObsRecord();
                    }
                    if (isRecord) {
                        showToast(R.string.record_ing);
                    } else {
                        showToast(R.string.stoprecord);
                    }
                }
            }
        });
    }

    /**
     * Hands the file to the system's shared movies folder and then deletes the original path.
     */
    protected void shareMp4ToSystem(String filePath){
        MediaManager.shareMp4ToSystem(playbackParam.mContext, filePath,"Movies/P6SLite/videos");
        File file = new File(filePath);
        file.delete();
    }

    /**
     * Result of MultiObsManager.showPlayback. Error 1 marks the cloud service as not due and shows
     * tip 1, error 2 shows tip 3 and error 3 is a timeout toast.
     */
    MultiObsInitCallback multiObsInitCallback = new MultiObsInitCallback() {
        @Override
        public void cloudPlaybackError(int type) {
            dismissCommonDialog();
            switch (type) {
                case 1:
                    isDue = false;
                    portraitView.showObsTips(1);
                    break;
                case 2:
                    portraitView.showObsTips(3);
                    break;
                case 3:
                    ToastUtil.showToast(getString(R.string.request_timeout));
                    break;
            }
        }

        // isDue takes the reported flag, and playback is started whether it is true or false.
        @Override
        public void cloudPlaybackNormal(boolean openOK) {
            dismissCommonDialog();
            isDue = openOK;
            startPlayback();
        }
    };

    /**
     * Set only by getCloudStatus.
     */
    private int obsHasError = -1;//-1:未获取；0:正常；1:空闲；2:异常
    private int cloudModeClick = 0;
    private long lastCloudClickTime = 0;

    /**
     * Shows the storage status dialog on the fifth title tap when each tap follows the previous
     * one within 1.5 seconds. A slow tap resets the count to 1 and the stored time to 0, so the
     * tap after it always counts.
     */
    private void handleDeviceCloudStatusClick(){
        if (isLoginLocalDoubleClick()){
            cloudModeClick++;
            if(cloudModeClick==5){
                // The dialog opens only after a status reply has been parsed; the count is reset
                // to 0 whether or not it opens.
                if (mStatusV2 != null && obsHasError >= 0){
                    String title = "";
                    if (obsHasError == 0){
                        title = getString(R.string.obs_store_normal);
                    }else if (obsHasError == 1){
                        title = getString(R.string.obs_store_idel);
                    }else {
                        title = getString(R.string.obs_store_error);
                    }

                    String errorMsg = "";
                    // One line per entry, numbered from 0, with that entry's error code.
                    if (mStatusV2.errorCodeList.errorCodeInfoList != null && mStatusV2.errorCodeList.errorCodeInfoList.size() > 0){
                        for (int i = 0;i < mStatusV2.errorCodeList.errorCodeInfoList.size(); i++){
                            errorMsg += getString(R.string.channel_CH) + i + ":" + mStatusV2.errorCodeList.errorCodeInfoList.get(i).ErrorCode + "\n";
                        }
                    }
                    new AlertDialog.Builder(this).setTitle(title) // 标题
                            .setCancelable(true) //可返回取消
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                cloudModeClick = 0;
            }
        }else {
            cloudModeClick = 1;
            lastCloudClickTime = 0;
        }
        LogUtils.e("cloud_", "click:" + cloudModeClick);
    }

    /**
     * Counts a tap as part of a sequence when it comes under 1500 ms after the last one, and
     * always counts the first tap after the stored time is 0. Each call stores the current time,
     * so taps at 0, 1.2 s and 2.4 s all count.
     */
    public boolean isLoginLocalDoubleClick(){
        if (lastCloudClickTime == 0){
            lastCloudClickTime = System.currentTimeMillis();
            return true;
        }
        long newClickTime = System.currentTimeMillis();
        if (newClickTime - lastCloudClickTime < 1500){
            lastCloudClickTime = newClickTime;
            return true;
        }else {
            lastCloudClickTime = newClickTime;
            return false;
        }
    }

    protected PlaybackMonitor playbackMonitor;

    /**
     * Gives each monitor the device id and its list index as channel, the same indices used by
     * regMonitors and takePicture.
     */
    protected void initMonitors(){
        for (int i = 0; i < playbackParam.monitorList.size(); i++) {
            Monitor monitor = playbackParam.monitorList.get(i);
            monitor.setDID(playbackParam.deviceInfo.getDid());
            monitor.setMchannel(i);
        }
    }

    /**
     * Empty hook run on the UI thread during selectTime's clearing step; subclasses can override
     * it.
     */
    protected void clearFakeMonitor(){

    }
}
