/*
 * Shows the playback day in tvDate and lets the user step one day back or forward, or pick a date
 * from a calendar popup, reporting the chosen range through OnPlaybackDateCallback. startTime is
 * the shared state: updateTime writes it and the label, and each navigation path recomputes it
 * before calling onSelectDateTime. The popup is created lazily once. When its month changes, it
 * asks for that month's recorded days, either from the obs service or from the device by command,
 * and marks each day whose position in the returned string holds '1'. The date controls refuse to
 * act while recording.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.playback.callback.OnPlaybackDateCallback;
import com.velleno.p6slite.popupwindow.AiotPlaybackSelectTimePopupWindow;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AiotPlaybackDateFuc extends BaseAiotPlaybackController {

    private TextView tvDate;
    private ImageView imgPre, imgNext;
    protected AiotPlaybackSelectTimePopupWindow popupWindow;
    /**
     * Time of the shown day: starts as the constructor value and is replaced by every navigation
     * through updateTime.
     */
    private long startTime;
    private OnPlaybackDateCallback callback;

    public AiotPlaybackDateFuc(View rootView, long startTime) {
        super(rootView);
        this.startTime = startTime;
    }

    @Override
    protected void initView() {
        super.initView();
        tvDate = findViewById(R.id.tv_day);
        imgPre = findViewById(R.id.img_pre);
        imgNext = findViewById(R.id.img_next);
    }

    @Override
    protected void initData() {
        super.initData();
        updateTime(startTime);
        imgPre.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            // With no callback registered, the arrows do nothing, and the shown date does not move
            // either.
            if (callback != null) {
                startTime = TimeUtils.getPreDayTime(startTime);
                long endTime = TimeUtils.getDailyEndTime(startTime);
                long time = TimeUtils.getRecordTime(startTime);
                updateTime(startTime);
                callback.onSelectDateTime(startTime, endTime, time);
            }
        });
        imgNext.setOnClickListener(v -> {
            if (isRecording()) {
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            // Forward stepping stops at today, so the arrows never reach a day after the current
            // one.
            if (TimeUtils.isToday(startTime)) {
                showToast(mContext.getString(R.string.can_not_large_than_currenttime));
                return;
            }
            if (callback != null) {
                startTime = TimeUtils.getNextDayTime(startTime);
                long endTime = TimeUtils.getDailyEndTime(startTime);
                long time = TimeUtils.getRecordTime(startTime);
                updateTime(startTime);
                callback.onSelectDateTime(startTime, endTime, time);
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

    public void updateTime(long currentTime) {
        startTime = currentTime;
        String date = TimeUtils.getRecordDate(currentTime);
        tvDate.setText(date);
    }

    private void showSelectTimeDialog() {
        if (popupWindow == null) {
            // The popup is built once with the startTime of the first opening; later openings
            // reuse it without passing a newer startTime.
            popupWindow = new AiotPlaybackSelectTimePopupWindow(mContext, mRootView, startTime);
            popupWindow.setDrawUnderSystemBars(true);
            popupWindow.setCallback(new AiotPlaybackSelectTimePopupWindow.OnSelectTimeCallback() {
                @Override
                public void changeMonth(int curYear, int curMonth) {
                    getMonthDateList(curYear, curMonth);
                }

                @Override
                public void onSelectTime(long time) {
                    LogUtils.e("TAG", "time = " + time);
                    if (callback != null) {
                        // The picked time is cut to the start of its day for startTime and the
                        // label, but the raw picked time is passed as the third argument, whereas
                        // the arrows pass getRecordTime.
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

    /**
     * 获取obs当月录像日历数据
     * 在视图显示的月份变化时，调用接口获取对应月份的录像日历数据
     */
    protected void getObsMonthDateList(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-padded, so month 3 is sent as "03" in the "year-month" key, together
        // with the time zone ID of the default calendar.
        String strMonth = String.format(Locale.ENGLISH, "%02d", month);
        TimeZone timeZone = calendar.getTimeZone();
        ObsApi.obsGetRecordInfoByMonth(year + "-" + strMonth, timeZone.getID(), mDeviceInfo.deviceId, "1", null, "0",
                new ObsRetListener() {
                    @Override
                    public void getInfoByMonth(@Nullable String InfoByMonth) {
                        if (InfoByMonth != null) {
                            // Each character stands for one day of the month: a '1' at index i
                            // means day i+1 has recordings. For example, "0110" gives days 2 and
                            // 3.
                            int len = InfoByMonth.length();
                            List<Integer> dayList = new ArrayList<>();
                            for (int i = 0; i < len; i++) {
                                String day = InfoByMonth.substring(i, i + 1);
                                if ("1".equals(day)) {
                                    dayList.add(i + 1);
                                }
                            }
                            if (popupWindow != null) {
                                popupWindow.updateCalendarView(year, month, dayList);
                                // If the popup has today marked as selected, today's entry is
                                // refreshed once the record days have arrived, and the flag is
                                // cleared so later month loads skip this step.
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
                    public void retObsRecordList(@Nullable List<RecordListVO> recordList) {
                    }
                });
    }

    private void getSdcardMonthDateList(int year, int month) {
        CmdPlayback cmdRecordMonth = new CmdPlayback(mCmdManager);
        // The device is asked for the month's record days, passing channel 0 and the device's
        // channel count.
        cmdRecordMonth.getRecordInfoByMonth(mDid, 0, mDeviceInfo.getChannelSize(), year, month, new CmdCallback() {
            @Override
            public boolean onSuccess(String did, Intent intent) {
                // The labeled block lets a missing queryResult jump straight to the return after
                // its toast, skipping the parse.
                does:
                {
                    String result = intent.getStringExtra("result");
                    if ("ok".equals(result)) {
                        String queryResult = intent.getStringExtra("queryResult");
                        if (null == queryResult) {
                            showToast(R.string.no_record_history);
                            break does;
                        }
                        int len = queryResult.length();
                        List<Integer> dayList = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            String day = queryResult.substring(i, i + 1);
                            if ("1".equals(day)) {
                                dayList.add(i + 1);
                            }
                        }
                        if (popupWindow != null) {
                            popupWindow.updateCalendarView(year, month, dayList);
                            if (popupWindow.isSelectToday()) {
                                popupWindow.refreshTodayAfterRecordLoaded();
                                popupWindow.clearSelectToday();
                            }
                        }
                    } else {
                        showToast(R.string.no_record_history);
                    }
                }
                // True is returned on every path, including the failure toasts.
                return true;
            }
        });
    }

    public void setCallback(OnPlaybackDateCallback callback) {
        this.callback = callback;
    }
}
