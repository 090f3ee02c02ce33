/*
 * Shows the video mirror state on the "tag_video_mirror" entry of both the portrait function area
 * and the linear strip.
 */
package com.velleno.p6slite.live.aiot.controller.LinearAndGrid;

import android.view.View;

import com.velleno.p6slite.live.aiot.controller.AiotLiveController;
import com.velleno.p6slite.live.aiot.controller.AiotLiveMirror;

public class LinearAndGridAiotLiveMirror extends AiotLiveMirror {
    protected AiotLinearLiveController mLinearFunc;

    public LinearAndGridAiotLiveMirror(View root, AiotLiveController liveFunc,
                                       AiotLinearLiveController liveLinearController) {
        super(root, liveFunc);
        mLinearFunc = liveLinearController;
    }

    /**
     * Neither controller is null-checked here, so both must be supplied.
     */
    @Override
    protected void showMirror(boolean isMirrorMode) {
        mLiveFunc.setItemSel("tag_video_mirror", isMirrorMode);
        mLinearFunc.setItemSel("tag_video_mirror", isMirrorMode);
    }


}
