/*
 * Wraps one MonthView that starts on today's date and is pointed to other months rather than
 * paged. Horizontal flings and the public month methods go through changeMonth, which moves the
 * selection and then reports onPageChange; day taps inside MonthView are forwarded as onClickDate.
 * Touches are watched in onInterceptTouchEvent without being taken, so taps still reach the days.
 */
package com.velleno.p6slite.linkwill.widget.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velleno.p6slite.linkwill.widget.calendar.OnCalendarClickListener;

import java.util.Calendar;

/**
 * 按月显示的日历（SD 卡录像日期选择）。左右滑动或 SelectedLastMonth / SelectedNextMonth 切换月份，
 * 切换后回调 onPageChange；点击日期回调 onClickDate。月份均为 0-11，
 * 只有 SelectedMonth 的参数月份是 1-12（与录像列表参数一致）。
 */
public class MonthCalendarView extends FrameLayout {

    private final MonthView monthView;
    private final GestureDetector flingDetector;
    private OnCalendarClickListener onCalendarClickListener;

    public MonthCalendarView(Context context) {
        this(context, null);
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        monthView = new MonthView(context, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        monthView.setOnDayClickListener((year, month, day) -> {
            if (onCalendarClickListener != null) {
                onCalendarClickListener.onClickDate(year, month, day);
            }
        });
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when its horizontal travel is at least its vertical travel;
                // a missing start event is ignored.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // Swiping left goes to the next month; swiping right goes to the previous month.
                if (e2.getX() < e1.getX()) {
                    SelectedNextMonth();
                } else {
                    SelectedLastMonth();
                }
                return true;
            }
        });
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.onCalendarClickListener = listener;
    }

    public MonthView getCurrentMonthView() {
        return monthView;
    }

    public void SelectedLastMonth() {
        changeMonth(-1);
    }

    public void SelectedNextMonth() {
        changeMonth(1);
    }

    /**
     * 选中指定日期，month 为 1-12，不回调
     */
    public void SelectedMonth(int year, int month, int day) {
        // Converts the 1-12 month to 0-11 and, unlike changeMonth, fires no callback.
        monthView.setSelect(year, month - 1, day);
    }

    /** 当前月份的录像分布，第 n 位对应 n+1 号 */
    public void setMonthFlagBitmap(int bitmap) {
        monthView.setFlagBitmap(bitmap);
    }

    private void changeMonth(int offset) {
        Calendar c = Calendar.getInstance();
        // Starting from a cleared calendar on day 1 means only the year and month move; for
        // example, month 11 plus 1 becomes month 0 of the next year.
        c.clear();
        c.set(monthView.getSelectYear(), monthView.getSelectMonth(), 1);
        c.add(Calendar.MONTH, offset);
        // The previously selected day number is carried into the new month.
        monthView.setSelect(c.get(Calendar.YEAR), c.get(Calendar.MONTH), monthView.getSelectDay());
        if (onCalendarClickListener != null) {
            // Reports what MonthView holds after setSelect, not the values computed here.
            onCalendarClickListener.onPageChange(monthView.getSelectYear(), monthView.getSelectMonth(), monthView.getSelectDay());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets children keep receiving the events while the detector still sees
        // the whole gesture.
        flingDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gets events that no child consumed, so flings started there are also detected.
        return flingDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
