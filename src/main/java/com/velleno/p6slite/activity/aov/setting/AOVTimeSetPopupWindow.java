/*
 * A popup that picks a start and an end time as "HH:mm" strings using four wheels: hours 00 to 23
 * and minutes 00 to 59. The constructor keeps the initial strings, and initData parses them, fills
 * the wheels and moves each wheel to the matching entry. The wheel listeners keep the four hour
 * and minute fields current. Submit joins them into two strings and passes them to the callback,
 * which must be set with setCallback beforehand.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.LiveScreenAdapt;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.view.StringWheelAdapter;
import com.velleno.p6slite.view.WheelView;

public class AOVTimeSetPopupWindow extends BasePopupWindow {

    /**
     * Initial values in "HH:mm" form; a null or empty value means 00:00.
     */
    private String mStartTime, mEndTime;
    /**
     * Current selections as two-digit strings, written by the wheel listeners and read only on
     * submit.
     */
    private String mStartHour, mStartMinute;
    private String mEndHour, mEndMinute;
    private OnTimeSetCallback mCallback;

    public AOVTimeSetPopupWindow(Context context, View parent, String startTime, String endTime) {
        super(context, parent);
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_night_timing;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        initStartTime(mContent);
        initEndTime(mContent);
        initListener(mContent);
    }

    private void initStartTime(View contentView) {
        int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_18sp);
        // For example, "07:30" splits into "07" and "30", so the wheels open at hour index 7 and
        // minute index 30.
        if (!TextUtils.isEmpty(mStartTime)) {
            String[] time = mStartTime.split(":");
            mStartHour = time[0];
            mStartMinute = time[1];
        } else {
            mStartHour = "00";
            mStartMinute = "00";
        }

        WheelView wheelHour = contentView.findViewById(R.id.wheel_start_hour);
        WheelView wheelMin = contentView.findViewById(R.id.wheel_start_min);
        String[] hours = new String[24];
        int hour = 0;
        // Builds the labels and finds the initial index in one pass. If no label matches the
        // parsed text, the wheel stays at index 0.
        for (int i = 0; i < hours.length; i++) {
            hours[i] = formatTime(i);
            if (TextUtils.equals(hours[i], mStartHour)) hour = i;
        }
        wheelHour.setDrawCenter(false);
        wheelHour.setAdapter(new StringWheelAdapter(hours));
        wheelHour.setVisibleItems(5);
        wheelHour.TEXT_SIZE = textSize;
        wheelHour.setCurrentItem(hour);
        // Keeps the field in step with the wheel; without this, submit would return only the
        // initial value.
        wheelHour.addChangingListener((wheel, oldValue, newValue) -> {
            mStartHour = hours[newValue];
        });
        String[] minutes = new String[60];
        int minute = 0;
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = formatTime(i);
            if (TextUtils.equals(minutes[i], mStartMinute)) minute = i;
        }
        wheelMin.setDrawCenter(false);
        wheelMin.setAdapter(new StringWheelAdapter(minutes));
        wheelMin.setVisibleItems(5);
        wheelMin.TEXT_SIZE = textSize;
        wheelMin.setCurrentItem(minute);
        wheelMin.addChangingListener((wheel, oldValue, newValue) -> {
            mStartMinute = minutes[newValue];
        });
    }

    /**
     * Does the same as initStartTime for the end wheels and the end fields.
     */
    private void initEndTime(View contentView) {
        int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_18sp);
        if (!TextUtils.isEmpty(mEndTime)) {
            String[] time = mEndTime.split(":");
            mEndHour = time[0];
            mEndMinute = time[1];
        } else {
            mEndHour = "00";
            mEndMinute = "00";
        }
        WheelView wheelHour = contentView.findViewById(R.id.wheel_end_hour);
        WheelView wheelMin = contentView.findViewById(R.id.wheel_end_min);
        String[] hours = new String[24];
        int hour = 0;
        for (int i = 0; i < hours.length; i++) {
            hours[i] = formatTime(i);
            if (TextUtils.equals(hours[i], mEndHour)) hour = i;
        }
        wheelHour.setDrawCenter(false);
        wheelHour.setAdapter(new StringWheelAdapter(hours));
        wheelHour.setVisibleItems(5);
        wheelHour.TEXT_SIZE = textSize;
        wheelHour.setCurrentItem(hour);
        wheelHour.addChangingListener((wheel, oldValue, newValue) -> {
            mEndHour = hours[newValue];
        });
        String[] minutes = new String[60];
        int minute = 0;
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = formatTime(i);
            if (TextUtils.equals(minutes[i], mEndMinute)) minute = i;
        }
        wheelMin.setDrawCenter(false);
        wheelMin.setAdapter(new StringWheelAdapter(minutes));
        wheelMin.setVisibleItems(5);
        wheelMin.TEXT_SIZE = textSize;
        wheelMin.setCurrentItem(minute);
        wheelMin.addChangingListener((wheel, oldValue, newValue) -> {
            mEndMinute = minutes[newValue];
        });
    }

    private void initListener(View contentView) {
        ImageView close = contentView.findViewById(R.id.aov_time_close);
        TextView cancel = contentView.findViewById(R.id.tv_cancel);
        TextView submit = contentView.findViewById(R.id.tv_submit);
        close.setOnClickListener(v -> {
            dismissPopupWindow();
        });
        cancel.setOnClickListener(v -> {
            dismissPopupWindow();
        });
        // Start and end are not compared, so a range such as 22:00 to 06:00 is passed on as is.
        // Submit does not dismiss the popup itself.
        submit.setOnClickListener(v -> {
            String startTime = getTime(mStartHour, mStartMinute);
            String endTime = getTime(mEndHour, mEndMinute);
            // With no callback set, submit has no effect.
            if (mCallback != null) mCallback.onTimeSet(startTime, endTime);
        });
    }

    /**
     * For example, "08" and "05" become "08:05".
     */
    private String getTime(String hour, String minute) {
        return hour + ":" + minute;
    }

    /**
     * Pads single digits so labels match the "HH:mm" input: 5 becomes "05", and 12 stays "12".
     */
    private String formatTime(int time) {
        return (time < 10 ? "0" : "") + time;
    }

    public void setCallback(OnTimeSetCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Changes the existing layout params in place, so contentView must already have params. The
     * height becomes the full window height reported by LiveScreenAdapt.
     */
    protected void setLayoutParams(View contentView) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = LiveScreenAdapt.getWindowHeight(mContext);
        contentView.setBackgroundResource(R.drawable.bg_top_corner_18dp);
    }

    /**
     * Receives the start and end times, each as "HH:mm".
     */
    public interface OnTimeSetCallback {
        void onTimeSet(String start, String end);
    }
}
