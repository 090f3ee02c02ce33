/*
 * Sets up playback for a device shown across four monitors. It creates an SD-card controller and a
 * cloud (OBS) controller that share the same playbackParam, then either asks ObsManager whether
 * cloud playback applies or starts SD playback directly. Before each day's records are fetched,
 * the four monitors are bound to device channels in normal or reverse order and registered with
 * DevicesManage, together with an extra listener on channel 10000. unRegisterMonitor undoes those
 * registrations, and snapshots are saved for every monitor in the list.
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

public class RealTriocularRecordController extends RecordController {
    /**
     * One-shot flag: when true, the next getRecordInfoByDay uses the reverse channel mapping and
     * then clears the flag, so later calls go back to the normal mapping unless it is set again.
     */
    public boolean isReverse = false;
    @Override
    public void initController() {
        // takePicture checks isInit and does nothing until this method has run.
        isInit = true;
        sdCardRecordController = new RealTriocularSdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();
        obsRecordController = new ObsRecordController();
        obsRecordController.setPlaybackParam(playbackParam);
        obsRecordController.build();
        // The cloud path is taken only when all of these hold: not dual playback, the device
        // supports cloud, the OBS root is not empty, and the user is the host or a guest with
        // playback right in attr2. Every other case falls through to startRecord(3265, false)
        // below.
        if (!playbackParam.isDualPlayback && DeviceUtils.getSupportCloud(playbackParam.deviceInfo)
                && !ObsHttp.isObsRootEmpty() &&
                (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) || (DeviceUtils.isGuest(playbackParam.deviceInfo.attr3)
                        && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2())))) {
            // The answer comes back through one of four callbacks, and each sets isObsPlayback
            // before notifying recordCallback, which may be null. cloudPlayback calls
            // showOpenOBS(type); sdcardPlayback clears isObsPlayback and calls startRecord(3265,
            // true); playCloudPlayback calls startRecord(3266, true) and ignores its list, URL and
            // times; noData calls showOpenOBS(2993) with isObsPlayback left true.
            new ObsManager(playbackParam.userId,
                    playbackParam.did,
                    playbackParam.deviceInfo.mac,
                    1,
                    playbackParam.cmdManager,
                    playbackParam.cmdHandler)
                     .showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {
                                @Override
                                public void cloudPlayback(int type) {
                                    playbackParam.isObsPlayback = true;
                                    if (recordCallback != null) recordCallback.showOpenOBS(type);
                                }

                                @Override
                                public void sdcardPlayback() {
                                    playbackParam.isObsPlayback = false;
                                    if (recordCallback != null)
                                        recordCallback.startRecord(3265, true);
                                }

                                @Override
                                public void playCloudPlayback(List<RecordListVO> listData, String cloudPlayUrl, String cloudBeginTime, String cloudEndTime) {
                                    playbackParam.isObsPlayback = true;
                                    if (recordCallback != null)
                                        recordCallback.startRecord(3266, true);
                                }

                                @Override
                                public void noData() {
                                    playbackParam.isObsPlayback = true;
                                    if (recordCallback != null) recordCallback.showOpenOBS(2993);
                                }
                            });
            // Returning here keeps the SD fallback below from also firing while the cloud answer
            // is still pending.
            return;
        }
        if (recordCallback != null)
            recordCallback.startRecord(3265, false);
    }

    /**
     * Needs at least four monitors in monitorList. Each gets the device DID and is registered
     * under that DID and its channel. List index maps to channel as 0→0, 1→-1, 2→1, 3→2.
     */
    private void initMonitor() {
        Monitor monitor1 = playbackParam.monitorList.get(0);
        monitor1.setDID(playbackParam.deviceInfo.getDid());
        monitor1.setMchannel(0);
        DevicesManage.getInstance().regAVListener(monitor1.getDID(), monitor1.getMchannel(), monitor1);
        Monitor monitor0 = playbackParam.monitorList.get(1);
        monitor0.setDID(playbackParam.deviceInfo.getDid());
        monitor0.setMchannel(-1);
        DevicesManage.getInstance().regAVListener(monitor0.getDID(), monitor0.getMchannel(), monitor0);
        Monitor monitor2 = playbackParam.monitorList.get(2);
        monitor2.setDID(playbackParam.deviceInfo.getDid());
        monitor2.setMchannel(1);
        DevicesManage.getInstance().regAVListener(monitor2.getDID(), monitor2.getMchannel(), monitor2);
        Monitor monitor3 = playbackParam.monitorList.get(3);
        monitor3.setDID(playbackParam.deviceInfo.getDid());
        monitor3.setMchannel(2);
        DevicesManage.getInstance().regAVListener(monitor3.getDID(), monitor3.getMchannel(), monitor3);
        DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    /**
     * Same registration as initMonitor, but with the mapping index 0→1, 1→2, 2→0, 3→-1.
     */
    private void initReverseMonitor() {
        Monitor monitor1 = playbackParam.monitorList.get(0);
        monitor1.setDID(playbackParam.deviceInfo.getDid());
        monitor1.setMchannel(1);
        DevicesManage.getInstance().regAVListener(monitor1.getDID(), monitor1.getMchannel(), monitor1);

        Monitor monitor3 = playbackParam.monitorList.get(1);
        monitor3.setDID(playbackParam.deviceInfo.getDid());
        monitor3.setMchannel(2);
        DevicesManage.getInstance().regAVListener(monitor3.getDID(), monitor3.getMchannel(), monitor3);

        Monitor monitor0 = playbackParam.monitorList.get(2);
        monitor0.setDID(playbackParam.deviceInfo.getDid());
        monitor0.setMchannel(0);
        DevicesManage.getInstance().regAVListener(monitor0.getDID(), monitor0.getMchannel(), monitor0);

        Monitor monitor2 = playbackParam.monitorList.get(3);
        monitor2.setDID(playbackParam.deviceInfo.getDid());
        monitor2.setMchannel(-1);
        DevicesManage.getInstance().regAVListener(monitor2.getDID(), monitor2.getMchannel(), monitor2);
        DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    /**
     * The guard checks only playbackParam.monitor for frame data. Once storage permission is
     * granted, one screenshot is saved per monitor, tagged with that monitor's channel. If
     * permission is denied, nothing is saved.
     */
    @Override
    public void takePicture() {
        if (!isInit || playbackParam.monitor == null ||
                playbackParam.monitor.m_yuvDatas == null) return;
        PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    for (Monitor monitor : playbackParam.monitorList) {
                        screenShots(playbackParam.mContext, playbackParam.did, monitor.getMchannel(), Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height), playbackParam.deviceInfo.getNickName());
                    }
                }
            }
        });
    }
    /**
     * Unregistration uses each monitor's current channel, so it must run under the same mapping
     * that was registered. Drawn bitmaps are kept on low-power devices.
     */
    public void unRegisterMonitor() {
        for (Monitor monitor : playbackParam.monitorList) {
            DevicesManage.getInstance().unregAVListener(playbackParam.did, monitor.getMchannel(), monitor);
            if (!playbackParam.deviceInfo.isLowPower)
                monitor.clearDrawByBitmap();
        }
        DevicesManage.getInstance().unregAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }
    /**
     * The monitors are re-registered on every day fetch, before the superclass request is made.
     */
    @Override
    public void getRecordInfoByDay(int index) {
        if (isReverse) {
            initReverseMonitor();
            isReverse = false;
        } else {
            initMonitor();
        }
        super.getRecordInfoByDay(index);

    }
}
