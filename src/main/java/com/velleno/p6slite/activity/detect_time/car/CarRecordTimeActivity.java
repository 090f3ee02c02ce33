/*
 * Reuses the CCTV record-time screen but hides its day and night rows and swaps the icon of the
 * custom option.
 */
package com.velleno.p6slite.activity.detect_time.car;

import android.view.View;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVRecordTimeActivity;

public class CarRecordTimeActivity extends CCTVRecordTimeActivity
{
    @Override
    public void setUpView() {
        super.setUpView();
        layout_day.setVisibility(View.GONE);
        layout_night.setVisibility(View.GONE);

        ImageView iv_custom = findViewById(R.id.iv_custom);
        // Guarded so a layout without iv_custom still lets setUpView finish.
        if (iv_custom != null) {
            iv_custom.setImageResource(R.mipmap.face_time_custom);
        }
    }
}
