/*
 * Shows a popup where the user picks one calendar day and a start and end time of day on that day,
 * then reports both as a pair of record times. The constructor parses the incoming "yyyy-MM-dd
 * HH:mm:ss" strings, or falls back to the whole current day. initData fills the wheels and the two
 * time labels from that state. The hour, minute and second wheels share one set of wheels that
 * edits either the start or the end label, depending on which label was last tapped. Month and day
 * changes come back from the calendar view through updateCalendarInterface, and confirming
 * converts the chosen day plus both times through TimeUtils.getRecordTime before calling the
 * callback.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.model.DateEventBean;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.calendar.PushCalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Calendar;

public class PushSelectTimePopupWindow extends BasePopupWindow implements View.OnClickListener {

    private TextView currentTimeText;
    public PushCalendarView calendarView;
    private ImageView btnNextMonth;
    private OnSelectTimeCallback callback;

    private WheelView wv_hour;
    private WheelView wv_minute;
    private WheelView wv_second;

    private TextView tv_time_start;
    private TextView tv_time_end;
    /**
     * Both strings are read by fixed substring positions, so a non-empty value must follow
     * "yyyy-MM-dd HH:mm:ss" exactly; an empty startTime selects the default of the whole current
     * day.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * The day being edited, with a 1-based month; currentDay is set to 0 whenever the calendar
     * switches month and stays 0 until a day is tapped.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;

    private boolean isFirst = true;
    /**
     * The current year and month, compared in updateNextMonth to lock the next-month arrow while
     * today's month is shown.
     */
    private int todayYear = 0;
    private int todayMonth = 0;

    /**
     * Which label the wheels edit: 1 is the start label, 2 is the end label. The start label is
     * active until the end label is tapped.
     */
    private int tag = 1;

    /**
     * Kept in step with the wheels by their change listeners and read on confirm. Unlike the label
     * text, these are numbers, so no parsing is needed there.
     */
    private int startHour;
    private int startMinute;
    private int startSeconds;
    private int endHour;
    private int endMinute;
    private int endSeconds;


    public PushSelectTimePopupWindow(Context context, View parent, String startTime, String endTime) {
        super(context, parent);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        this.startTime = startTime;
        this.endTime = endTime;

        // Year, month and day come from startTime only; endTime contributes just its time part, so
        // both ends always fall on the same day.
        if (!TextUtils.isEmpty(startTime)){
            currentYear = Integer.parseInt(startTime.substring(0,4));
            currentMonth = Integer.parseInt(startTime.substring(5,7));
            currentDay = Integer.parseInt(startTime.substring(8,10));

            startHour = Integer.parseInt(startTime.substring(11,13));
            startMinute = Integer.parseInt(startTime.substring(14,16));
            startSeconds = Integer.parseInt(startTime.substring(17,19));

            endHour = Integer.parseInt(endTime.substring(11,13));
            endMinute = Integer.parseInt(endTime.substring(14,16));
            endSeconds = Integer.parseInt(endTime.substring(17,19));
        }else {
            // Without a preset, the range covers the full current day, 00:00:00 to 23:59:59.
            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            startHour = 0;
            startMinute = 0;
            startSeconds = 0;
            endHour = 23;
            endMinute = 59;
            endSeconds = 59;
        }

        // Today's year and month are taken apart from currentYear/currentMonth, because those may
        // come from the preset startTime.
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
    }

    public void setCallback(OnSelectTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_push_time_new;
    }

    @Override
    protected void initData() {
        // 设置没有title
        showBaseTitle(View.GONE);
        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        calendarView = (PushCalendarView) findViewById(R.id.calendarview);
        btnNextMonth = (ImageView) findViewById(R.id.iv_next_month);

        tv_time_start = findViewById(R.id.tv_time_start);
        tv_time_end = findViewById(R.id.tv_time_end);

        // 显示日期
        showTitle();

        // Index 11 onward is the "HH:mm:ss" part, which the wheel listeners later edit in place by
        // character position.
        if (!TextUtils.isEmpty(startTime)){
            String start = startTime.substring(11, startTime.length());
            String end = endTime.substring(11, startTime.length());
            tv_time_start.setText(start);
            tv_time_end.setText(end);

            // The 1-based month is passed minus one, in the zero-based form that Calendar.MONTH
            // uses.
            calendarView.setInitSelectedCalender(currentYear,currentMonth-1, currentDay);
        }

        wv_hour = findViewById(R.id.hour);
        // Items run 0 to 23, so an item index equals the hour, and setCurrentItem(startHour) can
        // use the hour directly.
        wv_hour.setAdapter(new WheelAdapter(0, 23, ""));
        wv_hour.setCyclic(true);// 可循环滚动
        wv_hour.setVisibleItems(3);
        wv_hour.setCurrentItem(startHour);
        OnWheelChangedListener listenerHour = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Pads to two digits and replaces the first two characters of the active label:
                // for "08:30:00" and a new value of 9, this gives "09" + ":30:00". The label must
                // already hold HH:mm:ss text.
                String strHour = newValue + "";
                if (newValue < 10) {
                    strHour = "0" + newValue;
                }
                if (tag == 1){
                    startHour = newValue;
                    tv_time_start.setText(strHour + tv_time_start.getText().toString().substring(2, tv_time_start.getText().toString().length()));
                }else {
                    endHour = newValue;
                    tv_time_end.setText(strHour + tv_time_end.getText().toString().substring(2, tv_time_end.getText().toString().length()));
                }

            }
        };
        wv_hour.addChangingListener(listenerHour);

        wv_minute = findViewById(R.id.minute);
        wv_minute.setAdapter(new WheelAdapter(0, 59, ""));
        wv_minute.setVisibleItems(3);
        wv_minute.setCyclic(true);// 可循环滚动
        wv_minute.setCurrentItem(startMinute);
        OnWheelChangedListener listenerMinute = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps "HH:" and everything from index 5 on, and swaps in the padded minute:
                // "08:30:00" with 5 becomes "08:" + "05" + ":00".
                String strMinute = newValue + "";
                if (newValue < 10) {
                    strMinute = "0" + newValue;
                }
                if (tag == 1){
                    startMinute = newValue;
                    tv_time_start.setText(tv_time_start.getText().toString().substring(0, 3) + strMinute + tv_time_start.getText().toString().substring(5, tv_time_start.getText().toString().length()));
                }else {
                    endMinute = newValue;
                    tv_time_end.setText(tv_time_end.getText().toString().substring(0, 3) + strMinute + tv_time_end.getText().toString().substring(5, tv_time_end.getText().toString().length()));
                }
            }
        };
        wv_minute.addChangingListener(listenerMinute);

        wv_second = findViewById(R.id.seconds);
        wv_second.setAdapter(new WheelAdapter(0, 59, ""));
        wv_second.setVisibleItems(3);
        wv_second.setCyclic(true);// 可循环滚动
        wv_second.setCurrentItem(startSeconds);
        OnWheelChangedListener listenerSecond = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps the first six characters, "HH:mm:", and appends the padded second:
                // "08:30:00" with 7 becomes "08:30:07".
                String strSecond = newValue + "";
                if (newValue < 10) {
                    strSecond = "0" + newValue;
                }
                if (tag == 1){
                    startSeconds = newValue;
                    tv_time_start.setText(tv_time_start.getText().toString().substring(0, 6) + strSecond);
                }else {
                    endSeconds = newValue;
                    tv_time_end.setText(tv_time_end.getText().toString().substring(0, 6) + strSecond);
                }
            }
        };
        wv_second.addChangingListener(listenerSecond);

        // 14dp converted to pixels and applied to all three wheels, so they render at the same
        // size.
        int TEXT_SIZE = (int) BannerUtils.dp2px(14);
        wv_hour.TEXT_SIZE = TEXT_SIZE;
        wv_minute.TEXT_SIZE = TEXT_SIZE;
        wv_second.TEXT_SIZE = TEXT_SIZE;

        initListener();

        // 回调到activity，设定日期状态
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        int nowYear = calendar1.get(Calendar.YEAR);
        int nowMonth = calendar1.get(Calendar.MONTH) + 1;
        // If the preset year is before this year, or its month number is below this month's, the
        // calendar view is moved back one month; otherwise the host is told which month is shown
        // so it can supply that month's data.
        if (currentYear < nowYear || currentMonth < nowMonth) {
            calendarView.setPrevViewMonthItem();
        } else if (callback != null) {
            callback.changeMonth(currentYear, currentMonth);
        }
        updateNextMonth();
    }

    /**
     * Disables and deselects the next-month arrow only while the shown month is today's month. In
     * any other month, the arrow stays active.
     */
    private void updateNextMonth() {
        if (currentYear == todayYear
                && currentMonth == todayMonth) {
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
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);

        tv_time_start.setOnClickListener(this);
        tv_time_end.setOnClickListener(this);
    }

    // 显示月份
    private void showTitle() {
        // Zero-pads single-digit months, so month 3 is shown after the year as "-03".
        if (currentMonth < 10) {
            currentTimeText.setText(currentYear + "-0" + currentMonth);
        } else {
            currentTimeText.setText(currentYear + "-" + currentMonth);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickAble reports as a fast double click are dropped before any button
        // is handled.
        if(DoubleClickAble.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.iv_previous_month:
                // 上一月
                calendarView.setPrevViewMonthItem();
                break;
            case R.id.iv_next_month:
                // 下一月
                calendarView.setNextViewMonthItem();
                break;
            case R.id.bt_next_play:
                // 确定
                long start = TimeUtils.getRecordTime(currentYear, currentMonth, currentDay, startHour, startMinute, startSeconds);
                long end = TimeUtils.getRecordTime(currentYear, currentMonth, currentDay, endHour, endMinute, endSeconds);
                // An end time that is not later than the start time, for example start 10:00:00
                // and end 09:00:00, or two equal times, shows an error toast and leaves the popup
                // open.
                if (start >= end){
                    ToastUtil.showToast(mContext.getString(R.string.cloud_time_error));
                    return;
                }
                // The popup is dismissed before the callback runs, and the callback receives only
                // a range that passed the check above.
                dismissPopupWindow();
                if (null != callback) {
                    callback.onSelectTime(start, end);
                }
                break;
            case R.id.bt_next_play_cancel:
                // 取消
                dismissPopupWindow();
                break;
            case R.id.tv_time_start:
                // Switching the target label also re-highlights it and moves the wheels to its
                // current time through setView.
                tag = 1;
                setView();
                break;
            case R.id.tv_time_end:
                tag = 2;
                setView();
                break;
        }
    }

    /**
     * Resets both labels to the normal style, highlights the active one, and then sets the wheels
     * from that label's text.
     */
    private void setView(){
        tv_time_start.setBackground(mContext.getDrawable(R.drawable.push_time_start_bg));
        tv_time_end.setBackground(mContext.getDrawable(R.drawable.push_time_start_bg));
        tv_time_start.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        tv_time_end.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        String time;
        if (tag == 1){
            time = tv_time_start.getText().toString();
            tv_time_start.setBackground(mContext.getDrawable(R.drawable.push_time_start_select_bg));
            tv_time_start.setTextColor(mContext.getResources().getColor(R.color.time_title_color));

        }else {
            time = tv_time_end.getText().toString();
            tv_time_end.setBackground(mContext.getDrawable(R.drawable.push_time_start_select_bg));
            tv_time_end.setTextColor(mContext.getResources().getColor(R.color.time_title_color));
        }
        // Reads the label's "HH:mm:ss" text by fixed positions, so each field must be two digits.
        // The wheel listeners keep this form by zero-padding.
        int h = Integer.parseInt(time.substring(0, 2));
        int m = Integer.parseInt(time.substring(3, 5));
        int s = Integer.parseInt(time.substring(6, time.length()));
        wv_hour.setCurrentItem(h);
        wv_minute.setCurrentItem(m);
        wv_second.setCurrentItem(s);
    }

    /**
     * Receives changes from the calendar view: month navigation goes to updateCalendar, and a
     * tapped day goes to selectDay. These are the only places after construction where the edited
     * date changes.
     */
    private UpdateCalendarInterface updateCalendarInterface = new UpdateCalendarInterface() {
        @Override
        public void updateCalendar(int nYear, int nMonth) {
            currentYear = nYear;
            currentMonth = nMonth;
            // No day is selected in a newly shown month until selectDay runs for a tapped day.
            currentDay = 0;
            calendarView.updateCalendar();
            if (currentMonth < 10) {
                currentTimeText.setText(currentYear + "-0" + currentMonth);
            } else {
                currentTimeText.setText(currentYear + "-" + currentMonth);
            }
            updateNextMonth();
            // Lets the host load data for the newly shown month, which it can then pass back
            // through init.
            if (null != callback) {
                callback.changeMonth(nYear, nMonth);
            }
        }

        @Override
        public boolean selectDay(int nYear, int nMonth, int day, boolean flag) {
            // Records the tapped date and returns true; the boolean flag argument is not used
            // here.
            currentYear = nYear;
            currentMonth = nMonth;
            currentDay = day;
            return true;
        }
    };

    protected void showToast(int id) {
        ToastUtil.showToast(mContext.getString(id));
    }

    /**
     * Forwards event data to the calendar view. calendarView is assigned in initData, so this
     * needs initData to have run first.
     */
    public void init(String data, ArrayList<DateEventBean> dateEvents) {
        calendarView.init(data, dateEvents);
    }

    /**
     * changeMonth fires when the shown month changes; onSelectTime delivers the start and end
     * values from TimeUtils.getRecordTime after a valid confirm.
     */
    public interface OnSelectTimeCallback {
        void changeMonth(int year, int month);

        void onSelectTime(long startTime, long endTime);
    }
}
