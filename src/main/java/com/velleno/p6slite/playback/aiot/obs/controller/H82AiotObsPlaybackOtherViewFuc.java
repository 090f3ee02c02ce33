/*
 * Title bar variant that sets the cloud and SD card buttons like AiotObsPlaybackOtherViewFuc,
 * including the asynchronous SD availability check. It marks the active source by text colour
 * through setTitleText instead of calling the inherited showTitle(isObs).
 */
package com.velleno.p6slite.playback.aiot.obs.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackOtherViewFuc;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.playback.PlaybackUtils;

public class H82AiotObsPlaybackOtherViewFuc extends AiotPlaybackOtherViewFuc {

    public H82AiotObsPlaybackOtherViewFuc(View rootView) {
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
                setTitleText(isObs);
            });
        } else {
            UIUtils.setVisibility(btnObs, isShowObs);
            UIUtils.setVisibility(btnSdcard, isShowSdcard);
            if (isShowSdcard) {
                showTipPopupWindow();
            }
            setTitleText(isObs);
        }
        // Analytics setup runs immediately with the requested flags, before an asynchronous
        // availability answer can arrive.
        initQtEvent(isShowSdcard, isShowObs, isObs);

    }


    /**
     * The active source gets toolbar_view_landscape_bg and the other gets white: isObs true
     * colours btnObs, and false colours btnSdcard.
     */
    private void setTitleText(boolean isObs) {
        btnObs.setTextColor(isObs ?
                mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) :
                mContext.getResources().getColor(R.color.white));
        btnSdcard.setTextColor(!isObs ?
                mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) :
                mContext.getResources().getColor(R.color.white));
    }
}
