/*
 * Landscape cloud playback overlay: it binds the back, sound, play and photo controls and a
 * ZFTimeLineView, forwards taps and timeline seeks to callback, and shows or hides the overlay
 * depending on whether timeline data is loaded. Timeline data arrives through setTimeLineView or
 * setTimeLineView1, which also switch the no-data views through ViewControlUtil. Shown controls
 * hide by themselves: each show or successful seek stamps time and posts a delayed message to a
 * main-looper handler, which hides the controls only if four seconds have passed since the latest
 * stamp and the timeline is not being touched.
 */
package com.velleno.p6slite.activity.dual.view;

import android.content.Context;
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
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZFTimeLineView;
import com.velleno.p6slite.view.liveview.ViewControlUtil;

import java.util.List;

public class DualCloudPlaybackLandView extends BasePlaybackView implements View.OnClickListener {

    protected ImageView btnBack, imgSound, imgPlay, imgPhoto;
    private ZFTimeLineView timeLineView;

    private LinearLayout noPlaybackControl;
    private TextView tvTime, mDataContent, noDataHelp;
    /**
     * Mirrors the sound state so a tap can ask callback for the opposite; kept in step by
     * updateView and openSound.
     */
    private boolean isOpenSound = false;
    /**
     * Starts true because the overlay is visible when created; toggled by showOrHideView and read
     * by the auto-hide handler.
     */
    private boolean isShowView = true;
    private final int TYPE_SHOW_OR_HIDE_VIEW = 1;
    private RelativeLayout rlAll, rl_layout;

    public DualCloudPlaybackLandView(Context mContext, FrameLayout frmTime, RelativeLayout rlTimeLine) {
        super(mContext, frmTime, rlTimeLine);
    }

    @Override
    protected void initView(View rootView) {

        noPlaybackControl = rootView.findViewById(R.id.no_playback_control);
        mDataContent = rootView.findViewById(R.id.tv_data_content);
        noDataHelp = rootView.findViewById(R.id.tv_data_help);

        btnBack = rootView.findViewById(R.id.btn_back);
        imgSound = rootView.findViewById(R.id.img_sound);
        imgPlay = rootView.findViewById(R.id.img_play);
        imgPhoto = rootView.findViewById(R.id.img_photo);
        timeLineView = rootView.findViewById(R.id.time_line_view);
        tvTime = rootView.findViewById(R.id.tv_time);

        rlAll = rootView.findViewById(R.id.rl_all_view);
        rl_layout = rootView.findViewById(R.id.rl_layout);

        updateView();
    }

    public void updateView() {
        // Reads the default from playbackParam, so closeSound changes playbackParam first and then
        // calls this.
        isOpenSound = playbackParam.isDefaultBackVoice;
        imgSound.setSelected(playbackParam.isDefaultBackVoice);
    }


    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgSound.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        timeLineView.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {

            @Override
            public void removeCallback() {

            }

            @Override
            public void addCallback() {
            }

            @Override
            public void updatePlay(long value, boolean navigation) {
                // Seeks are forwarded only when navigation is false, so navigation moves of the
                // timeline never trigger a playback seek.
                if (!navigation && DualCloudPlaybackLandView.this.callback != null) {
                    callback.onPlaybackSeek(value);
                }
            }

            @Override
            public void setVisibility(boolean isVisibility, String s) {
                // Echoes the timeline's time text while it moves and passes the visibility flag on
                // to callback.
                tvTime.setText(s);
                if (callback != null) {
                    callback.onTimeLineMove(isVisibility);
                }
            }
        });
    }

    public void showView() {
        // With an empty timeline neither the flag nor the visibility changes, and no hide timer is
        // posted.
        if (timeLineView.isEmpty()) {
            return;
        }
        isShowView = true;
        rlAll.setVisibility(View.VISIBLE);
        rl_layout.setVisibility(View.VISIBLE);
        time = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4 * 1000L);
    }

    public void showOrHideView() {
        if (timeLineView.isEmpty()) {
            return;
        }
        // Hiding does not cancel pending messages; the handler ignores them because isShowView is
        // then false.
        isShowView = !isShowView;
        if (isShowView) {
            rlAll.setVisibility(View.VISIBLE);
            rl_layout.setVisibility(View.VISIBLE);
            time = System.currentTimeMillis();
            mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4 * 1000L);
        } else {
            rlAll.setVisibility(View.GONE);
            rl_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout rlMonitor) {
        // Stretches the monitor to full height with no top margin; the cast requires its layout
        // params to be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlMonitor.getLayoutParams();
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        rlMonitor.setLayoutParams(lp);
        //有时间轴数据
        if (!timeLineView.isEmpty()) {
            // With timeline data the controls start on the auto-hide timer; without it the top
            // part stays visible and the bottom layout is hidden.
            time = System.currentTimeMillis();
            mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4 * 1000L);
        } else {
            //无时间轴数据
            rlAll.setVisibility(View.VISIBLE);
            rl_layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:  //返回
                if (callback != null) {
                    callback.changePortraitOrLand(1);
                }
                break;
            case R.id.img_sound:  //切换声音
                if (callback != null) {
                    callback.isOpenSound(!isOpenSound);
                }
                break;
            case R.id.img_play:  //回放暂停按钮
                if (callback != null) {
                    callback.controlPlay();
                }
                break;
            case R.id.img_photo:  //拍照
                if (null != callback) {
                    // If storage permission is missing, setCanJumpMain(false) and isNeedClose =
                    // false are applied before the request; onResult sets both back to true
                    // whatever the outcome, and the photo is taken only when granted. The cast
                    // requires mContext to be a CanBackByBaseActivity.
                    if (!PermissionUtils.hasStoragePermission(playbackParam.mContext)) {
                        ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(false);
                        if (playbackParam != null) {
                            playbackParam.isNeedClose = false;
                        }
                    }
                    PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean isGranted) {
                            if (playbackParam != null) {
                                playbackParam.isNeedClose = true;
                            }

                            ((CanBackByBaseActivity) playbackParam.mContext).setCanJumpMain(true);
                            if (isGranted) {
                                callback.takePhoto();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public void playbackStart(final boolean isSuccess) {
        // Posts to the UI thread so it can be called from threads other than the UI thread; the
        // selected state of the play button follows isSuccess.
        playbackParam.mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                imgPlay.setSelected(isSuccess);
            }
        });
    }

    public void openSound(boolean isOpenSound) {
        this.isOpenSound = isOpenSound;
        imgSound.setSelected(isOpenSound);
    }

    /**
     * The null checks allow calls before initView has bound the views.
     */
    public void setCurTimeLineView(long progress) {
        if (tvTime != null) {
            tvTime.setText(TimeUtils.formatDualTime(progress));
        }
        if (timeLineView != null) {
            timeLineView.setValue(progress);
        }
    }

    public void setTimeLineView(final List<RemoteFile> timeValueList) {
        // For a null or empty list the timeline still receives the list and range, then is hidden
        // along with the time text and bottom layout, and the no-data view is set with code 3; the
        // data branch uses code 1.
        if (timeValueList == null || timeValueList.isEmpty()) {
            timeLineView.setCalstuff(playbackParam.startRecordTime, timeValueList, playbackParam.startTime, playbackParam.endTime);
            timeLineView.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            rl_layout.setVisibility(View.GONE);
            ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
        } else {
            tvTime.setVisibility(View.VISIBLE);
            timeLineView.setVisibility(View.VISIBLE);
            // When isObsPlayback is false, any SD card tip is dismissed before the data is shown.
            if (!playbackParam.isObsPlayback) {
                dismissSdcardTips();
            }
            timeLineView.setCalstuff(playbackParam.startRecordTime, timeValueList, playbackParam.startTime, playbackParam.endTime);
            ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 1);
        }
    }

    public void setTimeLineViewNull() {
        timeLineView.setCalstuff(playbackParam.startRecordTime, null, playbackParam.startTime, playbackParam.endTime);
        timeLineView.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        rl_layout.setVisibility(View.GONE);
    }

    /**
     * Differs from setTimeLineView in what setCalstuff gets: the current time and the start and
     * end record times instead of startRecordTime with the start and end times; its data branch
     * also leaves the no-data view unchanged.
     */
    public void setTimeLineView1(final List<RemoteFile> timeValueList) {
        long curTime = System.currentTimeMillis();
        if (timeValueList == null || timeValueList.isEmpty()) {
            timeLineView.setCalstuff(curTime, timeValueList, playbackParam.startRecordTime, playbackParam.endRecordTime);
            timeLineView.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            rl_layout.setVisibility(View.GONE);
            ViewControlUtil.showNoDataView(playbackParam.isObsPlayback, noPlaybackControl, noDataHelp, 3);
        } else {
            tvTime.setVisibility(View.VISIBLE);
            timeLineView.setVisibility(View.VISIBLE);
            if (!playbackParam.isObsPlayback) {
                dismissSdcardTips();
            }

            timeLineView.setCalstuff(curTime, timeValueList, playbackParam.startRecordTime, playbackParam.endRecordTime);
        }
    }

    public boolean isTouching() {
        return timeLineView.getIsTouching();
    }

    /**
     * Runs on the UI thread; shows the message and sets the no-data view with code 3, which
     * dismissSdcardTips reverses with code 1.
     */
    public void showSdcardTips(final String msg) {
        playbackParam.mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDataContent.setVisibility(View.VISIBLE);
                mDataContent.setText(msg);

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

    @Override
    protected int getLayoutId() {
        return R.layout.dual_cloud_playback_view_land;
    }

    /**
     * Time of the latest show, seek or layout change; the handler measures the four-second idle
     * period from it.
     */
    private long time = 0;

    public void onPlaybackSeekSuccess() {
        time = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(TYPE_SHOW_OR_HIDE_VIEW, 4 * 1000L);
    }

    // Hides the controls once they have been shown for 4 seconds without interaction
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TYPE_SHOW_OR_HIDE_VIEW) {
                // While the user touches the timeline the hide is skipped and nothing is reposted,
                // so the controls stay until a later show or seek posts a new message.
                if (isShowView && !timeLineView.getIsTouching()) {
                    // Stale messages do nothing: shown at 0 s and again at 3 s, the first message
                    // fires at 4 s with 1 s elapsed and is ignored, and the second fires at 7 s
                    // with 4 s elapsed and hides the controls.
                    if ((System.currentTimeMillis() - time) >= 4 * 1000L) {
                        showOrHideView();
                    }
                }
            }
        }
    };

    public void setTimeLineLowPower(boolean isLowPower) {
        timeLineView.setLowPower(isLowPower);
    }

    /**
     * Turns off the default playback voice and refreshes the icon; it does not call
     * callback.isOpenSound.
     */
    public void closeSound() {
        playbackParam.isDefaultBackVoice = false;
        updateView();
    }
}
