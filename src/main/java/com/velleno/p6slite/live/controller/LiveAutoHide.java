/*
 * Shows and hides the live screen's overlay controls, switching the code-rate display and the
 * portrait or landscape control group according to isLandscape. hide() flips isShow rather than
 * forcing it hidden, and whenever the result is shown it schedules a HIDE_TIME countdown whose
 * callback calls hide() again. stop() cancels any pending countdown, and start() cancels and then
 * restarts it.
 */
package com.velleno.p6slite.live.controller;

import android.os.Handler;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.ZoomView;

/**
 * 直播界面自动隐藏显示
 */
public class LiveAutoHide extends BaseLiveController {

    public static final int HIDE_TIME = 4 * 1000;

    protected Handler mHandler = new Handler();

    // 当前是否显示
    protected boolean isShow;
    //组件
    protected View btnLand;
    protected View rlLand;
    protected EasyMonitorView monitorView;
    protected boolean isLandscape;
    protected ZoomView layoutZoom;

    public LiveAutoHide(View rootView) {
        super(rootView);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        this.isShow = show;
    }

    @Override
    protected void initView() {
        monitorView = findViewById(R.id.live_monitor_view);
        btnLand = findViewById(R.id.btn_live_landscape);
        rlLand = findViewById(R.id.layout_live_landscape);
    }

    @Override
    protected void initData() {
        // Starting from isShow false, this first call flips it to true and shows the controls, and
        // the countdown hides them 4000 ms later.
        hide();
    }

    private void startCountDown() {
        mHandler.postDelayed(() -> {
            hide();
            hideLayoutZoom();
        }, HIDE_TIME);
    }

    public void start() {
        stop();
        // Sets isShow without touching visibility, so when the countdown fires hide() flips it to
        // false and hides the controls.
        isShow = true;
        startCountDown();
    }

    public void stop() {
        // Passing null removes every callback and message queued on mHandler.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void hide() {
        isShow = !isShow;
        if (!isLandscape) {
            showPortrait(isShow);
        } else {
            showLandscape(isShow);
        }
        stop();
        if (isShow) {
            startCountDown();
        }
    }

    protected void showPortrait(boolean show) {
        monitorView.showCodeRate(show);
        UIUtils.setVisibility(btnLand, show);
    }

    protected void showLandscape(boolean show) {
        monitorView.showCodeRate(show);
        UIUtils.setVisibility(rlLand, show);
    }

    public void setLandscape(boolean landscape) {
        this.isLandscape = landscape;
    }

    protected void hideLayoutZoom() {
    }

    public void setLayoutZoom(ZoomView layoutZoom) {
        this.layoutZoom = layoutZoom;
    }

}
