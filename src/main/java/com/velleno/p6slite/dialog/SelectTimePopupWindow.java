/*
 * Shows a bottom popup with labelled hour, minute and second wheels and reports the chosen time as
 * "HH:mm:ss" through OnSelectTimeDialogCallback. show builds and displays the PopupWindow, dims
 * the host Activity window until dismissal, then wires the wheels in initTime and the buttons in
 * initListener. The wheel listeners keep mHour, mMinute and mSecond as the current labels, and the
 * confirm button joins those three strings. The context must be an Activity, since its window is
 * dimmed and restored through a cast.
 */
package com.velleno.p6slite.dialog;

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
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.StringWheelAdapter;
import com.velleno.p6slite.view.WheelView;
import com.velleno.p6slite.view.viewinterface.OnWheelChangedListener;

import java.util.Calendar;

public class SelectTimePopupWindow {

    /**
     * Current labels, seeded from the preset or the clock in initTime and replaced on each wheel
     * change.
     */
    private String mHour;
    private String mMinute;
    private String mSecond;
    private String mTime;
    private OnSelectTimeDialogCallback mCallback;
    protected Context mContext;
    protected PopupWindow mPopupWindow;

    public void setCallback(OnSelectTimeDialogCallback callback) {
        this.mCallback = callback;
    }

    public SelectTimePopupWindow(Context context, String time) {
        this.mContext = context;
        mTime = time;
    }

    /**
     * Each call inflates a new view and PopupWindow and replaces mPopupWindow. The wheels are set
     * up only after the popup is already on screen.
     */
    public void show(View parentView) {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_set_time_layout, null);
        mPopupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and setOutsideTouchable(true), a tap outside dismisses the popup,
        // which in turn runs the restore listener below.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        int navHeight = BasePopupWindow.prepareBottomPopupForAndroid16(mContext, mPopupWindow, dialogView, parentView);
        // The height returned by the helper is passed as a negative y offset from the bottom edge.
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, -navHeight);

        // Dimming is undone only in the dismiss listener, so every way of closing the popup
        // restores the window.
        ScreenUtils.dimWindow(((Activity)mContext).getWindow());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(((Activity)mContext).getWindow());
            }
        });
        initTime(dialogView);
        initListener(dialogView);
    }

    private void initTime(View parentView) {
        int textSize = (int)mContext.getResources().getDimension(R.dimen.text_size_18sp);
        // A non-empty preset is read as three ":"-separated parts. An empty or null preset uses
        // the current hour, minute and second, padded by formatTime.
        if (!TextUtils.isEmpty(mTime)) {
            String[] times = mTime.split(":");
            mHour = times[0];
            mMinute = times[1];
            mSecond = times[2];
        } else {
            Calendar instance = Calendar.getInstance();
            mHour = formatTime(instance.get(Calendar.HOUR_OF_DAY));
            mMinute = formatTime(instance.get(Calendar.MINUTE));
            mSecond = formatTime(instance.get(Calendar.SECOND));
        }
        WheelView wheelHour = parentView.findViewById(R.id.hour);
        WheelView wheelMinute = parentView.findViewById(R.id.minute);
        WheelView wheelSecond = parentView.findViewById(R.id.second);

        String[] hourArr = new String[24];
        int hourPos = 0;
        for (int i = 0; i < hourArr.length; i++) {
            hourArr[i] = formatTime(i);
            // The position comes from matching padded labels against the preset part, so "08"
            // selects index 8. A part that matches no label, such as "8", leaves the position at
            // 0.
            if(TextUtils.equals(hourArr[i], mHour)) {
                hourPos = i;
            }
        }
        StringWheelAdapter hourAdapter = new StringWheelAdapter(hourArr);
        wheelHour.setAdapter(new StringWheelAdapter(hourArr));
        wheelHour.setCyclic(true);
        wheelHour.setVisibleItems(5);
        wheelHour.TEXT_SIZE = textSize;
        wheelHour.setLabel(mContext.getString(R.string.dev_timing_hour));
        wheelHour.setCurrentItem(hourPos);
        wheelHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The array index equals the wheel position, so the kept label is always the
                // two-digit text shown.
                mHour = hourArr[newValue];
            }
        });

        String[] minuteArr = new String[60];
        int minutePos = 0;
        for (int i = 0; i < minuteArr.length; i++) {
            minuteArr[i] = formatTime(i);
            if (TextUtils.equals(minuteArr[i], mMinute)) {
                minutePos = i;
            }
        }
        StringWheelAdapter minuteAdapter = new StringWheelAdapter(minuteArr);
        wheelMinute.setAdapter(minuteAdapter);
        wheelMinute.setVisibleItems(5);
        wheelMinute.setCyclic(true);
        wheelMinute.TEXT_SIZE = textSize;
        wheelMinute.setLabel(mContext.getString(R.string.dev_timing_minute));
        wheelMinute.setCurrentItem(minutePos);
        wheelMinute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mMinute = minuteArr[newValue];
            }
        });

        String[] secondArr = new String[60];
        int secondPos = 0;
        for (int i = 0; i < secondArr.length; i++) {
            secondArr[i] = formatTime(i);
            if (TextUtils.equals(secondArr[i], mSecond)) {
                secondPos = i;
            }
        }
        StringWheelAdapter secondAdapter = new StringWheelAdapter(minuteArr);
        wheelSecond.setAdapter(secondAdapter);
        wheelSecond.setVisibleItems(5);
        wheelSecond.setCyclic(true);
        wheelSecond.TEXT_SIZE = textSize;
        wheelSecond.setLabel(mContext.getString(R.string.dev_timing_sec));
        wheelSecond.setCurrentItem(secondPos);
        wheelSecond.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mSecond = secondArr[newValue];
            }
        });
    }

    private void initListener(View parentView) {
        TextView cancelBtn = parentView.findViewById(R.id.set_time_cancel_btn);
        TextView sureBtn = parentView.findViewById(R.id.set_time_sure_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the callback runs. The time comes from the labels kept
                // by the wheel listeners, or from the starting labels for a wheel that was not
                // moved.
                dismissPopupWindow();

                String time = getTime(mHour, mMinute, mSecond);
                if (mCallback != null) {
                    mCallback.onTimeCallback(time);
                }
            }
        });
    }

    private String getTime(String hour, String minute, String second) {
        return hour + ":" + minute + ":" +second;
    }

    /**
     * Pads 0 to 9 with a leading zero, e.g. 7 gives "07" and 15 gives "15".
     */
    private String formatTime(int time) {
        return (time < 10 ? "0" : "") + time;
    }

    /**
     * False before the first show and after dismissal, so dismissPopupWindow does nothing then.
     */
    public boolean isShowing(){
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismissPopupWindow() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnSelectTimeDialogCallback {
        void onTimeCallback(String time);
    }
}
