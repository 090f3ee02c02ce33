/*
 * A function-bar controller for AOV devices shown in a faked three-view layout. Depending on
 * capabilities it offers the change-screen, PTZ, guard-position, IR-cut, ambient-light and
 * road-lamp buttons. Unlike the plain AOV controller, it builds no alarm or white-light helpers.
 * It keeps its own detection polygon, which setPolygon must supply before the detection-area
 * button opens anything. clickOtherItem routes motion, detection-area and IR-cut tags to their
 * settings screens and passes every other tag to the outer listener.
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
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.aiot.three.controller.FakerThreeAiotLiveController;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.DeviceUtils;

public class AOVFakerThreeAiotLiveController extends FakerThreeAiotLiveController {

    public AOVFakerThreeAiotLiveController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // With a null capability set nothing is built, and mCap keeps its earlier value.
        if(cap == null) return;

        mCap = cap;
        // The change-screen button appears only when isShowChangeScreen accepts the capability
        // set.
        if (isShowChangeScreen(cap)) {
            showChangeScreen();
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
        // The PTZ button is shown before the query returns and hidden later if the device reports
        // no support or asks for it to be hidden.
        showPtz();
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap cap) {
                if(cap != null) {
                    if(!cap.Support || cap.HidePTZ) {
                        hidePtz();
                        if(null !=landPtz) {
                            landPtz.setVisibility(View.GONE);
                        }
                    }

                    // Guard position needs both guard support and isSupportPtz, whatever the hide
                    // decision above.
                    if(cap.Guard.Support && isSupportPtz(cap)) {
                        showGuardPosition();
                    }
                }
            }
        });
    }

    /**
     * Without a polygon nothing opens. With a live activity the screen is started for a result
     * (request code 1); otherwise it is a plain start.
     */
    protected void gotoDetectArea() {
        if(mPolygon == null) {
            return;
        }

        Intent intent = new Intent(mContext, AovDetectionAreaActivity.class);
        intent.putExtra("did", mDid);
        intent.putExtra("polygon", mPolygon);
        intent.putExtra("xt5liveJump", true);
        if( mLiveActivity != null) {
            mLiveActivity.startActivityForResult(intent, 1);
        } else {
            mContext.startActivity(intent);
        }
    }

    /**
     * Stays null until setPolygon is called, which keeps the detection-area button inactive until
     * then.
     */
    protected PolygonConfig mPolygon;
    public void setPolygon(PolygonConfig polygon) {
        mPolygon = polygon;
    }

    @Override
    protected void clickOtherItem(String tag, ImageView funcImage, TextView tvText) {
        switch( tag) {
            case "tag_motion_detection":
                Intent intent;
                // Only devices with ConfigVersion 2 that are not AOV get the detect-manage screen;
                // every other case, including null device info, gets the motion screen.
                if( mDeviceInfo != null && mDeviceInfo.ConfigVersion == 2 && !DeviceUtils.isAOV(mDeviceInfo)) {
                    intent = new Intent(mContext, LowPowerXTDetectManageActivity.class);
                } else {
                    intent = new Intent(mContext, LowPowerMotionActivity.class);
                }

                intent.putExtra("did", mDid);
                mContext.startActivity(intent);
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
