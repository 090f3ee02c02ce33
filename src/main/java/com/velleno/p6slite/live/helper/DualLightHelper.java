/*
 * Decides whether a device, or one NVR channel, supports dual light and channel soft light, and
 * reports both flags through DoubleIrCutCallback. It fetches the device capabilities first. When
 * their LightCapability flag is set, it fetches the dedicated light capability and decides from
 * that. Otherwise it decides from the color-night and intelligent-night capability flags, and the
 * soft-light flag is reported as false. Any missing capability data yields false.
 */
package com.velleno.p6slite.live.helper;

import android.content.Intent;
import android.os.Handler;

import com.velleno.p6slite.cmd.system.CmdLightCap;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.LightCapBeanList;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.LogUtils;

public class DualLightHelper {

    private String mDid;
    private CmdManager mCmdManager;
    private Handler mHandler;

    public DualLightHelper(String did, CmdManager cmdManager, Handler handler) {
        this.mDid = did;
        this.mCmdManager = cmdManager;
        this.mHandler = handler;
    }

    /**
     * A null callback returns without any query. AIOTConfigV1 is checked before LightCapability,
     * so such a device reports false, false and never triggers the light-capability request.
     */
    public void isDualLight(DoubleIrCutCallback callback) {
        if (callback == null) return;
        // 获取设备能力
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP deviceCap) {
                if (deviceCap == null) {
                    callback.onResult(false, false);
                } else if (deviceCap.AIOTConfigV1){
                    callback.onResult(false, false);
                } else if (deviceCap.LightCapability){
                    getLightCap(callback);// 获取灯光能力
                } else {
                    boolean dualLight = isDualLight(deviceCap);
                    callback.onResult(dualLight, false);
                }
            }
        });
    }

    /**
     * Same decision for a single NVR channel, with capabilities fetched through the recorder for
     * that channel. There is no AIOTConfigV1 check on this path.
     */
    public void isNvrDualLight(int channel, DoubleIrCutCallback callback) {
        if (callback == null) return;
        // 获取通道设备能力
        DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDid, channel, mCmdManager, mHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP deviceCap) {
                if (deviceCap == null) {
                    callback.onResult(false, false);
                    return;
                }
                if (deviceCap.LightCapability){
                    getNVRLightCap(channel, callback);// 获取灯光能力
                } else {
                    boolean dualLight = isDualLight(deviceCap);
                    callback.onResult(dualLight, false);
                }
            }
        });
    }

    /**
     * Decides both flags from the channel's light capability as delivered by LightCapManager.
     */
    public void getNVRLightCap(int channel, DoubleIrCutCallback callback) {
        // 获取灯光能力
        LightCapManager.INSTANCE.getNVRLightCap(mDid, channel, mCmdManager, mHandler, new LightCapCallback() {
            @Override
            public void onSuccess(LightCapBean lightCap) {
                boolean dualLight = isDualLight(lightCap);// 在获取灯光能力的时候，判断是否为双光灯
                boolean channelLightCap = isChannelSoftLight(lightCap);
                callback.onResult(dualLight, channelLightCap);
            }
        });
    }

    /**
     * The reply comes in two shapes. When its text contains LightCap, it is parsed as a list and
     * the first entry is used, or null if the list is missing or empty. Otherwise it is parsed as
     * a single bean. A null bean reaches the static checks and yields false, false.
     */
    public void getLightCap(DoubleIrCutCallback callback) {
        new CmdLightCap(mCmdManager).getLightCap( mDid, new CmdSerialCallback(mHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                LogUtils.e("initDeviceCaps", "getLightCap: " + result);
                LightCapBean lightCapBean;
                if (result.contains("LightCap")) {
                    LightCapBeanList capBeanList = ModelConverter.convertXml(result, LightCapBeanList.class);
                    if (capBeanList != null && capBeanList.LightCapBeanList != null && capBeanList.LightCapBeanList.size() > 0) {
                        lightCapBean = capBeanList.LightCapBeanList.get(0);
                    } else {
                        lightCapBean = null;
                    }
                } else {
                    lightCapBean = ModelConverter.convertXml(result, LightCapBean.class);
                }
                boolean dualLight = isDualLight(lightCapBean);// 在获取灯光能力的时候，判断是否为双光灯
                boolean channelLightCap = isChannelSoftLight(lightCapBean);
                callback.onResult(dualLight, channelLightCap);
                return true;
            }
        });
    }

    /**
     * Callers check for null first; both DEV_CAP flags must be set.
     */
    public static boolean isDualLight(DEV_CAP deviceCap) {
        return deviceCap.ColorNight && deviceCap.IntelligentNight;
    }

    /**
     * Both ColorNight and IntelligentNight must be present and supported; a missing level at any
     * depth returns false.
     */
    public static boolean isDualLight(LightCapBean lightCapBean) {
        if (lightCapBean != null && lightCapBean.LightMode != null
                && lightCapBean.LightMode.ColorNight != null && lightCapBean.LightMode.IntelligentNight != null) {
            boolean support = lightCapBean.LightMode.ColorNight.Support;
            boolean support1 = lightCapBean.LightMode.IntelligentNight.Support;
            if (support && support1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires all four of IntelligentNight, its Threshold, VariableInfrared and VariableWhite to
     * be present and supported. ColorNight is not checked, so a capability without ColorNight but
     * with these four gives isDualLight false and this method true. Any exception while reading
     * the flags also yields false.
     */
    public static boolean isChannelSoftLight(LightCapBean lightCap) {
        if (lightCap == null || lightCap.LightMode == null || lightCap.LightMode.IntelligentNight == null ||
                lightCap.LightMode.IntelligentNight.Threshold == null || lightCap.LightMode.VariableInfrared == null ||
                lightCap.LightMode.VariableWhite == null) {
            return false;
        }
        try {
            boolean ce = lightCap.LightMode.IntelligentNight.Support;
            boolean Threshold = lightCap.LightMode.IntelligentNight.Threshold.Support;
            boolean Infrared = lightCap.LightMode.VariableInfrared.Support;
            boolean White = lightCap.LightMode.VariableWhite.Support;
            if (ce && Threshold && Infrared && White) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * The first argument is the dual-light result and the second is the channel soft-light result;
     * paths based only on DEV_CAP pass false as the second.
     */
    public interface DoubleIrCutCallback {
        void onResult(boolean isDoubleLight, boolean isChannelSoftLight);
    }
}
