/*
 * Live player for one pane that uses FourLiveCodeRate for its bitrate display. It lets the pane's
 * monitor view be swapped at runtime while keeping the player, its monitor and the code-rate view
 * on the same EasyMonitorView.
 */
package com.velleno.p6slite.live.four.controller.real;

import android.view.View;

import com.velleno.p6slite.live.controller.LivePlayer;
import com.velleno.p6slite.live.four.controller.realAndFaker.FourLiveCodeRate;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class RealFourLivePlayer extends LivePlayer {

    public RealFourLivePlayer(View view, EasyMonitorView monitorView, int channel) {
        super(view, monitorView, channel);
    }

    /**
     * Call this after moving the player to another pane. The code-rate view is repointed only if
     * it already exists and is a FourLiveCodeRate.
     */
    public void setMonitorView(EasyMonitorView monitorView) {
        this.mMonitorView = monitorView;
        mMonitor = monitorView.getMonitor();
        if (mLiveCodeRate != null && mLiveCodeRate instanceof FourLiveCodeRate) {
            ((FourLiveCodeRate)mLiveCodeRate).setMonitorView(mMonitorView);
        }
    }

    @Override
    protected void initLiveCodeRate() {
        // Created once; later calls keep the first instance.
        if (mLiveCodeRate == null) {
            mLiveCodeRate = new FourLiveCodeRate(mRootView, mMonitorView);
            mLiveCodeRate.init();
        }
    }
}
