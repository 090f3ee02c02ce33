/*
 * Shows a six-week month grid (a weekday header row plus 6 rows of 7 day cells) and marks days
 * that have events. `init` takes a "year-month" string and an event list, and
 * `RecordTimeInfo.init` turns the event list into "month-day" strings in `nDayBits`.
 * `updateCalendar` walks the 42 cells from the grid start date and sets each cell's selected,
 * today, future and record flags. The navigation methods move the shown month or year, rebuild the
 * grid start, redraw and pass the year and 1-based month to the `UpdateCalendarInterface`
 * listener. Day taps ask the listener's `selectDay` whether the highlight should move.
 */
package com.velleno.p6slite.view.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DateEventBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StatisticsCalendarView extends LinearLayout {
    private ArrayList<DateEventBean> dateEventList;
    public String month;
    /**
     * All 42 day cells in row-major order, so index i shows the grid start date plus i days.
     */
    private ArrayList<DateWidgetDayCell> days = new ArrayList<>();
    private Context mContext = null;
    /**
     * After `UpdateStartDateForMonth` runs, this holds the date of the first grid cell, which can
     * fall in the previous month, not the 1st.
     */
    private Calendar FirstDateOfMonthCalendar = Calendar.getInstance();
    /**
     * Today's date, refreshed only in `getCalendarStartDate` and `setTodayViewItem`, so it can go
     * stale if the view outlives midnight.
     */
    private Calendar ToadyCalendar = Calendar.getInstance();
    /**
     * Walking cursor that `updateCalendar` advances one day per cell.
     */
    private Calendar MainCalendar = Calendar.getInstance();
    private Calendar SelectedCalendar = Calendar.getInstance();
    private LinearLayout layContent = null;
    private int iFirstDayOfWeek = 1;
    /**
     * Zero-based like `Calendar.MONTH`; `getCurrentMonth` adds 1.
     */
    private int iMonthViewCurrentMonth = 0;
    private int iMonthViewCurrentYear = 0;
    private int iDayCellSize = 110;
    public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();
    /**
     * Keyed by the month string given to `init`; values look like "5-7" (month and day with no
     * zero padding), and entries from earlier months are never removed.
     */
    public HashMap<String, List<String>> nDayBits = new HashMap<>();
    private UpdateCalendarInterface mUpdateCalendar;

    public class RecordTimeInfo {
        public int nYear;
        public int nMonth;
        public RecordTimeInfo() {
        }

        /**
         * Parses `month` as "year-month"; a non-numeric part throws `NumberFormatException` here
         * because this parse sits outside the try block.
         */
        public void init() {
            if (!TextUtils.isEmpty(month)) {
                String[] split = month.split("-");
                nYear = Integer.parseInt(split[0]);
                nMonth = Integer.parseInt(split[1]);
            } else {
                nYear = 0;
                nMonth = 0;
            }

            // Adds to `nDayBits` without clearing it first, so repeated calls only add entries;
            // the `contains` check keeps a day from being stored twice.
            if (dateEventList != null && dateEventList.size() > 0) {
                for (int n = 1; n <= dateEventList.size(); n++) {
                    DateEventBean dateEventBean = dateEventList.get(n - 1);
                    if (dateEventBean == null) {
                        continue;
                    }
                    if (dateEventBean.haveEvent == 1) {
                        // A date that lacks three "-" fields or has non-numeric parts is skipped
                        // silently by the empty catch.
                        try {
                            if (nDayBits.containsKey(month)) {
                                // Drops zero padding: a date whose second and third fields are
                                // "05" and "07" is stored as "5-7", matching the lookup built in
                                // `updateCalendar`.
                                if (!nDayBits.get(month).contains(Integer.parseInt(dateEventBean.date.split("-")[1]) + "-" + Integer.parseInt(dateEventBean.date.split("-")[2]))) {
                                    nDayBits.get(month).add(Integer.parseInt(dateEventBean.date.split("-")[1]) + "-" + Integer.parseInt(dateEventBean.date.split("-")[2]));
                                }
                            } else {
                                ArrayList<String> Dayslist = new ArrayList<>();
                                Dayslist.add(Integer.parseInt(dateEventBean.date.split("-")[1]) + "-" + Integer.parseInt(dateEventBean.date.split("-")[2]));
                                nDayBits.put(month, Dayslist);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
    }

    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
        @Override
        public void OnClick(DateWidgetDayCell item) {
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());
            if (mUpdateCalendar != null) {
                // The month is passed 1-based; the highlight moves to the tapped cell only when
                // the listener returns true, while `SelectedCalendar` has already changed either
                // way.
                boolean selectedLastMonth = mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR), SelectedCalendar.get(Calendar.MONTH) + 1, SelectedCalendar.get(Calendar.DAY_OF_MONTH), item.getRecord());
                if (selectedLastMonth) {
                    for (DateWidgetDayCell itemOld : days) {
                        if (itemOld.equals(item)) {
                            continue;
                        }
                        itemOld.setSelected(false);
                    }
                    item.setSelected(true);
                }
            }
        }
    };

    public StatisticsCalendarView(Context context) {
        super(context);
        loadViews(context);
    }

    public StatisticsCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context);
    }

    /**
     * Sets the record data and redraws, but keeps the displayed month; `month` should name that
     * month for its records to show.
     */
    public void init(String month, ArrayList<DateEventBean> dateEventList) {
        this.month = month;
        this.dateEventList = dateEventList;
        mRecordTimeInfo.init();
        updateCalendar();
    }

    private void loadViews(Context context) {
        mContext = context;
        // Each cell is a square one seventh of the screen width, so a row of seven fills the
        // width.
        iDayCellSize = getResources().getDisplayMetrics().widthPixels / 7;
        iFirstDayOfWeek = Calendar.SUNDAY;
        // The cells and `layContent` must exist before `updateCalendar` below, which iterates
        // `days` and invalidates `layContent`.
        addView(generateContentView());
        FirstDateOfMonthCalendar = getCalendarStartDate();
        updateCalendar();
    }

    private LinearLayout createLayout(int iOrientation) {
        LinearLayout layContent = new LinearLayout(mContext);
        layContent.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layContent.setOrientation(iOrientation);
        return layContent;
    }

    private View generateContentView() {
        layContent = createLayout(LinearLayout.VERTICAL);
        generateCalendar(layContent);
        return layContent;
    }

    private void generateCalendar(LinearLayout layContent) {
        layContent.addView(generateCalendarHeader());
        // Clearing first keeps `days` at exactly 42 cells in the same order they are added to the
        // rows.
        days.clear();
        for (int iRow = 0; iRow < 6; iRow++) {
            layContent.addView(generateCalendarRow());
        }
    }

    private View generateCalendarHeader() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        {
            for (int i = 0; i < 7; i++) {
                DateWidgetDayHeader day = new DateWidgetDayHeader(mContext, iDayCellSize, iDayCellSize);
                day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));
                layRow.addView(day);
            }
        }
        return layRow;
    }

    private View generateCalendarRow() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        int color = getResources().getColor(R.color.color_red_btn);
        DateWidgetDayCell day = null;
        for (int i = 0; i < 7; i++) {
            day = new DateWidgetDayCell(mContext, iDayCellSize, iDayCellSize, color);
            day.setItemClick(mOnDayCellClick);
            days.add(day);
            layRow.addView(day);
        }
        return layRow;
    }

    /**
     * Points the grid at the current month and returns the same `Calendar` object, which
     * `loadViews` stores back into the field.
     */
    private Calendar getCalendarStartDate() {
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        FirstDateOfMonthCalendar.setTimeInMillis(System.currentTimeMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        UpdateStartDateForMonth();
        return FirstDateOfMonthCalendar;
    }

    public int getCurrentMonth() {
        return iMonthViewCurrentMonth + 1;
    }

    public int getCurrentYear() {
        return iMonthViewCurrentYear;
    }

    public void updateCalendar() {
        updateCalendar(false);
    }

    public void updateCalendar(boolean isChangeMonth) {
        updateCalendar(isChangeMonth, false);
    }

    /**
     * Cells are filled in order with consecutive dates starting from the grid start, so the last
     * cells usually show days of the next month.
     */
    public void updateCalendar(boolean isChangeMonth, boolean isTodaySelect) {
        MainCalendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());
        for (DateWidgetDayCell itemDayCell : days) {
            int iYear = MainCalendar.get(Calendar.YEAR);
            int iMonth = MainCalendar.get(Calendar.MONTH);
            int iDay = MainCalendar.get(Calendar.DAY_OF_MONTH);
            MainCalendar.get(Calendar.DAY_OF_WEEK);
            if (isChangeMonth) {
                // Previous highlights are cleared only on a month change; otherwise a cell stays
                // selected and can gain a second highlight from the check below.
                if (itemDayCell.getSelected()) {
                    itemDayCell.setSelected(false);
                }
            }
            if (SelectedCalendar.get(Calendar.YEAR) == iYear
                    && SelectedCalendar.get(Calendar.MONTH) + 1 == iMonth + 1
                    && SelectedCalendar.get(Calendar.DAY_OF_MONTH) == iDay) {
                itemDayCell.setSelected(true);
            }
            boolean isToday = false;
            if (ToadyCalendar.get(Calendar.YEAR) == iYear
                    && ToadyCalendar.get(Calendar.MONTH) == iMonth
                    && ToadyCalendar.get(Calendar.DAY_OF_MONTH) == iDay) {
                isToday = true;
                // With `isTodaySelect`, today's cell is highlighted and the listener is told
                // without being asked, using the cell's stored date fields.
                if (isTodaySelect) {
                    itemDayCell.setSelected(true);
                    if (mUpdateCalendar != null) {
                        mUpdateCalendar.selectDay(itemDayCell.iDateYear, itemDayCell.iDateMonth, itemDayCell.iDateDay, itemDayCell.getRecord());
                    }
                }
            }
            // days after today
            boolean isOutDay = false;
            // True only for dates strictly after today, comparing year, then month, then day: with
            // today on month 4, day 10, a cell on month 4, day 11 is out, but day 10 is not.
            if (ToadyCalendar.get(Calendar.YEAR) < iYear
                    || (ToadyCalendar.get(Calendar.YEAR) == iYear && ToadyCalendar.get(Calendar.MONTH) < iMonth)
                    || (ToadyCalendar.get(Calendar.YEAR) == iYear && ToadyCalendar.get(Calendar.MONTH) == iMonth && ToadyCalendar.get(Calendar.DAY_OF_MONTH) < iDay)) {
                isOutDay = true;
            }
            // Builds keys like "2024-03" for zero-based `iMonth` 2; the year is not padded, so the
            // string given to `init` must match this form exactly for records to show.
            String key = iYear + "-" + String.format(Locale.ENGLISH, "%02d", iMonth + 1);
            if (nDayBits.containsKey(key)) {
                if (nDayBits.get(key).contains((iMonth + 1) + "-" + iDay)) {
                    itemDayCell.setRecordDay(true);
                } else {
                    itemDayCell.setRecordDay(false);
                }
            } else {
                itemDayCell.setRecordDay(false);
            }
            // Passes the shown month (zero-based) along with the cell's own month.
            itemDayCell.setData(iYear, iMonth, iDay, isToday, isOutDay, iMonthViewCurrentMonth);
            MainCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        layContent.postInvalidate();

    }

    // Moves the start date back to the first day of the week containing the 1st of the month
    private String UpdateStartDateForMonth() {
        // Month and year are read before the date is moved back, because the move can cross into
        // the previous month or year.
        iMonthViewCurrentMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
        iMonthViewCurrentYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Returns "year/month" with a 1-based, unpadded month, taken from the 1st of the month.
        String szText = UpdateCurrentMonthDisplay();
        int iDay = 0;
        int iStartDay = iFirstDayOfWeek;
        if (iStartDay == Calendar.MONDAY) {
            iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // With a Sunday start, a 1st that falls on Wednesday (`DAY_OF_WEEK` 4) gives 4 - 1 = 3, so
        // the grid starts three days earlier; a result of 0 means the 1st is the first cell.
        if (iStartDay == Calendar.SUNDAY) {
            iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // Adding a negative amount to `DAY_OF_WEEK` moves the date back that many days, across
        // month and year edges if needed.
        FirstDateOfMonthCalendar.add(Calendar.DAY_OF_WEEK, -iDay);
        return szText;
    }

    private String UpdateCurrentMonthDisplay() {
        return FirstDateOfMonthCalendar.get(Calendar.YEAR) + "/" + (FirstDateOfMonthCalendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Keeps the same month one year earlier; unlike month steps it keeps `month` and the event
     * list, and it keeps existing highlights.
     */
    public String setPrevViewYearItem() {
        iMonthViewCurrentYear--;
        // Resetting the day to 1 stops a late grid-start day such as the 30th from rolling a short
        // target month into the next one.
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        String szText = UpdateStartDateForMonth();
        updateCalendar();
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return szText;
    }

    public String setNextViewYearItem() {
        iMonthViewCurrentYear++;
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        String szText = UpdateStartDateForMonth();
        updateCalendar();
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return szText;
    }

    public void setPrevViewMonthItem() {
        iMonthViewCurrentMonth--;
        // Going back from January (0) wraps to December (11) of the previous year.
        if (iMonthViewCurrentMonth == -1) {
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        // Points `month` at the new month and empties the list object given to `init`, so the old
        // month's events are not recorded under the new key.
        if (dateEventList != null) {
            month = String.format(Locale.ENGLISH, "%04d-%02d", iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
            dateEventList.clear();
        }
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        // Passing true clears old highlights, since the selected date may not be in the new grid.
        updateCalendar(true);
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
    }

    public void setNextViewMonthItem() {
        iMonthViewCurrentMonth++;
        // Going forward from December (11) wraps to January (0) of the next year.
        if (iMonthViewCurrentMonth == 12) {
            iMonthViewCurrentMonth = 0;
            iMonthViewCurrentYear++;
        }
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        if (dateEventList != null) {
            month = String.format(Locale.ENGLISH, "%04d-%02d", iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
            dateEventList.clear();
        }
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        updateCalendar(true);
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
    }

    /**
     * `month` is zero-based, used directly as `Calendar.MONTH`, and `day` is 1-based; unlike the
     * step methods, the listener is not told.
     */
    public void setCurrentMonthItem(int year, int month, int day) {
        iMonthViewCurrentMonth = month;
        iMonthViewCurrentYear = year;
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        // The time is set to midnight and the milliseconds are zeroed so that only the date
        // matters for the later year/month/day comparison.
        SelectedCalendar.set(year, month, day, 0, 0, 0);
        SelectedCalendar.set(Calendar.MILLISECOND, 0);
        updateCalendar(true);
    }

    /**
     * Refreshes today, jumps to the current month, tells the listener the month, and then redraws
     * with today selected, which also calls `selectDay`.
     */
    public void setTodayViewItem() {
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        FirstDateOfMonthCalendar.setTimeInMillis(ToadyCalendar.getTimeInMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        UpdateStartDateForMonth();
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        updateCalendar(true, true);
    }

    public void setUpdateCalendarInterface(UpdateCalendarInterface updateCalendarInterface) {
        mUpdateCalendar = updateCalendarInterface;
    }

    /**
     * Matches against the date fields the cells store, so `nMonth` must use the same base as
     * `iDateMonth`; a date outside the current 42 cells changes nothing.
     */
    public void setInitSelectedCalender(int nYear, int nMonth, int nDay) {
        DateWidgetDayCell item = null;
        for (DateWidgetDayCell itemOld : days) {
            if (itemOld.iDateYear == nYear && itemOld.iDateMonth == nMonth && itemOld.iDateDay == nDay) {
                item = itemOld;
                break;
            }
        }

        // Unlike a tap, the highlight moves without asking the listener, and the listener is only
        // told afterwards with a 1-based month.
        if (item != null) {
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());
            for (DateWidgetDayCell itemOld : days) {
                if (itemOld.equals(item)) {
                    continue;
                }
                itemOld.setSelected(false);
            }
            item.setSelected(true);
            if (mUpdateCalendar != null) {
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR), SelectedCalendar.get(Calendar.MONTH) + 1, SelectedCalendar.get(Calendar.DAY_OF_MONTH), item.getRecord());
            }
        }
    }

}
