/*
 * Lets the user pick a start and an end time for a cloud record search and returns them as a
 * result. Tapping the start or end row sets mIndex and opens a bottom popup of five wheels (year,
 * month, day, hour, minute) preset to the time captured when the screen opened. Every wheel
 * change, and the popup's save button, run updateTvTime, which writes the chosen time to the label
 * and the field that mIndex selects. The search row checks that both times were chosen and that
 * the range spans at least one minute and less than a day, then finishes with both values in the
 * result intent.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hh.timeselector.timeutil.datedialog.NumericWheelAdapter;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.DisplayCutoutUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CloudRecordSearchActivity extends CanBackByBaseActivity implements View.OnClickListener {

    /**
     * Lowest year on the year wheel and the offset between a wheel index and its year: index 0 is
     * this year, and the current year sits at index currentYear minus this value.
     */
    private static final int START_YEAR = 1972; //开始的年
    private LinearLayout layoutStart;
    private LinearLayout layoutEnd;
    private LinearLayout layoutSearch;
    private WheelView wv_startYear;
    private WheelView wv_startMonth;
    private WheelView wv_startDay;
    private WheelView wv_startHour;
    private WheelView wv_startMinute;
    private PopupWindow window;
    private TextView tvStart;
    private TextView tvEnd;
    /**
     * Selected start and end as returned by TimeUtils.string2long; the checks in onClick treat
     * them as milliseconds, with start at second 00 and end at second 59 of the chosen minute.
     */
    private long start;
    private long end;
    private int startDay;
    private int endDay;

    private Calendar calendar; //当前时间
    /**
     * Filled once by initCurrentTime in setUpView, so every popup opened later starts from the
     * time the screen was created, not the time it is opened.
     */
    private int currentYear, currentMonth, currentDay, currentHour, currentMinute; //当前年，月，日，时，分

    /**
     * Which time the popup edits: 0 for start, 1 for end; set in onClick before showPopCalendar
     * and read by the popup title and by updateTvTime.
     */
    private int mIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_search;
    }

    @Override
    public void setUpView() {
        // setTitleColor only adds its status bar view below API 35, so on newer versions this
        // edge-to-edge call alone styles the bar.
        applyAndroid16EdgeToEdge(R.color.mock_bg_gray1, true);
        setTitleColor();
        setCommonTitle(getString(R.string.record_search));
        layoutStart = findViewById(R.id.cloud_search_start_layout);
        layoutEnd = findViewById(R.id.cloud_search_end_layout);
        layoutSearch = findViewById(R.id.cloud_search_layout);
        tvStart = findViewById(R.id.cloud_search_start_tv);
        tvEnd = findViewById(R.id.cloud_search_end_tv);
        initCurrentTime();
    }

    @Override
    public void setUpListeners() {
        layoutStart.setOnClickListener(this);
        layoutEnd.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so one tap cannot open two popups or send the result
        // twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.cloud_search_start_layout:
                mIndex = 0;
                showPopCalendar();
                break;
            case R.id.cloud_search_end_layout:
                mIndex = 1;
                showPopCalendar();
                break;
            case R.id.cloud_search_layout:
                String tvSt = tvStart.getText().toString();
                String tvED = tvEnd.getText().toString();
                // A label that still reads its placeholder string means that time was never
                // picked; the same string is shown as the toast.
                if (getString(R.string.cloud_search_start).equals(tvSt)) {
                    ToastUtil.showToast(CloudRecordSearchActivity.this, getString(R.string.cloud_search_start));
                    return;
                }
                if (getString(R.string.cloud_search_end).equals(tvED)) {
                    ToastUtil.showToast(CloudRecordSearchActivity.this, getString(R.string.cloud_search_end));
                    return;
                }

                // Rejects ranges shorter than one whole minute. Start ends in :00 and end in :59,
                // so picking the same minute for both gives end minus start of 59000, which fails
                // here; the end minute must be at least one later, for example 10:00 to 10:01
                // gives 119000 and passes.
                if (start >= end - 59 * 1000) {
                    ToastUtil.showToast(CloudRecordSearchActivity.this, getString(R.string.dev_dst_date_error));
                    return;
                }

                // Caps the span at 86399000 ms. Start 10:00 and end 09:59 the next day gives
                // 86399000 and passes; end 10:00 the next day gives 86459000 and is rejected.
                if (end - start > 24 * 60 * 60 * 1000 - 1000) {
                    ToastUtil.showToast(CloudRecordSearchActivity.this, getString(R.string.cloud_search_tip));
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("cloud_start", start);
                intent.putExtra("cloud_end", end);
                // The caller reads the range from the cloud_start and cloud_end extras.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Reads the wheels of the most recently opened popup, since initTimePickerData reassigns the
     * wheel fields each time; indexes become values through START_YEAR and the 1-based month and
     * day offsets, while hour and minute map directly.
     */
    private void updateTvTime() {
        int year = wv_startYear.getCurrentItem() + START_YEAR;
        int month = wv_startMonth.getCurrentItem() + 1;
        int day = wv_startDay.getCurrentItem() + 1;
        int hour = wv_startHour.getCurrentItem();
        int min = wv_startMinute.getCurrentItem();
        if (mIndex == 0) {
            // Locale.ENGLISH keeps the digits ASCII for string2long; month 3 and minute 5 become
            // 03 and 05.
            String startTime = String.format(Locale.ENGLISH,"%04d-%02d-%02d %02d:%02d", year, month, day, hour, min);
            tvStart.setText(startTime);
            start = TimeUtils.string2long(startTime + ":00");
            startDay = day;
            LogUtils.e("cloud_", "start:" + start);
        } else {
            String endTime = String.format(Locale.ENGLISH,"%04d-%02d-%02d %02d:%02d", year, month, day, hour, min);
            tvEnd.setText(endTime);
            // Appending :59 makes the end cover the whole chosen minute.
            end = TimeUtils.string2long(endTime + ":59");
            endDay = day;
            LogUtils.e("cloud_", "end:" + end);
        }
    }

    /**
     * Builds a new popup and a new wheel set on every call rather than reusing one.
     */
    private void showPopCalendar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_cloud_search, null);
        initTimePickerData(contentView);
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.choose_area_anim_style);
        window.setFocusable(true);
        // The helper's offset is negated here when placing the popup at the bottom, anchored to
        // the search row.
        int yOffset = BasePopupWindow.prepareBottomPopupForAndroid16(CloudRecordSearchActivity.this, window, contentView, layoutSearch);

        window.showAtLocation(layoutSearch, Gravity.BOTTOM, 0, -yOffset);
        // Dims the activity to half opacity while the popup is up; the dismiss listener restores
        // full opacity whichever button closes it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = (float) 0.5;
        getWindow().setAttributes(params);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = (float) 1;
                getWindow().setAttributes(params);
                window = null;
            }
        });

        TextView tvSearch = contentView.findViewById(R.id.dialog_search_tv);
        TextView tvSave = contentView.findViewById(R.id.dialog_search_save);
        TextView tvCancel = contentView.findViewById(R.id.dialog_seasrch_cancel);
        // Only the title changes for the end picker; the wheels and the save action are the same
        // for both.
        if (1 == mIndex) {
            tvSearch.setText(getString(R.string.DST_end));
        }
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save writes the shown wheel values even if no wheel was moved, so the preset
                // time can be accepted as is.
                updateTvTime();
                window.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * Sets up the five wheels at the current time and wires their listeners. The day wheel's
     * length depends on month and year, so it is built after both and rebuilt by their listeners.
     */
    private void initTimePickerData(View v) {
        // Months with 31 days and with 30 days, compared as strings against the 1-based month; any
        // other month is February.
        final String[] monthDaily = {"1", "3", "5", "7", "8", "10", "12"};
        final String[] monthSmall = {"4", "6", "9", "11"};
        final List<String> list_big = Arrays.asList(monthDaily);
        final List<String> list_little = Arrays.asList(monthSmall);

        wv_startYear = v.findViewById(R.id.start_year);
        // Years run from START_YEAR to the current year only, so later years cannot be picked.
        wv_startYear.setAdapter(new NumericWheelAdapter(START_YEAR, currentYear));
        wv_startYear.setCyclic(true);
        wv_startYear.setCurrentItem(currentYear - START_YEAR);

        wv_startMonth = v.findViewById(R.id.start_month);
        wv_startMonth.setAdapter(new NumericWheelAdapter(1, 12));
        wv_startMonth.setCyclic(true);
        wv_startMonth.setCurrentItem(currentMonth - 1);

        wv_startDay = v.findViewById(R.id.start_day);
        wv_startDay.setCyclic(true);
        if (list_big.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
            wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
            wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400; so 2000
            // gets 29 days and 1900 gets 28.
            if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_startYear.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        wv_startDay.setCurrentItem(currentDay - 1);

        // A year change can only alter February's length, but this listener re-evaluates the whole
        // month choice, then refreshes the label.
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (list_big.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    if (wv_startDay.getAdapter().getItemsCount() != 31) {
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
                    }
                } else if (list_little.
                        contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    if (wv_startDay.getAdapter().getItemsCount() != 30) {
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
                        // Index 30 is day 31, which a 30-day month lacks, so it moves to index 29,
                        // day 30.
                        if (wv_startDay.getCurrentItem() == 30) {
                            wv_startDay.setCurrentItem(29);
                        }
                    }
                } else {
                    if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_startYear.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                        if (wv_startDay.getAdapter().getItemsCount() != 29) {
                            wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
                            // Clamps days past the end of a leap February: index 29 or 30 becomes
                            // 28, the 29th.
                            if (wv_startDay.getCurrentItem() > 28) {
                                wv_startDay.setCurrentItem(28);
                            }
                        }
                    } else {
                        if (wv_startDay.getAdapter().getItemsCount() != 28) {
                            wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
                            // Example: the 31st of a long month, then a switch to a non-leap
                            // February, gives index 30, which becomes 27, the 28th.
                            if (wv_startDay.getCurrentItem() > 27) {
                                wv_startDay.setCurrentItem(27);
                            }
                        }
                    }
                }
                updateTvTime();
            }
        };

        wv_startYear.addChangingListener(wheelListener_year);

        // Same day-count logic as the year listener, run when the month changes.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (list_big.contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    if (wv_startDay.getAdapter().getItemsCount() != 31) {
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 31));
                    }
                } else if (list_little.
                        contains(String.valueOf(wv_startMonth.getCurrentItem() + 1))) {
                    if (wv_startDay.getAdapter().getItemsCount() != 30) {
                        wv_startDay.setAdapter(new NumericWheelAdapter(1, 30));
                        if (wv_startDay.getCurrentItem() == 30) {
                            wv_startDay.setCurrentItem(29);
                        }
                    }
                } else {
                    if (((wv_startYear.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_startYear.getCurrentItem() + START_YEAR) % 100 != 0) || (wv_startYear.getCurrentItem() + START_YEAR) % 400 == 0) {
                        if (wv_startDay.getAdapter().getItemsCount() != 29) {
                            wv_startDay.setAdapter(new NumericWheelAdapter(1, 29));
                            if (wv_startDay.getCurrentItem() > 28) {
                                wv_startDay.setCurrentItem(28);
                            }
                        }
                    } else {
                        if (wv_startDay.getAdapter().getItemsCount() != 28) {
                            wv_startDay.setAdapter(new NumericWheelAdapter(1, 28));
                            if (wv_startDay.getCurrentItem() > 27) {
                                wv_startDay.setCurrentItem(27);
                            }
                        }
                    }
                }
                updateTvTime();
            }
        };

        wv_startMonth.addChangingListener(wheelListener_month);

        // Shared by the day, hour and minute wheels, which only need the label refreshed.
        OnWheelChangedListener wheelListener_startDay = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                LogUtils.e("cloud_", "wheelListener_startDay");
                updateTvTime();
            }
        };

        wv_startDay.addChangingListener(wheelListener_startDay);

        wv_startHour = v.findViewById(R.id.start_hour);
        wv_startHour.setAdapter(new NumericWheelAdapter(0, 23));
        wv_startHour.setCyclic(true);
        wv_startHour.setCurrentItem(currentHour);
        wv_startHour.addChangingListener(wheelListener_startDay);

        wv_startMinute = v.findViewById(R.id.start_minute);
        wv_startMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wv_startMinute.setCyclic(true);
        wv_startMinute.setCurrentItem(currentMinute);
        wv_startMinute.addChangingListener(wheelListener_startDay);

        // TEXT_SIZE is set directly on each wheel to a pixel size from resources.
        int textSize = getResources().getDimensionPixelSize(R.dimen.font_size_4);
        wv_startYear.TEXT_SIZE = textSize;
        wv_startMonth.TEXT_SIZE = textSize;
        wv_startDay.TEXT_SIZE = textSize;
        wv_startHour.TEXT_SIZE = textSize;
        wv_startMinute.TEXT_SIZE = textSize;
    }
    
    /**
     * 初始化当前时间
     */
    private void initCurrentTime() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added to match the 1-based month wheel.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
    }

    public final void setTitleColor() {
        // Below API 35 the status bar is made translucent, and a view of status bar height,
        // coloured with the toolbar background, is laid over the top of the decor view so the bar
        // shows that colour.
        if (Build.VERSION.SDK_INT < 35) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            View statusView = new View(getWindow().getContext());
            int statusHeight = DisplayCutoutUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            layoutParams.gravity = Gravity.TOP;
            statusView.setLayoutParams(layoutParams);
            statusView.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_view_landscape_bg));
            decorView.addView(statusView);
        }
    }
}
