/*
 * Extends the electronic zoom controller so that it reacts to zoom changes on every tile of the
 * eight-view player. initView has to set easyNvrMonitorView before initZoomChangeListener loops
 * over its monitor list.
 */
package com.velleno.p6slite.live.eight.realAndFaker.ptz;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LiveElectronicZoom;
import com.velleno.p6slite.live.model.EightMonitorInfo;
import com.velleno.p6slite.live.view.EasyEightPlayerView;

public class EightLiveElectronicZoom extends LiveElectronicZoom {
    protected EasyEightPlayerView easyNvrMonitorView;
    public EightLiveElectronicZoom(View rootView, View ivZoomMinus, View ivZoomPlus, TextView tvZoomText) {
        super(rootView, ivZoomMinus, ivZoomPlus, tvZoomText);
    }

    @Override
    protected void initView() {
        super.initView();
        easyNvrMonitorView = (EasyEightPlayerView) findViewById(R.id.easy_nvr_monitor_view);
    }

    @Override
    protected void initZoomChangeListener() {
        for (EightMonitorInfo info : easyNvrMonitorView.getMonitorList()) {
            // Each tile gets its own listener, so a pinch on any tile updates the shared
            // magnification and its label.
            info.monitorView.getMonitor().setZoomChangedListener(() -> {
                // The rate is read from getMonitor()'s renderer, whichever tile fired.
                mMagnify = getMonitor().glRenderer.m_rate;
                setZoomText(mMagnify);
            });
        }

    }

}
