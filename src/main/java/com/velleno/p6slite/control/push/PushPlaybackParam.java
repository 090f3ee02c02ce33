/*
 * Holds mutable state that is shared between the push playback controllers and filled in by their
 * caller. The controller needs monitor, iavListener, cmdManager, mContext and userId to be set
 * before it starts. getStreamRecordType turns the type bitmask into a comma-separated list of
 * record-type codes.
 */
package com.velleno.p6slite.control.push;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PushPlaybackParam {

    public String did; //当前did号
    public Activity activity;
    public FragmentActivity mContext;
    public View mRootView;
    public String cacheVideoPath;
    public List<String> didList = new ArrayList<>();
    public List<Monitor> monitorList = new ArrayList<>();
    public long startTime;
    public long endTime;
    /**
     * Passed to ObsApi as the user id; -1 until the caller sets it.
     */
    public long userId = -1;
    public String recordType = "all";
    public String streamType = "main";
    public boolean isDualObs = false;
    public boolean isMallObs = false;
    public boolean isNeedClose = true;
    public int isSupportAOVPopWindow = 0;
    /**
     * 0xFFF is 4095, with all twelve low bits set, and getStreamRecordType treats that exact value
     * as no filter.
     */
    public int type = 0xFFF;
    public DEV_CAP devCap;
    /**
     * obs 使用参数
     */
    public IAVListener iavListener;
    public boolean isDualPlayback = false;
    public Handler cmdHandler;
    public boolean isRecording = false;    // 回放正在录像，true 正在录像  false 停止录像
    public Monitor monitor;
    public int channel;
    /**
     * Each selected bit appends its code and a trailing comma, in check order rather than bit
     * order. For example, type 5 (bits 1 and 4) gives "2,3,", and type 0 gives an empty string.
     * Bit 512 has no code.
     */
    public String getStreamRecordType() {
        if (type == 4095) {
            return null;
        }

        StringBuffer recordType = new StringBuffer();

        if (isSelectType(1, type)) {
            recordType.append("2,");
        }

        if (isSelectType(4, type)) {
            recordType.append("3,");
        }

        if (isSelectType(2, type)) {
            recordType.append("4,");
        }

        if (isSelectType(8, type)) {
            recordType.append("5,");
        }

        if (isSelectType(16, type)) {
            recordType.append("6,");
        }

        if (isSelectType(32, type)) {
            recordType.append("7,");
        }

        if (isSelectType(64, type)) {
            recordType.append("8,");
        }

        if (isSelectType(256, type)) {
            recordType.append("10101,");
        }

        if (isSelectType(128, type)) {
            recordType.append("10102,");
        }

        if (isSelectType(1024, type)) {
            recordType.append("10110,");
        }

        if (isSelectType(2048, type)) {
            recordType.append("10117,");
        }

        LogUtils.e("TAG", "" + recordType.toString());
        return recordType.toString();
    }

    /**
     * True only when every bit of type is set in recordType; a mask of 0 always matches.
     */
    public boolean isSelectType(int type, int recordType) {
        return (recordType & type) == type;
    }
    public int playbackSpeed = 1;   //倍数
    public long lastClickTime = 0L;

    /**
     * Must be non-null, or the OBS controller's start and stop return early.
     */
    public CmdManager cmdManager;

    public boolean isPlaybackSeek;  //是否回放拖动播放

    public boolean isObsPlayback = false;   //是否Obs回放
    public long startRecordTime;
    public long endRecordTime;
    // 是否默认开启回放声音
    public boolean isDefaultBackVoice = false;
    public DeviceInfo deviceInfo;
}
