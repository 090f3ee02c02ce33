/*
 * Keeps the portrait and landscape playback timelines in step with playback and turns user drags
 * into seek requests. Drag listeners on both views send each intermediate position to the callback
 * and show or hide the time labels. Meanwhile updateTimeLineViewTime moves both views to the
 * playback time unless the user is touching them or a seek is in progress. isSeek is shared
 * between the label updates, setSeek and the frame updates, and it is cleared one second after a
 * frame update arrives during a seek. setTimeLineView loads the recorded file ranges into both
 * views.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.playback.callback.OnPlaybackTimeLineCallback;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZFTimeLine;
import com.velleno.p6slite.view.ZFTimeLineView;

import java.util.List;

public class AiotPlaybackTimeLine extends BaseAiotPlaybackController {
    protected TextView tvTime;
    protected TextView tvLandTime;
    protected ZFTimeLineView mTimeLineView;
    protected ZFTimeLineView mTimeLineLandView;
    protected ImageView imgZoomIn;
    protected ImageView imgZoomOut;
    protected OnPlaybackTimeLineCallback callback;
    protected boolean isSeek = false;
    public void setCallback(OnPlaybackTimeLineCallback callback) {
        this.callback = callback;
    }

    public AiotPlaybackTimeLine(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTime = findViewById(R.id.tv_time);
        tvLandTime = findViewById(R.id.tv_land_time);
        mTimeLineView = findViewById(R.id.timeLineView);
        mTimeLineView.setMidOutSide(false);
        mTimeLineLandView = findViewById(R.id.time_line_land_view);
        mTimeLineLandView.setMidOutSide(false);
        imgZoomIn = findViewById(R.id.img_zoom_in);
        imgZoomOut = findViewById(R.id.img_zoom_out);
    }

    @Override
    protected void initData() {
        super.initData();
        mTimeLineView.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long progress, boolean isComlate) {
                // Positions are forwarded only when isComlate is false, and nothing is sent when
                // the flag is true.
                if (!isComlate && callback!=null){
                    callback.onPlaybackSeek(progress,isComlate);
                }
            }

            @Override
            public void addCallback() {

            }

            @Override
            public void removeCallback() {

            }

            @Override
            public void setVisibility(boolean flag, String timeStr) {
                updateTime(flag,timeStr);
            }
        });
        mTimeLineLandView.setOnTimeSeeklistener(new ZFTimeLine.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long progress, boolean isComlate) {
                if (!isComlate && callback!=null){
                    callback.onPlaybackSeek(progress,isComlate);
                }
            }

            @Override
            public void addCallback() {

            }

            @Override
            public void removeCallback() {

            }

            @Override
            public void setVisibility(boolean flag, String timeStr) {
                updateTime(flag,timeStr);

            }
        });
        mTimeLineView.setLowPower(DeviceUtils.isLowPower(mDeviceInfo));
        mTimeLineLandView.setLowPower(DeviceUtils.isLowPower(mDeviceInfo));
        // The zoom buttons act on the portrait timeline only.
        imgZoomIn.setOnClickListener(v -> mTimeLineView.zoom(1, true));
        imgZoomOut.setOnClickListener(v -> mTimeLineView.zoom(1, false));
    }

    public void setSeek(boolean seek) {
        isSeek = seek;
    }

//    根据是否显示,隐藏时间
    public void updateTime(boolean isSeekType,String timeStr){
        // The seek flag follows the label's visibility, so showing the label during a drag stops
        // playback updates from moving the bar.
        isSeek = isSeekType;
        tvTime.setText(timeStr);
        tvLandTime.setText(timeStr);
        UIUtils.setVisibility(tvLandTime,isSeekType);
        UIUtils.setVisibility(tvTime,isSeekType);
    }
//    根据回调更新时间轴每一帧的数值
    public void updateTimeLineViewTime(long time){
        // During a seek, each frame update schedules isSeek to be cleared 1 s later instead of
        // moving the bar. For example, an update at t means the bar follows playback again from
        // t+1000.
        if (isSeek) {
            updateSeekDelay();
        }else{
            if (mTimeLineView!=null){
                mTimeLineView.post(()->{
                    // isSeek is checked again inside the posted task because a seek may start
                    // between posting and running it.
                    if (!mTimeLineView.getIsTouching() && !isSeek)
                        mTimeLineView.setValue(time);
                    if (!mTimeLineLandView.getIsTouching() && !isSeek)
                        mTimeLineLandView.setValue(time);
                });
            }
        }
    }
    private void updateSeekDelay() {
        mCmdHandler.postDelayed(()->{
            isSeek = false;
        },1000);

    }
//    设置时间轴显示
    public void setTimeLineView(List<RemoteFile> fileList, long timeStart, long startTime, long endTime) {
        // Both views are set inside one posted task on the portrait view's UI queue, so they show
        // the same file list.
        mTimeLineView.post(() -> {
            mTimeLineView.setCalstuff(timeStart, fileList,startTime,endTime);
            mTimeLineLandView.setCalstuff(timeStart, fileList,startTime,endTime);
        });
    }

    public void release() {
        if (mTimeLineView != null) {
            // Only the portrait timeline is cleared.
            mTimeLineView.clearTimeLine();
        }
    }

}
