/*
 * Drives the portrait screen for recorded playback of a dual-channel device, covering both cloud
 * (OBS) and SD card recordings. The base class inflates the layout from getLayoutId, then initView
 * binds the widgets and initListener wires them. Most user actions are not handled here: they are
 * forwarded to the shared callback, while date, speed and range state lives in the shared
 * playbackParam object. The controller pushes results back through public methods such as
 * setTimeLineView, playbackStart, openSound and the tip methods, many of which post their work to
 * the UI thread. While isRecording is true, most navigation actions are refused with a toast.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.ProblemFeedbackWebActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.playback.BasePlaybackView;
import com.velleno.p6slite.activity.controller.playback.callback.OnDualViewCallback;
import com.velleno.p6slite.dialog.CallServiceDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.CloudUpgradeManager;
import com.velleno.p6slite.helper.ObsStatusManager;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.popupwindow.AiotPlaybackSelectTimePopupWindow;
import com.velleno.p6slite.popupwindow.TipPopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ReminderManager;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SimpleDialogShowUtil;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZFTimeLineView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;

import java.util.List;

/**
 * 云录像回看 - 竖屏
 */
public class DualCloudPlaybackPortraitView extends BasePlaybackView implements View.OnClickListener {

    /**
     * Mirrors the sound button's selected state. It is set from playbackParam.isDefaultBackVoice
     * in updateView and from openSound; the sound click only asks the callback for the opposite
     * value and does not flip this field itself.
     */
    public boolean isOpenSound = false;
    /**
     * Toggled only inside the record click, after storage permission is granted. While true, back
     * asks for confirmation, and the SD card, play, date, previous/next day, speed and full-screen
     * buttons show the record_ing toast instead of acting.
     */
    private boolean isRecording = false;
    private TextView tvObs;
    private ImageView btnBack;
    private TextView tvSdcard;
    private RelativeLayout rl_layout;
    private ImageView imgSound;
    private LinearLayout imgRecord;
    private ImageView imgPlay;
    private LinearLayout linearRecording;
    private ImageView imgRecording;
    private Chronometer tvRecording;
    private ImageView imgNext;
    private ImageView imgPre;
    private TextView tvDate;
    private TextView tvTime;
    private ImageView img1X;
    private ImageView imgFullScreen;
    private LinearLayout noPlaybackControl;
    private TextView noDataHelp, mDataContent;
    private ImageView imgTakePicture;
    private ImageView imgObsTips;
    private RelativeLayout cloudOpenBgLayout;
    private LinearLayout cloudOpenLayout;
    private TextView tvCloudOpen;


    /**
     * The main timeline, and the only one whose listener seeks playback. timeLineView1 and
     * timeLineView2 are filled per channel by the two-list setTimeLineView and only display
     * segments.
     */
    private ZFTimeLineView timeLineView;
    private ZFTimeLineView timeLineView1;
    private ZFTimeLineView timeLineView2;
    private AiotPlaybackSelectTimePopupWindow popupWindow;
    private AnimationDrawable animation;
    private ImageView iv_capture_click;

    private int recordType = 4095;

    /**
     * Hands the context, the host layout and the monitor layout to BasePlaybackView, which builds
     * the view and calls the hooks below.
     */
    public DualCloudPlaybackPortraitView(Context mContext, FrameLayout layout, RelativeLayout monolayout) {
        super(mContext, layout, monolayout);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    @Override
    protected void initView(View view) {
        tvObs = view.findViewById(R.id.tv_obs);
        btnBack = view.findViewById(R.id.btn_back);
        tvSdcard = view.findViewById(R.id.tv_sdcard);
        rl_layout = view.findViewById(R.id.rl_layout);
        imgSound = view.findViewById(R.id.img_sound);
        imgRecord = view.findViewById(R.id.img_record);
        imgPlay = view.findViewById(R.id.img_play);
        imgTakePicture = view.findViewById(R.id.img_photo);
        imgObsTips = view.findViewById(R.id.img_obs_tips);

        cloudOpenLayout = view.findViewById(R.id.linear_buy_obs);
        tvCloudOpen = view.findViewById(R.id.playback_cloud_open);
        cloudOpenBgLayout = view.findViewById(R.id.playback_cloud_bg);
        // Devices reporting two or more channels get the alternate cloud-purchase background; a
        // null deviceInfo keeps the layout default.
        if(playbackParam.deviceInfo != null && playbackParam.deviceInfo.getChannelSize() >= 2){
            cloudOpenBgLayout.setBackgroundResource(R.drawable.playback_cloud_bg2);
        }

        linearRecording = view.findViewById(R.id.linear_recording);
        imgRecording = view.findViewById(R.id.img_recording);
        tvRecording = view.findViewById(R.id.tv_recording);
        imgNext = view.findViewById(R.id.img_next);
        imgPre = view.findViewById(R.id.img_pre);
        tvDate = view.findViewById(R.id.tv_day);
        tvTime = view.findViewById(R.id.tv_time);
        img1X = view.findViewById(R.id.img_1x);
        imgFullScreen = view.findViewById(R.id.img_full_screen);
        noPlaybackControl = view.findViewById(R.id.no_playback_control);
        mDataContent = view.findViewById(R.id.tv_data_content);
        noDataHelp = view.findViewById(R.id.tv_data_help);
        iv_capture_click = view.findViewById(R.id.iv_capture_click);
        timeLineView = view.findViewById(R.id.time_line_view);
        timeLineView1 = view.findViewById(R.id.time_line_view1);
        timeLineView2 = view.findViewById(R.id.time_line_view2);

        // Under AP login the cloud entry is hidden, because that path has no cloud service.
        if (UserUtil.isApLogin(playbackParam.mContext)) {
            tvObs.setVisibility(View.GONE);
        }
        // The CloudStoreManager gets the root view and device id and is initialised at once; no
        // reference to it is kept.
        new CloudStoreManager(mContext, view, playbackParam.did).init();

        // Runs only after imgSound, tvDate and img1X are bound, because updateView writes to all
        // three.
        updateView();

        // Must be created here, because showNoDataHelpDialog calls clickUpgrade on it later. Any
        // pending update list is set before initFirmwareUpdate runs.
        cloudUpgradeManager = new CloudUpgradeManager(mContext, playbackParam.did, playbackParam.channel, playbackParam.cmdManager);
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.updateList != null && playbackParam.deviceInfo.updateList.size() > 0) {
            cloudUpgradeManager.setList(playbackParam.deviceInfo.updateList);
        }
        // The OBS status request is asynchronous. While it is pending mObsState stays -1, so the
        // tip check that showSdCard runs next sees "available" and shows nothing; the popup can
        // only appear once the status callback fires.
        getObsState();
        showSdCard();
        cloudUpgradeManager.initFirmwareUpdate();
    }

    private CloudUpgradeManager cloudUpgradeManager;
    CallServiceDialog callServiceDialog;

    /**
     * Reads playbackParam.deviceInfo with no null check, so deviceInfo must be set before
     * initView. A cloud device without TF-card status hides the SD card tab and paints the OBS
     * label white; every other device shows the SD tab and may show the OBS-unavailable tip.
     */
    public void showSdCard() {
        if (playbackParam.deviceInfo.isCloudDevice() && !playbackParam.deviceInfo.isCloudDeviceTFStatus()) {
            tvSdcard.setVisibility(View.GONE);
            tvObs.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            tvSdcard.setVisibility(View.VISIBLE);
            showTipPopupWindow(isOsbNotAvailable());
        }
    }

    /**
     * The tip appears only when three things hold: the user is the device host, ReminderManager
     * allows a reminder for this device id, and OBS is reported unavailable. Each display is
     * recorded, so ReminderManager alone controls how often it repeats.
     */
    public void showTipPopupWindow(boolean isOsbNotAvailable) {
        if (playbackParam == null || playbackParam.deviceInfo == null) {
            return;
        }
        boolean shouldShow = DeviceUtils.isHost(playbackParam.deviceInfo.attr3) && ReminderManager.shouldShowReminder(mContext, playbackParam.did);
        if (shouldShow && isOsbNotAvailable) {
            TipPopupWindow tipPopupWindow = new TipPopupWindow(mContext, tvSdcard);
            tipPopupWindow.show();
            ReminderManager.updateReminderRecord(mContext, playbackParam.did);
        }
    }

    /**
     * -1 means no status has arrived yet; isOsbNotAvailable treats it the same as 0.
     */
    private int mObsState = -1;

    private void getObsState() {
        if (playbackParam == null || playbackParam.deviceInfo == null) {
            return;
        }

        //获取当前obs服务状态
        ObsStatusManager obsStatusManager = new ObsStatusManager(playbackParam.userId, playbackParam.did, "", playbackParam.channel);
        // The status callback stores the value and re-runs the tip check, so a late answer can
        // still show the popup.
        obsStatusManager.getObsStatus(playbackParam.deviceInfo.deviceId, obsState -> {
            this.mObsState = obsState;
            showTipPopupWindow(isOsbNotAvailable());
        });
    }

    /**
     * Only -1 and 0 count as available. Any other value, for example 1, returns true and allows
     * the tip.
     */
    private boolean isOsbNotAvailable() {
        if (mObsState == -1 || mObsState == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Re-applies the sound state, the date label and the speed icon from playbackParam. It is
     * called at init and again by closeSound.
     */
    public void updateView() {
        isOpenSound = playbackParam.isDefaultBackVoice;
        imgSound.setSelected(playbackParam.isDefaultBackVoice);
        updateDate(playbackParam.startTime);
        updatePlaybackSpeed(playbackParam.playbackSpeed);
    }

    /**
     * Posts to the UI thread, so it can be called from player or network threads.
     */
    public void enableFullScreen(boolean enable) {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgFullScreen.setEnabled(enable);
            }
        });
    }

    /**
     * The next-day arrow is drawn selected only when the time is not today. The img_next click
     * separately refuses to move past today.
     */
    public void updateDate(long time) {
        if (TimeUtils.isToday(time)) {
            imgNext.setSelected(false);
        } else {
            imgNext.setSelected(true);
        }
        String str = TimeUtils.getDualDate(time);
        tvDate.setText(str);
    }

    @Override
    protected void initListener() {
        tvObs.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvSdcard.setOnClickListener(this);
        imgSound.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgTakePicture.setOnClickListener(this);
        iv_capture_click.setOnClickListener(this);
        imgObsTips.setOnClickListener(this);
        tvCloudOpen.setOnClickListener(this);
        img1X.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgPre.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
        noDataHelp.setOnClickListener(this);
        // A seek is forwarded only when isStop is false. setVisibility also keeps the tvTime label
        // in sync with the time under the cursor while dragging.
        timeLineView.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long progress, boolean isStop) {
                if (!isStop) {
                    if (callback != null) {
                        callback.onPlaybackSeek(progress);
                    }
                }

            }

            @Override
            public void setVisibility(boolean isShow, String currentTime) {
                tvTime.setText(currentTime);
                if (callback != null) {
                    callback.onTimeLineMove(isShow);
                }
            }

            @Override
            public void addCallback() {

            }

            @Override
            public void removeCallback() {

            }
        });
        timeLineView1.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long progress, boolean isStop) {

            }

            @Override
            public void setVisibility(boolean isShow, String currentTime) {

            }

            @Override
            public void addCallback() {

            }

            @Override
            public void removeCallback() {

            }
        });
        timeLineView2.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long progress, boolean isStop) {

            }

            @Override
            public void setVisibility(boolean isShow, String currentTime) {

            }

            @Override
            public void addCallback() {

            }

            @Override
            public void removeCallback() {

            }
        });
    }

    /**
     * The player takes half the screen height. If that is under 175dp, it becomes the screen
     * height minus 175dp instead. For example, at density 2, 175dp is 350px: a 1000px screen gives
     * 500px (kept), while a 600px screen gives 300px, which is below 350, so 600 − 350 = 250px.
     */
    @Override
    protected void changeMonitorLayout(RelativeLayout monolayout) {
        DisplayMetrics metric = new DisplayMetrics();
        playbackParam.mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        int playerHeight = screenHeight / 2;
        if (playerHeight < ScreenUtils.dip2px(mContext, 175)) {
            playerHeight = screenHeight - ScreenUtils.dip2px(mContext, 175);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monolayout.getLayoutParams();
        params.height = playerHeight;
        params.topMargin = ScreenUtils.dip2px(mContext, 50);
        monolayout.setLayoutParams(params);
        // rl_layout is given the same height, so the overlay layer matches the video area.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rl_layout.getLayoutParams();
        params1.height = playerHeight;
        rl_layout.setLayoutParams(params1);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps on any of these buttons are dropped before dispatch.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // While recording, back asks for confirmation and on confirm finishes the activity
            // directly, bypassing the callback. Otherwise the callback receives the code 3537.
            case R.id.btn_back:
                if (isRecording) {
                    CustomDialog dialog = new CustomDialog(playbackParam.mContext);
                    dialog.setShowContent(false);
                    dialog.setTitle(playbackParam.mContext.getString(R.string.recording_finished));
                    dialog.setListener(new CustomDialog.OnCustomDialogListener() {
                        @Override
                        public void onCancel(CustomDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(CustomDialog dialog) {
                            dialog.dismiss();
                            playbackParam.mContext.finish();
                        }
                    });
                    dialog.show();
                } else {
                    if (callback != null) {
                        callback.onFinishActivity(3537);
                    }
                }
                break;
            case R.id.tv_sdcard:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                if (callback != null) {
                    ((OnDualViewCallback) callback).gotoDualObs();
                }
                break;
            case R.id.img_sound:
                // Sound can be toggled only when the main timeline holds videos. The icon changes
                // later, when the controller calls openSound.
                if(timeLineView.getVideos() != null && timeLineView.getVideos().size() != 0) {
                    if (callback != null) {
                        callback.isOpenSound(!isOpenSound);
                    }
                }
                break;
            case R.id.img_record:
                // imgPlay is selected only after playbackStart(true), so recording requires active
                // playback.
                if (!imgPlay.isSelected()) {
                    showToast(R.string.pause_not_record);
                    return;
                }
                if (callback != null) {
                    // If a permission prompt is about to appear, jumping to the main screen and
                    // auto-closing are suspended so the system dialog does not end this screen.
                    // The result callback restores both flags whether or not permission was
                    // granted.
                    if(!PermissionUtils.hasStoragePermission(playbackParam.mContext)){
                        ((CanBackByBaseActivity)playbackParam.mContext).setCanJumpMain(false);
                        if(playbackParam != null){
                            playbackParam.isNeedClose = false;
                        }
                    }
                    PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback(){
                        @Override
                        public void onResult(boolean granted) {
                            if(playbackParam != null){
                                playbackParam.isNeedClose = true;
                            }
                            ((CanBackByBaseActivity)playbackParam.mContext).setCanJumpMain(true);
                            if(granted){
                                // Stopping within 5000ms of the last start is refused. For
                                // example, a start at time t followed by a stop at t+3000 shows
                                // recording_time_short, and recording continues.
                                if (isRecording && System.currentTimeMillis() - playbackParam.lastClickTime < 5000) {
                                    showToast(R.string.recording_time_short);
                                    return;
                                }

                                // 倍速播放时不能录像
                                if(playbackParam.playbackSpeed > 1){
                                    // Returns without any toast, so the record tap simply does
                                    // nothing at 4x or 8x.
                                    return;
                                }

                                // The timestamp is refreshed on both start and stop, and only
                                // after both checks have passed.
                                playbackParam.lastClickTime = System.currentTimeMillis();
                                isRecording = !isRecording;
                                showOrHideRecording(isRecording);
                                callback.onOpenRecord(isRecording);
                            }
                        }
                    });
                }
                break;
            case R.id.img_play:
                if(isRecording){
                    showToast(R.string.record_ing);
                    return;
                }

                if (callback != null) {
                    callback.controlPlay();
                }
                break;
            case R.id.img_photo:
                if (callback != null) {
                    // Uses the same permission bracketing as recording; the photo is taken only
                    // when permission is granted.
                    if(!PermissionUtils.hasStoragePermission(playbackParam.mContext)){
                        ((CanBackByBaseActivity)playbackParam.mContext).setCanJumpMain(false);
                        if(playbackParam != null){
                            playbackParam.isNeedClose = false;
                        }
                    }
                    PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback(){
                        @Override
                        public void onResult(boolean granted) {
                            if(playbackParam != null){
                                playbackParam.isNeedClose = true;
                            }
                            ((CanBackByBaseActivity)playbackParam.mContext).setCanJumpMain(true);
                            if(granted){
                                callback.takePhoto();
                            }
                        }
                    });

                }
                break;
            case R.id.iv_capture_click:
                // The capture overlay hides itself before the callback runs, so it acts once per
                // display.
                iv_capture_click.setVisibility(View.GONE);
                if (callback != null) {
                    callback.takePhotoClick();
                }
                break;
            case R.id.img_obs_tips:
            // Both the tip icon and the purchase link open the cloud service web page with the
            // device id and OBS_TYPE 0. Request code 999 lets the host activity handle the result.
            case R.id.playback_cloud_open:
                // 跳转云服务界面
                Intent obsIntent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                obsIntent.putExtra("did", playbackParam.did);
                obsIntent.putExtra("OBS_TYPE", 0);
                playbackParam.mContext.startActivityForResult(obsIntent,999);
                break;
            case R.id.tv_day:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                showSelectTimeDialog();
                break;
            case R.id.img_pre:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                // Start, end and record end all move back one day. startRecordTime is recomputed
                // from the new start through getRecordTime rather than shifted.
                playbackParam.startTime = TimeUtils.getPreDayTime(playbackParam.startTime);
                playbackParam.endTime = TimeUtils.getPreDayTime(playbackParam.endTime);
                playbackParam.startRecordTime = TimeUtils.getRecordTime(playbackParam.startTime);
                playbackParam.endRecordTime = TimeUtils.getPreDayTime(playbackParam.endRecordTime);
                updateDate(playbackParam.startTime);
                if (callback != null) {
                    callback.selectTime(playbackParam.startTime,playbackParam.endTime,playbackParam.startRecordTime,playbackParam.endRecordTime);
                }
                break;
            case R.id.img_next:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                // The next-day button refuses to move past the current day.
                if (TimeUtils.isToday(playbackParam.startTime)) {
                    showToast(R.string.can_not_large_than_currenttime);
                    return;
                }
                playbackParam.startTime = TimeUtils.getNextDayTime(playbackParam.startTime);
                playbackParam.endTime = TimeUtils.getNextDayTime(playbackParam.endTime);
                playbackParam.startRecordTime = TimeUtils.getRecordTime(playbackParam.startTime);
                playbackParam.endRecordTime = TimeUtils.getNextDayTime(playbackParam.endRecordTime);
                updateDate(playbackParam.startTime);
                if (callback != null) {
                    callback.selectTime(playbackParam.startTime,playbackParam.endTime,playbackParam.startRecordTime,playbackParam.endRecordTime);
                }
                break;
            case R.id.img_1x:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                // The speed cycles 1 → 4 → 8 → 1. Any value other than 1 or 4 resets to 1.
                if (playbackParam.playbackSpeed == 1) {
                    playbackParam.playbackSpeed = 4;
                } else if (playbackParam.playbackSpeed == 4) {
                    playbackParam.playbackSpeed = 8;
                } else {
                    playbackParam.playbackSpeed = 1;
                }
                updatePlaybackSpeed(playbackParam.playbackSpeed);
                if (callback != null) {
                    callback.setPlaybackSpeed(playbackParam.playbackSpeed);
                }
                break;
            case R.id.img_full_screen:
                // Full screen is silently ignored while there is nothing to play. The value 2 is
                // passed to changePortraitOrLand.
                if (timeLineView.getVideos() == null || timeLineView.getVideos().size() == 0) {
                    return;
                }
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                if (callback != null) {
                    callback.changePortraitOrLand(2);
                }
                break;
            case R.id.tv_data_help:
                showNoDataHelpDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Any speed other than 1 or 4 shows the 8x icon.
     */
    public void updatePlaybackSpeed(int playbackSpeed) {
        if (playbackSpeed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_1x));
        } else if (playbackSpeed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_4x));
        } else {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_8x));
        }
    }

    /**
     * Builds a new popup on every open, anchored to btnBack and starting at the current day. It is
     * stored so that updateCalendarView reaches the open instance.
     */
    private void showSelectTimeDialog() {
        popupWindow = new AiotPlaybackSelectTimePopupWindow(playbackParam.mContext, btnBack, playbackParam.startTime);
        popupWindow.setCallback(new AiotPlaybackSelectTimePopupWindow.OnSelectTimeCallback() {
            @Override
            public void onSelectTime(long timestamp) {
                LogUtils.e("TAG", "time = " + timestamp);
                if (callback != null) {
                    // The chosen timestamp sets the day range through getDailyStartTime and
                    // getDailyEndTime. Playback starts at the exact picked time and runs to the
                    // end of that day. Nothing changes if callback is null.
                    playbackParam.startTime = TimeUtils.getDailyStartTime(timestamp);
                    playbackParam.endTime = TimeUtils.getDailyEndTime(timestamp);
                    playbackParam.startRecordTime = timestamp;
                    playbackParam.endRecordTime = playbackParam.endTime;
                    updateDate(timestamp);
                    callback.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime,playbackParam.endRecordTime);
                }
            }

            @Override
            public void changeMonth(int year, int month){
                if (callback != null){
                    // Month data arrives asynchronously and comes back through updateCalendarView.
                    callback.getRecordInfoByMonth(year, month);
                }
            }
        });
        popupWindow.show();
    }

    /**
     * Does nothing if the calendar popup has never been opened.
     */
    public void updateCalendarView(int year, int month, List<Integer> dates){
        if(popupWindow != null){
            popupWindow.updateCalendarView(year,month,dates);
        }
    }

    /**
     * Hides both the cloud tip icon and the purchase layout without going through the UI thread,
     * so it must be called on it.
     */
    public void showObsOrSdcardRecord(){
        imgObsTips.setVisibility(View.GONE);
        cloudOpenLayout.setVisibility(View.GONE);
    }

    /**
     * The drawable tip is shown only to the host, or to a guest with playback rights. Everyone
     * else, and any call with a null drawable, gets the no-video text and no-data type 2.
     */
    public void showObsTips(Drawable drawable){
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissSdcardTips();
                if (drawable != null && playbackParam.deviceInfo != null &&
                        (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) ||
                                (DeviceUtils.isGuest(playbackParam.deviceInfo.attr3) && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2())))) {
                    imgObsTips.setVisibility(View.VISIBLE);
                    if (drawable != null) {
                        imgObsTips.setImageDrawable(drawable);
                    }
                } else {
                    imgObsTips.setVisibility(View.GONE);
                    mDataContent.setVisibility(View.VISIBLE);
                    mDataContent.setText(playbackParam.mContext.getString(R.string.playback_sd_no_video));
                    ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 2);
                }
            }
        });
    }

    public void showObsTips(int type){
        // Devices that cannot buy cloud service during playback are forced to type 0. Type 0 also
        // shows the no-video text with no-data type 2.
        if(!DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)){
            type = 0;
        }

        final int finalType = type;
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismissSdcardTips posts its own runnable, so its changes run after this block
                // finishes.
                dismissSdcardTips();
                CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, finalType);

                if(finalType == 0){
                    mDataContent.setVisibility(View.VISIBLE);
                    mDataContent.setText(playbackParam.mContext.getString(R.string.playback_sd_no_video));
                    ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 2);
                }
            }
        });
    }

    /**
     * Clears every cloud tip and no-data message and sets the no-data view back to type 1.
     */
    public void dismissObsTips(){
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgObsTips.setVisibility(View.GONE);
                cloudOpenLayout.setVisibility(View.GONE);
                mDataContent.setVisibility(View.GONE);
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 1);
            }
        });
    }

    /**
     * Shows the given text with no-data type 3, which setTimeLineView also uses for an empty SD
     * card list.
     */
    public void showSdcardTips(String content){

        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDataContent.setVisibility(View.VISIBLE);
                mDataContent.setText(content);
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
            }
        });
    }

    public void dismissSdcardTips(){
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This also hides the speed button; setTimeLineView shows it again when a
                // non-empty SD list arrives on a device that supports speed.
                img1X.setVisibility(View.GONE);
                mDataContent.setVisibility(View.GONE);
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 1);
            }
        });
    }

    /**
     * The drawable is cast to AnimationDrawable, so liveview_record_red_point must be an animation
     * list. Because the base is set to now, m computes to 0, and the format prefix is always
     * "00:".
     */
    public void showOrHideRecording(boolean show) {
        if (show) {
            linearRecording.setVisibility(View.VISIBLE);
            imgRecording.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) imgRecording.getDrawable();
            animation.start();
            tvRecording.setBase(SystemClock.elapsedRealtime());
            int m = (int) ((SystemClock.elapsedRealtime() - tvRecording.getBase()) / 1000 / 60);
            tvRecording.setFormat("0" + String.valueOf(m) + ":%s");
            tvRecording.start();
        } else {
            // INVISIBLE keeps the row's space so the layout does not shift. The animation is also
            // reset to its first frame.
            linearRecording.setVisibility(View.INVISIBLE);
            if (animation != null && animation.isRunning()) {
                animation.stop();
                animation.selectDrawable(0);
            }
            imgRecording.setImageResource(R.drawable.liveview_recording_sel_record);
            tvRecording.stop();
        }
    }

    public void takePictureSuccess(Bitmap bitmap) {
    }

    /**
     * Sets the play button's selected state, which the record click reads to tell whether playback
     * is running.
     */
    public void playbackStart(boolean isSuccess) {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgPlay.setSelected(isSuccess);
            }
        });
    }

    private void setAnim(final ImageView imageview) {
        AnimationSet scaleAnimation = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0F);
        scaleAnimation.addAnimation(scale);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        imageview.setAnimation(scaleAnimation);
    }

    /**
     * The only path that updates isOpenSound after a sound request; the controller calls it.
     */
    public void openSound(boolean isOpenSound) {
        this.isOpenSound = isOpenSound;
        imgSound.setSelected(isOpenSound);
    }

    /**
     * Null checks allow calls that arrive before initView has bound the views.
     */
    public void setCurTimeLineView(long curTime) {
        if(tvTime != null){
            tvTime.setText(TimeUtils.formatDualTime(curTime));
        }
        if (timeLineView != null) {
            timeLineView.setValue(curTime);
        }
    }

    /**
     * Clears the main timeline's segments but keeps the current day range.
     */
    public void setTimeLineViewNull() {
        timeLineView.setCalstuff(playbackParam.startRecordTime, null, playbackParam.startTime, playbackParam.endTime);
    }

    public void setTimeLineView(List<RemoteFile> videoList) {
        // The timeline is still reset with the empty or null list. It then shows no-data type 2
        // for cloud playback or type 3 for SD card playback, and returns before the speed button
        // is touched.
        if (videoList == null || videoList.isEmpty()) {
            // 区分obs和sd卡
            timeLineView.setCalstuff(playbackParam.startRecordTime, videoList, playbackParam.startTime, playbackParam.endTime);

            if(playbackParam.isObsPlayback){
                showNoData(2);
            }else{
                showNoData(3);
            }
            return;
        }
        // The speed button is hidden first. It is shown again only for SD playback when devCap
        // reports playbackSpeedSupport, and cloud playback clears its tips instead.
        img1X.setVisibility(View.GONE);
        if (playbackParam.isObsPlayback) {
            dismissObsTips();
        } else if (playbackParam.devCap != null && playbackParam.devCap.playbackSpeedSupport) {
            img1X.setVisibility(View.VISIBLE);
        } else {
            img1X.setVisibility(View.GONE);
        }
        showNoData(1);
        timeLineView.setCalstuff(playbackParam.startRecordTime, videoList, playbackParam.startTime, playbackParam.endTime);
    }

    /**
     * Each channel timeline updates only when its list is non-empty, so an empty list leaves the
     * earlier segments on screen. These timelines use startRecordTime to endRecordTime as their
     * range, whereas the main timeline uses startTime to endTime.
     */
    public void setTimeLineView(List<RemoteFile> videoList1, List<RemoteFile> videoList2) {
        if (videoList1 != null && videoList1.size() > 0 ){
            timeLineView1.setCalstuff(playbackParam.startRecordTime, videoList1, playbackParam.startRecordTime, playbackParam.endRecordTime);
        }

        if(videoList2 != null && videoList2.size() > 0 ){
            timeLineView2.setCalstuff(playbackParam.startRecordTime, videoList2, playbackParam.startRecordTime, playbackParam.endRecordTime);
        }
    }

    /**
     * Passes the type straight to ViewControlUtil. In this view, 1 clears the message, 2 is used
     * for cloud and 3 for SD card.
     */
    public void showNoData(int type) {
        ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, type);
    }

    //显示无录像帮助弹窗
    private void showNoDataHelpDialog() {
        // Both dialog buttons dismiss the dialog first. Upgrade goes to cloudUpgradeManager, and
        // the phone button opens the feedback page.
        SimpleDialogShowUtil dialog = new SimpleDialogShowUtil(playbackParam.mContext);
        dialog.showDevOfflineHelpDialog();
        dialog.setOnCloudClickListener(new SimpleDialogShowUtil.OnCloudClick() {
            @Override
            public void onUpgradeCallback() {
                dialog.dismissDialog();
                cloudUpgradeManager.clickUpgrade();
            }

            @Override
            public void onPhoneCallback() {
                dialog.dismissDialog();
                showCallDialog();
            }
        });
    }

    //打开问题反馈页面
    private void showCallDialog() {
        ProblemFeedbackWebActivity.start(mContext, playbackParam.deviceInfo);
    }

    /**
     * Returns true at once if call permission is already held. Otherwise it starts the request and
     * returns false; the result later dismisses callServiceDialog and dials only if permission was
     * granted.
     */
    private boolean startCheckCallPermission() {
        if (PermissionUtils.hasCallPhonePermission((FragmentActivity) mContext)) {
            return true;
        }
        PermissionUtils.checkCallPhonePermission((FragmentActivity) mContext, aBoolean -> {
            callServiceDialog.dismissDialog();
            if (aBoolean) {
                callPhone();
            }
        });
        return false;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + "4000000000");
        intent.setData(data);
        playbackParam.mContext.startActivity(intent);
    }

    /**
     * Lets the controller know whether a drag on the main timeline is in progress.
     */
    public boolean isTouching(){
        return timeLineView.getIsTouching();
    }

    public void setCloudEnable(boolean isShow) {
        UIUtils.setVisibility(tvObs, isShow);
    }

    public void setTimeLineLowPower(boolean lowPower) {
        timeLineView.setLowPower(lowPower);
    }

    /**
     * Clears the default before updateView, which then also re-applies the date label and speed
     * icon.
     */
    public void closeSound() {
        playbackParam.isDefaultBackVoice = false;
        updateView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dual_cloud_playback_view_portrait;
    }
}
