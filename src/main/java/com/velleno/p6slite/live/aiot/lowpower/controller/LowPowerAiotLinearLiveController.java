/*
 * A linear-layout function bar for low-power devices. It chooses the alarm, white-light, AI, PTZ,
 * IR-cut, motion, detection-area, mirror, ambient-light and road-lamp buttons from the capability
 * set. The motion, detection-area and mirror buttons are offered only when DeviceUtils.isLowPower
 * rejects the device. People tracking depends on the cached PTZ capability. The white-light and
 * PTZ buttons appear later, from asynchronous queries.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.view.View;

import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

public class LowPowerAiotLinearLiveController extends AiotLinearLiveController {
    public LowPowerAiotLinearLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        if(cap == null) return;

        mCap = cap;
        // The V2 one-click alarm takes precedence. The whistle is shown only without V2 and when
        // AIOTConfigV1 is false.
        if(cap.oneClickAlarmTriggerV2) {
            showOneKeyAlarm();
        } else if( cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            showAlarmWhistle();
        }
        // 判断是否显示灯控
        if(cap.LightCapability) {
            LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback(){
                @Override
                public void onSuccess(LightCapBean lightCap) {
                    // The white-light button appears only when the device reports manual
                    // NormalWhite mode.
                    if(null != lightCap && lightCap.LightMode.NormalWhite.Manual) {
                        showWhiteLight();
                    }
                }
            });
        }

        getAiCap();
        getPtzCap();
        showIrCut();

        if( !DeviceUtils.isLowPower(mDeviceInfo)) {
            showMotionDetection();
        }
        // The detection area needs both the NoDetectArea flag to be false and a device that
        // isLowPower rejects.
        if(!mCap.NoDetectArea) {
            if( !DeviceUtils.isLowPower(mDeviceInfo)) {
                showDetectArea();
            }
        }

        updateMirror();
        getAmbientLightCap(cap);
        // 判断是否显示路灯
        if(cap.RoadLamp) {
            showLightControl();
        }
    }

    @Override
    protected void updateMirror() {
        if(!DeviceUtils.isLowPower(mDeviceInfo)) {
            // The mirror button needs a device that isLowPower rejects, plus either FlipSwitch or
            // a shaking-head device.
            if(mCap.FlipSwitch || (mDeviceInfo.isShakingHead) ) {
                showVideoMirror();
                initMirror();
            }
        }
    }

    @Override
    protected void initPeopleTrack() {
        PTZDevCap ptzCapFromCache = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);

        // People tracking is considered only when no PTZ capability is cached or its APPUIVersion
        // is not 2. The device must also not be AOV, must not have tracking hidden by mCap, and
        // its AI or device capability must support tracking.
        if( ptzCapFromCache == null || ptzCapFromCache.APPUIVersion != 2) {
            if(!DeviceUtils.isAOV(mDeviceInfo)) {
                if( mCap == null || !mCap.HidePreviewPeopleTrack) {
                    if( DeviceUtils.isAiCapSupportTrack(mAiCap) || DeviceUtils.isDevCapSupportTrack(mCap)) {
                        showPeopleTrack();
                    }
                }
            }

        }

    }

    /**
     * 获取PTZ能力
     */
    @Override
    public void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                if (ptzCap != null) {
                    if (ptzCap.Support) {
                        showPtz();

                        // Devices that are not X26N show guard position whenever PTZ is supported.
                        // X26N devices also need Guard.Support to be true.
                        if(!DeviceUtils.isX26NDevice(mDeviceInfo)) {
                            showGuardPosition();
                        } else if (ptzCap.Guard.Support) {
                            showGuardPosition();
                        }
                    }
                }
            }
        });
    }

}
