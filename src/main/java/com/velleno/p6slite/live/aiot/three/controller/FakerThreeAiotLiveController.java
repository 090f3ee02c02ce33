/*
 * Builds the live-view feature buttons for a device from its capability record. It adds a
 * three-screen switch entry and, for each supported capability, shows the matching button and
 * creates its feature controller. Most of these controllers are linear-and-grid variants that
 * receive mLinearFunc when they are constructed. So setLinearFunc must run before initFuncList, or
 * they are built with whatever the field holds at that moment. Dual-light support is decided in a
 * callback from DualLightHelper rather than from the capability record.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveDualLight;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.AiotLinearLiveController;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotAmbientLight;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveIntelligentTrack;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveMirror;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveNightLed;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveOnKeyAlarm;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveOnKeyAlarmV2;
import com.velleno.p6slite.live.aiot.controller.LinearAndGrid.LinearAndGridAiotLiveTrack;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UserUtil;

public class FakerThreeAiotLiveController extends AiotLiveController {
    /**
     * Handed to each linear-and-grid feature controller when it is created; it is null until
     * setLinearFunc is called.
     */
    protected AiotLinearLiveController mLinearFunc;

    public void setLinearFunc(AiotLinearLiveController linearFunc) {
        this.mLinearFunc = linearFunc;
    }

    public FakerThreeAiotLiveController(View rootView) {
        super(rootView);
    }

    /**
     * True for any non-null capability whose PreviewVersion is not 3; a null capability hides the
     * switch.
     */
    protected boolean isShowChangeScreen(DEV_CAP cap) {
        return cap != null && cap.PreviewVersion != 3;
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability returns before mCap is stored, so no buttons are added.
        if (cap == null) {
            return;
        }
        mCap = cap;

        if (isShowChangeScreen(cap)) {
            showChangeScreen();
        }

        if (isOneKeyAlarmSupported(cap)) {
            showOneKeyAlarm();
            // oneClickAlarmTriggerV2 selects the V2 alarm controller. Both variants get the same
            // root view, this controller and mLinearFunc.
            mOneKeyAlarm = cap.oneClickAlarmTriggerV2 ? new LinearAndGridAiotLiveOnKeyAlarmV2(mRootView, this, mLinearFunc) : new LinearAndGridAiotLiveOnKeyAlarm(mRootView, this, mLinearFunc);
            mOneKeyAlarm.init();
        }

        //初始化智能联动
        getAiCap();
        //初始化画面镜像
        if (cap.FlipSwitch || mDeviceInfo.isShakingHead) {
            // Mirroring is offered when the device reports FlipSwitch or when
            // mDeviceInfo.isShakingHead is set.
            showVideoMirror();
            mLiveMirror = new LinearAndGridAiotLiveMirror(mRootView, this, mLinearFunc);
            mLiveMirror.init();
        }

        //初始化双光源
        new DualLightHelper(mDid, mCmdManager, mCmdHandler).isDualLight((isDualLight, isDualLightV2) -> {
            // The dual-light button appears when either flag is true, and the V2 flag is passed on
            // to AiotLiveDualLight.
            if (!isDualLight && !isDualLightV2){
                return;
            }
            showDualLight();
            mLiveDualLight = new AiotLiveDualLight(mRootView, isDualLightV2);
            mLiveDualLight.init();
        });

        //初始化夜视灯
        if (cap.NightLed) {
            showNightLed();
            mLiveNightLed = new LinearAndGridAiotLiveNightLed(mRootView, this, mLinearFunc);
            mLiveNightLed.init();
        }

        //环境光
        getAmbientLightCap(cap);

        //初始化路灯照明
        if (cap.RoadLamp) {
            showLightControl();
        }
    }

    protected void showChangeScreen() {
        LiveFuncInfo info = new LiveFuncInfo();
        info.imgId = R.drawable.ic_aiot_sanping;
        info.nameId = R.string.tree_screen;
        info.tag = "tag_change_screen";
        // The sort position is the ordinal of ORDER_CHANGE_SCREEN, so reordering that enum's
        // constants moves this button.
        info.order = LiveConst.AIOT_GIRD_ORDER.ORDER_CHANGE_SCREEN.ordinal();
        addFunc(info);
    }

    @Override
    protected void initAmbientLight() {
        // The ambient-light button is offered only when UserUtil.isApLogin reports false.
        if (!UserUtil.isApLogin(mContext)) {
            showAmbientLight();
            mLiveAmbientLight = new LinearAndGridAiotAmbientLight(mRootView, this, mLinearFunc);
            mLiveAmbientLight.init();
        }
    }

    @Override
    protected void initPeopleTrack() {
        PTZDevCap ptzDevCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        // A cached PTZ capability with APPUIVersion 2 hides people tracking entirely, as does a
        // capability with HidePreviewPeopleTrack set.
        if (ptzDevCap != null && ptzDevCap.APPUIVersion == 2) {
            return; //不显示人员追踪
        }
        if(mCap !=null && mCap.HidePreviewPeopleTrack){
            return; //不显示人员追踪
        }
        // The app-center capability in mAiCap takes priority and selects the intelligent tracker.
        // The device capability is checked only when mAiCap does not support tracking, and it
        // selects the plain tracker.
        if (DeviceUtils.isAiCapSupportTrack(mAiCap)) { //先读取应用中心
            //人员追踪
            showPeopleTrack();
            mLiveTrack = new LinearAndGridAiotLiveIntelligentTrack(mRootView, this, mLinearFunc);
            mLiveTrack.init();
        } else if (DeviceUtils.isDevCapSupportTrack(mCap)) { //应用中心没有 读取设备ctrlcap
            //人员追踪
            showPeopleTrack();
            mLiveTrack = new LinearAndGridAiotLiveTrack(mRootView, this, mLinearFunc);
            mLiveTrack.init();
        }
    }

}
