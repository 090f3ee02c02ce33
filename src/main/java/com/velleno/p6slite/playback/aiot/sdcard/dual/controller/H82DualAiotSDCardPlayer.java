/*
 * Queries one day of SD-card recordings for two channels of an H82 device and merges them into a
 * single list for the playback callback. getRecordInfoByDay clears earlier results and then sends
 * one query per channel. Each successful reply converts its records to RemoteFile entries and
 * marks its channel as loaded. Only when both channels are loaded does dispatchRecordListIfReady
 * sort the combined list and hand it on, or report an empty day. requestFinished stops a later
 * reply or failure from reporting again once an outcome has been given.
 */
package com.velleno.p6slite.playback.aiot.sdcard.dual.controller;

import android.view.View;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.record.PlaybackQueryDayCallback;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * H82 双通道回放录像查询
 */
public class H82DualAiotSDCardPlayer extends DualAiotSDCardPlayer {
    private static final int CHANNEL_MAIN = 0;
    private static final int CHANNEL_SUB = 1;
    /**
     * Holds the latest results for channel 0 and channel 1; both are cleared at the start of each
     * day query and replaced by each reply.
     */
    private final List<RemoteFile> channelRecordList1 = new ArrayList<>();
    private final List<RemoteFile> channelRecordList2 = new ArrayList<>();
    /**
     * The loaded flags record which channel replies have arrived; requestFinished is set once an
     * outcome has gone to the callback.
     */
    private boolean channel1Loaded;
    private boolean channel2Loaded;
    private boolean requestFinished;

    public H82DualAiotSDCardPlayer(View parent) {
        super(parent);
    }

    /**
     * Returns a copy, so callers cannot change the stored lists; any channel other than 1 gets
     * channel 0's list.
     */
    public List<RemoteFile> getChannelRecordList(int channel) {
        if (channel == CHANNEL_SUB) {
            return new ArrayList<>(channelRecordList2);
        }
        return new ArrayList<>(channelRecordList1);
    }

    @Override
    public void getRecordInfoByDay(long startTime, long endTime, int streamType) {
        // Registers iAVListener under id 10000 before querying; release unregisters the same id.
        DevicesManage.getInstance().regAVListener(mDid, 10000, iAVListener);
        // The reset must come before the queries, or flags left from a previous day could let an
        // old list dispatch early.
        resetRecordState();

        // The query is by calendar day, built as strings from startTime.
        String year = "" + TimeUtils.getCurSdcardRecordYear(startTime);
        String month = "" + TimeUtils.getCurSdcardRecordMonth(startTime);
        String day = "" + TimeUtils.getCurSdcardRecordDay(startTime);

        // Both queries go out back to back. Replies can arrive in either order, which the
        // per-channel loaded flags allow for.
        queryChannelRecord(CHANNEL_MAIN, year, month, day, streamType);
        queryChannelRecord(CHANNEL_SUB, year, month, day, streamType);
    }

    private void resetRecordState() {
        channel1Loaded = false;
        channel2Loaded = false;
        requestFinished = false;
        channelRecordList1.clear();
        channelRecordList2.clear();
    }

    private void queryChannelRecord(final int channel, String year, String month, String day, int streamType) {
        mCmdPlayback.getRecordInfoByDay(mDid, channel, mDeviceInfo.getChannelSize(), getStreamRecordType(streamType),
                year, month, day, new PlaybackQueryDayCallback(mCmdHandler) {
                    @Override
                    public void onSuccess(List<RecordListVO> recordListVOList) {
                        super.onSuccess(recordListVOList);
                        List<RemoteFile> fileList = convertRemoteFiles(recordListVOList);
                        // Each reply replaces that channel's list rather than appending, so a
                        // repeated reply does not duplicate entries.
                        if (channel == CHANNEL_SUB) {
                            channelRecordList2.clear();
                            channelRecordList2.addAll(fileList);
                            channel2Loaded = true;
                        } else {
                            channelRecordList1.clear();
                            channelRecordList1.addAll(fileList);
                            channel1Loaded = true;
                        }
                        dispatchRecordListIfReady();
                    }

                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                        handleQueryFailed(error);
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        // A timeout marks the round finished, which blocks a later reply or
                        // failure from the other channel from reporting, and sends failure code
                        // 2722.
                        requestFinished = true;
                        if (callback != null) {
                            callback.onFailed(2722);
                        }
                    }
                });
    }

    private List<RemoteFile> convertRemoteFiles(List<RecordListVO> source) {
        List<RemoteFile> fileList = new ArrayList<>();
        // Null or empty input yields an empty list rather than an error.
        if (source == null || source.isEmpty()) {
            return fileList;
        }
        // AOV devices use a threshold of 10 and others use 3; the threshold is passed to
        // remove4SecondsIntervalSdCard, which cleans the raw list before conversion.
        int aovJumpThreshold = DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3;
        List<RecordListVO> cleanRecordList = PlaybackTimeUtils.remove4SecondsIntervalSdCard(source, aovJumpThreshold);
        for (RecordListVO recordListVO : cleanRecordList) {
            // Start and end times go through formatP6SToMills to become milliseconds; the record
            // type is carried over unchanged.
            fileList.add(new RemoteFile(TimeUtils.formatP6SToMills(recordListVO.getStart_time()),
                    TimeUtils.formatP6SToMills(recordListVO.getEnd_time()),
                    recordListVO.getType()));
        }
        return fileList;
    }

    private void dispatchRecordListIfReady() {
        // Returns until both channels have replied, and also once an outcome was already given.
        if (requestFinished || !channel1Loaded || !channel2Loaded) {
            return;
        }
        requestFinished = true;

        // Example: channel 0 has records starting at 10:00 and 12:00 and channel 1 at 11:00, so
        // the sorted result is 10:00, 11:00, 12:00. Because List.sort is stable, equal start times
        // keep channel 0's entry first.
        List<RemoteFile> mergedList = new ArrayList<>(channelRecordList1.size() + channelRecordList2.size());
        mergedList.addAll(channelRecordList1);
        mergedList.addAll(channelRecordList2);
        mergedList.sort(Comparator.comparingLong(RemoteFile::getStartT));

        if (!mergedList.isEmpty()) {
            if (mErrorController != null) {
                mErrorController.hideSdcardTips();
            }
            if (callback != null) {
                callback.onRecordList(mergedList);
            }
        } else {
            // When neither channel has records, the callback is told the query is over and getDisk
            // is called.
            if (callback != null) {
                callback.onQuerySDListOver();
            }
            getDisk();
        }
    }

    private void handleQueryFailed(String error) {
        // Two specific error strings show a record-failure tip or the update dialog; any other
        // error calls getDisk.
        if ("-1859583996".equals(error)) {
            if (mErrorController != null) {
                mErrorController.showSdcardTips(R.string.error_other_record_failed);
            }
        } else if ("-1859583995".equals(error)) {
            showUpdateTipsDialog();
        } else {
            getDisk();
        }

        // Only the first failure in a round notifies the callback. A second channel failing
        // afterwards still runs the branch above but does not notify again.
        if (!requestFinished && callback != null) {
            requestFinished = true;
            callback.onQuerySDListOver();
        }
    }
}
