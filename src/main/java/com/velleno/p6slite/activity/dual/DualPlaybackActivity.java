/*
 * Drives a recorded-video playback screen with two monitors for the device whose id arrives in the
 * "did" intent extra. setUpView builds one shared PlaybackParam and hands it to a portrait view, a
 * landscape view and a DualRecordController, which all read and write that same object. The
 * controller reports back through recordCallback, the views report user actions through
 * onViewCallback, and iavListener moves both timelines as stream timestamps arrive. Lifecycle and
 * connection callbacks tear playback down (pause, disconnect, failure, finish) or rebuild it
 * (restart, re-login). An optional timer, armed when the controller reports a limit in minutes,
 * halts the stream until the user chooses to go on.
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
import com.velleno.p6slite.activity.dual.view.PlaybackMonitor;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.dialog.CustomDialog;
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
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回放
 */
public class DualPlaybackActivity extends LowPowerBase2Activity {
    /**
     * Request codes matched in onActivityResult: 1002 selects the record-download branch and 1004
     * the cloud-download branch.
     */
    public static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public static final int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    //util
    private SharedPreferences session;

    //data
    private boolean isDefaultBackVoice = false;
    /**
     * Device id from the intent; used for every FList lookup and copied into playbackParam.did.
     */
    protected String did;
    /**
     * True while a user seek is in flight or the timeline is being dragged (see onTimeLineMove);
     * while true, updateMoreDataAVInfoDate leaves the timeline alone. Only a successful
     * onPlaybackSeek or onTimeLineMove(false) clears it.
     */
    protected boolean isPlaybackSeek = false;//表示MonitorView是否move的

    /**
     * Set false by each user seek and back to true by a runnable posted 2500 ms later on
     * cmdHandler, so timestamps that arrive just after a seek cannot pull the timeline back.
     */
    private boolean canScrollByObsSeek = true;//是否能由obs seek 进行scroll移动
    /**
     * Last stream second applied to the timeline; a timestamp equal to it is dropped as a repeat.
     */
    private long inMsec = 0;

    /**
     * Channel whose timestamps drive the timeline. It starts at 1 and switches to 0 the first time
     * a channel 0 timestamp arrives; after that only channel 0 is followed.
     */
    private long mCurChannel =1;
    /**
     * Latest playback position in ms derived from the stream; 0 means none is known yet.
     * setPlaybackSpeed and changePlaybackMode use it as the position to resume from.
     */
    private long middleTimeLong = 0;
    /**
     * Record source type last reported by the controller; starts at 3266, the same value
     * showOpenOBS assigns, and is passed to the views by controlPlay.
     */
    protected int curType = 3266;
    /**
     * Set only in onFinishActivity(3537), before its teardown and finish().
     */
    private boolean isFinishing = false;//是否处于finish状态（finish状态onPause的就不需要再重复发送关闭视频的命令）
    /**
     * Updated in onConfigurationChanged; onBackPressed uses it to rotate back to portrait instead
     * of closing.
     */
    private boolean isLandscape = false;//是否横屏
    //Boolean
    protected boolean firstSDPlayback = true;//是否第一次播放sd卡视频
    /**
     * False until the first onResume; handleCloudPop passes its negation as delayShow, so a popup
     * requested before the activity resumes is shown delayed.
     */
    protected boolean enableCloudPop = false;

    /**
     * Set true when the cloud popup is tapped, just before the web page is opened.
     */
    protected boolean jumpObsNotPlaySD = false;
    /**
     * Starts from the intent extra (default 0) and is overwritten by onPowerCfg; the value 1,
     * together with the XT5H/XS5H/X25H device checks, gates the AOV calls in record list handling
     * and seeking.
     */
    public int isSupportAOVPopWindow = 0;
    //portrait
    protected RelativeLayout rlMonitorContent;
    /**
     * Holds two monitors; initParam puts both into playbackParam.monitorList and the first also
     * into playbackParam.monitor.
     */
    protected PlaybackMonitor playbackMonitor;
    protected FrameLayout fl_portait;
    protected DualPlaybackPortraitView portraitView;

    //landscape
    protected FrameLayout fl_land;
    protected DualPlaybackLandView landView;

    //controller
    protected DualRecordController recordController;

    //POP
    private CloudAdPopupWindow cloudAdPop;

    /**
     * Looked up once in setUpView and used by setClouldView; playbackParam.deviceInfo is a
     * separate lookup repeated on every initParam.
     */
    protected DeviceInfo deviceInfo;

    //data
    protected PlaybackParam playbackParam;

    /**
     * Last range chosen on the timeline via selectTime; onReLoginSuccess puts these four back over
     * the defaults initParam writes, but only when tmpStartTime is nonzero.
     */
    protected long tmpStartTime;
    protected long tmpEndTime;
    protected long tmpStartRecordTime;
    protected long tmpEndRecordTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dual_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
    }

    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this).statusBarColor(R.color.liveview_title_bg).init();

        hideCommonTitle();
        setRootBackground(R.color.live_title_color);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        // An unknown id leaves deviceInfo null, and it is passed on unchanged to setClouldView.
        did = getIntent().getStringExtra("did");
        isSupportAOVPopWindow = getIntent().getIntExtra("isSupportAOVPopWindow", 0);
        deviceInfo = FList.getInstance().getDeviceInfoById(did);

        rlMonitorContent = findViewById(R.id.rl_monitor_content);
        playbackMonitor = findViewById(R.id.playback_monitor);
        fl_portait = findViewById(R.id.fl_portait);
        fl_land = findViewById(R.id.fl_land);

        initParam();
        initData();

        // Loading dialog; the controller callbacks (playback start, seek, calendar, failures,
        // tips) dismiss it.
        showCommonDialog();
        showPortraitView();

        AdsPlaybackManager adsPlaybackManager = new AdsPlaybackManager(this, playbackParam.did);
        adsPlaybackManager.init();

        setClouldView();

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Enables the cloud control in the portrait view according to FList's check on this device.
     */
    protected void setClouldView(){
        boolean support = FList.getInstance().enableShowCloudPlayback(deviceInfo);
        portraitView.setCloudEnable(support);
    }
    /**
     * Builds or refreshes the shared PlaybackParam. An existing object is reused, so views and
     * controller that already hold it see the new values. The default window is today, and
     * playback starts ten minutes ago, clamped to the start of today: at 00:04, ten minutes ago is
     * 23:54 of the previous day, which is before startTime, so startRecordTime becomes today's
     * start.
     */
    protected void initParam() {
        String username=session.getString("username", "");
        long userId = session.getLong(username + "_userId", -1);//这个值可能为-1
        // This local shadows the field of the same name, which stays false; only the local's value
        // reaches playbackParam.
        boolean isDefaultBackVoice = session.getBoolean("default_back_voice", false);

        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
            // Cleared on reuse so reStartPlayback and onReLoginSuccess do not add the two monitors
            // a second time.
            playbackParam.monitorList.clear();
        }

        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        playbackParam.monitor = playbackMonitor.getMonitorFirst();
        playbackParam.monitorList.add(playbackMonitor.getMonitorFirst());
        playbackParam.monitorList.add(playbackMonitor.getMonitorSecond());
        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);

        playbackParam.isDefaultBackVoice = isDefaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;
        // Forces full window brightness for devices flagged AutoHighBright; onDestroy calls
        // setWindowBrightness with -1.
        if (null != playbackParam.deviceInfo && playbackParam.deviceInfo.AutoHighBright) {
            // 屏幕最高亮度
            CommonUtils.setWindowBrightness(this, 1.0f);
        }

        //十分钟前
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient by default, so a negative minute rolls back into the previous hour:
        // at 09:05 the minute becomes -5, which normalizes to 08:55.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
        playbackParam.startRecordTime =  calendar.getTimeInMillis();
        // Keeps the start inside today's window when ten minutes ago falls on the previous day.
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }

        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
    }

    /**
     * 显示横屏
     */
    private void showLand() {
        MyApplication.showOrHideFullScreen(this, true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();
        playbackMonitor.landscape();
    }

    /**
     * 展示竖屏
     */
    private void showPortraitView() {
        MyApplication.showOrHideFullScreen(this, false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);
        portraitView.showPlaybackView();
        playbackMonitor.portrait();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        initPortraitView();
        initLandView();

        initRecordController();

        // Stored in the field, not a local, because iavListener reuses this Calendar for every
        // timestamp conversion.
        calendar = Calendar.getInstance();
        // Negated zone plus DST offset in ms, taken once here: UTC+8 without DST gives
        // -28,800,000. It is added to stream times in updateMoreDataAVInfoDate and subtracted from
        // AOV seek times.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
    }

    /**
     * 录像管理器（控制器）
     */
    protected void initRecordController() {
        recordController = new DualRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
    }



    /**
     * 竖方向view
     */
    protected void initPortraitView() {
        portraitView = new DualPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    /**
     * 横方向view
     */
    protected void initLandView() {
        landView = new DualPlaybackLandView(mContext, fl_land, rlMonitorContent);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(onViewCallback);
        landView.build();
        landView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    @Override
    public void setUpListeners() {
        playbackMonitor.setCallback(new PlaybackMonitor.OnPlaybackMonitorCallback() {
            @Override
            public void onSingleTapUp() {

                landView.showOrHideView();
            }
        });
    }

    /**
     * Confirm-only dialog: it cannot be dismissed with back, its cancel button is hidden after
     * show, and confirming closes this activity.
     */
    public void showUpdateTipsDialog() {
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setShowContent(false);
        customDialog.setTitle(mContext.getString(R.string.low_power_dev_update_tips));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog customDialog) {
                customDialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(CustomDialog customDialog) {
                customDialog.dismiss();
            }
        });
        customDialog.setCancelable(false);
        customDialog.show();
        customDialog.hideCancel();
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
            //横屏
            showLand();
        } else {
            //竖屏
            showPortraitView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            //没有返回数据时，停在暂停状态
            if (data == null) {
                recordController.playbackPause(false);
                return;
            }
            String time = data.getStringExtra("cloud_time");
            if (!TextUtils.isEmpty(time)) {
                Calendar startT = Calendar.getInstance();
                startT.setTimeInMillis(playbackParam.startTime);

                Calendar endT = Calendar.getInstance();
                // A non-numeric extra makes parseLong throw NumberFormatException, which is not
                // caught here.
                long timel = Long.parseLong(time);
                endT.setTimeInMillis(timel);
                if (TimeUtils.isSameDay(startT, endT)) {
                    showCommonDialog();
                    recordController.playbackSeek(timel);
                } else {
                    if (playbackParam == null) {
                        return;
                    }
                    showCommonDialog();
                    playbackParam.startTime = TimeUtils.getDailyStartTime(timel);
                    playbackParam.endTime = TimeUtils.getDailyEndTime(timel);
                    playbackParam.startRecordTime = timel;
                    playbackParam.endRecordTime = playbackParam.endTime;
                    // Speed returns to 1 whenever the day changes; the view is refreshed before
                    // the controller is asked for the new range.
                    playbackParam.playbackSpeed = 1;

                    portraitView.updateView();

                    recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            //录像下载完后 返回
            // 结束页面进入录像文件管理页面
            boolean isJump2FileManagement = session.getBoolean("jump_to_file_management", false);
            if (isJump2FileManagement) {
                session.edit().putBoolean("jump_to_file_management", false).commit();
                finish();
                //发广播 进入录像管理
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                // Sent application-wide after finish() is requested, with action
                // GET_FILE_FRAGMENT.
                MyApplication.app.sendBroadcast(intent);
                return;
            }
            if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                // Record start converted to ms with TimeUtils.formatP6SToMills; the window then
                // moves to that day starting at that time, as in the cloud branch.
                long time = TimeUtils.formatP6SToMills(remoteRecordBean.startTime);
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

    }

    @Override
    protected void onResume() {
        super.onResume();

        enableCloudPop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reStartPlayback();
    }

    /**
     * Resets the param to today's defaults (any timeline range chosen before is dropped), pushes
     * it back into both views and the controller and starts again. No-op once onDestroy has
     * cleared recordController.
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
    protected void onPause() {
        super.onPause();
        //表示当前页面已经finish了，不需要再发送关闭视频流的消息
        if (isFinishing) return;
        if (recordController != null && playbackParam != null && playbackParam.isNeedClose) {
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            resetStatus();

            canclePreveiwTimer();
        }
    }

    @Override
    protected void onDestroy() {
        CommonUtils.setWindowBrightness(this, -1);

        super.onDestroy();

        DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
        if (deviceInfo!=null && deviceInfo.isLowPower && !getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER",false)){
            recordController.destroyLowPowerConn();
        }
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
    }

    @Override
    public void onPositiveDisconnect() {
        super.onPositiveDisconnect();
        releaseWhenDisconnect();
    }

    @Override
    public void onOffline(int err) {
        super.onOffline(err);
        releaseWhenDisconnect();
    }

    @Override
    public void onSleep() {
        super.onSleep();
        releaseWhenDisconnect();
    }

    @Override
    public void onReLoginSuccess() {
        super.onReLoginSuccess();
        if (recordController != null) {
            recordController.getRecordInfoByDay(3265);
        }
        initParam();
        if (tmpStartTime != 0) {
            playbackParam.startTime = tmpStartTime;
            playbackParam.endTime = tmpEndTime;
            playbackParam.startRecordTime = tmpStartRecordTime;
            playbackParam.endRecordTime = tmpEndRecordTime;
        }

        portraitView.setPlaybackParam(playbackParam);
        portraitView.updateView();
        landView.setPlaybackParam(playbackParam);
        landView.updateView();
    }

    @Override
    public void onLowPowerLoginFail(int errCode) {
        super.onLowPowerLoginFail(errCode);
    }

    //断开连接时，有些流需要释放
    private void releaseWhenDisconnect() {
        if (recordController != null) {
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            resetStatus();

            playbackParam.playbackSpeed = 1;
        }
    }

    /**
     * Clears recording state in the param and the portrait view and returns speed to 1; landView's
     * speed display is not touched here.
     */
    protected void resetStatus() {
        portraitView.setRecording(false);
        playbackParam.isRecording = false;
        portraitView.showOrHideRecording(false);
        playbackParam.playbackSpeed = 1;
        portraitView.updatePlaybackSpeed(1);
    }

    /**
     * Called from onQuerySDListOver and from onPlaybackStart for type 3265; only the first call
     * can show the popup, and only when the device supports cloud and allows buying it during
     * playback.
     */
    protected void handleCloudPop() {
        if (firstSDPlayback
                && DeviceUtils.getSupportCloud(playbackParam.deviceInfo)
                && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
            showCloudPop(!enableCloudPop, playbackParam.deviceInfo.getDid());
        }
        firstSDPlayback = false;
    }

    /**
     * Throttled per device: the last show time is stored under "KEY_CLOUD_POP" plus did, and a
     * call within 60000 ms of it returns. Shown at t, a retry at t+30 s is skipped and one at t+61
     * s shows. The new time is saved before the popup is built. A tap opens the web page with
     * request code 999, which onActivityResult has no branch for.
     */
    protected void showCloudPop(boolean delayShow, String did) {
        long now = System.currentTimeMillis();
        if (System.currentTimeMillis() - session.getLong("KEY_CLOUD_POP" + did, 0) < 60000) {
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP" + did, now).apply();
        cloudAdPop = new CloudAdPopupWindow(this, fl_portait, did);
        cloudAdPop.show(delayShow);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                DualPlaybackActivity.this.jumpObsNotPlaySD = true;

                Intent intent = new Intent(DualPlaybackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_NEXT", 0);
                startActivityForResult(intent, 999);
            }
        });
    }


    //录像管理器的callback
    protected RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void init4gLimit(int preivewTimeLimit) {
            super.init4gLimit(preivewTimeLimit);
            previewLiveTime = preivewTimeLimit;
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }

        @Override
        public void onQuerySDListOver() {
            handleCloudPop();
        }

        @Override
        public void startRecord(int type,boolean clickOBS) {
            curType = type;
            LogUtils.e("TAG","startRecord : type:"+type+"  isBoth"+clickOBS);
            portraitView.showObsOrSdcardRecord(type,clickOBS);
            recordController.getRecordInfoByDay(type);
        }

        @Override
        public void onRecordListRemoteFile(int type, List<RemoteFile> remoteFiles) {
            curType = type;
            runOnUiThread(() -> {
                // Work posted before onDestroy can run after it; the null controller ends it here.
                if (recordController == null) {
                    return;
                }
                portraitView.setTimeLineView(remoteFiles);
                landView.setTimeLineView(remoteFiles);

                if (type == 3265) {
                    if (remoteFiles != null && !remoteFiles.isEmpty()) {
                        if (playbackParam != null
                                && playbackParam.deviceInfo.isAOV
                                && !DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)
                                && !DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)
                                && !DeviceUtils.isX25HDevice(playbackParam.deviceInfo)) {
                            DevicesManage.getInstance().setAov(portraitView.curMode);
                        }
                        if ((DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)
                                 || DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)
                                 || DeviceUtils.isX25HDevice(playbackParam.deviceInfo)) && isSupportAOVPopWindow == 1) {
                            DevicesManage.getInstance().setAov(4);
                        }
                        recordController.startPlayback(type);
                    } else {
                        middleTimeLong = 0;
                        recordController.getDisk();
                    }
                } else {
                    if (remoteFiles != null && !remoteFiles.isEmpty()) {
                        recordController.startPlayback(type);
                    } else {
                        //没有obs录像
                        recordCallback.showOpenOBS(2993);
                    }
                }
            });
        }

        @Override
        public void onPlaybackSeek(boolean successSeek) {
            dismissCommonDialog();
            if (successSeek) {
                isPlaybackSeek = false;
                landView.onPlaybackSeekSuccess();
            }
        }

        @Override
        public void onPlaybackStart(int type, boolean successStart) {
            curType = type;
            dismissCommonDialog();
            portraitView.playbackStart(type, successStart);
            landView.playbackStart(type, successStart);
            playbackStartCallback();
            if (type == 3265) {
                handleCloudPop();
                if (previewLiveTime > 0 && successStart) {
                    createPreviewTimer();
                }
            }
        }

        @Override
        public void takePictureSuccess(Bitmap pic) {
            portraitView.takePictureSuccess(pic);
        }

        @Override
        public void updateCalendar(int year, int month, List<Integer> dates) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year, month, dates);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean success, int ps) {
            dismissCommonDialog();
            if (!success) {
                if (ps == 1) {
                    ps = 8;
                } else if (ps == 4) {
                    ps = 1;
                } else {
                    ps = 4;
                }
            }
            portraitView.updatePlaybackSpeed(ps);
        }

        @Override
        public void showOpenOBS(int err) {
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(3266,true);
            switch (err) {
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
            LogUtils.e("TAG","showOpenOBS  "+err);
        }

        @Override
        public void showSdCardTips(int failCode) {
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();

            String info = "";
            switch (failCode) {
                case 2993:
                    info = getResources().getString(R.string.playback_sd_no_video);
                    for (int i = 0; i < playbackParam.monitorList.size(); i++) {
                        playbackParam.monitorList.get(i).clearDrawByBitmap();
                    }
                    portraitView.setTimeLineView(null);
                    landView.setTimeLineView(null);
                    break;
                case 2995:// sd卡异常
                    info = getResources().getString(R.string.playback_sd_exception);
                    break;
                case 2994://sd卡不存在
                    info = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2997:
                    info = mContext.getString(R.string.error_other_record_failed);
                    break;
            }
            portraitView.showSdcardTips(info);
            landView.showSdcardTips(info);

            LogUtils.e("TAG","showSdCardTips  "+failCode);
        }

        @Override
        public void onFailed(int err) {
            //结束请求，释放资源
            if (recordController != null) {
                recordController.onDestroy();
                recordController.unRegisterMonitor();
                resetStatus();
            }
            //关闭弹窗
            dismissCommonDialog();
            LogUtils.e("TAG","onFailed  "+err);
            // 请求超时提示超时
            if (err == 2722) {
                ToastUtil.showToast(getString(R.string.request_timeout));
            }
            // 连接失败时关闭页面
            if (err == 2725 || err == 2726) {
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        }

        @Override
        public void showUpdateTipsDialog() {
            DualPlaybackActivity.this.showUpdateTipsDialog();
        }

        @Override
        public void onPowerCfg(POWER_MANAGEMENT popcfg) {
            super.onPowerCfg(popcfg);
            if (popcfg != null) {
                isSupportAOVPopWindow = popcfg.IsSupportAOVPopWindow;
                playbackParam.isSupportAOVPopWindow = isSupportAOVPopWindow;
            }

        }

        @Override
        public void showPlaybackMode(int footAOV, int eyeAOV, int xAOV) {
            super.showPlaybackMode(footAOV, eyeAOV, xAOV);
            portraitView.handlePlaybackMode();
        }
    };

    /**
     * 视图回调
     */
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {

        @Override
        public void isOpenSound(boolean isOpen) {
            boolean isOpenCur = recordController.changeSound(isOpen);
            landView.openSound(isOpenCur);
            portraitView.openSound(isOpenCur);
            ToastUtil.showToast(getString(isOpen ? R.string.opensound : R.string.closesound));
        }

        @Override
        public void onRecordChange(int playbackType) {
            showCommonDialog();
            playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
            playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());

            //十分钟前
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
            playbackParam.startRecordTime =  calendar.getTimeInMillis();
            if (playbackParam.startRecordTime < playbackParam.startTime) {
                playbackParam.startRecordTime = playbackParam.startTime;
            }

            playbackParam.playbackSpeed = 1;
            portraitView.updateView();
            recordController.onRecordChange(playbackType);
            if (playbackType == 3266) {
               if (null != cloudAdPop && cloudAdPop.isShowing()){
                   cloudAdPop.dismiss();
               }
            }
        }

        @Override
        public void onFinishActivity(int type) {
            if (type == 3537) {
                isFinishing = true;
                if (recordController != null) {
                    recordController.onDestroy();
                    recordController.unRegisterMonitor();
                    resetStatus();
                }
                finish();
            }
        }

        @Override
        public void onPlaybackSeek(long timeStamp) {
            showCommonDialog();
            isPlaybackSeek = true;
            canScrollByObsSeek = false;
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek = true;
                }
            }, 2500);
            recordController.playbackSeek(timeStamp);
            if (DeviceUtils.isAOV(playbackParam.deviceInfo) || ((DeviceUtils.isXT5HDevice(playbackParam.deviceInfo) || DeviceUtils.isXS5HDevice(playbackParam.deviceInfo) || DeviceUtils.isX25HDevice(playbackParam.deviceInfo)) && isSupportAOVPopWindow == 1)) {
                LogUtils.e("back_", "seekTime:" + TimeUtils.formatP6SToString(timeStamp));
                DevicesManage.getInstance().setAovSeekTime(timeStamp - m_timezoneOffset);
            }
        }

        @Override
        public void onOpenRecord(boolean open) {
            recordController.openRecord();
        }

        @Override
        public void controlPlay() {
            boolean canPlay = recordController.controlPlay();
            portraitView.playbackStart(curType, canPlay);
            landView.playbackStart(curType, canPlay);
        }

        @Override
        public void takePhoto() {
            recordController.takePicture();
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

        //时间轴选中某个时间区域（开始时间，结束时间，开始时间，结束时间）
        @Override
        public void selectTime(long timeStartTime, long timeEndTime, long videoStartTime, long videoEndTime) {
            showCommonDialog();
            tmpStartTime = timeStartTime;
            tmpEndTime = timeEndTime;
            tmpStartRecordTime = videoStartTime;
            tmpEndRecordTime = videoEndTime;

            playbackParam.startTime = timeStartTime;
            playbackParam.endTime = timeEndTime;
            playbackParam.startRecordTime = videoStartTime;
            playbackParam.endRecordTime = videoEndTime;
            recordController.selectTime(timeStartTime, timeEndTime, videoStartTime, videoEndTime);

            //重置为1倍速
            playbackParam.playbackSpeed = 1;
            portraitView.updatePlaybackSpeed(playbackParam.playbackSpeed);
        }

        //查询年月的录像信息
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
        public void selectRecordType(int obsBtn) {
            showCommonDialog();
            recordController.selectRecordType(obsBtn);
        }

        @Override
        public void setPlaybackSpeed(int ps) {
            if (portraitView != null) {
                portraitView.updatePlaybackSpeed(ps);
            }
            if (landView != null) {
                landView.updatePlaybackSpeed(ps);
            }
            recordController.setPlaybackSpeed(ps, middleTimeLong);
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
            CommonUtils.getInstance().isSdcardSelected = false;
        }

        @Override
        public void changePlaybackMode(int model) {
            if (model == 1) {
                if (playbackParam.recordType.equals("ai")) {
                    showCommonDialog();
                    playbackParam.recordType = "all";
                    if (middleTimeLong != 0) {
                        playbackParam.startRecordTime = middleTimeLong;
                    }
                    recordController.changeMode();
                }
                DevicesManage.getInstance().setAov(1);
            } else if (model == 2) {
                if (playbackParam.recordType.equals("ai")) {
                    showCommonDialog();
                    playbackParam.recordType = "all";
                    if (middleTimeLong != 0) {
                        playbackParam.startRecordTime = middleTimeLong;
                    }
                    recordController.changeMode();
                }
                DevicesManage.getInstance().setAov(2);
            } else if (model == 3) {
                showCommonDialog();
                playbackParam.recordType = "ai";
                if (middleTimeLong != 0) {
                    playbackParam.startRecordTime = middleTimeLong;
                }
                recordController.changeMode();
                DevicesManage.getInstance().setAov(3);
            }
        }
    };

    /**
     * Empty hook for subclasses, called by onPlaybackStart after both views are updated.
     */
    protected void playbackStartCallback() {

    }

    /**
     * Shared by initData and iavListener; reused for each timestamp conversion.
     */
    private Calendar calendar;
    private int m_timezoneOffset;
    /**
     * Of these stream callbacks, only updateMoreDataAVInfoDate has a body.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String did, int chl, int format, int avIndex, String localDid) {

        }

        @Override
        public void updateMoreVFrame(String did, int chl, Bitmap bmp) {

        }

        @Override
        public void updateMoreYUVFrame(String did, int chl, byte[] yuv, int width, int height, int pts, String tid) {

        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {
            if (portraitView.isTouching() || landView.isTouching()) return;
            if (isPlaybackSeek || !canScrollByObsSeek) return;//手动seek时不自动滚动
            if(channel == 0 && mCurChannel>0) {
                mCurChannel =0l;
            }
            if (channel != mCurChannel || inMsec == in_iMsec) return;
            if (playbackParam.isObsPlayback) {
                middleTimeLong = in_iMsec * 1000L;
            } else {
                calendar.setTimeInMillis(in_iMsec * 1000L+m_timezoneOffset);
                middleTimeLong = calendar.getTimeInMillis();
            }
            // Positions past the window end are ignored, and inMsec is not updated for them.
            if(middleTimeLong > playbackParam.endRecordTime){
                return;
            }
            // Keeping startRecordTime at the live position lets later restarts and mode changes
            // resume from here.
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

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] data, int length, int frameCount, int frameSize, int frameType, int avCodecId, int pts) {

        }
    };

    private Timer previewTimer;

    private int previewLiveTime = 0;//单位分钟，>0时启动播放定时器

    /**
     * True when no stop is pending; createPreviewTimer returns at once while it is false.
     */
    private boolean enableTimer = true;

    //创建预览定时器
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

    //取消预览定时器
    private void canclePreveiwTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    //4G预览视频时间到了。停一下视频播放线程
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

    //4G看视频时时间到了后，继续再看
    private void on4gPlayAgain() {
        recordController.reOpenPlayback(recordCallback);
    }

    //view
    private void show4gLimitDialog() {
        CustomDialogFullScreen cdialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
        cdialog.setCanceledOnTouchOutside(false);
        cdialog.setCancelable(false);
        cdialog.show();
        TextView btn_back = cdialog.findViewById(R.id.dialog_4g_limit_back);
        TextView btn_goon = cdialog.findViewById(R.id.dialog_4g_limit_goon);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCollector.finishAll2();
                cdialog.dismiss();
            }
        });
        btn_goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdialog.dismiss();
                on4gPlayAgain();
            }
        });
    }
}
