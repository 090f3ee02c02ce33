/*
 * Restyles the source buttons so the selected one turns the toolbar landscape color and the other
 * turns white. btnObs is selected when isObs is true, btnSdcard otherwise.
 */
package com.velleno.p6slite.playback.controller;

import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.playback.aiot.sdcard.controller.AiotPlaybackOtherViewFuc;

public class CCTVPlaybackOtherViewFuc extends AiotPlaybackOtherViewFuc {
    public CCTVPlaybackOtherViewFuc(View rootView) {
        super(rootView);
    }

    @Override
    protected void showTitle(boolean isObs) {
        // The two colors are always opposite, so exactly one button is highlighted at a time.
        btnObs.setTextColor(isObs ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.white));
        btnSdcard.setTextColor(!isObs ? mContext.getResources().getColor(R.color.toolbar_view_landscape_bg) : mContext.getResources().getColor(R.color.white));
    }
}
