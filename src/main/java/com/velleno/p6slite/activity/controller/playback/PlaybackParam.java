/*
 * Mutable set of public fields describing one playback session; it is handed to playback views
 * through setPlaybackParam, and they read its fields directly. getStreamRecordType turns the bit
 * mask in type into a comma-separated code list and returns null for the default 0xfff.
 */
package com.velleno.p6slite.activity.controller.playback;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.AccessUtils;
import com.velleno.p6slite.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaybackParam {

    public FragmentActivity mContext;
    public Monitor monitor;
    public boolean isObsPlayback = false;//是否回放云录像
    public String did;
    public int channel;
    public String recordType = "all";
    public int playbackSpeed = 1;
    public long startTime;
    public long endTime;
    public boolean isDefaultBackVoice = false;
    public String streamType;
    public long startRecordTime;//录像日历开始时间
    public long endRecordTime;//录像日历结束时间
    public View mRootView;
    public List<Monitor> monitorList = new ArrayList<>();
    public DEV_CAP devCap;
    public DeviceInfo deviceInfo;
    public Handler cmdHandler;
    public CmdManager cmdManager;
    public IAVListener iavListener;
    public boolean isRecording = false;//是否在设备端录像中
    public boolean isPlaybackSeek = false;//回放是否seek中
    public long userId = -1;
    public int isSupportAOVPopWindow = 0;
    /**
     * Bit mask of selected record kinds; getStreamRecordType treats 0xfff as no selection.
     */
    public int type = 0xfff;

    public PlaybackParam() {

    }
    public boolean isDualPlayback = false;
    public boolean isDualObs = false;
    public boolean isMallObs = false;

    public boolean hasAudioAccess(){
        return AccessUtils.hasAudioAccess(mContext, deviceInfo);
    }

    public String getStreamRecordType(){
        // Only the exact value 0xfff yields null; any other value, including 0, yields a string,
        // which is empty when none of the checked bits is set.
        if(this.type == 0xfff){
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        // Codes are appended in check order, not bit order, each followed by a comma: type 3 (bits
        // 1 and 2) gives "2,4,", and type 5 (bits 1 and 4) gives "2,3,".
        if(isSelectType(1, this.type)){
            buffer.append("2,");
        }
        if(isSelectType(4, this.type)){
            buffer.append("3,");
        }
        if(isSelectType(2, this.type)){
            buffer.append("4,");
        }
        if(isSelectType(8, this.type)){
            buffer.append("5,");
        }
        if(isSelectType(16, this.type)){
            buffer.append("6,");
        }
        if(isSelectType(32, this.type)){
            buffer.append("7,");
        }
        if(isSelectType(64, this.type)){
            buffer.append("8,");
        }

        if(isSelectType(256, this.type)){
            buffer.append("10101,");
        }
        if(isSelectType(128, this.type)){
            buffer.append("10102,");
        }
        if(isSelectType(1024, this.type)){
            buffer.append("10110,");
        }
        if(isSelectType(2048, this.type)){
            buffer.append("10117,");
        }

        LogUtils.e("TAG", ""+buffer.toString());
        return buffer.toString();
    }

    public boolean isNeedClose = true;

    public boolean isSelectType(int type, int oldType){
        // True only when every bit of type is also set in oldType; a type of 0 always matches.
        return (oldType & type) == type;
    }

    public long lastClickTime = 0;

}
