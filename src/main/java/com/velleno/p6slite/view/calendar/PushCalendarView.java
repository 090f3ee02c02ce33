/*
 * Shows a month as a seven-column grid, with a row of weekday headers over six rows of day cells,
 * and marks the days that have recorded events. Construction builds all 42 cells once; after that,
 * navigation only moves FirstDateOfMonthCalendar to the first grid date of the target month, and
 * updateCalendar stamps one date per cell. Event days come from init(month, list): RecordTimeInfo
 * turns the list into "M-D" strings in nDayBits, keyed by month. The grid reads those strings when
 * it redraws. Selection lives in SelectedCalendar, and the registered UpdateCalendarInterface is
 * told about day picks and month changes.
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

public class PushCalendarView extends LinearLayout {
    private ArrayList<DateEventBean> dateEventList;
    /**
     * Also the nDayBits key that RecordTimeInfo writes under, so it must be zero-padded to match
     * the key updateCalendar builds.
     */
    public String month;//查询事件的月份，格式：2020-11
    /**
     * All 42 day cells, in row-major order, so index i shows the date i days after the grid start.
     */
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();

    /**
     * Holds the first date shown in the grid (the week start on or before the 1st), not the 1st
     * itself.
     */
    private Calendar FirstDateOfMonthCalendar = Calendar.getInstance();

    /**
     * Refreshed only in getCalendarStartDate and setTodayViewItem.
     */
    private Calendar ToadyCalendar = Calendar.getInstance();
    private Calendar MainCalendar = Calendar.getInstance();
    private Calendar SelectedCalendar = Calendar.getInstance();

    private LinearLayout layContent = null;
    private Context mContext;
    private UpdateCalendarInterface mUpdateCalendar;

    private int iFirstDayOfWeek = Calendar.SUNDAY;
    private int iMonthViewCurrentMonth = 0;
    private int iMonthViewCurrentYear = 0;
    /**
     * Replaced in loadViews with screen width / 7, e.g. 1080 / 7 = 154 px by integer division.
     */
    private int iDayCellSize = 110;

    public class RecordTimeInfo {
        /**
         * Parses the outer month, e.g. "2020-11" gives nYear 2020 and nMonth 11, or 0 and 0 when
         * month is empty. It then appends each event day with haveEvent == 1 to nDayBits[month] as
         * "M-D" with no leading zeros: "2020-11-05" becomes "11-5". Duplicates are skipped, and
         * existing entries are never cleared. A bean whose date fails to split or parse is skipped
         * by the empty catch.
         */
        public void init() {
            if (!TextUtils.isEmpty(month)) {
                String[] str = month.split("-");
                nYear = Integer.parseInt(str[0]);
                nMonth = Integer.parseInt(str[1]);
            }else {
                nYear = 0;
                nMonth = 0;
            }
            if (dateEventList!=null && dateEventList.size()>0) {
                for(int i=1;i<=dateEventList.size();i++){
                    DateEventBean bean = dateEventList.get(i - 1);
                    try {
                        if (bean != null && bean.haveEvent==1) {
                            if (nDayBits.containsKey(month)) {
                                if (!nDayBits.get(month).contains(Integer.parseInt(bean.date.split("-")[1]) + "-" + Integer.parseInt(bean.date.split("-")[2]))) {
                                    nDayBits.get(month).add(Integer.parseInt(bean.date.split("-")[1]) + "-" + Integer.parseInt(bean.date.split("-")[2]));
                                }
                            } else {
                                List<String> temp = new ArrayList<>();
                                temp.add(Integer.parseInt(bean.date.split("-")[1]) + "-" + Integer.parseInt(bean.date.split("-")[2]));
                                nDayBits.put(month, temp);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        public int nYear;//当月的某年
        public int nMonth;//当月的某月
    };
    public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();
    public HashMap<String, List<String>> nDayBits = new HashMap<>();

    public PushCalendarView(Context context) {
        super(context);
        loadViews(context);
    }

    public PushCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context);
    }
    /**
     * Stores the data, rebuilds the event marks and redraws; the grid stays on whatever month it
     * already shows.
     */
    public void init(String month, ArrayList<DateEventBean> dateEventList){
        this.month = month;
        this.dateEventList = dateEventList;

        mRecordTimeInfo.init();

        updateCalendar();
    }
    /**
     * The views must be built before updateCalendar runs, because it iterates days and invalidates
     * layContent.
     */
    private void loadViews(Context context) {
        mContext = context;
        iDayCellSize = this.getResources().getDisplayMetrics().widthPixels / 7;

        iFirstDayOfWeek = Calendar.SUNDAY;

        View View = generateContentView();
        addView(View);

        FirstDateOfMonthCalendar = getCalendarStartDate();
        updateCalendar();
    }

    private LinearLayout createLayout(int iOrientation) {
        LinearLayout lay = new LinearLayout(mContext);
        lay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        lay.setOrientation(iOrientation);

        return lay;
    }

    private View generateContentView() {

        layContent = createLayout(LinearLayout.VERTICAL);

        generateCalendar(layContent);

        return layContent;
    }

    /**
     * Clears days first so the list holds only the 42 cells that generateCalendarRow adds here.
     */
    private void generateCalendar(LinearLayout layCalendar) {
        layCalendar.addView(generateCalendarHeader());

        days.clear();
        for (int iJ = 0; iJ < 6; iJ++) {
            layCalendar.addView(generateCalendarRow());
        }
    }

    private View generateCalendarHeader() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

        for (int iI = 0; iI < 7; iI++) {
            DateWidgetDayHeader day = new DateWidgetDayHeader(mContext,
                    iDayCellSize, iDayCellSize);

            day.setData(DayStyle.getWeekDay(iI, iFirstDayOfWeek));
            layRow.addView(day);
        }

        return layRow;
    }

    /**
     * Every cell gets the shared click listener and is appended to days in display order.
     */
    private View generateCalendarRow() {
        LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
        int color = this.getResources().getColor(R.color.color_red_btn);
        for (int iI = 0; iI < 7; iI++) {
            DateWidgetDayCell day = new DateWidgetDayCell(mContext,
                    iDayCellSize, iDayCellSize,color);
            day.setItemClick(mOnDayCellClick);
            days.add(day);
            layRow.addView(day);

        }

        return layRow;
    }

    /**
     * Points the grid at the current month: it sets the 1st of this month, then
     * UpdateStartDateForMonth rewinds to the week start.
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

    /**
     * Converts Calendar's 0-based month to 1-based, e.g. 10 becomes 11 for November.
     */
    public int getCurrentMonth() {
        return iMonthViewCurrentMonth + 1;
    }

    public int getCurrentYear() {
        return iMonthViewCurrentYear;
    }

    public void updateCalendar() {
        updateCalendar(false);
    }

    public void updateCalendar(boolean bChangeCalendar) {
        updateCalendar(bChangeCalendar, false);
    }
    /**
     * Walks the 42 cells from the grid start, moving MainCalendar forward one day per cell. With
     * bChangeCalendar, existing selections are cleared first, then the cell matching
     * SelectedCalendar is reselected. bSelected is true only for today's cell. With bTouchEvent,
     * today's cell is also selected and reported through selectDay.
     */
    public void updateCalendar(boolean bChangeCalendar, boolean bTouchEvent) {
        boolean bSelected;

        MainCalendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());

        for (DateWidgetDayCell day : days) {
            int iYear = MainCalendar.get(Calendar.YEAR);
            int iMonth = MainCalendar.get(Calendar.MONTH);
            int iDay = MainCalendar.get(Calendar.DAY_OF_MONTH);
            MainCalendar.get(Calendar.DAY_OF_WEEK);

            bSelected = false;

            if (bChangeCalendar && day.getSelected()) {
                day.setSelected(false);
            }

            if (SelectedCalendar.get(Calendar.YEAR) == iYear
                    && (SelectedCalendar.get(Calendar.MONTH) + 1) == (iMonth + 1)
                    && SelectedCalendar.get(Calendar.DAY_OF_MONTH) == iDay) {
                day.setSelected(true);
            }

            if (ToadyCalendar.get(Calendar.YEAR) == iYear
                    && ToadyCalendar.get(Calendar.MONTH) == iMonth
                    && ToadyCalendar.get(Calendar.DAY_OF_MONTH) == iDay) {
                bSelected = true;

                if (bTouchEvent) {
                    day.setSelected(true);
                    if (mUpdateCalendar != null) {
                        mUpdateCalendar.selectDay(day.iDateYear, day.iDateMonth, day.iDateDay, day.getRecord());
                    }
                }
            }

            // true when the cell's date lies after today
            boolean bIsPast = false;
            if (ToadyCalendar.get(Calendar.YEAR) < iYear
                    || (ToadyCalendar.get(Calendar.YEAR) == iYear && ToadyCalendar.get(Calendar.MONTH) < iMonth)
                    || (ToadyCalendar.get(Calendar.YEAR) == iYear
                    && ToadyCalendar.get(Calendar.MONTH) == iMonth && ToadyCalendar
                    .get(Calendar.DAY_OF_MONTH) < iDay)) {
                bIsPast = true;
            }

            // Looks up the key "yyyy-MM" and the entry "M-D", e.g. 2020-11 and "11-5", the same
            // forms RecordTimeInfo writes.
            if (nDayBits.containsKey(iYear + "-" + String.format(Locale.ENGLISH, "%02d",(iMonth + 1)))){
                if (nDayBits.get(iYear + "-" + String.format(Locale.ENGLISH, "%02d",(iMonth + 1))).contains((iMonth + 1) + "-" + iDay)){
                    day.setRecordDay(true);//设备录像区域
                }else {
                    day.setRecordDay(false);
                }
            }else {
                day.setRecordDay(false);
            }

            // Passes the displayed 0-based month along with the cell's own date.
            day.setData(iYear, iMonth, iDay, bSelected, bIsPast, iMonthViewCurrentMonth);
            MainCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        layContent.postInvalidate();
    }

    /**
     * Precondition: FirstDateOfMonthCalendar must lie in the target month, because the month and
     * year are read from it before it moves. It rewinds to the nearest earlier week start. With a
     * Sunday start and the 1st on Wednesday (DAY_OF_WEEK 4), iDay = 4 − 1 = 3, so the grid begins
     * three days before. With a Monday start and the 1st on Sunday (1), 1 − 2 = −1 becomes 6. The
     * returned text, e.g. "2021/3", is taken before the rewind.
     */
    private String UpdateStartDateForMonth() {
        iMonthViewCurrentMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
        iMonthViewCurrentYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);

        String sDisplay = UpdateCurrentMonthDisplay();

        int iDay = 0;
        int iStartDay = iFirstDayOfWeek;

        if (iStartDay == Calendar.MONDAY) {
            iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }

        if (iStartDay == Calendar.SUNDAY) {
            iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK)
                    - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        FirstDateOfMonthCalendar.add(Calendar.DAY_OF_WEEK, -iDay);

        return sDisplay;
    }

    private String UpdateCurrentMonthDisplay() {
        return FirstDateOfMonthCalendar.get(Calendar.YEAR) + "/"
                + (FirstDateOfMonthCalendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Keeps the month and steps back one year. month and dateEventList are not touched here, so
     * init re-adds the stored events under the same key. Returns the header text for the new
     * month.
     */
    public String setPrevViewYearItem() {
        iMonthViewCurrentYear--;

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

        mRecordTimeInfo.init();

        String sDisplay = UpdateStartDateForMonth();
        updateCalendar();

        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return sDisplay;
    }

    /**
     * Wraps from January to December of the previous year. When a list was given through init,
     * month moves to the new "yyyy-MM" and the list is emptied, so init adds nothing new. Marks
     * stored earlier for a month stay in nDayBits and reappear when that month is shown again.
     */
    public void setPrevViewMonthItem() {
        iMonthViewCurrentMonth--;
        if (iMonthViewCurrentMonth == -1) {
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }

        // The day is set to 1 because the calendar still holds the old grid start, e.g. the 30th;
        // without it, setting February could roll into March.
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        if (dateEventList!=null) {
            month = String.format(Locale.ENGLISH, "%04d-%02d", iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
            dateEventList.clear();
        }
        mRecordTimeInfo.init();

        UpdateStartDateForMonth();
        // Passing true clears the old selection flags before the cell for SelectedCalendar is
        // reselected.
        updateCalendar(true);

        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
    }

    /**
     * Mirrors setPrevViewMonthItem, wrapping from December to January of the next year.
     */
    public void setNextViewMonthItem() {
        iMonthViewCurrentMonth++;
        if (iMonthViewCurrentMonth == 12) {
            iMonthViewCurrentMonth = 0;
            iMonthViewCurrentYear++;
        }

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
        if (dateEventList!=null) {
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
     * month is the 0-based Calendar value stored directly in iMonthViewCurrentMonth. The cell
     * search below runs over the dates the cells held before this call, because
     * updateCalendar(false) refills them only afterwards. When a cell matches, SelectedCalendar is
     * set from it, so the refill keeps it selected.
     */
    public void setCurrentMonthItem(int year, int month, int day){

        iMonthViewCurrentMonth = month;
        iMonthViewCurrentYear = year;

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

        mRecordTimeInfo.init();

        UpdateStartDateForMonth();

        DateWidgetDayCell tempSelectedDayCell = null;
        for (DateWidgetDayCell dayCell : days){
            if(dayCell.iDateYear == year && dayCell.iDateMonth == month && dayCell.iDateDay == day){
                tempSelectedDayCell = dayCell;
                break;
            }
        }
        if(tempSelectedDayCell != null){
            SelectedCalendar.setTimeInMillis(tempSelectedDayCell.getDate().getTimeInMillis());
            for (DateWidgetDayCell otherDayCell : days) {
                if(otherDayCell.equals(tempSelectedDayCell)){
                    continue;
                }
                otherDayCell.setSelected(false);
            }
            tempSelectedDayCell.setSelected(true);
        }

        updateCalendar(false);
    }

    /**
     * Mirrors setPrevViewYearItem one year forward.
     */
    public String setNextViewYearItem() {
        iMonthViewCurrentYear++;

        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
        FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

        mRecordTimeInfo.init();

        String sDisplay = UpdateStartDateForMonth();
        updateCalendar();

        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }
        return sDisplay;
    }

    /**
     * 回到今天
     */
    public void setTodayViewItem() {
        // Refreshes today's date before rebuilding the grid from it.
        ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
        ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        FirstDateOfMonthCalendar.setTimeInMillis(ToadyCalendar.getTimeInMillis());
        FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

        UpdateStartDateForMonth();

        // The listener hears about the month change before the redraw; updateCalendar(true, true)
        // then selects today and calls selectDay.
        if (mUpdateCalendar != null) {
            mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
        }

        updateCalendar(true, true);
    }

    public void setUpdateCalendarInterface(UpdateCalendarInterface updateCalendarInterface) {
        mUpdateCalendar = updateCalendarInterface;
    }

    /**
     * SelectedCalendar is updated on every tap. The highlight moves only when a listener exists
     * and selectDay returns true, though a later updateCalendar still reselects the stored date.
     */
    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
        @Override
        public void OnClick(DateWidgetDayCell item) {
            SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());

            if (mUpdateCalendar != null) {
                if (mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),
                        SelectedCalendar.get(Calendar.MONTH) + 1,
                        SelectedCalendar.get(Calendar.DAY_OF_MONTH), item.getRecord())) {
                    for (DateWidgetDayCell otherDayCell : days) {
                        if (otherDayCell.equals(item)) {
                            continue;
                        }
                        otherDayCell.setSelected(false);
                    }
                    item.setSelected(true);
                }
            }
        }
    };

    /**
     * Selects a day in the grid as it is, without navigating; if no cell holds that date, nothing
     * changes. Unlike a tap, it ignores what selectDay returns.
     */
    public void setInitSelectedCalender(int year, int month, int day){

        DateWidgetDayCell tempSelectedDayCell = null;
        for (DateWidgetDayCell dayCell : days){
            if(dayCell.iDateYear == year && dayCell.iDateMonth == month && dayCell.iDateDay == day){
                tempSelectedDayCell = dayCell;
                break;
            }
        }
        if(tempSelectedDayCell != null){
            SelectedCalendar.setTimeInMillis(tempSelectedDayCell.getDate().getTimeInMillis());
            for (DateWidgetDayCell otherDayCell : days) {
                if(otherDayCell.equals(tempSelectedDayCell)){
                    continue;
                }
                otherDayCell.setSelected(false);
            }
            tempSelectedDayCell.setSelected(true);

            if (mUpdateCalendar != null) {
                mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),
                        SelectedCalendar.get(Calendar.MONTH) + 1,
                        SelectedCalendar.get(Calendar.DAY_OF_MONTH), tempSelectedDayCell.getRecord());
            }
        }
    }
}
