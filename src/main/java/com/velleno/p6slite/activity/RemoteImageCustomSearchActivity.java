/*
 * Lets the user pick a start and an end date and time on ten wheels and returns them to the caller
 * as an activity result. setUpView runs initDatas, which fills the current* fields from the clock
 * before initTimePickerData builds the wheels, because every wheel's range and starting position
 * come from those fields. Listeners on the year and month wheels rebuild the matching day wheel,
 * so its length follows the month and leap years. Tapping the right title image runs clickRight.
 * It rejects a start later than the end with a toast; otherwise it returns the ten values with
 * RESULT_OK and finishes.
 */
package com.velleno.p6slite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The base class provides setCommonTitle, setRightImage, commonTitle and the clickRight hook that
 * this screen uses.
 */
public class RemoteImageCustomSearchActivity extends CanBackByBaseActivity implements
        View.OnClickListener {

    /**
     * Start-time wheels. Each current item is an index that clickRight turns into a value by
     * adding START_YEAR for the year, 1 for month and day, and nothing for hour and minute.
     */
    private WheelView wv_startYear;
    private WheelView wv_startMonth;
    private WheelView wv_startDay;
    private WheelView wv_startHour;
    private WheelView wv_startMinute;
    /**
     * End-time wheels, built and read the same way as the start wheels.
     */
    private WheelView wv_endYear;
    private WheelView wv_endMonth;
    private WheelView wv_endDay;
    private WheelView wv_endHour;
    private WheelView wv_endMinute;

    // 记录当前时间
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int currentHour;
    private int currentMinute;
    // 起始年份
    private static final int START_YEAR = 1900;
    /**
     * Created on first use in initCurrentTime and reused after that.
     */
    private Calendar calendar;

    @Override
    protected void initWindowParams() {
        // requestWindowFeature must run before the content view is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        setTitleColor();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_image_custom_search;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.window_bg, true);
        initViews();
        initDatas();
    }

    private void initViews() {
    }

    @Override
    public void setUpListeners() {
    }

    private void initDatas() {
        setCommonTitle(R.string.select_dateTime);
        setRightImage(R.drawable.iv_save);
        commonTitle.resetRightMargin();

        // 获取当前时间
        initCurrentTime();

        // Must follow initCurrentTime: the year range, every starting position and the first day
        // range all read the current* fields.
        initTimePickerData();
    }

    @Override
    protected void clickRight() {
        // Worked example: start year index 124 gives 1900 + 124 = 2024; month index 2 gives 3,
        // March.
        int startYear = wv_startYear.getCurrentItem()+START_YEAR;
        int startMonth = wv_startMonth.getCurrentItem()+1;
        int startDay = wv_startDay.getCurrentItem()+1;
        int startHour = wv_startHour.getCurrentItem();
        int startMinute = wv_startMinute.getCurrentItem();
        int endYear = wv_endYear.getCurrentItem()+START_YEAR;
        int endMonth = wv_endMonth.getCurrentItem()+1;
        int endDay = wv_endDay.getCurrentItem()+1;
        int endHour = wv_endHour.getCurrentItem();
        int endMinute = wv_endMinute.getCurrentItem();
        // Both strings use the form yyyyMMdd HH:mm:ss. The start is pinned to second 00 and the
        // end to second 59, so a start and end in the same minute still pass the check below.
        String startTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:00", startYear, startMonth, startDay,
                startHour, startMinute);
        String endTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:59", endYear, endMonth, endDay,
                endHour, endMinute);
        // Only a strictly later start is rejected; start 20240305 10:15:00 and end 20240305
        // 10:15:59 are 59 seconds apart and go through.
        if (TimeUtils.formatP6SToMills(startTime) > TimeUtils.formatP6SToMills(endTime)) {
            // The toast joins the two label strings with " > "; the screen stays open so the user
            // can adjust the wheels.
            ToastUtil.showToast(RemoteImageCustomSearchActivity.this, getString(R.string.dev_ircut_time_start) + " > " + getString(R.string.dev_ircut_time_end));
        } else {
            // The caller gets plain ints, with month and day 1-based, not the formatted strings.
            Intent intent = new Intent();
            intent.putExtra("searchStartYear", startYear);
            intent.putExtra("searchStartMonth", startMonth);
            intent.putExtra("searchStartDay", startDay);
            intent.putExtra("searchStartHour", startHour);
            intent.putExtra("searchStartMinute", startMinute);
            intent.putExtra("searchEndYear", endYear);
            intent.putExtra("searchEndMonth", endMonth);
            intent.putExtra("searchEndDay", endDay);
            intent.putExtra("searchEndHour", endHour);
            intent.putExtra("searchEndMinute", endMinute);
            // A result is set only on this path; the error path neither sets a result nor
            // finishes.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
    }

    /**
     * 设置标题状态栏颜色
     */
    public final void setTitleColor() {
        // 低于 SDK 35 时使用透明状态栏并补一个状态栏背景 View
        if (Build.VERSION.SDK_INT < 35) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Below SDK 35 a view of status-bar height, painted in the toolbar colour, is pinned
            // to the top of the decor view to fill the strip the translucent flag leaves
            // see-through; from SDK 35 on this method does nothing.
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusBarView = new View(getWindow().getContext());
            int statusBarHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            layoutParams.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            decorView.addView(statusBarView);
        }
    }



    /**
     * 初始化时间选择器数据
     */
    @SuppressLint("NewApi")
    private void initTimePickerData() {
        // Months are matched as strings: the month wheel index plus one becomes text, so index 1
        // becomes "2", which is in neither list and takes the February branch.
        final String bigMonthArray[] = {"1", "3", "5", "7", "8", "10",
                "12"};// 大月份
        final String littleMothArray[] = {"4", "6", "9", "11"};// 小月份
        final List<String> list_big = Arrays.asList(bigMonthArray);
        final List<String> list_little = Arrays.asList(littleMothArray);
        /** 开始年份 */
        wv_startYear = (WheelView) findViewById(R.id.start_year);
        // Years run from START_YEAR to the current year, so a year maps to index year - 1900; 2024
        // is item 124.
        wv_startYear.setAdapter(new NumericWheelAdapter(START_YEAR, currentYear));
        wv_startYear.setCyclic(true);
        wv_startYear.setLabel(getString(R.string.dev_timing_year));
        wv_startYear.setCurrentItem(currentYear - START_YEAR);
        // Recomputes the start day range from the month and year wheels each time it runs;
        // wv_startMonth is assigned later in this method, and the listener only reads it when it
        // runs.
        OnWheelChangedListener startYearListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf((wv_startMonth.getCurrentItem() + 1)))) {
                    wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    // && binds tighter than ||, so the test is (divisible by 4 and not by 100) or
                    // divisible by 400: 2024 and 2000 get 29 days, while 1900 and 2023 get 28.
                    if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0)
                            && ((wv_startYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        wv_startYear.addChangingListener(startYearListener);

        /** 开始月份 */
        wv_startMonth = (WheelView) findViewById(R.id.start_month);
        wv_startMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wv_startMonth.setCyclic(true);
        wv_startMonth.setLabel(getString(R.string.dev_timing_month));
        wv_startMonth.setCurrentItem(currentMonth - 1);
        // Same day-range rule, run when the start month changes; only the day adapter is replaced,
        // and the day wheel's current item is not reset here.
        OnWheelChangedListener startMonthListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf((wv_startMonth.getCurrentItem() + 1)))) {
                    wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0)
                            && ((wv_startYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        wv_startMonth.addChangingListener(startMonthListener);

        /** 开始日 */
        wv_startDay = (WheelView) findViewById(R.id.start_day);
        wv_startDay.setCyclic(true);
        wv_startDay.setLabel(getString(R.string.dev_timing_day));
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
            wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
            wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0)
                    && ((wv_startYear.getCurrentItem() + START_YEAR) % 100 != 0)
                    || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        // The day index is the day minus one, so the 5th is item 4; it is set after the adapter so
        // the index falls in the range just chosen.
        wv_startDay.setCurrentItem(currentDay - 1);

        /** 开始小时 */
        wv_startHour = (WheelView) findViewById(R.id.start_hour);
        wv_startHour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_startHour.setCyclic(true);
        wv_startHour.setLabel(getString(R.string.dev_timing_hour));
        // Hours 0-23 and minutes 0-59 start at 0, so each value is its own index.
        wv_startHour.setCurrentItem(currentHour);

        /** 开始分钟 */
        wv_startMinute = (WheelView) findViewById(R.id.start_minute);
        wv_startMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_startMinute.setCyclic(true);
        wv_startMinute.setLabel(getString(R.string.dev_timing_minute));
        wv_startMinute.setCurrentItem(currentMinute);

        // One pixel size from the font_size_4 dimension is written straight into each wheel's
        // TEXT_SIZE field.
        int textSize = getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_startYear.TEXT_SIZE = textSize;
        wv_startMonth.TEXT_SIZE = textSize;
        wv_startDay.TEXT_SIZE = textSize;
        wv_startHour.TEXT_SIZE = textSize;
        wv_startMinute.TEXT_SIZE = textSize;

        /** 结束年份 */
        wv_endYear = (WheelView) findViewById(R.id.end_year);
        // The end wheels start at the same date and time as the start wheels, so an untouched
        // screen gives start HH:mm:00 and end HH:mm:59 of the same minute.
        wv_endYear.setAdapter(new NumericWheelAdapter(START_YEAR, currentYear));
        wv_endYear.setCyclic(true);
        wv_endYear.setLabel(getString(R.string.dev_timing_year));
        wv_endYear.setCurrentItem(currentYear - START_YEAR);
        // Mirror of the start year listener, driving the end day wheel from the end month and
        // year.
        OnWheelChangedListener endYearListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
                    wv_endDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
                    wv_endDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_endYear.getCurrentItem() + START_YEAR) % 4 == 0)
                            && ((wv_endYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_endYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                        wv_endDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wv_endDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        wv_endYear.addChangingListener(endYearListener);

        /** 结束月份 */
        wv_endMonth = (WheelView) findViewById(R.id.end_month);
        wv_endMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wv_endMonth.setCyclic(true);
        wv_endMonth.setLabel(getString(R.string.dev_timing_month));
        wv_endMonth.setCurrentItem(currentMonth - 1);
        // Mirror of the start month listener for the end day wheel.
        OnWheelChangedListener endMonthListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
                    wv_endDay.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
                    wv_endDay.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_endYear.getCurrentItem() + START_YEAR) % 4 == 0)
                            && ((wv_endYear.getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_endYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                        wv_endDay.setAdapter(new NumericWheelAdapter(1, 29));
                    } else {
                        wv_endDay.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                }
            }
        };
        wv_endMonth.addChangingListener(endMonthListener);

        /** 结束日 */
        wv_endDay = (WheelView) findViewById(R.id.end_day);
        wv_endDay.setCyclic(true);
        wv_endDay.setLabel(getString(R.string.dev_timing_day));
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
            wv_endDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(wv_endMonth.getCurrentItem() + 1))) {
            wv_endDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if (((wv_endYear.getCurrentItem() + START_YEAR) % 4 == 0) && ((wv_endYear.getCurrentItem() + START_YEAR) % 100 != 0)
                    || (wv_endYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                wv_endDay.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                wv_endDay.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        wv_endDay.setCurrentItem(currentDay - 1);

        /** 结束小时 */
        wv_endHour = (WheelView) findViewById(R.id.end_hour);
        wv_endHour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_endHour.setCyclic(true);
        wv_endHour.setLabel(getString(R.string.dev_timing_hour));
        wv_endHour.setCurrentItem(currentHour);

        /** 结束分钟 */
        wv_endMinute = (WheelView) findViewById(R.id.end_minute);
        wv_endMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_endMinute.setCyclic(true);
        wv_endMinute.setLabel(getString(R.string.dev_timing_minute));
        wv_endMinute.setCurrentItem(currentMinute);

        wv_endYear.TEXT_SIZE = textSize;
        wv_endMonth.TEXT_SIZE = textSize;
        wv_endDay.TEXT_SIZE = textSize;
        wv_endHour.TEXT_SIZE = textSize;
        wv_endMinute.TEXT_SIZE = textSize;
    }

    /**
     * 获取当前时间
     */
    private void initCurrentTime() {
        // Calendar.getInstance uses the default time zone, so the current fields hold local clock
        // values.
        if (calendar == null){
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to give 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
    }

    @Override
    public Resources getResources() {
        // Runs on every getResources call, including the string, drawable and dimension lookups in
        // this screen.
        Resources resources= super.getResources();
        // A fresh Configuration is reset to defaults and given only the current locale list, then
        // applied to the shared Resources, so settings such as the font scale return to their
        // defaults while the language is kept.
        Configuration config=new Configuration();
        config.setToDefaults();
        config.setLocales(resources.getConfiguration().getLocales());
        resources.updateConfiguration(config,resources.getDisplayMetrics());
        return resources;
    }
}
