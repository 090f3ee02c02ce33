/*
 * Record controller for dual-lens devices. It builds the SD card and OBS sub-controllers and
 * decides at start whether cloud or SD card playback is offered. Before each day query, it binds
 * each Monitor in playbackParam.monitorList to a device channel. The isReverse flag makes one day
 * query bind the first two monitors with their channels swapped; the flag is cleared afterwards.
 * Screenshots and unregistering walk the same monitor list.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.activity.controller.playback.callback.RecordCallback;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PermissionUtils;

import java.util.List;

public class DualRecordController extends RecordController {
    /**
     * One-shot flag: when true, the next getRecordInfoByDay binds the monitors swapped and then
     * resets this to false.
     */
    public boolean isReverse = false;

    /**
     * Subclasses override this to supply a different SD card controller; the param is set before
     * build runs.
     */
    protected void initSdCardController() {
        sdCardRecordController = new DualSdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();
    }

    @Override
    public void initController() {
        // isInit gates takePicture.
        isInit = true;
        initSdCardController();
        obsRecordController = new ObsRecordController();
        obsRecordController.setPlaybackParam(playbackParam);
        obsRecordController.build();
        // The OBS path is tried only when all of these hold: not in dual playback, a non-empty OBS
        // root, cloud support on the device, and a user who is the host or a guest with playback
        // rights. Otherwise, SD card playback is started with false.
        if(!playbackParam.isDualPlayback && !ObsHttp.isObsRootEmpty() && DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) || (DeviceUtils.isGuest(playbackParam.deviceInfo.attr3) && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2())))){
            ObsManager obsManager = new ObsManager(playbackParam.userId, playbackParam.did,playbackParam.deviceInfo.mac, 1, playbackParam.cmdManager, playbackParam.cmdHandler);
            obsManager.showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {
                @Override
                public void cloudPlayback(int code) {
                    // Each outcome records in isObsPlayback whether cloud playback applies; only
                    // sdcardPlayback sets it to false.
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null) recordCallback.showOpenOBS(code);
                }

                @Override
                public void sdcardPlayback() {
                    playbackParam.isObsPlayback = false;
                    if (recordCallback != null) recordCallback.startRecord(RecordCallback.TYPE_SDCARD,true);
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> recordList, String cloud, String start, String end) {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null) recordCallback.startRecord(RecordCallback.TYPE_OBS, true);
                }

                @Override
                public void noData() {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null) recordCallback.showOpenOBS(RecordCallback.TYPE_NO_RECORD);
                }
            });
        }else {
            if (recordCallback != null) recordCallback.startRecord(RecordCallback.TYPE_SDCARD, false);
        }
    }

    protected void initMonitor() {
        // Monitor i is bound to channel i of the device, so two monitors get channels 0 and 1.
        for(int i = 0; i < playbackParam.monitorList.size(); i++){
            Monitor mor = playbackParam.monitorList.get(i);
            mor.setDID(playbackParam.deviceInfo.getDid());
            mor.setMchannel(i);
            DevicesManage.getInstance().regAVListener(mor.getDID(), mor.getMchannel(), mor);
            // The iavListener is registered on channel 10000 once, on the first pass. An empty
            // monitor list registers nothing at all.
            if (i == 0) DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
        }
    }

    public void initReverseMonitor() {
        // Needs at least two monitors. Monitor 0 takes channel 1 and monitor 1 takes channel 0,
        // the reverse of initMonitor.
        Monitor monitor0 = playbackParam.monitorList.get(0);
        monitor0.setDID(playbackParam.deviceInfo.getDid());
        monitor0.setMchannel(1);
        DevicesManage.getInstance().regAVListener(monitor0.getDID(), monitor0.getMchannel(), monitor0);

        Monitor monitor1 = playbackParam.monitorList.get(1);
        monitor1.setDID(playbackParam.deviceInfo.getDid());
        monitor1.setMchannel(0);
        DevicesManage.getInstance().regAVListener(monitor1.getDID(), monitor1.getMchannel(), monitor1);

        DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    @Override
    public void takePicture() {
        // Only playbackParam.monitor is checked for frame data. Once storage permission is
        // granted, a screenshot is taken from every monitor in the list, each under its own
        // channel.
        if(isInit && playbackParam.monitor != null && playbackParam.monitor.m_yuvDatas != null){
            PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean ifPermissionGranted) {
                    if (ifPermissionGranted) {
                        for (Monitor mor : playbackParam.monitorList){
                            screenShots(playbackParam.mContext, playbackParam.did, mor.getMchannel(), Monitor.convertBitmap(mor.m_yuvDatas, mor.m_width, mor.m_height), playbackParam.deviceInfo.getNickName());
                        }
                    }
                }
            });
        }
    }

    public void unRegisterMonitor() {
        // Each monitor is removed from its own channel. Drawn frames are cleared only for devices
        // that are not low power.
        for(Monitor mor : playbackParam.monitorList){
            DevicesManage.getInstance().unregAVListener(playbackParam.did, mor.getMchannel(), mor);
            DevicesManage.getInstance().unregAVListener(playbackParam.did, 10000, playbackParam.iavListener);
            if (!playbackParam.deviceInfo.isLowPower) mor.clearDrawByBitmap();
        }
    }

    @Override //选择月份/日期获取录像信息
    public void getRecordInfoByDay(int recordType) {
        // Monitors are bound before the parent query runs, using the swapped map for one call when
        // isReverse is set.
        if (isReverse) {
            initReverseMonitor();
            isReverse = false;
        } else {
            initMonitor();
        }
        super.getRecordInfoByDay(recordType);
    }
}
