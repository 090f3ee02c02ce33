/*
 * Works out two flags for a pushed device, whether it has a TF card and whether cloud recording is
 * available, and reports them once through ObsInitCallbackWithStatus.getStatus. initTfAndCloudInfo
 * first queries the disk when the device status is 1. A card found there ends the chain with cloud
 * reported false. Otherwise the chain resolves the cloud device id if one was not supplied, checks
 * the purchase status, and then the due info. The hasTf field carries the card result into every
 * later handleStatus call.
 */
package com.velleno.p6slite.helper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.http.interfaces.obs.ObsBuyCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDeviceIdCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsDueCallback;
import com.velleno.p6slite.http.interfaces.obs.ObsInitCallbackWithStatus;
import com.velleno.p6slite.http.manager.ObsApi;
import com.velleno.p6slite.interfaces.SdcardCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.List;

public class PushPlayStatusManager {

    /**
     * 没有TF卡
     */
    public static final int NO_SDCARD = -1;
    /**
     * 有TF卡
     */
    public static final int HAS_SDCARD = 1;
    /**
     * TF卡信息未初始化
     */
    public static final int SDCARD_NOT_INIT = 0;


    protected String mDid;
    private String mMac;
    private int mChannel;
    private String mDeviceId;
    private long mUserId;

    /**
     * Looked up once in the constructor; getCloudInfo stops silently when this is null, so no
     * status is reported in that case.
     */
    public DeviceInfo mDeviceInfo;

    protected ObsInitCallbackWithStatus mCallback;

    private CmdManager mCmdManager;
    protected Handler mCmdHandler;

    /**
     * Only the disk query sets this to true, so the cloud path always reports false for the card
     * unless the card check succeeded earlier on this instance.
     */
    private boolean hasTf = false;

    /**
     * @param did      设备did
     * @param mac      设备mac
     * @param channel  通道
     */
    public PushPlayStatusManager(long userId, String did, String mac, int channel, String deviceId, CmdManager cmdManager, Handler cmdHandler, ObsInitCallbackWithStatus callback) {
        this.mUserId = userId;
        this.mDid = did;
        this.mMac = mac;
        this.mChannel = channel;
        this.mDeviceId = deviceId;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
        this.mCallback = callback;

        // The device info comes from FList.getDeviceInfoById, while initSdcardInfo reads the
        // status through FList.getDevice, a separate lookup.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
    }


    /**
     * This is the entry point: the card check runs first and the cloud queries run only when no
     * card is found.
     */
    public void initTfAndCloudInfo() {
        initSdcardInfo(mDid);
    }

    public void getCloudInfo() {

        if (mDeviceInfo == null) {
            return;
        }

        // A deviceId passed to the constructor skips the ObsApi.getDeviceId round trip.
        if (TextUtils.isEmpty(mDeviceId)) {
            getDeviceId(mUserId, mDid, mMac);
        } else {
            getBuyInfo(mUserId, mDeviceId, mChannel);
        }

    }

    private void initSdcardInfo(String did) {
        // Only status 1 triggers the disk command; any other status goes straight to the cloud
        // queries.
        if (FList.getInstance().getDevice(did).getStatus() == 1) {
            getSdcardInfo(did, new SdcardCallback() {
                @Override
                public void onResult(boolean hasSdcard) {
                    if (hasSdcard) {
                        hasTf = true;
                        // When a card is present, cloud status is reported as false without any
                        // cloud query.
                        handleStatus(false, hasTf);
                    } else {
                        getCloudInfo();
                    }
                }
            });
        } else {
            getCloudInfo();
        }
    }

    /**
     * 获取sdcard信息
     */
    protected void getSdcardInfo(String did, SdcardCallback callback) {
        // Every outcome yields exactly one onResult: an error status, a timeout, an empty or
        // unparsed disk list all count as no card.
        CmdDisk cmdDisk = new CmdDisk(mCmdManager);
        cmdDisk.getDisk(did, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent data) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return true;
            }

            @Override
            protected boolean onResult(String result, Intent data) {
                List<DISK> diskInfos = XmlUtils.parseDiskList(result);
                // Only the first disk entry is examined; the card counts as present unless its
                // storage attribute equals nodisk.
                if (diskInfos != null && diskInfos.size() > 0) {
                    //成功拿到diskInfo的值了，判断是否有sdcard
                    boolean hasSdcard = !TextUtils.equals(diskInfos.get(0).DiskStorageAttribute, "nodisk");
                    if (callback != null) {
                        callback.onResult(hasSdcard);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }


    /**
     * 获取登陆用户的deviceId
     */
    private void getDeviceId(long userId, String did, String mac) {
        // A failed id lookup still reports, with cloud false and the current hasTf.
        ObsApi.getDeviceId(userId, did, mac, new ObsDeviceIdCallback() {
            @Override
            public void onResult(String deviceId) {
                getBuyInfo(userId, deviceId, PushPlayStatusManager.this.mChannel);
            }

            @Override
            public void onFail(int errorId, String error) {
                handleStatus(false, hasTf);
            }
        });
    }

    /**
     * 获取购买信息
     *
     * @param userId
     * @param deviceId
     * @param channel
     */
    private void getBuyInfo(long userId, String deviceId, int channel) {
        // Only status 1008 proceeds to the due lookup; every other status reports cloud as false.
        ObsApi.getBuyInfo(userId, deviceId, channel, new ObsBuyCallback() {
            @Override
            public void onResult(int status) {
                if (status == 1008) {
                    getDueInfo(userId, deviceId, channel);
                } else {
                    handleStatus(false, hasTf);
                }
            }

        });
    }

    /**
     * 获取过期信息
     */
    protected void getDueInfo(long userId, String deviceId, int channel) {
        // The first flag from the due reply becomes the reported cloud status; dueStatus is not
        // used by this class.
        ObsApi.getDueInfo(deviceId, new ObsDueCallback() {
            @Override
            public void onResult(boolean status, boolean dueStatus) {
                handleStatus(status, hasTf);
            }
        });
    }

    /**
     * A null callback makes the whole chain run without reporting anything.
     */
    protected void handleStatus(boolean cloudRecordStatus, boolean tfStatus) {
        if (mCallback != null) {
            mCallback.getStatus(cloudRecordStatus, tfStatus);
        }
    }

}
