/*
 * Electronic zoom for the four-view player: it hooks a zoom-changed listener onto every monitor in
 * the four-view list, and each listener refreshes the shared zoom label. initView must run before
 * initZoomChangeListener, because it assigns the player view that the listener setup reads.
 */
package com.velleno.p6slite.live.four.controller.realAndFaker.ptz;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.LiveElectronicZoom;
import com.velleno.p6slite.live.model.FourMonitorInfo;
import com.velleno.p6slite.live.view.EasyFourPlayerView;

import java.util.List;

public class FourLiveElectronicZoom extends LiveElectronicZoom{
    protected EasyFourPlayerView easyNvrMonitorView;

    public FourLiveElectronicZoom(View rootView, View ivZoomPlus, View ivZoomReduce, TextView tvZoomText) {
        super(rootView, ivZoomPlus, ivZoomReduce, tvZoomText);
    }

    @Override
    protected void initView() {
        super.initView();
        easyNvrMonitorView = findViewById(R.id.easy_nvr_monitor_view);
    }

    @Override
    protected void initZoomChangeListener() {
        // Every monitor in the list gets its own listener, so zooming any tile updates the single
        // label.
        List<FourMonitorInfo> list = easyNvrMonitorView.getMonitorList();
        for (FourMonitorInfo fourMonitorInfo : list){
            fourMonitorInfo.monitorView.getMonitor().setZoomChangedListener(() -> {
                // The rate is read from getMonitor()'s renderer and stored in mMagnify before the
                // text is formatted from it.
                mMagnify = getMonitor().glRenderer.m_rate;
                setZoomText(mMagnify);
            });
        }
    }
}
