package com.velleno.p6slite.playback.callback;

/**
 * Receives calendar month changes and the selected day and time.
 */
public interface OnPlaybackDateCallback {

    void changeMonth(int year, int month);

    /**
     *
     * @param dateSec 当前天对应的秒时间戳
     * @param dateMsec 当前天对应的毫秒时间戳
     * @param selectTime 当前选中的时间戳
     */
    void onSelectDateTime(long dateSec, long dateMsec, long selectTime);
}
