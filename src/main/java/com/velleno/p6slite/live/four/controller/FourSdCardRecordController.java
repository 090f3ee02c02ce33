/*
 * Lists one day of SD-card recordings from a four-channel device as timeline segments, and runs
 * remote playback of them. Playback opens on channel 0 and inserts channels 1 to 3 once the device
 * confirms the start; stopping removes them in reverse order and then closes channel 0. The flag
 * isSDStopped ties the calls together: a day query clears it, playbackStop sets it, and
 * playbackStart does nothing while it is set. The flag inUse is raised only around one
 * showSDCardTips call, so that the in-use tip wins over the disk-attribute checks.
 */
package com.velleno.p6slite.live.four.controller;

import android.content.Intent;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.activity.controller.playback.record.SdCardRecordController;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.List;

public class FourSdCardRecordController extends SdCardRecordController {

    @Override
    public void getRecordInfoByDay(RecordCallback callback) {
        // Returns without querying when the inherited isNotInit check fails.
        if (isNotInit(callback)) return;
        // Clearing the flag lets playbackStart run again after an earlier playbackStop.
        isSDStopped = false;
        // Year, month and day all come from playbackParam.startTime and are sent to the device as
        // decimal strings.
        String year = "" + TimeUtils.getCurSdcardRecordYear(playbackParam.startTime);
        String mouth = "" + TimeUtils.getCurSdcardRecordMonth(playbackParam.startTime);
        String day = "" + TimeUtils.getCurSdcardRecordDay(playbackParam.startTime);
        DevicesManage.getInstance().getRecordInfoByDay(playbackParam.did, playbackParam.channel, playbackParam.deviceInfo.getChannelSize(), playbackParam.recordType,
                year, mouth, day, new DevRetCallback.GetRecordInfoByDayListener() {

                    @Override
                    public void onSuccess(final List<RecordListVO> list) {
                        // A null or empty list ends the query. An empty list still goes on to
                        // build an empty timeline and reach onRecordList, while null falls to
                        // getDisk instead.
                        if (callback != null && (list == null || list.size() == 0)) {
                            callback.onQuerySDListOver();
                        }
                        if (list != null) {
                            // The list first goes through remove4SecondsIntervalSdCard with an
                            // argument of 10 for AOV devices and 3 for others. The result is then
                            // mapped to TimeValue items within startTime to endTime.
                            List<TimeValue> timeValueList = TimeLineUtils.getTimeValueListBySdcard(
                                    PlaybackTimeUtils.remove4SecondsIntervalSdCard(list, playbackParam != null && DeviceUtils.isAOV(playbackParam.deviceInfo) ? 10 : 3),
                                    playbackParam.startTime, playbackParam.endTime);
                            if (callback != null) {
                                callback.onRecordList(3265, timeValueList);
                            }
                        } else {
                            // 没有返回结果，尝试再次获取状态
                            getDisk(callback);
                        }
                    }

                    @Override
                    public void onFail(String ret) {
                        // The query-over signal is sent before the error is sorted out, so the
                        // caller sees the query end even if a tip follows.
                        if (callback != null) {
                            callback.onQuerySDListOver();
                        }
                        // Only this exact result string takes the in-use path. inUse is true just
                        // while showSDCardTips runs, so it picks code 2997, and is reset so that
                        // later calls check the disk again.
                        if ("-1859583996".equals(ret)) {
                            inUse = true;
                            showSDCardTips(callback);
                            inUse = false;
                        } else {
                            // Any other failure falls back to the inherited getDisk status query.
                            getDisk(callback);
                        }
                    }
                });
    }


    @Override
    public boolean playbackStart(RecordCallback callback) {
        if (isNotInit(callback)) return false;
        // A stopped session stays stopped until getRecordInfoByDay clears the flag.
        if (isSDStopped) return false;

        // 重置起始点的时间
        long startTime = playbackParam.startRecordTime > playbackParam.startTime ? playbackParam.startRecordTime : playbackParam.startTime;
        // The start is the later of the first record and the query start, e.g. a query start of
        // 08:00 with the first record at 08:05 gives 08:05. The end always comes from
        // endRecordTime.
        String startTimeStr = TimeUtils.formatP6SToString(startTime);
        String endTimeStr = TimeUtils.formatP6SToString(playbackParam.endRecordTime);
        // Only channel 0 is opened here; channels 1 to 3 are added in playbackInsert, and only
        // after the reply carries result "ok".
        new CmdPlayback(playbackParam.cmdManager).playbackStart(playbackParam.did, 0, playbackParam.deviceInfo.getChannelSize(),
                playbackParam.recordType, startTimeStr, endTimeStr, playbackParam.streamType, new CmdCallback() {
                    @Override
                    public boolean onSuccess(String s, Intent intent) {
                        if (callback != null) {
                            if (intent != null) {
                                // A reply with no intent, or any result other than "ok", is
                                // reported as a failed start under code 3265.
                                boolean isRet = "ok".equals(intent.getStringExtra("result"));
                                if (isRet) {
                                    playbackInsert(callback);
                                } else {
                                    callback.onPlaybackStart(3265, false);
                                }
                            } else {
                                callback.onPlaybackStart(3265, false);
                            }
                        }
                        return true;
                    }
                });
        // Audio is closed right after the command is sent, without waiting for the device to
        // answer.
        if (playbackParam.isDefaultBackVoice) {
            DevicesManage.getInstance().playAudioClose(playbackParam.did, Integer.toString(playbackParam.channel), false);
        }
        // True only means the start command was sent; whether playback started comes later through
        // the callback.
        return true;
    }

    /**
     * 依次插入通道 1 到 3 的回放
     */
    public void playbackInsert(RecordCallback callback) {
        // The three insert commands are sent one after another without waiting for replies. The
        // callback therefore gets one onPlaybackStart per channel, each true only if that insert
        // returned "ok".
        for (int i = 1; i <= 3; i++) {
            new CmdPlayback(playbackParam.cmdManager).playbackInsert(playbackParam.did, i, new CmdCallback() {
                @Override
                public boolean onSuccess(String xml, Intent intent) {
                    if (callback != null) {
                        if (intent != null) {
                            String result = intent.getStringExtra("result");
                            callback.onPlaybackStart(3265, "ok".equals(result));
                        } else {
                            callback.onPlaybackStart(3265, false);
                        }
                    }
                    return false;
                }
            });
        }
    }


    /**
     * 远端回放结束
     */
    @Override
    public void playbackStop() {
        if (isNotInit(null)) return;
        // The flag is set before teardown so a playbackStart arriving meanwhile is refused.
        isSDStopped = true;
        // A local recording still running is ended through openRecord(false) before the streams go
        // away.
        if (playbackParam.isRecording) {
            openRecord(false);
        }
        // 去除插入监控通道
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 3);
        // Channels are removed in the reverse of their insertion order, and channel 0 is closed
        // last.
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 2);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().playbackClose(playbackParam.did, 0);
        // Each monitor's drawn bitmap is cleared so no stale playback frame stays on screen.
        for (Monitor monitor : playbackParam.monitorList) {
            monitor.clearDrawByBitmap();
        }
    }


    /**
     * 远端存储设备异常
     */
    @Override
    protected void showSDCardTips(RecordCallback callback) {
        // The in-use state takes priority over everything the disk list says.
        if (inUse) {
            callbackShowSdCardTips(callback, 2997);
            return;
        }
        // Only the first disk entry is consulted: "nodisk" gives 2994, an exception state gives
        // 2995, and anything else, or an empty or null list, gives 2993.
        if (mList != null && !mList.isEmpty()) {
            String DiskStorageAttribute = mList.get(0).DiskStorageAttribute;
            if ("nodisk".equals(DiskStorageAttribute)) {
                callbackShowSdCardTips(callback, 2994);
            } else if (isSDException(DiskStorageAttribute)) {
                callbackShowSdCardTips(callback, 2995);
            } else if (isSDException(DiskStorageAttribute)) {
                callbackShowSdCardTips(callback, 2995);
            } else {
                callbackShowSdCardTips(callback, 2993);
            }
        } else {
            callbackShowSdCardTips(callback, 2993);
        }
    }
}
