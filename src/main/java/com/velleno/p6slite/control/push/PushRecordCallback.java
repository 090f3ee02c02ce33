/*
 * Callback through which a push playback controller reports start, progress range, empty results
 * and loading state to its screen.
 */
package com.velleno.p6slite.control.push;

public interface PushRecordCallback {
    int TYPE_SDCARD = 3265;
    int TYPE_OBS = 3266;

    // 当前播放数据更新
    void updateMoreDataAVInfoDate(long timeMarker);

    /**
     * 回放开始监听
     *
     * @param recordType TYPE_SDCARD 或 TYPE_OBS
     * @param success    请求是否成功
     */
    void onPlaybackStart(int recordType, boolean success);

    void sdcardPlayback();

    void showNoDataView(String error);

    void showPlayLoadingLayout(boolean show);

    /**
     * The OBS controller passes the file duration divided by 1000, clamped to 1..40.
     */
    void setProgressMax(int max);

    void showOpenObs(String text, boolean show);
}
