/*
 * Sets up playback for the four-view device, choosing between cloud (OBS) and SD-card records and
 * driving several Monitor views at once. initController builds both record controllers. It then
 * either asks ObsManager which playback applies or goes straight to SD-card records, reporting
 * through recordCallback and setting playbackParam.isObsPlayback. getRecordInfoByDay registers
 * every monitor for audio and video data before querying a day, unRegisterMonitor undoes that, and
 * takePicture saves one screenshot per monitor.
 */
package com.velleno.p6slite.live.four.controller;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.activity.controller.playback.record.ObsRecordController;
import com.velleno.p6slite.activity.controller.playback.record.RecordController;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PermissionUtils;

import java.util.List;

public class FourRecordController extends RecordController {

    @Override
    public void initController() {
        // isInit gates takePicture.
        isInit = true;
        sdCardRecordController = new FourSdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();
        obsRecordController = new ObsRecordController();
        obsRecordController.setPlaybackParam(playbackParam);
        obsRecordController.build();
        // Cloud playback is tried only for single (not dual) playback on a cloud-capable device
        // with a non-empty OBS root, and only when the user is the host or a guest holding the
        // playback right. Every other case starts SD-card records with code 3265 and false.
        if (!playbackParam.isDualPlayback
                && DeviceUtils.getSupportCloud(playbackParam.deviceInfo)
                && !ObsHttp.isObsRootEmpty()
                && (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) ||
                (DeviceUtils.isGuest(playbackParam.deviceInfo.attr3)
                        && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2())))) {
            ObsManager obsManager = new ObsManager(
                    playbackParam.userId,
                    playbackParam.did,
                    playbackParam.deviceInfo.mac,
                    1,
                    playbackParam.cmdManager,
                    playbackParam.cmdHandler);
            // Each branch below records whether playback is cloud-based before telling
            // recordCallback, and skips the call when recordCallback is null.
            obsManager.showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {

                @Override
                public void cloudPlayback(int businessType) {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null){
                        recordCallback.showOpenOBS(businessType);
                    }
                }

                @Override
                public void sdcardPlayback() {
                    // Dual or mall OBS devices stay on the cloud screen with code 605 even when
                    // SD-card playback is offered.
                    if (playbackParam.isDualObs || playbackParam.isMallObs){
                        playbackParam.isObsPlayback = true;
                        if (recordCallback != null){
                            recordCallback.showOpenOBS(605);
                        }
                    }else {
                        playbackParam.isObsPlayback = false;
                        if (recordCallback != null){
                            recordCallback.startRecord(3265, true);
                        }
                    }
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> recordList, String obsDeviceId, String startTime, String endTime) {
                    playbackParam.isObsPlayback = true;
                    // The device id is replaced with the OBS id before records start; the flag
                    // passed with 3266 is false only for dual OBS.
                    playbackParam.deviceInfo.deviceId = obsDeviceId;
                    if (recordCallback != null){
                        if (playbackParam.isDualObs){
                            recordCallback.startRecord(3266, false);
                        }else {
                            recordCallback.startRecord(3266, true);
                        }
                    }
                }

                @Override
                public void noData() {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null){
                        recordCallback.showOpenOBS(2993);
                    }
                }
            });
        } else {
            if (recordCallback != null){
                recordCallback.startRecord(3265, false);
            }
        }
    }

    private void initMonitor(){
        // Each monitor gets the device DID and its list index as channel, so the first monitor
        // plays channel 0, the second channel 1, and so on.
        for (int i = 0; i < playbackParam.monitorList.size(); i++) {
            Monitor monitor = playbackParam.monitorList.get(i);
            monitor.setDID(playbackParam.deviceInfo.getDid());
            monitor.setMchannel(i);
            DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
            // The shared iavListener is registered on channel 10000 once per loop pass, so once
            // for each monitor.
            DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
        }
    }

    @Override
    public void takePicture() {
        // Only playbackParam.monitor's frame data is checked here; the loop below converts each
        // listed monitor's own YUV buffer.
        if (isInit && playbackParam.monitor != null && playbackParam.monitor.m_yuvDatas != null) {
            PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        for (Monitor monitor : playbackParam.monitorList){
                            screenShots(playbackParam.mContext, playbackParam.did, monitor.getMchannel(),
                                    Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height),
                                    playbackParam.deviceInfo.getNickName());
                        }
                    }
                }
            });
        }
    }

    public void unRegisterMonitor(){
        // Unregisters each monitor under playbackParam.did and then clears the bitmap it draws.
        for (Monitor monitor : playbackParam.monitorList){
            DevicesManage.getInstance().unregAVListener(playbackParam.did, monitor.getMchannel(), monitor);
            DevicesManage.getInstance().unregAVListener(playbackParam.did, 10000, playbackParam.iavListener);
            monitor.clearDrawByBitmap();
        }
    }

    @Override
    public void getRecordInfoByDay(int day) {
        // Monitors are registered before the superclass fetches the day's records.
        initMonitor();
        super.getRecordInfoByDay(day);
    }
}
