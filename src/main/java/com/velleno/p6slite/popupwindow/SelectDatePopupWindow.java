/*
 * Shows a month calendar popup for picking a playback day, starting from a given date string or
 * from today. The constructor fixes the shown year, month and day plus today's year and month, and
 * initData binds the views and points the calendar at that month. The calendar view reports month
 * changes and day picks through updateCalendarInterface, which rewrites the shared currentYear,
 * currentMonth and currentDay fields. The confirm button reads those fields to report the chosen
 * day.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DateEventBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.calendar.StatisticsCalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectDatePopupWindow extends BasePopupWindow implements View.OnClickListener {
    /**
     * Public so callers can reach the calendar directly; it is null until initData runs.
     */
    public StatisticsCalendarView calendarView;
    private TextView currentTimeText;
    private OnSelectTimeCallback callback;

    /**
     * Month fields here are 1-based (1–12); the calendar view takes a 0-based month, so callers
     * subtract 1.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Zero means no day is chosen in the shown month; confirm then closes without a callback.
     */
    private int currentDay;
    /**
     * Today's year and month are fixed at construction and decide whether the next-month arrow is
     * enabled.
     */
    private int todayYear;
    private int todayMonth;
    private ImageView btnNextMonth;
    private String startTime;
    public SelectDatePopupWindow(Context context, View anchor, String startTime) {
        super(context, anchor);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        this.startTime = startTime;
        // startTime must hold a four-digit year at characters 0–3, the month at 5–6 and the day at
        // 8–9. A shorter string throws StringIndexOutOfBoundsException, and non-digits there throw
        // NumberFormatException.
        if(!TextUtils.isEmpty(startTime)) {
            currentYear = Integer.parseInt(startTime.substring(0, 4));
            currentMonth = Integer.parseInt(startTime.substring(5, 7));
            currentDay = Integer.parseInt(startTime.substring(8, 10));
        } else {
            currentYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so 1 is added to match the 1-based fields.
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_select_date;
    }

    @Override
    protected void initData() {
        showBaseTitle(View.GONE);
        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        calendarView = (StatisticsCalendarView) findViewById(R.id.calendarview);
        btnNextMonth = (ImageView) findViewById(R.id.iv_next_month);
        showTitle();
        initListener();
        if(!TextUtils.isEmpty(startTime)) {
            // The month is shifted back to 0-based for the calendar view, which also gets the
            // preselected day.
            calendarView.setCurrentMonthItem(currentYear, currentMonth - 1, currentDay);
            if (callback != null) {
                callback.changeMonth(currentYear, currentMonth);
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // These locals shadow the fields and hold today's date, which the constructor already
            // put in the fields when startTime is empty.
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            if (callback != null) {
                callback.changeMonth(currentYear, currentMonth);
            }
        }
        updateNextMonth();
    }


    private void updateNextMonth() {
        // The arrow is disabled only when the shown month equals today's month. Any other month,
        // earlier or later, leaves it enabled.
        if(currentYear == todayYear && currentMonth == todayMonth) {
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
        // After this the calendar view can push month changes and day picks back into this popup's
        // fields.
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
    }


    private void showTitle() {
        // Pads single-digit months, so month 3 shows as YYYY-03 and month 11 as YYYY-11.
        if (currentMonth < 10) {
            currentTimeText.setText(currentYear + "-0" + currentMonth);
        } else {
            currentTimeText.setText(currentYear + "-" + currentMonth);
        }
    }


    public void setCallback(OnSelectTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too fast after the last one are ignored as a group, so a double tap
        // cannot send two selections.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.iv_previous_month:
                    calendarView.setPrevViewMonthItem();
                    break;
                case R.id.iv_next_month:
                    calendarView.setNextViewMonthItem();
                    break;
                case R.id.bt_next_play:
                    //回放
                    if (currentDay > 0) {
                        dismissPopupWindow();
                        if (callback != null) {
                            callback.onSelectTime(currentYear, currentMonth, currentDay);
                        }
                    } else {
                        dismissPopupWindow();
                    }
                    break;
                case R.id.bt_next_play_cancel:
                    dismissPopupWindow();
                    break;
            }
        }
    }
    /**
     * Looks up the string resource through mContext and shows it with ToastUtil.
     */
    protected void showToast(int strId) {
        ToastUtil.showToast(mContext.getString(strId));
    }

    private final UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
        @Override
        public void updateCalendar(int currentYear, int currentMonth) {
            SelectDatePopupWindow.this.currentYear = currentYear;
            SelectDatePopupWindow.this.currentMonth = currentMonth;
            currentDay = 0;
            calendarView.updateCalendar();
            if (currentMonth < 10) {
                currentTimeText.setText(currentYear + "-0" + currentMonth);
            } else {
                currentTimeText.setText(currentYear + "-" + currentMonth);
            }
            updateNextMonth();
            if (callback != null) {
                callback.changeMonth(currentYear, currentMonth);
            }
        }

        @Override
        public boolean selectDay(int year, int month, int day, boolean hasVideo) {
            SelectDatePopupWindow.this.currentYear = year;
            SelectDatePopupWindow.this.currentMonth = month;
            SelectDatePopupWindow.this.currentDay = day;
            return true;
        }
    };

    /**
     * Hands month and event data to the calendar view. It needs calendarView, so it must run after
     * initData.
     */
    public void init(String cloudMonth, ArrayList<DateEventBean> targetList) {
        calendarView.init(cloudMonth, targetList);
    }

    public interface OnSelectTimeCallback {
        //选择具体的时间
        void onSelectTime(int year, int month, int day);
        //切换月选择
        void changeMonth(int year, int month);
    }
}
