/*
 * Lists whole-hour time-zone offsets and returns the one the user taps. setUpView builds a white
 * row for each offset in code. Each row's click handler puts that offset into the result intent as
 * zone, sets RESULT_OK and finishes, so the caller reads it in its activity-result handling.
 */
package com.velleno.p6slite.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.velleno.p6slite.R;

public class TimeZoneActivity extends BaseActivity {
    private LinearLayout layoutContent;

    @Override
    public void setUpView() {
        layoutContent = (LinearLayout) findViewById(R.id.acti_timezone_content);
        setCommonTitle(R.string.dev_timing_local);
        initZoneLayout();
    }

    @Override
    public void setUpListeners() {
    }

    private void initZoneLayout() {
        // The loop covers 24 offsets, from -11 to 12; index is a final copy, so each click
        // listener keeps its own row's value.
        for (int i = -11; i < 13; i++) {

            final int index = i;
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 1);
            // The row height is fixed at 130 pixels, overriding WRAP_CONTENT, and the 1-pixel
            // bottom margin leaves a gap between rows.
            params.height = 130;
            LayoutParams params1 = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params1.setMargins(10, 0, 0, 0);
            params1.gravity = Gravity.CENTER_VERTICAL;
            TextView tv = new TextView(this);
            tv.setPadding(20, 0, 0, 0);
            tv.setText("" + i);
            layout.addView(tv, params1);
            layout.setBackgroundColor(getResources().getColor(R.color.white));
            layoutContent.addView(layout, params);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("zone", index);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timezone;
    }

}
