/*
 * Landscape playback panel that wires its back, play, sound, playback and cancel buttons and a
 * time line to OnViewCallback, and reflects the play and sound state pushed back by the
 * controller. Two panes alternate: rlAllView holds the controls and llTimeLineView holds the time
 * line, and the playback and cancel buttons switch between them. The sound and play buttons only
 * make requests to the callback; their selected state changes when openSound or playbackStart is
 * called. playbackParam must be set before build(), because initView reads its start time and
 * sound default.
 */
package com.velleno.p6slite.activity.controller.playback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.timelineview.TimeLineView;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.List;

public class PlaybackLandView extends BasePlaybackView implements View.OnClickListener {

    private ImageView btnBack, imgPlay, imgSound;
    private TextView btnPlayback, tvDate;
    private LinearLayout llTimeLineView;
    protected TimeLineView timeLineView;
    /**
     * Mirrors the sound button's selected state; it is updated only from playbackParam or
     * openSound, not on click.
     */
    private boolean isOpenSound = false;
    /**
     * True while the time-line pane is shown instead of the control pane.
     */
    private boolean isShowTimeLineView = false;
    private RelativeLayout rlAllView, btnCancel;

    public PlaybackLandView(Context context, FrameLayout parent, RelativeLayout monitorLayout) {
        super(context, parent, monitorLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.playback_view_land;
    }

    @Override
    protected void initView(View rootView) {
        timeLineView = rootView.findViewById(R.id.timeLineView);
        btnBack = rootView.findViewById(R.id.btn_back);
        imgSound = rootView.findViewById(R.id.img_sound);
        imgPlay = rootView.findViewById(R.id.img_play);
        btnPlayback = rootView.findViewById(R.id.btn_playback);
        llTimeLineView = rootView.findViewById(R.id.ll_time_line_view);
        rlAllView = rootView.findViewById(R.id.rl_all_view);
        tvDate = rootView.findViewById(R.id.tv_today);
        btnCancel = rootView.findViewById(R.id.btn_cancel);

        updateDate(playbackParam.startTime);
        updateView();
    }

    public void updateView() {
        // Resets the sound state from the session default, overriding any state set earlier by
        // openSound.
        isOpenSound = playbackParam.isDefaultBackVoice;
        imgSound.setSelected(playbackParam.isDefaultBackVoice);
    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        imgSound.setOnClickListener(this);
        btnPlayback.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        timeLineView.setCallback(new TimeLineView.OnTimeLineViewCallback() {
            @Override
            public void onTimeLineSelect(long progress) {
                if (callback != null) {
                    // progress counts back from MAX_PROGRESS in seconds: at MAX_PROGRESS the seek
                    // target is startTime, and each step below it adds 1000 ms, so MAX_PROGRESS -
                    // 60 seeks one minute after startTime.
                    long seekTime = playbackParam.startTime + (TimeLineView.MAX_PROGRESS - progress) * 1000;
                    LogUtils.e("TAG", "progress = "+ progress + "  seektime " + seekTime + "  " + TimeUtils.formatP6SToString(seekTime));
                    callback.onPlaybackSeek(seekTime);
                }
            }

            @Override
            public boolean onTimeLineMove(boolean isMove) {
                if (callback != null) {
                    callback.onTimeLineMove(isMove);
                }
                // Hands the current recording flag back to TimeLineView as this callback's result.
                return playbackParam.isRecording;
            }

            @Override
            public void onTimeLineClick(List<TimeValue> mList) {
            }
        });
    }

    @Override
    protected void changeMonitorLayout(RelativeLayout monitorLayout) {
        // Stretches the monitor to full height with no top margin; the cast requires the monitor's
        // layout params to be RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monitorLayout.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        monitorLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble rates as too fast are ignored for every button.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                // Going back restores the control pane and clears the toggle, so the next playback
                // tap opens the time line again.
                isShowTimeLineView = false;
                rlAllView.setVisibility(View.VISIBLE);
                llTimeLineView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.changePortraitOrLand(PlaybackLandView.TYPE_PORTRAIT);
                }
                break;
            // Playback and cancel share one toggle; opening the time-line pane also redraws the
            // time line.
            case R.id.btn_playback:
            case R.id.btn_cancel:
                isShowTimeLineView = !isShowTimeLineView;
                if (isShowTimeLineView) {
                    rlAllView.setVisibility(View.GONE);
                    llTimeLineView.setVisibility(View.VISIBLE);
                    timeLineView.updateView();
                } else {
                    rlAllView.setVisibility(View.VISIBLE);
                    llTimeLineView.setVisibility(View.GONE);
                }
                break;
            case R.id.img_play:
                if (callback != null) {
                    callback.controlPlay();
                }
                break;
            case R.id.img_sound:
                if (callback != null) {
                    // Requests the opposite of the current state; isOpenSound changes only when
                    // openSound is called back.
                    callback.isOpenSound(!isOpenSound);
                }
                break;
        }
    }

    public void playbackStart(int errCode, final boolean isSuccess) {
        // Posted to the activity's UI thread so the view can be updated when this is called from
        // another thread.
        playbackParam.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgPlay.setSelected(isSuccess);
            }
        });
    }

    public void openSound(boolean isSound) {
        isOpenSound = isSound;
        imgSound.setSelected(isSound);
    }

    public void updateDate(long playbackTime) {
        // Shows the localized "today" label for a time on the current day, and the date from
        // TimeUtils.getRecordDate otherwise.
        if (TimeUtils.isToday(playbackTime)) {
            tvDate.setText(playbackParam.mContext.getString(R.string.today));
        } else {
            String date = TimeUtils.getRecordDate(playbackTime);
            tvDate.setText(date);
        }
    }

    public void setCurTimeLineView(long progress) {
        if (timeLineView != null) {
            timeLineView.setCurShowProgress(progress);
        }
    }

    public void setTimeLineView(List<TimeValue> listTime) {
        // A null or empty list leaves the time line's previous values unchanged.
        if (listTime == null || listTime.isEmpty()) {
            return;
        }
        if (timeLineView != null) {
            timeLineView.setTimeValues(listTime);
        }
    }

    public void setScale(float scale) {
        if (timeLineView != null) {
            timeLineView.setScale(scale);
        }
    }

    public boolean canScaleTimeLine(MotionEvent event) {
        // Touches left of the time-line pane's x position, as given by UIUtils.getX, are refused
        // for scaling.
        if (event.getX() < UIUtils.getX(llTimeLineView)) {
            return false;
        }
        return true;
    }

}
