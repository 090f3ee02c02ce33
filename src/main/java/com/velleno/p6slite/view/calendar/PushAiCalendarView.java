/*
 * A month-grid date picker built as a vertical LinearLayout: one header row of seven weekday cells
 * sits above six rows of seven day cells, and those 42 cells are kept in order in days.
 * FirstDateOfMonthCalendar holds the date shown in the top-left cell. Every navigation method
 * moves it to the 1st of a month and rewinds it to the start of that week. updateCalendar then
 * walks 42 consecutive days from it, writing each date, its enabled state, its record mark and its
 * selection into the cells. The tag from setTag decides which month/year pair navigation updates
 * and which preset string picks the selected cell.
 */
package com.velleno.p6slite.view.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PushAiCalendarView extends LinearLayout {
    /**
     * Filled row by row in generateCalendarRow, so index 0 is the top-left cell and index 41 the
     * bottom-right; updateCalendar relies on this order to give each cell the next consecutive
     * day.
     */
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();

    private Context mContext;

    // 日历中的当前月
    private Calendar FirstDateOfMonthCalendar = Calendar.getInstance();

    // 当天日历
    private Calendar ToadyCalendar = Calendar.getInstance();

    // 主日历
    private Calendar MainCalendar = Calendar.getInstance();

    // 选中日历
    private Calendar SelectedCalendar = Calendar.getInstance();

    private UpdateCalendarInterfaceNew mUpdateCalendar;

    /**
     * Holds the header and the week rows; updateCalendar calls postInvalidate on it, so it must
     * exist before the first update.
     */
    private LinearLayout layContent = null;

    /**
     * Fixed to Sunday here and again in loadViews; UpdateStartDateForMonth only handles Monday and
     * Sunday starts, and any other value leaves the grid starting on the 1st itself.
     */
    private int iFirstDayOfWeek = java.util.Calendar.SUNDAY;
    /**
     * Month fields are 0-based as in Calendar; the start pair is updated when tag is 1, the end
     * pair for any other tag.
     */
    private int startMonth = 0;
    private int startYear = 0;
    private int endMonth = 0;
    private int endYear = 0;

    // 日期的格子的边长
    private int iDayCellSize = 110;

    /**
     * Snapshot of the event dates; updateCalendar marks a cell as a record day when its yyyy-MM-dd
     * string appears here.
     */
    public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();
    private ArrayList<String> dateEventList = new ArrayList<>();

    public class RecordTimeInfo {
        public List<String> nDayBits = new ArrayList<>();

        /**
         * Copies the current dateEventList, so later edits to that list show only after the next
         * init call.
         */
        public void init() {
            nDayBits.clear();
            nDayBits.addAll(dateEventList);
        }
    }

    public PushAiCalendarView(Context context) {
        super(context);
        loadViews(context);
    }

    public PushAiCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context);
    }

    /**
     * Keeps a reference to the caller's list and copies it into the record set, then redraws
     * without clearing selections. Entries must use the yyyy-MM-dd shape, because when tag is 1
     * and startTime is empty the first entry is parsed to choose the selected cell.
     */
    public void init(ArrayList<String> dateList) {
        dateEventList = dateList;
        mRecordTimeInfo.init();
        updateCalendar();
    }

    /**
     * Order matters: the cell size must be known before the cells are created, and the cells must
     * exist before updateCalendar fills them. Field initializers have already run, so tag is 1 and
     * startTime is empty, and with isTodaySelect true the first fill selects no cell.
     */
    private void loadViews(Context context) {
        mContext = context;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer division: a 1080-pixel-wide screen gives 154-pixel square cells, and the
        // leftover pixels stay unused.
        iDayCellSize = dm.widthPixels / 7;

        iFirstDayOfWeek = java.util.Calendar.SUNDAY;

        addView(generateContentView());

        FirstDateOfMonthCalendar = getCalendarStartDate();
        updateCalendar(false, true);
    }

    private LinearLayout createLayout(int iOrientation) {
        LinearLayout lay = new LinearLayout(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lay.setLayoutParams(lp);
        lay.setOrientation(iOrientation);
        return lay;
    }

    private View generateContentView() {
        layContent = createLayout(LinearLayout.VERTICAL);
        generateCalendar(layContent);
        return layContent;
    }

    private void generateCalendar(LinearLayout lay) {
        // The header row is not part of days; days is emptied before the six rows append their 42
        // cells. Six rows always suffice, since even a 31-day month whose 1st falls in the last
        // column spans six weeks.
        lay.addView(generateCalendarHeader());
        // 日历的日部分，6行
        days.clear();
        for (int week = 0; week < 6; week++) {
            lay.addView(generateCalendarRow());
        }
    }

    private View generateCalendarHeader() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        for (int day = 0; day < 7; day++) {
            DateWidgetDayHeader day_header = new DateWidgetDayHeader(mContext,
                    iDayCellSize, iDayCellSize);
            day_header.setData(DayStyle.getWeekDay(day, iFirstDayOfWeek));
            layRow.addView(day_header);
        }
        return layRow;
    }

    // 日历，每行
    private View generateCalendarRow() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        // Read once per row and handed to each cell as its record-day colour.
        int recordDayColor = getResources().getColor(R.color.color_red_btn);
        for (int day = 0; day < 7; day++) {
            DateWidgetDayCell day_cell = new DateWidgetDayCell(mContext,
                    iDayCellSize, iDayCellSize, recordDayColor);
            // Every cell shares the single mOnDayCellClick listener.
            day_cell.setItemClick(mOnDayCellClick);
            days.add(day_cell);
            layRow.addView(day_cell);
        }
        return layRow;
    }

    // 日历格子被点击后
    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
        @Override
        public void OnClick(DateWidgetDayCell item) {
            // SelectedCalendar is updated before the listener is asked, so it changes even when
            // the listener rejects the tap or is absent.
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());
            // The listener receives a 1-based month plus the cell's record flag; a false return,
            // or no listener, leaves every cell's selection as it was.
            if (mUpdateCalendar != null
                    && mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),
                    SelectedCalendar.get(Calendar.MONTH) + 1,
                    SelectedCalendar.get(Calendar.DAY_OF_MONTH), item.getRecord())) {
                // 设置日历格子的背景
                for (DateWidgetDayCell dayCell : days) {
                    // Skips the tapped cell so that it is selected once, after all the others are
                    // cleared.
                    if (dayCell.equals(item)) {
                        continue;
                    }
                    dayCell.setSelected(false);
                }
                item.setSelected(true);
            }
        }
    };

    /**
     * 设置日历格子的起始日期
     */
    private Calendar getCalendarStartDate() {
        // Today is read only here, so the enable check in updateCalendar compares against the
        // moment the view was built.
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        // 起始日期，每月1日
        FirstDateOfMonthCalendar.setTimeInMillis(System.currentTimeMillis());
        FirstDateOfMonthCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        // 设置起始日期
        UpdateStartDateForMonth();
        // Returns the object the field already holds, so the assignment in loadViews rebinds it to
        // itself.
        return FirstDateOfMonthCalendar;
    }

    public void updateCalendar() {
        updateCalendar(false);
    }

    public void updateCalendar(boolean isChangeMonth) {
        updateCalendar(isChangeMonth, false);
    }

    /**
     * Expects FirstDateOfMonthCalendar to already hold the top-left cell date, as set by
     * UpdateStartDateForMonth. MainCalendar is a separate cursor, so advancing it one day per cell
     * leaves the grid start untouched.
     */
    public void updateCalendar(boolean isChangeMonth, boolean isTodaySelect) {
        // 从日历第一行格开始循环，将日历的日期数据写入格子
        MainCalendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());
        String currentDate;
        int iFirstDayCellCalendarDay;
        for (DateWidgetDayCell dayCell : days) {
            iFirstDayCellCalendarDay = MainCalendar.get(java.util.Calendar.YEAR);
            int iFirstDayCellCalendarMonth = MainCalendar.get(java.util.Calendar.MONTH);
            int iFirstDayCellCalendarDate = MainCalendar.get(java.util.Calendar.DAY_OF_MONTH);

            // 设置被选中日期
            MainCalendar.get(java.util.Calendar.DAY_OF_WEEK);

            // On a month change every old highlight is dropped first; the branches below may
            // re-select a cell but never clear one.
            if (isChangeMonth && dayCell.getSelected()){
                dayCell.setSelected(false);
            }

            // 设置特殊的日期的选中态
            if ((tag == 1) && !TextUtils.isEmpty(startTime)) {
                int year = Integer.parseInt(startTime.substring(0, 4));
                int month = Integer.parseInt(startTime.substring(5, 7));
                int day = Integer.parseInt(startTime.substring(8, 10));
                if ((year == iFirstDayCellCalendarDay) && month == iFirstDayCellCalendarMonth + 1 && day == iFirstDayCellCalendarDate) {
                    dayCell.setSelected(true);
                }
            } else if (tag == 2 && !TextUtils.isEmpty(endTime)) {
                int year = Integer.parseInt(endTime.substring(0, 4));
                int month = Integer.parseInt(endTime.substring(5, 7));
                int day = Integer.parseInt(endTime.substring(8, 10));
                if ((year == iFirstDayCellCalendarDay) && month == iFirstDayCellCalendarMonth + 1 && day == iFirstDayCellCalendarDate) {
                    dayCell.setSelected(true);
                }
            } else if (tag == 1 && dateEventList != null && dateEventList.size() > 0) {
                String startTimes = dateEventList.get(0);
                int year = Integer.parseInt(startTimes.substring(0, 4));
                int month = Integer.parseInt(startTimes.substring(5, 7));
                int day = Integer.parseInt(startTimes.substring(8, 10));
                if ((year == iFirstDayCellCalendarDay) && month == iFirstDayCellCalendarMonth + 1 && day == iFirstDayCellCalendarDate) {
                    dayCell.setSelected(true);
                }
            } else if ((tag == 1 && TextUtils.isEmpty(startTime)) || (tag == 2 && TextUtils.isEmpty(endTime))) {
                if (!isTodaySelect && SelectedCalendar.get(java.util.Calendar.YEAR) == iFirstDayCellCalendarDay
                        && SelectedCalendar.get(java.util.Calendar.MONTH) + 1 == iFirstDayCellCalendarMonth + 1
                        && SelectedCalendar.get(java.util.Calendar.DAY_OF_MONTH) == iFirstDayCellCalendarDate) {
                    dayCell.setSelected(true);
                }
            }

            // 是否为今天之后的日期
            boolean enable;
            // A cell is enabled only when its date is strictly after today, compared field by
            // field (year, then 0-based month, then day); today and earlier dates are disabled.
            if ((ToadyCalendar.get(java.util.Calendar.YEAR) < iFirstDayCellCalendarDay)
                    || (ToadyCalendar.get(java.util.Calendar.YEAR) == iFirstDayCellCalendarDay
                    && ToadyCalendar.get(java.util.Calendar.MONTH) < iFirstDayCellCalendarMonth)
                    || (ToadyCalendar.get(java.util.Calendar.YEAR) == iFirstDayCellCalendarDay
                    && ToadyCalendar.get(java.util.Calendar.MONTH) == iFirstDayCellCalendarMonth
                    && ToadyCalendar.get(java.util.Calendar.DAY_OF_MONTH) < iFirstDayCellCalendarDate)) {
                enable = true;
            } else {
                enable = false;
            }

            // Builds the same yyyy-MM-dd key the event list uses; month index 2 and day 5 give the
            // suffix -03-05.
            currentDate = iFirstDayCellCalendarDay + "-" + String.format("%02d", iFirstDayCellCalendarMonth + 1) + "-" + String.format("%02d", iFirstDayCellCalendarDate);
            if (mRecordTimeInfo.nDayBits.contains(currentDate)) {
                dayCell.setRecordDay(true);
            } else {
                dayCell.setRecordDay(false);
            }
            // 格子的初始日期
            dayCell.setData(iFirstDayCellCalendarDay, iFirstDayCellCalendarMonth, iFirstDayCellCalendarDate, false, enable, startMonth);
            // Calendar.add rolls month and year over, so the 42 steps cross into the next month
            // with no special cases.
            MainCalendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        // postInvalidate requests a redraw and may be called off the UI thread.
        this.layContent.postInvalidate();
    }

    /**
     * 起始时间，每个月的1号
     */
    private String UpdateStartDateForMonth() {
        // Runs while FirstDateOfMonthCalendar still holds the 1st of the target month, so the
        // recorded month and year belong to the displayed month rather than to the grid start.
        if (tag == 1) {
            startMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
            startYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);
        } else {
            endMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
            endYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);
        }
        FirstDateOfMonthCalendar.set(java.util.Calendar.DATE, 1);
        String currentMonthStr = UpdateCurrentMonthDisplay();

        // 按每周起始日（星期一或星期天），计算需要回退到本周首日的天数
        int iDay = 0;
        // The local copy shadows the field; only Monday and Sunday starts rewind the grid.
        int iFirstDayOfWeek = this.iFirstDayOfWeek;
        if (iFirstDayOfWeek == java.util.Calendar.MONDAY) {
            // For a Monday start, a 1st on Sunday gives 1 - 2 = -1, so the grid rewinds 6 days to
            // the previous Monday.
            iDay = FirstDateOfMonthCalendar.get(java.util.Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        } else if (iFirstDayOfWeek == Calendar.SUNDAY) {
            // For a Sunday start the difference is always 0 to 6; a 1st on Wednesday (value 4)
            // gives 3 and moves the start back to the preceding Sunday.
            iDay = FirstDateOfMonthCalendar.get(java.util.Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // Adding to DAY_OF_WEEK moves the date by whole days and rolls into the previous month
        // when needed.
        FirstDateOfMonthCalendar.add(Calendar.DAY_OF_WEEK, -iDay);
        return currentMonthStr;
    }

    /**
     * 日历上方展示的日期文字
     */
    private String UpdateCurrentMonthDisplay() {
        // The month is shown 1-based, so month index 0 displays as year/1.
        return FirstDateOfMonthCalendar.get(java.util.Calendar.YEAR) + "/" + (FirstDateOfMonthCalendar.get(java.util.Calendar.MONTH) + 1);
    }

    // 设置上个月的一号
    public void setPrevViewMonthItemNew(int year, int month, int day) {
        // Seeds the current tag's pair with the given 0-based month and keeps day for the
        // listener, then steps back one month; month 0 ends as month 11 of the previous year.
        if (tag == 1) {
            startYear = year;
            startMonth = month;
        } else {
            endYear = year;
            endMonth = month;
        }
        this.day = day;
        setPrevViewMonthItem();
    }

    // 设置上个月的一号
    public void setPrevViewMonthItem() {
        // Steps the tag's month back by one from the stored fields. Example: startMonth 0 becomes
        // -1, wraps to 11, and startYear drops by one.
        int month;
        int year;
        if (tag == 1) {
            month = startMonth - 1;
            startMonth = month;
            year = startYear;
        } else {
            month = endMonth - 1;
            endMonth = month;
            year = endYear;
        }

        if (month == -1) {
            month = 11;
            if (tag == 1) {
                startYear = startYear - 1;
                year = startYear;
                startMonth = 11;
            } else {
                endYear = endYear - 1;
                year = endYear;
                endMonth = 11;
            }
        }
        // Day is set to 1 so that UpdateStartDateForMonth starts its week math from the 1st of the
        // new month.
        FirstDateOfMonthCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(java.util.Calendar.MONTH, month);
        FirstDateOfMonthCalendar.set(java.util.Calendar.YEAR, year);
        // Refreshes the record snapshot from dateEventList before the cells are repainted.
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        // true clears every highlight from the previous month before the preset rules re-select.
        updateCalendar(true);
        if (mUpdateCalendar != null) {
            // The listener gets a 1-based month and the stored day, which stays 0 until
            // setPrevViewMonthItemNew sets it.
            mUpdateCalendar.updateCalendar(year, month + 1, day);
        }
    }

    // 设置下个月的一号
    public void setNextViewMonthItem() {
        // Forward counterpart: month 11 becomes 12, wraps to 0, and the year grows by one.
        int month;
        int year;
        if (tag == 1) {
            month = startMonth + 1;
            startMonth = month;
            year = startYear;
        } else {
            month = endMonth + 1;
            endMonth = month;
            year = endYear;
        }

        if (month == 12) {
            month = 0;
            if (tag == 1) {
                startYear = startYear + 1;
                year = startYear;
                startMonth = 0;
            } else {
                endYear = endYear + 1;
                year = endYear;
                endMonth = 0;
            }
        }
        FirstDateOfMonthCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(java.util.Calendar.MONTH, month);
        FirstDateOfMonthCalendar.set(java.util.Calendar.YEAR, year);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        updateCalendar(true);
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(year, month + 1, day);
        }
    }

    // 设置具体日期
    public void setCurrentMonthItem(int year, int month, int day) {
        // month is 0-based here, matching the cells' iDateMonth.
        if (tag == 1) {
            startMonth = month;
            startYear = year;
        } else {
            endMonth = month;
            endYear = year;
        }
        FirstDateOfMonthCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(java.util.Calendar.MONTH, month);
        FirstDateOfMonthCalendar.set(java.util.Calendar.YEAR, year);
        mRecordTimeInfo.init();
        UpdateStartDateForMonth();
        DateWidgetDayCell selectedItem = null;
        for (DateWidgetDayCell dayCell : days) {
            // Only an exact match on year, 0-based month and day is chosen; with no match, the
            // selection and SelectedCalendar stay as they were.
            if (dayCell.iDateYear == year && dayCell.iDateMonth == month && dayCell.iDateDay == day) {
                selectedItem = dayCell;
                break;
            }
        }
        if (selectedItem != null) {
            SelectedCalendar.setTimeInMillis(selectedItem.getDate().getTimeInMillis());
            for (DateWidgetDayCell dayCell : days) {
                if (dayCell.equals(selectedItem)) {
                    continue;
                }
                dayCell.setSelected(false);
            }
            selectedItem.setSelected(true);
        }
        // false keeps the selection made above, since cells are cleared only on a month change.
        updateCalendar(false);
    }

    public void setUpdateCalendarInterface(UpdateCalendarInterfaceNew mUpdateCalendar) {
        this.mUpdateCalendar = mUpdateCalendar;
    }

    /**
     * Same 0-based search as setCurrentMonthItem but without moving the grid; unlike a tap, it
     * notifies the listener after selecting and ignores its return value.
     */
    public void setInitSelectedCalender(int year, int month, int day) {
        DateWidgetDayCell selectedItem = null;
        for (DateWidgetDayCell dayCell : days) {
            if (dayCell.iDateYear == year && dayCell.iDateMonth == month && dayCell.iDateDay == day) {
                selectedItem = dayCell;
                break;
            }
        }
        if (selectedItem != null) {
            SelectedCalendar.setTimeInMillis(selectedItem.getDate().getTimeInMillis());
            for (DateWidgetDayCell dayCell : days) {
                if (dayCell.equals(selectedItem)) {
                    continue;
                }
                dayCell.setSelected(false);
            }
            selectedItem.setSelected(true);
            if (mUpdateCalendar != null) {
                mUpdateCalendar.selectDay(SelectedCalendar.get(java.util.Calendar.YEAR), SelectedCalendar.get(java.util.Calendar.MONTH) + 1,
                        SelectedCalendar.get(java.util.Calendar.DAY_OF_MONTH), selectedItem.getRecord());
            }
        }

    }

    /**
     * 1 is the start-date mode; updateCalendar treats 2 as the end-date mode, while navigation
     * treats any value other than 1 as end.
     */
    private int tag = 1;
    private String startTime = "";
    private String endTime = "";

    /**
     * Only stores the values; nothing is redrawn until a navigation method, init or updateCalendar
     * runs.
     */
    public void setTag(int tag, String startTime, String endTime) {
        this.tag = tag;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Day of month handed to the listener on month changes.
     */
    private int day = 0;
}
