/*
 * Sets up record playback for a device with several camera channels, with all state passed through
 * the shared playbackParam and recordCallback. initController builds an SD-card controller and an
 * ObsRecordController. It then either asks ObsManager which playback applies or goes straight to
 * SD-card playback, reporting the result through recordCallback. getRecordInfoByDay registers
 * audio/video listeners for six monitors on DevicesManage before running the parent's day query,
 * and unRegisterMonitor removes them. takePicture saves one screenshot per monitor once storage
 * permission is granted.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PermissionUtils;

import java.util.List;

public class FiveRecordController extends RecordController {

    @Override
    public void initController() {
        // takePicture checks isInit, so screenshots stay disabled until this method has run at
        // least once.
        isInit = true;
        // Both sub-controllers are built before the cloud decision, so either kind of playback can
        // be used whichever branch runs below.
        sdCardRecordController = new RealTriocularSdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();
        obsRecordController = new ObsRecordController();
        obsRecordController.setPlaybackParam(playbackParam);
        obsRecordController.build();

        //obs
        if (!playbackParam.isDualPlayback && !ObsHttp.isObsRootEmpty() && DeviceUtils.getSupportCloud(playbackParam.deviceInfo) && (DeviceUtils.isHost(playbackParam.deviceInfo.attr3) || (DeviceUtils.isGuest(playbackParam.deviceInfo.attr3) && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2())))) {
            // The cloud check runs only when this is not dual playback, the OBS root is set, the
            // device supports cloud, and the user is either the host or a guest whose attr2 grants
            // playback right.
            ObsManager showObsManager = new ObsManager(playbackParam.userId, playbackParam.did, playbackParam.deviceInfo.mac, 1, playbackParam.cmdManager, playbackParam.cmdHandler);
            showObsManager.showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {
                @Override
                public void cloudPlayback(int playbackCount) {
                    // Each callback sets isObsPlayback before notifying recordCallback, so the
                    // listener already sees the chosen mode when it reacts.
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null) {
                        recordCallback.showOpenOBS(playbackCount);
                    }
                }

                @Override
                public void sdcardPlayback() {
                    playbackParam.isObsPlayback = false;
                    if (recordCallback != null) {
                        // In the SD-card result the second argument is true; it is false only in
                        // the else branch below, where the cloud check was never made.
                        recordCallback.startRecord(3265, true);
                    }
                }

                @Override
                public void playCloudPlayback(List<RecordListVO> datalist, String start, String end, String type) {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null) {
                        recordCallback.startRecord(3266, true);
                    }
                }

                @Override
                public void noData() {
                    playbackParam.isObsPlayback = true;
                    if (recordCallback != null) {
                        // noData passes 2993 where cloudPlayback passes the playback count it
                        // received.
                        recordCallback.showOpenOBS(2993);
                    }
                }
            });
        } else {
            if (recordCallback != null) {
                // When the cloud conditions fail, no ObsManager is created and isObsPlayback is
                // left unchanged.
                recordCallback.startRecord(3265, false);
            }
        }
    }

    /**
     *注册所有监控通道的音视频监听器，用于接收并分发回放数据
     */
    private void initMonitor() {
        // monitorList needs at least six entries. Even indices 0, 2, 4 listen on channels 0, 1, 2,
        // and odd indices 1, 3, 5 listen on 10002, 10003, 10004 with fake channels 0, 1, 2.
        Monitor monitor = playbackParam.monitorList.get(0);
        monitor.setDID(playbackParam.deviceInfo.getDid());
        monitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);

        Monitor monitorLeftView = playbackParam.monitorList.get(1);
        monitorLeftView.setDID(playbackParam.deviceInfo.getDid());
        monitorLeftView.setMchannel(10002);
        monitorLeftView.setFakerChannel(0);
        monitorLeftView.setClip("");
        // Only this first extra view is hidden and set as a media overlay with an empty clip; the
        // other two use the clip "left" and keep their visibility.
        monitorLeftView.setVisibility(View.GONE);
        monitorLeftView.setZOrderMediaOverlay(true);
        DevicesManage.getInstance().regAVListener(monitorLeftView.getDID(),
                10002, monitorLeftView);

        Monitor monitor1 = playbackParam.monitorList.get(2);
        monitor1.setDID(playbackParam.deviceInfo.getDid());
        monitor1.setMchannel(1);
        DevicesManage.getInstance().regAVListener(monitor1.getDID(), monitor1.getMchannel(), monitor1);

        Monitor monitor1LeftView = playbackParam.monitorList.get(3);
        monitor1LeftView.setDID(playbackParam.deviceInfo.getDid());
        monitor1LeftView.setMchannel(10003);
        monitor1LeftView.setFakerChannel(1);
        monitor1LeftView.setClip("left");
        DevicesManage.getInstance().regAVListener(monitor1LeftView.getDID(),
                10003, monitor1LeftView);

        // Besides the six monitors, playbackParam.iavListener is registered directly on channel
        // 10000.
        DevicesManage.getInstance().regAVListener(playbackParam.did,
                10000, playbackParam.iavListener);

        Monitor monitor2 = playbackParam.monitorList.get(4);
        monitor2.setDID(playbackParam.deviceInfo.getDid());
        monitor2.setMchannel(2);
        DevicesManage.getInstance().regAVListener(monitor2.getDID(), monitor2.getMchannel(), monitor2);

        Monitor monitor2LeftView = playbackParam.monitorList.get(5);
        monitor2LeftView.setDID(playbackParam.deviceInfo.getDid());
        monitor2LeftView.setMchannel(10004);
        monitor2LeftView.setFakerChannel(2);
        monitor2LeftView.setClip("left");
        DevicesManage.getInstance().regAVListener(monitor2LeftView.getDID(),
                10004, monitor2LeftView);

    }

    /**
     * 对所有监控通道的画面进行截图
     */
    @Override
    public void takePicture() {
        // The guard looks only at playbackParam.monitor's frame data, while the loop below
        // converts every monitor in the list.
        if (isInit && playbackParam.monitor != null && playbackParam.monitor.m_yuvDatas != null) {
            PermissionUtils.checkStoragePermission(playbackParam.mContext, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        for (Monitor m : playbackParam.monitorList) {
                            // Each shot is made from that monitor's own YUV buffer and size and is
                            // keyed by its channel, so one call can save up to six images.
                            screenShots(playbackParam.mContext, playbackParam.did, m.getMchannel(), Monitor.convertBitmap(m.m_yuvDatas, m.m_width, m.m_height), playbackParam.deviceInfo.getNickName());
                        }
                    }
                }
            });
        }
    }

    /**
     * 逐个注销监控通道的监听器，释放绘制资源，清理音视频接收链路。
     */
    public void unRegisterMonitor() {
        for (Monitor m : playbackParam.monitorList) {
            // Each monitor is unregistered on the channel it currently holds, so this should run
            // after initMonitor has assigned the channels.
            DevicesManage.getInstance().unregAVListener(playbackParam.did, m.getMchannel(), m);
            if (!playbackParam.deviceInfo.isLowPower) {
                // On low-power devices the drawn bitmap is left in place; only the listener is
                // removed.
                m.clearDrawByBitmap();
            }
        }
        // The listeners registered outside the monitors are removed by channel: iavListener on
        // 10000 and on 10002.
        DevicesManage.getInstance().unregAVListener(playbackParam.did, 10000, playbackParam.iavListener);
        DevicesManage.getInstance().unregAVListener(playbackParam.did, 10002, playbackParam.iavListener);
    }

    @Override
    public void getRecordInfoByDay(int callBackType) {
        // initMonitor runs on every day query, before the parent's request, so listeners are in
        // place before playback data can arrive.
        initMonitor();
        super.getRecordInfoByDay(callBackType);
    }
}
