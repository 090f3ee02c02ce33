/*
 * Drives the playback date bar: it shows the current day, steps one day back or forward, and opens
 * a month calendar popup. The popup marks the days that have recordings, fetched from cloud
 * storage or the device SD card depending on isObs(). startTime is the one piece of state, and
 * updateTime writes it and the label together. Each date change then passes a start, end and
 * record time to the OnPlaybackDateCallback. Every date control is blocked while recording, and
 * the arrows and calendar picks do nothing until setCallback has supplied a callback.
 */
package com.velleno.p6slite.playback.controller;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.playback.callback.OnPlaybackDateCallback;
import com.velleno.p6slite.popupwindow.AiotPlaybackSelectTimePopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlaybackDateFuc extends BasePlaybackController {

    private TextView tvDate;
    private ImageView imgPre;
    private ImageView imgNext;
    private EasyMonitorView easyMonitorView;
    private AiotPlaybackSelectTimePopupWindow popupWindow;

    /**
     * Day currently shown; set by the constructor and then replaced on each arrow step or calendar
     * pick.
     */
    private long startTime;

    private OnPlaybackDateCallback callback;

    public PlaybackDateFuc(View mRootView, CmdManager mCmdManager, Handler mCmdHandler, String mDid, long startTime) {
        super(mRootView, mCmdManager, mCmdHandler, mDid);
        this.startTime = startTime;
    }

    @Override
    protected void initView() {
        super.initView();

        tvDate = findViewById(R.id.tv_day);
        imgPre = findViewById(R.id.img_pre);
        imgNext = findViewById(R.id.img_next);
        easyMonitorView = findViewById(R.id.playback_monitor);
    }

    @Override
    protected void initData() {
        super.initData();

        // Needs initView to have run first, because updateTime writes to tvDate.
        updateTime(startTime);

        imgPre.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            // Without a callback the click does nothing, and startTime is left untouched.
            if (callback != null) {
                startTime = TimeUtils.getPreDayTime(startTime);
                // End and record time are derived from the new start; the label is updated before
                // the callback receives all three.
                long mEndTime = TimeUtils.getDailyEndTime(startTime);
                long mRecordTime = TimeUtils.getRecordTime(startTime);
                updateTime(startTime);
                callback.onSelectDateTime(startTime, mEndTime, mRecordTime);
            }
        });

        imgNext.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            // Forward stepping stops at today, so the shown day can never move into the future.
            if (TimeUtils.isToday(startTime)) {
                showToast(mContext.getString(R.string.can_not_large_than_currenttime));
                return;
            }
            if (callback != null) {
                startTime = TimeUtils.getNextDayTime(startTime);
                long mEndTime = TimeUtils.getDailyEndTime(startTime);
                long mRecordTime = TimeUtils.getRecordTime(startTime);
                updateTime(startTime);
                callback.onSelectDateTime(startTime, mEndTime, mRecordTime);
            }
        });

        tvDate.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            showSelectTimeDialog();
        });
    }

    /**
     * Keeps startTime and the date label together; outside callers can use it to move the shown
     * day without firing the callback.
     */
    public void updateTime(long startLongTime) {
        String date = TimeUtils.getRecordDate(startLongTime);
        this.startTime = startLongTime;
        tvDate.setText(date);
    }

    /**
     * The popup is built once, seeded with startTime as it is at that moment, and reused on later
     * taps; its callback is registered only at creation.
     */
    private void showSelectTimeDialog() {
        if (popupWindow == null) {
            popupWindow = new AiotPlaybackSelectTimePopupWindow(mContext, mRootView, startTime);
            popupWindow.setCallback(new AiotPlaybackSelectTimePopupWindow.OnSelectTimeCallback() {
                @Override
                public void changeMonth(int year, int month) {
                    // Paging to another month in the calendar triggers a fetch of which days in
                    // that month have recordings.
                    getMonthDateList(year, month);
                }

                @Override
                public void onSelectTime(long time) {
                    LogUtils.e("TAG", "time = " + time);
                    if (callback != null) {

                        // The picked time is normalised to the start of its day for the label and
                        // stored start, while the exact picked time goes to the callback as the
                        // record time.
                        startTime = TimeUtils.getDailyStartTime(time);
                        long endTime = TimeUtils.getDailyEndTime(time);
                        updateTime(startTime);

                        callback.onSelectDateTime(startTime, endTime, time);
                    }
                }
            });
        }
        popupWindow.show();
    }

    private void getMonthDateList(int year, int month) {
        if (isObs()) {
            getObsMonthDateList(year, month);
        } else {
            getSdcardMonthDateList(year, month);
        }
    }

    private void getObsMonthDateList(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Month is zero-padded, so month 3 is sent as "03" after the year and a dash, together
        // with the phone's default time zone ID.
        String monthstr = String.format(Locale.ENGLISH, "%02d", month);
        TimeZone tz = cal.getTimeZone();
        String obsMonth = year + "-" + monthstr;
        ObsApi.obsGetRecordInfoByMonth(obsMonth, tz.getID(), mDeviceInfo.deviceId, "1", null, "0", new ObsRetListener() {
            @Override
            public void getInfoByMonth(String obsRecordData) {
                // The reply holds one character per day; each '1' at index i marks day i + 1, so
                // "0110" yields days 2 and 3.
                if (obsRecordData != null) {
                    int len = obsRecordData.length();
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        String hl = obsRecordData.substring(i, i + 1);
                        if ("1".equals(hl)) {
                            list.add(i + 1);
                        }
                    }
                    if (popupWindow != null) {
                        popupWindow.updateCalendarView(year, month, list);
                        // If the popup has its select-today flag set, today is refreshed now that
                        // the days are loaded, and the flag is cleared so the refresh happens only
                        // once.
                        if (popupWindow.isSelectToday()) {
                            popupWindow.refreshTodayAfterRecordLoaded();
                            popupWindow.clearSelectToday();
                        }
                    }
                }
            }

            @Override
            public void retObsFile(OBS_FILE obsFile) {

            }

            @Override
            public void retObsRecordList(List<RecordListVO> recordData) {

            }
        });
    }

    private void getSdcardMonthDateList(int year, int month) {
        // SD-card path: sends a month query for the monitor's current channel and the device's
        // channel count, and the answer arrives in the callback intent.
        CmdPlayback mCmdPlayback = new CmdPlayback(mCmdManager);
        mCmdPlayback.getRecordInfoByMonth(mDid, easyMonitorView.getMonitor().getMchannel(), mDeviceInfo.getChannelSize(), year, month, new CmdCallback() {
            @Override
            public boolean onSuccess(String value, Intent intent) {
                // Any result other than "ok", or an ok reply without queryResult, only shows the
                // no-records toast and leaves the calendar unchanged.
                if ("ok".equals(intent.getStringExtra("result"))) {
                    String hexstring = intent.getStringExtra("queryResult");
                    if (hexstring == null) {
                        showToast(R.string.no_record_history);
                        return true;
                    }

                    // Same per-day decoding as the cloud path: a '1' at index i means day i + 1
                    // has recordings.
                    int len = hexstring.length();
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        String hl = hexstring.substring(i, i + 1);
                        if ("1".equals(hl)) {
                            list.add(i + 1);
                        }
                    }
                    if (popupWindow != null) {
                        popupWindow.updateCalendarView(year, month, list);
                        if (popupWindow.isSelectToday()) {
                            popupWindow.refreshTodayAfterRecordLoaded();
                            popupWindow.clearSelectToday();
                        }
                    }

                } else {
                    showToast(R.string.no_record_history);
                }

                // Returns true in every branch of this callback.
                return true;
            }
        });
    }


    public void setCallback(OnPlaybackDateCallback callback) {
        this.callback = callback;
    }
}
