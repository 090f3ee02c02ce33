/*
 * Month calendar widget that builds one grid of a weekday header plus six rows of seven day cells,
 * then refills the same 42 cells each time the shown month changes. FirstDateOfMonthCalendar holds
 * the date of the first grid cell, which is the start of the week containing the 1st, and
 * updateCalendar walks MainCalendar forward one day per cell from there. Navigation methods change
 * the month and year fields, clear mRecordTimeInfo, recompute the grid start, refill the cells and
 * tell the listener the year and 1-based month. Selection lives both in the cells and in
 * SelectedCalendar.
 */
package com.velleno.p6slite.linkwill.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.view.calendar.DateWidgetDayHeader;
import com.velleno.p6slite.view.calendar.DayStyle;
import com.velleno.p6slite.view.calendar.UpdateCalendarInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LinkCalendarView extends LinearLayout {
    /**
     * 存储所有的日历信息, 用于填充日历信息使用
     */
    private ArrayList<LinkDateWidgetDayCell> days = new ArrayList<LinkDateWidgetDayCell>();
    /**
     * 日历开始时间信息记录
     */
    private Calendar FirstDateOfMonthCalendar = Calendar.getInstance();
    /**
     * 当天时间对象
     */
    private Calendar ToadyCalendar = Calendar.getInstance();
    /**
     * 填充日期单元格时逐日遍历使用
     */
    private Calendar MainCalendar = Calendar.getInstance();
    /**
     * 选中信息记录
     */
    private Calendar SelectedCalendar = Calendar.getInstance();

    /**
     * Vertical container holding the header row and the six day rows; it is invalidated after each
     * refill.
     */
    private LinearLayout layContent = null;
    /**
     * UpdateStartDateForMonth handles only SUNDAY and MONDAY here, and any other value gives a
     * start offset of zero.
     */
    private int iFirstDayOfWeek = Calendar.SUNDAY;
    /**
     * Zero-based like Calendar.MONTH (0 to 11); getCurrentMonth and the listener calls add 1.
     */
    private int iMonthViewCurrentMonth = 0;
    private int iMonthViewCurrentYear = 0;

    /**
     * Replaced in loadViews by screen width divided by 7, so the seven columns fill the width: a
     * 1080 px wide screen gives 154 px cells.
     */
    private int iDayCellSize = 110;
    private Context mContext;

    /**
     * Days with recordings for one month: nMonth is 1-based because updateCalendar compares it
     * with iMonth + 1, and nDayBits holds day-of-month numbers. init sets year and month to 0 so
     * no cell matches.
     */
    public class RecordTimeInfo {
        public int nYear;
        public int nMonth;
        public List<Integer> nDayBits = new ArrayList<Integer>();

        public void init() {
            nYear = 0;
            nMonth = 0;
            nDayBits.clear();
        }
    }

    /**
     * Filled by callers; navigation calls init() before refilling, so record marks for a new month
     * appear only after a caller fills this again and calls updateCalendar.
     */
    public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();

    /**
     * Click handler shared by all day cells: stores the cell's date, deselects every other cell,
     * selects the clicked one and reports year, 1-based month, day and the cell's record to the
     * listener.
     */
    private LinkDateWidgetDayCell.OnItemClick mOnDayCellClick = new LinkDateWidgetDayCell.OnItemClick() {
        public void OnClick(LinkDateWidgetDayCell item) {
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());
            for (LinkDateWidgetDayCell i : days) {
                if (i.equals(item))
                    continue;
                i.setSelected(false);
            }
            item.setSelected(true);
            if (mUpdateCalendar != null) {
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR), SelectedCalendar.get(Calendar.MONTH) + 1,
                        SelectedCalendar.get(Calendar.DATE), item.getRecord());
            }
        }
    };

    public LinkCalendarView(Context context) {
        super(context);
        loadViews(context);
    }

    public LinkCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context);
    }

    /**
     * 初始化控件
     * @param context
     */
    private void loadViews(Context context) {
        mContext = context;

        // Integer division drops the remainder, so up to 6 pixels of width can stay unused.
        iDayCellSize = this.getResources().getDisplayMetrics().widthPixels / 7;

        // 日历开始为周日
        iFirstDayOfWeek = 1;

        // The grid must exist before updateCalendar runs, because that method fills the cells in
        // days and invalidates layContent.
        addView(generateContentView());

        // 开始信息初始化并设置日期显示
        FirstDateOfMonthCalendar = getCalendarStartDate();

        updateCalendar();
    }

    /**
     * 创建布局
     * @param iOrientation 布局方向
     */
    private LinearLayout createLayout(int iOrientation) {
        LinearLayout lay = new LinearLayout(mContext);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height from content.
        lay.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        lay.setOrientation(iOrientation);
        return lay;
    }

    /**
     * 外层框架
     */
    private View generateContentView() {
        layContent = createLayout(LinearLayout.VERTICAL);

        generateCalendar(layContent);
        return layContent;
    }

    private void generateCalendar(LinearLayout layContent) {
        layContent.addView(generateCalendarHeader());
        // Cleared before the rows are built, so days ends up with exactly 42 cells in row-major
        // order; updateCalendar relies on this order to give consecutive cells consecutive dates.
        days.clear();

        //6行7列内容
        for (int i = 0; i < 6; i++) {
            layContent.addView(generateCalendarRow());
        }
    }

    /**
     * 日期显示头-周几
     */
    private View generateCalendarHeader() {
        LinearLayout lay = createLayout(LinearLayout.HORIZONTAL);

        for (int i = 0; i < 7; i++) {
            DateWidgetDayHeader day = new DateWidgetDayHeader(mContext, iDayCellSize, iDayCellSize);
            day.setData(DayStyle.getWeekDay(i, iFirstDayOfWeek));
            // Header cells get ids 256 to 262, one per column.
            day.setId(i + 256);
            lay.addView(day);
        }
        return lay;
    }

    /**
     * 日期显示-日期
     */
    private View generateCalendarRow() {
        LinearLayout lay = createLayout(LinearLayout.HORIZONTAL);

        for (int i = 0; i < 7; i++) {
            LinkDateWidgetDayCell day = new LinkDateWidgetDayCell(mContext, iDayCellSize, iDayCellSize);
            day.setItemClick(mOnDayCellClick);
            days.add(day);
            lay.addView(day);
        }
        return lay;
    }

    /**
     * 计算当前月份日历的起始日期
     * @return   Calendar对象
     */
    private Calendar getCalendarStartDate() {
        // Sets today and the 1st of the current month, then UpdateStartDateForMonth moves
        // FirstDateOfMonthCalendar back to the grid start; the same instance is returned.
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        FirstDateOfMonthCalendar.setTimeInMillis(System.currentTimeMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        UpdateStartDateForMonth();
        return FirstDateOfMonthCalendar;
    }

    /**
     * 获取当前月份
     */
    public int getCurrentMonth() {
        // Converts the stored zero-based month to 1 to 12.
        return iMonthViewCurrentMonth + 1;
    }

    /**
     * 获取当前年份
     */
    public int getCurrentYear() {
        return iMonthViewCurrentYear;
    }

    /**
     * 更新日期
     */
    public void updateCalendar() {
        updateCalendar(false);
    }

    /**
     * 更新日期
     * <p>@param setSelection true时清除已有的选中状态</p>
     */
    public void updateCalendar(boolean setSelection) {
        updateCalendar(setSelection, false);
    }

    /**
     * 刷新日期单元格
     *
     * @param setSelection true时清除已有的选中状态
     * @param todaySelection 当前日期是否选中
     */
    public void updateCalendar(boolean setSelection, boolean todaySelection) {
        // Cells cover 42 consecutive days from the grid start, so the first and last rows can hold
        // days of the neighbouring months; setData also receives the shown month.
        MainCalendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());
        boolean bToday = false;
        for (LinkDateWidgetDayCell itemView : days) {
            int iYear = MainCalendar.get(Calendar.YEAR);
            int iMonth = MainCalendar.get(Calendar.MONTH);
            int iDay = MainCalendar.get(Calendar.DAY_OF_MONTH);
            int iDayOfWeek = MainCalendar.get(Calendar.DAY_OF_WEEK);

            //清除已有的选中状态
            if (setSelection && itemView.getSelected()) {
                itemView.setSelected(false);
            }

            bToday = false;
            if (ToadyCalendar.get(Calendar.YEAR) == iYear &&
                    ToadyCalendar.get(Calendar.MONTH) == iMonth &&
                    ToadyCalendar.get(Calendar.DAY_OF_MONTH) == iDay) {
                bToday = true;
                // Today's cell is selected and reported only when todaySelection is true, as
                // setTodayViewItem requests.
                if (todaySelection) {
                    itemView.setSelected(true);
                    if (mUpdateCalendar != null) {
                        mUpdateCalendar.selectDay(itemView.iDateYear, itemView.iDateMonth,
                                itemView.iDateDay, itemView.getRecord());
                    }
                }
            }

            boolean bHoliday = false;
            // January 1st and every Saturday and Sunday are flagged as holidays.
            if (iMonth == Calendar.JANUARY && iDay == 1) {
                bHoliday = true;
            } else if (iDayOfWeek == Calendar.SATURDAY || iDayOfWeek == Calendar.SUNDAY) { // 周六日标记为假日
                bHoliday = true;
            }

            //录像日期标记
            if (iYear == mRecordTimeInfo.nYear
                    && iMonth + 1 == mRecordTimeInfo.nMonth) {
                if (mRecordTimeInfo.nDayBits.contains(iDay)) {
                    itemView.setRecordDay(true);
                } else {
                    itemView.setRecordDay(false);
                }
            } else {
                itemView.setRecordDay(false);
            }

            itemView.setData(iYear, iMonth, iDay, bToday, bHoliday, iMonthViewCurrentMonth);
            // Adding one day rolls over month and year ends, so the walk crosses into the next
            // month without special handling.
            MainCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        layContent.invalidate();
    }

    /**
     * 每月的起始时间
     */
    private String UpdateStartDateForMonth() {
        // Records the month and year before shifting, so they name the shown month rather than the
        // month of the first grid cell.
        iMonthViewCurrentMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
        iMonthViewCurrentYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // The "year/month" title is computed while the calendar still points at the 1st, before it
        // moves back.
        String sTitleData = UpdateCurrentMonthDisplay();

        // Offset from the 1st back to the week start. Sunday first with the 1st on Wednesday
        // (DAY_OF_WEEK 4): 4 - 1 = 3 days back. Monday first with the 1st on Sunday (1): 1 - 2 =
        // -1, which becomes 6 days back.
        int iStartPos = 0;
        if (iFirstDayOfWeek == Calendar.MONDAY) {
            iStartPos = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            iStartPos = (iStartPos < 0) ? 6 : iStartPos;
        } else if (iFirstDayOfWeek == Calendar.SUNDAY) {
            iStartPos = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            iStartPos = (iStartPos < 0) ? 6 : iStartPos;
        }
        // A negative amount on DAY_OF_WEEK moves the date backwards and can cross into the
        // previous month or year.
        FirstDateOfMonthCalendar.add(Calendar.DAY_OF_WEEK, -iStartPos);

        return sTitleData;
    }

    /**
     * 当前日期显示
     *
     * @return 年/月
     */
    private String UpdateCurrentMonthDisplay() {
        // Month is shown 1-based and without padding.
        return FirstDateOfMonthCalendar.get(Calendar.YEAR) + "/" + (FirstDateOfMonthCalendar.get(Calendar.MONTH) + 1);
    }

    /**
     * 切换到上一年
     */
    public String setPrevViewYearItem() {
        // Keeps the month and changes only the year; it calls updateCalendar() without clearing
        // selection, unlike the month methods, and returns the new title.
        iMonthViewCurrentYear--;
        // Setting the day to 1 before the month keeps a day such as 31 from rolling into the
        // following month when the target month is shorter.
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        String time = UpdateStartDateForMonth();
        updateCalendar();
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return time;
    }

    /**
     * 切换到上个月
     */
    public void setPrevViewMonthItem() {
        // Stepping back from January wraps to December (11) of the previous year.
        iMonthViewCurrentMonth--;
        if (iMonthViewCurrentMonth == -1) {
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        updateCalendar(true);
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
    }

    /**
     * 切换到下个月
     */
    public void setNextViewMonthItem() {
        // Stepping past December wraps to January (0) of the next year.
        iMonthViewCurrentMonth++;
        if (iMonthViewCurrentMonth == 12) {
            iMonthViewCurrentMonth = 0;
            iMonthViewCurrentYear++;
        }
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        updateCalendar(true);
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
    }

    /**
     * 指定设置
     */
    public void setCurrentMonthItem(int year, int month, int day) {
        // month is used directly as a Calendar.MONTH value, so it is zero-based here.
        iMonthViewCurrentMonth = month;
        iMonthViewCurrentYear = year;
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();

        LinkDateWidgetDayCell day_cell = null;
        // Searches the cells as they were last filled, since the refill for the new month happens
        // only at the end of this method.
        for (LinkDateWidgetDayCell dayCell : days) {
            if (dayCell.iDateYear == year &&
                    dayCell.iDateMonth == month &&
                    dayCell.iDateDay == day) {
                day_cell = dayCell;
                break;
            }
        }

        if (day_cell != null) {
            SelectedCalendar.setTimeInMillis(day_cell.getDate().getTimeInMillis());
            for (LinkDateWidgetDayCell i : days) {
                if (i.equals(day_cell))
                    continue;
                i.setSelected(false);
            }
            day_cell.setSelected(true);
        }

        // Refills without clearing selection, so a cell selected above stays selected.
        updateCalendar();
    }

    /**
     * 切换到下一年
     */
    public String setNextViewYearItem() {
        iMonthViewCurrentYear++;
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        mRecordTimeInfo.init();
        String time = UpdateStartDateForMonth();
        updateCalendar();
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return time;
    }

    /**
     * 显示并选中当前日
     */
    public void setTodayViewItem() {
        // Re-reads the clock so a view left open past midnight moves to the new day.
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        FirstDateOfMonthCalendar.setTimeInMillis(ToadyCalendar.getTimeInMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
        UpdateStartDateForMonth();

        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }

        // Clears any earlier selection, then selects today's cell and reports it to the listener.
        updateCalendar(true, true);
    }

    /**
     * Optional listener; every call site checks it for null.
     */
    private UpdateCalendarInterface mUpdateCalendar;

    public void setUpdateCalendarInterface(UpdateCalendarInterface interface2) {
        mUpdateCalendar = interface2;
    }

    /**
     * Selects a cell among those currently filled without refilling the grid; when no cell
     * matches, nothing changes and the listener is not called.
     */
    public void setInitSelectedCalender(int year, int month, int day) {
        LinkDateWidgetDayCell day_cell = null;
        for (LinkDateWidgetDayCell dayCell : days) {
            if (dayCell.iDateYear == year &&
                    dayCell.iDateMonth == month &&
                    dayCell.iDateDay == day) {
                day_cell = dayCell;
                break;
            }
        }

        if (day_cell != null) {
            SelectedCalendar.setTimeInMillis(day_cell.getDate().getTimeInMillis());
            for (LinkDateWidgetDayCell i : days) {
                if (i.equals(day_cell))
                    continue;
                i.setSelected(false);
            }
            day_cell.setSelected(true);

            if (mUpdateCalendar != null) {
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR), SelectedCalendar.get(Calendar.MONTH) + 1,
                        SelectedCalendar.get(Calendar.DATE), day_cell.getRecord());
            }
        }
    }
}
