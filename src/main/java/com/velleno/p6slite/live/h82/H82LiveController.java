/*
 * Live-page controller for this model. It builds the function grid from device capabilities:
 * one-key alarm, mirror, dual light, night LED, light control and ambient light from the device
 * capability, people tracking from channel 1's AI capability, tracker linkage from channel 2's,
 * and 3D positioning from the PTZ capability. Several entries are added later from async
 * callbacks, so the helper fields stay null until those callbacks fire. clickItem and refresh
 * check each field for null before using it.
 */
package com.velleno.p6slite.live.h82;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveDualLight;
import com.velleno.p6slite.live.aiot.controller.AiotLiveNightLed;
import com.velleno.p6slite.live.helper.DualLightHelper;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

public class H82LiveController extends AiotLiveController {

    private H82LiveTrack mH82LiveTrack;
    private H82TrackerLinkage mH82TrackerLinkage;
    private H82LivePosition3D mPosition3D;
    private H82OnKeyAlarm mH82OneKeyAlarm;

    public H82LiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initFuncList(DEV_CAP devCap) {
        // A null capability leaves the grid unchanged and mCap unset.
        if (devCap == null) return;
        mCap = devCap;
        // The alarm shows when the first flag is set, or when the V2 flag is set without
        // AIOTConfigV1. The V2 flag alone picks the class: with all three flags true, the alarm
        // shows and uses H82OnKeyAlarmV2.
        if (devCap.oneClickAlarmTrigger || (devCap.oneClickAlarmTriggerV2 && !devCap.AIOTConfigV1)) {
            showOneKeyAlarm();
            if (devCap.oneClickAlarmTriggerV2) {
                mH82OneKeyAlarm = new H82OnKeyAlarmV2(mRootView, this);
            } else {
                mH82OneKeyAlarm = new H82OnKeyAlarm(mRootView, this);
            }
            mH82OneKeyAlarm.init();
        }
        getAiCap();
        // Mirror is offered on the flip capability or for shaking-head devices, even without the
        // flip flag.
        if (devCap.FlipSwitch || mDeviceInfo.isShakingHead) {
            showVideoMirror();
            initMirror();
        }
        // Dual light is decided asynchronously, so its grid entry may appear after the ones added
        // below it.
        new DualLightHelper(mDid, mCmdManager, mCmdHandler).isDualLight((hasDualLight, isDualLightV2) -> {
            if (hasDualLight || isDualLightV2) {
                showDualLight();
                mLiveDualLight = new AiotLiveDualLight(mRootView, isDualLightV2);
                mLiveDualLight.init();
            }
        });
        if (devCap.NightLed) {
            showNightLed();
            mLiveNightLed = new AiotLiveNightLed(mRootView, this);
            mLiveNightLed.init();
        }
        if (devCap.RoadLamp) {
            showLightControl();
        }
        getAmbientLightCap(devCap);
    }

    @Override
    protected void getAiCap() {
        // Channel 1's object-track support enables people tracking; channel 2's enables tracker
        // linkage. The two requests are independent, so either, both or neither may be added.
        DeviceCapManager.INSTANCE.getIpcAiCapByChannel(mDid, 1, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                // each channel uses its own AI capability
                if (aiCap.smartDetect.objectTrack.support) {
                    showPeopleTrack();
                    mH82LiveTrack = new H82LiveTrack(mRootView, H82LiveController.this);
                    mH82LiveTrack.init();
                }
            }
        });
        DeviceCapManager.INSTANCE.getIpcAiCapByChannel(mDid, 2, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                if (aiCap.smartDetect.objectTrack.support) {
                    showTrackerLinkage();
                    mH82TrackerLinkage = new H82TrackerLinkage(mRootView, H82LiveController.this);
                    mH82TrackerLinkage.init();
                }
            }
        });
    }

    @Override
    public void getPtzCap() {
        // The PTZ entry is shown up front and removed only when the capability reply says PTZ is
        // unsupported or hidden. A null reply leaves it shown.
        showPtz();
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                if (null != ptzCap) {
                    if (!ptzCap.Support || ptzCap.HidePTZ) {
                        hidePtz();
                        // The landscape PTZ view is hidden too when it exists.
                        if (landPtz != null) {
                            landPtz.setVisibility(View.GONE);
                        }
                    }
                    // The 3D entry depends on the helper's check of the capability and is added
                    // even when PTZ itself was just hidden.
                    if (PtzHelper.isShowPosition3D(ptzCap)) {
                        mPosition3D = new H82LivePosition3D(mRootView, H82LiveController.this);
                        mPosition3D.init();
                        showPosition3D();
                    }
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Each helper reloads its state only if its capability callback has already created it.
        if (mH82LiveTrack != null) {
            mH82LiveTrack.initData();
        }
        if (mH82TrackerLinkage != null) {
            mH82TrackerLinkage.initData();
        }
        if (mPosition3D != null) {
            mPosition3D.reset();
        }
    }

    public void showTrackerLinkage() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.tracker_linkage_selector;
        liveFuncInfo.nameId = R.string.gun_ball_linkage;
        liveFuncInfo.tag = "tag_tracker_linkage";
        // The order comes from the enum ordinal, so reordering that enum moves this entry in the
        // grid.
        liveFuncInfo.order = LiveConst.AIOT_GIRD_ORDER.ORDER_TRACKER_LINKAGE.ordinal();
        addFunc(liveFuncInfo);
    }

    protected void showPosition3D() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.cctv_live_position_3d_selector;
        liveFuncInfo.nameId = R.string.ptz_3d;
        liveFuncInfo.tag = "tag_ptz_3d";
        liveFuncInfo.order = LiveConst.AIOT_GIRD_ORDER.ORDER_PTZ_3D.ordinal();
        addFunc(liveFuncInfo);
    }

    @Override
    public void clickItem(String tag, ImageView funcImage, TextView tvFuncName) {
        // Known tags go to their own helper and do nothing while that helper is still null.
        // Unknown tags fall through to the base class.
        if (tag == "tag_one_key_alarm") {
            if (mH82OneKeyAlarm != null) {
                mH82OneKeyAlarm.click(funcImage);
            }
        } else if (tag == "tag_people_track") {
            if (mH82LiveTrack != null) {
                mH82LiveTrack.click(funcImage);
            }
        } else if (tag == "tag_tracker_linkage") {
            if (mH82TrackerLinkage != null) {
                mH82TrackerLinkage.click(funcImage);
            }
        } else if (tag == "tag_ptz_3d") {
            if (mPosition3D != null) {
                mPosition3D.click();
            }
        } else {
            // Opening the PTZ panel resets 3D positioning first, then lets the base class handle
            // the tag.
            if (tag == "tag_ptz") {
                if (mPosition3D != null) {
                    mPosition3D.reset();
                }
            }
            super.clickItem(tag, funcImage, tvFuncName);
        }
    }
}
