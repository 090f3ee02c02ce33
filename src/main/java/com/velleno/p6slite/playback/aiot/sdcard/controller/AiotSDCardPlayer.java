/*
 * Plays back SD-card recordings for a multi-channel device and fills the timeline with them.
 * initData creates the error controller and the playback command wrapper, and it loads the device
 * capabilities in the background. getRecordInfoByDay starts a chain of record queries: a full page
 * of 1440 entries triggers a follow-up query by time from just after the last record, up to five
 * requests. The merged list is then filtered and passed to the callback as RemoteFile objects.
 * When nothing is found, getDisk shows the disk status through the error controller. startPlayback
 * and seek send stream commands, and release stops the streams and removes the listeners that
 * getRecordInfoByDay and the monitors registered.
 */
package com.velleno.p6slite.playback.aiot.sdcard.controller;

import android.content.Intent;
import android.view.View;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.cmd.record.PlaybackQueryDayCallback;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.playback.callback.OnDiskCallback;
import com.velleno.p6slite.playback.utils.DiskHelper;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AiotSDCardPlayer extends BaseAiotPlaybackPlayer {
    /**
     * A response with exactly this many entries is taken as a full page and triggers a follow-up
     * query.
     */
    private static final int RECORD_LIST_PAGE_SIZE = 1440;
    /**
     * Counts the first day query as well, so at most 5 × 1440 = 7200 records are gathered.
     */
    private static final int MAX_RECORD_QUERY_COUNT = 5;

    protected CmdPlayback mCmdPlayback;
    protected AiotSDCardErrorController mErrorController;
    /**
     * Filled in asynchronously by the capability callback, so it stays null until that succeeds.
     */
    protected DEV_CAP mDevCap;
    protected boolean isFirst = true;

    public AiotSDCardPlayer(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        mErrorController = new AiotSDCardErrorController(mRootView);
        mErrorController.init();
        DeviceCapManager deviceCapManager = DeviceCapManager.INSTANCE;
        deviceCapManager.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                AiotSDCardPlayer.this.mDevCap = devCap;
            }
        });

        mCmdPlayback = new CmdPlayback(mCmdManager);
    }

    @Override
    public void insertPlayback() {

    }

    @Override
    public void playbackRemove() {

    }

    @Override
    public void getRecordInfoByDay(long selectTime, long defaultSelectTime, int selectItem) {
        // The listener registered on channel 10000 here is removed in release.
        DevicesManage.getInstance().regAVListener(mDid, 10000, iAVListener);
        // Each day query starts with a fresh accumulator and a request count of 1.
        queryRecordInfoByDay(selectTime, defaultSelectTime, selectItem, new ArrayList<>(), 1);
    }

    private void queryRecordInfoByDay(long selectTime, long defaultSelectTime, int selectItem, List<RecordListVO> allRecordList, int requestCount) {
        String selectYear = "" + TimeUtils.getCurSdcardRecordYear(selectTime);
        String selectMonth = "" + TimeUtils.getCurSdcardRecordMonth(selectTime);
        String selectDay = "" + TimeUtils.getCurSdcardRecordDay(selectTime);
        // selectTime is passed as -1, so the first response is never treated as an empty follow-up
        // page.
        mCmdPlayback.getRecordInfoByDay(mDid, 0, mDeviceInfo.getChannelSize(), getStreamRecordType(selectItem), selectYear, selectMonth, selectDay, createRecordInfoCallback(-1, defaultSelectTime, selectItem, allRecordList, requestCount));
    }

    private void queryRecordInfoByTime(long selectTime, long defaultSelectTime, int selectItem, List<RecordListVO> allRecordList, int requestCount) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(selectTime);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(defaultSelectTime);

        // The date comes from selectTime, but only the hour, minute and second of
        // defaultSelectTime are sent, so the end time is read on the start's day.
        mCmdPlayback.getRecordInfoByDayWithTime(mDid, 0, mDeviceInfo.getChannelSize(), getStreamRecordType(selectItem),
                "" + TimeUtils.getCurSdcardRecordYear(selectTime),
                "" + TimeUtils.getCurSdcardRecordMonth(selectTime),
                "" + TimeUtils.getCurSdcardRecordDay(selectTime),
                "" + startCalendar.get(Calendar.HOUR_OF_DAY),
                "" + startCalendar.get(Calendar.MINUTE),
                "" + startCalendar.get(Calendar.SECOND),
                "" + endCalendar.get(Calendar.HOUR_OF_DAY),
                "" + endCalendar.get(Calendar.MINUTE),
                "" + endCalendar.get(Calendar.SECOND),
                createRecordInfoCallback(selectTime, defaultSelectTime, selectItem, allRecordList, requestCount));
    }

    /**
     * selectTime is the start time of a follow-up query, or -1 for the first day query.
     * allRecordList and requestCount carry state across the whole chain.
     */
    private PlaybackQueryDayCallback createRecordInfoCallback(long selectTime, long defaultSelectTime, int selectItem, List<RecordListVO> allRecordList, int requestCount) {
        return new PlaybackQueryDayCallback(mCmdHandler) {
            @Override
            public void onSuccess(List<RecordListVO> dataList) {
                super.onSuccess(dataList);
                long nextSelectTime = -1;
                boolean isLastRecord = false;
                if (dataList != null && !dataList.isEmpty()) {
                    // The next query starts one second after the last record's end. For example, a
                    // last end of 10:00:00 gives a next start of 10:00:01, which avoids fetching
                    // that record again.
                    nextSelectTime = TimeUtils.formatP6SToMills(dataList.get(dataList.size() - 1).getEnd_time()) + 1000;
                    // the follow-up query returned nothing newer than its start time
                    if (selectTime >= 0 && nextSelectTime <= selectTime) {
                        isLastRecord = true;
                    }
                    // A follow-up page that does not go past its own start time is dropped, so the
                    // chain ends without adding duplicate records.
                    if (!isLastRecord) {
                        allRecordList.addAll(dataList);
                    }
                }
                // a full page means more records may follow, so query again from the last end time
                if (!isLastRecord && dataList != null && dataList.size() == RECORD_LIST_PAGE_SIZE && requestCount < MAX_RECORD_QUERY_COUNT) {
                    // For example, if every page is full, requests 1 to 4 each chain a new query,
                    // and request 5 stops because 5 < 5 is false.
                    queryRecordInfoByTime(nextSelectTime, defaultSelectTime, selectItem, allRecordList, requestCount + 1);
                } else {
                    // An empty result tells the callback that the query is over, and the branch
                    // below then calls getDisk to explain why there are no records.
                    if (callback != null && allRecordList.isEmpty())
                        callback.onQuerySDListOver();
                    if (!allRecordList.isEmpty()) {
                        // AOV devices pass 10 to the filter and all other devices pass 3.
                        int maxSize = DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3;
                        List<RecordListVO> list = PlaybackTimeUtils.remove4SecondsIntervalSdCard(allRecordList, maxSize);
                        List<RemoteFile> remoteFileList = new ArrayList<>();
                        for (RecordListVO recordVO : list) {
                            // Record start and end times come in the device's P6S time format and
                            // are converted to milliseconds for the timeline.
                            RemoteFile remoteFile = new RemoteFile(TimeUtils.formatP6SToMills(recordVO.getStart_time()), TimeUtils.formatP6SToMills(recordVO.getEnd_time()), recordVO.getType());
                            remoteFileList.add(remoteFile);
                        }
                        // Any tip left over from an earlier failure is hidden once records are
                        // found.
                        if (mErrorController != null)
                            mErrorController.hideSdcardTips();
                        if (callback != null)
                            callback.onRecordList(remoteFileList);
                    } else {
                        getDisk();
                    }
                }
            }

            @Override
            public void onFail(String errorCode) {
                super.onFail(errorCode);
                // A failure anywhere in the chain drops the pages already gathered.
                allRecordList.clear();
                if (callback != null) {
                    callback.onQuerySDListOver();
                }
                dismissCommonDialog();
                // One specific error code shows the record-failed tip, a second shows the update
                // dialog, and every other code falls back to the disk-status query.
                if ("-1859583996".equals(errorCode)) {
                    if (mErrorController != null) {
                        mErrorController.showSdcardTips(R.string.error_other_record_failed);
                    }
                } else if ("-1859583995".equals(errorCode)) {
                    showUpdateTipsDialog();
                } else {
                    getDisk();
                }
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // A timeout discards the gathered pages and reports failure code 2722, without
                // calling onQuerySDListOver.
                allRecordList.clear();
                if (callback != null)
                    callback.onFailed(2722);
            }
        };
    }

    /**
     * Queries the disk list only for its status. On success, that status goes straight to
     * showSdcardTips as the tip to display, and on timeout the callback gets 2722.
     */
    public void getDisk() {
        DiskHelper.getInstance().getDiskList(mCmdManager, mDid, mCmdHandler, new OnDiskCallback() {
            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onFailed(2722);
                }
            }

            @Override
            public void onSuccess(List<DISK> list, int status) {
                dismissCommonDialog();
                if (mErrorController != null)
                    mErrorController.showSdcardTips(status);
            }
        });
    }

    /**
     * Shows a dialog with only a title that can't be dismissed by back or outside touch. Confirm
     * and cancel both just close it, and cancel is hidden after show().
     */
    public void showUpdateTipsDialog() {
        CustomDialog customDialog = new CustomDialog(mContext);
        customDialog.setShowContent(false);
        customDialog.setTitle(mContext.getString(R.string.low_power_dev_update_tips));
        customDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        customDialog.setCancelable(false);
        customDialog.show();
        customDialog.hideCancel();
    }

    @Override
    public void startPlayback(long startTime, long endTime, int selectItem, String charSet, boolean isSupportBackgroundSound) {
        String start = TimeUtils.formatP6SToString(startTime);
        String end = TimeUtils.formatP6SToString(endTime);
        String streamType = getStreamRecordType(selectItem);
        // Monitor 0 shows loading until the start command answers.
        monitorView.fakerMonitorStatus(0, EasyAiotMonitorView.FakerMonitorStatus.LOADING);
        mCmdPlayback.playbackStart(mDid, getBackChannelArray(), mDeviceInfo.getChannelSize(), streamType, start, end, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                if (callback != null) {
                    if (intent != null) {
                        String streamCount = intent.getStringExtra("result");
                        boolean content = false;
                        // When the device reports too many open streams, only the
                        // lack-of-resources tip is shown and onPlaybackStart is not called.
                        if ("Exceeded the number of streams opened".equalsIgnoreCase(streamCount)) {
                            mErrorController.showSdcardTips(R.string.lack_of_resources);
                        } else {
                            monitorView.fakerMonitorStatus(0, EasyAiotMonitorView.FakerMonitorStatus.OPEN_STEAM_SUCCESS);
                            if ("ok".equals(streamCount)) {
                                // content is true only when the result is exactly "ok". Any other
                                // result still reports a start with content false.
                                content = true;
                            }
                            callback.onPlaybackStart(3265, content);
                            if (monitorView.getRealMonitorMap().size() > 1) {
                                insertPlayback();
                            }
                        }
                    } else {
                        // A response without an intent is reported as a start with no content.
                        callback.onPlaybackStart(3265, false);
                    }
                }
                return false;
            }
        });
        if (isSupportBackgroundSound) {
            // When background sound is supported, audio on channel "0" is closed once the start
            // command has been sent.
            DevicesManage.getInstance().playAudioClose(mDid, "0", false);
        }
    }

    @Override
    public void seek(long millsSeconds) {
        // A single-channel device pauses before the seek command is sent.
        if (mDeviceInfo.getChannelSize() == 1) {
            DevicesManage.getInstance().playbackPause(mDid, "false");
        }
        String start = TimeUtils.formatP6SToString(millsSeconds);
        mCmdPlayback.playbackSeek(mDid, start, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                if ("ok".equals(intent.getStringExtra("result"))) {
                    if (callback != null) {
                        callback.onPlaybackSeek(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onPlaybackSeek(false);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // A timed-out seek shows a toast and is reported as unsuccessful.
                showToast(R.string.request_timeout);
                if (callback != null)
                    callback.onPlaybackSeek(false);
            }
        });
    }

    @Override
    public void release() {
        if (monitorView != null) {
            // Only monitor 0 is handled: its presence triggers the stop for all channels, and its
            // listener on channel 0 is removed.
            EasyMonitorView easyMonitorView = monitorView.getRealMonitorMap().get(0);
            if (easyMonitorView != null) {
                DevicesManage.getInstance().tfMultiPlaybackStop(mDid, getBackChannelArray(), mDeviceInfo.getChannelSize());
                DevicesManage.getInstance().unregAVListener(mDid, 0, easyMonitorView.getMonitor());
                // The drawn frame is cleared only while the app is in the foreground.
                if (!MyApplication.isAppOnBackground)
                    easyMonitorView.getMonitor().clearDrawByBitmap();
                easyMonitorView.getMonitor().setZoomOut();
            }
        }
        // This runs even when there is no monitor view, so the listener from getRecordInfoByDay is
        // always removed.
        DevicesManage.getInstance().unregAVListener(mDid, 10000, iAVListener);
    }

    /**
     * Returns every channel index in order. For example, a channel size of 3 gives {0, 1, 2}, and
     * 0 gives an empty array.
     */
    protected int[] getBackChannelArray() {
        int maxSize = mDeviceInfo.channelSize;
        int[] array = new int[maxSize];
        for (int i = 0; i < maxSize; i++) {
            array[i] = i;
        }
        return array;
    }
}
