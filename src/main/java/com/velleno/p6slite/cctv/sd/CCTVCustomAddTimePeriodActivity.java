/*
 * Adapts the base add-time-period screen to a CCTV layout. One popup with two wheels picks both
 * the start and the end of a period, and a seven-day popup picks the repeat days. Both popups
 * write into the inherited fields startTime, endTime and week, and show the result in the
 * inherited row views. CCTVRecordEditTimePeriodActivity extends this class and reads those fields
 * back when it saves.
 */
package com.velleno.p6slite.cctv.sd;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.detect_time.CustomAddTimePeriodActivity;
import com.velleno.p6slite.view.StringWheelAdapter;
import com.velleno.p6slite.view.WheelView;

public class CCTVCustomAddTimePeriodActivity extends CustomAddTimePeriodActivity {

    @Override
    public void setUpView() {
        super.setUpView();
        // The end-time row is hidden because the start-time popup sets both ends and shows them
        // together as start~end in the start row.
        arrow_end_time.setVisibility(View.GONE);
    }

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // Setting this listener replaces any click action that super.setUpListeners gave the start
        // row, so a tap opens the two-wheel popup defined below.
        arrow_start_time.setOnClickListener(view -> showTimeWindow());
    }

    /**
     * Builds the popup and wires its buttons. Only submit copies the wheel positions into
     * startTime and endTime; cancel, close or a tap outside leave them unchanged.
     */
    private void showTimeWindow() {
        WheelView wheel_hour;
        WheelView wheel_end;

        // Half-hour steps: each hour gets the first two minute values
        String[] times = new String[hours.length * 2];
        for (int i = 0; i < hours.length; i++) {
            times[i * 2] = hours[i] + " : " + minutes[0];
            times[i * 2 + 1] = hours[i] + " : " + minutes[1];
        }
        // getDimension returns pixels as a float, which is truncated to an int for the wheels'
        // TEXT_SIZE field.
        int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_18sp);

        View window = View.inflate(this, R.layout.cctv_popup_detection_time, null);
        // A tap on the outer area dismisses the popup. The empty listener on the content view
        // makes it clickable, so taps inside it are consumed and do not reach this outer listener.
        window.setOnClickListener(v -> mWindow.dismiss());
        window.findViewById(R.id.cl).setOnClickListener(v -> {
        });

        window.findViewById(R.id.dialog_cctv_time_close).setOnClickListener(v -> mWindow.dismiss());
        window.findViewById(R.id.tv_cancel).setOnClickListener(v -> mWindow.dismiss());

        wheel_hour = window.findViewById(R.id.wheel_hour);
        wheel_hour.setAdapter(new StringWheelAdapter(times));
        wheel_hour.setCyclic(false);
        wheel_hour.setVisibleItems(5);
        wheel_hour.TEXT_SIZE = textSize;

        wheel_end = window.findViewById(R.id.wheel_min);
        wheel_end.setAdapter(new StringWheelAdapter(times));
        wheel_end.setCyclic(false);
        wheel_end.setVisibleItems(5);
        wheel_end.TEXT_SIZE = textSize;

        window.findViewById(R.id.tv_submit).setOnClickListener(v -> {
            // Both wheels list the same labels, so an index maps back as index / 2 for the hour
            // and index % 2 for the minute. For example, index 5 gives hours[2] and minutes[1].
            // The stored value joins the two parts with a bare colon, not the spaced colon of the
            // label.
            startTime = hours[wheel_hour.getCurrentItem() / 2] + ":" + minutes[wheel_hour.getCurrentItem() % 2];
            endTime = hours[wheel_end.getCurrentItem() / 2] + ":" + minutes[wheel_end.getCurrentItem() % 2];
            arrow_start_time.setValue(startTime + "~" + endTime);
            mWindow.dismiss();
        });

        showWindow(window);
    }

    @Override
    protected void showRepeatWindow() {
        View window = View.inflate(this, R.layout.cctv_popup_week_repeat, null);
        window.setOnClickListener(v -> mWindow.dismiss());
        window.findViewById(R.id.cl).setOnClickListener(v -> {
        });
        window.findViewById(R.id.tv_cancel).setOnClickListener(v -> mWindow.dismiss());

        // week holds one '0' or '1' character per day, and character i drives the view whose id is
        // named tv_i, so week must be at least seven characters long.
        TextView[] tvs = new TextView[7];
        for (int i = 0; i < 7; i++) {
            // Ids are resolved by name at run time, so the inflated layout must define tv_0 to
            // tv_6.
            TextView tv = window.findViewById(getResources().getIdentifier("tv_" + i, "id", getPackageName()));
            tvs[i] = tv;
            tv.setSelected(week.charAt(i) == '1');
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, tv.isSelected() ? R.mipmap.time_selected : 0, 0);

            tv.setOnClickListener((View v) -> {
                TextView tv1 = (TextView) v;
                tv1.setSelected(!tv1.isSelected());
                tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, tv1.isSelected() ? R.mipmap.time_selected : 0, 0);
                Resources resources = getResources();
                tv1.setTextColor(tv1.isSelected() ? resources.getColor(R.color.mock_tv_blue1) : resources.getColor(R.color.black));
                // The whole week string is rebuilt from all seven views on every tap. tvs is
                // already full at that point, because the loop finishes before showWindow makes
                // any view tappable.
                StringBuilder sb = new StringBuilder();
                for (TextView t : tvs) {
                    sb.append(t.isSelected() ? "1" : "0");
                }
                week = sb.toString();
                showWeek();
            });
        }

        showWindow(window);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cctv_activity_custom_add_time;
    }
}
