/*
 * Binds the portrait and landscape ZFTimeLineView rulers for playback. Drags report a seek
 * position to the callback only once scrolling ends, and the floating time labels follow the
 * rulers' setVisibility events. isSeek is set while a label is visible or through setSeek, and
 * while it is true updateTimeLineViewTime leaves both rulers alone, as it also does for a ruler
 * the user is touching. setTimeLineView loads the recorded file segments and the time range into
 * both rulers on the UI thread.
 */
package com.velleno.p6slite.playback.controller;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.callback.OnPlaybackTimeLineCallback;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZFTimeLineView;

import java.util.List;

public class PlaybackTimeLine extends BasePlaybackController {
    protected ZFTimeLineView mTimeLineView;
    protected ZFTimeLineView mTimeLineLandView;
    protected TextView tvTime;
    protected TextView tvLandTime;
    protected ImageView imgZoomIn;
    protected ImageView imgZoomOut;
    protected View img1X;
    protected View imgLand;
    protected boolean isSeek = false;

    public void setCallback(OnPlaybackTimeLineCallback callback) {
        this.callback = callback;
    }

    protected OnPlaybackTimeLineCallback callback;

    public PlaybackTimeLine(View rootView, CmdManager cmdManager, Handler cmdHandler, String did) {
        super(rootView, cmdManager, cmdHandler, did);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvLandTime = (TextView) findViewById(R.id.tv_land_time);
        mTimeLineView = (ZFTimeLineView) findViewById(R.id.timeLineView);
        mTimeLineView.setMidOutSide(false);
        mTimeLineLandView = (ZFTimeLineView) findViewById(R.id.time_line_land_view);
        mTimeLineLandView.setMidOutSide(false);
        imgZoomIn = (ImageView) findViewById(R.id.img_zoom_in);
        imgZoomOut = (ImageView) findViewById(R.id.img_zoom_out);
        img1X = findViewById(R.id.img_1x);
        imgLand = findViewById(R.id.img_full_screen);
    }

    @Override
    protected void initData() {
        super.initData();
        //刻度尺
        mTimeLineView.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long pos, boolean isScroll) {
                // Positions reported mid-drag (isScroll true) are ignored, so only the final
                // position triggers a seek.
                if (!isScroll && callback != null) {
                    callback.onPlaybackSeek(pos, isScroll);
                }
            }

            @Override
            public void addCallback() {

            }

            @Override
            public void removeCallback() {

            }

            @Override
            public void setVisibility(boolean visibility, String text) {
                // The label's visibility doubles as the seek-in-progress flag through updateTime.
                updateTime(visibility, text);
            }

        });

        mTimeLineLandView.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long pos, boolean isScroll) {
                if (!isScroll && callback != null) {
                    callback.onPlaybackSeek(pos, isScroll);
                }
            }

            @Override
            public void addCallback() {

            }

            @Override
            public void removeCallback() {

            }

            @Override
            public void setVisibility(boolean visibility, String text) {
                updateTime(visibility, text);
            }
        });
        // Both zoom buttons act only on the portrait ruler, with a factor of 1.0 and the direction
        // given by the boolean.
        imgZoomIn.setOnClickListener(v -> {
            mTimeLineView.zoom(1.0f, true);
        });
        imgZoomOut.setOnClickListener(v -> {
            mTimeLineView.zoom(1.0f, false);
        });
    }

    public void setSeek(boolean seek) {
        isSeek = seek;
    }

    public void updateTime(boolean visibility, String text) {
        // While the label is shown, isSeek is true, so playback progress does not pull the ruler
        // away from the position being chosen.
        isSeek = visibility;
        tvTime.setText(text);
        tvLandTime.setText(text);
        UIUtils.setVisibility(tvLandTime, visibility);
        UIUtils.setVisibility(tvTime, visibility);
    }

    public void updateTimeLineViewTime(long progressValue) {
        if (mTimeLineView != null) {
            // Posting lets progress arrive from any thread. Each ruler is skipped on its own while
            // it is being touched.
            mTimeLineView.post(() -> {
                if (!mTimeLineView.getIsTouching()) {
                    if (!isSeek) {
                        mTimeLineView.setValue(progressValue);
                    }
                }
                if (!mTimeLineLandView.getIsTouching()) {
                    if (!isSeek) {
                        mTimeLineLandView.setValue(progressValue);
                    }
                }
            });
        }
    }

    /**
     * 展示时间轴
     *
     * @param timeLineList 集合
     */
    public void setTimeLineView(List<RemoteFile> timeLineList, long startRecordTime, long startTime, long endTime) {
        // Both rulers are updated in one posted runnable, so they receive the same segments and
        // range together.
        mTimeLineView.post(() -> {
            mTimeLineView.setCalstuff(startRecordTime, timeLineList, startTime, endTime);
            mTimeLineLandView.setCalstuff(startRecordTime, timeLineList, startTime, endTime);
        });
    }
}
