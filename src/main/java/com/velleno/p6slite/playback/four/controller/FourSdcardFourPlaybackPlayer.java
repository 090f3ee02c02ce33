/*
 * Drives SD-card playback for one channel tile of a multi-channel player: it queries recordings by
 * day and month, starts, seeks, pauses and stops playback through the device SDK, and explains to
 * the user why nothing can be played. The day query feeds filtered time segments to the shared
 * RecordCallback. When it finds no segments or fails, it falls into a diagnostic chain: getDisk
 * fetches the disk list, then showSDCardTips checks it and may read the device capabilities to
 * pick a record-schedule query. The result is a single no-data message. The fields mList, inUse
 * and isNetCardGet hold the state kept between these asynchronous callbacks.
 */
package com.velleno.p6slite.playback.four.controller;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.cmd.p2p.CmdNet;
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.obsreturn.OBS_PREFIX;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.playback.callback.RecordCallback;
import com.velleno.p6slite.utils.DeviceUtils;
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
import java.util.Set;

/**
 * 四路 sdcard 回放 四画面
 */
public class FourSdcardFourPlaybackPlayer extends BaseFourPlaybackPlayer {

    /**
     * Disk list parsed from the getDisk reply and cached for the life of the instance; once
     * non-empty, later getDisk calls reuse it instead of asking the device again.
     */
    protected List<DISK> mList;
    /**
     * Read by showSDCardTips, where it outranks every other check; onFail sets it only around one
     * synchronous showSDCardTips call, so it is false at all other times.
     */
    protected boolean inUse = false;
    /**
     * Set before the network-card request is sent and never cleared here, so the 4G lookup runs at
     * most once per instance, even if the first request gets no reply.
     */
    private boolean isNetCardGet = false;

    public FourSdcardFourPlaybackPlayer(View root, Monitor monitor, CmdManager cmdManager, Handler cmdHandler, String did, int mChannel) {
        super(root, monitor, cmdManager, cmdHandler, did, mChannel);
    }

    @Override
    public void getRecordInfoByDay(long startTime, final long endTime, int mode) {
        String year = TimeUtils.getCurSdcardRecordYear(startTime)+"";
        String month = TimeUtils.getCurSdcardRecordMonth(startTime)+"";
        String day = TimeUtils.getCurSdcardRecordDay(startTime)+"";
        DevicesManage.getInstance().getRecordInfoByDay(mDid, 0, mDeviceInfo.getChannelSize(), getStreamRecordType(mode), year, month, day, new DevRetCallback.GetRecordInfoByDayListener() {
            @Override
            public void onSuccess(List<RecordListVO> list) {
                // onQuerySDListOver is sent only when nothing usable came back; a non-empty list
                // goes straight to onRecordList instead.
                if (callback != null && (list == null || list.size() == 0)) {
                    callback.onQuerySDListOver();
                }
                if (list != null && list.size() > 0) {
                    // The gap threshold given to the segment filter is 10 for AOV devices and 3
                    // otherwise.
                    int min = DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3;
                    List<RecordListVO> newList = PlaybackTimeUtils.remove4SecondsIntervalSdCard(list, min);
                    List<TimeValue> timeLists = TimeLineUtils.getTimeValueListBySdcard(newList, startTime, endTime);
                    hideNoData();
                    if (callback != null) {
                        callback.onRecordList(timeLists);
                    }
                } else {
                    // No recordings on that day, so start the disk and schedule diagnosis that
                    // picks the message to show; onRecordList(null) then clears the timeline.
                    getDisk();
                    if (callback != null) {
                        callback.onRecordList(null);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if (callback != null)
                    callback.onQuerySDListOver();
                // This one error string means the SD card is held elsewhere: inUse is raised just
                // for the showSDCardTips call, so the other-user message wins over disk state. Any
                // other error runs the full disk diagnosis.
                if ("-1859583996".equals(error)) {
                    inUse = true;
                    showSDCardTips();
                    inUse = false;
                } else {
                    getDisk();
                }
            }
        });
    }

    @Override
    public void getRecordInfoByMonth(final int year, final int month) {
        new CmdPlayback(mCmdManager).getRecordInfoByMonth(mDid, mChannel, mDeviceInfo.getChannelSize(), year, month, new CmdCallback() {
            @Override
            public boolean onSuccess(String cmd, Intent intent) {
                if ("ok".equals(intent.getStringExtra("result"))) {
                    String queryResult = intent.getStringExtra("queryResult");
                    if (queryResult == null) {
                        showToast(mContext.getString(R.string.no_record_history));
                        return true;
                    }

                    // queryResult holds one character per day of the month, and position i stands
                    // for day i + 1. For example, "0110" yields days 2 and 3. Only the character
                    // "1" marks a day that has recordings.
                    int days = queryResult.length();

                    List<Integer> list = new ArrayList<>();
                    String day;
                    for (int i = 0; i < days; i++) {
                        day = queryResult.substring(i, i + 1);
                        if ("1".equals(day)) {
                            list.add(i + 1);
                        }
                    }
                    if (callback != null) {
                        callback.updateCalendar(year, month, list);
                    }
                } else {
                    showToast(mContext.getString(R.string.no_record_history));
                }
                return true;
            }
        });
    }

    @Override
    public void startPlayback(long startalltime, long stopalltime, long star) {
        monitor.setDID(mDid);
        monitor.setMchannel(mChannel);
        DevicesManage.getInstance().regAVListener(mDid, mChannel, monitor);

        String stime;
        String etime;
        // The start time is the later of the requested position and the range start. For example,
        // a range start of 100 and a star of 150 start playback at 150. The end is always the
        // range end.
        if (star > startalltime) {
            stime = TimeUtils.formatP6SToString(star);
        } else {
            stime = TimeUtils.formatP6SToString(startalltime);
        }
        etime = TimeUtils.formatP6SToString(stopalltime);
        new CmdPlayback(mCmdManager).playbackStart(mDid, mChannel, mDeviceInfo.getChannelSize(), null, stime, etime, null, new CmdCallback() {
            @Override
            public boolean onSuccess(String cmd, Intent intent) {
                setIsPlaying(true);
                if (callback != null) {
                    callback.startPlaying(false);
                    if (intent != null) {
                        String result = intent.getStringExtra("result");
                        showPlayerImage("ok".equals(result));
                        // Only channel 0 asks for network-card info after a successful start, so a
                        // four-tile view issues one request rather than four.
                        if ("ok".equals(result) && mChannel == 0) {
                            // 获取4g信息
                            getNetCardInfo(callback);
                        }
                    } else {
                        showPlayerImage(false);
                    }
                }
                return false;
            }
        });
    }

    public void getNetCardInfo(final RecordCallback callback) {
        // 避免重复获取4g信息
        if (isNetCardGet || mDeviceInfo.isLowPower) {
            return;
        }
        isNetCardGet = true;
        new CmdNet(mCmdManager).getNetCardInfo(mDeviceInfo.did, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String cmd, Intent intent) {
                String netcardType = intent.getStringExtra("netcardType");
                //只有插了4G卡才限制时长
                if (DeviceUtils.is4gNetCard(netcardType)) {
                    // A 4G limit is applied only when the card type is 4G and checkBestPreviewTime
                    // returns a positive value; zero or less means no limit.
                    int checkBestPreviewTime = OBS_PREFIX.checkBestPreviewTime(mDeviceInfo);
                    if (checkBestPreviewTime > 0 && callback != null) {
                        callback.init4gLimit(checkBestPreviewTime);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void seek(long secondTime) {
        // Single-channel devices are sent a playbackPause call with "false" before the seek
        // command.
        if (mDeviceInfo.getChannelSize() == 1) {
            DevicesManage.getInstance().playbackPause(mDid, "false");
        }
        String time = TimeUtils.formatP6SToString(secondTime);
        new CmdPlayback(mCmdManager).playbackSeek(mDid, time,  new CmdCallback() {
            @Override
            public boolean onSuccess(String cmd, Intent intent) {
                // The loading dialog is dismissed only on an "ok" result; on any other result it
                // stays open.
                if ("ok".equals(intent.getStringExtra("result"))) {
                    dismissDialog();
                }
                return true;
            }
        });
    }

    @Override
    public void insertPlayback() {
        monitor.setDID(mDid);
        monitor.setMchannel(mChannel);
        DevicesManage.getInstance().regAVListener(mDid, mChannel, monitor);
        new CmdPlayback(mCmdManager).playbackInsert(mDid, mChannel, new CmdCallback() {
            @Override
            public boolean onSuccess(String cmd, Intent intent) {
                // The dialog is dismissed only when both a callback and a reply intent are
                // present.
                if (callback != null && intent != null) {
                    intent.getStringExtra("result");
                    dismissDialog();
                }
                return false;
            }
        });
    }

    @Override
    public String getStreamRecordType(int mode) {
        // Mode 4095 sends no record-type filter (null) to the day query; every other mode asks for
        // "all".
        if (mode == 4095) {
            return null;
        }
        return "all";
    }

    @Override
    public void release(boolean stop) {
        DevicesManage.getInstance().unregAVListener(mDid, mChannel, monitor);
        if (stop) {
            monitor.clearDrawByBitmap();
        }
    }

    //关闭SDKAPI的回放
    @Override
    public void playbackClose(boolean stop) {
        DevicesManage.getInstance().playbackClose(mDid, mChannel);
        if (stop) {
            monitor.clearDrawByBitmap();
        }
    }

    //移除回放
    @Override
    public void playbackRemove(boolean stop) {
        DevicesManage.getInstance().playbackRemove(mDid, mChannel);
        if (stop) {
            monitor.clearDrawByBitmap();
        }
    }

    //暂停或播放
    @Override
    public void controlPlayPause(boolean isPaused) {
        // The local playing flag is updated before the pause command is sent, so the UI state
        // reflects the request rather than the device's reply.
        setIsPlaying(!isPaused);
        DevicesManage.getInstance().playbackPauseControl(mDid, isPaused);
    }

    //查看sdcard信息
    public void getDisk() {
        // A cached, non-empty disk list skips the network round trip and goes straight to showing
        // tips.
        if (mList != null && !mList.isEmpty()) {
            showSDCardTips();
            return;
        }
        // Every outcome of the disk query (status response, parsed result or timeout) ends in
        // showSDCardTips, so the user always gets a message. On status or timeout, mList keeps its
        // old value, which may be null.
        CmdSerialCallback mCmdSerialCallback = new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                showSDCardTips();
                return true;
            }

            @Override
            protected boolean onResult(final String xml, Intent intent) {
                // Overwrites the cache with the parsed list, which showSDCardTips then reads.
                mList = XmlUtils.parseDiskList(xml);
                showSDCardTips();
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                showSDCardTips();
            }
        };

        new CmdDisk(mCmdManager).getDisk(mDid, mCmdSerialCallback);
    }

    /**
     * Checks run in priority order and the first match returns: in use by another user, no disk
     * data, no disk, not an IPC device, then disk exception. Only a healthy disk on an IPC device
     * goes on to check the record schedule.
     */
    protected void showSDCardTips() {
        if (inUse) {
            showNoData(mContext.getResources().getString(R.string.error_other_user_used));
            return;
        }
        if (mList == null || mList.isEmpty()) {
            showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
            return;
        }
        // Only the first disk in the list is inspected.
        DISK mDisk = mList.get(0);
        final String attrStr = mDisk.DiskStorageAttribute;
        if ("nodisk".equals(attrStr)) {
            showNoData(mContext.getResources().getString(R.string.pls_insert_sd));
            return;
        } else if (!DeviceUtils.isIPC(mDeviceInfo)) {
            showNoData(mContext.getResources().getString(R.string.pls_insert_sd));
            return;
        } else if (isSDException(attrStr)) {
            showNoData(mContext.getResources().getString(R.string.playback_sd_exception));
            return;
        } else if (isSDException(attrStr)) {
            showNoData(mContext.getResources().getString(R.string.playback_sd_exception));
            return;
        }

        // 根据设备能力选择录像计划版本
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler,
                new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP devCap) {
                        if (devCap != null && devCap.RecordPlanV2) {
                            getRecordPlanV2();
                        } else {
                            getRecordPlan();
                        }
                    }
                });
    }

    protected void getRecordPlanV2() {
        new CmdSdcardRecord(mCmdManager).getRecordScheduleV2(mDid, 0, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                RecordScheduleV2 recordScheduleV2 = XmlUtils.parseRecordScheduleV2(xml);
                // An illegal V2 schedule shows the no-video message; a legal but disabled schedule
                // asks the user to check the recording settings.
                if (!recordScheduleV2.isLegal()) {
                    showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
                    return true;
                }
                if (!recordScheduleV2.isEnable()) {
                    showNoData(mContext.getResources().getString(R.string.pls_inspect_record_derail));
                } else {
                    showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responseStatus, Intent intent) {
                // A status response is still followed by the default handling in super after the
                // message is set.
                showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
                return super.onResponseStatus(responseStatus, intent);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    protected void getRecordPlan() {
        new CmdSdcardRecord(mCmdManager).getRecordSchedule(mDid, 0, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String cmd, Intent intent) {
                // Each map entry replaces the message shown by the previous one, so only the last
                // entry visited counts, and HashMap iteration order is not defined. A value equal
                // to the fixed pattern shows the check-recording-settings message; any other value
                // shows no-video. A non-ok result shows nothing.
                if ("ok".equals(intent.getStringExtra("result"))) {
                    final HashMap<String, String> scheduleMap = (HashMap<String, String>) intent.getSerializableExtra("schedule");
                    Set<Map.Entry<String, String>> entrySet = scheduleMap.entrySet();
                    Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
                    while (iter.hasNext()) {
                        final Map.Entry<String, String> entry = iter.next();
                        if (entry.getValue().equalsIgnoreCase("000000000000000000000000000000000000000000000000")) {
                            showNoData(mContext.getResources().getString(R.string.pls_inspect_record_derail));
                        } else {
                            showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
                        }
                    }
                }
                return false;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    /**
     * Matching is exact and case-sensitive against four disk-attribute strings. A null attribute
     * returns false.
     */
    protected boolean isSDException(String s) {
        if ("diskexception".equals(s)) {
            return true;
        } else if ("diskerror".equals(s)) {
            return true;
        } else if ("exceptionneedformat".equals(s)) {
            return true;
        } else if ("exceptionneedChangeDisk".equals(s)) {
            return true;
        }
        return false;
    }
}
