/*
 * Drives the portrait playback screen. It binds the layout's controls, turns taps and timeline
 * gestures into calls on the inherited callback, and keeps the shared playbackParam (day range,
 * record range, speed, lastClickTime) in step with what the user picks. The tag field and the
 * static CommonUtils.isSdcardSelected flag track whether SD card or cloud recordings are shown,
 * and the two showObsOrSdcardRecord overloads restyle the source buttons from them. isRecording
 * blocks most controls until recording stops. initView reads did, channel, cmdManager and
 * deviceInfo from playbackParam, so those must already be set when it runs.
 */
package com.velleno.p6slite.activity.controller.playback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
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

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ObsOfflineWebviewActivity;
import com.velleno.p6slite.activity.ProblemFeedbackWebActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectRecordAdapter;
import com.velleno.p6slite.dialog.CallServiceDialog;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.CloudUpgradeManager;
import com.velleno.p6slite.helper.ObsClickFive;
import com.velleno.p6slite.helper.ObsStatusManager;
import com.velleno.p6slite.interfaces.ObsStatusCallback;
import com.velleno.p6slite.model.obsreturn.OBS_STATUS;
import com.velleno.p6slite.playback.utils.CloudStoreManager;
import com.velleno.p6slite.popupwindow.AiotPlaybackSelectRecordPopupWindow;
import com.velleno.p6slite.popupwindow.AiotPlaybackSelectTimePopupWindow;
import com.velleno.p6slite.popupwindow.SelectRecordTypePopupWindow;
import com.velleno.p6slite.popupwindow.TipPopupWindow;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.ReminderManager;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.SimpleDialogShowUtil;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.liveview.ViewControlUtil;
import com.velleno.p6slite.view.playback.CloudOpenViewControl;
import com.velleno.p6slite.view.timelineview.TimeLineView;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.List;

public class PlaybackPortraitView extends BasePlaybackView implements View.OnClickListener {
    /**
     * Mirrors the sound button. It is set from isDefaultBackVoice in updateView and from
     * openSound; a tap only asks the callback for the opposite state and does not flip this value
     * itself.
     */
    private boolean isOpenSound = false;
    private LinearLayout lineSet;
    private TextView tvSdcard;
    private TextView tvObs;
    protected TimeLineView timeLineView;
    private ImageView btnBack;
    private AnimationDrawable animation;
    private RelativeLayout rl_layout;
    private LinearLayout noPlaybackControl;
    private TextView noDataHelp;
    //sound
    private ImageView imgSound;
    //record
    private ImageView imgRecord;
    private LinearLayout linearRecording;
    private ImageView imgRecording;
    private Chronometer tvRecording;
    /**
     * Flipped only inside the img_record permission callback. While true, back asks for
     * confirmation, and seek, play, download, day, type, speed and source changes show the
     * record_ing toast instead.
     */
    private boolean isRecording = false;
    //play
    private ImageView imgPlay;
    //photo
    private ImageView imgTakePicture;
    //download
    private ImageView imgDownload;
    //ObsTips
    private ImageView imgObsTips;
    private LinearLayout cloudOpenLayout;
    private TextView tvCloudOpen;
    private RelativeLayout cloudOpenBgLayout;
    //Select record type
    private LinearLayout rlSelectRecordType;
    /**
     * Current selection handed to SelectRecordTypePopupWindow and replaced by whatever type the
     * user picks there; it starts at 4095.
     */
    private int recordType = 4095;
    //time value list
    private List<TimeValue> timeValueList;
    //Select record date
    private ImageView imgNext;
    private ImageView imgPre;
    private TextView tvDate;
    //计数
    private TextView tvCount;
    //fullscreen
    private LinearLayout llFullScreen;
    private ImageView img1X;
    private ImageView imgFullScreen;
    //截图动画
    private ImageView iv_capture_click;

    //当前录像来源（1 SD卡, 2 云存储）
    public int tag = 2;

    private TextView mDataContent;

    /**
     * Created once in initView and reused for every timeline tap.
     */
    private AiotPlaybackSelectRecordPopupWindow aiotPlaybackSelectRecordPopupWindow;

    /**
     * Created lazily on the first tv_obs tap after setObsStatus. It keeps the status it was built
     * with, so later setObsStatus calls do not reach it.
     */
    private ObsClickFive mObsClickFive;
    private OBS_STATUS mObsStatus;

    /**
     * Only message this handler acts on; showOrHideView posts it 4000 ms after showing the panel.
     */
    private final int TYPE_SHOW_OR_HIDE_VIEW = 1;
    /**
     * Runs on the main looper. If the panel is still shown when the delayed message arrives,
     * showOrHideView flips isViewShow to false and hides llFullScreen, giving an auto-hide.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TYPE_SHOW_OR_HIDE_VIEW) {
                if (isViewShow) {
                    showOrHideView();
                }
            }
        }
    };

    CallServiceDialog callServiceDialog;
    /**
     * Built in initView and used later by the help dialog's upgrade action.
     */
    private CloudUpgradeManager cloudUpgradeManager;

    /**
     * Starts false, so the showOrHideView call at the end of initListener makes the panel visible
     * and schedules its auto-hide.
     */
    private boolean isViewShow = false;

    /**
     * Passes the context and containers straight to BasePlaybackView; view lookup happens later,
     * in initView.
     */
    public PlaybackPortraitView(Context mContext, FrameLayout frameLayout, RelativeLayout rl) {
        super(mContext, frameLayout, rl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.playback_view_portrait;
    }

    @Override
    protected void initView(View view) {
        lineSet = view.findViewById(R.id.liner_set);
        timeLineView = view.findViewById(R.id.timeLineView);
        btnBack = view.findViewById(R.id.btn_back);
        tvSdcard = view.findViewById(R.id.tv_sdcard);
        tvObs = view.findViewById(R.id.tv_obs);
        rl_layout = view.findViewById(R.id.rl_layout);
        tvCount = view.findViewById(R.id.tv_record_count);
        imgSound = view.findViewById(R.id.img_sound);
        imgRecord = view.findViewById(R.id.img_record);
        imgPlay = view.findViewById(R.id.img_play);
        imgTakePicture = view.findViewById(R.id.img_photo);
        imgDownload = view.findViewById(R.id.img_download);
        imgObsTips = view.findViewById(R.id.img_obs_tips);
        cloudOpenLayout = view.findViewById(R.id.linear_buy_obs);
        tvCloudOpen = view.findViewById(R.id.playback_cloud_open);
        cloudOpenBgLayout = view.findViewById(R.id.playback_cloud_bg);
        linearRecording = view.findViewById(R.id.linear_recording);
        imgRecording = view.findViewById(R.id.img_recording);
        tvRecording = view.findViewById(R.id.tv_recording);
        imgNext = view.findViewById(R.id.img_next);
        imgPre = view.findViewById(R.id.img_pre);
        tvDate = view.findViewById(R.id.tv_day);
        rlSelectRecordType = view.findViewById(R.id.rl_select_record_type);
        llFullScreen = view.findViewById(R.id.ll_full_screen);
        img1X = view.findViewById(R.id.img_1x);
        imgFullScreen = view.findViewById(R.id.img_full_screen);
        noPlaybackControl = view.findViewById(R.id.no_playback_control);
        mDataContent = view.findViewById(R.id.tv_data_content);
        noDataHelp = view.findViewById(R.id.tv_data_help);
        iv_capture_click = view.findViewById(R.id.iv_capture_click);

        // The count label starts from the "more records" string formatted with 0 until
        // setTimeLineView supplies real data.
        tvCount.setText(String.format(mContext.getString(R.string.playback_has_more_records), 0));
        // Anchored on lineSet. Picking a record seeks to that record's start time; the popup is
        // dismissed only when a callback exists.
        aiotPlaybackSelectRecordPopupWindow = new AiotPlaybackSelectRecordPopupWindow(mContext, lineSet);
        aiotPlaybackSelectRecordPopupWindow.setCallback(new SelectRecordAdapter.OnSelectRecordCallback() {
            @Override
            public void onSelectRecord(TimeValue timeValue) {
                if (callback != null) {
                    callback.onPlaybackSeek(timeValue.getStartTime());
                    aiotPlaybackSelectRecordPopupWindow.dismissPopupWindow();
                }
            }
        });
        // Syncs sound, date label and speed icon from playbackParam before the cloud helpers are
        // built.
        updateView();

        // The update list is passed only when deviceInfo has a non-empty one; initFirmwareUpdate
        // runs either way.
        cloudUpgradeManager = new CloudUpgradeManager(mContext, playbackParam.did, playbackParam.channel, playbackParam.cmdManager);
        if (playbackParam.deviceInfo != null && playbackParam.deviceInfo.updateList != null && playbackParam.deviceInfo.updateList.size() > 0) {
            cloudUpgradeManager.setList(playbackParam.deviceInfo.updateList);
        }
        cloudUpgradeManager.initFirmwareUpdate();

        // Initialized against the inflated view; no reference is kept after initView returns.
        CloudStoreManager mCloudStoreManager = new CloudStoreManager(mContext, view, playbackParam.did);
        mCloudStoreManager.init();
    }

    /**
     * Copies the sound, date and speed state from playbackParam into the controls; call it again
     * after playbackParam changes from outside.
     */
    public void updateView() {
        isOpenSound = playbackParam.isDefaultBackVoice;
        imgSound.setSelected(playbackParam.isDefaultBackVoice);
        updateDate(playbackParam.startTime);
        updatePlaybackSpeed(playbackParam.playbackSpeed);
    }

    /**
     * Showing today disables and unselects the next-day arrow so it cannot be pressed; any other
     * day enables it and shows the date formatted by TimeUtils.getRecordDate.
     */
    public void updateDate(long date){
        if (TimeUtils.isToday(date)) {
            imgNext.setSelected(false);
            imgNext.setEnabled(false);
            tvDate.setText(playbackParam.mContext.getString(R.string.today));
        } else {
            imgNext.setSelected(true);
            imgNext.setEnabled(true);
            String currentTime = TimeUtils.getRecordDate(date);
            tvDate.setText(currentTime);
        }
    }


    /**
     * Every listed control goes through onClick; the timeline has its own callback below.
     */
    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        tvSdcard.setOnClickListener(this);
        tvObs.setOnClickListener(this);
        imgSound.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgTakePicture.setOnClickListener(this);
        iv_capture_click.setOnClickListener(this);
        imgDownload.setOnClickListener(this);
        imgObsTips.setOnClickListener(this);
        tvCloudOpen.setOnClickListener(this);
        img1X.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgPre.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        rlSelectRecordType.setOnClickListener(this);
        imgFullScreen.setOnClickListener(this);
        noDataHelp.setOnClickListener(this);

        timeLineView.setCallback(new TimeLineView.OnTimeLineViewCallback() {
            @Override
            public void onTimeLineClick(List<TimeValue> mList) {
                // While recording, a tap on the timeline only shows a toast and opens no record
                // list.
                if (isRecording) {
                    showToast(R.string.record_ing);
                } else {
                    // The list popup opens only for a non-empty list and only if it is not already
                    // open; the list is set after show.
                    if (aiotPlaybackSelectRecordPopupWindow != null && mList != null && !mList.isEmpty()) {
                        if (!aiotPlaybackSelectRecordPopupWindow.isShowing()) {
                            aiotPlaybackSelectRecordPopupWindow.show(lineSet);
                            aiotPlaybackSelectRecordPopupWindow.setList(mList);
                        }
                    }
                }
            }

            @Override
            public void onTimeLineSelect(long longProgress) {
                if (callback != null) {
                    // Progress counts down from the right end. Each unit below
                    // TimeLineView.MAX_PROGRESS adds 1000 to startTime, so progress MAX_PROGRESS -
                    // 60 seeks to startTime + 60000, and progress equal to MAX_PROGRESS seeks to
                    // startTime itself.
                    long seekTime = 1000L * (TimeLineView.MAX_PROGRESS - longProgress) + playbackParam.startTime;
                    LogUtils.e("TAG", "progress = " + longProgress + "  seektime " + seekTime + "  " + TimeUtils.formatP6SToString(seekTime));
                    callback.onPlaybackSeek(seekTime);
                }
            }

            @Override
            public boolean onTimeLineMove(boolean isMove) {
                // Returns true to the timeline while recording, after the toast; otherwise it
                // forwards the move flag and returns false.
                if (isRecording){
                    showToast(R.string.record_ing);
                    return true;
                }
                if (callback != null) {
                    callback.onTimeLineMove(isMove);
                }
                return false;
            }
        });
        // First toggle: isViewShow goes from false to true, the fullscreen bar appears and the 4 s
        // auto-hide is queued.
        showOrHideView();
    }

    /**
     * Gives the monitor container a fixed 200 dp height with a 50 dp top margin for the portrait
     * layout.
     */
    @Override
    protected void changeMonitorLayout(RelativeLayout rl_monitor) {
        DisplayMetrics dm = new DisplayMetrics();
        playbackParam.mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_monitor.getLayoutParams();
        layoutParams.height = ScreenUtils.dip2px(mContext, 200);
        layoutParams.topMargin = ScreenUtils.dip2px(mContext, 50);
        rl_monitor.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams rl_layout_param = (RelativeLayout.LayoutParams) rl_layout.getLayoutParams();
        rl_layout_param.height = ScreenUtils.dip2px(mContext, 200);
        rl_layout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Fast double clicks are dropped for every control except tv_obs, so quick repeated tv_obs
        // taps all reach ObsClickFive.
        if (v.getId() != R.id.tv_obs && DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // While recording, the confirm dialog finishes the activity directly; otherwise
            // closing goes through callback.onFinishActivity with 3537.
            case R.id.btn_back:
                if (isRecording) {
                    CustomDialog customDialog = new CustomDialog(playbackParam.mContext);
                    customDialog.setShowContent(false);
                    customDialog.setTitle(playbackParam.mContext.getString(R.string.recording_finished));
                    customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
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
                    customDialog.show();
                } else {
                    if (callback != null) {
                        callback.onFinishActivity(3537);
                    }
                }
                break;

            // Switches to SD card recordings. Nothing happens if SD is already active (tag 1) or a
            // recording is in progress.
            case R.id.tv_sdcard:
                if (tag == 1) {
                    break;
                }
                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }

                // tag is set before the callback check, so the source changes even when no
                // callback is attached.
                tag = 1;
                CommonUtils.getInstance();
                // Static flag that showObsOrSdcardRecord(boolean) reads later to decide which
                // source to highlight.
                CommonUtils.isSdcardSelected = true;
                if (callback != null) {
                    // Only devices for which isAlgorithmDevice2 is true have the cloud prompts
                    // cleared and the buttons restyled here; all devices get onRecordChange(3265).
                    if (DeviceUtils.isAlgorithmDevice2(playbackParam.deviceInfo)) {
                        dismissObsTips();
                        showObsOrSdcardRecord(3265, true);
                    }
                    callback.onRecordChange(3265);

                }
                break;
            // Fullscreen needs a non-empty timeline and no recording in progress; it then asks the
            // callback for orientation 2.
            case R.id.img_full_screen:
                if (timeLineView.getTimeValues() == null || timeLineView.getTimeValues().size() == 0) {
                    break;
                }

                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }
                if (callback != null) {
                    callback.changePortraitOrLand(2);
                }
                break;
            // Recording needs a non-empty timeline and storage permission.
            case R.id.img_record:
                if (timeLineView.getTimeValues() == null || timeLineView.getTimeValues().size() == 0) {
                    break;
                }

                if (callback != null) {
                    // setCanJumpMain(false) is set before the permission request and set back to
                    // true in its result, so it brackets the whole permission flow. mContext must
                    // be a CanBackByBaseActivity for these casts.
                    if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                        ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(false);
                    }

                    PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean isGranted) {
                            ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(true);
                            if (isGranted) {
                                // Stopping within 5000 ms of the last toggle is refused. Example:
                                // started at t, a stop tap at t + 3000 shows the toast, while one
                                // at t + 6000 stops the recording. Only this check reads
                                // lastClickTime, and only while recording.
                                if (isRecording && System.currentTimeMillis() - playbackParam.lastClickTime < 5000) {
                                    showToast(R.string.recording_time_short);
                                    return;
                                }
                                // Toggling happens only at speed 1 or below; at 4x or 8x the tap
                                // does nothing.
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
            // Sends the requested opposite state; the icon changes only when openSound is called
            // back.
            case R.id.img_sound:
                if (timeLineView.getTimeValues() == null || timeLineView.getTimeValues().size() == 0) {
                    break;
                }

                if (callback != null) {
                    callback.isOpenSound(!isOpenSound);
                }
                break;
            // Play or pause is delegated to the callback; playbackStart later sets the button's
            // selected state.
            case R.id.img_play:
                if (timeLineView.getTimeValues() == null || timeLineView.getTimeValues().size() <= 0) {
                    break;
                }

                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }

                if (callback != null) {
                    callback.controlPlay();
                }
                break;
            // Snapshot needs a non-empty timeline and storage permission, with the same
            // setCanJumpMain bracketing as recording; a recording in progress does not block it.
            case R.id.img_photo:
                if (timeLineView.getTimeValues() == null || timeLineView.getTimeValues().size() == 0) {
                    break;
                }

                if (callback != null) {
                    if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                        ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(false);
                    }
                    PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean isGranted) {
                            ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(true);
                            if (isGranted) {
                                callback.takePhoto();
                            }
                        }
                    });
                }
                break;
            // Download is blocked only by recording; the timeline is not checked here.
            case R.id.img_download:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }
                if (callback != null) {
                    callback.downloadRecord();
                }
                break;
            // Both controls open the same cloud page with did and OBS_TYPE 0; request code 999
            // brings the result back to the activity's onActivityResult.
            case R.id.img_obs_tips:
            case R.id.playback_cloud_open:
                Intent intent = new Intent(playbackParam.mContext, ObsOfflineWebviewActivity.class);
                intent.putExtra("did", playbackParam.did);
                intent.putExtra("OBS_TYPE", 0);
                playbackParam.mContext.startActivityForResult(intent, 999);
                break;
            // Switches to cloud recordings. The tap is counted by ObsClickFive before the tag
            // check, so it still counts when cloud is already active.
            case R.id.tv_obs:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }

                if(mObsStatus != null){
                    if(mObsClickFive == null){
                        mObsClickFive = new ObsClickFive(mContext, mObsStatus);
                    }
                    mObsClickFive.clickFive();
                }

                if (tag == 2) {
                    break;
                }
                // Unlike the SD branch, the buttons are restyled for every device, but only when a
                // callback exists.
                tag = 2;

                CommonUtils.getInstance();
                CommonUtils.isSdcardSelected = false;
                if (callback != null) {
                    dismissSdcardTips();
                    showObsOrSdcardRecord(3266, true);
                    callback.onRecordChange(3266);
                }
                break;
            // Speed cycles 1 → 4 → 8 → 1; any other value resets to 1. Example: at speed 8 a tap
            // sets 1 and shows the 1x icon.
            case R.id.img_1x:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }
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
            case R.id.tv_data_help:
                showNoDataHelpDialog();
                break;
            // Moves one day forward. Start, end and endRecordTime each shift by a day, while
            // startRecordTime is recomputed from the new startTime through getRecordTime.
            // updateDate then disables the next arrow if the new day is today.
            case R.id.img_next:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }
                playbackParam.startTime = TimeUtils.getNextDayTime(playbackParam.startTime);
                playbackParam.endTime = TimeUtils.getNextDayTime(playbackParam.endTime);

                playbackParam.startRecordTime = TimeUtils.getRecordTime(playbackParam.startTime);
                playbackParam.endRecordTime = TimeUtils.getNextDayTime(playbackParam.endRecordTime);
                updateDate(playbackParam.startTime);
                if (callback != null) {
                    callback.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                }
                break;
            // Mirror of img_next: the same three values shift back a day and startRecordTime is
            // recomputed from the new startTime.
            case R.id.img_pre:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }
                playbackParam.startTime = TimeUtils.getPreDayTime(playbackParam.startTime);
                playbackParam.endTime = TimeUtils.getPreDayTime(playbackParam.endTime);

                playbackParam.startRecordTime = TimeUtils.getRecordTime(playbackParam.startTime);
                playbackParam.endRecordTime = TimeUtils.getPreDayTime(playbackParam.endRecordTime);

                updateDate(playbackParam.startTime);
                if (callback != null) {
                    callback.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);
                }
                break;
            case R.id.tv_day:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }
                showSelectTimeDialog();
                break;
            case R.id.rl_select_record_type:
                if (isRecording) {
                    showToast(R.string.record_ing);
                    break;
                }
                showSelectTypeDialog();
                break;
            // Tapping the snapshot thumbnail hides it at once and hands off to the callback.
            case R.id.iv_capture_click:
                iv_capture_click.setVisibility(View.GONE);
                if (callback != null) {
                    callback.takePhotoClick();
                }
                break;
        }
    }

    /**
     * Only 1 and 4 have their own icons; every other speed shows the 8x icon, so a speed of 2
     * would display as 8x.
     */
    public void updatePlaybackSpeed(int playbackSpeed) {
        if (playbackSpeed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_1x_land));
        } else if (playbackSpeed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_4x_land));
        } else {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_8x_land));
        }
    }

    /**
     * 选择录像类型弹窗
     */
    private void showSelectTypeDialog() {
        // A new popup is built on each open with the current recordType and timeValueList, and
        // shown anchored on lineSet.
        SelectRecordTypePopupWindow popupWindow = new SelectRecordTypePopupWindow(playbackParam.mContext, tvSdcard, recordType, timeValueList);
        popupWindow.setCallback(new SelectRecordTypePopupWindow.OnSelectRecordTypeCallback() {
            @Override
            public void onSelect(int type) {
                // recordType is stored before the callback check, so the next popup opens with
                // this choice even when no callback is attached.
                recordType = type;
                LogUtils.e("TAG", " TYPE = " + type);
                if (callback != null) {
                    callback.selectRecordType(type);
                }
            }
        });
        popupWindow.show(lineSet);
    }

    /**
     * 选择时间
     */
    private AiotPlaybackSelectTimePopupWindow popupWindow;

    /**
     * Opens a date picker seeded with startTime. A month change asks the callback for that month's
     * record days, and the reply comes back through updateCalendarView.
     */
    private void showSelectTimeDialog() {
        popupWindow = new AiotPlaybackSelectTimePopupWindow(playbackParam.mContext, tvSdcard, playbackParam.startTime);
        popupWindow.setCallback(new AiotPlaybackSelectTimePopupWindow.OnSelectTimeCallback() {
            @Override
            public void changeMonth(int year, int month) {
                if (callback != null) {
                    callback.getRecordInfoByMonth(year, month);
                }
            }

            @Override
            public void onSelectTime(long time) {
                LogUtils.e("TAG", "time = " + time);
                if (callback != null) {
                    // The day range becomes the chosen day's bounds, while playback starts at the
                    // exact chosen time and runs to the day's end. Nothing changes when the
                    // callback is null.
                    playbackParam.startTime = TimeUtils.getDailyStartTime(time);
                    playbackParam.endTime = TimeUtils.getDailyEndTime(time);

                    playbackParam.startRecordTime = time;
                    playbackParam.endRecordTime = playbackParam.endTime;
                    updateDate(time);

                    callback.selectTime(playbackParam.startTime, playbackParam.endTime, playbackParam.startRecordTime, playbackParam.endRecordTime);

                }
            }
        });
        popupWindow.show();
    }

    /**
     * Does nothing until the date popup has been opened at least once.
     */
    public void updateCalendarView(int year, int month, List<Integer> recordList) {
        if (popupWindow != null) {
            popupWindow.updateCalendarView(year, month, recordList);
        }
    }

    /**
     * 切换到云存储录像
     */
    public void changeObsStatusByWeb() {
        if (tag == 2) {
            return;
        }
        tag = 2;
        if (callback != null) {
            dismissSdcardTips();
            showObsOrSdcardRecord(3266, true);
            callback.onRecordChange(3266);
        }
    }

    /**
     * @param status 是否显示obs提示弹窗
     */
    public void showObsOrSdcardRecord(boolean status) {
        // A cloud device without TF status, or any server status other than 1, shows cloud only
        // and returns before the tip popup.
        if ((playbackParam.deviceInfo.isCloudDevice() && !playbackParam.deviceInfo.isCloudDeviceTFStatus())
                || (playbackParam.deviceInfo.getServerStatus() != 1)) {
            tag = 2;
            tvObs.setVisibility(View.VISIBLE);
            tvObs.setTextColor(mContext.getResources().getColor(R.color.white));
            tvSdcard.setVisibility(View.GONE);
            rlSelectRecordType.setVisibility(View.VISIBLE);
            return;
        }

        // When FList allows cloud playback, both buttons show and the static SD flag decides which
        // one is highlighted and what tag becomes; otherwise only the SD button shows.
        if (FList.getInstance().enableShowCloudPlayback(playbackParam.deviceInfo)) {
            tvSdcard.setVisibility(View.VISIBLE);
            tvObs.setVisibility(View.VISIBLE);
            CommonUtils.getInstance();
            if(CommonUtils.isSdcardSelected){
                tag = 1;
                tvSdcard.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
                tvObs.setTextColor(mContext.getResources().getColor(R.color.white));
            }else {
                tag = 2;
                tvObs.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
                tvSdcard.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            rlSelectRecordType.setVisibility(View.VISIBLE);
        } else {
            tag = 1;
            tvSdcard.setVisibility(View.VISIBLE);
            tvSdcard.setTextColor(mContext.getResources().getColor(R.color.white));
            tvObs.setVisibility(View.GONE);
            rlSelectRecordType.setVisibility(View.VISIBLE);
        }
        // Reached only in the two-button and SD-only cases.
        showTipPopupWindow(status);
    }

    /**
     * The tip shows only for a host device whose reminder is due and when the caller asks for it.
     * updateReminderRecord runs right after, so ReminderManager can decide when the reminder is
     * next due.
     */
    public void showTipPopupWindow(boolean statusByBack) {
        //如果是主机，显示一轮obs提示
        if (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) &&
                ReminderManager.shouldShowReminder(mContext, playbackParam.did) &&
                statusByBack) {
            new TipPopupWindow(mContext, tvSdcard).show();
            ReminderManager.updateReminderRecord(mContext, playbackParam.did);
        }
    }

    /**
     * 获取obs offline状态显示sdcard还是obs
     */
    public void showObsOrSdcardRecord(int mRecordType, boolean status) {
        // With status true both buttons show: 3266 highlights cloud and keeps the type selector,
        // and any other code highlights SD and hides the cloud prompts and type selector.
        if (status) {
            tvSdcard.setVisibility(View.VISIBLE);
            tvObs.setVisibility(View.VISIBLE);

            if (mRecordType == 3266) {
                tag = 2;
                tvObs.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
                tvSdcard.setTextColor(mContext.getResources().getColor(R.color.white));
                rlSelectRecordType.setVisibility(View.VISIBLE);
            } else {
                tag = 1;
                tvSdcard.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
                tvObs.setTextColor(mContext.getResources().getColor(R.color.white));
                imgObsTips.setVisibility(View.GONE);
                cloudOpenLayout.setVisibility(View.GONE);
                rlSelectRecordType.setVisibility(View.GONE);
            }
        } else {
            // With status false a single source shows: cloud for dual-OBS or cloud-only devices,
            // otherwise SD card.
            if (playbackParam.isDualObs || (playbackParam.deviceInfo.isCloudDevice() && !playbackParam.deviceInfo.isCloudDeviceTFStatus())) {
                tag = 2;
                tvObs.setTextColor(mContext.getResources().getColor(R.color.white));
                tvSdcard.setVisibility(View.GONE);
                rlSelectRecordType.setVisibility(View.VISIBLE);
            } else {
                tag = 1;
                tvSdcard.setTextColor(mContext.getResources().getColor(R.color.white));
                tvSdcard.setVisibility(View.VISIBLE);
                tvObs.setVisibility(View.GONE);
                imgObsTips.setVisibility(View.GONE);
                cloudOpenLayout.setVisibility(View.GONE);
                rlSelectRecordType.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the UI thread. It clears the timeline, count and fullscreen bar, then shows the
     * drawable prompt or falls back to the no-video text.
     */
    public void showObsTips(Drawable drawable) {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissSdcardTips();
                tvCount.setText("");
                timeLineView.setTimeValues(null);
                llFullScreen.setVisibility(View.GONE);
                imgPlay.setSelected(false);
                // Java precedence reads this as host OR (guest AND playback right), all required
                // together with a non-null drawable and deviceInfo.
                if (drawable != null && playbackParam.deviceInfo != null && (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) || DeviceUtils.isGuest(playbackParam.deviceInfo.attr3) && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2()))) {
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

    public void showObsTips(int result) {
        // When buying cloud in playback is not enabled, any result is forced to 0, which also
        // brings up the no-video text below.
        if (!DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
            result = 0;
        }

        final int finalResult = result;
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissSdcardTips();
                tvCount.setText("");
                timeLineView.setTimeValues(null);
                llFullScreen.setVisibility(View.GONE);
                imgPlay.setSelected(false);
                // The cloud-open layout is driven by the result code; only result 0 also shows the
                // no-video text.
                CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, finalResult);

                if (finalResult == 0) {
                    mDataContent.setVisibility(View.VISIBLE);
                    mDataContent.setText(playbackParam.mContext.getString(R.string.playback_sd_no_video));
                    ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 2);
                }
            }
        });
    }

    /**
     * Resets the cloud-open layout with code 0 and puts the no-data view in state 1.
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

    public void showSdcardTips(String str) {
        // The insert-SD message on a device that supports cloud and allows buying it goes to
        // showCloudWhenNoSD instead of being shown as text.
        if (!TextUtils.isEmpty(str) &&
                str.equals(mContext.getResources().getString(R.string.pls_insert_sd)) &&
                DeviceUtils.getSupportCloud(playbackParam.deviceInfo) &&
                DeviceUtils.enableBuyCloudInPlayback(playbackParam.deviceInfo)) {
            showCloudWhenNoSD();
            return;
        }
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvCount.setText("");
                timeLineView.setTimeValues(null);
                // dismissObsTips posts its own UI-thread runnable, so its changes land after this
                // block.
                dismissObsTips();
                llFullScreen.setVisibility(View.GONE);
                mDataContent.setVisibility(View.VISIBLE);
                mDataContent.setText(str);
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
            }
        });
    }

    /**
     * Asks ObsStatusManager for the device's cloud status and chooses between the cloud-open
     * prompt and the insert-SD text.
     */
    private void showCloudWhenNoSD() {
        SharedPreferences mGet = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The user id is stored under the stored username plus "_userId"; for a stored username U
        // the key is "U_userId", and -1 is used when the id is missing.
        long userId = mGet.getLong(mGet.getString("username", "") + "_userId", -1);
        ObsStatusManager mObsStatusManager = new ObsStatusManager(userId, playbackParam.deviceInfo.getDid(), "", Integer.parseInt("1"));
        mObsStatusManager.getObsStatus(playbackParam.deviceInfo.deviceId, new ObsStatusCallback() {
            @Override
            public void onResult(int status) {
                playbackParam.mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 or 3 shows the cloud-open layout with code 4; any other status
                        // shows the insert-SD text with no-data state 3.
                        if (1 == status || 3 == status) {
                            CloudOpenViewControl.showNoDataView(mContext, cloudOpenLayout, 4);
                        } else {
                            tvCount.setText("");
                            timeLineView.setTimeValues(null);
                            dismissObsTips();
                            llFullScreen.setVisibility(View.GONE);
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
     * Also hides the speed button; setTimeLineView shows it again only for SD playback with speed
     * support.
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
     * Toggles the fullscreen bar. Showing queues an auto-hide 4000 ms later, and hiding removes
     * any queued message, so a manual hide cancels the pending one.
     */
    public void showOrHideView() {
        isViewShow = !isViewShow;
        if (isViewShow) {
            llFullScreen.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4 * 1000);
        } else {
            mHandler.removeMessages(TYPE_SHOW_OR_HIDE_VIEW);
            llFullScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the red-dot animation and a chronometer while recording. Hiding stops them, resets the
     * animation to frame 0 and restores the idle icon.
     */
    private void showOrHideRecording(boolean isShow) {
        if (isShow) {
            linearRecording.setVisibility(View.VISIBLE);
            imgRecording.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) imgRecording.getDrawable();
            animation.start();
            //设置当前时间
            tvRecording.setBase(SystemClock.elapsedRealtime());
            //时分秒
            int hour = (int) ((SystemClock.elapsedRealtime() - tvRecording.getBase()) / 1000 / 60);
            tvRecording.setFormat("0" + hour + ":%s");
            tvRecording.start();
            // 也可以调用tvRecording.stop()停止计时
        } else {
            linearRecording.setVisibility(View.GONE);
            if (animation != null && animation.isRunning()) {
                animation.stop();
                animation.selectDrawable(0);
            }
            imgRecording.setImageResource(R.drawable.liveview_recording_sel_record);
            tvRecording.stop();
        }
    }

    /**
     * Posts to the UI thread; only isPlaying is used, and it sets the play button's selected
     * state.
     */
    public void playbackStart(int result, boolean isPlaying) {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgPlay.setSelected(isPlaying);
            }
        });
    }

    /**
     * Lays a full-size copy of the snapshot over rl_layout, shrinks it toward the bottom-left
     * corner, and shows a thumbnail one fifth of the layout's size. Example: a 1080 × 600 px
     * layout gives a 216 × 120 px thumbnail. The measured size is 0 before the first layout pass.
     */
    public void takePictureSuccess(Bitmap bitmap) {
        iv_capture_click.setVisibility(View.VISIBLE);
        int width = rl_layout.getMeasuredWidth();
        int height = rl_layout.getMeasuredHeight();
        // Despite the name, this is 1 dp converted to pixels, used as padding around the overlay
        // image.
        final int dip100 = PublicFunction.dip2px(MyApplication.app, 1);
        final ImageView iv = new ImageView(playbackParam.mContext);
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(ll);
        iv.setImageBitmap(bitmap);
        iv.setPadding(dip100, dip100, dip100, dip100);
        rl_layout.addView(iv);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 5, height / 5);
        iv_capture_click.setLayoutParams(params);
        setAnim(iv);

        // The photo button stays disabled until the delayed runnable removes the overlay and hides
        // the thumbnail 3000 ms later.
        imgTakePicture.setEnabled(false);
        playbackParam.cmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_capture_click.setVisibility(View.GONE);
                rl_layout.removeView(iv);
                imgTakePicture.setEnabled(true);
            }
        }, 3 * 1000);
    }

    /**
     * Scales from full size to 20 % around the view's left edge (x 0) and bottom edge (y 1) over
     * 1000 ms; fillAfter keeps the shrunken size once it ends.
     */
    private void setAnim(final View iv) {
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.2f, 1, 0.2f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        set.addAnimation(scaleAnimation);
        set.setDuration(1000);
        set.setFillAfter(true);
        iv.setAnimation(set);
    }

    /**
     * Callback for the sound request made in onClick; updates both the flag and the icon.
     */
    public void openSound(boolean isOpenSound) {
        this.isOpenSound = isOpenSound;
        imgSound.setSelected(this.isOpenSound);
    }

    /**
     * Moves the timeline's current position; does nothing before the timeline is bound.
     */
    public void setCurTimeLineView(long percent) {
        if (timeLineView != null) {
            timeLineView.setCurShowProgress(percent);
        }
    }

    /**
     * Applies a new record list. An empty or null list clears the count and shows no-data state 2
     * for cloud or 3 for SD card.
     */
    public void setTimeLineView(List<TimeValue> timeValues) {
        this.timeValueList = timeValues;
        if (timeValues == null || timeValues.isEmpty()) {
            llFullScreen.setVisibility(View.GONE);
            timeLineView.setTimeValues(timeValues);
            tvCount.setText("");
            if (playbackParam.isObsPlayback) {
                showNoData(2);
            } else {
                showNoData(3);
            }
            return;
        }
        llFullScreen.setVisibility(View.VISIBLE);
        // The speed button is hidden first and shown again only for SD playback when devCap
        // reports speed support; cloud playback never shows it.
        img1X.setVisibility(View.GONE);
        tvCount.setTextColor(playbackParam.mContext.getResources().getColor(R.color.color_playback_tips));
        if (playbackParam.isObsPlayback) {
            dismissObsTips();
            String timeValueString = TimeLineUtils.getTimeValueString(playbackParam.mContext,
                    3266, timeValues, playbackParam.type);
            // Any filter type other than 4095 draws the count in the highlight color.
            if (playbackParam.type != 4095) {
                tvCount.setTextColor(playbackParam.mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
            }
            tvCount.setText(timeValueString);
        } else {
            if (playbackParam.devCap != null && playbackParam.devCap.playbackSpeedSupport) {
                img1X.setVisibility(View.VISIBLE);
            } else {
                img1X.setVisibility(View.GONE);
            }
            String timeValueString = TimeLineUtils.getTimeValueString(playbackParam.mContext,
                    3265, timeValues, playbackParam.type);
            tvCount.setText(timeValueString);
        }
        timeLineView.setTimeValues(timeValues);
        // State 1 accompanies a non-empty list.
        showNoData(1);
    }

    /**
     * States used in this class: 1 with data shown, 2 for empty cloud, 3 for empty SD.
     */
    public void showNoData(int result) {
        ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, result);
    }

    /**
     * 离线帮助弹窗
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
     * Opens ProblemFeedbackWebActivity for the current device; no dialog or call is made here.
     */
    private void showCallDialog() {
        ProblemFeedbackWebActivity.start(mContext, playbackParam.deviceInfo);
    }

    /**
     * Returns true when call permission is already held. Otherwise it starts the request and
     * returns false; on the result it dismisses callServiceDialog and dials only if permission was
     * granted. mContext must be a FragmentActivity.
     */
    private boolean startCheckCallPermission() {
        if (PermissionUtils.hasCallPhonePermission((FragmentActivity) mContext)) {
            return true;
        }
        PermissionUtils.checkCallPhonePermission((FragmentActivity) mContext, isGranted -> {
            callServiceDialog.dismissDialog();
            if (isGranted) {
                callPhone();
            }
        });
        return false;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user must start the call.
     */
    private void callPhone() {
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:5550100"));
        playbackParam.mContext.startActivity(intent);
    }

    /**
     * Forwards the pinch scale to the timeline; does nothing before it is bound.
     */
    public void setScale(float scale) {
        if (timeLineView != null) {
            timeLineView.setScale(scale);
        }
    }

    /**
     * True when the touch is at or below the Y that UIUtils.getY reports for lineSet. Example:
     * with lineSet at 900, a touch at 950 returns true and one at 850 returns false.
     */
    public boolean canScaleTimeLine(MotionEvent event) {
        return !(event.getY() < UIUtils.getY(lineSet));
    }

    /**
     * Only read when ObsClickFive is first created on a tv_obs tap.
     */
    public void setObsStatus(OBS_STATUS mStatus){
        this.mObsStatus = mStatus;
    }
}
