/*
 * Shows a bottom sheet with two cyclic wheels for picking a time: hour from 00 to 23 and minute
 * from 00 to 59. The constructor splits the initial time into mHour and mMinute, or uses 08:30
 * when no time is given. show() builds the popup, dims the host window and then wires the wheels
 * and buttons to the same inflated view. Scrolling a wheel overwrites mHour or mMinute, and
 * confirm sends the current pair to the callback. show() casts the context to Activity, so the
 * constructor must be given an Activity.
 */
package com.velleno.p6slite.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.StringWheelAdapter;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

/**
 * 定时提醒时间选择弹窗
 */
public class TimedReminderTimePopupWindow {
    private final Context mContext;
    private PopupWindow mPopupWindow;
    private OnSelectTimeCallback mCallback;
    private String mHour;
    private String mMinute;

    public interface OnSelectTimeCallback {
        void onTimeSelected(String time);
    }

    /**
     * Splits on ":" and keeps the first two pieces: "7:05" gives "7" and "05", while "9" gives "9"
     * and "00". The pieces are not checked here; initWheels and parseInt deal with odd values
     * later.
     */
    public TimedReminderTimePopupWindow(Context context, String initTime) {
        this.mContext = context;
        if (!TextUtils.isEmpty(initTime)) {
            String[] arr = initTime.split(":");
            mHour = arr[0];
            mMinute = arr.length > 1 ? arr[1] : "00";
        } else {
            mHour = "08";
            mMinute = "30";
        }
    }

    public void setCallback(OnSelectTimeCallback callback) {
        this.mCallback = callback;
    }

    public void show(View anchor) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_timed_reminder_time, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The helper measures and prepares the popup against the anchor and returns an offset,
        // which is passed negated as the y of the bottom-gravity window.
        int popupWindowY = BasePopupWindow.prepareBottomPopupForAndroid16(
                mContext, mPopupWindow, view, anchor);
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, -popupWindowY);
        // The dim is applied once per show(), and the dismiss listener undoes it however the popup
        // closes: close icon, confirm or an outside touch.
        ScreenUtils.dimWindow(((Activity) mContext).getWindow());
        mPopupWindow.setOnDismissListener(() ->
                ScreenUtils.recoverWindow(((Activity) mContext).getWindow()));

        initWheels(view);
        initListener(view);
    }

    private void initWheels(View view) {
        int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_18sp);
        WheelView hourWheel = view.findViewById(R.id.wheel_hour);
        WheelView minuteWheel = view.findViewById(R.id.wheel_minute);

        // 小时 00-23
        String[] hourArr = new String[24];
        // Matching compares zero-padded text, so "7" and "07" both select index 7. Text that is
        // not a number parses to 0 and selects "00". A number out of range, such as "25", matches
        // nothing and leaves index 0.
        int hourIndex = 0;
        for (int i = 0; i < 24; i++) {
            hourArr[i] = formatTime(i);
            if (TextUtils.equals(hourArr[i], formatTime(parseInt(mHour)))) {
                hourIndex = i;
            }
        }
        hourWheel.setAdapter(new StringWheelAdapter(hourArr));
        hourWheel.setCyclic(true);
        hourWheel.setVisibleItems(5);
        hourWheel.TEXT_SIZE = textSize;
        hourWheel.setCurrentItem(hourIndex);
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Stores the padded label, so after any scroll mHour always has two digits, even
                // if the initial value had one.
                mHour = hourArr[newValue];
            }
        });

        // 分钟 00-59
        String[] minuteArr = new String[60];
        int minuteIndex = 0;
        // Same matching as for hours, over 60 entries, so a minute of "75" falls back to index 0.
        for (int i = 0; i < 60; i++) {
            minuteArr[i] = formatTime(i);
            if (TextUtils.equals(minuteArr[i], formatTime(parseInt(mMinute)))) {
                minuteIndex = i;
            }
        }
        minuteWheel.setAdapter(new StringWheelAdapter(minuteArr));
        minuteWheel.setCyclic(true);
        minuteWheel.setVisibleItems(5);
        minuteWheel.TEXT_SIZE = textSize;
        minuteWheel.setCurrentItem(minuteIndex);
        minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mMinute = minuteArr[newValue];
            }
        });
    }

    private void initListener(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissPopupWindow());
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        // The popup is dismissed first, which also restores the window dim, and only then is the
        // callback run with the chosen time.
        tvConfirm.setOnClickListener(v -> {
            dismissPopupWindow();
            if (mCallback != null) {
                String selected = formatDisplayTime(mHour, mMinute);
                mCallback.onTimeSelected(selected);
            }
        });
    }

    /**
     * Any text that is not a number, including null, becomes 0 instead of throwing.
     */
    private int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String formatTime(int time) {
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    /**
     * The hour loses its leading zero but the minute text is kept as stored: ("08", "05") gives
     * "8:05". A minute that was never scrolled keeps the constructor's raw text, so an initial
     * "9:5" confirms as "9:5".
     */
    private String formatDisplayTime(String hour, String minute) {
        return parseInt(hour) + ":" + minute;
    }

    /**
     * Does nothing before show() has run or once the popup is already closed.
     */
    public void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
