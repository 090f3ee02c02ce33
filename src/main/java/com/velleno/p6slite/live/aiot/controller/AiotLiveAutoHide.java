/*
 * Hides the live overlay controls automatically. Showing them starts a 4000 ms timer on a Handler
 * whose task hides them again, and every show or hide first cancels any pending timer. isLandscape
 * decides whether the portrait or the landscape views are toggled, so the caller must set it
 * before hide runs.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.os.Handler;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.view.EasyAiotMonitorView;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZoomView;

public class AiotLiveAutoHide extends BaseAiotLiveController {

    public static final int HIDE_TIME = 4000;

    protected boolean isShow;
    protected View btnLand;
    protected ZoomView layoutZoom;
    protected Handler mHandler = new Handler();
    protected View rlLand;
    protected boolean isLandscape;

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public AiotLiveAutoHide(View rootView) {
        super(rootView);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    protected void initView() {
        btnLand = findViewById(R.id.btn_live_landscape);
        rlLand = findViewById(R.id.layout_live_landscape);
    }

    @Override
    protected void initData() {
        // isShow starts false, so this first toggle shows the controls and arms the timer.
        hide();
    }

    private void startCountDown() {
        mHandler.postDelayed(() -> {
            hide();
            // Runs after hide() has flipped isShow, so the zoom view follows the new state.
            hideLayoutZoom();
        }, HIDE_TIME);
    }

    public void hideLayoutZoom() {
        UIUtils.setVisibility(layoutZoom, isShow);
    }

    public void hideLayoutZoom(boolean show) {
        UIUtils.setVisibility(layoutZoom, show);
    }

    public void start() {
        // Clears any pending timer so that only one countdown runs at a time.
        stop();
        isShow = true;
        startCountDown();
    }

    public void stop() {
        // Passing null removes every callback and message on this handler, not just the hide task.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void hide() {
        // Toggles the controls: shown ones are hidden and hidden ones are shown.
        hide(!isShow);
    }

    public void hide(boolean show) {
        isShow = show;
        if (!isLandscape) {
            showPortrait(show);
        } else {
            showLandscape(show);
        }
        stop();
        if (isShow) {
            startCountDown();
        }
    }

    protected void showPortrait(boolean show) {
        mMonitorView.showOrHideTips(show);
        // In the linear portrait layout the landscape button is never shown; in other layouts it
        // follows the show flag.
        if (mMonitorView.getMonitorPosition() != EasyAiotMonitorView.MonitorPosition.MONITOR_PORTRAIT_LINEAR) {
            UIUtils.setVisibility(btnLand, show);
        }
        if (!show) {
            UIUtils.setVisibility(btnLand, false);
        }
        UIUtils.setVisibility(layoutZoom, show);
    }

    protected void showLandscape(boolean show) {
        mMonitorView.showOrHideTips(show);
        UIUtils.setVisibility(rlLand, show);
    }

    public void setLayoutZoom(ZoomView view) {
        layoutZoom = view;
    }
}
