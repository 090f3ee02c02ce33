/*
 * Date bar for playback. It holds the selected day's start time, steps it one day back or forward
 * or opens a calendar popup, and reports each new day to OnPlaybackDateCallback with a start, an
 * end and a middle time. Every change is blocked while recording, and updateUi relabels the date
 * and disables the next arrow on today.
 */
package com.velleno.p6slite.playback.controller;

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

public class PlaybackDate extends BasePlaybackController {

    private TextView tvDate, tvLandDate;
    private ImageView imgPrevDate, imgNextDate;
    /**
     * Start of the selected day. It changes only when a callback is set, so with no callback the
     * arrows and the popup leave the date as it was.
     */
    private long startTime;

    private OnPlaybackDateCallback callback;
    private AiotPlaybackSelectTimePopupWindow popupWindow;

    public PlaybackDate(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel, long startTime) {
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
        // Moves back one day, then derives the day's end and record time from the new start.
        // updateUi runs before the callback so the label already shows the new day.
        imgPrevDate.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
            } else {
                if (callback != null) {
                    startTime = TimeUtils.getPreDayTime(startTime);
                    long endTime = TimeUtils.getDailyEndTime(startTime);
                    long middleTime = TimeUtils.getRecordTime(startTime);
                    updateUi();
                    callback.onSelectDateTime(startTime,endTime,middleTime);
                }
            }
        });

        // Works like the previous-day arrow in the other direction; updateUi disables this arrow
        // once today is reached.
        imgNextDate.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
            } else {
                if (callback != null) {
                    startTime = TimeUtils.getNextDayTime(startTime);
                    long endTime = TimeUtils.getDailyEndTime(startTime);
                    long middleTime = TimeUtils.getRecordTime(startTime);
                    updateUi();
                    callback.onSelectDateTime(startTime,endTime,middleTime);
                }
            }
        });

        tvDate.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
            } else {
                showSelectTimeDialog();
            }
        });
    }

    /**
     * Today shows the today label with the next arrow unselected and disabled; any other day shows
     * the formatted date and re-enables the arrow.
     */
    @Override
    public void updateUi() {
        if (TimeUtils.isToday(startTime)) {
            imgNextDate.setSelected(false);
            imgNextDate.setEnabled(false);
            tvDate.setText(mContext.getString(R.string.today));
        } else {
            imgNextDate.setSelected(true);
            imgNextDate.setEnabled(true);
            String date = TimeUtils.getRecordDate(startTime);
            tvDate.setText(date);
        }
    }

    /**
     * Builds a new popup on each tap and keeps it so updateCalendarView can fill it later. A
     * picked time is normalized to its day start, while the exact pick is passed on as the middle
     * time.
     */
    private void showSelectTimeDialog() {
        popupWindow = new AiotPlaybackSelectTimePopupWindow(mContext, mRootView, startTime);
        popupWindow.setCallback(new AiotPlaybackSelectTimePopupWindow.OnSelectTimeCallback() {
            @Override
            public void changeMonth(int year, int month) {
                if (callback != null) {
                    callback.changeMonth(year,month);
                }
            }

            @Override
            public void onSelectTime(long selectTime) {
                LogUtils.e("TAG", "time = " + selectTime);
                if (callback != null) {
                    startTime = TimeUtils.getDailyStartTime(selectTime);
                    long endTime = TimeUtils.getDailyEndTime(selectTime);
                    updateUi();
                    callback.onSelectDateTime(startTime,endTime,selectTime);
                }
            }
        });
        popupWindow.show();
    }

    /**
     * Month data that arrives before any popup has been opened is dropped.
     */
    public void updateCalendarView(int year, int month, List<Integer> lstMonth) {
        if (popupWindow != null) {
            popupWindow.updateCalendarView(year, month, lstMonth);
        }
    }

    public void setCallback(OnPlaybackDateCallback callback) {
        this.callback = callback;
    }
}
