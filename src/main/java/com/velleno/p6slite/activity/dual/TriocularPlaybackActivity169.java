/*
 * Runs synchronized playback of recorded video for one device on two monitor surfaces, with
 * separate portrait and landscape control layers. setUpView builds a shared PlaybackParam from
 * preferences and intent extras, hands it to both control views and to a DualRecordController, and
 * starts the controller. User actions from either view arrive through onViewCallback and are
 * forwarded to the controller. The controller reports record lists, playback start, seek results
 * and errors back through recordCallback, while iavListener turns per-second stream timestamps
 * into timeline positions. Lifecycle hooks tear the controller down in onPause when isNeedClose is
 * set and rebuild it in onRestart; a one-shot timer limits viewing time when the controller
 * reports a preview limit.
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
 * Subclasses can replace the controller through getRecordController, the monitor list through
 * initMonitorList, the two control layers through initPortraitView and initLandView, and can react
 * to playback start through playbackStartCallback.
 */
public class TriocularPlaybackActivity169 extends LowPowerBase2Activity {
    private TextView llReopenStreamTv;
    private SharedPreferences session;

    /**
     * Created in initData and reused by iavListener to turn stream seconds into local
     * milliseconds.
     */
    private Calendar calendar;
    private boolean isDefaultBackVoice = false;
    protected String did;
    /**
     * True while a seek is pending or the timeline is being dragged; iavListener ignores stream
     * timestamps until recordCallback.onPlaybackSeek(true) or onTimeLineMove(false) clears it.
     */
    private boolean isPlaybackSeek = false;
    /**
     * Cleared for 2500 ms after each user seek so stream timestamps from before the seek cannot
     * pull the timeline back.
     */
    private boolean canScrollByObsSeek = true;
    /**
     * Last stream second accepted for the timeline; a repeated callback with the same second is
     * skipped.
     */
    private long inMsec = 0;
    /**
     * Negated sum of zone and DST offsets in milliseconds, e.g. UTC+8 without DST gives
     * -28,800,000; stream seconds times 1000 plus this value become timeline milliseconds.
     */
    private int m_timezoneOffset;

    /**
     * Last second written to the on-screen time, so the UI thread is only posted to once per
     * second.
     */
    private long osdSec = 0;
    /**
     * Channel whose timestamps drive the timeline; starts at 1 and drops to 0 for good once any
     * channel-0 timestamp arrives.
     */
    private long mCurChannel = 1;
    /**
     * Current playback position in milliseconds from the stream; speed and mode changes restart
     * from it.
     */
    private long middleTimeLong = 0;
    /**
     * Last record type reported by the controller; starts at 3266, the same value showOpenOBS
     * sets.
     */
    private int curType = 3266;
    private Monitor mMonitorLarge, mMonitorSmall;

    /**
     * Shared state read by the controller and both views; initParam refills it in place and
     * onDestroy drops it.
     */
    protected PlaybackParam playbackParam;
    protected DualRecordController recordController;
    /**
     * Set by onFinishActivity so onPause does not tear the controller down a second time.
     */
    private boolean isFinishing = false;
    private boolean isLandscape = false;

    protected TriocularPlaybackMonitor169 playbackMonitor;
    protected DualPlaybackPortraitView portraitView;
    protected DualPlaybackLandView landView;

    private View llReopenStream;
    protected RelativeLayout rlMonitorContent;
    protected FrameLayout fl_portait;
    protected FrameLayout fl_land;

    /**
     * Cleared by the first handleCloudPop call, so the cloud popup is offered at most once per
     * activity instance.
     */
    private boolean firstSDPlayback = true;
    /**
     * Stays false until the first onResume; showCloudPop receives its negation as the animation
     * flag.
     */
    private boolean enableCloudPop = false;
    protected boolean jumpObsNotPlaySD = false;
    private CloudAdPopupWindow cloudAdPop;
    /**
     * Starts from the intent extra and is replaced by onPowerCfg; the value 1 enables the AOV path
     * for XS5H and XT5H devices.
     */
    private int isSupportAOVPopWindow = 0;

    /**
     * Request codes matched in onActivityResult.
     */
    public static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public static final int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    public static final int REQUEST_CODE_CLOUD_PLAYBACK = 1005;

    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
    }

    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.liveview_title_bg)
                .init();
        hideCommonTitle();
        setRootBackground(R.color.live_title_color);
        // Preferences must be ready before initParam reads the user and sound settings.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        isSupportAOVPopWindow = getIntent().getIntExtra("isSupportAOVPopWindow", 0);

        rlMonitorContent = (RelativeLayout) findViewById(R.id.rl_monitor_content);
        playbackMonitor = (TriocularPlaybackMonitor169) findViewById(R.id.playback_monitor);
        // playbackMonitor must be bound before initParam, which takes its first and second
        // monitors.
        playbackMonitor.setmDid(did);
        mMonitorLarge = (Monitor) findViewById(R.id.monitor_first);
        mMonitorSmall = (Monitor) findViewById(R.id.monitor_second);
        fl_portait = (FrameLayout) findViewById(R.id.fl_portait);
        fl_land = (FrameLayout) findViewById(R.id.fl_land);

        // Order matters: initParam fills playbackParam, initData builds the views and controller
        // from it, and showPortraitView needs the views that initData creates.
        initParam();
        initData();
        showCommonDialog(true);
        showPortraitView();
        new AdsPlaybackManager(this, playbackParam.did).init();
        // Cloud playback entry is shown in the portrait layer only when the device list allows it
        // for this device.
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        boolean cloudEnable = FList.getInstance().enableShowCloudPlayback(deviceInfo);
        portraitView.setCloudEnable(cloudEnable);
        // Keeps the display on for the whole playback session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs at startup and again from reStartPlayback; an existing param object is reused and its
     * monitor list cleared so initMonitorList does not add the same monitors twice.
     */
    protected void initParam() {
        String username = session.getString("username", "");
        // User id is stored under the username plus "_userId"; -1 means none was saved.
        long userId = session.getLong(username + "_userId", -1L);
        boolean isDeafultVoice = session.getBoolean("default_back_voice", false);
        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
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
        playbackParam.isDefaultBackVoice = isDeafultVoice;
        // Default search window is the current day, from its start to its end.
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;

        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1.0f);
        }

        // Default start point is ten minutes ago, clamped to the day start; at 00:04 the lenient
        // Calendar rolls back to 23:54 of the previous day, which is before startTime, so
        // startRecordTime becomes 00:00 today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);

        playbackParam.startRecordTime = calendar.getTimeInMillis();
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;
    }

    /**
     * Order is first monitor then second; overriding subclasses decide which monitors the
     * controller feeds.
     */
    protected void initMonitorList() {
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirst());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecond());
    }

    /**
     * Only one of the two control frames is visible at a time; the monitor is re-laid out for the
     * new orientation.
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

    /**
     * Views are built before the controller so their callbacks exist when start() triggers the
     * first record query, whose results come back through recordCallback.
     */
    private void initData() {
        initPortraitView();
        initLandView();
        recordController = getRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        calendar = Calendar.getInstance();
        // Same offset for every later conversion; a device clock change during the session is not
        // picked up.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
    }

    /**
     * Factory hook so subclasses can supply a different dual controller.
     */
    protected DualRecordController getRecordController() {
        return new DualRecordController();
    }

    protected void initPortraitView() {
        portraitView = new DualPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        // Low-power devices get a different timeline mode in both layers.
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
        // A single tap on the monitor only toggles the landscape layer's controls, whatever the
        // current orientation.
        playbackMonitor.setCallback(new TriocularPlaybackMonitor.OnPlaybackMonitorCallback() {
            @Override
            public void onSingleTapUp() {
                landView.showOrHideView();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving; the layout switch follows in
        // onConfigurationChanged.
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // 3537 is the only type onFinishActivity acts on.
        onViewCallback.onFinishActivity(3537);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        // isLandscape decides what onBackPressed does.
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
        // With no result data the controller gets playbackPause(false) and nothing else changes.
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            if (data == null) {
                recordController.playbackPause(false);
                return;
            }
            String cloudTime = data.getStringExtra("cloud_time");
            if (!TextUtils.isEmpty(cloudTime)) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(playbackParam.startTime);

                Calendar selected = Calendar.getInstance();
                // cloud_time holds epoch milliseconds as text; Long.parseLong throws
                // NumberFormatException for anything else.
                long cloudTimeInMillis = Long.parseLong(cloudTime);
                selected.setTimeInMillis(cloudTimeInMillis);
                // Same day: seek within the loaded day. Other day: reload that day's window from
                // the chosen moment at speed 1, e.g. 14:30 on another day gives startTime 00:00
                // and endTime end of that day, with startRecordTime 14:30.
                if (TimeUtils.isSameDay(cal, selected)) {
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
                    recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            // The flag is consumed before leaving; commit writes it synchronously, so it is
            // cleared before the GET_FILE_FRAGMENT broadcast goes out.
            boolean jumpMainToMy = session.getBoolean("jump_to_file_management", false);
            if (jumpMainToMy) {
                SharedPreferences.Editor edit = session.edit();
                edit.putBoolean("jump_to_file_management", false).commit();
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
                return;
            }
            if (data == null) return;
            boolean isRemoteRecord = data.getBooleanExtra("isRemoteRecord", false);
            if (isRemoteRecord && data != null) {
                isRemoteRecord = data.getBooleanExtra("isRemoteRecord", false);

                RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                // The record's start time is converted to milliseconds and loaded the same way as
                // an other-day cloud selection.
                long millis = TimeUtils.formatP6SToMills(remoteRecordBean.startTime);
                if (playbackParam != null) {
                    showCommonDialog();
                    playbackParam.startTime = TimeUtils.getDailyStartTime(millis);
                    playbackParam.endTime = TimeUtils.getDailyEndTime(millis);
                    playbackParam.startRecordTime = millis;
                    playbackParam.endRecordTime = playbackParam.endTime;
                    playbackParam.playbackSpeed = 1;
                    portraitView.updateView();
                    recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                }
            }
        } else if (requestCode == REQUEST_CODE_CLOUD_PLAYBACK) {
            // A 200 result from cloud playback is passed back to this activity's caller before
            // closing.
            if (resultCode == 200) {
                setResult(200);
                finish();
            }
        }
    }

    /**
     * Guards createPreviewTimer so only one limit timer is pending; reset when the timer fires or
     * is cancelled.
     */
    private boolean enableTimer = true;
    private Timer previewTimer;

    @Override
    protected void onResume() {
        super.onResume();
        enableCloudPop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the background rebuilds playback, since onPause may have torn the
        // controller down.
        reStartPlayback();
    }

    /**
     * initParam resets the window to today and the last ten minutes, so the position held before
     * leaving is not restored; the refreshed param is then pushed to both views and the
     * controller.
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
                // Paired with releaseSmallFaker in onPause.
                playbackMonitor.initSmallFaker();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Teardown happens here only when isNeedClose is set, as gotoDualObs does, and not when
        // onFinishActivity already released the controller.
        if (!isFinishing && recordController != null && playbackParam != null && playbackParam.isNeedClose) {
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
        // Counterpart of the full brightness initParam sets for AutoHighBright devices.
        CommonUtils.setWindowBrightness(this, -1.0f);
        super.onDestroy();
        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        // Low-power connections are closed unless the intent asks to keep them via
        // INTENT_RECONN_LOW_POWER; this needs recordController, so it runs before the field is
        // nulled.
        if (deviceInfo != null && deviceInfo.isLowPower && !getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false)) {
            recordController.destroyLowPowerConn();
        }
        // Later callbacks such as onRecordListRemoteFile check for a null controller and stop.
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
    }

    /**
     * One callback serves both control layers; each action goes to the controller and the
     * resulting state is mirrored to both layers.
     */
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {
        @Override
        public void isOpenSound(boolean isOpen) {
            // Both layers show the state the controller returns, while the toast reflects the
            // requested one.
            boolean isOpenSound = recordController.changeSound(isOpen);
            landView.openSound(isOpenSound);
            portraitView.openSound(isOpenSound);
            ToastUtil.showToast(isOpen ? getString(R.string.opensound) : getString(R.string.closesound));
        }

        @Override
        public void onRecordChange(int type) {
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
            recordController.onRecordChange(type);
            // Switching to type 3266 also closes an open cloud popup.
            if (type == 3266 && cloudAdPop != null && cloudAdPop.isShowing()) {
                cloudAdPop.dismiss();
            }
        }

        @Override
        public void onFinishActivity(int type) {
            // isFinishing is set before releasing so the onPause that follows finish() skips
            // teardown.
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
        public void onPlaybackSeek(long seekTime) {
            showCommonDialog();
            isPlaybackSeek = true;
            canScrollByObsSeek = false;
            // Runs on the command handler after 2500 ms, reopening stream-driven timeline updates.
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek = true;
                }
            }, 2500);

            if (playbackParam != null)
                playbackParam.startRecordTime = seekTime;

            recordController.playbackSeek(seekTime);

            // AOV devices, and XS5H or XT5H devices with isSupportAOVPopWindow 1, also get the
            // seek time with the offset removed: under UTC+8 the offset is -28,800,000, so eight
            // hours are added, the inverse of the listener's conversion.
            if (DeviceUtils.isAOV(playbackParam.deviceInfo)
                    || ((DeviceUtils.isXS5HDevice(playbackParam.deviceInfo) || DeviceUtils.isXT5HDevice(playbackParam.deviceInfo))
                    && isSupportAOVPopWindow == 1)) {
                LogUtils.e("back_", "seekTime:" + TimeUtils.formatP6SToString(seekTime));
                DevicesManage.getInstance().setAovSeekTime(seekTime - m_timezoneOffset);
            }
        }

        @Override
        public void onOpenRecord(boolean isOpen) {
            recordController.openRecord();
        }

        @Override
        public void controlPlay() {
            boolean isPause = recordController.controlPlay();
            portraitView.playbackStart(curType, isPause);
            landView.playbackStart(curType, isPause);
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
            // Without storage permission, setCanJumpMainByPause(false) is called before the
            // controller starts the download.
            boolean hasStoragePermission = PermissionUtils.hasStoragePermission(playbackParam.mContext);
            if (!hasStoragePermission) {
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
            // 1 requests portrait; any other value requests landscape.
            if (type == 1) {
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
            recordController.setPlaybackSpeed(speed, middleTimeLong);
        }

        @Override
        public void gotoDualObs() {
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
        public void changePlaybackMode(int type) {
            if (type == 1) {
                if (playbackParam.recordType.equals("ai")) {
                    showCommonDialog();
                    playbackParam.recordType = "all";
                    playbackParam.startRecordTime = middleTimeLong;
                    recordController.changeMode();
                }
                DevicesManage.getInstance().setAov(1);
            } else if (type == 2) {
                if (playbackParam.recordType.equals("ai")) {
                    showCommonDialog();
                    playbackParam.recordType = "all";
                    playbackParam.startRecordTime = middleTimeLong;
                    recordController.changeMode();
                }
                DevicesManage.getInstance().setAov(2);
            } else if (type == 3) {
                showCommonDialog();
                playbackParam.recordType = "ai";
                playbackParam.startRecordTime = middleTimeLong;
                recordController.changeMode();
                DevicesManage.getInstance().setAov(3);
            }
        }
    };

    /**
     * Controller-to-activity path; list and tip results are pushed onto the UI thread where views
     * are touched.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void init4gLimit(int previewTime) {
            // previewTime is in minutes; a positive value starts the limit timer, e.g. 5 schedules
            // it after 300,000 ms.
            super.init4gLimit(previewTime);
            super.init4gLimit(previewTime);
            previewLiveTime = previewTime;
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }

        @Override
        public void onQuerySDListOver() {
            handleCloudPop();
        }

        @Override
        public void startRecord(int type, boolean isBoth) {
            curType = type;
            LogUtils.e("TAG", "startRecord : type:" + type + "  isBoth" + isBoth);
            portraitView.showObsOrSdcardRecord(type, isBoth);
            recordController.getRecordInfoByDay(type);
        }

        @Override
        public void onRecordListRemoteFile(int type, List<RemoteFile> list) {
            curType = type;
            runOnUiThread(() -> {
                // The activity may already be destroyed when this runs.
                if (recordController == null) return;
                // Restores the monitor area that showSdCardTips hides when it has a message.
                if (rlMonitorContent.getVisibility() == View.GONE) {
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }
                portraitView.setTimeLineView(list);
                landView.setTimeLineView(list);
                if (type == 3265) {
                    // Type 3265 with no records asks for disk status instead of playing.
                    if (list == null || list.isEmpty()) {
                        recordController.getDisk();
                        return;
                    }
                    // Plain AOV devices get the portrait layer's current mode; XT5H and XS5H
                    // devices with popup support get mode 4.
                    if (playbackParam != null && playbackParam.deviceInfo.isAOV && !DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)
                        && !DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)) {
                        DevicesManage.getInstance().setAov(portraitView.curMode);
                    }
                    if ((DeviceUtils.isXT5HDevice(playbackParam.deviceInfo) || DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)) && isSupportAOVPopWindow == 1) {
                        DevicesManage.getInstance().setAov(4);
                    }

                    recordController.startPlayback(type);
                } else {
                    // Any other type with no records is treated as code 2993 by showOpenOBS.
                    if(list == null || list.isEmpty()){
                        recordCallback.showOpenOBS(2993);
                        return;
                    }

                    recordController.startPlayback(type);
                }
            });
        }

        @Override
        public void onPlaybackSeek(boolean result) {
            // The loading dialog closes either way; on failure isPlaybackSeek stays true, so
            // stream timestamps stay ignored until onTimeLineMove resets it.
            dismissCommonDialog();
            if (result) {
                isPlaybackSeek = false;
                landView.onPlaybackSeekSuccess();
            }
        }

        @Override
        public void onPlaybackStart(int type, boolean success) {
            curType = type;
            dismissCommonDialog();
            portraitView.playbackStart(type, success);
            landView.playbackStart(type, success);

            playbackStartCallback();
            // For type 3265, playback start also offers the cloud popup and restarts the limit
            // timer when a limit is set; createPreviewTimer ignores the call while a timer is
            // pending.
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
        public void updateCalendar(int year, int month, List<Integer> dayList) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year, month, dayList);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean success, int playbackSpeed) {
            dismissCommonDialog();
            // On failure the view shows a substituted speed: requested 1 shows 8, 4 shows 1,
            // anything else shows 4.
            if (!success) {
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
        public void showOpenOBS(int code) {
            // Any code switches to type 3266; codes 2993, 605 and 606 select tips 0, 1 and 3, and
            // other codes select no tip.
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(3266, true);
            switch (code) {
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
            LogUtils.e("TAG", "showOpenOBS  " + code);
        }

        @Override
        public void showSdCardTips(int code) {
            // An unmatched code leaves the message empty, so the monitor area stays visible.
            String msg = "";
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();
            switch (code) {
                case 2993:
                    msg = getResources().getString(R.string.playback_sd_no_video);
                    break;
                case 2994:
                    msg = getResources().getString(R.string.pls_insert_sd);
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
                    if (!TextUtils.isEmpty(finalMsg)) {// 隐藏播放器
                        rlMonitorContent.setVisibility(View.GONE);
                    }
                }
            });
            portraitView.showSdcardTips(msg);
            landView.showSdcardTips(msg);
            LogUtils.e("TAG", "showSdCardTips  " + code);
        }

        @Override
        public void onFailed(int errCode) {
            // Every error releases the controller; only 2722, 2725 and 2726 show the timeout toast
            // and close the activity.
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
                    TriocularPlaybackActivity169.this.finish();
                    break;
            }
        }

        @Override
        public void onPowerCfg(POWER_MANAGEMENT pm) {
            super.onPowerCfg(pm);
            // The device's reported value replaces the intent extra in both the field and the
            // shared param.
            if (pm != null) {
                isSupportAOVPopWindow = pm.IsSupportAOVPopWindow;
                playbackParam.isSupportAOVPopWindow = pm.IsSupportAOVPopWindow;
            }
        }

        @Override
        public void showPlaybackMode(int smart, int common, int event) {
            super.showPlaybackMode(smart, common, event);
            portraitView.handlePlaybackMode();
        }
    };

    /**
     * Needs a decoded frame in both monitors. The monitor on channel 0 gives the first image; the
     * other monitor's frame is cut into two halves, saved under its own channel and that channel
     * plus one, e.g. channels 0, 1 and 2.
     */
    private void takeCapture() {
        if (mMonitorLarge.m_yuvDatas == null || mMonitorSmall.m_yuvDatas == null) {
            return;
        }
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean hasPermission) {
                if (hasPermission) {
                    // Conversion and saving run on a separate thread so the UI thread is not held
                    // up.
                    new Thread(() -> {
                            Bitmap firstImageBitmap , leftImageBitmap, rightImageBitmap;
                            if(mMonitorLarge.getMchannel() == 0){
                                 firstImageBitmap = getBitmapFromMonitor(mMonitorLarge);
                                 Bitmap secondImageBitmap = getBitmapFromMonitor(mMonitorSmall);
                                 if(firstImageBitmap== null || secondImageBitmap==null) return;
                                 leftImageBitmap = BitmapUtils.clipRightBitmap(secondImageBitmap);
                                 rightImageBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitorSmall));
                            }else{
                                firstImageBitmap = getBitmapFromMonitor(mMonitorSmall);
                                Bitmap secondImageBitmap = getBitmapFromMonitor(mMonitorLarge);
                                if(firstImageBitmap== null || secondImageBitmap==null) return;
                                leftImageBitmap = BitmapUtils.clipRightBitmap(secondImageBitmap);
                                rightImageBitmap = BitmapUtils.clipLeftBitmap(getBitmapFromMonitor(mMonitorLarge));
                            }

                            if(mMonitorLarge.getMchannel() == 0){
                                MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMchannel(), firstImageBitmap, playbackParam.deviceInfo.getNickName());
                                MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), leftImageBitmap, playbackParam.deviceInfo.getNickName());
                                MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel()+1, rightImageBitmap, playbackParam.deviceInfo.getNickName());
                            }else {
                                MediaManager.saveScreenShot(mContext, did, mMonitorSmall.getMchannel(), firstImageBitmap, playbackParam.deviceInfo.getNickName());
                                MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMchannel(), leftImageBitmap, playbackParam.deviceInfo.getNickName());
                                MediaManager.saveScreenShot(mContext, did, mMonitorLarge.getMchannel()+1, rightImageBitmap, playbackParam.deviceInfo.getNickName());
                            }

                            showToast(R.string.tips_snapshot_ok);
                    }).start();
                }
            }
        });
    }

    /**
     * Builds a bitmap from the monitor's last YUV buffer using its stored width and height.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    /**
     * firstSDPlayback is cleared even when the device does not qualify, so only the first call can
     * offer the popup.
     */
    protected void handleCloudPop(){
        if (firstSDPlayback && DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
            showCloudPop(!enableCloudPop, playbackParam.deviceInfo.getDid());
        }
        firstSDPlayback = false;
    }

    private void showCloudPop(boolean isShowAnim, String malfunctionDid) {
        // Throttled per device: the last show time is kept under "KEY_CLOUD_POP" plus the device
        // id; a show at T blocks any other until T + 60,000 ms. A missing key reads as 0, so the
        // first call shows.
        long currentTime = System.currentTimeMillis();
        long cloudPopTime = session.getLong("KEY_CLOUD_POP" + malfunctionDid, 0);
        if (System.currentTimeMillis() - cloudPopTime < 60000L) {
            return;
        }
        // The time is saved before showing, so a popup that fails to show still counts toward the
        // throttle.
        session.edit().putLong("KEY_CLOUD_POP" + malfunctionDid, currentTime).apply();
        cloudAdPop = new CloudAdPopupWindow(this, fl_portait, malfunctionDid);
        cloudAdPop.show(isShowAnim);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                // Marks that the user left for the offline web page from the popup.
                jumpObsNotPlaySD = true;
                Intent intent = new Intent(TriocularPlaybackActivity169.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_NEXT", 0);
                startActivityForResult(intent, 999);
            }
        });
    }

    /**
     * Viewing limit in minutes from init4gLimit; 0 or less means no limit.
     */
    private int previewLiveTime = 0;

    /**
     * One-shot timer that fires after previewLiveTime minutes; enableTimer stays false until it
     * fires or is cancelled.
     */
    private void createPreviewTimer() {
        if (!enableTimer) return;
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

    /**
     * Cancelling re-arms createPreviewTimer; with no timer created the flag is left unchanged.
     */
    private void canclePreveiwTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    /**
     * Runs on the Timer thread, so the dialog is posted to the UI thread; the stream is released
     * without unregistering, so on4gPlayAgain can reopen it with the same callback.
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
     * The dialog cannot be dismissed by touch or back; its back button closes every activity
     * tracked by ActivityCollector, and its continue button reopens playback.
     */
    private void show4gLimitDialog() {
        CustomDialogFullScreen fourgLimitDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
        fourgLimitDialog.setCanceledOnTouchOutside(false);
        fourgLimitDialog.setCancelable(false);
        fourgLimitDialog.show();
        TextView back = (TextView) fourgLimitDialog.findViewById(R.id.dialog_4g_limit_back);
        TextView goon = (TextView) fourgLimitDialog.findViewById(R.id.dialog_4g_limit_goon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCollector.finishAll2();
                fourgLimitDialog.dismiss();
            }
        });
        goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourgLimitDialog.dismiss();
                on4gPlayAgain();
            }
        });
    }

    /**
     * Only updateMoreDataAVInfoDate carries logic; frames and other AV data are drawn by the
     * monitors.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String did, int channel, int step, int iWidth, String buf) {

        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte recordType) {
            // Stream time must not fight the user: skip while either layer is touched, a seek is
            // pending or the post-seek window is open.
            if (portraitView.isTouching() || landView.isTouching() || isPlaybackSeek || !canScrollByObsSeek)
                return;

            // On-screen time only for non-OBS playback, channel 1 and a new second; e.g.
            // 1,700,000,000 s with an offset of -28,800,000 gives 1,699,971,200,000 ms.
            if (!playbackParam.isObsPlayback && channel == 1 && osdSec != in_iMsec) {
                osdSec = in_iMsec;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String osdTime = TimeUtils.long2String(in_iMsec*1000L+m_timezoneOffset);
                        playbackMonitor.setFakerOSD(osdTime);
                    }
                });
            }

            // Once channel 0 reports, only channel 0 drives the timeline from then on.
            if (channel == 0 && mCurChannel > 0) {
                mCurChannel = 0;
            }
            if (channel  == mCurChannel) {
                if (inMsec != in_iMsec) {
                    // OBS timestamps are used as epoch seconds as they are; other timestamps get
                    // the timezone offset first.
                    if (playbackParam.isObsPlayback) {
                        middleTimeLong = in_iMsec * 1000L;
                    } else {
                        calendar.setTimeInMillis(in_iMsec * 1000L + m_timezoneOffset);
                        middleTimeLong = calendar.getTimeInMillis();
                        playbackParam.startRecordTime = middleTimeLong;
                    }
                    // Positions past the end of the loaded range are ignored and inMsec is not
                    // advanced.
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
        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {

        }

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] in_ucDataBuf, int in_iDataLen, int in_iTimeStamp, int in_iOffsetWidth, int in_iOffsetHeight, int in_iOffsetVolume, int in_iVolume) {

        }

        @Override
        public void updateMoreYUVFrame(String did, int channel, byte[] in_ucvDataBuf, int in_iWidth, int in_iHeight, int in_iStamp, String lock) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_triocular_playback169;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    /**
     * Empty hook called after both layers are updated in onPlaybackStart.
     */
    protected void playbackStartCallback() {

    }
}
