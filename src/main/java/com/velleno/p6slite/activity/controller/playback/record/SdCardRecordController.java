/*
 * Drives SD-card playback for one device channel through the shared playbackParam. It queries one
 * day's recordings and turns them into timeline values. When that list is empty or the query
 * fails, it reads the disk list and the record schedule to choose a numeric tip code for the
 * callback. Playback start, seek, pause, resume, stop, local MP4 recording, sound toggling and a
 * month calendar query are sent as commands whose replies arrive on CmdCallback subclasses and are
 * passed on to RecordCallback. State shared across calls is the cached disk list, a stop flag that
 * blocks playbackStart after playbackStop until the next day query, and a one-time flag for the
 * network card query.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.content.Intent;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.cmd.record.PlaybackQueryDayCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Several methods, such as searchRecordMonth, releaseSDWhenLimit, reopenSDWhenLimit,
 * getNetCardInfo and openSound, skip the isNotInit guard and use playbackParam directly.
 */
public class SdCardRecordController extends BaseRecordController {
    /**
     * Raised only around the synchronous showSDCardTips call in the onFail branch for error code
     * -1859583996, so that showSDCardTips reports tip 2997 instead of inspecting the disk list.
     */
    protected boolean inUse = false;
    /**
     * Disk list cached from the last disk query. checkHasSdcard and getDisk fill it, getDisk skips
     * the query while it has entries, and showSDCardTips reads only its first entry. Nothing in
     * this class clears it, so an old list is reused until a new query replaces it.
     */
    protected List<DISK> mList;
    /**
     * Set by playbackStop and cleared by getRecordInfoByDay; while it is set, playbackStart
     * returns false without sending anything.
     */
    protected boolean isSDStopped = false;

    /**
     * Limits the network card query to at most one request per controller; it is set before the
     * request and never reset here.
     */
    private boolean isNetCardGet = false;

    /**
     * Asks the device for one day's recordings. A non-empty list becomes timeline values. An empty
     * list, or a failure other than the two special error codes, leads to the disk check through
     * getDisk so the user gets a tip instead of an empty timeline.
     */
    @Override
    public void getRecordInfoByDay(RecordCallback callback) {
        if (isNotInit(callback)) {
            return;
        }
        // Re-arms playbackStart after an earlier playbackStop, before the query is even answered.
        isSDStopped = false;
        // Year, month and day all come from playbackParam.startTime and are passed to the command
        // as decimal strings.
        String sdcardRecordYear = TimeUtils.getCurSdcardRecordYear(playbackParam.startTime) + "";
        String sdcardRecordMonth = TimeUtils.getCurSdcardRecordMonth(playbackParam.startTime) + "";
        String sdcardRecordDay = TimeUtils.getCurSdcardRecordDay(playbackParam.startTime) + "";
        new CmdPlayback(playbackParam.cmdManager).getRecordInfoByDay(playbackParam.did, playbackParam.channel, playbackParam.deviceInfo.getChannelSize(), playbackParam.recordType, sdcardRecordYear, sdcardRecordMonth, sdcardRecordDay, new PlaybackQueryDayCallback(playbackParam.cmdHandler, 20000L) {
            @Override
            public void onSuccess(List<RecordListVO> list) {
                super.onSuccess(list);
                if (callback != null) {
                    // Only a null or empty list ends the SD list query in the success path; a
                    // non-empty list does not call onQuerySDListOver here.
                    if (list == null || list.size() == 0) {
                        callback.onQuerySDListOver();
                    }
                }
                if (list != null && !list.isEmpty()) {
                    // Filters the list with a threshold of 10 for AOV devices and 3 for others.
                    // The playbackParam null check only affects that choice, since the next line
                    // dereferences playbackParam anyway.
                    List<RecordListVO> recordListVOS = PlaybackTimeUtils
                            .remove4SecondsIntervalSdCard(list, playbackParam != null && DeviceUtils.isAOV(playbackParam.deviceInfo) ? 10 : 3);
                    List<TimeValue> list1 = TimeLineUtils.getTimeValueListBySdcard(recordListVOS, playbackParam.startTime, playbackParam.endTime);
                    if (callback != null) {
                        // The same 3265 id also goes with startRecord and onPlaybackStart results
                        // in this class.
                        callback.onRecordList(3265, list1);
                    }
                } else {
                    // No recordings for the day: read the disk state so showSDCardTips can explain
                    // why.
                    getDisk(callback);
                }
            }

            @Override
            public void onFail(String errorCode) {
                super.onFail(errorCode);
                // Every failure ends the SD list query first, whichever branch follows.
                if (callback != null) {
                    callback.onQuerySDListOver();
                }
                if ("-1859583996".equals(errorCode)) {
                    // While inUse is true, showSDCardTips reports 2997 and returns at once. That
                    // is why the flag can be cleared right after the call.
                    inUse = true;
                    showSDCardTips(callback);
                    inUse = false;
                } else if ("-1859583995".equals(errorCode)) {
                    if (callback != null) {
                        callback.showUpdateTipsDialog();
                    }
                } else {
                    // Any other error code falls back to the disk check, as an empty day does.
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

    /**
     * Sends a fresh disk query on each call and replaces the cache. No list, an empty list, or a
     * first disk marked nodisk calls showOpenOBS with the given cmdId. Any other first-disk state
     * starts recording with id 3265.
     */
    public void checkHasSdcard(int cmdId, final RecordCallback callback) {
        if (isNotInit(callback)) {
            return;
        }
        new CmdDisk(playbackParam.cmdManager).getDisk(playbackParam.did, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String xml, Intent intent) {
                mList = XmlUtils.parseDiskList(xml);
                if (mList == null || mList.isEmpty()) {
                    if (callback != null) {
                        callback.showOpenOBS(cmdId);
                    }
                } else {
                    String diskStorageAttr = mList.get(0).DiskStorageAttribute;
                    if ("nodisk".equals(diskStorageAttr)) {
                        if (callback != null) {
                            callback.showOpenOBS(cmdId);
                        }
                    }else{
                        if (callback != null) {
                            callback.startRecord(3265, true);
                        }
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
     * Uses the cached disk list when it has entries; otherwise it queries the device first. Every
     * path except a timeout ends in showSDCardTips.
     */
    public void getDisk(final RecordCallback callback) {
        if (isNotInit(callback)) {
            return;
        }
        if (mList == null || mList.isEmpty()) {
            new CmdDisk(playbackParam.cmdManager).getDisk(playbackParam.did, new
                    CmdSerialCallback(playbackParam.cmdHandler) {
                        @Override
                        protected void onTimeOut() {
                            super.onTimeOut();
                            callbackTimeout(callback);
                        }

                        @Override
                        protected boolean onResult(String xml, Intent intent) {
                            mList = XmlUtils.parseDiskList(xml);
                            showSDCardTips(callback);
                            return true;
                        }

                        @Override
                        protected boolean onResponseStatus(RESPONSESTATUS respstatus, Intent intent) {
                            showSDCardTips(callback);
                            return true;
                        }

                    });
        } else {
            showSDCardTips(callback);
        }
    }

    /**
     * Chooses one tip code from inUse and the first disk's DiskStorageAttribute: 2997 while inUse,
     * 2994 for nodisk, 2995 for an exception state on an IPC, a schedule check for a healthy IPC
     * disk, and 2993 for non-IPC devices or an empty list.
     */
    protected void showSDCardTips(final RecordCallback callback) {
        if (inUse) {
            callbackShowSdCardTips(callback, 2997);
            return;
        }
        if (mList != null && !mList.isEmpty()) {
            String diskStorageAttr = mList.get(0).DiskStorageAttribute;
            if ("nodisk".equals(diskStorageAttr)) {
                callbackShowSdCardTips(callback, 2994);
            } else if (DeviceUtils.isIPC(playbackParam.deviceInfo)) {// 非NVR
                if (isSDException(diskStorageAttr)) {
                    callbackShowSdCardTips(callback, 2995);
                } else if (isSDException(diskStorageAttr)) {
                    callbackShowSdCardTips(callback, 2995);
                } else {
                    //判断是否录像计划
                    if (playbackParam.devCap != null && playbackParam.devCap.RecordPlanV2) {// 检查是否有录像计划V2
                        getRecordPlanV2(callback);
                    } else {// 检查是否有录像计划
                        getRecordPlan(callback);
                    }
                }
            } else {
                callbackShowSdCardTips(callback, 2993);
            }
        } else {
            callbackShowSdCardTips(callback, 2993);
        }
    }

    /**
     * 录像计划V2
     */
    protected void getRecordPlanV2(final RecordCallback callback) {
        // Gives 2996 only when the V2 schedule parses as legal but is disabled. An illegal
        // schedule, an enabled one, or a status reply all give 2993.
        if (isNotInit(callback)) {
            return;
        }
        new CmdSdcardRecord(playbackParam.cmdManager).getRecordScheduleV2(playbackParam.did, playbackParam.channel, new CmdSerialCallback(playbackParam.cmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                RecordScheduleV2 recordSchedule = XmlUtils.parseRecordScheduleV2(xml);
                if (!recordSchedule.isLegal()) {
                    callbackShowSdCardTips(callback, 2993);
                    return true;
                }
                if (!recordSchedule.isEnable()) {
                    callbackShowSdCardTips(callback, 2996);
                } else {
                    callbackShowSdCardTips(callback, 2993);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                callbackTimeout(callback);
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS respstatus, Intent intent) {
                // Reports 2993 before the base class handles the status.
                callbackShowSdCardTips(callback, 2993);
                return super.onResponseStatus(respstatus, intent);
            }
        });
    }

    /**
     * Older schedule query, reading the schedule from the reply intent's extras rather than from
     * the parsed XML.
     */
    protected void getRecordPlan(final RecordCallback callback) {
        if (isNotInit(callback)) {
            return;
        }
        new CmdSdcardRecord(playbackParam.cmdManager).getRecordSchedule(playbackParam.did, playbackParam.channel, new CmdCallback(playbackParam.cmdHandler) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                callbackTimeout(callback);
            }

            @Override
            public boolean onSuccess(String xml, Intent intent) {
                // The callback gets nothing unless the reply's result extra is ok.
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("schedule");
                    // One tip per schedule entry, in HashMap iteration order, which is
                    // unspecified. An entry whose value equals the zeros-only literal gives 2996
                    // and any other value gives 2993, so a map with several entries calls the
                    // callback several times.
                    for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        String value = entry.getValue();
                        if (value.equalsIgnoreCase("000000000000000000000000000000000000000000000000")) {
                            callbackShowSdCardTips(callback, 2996);
                        } else {
                            callbackShowSdCardTips(callback, 2993);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * A change of record type or date just reruns the day query, which also clears isSDStopped.
     */
    @Override
    public void onRecordChange(RecordCallback callback) {
        getRecordInfoByDay(callback);
    }

    /**
     * Four exact, case-sensitive attribute strings count as a disk exception; any other value,
     * including null, returns false.
     */
    protected boolean isSDException(String diskStorageAttr) {
        if ("diskexception".equals(diskStorageAttr)) {
            return true;
        } else if ("diskerror".equals(diskStorageAttr)) {
            return true;
        } else if ("exceptionneedformat".equals(diskStorageAttr)) {
            return true;
        } else if ("exceptionneedChangeDisk".equals(diskStorageAttr)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true once the start command is sent, not when playback succeeds; the outcome arrives
     * later through onPlaybackStart. Returns false when not initialised or after playbackStop.
     */
    public boolean playbackStart(RecordCallback callback) {
        if (isNotInit(callback)) {
            return false;
        }
        if (isSDStopped) return false;
        // The monitor is bound to the device DID and channel first, because regAVListener reads
        // both back from the monitor.
        playbackParam.monitor.setDID(playbackParam.deviceInfo.getDid());
        playbackParam.monitor.setMchannel(playbackParam.channel);
        DevicesManage.getInstance().regAVListener(playbackParam.monitor.getDID(), playbackParam.monitor.getMchannel(), playbackParam.monitor);
        // A second listener, iavListener, is registered on channel number 10000 of the same
        // device; playbackStop removes both.
        DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
        // Playback begins at the later of startRecordTime and startTime and ends at endRecordTime.
        // For example, startTime 1000 and startRecordTime 1500 start at 1500.
        String playbackStartTime = TimeUtils.formatP6SToString(playbackParam.startRecordTime > playbackParam.startTime ? playbackParam.startRecordTime : playbackParam.startTime);
        String playbackEndTime = TimeUtils.formatP6SToString(playbackParam.endRecordTime);
        CmdCallback cmdCallback = new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                if (callback != null) {
                    if (intent != null) {
                        String result = intent.getStringExtra("result");
                        callback.onPlaybackStart(3265, "ok".equals(result));
                        // The network card query follows any start reply that carries an intent,
                        // whether or not result was ok, and only when a callback was given.
                        SdCardRecordController.this.getNetCardInfo(callback);
                    } else {
                        callback.onPlaybackStart(3265, false);
                    }
                }
                return false;
            }
        };
        new CmdPlayback(playbackParam.cmdManager).playbackStart(playbackParam.did, playbackParam.channel, playbackParam.deviceInfo.getChannelSize(), playbackParam.recordType, playbackStartTime, playbackEndTime, playbackParam.streamType, cmdCallback);
        // When sound should be on, audio for this channel is re-enabled. A false last argument to
        // playAudioClose un-mutes, as openSound shows.
        if (playbackParam.isDefaultBackVoice) {
            DevicesManage.getInstance().playAudioClose(playbackParam.did, Integer.toString(playbackParam.channel), false);
        }
        return true;
    }

    /**
     * 获取网卡信息
     */
    public void getNetCardInfo(final RecordCallback callback) {
        // Low-power devices are skipped without setting isNetCardGet, so a later call checks
        // again. For a 4G card, a positive limit from OBS_PREFIX.checkBestPreviewTime goes to
        // init4gLimit; zero or a negative value calls nothing.
        if (isNetCardGet) return;
        if (!playbackParam.deviceInfo.isLowPower) {
            isNetCardGet = true;
            new CmdNet(playbackParam.cmdManager).getNetCardInfo(playbackParam.did, new CmdCallback(playbackParam.cmdHandler) {
                @Override
                public boolean onSuccess(String xml, Intent intent) {
                    String netcardType = intent.getStringExtra("netcardType");
                    if (DeviceUtils.is4gNetCard(netcardType)) {
                        int limitTime = OBS_PREFIX.checkBestPreviewTime(playbackParam.deviceInfo);
                        if (limitTime > 0) {
                            if (callback != null) {
                                callback.init4gLimit(limitTime);
                            }
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Sets isSDStopped first so that a late playbackStart is refused. Then it stops any local
     * recording, closes playback and removes both listeners registered by playbackStart. The
     * monitor's drawing is cleared only for devices that are not low power.
     */
    public void playbackStop() {
        if (isNotInit(null)) return;
        isSDStopped = true;
        if (playbackParam.isRecording) {
            openRecord(false);
        }
        DevicesManage.getInstance().playbackClose(playbackParam.did, playbackParam.channel);
        DevicesManage.getInstance().unregAVListener(playbackParam.did, playbackParam.channel, playbackParam.monitor);
        DevicesManage.getInstance().unregAVListener(playbackParam.did, 10000, playbackParam.iavListener);
        if (!playbackParam.deviceInfo.isLowPower) {
            playbackParam.monitor.clearDrawByBitmap();
        }
    }

    /**
     * Closes the playback stream only. Listeners, isSDStopped and the monitor stay as they are, so
     * reopenSDWhenLimit can restart the same window.
     */
    public void releaseSDWhenLimit() {
        DevicesManage.getInstance().playbackClose(playbackParam.did, playbackParam.channel);
    }

    /**
     * Resends the start command with the same start and end rule as playbackStart. It skips the
     * init and stop checks, listener registration, the network card query and the audio step.
     */
    public void reopenSDWhenLimit(RecordCallback callback) {
        String playbackStartTime = TimeUtils.formatP6SToString(playbackParam.startRecordTime > playbackParam.startTime ? playbackParam.startRecordTime : playbackParam.startTime);
        String playbackEndTime = TimeUtils.formatP6SToString(playbackParam.endRecordTime);
        new CmdPlayback(playbackParam.cmdManager).playbackStart(playbackParam.did, playbackParam.channel, playbackParam.deviceInfo.getChannelSize(), playbackParam.recordType, playbackStartTime, playbackEndTime, playbackParam.streamType, new CmdCallback() {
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

    /**
     * Single-channel devices get playbackPause with "false" before the seek command. A timeout
     * shows a toast and reports false; a reply reports true only when its result is ok.
     */
    @Override
    public void playbackSeek(long seekTime, final RecordCallback callback) {
        if (isNotInit(null)) return;
        if (playbackParam.deviceInfo.getChannelSize() == 1) {
            DevicesManage.getInstance().playbackPause(playbackParam.did, "false");
        }
        String currentTime = TimeUtils.formatP6SToString(seekTime);
        new CmdPlayback(playbackParam.cmdManager).playbackSeek(playbackParam.did, currentTime, new CmdCallback(playbackParam.cmdHandler) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showToast(R.string.request_timeout);
                if (callback != null) {
                    callback.onPlaybackSeek(false);
                }
            }

            @Override
            public boolean onSuccess(String xml, Intent intent) {
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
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
        });
    }

    /**
     * Passing false stops recording, using multi-record for dual playback. Passing true prepares
     * temporary MP4 paths and starts recording. Both cases end with showRecordingToast, and
     * finished files are handed to shareMp4ToSystem on a new thread.
     */
    public void openRecord(boolean isLocalRecord) {
        if (!isLocalRecord) {
            if (playbackParam.isDualPlayback) {
                DevicesManage.getInstance().stopMultiRecord(playbackParam.did);
            } else {
                DevicesManage.getInstance().stopRecord(playbackParam.did);
            }
        } else {
            String mp4TmpFile = MediaManager.recordPrepareProtocol(playbackParam.mContext, playbackParam.did, playbackParam.monitor.getMchannel(), playbackParam.deviceInfo.getNickName());
            // The second path is for channel 1 and is used only by the dual-playback branch,
            // together with the monitor channel's path.
            String mp4TmpFile2 = MediaManager.recordPrepareProtocol(playbackParam.mContext, playbackParam.did, 1, playbackParam.deviceInfo.getNickName());
            if (playbackParam.isDualPlayback) {
                DevicesManage.getInstance().startMultiRecord(playbackParam.monitor.getDID(), "11", new String[]{mp4TmpFile, mp4TmpFile2}, new OnMp4ConvertOver() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFail() {
                        showToast(R.string.record_fail);
                    }

                    @Override
                    public void onSuccess(final String filePath) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                shareMp4ToSystem(filePath);
                            }
                        }).start();
                    }
                });
            } else {
                // Single playback records the monitor's channel into the first path, with
                // hasAudioAccess supplying the audio flag.
                DevicesManage.getInstance().startRecord(playbackParam.monitor.getDID(), playbackParam.monitor.getMchannel(), mp4TmpFile, playbackParam.hasAudioAccess(), new OnMp4ConvertOver() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFail() {
                        showToast(R.string.record_fail);
                    }

                    @Override
                    public void onSuccess(final String filePath) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                shareMp4ToSystem(filePath);
                            }
                        }).start();
                    }
                });
            }
        }
        showRecordingToast(isLocalRecord);
    }

    /**
     * Pauses playback and, when sound is on, mutes the channel; controlPlayReplay resumes and
     * un-mutes the same way.
     */
    public void controlPlayPause() {
        DevicesManage.getInstance().playbackPauseControl(playbackParam.did, true);
        if (playbackParam.isDefaultBackVoice)
            DevicesManage.getInstance().playAudioClose(playbackParam.did, Integer.toString(playbackParam.channel), true);
    }

    public void controlPlayReplay() {
        DevicesManage.getInstance().playbackPauseControl(playbackParam.did, false);
        if (playbackParam.isDefaultBackVoice)
            DevicesManage.getInstance().playAudioClose(playbackParam.did, Integer.toString(playbackParam.channel), false);
    }

    /**
     * No isNotInit guard here. The reply's queryResult holds one character per day. Each '1' at
     * index i marks day i+1, so "0110" gives days 2 and 3 for updateCalendar.
     */
    @Override
    public void searchRecordMonth(final int myYear, final int myMonth, final RecordCallback callback) {
        new CmdPlayback(playbackParam.cmdManager).getRecordInfoByMonth(playbackParam.did, playbackParam.channel, playbackParam.deviceInfo.getChannelSize(), myYear, myMonth, new CmdCallback() {
            @Override
            public boolean onSuccess(String xml, Intent intent) {
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    String queryResult = intent.getStringExtra("queryResult");
                    // A null queryResult with result ok is handled like a non-ok result: the
                    // no-record toast is shown and 2721 is reported.
                    if (queryResult == null) { // 此月份本来就没有录像
                        showToast(R.string.no_record_history);
                        if (callback != null) {
                            callback.onFailed(2721);
                        }
                        return true;
                    }
                    List<Integer> dateList = new ArrayList<Integer>();
                    for (int i = 0, len = queryResult.length(); i < len; i++) {
                        String date = queryResult.substring(i, i + 1);// 每次查询1天
                        if ("1".equals(date)) {
                            dateList.add(i + 1);
                        }
                    }
                    if (callback != null) {
                        callback.updateCalendar(myYear, myMonth, dateList);
                    }
                } else {
                    showToast(R.string.no_record_history);
                    if (callback != null) {
                        callback.onFailed(2721);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Stores the choice in isDefaultBackVoice, which playbackStart, controlPlayPause and
     * controlPlayReplay read later. The flag passed to playAudioClose is always the inverse of
     * isOpenSound.
     */
    @Override
    public void openSound(boolean isOpenSound) {
        playbackParam.isDefaultBackVoice = isOpenSound;
        if (isOpenSound) {
            showToast(R.string.opensound);
            DevicesManage.getInstance().playAudioClose(playbackParam.did, Integer.toString(playbackParam.channel), false);
        } else {
            showToast(R.string.closesound);
            DevicesManage.getInstance().playAudioClose(playbackParam.did, Integer.toString(playbackParam.channel), true);
        }
    }
}
