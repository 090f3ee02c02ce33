/*
 * Shows a bottom-anchored dialog where the user picks a start and end time on two wheels and,
 * optionally, a set of weekdays, then reports the choice as seven per-day time strings. The
 * constructor takes one string per weekday plus the index of the day being edited. onCreate
 * derives a weekday bitmask from which strings are not all zeros, loads slot labels from
 * RecordTimeUtils.getTimeList, and preselects both wheels from a stored day's duration. Wheel
 * listeners and day buttons change the shared fields start, end and weekDay, and showWeekDay
 * redraws the buttons from weekDay. On save, parseTime converts start and end into binary strings
 * for the edited day and, when the range wraps, the following day.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.RecordTimeUtils;
import com.velleno.p6slite.view.calendar.CustomizeDetectionTimeWheelView;

import java.util.ArrayList;
import java.util.List;

public class CustomizeDetectionTimeDialog extends Dialog {
    /**
     * Index 0..6 into both the input list and the seven-entry result of parseTime; 0 pairs with
     * bit 0 of weekDay, whose button is tv_sun.
     */
    private int day = 0;// 星期几
    /**
     * Read by position: entry i sets bit i of weekDay in initWeekday, and one entry supplies the
     * initial wheel positions.
     */
    private List<String> list;// 时间
    private TextView btn_cancel;
    private TextView tv_save_now;
    private TextView tvStartTime, tvEndTime;
    private LinearLayout linear_time, linear_weekday;
    private OnDialogCallback callback;
    /**
     * Wheel labels; start and end are positions in this list, and getTime looks up labels by those
     * positions.
     */
    private List<String> dstMonthList = new ArrayList<>();
    /**
     * weekDay is a bitmask with bit 0 for tv_sun through bit 6 for tv_sat; 255 (bit 7 added to all
     * seven day bits) marks the every-day choice.
     */
    private int start = 0, end = 0, weekDay = 0;
    private TextView tv_mon, tv_tues, tv_wed, tv_thur, tv_fri, tv_sat, tv_sun, tv_every;
    private CustomizeDetectionTimeWheelView startTime, endTime;
    private boolean isShowWeekday = false;
    private TextView dialogTitle, weekTitle;
    /**
     * Passed to RecordTimeUtils.getTimeList to build the slot list; 60 by default, 30 when the
     * second constructor gets tag true.
     */
    private int mInterval = 60;
    private boolean isShowTime = true;
    /**
     * Empty means keep the layout's label, because onCreate only applies non-empty stored texts.
     */
    private String cancelText = "";
    private String confirmText = "";

    public CustomizeDetectionTimeDialog(Context context, List<String> list) {
        // On API 35 and above the full-width bottom style is used; below that, theme 0 is passed
        // to Dialog.
        super(context, Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : 0);
        this.list = list;
    }

    public CustomizeDetectionTimeDialog(Context context, List<String> list, int day, boolean tag) {
        super(context, Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : 0);
        this.list = list;
        this.day = day;
        if (tag) {
            // Halves the interval passed to getTimeList, which changes how many slots the wheels
            // offer and so what start and end positions mean.
            mInterval = 30;
        }
    }

    public void setCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window's background is set before setContentView, and on API 35+ it stays
        // transparent so the content child can draw the background.
        if (Build.VERSION.SDK_INT >= 35) {
            // API 35+：透明 window 背景，由内容区子 view 绘制背景
            window.setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            window.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dialog_dev_time_mode_bg));
        }
        setContentView(R.layout.customize_detection_time_dialog);
        // Must follow setContentView so the window stretches to full width and sits at the bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // Only the first child of the content frame gets the background and edge-to-edge handling,
        // so the layout's root view must be that child.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
            View dialogBody = contentRoot.getChildAt(0);
            dialogBody.setBackgroundResource(R.drawable.dialog_dev_time_mode_bg);
            BottomDialogEdgeToEdge.apply(this, dialogBody, true);
        }
        // Visibility is applied from flags stored by setShowWeekday and setShowTime, so those
        // calls can come before show.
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
        linear_time = findViewById(R.id.linear_time);
        if (isShowTime) {
            linear_time.setVisibility(View.VISIBLE);
        } else {
            linear_time.setVisibility(View.GONE);
        }
        // initWeekday fills weekDay and returns the last list index whose string is not all zeros,
        // or 0 if none is.
        int index = initWeekday();
        dstMonthList = RecordTimeUtils.getTimeList(mInterval);
        // With an empty or null list the wheels start from the pair "00:00","00:00"; otherwise
        // getTimeDurationStr splits that entry into a start and end label.
        String[] time = getSelectionIndex(list, index);
        // indexOf returns -1 when a label is absent from the generated slot list; only start is
        // clamped to 0 below.
        start = dstMonthList.indexOf(time[0]);
        end = dstMonthList.indexOf(time[1]);

        if (start < 0) {
            start = 0;
        }
        startTime.setItems(dstMonthList);
        // The offset of 2 is why both listeners subtract 2 from selectedIndex to get back to a
        // dstMonthList position.
        startTime.setOffset(2);
        startTime.setSeletion(start);
        startTime.setOnWheelViewListener(new CustomizeDetectionTimeWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Example: a wheel index of 5 stores start 3, the fourth label in dstMonthList.
                start = selectedIndex - 2;
            }
        });

        endTime.setItems(dstMonthList);
        endTime.setOffset(2);
        endTime.setSeletion(end);
        endTime.setOnWheelViewListener(new CustomizeDetectionTimeWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                end = selectedIndex - 2;
            }
        });

        tv_save_now = findViewById(R.id.tv_save_now);
        if (!TextUtils.isEmpty(confirmText)) {
            tv_save_now.setText(confirmText);
        }
        // Saving does not dismiss the dialog; the callback receives the dialog so the caller can
        // close it.
        tv_save_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // timeRange is built from the labels at start and end, e.g. positions 3 and 7
                    // give label3~label7, in pick order even when the range wraps.
                    String timeRange = dstMonthList.get(start) + "~" + dstMonthList.get(end);
                    callback.onTimeCallback(CustomizeDetectionTimeDialog.this, parseTime(start, end, weekDay), timeRange, weekDay);
                }
            }
        });
        btn_cancel = findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            btn_cancel.setText(cancelText);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses first, then notifies through onDismiss; the save path never
                // calls onDismiss.
                dismiss();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialogTitle = findViewById(R.id.tv_title);
        weekTitle = findViewById(R.id.week_title);
        tv_mon = findViewById(R.id.tv_mon);
        tv_tues = findViewById(R.id.tv_tues);
        tv_wed = findViewById(R.id.tv_wed);
        tv_thur = findViewById(R.id.tv_thur);
        tv_fri = findViewById(R.id.tv_fri);
        tv_sat = findViewById(R.id.tv_sat);
        tv_sun = findViewById(R.id.tv_sun);
        tv_every = findViewById(R.id.tv_every);

        // showWeekDay runs before the switch below flips the edited day's bit, so the buttons show
        // the bitmask from initWeekday until the next click redraws them.
        showWeekDay();
        // The edited day's button is disabled and greyed, so its bit is never drawn as selected,
        // because showWeekDay also checks isEnabled.
        switch (day) {
            case 0:
                tv_sun.setEnabled(false);
                tv_sun.setTextColor(getContext().getColor(R.color.timeline_lighter_grey));
                // XOR flips the bit: it clears it if initWeekday set it, sets it otherwise, and
                // turns 255 into 254.
                weekDay ^= 0b00000001;
                break;
            case 1:
                tv_mon.setEnabled(false);
                tv_mon.setTextColor(getContext().getColor(R.color.timeline_lighter_grey));
                weekDay ^= 0b00000010;
                break;
            case 2:
                tv_tues.setEnabled(false);
                tv_tues.setTextColor(getContext().getColor(R.color.timeline_lighter_grey));
                weekDay ^= 0b00000100;
                break;
            case 3:
                tv_wed.setEnabled(false);
                tv_wed.setTextColor(getContext().getColor(R.color.timeline_lighter_grey));
                weekDay ^= 0b00001000;
                break;
            case 4:
                tv_thur.setEnabled(false);
                tv_thur.setTextColor(getContext().getColor(R.color.timeline_lighter_grey));
                weekDay ^= 0b00010000;
                break;
            case 5:
                tv_fri.setEnabled(false);
                tv_fri.setTextColor(getContext().getColor(R.color.timeline_lighter_grey));
                weekDay ^= 0b00100000;
                break;
            case 6:
                tv_sat.setEnabled(false);
                tv_sat.setTextColor(getContext().getColor(R.color.timeline_lighter_grey));
                weekDay ^= 0b01000000;
                break;
        }

        // Each day button runs the same rule with its own bit: leaving the every-day state selects
        // only that day; otherwise the day's bit is toggled.
        tv_sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from 255, tapping Sunday gives 1; from 9 (Sunday and Wednesday),
                // tapping Sunday gives 8.
                if (weekDay == 0b11111111) {
                    weekDay = 0b00000001;
                } else {
                    weekDay ^= 0b00000001;
                }
                showWeekDay();
            }
        });
        tv_mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0b11111111) {
                    weekDay = 0b00000010;
                } else {
                    weekDay ^= 0b00000010;
                }
                showWeekDay();
            }
        });
        tv_tues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0b11111111) {
                    weekDay = 0b00000100;
                } else {
                    weekDay ^= 0b00000100;
                }
                showWeekDay();
            }
        });
        tv_wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0b11111111) {
                    weekDay = 0b00001000;
                } else {
                    weekDay ^= 0b00001000;
                }
                showWeekDay();
            }
        });
        tv_thur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0b11111111) {
                    weekDay = 0b00010000;
                } else {
                    weekDay ^= 0b00010000;
                }
                showWeekDay();
            }
        });
        tv_fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0b11111111) {
                    weekDay = 0b00100000;
                } else {
                    weekDay ^= 0b00100000;
                }
                showWeekDay();
            }
        });
        tv_sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDay == 0b11111111) {
                    weekDay = 0b01000000;
                } else {
                    weekDay ^= 0b01000000;
                }
                showWeekDay();
            }
        });

        tv_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already in the every-day state, tapping again does nothing, so there is no way
                // back from it through this button.
                if (tv_every.isSelected()) {
                    return;
                }
                weekDay = 0b11111111;
                showWeekDay();
            }
        });
    }

    /**
     * 设置开始时间控件
     *
     * @param startTime
     */
    public void setStartTime(CustomizeDetectionTimeWheelView startTime) {
        // onCreate assigns this field from the layout, so a wheel set before show is replaced
        // there.
        this.startTime = startTime;
    }

    /**
     * Stores the text for onCreate and also updates the button at once if the view already exists;
     * setConfirmText and setShowTime follow the same pattern.
     */
    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (btn_cancel != null) {
            btn_cancel.setText(cancelText);
        }
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (tv_save_now != null) {
            tv_save_now.setText(confirmText);
        }
    }

    public void setShowTime(boolean isShow) {
        this.isShowTime = isShow;
        if (linear_time != null) {
            linear_time.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化星期值，和索引
     *
     * @return
     */
    private int initWeekday() {
        // Example: non-zero entries at 0 and 3 give weekDay 1|8 = 9 and return index 3.
        int length = list.size();
        int index = 0;
        for (int i = 0; i < length; i++) {
            String time = list.get(i);
            // Only the string of 48 zeros counts as unset; any other value, even of another
            // length, sets the bit.
            if (!"000000000000000000000000000000000000000000000000".equals(time)) {
                index = i;
                weekDay |= (1 << i);
            }
        }
        // All seven day bits (127) are turned into the every-day marker 255 so showWeekDay selects
        // tv_every.
        if(weekDay == 127) {
            weekDay = 255;
        }
        LogUtils.e("tag","weekday = " + weekDay);
        return index;
    }

    /**
     * 返回时间段
     *
     * @return
     */
    private String getTime(List<String> timeList, int startIndex, int endIndex) {
        // RecordTimeUtils.getTimeBinaryStr turns the labels at the two positions into one time
        // string; parseTime passes 0 for either position to split a range at the list's first
        // slot.
        String time = RecordTimeUtils.getTimeBinaryStr(timeList.get(startIndex), timeList.get(endIndex));
        return time;
    }

    private String[] getSelectionIndex(List<String> list, int index) {
        String[] timeArr;
        // index comes from initWeekday and is always below list.size(), so get cannot go out of
        // range here.
        if (null != list && !list.isEmpty()) {
            timeArr = RecordTimeUtils.getTimeDurationStr(list.get(index));
        } else {
            timeArr = new String[]{"00:00", "00:00"};
        }
        return timeArr;
    }

    /**
     * 设置弹框标题
     *
     * @param str
     */
    public void setDialogTitle(String str) {
        // There is no stored title; calls before onCreate find dialogTitle null and have no
        // effect, and setWeekTitle acts the same way.
        if (dialogTitle != null) {
            dialogTitle.setText(str);
        }
    }

    /**
     * 设置星期行标题
     *
     * @param str
     */
    public void setWeekTitle(String str) {
        if (weekTitle != null) {
            weekTitle.setText(str);
        }
    }

    /**
     * Stores the flag for onCreate and updates the row right away if the dialog already exists.
     */
    public void setShowWeekday(boolean isShow) {
        this.isShowWeekday = isShow;
        if (linear_weekday != null) {
            if (isShow) {
                linear_weekday.setVisibility(View.VISIBLE);
            } else {
                linear_weekday.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 星期选择的设置状态
     */
    private void showWeekDay() {
        // All eight buttons are cleared first so no button keeps an earlier selection.
        tv_mon.setSelected(false);
        tv_tues.setSelected(false);
        tv_wed.setSelected(false);
        tv_thur.setSelected(false);
        tv_fri.setSelected(false);
        tv_sat.setSelected(false);
        tv_sun.setSelected(false);
        tv_every.setSelected(false);
        // The every-day state selects only tv_every and leaves all single days unselected.
        if (weekDay == 255) {
            tv_every.setSelected(true);
            return;
        }
        // A day is shown selected only when its bit is set and its button is enabled, so the
        // disabled edited day never appears selected.
        if ((weekDay & 0b00000001) == 1 && tv_sun.isEnabled() == true) {
            tv_sun.setSelected(true);
        }
        if (((weekDay >> 1) & 0b00000001) == 1 && tv_mon.isEnabled() == true) {
            tv_mon.setSelected(true);
        }
        if (((weekDay >> 2) & 0b00000001) == 1 && tv_tues.isEnabled() == true) {
            tv_tues.setSelected(true);
        }
        if (((weekDay >> 3) & 0b00000001) == 1 && tv_wed.isEnabled() == true) {
            tv_wed.setSelected(true);
        }
        if (((weekDay >> 4) & 0b00000001) == 1 && tv_thur.isEnabled() == true) {
            tv_thur.setSelected(true);
        }
        if (((weekDay >> 5) & 0b00000001) == 1 && tv_fri.isEnabled() == true) {
            tv_fri.setSelected(true);
        }
        if (((weekDay >> 6) & 0b00000001) == 1 && tv_sat.isEnabled() == true) {
            tv_sat.setSelected(true);
        }
    }

    /**
     * 处理选择的时间
     *
     * @param start
     * @param end
     */
    private ArrayList<String> parseTime(int start, int end, int week) {
        String timeEnd, timeStart;
        // A range wraps when start comes after end, or when both are equal but not 0; equal
        // positions of 0 count as a single range.
        if (start > end || (start == end && start != 0)) {
            timeStart = getTime(dstMonthList, start, 0);
            timeEnd = getTime(dstMonthList, 0, end);
        } else {
            // An empty timeEnd tells the code below that only the edited day gets a range.
            timeEnd = "";
            timeStart = getTime(dstMonthList, start, end);
        }

        ArrayList<String> timeArray = new ArrayList<>();
        // All seven days start as 48-zero strings, so only one or two entries differ from the
        // default.
        for (int i = 0; i < 7; i++) {
            timeArray.add("000000000000000000000000000000000000000000000000");
        }
        //选择的时间范围
        timeArray.set(day, timeStart);
        //是否要分两段用
        if (!TextUtils.isEmpty(timeEnd)) {
            // The second half of a wrapped range goes to the next day, with day 6 wrapping to
            // index 0; e.g. day 6, start 20, end 3 gives [6]=getTime(20,0) and [0]=getTime(0,3).
            if (day != 6)
                timeArray.set(day + 1, timeEnd);
            else
                timeArray.set(0, timeEnd);
        }
        LogUtils.e("rzk", "record: " + timeArray);
        return timeArray;
    }

    /**
     * Callers implement this to get the save result or the cancel notice.
     */
    public interface OnDialogCallback {
        void onDismiss();

        /**
         * time holds seven per-day strings indexed 0..6, timeRange is the start~end label text,
         * and weekDay is the bitmask, where 255 means every day.
         */
        void onTimeCallback(CustomizeDetectionTimeDialog dialog, ArrayList<String> time, String timeRange, int weekDay);
    }

}
