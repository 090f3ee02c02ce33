/*
 * Title bar for cloud playback with cloud and SD card buttons. When an SD tab is requested, it
 * first asks the device through PlaybackUtils whether SD playback is available and shows that
 * button only if so. Otherwise it applies the flags at once. The inherited showTitle(isObs) runs
 * after the buttons are set in either path.
 */
package com.velleno.p6slite.playback.aiot.obs.controller;

import android.view.View;

import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackOtherViewFuc;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.playback.PlaybackUtils;

public class AiotObsPlaybackOtherViewFuc extends AiotPlaybackOtherViewFuc {

    public AiotObsPlaybackOtherViewFuc(View rootView) {
        super(rootView);
    }

    @Override
    public void showTitle(boolean isObs, boolean isShowSdcard, boolean isShowObs) {
        if(isShowSdcard) {
            PlaybackUtils.getInstance().startPlayback(mCmdManager, mCmdHandler, mDeviceInfo, avail -> {
                UIUtils.setVisibility(btnObs, isShowObs);
                UIUtils.setVisibility(btnSdcard, avail);
                if (avail) {
                    showTipPopupWindow();
                }
                showTitle(isObs);
            });
        } else {
            UIUtils.setVisibility(btnObs, isShowObs);
            UIUtils.setVisibility(btnSdcard, isShowSdcard);
            if (isShowSdcard) {
                showTipPopupWindow();
            }
            showTitle(isObs);
        }
        // Runs immediately with the requested flags, before an asynchronous availability answer
        // can arrive.
        initQtEvent(isShowSdcard, isShowObs, isObs);
    }

}
