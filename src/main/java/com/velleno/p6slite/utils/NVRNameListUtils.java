/*
 * Sends the NVR's front-device list and status-list commands through a CmdManager and turns the
 * XML replies into listener callbacks. Both requests use one Handler on the main looper, which
 * each CmdSerialCallback receives along with a 15-second timeout. A parsed reply, a response
 * status and a timeout each end in a different listener method, and the listener's default methods
 * let callers implement only the ones they need.
 */
package com.velleno.p6slite.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velleno.p6slite.cmd.system.CmdConnectDeviceList;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.ChannelDetailsInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.util.List;

/**
 * NVR 各通道前端设备的名称与连接状态（/System/FrontConnectDevicetList、/System/FrontConnectDeviceStatusList）
 */
public class NVRNameListUtils {
    /**
     * Milliseconds, so each command waits 15 seconds before onTimeOut fires.
     */
    private static final long TIME_OUT = 15000;
    private static NVRNameListUtils instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized makes the lazy creation thread-safe; the single instance and its main-thread
     * Handler live for the whole process.
     */
    public static synchronized NVRNameListUtils getInstance() {
        if (instance == null) {
            instance = new NVRNameListUtils();
        }
        return instance;
    }

    /**
     * 获取各通道前端设备名称，每个有名称的通道回调一次 onResult(名称, 从 0 开始的通道号)
     */
    public void getNvrNameList(DeviceInfo deviceInfo, CmdManager cmdManager, final OnNVRNameListListener listener) {
        // A null device or command manager returns without calling the listener at all.
        if (deviceInfo == null || cmdManager == null) return;
        new CmdConnectDeviceList(cmdManager).getChannelList(deviceInfo.getDid(), new CmdSerialCallback(mHandler, TIME_OUT) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                List<ChannelDetailsInfo> list = XmlUtils.parseChannelDetailsInfoList(xml);
                // An unparsable reply or a null listener still returns true, with no further
                // callbacks.
                if (list == null || listener == null) return true;
                for (ChannelDetailsInfo info : list) {
                    // Entries lacking a name or a channel ID are skipped rather than reported.
                    if (TextUtils.isEmpty(info.getDeviceName()) || TextUtils.isEmpty(info.getChannelID())) {
                        continue;
                    }
                    try {
                        // ChannelID 从 1 开始
                        int channel = Integer.parseInt(info.getChannelID().trim()) - 1;
                        // With ChannelID "3" the channel is 2; IDs that map outside 0 to
                        // getChannelSize()-1, and non-numeric IDs caught below, are dropped
                        // without a callback.
                        if (channel >= 0 && channel < deviceInfo.getChannelSize()) {
                            listener.onResult(info.getDeviceName(), channel);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS reponseStatus, Intent intent) {
                // The device's status code is passed through unchanged, while a timeout reports
                // -1.
                if (listener != null) listener.onFailed(reponseStatus.getStatusCode());
                return true;
            }

            @Override
            protected void onTimeOut() {
                // super.onTimeOut runs first, so the base callback's own timeout handling happens
                // before the listener hears of it.
                super.onTimeOut();
                if (listener != null) listener.onFailed(-1);
            }
        });
    }

    /**
     * 获取各通道前端设备的连接状态，列表位置即通道号
     */
    public void getNvrStatusList(DeviceInfo deviceInfo, CmdManager cmdManager, final OnNVRNameListListener listener) {
        if (deviceInfo == null || cmdManager == null) return;
        new CmdConnectDeviceList(cmdManager).getChannelListStatus(deviceInfo.getDid(), new CmdSerialCallback(mHandler, TIME_OUT) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The parsed list is passed on without checks; a position in it is the channel
                // number.
                if (listener != null) listener.onNvrConnectStatus(XmlUtils.parseChannalStatusList(xml));
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS reponseStatus, Intent intent) {
                if (listener != null) listener.onFailed(reponseStatus.getStatusCode());
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (listener != null) listener.onFailed(-1);
            }
        });
    }

    /**
     * Every method has an empty default, so a caller overrides only the results it needs; names
     * arrive once per channel, statuses as one list.
     */
    public interface OnNVRNameListListener {
        default void onResult(String name, int channel) {
        }

        default void onFailed(int code) {
        }

        default void onNvrConnectStatus(List<ChannalStatusInfo> list) {
        }
    }
}
