/*
 * Shows a popup where the user picks a recording date on a month calendar and a time on hour,
 * minute and second wheels, then returns the combined timestamp through
 * OnSelectTimeCallback.onSelectTime. The shown year and month live in currentYear/currentMonth
 * (month 1-based), and currentDay is the picked day, with 0 meaning none. Each month change clears
 * currentDay and asks the callback, through changeMonth, for that month's record days. The owner
 * answers through updateCalendarView, which fills the calendar's day list. Play is accepted only
 * when currentDay is in that list.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.calendar.CalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.Calendar;
import java.util.List;

public class AiotPlaybackSelectTimePopupWindow extends BasePopupWindow implements View.OnClickListener {

    private TextView currentTimeText;

    // 将选择的日期显示到上方
    private int currentYear = 0;
    /**
     * Month is 1-based here (Calendar.MONTH + 1), so it must be turned back to 0-based before it
     * goes to Calendar-style APIs, as updateCalendarView does.
     */
    private int currentMonth = 0;
    /**
     * 0 means no day is selected; a month change resets it to 0, and bt_next_play refuses to play
     * while it is 0.
     */
    private int currentDay = 0;
    /**
     * Lets updateCalendarView apply the initial day selection only once per start time;
     * updateStartTime sets it back to true.
     */
    private boolean isFirst = true;

    /**
     * Today's year and month, used by updateNextMonth to stop navigation past the current month.
     */
    private int todayYear = 0;
    private int todayMonth = 0;

    private CalendarView calendarView;

    private ImageView btnNextMonth;

    /**
     * Wheel values start from the clock time when the popup is built, not from the time passed to
     * the constructor.
     */
    private int hour, minute, seconds;
    private OnSelectTimeCallback callback;

    public AiotPlaybackSelectTimePopupWindow(Context context, View parent, long time) {
        super(context, parent);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(System.currentTimeMillis());

        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;

        // The hour, minute and second are read after the calendar was moved to now, so the wheels
        // open at the current time of day.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);
    }

    public void setCallback(OnSelectTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_remote_playback;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);


        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        calendarView = (CalendarView) findViewById(R.id.calendarview);
        btnNextMonth = (ImageView) findViewById(R.id.iv_next_month);

        showTitle();

        WheelView hours = findViewById(R.id.hour);

        // Hours run 0 to 23 and minutes and seconds 0 to 59, so a wheel position is used directly
        // as the field value.
        WheelAdapter hoursAdapter = new WheelAdapter(0, 23, mContent.getResources().getString(R.string.Hour_));

        hours.setAdapter(hoursAdapter);
        hours.setCyclic(true);
        hours.setVisibleItems(3);
        hours.setCurrentItem(hour);
        hours.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hour = newValue;
            }
        });

        WheelView minutes = findViewById(R.id.minute);

        WheelAdapter minutesAdapter = new WheelAdapter(0, 59, mContent.getResources().getString(R.string.dev_timing_minute));

        minutes.setAdapter(minutesAdapter);
        minutes.setVisibleItems(3);
        minutes.setCyclic(true);
        minutes.setCurrentItem(minute);
        minutes.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minute = newValue;
            }
        });

        WheelView seconds1= findViewById(R.id.seconds);

        WheelAdapter secondsAdapter = new WheelAdapter(0, 59, mContent.getResources().getString(R.string.dev_timing_sec));

        seconds1.setAdapter(secondsAdapter);
        seconds1.setVisibleItems(3);
        seconds1.setCyclic(true);
        seconds1.setCurrentItem(seconds);
        seconds1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                seconds = newValue;
            }
        });

        // TEXT_SIZE is set as a field on each wheel rather than through a setter.
        hours.TEXT_SIZE = 36;
        minutes.TEXT_SIZE = 36;
        seconds1.TEXT_SIZE = 36;

        initListener();

        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(System.currentTimeMillis());

        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMonth = todayCal.get(Calendar.MONTH) + 1;

        // The shown month asks for records at once only when both its year and month are at least
        // today's. For example, in the same year, shown month 3 with today's month 5 fails the
        // test and takes the else branch.
        if (currentYear >= todayYear && currentMonth >= todayMonth) {
            if (callback != null) {
                callback.changeMonth(currentYear, currentMonth);
            }
        } else {
            calendarView.setPrevViewMonthItem();
        }

        updateNextMonth();
    }

    /**
     * When the shown month equals today's month, the next-month arrow is deselected and made
     * unclickable, so the calendar cannot move into the future.
     */
    private void updateNextMonth() {
        if (currentYear == todayYear && currentMonth == todayMonth) {
            btnNextMonth.setSelected(false);
            btnNextMonth.setClickable(false);
        } else {
            btnNextMonth.setSelected(true);
            btnNextMonth.setClickable(true);
        }
    }

    private void initListener() {
        findViewById(R.id.iv_previous_month).setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);
        findViewById(R.id.bt_next_play).setOnClickListener(this);
        findViewById(R.id.bt_next_play_cancel).setOnClickListener(this);
        findViewById(R.id.tv_today).setOnClickListener(this);

        // 动态更新日期
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }

    /**
     * 更新年月
     */
    private void showTitle() {
        // Pads the month to two digits, so month 3 shows as "-03" and month 11 as "-11".
        if (currentMonth < 10) {
            currentTimeText.setText(currentYear + "-0" + currentMonth);
        } else {
            currentTimeText.setText(currentYear + "-" + currentMonth);
        }

    }


    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped, so one tap cannot, for example, dismiss the popup and
        // fire the callback twice.
        if (DoubleClickAble.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.iv_previous_month:
                calendarView.setPrevViewMonthItem();
                break;
            case R.id.iv_next_month:
                calendarView.setNextViewMonthItem();
                break;
            case R.id.bt_next_play:
                // Play needs a selected day that also appears in the loaded record days of the
                // shown month; otherwise an error toast is shown and the popup stays open.
                if (currentDay == 0 || !calendarView.mRecordTimeInfo.nDayBits.contains(currentDay)) {
                    ToastUtil.showErrorNoRecord(mContext);
                    return;
                }
                // Dismisses before invoking the callback, then builds the timestamp from the
                // calendar date and the current wheel values.
                dismissPopupWindow();
                if (callback != null) {
                    callback.onSelectTime(TimeUtils.getRecordTime(currentYear, currentMonth, currentDay, hour, minute, seconds));
                }
                break;
            case R.id.bt_next_play_cancel:
                dismissPopupWindow();
                break;
            case R.id.tv_today:
                calendarView.setTodayViewItem();
                break;
            default:
                break;
        }
    }

    /**
     * Receives events from CalendarView: month navigation through updateCalendar, and day taps
     * through selectDay.
     */
    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {

        @Override
        public void updateCalendar(int nYear, int nMonth) {
            currentYear = nYear;
            currentMonth = nMonth;
            // Clears the day so that a day picked in the previous month cannot be played against
            // the new month.
            currentDay = 0;
            calendarView.updateCalendar();
            if (currentMonth < 10) {
                currentTimeText.setText(currentYear + "-0" + currentMonth);
            } else {
                currentTimeText.setText(currentYear + "-" + currentMonth);
            }
            updateNextMonth();
            // Asks the owner for the new month's record days, which are expected back through
            // updateCalendarView.
            if (callback != null) {
                callback.changeMonth(nYear, nMonth);
            }
        }

        @Override
        public boolean selectDay(int nYear, int nMonth, int nDay, boolean bRecord) {
            // Only days flagged as having records become currentDay. The return value passes
            // bRecord back to the calendar.
            if (bRecord) {
                currentDay = nDay;
            } else {
                showToast(R.string.no_data_record);
            }
            return bRecord;
        }
    };

    /**
     * Moves the selection to a new start time and re-arms isFirst, so the next matching
     * updateCalendarView selects this day again.
     */
    public void updateStartTime(long startTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);

        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        isFirst = true;

        calendarView.postInvalidate();
    }

    public interface OnSelectTimeCallback {
        void onSelectTime(long time);

        void changeMonth(int year, int month);
    }

    public void updateCalendarView(int year, int month, List<Integer> list) {
        // Results for any month other than the one shown are ignored, so a late reply for a month
        // the user has already left cannot overwrite the current day list.
        if (calendarView != null && year == currentYear && month == currentMonth) {
            calendarView.mRecordTimeInfo.nYear = currentYear;
            calendarView.mRecordTimeInfo.nMonth = currentMonth;
            // Replaces the record day list rather than adding to it, so days from an earlier load
            // do not remain.
            calendarView.mRecordTimeInfo.nDayBits.clear();
            calendarView.mRecordTimeInfo.nDayBits.addAll(list);
            calendarView.updateCalendar();

            if (isFirst) {
                isFirst = false;
                // Passes month - 1 to convert the 1-based month back to Calendar's 0-based
                // numbering.
                calendarView.setInitSelectedCalender(year, month - 1, currentDay);
            }
        }
    }

    public boolean isSelectToday() {
        return calendarView != null && calendarView.isSelectToday();
    }

    public void clearSelectToday() {
        if (calendarView != null) {
            calendarView.clearSelectToday();
        }
    }

    public void refreshTodayAfterRecordLoaded() {
        if (calendarView != null) {
            calendarView.refreshTodayAfterRecordLoaded();
        }
    }
    protected void showToast(int msgResId) {
        ToastUtil.showToast(this.mContext.getString(msgResId));
    }
}
