/*
 * Shows or hides the recording indicator over the monitor area: a blinking red dot and an
 * elapsed-time chronometer.
 */
package com.velleno.p6slite.live.aiot.four.controller;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveRecord;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourAiotLiveRecord extends AiotLiveRecord {

    public FourAiotLiveRecord(View rootView) {
        super(rootView);
    }

    @Override
    protected void showRecordTime(boolean isRecording) {

        if (isRecording) {
            // The indicator is inflated into vgMonitor only once and reused on later starts; the
            // cast assumes vgMonitor is a RelativeLayout, so the view can sit 40dp down from the
            // top.
            if (llRecordTime == null) {
                llRecordTime = LayoutInflater.from(mContext).inflate(R.layout.layout_record_time, vgMonitor, true).findViewById(R.id.layout_live_recording_anim);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llRecordTime.getLayoutParams();
                layoutParams.topMargin = ScreenUtils.dip2px(mContext, 40);
                llRecordTime.setLayoutParams(layoutParams);
            }
            llRecordTime.setVisibility(View.VISIBLE);

            ivRecordTime = (ImageView) llRecordTime.findViewById(R.id.img_recording);
            tvRecordTime = (Chronometer) llRecordTime.findViewById(R.id.tv_recording);

            ivRecordTime.setImageResource(R.drawable.liveview_record_red_point);
            animation = (AnimationDrawable) ivRecordTime.getDrawable();
            animation.start();

            // Resetting the base to now makes every recording count up from zero.
            tvRecordTime.setBase(SystemClock.elapsedRealtime());
            // Right after setBase the difference is only a few milliseconds, so the value is 0 and
            // the format prefix becomes "00:" ahead of the chronometer's own time text.
            int hour = (int) ((SystemClock.elapsedRealtime() - tvRecordTime.getBase()) / 1000 / 60);
            tvRecordTime.setFormat("0" + String.valueOf(hour) + ":%s");
            tvRecordTime.start();
        } else {
            // Stopping also returns the dot to its first frame; the null checks cover a stop
            // request made before any recording was shown.
            if (animation != null && animation.isRunning()) {
                animation.stop();
                animation.selectDrawable(0);
            }
            if (tvRecordTime != null)
                tvRecordTime.stop();

            if (llRecordTime != null) {
                llRecordTime.setVisibility(View.GONE);
            }
        }
    }
}
