/*
 * Runs a playback screen for recorded video from one device, whose id arrives in the "did" extra.
 * A single PlaybackParam is built first and shared by a portrait view, a landscape view and a
 * RecordController. View actions reach the controller through mOnViewCallback, and controller
 * results come back through mRecordCallback to update both views. Position reports from
 * iavListener move both timelines unless a seek or a timeline drag is in progress. Results from
 * screens this activity starts either reposition playback to another time or day, or close the
 * screen.
 */
package com.velleno.p6slite.activity.aiot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.album.AlbumActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.playback.PlaybackLandView;
import com.velleno.p6slite.activity.controller.playback.PlaybackParam;
import com.velleno.p6slite.activity.controller.playback.PlaybackPortraitView;
import com.velleno.p6slite.activity.controller.playback.callback.OnViewCallback;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.cmd.network.CmdCloudStorage;
import com.velleno.p6slite.helper.AdsPlaybackManager;
import com.velleno.p6slite.helper.ObsStatusManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.RemoteRecordBean;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;
import com.velleno.p6slite.popupwindow.CloudAdPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.umeng.qtconfig.QtPageUtil;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DisplayUtil;
import com.velleno.p6slite.utils.LocalManageUtil;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity owns the views, the controller and the playback flags, and forwards events between
 * them; the portrait and landscape views stay alive together and only their containers are shown
 * or hidden.
 */
public class AIOTPlaybackActivity extends CanBackByBaseActivity {


    /**
     * Read from the "default_back_voice" preference in initParam and copied into playbackParam for
     * the controller.
     */
    private boolean isDefaultBackVoice = false;

    /**
     * onActivityResult branches on these three request codes; REQUEST_CODE_SDCARD_PLAYBACK is the
     * one used when onRecordChange hands off to the TF playback screen.
     */
    public final static int REQUEST_CODE_RECORD_DOWNLOAD = 1002;
    public final static int REQUEST_CODE_CLOUD_DOWNLOAD = 1004;
    public final static int REQUEST_CODE_SDCARD_PLAYBACK = 1005;
    private SharedPreferences session;
    private String did;

    /**
     * While true, position reports in iavListener are dropped. A user seek or a timeline drag sets
     * it, and a successful seek or the end of a drag clears it.
     */
    private boolean isPlaybackSeek = false;
    /**
     * Goes false when a seek starts and back to true 2500 ms later, so reports arriving in that
     * window are ignored.
     */
    private boolean canScrollByObsSeek = true;
    /**
     * Last seconds value taken from the device; a report equal to it is skipped before any
     * timeline work.
     */
    private long inMsec = 0;
    /**
     * Current playback position in milliseconds, as last shown on both timelines; setPlaybackSpeed
     * sends it to the controller.
     */
    private long middleTimeLong=0;

    /**
     * Set in initData to minus the zone and DST offsets, in milliseconds; for example, a zone at
     * +8 h with no DST gives -28,800,000.
     */
    private int m_timezoneOffset;
    private Calendar calendar;

    private PlaybackParam playbackParam;
    private PlaybackPortraitView portraitView;
    private PlaybackLandView landView;
    private RecordController recordController;
    /**
     * Starts at 3266, the same value showOpenOBS assigns; showSdCardTips assigns 3265 and the
     * controller callbacks overwrite it with the type they report.
     */
    private int curType = 3266;
    private ScaleGestureDetector scaleGestureDetector;

    private FrameLayout fl_portait;
    private FrameLayout fl_land;
    private RelativeLayout rlMonitorContent;
    private Monitor monitor;
    private boolean firstSDPlayback =true;
    private boolean enableCloudPop = false;
    public int isSupportAOVPopWindow = 0;
    private CloudAdPopupWindow cloudAdPop;
    private boolean isLowPower = false;

    /**
     * Stays -1 until ObsStatusManager answers; isOsbNotAvailable is true only once a value other
     * than -1 and 0 has arrived.
     */
    private int mObsState = -1;//DEFAULT -1



    /**
     * Receives controller results and applies them to both views; every result that ends a wait
     * also dismisses the common loading dialog.
     */
    private RecordCallback mRecordCallback = new RecordCallback() {

        @Override
        public void onQuerySDListOver() {
            // handleCloudPop shows the cloud popup at most once per activity instance, so calling
            // it from here and from onPlaybackStart does not repeat it.
            handleCloudPop();
        }

        @Override
        public void startRecord(int type, boolean open) {
            curType = type;
            LogUtils.e("TAG", "startRecord : type:" + type + "  isBoth" + open);
            // The portrait view is told whether OBS is unavailable before the day's records are
            // requested for the chosen type.
            portraitView.showObsOrSdcardRecord(isOsbNotAvailable());

            recordController.getRecordInfoByDay(curType);
        }

        @Override
        public void onRecordList(int type, List<TimeValue> list ) {
            curType = type;
            dismissCommonDialog();
            // All view updates go through the UI thread, whatever thread the controller calls back
            // on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    portraitView.setTimeLineView(list);
                    landView.setTimeLineView(list);
                    // An empty list leads to different follow-ups: for 3265 the controller queries
                    // the disk, while for other types it falls into showOpenOBS with 2993, which
                    // sets curType back to 3266.
                    if (type == 3265) {
                        if (list == null || list.isEmpty()) {
                            recordController.getDisk();
                        } else {
                            recordController.startPlayback(type);
                        }
                    } else {
                        if (list == null || list.isEmpty()) {
                            // Calls this same callback object through the field, so the OBS tip
                            // logic lives in one place.
                            mRecordCallback.showOpenOBS(2993);
                        } else {
                            recordController.startPlayback(type);
                        }
                    }

                }
            });
        }

        @Override
        public void onPlaybackSeek(boolean seek) {
            dismissCommonDialog();
            if (seek){
                isPlaybackSeek =false;
            }
        }



        @Override
        public void onPlaybackStart(int type, boolean play) {
            curType = type;
            dismissCommonDialog();
            portraitView.playbackStart(type, play);
            landView.playbackStart(type, play);
            // Only a start of type 3265 can trigger the cloud popup here.
            if(type==3265){
                handleCloudPop();
            }

        }

        @Override
        public void takePictureSuccess(Bitmap bmp) {
            portraitView.takePictureSuccess(bmp);
        }

        @Override
        public void updateCalendar(int year, int month, List<Integer> dateList) {
            dismissCommonDialog();
            portraitView.updateCalendarView(year,month,dateList);
        }

        @Override
        public void setPlaybackSpeedSuccess(boolean success, int currentSpeed) {
            dismissCommonDialog();
            if (!success) {
                if (currentSpeed == 1) {
                    currentSpeed = 8;
                } else if (currentSpeed == 4) {
                    currentSpeed = 1;
                } else {
                    currentSpeed = 4;
                }
            }
            portraitView.updatePlaybackSpeed(currentSpeed);
        }

        @Override
        public void showOpenOBS(int error) {
            curType = 3266;
            dismissCommonDialog();
            portraitView.showObsOrSdcardRecord(isOsbNotAvailable());
            switch (error) {
                case 2993:
                    portraitView.showObsTips(0);
                    break;
                case 605:
                    portraitView.showObsTips(1);
                    break;
                case 606:
                    portraitView.showObsTips(3);
                    break;
                case 2997:
                    ToastUtil.showToast(mContext.getString(R.string.error_other_record_failed));
                    break;

            }
            LogUtils.e("TAG", "showOpenOBS  " + error);

        }

        @Override
        public void showSdCardTips(int error) {
            curType = 3265;
            dismissCommonDialog();
            // An unknown code leaves tips as an empty string, and it is still passed to the
            // portrait view.
            String tips = "";
            switch (error) {
                case 2993:
                    tips = getResources().getString(R.string.playback_sd_no_video);
                    break;
                case 2994://没有插入内存卡
                    tips = getResources().getString(R.string.pls_insert_sd);
                    break;
                case 2995:
                    tips = getResources().getString(R.string.playback_sd_exception);
                    break;
                case 2997:
                    tips = mContext.getString(R.string.error_other_record_failed);
                    break;
            }
            portraitView.showSdcardTips(tips);
            LogUtils.e("TAG", "showSdCardTips  " + error);
        }

        @Override
        public void onFailed(final int error) {
            // The controller is torn down here and not rebuilt in this method; onResume calls
            // onRestart only when isCanJumpMainByPause allows it.
            recordController.onDestroy();
            dismissCommonDialog();
            LogUtils.e("TAG", "onFailed  " + error);
        }
    };


    /**
     * Shared by the portrait and landscape views, so every user action goes through the same
     * controller calls whichever orientation is showing.
     */
    private OnViewCallback mOnViewCallback = new OnViewCallback() {


        @Override
        public void isOpenSound(boolean checked) {
            // The views show the result returned by changeSound, while the toast reflects the
            // state the user asked for.
            boolean isOk = recordController.changeSound(checked);
            landView.openSound(isOk);
            portraitView.openSound(isOk);
            ToastUtil.showToast(checked?getString(R.string.opensound):getString(R.string.closesound));

        }

        @Override
        public void onRecordChange(int type) {
            // Algorithm devices switch record type in place; every other device stops the
            // controller and opens a separate TF playback screen for the same did.
            if (DeviceUtils.isAlgorithmDevice2(playbackParam.deviceInfo)) {
                if (playbackParam != null) {
                    // The loading dialog appears only when the type actually changes.
                    if (curType != type) {
                        showCommonDialog();
                    }
                    playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
                    playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());

                    // The start position is ten minutes before now, clamped to today's start. At
                    // 00:05, for example, setting MINUTE to -5 rolls the lenient Calendar back to
                    // 23:55 of the previous day, which is below startTime, so startRecordTime
                    // becomes the start of today.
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
                    // Switching to 3266 closes a cloud popup that is still showing.
                    if(type==3266&&cloudAdPop!=null&&cloudAdPop.isShowing()){
                        cloudAdPop.dismiss();
                    }

                }

            } else{
                // The controller is stopped and destroyed before the other playback screen starts.
                if (recordController != null) {
                    recordController.onStop();
                    recordController.onDestroy();
                }
                Intent intent;
                intent = new Intent(mContext, CommonUtils.getTFPlaybackClass(did));

                // Low-power devices get an extra reconnect flag for the next screen.
                if(DeviceUtils.isLowPower(playbackParam.deviceInfo)){
                    intent.putExtra("INTENT_RECONN_LOW_POWER",true);
                }

                intent.putExtra("did", did);
                intent.putExtra("isPlayBack", true);
                intent.putExtra("isSupportAOVPopWindow", isSupportAOVPopWindow);

                // In onActivityResult, a result code of 200 opens AlbumActivity, and this screen
                // finishes whatever result comes back.
                startActivityForResult(intent, REQUEST_CODE_SDCARD_PLAYBACK);

            }


        }

        @Override
        public void onFinishActivity(int resId) {
            // Only the id 3537 triggers back navigation; other ids are ignored.
            if (resId == 3537)
                onBackPressed();
        }

        @Override
        public void onPlaybackSeek(long time) {
            // Position reports are blocked in two ways: until the controller confirms the seek,
            // and for at least 2500 ms after it, so stale reports cannot pull the timeline away
            // from the seek target.
            showCommonDialog();
            isPlaybackSeek =true;
            canScrollByObsSeek = false;
            // The timer runs on the shared cmdHandler taken from playbackParam.
            playbackParam.cmdHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canScrollByObsSeek=true;

                }
            },2500);
            recordController.playbackSeek(time);
        }

        @Override
        public void onOpenRecord(boolean isSysOpen) {
            recordController.openRecord();
        }

        @Override
        public void controlPlay() {
            // The play state returned by the controller is shown on both views under the current
            // curType.
            boolean play = recordController.controlPlay();
            portraitView.playbackStart(curType, play);
            landView.playbackStart(curType, play);

        }

        @Override
        public void takePhoto() {
            recordController.takePicture();
        }

        @Override
        public void takePhotoClick() {
            // Returns result code 200 to the caller and closes the screen.
            setResult(200);
            finish();
        }

        @Override
        public void downloadRecord() {
            // Without storage permission, the flag is cleared so that a pause does not stop and
            // destroy the controller in onPause; the REQUEST_CODE_CLOUD_DOWNLOAD branch sets it
            // back to true.
            if(!PermissionUtils.hasStoragePermission(playbackParam.mContext)){
                setCanJumpMainByPause(false);
            }
            recordController.downloadRecord();
        }

        @Override
        public void selectTime(long startTime, long endTime, long startRecordTime, long endRecordTime) {
            // Choosing a new range resets the speed to 1 in playbackParam and in the portrait
            // view; the landscape view gets only the new date.
            showCommonDialog();
            recordController.selectTime(startTime, endTime, startRecordTime, endRecordTime);
            landView.updateDate(startTime);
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
            // true while the user drags the timeline, so device reports do not fight the drag.
            isPlaybackSeek =move;
        }

        @Override
        public void changePortraitOrLand(int orientation) {
            // Value 1 requests portrait and any other value requests landscape; the containers are
            // swapped later, in onConfigurationChanged.
            if (orientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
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
            // The speed change is sent together with the current position from middleTimeLong.
            recordController.setPlaybackSpeed(speed, middleTimeLong);
        }

    };

    /**
     * Only updateMoreDataAVInfoDate does any work; the frame and info callbacks are left empty.
     */
    private IAVListener iavListener = new IAVListener() {
        @Override
        public void updateAVInfo(String did, int streamId, int width, int height, String data) {

        }

        @Override
        public void updateMoreVFrame(String did, int channelId, Bitmap bitmap) {

        }

        @Override
        public void updateMoreYUVFrame(String did, int channelId, byte[] bOriFrame, int width, int height, int frameLength, String uid) {

        }

        @Override
        public void updateMoreDataAVInfo(String did, int channelId, byte[] data, int frameType, int width, int height, int databuf1, int databuf2, int databuf3) {

        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int channelId, int in_iMsec, byte cPositionId) {
            // Reports are skipped while a seek or drag is active, or when the seconds value
            // repeats the previous one.
            if (isPlaybackSeek||!canScrollByObsSeek) {
                return;
            } else {
                if (inMsec == in_iMsec)
                    return;
                else
                    inMsec = in_iMsec;
            }

            // OBS positions are converted from seconds to milliseconds and used as they are. Other
            // positions also get m_timezoneOffset added: with in_iMsec 3600 and an offset of
            // -28,800,000, middleTimeLong is 3,600,000 - 28,800,000 = -25,200,000.
            if (playbackParam.isObsPlayback) {
                // The cast to long comes before the multiply, so seconds values above about
                // 2,147,483 do not overflow int arithmetic.
                middleTimeLong = (long) in_iMsec * 1000;
                portraitView.setCurTimeLineView(middleTimeLong);
                landView.setCurTimeLineView(middleTimeLong);
            } else {
                Log.e("_in_iMsec", "" + in_iMsec);
                Log.e("_in_iMsec", "" + m_timezoneOffset);
                calendar.setTimeInMillis((long) in_iMsec * 1000 + m_timezoneOffset);
                middleTimeLong = calendar.getTimeInMillis();
                portraitView.setCurTimeLineView(middleTimeLong);
                // The formatted date is used only for the log line.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date date = new Date(middleTimeLong);
                Log.e("_in_iMsec", sdf.format(date));
                landView.setCurTimeLineView(middleTimeLong);
            }
        }
    };

    @Override
    protected String[] getActions() {
        // Hands RecordController's action list to the base class.
        return RecordController.ACTIONS;
    }



    @Override
    public void setUpView() {
        DisplayUtil.setDefaultDisplay(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.liveview_title_bg)
                .init();
        hideCommonTitle();//没有标题
        disableAndroid16InnerRootInsets();
        // 设置根布局背景色
        setRootBackground(R.color.live_title_color);

        session = PreferenceManager.getDefaultSharedPreferences(this);
        did = getIntent().getStringExtra("did");
        isSupportAOVPopWindow = getIntent().getIntExtra("isSupportAOVPopWindow",0);
        rlMonitorContent = findViewById(R.id.rl_monitor_content);
        monitor = findViewById(R.id.single_monitor);
        // Zoom on the monitor is turned off, and touches on it go to mGestureDetector so that
        // single taps toggle the portrait controls.
        monitor.support_zoom_temp = false;
        monitor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        fl_portait = findViewById(R.id.fl_portait);
        fl_land = findViewById(R.id.fl_land);
        initParam();
        initData();
        showCommonDialog();
        showPortraitView();
        // Ad handling for playback is set up with this device's did.
        AdsPlaybackManager adsManager = new AdsPlaybackManager(this ,playbackParam.did);
        adsManager.init();
        //当在录像回放的时候，设置不要锁屏启示
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initParam() {
        // The user id is stored under the current username plus "_userId", with -1 when no entry
        // exists.
        String cur_user = session.getString("username", "");
        long userId = session.getLong(cur_user + "_userId", -1);
        isDefaultBackVoice = session.getBoolean("default_back_voice",false);

        playbackParam = new PlaybackParam();
        playbackParam.mContext = this;
        playbackParam.cmdHandler = mCmdHandler;
        playbackParam.cmdManager = mCmdManager;
        playbackParam.did = did;
        playbackParam.channel = 0;
        playbackParam.monitor = monitor;
        playbackParam.userId = userId;
        playbackParam.deviceInfo = FList.getInstance().getDeviceInfoById(did);
        playbackParam.isDefaultBackVoice = isDefaultBackVoice;
        playbackParam.startTime = TimeUtils.getDailyStartTime(System.currentTimeMillis());
        playbackParam.endTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());
        playbackParam.iavListener = iavListener;
        // isDualObs is set when the device matches any of these kinds; otherwise it keeps the
        // default value from PlaybackParam.
        if (DeviceUtils.isDualDevice(playbackParam.deviceInfo) || DeviceUtils.isTriocular(playbackParam.deviceInfo)|| DeviceUtils.isRealTriocularDevice(playbackParam.deviceInfo)|| DeviceUtils.isLowPower(playbackParam.deviceInfo)|| DeviceUtils.isRealFourDevice(playbackParam.deviceInfo)|| CommonUtils.isFakeFourDevice(playbackParam.deviceInfo)|| CommonUtils.isFakeEightDevice(playbackParam.deviceInfo)) {
            playbackParam.isDualObs=true;
        }

        // Brightness is forced to full for devices with AutoHighBright; onDestroy sets it back
        // with -1.
        if (playbackParam.deviceInfo!= null && playbackParam.deviceInfo.AutoHighBright) {
            CommonUtils.setWindowBrightness(this,1.0F);
        }
        // isMallObs needs algorithmWarehouse equal to "true" plus a non-empty deviceType and
        // chipID.
        if ("true".equals(playbackParam.deviceInfo.algorithmWarehouse) && !TextUtils.isEmpty(playbackParam.deviceInfo.deviceType)&& !TextUtils.isEmpty(playbackParam.deviceInfo.chipID)) {
            playbackParam.isMallObs = true;
        }


        // Same ten-minute-back start as in onRecordChange, clamped to the start of today; the end
        // is the end of today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 10);
        playbackParam.startRecordTime = calendar.getTimeInMillis();
        if (playbackParam.startRecordTime < playbackParam.startTime)
            playbackParam.startRecordTime = playbackParam.startTime;
        playbackParam.endRecordTime = TimeUtils.getDailyEndTime(System.currentTimeMillis());

    }

    private void showLand() {
        // isLand makes mGestureDetector ignore single taps while landscape is showing.
        isLand=true;
        MyApplication.showOrHideFullScreen(this,true);
        fl_portait.setVisibility(View.GONE);
        fl_land.setVisibility(View.VISIBLE);
        landView.showPlaybackView();
    }

    private void showPortraitView() {
        isLand =false;
        MyApplication.showOrHideFullScreen(this,false);
        fl_land.setVisibility(View.GONE);
        fl_portait.setVisibility(View.VISIBLE);
        portraitView.showPlaybackView();

    }


    /**
     * Both views and the controller receive their callback and playbackParam before build, and the
     * controller is started only after that.
     */
    private void initData() {
        portraitView = new PlaybackPortraitView(mContext, fl_portait,rlMonitorContent);
        portraitView.setCallback(mOnViewCallback);
        portraitView.setPlaybackParam(playbackParam);
        portraitView.build();

        landView = new PlaybackLandView(mContext, fl_land, rlMonitorContent);
        landView.setPlaybackParam(playbackParam);
        landView.setCallback(mOnViewCallback);
        landView.build();

        recordController = new RecordController();
        recordController.setRecordCallback(mRecordCallback);
        recordController.setPlaybackParam(playbackParam);
        recordController.build();
        recordController.start();

        calendar = Calendar.getInstance();

        // Position reports from non-OBS sources are shifted by this offset in iavListener.
        m_timezoneOffset = -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));

        initCloudStatus();
        getObsState();

    }

    /**
     * The base status reply is parsed into OBS_STATUS and given only to the portrait view;
     * returning true reports the result as handled.
     */
    private void initCloudStatus(){
        CmdCloudStorage cmdCloudStorage = new CmdCloudStorage(mCmdManager);

        cmdCloudStorage.getBaseStatus(playbackParam.did, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String data, Intent intent) {
                OBS_STATUS status = XmlUtils.parseOBSSTATUS(data);
                portraitView.setObsStatus(status);

                return true;

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_a_i_o_t_playback;
    }

    @Override
    protected boolean getShowStatus() {
        return false;
    }

    @Override
    public void setUpListeners() {
        // Pinch scaling goes to both views at once, so each timeline keeps the same zoom across
        // orientation changes.
        ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Despite its name, this holds the scale ratio since the previous event; for
                // example, 1.1 when the fingers moved 10% further apart.
                float currentSpan = detector.getScaleFactor();
                portraitView.setScale(currentSpan);
                landView.setScale(currentSpan);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleGestureDetector = new ScaleGestureDetector(this, scaleGestureListener);
        setMinSpan();
    }

    private void getObsState() {
        // Nothing is requested when deviceInfo is null, so mObsState stays -1 and
        // isOsbNotAvailable stays false.
        if(playbackParam != null && playbackParam.deviceInfo != null) {
            new ObsStatusManager(playbackParam.userId,playbackParam.did,"",1).getObsStatus(playbackParam.deviceInfo.deviceId,obsState -> {
                mObsState = obsState;
                if (portraitView != null) {
                    portraitView.showTipPopupWindow(isOsbNotAvailable());
                }
            });
        }
    }

    private boolean isOsbNotAvailable(){
        // -1 means no answer yet and 0 counts as available; every other state counts as
        // unavailable.
        return mObsState != -1 && mObsState != 0;
    }

    private boolean isLand =false;
    /**
     * Single taps show or hide the portrait controls; in landscape the tap is consumed and nothing
     * changes.
     */
    GestureDetector mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(isLand){
                return true;
            }
            portraitView.showOrHideView();
            return true;
        }
    });

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The scale detector is fed only when either view says the event may scale its timeline.
        // While a scale is in progress the event is consumed, so child views do not also scroll.
        if (portraitView.canScaleTimeLine(ev) || landView.canScaleTimeLine(ev)) {
            scaleGestureDetector.onTouchEvent(ev);
            if (scaleGestureDetector.isInProgress()) {
                return true;
            }
        }
        //分发事件
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The app locale is applied again before the visible container is chosen from the new
        // orientation.
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.setLocal(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLand();
        } else {
            showPortraitView();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CLOUD_DOWNLOAD) {
            setCanJumpMainByPause(true);
            // With no result data, the controller resumes playback through playbackPause(false).
            if (data == null) {
                recordController.playbackPause(false);
                return;
            }

            // cloud_time is a millisecond timestamp string; Long.parseLong throws if it is not
            // numeric. A time on the same day as startTime is reached by a seek, while any other
            // day reloads the whole range for that day, starting at cloudTime.
            String time = data.getStringExtra("cloud_time");
            if (!TextUtils.isEmpty(time)) {
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTimeInMillis(playbackParam.startTime);

                Calendar endCalendar = Calendar.getInstance();
                long cloudTime = Long.parseLong(time);
                endCalendar.setTimeInMillis(cloudTime);
                if (TimeUtils.isSameDay(startCalendar, endCalendar)) {
                    showCommonDialog();
                    recordController.playbackSeek(cloudTime);
                } else {
                    if (playbackParam != null) {
                        showCommonDialog();
                        playbackParam.startTime = TimeUtils.getDailyStartTime(cloudTime);
                        playbackParam.endTime = TimeUtils.getDailyEndTime(cloudTime);
                        playbackParam.startRecordTime = cloudTime;
                        playbackParam.endRecordTime = playbackParam.endTime;
                        playbackParam.playbackSpeed = 1;

                        portraitView.updateView();

                        recordController.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                    }
                }

            }
        } else if (requestCode == REQUEST_CODE_RECORD_DOWNLOAD) {
            // The jump flag is reset with commit before the screen finishes and broadcasts
            // GET_FILE_FRAGMENT, so it only takes effect once.
            if (session.getBoolean("jump_to_file_management",false)){
                SharedPreferences.Editor editor = session.edit();
                editor.putBoolean("jump_to_file_management",false);
                editor.commit();

                finish();
                Intent sendIntent = new Intent();
                sendIntent.setAction("GET_FILE_FRAGMENT");
                MyApplication.app.sendBroadcast(sendIntent);
                return;
            }

            // Missing data, or data that is not a remote record, restarts playback as type 3265;
            // otherwise playback moves to the day and start time of the returned RemoteRecordBean.
            if (data == null || !data.getBooleanExtra("isRemoteRecord", false)) {
                recordController.startPlayback(3265);

            } else {
                if (data != null && data.getBooleanExtra("isRemoteRecord", false)) {
                    RemoteRecordBean remoteRecordBean = (RemoteRecordBean) data.getSerializableExtra("remoteRecordBean");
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

        }else if (requestCode == 999){
            return;
        } else if(requestCode == REQUEST_CODE_SDCARD_PLAYBACK){
            if(resultCode == 200){
               startActivity(new Intent(this, AlbumActivity.class));
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first resume, handleCloudPop passes false to show, and before it, true.
        enableCloudPop = true;
        // The controller is restarted only if the last pause was allowed to stop it.
        if (isCanJumpMainByPause()) {
            if (recordController != null)
                recordController.onRestart();
        }
        //友盟自定义页面开始
        QtInitConfig.getInstance().onPageStart("replay_pg");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When isCanJumpMain is false this returns early, which also skips the page-end event
        // below.
        if (!isCanJumpMain()) {
            return;
        }

        if (isCanJumpMainByPause()) {

            if (recordController != null) {
                recordController.onStop();
                recordController.onDestroy();
            }
        }

        //友盟自定义页面结束
        QtInitConfig.getInstance().onPageEnd("replay_pg");
    }

    @Override
    protected void onDestroy() {
        // -1 is passed to hand brightness back to the system setting after the forced full
        // brightness from initParam.
        CommonUtils.setWindowBrightness(this,-1.0F);

        super.onDestroy();
        if(cloudAdPop!=null&&cloudAdPop.isShowing()){
            cloudAdPop.dismiss();
        }

    }

    private void handleCloudPop(){
        // firstSDPlayback is cleared whether or not the popup shows, so only the first call per
        // activity instance can show it; the device must support cloud and allow buying during
        // playback.
        if (firstSDPlayback && DeviceUtils.getSupportCloud(playbackParam.deviceInfo)&& DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)){
            showCloudPop(!enableCloudPop,playbackParam.deviceInfo.getDid());
        }
        firstSDPlayback=false;
    }

    private void showCloudPop(boolean xiajia,String deviceId) {
        long upTime=System.currentTimeMillis();
        // Throttles the popup to once per 60 seconds per device, using a preference key built from
        // the device id. For example, if it was last shown 30,000 ms ago, 30,000 < 60,000 and the
        // method returns; otherwise the new time is saved before the popup is shown.
        long lastTime=System.currentTimeMillis()-session.getLong("KEY_CLOUD_POP"+deviceId,0);
        if (lastTime<(60*1000))return;
        session.edit().putLong("KEY_CLOUD_POP"+deviceId,upTime).apply();
        cloudAdPop = new CloudAdPopupWindow(this, fl_portait,deviceId);
        cloudAdPop.show(xiajia);
        cloudAdPop.setListener(new CloudAdPopupWindow.CloudAdPopListener() {
            @Override
            public void onClick() {
                // A click opens the cloud web page with request code 999, which onActivityResult
                // ignores.
                Intent intent = new Intent(AIOTPlaybackActivity.this, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_NEXT", 0);

                QtPageUtil.collectRefPageName(intent,"replay_pg");
                startActivityForResult(intent, 999);
            }
        });
    }

    private void setMinSpan() {
    }

}
