/*
 * Shows four device channels on eight monitors by pairing a right-clipped and a left-clipped
 * monitor per channel. initMonitor runs at the start of every getRecordInfoByDay. It registers
 * each right monitor under its real channel index and each left monitor, with a fake channel of
 * the same index, under 10002 to 10005. The shared playbackParam.iavListener goes under 10000.
 * takePicture saves one frame per monitor. unRegisterMonitor unregisters each monitor under its
 * getMchannel value plus the 10000 listener.
 */
package com.velleno.p6slite.activity.controller.playback.record;

import android.graphics.Bitmap;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.utils.PermissionUtils;

public class FakerEightRecordController extends RealFourRecordController {

    @Override
    protected void initMonitor() {
        // monitorList must hold at least eight entries, or get fails; positions 0 and 1 share
        // channel 0, 2 and 3 channel 1, and so on up to channel 3.
        Monitor monitor = playbackParam.monitorList.get(0);
        monitor.setDID(playbackParam.deviceInfo.getDid());
        monitor.setMchannel(0);
        monitor.setClip("right");
        DevicesManage.getInstance().regAVListener(monitor.getDID(), monitor.getMchannel(), monitor);

        Monitor monitor2 = playbackParam.monitorList.get(1);
        monitor2.setDID(playbackParam.deviceInfo.getDid());
        monitor2.setMchannel(0);
        // The left half of each pair carries the fake channel and is registered under its own id
        // rather than under the channel index.
        monitor2.setFakerChannel(0);
        monitor2.setClip("left");
        DevicesManage.getInstance().regAVListener(monitor2.getDID(), 10002, monitor2);

        Monitor monitor3 = playbackParam.monitorList.get(2);
        monitor3.setDID(playbackParam.deviceInfo.getDid());
        monitor3.setMchannel(1);
        monitor3.setClip("right");
        DevicesManage.getInstance().regAVListener(monitor3.getDID(), monitor3.getMchannel(), monitor3);

        Monitor monitor4 = playbackParam.monitorList.get(3);
        monitor4.setDID(playbackParam.deviceInfo.getDid());
        monitor4.setMchannel(1);
        monitor4.setFakerChannel(1);
        monitor4.setClip("left");
        DevicesManage.getInstance().regAVListener(monitor4.getDID(), 10003, monitor4);

        Monitor monitor5 = playbackParam.monitorList.get(4);
        monitor5.setDID(playbackParam.deviceInfo.getDid());
        monitor5.setMchannel(2);
        monitor5.setClip("right");
        DevicesManage.getInstance().regAVListener(monitor5.getDID(), monitor5.getMchannel(), monitor5);

        Monitor monitor6 = playbackParam.monitorList.get(5);
        monitor6.setDID(playbackParam.deviceInfo.getDid());
        monitor6.setMchannel(2);
        monitor6.setFakerChannel(2);
        monitor6.setClip("left");
        DevicesManage.getInstance().regAVListener(monitor6.getDID(), 10004, monitor6);

        Monitor monitor7 = playbackParam.monitorList.get(6);
        monitor7.setDID(playbackParam.deviceInfo.getDid());
        monitor7.setMchannel(3);
        monitor7.setClip("right");
        DevicesManage.getInstance().regAVListener(monitor7.getDID(), monitor7.getMchannel(), monitor7);

        Monitor monitor8 = playbackParam.monitorList.get(7);
        monitor8.setDID(playbackParam.deviceInfo.getDid());
        monitor8.setMchannel(3);
        monitor8.setFakerChannel(3);
        monitor8.setClip("left");
        DevicesManage.getInstance().regAVListener(monitor8.getDID(), 10005, monitor8);

        // Registered after the monitors, under 10000, for the general playback listener.
        DevicesManage.getInstance().regAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    @Override
    public void takePicture() {
        // Proceeds only when playbackParam.monitor already holds YUV data; after storage
        // permission is granted, one screenshot is saved per monitor, so both halves of a channel
        // pass the same channel number.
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

    @Override
    public void unRegisterMonitor() {
        for (Monitor monitor : playbackParam.monitorList) {
            DevicesManage.getInstance().unregAVListener(playbackParam.did, monitor.getMchannel(), monitor);
            // Drawn bitmaps are cleared only for devices that are not low power.
            if (!playbackParam.deviceInfo.isLowPower) {
                monitor.clearDrawByBitmap();
            }
        }
        DevicesManage.getInstance().unregAVListener(playbackParam.did, 10000, playbackParam.iavListener);
    }

    @Override
    public void getRecordInfoByDay(int type) {
        // Monitors are registered again before every day query, ahead of the parent's request.
        initMonitor();
        super.getRecordInfoByDay(type);
    }
}
