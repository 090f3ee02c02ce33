/*
 * Sets up the function entries for the triocular controller of an AOV device. IR cut is added at
 * once, while PTZ is added only after an asynchronous PTZ capability lookup reports support. Entry
 * order comes from ordinals of AOV_TRIOCULAR_ORDER, so reordering that enum moves the entries.
 * Mirror and detection-area entries use the same scheme.
 */
package com.velleno.p6slite.live.lowpower.controller.faker;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.live.LiveConst;
import com.velleno.p6slite.live.model.LiveFuncInfo;
import com.velleno.p6slite.live.three.controller.faker.FakerTriocularThreeController;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

public class FakerAOVThreeController extends FakerTriocularThreeController {

    public FakerAOVThreeController(View rootView) {
        super(rootView);
    }

    @Override
    protected void initFuncList(DEV_CAP cap) {
        // A null capability set adds nothing and leaves mCap as it was.
        if (cap == null) {
            return;
        }
        mCap = cap;

        // getPtzCap returns before its callback runs, so the PTZ entry can be added after the
        // IR-cut entry.
        getPtzCap();
        showIrCut();
    }

    @Override
    public void showVideoMirror() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.bg_three_mirror;
        liveFuncInfo.nameId = R.string.link_activity_mirror_flip_title;
        liveFuncInfo.tag = "tag_video_mirror";
        liveFuncInfo.order = LiveConst.AOV_TRIOCULAR_ORDER.ORDER_VIDEO_MIRROR.ordinal();
        addFunc(liveFuncInfo);
    }

    private void showDetectArea() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_detect_area;
        liveFuncInfo.nameId = R.string.dev_detection_area;
        liveFuncInfo.tag = "tag_detect_area";
        // The position follows the ORDER_DETECT_AREA ordinal rather than a fixed number.
        liveFuncInfo.order = LiveConst.AOV_TRIOCULAR_ORDER.ORDER_DETECT_AREA.ordinal();
        addFunc(liveFuncInfo);
    }

    protected void showIrCut() {
        LiveFuncInfo liveFuncInfo = new LiveFuncInfo();
        liveFuncInfo.imgId = R.drawable.ic_low_power_ircut;
        liveFuncInfo.nameId = R.string.config_ircut_night_model;
        liveFuncInfo.tag = "tag_ircut";
        liveFuncInfo.order = LiveConst.AOV_TRIOCULAR_ORDER.ORDER_IRCUT.ordinal();
        addFunc(liveFuncInfo);
    }

    protected void getPtzCap() {
        // Only onSuccess is handled. A null capability or Support false adds no PTZ entry.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                if (ptzDevCap != null && ptzDevCap.Support) {
                    showPtz();
                }
            }
        });
    }
}
