/*
 * Shows a popup with two sets of hour, minute and second wheels for picking a start and an end
 * time, each set preset from a colon-separated string given to the constructor, or from the
 * current clock when that string is empty. Each wheel's changing listener keeps the matching
 * string field up to date, and the confirm button joins the fields into two strings and passes
 * them to the callback. The popup stays open on confirm; only the cancel button or the caller
 * closes it. The constructor must store both strings before initData parses them.
 */
package com.velleno.p6slite.cctv.ircut;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.view.StringWheelAdapter;
import com.velleno.p6slite.view.WheelView;

import java.util.Calendar;

public class TimeSetPopupWindow extends BasePopupWindow {
    /**
     * The six part fields always hold the current wheel choice as two-digit strings, or the parsed
     * parts if a wheel was never moved.
     */
    private String mStartHour, mStartMinute, mStartSecond, mEndHour, mEndMinute, mEndSecond,
            mStartTime, mEndTime;
    private OnTimeSetCallback callback;

    public TimeSetPopupWindow(Context context, View rootView, String startTime, String endTime) {
        super(context, rootView);
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_time_set;
    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.dev_set_time));
        initStartTime(mContent);
        initEndTime(mContent);
        initListener(mContent);
    }

    private void initStartTime(View v){
        // The dimension is converted to pixels and cast to int, dropping any fraction.
        int val = (int) mContext.getResources().getDimension(R.dimen.text_size_18sp);

        if (!TextUtils.isEmpty(mStartTime)){
            // A non-empty string must split into at least three parts, or indexing throws
            // ArrayIndexOutOfBoundsException.
            String[] time = mStartTime.split(":");
            mStartHour = time[0];
            mStartMinute = time[1];
            mStartSecond = time[2];
        } else {
            // An empty start string falls back to the current local time, each part zero-padded.
            Calendar calendar = Calendar.getInstance();
            mStartHour = formatTime(calendar.get(Calendar.HOUR_OF_DAY));
            mStartMinute = formatTime(calendar.get(Calendar.MINUTE));
            mStartSecond = formatTime(calendar.get(Calendar.SECOND));
        }

        WheelView hourWheelView = v.findViewById(R.id.start_hour);
        WheelView minuteWheelView = v.findViewById(R.id.start_minute);
        WheelView secondWheelView = v.findViewById(R.id.start_second);

        String[] hours = new String[24];
        int hourIndex = 0;
        for (int i = 0; i < hours.length; i++) {
            hours[i] = formatTime(i);
            // A part must equal the padded label to be found: "07" selects index 7, while "7"
            // matches nothing and the wheel stays at index 0.
            if (TextUtils.equals(hours[i], mStartHour)){
                hourIndex = i;
            }
        }
        hourWheelView.setDrawCenter(false);
        hourWheelView.setAdapter(new StringWheelAdapter(hours));
        hourWheelView.setVisibleItems(5);
        hourWheelView.TEXT_SIZE = val;
        hourWheelView.setCurrentItem(hourIndex);
        // The new value is taken from the label array, so the field stays zero-padded.
        hourWheelView.addChangingListener((wheel, oldValue, newValue) -> mStartHour = hours[newValue]);

        String[] minutes = new String[60];
        int minuteIndex = 0;
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = formatTime(i);
            if (TextUtils.equals(minutes[i], mStartMinute)){
                minuteIndex = i;
            }
        }
        minuteWheelView.setDrawCenter(false);
        minuteWheelView.setAdapter(new StringWheelAdapter(minutes));
        minuteWheelView.setVisibleItems(5);
        minuteWheelView.TEXT_SIZE = val;
        minuteWheelView.setCurrentItem(minuteIndex);
        minuteWheelView.addChangingListener((wheel, oldValue, newValue) -> mStartMinute = minutes[newValue]);

        String[] seconds = new String[60];
        int secondIndex = 0;
        for (int i = 0; i < seconds.length; i++) {
            seconds[i] = formatTime(i);
            if (TextUtils.equals(seconds[i], mStartSecond)){
                secondIndex = i;
            }
        }
        secondWheelView.setDrawCenter(false);
        secondWheelView.setAdapter(new StringWheelAdapter(minutes));
        secondWheelView.setVisibleItems(5);
        secondWheelView.TEXT_SIZE = val;
        secondWheelView.setCurrentItem(secondIndex);
        secondWheelView.addChangingListener((wheel, oldValue, newValue) -> mStartSecond = seconds[newValue]);
    }

    /**
     * Same steps as initStartTime, applied to the end string, end wheels and end fields.
     */
    private void initEndTime(View v){
        int val = (int) mContext.getResources().getDimension(R.dimen.text_size_18sp);

        if (!TextUtils.isEmpty(mEndTime)){
            String[] time = mEndTime.split(":");
            mEndHour = time[0];
            mEndMinute = time[1];
            mEndSecond = time[2];
        } else {
            Calendar calendar = Calendar.getInstance();
            mEndHour = formatTime(calendar.get(Calendar.HOUR_OF_DAY));
            mEndMinute = formatTime(calendar.get(Calendar.MINUTE));
            mEndSecond = formatTime(calendar.get(Calendar.SECOND));
        }

        WheelView hourWheelView = v.findViewById(R.id.end_hour);
        WheelView minuteWheelView = v.findViewById(R.id.end_minute);
        WheelView secondWheelView = v.findViewById(R.id.end_second);

        String[] hours = new String[24];
        int hourIndex = 0;
        for (int i = 0; i < hours.length; i++) {
            hours[i] = formatTime(i);
            if (TextUtils.equals(hours[i], mEndHour)){
                hourIndex = i;
            }
        }
        hourWheelView.setDrawCenter(false);
        hourWheelView.setAdapter(new StringWheelAdapter(hours));
        hourWheelView.setVisibleItems(5);
        hourWheelView.TEXT_SIZE = val;
        hourWheelView.setCurrentItem(hourIndex);
        hourWheelView.addChangingListener((wheel, oldValue, newValue) -> mEndHour = hours[newValue]);

        String[] minutes = new String[60];
        int minuteIndex = 0;
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = formatTime(i);
            if (TextUtils.equals(minutes[i], mEndMinute)){
                minuteIndex = i;
            }
        }
        minuteWheelView.setDrawCenter(false);
        minuteWheelView.setAdapter(new StringWheelAdapter(minutes));
        minuteWheelView.setVisibleItems(5);
        minuteWheelView.TEXT_SIZE = val;
        minuteWheelView.setCurrentItem(minuteIndex);
        minuteWheelView.addChangingListener((wheel, oldValue, newValue) -> mEndMinute = minutes[newValue]);

        String[] seconds = new String[60];
        int secondIndex = 0;
        for (int i = 0; i < seconds.length; i++) {
            seconds[i] = formatTime(i);
            if (TextUtils.equals(seconds[i], mEndSecond)){
                secondIndex = i;
            }
        }
        secondWheelView.setDrawCenter(false);
        secondWheelView.setAdapter(new StringWheelAdapter(minutes));
        secondWheelView.setVisibleItems(5);
        secondWheelView.TEXT_SIZE = val;
        secondWheelView.setCurrentItem(secondIndex);
        secondWheelView.addChangingListener((wheel, oldValue, newValue) -> mEndSecond = seconds[newValue]);
    }

    private void initListener(View v){
        TextView cancelBtn = v.findViewById(R.id.set_time_cancel_btn);
        TextView sureBtn = v.findViewById(R.id.set_time_sure_btn);

        cancelBtn.setOnClickListener(v1 -> dismissPopupWindow());
        sureBtn.setOnClickListener(v1 -> {
            // Builds both strings from the current fields, for example "08", "05", "00" gives
            // "08:05:00".
            String time1 = getTime(mStartHour, mStartMinute, mStartSecond);
            String time2 = getTime(mEndHour, mEndMinute, mEndSecond);
            // With no callback set, confirm does nothing, and in no case does it dismiss the
            // popup.
            if (callback != null){
                callback.onTimeSet(time1, time2);
            }
        });
    }

    private String getTime(String hour, String minute, String second){
        return hour + ":" + minute + ":" + second;
    }

    /**
     * Pads single digits with a leading zero: 5 gives "05", 12 gives "12".
     */
    private String formatTime(int time){
        return (time < 10 ? "0" : "") + time;
    }

    public void setCallback(OnTimeSetCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives both times as hour:minute:second strings when confirm is pressed.
     */
    public interface OnTimeSetCallback{
        void onTimeSet(String start, String end);
    }
}
