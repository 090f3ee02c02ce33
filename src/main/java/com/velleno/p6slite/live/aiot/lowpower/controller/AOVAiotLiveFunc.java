/*
 * A function-bar controller for AOV devices, built on the low-power AIoT controller. initFuncList
 * reads the device capability set and decides which buttons and helpers exist. Some of these
 * depend on asynchronous PTZ and light capability queries, so buttons and helpers can appear after
 * the call returns. clickOtherItem sends each button tag to a settings screen, a helper or the
 * outer listener. The detection-area button works only after setPolygon has supplied a polygon.
 */
package com.velleno.p6slite.live.aiot.lowpower.controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleno.p6slite.activity.aov.setting.AOVLightingActivity;
import com.velleno.p6slite.activity.aov.setting.AovDetectionAreaActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerMotionActivity;
import com.velleno.p6slite.activity.lowpower.setting.LowPowerXTDetectManageActivity;
import com.velleno.p6slite.helper.LightCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.LightCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.aiot.controller.AiotLiveOnKeyAlarmV2;
import com.velleno.p6slite.model.LightCapBean;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

public class AOVAiotLiveFunc extends LowpowerAiotLiveController {
    public AOVAiotLiveFunc(View rootView) {
        super(rootView);
    }
    @Override
    protected void initFuncList(DEV_CAP cap) {
        // With a null capability set nothing is built, and mCap keeps its earlier value.
        if(cap == null) return;

        mCap = cap;
        // The V2 one-click alarm wins: the older alarm whistle is created only when V2 is absent
        // and AIOTConfigV1 is false. A device reporting both alarm flags gets only the V2 alarm.
        if(cap.oneClickAlarmTriggerV2) {
            showOneKeyAlarm();
            mOneKeyAlarm = new AiotLiveOnKeyAlarmV2(mRootView, this);
            mOneKeyAlarm.init();
        }  else if(cap.oneClickAlarmTrigger && !cap.AIOTConfigV1) {
            mAlarmWhistle = new LowPowerAiotLiveAlarmWhistle(mRootView);
            mAlarmWhistle.init();
        }
        // 判断是否显示灯控
        if(cap.LightCapability) {
            // The white-light helper is created inside the async callback, and only when the
            // device reports manual NormalWhite mode. Until then mWhiteLight is unset, and the
            // white-light click depends on it.
            LightCapManager.INSTANCE.getLightCap(mDid, mCmdManager, mCmdHandler, new LightCapCallback(){
                @Override
                public void onSuccess(LightCapBean lightCap) {
                    if(null != lightCap && lightCap.LightMode.NormalWhite.Manual) {
                        mWhiteLight = new LowPowerAiotLiveWhiteLight(mRootView);
                        mWhiteLight.init();
                    }
                }
            });
        }
        getPtzCap();
        showIrCut();
        getAmbientLightCap(cap);
        if(cap.RoadLamp) {
            showLightControl();
        }
    }

    /**
     * 获取PTZ能力
     */
    @Override
    public void getPtzCap() {
        // The PTZ button is shown before the query returns. It is hidden afterwards if the device
        // reports no PTZ support or asks for PTZ to be hidden.
        showPtz();
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap cap) {
                if(cap != null) {
                    if(!cap.Support || cap.HidePTZ) {
                        hidePtz();
                        // The landscape PTZ view may not exist, so it is hidden only when present.
                        if(null !=landPtz) {
                            landPtz.setVisibility(View.GONE);
                        }
                    }

                    // Guard position needs a non-null Guard entry, guard support and isSupportPtz
                    // to all hold. Guard position is shown independently of the hide decision
                    // above.
                    if(cap.Guard != null) {
                        if(cap.Guard.Support && isSupportPtz(cap)) {
                            showGuardPosition();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void gotoDetectArea() {
        // Without a polygon from setPolygon, the detection-area screen is not opened.
        if(mPolygon == null) {
            return;
        }

        Intent intent = new Intent(mContext, AovDetectionAreaActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("polygon", mPolygon);
        intent.putExtra("xt5liveJump", true);
        if( mLiveActivity != null) {
            // With a live activity attached, the screen is started for a result so an edited
            // polygon can come back. Otherwise it is a plain start with no result.
            mLiveActivity.startActivityForResult(intent, 1);
        } else {
            mContext.startActivity(intent);
        }
    }

    @Override
    public void setPolygon(PolygonConfig polygon) {
        mPolygon = polygon;
    }

    @Override
    protected void clickOtherItem(String tag, ImageView funcImage, TextView tvText) {
        switch( tag) {
            case "tag_motion_detection":
                Intent intent;
                // Only devices with ConfigVersion 2 that are not AOV get the detect-manage screen.
                // For example, an AOV device with ConfigVersion 2 opens LowPowerMotionActivity, as
                // does a null mDeviceInfo.
                if( mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LowPowerXTDetectManageActivity.class);
                } else {
                    intent = new Intent(mContext, LowPowerMotionActivity.class);
                }

                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
                break;
            case "tag_alarm_whistle":
                // mAlarmWhistle is created only in the older-alarm branch of initFuncList.
                mAlarmWhistle.click();
                break;
            case "tag_white_light":
                // mWhiteLight is set only by the light-capability callback.
                mWhiteLight.click();
                break;
            case "tag_detect_area":
                gotoDetectArea();
                break;
            case "tag_ircut":
                Intent ircutIntent = new Intent(mContext, AOVLightingActivity.class);
                ircutIntent.putExtra("did", mDid);
                mContext.startActivity(ircutIntent);
                break;
            default:
                // Tags not handled here go to the outer listener when one is set, and are dropped
                // otherwise.
                if (mListener != null){
                    mListener.onClickItem(tag, funcImage, tvText);
                }
                break;
        }
    }

}
