/*
 * Decides whether the playback speed buttons, portrait and landscape, are shown. HVR devices, or
 * devices flagged by isShowNvrSpeed, show them at once. Otherwise the device capability query
 * decides, and isShow records the outcome.
 */
package com.velleno.p6slite.playback.nvr.controller;

import android.os.Handler;
import android.view.View;

import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.controller.PlaybackSpeedFuc;
import com.velleno.p6slite.utils.DeviceUtils;

public class NVRPlaybackSpeedFuc extends PlaybackSpeedFuc {
    public NVRPlaybackSpeedFuc(View view, CmdManager cmdManager, Handler cmdHandler, String did) {
        super(view, cmdManager, cmdHandler, did);
    }

    @Override
    public void updateMonitorView(int channel) {
        if (DeviceUtils.isHVR(mDeviceInfo) || DeviceUtils.isShowNvrSpeed(mDeviceInfo)) {
            isShow = true;
            img1X.setVisibility(View.VISIBLE);
            imgLand1x.setVisibility(View.VISIBLE);
            return;
        }
        // 查询能力集后再判断
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                // The buttons are hidden when capabilities are missing, lack speed support, report
                // a maximum of 2 or less, or the screen is in cloud mode. For example, support
                // with playbackSpeedMax 4 in device mode shows them.
                if (devCap == null || !devCap.playbackSpeedSupport || devCap.playbackSpeedMax <= 2 || isObs()) {
                    isShow = false;
                    img1X.setVisibility(View.GONE);
                    imgLand1x.setVisibility(View.GONE);
                } else {
                    isShow = true;
                    img1X.setVisibility(View.VISIBLE);
                    imgLand1x.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed() {
                // On a failed query the buttons are hidden after the base handling runs.
                super.onFailed();
                isShow = false;
                img1X.setVisibility(View.GONE);
                imgLand1x.setVisibility(View.GONE);
            }
        });
    }
}
