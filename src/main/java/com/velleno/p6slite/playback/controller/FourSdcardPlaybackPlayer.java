/*
 * Drives SD-card playback for one device channel: it asks the device for a day's recordings and
 * turns them into timeline values, then starts, seeks, pauses and closes playback through the
 * monitor registered as the AV listener. When a day has no recordings or the query fails, it walks
 * a chain of further queries (disk list, then device capability, then record schedule) to choose
 * which empty-state message to show. Results reach the screen through the shared callback field
 * and the showNoData/hideNoData helpers. The disk list mList is cached across calls, and inUse
 * only changes the message choice inside showSDCardTips.
 */
package com.velleno.p6slite.playback.controller;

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
import com.velleno.p6slite.cmd.record.CmdPlayback;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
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

public class FourSdcardPlaybackPlayer extends BasePlaybackPlayer {


    /**
     * Set true only around the showSDCardTips call in onFail, so that one call shows the
     * other-user text instead of walking the disk checks; it is false again once that call
     * returns.
     */
    protected boolean inUse = false;

    /**
     * Disk list parsed from the device reply; once it is non-empty it is reused, so later empty
     * days skip the disk query.
     */
    protected List<DISK> mList;

    public FourSdcardPlaybackPlayer(View mRootView, Monitor mMonitor, CmdManager mCmdManager, Handler mCmdHandler, String mDid, int mChannel) {
        super(mRootView, mMonitor, mCmdManager, mCmdHandler, mDid, mChannel);
    }

    /**
     * Queries the device for one calendar day's recordings across the device's channel count,
     * using the type string from getStreamRecordType. The start time is split into year, month and
     * day strings for the query.
     */
    @Override
    public void getRecordInfoByDay(long startTime, long hideDialog, int recordType) {
        String year = TimeUtils.getCurSdcardRecordYear(startTime) + "";
        String month = TimeUtils.getCurSdcardRecordMonth(startTime) + "";
        String day = TimeUtils.getCurSdcardRecordDay(startTime) + "";

        String types = getStreamRecordType(recordType);
        DevicesManage.getInstance().getRecordInfoByDay(mDid, 0, mDeviceInfo.getChannelSize(), types, year, month, day,
                new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(final List<RecordListVO> list) {
                        //查询SD列表结束回调
                        if (callback != null && (list == null || list.size() == 0)) {
                            // The query-finished notice fires only for a null or empty list; a
                            // non-empty list is announced through onRecordList instead.
                            callback.onQuerySDListOver();
                        }

                        if (list != null && list.size() > 0) {
                            // Close recordings are merged before conversion, with a spacing
                            // argument of 10 for AOV devices and 3 for others, and are then mapped
                            // onto the timeline relative to startTime.
                            List<TimeValue> listConvert = TimeLineUtils.getTimeValueListBySdcard(PlaybackTimeUtils.remove4SecondsIntervalSdCard(list, DeviceUtils.isAOV(mDeviceInfo) ? 10 : 3), startTime, hideDialog);
                            hideNoData();
                            if (callback != null) {
                                callback.onRecordList(listConvert);
                            }
                        } else {
                            // An empty day starts the disk check that picks the empty-state
                            // message, and the listener still gets a null list so it can clear its
                            // timeline.
                            getDisk();
                            if (callback != null) {
                                callback.onRecordList(null);
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        //查询SD列表结束回调
                        if (callback != null) {
                            // Unlike the success path, every failure sends the query-finished
                            // notice.
                            callback.onQuerySDListOver();
                        }

                        // Only this exact error string leads to the other-user message; any other
                        // failure text goes through the disk check, like an empty day.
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

    /**
     * Fills the calendar: queryResult holds one character per day, and each '1' at index i adds
     * day i+1. For example "0110" gives days 2 and 3. A result other than ok, or a missing string,
     * shows the no-history toast instead.
     */
    @Override
    public void getRecordInfoByMonth(int year, int month) {
        CmdPlayback cmdPlayback = new CmdPlayback(mCmdManager);
        cmdPlayback.getRecordInfoByMonth(mDid, mChannel, mDeviceInfo.getChannelSize(), year, month, new CmdCallback() {
            @Override
            public boolean onSuccess(String xmlStr, Intent intent) {
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    String date = intent.getStringExtra("queryResult");
                    if (date == null) {
                        showToast(mContext.getString(R.string.no_record_history));
                        return true;
                    }
                    int length = date.length();
                    String value;
                    List<Integer> monthList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        value = date.substring(i, i + 1);
                        if ("1".equals(value)) {
                            monthList.add(i + 1);
                        }
                    }
                    if (callback != null) {
                        callback.updateCalendar(year, month, monthList);
                    }
                } else {
                    showToast(mContext.getString(R.string.no_record_history));
                }
                return true;
            }
        });
    }

    /**
     * Registers the monitor for this device and channel before sending the start command. Playback
     * starts at the later of startTime and lastRecordTime: a start of 10:00 with a last record
     * time of 10:15 resumes at 10:15. The end stays endTime.
     */
    @Override
    public void startPlayback(long startTime, long endTime, long lastRecordTime) {
        monitor.setDID(mDid);
        monitor.setMchannel(mChannel);
        DevicesManage.getInstance().regAVListener(mDid, mChannel, monitor);
        String startTimeStr = TimeUtils.formatP6SToString(lastRecordTime > startTime ? lastRecordTime :
                startTime);
        String endTimeStr = TimeUtils.formatP6SToString(endTime);
        CmdPlayback cmdPlayback = new CmdPlayback(mCmdManager);
        cmdPlayback.playbackStart(mDid, mChannel, mDeviceInfo.getChannelSize(), null, startTimeStr, endTimeStr, null, new CmdCallback() {
            @Override
            public boolean onSuccess(String xmlStr, Intent intent) {
                // The playing flag is set on any reply. The player image reflects whether the
                // result extra equals ok, and a null intent counts as not ok.
                setIsPlaying(true);
                if (callback != null) {
                    callback.startPlaying(false);
                    if (intent != null) {
                        String result = intent.getStringExtra("result");
                        showPlayerImage("ok".equals(result));
                    } else {
                        showPlayerImage(false);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Seeking sends the new start time, and on a single-channel device it first calls
     * playbackPause with "false". The dialog is dismissed only when the result is ok.
     */
    @Override
    public void seek(long startTime) {
        if (mDeviceInfo.getChannelSize() == 1) {
            DevicesManage.getInstance().playbackPause(mDid, "false");
        }
        String startTimeStr = TimeUtils.formatP6SToString(startTime);
        new CmdPlayback(mCmdManager).playbackSeek(mDid, startTimeStr, new CmdCallback() {
            @Override
            public boolean onSuccess(String xmlStr, Intent intent) {
                //seek请求结束
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    dismissDialog();
                }
                return true;
            }
        });
    }

    /**
     * Re-registers the monitor as startPlayback does, then sends the insert command. The reply
     * dismisses the dialog only when a listener is set and the intent is present.
     */
    @Override
    public void insertPlayback() {
        monitor.setDID(mDid);
        monitor.setMchannel(mChannel);
        DevicesManage.getInstance().regAVListener(mDid, mChannel, monitor);
        new CmdPlayback(mCmdManager).playbackInsert(mDid, mChannel, new CmdCallback() {
            @Override
            public boolean onSuccess(String xmlStr, Intent intent) {
                if (callback != null) {
                    if (intent != null) {
                        String result = intent.getStringExtra("result");
                        dismissDialog();
                    }
                }
                return false;
            }
        });
    }

    /**
     * release unregisters the monitor and clears its drawing. playbackClose and playbackRemove
     * instead tell the device to close or remove playback, and they clear with the true flag.
     */
    @Override
    public void release() {
        DevicesManage.getInstance().unregAVListenerPlayBack(mDid, mChannel, monitor);
        monitor.clearDraw();
    }

    @Override
    public void playbackClose() {
        DevicesManage.getInstance().playbackClose(mDid, mChannel);
        monitor.clearDraw(true);
    }

    @Override
    public void playbackRemove() {
        DevicesManage.getInstance().playbackRemove(mDid, mChannel);
        monitor.clearDraw(true);
    }

    /**
     * The local playing flag is updated before the pause command is sent, so the UI state follows
     * the request rather than the device reply.
     */
    @Override
    public void controlPlayPause(boolean isPause) {
        setIsPlaying(!isPause);
        DevicesManage.getInstance().playbackPauseControl(mDid, isPause);
    }

    /**
     * Every path here ends in showSDCardTips. A cached non-empty list calls it at once; otherwise
     * the disk query calls it after parsing, on timeout, or on a response status.
     */
    public void getDisk() {
        if (mList == null || mList.isEmpty()) {
            CmdDisk cmdDisk = new CmdDisk(mCmdManager);
            cmdDisk.getDisk(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xmlStr, Intent intent) {
                    // The parsed list replaces the cache; if it comes back empty, the next call
                    // queries again.
                    mList = com.velleno.p6slite.utils.XmlUtils.parseDiskList(xmlStr);
                    showSDCardTips();
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    super.onTimeOut();
                    showSDCardTips();
                }

                @Override
                protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                    showSDCardTips();
                    return true;
                }
            });
        }else {
            showSDCardTips();
        }
    }

    /**
     * Picks the empty-state message from the first disk only. An inUse flag gives the other-user
     * text. A nodisk attribute, or any non-IPC device, asks for a card to be inserted. An IPC with
     * an exception attribute shows the exception text, and other IPCs fetch the capability and
     * read the record schedule. A null or empty list shows no-video.
     */
    protected void showSDCardTips() {
        if (inUse) {
            showNoData(mContext.getResources().getString(R.string.error_other_user_used));
            return;
        }
        if (mList != null && !mList.isEmpty()) {
            DISK disk = mList.get(0);
            String diskAttr = disk.DiskStorageAttribute;
            if ("nodisk".equals(diskAttr)) {
                showNoData(mContext.getResources().getString(R.string.pls_insert_sd));
            } else {
                if (DeviceUtils.isIPC(mDeviceInfo)) {
                    if (isSDException(diskAttr)) {
                        showNoData(mContext.getResources().getString(R.string.playback_sd_exception));
                    } else if (isSDException(diskAttr)) {
                        showNoData(mContext.getResources().getString(R.string.playback_sd_exception));
                    } else {
                        // The capability decides which schedule query runs: RecordPlanV2 set to
                        // true uses the V2 schedule, while a null capability or false uses the
                        // older one.
                        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                            @Override
                            public void onSuccess(DEV_CAP devCapFromXml) {
                                if (devCapFromXml != null && devCapFromXml.RecordPlanV2) {
                                    getRecordPlanV2();
                                } else {
                                    getRecordPlan();
                                }
                            }
                        });
                    }
                } else {
                    showNoData(mContext.getResources().getString(R.string.pls_insert_sd));
                }
            }
            return;
        }
        showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
    }

    /**
     * Reads the V2 record schedule of channel 0. An illegal schedule or an enabled one shows
     * no-video, and a disabled one shows pls_inspect_record_derail. A timeout shows nothing new,
     * and a response status shows no-video before the base handling.
     */
    protected void getRecordPlanV2(){
        CmdSdcardRecord cmdPlayback = new CmdSdcardRecord(mCmdManager);
        cmdPlayback.getRecordScheduleV2(mDid,0,new CmdSerialCallback(mCmdHandler){
            @Override
            protected boolean onResult(String xmlStr, Intent intent) {
                RecordScheduleV2 schedule = com.velleno.p6slite.utils.XmlUtils.parseRecordScheduleV2(xmlStr);
                if(!schedule.isLegal()){
                    showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
                    return true;
                }
                if(!schedule.isEnable()){
                    showNoData(mContext.getResources().getString(R.string.pls_inspect_record_derail));
                }else{
                    showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                showNoData(mContext.getResources().getString(R.string.playback_sd_no_video));
                return super.onResponseStatus(responsestatus, intent);
            }
        });
    }

    /**
     * Reads the older schedule of channel 0 and, on an ok result, compares each entry's value with
     * the 48-character zero string. A match shows pls_inspect_record_derail and any other value
     * shows no-video. Each entry replaces the shown text, so the one left is from the last entry
     * visited. A result other than ok shows nothing.
     */
    protected void getRecordPlan() {
        CmdSdcardRecord cmdPlayback = new CmdSdcardRecord(mCmdManager);
        cmdPlayback.getRecordSchedule(mDid, 0, new CmdCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(String xmlStr, Intent intent) {
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    HashMap<String, String> schedule = (HashMap) intent.getSerializableExtra("schedule");
                    Iterator iterator = schedule.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (((String) entry.getValue()).equalsIgnoreCase("000000000000000000000000000000000000000000000000")) {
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
     * True only for the four listed attribute values, matched case-sensitively; null and any other
     * value give false.
     */
    protected boolean isSDException(String diskAttr) {
        if ("diskexception".equals(diskAttr)) {
            return true;
        }
        if ("diskerror".equals(diskAttr)) {
            return true;
        }
        if ("exceptionneedformat".equals(diskAttr)) {
            return true;
        }
        if ("exceptionneedChangeDisk".equals(diskAttr)) {
            return true;
        }
        return false;
    }

    /**
     * Record type 4095 maps to a null type string for the day query; every other type maps to
     * "all".
     */
    @Override
    public String getStreamRecordType(int recordType) {
        if (recordType == 4095) {
            return null;
        } else {
            return "all";
        }
    }
}
