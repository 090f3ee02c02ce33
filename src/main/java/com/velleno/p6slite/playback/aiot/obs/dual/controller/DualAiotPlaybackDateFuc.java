/*
 * Loads which days of a month have OBS recordings for the dual device and marks them in the
 * calendar popup. The month key has the form year-MM and is sent with the default time zone ID,
 * the device id and "all". The answer is a string with one character per day, and each '1' at
 * index i marks day i+1. After the calendar is updated, a pending "select today" request is
 * refreshed and then cleared.
 */
package com.velleno.p6slite.playback.aiot.obs.dual.controller;

import android.view.View;

import com.welteren.gcd10000.core.P2PInterface.obs.MultiObsRetListener;
import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackDateFuc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description : 一机双摄OBS回放日历功能类
 */
public class DualAiotPlaybackDateFuc extends AiotPlaybackDateFuc {

    public DualAiotPlaybackDateFuc(View root, long curStartTime) {
        super(root, curStartTime);
    }

    @Override
    protected void getObsMonthDateList(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Month 3 becomes "03"; Locale.ENGLISH keeps ASCII digits whatever the default locale is.
        String tmpMonth = String.format(Locale.ENGLISH, "%02d", month);
        // Uses the phone's default time zone, not the device's.
        TimeZone timeZone = calendar.getTimeZone();
        DevicesManage.getInstance().multiQueryMonth(year + "-" + tmpMonth,
                timeZone.getID(),
                mDeviceInfo.deviceId,
                "all", new MultiObsRetListener() {
                    @Override
                    public void getInfoByMonth(String obs_list) {
                        // A null answer leaves the calendar unchanged.
                        if (obs_list == null) {
                            return;
                        }
                        int total = obs_list.length();
                        List<Integer> tmpList = new ArrayList<>();
                        for (int i = 0; i < total; i++) {
                            // For example "0110" yields days 2 and 3; any character other than '1'
                            // means no record.
                            String item = obs_list.substring(i, i + 1);
                            if ("1".equals(item)) {
                                tmpList.add(i + 1);
                            }
                        }
                        // If no popup exists the result is dropped.
                        if (popupWindow != null) {
                            popupWindow.updateCalendarView(year, month, tmpList);
                            // The flag is cleared right after the refresh, so today is only
                            // refreshed once per request.
                            if (popupWindow.isSelectToday()) {
                                popupWindow.refreshTodayAfterRecordLoaded();
                                popupWindow.clearSelectToday();
                            }
                        }
                    }

                    @Override
                    public void multiAll(MULTI_OBS multi_obs) {
                    }

                    @Override
                    public void multiChannel(List<RecordListVO> list, int i) {
                    }

                    @Override
                    public void retObsFile(OBS_FILE obs_file) {
                    }

                    @Override
                    public void retObsRecordList(List<RecordListVO> list) {

                    }
                });
    }
}
