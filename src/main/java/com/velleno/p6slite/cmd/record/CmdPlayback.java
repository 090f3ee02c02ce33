/*
 * Drives playback and recording queries on a device by delegating to the DevicesManage singleton
 * instead of building Cmd strings. Most methods take the short id that DevicesManage returns and
 * register the callback under it in BaseCmd. The day queries instead hand a
 * PlaybackQueryDayCallback straight to DevicesManage; that object reports through its own listener
 * methods, and nothing is registered here.
 */
package com.velleno.p6slite.cmd.record;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdPlayback extends BaseCmd {
    private static final String GET_RecordScheduleV2 = "/Record/%s/RecordScheduleV2";

    public CmdPlayback(CmdManager cmdManager) {
        super(cmdManager);
    }

    public void playbackStart(String devUid, int channel, int channelSize, String recordType, String beginTime, String endTime, String streamType, CmdCallback callback) {

        // All playback arguments, including the time bounds and stream type, pass through as
        // given, with no parsing or checking here.
        short id = DevicesManage.getInstance().playbackStart(devUid,channel, channelSize, recordType,beginTime,endTime, streamType);
        addCmdCallbackByCmdId(id,callback);
    }

    public void playbackSeek(String devUid, String beginTime, CmdCallback callback) {

        short id = DevicesManage.getInstance().playbackSeek(devUid,beginTime);
        addCmdCallbackByCmdId(id,callback);
    }

    public void playbackInsert(String devUid, int channelSize,  CmdCallback callback) {

        short id = DevicesManage.getInstance().playbackInsert(devUid,channelSize);
        addCmdCallbackByCmdId(id,callback);
    }

    public void playbackRemove(String devUid, int channelSize,  CmdCallback callback) {

        short id = DevicesManage.getInstance().playbackRemove(devUid,channelSize);
        addCmdCallbackByCmdId(id,callback);
    }

    //查询某一天的录像
    public void getRecordInfoByDay(String devUid, int channel,int channelSize, String recordType, String nVal, String aVal, String dVal,  PlaybackQueryDayCallback callback) {
        // Nothing is registered with BaseCmd, so only the callback's own Handler-based timeout
        // bounds a query that never answers.
        DevicesManage.getInstance().getRecordInfoByDay(devUid, channel,channelSize, recordType, nVal,aVal,dVal,callback);
    }
  //查询某一天的某段时长录像
    public void getRecordInfoByDayWithTime(String devUid, int channel,int channelSize, String recordType, String nVal, String aVal, String dVal,
                                           String sHour, String sMin, String sSec, String eHour, String eMin, String eSec,  PlaybackQueryDayCallback callback) {
        // The time window goes through as six separate strings, in this order: start hour, minute
        // and second, then end hour, minute and second.
        DevicesManage.getInstance().getRecordInfoByDayWithTime(devUid, channel,channelSize, recordType, nVal,aVal,dVal,
        sHour,sMin,sSec,eHour,eMin,eSec,callback);
    }



    //查询某一个月的录像
    public void getRecordInfoByMonth(String devUid, int channel,int channelSize,  int nVal, int aVal, CmdCallback callback) {
        // nVal and aVal arrive as ints and are passed on as decimal strings (7 becomes "7"), and
        // the record type is always "all", whatever the caller wants.
        short id=DevicesManage.getInstance().getRecordinfoByMonth(devUid, channel, channelSize,"all",Integer.toString(nVal),Integer.toString(aVal));
        addCmdCallbackByCmdId(id, callback);
    }

    public void setplaybackSpeed(String devUid, int channelSize, String speed, CmdCallback callback) {

        // The speed is forwarded as a string without validation.
        short id = DevicesManage.getInstance().playbackSpeed(devUid,channelSize,speed);
        addCmdCallbackByCmdId(id,callback);
    }
    public void playbackStart(String devUid, int[] channel, int channelSize, String recordType, String beginTime, String endTime,  CmdCallback callback) {
            // This overload takes an array of channels and no stream type, and calls
            // tfMultiPlaybackStart instead of playbackStart.
            short id = DevicesManage.getInstance().tfMultiPlaybackStart(devUid, channel, channelSize, recordType, beginTime, endTime);
            addCmdCallbackByCmdId(id, callback);
    }

}
