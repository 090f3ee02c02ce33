/*
 * Sets up playback for a four-channel device. It builds an SD-card sub-controller and a cloud
 * sub-controller that share one playbackParam, and chooses between cloud and SD playback. It
 * manages four monitors on channels 0 to 3, plus a separate listener on channel 10000. The choice
 * between cloud and SD is reported later through recordCallback. initMonitor runs on every
 * getRecordInfoByDay call.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PermissionUtils;

import java.util.List;

public class RealFourRecordController extends RecordController {


    @Override
    public void initController() {
        // isInit is set before the sub-controllers are built, and takePicture checks it before
        // capturing.
        isInit = true;
        sdCardRecordController = new RealFourSdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();

        obsRecordController = new ObsRecordController();
        obsRecordController.setPlaybackParam(playbackParam);
        obsRecordController.build();

        // Cloud is tried only when every condition holds: not dual playback, an OBS root is set,
        // the device supports cloud, and the user is the host or a guest with playback rights.
        // Otherwise SD playback is reported with false.
        if (!playbackParam.isDualPlayback && !ObsHttp.isObsRootEmpty() && DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) || (DeviceUtils.isGuest(playbackParam.deviceInfo.attr3) && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2())))) {
            ObsManager obsManager = new ObsManager(playbackParam.userId, playbackParam.did, playbackParam.deviceInfo.mac, 1, playbackParam.cmdManager, playbackParam.cmdHandler);
            // Every outcome sets isObsPlayback before notifying: true for the cloud, error and
            // no-data results, and false only when showPlayback falls back to the SD card.
            obsManager.showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {
                @Override
                public void cloudPlayback(int err) {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null)
                        recordCallback.showOpenOBS(err);
                }

                @Override
                public void sdcardPlayback() {
                    playbackParam.isObsPlayback = false;
                    if (recordCallback != null) recordCallback.startRecord(3265, true);
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> list, String deviceId, String startTime, String endTime) {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null)
                        recordCallback.startRecord(3266, true);
                }

                @Override
                public void noData() {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null)
                        recordCallback.showOpenOBS(2993);
                }
            });

        } else {
            if (recordCallback != null) recordCallback.startRecord(3265, false);
        }
    }

    /**
     * Requires at least four monitors in monitorList, since get(3) throws
     * IndexOutOfBoundsException otherwise. The monitors take their DID from deviceInfo, while the
     * channel-10000 listener uses playbackParam.did.
     */
    protected void initMonitor() {
        Monitor curMonitor = playbackParam.monitorList.get(0);
        curMonitor.setDID(playbackParam.deviceInfo.getDid());
        curMonitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(curMonitor.getDID(), curMonitor.getMchannel(), curMonitor);
        curMonitor = playbackParam.monitorList.get(1);
        curMonitor.setDID(playbackParam.deviceInfo.getDid());
        curMonitor.setMchannel(1);
        DevicesManage.getInstance().regAVListener(curMonitor.getDID(), curMonitor.getMchannel(), curMonitor);
        curMonitor = playbackParam.monitorList.get(2);
        curMonitor.setDID(playbackParam.deviceInfo.getDid());
        curMonitor.setMchannel(2);
        DevicesManage.getInstance().regAVListener(curMonitor.getDID(), curMonitor.getMchannel(), curMonitor);
        curMonitor = playbackParam.monitorList.get(3);
        curMonitor.setDID(playbackParam.deviceInfo.getDid());
        curMonitor.setMchannel(3);
        DevicesManage.getInstance().regAVListener(curMonitor.getDID(), curMonitor.getMchannel(), curMonitor);
        DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    @Override
    public void takePicture() {
        if (isInit) {
            // Only the main monitor's frame data is checked before capturing. Each monitor in the
            // list is then converted from its own YUV buffer and saved under its own channel
            // number.
            if (playbackParam.monitor != null && playbackParam.monitor.m_yuvDatas != null) {
                PermissionUtils.checkStoragePermission(playbackParam.mContext, (isGrant -> {
                    if (isGrant) {
                        for (Monitor curMonitor : playbackParam.monitorList) {
                            screenShots(playbackParam.mContext, playbackParam.did, curMonitor.getMchannel(), Monitor.convertBitmap(curMonitor.m_yuvDatas, curMonitor.m_width, curMonitor.m_height), playbackParam.deviceInfo.getNickName());
                        }
                    }
                }));
            }
        }

    }


    /**
     * Reverses initMonitor: each monitor is unregistered by its own channel, and low-power devices
     * keep their last drawn frame.
     */
    public void unRegisterMonitor(){
        for(Monitor curMonitor: playbackParam.monitorList) {
            DevicesManage.getInstance().unregAVListener(playbackParam.did, curMonitor.getMchannel(), curMonitor);
            if (!playbackParam.deviceInfo.isLowPower) curMonitor.clearDrawByBitmap();
        }
        DevicesManage.getInstance().unregAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    /**
     * Registers the four monitors before delegating, so frames for channels 0 to 3 and 10000 have
     * listeners once records load.
     */
    @Override
    public void getRecordInfoByDay(int type) {
        initMonitor();
        super.getRecordInfoByDay(type);

    }


}
