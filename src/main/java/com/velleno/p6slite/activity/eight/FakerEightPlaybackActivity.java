/*
 * Plays back recorded video from eight camera channels of one device (the "did" intent extra) and
 * keeps a portrait and a landscape control view in step with it. setUpView builds the player grid
 * and fills one PlaybackParam, which is shared by FakerEightRecordController and both views. The
 * controller reports back through recordCallback, the views drive it through onViewCallback, and
 * iavListener turns per-frame timestamps into time line moves and per-channel OSD text. Restarting
 * rebuilds the param and starts the controller again; pausing with isNeedClose set, or destroying
 * the activity, tears it down. A one-shot timer can cut playback off after a preview limit, and a
 * cloud popup may show once per activity, at most once a minute per device.
 */
package com.velleno.p6slite.activity.eight;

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
import com.velleno.p6slite.activity.controller.playback.record.FakerEightRecordController;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.activity.dual.view.DualPlaybackLandView;
import com.velleno.p6slite.activity.dual.view.EightPlaybackPortraitView;
import com.velleno.p6slite.activity.dual.view.RealTriocularPlaybackLandView;
import com.velleno.p6slite.activity.lowpower.control.LowPowerBase2Activity;
import com.velleno.p6slite.dialog.DualLiveCapturePopupWindow;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.live.four.callback.OnMonitorViewCallback;
import com.velleno.p6slite.live.model.EightMonitorInfo;
import com.velleno.p6slite.live.view.EasyEightPlayerView;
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
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getActions hands the base activity RecordController.ACTIONS, so it is the controller's action
 * list, not one of this class's own, that the base uses.
 */
public class FakerEightPlaybackActivity extends LowPowerBase2Activity {
    /**
     * Request codes that onActivityResult branches on; a cloud playback result of 200 is passed
     * back to this activity's caller.
     */
    public static final int REQUEST_CODE_CLOUD_PLAYBACK = 1005;
    public static final int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    public static final int REQUEST_CODE_RECORD_DOWNLOAD = 1002;

    /**
     * Default shared preferences holding the login name, the per-user id, the back-voice default,
     * the file-management jump flag and the per-device popup timestamps.
     */
    private SharedPreferences session;
    protected String did;
    protected FakerEightRecordController recordController;
    protected EasyEightPlayerView playbackMonitor;
    protected PlaybackParam playbackParam;
    protected FrameLayout fl_portait, fl_land;
    protected EightPlaybackPortraitView portraitView;
    protected DualPlaybackLandView landView;
    private boolean isDefaultBackVoice = false;
    /**
     * True while a seek is in flight or the time line is being dragged; while set, frame
     * timestamps are ignored so they don't fight the user's position.
     */
    private boolean isPlaybackSeek = false;
    /**
     * Cleared for 2500 ms after each seek request, which keeps stale frame timestamps from moving
     * the time line even if the seek succeeds sooner.
     */
    private boolean canScrollByObsSeek = true;
    /**
     * Last frame second applied to the time line; repeated frames for the same second are skipped.
     */
    private long inMsec = 0L;
    private long osdSec = 0L;
    /**
     * Channel whose timestamps drive the time line; it starts at 1 and switches to 0 the first
     * time channel 0 reports, then stays there.
     */
    private long mCurChannel = 1L;
    private Calendar calendar;
    /**
     * Negated zone plus DST offset in ms; for example UTC+8 with no DST gives -28,800,000.
     */
    private int m_timezoneOffset;
    /**
     * Current play position in ms, also passed to the controller when the speed changes.
     */
    private long middleTimeLong = 0L;
    /**
     * Record type in use: 3265 is the type showSdCardTips sets and 3266 the one showOpenOBS sets;
     * controlPlay reports play state under it.
     */
    private int curType = 3266;
    /**
     * Set only by onFinishActivity(3537) before finish, so onPause skips a second teardown of the
     * controller.
     */
    private boolean isFinishing = false;
    private boolean isLandscape = false;
    /**
     * Lets handleCloudPop check for a popup only on its first call.
     */
    private boolean firstSDPlayback = true;
    /**
     * False until the first onResume; a popup requested before then is shown in delayed mode.
     */
    private boolean enableCloudPop = false;
    private CloudAdPopupWindow cloudAdPop;
    protected boolean jumpObsNotPlaySD = false;//是否从sd回放页面点击跳转obs回放

    protected RelativeLayout rlMonitorContent;
    /**
     * Last OSD second per channel index; initParam seeds indexes 0 to 3, and any index missing
     * from the map never gets OSD text because get returns null.
     */
    protected Map<Integer, Integer> mCurSec = new HashMap<>();

    @Override
    protected String[] getActions() {
        return RecordController.ACTIONS;
    }

    /**
     * Controller events. Only onRecordListRemoteFile, and the visibility change in showSdCardTips,
     * post to the UI thread; the other handlers update views on whatever thread the controller
     * calls them from.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void init4gLimit(int mTime) {
            super.init4gLimit(mTime);
            previewLiveTime = mTime;
            if (previewLiveTime > 0) {
                createPreviewTimer();
            }
        }

        @Override
        public void onQuerySDListOver() {
            handleCloudPop();
        }

        @Override
        public void startRecord(int type, boolean isStart) {
            curType = type;
            LogUtils.e("TAG", "startRecord : type:" + type + "  isBoth" + isStart);
            portraitView.showObsOrSdcardRecord(type, isStart);
            recordController.getRecordInfoByDay(type);
        }

        @Override
        public void onRecordListRemoteFile(int type, List<RemoteFile> remoteFileList) {
            curType = type;
            runOnUiThread(() -> {
                // The controller is null after onDestroy, and this runnable may run after that.
                if (recordController == null) {
                    return;
                }
                // Shows the player area again in case showSdCardTips hid it earlier.
                if (rlMonitorContent.getVisibility() == View.GONE) {
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }
                portraitView.setTimeLineView(remoteFileList);
                landView.setTimeLineView(remoteFileList);
                if (type == 3265) {
                    if (remoteFileList != null && !remoteFileList.isEmpty()) {
                        recordController.startPlayback(type);
                    } else {
                        recordController.getDisk();
                    }
                } else {
                    if (remoteFileList != null && !remoteFileList.isEmpty()) {
                        recordController.startPlayback(type);
                    } else {
                        // 没有检测到视频
                        recordCallback.showOpenOBS(2993);
                    }
                }
            });
        }

        @Override
        public void onPlaybackSeek(boolean success) {
            dismissCommonDialog();
            if (success) {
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
        public void updateCalendar(int year, int month, List<Integer> recordDay) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year, month, recordDay);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean success, int playbackSpeed) {
            dismissCommonDialog();
            int tempSpeed = playbackSpeed;
            if (!success) {
                if (playbackSpeed == 1) {
                    tempSpeed = 8;
                } else if (playbackSpeed == 4) {
                    tempSpeed = 1;
                } else {
                    tempSpeed = 4;
                }
            }
            portraitView.updatePlaybackSpeed(tempSpeed);
            landView.updatePlaybackSpeed(tempSpeed);
        }

        @Override
        public void showOpenOBS(int errorCode) {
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
        public void showSdCardTips(int errorCode) {
            curType = 3265;
            recordController.unRegisterMonitor();
            dismissCommonDialog();
            String msg = "";
            switch (errorCode) {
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
            // Visibility is changed on the UI thread; the tip calls below run on the caller's
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(finalMsg)) {
                        rlMonitorContent.setVisibility(View.GONE);
                    }
                }
            });
            if (!TextUtils.isEmpty(msg)) {
                portraitView.showSdcardTips(msg);
                landView.showSdcardTips(msg);
            }
            LogUtils.e("TAG", "showSdCardTips  " + errorCode);
        }

        @Override
        public void onFailed(int errorCode) {
            if (recordController != null) {
                recordController.onDestroy();
                recordController.unRegisterMonitor();
            }
            dismissCommonDialog();
            LogUtils.e("TAG", "onFailed  " + errorCode);
            if (errorCode == 2722 ||
                    errorCode == 2725 || errorCode == 2726) {
                ToastUtil.showToast(getString(R.string.device_connect_failed));
                finish();
            }
        }
    };

    /**
     * Shared by the portrait and landscape views, so a user action from either orientation reaches
     * the controller the same way.
     */
    protected OnDualViewCallback onViewCallback = new OnDualViewCallback() {

        @Override
        public void isOpenSound(boolean open) {
            boolean isSelect = recordController.changeSound(open);
            landView.openSound(isSelect);
            portraitView.openSound(isSelect);
        }

        @Override
        public void onRecordChange(int position) {
            showCommonDialog();
            playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
            playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Calendar is lenient by default, so a negative minute rolls back into the previous
            // hour or day.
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

        @Override
        public void onPlaybackSeek(long time) {
            showCommonDialog();
            isPlaybackSeek = true;
            canScrollByObsSeek = false;
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek = true;
                }
            }, 2500L);
            recordController.playbackSeek(time);
        }

        @Override
        public void onOpenRecord(boolean isStart) {
            recordController.openRecord();
        }

        @Override
        public void controlPlay() {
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
        public void onTimeLineMove(boolean move) {
            isPlaybackSeek = move;
        }

        @Override
        public void changePortraitOrLand(int type) {
            if (type == 1) {//竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {//横屏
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
            CommonUtils.getInstance().isSdcardSelected = false;
        }
    };

    private IAVListener iavListener = new IAVListener() {
        // Only updateMoreDataAVInfoDate does any work; the frame and info callbacks are left
        // empty.
        @Override
        public void updateAVInfo(String s, int i, int i1, int i2, String s1) {

        }

        @Override
        public void updateMoreDataAVInfo(String s, int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6) {

        }

        @Override
        public void updateMoreYUVFrame(String s, int i, byte[] bytes, int i1, int i2, int i3, String s1) {
        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int index, int iSec, byte dwPosition) {
            // While a finger is on either view or a seek is guarded, no OSD or time line update is
            // made.
            if (portraitView.isTouching() || landView.isTouching() || isPlaybackSeek || !canScrollByObsSeek) {
                return;
            }
            Integer integer1 = mCurSec.get(index);
            // Text goes to grid tile index*2+1, so channels 0, 1, 2 and 3 write to tiles 1, 3, 5
            // and 7. The time is iSec*1000 plus the offset; with -28,800,000 that is eight hours
            // earlier than the raw stamp.
            if (integer1 != null && integer1 != iSec) {
                mCurSec.put(index, iSec);
                String dat = TimeUtils.long2String(iSec * 1000L + m_timezoneOffset);
                runOnUiThread(() -> {
                    if (playbackMonitor != null) {
                        playbackMonitor.getMonitorList().get(index * 2 + 1).monitorView.setFakerOSD(dat);
                    }
                });
            }
            // The first frame from channel 0 switches tracking from the initial channel 1 to 0.
            if (index == 0 && mCurChannel > 0) {
                mCurChannel = 0;
            }
            // OBS playback uses the raw seconds; SD playback adds the timezone offset, and the
            // round trip through calendar yields that same sum.
            if (index == mCurChannel && inMsec != iSec) {
                if (playbackParam.isObsPlayback) {
                    middleTimeLong = iSec * 1000L;
                } else {
                    calendar.setTimeInMillis(iSec * 1000L + m_timezoneOffset);
                    middleTimeLong = calendar.getTimeInMillis();
                }
                // Frames past the window's end are dropped without updating inMsec, so the next
                // frame is checked again.
                if (middleTimeLong > playbackParam.endRecordTime) {//超过结束时间，不显示
                    return;
                }
                // The position is written into the shared param, where the controller and the
                // views read it.
                playbackParam.startRecordTime = middleTimeLong;
                inMsec = iSec;
                runOnUiThread(() -> {
                    if (playbackParam.isObsPlayback) {
                        portraitView.setCurTimeLineView(middleTimeLong);
                        landView.setCurTimeLineView(middleTimeLong);
                    } else {
                        portraitView.setCurTimeLineView(middleTimeLong);
                        landView.setCurTimeLineView(middleTimeLong);
                    }
                });
            }
        }

        @Override
        public void updateMoreVFrame(String s, int i, Bitmap bitmap) {
        }
    };

    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this).statusBarColor(R.color.black)
                .init();
        hideCommonTitle();
        setRootBackground(R.color.black);
        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        rlMonitorContent = findViewById(R.id.rl_monitor_content);

        playbackMonitor = findViewById(R.id.playback_monitor);

        fl_portait = findViewById(R.id.fl_portait);
        fl_land = findViewById(R.id.fl_land);

        showCommonDialog(true);

        // The grid is initialised before initParam reads its current monitor and monitor list.
        playbackMonitor.init(0);
        playbackMonitor.showEightGridChannel();
        initParam();
        initData();
        showPortraitView();
        //开启广告推送
        new AdsPlaybackManager(this, playbackParam.did).init();

        // The cloud-playback entry in the portrait view is enabled per device, from its device
        // info.
        DeviceInfo devInfo = FList.getInstance().getDeviceInfoById(did);
        //是否该产品可以点击去obs回放
        boolean enableCloudPlayback = FList.getInstance().enableShowCloudPlayback(devInfo);
        portraitView.setCloudEnable(enableCloudPlayback);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Builds or refreshes the shared param. On a restart the same object is reused and its monitor
     * list is cleared first, so the monitors are not added twice. The window runs from ten minutes
     * before now, clamped to midnight, to the end of today. The user id is read under username +
     * "_userId" and defaults to -1.
     */
    protected void initParam() {
        String username = session.getString("username", "");
        long userId = session.getLong(username + "_userId", -1);
        boolean defaultBackVoice = session.getBoolean("default_back_voice", false);
        if (playbackParam == null) {
            playbackParam = new PlaybackParam();
        } else {
            playbackParam.monitorList.clear();
        }
        playbackParam.mRootView = mRootView;
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.isDualPlayback = true;
        playbackParam.monitor = playbackMonitor.getCurMonitor();
        for (EightMonitorInfo info : playbackMonitor.getMonitorList()) {
            playbackParam.monitorList.add(info.monitorView.getMonitor());
        }
        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = defaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;

        // Full brightness for devices with AutoHighBright; onDestroy restores the default with -1.
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this, 1);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
        playbackParam.startRecordTime = calendar.getTimeInMillis();
        if (playbackParam.startRecordTime < playbackParam.startTime) {
            playbackParam.startRecordTime = playbackParam.startTime;
        }
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        // Seeds the OSD seconds for channels 0 to 3, the only channels whose OSD text is updated.
        mCurSec.put(0, 0);
        mCurSec.put(1, 0);
        mCurSec.put(2, 0);
        mCurSec.put(3, 0);
    }

    /**
     * Hides the system UI, swaps to the landscape container, then switches the grid to its
     * landscape layout.
     */
    private void showLand() {
        MyApplication.showOrHideFullScreen(this, true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();
        playbackMonitor.showEightGridLandChannel();
    }


    /**
     * The grid layout itself is set by the caller, not here.
     */
    private void showPortraitView() {
        MyApplication.showOrHideFullScreen(this, false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);
        portraitView.showPlaybackView();
    }

    /**
     * Both views are built before the controller starts, because its callbacks update them. The
     * controller gets its callback and param before build and start.
     */
    private void initData() {
        initPortraitView();
        initLandView();

        playbackMonitor.setCallback(new OnMonitorViewCallback() {
            @Override
            public void onMonitorClick() {
                landView.showOrHideView();
            }

            @Override
            public void onMonitorChanged(int pos, int type) {
            }
        });

        recordController = new FakerEightRecordController();
        recordController.setRecordCallback(recordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();
        calendar = Calendar.getInstance();
        // For example, UTC+8 with one hour of DST gives -(28,800,000 + 3,600,000) = -32,400,000
        // ms; frame handling reads this offset and calendar for SD playback.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));//时区偏移
    }

    protected void initPortraitView() {
        portraitView = new EightPlaybackPortraitView(mContext, fl_portait, rlMonitorContent);
        portraitView.setCallback(onViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();
        portraitView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    protected void initLandView() {
        // The field is typed as DualPlaybackLandView, but the instance is a
        // RealTriocularPlaybackLandView.
        landView = new RealTriocularPlaybackLandView(mContext, fl_land, rlMonitorContent);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(onViewCallback);
        landView.build();
        landView.setTimeLineLowPower(DeviceUtils.isLowPower(playbackParam.deviceInfo));
    }

    @Override
    public void setUpListeners() {

    }

    /**
     * In landscape, back only rotates to portrait; in portrait it goes through the same teardown
     * path as the view's close action.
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
        LocalManageUtil.setLocal(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            showLand();
        } else {
            isLandscape = false;
            playbackMonitor.showEightGridChannel();
            showPortraitView();
        }
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faker_eight_playback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data means the picker closed without a choice, so playback resumes. A cloud_time on
        // the same day as the current window is a plain seek; any other day rebuilds the window
        // for that day.
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            if (data == null) {
                recordController.playbackPause(false);
            } else {
                String time = data.getStringExtra("cloud_time");
                if (!TextUtils.isEmpty(time)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(playbackParam.startTime);
                    Calendar targetTime = Calendar.getInstance();
                    // cloud_time must be a numeric millisecond string, because Long.parseLong
                    // throws on anything else.
                    long targetTimeLong = Long.parseLong(time);
                    targetTime.setTimeInMillis(targetTimeLong);
                    if (TimeUtils.isSameDay(calendar, targetTime)) {
                        showCommonDialog();
                        recordController.playbackSeek(targetTimeLong);
                    } else {
                        if (playbackParam != null) {
                            showCommonDialog();
                            playbackParam.startTime = TimeUtils.getDailyStartTime(targetTimeLong);
                            playbackParam.endTime = TimeUtils.getDailyEndTime(targetTimeLong);
                            playbackParam.startRecordTime = targetTimeLong;
                            playbackParam.endRecordTime = playbackParam.endTime;
                            playbackParam.playbackSpeed = 1;
                            portraitView.updateView();
                            recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            // The flag is cleared with a synchronous commit before this page closes and the file
            // list is requested by broadcast.
            boolean jump2FragmentManage = session.getBoolean("jump_to_file_management", false);
            if (jump2FragmentManage) {
                session.edit().putBoolean("jump_to_file_management", false).commit();
                //跳转到文件管理，关闭当前页面
                finish();
                Intent intent = new Intent();
                intent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(intent);
            } else {
                if (data != null) {
                    boolean isSelectItem = data.getBooleanExtra("isRemoteRecord", false);
                    if (isSelectItem && data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                        RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
                        // The chosen remote record's start time becomes the new position, and the
                        // window becomes that record's whole day, the same way as a cloud_time on
                        // another day.
                        long targetTimeLong = TimeUtils.formatP6SToMills(remoteRecordBean.startTime);
                        if (playbackParam != null) {
                            showCommonDialog();
                            playbackParam.startTime = TimeUtils.getDailyStartTime(targetTimeLong);
                            playbackParam.endTime = TimeUtils.getDailyEndTime(targetTimeLong);
                            playbackParam.startRecordTime = targetTimeLong;
                            playbackParam.endRecordTime = playbackParam.endTime;
                            playbackParam.playbackSpeed = 1;
                            portraitView.updateView();
                            recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                        }
                    }
                }
            }
        } else if (requestCode == 999) {
            // 不做处理
        } else if (requestCode == REQUEST_CODE_CLOUD_PLAYBACK && resultCode == 200) {
            // A cloud playback result of 200 is passed up, and this page closes.
            setResult(200);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From here on a cloud popup is shown without delay.
        enableCloudPop = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reStartPlayback();
    }

    //重新开启视频回放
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
        if (!isFinishing && recordController != null && playbackParam != null && playbackParam.isNeedClose) {
            recordController.onDestroy();
            recordController.unRegisterMonitor();
            if (playbackMonitor.getMonitorList() != null && playbackMonitor.getMonitorList().size() > 1) {
                playbackMonitor.getMonitorList().get(0).monitorView.getMonitor().clearDrawByBitmap();
            }
            canclePreveiwTimer();
        }
    }

    @Override
    protected void onDestroy() {
        //恢复屏幕亮度
        CommonUtils.setWindowBrightness(this, -1);
        super.onDestroy();
        DeviceInfo devInfo = FList.getInstance().getDeviceInfoById(did);
        if (devInfo != null && devInfo.isLowPower && !getIntent().getBooleanExtra("INTENT_RECONN_LOW_POWER", false)) {
            recordController.destroyLowPowerConn();
        }
        playbackParam = null;
        recordController = null;
        if (cloudAdPop != null && cloudAdPop.isShowing()) {
            cloudAdPop.dismiss();
        }
        canclePreveiwTimer();
    }

    /**
     * Runs only after storage permission is granted and the grid has exactly eight tiles. Tile 0
     * is saved on the calling thread with a toast and a preview popup; tiles 1 to 7 are converted
     * and saved on a new thread with no popup.
     */
    private void takeCapture() {
        PermissionUtils.checkStoragePermission(playbackParam.mContext, success -> {
            if (success) {
                List<EightMonitorInfo> monitorList = playbackMonitor.getMonitorList();
                if (monitorList != null && monitorList.size() == 8) {
                    Bitmap bitmap = getBitmapFromMonitor(monitorList.get(0).monitorView.getMonitor());
                    screenShots(mContext, did, 0, bitmap, playbackParam.deviceInfo.getNickName());
                    showToast(R.string.tips_snapshot_ok);
                    new Thread(() -> {
                        Bitmap bitmap1 = getBitmapFromMonitor(monitorList.get(1).monitorView.getMonitor());
                        Bitmap bitmap2 = getBitmapFromMonitor(monitorList.get(2).monitorView.getMonitor());
                        Bitmap bitmap3 = getBitmapFromMonitor(monitorList.get(3).monitorView.getMonitor());
                        Bitmap bitmap4 = getBitmapFromMonitor(monitorList.get(4).monitorView.getMonitor());
                        Bitmap bitmap5 = getBitmapFromMonitor(monitorList.get(5).monitorView.getMonitor());
                        Bitmap bitmap6 = getBitmapFromMonitor(monitorList.get(6).monitorView.getMonitor());
                        Bitmap bitmap7 = getBitmapFromMonitor(monitorList.get(7).monitorView.getMonitor());
                        MediaManager.saveScreenShot(mContext, did, 1, bitmap1, playbackParam.deviceInfo.getNickName());
                        MediaManager.saveScreenShot(mContext, did, 2, bitmap2, playbackParam.deviceInfo.getNickName());
                        MediaManager.saveScreenShot(mContext, did, 3, bitmap3, playbackParam.deviceInfo.getNickName());
                        MediaManager.saveScreenShot(mContext, did, 4, bitmap4, playbackParam.deviceInfo.getNickName());
                        MediaManager.saveScreenShot(mContext, did, 5, bitmap5, playbackParam.deviceInfo.getNickName());
                        MediaManager.saveScreenShot(mContext, did, 6, bitmap6, playbackParam.deviceInfo.getNickName());
                        MediaManager.saveScreenShot(mContext, did, 7, bitmap7, playbackParam.deviceInfo.getNickName());
                    }).start();
                }
            }
        });
    }

    /**
     * The preview popup appears only when the save succeeded; tapping it closes this page with
     * result 200.
     */
    protected void screenShots(Context context, String did, int position, Bitmap bitmap, String devName) {
        boolean isSaved = MediaManager.saveScreenShot(context, did, position, bitmap, devName);
        if (isSaved) {
            DualLiveCapturePopupWindow popupWindow = new DualLiveCapturePopupWindow(mContext, bitmap);
            popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, ScreenUtils.dip2px(mContext, 50));
            popupWindow.setOnViewClickListener(() -> {
                popupWindow.dismiss();
                setResult(200);
                finish();
            });
        }
    }

    /**
     * Builds the bitmap from the monitor's last YUV buffer and its stored width and height.
     */
    private Bitmap getBitmapFromMonitor(Monitor monitor) {
        return Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
    }

    /**
     * firstSDPlayback is cleared on the first call whether or not a popup was shown, so the check
     * runs at most once per activity. A popup needs both cloud support and buying in playback
     * enabled.
     */
    protected void handleCloudPop() {
        if (firstSDPlayback) {
            if (DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
                showCloudPop(!enableCloudPop, playbackParam.deviceInfo.getDid());
            }
        }
        firstSDPlayback = false;
    }

    /**
     * The popup is throttled to once every 60,000 ms per device. The timestamp is saved before
     * showing, so one shown at t skips a request at t+30 s and allows one at t+61 s.
     */
    private void showCloudPop(boolean isDelay, String did) {
        long curTime = System.currentTimeMillis();
        long hasVisitedOfficer = session.getLong("KEY_CLOUD_POP" + did, 0);
        if (curTime - hasVisitedOfficer < 1 * 60 * 1000) {//1分钟内已经提示过，不再提示
            return;
        }
        session.edit().putLong("KEY_CLOUD_POP" + did, curTime).apply();
        cloudAdPop = new CloudAdPopupWindow(this, fl_portait, did);
        cloudAdPop.show(isDelay);
        // The popup's action opens the offline cloud page with request code 999, whose result
        // onActivityResult ignores.
        cloudAdPop.setListener(() -> {
            jumpObsNotPlaySD = true;
            Intent intent = new Intent(this, ObsOfflineWebviewActivity.class);
            intent.putExtra("did", playbackParam.did);
            intent.putExtra("OBS_NEXT", 0);
            startActivityForResult(intent, 999);
        });
    }

    /**
     * Single preview-limit timer; it is replaced only when createPreviewTimer's guard allows it.
     */
    private Timer previewTimer;
    private int previewLiveTime = 0;//预览限制时间
    /**
     * True while no timer is pending; it is set back by canclePreveiwTimer or when the timer
     * fires.
     */
    private boolean enableTimer = true;

    /**
     * Arms the timer once per pending period, cancelling any old Timer; the delay is
     * previewLiveTime minutes in ms.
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
     * enableTimer is reset only when a timer exists, so a timer that was never created leaves the
     * guard as it was.
     */
    private void canclePreveiwTimer() {
        if (previewTimer != null) {
            previewTimer.cancel();
            enableTimer = true;
        }
    }

    /**
     * Runs on the Timer's own thread: the dialog is posted to the UI thread while the controller
     * is released right away. Resetting enableTimer lets the next 3265 playback start arm a new
     * timer.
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
     * Reopens playback with the same callback, so onPlaybackStart runs again and arms the timer
     * again when a limit is set.
     */
    private void on4gPlayAgain() {
        recordController.reOpenPlayback(recordCallback);
    }


    /**
     * The dialog can't be dismissed by back or an outside tap. Back closes every activity through
     * ActivityCollector, and continue dismisses the dialog and reopens playback.
     */
    private void show4gLimitDialog() {
        CustomDialogFullScreen customDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_dev_4g_limit);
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
