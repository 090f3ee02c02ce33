/*
 * Builds the live-view function list for low-power devices on the four-view layout, placing
 * entries by the triocular order enum. initFuncList adds entries for the alarm whistle, night
 * mode, motion detection and detection area from the capability flags. Guard position is added
 * directly for non-X26N devices. Two asynchronous queries add more: the light-capability reply may
 * add white light, and the PTZ reply may add PTZ and, for X26N devices, guard position. No helpers
 * or tap handling live here; entries only carry their tags and icons.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLinearController;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

public class LowPowerFourLinearController extends FourLinearController {

    public LowPowerFourLinearController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        // The parent builds the view first, then the record and capture texts are relabelled.
        super.initView();
        TextView tvRecord = findViewById(R.id.btn_live_record_text);
        tvRecord.setText(R.string.live_record);

        TextView tvScreenshot = findViewById(R.id.btn_live_capture_text);
        tvScreenshot.setText(R.string.live_capture);
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability set adds nothing and leaves mCap unchanged.
        if (cap == null) {
            return;
        }
        mCap = cap;
        if (cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            // Only the entry is added; no whistle helper is created here.
            showAlarmWhistle();
        }
        if (cap.LightCapability) {
            LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback() {
                @Override
                public void onSuccess(LightCapBean lightCapBean) {
                    // Only manual normal-white mode adds the entry, after the asynchronous reply.
                    if (lightCapBean != null && lightCapBean.LightMode.NormalWhite.Manual) {
                        showWhiteLight();
                    }
                }
            });
        }

        // Non-X26N devices always get the guard entry here. X26N devices get it only from
        // getPtzCap when PTZ reports Guard support, so for any one device at most one of these two
        // paths adds it.
        if (!DeviceUtils.isX26NDevice(mDeviceInfo)) {
            showGuardPosition();
        }
        //人体识别
        getAiCap();
        //PTZ能力
        getPtzCap();

        showIrCut();
        //移动侦测
        showMotionDetection();
        if (!cap.NoDetectArea) {
            showDetectArea();//检测框
        }
    }

    @Override
    protected void initPeopleTrack() {
        // Only the cached PTZ capability is read, with no request. A cache miss returns null and
        // falls through to the tracking check, while APPUIVersion 2 hides the people-track entry.
        PTZDevCap ptzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        if (ptzCap != null && ptzCap.APPUIVersion == 2) {
            return;
        }
        // Either AI or device capability is enough, and only the entry is added, without a track
        // helper.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap) || DeviceUtils.isDevCapSupportTrack(mCap)) {
            showPeopleTrack();
        }
    }

    private void showDetectArea() {
        LiveFuncInfo detectArea = new LiveFuncInfo();
        detectArea.imgId = R.drawable.ic_low_power_detect_area;
        detectArea.nameId = R.string.dev_detection_area;
        detectArea.tag = "tag_detect_area";
        // The position is the ordinal of this entry in the triocular order enum; the other show
        // methods in this class follow the same pattern.
        detectArea.order = LiveConst.TRIOCULAR_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(detectArea);
    }

    public void showMotionDetection() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_low_power_motion_detection;
        info.nameId = R.string.motion_detection;
        info.tag = "tag_motion_detection";
        info.order = LiveConst.TRIOCULAR_ORDER.ORDER_MOTION_DETECTION.ordinal();
        addFunc(info);
    }

    protected void showIrCut() {
        LiveFuncInfo ircut = new LiveFuncInfo();
        ircut.imgId = R.drawable.ic_low_power_ircut;
        ircut.nameId = R.string.config_ircut_night_model;
        ircut.tag = "tag_ircut";
        ircut.order = LiveConst.TRIOCULAR_ORDER.ORDER_IRCUT.ordinal();
        addFunc(ircut);
    }

    protected void showWhiteLight() {
        LiveFuncInfo whiteLight = new LiveFuncInfo();
        whiteLight.imgId = R.drawable.ic_low_power_white_light;
        whiteLight.nameId = R.string.link_dev_setting_white_light_setting;
        whiteLight.tag = "tag_white_light";
        whiteLight.order = LiveConst.TRIOCULAR_ORDER.ORDER_WHITE_LIGHT.ordinal();
        addFunc(whiteLight);
    }

    public void showAlarmWhistle() {
        LiveFuncInfo funcInfo = new LiveFuncInfo();
        funcInfo.imgId = R.drawable.ic_alarm_whistle;
        funcInfo.nameId = R.string.alarm_siren;
        funcInfo.tag = "tag_alarm_whistle";
        funcInfo.order = LiveConst.TRIOCULAR_ORDER.ORDER_ALARM_WHISTLE.ordinal();
        addFunc(funcInfo);
    }

    protected void getPtzCap() {
        // A null reply adds nothing. Support adds the PTZ entry. For example, an X26N device whose
        // Guard.Support is true also gets the guard-position entry.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                if (ptzCap != null) {
                    if (ptzCap.Support) {
                        showPtz();
                    }
                    if (ptzCap.Guard != null && ptzCap.Guard.Support && DeviceUtils.isX26NDevice(mDeviceInfo)) {
                        showGuardPosition();
                    }
                }
            }
        });
    }

    public void showGuardPosition() {
        LiveFuncInfo guardPosition = new LiveFuncInfo();
        guardPosition.imgId = R.drawable.ic_guard_position_enable;
        guardPosition.nameId = R.string.guard_position;
        guardPosition.tag = "tag_guard_position";
        guardPosition.order = LiveConst.TRIOCULAR_ORDER.ORDER_GUARD_POSITION.ordinal();
        addFunc(guardPosition);
    }
}
