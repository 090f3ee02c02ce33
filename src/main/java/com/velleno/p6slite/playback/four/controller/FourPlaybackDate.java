/*
 * Keeps the playback day shown by this controller in startTime and lets the user change it with
 * the previous-day and next-day arrows or with a calendar popup. Each change is refused with a
 * toast while recording, and has no effect until a callback is set. Otherwise the day's end time
 * is derived through TimeUtils, the label is refreshed by updateUi, and the callback's
 * onSelectDateTime receives the new range. Month changes in the popup go out through
 * callback.changeMonth, and the record days come back in through updateCalendarView.
 */
package com.velleno.p6slite.playback.four.controller;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.playback.callback.OnPlaybackDateCallback;
import com.velleno.p6slite.popupwindow.AiotPlaybackSelectTimePopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.List;

public class FourPlaybackDate extends BaseFourPlaybackController {

    /**
     * Holds the most recently shown popup so that updateCalendarView can push record days into it;
     * it stays null until the date label is first clicked.
     */
    private AiotPlaybackSelectTimePopupWindow popupWindow;
    /**
     * Start of the currently selected day, as passed to TimeUtils; it is replaced on every
     * accepted date change.
     */
    private long startTime;
    private TextView tvDate;
    private TextView tvLandDate;
    private ImageView imgPrevDate; //上一天
    private ImageView imgNextDate; //下一天
    private OnPlaybackDateCallback callback;

    public FourPlaybackDate(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel, long startTime) {
        super(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
        this.startTime = startTime;
    }

    @Override
    protected void initView() {
        super.initView();
        tvDate = findViewById(R.id.tv_day);
        tvLandDate = findViewById(R.id.tv_today);
        imgPrevDate = findViewById(R.id.img_pre);
        imgNextDate = findViewById(R.id.img_next);
    }

    @Override
    protected void initData() {
        super.initData();
        // When callback is null the click changes nothing, so the label and startTime stay on the
        // old day.
        imgPrevDate.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            if (callback != null) {
                startTime = TimeUtils.getPreDayTime(startTime);
                long endTime = TimeUtils.getDailyEndTime(startTime);
                long recordTime = TimeUtils.getRecordTime(startTime);
                // The label is refreshed before the callback runs, so the new day is shown before
                // playback is reloaded for it.
                updateUi();
                callback.onSelectDateTime(startTime, endTime, recordTime);
            }

        });
        imgNextDate.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            if (callback != null) {
                startTime = TimeUtils.getNextDayTime(startTime);
                long endTime = TimeUtils.getDailyEndTime(startTime);
                long recordTime = TimeUtils.getRecordTime(startTime);
                updateUi();
                callback.onSelectDateTime(startTime, endTime, recordTime);
            }
        });
        // Tapping the date label opens the calendar, under the same recording guard as the arrows.
        tvDate.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            showSelectTimeDialog();
        });
    }

    @Override
    public void updateUi() {
        // On today the next arrow is disabled, so the user cannot step past today; any other day
        // re-enables it and shows the formatted date instead of the today text.
        if (TimeUtils.isToday(startTime)) {
            imgNextDate.setSelected(false);
            imgNextDate.setEnabled(false);
            tvDate.setText(mContext.getString(R.string.today));
        } else {
            imgNextDate.setSelected(true);
            imgNextDate.setEnabled(true);
            String recordDate = TimeUtils.getRecordDate(startTime);
            tvDate.setText(recordDate);
        }
    }

    private void showSelectTimeDialog() {
        // A new popup is built on each click, seeded with the current startTime, and it replaces
        // the earlier reference.
        popupWindow = new AiotPlaybackSelectTimePopupWindow(mContext, mRootView, startTime);
        popupWindow.setCallback(new AiotPlaybackSelectTimePopupWindow.OnSelectTimeCallback() {
            @Override
            public void changeMonth(int year, int month) {
                if (callback != null) {
                    callback.changeMonth(year, month);
                }
            }

            @Override
            public void onSelectTime(long time) {
                LogUtils.e("TAG", "time = " + time);
                if (callback != null) {
                    // The picked time is normalised to its day start for startTime, but the raw
                    // picked time is passed as the third argument, whereas the arrows derive that
                    // value with getRecordTime.
                    startTime = TimeUtils.getDailyStartTime(time);
                    long endTime = TimeUtils.getDailyEndTime(time);
                    updateUi();
                    callback.onSelectDateTime(startTime, endTime, time);
                }
            }
        });
        popupWindow.show();
    }

    /**
     * Does nothing if no popup has been shown yet.
     */
    public void updateCalendarView(int year, int month, List<Integer> recordList) {
        if (popupWindow != null) {
            popupWindow.updateCalendarView(year, month, recordList);
        }
    }

    public void setCallback(OnPlaybackDateCallback callback) {
        this.callback = callback;
    }

}
