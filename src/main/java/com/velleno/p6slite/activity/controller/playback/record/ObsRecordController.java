/*
 * Drives cloud (OBS) playback for one device channel. It queries recorded segments for a day or a
 * month through ObsApi and turns them into timeline values and calendar days. It controls
 * playback, seeking, pausing, audio and local MP4 recording through the DevicesManage singleton.
 * Every method reads or writes the inherited playbackParam, so the parameters must be set before
 * use; the guarded methods return early through isNotInit. playbackStart registers the monitor
 * listeners that playbackStop later unregisters. When the day query returns no list, control
 * passes to getBuyInfo and then getDueInfo, which report a status code through showOpenOBS.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsPlayListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.PlaybackTimeUtils;
import com.velleno.p6slite.utils.TimeLineUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ObsRecordController extends BaseRecordController{

    /**
     * Requests records between playbackParam.startTime and endTime for channel "1", with the
     * stream type taken from playbackParam and all record types. The result arrives later in the
     * listener rather than as a return value.
     */
    public void getRecordInfoByDay(RecordCallback callback) {
        if (isNotInit(callback)) return;
        ObsApi.obsGetRecordInfoByDayWithType("" + TimeUtils.long2ObsString(playbackParam.startTime),
                "" + TimeUtils.long2ObsString(playbackParam.endTime),
                playbackParam.deviceInfo.deviceId, "1",
                playbackParam.getStreamRecordType(), "ALL",
                playbackParam.userId, new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> list) {
                // A null list does not count as a failure: control moves to the purchase check,
                // which always ends in a showOpenOBS code.
                if (list == null) {
                    getBuyInfo(callback);
                    return;
                }
                // Passes 10 as the interval argument for AOV devices and 3 for every other device.
                List<RecordListVO> recordList = PlaybackTimeUtils.remove4SecondsIntervalObs(list, playbackParam != null && DeviceUtils.isAOV(playbackParam.deviceInfo) ? 10 : 3);
                List<TimeValue> timeLineList = TimeLineUtils.getTimeValueListByObs(recordList, playbackParam.startTime, playbackParam.endTime);
                // Snaps the requested start point to a record in the filtered list through
                // getObsFileByTime; playbackStart later reads this value.
                playbackParam.startRecordTime = TimeLineUtils.getObsFileByTime(recordList, playbackParam.startRecordTime);
                if (callback != null) {
                    callback.onRecordList(3266, timeLineList);
                }

            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {}

            @Override
            public void getInfoByMonth(String s) {

            }
        });
    }

    /**
     * Asks for the month's record days in the phone's current time zone. The month is zero-padded,
     * so month 3 of year Y is sent as "Y-03".
     */
    public void searchRecordMonth(int year, int month, RecordCallback callback) {
        Calendar cal = Calendar.getInstance();
        String monthStr=String.format(Locale.ENGLISH,"%02d",month);
        TimeZone zone = cal.getTimeZone();
        ObsApi.obsGetRecordInfoByMonth(year+"-"+monthStr,zone.getID(),playbackParam.deviceInfo.deviceId, "1", null, "0", new ObsRetListener() {
            @Override
            public void retObsRecordList(List<RecordListVO> list) {

            }

            @Override
            public void retObsFile(OBS_FILE obs_file) {

            }

            @Override
            public void getInfoByMonth(String s) {
                // A null answer reports onFailed(2721) and leaves the calendar unchanged.
                if (s == null) {
                    if (callback != null) callback.onFailed(2721);
                    return;
                }
                // Character position i stands for day i+1, and only a "1" marks a day with
                // records; for example, "0110" yields days 2 and 3. The string's length sets how
                // many days are checked.
                int length = s.length();
                List<Integer> days = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    int day = i + 1;
                    String dayStr = s.substring(i, i + 1);
                    if ("1".equals(dayStr)) {
                        days.add(day);
                    }
                }
                if (callback != null) {
                    callback.updateCalendar(year, month, days);
                }
            }
        });
    }

    /**
     * Returns true as soon as the request is sent. The real start is reported later through
     * onPlaybackStart, or through showOpenOBS(3266) when no file is found.
     */
    public boolean playbackStart(RecordCallback callback) {
        if(isNotInit(callback)) return false;
        String startTime = "" + TimeUtils.long2ObsString(playbackParam.startTime);
        String endTime = "" + TimeUtils.long2ObsString(playbackParam.endTime);
        String startRecordTime = "" + TimeUtils.long2ObsString(playbackParam.startRecordTime);
        // The single monitor is bound to channel 1 before registration, because registration reads
        // the monitor's DID and channel.
        playbackParam.monitor.setDID(playbackParam.deviceInfo.deviceId);
        playbackParam.monitor.setMchannel(1);
        DevicesManage.getInstance().obsRegAVListener(playbackParam.monitor.getDID(), playbackParam.monitor.getMchannel(), playbackParam.monitor);
        // The iavListener is registered separately on channel 10000 of the same device.
        DevicesManage.getInstance().obsRegAVListener(playbackParam.monitor.getDID(), 10000, playbackParam.iavListener);
        // Reapplies the stored audio preference, so a new session starts with the last choice.
        openSound(playbackParam.isDefaultBackVoice);
        ObsApi.obsGetIFrameByTime(playbackParam.deviceInfo.deviceId, "1", "0",
                startRecordTime, startTime, endTime,
                playbackParam.userId, new ObsRetListener() {
                    @Override
                    public void retObsRecordList(List<RecordListVO> list) {

                    }

                    @Override
                    public void getInfoByMonth(String s) {

                    }

                    @Override
                    public void retObsFile(OBS_FILE obs_file) {
                        if (obs_file == null) {
                            if (callback != null) callback.showOpenOBS(3266);
                            return;
                        }
                        // The prepare key comes from the DID via DIDUtils.getDidMiddleNumber.
                        // Playback is started only when obsPlaybackPrepare returns 0; any other
                        // value leaves the callback silent.
                        String key = DIDUtils.getDidMiddleNumber(playbackParam.did);
                        LogUtils.e("liveview_", "key:" + key);
                        int i = DevicesManage.getInstance().obsPlaybackPrepare("1", key);
                        if (i == 0) {
                            DevicesManage.getInstance().obsPlaybackStart(playbackParam.deviceInfo.deviceId, "1", new ObsPlayListener() {
                                @Override
                                public void onPlay() {
                                    if (callback != null) {
                                        callback.onPlaybackStart(3266, true);
                                    }
                                }
                            });
                        }
                        LogUtils.e("live_", "start....");
                    }
                });
        return true;
    }

    /**
     * Stores the choice in playbackParam, so that playbackSeek and playbackPause can reapply it
     * later.
     */
    public void openSound(boolean is) {
        playbackParam.isDefaultBackVoice = is;
        DevicesManage.getInstance().obsIsAudioPlayEnable(is);
    }

    /**
     * Seeks by fetching the I-frame at the given time, inside the same start-to-end window that
     * playbackStart uses.
     */
    public void playbackSeek(long time, RecordCallback callback) {
        if (isNotInit(callback)) return;
        openSound(playbackParam.isDefaultBackVoice);
        String startTime = "" + TimeUtils.long2ObsString(playbackParam.startTime);
        String endTime = "" + TimeUtils.long2ObsString(playbackParam.endTime);
        String sTime = "" + TimeUtils.long2ObsString(time);
        ObsApi.obsGetIFrameByTime(playbackParam.deviceInfo.deviceId, "1", "0",
                sTime, startTime, endTime,
                playbackParam.userId, new ObsRetListener() {
                    @Override
                    public void retObsRecordList(List<RecordListVO> list) {

                    }

                    @Override
                    public void getInfoByMonth(String s) {

                    }

                    @Override
                    public void retObsFile(OBS_FILE obs_file) {
                        if (obs_file == null) {
                            // When no file exists at the target time, onPlaybackSeek(true) is
                            // still reported and the restart is skipped.
                            if (callback != null) callback.onPlaybackSeek(true);
                            return;
                        }
                        // Order: obsSeekPrepare, then prepare with the DID key, then
                        // obsSeekPlaybackStart only if prepare returned 0.
                        DevicesManage.getInstance().obsSeekPrepare();
                        String key = DIDUtils.getDidMiddleNumber(playbackParam.did);
                        LogUtils.e("liveview_", "key:" + key);
                        int i = DevicesManage.getInstance().obsPlaybackPrepare("1", key);
                        if (i == 0) {
                            DevicesManage.getInstance().obsSeekPlaybackStart();
                        }
                        // Completion is reported one second later on cmdHandler, whatever the
                        // prepare result was.
                        playbackParam.cmdHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) callback.onPlaybackSeek(true);
                            }
                        }, 1000);
                    }
                });
    }

    /**
     * Order: audio off and pause first, then any active recording is stopped with a toast, then
     * listeners are unregistered and playback is stopped, and finally the monitor's drawn frame is
     * cleared.
     */
    public void playbackStop() {
        DevicesManage.getInstance().obsIsAudioPlayEnable(false);
        DevicesManage.getInstance().obsPlaybackPause(playbackParam.deviceInfo.deviceId, "", false);
        if (playbackParam.isRecording) {
            DevicesManage.getInstance().obsStopRecord();
            showToast(R.string.stoprecord);
        }
        DevicesManage.getInstance().obsUnregAVListener();
        DevicesManage.getInstance().obsPlaybackStop(playbackParam.deviceInfo.deviceId, "1");
        playbackParam.monitor.clearDrawByBitmap();
    }

    /**
     * Going to the background mutes audio; otherwise isDefaultBackVoice is restored. The video
     * stream itself is not paused here.
     */
    public void playbackPause(boolean isBackGround) {
        DevicesManage.getInstance().obsIsAudioPlayEnable(!isBackGround ? playbackParam.isDefaultBackVoice : false);
    }

    /**
     * true starts an MP4 recording to a channel-1 path from MediaManager; false stops it. The
     * recording toast is shown in both cases, after the start or stop call.
     */
    public void openRecord(boolean is) {
        if (is) {
            String path = MediaManager.recordPrepareProtocol(playbackParam.mContext, playbackParam.did, 1, playbackParam.deviceInfo.getNickName());
            DevicesManage.getInstance().obsStartRecord(path, new OnMp4ConvertOver() {
                @Override
                public void onSuccess(String path) {
                    // Sharing runs on a new thread, so onSuccess returns without waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shareMp4ToSystem(path);
                        }
                    }).start();

                }

                @Override
                public void onFail() {
                    showToast(R.string.record_fail);
                }

                @Override
                public void onProgress(int i) {

                }
            });
        } else
            DevicesManage.getInstance().obsStopRecord();

        showRecordingToast(is);
    }

    /**
     * Passes isPlay straight to obsPlaybackPause with channel "1", while playbackStop passes "" as
     * the channel.
     */
    public void controlPlayPause(boolean isPlay) {
        DevicesManage.getInstance().obsPlaybackPause(playbackParam.deviceInfo.deviceId, "1", isPlay);
    }

    /**
     * A change of record type simply reloads the same day's records.
     */
    public void onRecordChange(RecordCallback callback) {
        getRecordInfoByDay(callback);
    }

    /**
     * A code of 1008 moves on to the due-date check; any other code shows 605.
     */
    public void getBuyInfo(RecordCallback callback) {
        if (isNotInit(callback)) return;
        ObsApi.getBuyInfo(playbackParam.userId, playbackParam.deviceInfo.deviceId, 1, new ObsBuyCallback() {
            @Override
            public void onResult(int code) {
                if (code == 1008) {
                    getDueInfo(callback);
                } else {
                    if (callback != null) callback.showOpenOBS(605);
                }
            }
        });
    }

    /**
     * result true with is true shows 2993; result true with is false shows 606; result false shows
     * 606.
     */
    private void getDueInfo(RecordCallback callback) {
        ObsApi.getDueInfo(playbackParam.deviceInfo.deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean result, boolean is) {
                if (result) {
                    if (!is) {
                        callback.showOpenOBS(606);
                    } else {
                        callback.showOpenOBS(2993);
                    }
                } else {
                    if (callback != null) callback.showOpenOBS(606);
                }
            }
        });
    }

}
