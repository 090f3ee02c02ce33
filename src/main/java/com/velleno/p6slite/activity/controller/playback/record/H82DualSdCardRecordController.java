/*
 * Loads one day's SD-card records for a dual-lens device by sending two separate day queries, for
 * stream type 0 and stream type 1. Both queries use the year, month and day from
 * playbackParam.startTime and each has its own 20-second timeout. A successful list is filtered
 * for short intervals and turned into RemoteFile entries in milliseconds. That list is passed to a
 * DualRecordCallback together with its stream type, so the receiver gets two lists in whatever
 * order they arrive. A null list, a failure or a timeout on either query falls back to getDisk,
 * except for one error code that shows SD-card tips instead.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.p6slite.activity.controller.playback.callback.DualRecordCallback;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.cmd.record.PlaybackQueryDayCallback;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * H82双目SD卡回放，分别查询两个通道的录像信息
 */
public class H82DualSdCardRecordController extends DualSdCardRecordController {

    @Override
    public void getRecordInfoByDay(RecordCallback callBackType) {
        // Returns without sending either query when isNotInit reports true for this callback.
        if (isNotInit(callBackType)) {
            return;
        }
        // Cleared before the queries so later handling does not treat SD playback as stopped.
        isSDStopped = false;
        //按年月日查询当天的录像信息
        String year = "" + TimeUtils.getCurSdcardRecordYear(playbackParam.startTime);
        String month = "" + TimeUtils.getCurSdcardRecordMonth(playbackParam.startTime);
        String day = "" + TimeUtils.getCurSdcardRecordDay(playbackParam.startTime);
        // The stream type is captured by the callback below and passed back unchanged, which is
        // how the receiver tells the two lists apart.
        int streamTypeRight = 0;
        // The two requests are sent back to back without waiting on each other, so their callbacks
        // can run in either order.
        new CmdPlayback(playbackParam.cmdManager).getRecordInfoByDay(playbackParam.did,
                streamTypeRight,
                playbackParam.deviceInfo.getChannelSize(),
                playbackParam.recordType, year, month, day,
                new PlaybackQueryDayCallback(playbackParam.cmdHandler, 20 * 1000L) {
                    @Override
                    public void onSuccess(final List<RecordListVO> list) {
                        super.onSuccess(list);
                        // An empty but non-null list is still converted and delivered as an empty
                        // list; only null falls through to getDisk.
                        if (list != null) {
                            //去掉间隔过短的录像（AOV设备10秒，其他3秒）
                            List<RecordListVO> removeList = PlaybackTimeUtils
                                    .remove4SecondsIntervalSdCard(list, playbackParam != null && DeviceUtils.isAOV(playbackParam.deviceInfo) ? 10 : 3);
                            // Start and end times are converted with formatP6SToMills and the
                            // record type is copied, one RemoteFile per record that survived
                            // filtering.
                            List<RemoteFile> remoteList = new ArrayList<>();
                            for (RecordListVO recordListVO : removeList) {
                                RemoteFile vo = new RemoteFile(
                                        TimeUtils.formatP6SToMills(recordListVO.getStart_time()),
                                        TimeUtils.formatP6SToMills(recordListVO.getEnd_time()),
                                        recordListVO.getType());
                                remoteList.add(vo);
                            }

                            // Only a DualRecordCallback receives the list; for any other callback
                            // type the converted list is not passed on.
                            if (callBackType != null && callBackType instanceof DualRecordCallback) {
                                ((DualRecordCallback)callBackType).onRecordListRemoteFile(3265, remoteList, streamTypeRight);
                            }
                        } else {
                            getDisk(callBackType);
                        }
                    }

                    @Override
                    public void onFail(String e) {
                        super.onFail(e);
                        // For this exact error string, inUse is true only while showSDCardTips
                        // runs, and the method returns without calling getDisk.
                        if ("-1859583996".equals(e)) {
                            inUse = true;
                            showSDCardTips(callBackType);
                            inUse = false;
                            return;
                        }
                        // Any other error falls back to getDisk.
                        getDisk(callBackType);
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        // A timeout after 20 seconds also falls back to getDisk, so if both
                        // streams fail, getDisk is called once per stream.
                        getDisk(callBackType);
                    }
                });
        // This second query repeats the one above with stream type 1, and its results are tagged
        // with 1.
        int streamTypeLeft = 1;
        new CmdPlayback(playbackParam.cmdManager).getRecordInfoByDay(playbackParam.did,
                streamTypeLeft,
                playbackParam.deviceInfo.getChannelSize(),
                playbackParam.recordType, year, month, day,
                new PlaybackQueryDayCallback(playbackParam.cmdHandler, 20 * 1000L) {
                    @Override
                    public void onSuccess(final List<RecordListVO> list) {
                        super.onSuccess(list);
                        if (list != null) {
                            //去掉间隔过短的录像（AOV设备10秒，其他3秒）
                            List<RecordListVO> removeList = PlaybackTimeUtils
                                    .remove4SecondsIntervalSdCard(list, playbackParam != null && DeviceUtils.isAOV(playbackParam.deviceInfo) ? 10 : 3);
                            List<RemoteFile> remoteList = new ArrayList<>();
                            for (RecordListVO recordListVO : removeList) {
                                RemoteFile vo = new RemoteFile(
                                        TimeUtils.formatP6SToMills(recordListVO.getStart_time()),
                                        TimeUtils.formatP6SToMills(recordListVO.getEnd_time()),
                                        recordListVO.getType());
                                remoteList.add(vo);
                            }

                            // As for stream 0, the list reaches the receiver only when the
                            // callback is a DualRecordCallback.
                            if (callBackType != null && callBackType instanceof DualRecordCallback) {
                                ((DualRecordCallback)callBackType).onRecordListRemoteFile(3265, remoteList, streamTypeLeft);
                            }
                        } else {
                            getDisk(callBackType);
                        }
                    }

                    @Override
                    public void onFail(String e) {
                        super.onFail(e);
                        // The same error string handling applies here, independently of the first
                        // query's outcome.
                        if ("-1859583996".equals(e)) {
                            inUse = true;
                            showSDCardTips(callBackType);
                            inUse = false;
                            return;
                        }
                        getDisk(callBackType);
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        getDisk(callBackType);
                    }
                });
    }
}
