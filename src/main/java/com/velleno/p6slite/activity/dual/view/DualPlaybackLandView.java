/*
 * Drives the landscape playback overlay by binding the controls, passing taps and timeline seeks
 * to the shared callback, and showing or auto-hiding the control bars. A main-thread Handler hides
 * the bars once they have been shown for 4 seconds with no newer reset of the time field and no
 * finger on the timeline. showView, showOrHideView, changeMonitorLayout and onPlaybackSeekSuccess
 * each restart that countdown. setTimeLineView chooses between the no-data view and the timeline,
 * and decides whether the speed button shows. Outside playback state arrives through
 * playbackStart, openSound and setCurTimeLineView.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.playback.BasePlaybackView;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZFTimeLineView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;

import java.util.List;

public class DualPlaybackLandView extends BasePlaybackView implements View.OnClickListener {

    protected LinearLayout noPlaybackControl;
    protected TextView mDataContent;
    protected TextView noDataHelp;
    protected ImageView btnBack;
    protected ImageView imgSound;
    protected ImageView imgPlay;
    protected ImageView img1X;
    protected ImageView imgPhoto;
    protected ZFTimeLineView timeLineView;
    protected TextView tvTime;
    protected RelativeLayout rlAll;
    protected RelativeLayout rl_layout;
    /**
     * True while the control bars are shown; the constructor starts it as true and showOrHideView
     * flips it.
     */
    protected boolean isShowView;
    /**
     * Time in milliseconds when the auto-hide countdown was last restarted; the handler hides the
     * bars only once at least 4000 ms have passed since this value.
     */
    private long time = 0;
    /**
     * Holds the sound state last reported to this view; a sound tap asks the callback for the
     * opposite value and leaves the icon unchanged.
     */
    private boolean isOpenSound = false;
    private final int TYPE_SHOW_OR_HIDE_VIEW = 1;

    /**
     * Several delayed messages can be pending at once, so the elapsed-time check lets only the one
     * from the latest restart act. If the bars are shown at t=0 and a seek succeeds at t=3000, the
     * message at t=4000 sees 1000 ms and does nothing, while the one at t=7000 sees 4000 ms and
     * hides the bars.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TYPE_SHOW_OR_HIDE_VIEW) {
                // Hiding is skipped while the timeline is being dragged, and no new message is
                // posted here, so the bars stay up until another restart or toggle.
                if (isShowView && !timeLineView.getIsTouching()
                       && System.currentTimeMillis() - time >= 4000) {
                    showOrHideView();
                }
            }
        }
    };

    public DualPlaybackLandView(Context mContext, FrameLayout parentLayout, RelativeLayout monitorLayout) {
        super(mContext, parentLayout, monitorLayout);
        isShowView = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dual_playback_view_land;
    }

    @Override
    protected void initView(View view) {
        noPlaybackControl = view.findViewById(R.id.no_playback_control);
        mDataContent = view.findViewById(R.id.tv_data_content);
        noDataHelp = view.findViewById(R.id.tv_data_help);
        btnBack = view.findViewById(R.id.btn_back);
        imgSound = view.findViewById(R.id.img_sound);
        imgPlay = view.findViewById(R.id.img_play);
        img1X = view.findViewById(R.id.img_1x);
        imgPhoto = view.findViewById(R.id.img_photo);
        timeLineView = view.findViewById(R.id.time_line_view);
        tvTime = view.findViewById(R.id.tv_time);
        rlAll = view.findViewById(R.id.rl_all_view);
        rl_layout = view.findViewById(R.id.rl_layout);

        // Sound state is synced from the playback defaults only after the views are bound, because
        // updateView uses imgSound.
        updateView();
    }

    public void updateView() {
        isOpenSound = playbackParam.isDefaultBackVoice;
        imgSound.setSelected(playbackParam.isDefaultBackVoice);
    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgSound.setOnClickListener(this);
        img1X.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        timeLineView.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long time, boolean isScroll) {
                // Updates that report isScroll as true are not sent as seeks, so only non-scroll
                // positions reach onPlaybackSeek.
                if (!isScroll && callback != null) {
                    callback.onPlaybackSeek(time);
                }
            }

            @Override
            public void setVisibility(boolean isVisibility, String time) {
                updateTime(isVisibility, time);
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
     * Sets the time text and passes isVisibility unchanged to the callback, so it knows whether
     * the timeline label is showing.
     */
    protected void updateTime(boolean isVisibility, String time) {
        tvTime.setText(time);
        if (callback != null) {
            callback.onTimeLineMove(isVisibility);
        }
    }

    public void showView() {
        // With no recordings on the timeline the bars are left alone, which keeps the empty-case
        // layout from setTimeLineView in place.
        if (timeLineView.isEmpty())
            return;

        isShowView = true;
        rlAll.setVisibility(View.VISIBLE);
        rl_layout.setVisibility(View.VISIBLE);
        time = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4000);
    }

    /**
     * The handler calls this only while the bars are shown, so an auto-hide always turns them off.
     * Each show restarts the 4-second countdown.
     */
    public void showOrHideView() {
        if (timeLineView.isEmpty())
            return;

        isShowView = !isShowView;

        if (isShowView) {
            rlAll.setVisibility(View.VISIBLE);
            rl_layout.setVisibility(View.VISIBLE);
            time = System.currentTimeMillis();
            mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4000);
        } else {
            rlAll.setVisibility(View.GONE);
            rl_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout monitorLayout) {
        // In landscape the monitor takes the full parent height with no top or bottom margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monitorLayout.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.topMargin = 0;
        params.bottomMargin = 0;
        monitorLayout.setLayoutParams(params);

        // With recordings the bars start visible and are scheduled to hide; without them rlAll
        // stays visible and rl_layout is hidden.
        if (!timeLineView.isEmpty()) {
            time = System.currentTimeMillis();
            mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4000);
        } else {
            rlAll.setVisibility(View.VISIBLE);
            rl_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped whenever DoubleClickAble reports a fast double click, so a quick second
        // tap has no effect.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                if (callback != null) {
                    callback.changePortraitOrLand(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.img_sound:
                if (callback != null) {
                    callback.isOpenSound(!isOpenSound);
                }
                break;
            case R.id.img_play:
                if (callback != null) {
                    callback.controlPlay();
                }
                break;
            case R.id.img_1x:
                // Speed can't change during recording: a toast is shown and the return leaves
                // onClick before any speed change.
                if (playbackParam.isRecording) {
                    showToast(R.string.record_ing);
                    return;
                }
                    // These three device types cycle 1x to 4x and back to 1x; all other devices
                    // cycle 1x, 4x, 8x and then 1x. Any current value other than 1 or 4 resets to
                    // 1.
                    if (DeviceUtils.isXT5HDevice(playbackParam.deviceInfo) ||
                            DeviceUtils.isXS5HDevice(playbackParam.deviceInfo) ||
                            DeviceUtils.isX25HDevice(playbackParam.deviceInfo)) {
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

                // The icon is updated here before the callback is told, so it shows the new speed
                // even when no callback is set.
                updatePlaybackSpeed(playbackParam.playbackSpeed);
                if (callback != null) {
                    callback.setPlaybackSpeed(playbackParam.playbackSpeed);
                }
                break;
            case R.id.img_photo:
                if (callback != null) {
                    // While the storage permission flow runs, jumping to the main screen and
                    // closing playback are both blocked. The result callback restores both, then
                    // takes the photo only if permission was granted.
                    if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                        ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(false);
                        if (playbackParam != null) {
                            playbackParam.isNeedClose = false;
                        }
                    }
                    PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (playbackParam != null) {
                                playbackParam.isNeedClose = true;
                            }
                            ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(true);
                            if (result) {
                                callback.takePhoto();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Any speed other than 1 or 4 shows the 8x icon.
     */
    public void updatePlaybackSpeed(int playbackSpeed) {
        if (playbackSpeed == 1) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_1x));
        } else if (playbackSpeed == 4) {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_4x));
        } else {
            img1X.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hf_sm_land_8x));
        }
    }

    public void playbackStart(int playbackSpeed, boolean isSuccess) {
        // The play icon update is posted to the UI thread so callers on other threads can use
        // this; selected means playback started successfully.
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgPlay.setSelected(isSuccess);
            }
        });
    }

    /**
     * Receives the sound state actually applied, keeping isOpenSound and the icon in step for the
     * next tap.
     */
    public void openSound(boolean isOpen) {
        isOpenSound = isOpen;
        imgSound.setSelected(isOpen);
    }

    /**
     * Both views are null-checked, so this can run before initView has bound them.
     */
    public void setCurTimeLineView(long time) {
        if (tvTime != null) {
            tvTime.setText(TimeUtils.formatDualTime(time));
        }
        if (timeLineView != null) {
            timeLineView.setValue(time);
        }
    }

    public void setTimeLineView(List<RemoteFile> list) {
        long currentTimeValue = System.currentTimeMillis();

        // A null or empty list still goes to the timeline. The timeline, time label and rl_layout
        // are then hidden, and the no-data view is shown in mode 3.
        if (list == null || list.isEmpty()) {
            timeLineView.setCalstuff(currentTimeValue, list, playbackParam.startRecordTime,
                    playbackParam.endRecordTime);
            timeLineView.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            rl_layout.setVisibility(View.GONE);
            ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
        } else {
            // The speed button starts hidden and is shown again only when all of these hold:
            // playback is not obs, the device capabilities report speed support, and the device is
            // not AOV. For the XT5H, XS5H and X25H types, isSupportAOVPopWindow must also be 1.
            img1X.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);
            timeLineView.setVisibility(View.VISIBLE);

            if (!playbackParam.isObsPlayback) {
                // Recordings exist, so any SD card tip set by showSdcardTips is cleared.
                dismissSdcardTips();

                if (playbackParam.devCap != null && playbackParam.devCap.playbackSpeedSupport) {
                    if (!DeviceUtils.isAOV(playbackParam.deviceInfo)) {
                        img1X.setVisibility(View.VISIBLE);

                        if (DeviceUtils.isXT5HDevice(playbackParam.deviceInfo) ||
                                DeviceUtils.isXS5HDevice(playbackParam.deviceInfo) ||
                                DeviceUtils.isX25HDevice(playbackParam.deviceInfo)) {
                            if (playbackParam.isSupportAOVPopWindow == 1) {
                                img1X.setVisibility(View.VISIBLE);
                            } else {
                                img1X.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        img1X.setVisibility(View.GONE);
                    }
                } else {
                    img1X.setVisibility(View.GONE);
                }
            }

            timeLineView.setCalstuff(currentTimeValue, list, playbackParam.startRecordTime,
                    playbackParam.endRecordTime);
        }
    }

    public boolean isTouching() {
        return timeLineView.getIsTouching();
    }

    public void showSdcardTips(String text) {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDataContent.setVisibility(View.VISIBLE);
                mDataContent.setText(text);
                // Uses mode 3, the same as the empty-list case; dismissSdcardTips switches back
                // with mode 1.
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
            }
        });
    }

    public void dismissSdcardTips() {
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDataContent.setVisibility(View.GONE);
                ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 1);
            }
        });
    }

    /**
     * A finished seek restarts the countdown, so the bars stay up for at least 4 more seconds.
     */
    public void onPlaybackSeekSuccess() {
        time = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4000);
    }

    public void setTimeLineLowPower(boolean isLowPower) {
        timeLineView.setLowPower(isLowPower);
    }

    public void closeSound() {
        // The default is changed before updateView runs, so isOpenSound and the icon both read
        // false.
        playbackParam.isDefaultBackVoice = false;
        updateView();
    }
}
