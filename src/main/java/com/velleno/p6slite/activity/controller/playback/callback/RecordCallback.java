/*
 * Receives the results of record queries and playback commands from the record controllers. Every
 * method is empty, so subclasses override only the ones they need. The int constants are the codes
 * passed in: TYPE_SDCARD or TYPE_OBS as the record type, TYPE_* tip codes for showSdCardTips and
 * showOpenOBS, and ERROR_* codes for onFailed.
 */
package com.velleno.p6slite.activity.controller.playback.callback;

import android.graphics.Bitmap;

import com.velleno.p6slite.model.POWER_MANAGEMENT;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.List;

public class RecordCallback {

    public static final int TYPE_SDCARD = 0x0CC1;
    public static final int TYPE_OBS = 0x0CC2;
    public static final int TYPE_PORTRAIT_VIEW = 0x0DD1;
    public static final int TYPE_LAND_VIEW = 0x0DD2;
    /**
     * Tip codes that the SD card controllers pick from the disk state or from an in-use failure
     * and pass to showSdCardTips.
     */
    public static final int TYPE_NO_RECORD = 0x0BB1;
    public static final int TYPE_INSERT_SDCARD = 0x0BB2;
    public static final int TYPE_SDCARD_EXCEPTION = 0x0BB3;
    public static final int TYPE_CHECK_RECORD_DERAIL = 0x0BB4;
    public static final int TYPE_RECORD_IN_USE = 0x0BB5;
    /**
     * Error codes given to onFailed. ERROR_IS_NULL is sent when the controller's parameters are
     * not set up, and ERROR_TIMEOUT comes from callbackTimeout.
     */
    public static final int ERROR_IS_NULL = 0xAA1;
    public static final int ERROR_TIMEOUT = 0xAA2;
    public static final int ERROR_NOT_DEVICE_CAP = 0xAA3;
    public static final int ERROR_SDCARD_GET_RECORD_INFO_BY_DAY = 0xAA4;
    public static final int ERROR_RECONNECT_FAILED = 0xAA5;
    public static final int ERROR_REBIND_FAILED = 0xAA6;

    /**
     * The first argument is the record type, such as TYPE_SDCARD. The second is true only when the
     * device answered the start command with result ok.
     */
    public void onPlaybackStart(int 录像类型,boolean 是否成功){


    }

    public void takePictureSuccess(Bitmap bitmap) {

    }

    public void showSdCardTips(int tipType){

    }

    public void showUpdateTipsDialog() {

    }

    public void onPowerCfg(POWER_MANAGEMENT power) {

    }

    public void updateCalendar(int recordType,int dataType, List<Integer>  dateList){

    }

    //开启OBS录像
    public void showOpenOBS(int type){

    }
    //SD卡录像列表查询结束
    public void onQuerySDListOver() {

    }

    public void startRecord(int recordType, boolean recordOn) {
        
    }
    //SD卡录像数据
    public void onRecordList(int recordType, List<TimeValue> timeValues) {
    }

    public void onRecordListRemoteFile(int recordType, List<RemoteFile> remoteFileList) {

    }
    //播放历史录像
    public void onPlaybackSeek(boolean seekSuccess) {
    }

    //播放模式
    public void showPlaybackMode(int common, int time, int smart) {

    }

    public void setPlaybackSpeedSuccess(boolean isSuccess, int type) {

    }

    public void onFailed(int err) {

    }

    public void init4gLimit(int limit) {

    }
}
