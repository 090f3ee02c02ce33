/*
 * Adapts the low-power signal indicator for CCTV screens. The signal icon is drawn at the right
 * end of the operator text and the separate signal image is hidden. Signal values map to one of
 * five cctv_wifi levels.
 */
package com.velleno.p6slite.live.cctv.controller;

import android.view.View;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.lowpower.controller.LowPowerLiveSignal;
import com.velleno.p6slite.utils.ScreenUtils;

/**
 * CCTV Signal function view ui.
 */
public class CCTVLiveSignal extends LowPowerLiveSignal {
    public CCTVLiveSignal(View rootView, View viewTopLand) {
        super(rootView, viewTopLand);
    }

    @Override
    protected void showSignalUI(int resId) {
        tvOperator.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        tvOperator.setCompoundDrawablePadding(ScreenUtils.dip2px(MyApplication.app, 2));
        ivSignal.setVisibility(View.GONE);
    }

    @Override
    protected int get4GSignalImage(int signal, boolean is4G) {
        int rid = -1;
        // For 4G, values 0 to 3 map to icons 1 to 4, and any other value, including negatives,
        // maps to icon 5.
        if (is4G) {
            if (signal == 0) {
                rid = R.drawable.cctv_wifi_1;
            } else if (signal == 1) {
                rid = R.drawable.cctv_wifi_2;
            } else if (signal == 2) {
                rid = R.drawable.cctv_wifi_3;
            } else if (signal == 3) {
                rid = R.drawable.cctv_wifi_4;
            } else {
                rid = R.drawable.cctv_wifi_5;
            }
        } else {
            // Otherwise values fall into bands of 20. For example, 55 lands in 41..60 and gives
            // cctv_wifi_3, 81 or more gives cctv_wifi_5, and 20 or less, including negatives,
            // gives cctv_wifi_1.
            if (signal >= 81) {
                rid = R.drawable.cctv_wifi_5;
            } else if (signal >= 61 && signal <= 80) {
                rid = R.drawable.cctv_wifi_4;
            } else if (signal >= 41 && signal <= 60) {
                rid = R.drawable.cctv_wifi_3;
            } else if (signal >= 21 && signal <= 40) {
                rid = R.drawable.cctv_wifi_2;
            } else if (signal <= 20) {
                rid = R.drawable.cctv_wifi_1;
            } else {
                rid = R.drawable.cctv_wifi_5;
            }
        }
        return rid;
    }
}
