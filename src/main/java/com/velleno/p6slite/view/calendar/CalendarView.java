/*
 * Shows a month as seven weekday headers over six rows of seven day cells, and keeps cell dates,
 * selection and record marks in step as the user changes month or year. FirstDateOfMonthCalendar
 * holds the date of the top-left cell. UpdateStartDateForMonth derives that date from the target
 * month, and updateCalendar then gives the 42 cells consecutive dates in row order. Each
 * navigation call sets the month, clears mRecordTimeInfo, realigns the start, refreshes the cells
 * and passes the year and 1-based month to the UpdateCalendarInterface listener. Cell taps go to
 * the listener's selectDay, and the selection moves only when it returns true.
 */
package com.velleno.p6slite.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CalendarView extends LinearLayout {
    /**
     * Day cells in row-major order, 42 of them once built; updateCalendar relies on this order to
     * hand out consecutive dates.
     */
    private ArrayList<DateWidgetDayCell> days;
    /**
     * Date of the grid's top-left cell. This is the week start on or before the 1st of the shown
     * month, not the 1st itself.
     */
    private Calendar FirstDateOfMonthCalendar;
    /**
     * Current date, refreshed by getCalendarStartDate and setTodayViewItem; a cell equal to it is
     * flagged as today, and cells after it are flagged as out of date.
     */
    private Calendar ToadyCalendar;
    /**
     * Scratch cursor that updateCalendar advances by one day per cell, leaving
     * FirstDateOfMonthCalendar untouched.
     */
    private Calendar MainCalendar;
    private Calendar SelectedCalendar;
    private LinearLayout layContent;
    private int iFirstDayOfWeek;
    /**
     * Shown month, zero-based as in Calendar.MONTH; listeners and getCurrentMonth receive it plus
     * one.
     */
    private int iMonthViewCurrentMonth;
    private int iMonthViewCurrentYear;
    private int iDayCellSize;

    private Context mContext;

    /**
     * Days of one month that carry records; updateCalendar marks a cell only when its year and
     * 1-based month equal nYear and nMonth and its day is in nDayBits.
     */
    public RecordTimeInfo mRecordTimeInfo;

    public class RecordTimeInfo {
        public int nYear;
        public int nMonth;
        public List<Integer> nDayBits = new ArrayList<>();

        /**
         * Year 0 and month 0 match no cell, because cells are compared with a 1-based month, so no
         * day is marked until new values are set.
         */
        public void init() {
            nYear = 0;
            nMonth = 0;
            nDayBits.clear();
        }
    }

    /**
     * Set by setTodayViewItem; it is only read or cleared through isSelectToday and
     * clearSelectToday.
     */
    private boolean mSelectToday;

    public CalendarView(Context context) {
        super(context);
        days = new ArrayList<>();
        FirstDateOfMonthCalendar = Calendar.getInstance();
        ToadyCalendar = Calendar.getInstance();
        MainCalendar = Calendar.getInstance();
        SelectedCalendar = Calendar.getInstance();
        layContent = null;
        iFirstDayOfWeek = 1;
        iMonthViewCurrentMonth = 0;
        iMonthViewCurrentYear = 0;
        // Default cell size, replaced in loadViews by a seventh of the screen width.
        iDayCellSize = 110;
        mRecordTimeInfo = new RecordTimeInfo();
        mSelectToday = false;

        loadViews(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        days = new ArrayList<>();
        FirstDateOfMonthCalendar = Calendar.getInstance();
        ToadyCalendar = Calendar.getInstance();
        MainCalendar = Calendar.getInstance();
        SelectedCalendar = Calendar.getInstance();
        layContent = null;
        iFirstDayOfWeek = 1;
        iMonthViewCurrentMonth = 0;
        iMonthViewCurrentYear = 0;
        iDayCellSize = 110;
        mRecordTimeInfo = new RecordTimeInfo();
        mSelectToday = false;

        loadViews(context);
    }

    private void loadViews(Context context) {
        this.mContext = context;
        // Seven cells span the screen width, e.g. 1080 px gives 154 px cells; this must be set
        // before generateContentView builds the cells with it.
        iDayCellSize = getResources().getDisplayMetrics().widthPixels / 7;
        iFirstDayOfWeek = 1;
        // Cells must exist before getCalendarStartDate and updateCalendar, which fill them.
        addView(generateContentView());
        FirstDateOfMonthCalendar = getCalendarStartDate();
        updateCalendar();
    }


    private LinearLayout createLayout(int iOrientation)
    {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setOrientation(iOrientation);
        return layout;
    }

    private View generateContentView()
    {
        // 1 is LinearLayout.VERTICAL, so the header and the rows stack; rows use 0, HORIZONTAL.
        layContent = createLayout(1);
        generateCalendar(layContent);
        return layContent;
    }

    private void generateCalendar(LinearLayout layContent)
    {
        layContent.addView(generateCalendarHeader());
        // Clearing first keeps days at exactly the 42 cells built below.
        days.clear();
        // Six rows fit any month: a 31-day month whose 1st falls in the last column covers 1 + 28
        // + 2 days over six weeks.
        for(int iRow = 0; iRow < 6; iRow++)
            layContent.addView(generateCalendarRow());
    }

    private View generateCalendarHeader()
    {
        LinearLayout layout = createLayout(0);
        for(int iCol = 0; iCol < 7; iCol++)
        {
            DateWidgetDayHeader day = new DateWidgetDayHeader(mContext, iDayCellSize, iDayCellSize);
            // The label is chosen by column and week start, so the headers line up with the dates
            // that UpdateStartDateForMonth lays out.
            day.setData(DayStyle.getWeekDay(iCol, iFirstDayOfWeek));
            layout.addView(day);
        }

        return layout;
    }

    private View generateCalendarRow() {
        LinearLayout layout = createLayout(0);
        // Read once per row and shared by its seven cells.
        int dayBackground = getResources().getColor(R.color.toolbar_view_landscape_bg);
        for (int i = 0; i < 7; i++) {
            DateWidgetDayCell dayCell = new DateWidgetDayCell(mContext, iDayCellSize, iDayCellSize, dayBackground);
            dayCell.setItemClick(mOnDayCellClick);
            days.add(dayCell);
            layout.addView(dayCell);
        }
        return layout;
    }

    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick()
    {
        public void OnClick(DateWidgetDayCell item)
        {
            boolean bUpdated = false;
            // Copies the cell's date so year, 1-based month and day can be read from it for
            // selectDay.
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());
            if (null != mUpdateCalendar) {
                if (mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR), SelectedCalendar.get(Calendar.MONTH) + 1, SelectedCalendar.get(Calendar.DAY_OF_MONTH), item.getRecord())) {
                    bUpdated = true;
                }
            }
            // Selection changes only when a listener exists and its selectDay returns true;
            // otherwise the tap leaves every cell as it was.
            if (bUpdated) {
                for (DateWidgetDayCell itemold : days) {
                    if (itemold.equals(item)) {
                        continue;
                    }
                    itemold.setSelected(false);
                }
                item.setSelected(true);
            }

        }
    };

    /**
     * Resets today and the grid start to the current month, then moves the start back to the week
     * start.
     */
    private Calendar getCalendarStartDate()
    {
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        FirstDateOfMonthCalendar.setTimeInMillis(System.currentTimeMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        UpdateStartDateForMonth();
        return FirstDateOfMonthCalendar;
    }

    public int getCurrentMonth() {
        // One-based, e.g. March returns 3.
        return iMonthViewCurrentMonth + 1;
    }

    public int getCurrentYear() {
        return iMonthViewCurrentYear;
    }

    public void updateCalendar()
    {
        updateCalendar(false);
    }
    public void updateCalendar(boolean b)
    {
        updateCalendar(b, false);
    }

    public void updateCalendar(boolean b, boolean bOnlySelectToday)
    {
        MainCalendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());

        Iterator<DateWidgetDayCell> itd = days.iterator();
        DateWidgetDayCell item = null;
        while (itd.hasNext()) {
            item = itd.next();

            int iYear = MainCalendar.get(Calendar.YEAR);
            int iMonth = MainCalendar.get(Calendar.MONTH);
            int iDay = MainCalendar.get(Calendar.DAY_OF_MONTH);
            MainCalendar.get(Calendar.DAY_OF_WEEK);

            // When b is true, every cell's selection is cleared while refilling; month steps use
            // this.
            if(b)
            {
                if(item.getSelected())
                {
                    item.setSelected(false);
                }
            }

            Boolean bToday = false;
            if (ToadyCalendar.get(Calendar.YEAR) == iYear &&
                    ToadyCalendar.get(Calendar.MONTH) == iMonth &&
                    ToadyCalendar.get(Calendar.DAY_OF_MONTH) == iDay) {
                bToday = true;
                // With bOnlySelectToday, today's cell is selected and reported to selectDay; other
                // cells keep whatever b left them with.
                if (bOnlySelectToday) {
                    item.setSelected(true);

                    if (null != mUpdateCalendar) {
                        mUpdateCalendar.selectDay(item.iDateYear, item.iDateMonth, item.iDateDay, item.getRecord());
                    }
                }

            }

            // True for dates after today, checked field by field: a later year, a later month in
            // the same year, or a later day in the same month.
            Boolean bOutDate = false;
            if (ToadyCalendar.get(Calendar.YEAR) < iYear) {
                bOutDate = true;
            } else if (ToadyCalendar.get(Calendar.YEAR) == iYear && ToadyCalendar.get(Calendar.MONTH) < iMonth) {
                bOutDate = true;
            } else if (ToadyCalendar.get(Calendar.YEAR) == iYear && ToadyCalendar.get(Calendar.MONTH) == iMonth && ToadyCalendar.get(Calendar.DATE) < iDay) {
                bOutDate = true;
            } else {
                bOutDate = false;
            }

            // Record marks apply only to cells in the month that mRecordTimeInfo describes;
            // leading and trailing days from neighbouring months stay unmarked.
            if (iYear == mRecordTimeInfo.nYear && iMonth + 1 == mRecordTimeInfo.nMonth) {
                if (mRecordTimeInfo.nDayBits.contains(iDay)) {
                    item.setRecordDay(true);
                } else {
                    item.setRecordDay(false);
                }
            } else {
                item.setRecordDay(false);
            }

            item.setData(iYear, iMonth, iDay, bToday, bOutDate, iMonthViewCurrentMonth);
            // Moves one day ahead, rolling over month and year ends, for the next cell.
            MainCalendar.add(Calendar.DATE, 1);
        }
        // postInvalidate requests a redraw and may be called from any thread.
        layContent.postInvalidate();
    }

    /**
     * Records the month and year of FirstDateOfMonthCalendar, moves it to the 1st, then back to
     * the week start. For example, with Sunday first and a 1st on Wednesday, DAY_OF_WEEK 4 minus 1
     * gives 3, so the start moves back three days. It must run before updateCalendar, which fills
     * the cells from this date.
     */
    private String UpdateStartDateForMonth()
    {
        iMonthViewCurrentMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
        iMonthViewCurrentYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);

        FirstDateOfMonthCalendar.set(Calendar.DATE, 1);
        String sCurrentMonthDisplay = UpdateCurrentMonthDisplay();
        int iDay = 0;

        // With Monday first, a Sunday 1st gives 1 - 2 = -1, which becomes 6 days back.
        if(iFirstDayOfWeek == Calendar.MONDAY)
        {
            iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if(iDay < 0)
                iDay = 6;
        }
        else if(iFirstDayOfWeek == Calendar.SUNDAY)
        {
            iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if(iDay < 0)
                iDay = 6;
        }

        iDay = -iDay;
        // Adding to DAY_OF_WEEK shifts by whole days, so the start can cross into the previous
        // month or year.
        FirstDateOfMonthCalendar.add(Calendar.DAY_OF_WEEK, iDay);
        return sCurrentMonthDisplay;
    }

    private String UpdateCurrentMonthDisplay()
    {
        // Year, a slash, then the 1-based month without zero padding.
        return FirstDateOfMonthCalendar.get(Calendar.YEAR) + "/" + (FirstDateOfMonthCalendar.get(Calendar.MONTH) + 1);
    }

    public String setPrevViewYearItem()
    {
        // Only the year changes; the month index stays the same.
        iMonthViewCurrentYear--;

        // Setting the day to 1 while month and year change keeps a grid start such as the 30th
        // from rolling into the month after a shorter target month.
        FirstDateOfMonthCalendar.set(Calendar.DATE, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        // Old record marks are dropped; the listener call below receives the new year and 1-based
        // month.
        mRecordTimeInfo.init();
        String monthDisplay = UpdateStartDateForMonth();
        // updateCalendar() passes false, so the cells keep their selection flags.
        updateCalendar();
        if(null != mUpdateCalendar)
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        return monthDisplay;
    }

    public void setPrevViewMonthItem()
    {

        // Stepping back from January (0) wraps to December (11) of the previous year.
        iMonthViewCurrentMonth--;
        if(iMonthViewCurrentMonth == -1)
        {
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }
        FirstDateOfMonthCalendar.set(Calendar.DATE, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        updateCalendar(true);
        if(null != mUpdateCalendar)
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);

    }

    public void setNextViewMonthItem()
    {
        // Stepping past December (11) wraps to January (0) of the next year.
        iMonthViewCurrentMonth++;
        if(iMonthViewCurrentMonth == 12)
        {
            iMonthViewCurrentMonth = 0;
            iMonthViewCurrentYear++;
        }

        FirstDateOfMonthCalendar.set(Calendar.DATE, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        updateCalendar(true);
        if(null != mUpdateCalendar)
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
    }

    /**
     * Sets the shown year and month, then searches the cells for one whose stored date equals
     * year, month and day and selects it. Unlike the navigation methods, it calls neither the
     * listener's updateCalendar nor selectDay.
     */
    public void setCurrentMonthItem(int year, int month, int day)
    {
        iMonthViewCurrentMonth = month;
        iMonthViewCurrentYear = year;

        FirstDateOfMonthCalendar.set(Calendar.DATE, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();

        Iterator<DateWidgetDayCell> itd = days.iterator();
        DateWidgetDayCell item = null;
        while (itd.hasNext()) {
            DateWidgetDayCell cell = itd.next();

            if (cell.iDateYear == year &&
                    cell.iDateMonth == month &&
                    cell.iDateDay == day)
            {
                item = cell;
                break;
            }
        }

        if (item != null) {
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());

            for (DateWidgetDayCell itemold : days) {
                if (itemold.equals(item)) {
                    continue;
                }
                itemold.setSelected(false);
            }
            item.setSelected(true);

        }

        // false keeps the selection that was just made.
        updateCalendar(false);
    }

    public String setNextViewYearItem()
    {
        iMonthViewCurrentYear++;
        FirstDateOfMonthCalendar.set(Calendar.DATE, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        String monthDisplay = UpdateStartDateForMonth();
        updateCalendar();
        if(null != mUpdateCalendar)
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        return monthDisplay;
    }

    /**
     * Points the grid at the current month but does not refill the cells.
     * refreshTodayAfterRecordLoaded later runs updateCalendar(true, true), which clears all
     * selections and selects today.
     */
    public void setTodayViewItem()
    {
        mSelectToday = true;
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        FirstDateOfMonthCalendar.setTimeInMillis(ToadyCalendar.getTimeInMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        UpdateStartDateForMonth();

        if(null != mUpdateCalendar)
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
    }

    public boolean isSelectToday(){
        return mSelectToday;
    }
    public void clearSelectToday(){
        mSelectToday = false;
    }

    public void refreshTodayAfterRecordLoaded(){
        updateCalendar(true, true);
    }

    /**
     * Optional listener. Every call through it is null-checked, so without one the view still
     * navigates but a tap never changes the selection.
     */
    private UpdateCalendarInterface mUpdateCalendar;
    public void setUpdateCalendarInterface(UpdateCalendarInterface updateCalendar)
    {
        mUpdateCalendar = updateCalendar;
    }

    /**
     * Selects the cell that already holds the given date without changing the month, and reports
     * it to selectDay with a 1-based month; if no cell matches, nothing changes.
     */
    public void setInitSelectedCalender(int year, int month, int day) {

        Iterator<DateWidgetDayCell> itd = days.iterator();
        DateWidgetDayCell item = null;
        while (itd.hasNext()) {
            DateWidgetDayCell cell = itd.next();

            if (cell.iDateYear == year &&
                    cell.iDateMonth == month &&
                    cell.iDateDay == day)
            {
                item = cell;
                break;
            }
        }

        if (item != null) {
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());

            for (DateWidgetDayCell itemold : days) {
                if (itemold.equals(item)) {
                    continue;
                }
                itemold.setSelected(false);
            }
            item.setSelected(true);

            if (null != mUpdateCalendar) {
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR), SelectedCalendar.get(Calendar.MONTH) + 1, SelectedCalendar.get(Calendar.DAY_OF_MONTH), item.getRecord());
            }
        }
    }

}
