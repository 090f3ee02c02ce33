/*
 * Drives the portrait playback screen for a dual-channel camera: it binds the views in
 * dual_playback_view_portrait, keeps the visible date, speed, sound and recording state in step
 * with the shared playbackParam, and forwards user actions to the callback supplied by
 * BasePlaybackView. Taps go through onClick, which checks the recording state and sometimes
 * permissions, then changes playbackParam and tells the callback. Results flow back through public
 * methods such as playbackStart, openSound, setTimeLineView and the tip methods. Methods that may
 * be called from other threads post their view changes with runOnUiThread.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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
import com.velleno.p6slite.interfaces.ObsStatusCallback;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.popupwindow.AiotPlaybackSelectTimePopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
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
 * Relies on BasePlaybackView to supply playbackParam, callback and mContext, and to call
 * getLayoutId, initView, initListener and changeMonitorLayout; initView must run before any public
 * update method, since those dereference the bound views.
 */
public class DualPlaybackPortraitView extends BasePlaybackView implements View.OnClickListener {
    protected TextView tvObs;
    private ImageView btnBack;
    protected TextView tvSdcard;
    private ImageView imgSound;
    private View imgRecord;
    private ImageView imgPlay;
    private ImageView imgTakePicture;
    private ImageView imgObsTips;
    private ImageView iv_capture_click;
    private LinearLayout cloudOpenLayout;
    private TextView tvCloudOpen;
    private RelativeLayout cloudOpenBgLayout;
    private LinearLayout linearRecording;
    private ImageView imgRecording;
    private Chronometer tvRecording;
    private ImageView imgNext;
    private ImageView imgPre;
    protected TextView tvDate;
    protected ImageView img1X;
    protected ImageView imgFullScreen;
    private LinearLayout noPlaybackControl;//展现无数据信息
    private TextView noDataHelp;
    private TextView mDataContent;//没有录像时显示的提示信息
    protected RelativeLayout rl_layout;
    protected TextView tvTime;
    protected ZFTimeLineView timeLineView;
    private AiotPlaybackSelectTimePopupWindow popupWindow;
    public int curMode = 1;
    /**
     * Mirrors the last value passed to playbackStart; the play button's selected state carries the
     * same flag, and the record button reads that state.
     */
    protected boolean isPlaying = false;
    /**
     * Local copy of the audio state; it changes only through updateView and openSound, so the
     * sound button waits for the callback to confirm a toggle.
     */
    private boolean isOpenSound = false;
    private AnimationDrawable animation;
    /**
     * While true, most navigation buttons refuse to act and back asks for confirmation; it is
     * toggled in the record-permission callback or set from outside through setRecording.
     */
    private boolean isRecording = false;
    private int recordType = 4095;
    CallServiceDialog callServiceDialog;
    /**
     * Created in initView and used later by the no-data help dialog's upgrade action.
     */
    private CloudUpgradeManager cloudUpgradeManager;
    public DualPlaybackPortraitView(Context mContext, FrameLayout playbackContainer, RelativeLayout vLivePlayback) {
        super(mContext, playbackContainer, vLivePlayback);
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
        tvSdcard = view.findViewById(R.id.tv_title);
        rl_layout = view.findViewById(R.id.rl_layout);
        imgSound = view.findViewById(R.id.img_sound);
        imgRecord = view.findViewById(R.id.img_record);
        imgPlay = view.findViewById(R.id.img_play);
        imgTakePicture = view.findViewById(R.id.img_photo);
        imgObsTips = view.findViewById(R.id.img_obs_tips);
        cloudOpenLayout = view.findViewById(R.id.linear_buy_obs);
        tvCloudOpen = view.findViewById(R.id.playback_cloud_open);
        cloudOpenBgLayout = view.findViewById(R.id.playback_cloud_bg);
        // Devices reporting two or more channels get a different background for the cloud-purchase
        // panel; a null deviceInfo keeps the layout default.
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.getChannelSize() >= 2) {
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
        // In AP login mode the cloud entry is hidden and the SD title is drawn in white.
        if (UserUtil.isApLogin(playbackParam.mContext)) {
            tvObs.setVisibility(View.GONE);
            tvSdcard.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        updateView();
        cloudUpgradeManager = new CloudUpgradeManager(mContext, playbackParam.did, playbackParam.channel, playbackParam.cmdManager);
        // The upgrade list is handed over only when it is present and non-empty;
        // initFirmwareUpdate runs in every case.
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.updateList != null && playbackParam.deviceInfo.updateList.size() > 0) {
            cloudUpgradeManager.setList(playbackParam.deviceInfo.updateList);
        }
        cloudUpgradeManager.initFirmwareUpdate();
        // The store manager is kept only as a local; nothing else in this class refers to it after
        // init.
        CloudStoreManager cloudStoreManager = new CloudStoreManager(mContext, view, playbackParam.did);
        cloudStoreManager.init();
    }

    /**
     * Re-renders sound, date and speed from playbackParam, so any change written to playbackParam
     * before this call shows up; closeSound relies on this.
     */
    public void updateView() {
        isOpenSound = playbackParam.isDefaultBackVoice;
        imgSound.setSelected(playbackParam.isDefaultBackVoice);
        updateDate(playbackParam.startTime);
        updatePlaybackSpeed(playbackParam.playbackSpeed);
    }

    /**
     * The next-day arrow is drawn unselected on today's date, matching the click handler that
     * refuses to move past today.
     */
    public void updateDate(long time) {
        if (TimeUtils.isToday(time)) {
            imgNext.setSelected(false);
        } else {
            imgNext.setSelected(true);
        }
        String date = TimeUtils.getDualDate(time);
        tvDate.setText(date);
    }

    @Override
    protected void initListener() {
        tvObs.setOnClickListener(this);
        btnBack.setOnClickListener(this);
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
        // Seeks fire only on a normal release; a long press moves the timeline without asking the
        // callback to seek.
        timeLineView.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long time, boolean isLongpress) {
                if (!isLongpress) {
                    if (callback != null)
                        callback.onPlaybackSeek(time);
                }
            }

            @Override
            public void setVisibility(boolean isShow, String timeStr) {
                updateTime(isShow, timeStr);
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
     * Called while the timeline is dragged: the label shows the time under the cursor, and the
     * callback learns whether the label is visible.
     */
    protected void updateTime(boolean isShow, String timeStr) {
        tvTime.setText(timeStr);
        if (callback != null)
            callback.onTimeLineMove(isShow);
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout vLivePlayback) {
        DisplayMetrics dm = new DisplayMetrics();
        playbackParam.mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        int height = screenHeight / 2;
        if (height < ScreenUtils.dip2px(mContext, 175)) {
            height = screenHeight - ScreenUtils.dip2px(mContext, 175);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vLivePlayback.getLayoutParams();
        layoutParams.height = height;
        // The 50dp top margin leaves room for the title bar above the video.
        layoutParams.topMargin = ScreenUtils.dip2px(mContext, 50);
        vLivePlayback.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rl_layout.getLayoutParams();
        layoutParams1.height = height;
        rl_layout.setLayoutParams(layoutParams1);
    }

    @Override
    public void onClick(View v) {
        // A fast second tap is dropped before any branch runs, so no button can fire twice in
        // quick succession.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_obs:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                if (callback != null) {
                    ((OnDualViewCallback) callback).gotoDualObs();
                }
                break;
            case R.id.btn_back:
                // While recording, back asks for confirmation; confirming finishes the activity
                // directly instead of going through callback.onFinishActivity.
                if (isRecording) {
                    CustomDialog customDialog = new CustomDialog(playbackParam.mContext);
                    customDialog.setShowContent(false);
                    customDialog.setTitle(playbackParam.mContext.getString(R.string.recording_finished));
                    customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
                        @Override
                        public void onCancel(CustomDialog customDialog) {
                            customDialog.dismiss();
                        }

                        @Override
                        public void onConfirm(CustomDialog customDialog) {
                            customDialog.dismiss();
                            playbackParam.mContext.finish();
                        }
                    });
                    customDialog.show();
                    return;
                }
                if (callback != null)
                    callback.onFinishActivity(3537);
                break;
            case R.id.img_sound:
                // Sound cannot be toggled while the timeline has no videos; the request goes to
                // the callback, and the button only updates when openSound is called back.
                if (timeLineView.getVideos() == null || timeLineView.getVideos().size() == 0)
                    return;
                if (callback != null)
                    callback.isOpenSound(!isOpenSound);
                break;
            case R.id.img_record:
                // The play button's selected state comes from playbackStart, so recording is
                // refused unless playback is currently running.
                if (!imgPlay.isSelected()) {
                    showToast(R.string.pause_not_record);
                    return;
                }
                if (callback != null) {
                    // Before the permission prompt, back navigation to the main screen and
                    // automatic closing are turned off so the prompt does not tear down the
                    // screen; the result callback turns both back on whatever the outcome.
                    if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                        ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(false);
                        if (playbackParam != null)
                            playbackParam.isNeedClose = false;
                    }
                    PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (playbackParam != null)
                                playbackParam.isNeedClose = true;
                            ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(true);
                            if (granted) {
                                // A stop request within 5000 ms of the last toggle is rejected, so
                                // a clip must run at least five seconds; starting is not limited
                                // this way.
                                if (isRecording && (System.currentTimeMillis() - playbackParam.lastClickTime < 5000)) {
                                    showToast(R.string.recording_time_short);
                                    return;
                                }
                                // Recording toggles only at speed 1 or below; at 4x or 8x the
                                // permission is still requested but nothing else happens.
                                if (playbackParam.playbackSpeed <= 1) {
                                    playbackParam.lastClickTime = System.currentTimeMillis();
                                    isRecording = !isRecording;
                                    showOrHideRecording(isRecording);
                                    callback.onOpenRecord(isRecording);
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.img_obs_tips:
            case R.id.playback_cloud_open:
                // The cloud tip image and the purchase link open the same web page for this
                // device; its result returns to the activity under request code 999.
                Intent intent = new Intent(mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_TYPE", 0);
                playbackParam.mContext.startActivityForResult(intent, 999);
                break;
            case R.id.iv_capture_click:
                // The capture overlay hides itself before the callback handles the photo tap.
                iv_capture_click.setVisibility(View.GONE);
                if (callback != null)
                    callback.takePhotoClick();
                break;
            case R.id.img_photo:
                if (callback != null) {
                    // The same permission steps as recording: jumping to the main screen and
                    // closing are suspended while the prompt is open, then restored in the
                    // callback before takePhoto runs.
                    if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                        ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(false);
                        if (playbackParam != null)
                            playbackParam.isNeedClose = false;
                    }
                    PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (playbackParam != null)
                                playbackParam.isNeedClose = true;
                            ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(true);
                            if (granted) {
                                callback.takePhoto();
                            }
                        }
                    });
                }
                break;
            case R.id.img_play:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                if (callback != null)
                    callback.controlPlay();
                break;
            case R.id.img_next:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                // Moving forward stops at today. Otherwise start, end and end-record times each
                // move one day, while the record start is recomputed from the new start time
                // rather than shifted.
                if (TimeUtils.isToday(playbackParam.startTime)) {
                    showToast(R.string.can_not_large_than_currenttime);
                    return;
                }
                playbackParam.startTime = TimeUtils.getNextDayTime(playbackParam.startTime);
                playbackParam.endTime = TimeUtils.getNextDayTime(playbackParam.endTime);
                playbackParam.startRecordTime = TimeUtils.getRecordTime(playbackParam.startTime);
                playbackParam.endRecordTime = TimeUtils.getNextDayTime(playbackParam.endRecordTime);
                updateDate(playbackParam.startTime);
                if (callback != null)
                    callback.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                break;
            case R.id.img_pre:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                // The previous-day step has no lower bound here; it shifts the same fields as
                // next-day and refreshes the date label before asking the callback to reload.
                playbackParam.startTime = TimeUtils.getPreDayTime(playbackParam.startTime);
                playbackParam.endTime = TimeUtils.getPreDayTime(playbackParam.endTime);
                playbackParam.startRecordTime = TimeUtils.getRecordTime(playbackParam.startTime);
                playbackParam.endRecordTime = TimeUtils.getPreDayTime(playbackParam.endRecordTime);
                updateDate(playbackParam.startTime);
                if (callback != null)
                    callback.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                break;
            case R.id.tv_day:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                showSelectTimeDialog();
                break;
            case R.id.img_1x:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                // Devices matched by these five checks cycle only between 1x and 4x. All others
                // cycle 1x, 4x, 8x and back to 1x, and any other stored speed resets to 1x.
                if (DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)
                        || DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)
                        || DeviceUtils.isX25HDevice(playbackParam.deviceInfo)
                        || DeviceUtils.isXF5HDevice(playbackParam.deviceInfo)
                        || DeviceUtils.isX27NDevice(playbackParam.deviceInfo)) {
                    if (playbackParam.playbackSpeed == 1) {
                        playbackParam.playbackSpeed = 4;
                    } else {
                        playbackParam.playbackSpeed = 1;
                    }
                } else {
                    if (playbackParam.playbackSpeed == 1) {
                        playbackParam.playbackSpeed = 4;
                    } else if (playbackParam.playbackSpeed == 4) {
                        playbackParam.playbackSpeed = 8;
                    } else {
                        playbackParam.playbackSpeed = 1;
                    }
                }
                updatePlaybackSpeed(playbackParam.playbackSpeed);
                if (callback != null)
                    callback.setPlaybackSpeed(playbackParam.playbackSpeed);
                break;
            case R.id.img_full_screen:
                // Full screen needs videos on the timeline and no recording in progress; the
                // callback receives orientation code 2.
                if (timeLineView.getVideos() == null || timeLineView.getVideos().size() == 0)
                    return;
                if (isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                if (callback != null)
                    callback.changePortraitOrLand(2);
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
        } else {
            if (playbackSpeed == 4) {
                img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_4x));
            } else {
                img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_8x));
            }
        }
    }

    private void showSelectTimeDialog() {
        // The popup is anchored to the back button and seeded with the current start time, so it
        // opens on the day now shown.
        popupWindow = new AiotPlaybackSelectTimePopupWindow(playbackParam.mContext, btnBack, playbackParam.startTime);
        popupWindow.setCallback(new AiotPlaybackSelectTimePopupWindow.OnSelectTimeCallback() {
            @Override
            public void changeMonth(int year, int month) {
                if (callback != null) {
                    callback.getRecordInfoByMonth(year, month);
                }
            }

            @Override
            public void onSelectTime(long dateTime) {
                LogUtils.e("TAG", "time = " + dateTime);
                if (callback != null) {
                    // The chosen instant bounds the day: start and end become that day's limits,
                    // the record window starts at the exact chosen time and ends at the day's end.
                    // Nothing changes when no callback is set.
                    playbackParam.startTime = TimeUtils.getDailyStartTime(dateTime);
                    playbackParam.endTime = TimeUtils.getDailyEndTime(dateTime);
                    playbackParam.startRecordTime = dateTime;
                    playbackParam.endRecordTime = playbackParam.endTime;
                    updateDate(dateTime);
                    callback.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                }
            }
        });
        popupWindow.show();
    }

    /**
     * Does nothing if the date picker has never been opened.
     */
    public void updateCalendarView(int calendarType, int curMonth, List<Integer> dayList) {
        if (popupWindow != null) {
            popupWindow.updateCalendarView(calendarType, curMonth, dayList);
        }
    }

    /**
     * Runs on the UI thread. A non-null picture is shown as the cloud tip; a null one hides the
     * tip and shows the no-video message with no-data mode 2.
     */
    public void showObsTips(Drawable pic) {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from inside the UI-thread runnable, so runOnUiThread applies the
                // dismissal at once, before the tip is shown; this also hides the speed button.
                dismissSdcardTips();
                if (pic != null) {
                    imgObsTips.setVisibility(View.VISIBLE);
                    if (pic != null)
                        imgObsTips.setImageDrawable(pic);
                } else {
                    imgObsTips.setVisibility(View.GONE);
                    mDataContent.setVisibility(View.VISIBLE);
                    mDataContent.setText(playbackParam.mContext.getString(R.string.playback_sd_no_video));
                    ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 2);
                }
            }
        });

    }

    /**
     * Forces the mode to 0 when the device does not allow buying cloud storage in playback, so the
     * purchase panel stays hidden and the no-video message appears instead.
     */
    public void showObsTips(int show) {
        if (!DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
            show = 0;
        }
        // The final copy lets the runnable capture the possibly changed value.
        int finalShow = show;
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissSdcardTips();
                CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, finalShow);
                if (finalShow == 0) {
                    mDataContent.setVisibility(View.VISIBLE);
                    mDataContent.setText(playbackParam.mContext.getString(R.string.playback_sd_no_video));
                    ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 2);
                }
            }
        });
    }

    /**
     * Clears the purchase panel, the message and the no-data view with the same mode 1 that
     * dismissSdcardTips uses.
     */
    public void dismissObsTips() {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, 0);
                mDataContent.setVisibility(View.GONE);
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 1);
            }
        });
    }

    public void showSdcardTips(final String msg) {
        // Only the exact "insert SD card" text, on a device that supports cloud and allows buying
        // it here, takes the cloud path; every other message is shown as it is with no-data mode
        // 3.
        if (!TextUtils.isEmpty(msg) && msg.equals(mContext.getResources().getString(R.string.pls_insert_sd))) {
            if (DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
                showCloudWhenNoSD();
                return;
            }
        }
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDataContent.setVisibility(View.VISIBLE);
                mDataContent.setText(msg);
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
            }
        });
    }

    private void showCloudWhenNoSD() {
        // The user id is looked up under the key formed from the stored username plus "_userId",
        // with -1 when nothing is stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String username = preferences.getString("username", "");
        String key = username + "_userId";
        long userId = preferences.getLong(key, -1);
        ObsStatusManager obsStatusManager = new ObsStatusManager(userId, playbackParam.deviceInfo.getDid(),
                "", Integer.parseInt("1"));
        // The status result is posted back to the UI thread. Statuses 1 and 3 show the cloud panel
        // in mode 4; any other status falls back to the insert-SD message, exactly as
        // showSdcardTips would show it.
        obsStatusManager.getObsStatus(playbackParam.deviceInfo.deviceId, new ObsStatusCallback() {
            @Override
            public void onResult(int status) {
                playbackParam.mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == status || 3 == status) {
                            CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, 4);
                        } else {
                            mDataContent.setVisibility(View.VISIBLE);
                            mDataContent.setText(mContext.getResources().getString(R.string.pls_insert_sd));
                            ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
                        }
                    }
                });
            }
        });
    }

    /**
     * Besides clearing the no-data message, this hides the speed button; setTimeLineView decides
     * whether to show it again.
     */
    public void dismissSdcardTips() {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                img1X.setVisibility(View.GONE);
                mDataContent.setVisibility(View.GONE);
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 1);
            }
        });
    }

    /**
     * Starting shows the recording row, starts the red-dot animation and restarts the chronometer
     * from now; stopping hides the row, rewinds the animation to its first frame and stops the
     * timer.
     */
    public void showOrHideRecording(boolean show) {
        if (show) {
            linearRecording.setVisibility(View.VISIBLE);
            imgRecording.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) imgRecording.getDrawable();
            animation.start();
            tvRecording.setBase(SystemClock.elapsedRealtime());
            // The base was set on the line above, so the difference is about zero; hour becomes 0,
            // the format is "00:%s", and the chronometer reads 00:00:00, then 00:00:01, and so on.
            int hour = (int) ((SystemClock.elapsedRealtime() - tvRecording.getBase()) / 1000 / 60);
            tvRecording.setFormat("0" + String.valueOf(hour) + ":%s");
            tvRecording.start();
        } else {
            linearRecording.setVisibility(View.INVISIBLE);
            if (animation != null && animation.isRunning()) {
                animation.stop();
                animation.selectDrawable(0);
            }
            imgRecording.setImageResource(R.drawable.liveview_recording_sel_record);
            tvRecording.stop();
        }
    }

    public void showObsOrSdcardRecord(int online, boolean hasVideo) {

    }

    /**
     * The result code is not read. The play button's selected state follows isPlaying, and the
     * record button checks that state.
     */
    public void playbackStart(int code, boolean isPlaying) {
        playbackParam.mContext.runOnUiThread(() -> {
            this.isPlaying = isPlaying;
            imgPlay.setSelected(isPlaying);
        });
    }

    private void setAnim(ImageView img) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f,
                0.2f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(1000);
        animationSet.setFillAfter(true);
        img.setAnimation(animationSet);
    }

    public void handlePlaybackMode() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dual_playback_view_portrait;
    }

    /**
     * Called back after the host applies an audio change; it is the only place besides updateView
     * that moves the sound state.
     */
    public void openSound(boolean openSound) {
        isOpenSound = openSound;
        imgSound.setSelected(isOpenSound);
    }

    public boolean isSoundOpen() {
        return isOpenSound;
    }

    public void takePictureSuccess(Bitmap bitmap) {

    }

    /**
     * Skips either view if it is not bound; the label uses the dual-screen time format and the
     * timeline scrolls to the same instant.
     */
    public void setCurTimeLineView(long timeInMillis) {
        if (tvTime != null) {
            tvTime.setText(TimeUtils.formatDualTime(timeInMillis));
        }
        if (timeLineView != null) {
            timeLineView.setValue(timeInMillis);
        }
    }

    /**
     * Both branches load the timeline over the current record window. An empty or null list shows
     * no-data mode 2 for cloud playback or 3 for SD playback; a non-empty list clears it with mode
     * 1.
     */
    public void setTimeLineView(List<RemoteFile> files) {
        if (files == null || files.isEmpty()) {
            timeLineView.setCalstuff(playbackParam.startRecordTime, files, playbackParam.startRecordTime, playbackParam.endRecordTime);
            if (playbackParam.isObsPlayback) {
                showNoData(2);
            } else {
                showNoData(3);
            }
        } else {
            // The speed button starts hidden and is shown only for SD playback when the device
            // reports speed support and is not AOV. For the three listed devices it also needs
            // isSupportAOVPopWindow to equal 1.
            img1X.setVisibility(View.GONE);
            if (playbackParam.isObsPlayback) {
                dismissObsTips();
            } else {
                if (playbackParam.devCap != null && playbackParam.devCap.playbackSpeedSupport) {
                    if (!DeviceUtils.isAOV(playbackParam.deviceInfo)) {
                        img1X.setVisibility(View.VISIBLE);
                    }
                    if (DeviceUtils.isXT5HDevice(playbackParam.deviceInfo)
                            || DeviceUtils.isXS5HDevice(playbackParam.deviceInfo)
                            || DeviceUtils.isX25HDevice(playbackParam.deviceInfo)) {
                        if (playbackParam.isSupportAOVPopWindow != 1) {
                            img1X.setVisibility(View.GONE);
                        }
                    }
                } else {
                    img1X.setVisibility(View.GONE);
                }
            }
            showNoData(1);
            timeLineView.setCalstuff(playbackParam.startRecordTime, files, playbackParam.startRecordTime, playbackParam.endRecordTime);
        }
    }

    /**
     * Shared by setTimeLineView; codes seen here are 1 to clear, 2 for cloud playback and 3 for SD
     * playback.
     */
    public void showNoData(int show) {

        ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, show);
    }

    /**
     * The help dialog's upgrade action uses the upgrade manager prepared in initView; its phone
     * action opens the feedback web page.
     */
    private void showNoDataHelpDialog() {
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


    /**
     * Despite the name, no dial happens here; it starts the problem-feedback page for the current
     * device.
     */
    private void showCallDialog() {
        ProblemFeedbackWebActivity.start(mContext, playbackParam.deviceInfo);
    }

    private boolean startCheckCallPermission() {
        if (PermissionUtils.hasCallPhonePermission(((FragmentActivity) mContext))) {
            return true;
        } else {
            PermissionUtils.checkCallPhonePermission((FragmentActivity) mContext, granted -> {
                callServiceDialog.dismissDialog();
                if (granted) {
                    callPhone();
                }
            });
            return false;
        }
    }

    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:4000000000"));
        playbackParam.mContext.startActivity(intent);
    }

    /**
     * Lets the host hold off automatic timeline updates while the user's finger is on the
     * timeline.
     */
    public boolean isTouching() {
        return timeLineView.getIsTouching();
    }

    /**
     * Shows or hides the cloud entry; this can undo the hiding done for AP login in initView.
     */
    public void setCloudEnable(boolean cloudEnable) {
        UIUtils.setVisibility(tvObs, cloudEnable);
    }

    public void setTimeLineLowPower(boolean isLowPower) {
        timeLineView.setLowPower(isLowPower);
    }

    /**
     * Turns the default audio off in playbackParam, then re-renders sound, date and speed through
     * updateView.
     */
    public void closeSound() {
        playbackParam.isDefaultBackVoice = false;
        updateView();
    }
}
