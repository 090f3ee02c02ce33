/*
 * SD card playback for triocular AOV devices. It queries one day's records, turns them into
 * RemoteFile spans for the callback, and starts, stops or pauses playback. It shares state with
 * its parent through playbackParam and the fields isSDStopped, inUse and mList. A day query clears
 * isSDStopped, so after playbackStop, playbackStart is refused until getRecordInfoByDay runs
 * again. When a query returns null, fails or times out, the code falls back to getDisk.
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

public class AOVTriocularSdCardRecordController extends SdCardRecordController {
    @Override
    public void getRecordInfoByDay(RecordCallback callback) {
        // Without parameters, the callback gets ERROR_IS_NULL and no command is sent.
        if (isNotInit(callback)) return;
        // Clears the stop flag set by playbackStop, so a following playbackStart is allowed.
        isSDStopped = false;
        // The query date comes from playbackParam.startTime and is split into year, month and day
        // strings.
        String year = TimeUtils.getCurSdcardRecordYear(playbackParam.startTime) + "";
        String month = TimeUtils.getCurSdcardRecordMonth(playbackParam.startTime) + "";
        String day = TimeUtils.getCurSdcardRecordDay(playbackParam.startTime) + "";
        CmdPlayback cmdPlayback = new CmdPlayback(playbackParam.cmdManager);
        cmdPlayback.getRecordInfoByDay(playbackParam.did, playbackParam.channel, playbackParam.deviceInfo.getChannelSize(),
                playbackParam.recordType, year, month, day, new PlaybackQueryDayCallback(playbackParam.cmdHandler) {
                    @Override
                    public void onSuccess(final List<RecordListVO> recordList) {
                        super.onSuccess(recordList);
                        // A null or empty list ends the SD list query for the UI. An empty list
                        // still goes on below and delivers an empty RemoteFile list, while null
                        // goes to getDisk instead.
                        if (callback != null && (recordList == null || recordList.size() == 0)) {
                            callback.onQuerySDListOver();
                        }
                        if (recordList != null) {
                            // Entries are first filtered with a value of 10 for AOV devices and 3
                            // otherwise. The start and end time of each remaining entry are then
                            // converted to milliseconds.
                            List<RecordListVO> list = PlaybackTimeUtils.remove4SecondsIntervalSdCard(recordList, (playbackParam != null && DeviceUtils.isAOV(playbackParam.deviceInfo)) ? 10 : 3);
                            List<RemoteFile> remoteFileList = new ArrayList<>();
                            for (RecordListVO recordVO : list) {
                                RemoteFile remoteFile = new RemoteFile(TimeUtils.formatP6SToMills(recordVO.getStart_time()), TimeUtils.formatP6SToMills(recordVO.getEnd_time()), recordVO.getType());
                                remoteFileList.add(remoteFile);
                            }
                            if (callback != null) {
                                callback.onRecordListRemoteFile(RecordCallback.TYPE_SDCARD, remoteFileList);
                            }
                        } else {
                            getDisk(callback);
                        }
                    }

                    @Override
                    public void onFail(String attr) {
                        super.onFail(attr);
                        if (callback != null) {
                            callback.onQuerySDListOver();
                        }
                        // Only this one failure string sets inUse. The flag is raised just for the
                        // showSDCardTips call and cleared again, so later tips go back to checking
                        // the disk list.
                        if ("-1859583996".equals(attr)) {// 录像正在使用中
                            inUse = true;
                            showSDCardTips(callback);
                            inUse = false;
                        } else {
                            getDisk(callback);
                        }
                    }

                    @Override
                    protected void onTimeOut() {
                        // A timeout goes straight to getDisk; unlike onFail, it does not call
                        // onQuerySDListOver.
                        super.onTimeOut();
                        getDisk(callback);
                    }
                });
    }

    @Override
    public boolean playbackStart(RecordCallback callback) {
        if (isNotInit(callback)) return false;
        // After playbackStop, the start is refused until a new day query clears isSDStopped.
        if (isSDStopped) return false;
        // Playback starts at the later of the record start and the requested start: with
        // startRecordTime 1000 and startTime 800, it starts at 1000. It always ends at
        // endRecordTime.
        String startTime = TimeUtils.formatP6SToString(playbackParam.startRecordTime > playbackParam.startTime ? playbackParam.startRecordTime : playbackParam.startTime);
        String endTime = TimeUtils.formatP6SToString(playbackParam.endRecordTime);
        CmdPlayback cmdPlayback = new CmdPlayback(playbackParam.cmdManager);
        // Channel 0 is sent here, not playbackParam.channel as in the day query.
        cmdPlayback.playbackStart(playbackParam.did, 0, playbackParam.deviceInfo.getChannelSize(),
                playbackParam.recordType, startTime, endTime, playbackParam.streamType, new CmdCallback() {
                    @Override
                    public boolean onSuccess(String responseString, Intent intent) {
                        // Only a result extra equal to ok counts as success; a missing intent or
                        // any other value reports false.
                        if (callback != null) {
                            if (intent != null) {
                                String ret = intent.getStringExtra("result");
                                if ("ok".equals(ret)) {
                                    callback.onPlaybackStart(RecordCallback.TYPE_SDCARD,true);
                                } else {
                                    callback.onPlaybackStart(RecordCallback.TYPE_SDCARD, false);
                                }
                            } else {
                                callback.onPlaybackStart(RecordCallback.TYPE_SDCARD, false);
                            }
                        }
                        return true;
                    }
                });
        //关闭主通道声音
        if (playbackParam.isDefaultBackVoice) DevicesManage.getInstance().playAudioClose(playbackParam.did ,Integer.toString(playbackParam.channel),false);
        return true;
    }

    @Override
    public void playbackStop() {
        if (isNotInit(null)) return;
        // Playback is marked stopped before it is closed, so a later playbackStart is refused. Any
        // active recording is ended first.
        isSDStopped = true;
        if (playbackParam.isRecording){
            openRecord(false);
        }
        DevicesManage.getInstance().playbackClose(playbackParam.did, 0);
        for(Monitor mor : playbackParam.monitorList){
        }
    }

    /**
     * Ends any recording first, then removes and closes playback on the device. isSDStopped is
     * left unchanged, so playbackStart still works afterwards.
     */
    public void onPause() {
        if (isNotInit(null)) return;
        if (playbackParam.isRecording) openRecord(false);
        DevicesManage.getInstance().playbackRemove(playbackParam.did, 1);
        DevicesManage.getInstance().playbackClose(playbackParam.did, 0);
    }

    @Override
    protected void showSDCardTips(RecordCallback callback) {
        // The tip is chosen in this order: the in-use flag, then missing disk data, then the
        // storage attribute of the first disk entry. A normal card falls back to TYPE_NO_RECORD.
        if(inUse){
            callbackShowSdCardTips(callback,RecordCallback.TYPE_RECORD_IN_USE);
        }else if(mList == null || mList.isEmpty()) {
            callbackShowSdCardTips(callback,RecordCallback.TYPE_NO_RECORD);
        }else {
            String DiskStorageAttribute = mList.get(0).DiskStorageAttribute;
            if ("nodisk".equals(DiskStorageAttribute)) {// sd卡未插入
                callbackShowSdCardTips(callback,RecordCallback.TYPE_INSERT_SDCARD);
            } else if (isSDException(DiskStorageAttribute)) {// 异常的SD卡
                callbackShowSdCardTips(callback,RecordCallback.TYPE_SDCARD_EXCEPTION);
            } else if (isSDException(DiskStorageAttribute)) {
                callbackShowSdCardTips(callback,RecordCallback.TYPE_SDCARD_EXCEPTION);
            } else {//SD卡正常
                callbackShowSdCardTips(callback,RecordCallback.TYPE_NO_RECORD);
            }
        }
    }
}
