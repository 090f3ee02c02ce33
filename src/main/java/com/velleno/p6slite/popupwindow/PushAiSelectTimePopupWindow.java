/*
 * A popup for picking a start and an end date-time, with a month calendar and cyclic hour, minute
 * and second wheels. The constructor fills the start fields from a "yyyy-MM-dd HH:mm:ss" string,
 * the first record date or today, and sets the end to today at 23:59:59. The tag field (1 for
 * start, anything else for end) decides which set of fields every wheel change, calendar callback
 * and next-month arrow update reads or writes. The confirm button turns both sets into times with
 * TimeUtils, rejects a start that is not before the end, and otherwise dismisses and reports both
 * through OnSelectTimeCallback.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.WheelAdapter;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.calendar.PushAiCalendarView;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterfaceNew;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Calendar;

public class PushAiSelectTimePopupWindow extends BasePopupWindow implements View.OnClickListener {
    private TextView currentTimeText;
    private PushAiCalendarView calendarView;
    private ImageView btnNextMonth;
    private LinearLayout ll_start_time, ll_end_time;
    private TextView tv_start_time, tv_end_time;
    private View view_start_time, view_end_time;

    private WheelView wv_hour;
    private WheelView wv_minute;
    private WheelView wv_second;
    /**
     * Raw start string from the caller; when it is non-empty, initData also preselects the start
     * day in the calendar.
     */
    private String startTime = "";
    private String endTime = "";
    private OnSelectTimeCallback callback;
    /**
     * Date parts hold 1-based months (1-12) throughout; the calendar view's own zero-based month
     * is only used in setInitSelectedCalender.
     */
    private int startYear = 0;
    private int startMonth = 0;
    private int startDay = 0;
    private int endYear = 0;
    private int endMonth = 0;
    private int endDay = 0;
    private boolean isFirst = true;

    /**
     * Reads the start string by fixed character offsets: year 0-3, month 5-6, day 8-9, hour 11-12,
     * minute 14-15, second 17-18. The input therefore needs at least 19 characters in the
     * yyyy-MM-dd HH:mm:ss layout.
     */
    public PushAiSelectTimePopupWindow(Context context, View anchorView, String startTime, String endTime, ArrayList<String> recordList) {
        super(context, anchorView);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        this.startTime = startTime;
        this.endTime = endTime;
        // A short string or a non-numeric part throws here and lands in the catch, which sets both
        // ends to today's full day.
        try {
            if (!TextUtils.isEmpty(startTime)) {
                this.startYear = Integer.parseInt(startTime.substring(0, 4));
                this.startMonth = Integer.parseInt(startTime.substring(5, 7));
                this.startDay = Integer.parseInt(startTime.substring(8, 10));
                this.startHour = Integer.parseInt(startTime.substring(11, 13));
                this.startMinute = Integer.parseInt(startTime.substring(14, 16));
                this.startSeconds = Integer.parseInt(startTime.substring(17, 19));
            } else if (recordList != null && recordList.size() > 0) {
                //代表这里有事件
                String startTime404End = recordList.get(0);
                this.startYear = Integer.parseInt(startTime404End.substring(0, 4));
                this.startMonth = Integer.parseInt(startTime404End.substring(5, 7));
                this.startDay = Integer.parseInt(startTime404End.substring(8, 10));
                this.startHour = 0;
                this.startMinute = 0;
                this.startSeconds = 0;
            } else {
                this.startYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so adding 1 gives the 1-12 month kept in every
                // field.
                this.startMonth = calendar.get(Calendar.MONTH) + 1;
                this.startDay = calendar.get(Calendar.DAY_OF_MONTH);
                this.startHour = 0;
                this.startMinute = 0;
                this.startSeconds = 0;
            }
            // The end fields always come from the current day, whatever endTime holds.
            this.endYear = calendar.get(Calendar.YEAR);
            this.endMonth = calendar.get(Calendar.MONTH) + 1;
            this.endDay = calendar.get(Calendar.DAY_OF_MONTH);
            this.endHour = 23;
            this.endMinute = 59;
            this.endSeconds = 59;
            calendar.setTimeInMillis(System.currentTimeMillis());
            // todayYear and todayMonth let updateNextMonth stop paging beyond the current month.
            this.todayYear = calendar.get(Calendar.YEAR);
            this.todayMonth = calendar.get(Calendar.MONTH) + 1;
        } catch (Exception e) {
            this.startYear = calendar.get(Calendar.YEAR);
            this.startMonth = calendar.get(Calendar.MONTH) + 1;
            this.startDay = calendar.get(Calendar.DAY_OF_MONTH);
            this.startHour = 0;
            this.startMinute = 0;
            this.startSeconds = 0;
            this.endYear = calendar.get(Calendar.YEAR);
            this.endMonth = calendar.get(Calendar.MONTH) + 1;
            this.endDay = calendar.get(Calendar.DAY_OF_MONTH);
            this.endHour = 23;
            this.endMinute = 59;
            this.endSeconds = 59;
            calendar.setTimeInMillis(System.currentTimeMillis());
            this.todayYear = calendar.get(Calendar.YEAR);
            this.todayMonth = calendar.get(Calendar.MONTH) + 1;
        }
    }

    /**
     * Calls made before the callback is set are skipped, including the changeMonth call near the
     * end of initData.
     */
    public void setCallback(OnSelectTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_push_ai_time_new;
    }

    @Override
    protected void initData() {
        // 标题
        showBaseTitle(View.GONE);
        currentTimeText = findViewById(R.id.tv_current_time);
        // 日历布局
        calendarView = findViewById(R.id.calendarview);
        btnNextMonth = findViewById(R.id.iv_next_month);
        //起始和结束时间
        ll_start_time = findViewById(R.id.ll_start_time);
        ll_end_time = findViewById(R.id.ll_end_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        view_start_time = findViewById(R.id.view_start_time);
        view_end_time = findViewById(R.id.view_end_time);
        // Sends the active tag and both dates, each padded to yyyy-MM-dd, to the calendar. For
        // example, month 3 and day 7 become "-03-07".
        calendarView.setTag(tag, startYear + "-" + String.format("%02d", startMonth) + "-" + String.format("%02d", startDay), endYear + "-" + String.format("%02d", endMonth) + "-" + String.format("%02d", endDay));
        showTitle();
        if (!TextUtils.isEmpty(this.startTime)) {
            // The calendar view takes a zero-based month here, hence startMonth - 1.
            calendarView.setInitSelectedCalender(startYear, startMonth - 1, startDay);
        }
        wv_hour = (WheelView) findViewById(R.id.hour);
        // The wheels start on the start time because tag begins at 1. setCurrentItem is given the
        // hour itself, and the listener stores newValue as the hour.
        wv_hour.setAdapter(new WheelAdapter(0, 23, ""));
        wv_hour.setCyclic(true);
        wv_hour.setVisibleItems(3);
        wv_hour.setCurrentItem(startHour);
        // Writes the new hour into the start or end fields, depending on which side tag currently
        // selects.
        OnWheelChangedListener wheelListener_hour = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String strTime = newValue + "";
                if (newValue < 10) {
                    strTime = "0" + newValue;
                }
                if (tag == 1) {
                    startHour = newValue;
                } else {
                    endHour = newValue;
                }
            }

        };
        wv_hour.addChangingListener(wheelListener_hour);

        wv_minute = (WheelView) findViewById(R.id.minute);
        wv_minute.setAdapter(new WheelAdapter(0, 59, ""));
        wv_minute.setVisibleItems(3);
        wv_minute.setCyclic(true);
        wv_minute.setCurrentItem(startMinute);
        // Same routing as the hour wheel, but for minutes (0-59).
        OnWheelChangedListener wheelListener_minute = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String strMinute = newValue + "";
                if (newValue < 10) {
                    strMinute = "0" + newValue;
                }
                if (tag == 1) {
                    startMinute = newValue;
                } else {
                    endMinute = newValue;
                }
            }

        };
        wv_minute.addChangingListener(wheelListener_minute);

        wv_second = (WheelView) findViewById(R.id.seconds);
        wv_second.setAdapter(new WheelAdapter(0, 59, ""));
        wv_second.setVisibleItems(3);
        wv_second.setCyclic(true);
        wv_second.setCurrentItem(startSeconds);
        // Same routing as the hour wheel, but for seconds (0-59).
        OnWheelChangedListener wheelListener_second = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String strSecond = newValue + "";
                if (newValue < 10) {
                    strSecond = "0" + newValue;
                }
                if (tag == 1) {
                    startSeconds = newValue;
                } else {
                    endSeconds = newValue;
                }
            }

        };
        wv_second.addChangingListener(wheelListener_second);
        // Converts 14dp to pixels so the text on all three wheels has the same size on any screen
        // density.
        int TEXT_SIZE = (int) BannerUtils.dp2px(14);
        wv_hour.TEXT_SIZE = TEXT_SIZE;
        wv_minute.TEXT_SIZE = TEXT_SIZE;
        wv_second.TEXT_SIZE = TEXT_SIZE;
        this.initListener();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYearLocal = calendar.get(Calendar.YEAR);
        int currentMonthLocal = calendar.get(Calendar.MONTH) + 1;
        // When the start year or month is below the current one, the calendar is moved to the
        // start month. Otherwise the calendar is not moved, and the callback, if set, gets
        // changeMonth for the start month.
        if (startYear < currentYearLocal || startMonth < currentMonthLocal) {
            calendarView.setPrevViewMonthItemNew(startYear, startMonth, startDay);
        } else {
            if (callback != null) {
                callback.changeMonth(startYear, startMonth);
            }
        }
        updateNextMonth();
    }

    /**
     * Uses the month of the side being edited. When it equals today's month, the next arrow is
     * deselected and made unclickable, so the calendar cannot page past the current month.
     */
    private void updateNextMonth() {
        int year = 0;
        int month = 0;
        if (tag == 1) {
            year = startYear;
            month = startMonth;
        } else {
            year = endYear;
            month = endMonth;
        }
        if (year == todayYear && month == todayMonth) {
            btnNextMonth.setSelected(false);
            btnNextMonth.setClickable(false);
        } else {
            btnNextMonth.setSelected(true);
            btnNextMonth.setClickable(true);
        }
    }

    private void initListener() {
        // Wires the month arrows, the confirm button, the two time rows and the calendar
        // callbacks; it needs initData to have looked up these views first.
        findViewById(R.id.iv_previous_month).setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);
        findViewById(R.id.bt_next_play).setOnClickListener(this);
        calendarView.setUpdateCalendarInterface(updateCalendarInterface);
        ll_start_time.setOnClickListener(this);
        ll_end_time.setOnClickListener(this);
    }

    /**
     * Pads single-digit months, so 9 shows as "-09" and 11 as "-11".
     */
    private void showTitle() {
        if (startMonth < 10)
            this.currentTimeText.setText(this.startYear + "-0" + this.startMonth);
        else
            this.currentTimeText.setText(this.startYear + "-" + this.startMonth);
    }

    @Override
    public void onClick(View v) {
        // A second tap that DoubleClickAble counts as too fast is ignored.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_previous_month:
                calendarView.setPrevViewMonthItem();
                break;
            case R.id.iv_next_month:
                calendarView.setNextViewMonthItem();
                break;
            case R.id.bt_next_play: {
                // Both sides are converted with the same TimeUtils call, so they can be compared
                // directly. An equal start and end is rejected as well.
                long startTime = TimeUtils.getRecordTime(this.startYear, this.startMonth, this.startDay, this.startHour, this.startMinute, this.startSeconds);
                long endTime = TimeUtils.getRecordTime(this.endYear, this.endMonth, this.endDay, this.endHour, this.endMinute, this.endSeconds);
                if (startTime >= endTime) {
                    ToastUtil.showToast(mContext.getString(R.string.cloud_time_error));
                    return;
                }
                // The popup is dismissed before the callback runs, and only after the range has
                // passed the check.
                dismissPopupWindow();
                if (callback != null) {
                    callback.onSelectTime(startTime, endTime);
                }
            }
            break;
            case R.id.ll_start_time:
                // Switching sides re-sends both dates to the calendar with the new tag, then
                // setView redraws the labels, the month and the wheels for that side.
                tag = 1;
                calendarView.setTag(tag, startYear + "-" + String.format("%02d", startMonth) + "-" + String.format("%02d", startDay), endYear + "-" + String.format("%02d", endMonth) + "-" + String.format("%02d", endDay));
                setView();
                break;
            case R.id.ll_end_time:
                tag = 2;
                calendarView.setTag(tag, startYear + "-" + String.format("%02d", startMonth) + "-" + String.format("%02d", startDay), endYear + "-" + String.format("%02d", endMonth) + "-" + String.format("%02d", endDay));
                setView();
                break;
            default:
                break;
        }
    }

    /**
     * Resets both rows to the unselected colour with hidden underlines, then highlights only the
     * active row. It also moves the calendar and the title to that side's month, and the wheels to
     * its stored time.
     */
    private void setView() {
        tv_start_time.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        tv_end_time.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        view_start_time.setVisibility(View.GONE);
        view_end_time.setVisibility(View.GONE);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        int defaultHour = 0;
        int defaultMinute = 0;
        int defaultSecond = 0;
        if (tag == 1) {
            defaultHour = this.startHour;
            defaultMinute = this.startMinute;
            defaultSecond = this.startSeconds;
            tv_start_time.setTextColor(mContext.getResources().getColor(R.color.get_code));
            view_start_time.setVisibility(View.VISIBLE);
            calendarView.setPrevViewMonthItemNew(startYear, startMonth, startDay);
            currentTimeText.setText(startYear + "-" + String.format("%02d", startMonth));
        } else {
            defaultHour = this.endHour;
            defaultMinute = this.endMinute;
            defaultSecond = this.endSeconds;
            tv_end_time.setTextColor(mContext.getResources().getColor(R.color.get_code));
            view_end_time.setVisibility(View.VISIBLE);
            calendarView.setPrevViewMonthItemNew(endYear, endMonth, endDay);
            currentTimeText.setText(endYear + "-" + String.format("%02d", endMonth));
        }
        // The wheels are shared by both sides, so they must be moved to the active side's stored
        // time after each switch.
        wv_hour.setCurrentItem(defaultHour);
        wv_minute.setCurrentItem(defaultMinute);
        wv_second.setCurrentItem(defaultSecond);
    }

    protected void showToast(int text) {
        ToastUtil.showToast(mContext.getString(text));
    }

    /**
     * calendarView is only assigned in initData, so this must be called after initData has run.
     */
    public void init(ArrayList<String> recordList) {
        calendarView.init(recordList);
    }

    /**
     * Time parts of the two ends, set in the constructor and then changed only by the wheels on
     * the active side.
     */
    private int startHour;
    private int startMinute;
    private int startSeconds;
    private int endHour;
    private int endMinute;
    private int endSeconds;
    private int todayYear = 0;
    private int todayMonth = 0;
    /**
     * 1 means the start side is being edited; the branches treat any other value as the end side.
     */
    private int tag = 1;

    /**
     * Receives calendar events and writes them into the side chosen by tag, which keeps the
     * calendar and the two date sets in step.
     */
    private UpdateCalendarInterfaceNew updateCalendarInterface = new UpdateCalendarInterfaceNew() {

        @Override
        public boolean selectDay(int nYear, int nMonth, int day, boolean bRecord) {
            if (tag == 1) {
                startYear = nYear;
                startMonth = nMonth;
                startDay = day;
            } else {
                endYear = nYear;
                endMonth = nMonth;
                endDay = day;
            }
            return true;
        }

        @Override
        public void updateCalendar(int nYear, int nMonth, int day) {
            if (tag == 1) {
                startYear = nYear;
                startMonth = nMonth;
                startDay = day;
            } else {
                endYear = nYear;
                endMonth = nMonth;
                endDay = day;
            }
            calendarView.updateCalendar();
            int year = 0;
            int month = 0;
            if (tag == 1) {
                year = startYear;
                month = startMonth;
            } else {
                year = endYear;
                month = endMonth;
            }
            if (month < 10) {
                currentTimeText.setText(year + "-0" + month);
            } else {
                currentTimeText.setText(year + "-" + month);
            }
            updateNextMonth();
            if (callback != null) {
                callback.changeMonth(nYear, nMonth);
            }
        }
    };


    /**
     * changeMonth reports each month the calendar moves to. onSelectTime receives the two
     * TimeUtils values after a check that start is strictly less than end.
     */
    public interface OnSelectTimeCallback {
        void changeMonth(int nYear, int nMonth);

        void onSelectTime(long startTime, long endTime);
    }
}
