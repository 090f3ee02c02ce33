/*
 * Draws one month as a 6-by-7 grid sized from the view and turns taps into a selected day.
 * setSelect stores the year, the month and a clamped day, and clears the record flags, so
 * setFlagBitmap must be called after it. A tap goes through the GestureDetector to dayAt. A hit
 * changes only selectDay, redraws and reports the year, the month (0-11) and the day. onDraw and
 * dayAt share the same cell arithmetic, built on firstColumn and daysInMonth.
 */
package com.velleno.p6slite.linkwill.widget.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 一个月的日历页：6 行 7 列（周日开始），只画本月日期。选中日期画实心圆，
 * 有录像的日期（flagBitmap 第 n 位对应 n+1 号）在数字下画圆点。点击日期选中并回调。
 */
public class MonthView extends View {

    interface OnDayClickListener {
        void onDayClick(int year, int month, int day);
    }

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    private int selectYear;
    private int selectMonth;
    private int selectDay;
    /**
     * Bit n set means day n+1 gets a dot; day 31 uses bit 30, so every day fits in the int.
     */
    private int flagBitmap;
    private OnDayClickListener onDayClickListener;

    public MonthView(Context context, int year, int month, int day) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        circlePaint.setColor(Color.parseColor("#1A8CFF"));
        setSelect(year, month, day);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes onTouchEvent claim the gesture; otherwise the later
                // up would never reach onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int day = dayAt(e.getX(), e.getY());
                if (day > 0) {
                    // Year and month stay as setSelect left them; a tap outside the month's days
                    // gets -1 and changes nothing.
                    selectDay = day;
                    invalidate();
                    if (onDayClickListener != null) {
                        onDayClickListener.onDayClick(selectYear, selectMonth, selectDay);
                    }
                }
                return true;
            }
        });
    }

    void setOnDayClickListener(OnDayClickListener listener) {
        this.onDayClickListener = listener;
    }

    /** month 为 0-11，day 超出该月天数时取最后一天 */
    void setSelect(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        // Uses the month just stored, so day 31 in a 28-day month becomes 28, and 0 or less
        // becomes 1.
        selectDay = Math.max(1, Math.min(day, daysInMonth()));
        // The flags belong to the previous selection, so they are cleared here and must be set
        // again afterwards.
        flagBitmap = 0;
        invalidate();
    }

    void setFlagBitmap(int bitmap) {
        flagBitmap = bitmap;
        invalidate();
    }

    public int getSelectYear() {
        return selectYear;
    }

    /** 0-11 */
    public int getSelectMonth() {
        return selectMonth;
    }

    public int getSelectDay() {
        return selectDay;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selectYear, selectMonth, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 本月 1 号在第一行的列号（周日为 0） */
    private int firstColumn() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(selectYear, selectMonth, 1);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so the result is 0-6 with Sunday in column
        // 0.
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int dayAt(float x, float y) {
        float cellW = getWidth() / (float) COLUMNS;
        float cellH = getHeight() / (float) ROWS;
        if (cellW <= 0 || cellH <= 0) {
            return -1;
        }
        int column = (int) (x / cellW);
        int row = (int) (y / cellH);
        // Takes the cell index, subtracts the column of day 1 and adds one. With day 1 in column
        // 3, row 0 column 3 gives 1 and row 1 column 0 gives 5. Row 0 column 0 gives -2, which is
        // rejected below.
        int day = row * COLUMNS + column - firstColumn() + 1;
        return day >= 1 && day <= daysInMonth() ? day : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * ROWS / COLUMNS;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / (float) COLUMNS;
        float cellH = getHeight() / (float) ROWS;
        float radius = Math.min(cellW, cellH) * 0.4f;
        int first = firstColumn();
        int days = daysInMonth();
        for (int day = 1; day <= days; day++) {
            // With day 1 in column 5, day 3 has index 7, so it sits in row 1, column 0. Day 31
            // starting from column 6 gives index 36, still inside the 42 cells.
            int index = first + day - 1;
            float cx = (index % COLUMNS + 0.5f) * cellW;
            float cy = (index / COLUMNS + 0.5f) * cellH;
            boolean selected = day == selectDay;
            if (selected) {
                canvas.drawCircle(cx, cy, radius, circlePaint);
            }
            textPaint.setColor(selected ? Color.WHITE : Color.parseColor("#333333"));
            // ascent is negative, so shifting by half of ascent plus descent centres the digits
            // vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            // The dot sits below the number and is left out on the selected day, whose filled
            // circle uses the same paint.
            if (!selected && (flagBitmap & (1 << (day - 1))) != 0) {
                canvas.drawCircle(cx, cy + radius * 0.75f, radius * 0.12f, circlePaint);
            }
        }
    }
}
