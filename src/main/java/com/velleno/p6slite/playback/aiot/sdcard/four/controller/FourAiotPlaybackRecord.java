/*
 * Shows or hides the recording indicator over the monitor area, a blinking red dot and a running
 * chronometer, and toggles the time line in step with it. The indicator layout is inflated into
 * vgMonitor only on the first show and kept in llRecordTime for later calls. Hiding only changes
 * visibility, so showing again reuses the same layout.
 */
package com.velleno.p6slite.playback.aiot.sdcard.four.controller;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackRecord;
import com.velleno.p6slite.utils.ScreenUtils;

public class FourAiotPlaybackRecord extends AiotPlaybackRecord {

    public FourAiotPlaybackRecord(View rootView) {
        super(rootView);
    }

    @Override
    protected void showRecordTime(boolean show) {
        setTimeLineView(show);

        if (show) {
            if (llRecordTime == null) {
                // The indicator is pushed 40 dp down from the top of the monitor area, and this is
                // applied once, when the layout is first created.
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_record_time, vgMonitor, true);
                llRecordTime = view.findViewById(R.id.layout_live_recording_anim);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llRecordTime.getLayoutParams();
                layoutParams.topMargin = ScreenUtils.dip2px(mContext, 40.0F);
                llRecordTime.setLayoutParams(layoutParams);
            }
            llRecordTime.setVisibility(View.VISIBLE);
            ivRecordTime = (ImageView) llRecordTime.findViewById(R.id.img_recording);
            tvRecordTime = (Chronometer) llRecordTime.findViewById(R.id.tv_recording);
            ivRecordTime.setImageResource(R.drawable.liveview_record_red_point);

            // The cast requires liveview_record_red_point to be an AnimationDrawable resource.
            animation = (AnimationDrawable) ivRecordTime.getDrawable();
            animation.start();


            tvRecordTime.setBase(SystemClock.elapsedRealtime());
            // This is read right after setBase, so the difference is about 0 ms, hour is 0, and
            // the format prefix is "00:".
            int hour = (int) ((SystemClock.elapsedRealtime() - tvRecordTime.getBase()) / 1000 / 60);
            tvRecordTime.setFormat("0" + String.valueOf(hour) + ":%s");
            tvRecordTime.start();

        } else {
            // The null checks let a hide run before any show; frame 0 is reselected so the dot
            // rests on its first frame.
            if (animation != null && animation.isRunning()) {
                animation.stop();
                animation.selectDrawable(0);
            }

            if (tvRecordTime != null) {
                tvRecordTime.stop();
            }
            if (llRecordTime != null) {
                llRecordTime.setVisibility(View.GONE);
            }
        }
    }
}
