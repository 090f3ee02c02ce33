/*
 * Lets the user pick one start/end time pair and a set of weekdays for a weekly schedule held as a
 * list of per-day strings, then returns the result through OnDialogCallback. onCreate derives the
 * initial weekday bitmask from which day strings are not all zeros, takes the initial times from
 * the last such day, and places both wheels over the time labels built for mInterval. Weekday taps
 * edit the bitmask weekDay, and showWeekDay mirrors it onto the day views. The save button
 * validates the times and the bitmask before parseTime rebuilds seven day strings. The title
 * setters and setWeekday only take effect before show(), while the text and visibility setters
 * also update views that already exist.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RecordTimeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.calendar.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RecordTimeDialog extends Dialog {
    private WheelView startTime,endTime;
    /**
     * Time labels from RecordTimeUtils.getTimeList(mInterval); both wheels show this list, and
     * start and end are indexes into it.
     */
    private List<String> dstMonthList = new ArrayList<>();
    private List<String> list;
    /**
     * start and end follow the wheels as dstMonthList indexes and feed both the save checks and
     * parseTime.
     */
    private int start = 0;
    private int end = 0;
    /**
     * Bitmask of chosen days as showWeekDay reads it: bit 0 is Sunday, bit 1 Monday, up to bit 6
     * Saturday. 0xff is the separate every-day state, and 0 means no day is chosen.
     */
    private int weekDay = 0;
    private TextView tvStartTime, tvEndTime;
    private boolean isShowTime = true;
    private TextView tv_mon, tv_tues, tv_wed, tv_thur, tv_fri, tv_sat, tv_sun, tv_every, weekTitle,dialogTitle;
    private LinearLayout linear_weekday;
    private boolean isShowWeekday = true;
    /**
     * Interval handed to RecordTimeUtils.getTimeList; it is 60 unless the three-argument
     * constructor sets it.
     */
    private int mInterval = 60;
    private String cancelText = "", confirmText = "";
    private String mWeekTitle, mDialogTitle;
    private TextView tv_save_now, btn_cancel;
    private OnDialogCallback callback;

    public void setCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    public RecordTimeDialog(Context context, List<String> list) {
        super(context);
        this.list = list;
    }

    public RecordTimeDialog(Context context, List<String> list, int interval) {
        super(context);
        this.list = list;
        this.mInterval = interval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_dialog));
        setContentView(R.layout.record_time_dialog);
        linear_weekday = findViewById(R.id.linear_weekday);

        if (isShowWeekday) {
            linear_weekday.setVisibility(View.VISIBLE);
        } else {
            linear_weekday.setVisibility(View.GONE);
        }
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_stop_time);
        if (isShowTime) {
            tvStartTime.setVisibility(View.VISIBLE);
            tvEndTime.setVisibility(View.VISIBLE);
        } else {
            tvStartTime.setVisibility(View.GONE);
            tvEndTime.setVisibility(View.GONE);
        }

        // initWeekday fills weekDay from the day strings and returns the index of the last active
        // day, whose times preselect the wheels; with no active day it returns 0.
        int weekday = initWeekday();
        dstMonthList = RecordTimeUtils.getTimeList(mInterval);

        // Looks up the two time labels in dstMonthList; a start label that is not found gives -1
        // and is moved to the first entry.
        String[] times = getSelectionIndex(list,weekday);
        start = dstMonthList.indexOf(times[0]);
        end = dstMonthList.indexOf(times[1]);
        if (start < 0)
            start = 0;
        startTime.setItems(dstMonthList);
        startTime.setOffset(1);
        startTime.setSeletion(start);
        // The wheel has an offset of 1, and the reported position is reduced by that offset to
        // index dstMonthList again.
        startTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selected, String item) {
                start = selected - 1;
            }
        });


        endTime.setItems(dstMonthList);
        endTime.setOffset(1);
        endTime.setSeletion(end);
        endTime.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selected, String item) {
                end = selected - 1;
            }
        });
        tv_save_now = findViewById(R.id.tv_save_now);
        if (!TextUtils.isEmpty(confirmText)) {
            tv_save_now.setText(confirmText);
        }
        tv_save_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal start and end are rejected unless both are at the first entry, so the pair
                // 0/0 passes this check.
                if (start == end && start != 0) {
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.record_time_error));
                    return;
                }
                // A start after the end is rejected only when the weekday row is shown and 'every'
                // is not selected; with 'every' selected, a start later than the end passes.
                if (!tv_every.isSelected() && isShowWeekday) {
                    if (start > end){
                        ToastUtil.showToast(getContext(),getContext().getString(R.string.cloud_time_error));
                        return;
                    }
                }
                // With no day chosen, the weekday title text is shown as the prompt and nothing is
                // saved.
                if (weekDay == 0) {
                    String text = weekTitle.getText().toString();
                    ToastUtil.showToast(getContext(), text);
                    return;
                }

                // The dialog stays open after a successful save; the callback receives the dialog
                // and can dismiss it.
                if (callback != null) {
                    callback.onTimeCallback(RecordTimeDialog.this, parseTime(start,end,weekDay),weekDay);
                }
            }
        });


        btn_cancel = findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            btn_cancel.setText(cancelText);
        }
        // Cancel dismisses first and then calls onDismiss; the save path never calls onDismiss.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });

        dialogTitle = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(mDialogTitle)){
            dialogTitle.setText(mDialogTitle);
        }

        weekTitle = findViewById(R.id.week_title);
        if (!TextUtils.isEmpty(mWeekTitle)){
            weekTitle.setText(mWeekTitle);
        }

        tv_mon = (TextView) findViewById(R.id.tv_mon);
        tv_tues = (TextView) findViewById(R.id.tv_tues);
        tv_wed = (TextView) findViewById(R.id.tv_wed);
        tv_thur = (TextView) findViewById(R.id.tv_thur);
        tv_fri = (TextView) findViewById(R.id.tv_fri);
        tv_sat = (TextView) findViewById(R.id.tv_sat);
        tv_sun = (TextView) findViewById(R.id.tv_sun);
        tv_every = (TextView) findViewById(R.id.tv_every);

        // Runs after all eight day views are looked up, since showWeekDay writes to each of them.
        showWeekDay();
        tv_sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the every-day state selects only this day; otherwise XOR toggles its
                // bit. For example, 0x03 (Sunday and Monday) becomes 0x02 after a Sunday tap, and
                // 0xff becomes 0x01.
                if (weekDay == 0xff) {
                    weekDay = 0x01;
                } else {
                    weekDay ^= 0x01;
                }
                showWeekDay();
            }
        });
        tv_mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0xff) {
                    weekDay = 0x02;
                } else {
                    weekDay ^= 0x02;
                }
                showWeekDay();
            }
        });
        tv_tues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0xff) {
                    weekDay = 0x04;
                } else {
                    weekDay ^= 0x04;
                }
                showWeekDay();
            }
        });
        tv_wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0xff) {
                    weekDay = 0x08;
                } else {
                    weekDay ^= 0x08;
                }
                showWeekDay();
            }
        });
        tv_thur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0xff) {
                    weekDay = 0x10;
                } else {
                    weekDay ^= 0x10;
                }
                showWeekDay();
            }
        });
        tv_fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0xff) {
                    weekDay = 0x20;
                } else {
                    weekDay ^= 0x20;
                }
                showWeekDay();
            }
        });
        tv_sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0xff) {
                    weekDay = 0x40;
                } else {
                    weekDay ^= 0x40;
                }
                showWeekDay();
            }
        });
        tv_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping 'every' while it is already selected does nothing, so that state is left
                // only by tapping a single day.
                if (tv_every.isSelected()) {
                    return;
                }
                weekDay = 0xff;

                showWeekDay();
            }
        });
    }

    public void setStartTime(WheelView startTime) {
        this.startTime = startTime;
    }

    /**
     * Stored for onCreate and also applied at once when the view already exists, so it works
     * before or after show().
     */
    public void setCancelText(String text) {
        cancelText = text;
        if (btn_cancel != null) {
            btn_cancel.setText(text);
        }
    }

    public void setConfirmText(String text) {
        confirmText = text;
        if (tv_save_now != null) {
            tv_save_now.setText(text);
        }
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
        if (tvStartTime != null) {
            tvStartTime.setVisibility(showTime? View.VISIBLE: View.GONE);
        }
        if (tvEndTime != null) {
            tvEndTime.setVisibility(showTime? View.VISIBLE: View.GONE);
        }
    }

    /**
     * 计算有录像的星期掩码，返回最后一个有录像的日期下标
     */
    private int initWeekday() {
        // Each day string at index i that is not all zeros sets bit i; for example, active strings
        // at indexes 1 and 3 give 0x0A and return 3. Bits are ORed into the current weekDay, so a
        // 0xff set earlier by setWeekday survives.
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (!"000000000000000000000000000000000000000000000000".equals(list.get(i))) {
                weekDay |= 1 << i;
                index = i;
            }
        }
        // All seven days active (0x7f) becomes the every-day value 0xff.
        if (weekDay == 0x7f) {
            weekDay = 0xff;
        }
        LogUtils.e("tag", "weekday = " + weekDay);
        return index;
    }

    private String getTime(List<String> list,int start, int end) {
        // Converts the labels at the two indexes into one day string through
        // RecordTimeUtils.getTimeBinaryStr.
        return RecordTimeUtils.getTimeBinaryStr(list.get(start), list.get(end));
    }

    private String[] getSelectionIndex(List<String> times, int weekday) {
        // An empty or null list gives 00:00 for both wheels; otherwise RecordTimeUtils turns the
        // chosen day string into its start and end labels.
        if (times == null || times.isEmpty()) {
            return new String[]{"00:00","00:00"};
        }
        return RecordTimeUtils.getTimeDurationStr(times.get(weekday));
    }

    public void setDialogTitle(String title) {
        mDialogTitle = title;
    }

    public void setWeekTitle(String title) {
        mWeekTitle = title;
    }

    public void setShowWeekday(boolean showWeekday) {
        isShowWeekday = showWeekday;
        if (linear_weekday != null) {
            if (isShowWeekday) {
                linear_weekday.setVisibility(View.VISIBLE);
            } else {
                linear_weekday.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called before show(), this makes every day the initial selection, since initWeekday only ORs
     * lower bits into 0xff; called later, it does not refresh the day views.
     */
    public void setWeekday() {
        weekDay = 0xff;
    }

    public interface OnDialogCallback{
        void onDismiss();
        
        void onTimeCallback(RecordTimeDialog dialog, ArrayList<String> list, int weekDay);
    }

    /**
     * Clears all eight selections, then selects either 'every' alone for 0xff or each day whose
     * bit is set; 0x7f therefore shows seven separate days rather than 'every'.
     */
    private void showWeekDay() {
        tv_mon.setSelected(false);
        tv_tues.setSelected(false);
        tv_wed.setSelected(false);
        tv_thur.setSelected(false);
        tv_fri.setSelected(false);
        tv_sat.setSelected(false);
        tv_sun.setSelected(false);
        tv_every.setSelected(false);
        int weekday = weekDay;
        if (weekday == 0xff) {
            tv_every.setSelected(true);
        } else {

            if ((weekday & 0x01) == 0x01) {
                tv_sun.setSelected(true);
            }
            if (((weekday >> 1) & 0x01) == 0x01) {
                tv_mon.setSelected(true);
            }
            if (((weekday >> 2) & 0x01) == 0x01) {
                tv_tues.setSelected(true);
            }
            if (((weekday >> 3) & 0x01) == 0x01) {
                tv_wed.setSelected(true);
            }
            if (((weekday >> 4) & 0x01) == 0x01) {
                tv_thur.setSelected(true);

            }
            if (((weekday >> 5) & 0x01) == 0x01) {
                tv_fri.setSelected(true);

            }
            if (((weekday >> 6) & 0x01) == 0x01) {
                tv_sat.setSelected(true);

            }

        }
    }

    /**
     * Builds one string for the start/end pair and gives it to each day whose bit is set, while
     * the other days get the all-zero string. Only bits 0 to 6 are read, so 0xff fills all seven
     * days and 0x05 fills index 0 (Sunday) and index 2 (Tuesday).
     */
    private ArrayList<String> parseTime(int start, int end, int week) {
        String str = getTime(dstMonthList, start,end);
        ArrayList<String> list1 = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            list1.add("000000000000000000000000000000000000000000000000");
            if (((week) & 0x01) == 0x01) {
                list1.set(i, str);
            }
            week = week >>1;
        }
        LogUtils.e("rzk","record: "+list1);
        return list1;
    }
}
