/*
 * Shows the recording indicator for four-channel OBS playback: a blinking red dot and a running
 * timer. The indicator is inflated into the monitor container the first time recording starts and
 * placed 40 dp from the top. Both starting and stopping update the time line view first. Stopping
 * resets the animation to its first frame and hides the indicator without removing it.
 */
package com.velleno.p6slite.playback.aiot.obs.four.controller;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.playback.aiot.obs.dual.controller.DualAiotPlaybackRecord;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourAiotObsPlaybackRecord extends DualAiotPlaybackRecord {

    public FourAiotObsPlaybackRecord(View root) {
        super(root);
    }


    @Override
    protected void showRecordTime(boolean isShow) {


        setTimeLineView(isShow);

        if (isShow) {
            // The indicator is inflated only once and reused afterwards, so its top margin is
            // applied only on this first pass.
            if (llRecordTime == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                llRecordTime = inflater.inflate(R.layout.layout_record_time, vgMonitor, true).findViewById(R.id.layout_live_recording_anim);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llRecordTime.getLayoutParams();

                params.topMargin = ScreenUtils.dip2px(mContext, 40);

                llRecordTime.setLayoutParams(params);
            }
            llRecordTime.setVisibility(View.VISIBLE);
            ivRecordTime = (ImageView) llRecordTime.findViewById(R.id.img_recording);
            tvRecordTime = (Chronometer) llRecordTime.findViewById(R.id.tv_recording);
            ivRecordTime.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) ivRecordTime.getDrawable();
            animation.start();
            // Because the base was set to now just before, the difference is a few milliseconds,
            // which divides down to 0 and gives the format "00:%s". The prefix is not recomputed
            // while the chronometer runs.
            tvRecordTime.setBase(SystemClock.elapsedRealtime());
            int hour = (int) ((SystemClock.elapsedRealtime() - tvRecordTime.getBase()) / 1000 / 60);
            tvRecordTime.setFormat("0" + String.valueOf(hour) + ":%s");
            tvRecordTime.start();
        } else {
            if (animation != null && animation.isRunning()) {
                animation.stop();
                animation.selectDrawable(0);
            }
            if (tvRecordTime != null) tvRecordTime.stop();
            if (llRecordTime != null) llRecordTime.setVisibility(View.GONE);
        }
    }
}
