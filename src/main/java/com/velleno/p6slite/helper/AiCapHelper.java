/*
 * Fetches a device's general capabilities (DEV_CAP) and its AI capabilities as two parallel
 * requests, then joins them into one CapCallback result. Each request sets its got-flag when it
 * finishes, and whichever finishes second reports, so the two result fields and flags are shared
 * by both callbacks of a call. The three fetch methods differ only in which DeviceCapManager calls
 * they make. The static helpers read support flags from the results.
 */
package com.velleno.p6slite.helper;

import android.os.Handler;

import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.CapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;

/**
 * Ai信息获取
 */
public class AiCapHelper {

    protected CmdManager mCmdManager;
    protected Handler mCmdHandler;
    protected String mDid;
    private DEV_CAP mDevCap;
    private AiCap mAiCap;
    /**
     * Set once the device capability request finishes, whether it succeeds or fails; the AI
     * callback reads it to know whether it finished second. Both flags are only ever set to true
     * in this class.
     */
    private boolean isDevCapGot;
    private boolean isAiCapGot;


    public AiCapHelper(CmdManager cmdManager, Handler cmdHandler, String did) {
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        this.mDid = did;
    }

    /**
     * Same join as getCap, except that both capability requests go through the transfer path for
     * the given channel.
     */
    public void getTransferCap(int channel, CapCallback callback) {
        DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDid, channel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                isDevCapGot = true;
                mDevCap = devCap;
                if (isAiCapGot && callback != null) {
                    callback.onSuccess(mDevCap, mAiCap);
                }
            }

            @Override
            public void onFailed() {
                // A device capability failure reports onFailed at once, whether or not the AI
                // request has finished.
                isDevCapGot = true;
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        DeviceCapManager.INSTANCE.getAiCapByTransfer(mDid, channel, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                isAiCapGot = true;
                mAiCap = aiCap;
                if (isDevCapGot && callback != null) {
                    callback.onSuccess(mDevCap, mAiCap);
                }
            }

            @Override
            public void onFailed() {
                isAiCapGot = true;
                // An AI failure is never reported as a failure. If device capabilities have
                // already arrived, the result goes out with a null AI part. If not, the device
                // callback reports later with mAiCap as it then stands.
                if (isDevCapGot && mDevCap != null && callback != null) {
                    callback.onSuccess(mDevCap, null);
                }
            }
        });

    }

    /**
     * Example order: the AI reply arrives first and only sets its flag and field. The device
     * capabilities then arrive, find isAiCapGot true, and report both.
     */
    public void getCap(CapCallback callback) {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                isDevCapGot = true;
                mDevCap = devCap;
                if (isAiCapGot && callback != null) {
                    callback.onSuccess(mDevCap, mAiCap);
                }
            }

            @Override
            public void onFailed() {
                isDevCapGot = true;
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                isAiCapGot = true;
                mAiCap = aiCap;
                if (isDevCapGot && callback != null) {
                    callback.onSuccess(mDevCap, mAiCap);
                }
            }

            @Override
            public void onFailed() {
                isAiCapGot = true;
                if (isDevCapGot && mDevCap != null && callback != null) {
                    callback.onSuccess(mDevCap, null);
                }
            }
        });

    }

    /**
     * Device capabilities are fetched for the whole device, while AI capabilities are fetched for
     * the given IPC channel.
     */
    public void getCapByChannel(int channel, CapCallback callback) {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                isDevCapGot = true;
                mDevCap = devCap;
                if (isAiCapGot && callback != null) {
                    callback.onSuccess(mDevCap, mAiCap);
                }
            }

            @Override
            public void onFailed() {
                isDevCapGot = true;
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
        DeviceCapManager.INSTANCE.getIpcAiCapByChannel(mDid, channel, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                isAiCapGot = true;
                mAiCap = aiCap;
                if (isDevCapGot && callback != null) {
                    callback.onSuccess(mDevCap, mAiCap);
                }
            }

            @Override
            public void onFailed() {
                isAiCapGot = true;
                if (isDevCapGot && mDevCap != null && callback != null) {
                    callback.onSuccess(mDevCap, null);
                }
            }
        });

    }

    /**
     * True when fire detection is supported, or any of electronic fence, plane traversal,
     * passenger flow statistics or off-duty detection. smartDetect and its entries are read
     * without null checks.
     */
    public static boolean isSupportAi(AiCap aiCap) {
        if (aiCap == null) {
            return false;
        }
        if (aiCap.smartDetect.fireDetect.support) {
            return true;
        }
        return aiCap.smartDetect.electronicFence.support || aiCap.smartDetect.traversePlane.support
                || aiCap.smartDetect.passengerFlowStatics.support || aiCap.smartDetect.offDutyDetect.support;
    }

    /**
     * Same check for AIOT devices, except that fire detection is not checked and object tracking
     * counts.
     */
    public static boolean isAiotSupportAi(AiCap aiCap) {
        if (aiCap == null) {
            return false;
        }
        return aiCap.smartDetect.electronicFence.support || aiCap.smartDetect.traversePlane.support
                || aiCap.smartDetect.passengerFlowStatics.support || aiCap.smartDetect.offDutyDetect.support
                || aiCap.smartDetect.objectTrack.support;
    }

    /**
     * People AI support is read directly from the device's PolygonRegion flag; a null DEV_CAP
     * counts as unsupported.
     */
    public static boolean isSupportAiPeople(DEV_CAP devCap) {
        if (devCap == null) {
            return false;
        }
        return devCap.PolygonRegion;

    }

}
