/*
 * Drives SD-card playback across all channels of a device, extending the single-card controller.
 * getRecordInfoByDay asks CmdPlayback for one day's recordings and filters the segments. It merges
 * them into RemoteFile spans and falls back to the disk query or an SD-card tip when no list comes
 * back. playbackStart and reopenSDWhenLimit send one start command covering every channel index.
 * On an "ok" reply with several channels and monitors, they follow up with playbackInsert. The
 * shared isSDStopped flag is set by playbackStop and releaseSDWhenLimit and cleared only by the
 * day query, so playbackStart is refused after a stop until the list is queried again.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.content.Intent;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.cmd.record.PlaybackQueryDayCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DualSdCardRecordController extends SdCardRecordController {


    @Override
    public void getRecordInfoByDay(RecordCallback callback) {
        if (isNotInit(callback)) return;
        // Clearing isSDStopped here is what allows playbackStart to run again after a stop; the
        // query date comes from playbackParam.startTime split into year, month and day strings.
        isSDStopped = false;
        String year = String.valueOf(TimeUtils.getCurSdcardRecordYear(playbackParam.startTime));
        String month = String.valueOf(TimeUtils.getCurSdcardRecordMonth(playbackParam.startTime));
        String day = String.valueOf(TimeUtils.getCurSdcardRecordDay(playbackParam.startTime));
        CmdPlayback cmdPlayback = new CmdPlayback(playbackParam.cmdManager);
        cmdPlayback.getRecordInfoByDay(playbackParam.did, playbackParam.channel, playbackParam.deviceInfo.getChannelSize(), playbackParam.recordType, year,
                month, day, new PlaybackQueryDayCallback(playbackParam.cmdHandler, 20000L) {
                    @Override
                    public void onSuccess(List<RecordListVO> list) {
                        super.onSuccess(list);
                        // Null and empty lists both end the list query for the caller, but only
                        // null goes on to getDisk; an empty list still delivers an empty
                        // RemoteFile list below.
                        if (callback != null && (list == null || list.size() == 0)) {
                            callback.onQuerySDListOver();
                        }
                        if (list != null) {
                            // Value handed to remove4SecondsIntervalSdCard: 3 by default, 10 when
                            // the device is AOV.
                            int size = 3;
                            if (playbackParam != null && DeviceUtils.isAOV(playbackParam.deviceInfo)) {
                                size = 10;//aov去掉10s的数据
                            }
                            List<RecordListVO> validList = new ArrayList<>();
                            // Segments whose start is not strictly before their end are dropped
                            // before merging; a segment starting and ending at the same timestamp
                            // is skipped.
                            for (RecordListVO item : list) {
                                if (TimeUtils.formatP6SToMills(item.getStart_time()) < TimeUtils.formatP6SToMills(item.getEnd_time())) {
                                    validList.add(item);
                                }
                            }
                            List<RecordListVO> list1 = PlaybackTimeUtils.remove4SecondsIntervalSdCard(validList, size);
                            List<RemoteFile> listRemoteFile = new ArrayList<RemoteFile>();
                            // Each surviving record becomes a RemoteFile with start and end
                            // converted to milliseconds by formatP6SToMills, keeping its record
                            // type.
                            for (RecordListVO record : list1) {
                                listRemoteFile.add(new RemoteFile(TimeUtils.formatP6SToMills(record.getStart_time()), TimeUtils.formatP6SToMills(record.getEnd_time()), record.getType()));
                            }
                            if (callback != null) {
                                callback.onRecordListRemoteFile(3265, listRemoteFile);
                            }
                        } else {
                            getDisk(callback);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        super.onFail(result);
                        // Any failure ends the list query first, before the tip or the disk query
                        // below.
                        if (callback != null) {
                            callback.onQuerySDListOver();
                        }
                        // For this one result string, inUse is held true only for the
                        // showSDCardTips call so that it takes its first branch, then reset; every
                        // other failure queries the disk instead.
                        if ("-1859583996".equals(result)) {
                            inUse = true;
                            showSDCardTips(callback);
                            inUse = false;
                        } else {
                            getDisk(callback);
                        }
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        callbackTimeout(callback);
                    }
                });
    }

    @Override
    public boolean playbackStart(RecordCallback callback) {
        // Returns false without sending anything when not initialised or after a stop; true only
        // means the command was sent, and the outcome arrives later through onPlaybackStart.
        if (isNotInit(callback)) return false;
        if (isSDStopped) return false;
        CmdPlayback cmdPlayback = new CmdPlayback(playbackParam.cmdManager);
        // Playback starts at the later of startRecordTime and startTime and ends at endRecordTime;
        // if startTime falls before the first recording, the recording's start is used.
        String str1 = TimeUtils.formatP6SToString((playbackParam.startRecordTime > playbackParam.startTime) ? playbackParam.startRecordTime : playbackParam.startTime);
        String str2 = TimeUtils.formatP6SToString(playbackParam.endRecordTime);
        cmdPlayback.playbackStart(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.getChannelSize(), playbackParam.recordType,
                str1, str2, new CmdCallback(playbackParam.cmdHandler, 15000L) {
                    @Override
                    public boolean onSuccess(String xml, Intent data) {
                        if (callback != null) {
                            if (data != null) {
                                String result = data.getStringExtra("result");
                                // Only an "ok" result reports success; a missing intent or any
                                // other result reports false, and nothing is reported when
                                // callback is null.
                                if ("ok".equals(result)) {
                                    callback.onPlaybackStart(3265, true);
                                    // The insert step is sent only when both the device and the
                                    // monitor list have more than one entry.
                                    if (playbackParam.deviceInfo.channelSize > 1 && playbackParam.monitorList.size() > 1) {
                                        playbackInsert(callback);
                                    }
                                } else {
                                    callback.onPlaybackStart(3265, false);
                                }
                            } else {
                                callback.onPlaybackStart(3265, false);
                            }
                        }
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        callbackTimeout(callback);
                    }
                });
        // Runs as soon as the command is queued, not after its reply: with isDefaultBackVoice set,
        // audio is closed on playbackParam.channel.
        if (playbackParam.isDefaultBackVoice) {
            DevicesManage.getInstance().playAudioClose(playbackParam.did, Integer.toString(playbackParam.channel), false);
        }
        return true;
    }

    public void playbackInsert(RecordCallback callback) {
        CmdPlayback cmdPlayback = new CmdPlayback(playbackParam.cmdManager);
        // Uses the same second argument, 1, that the stop paths pass to playbackRemove.
        cmdPlayback.playbackInsert(playbackParam.did, 1, new CmdCallback(playbackParam.cmdHandler, 15000L) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                callbackTimeout(callback);
            }

            @Override
            public boolean onSuccess(String xml, Intent data) {
                return false;
            }
        });
        // Requested straight after sending the insert command, without waiting for its reply.
        getNetCardInfo(callback);
    }

    @Override
    public void playbackStop() {
        if (isNotInit(null)) return;
        // Setting isSDStopped blocks later playbackStart calls; a running local recording is ended
        // before the streams are removed and stopped on every channel index.
        isSDStopped = true;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);

        for (Monitor monitor : playbackParam.monitorList) {
        }
    }

    @Override
    public void releaseSDWhenLimit() {
        if (isNotInit(null)) return;
        // Same teardown as playbackStop, including setting isSDStopped; reopenSDWhenLimit is the
        // way back.
        isSDStopped = true;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);
    }

    @Override
    public void reopenSDWhenLimit(RecordCallback callback) {
        // Skips the init and isSDStopped checks so it works after releaseSDWhenLimit; the time
        // range matches playbackStart, but a non-ok result also shows the SD-card tip, and back
        // voice is not touched.
        CmdPlayback cmdPlayback = new CmdPlayback(playbackParam.cmdManager);
        String str1 = TimeUtils.formatP6SToString((playbackParam.startRecordTime > playbackParam.startTime) ? playbackParam.startRecordTime : playbackParam.startTime);
        String str2 = TimeUtils.formatP6SToString(playbackParam.endRecordTime);
        cmdPlayback.playbackStart(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.getChannelSize(), playbackParam.recordType,
                str1, str2, new CmdCallback(playbackParam.cmdHandler, 15000L) {
                    @Override
                    public boolean onSuccess(String xml, Intent data) {
                        if (callback != null) {
                            if (data != null) {
                                String result = data.getStringExtra("result");
                                if ("ok".equals(result)) {
                                    callback.onPlaybackStart(3265, true);
                                    if (playbackParam.deviceInfo.channelSize > 1 && playbackParam.monitorList.size() > 1) {
                                        playbackInsert(callback);
                                    }
                                } else {
                                    callback.onPlaybackStart(3265, false);
                                    showSDCardTips(callback);
                                }
                            } else {
                                callback.onPlaybackStart(3265, false);
                            }
                        }
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        callbackTimeout(callback);
                    }
                });
    }

    /**
     * 页面暂停时停止播放、录像
     */
    public void onPause() {
        // Unlike playbackStop, isSDStopped stays unchanged, so playbackStart can run again on
        // resume without a new day query.
        if (isNotInit(null)) return;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().tfMultiPlaybackStop(playbackParam.did, getBackChannelArray(), playbackParam.deviceInfo.channelSize);
    }

    /**
     * sd卡异常
     */
    @Override
    protected void showSDCardTips(RecordCallback callback) {
        // inUse wins over disk state. Otherwise the first entry of mList decides: "nodisk" gives
        // 2994, an attribute accepted by isSDException gives 2995. A null or empty mList or any
        // other attribute gives 2993.
        if (inUse) {
            callbackShowSdCardTips(callback, 2997);
            return;
        }
        if (mList != null && !mList.isEmpty()) {
            String DiskStorageAttribute = mList.get(0).DiskStorageAttribute;
            if ("nodisk".equals(DiskStorageAttribute)) {
                callbackShowSdCardTips(callback, 2994);
                return;
            } else if (isSDException(DiskStorageAttribute)) {
                callbackShowSdCardTips(callback, 2995);
                return;
            } else if (isSDException(DiskStorageAttribute)) {
                callbackShowSdCardTips(callback, 2995);
                return;
            }
        }
        callbackShowSdCardTips(callback, 2993);
    }

    protected int[] getBackChannelArray() {
        // Channel indices 0 to channelSize-1: a two-channel device gives {0, 1}, and a size of 0
        // gives an empty array.
        int deviceChannelCount = playbackParam.deviceInfo.channelSize;
        int[] backChannelArray = new int[deviceChannelCount];
        for (int i = 0; i < deviceChannelCount; i++) {
            backChannelArray[i] = i;
        }
        return backChannelArray;
    }

}
