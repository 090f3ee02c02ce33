/*
 * Sets up playback for a device shown on four monitors and picks between SD-card and cloud
 * playback. initController builds the SD-card and cloud controllers on the shared playbackParam.
 * It then either reports SD-card playback at once or asks ObsManager which source to show.
 * ObsManager's answer sets isObsPlayback before recordCallback is told. initMonitor runs before
 * every day query; it binds channel 0 to a right and left monitor pair and channels 1 and 2 to one
 * monitor each.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.graphics.Bitmap;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.helper.ObsManager;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallback;
import com.velleno.p6slite.http.manager.ObsHttp;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.PermissionUtils;

import java.util.List;

public class FakerFourRecordController extends RecordController {

    @Override
    public void initController() {
        // Both sub-controllers are built before the source decision, so they exist even when the
        // method returns early.
        isInit = true;
        sdCardRecordController = new FakerFourSdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();
        obsRecordController = new ObsRecordController();
        obsRecordController.setPlaybackParam(playbackParam);
        obsRecordController.build();
        // The cloud lookup is skipped, reporting startRecord with false, when dual playback is on,
        // the cloud root is empty, or the device lacks cloud support. It is also skipped when the
        // user is neither host nor a guest with playback right.
        if (playbackParam.isDualPlayback || ObsHttp.isObsRootEmpty()
                || !DeviceUtils.getSupportCloud(playbackParam.deviceInfo)
                || (!DeviceUtils.isHost(playbackParam.deviceInfo.attr3) &&
                !(DeviceUtils.isGuest(playbackParam.deviceInfo.attr3) && DeviceUtils.hasPlaybackRight(playbackParam.deviceInfo.getAttr2())))
        ) {
            if (recordCallback != null) recordCallback.startRecord(3265, false);
            return;
        }
        ObsManager obsManager = new ObsManager(playbackParam.userId, playbackParam.did, playbackParam.deviceInfo.mac, 1, playbackParam.cmdManager, playbackParam.cmdHandler);
        obsManager.showPlayback(playbackParam.deviceInfo.deviceId, "", new ObsInitCallback() {
            @Override
            public void cloudPlayback(int data) {
                // Three of the four outcomes mark cloud playback; only sdcardPlayback clears
                // isObsPlayback.
                playbackParam.isObsPlayback = true;
                if (recordCallback != null) recordCallback.showOpenOBS(data);
            }

            @Override
            public void sdcardPlayback() {
                playbackParam.isObsPlayback = false;
                if (recordCallback != null) recordCallback.startRecord(3265, true);
            }

            @Override
            public void playCloudPlayback(List<RecordListVO> cloudFiles, String currentFileId, String cloudPlayTime, String token) {
                playbackParam.isObsPlayback = true;
                // Starts with 3266, where the SD-card outcome uses 3265.
                if (recordCallback != null) recordCallback.startRecord(3266, true);
            }

            @Override
            public void noData() {
                // Even with no data the flag is set to cloud, and the cloud prompt is shown with
                // 2993.
                playbackParam.isObsPlayback = true;
                if (recordCallback != null)
                    recordCallback.showOpenOBS(2993);
            }
        });
    }

    private void initMonitor() {
        // monitorList must hold at least four entries; the first two split channel 0 into right
        // and left halves.
        Monitor monitor = playbackParam.monitorList.get(0);
        monitor.setDID(playbackParam.deviceInfo.getDid());
        monitor.setMchannel(0);
        monitor.setClip("right");
        DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);

        Monitor monitor2 = playbackParam.monitorList.get(1);
        monitor2.setDID(playbackParam.deviceInfo.getDid());
        // No setMchannel call here, so this monitor's channel stays as it was; it is registered
        // under 10002 with fake channel 0.
        monitor2.setFakerChannel(0);
        monitor2.setClip("left");
        DevicesManage.getInstance().regAVListener(monitor2.getDID(), 10002, monitor2);

        Monitor monitor3 = playbackParam.monitorList.get(2);
        monitor3.setDID(playbackParam.deviceInfo.getDid());
        // Monitors 3 and 4 show channels 1 and 2 whole, and no clip is set on them.
        monitor3.setMchannel(1);
        DevicesManage.getInstance().regAVListener(monitor3.getDID(), monitor3.getMchannel(), monitor3);

        Monitor monitor4 = playbackParam.monitorList.get(3);
        monitor4.setDID(playbackParam.deviceInfo.getDid());
        monitor4.setMchannel(2);
        DevicesManage.getInstance().regAVListener(monitor4.getDID(), monitor4.getMchannel(), monitor4);
        DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    @Override
    public void takePicture() {
        // Needs YUV data on playbackParam.monitor; once storage permission is granted, every
        // monitor in the list is saved as its own screenshot.
        if (isInit && playbackParam.monitor != null && playbackParam.monitor.m_yuvDatas != null) {//截图
            PermissionUtils.checkStoragePermission(playbackParam.mContext, aBoolean -> {
                if (aBoolean) {
                    for (Monitor monitor : playbackParam.monitorList) {
                        Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                        screenShots(playbackParam.mContext, playbackParam.did, monitor.getMchannel(), bitmap, playbackParam.deviceInfo.getNickName());
                    }
                }
            });
        }
    }

    public void unRegisterMonitor() {
        for (Monitor monitor : playbackParam.monitorList) {
            // Each monitor is unregistered under its getMchannel value; bitmaps are cleared only
            // on devices that are not low power.
            DevicesManage.getInstance().unregAVListener(playbackParam.did, monitor.getMchannel(), monitor);
            if (!playbackParam.deviceInfo.isLowPower) {
                monitor.clearDrawByBitmap();
            }
        }
        DevicesManage.getInstance().unregAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    @Override
    public void getRecordInfoByDay(int type) {
        // Listeners are registered before the parent runs the day query.
        initMonitor();
        super.getRecordInfoByDay(type);
    }

}
