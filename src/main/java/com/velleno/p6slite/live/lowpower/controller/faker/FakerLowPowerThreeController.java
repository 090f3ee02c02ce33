/*
 * Builds the function buttons shown in the live view of a low-power device, based on its
 * capabilities. Each show method fills a LiveFuncInfo with an icon, a label, a tag and an order
 * taken from the position of a TRIOCULAR_ORDER enum value, then passes it to addFunc. Alarm,
 * IR-cut, motion and detect-area entries are added straight away from the device capability. White
 * light and PTZ entries are added later, once their own capability queries succeed.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

public class FakerLowPowerThreeController extends FakerTriocularThreeController {
    public FakerLowPowerThreeController(View root) {
        super(root);
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        if (cap != null) {
            this.mCap = cap;
            // The siren button needs one-click alarm support and is hidden on devices that report
            // AIOTConfigV1.
            if (cap.oneClickAlarmTrigger) {
                if(!cap.AIOTConfigV1){
                    showAlarmWhistle();
                }
            }
            if (cap.LightCapability) {
                LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                    @Override
                    public void onSuccess(LightCapBean lightCap) {
                        // White light is offered only when the light capability reports manual
                        // control of normal white mode.
                        if (lightCap != null && lightCap.LightMode.NormalWhite.Manual) {
                            showWhiteLight();
                        }
                    }
                });
            }
            getAiCap();
            getPtzCap();
            showIrCut();
            showMotionDetection();
            if(!mCap.NoDetectArea){
                showDetectArea();
            }
        }
    }

    @Override
    protected void initPeopleTrack() {
        PTZDevCap ptzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        if (ptzCap != null && ptzCap.APPUIVersion == 2) {
            return;
        }
        if (DeviceUtils.isAiCapSupportTrack(mAiCap) || DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
        }
    }

    private void showDetectArea(){
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.ic_low_power_detect_area;
        funcInfo.nameId = R.string.dev_detection_area;
        funcInfo.tag = "tag_detect_area";
        funcInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(funcInfo);
    }

    public void showMotionDetection(){
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.ic_low_power_motion_detection;
        funcInfo.nameId = R.string.motion_detection;
        funcInfo.tag = "tag_motion_detection";
        funcInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_MOTION_DETECTION.ordinal();
        addFunc(funcInfo);
    }

    protected void showIrCut() {
        LiveFuncInfo ircutInfo = new LiveFuncInfo();
        ircutInfo.imgId = R.drawable.ic_low_power_ircut;
        ircutInfo.nameId = R.string.config_ircut_night_model;
        ircutInfo.tag = "tag_ircut";
        ircutInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_IRCUT.ordinal();
        addFunc(ircutInfo);
    }

    protected void showWhiteLight() {
        LiveFuncInfo whiteInfo = new LiveFuncInfo();
        whiteInfo.imgId = R.drawable.ic_low_power_white_light;
        whiteInfo.nameId = R.string.link_dev_setting_white_light_setting;
        whiteInfo.tag = "tag_white_light";
        whiteInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(whiteInfo);
    }

    public void showAlarmWhistle(){
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.ic_alarm_whistle;
        funcInfo.nameId = R.string.alarm_siren;
        funcInfo.tag = "tag_alarm_whistle";
        funcInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_ALARM_WHISTLE.ordinal();
        addFunc(funcInfo);
    }

    protected void getPtzCap(){
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                // A null or unsupported PTZ capability adds neither PTZ nor guard position.
                // Non-X26N devices always get guard position, while X26N devices get it only when
                // Guard.Support is true.
                if(ptzDevCap == null || !ptzDevCap.Support){
                    return;
                }
                showPtz();
                if(!DeviceUtils.isX26NDevice(mDeviceInfo)){
                    showGuardPosition();
                } else if(ptzDevCap.Guard.Support){
                    showGuardPosition();
                }
            }
        });
    }

    public void showGuardPosition(){
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.ic_guard_position_enable;
        funcInfo.nameId =  R.string.guard_position;
        funcInfo.tag = "tag_guard_position";
        funcInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_GUARD_POSITION.ordinal();
        addFunc(funcInfo);
    }
}
