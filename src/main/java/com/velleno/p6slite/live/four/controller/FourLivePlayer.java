/*
 * Live player for one channel of the four-view screen that can pin the stream quality passed at
 * construction, installs its own code-rate view, and refreshes by reopening the stream with the
 * loading indicator shown.
 */
package com.velleno.p6slite.live.four.controller;

import android.view.View;

import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.QualityBean;

public class FourLivePlayer extends LivePlayer {

    private int quality;

    public FourLivePlayer(View rootView, EasyMonitorView monitorView, int channel, int quality) {
        super(rootView, monitorView, channel);
        this.quality = quality;
    }

    /**
     * This constructor leaves quality at its default 0, so getQuality returns 0 instead of
     * delegating.
     */
    public FourLivePlayer(View rootView, EasyMonitorView monitorView, int channel, String did) {
        super(rootView, monitorView, channel, did);
    }

    @Override
    public int getQuality(QualityBean bean) {
        // -1 means no fixed quality, so the superclass picks one from the bean.
        if (quality == -1){
            return super.getQuality(bean);
        }
        return quality;
    }

    @Override
    protected void initLiveCodeRate() {
        // Created only once; later calls keep the existing instance.
        if (mLiveCodeRate == null) {
            mLiveCodeRate = new FourLiveCodeRate(mRootView, mMonitorView);
            mLiveCodeRate.init();
        }
    }

    @Override
    public void refresh() {
        mMonitorView.showRefresh(false);
        mMonitorView.showLoadingProgressBar(true);
        openStream();
    }
}
